package alvodor;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import stubs.KvmDevice;

/**
 * The stand-in device on a free loopback port, showing a picture drawn here (left half red, right
 * half blue), and the client's objects joined as the program joins them.
 */
class Harness implements AutoCloseable {
    static final String USER = "admin";
    static final String PASS = "secret";

    static {
        // A window with a peer keeps the event dispatch thread from shutting down between tests:
        // a dispose() from another thread that meets it shutting down can wait forever.
        new Frame().addNotify();
    }

    final File image;
    final KvmDevice device;
    final List<ClientFrame> frames = new ArrayList<>();

    Harness(String... options) throws Exception {
        image = File.createTempFile("screen", ".png");
        image.deleteOnExit();
        draw(160, 128);
        List<String> args = new ArrayList<>(List.of("--port", "0", "--user", USER, "--pass", PASS, "--image",
                image.getPath()));
        args.addAll(List.of(options));
        device = new KvmDevice(args.toArray(new String[0]));
        Thread server = new Thread(() -> {
            try {
                device.serve();
            } catch (Exception e) {
                // closed by the test
            }
        });
        server.setDaemon(true);
        server.start();
    }

    void draw(int width, int height) throws Exception {
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = picture.getGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, width / 2, height);
        g.setColor(Color.BLUE);
        g.fillRect(width / 2, 0, width / 2, height);
        File next = new File(image.getPath() + ".new");
        ImageIO.write(picture, "png", next);
        next.renameTo(image);
    }

    CRfbClient connect() {
        CRfbClient rfb = new CRfbClient();
        assertTrue(rfb.connect("localhost", device.getPort()));
        return rfb;
    }

    CRfbClient login() {
        CRfbClient rfb = connect();
        assertTrue(rfb.login(USER, PASS));
        return rfb;
    }

    /** A logged-in session window, started as ClientFrame.main starts it, once it shows the picture. */
    ClientFrame session() throws Exception {
        CRfbClient rfb = login();
        ClientFrame[] frame = new ClientFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = new ClientFrame(rfb);
            frame[0].setVisible(true);
            frame[0].startRfb();
        });
        frames.add(frame[0]);
        waitFor(() -> near(pixel(frame[0], 8, 8), 0xFF0000));
        return frame[0];
    }

    /** The device's next line that contains the text; the lines before it are passed over. */
    String expect(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            String line = device.log.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (line == null) {
                fail("the device printed no line with: " + text);
            }
            if (line.contains(text)) {
                return line;
            }
        }
    }

    /** Exits the sessions as the Exit button does, then stops the device. */
    public void close() throws Exception {
        for (ClientFrame frame : frames) {
            onEdt(frame::exitRfb);
        }
        device.close();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    static void onEdt(Runnable action) throws Exception {
        SwingUtilities.invokeAndWait(action);
    }

    /** The colour the video pane paints at (x, y) of the remote screen. */
    static int pixel(ClientFrame frame, int x, int y) {
        CVideoPane video = frame.m_Video;
        BufferedImage shot = new BufferedImage(video.getWidth() + 1, video.getHeight() + 1,
                BufferedImage.TYPE_INT_RGB);
        try {
            onEdt(() -> video.paint(shot.getGraphics()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        int px = frame.m_rfb.m_nXPos + x;
        int py = frame.m_rfb.m_nYPos + y;
        return px < shot.getWidth() && py < shot.getHeight() ? shot.getRGB(px, py) & 0xFFFFFF : -1;
    }

    static boolean near(int rgb, int expected) {
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((rgb >> shift & 255) - (expected >> shift & 255)) > 8) {
                return false;
            }
        }
        return rgb >= 0;
    }

    /** A private field of one of the client's objects, as a test reads it. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first component of the type, searched depth first from the container. */
    static <T> T find(Container container, Class<T> type) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The showing window of the type, once it has come up. */
    static <T extends Window> T window(Class<T> type) throws InterruptedException {
        List<T> found = new ArrayList<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    found.add(type.cast(w));
                    return true;
                }
            }
            return false;
        });
        return found.get(0);
    }

    interface Action {
        void run() throws Exception;
    }

    /** Runs the action, closing each message box that comes up meanwhile; returns their texts. */
    static List<String> messages(Action action) throws Exception {
        List<String> texts = Collections.synchronizedList(new ArrayList<>());
        Set<Window> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        AtomicBoolean done = new AtomicBoolean();
        Thread closer = new Thread(() -> {
            while (!done.get()) {
                for (Window w : Window.getWindows()) {
                    JOptionPane pane = w instanceof JDialog && w.isShowing() ? find((JDialog) w, JOptionPane.class) : null;
                    if (pane != null && seen.add(w)) {
                        texts.add(String.valueOf(pane.getMessage()));
                        w.setVisible(false);
                    }
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        closer.start();
        try {
            action.run();
        } finally {
            done.set(true);
            closer.join();
        }
        return texts;
    }
}
