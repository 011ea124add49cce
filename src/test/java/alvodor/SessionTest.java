/*
 * Runs a ClientFrame session end to end against a Harness device and checks both what the window
 * shows and what the device reports. Each test calls start, or builds a Harness itself, then
 * drives the frame with key, mouse or button events on the event dispatch thread. Results are
 * checked with device.expect for lines on the device side and with waitFor polling on frame state,
 * since both change asynchronously. stop closes the Harness after every test, so each test begins
 * with a new device and window.
 */
package alvodor;

import static alvodor.Harness.field;
import static alvodor.Harness.find;
import static alvodor.Harness.messages;
import static alvodor.Harness.near;
import static alvodor.Harness.onEdt;
import static alvodor.Harness.pixel;
import static alvodor.Harness.waitFor;
import static alvodor.Harness.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import stubs.AppletHost;

/** A running session against the stand-in device. */
class SessionTest {
    /**
     * Each test must assign this, directly or through start, because stop calls close on it after
     * every test.
     */
    Harness device;
    /**
     * Reassigned when a test opens a second session on the same Harness.
     */
    ClientFrame frame;

    /**
     * The options go to Harness unchanged; the auto-sync failure test passes --no-sync here.
     */
    void start(String... options) throws Exception {
        device = new Harness(options);
        frame = device.session();
    }

    @AfterEach
    void stop() throws Exception {
        device.close();
    }

    /**
     * Calls each key listener of m_Video directly instead of dispatching, so the event needs no
     * keyboard focus. Any id other than KEY_PRESSED goes to keyReleased. The char is
     * CHAR_UNDEFINED, so listeners can only rely on the key code, modifiers and location.
     */
    static void key(ClientFrame frame, int id, int modifiers, int keyCode, int location) throws Exception {
        KeyEvent e = new KeyEvent(frame.m_Video, id, 0, modifiers, keyCode, KeyEvent.CHAR_UNDEFINED, location);
        // The event is built on the test thread but delivered on the event thread.
        onEdt(() -> {
            for (KeyListener l : frame.m_Video.getKeyListeners()) {
                if (id == KeyEvent.KEY_PRESSED) {
                    l.keyPressed(e);
                } else {
                    l.keyReleased(e);
                }
            }
        });
    }

    /**
     * Standard location; the Shift press passes KEY_LOCATION_LEFT explicitly.
     */
    static void key(ClientFrame frame, int id, int modifiers, int keyCode) throws Exception {
        key(frame, id, modifiers, keyCode, KeyEvent.KEY_LOCATION_STANDARD);
    }

    /**
     * Dispatches a mouse event with click count 1 and no popup trigger; x and y are in m_Video
     * coordinates.
     */
    static void mouse(ClientFrame frame, int id, int x, int y, int modifiers, int button) throws Exception {
        onEdt(() -> frame.m_Video.dispatchEvent(new MouseEvent(frame.m_Video, id, 0, modifiers, x, y, 1, false, button)));
    }

    @Test
    void remoteScreenShowsThePictureAndFollowsANewSize() throws Exception {
        start();
        // the first frame may still be decoding while its top-left tile already shows
        waitFor(() -> near(pixel(frame, 150, 100), 0x0000FF));
        // The toolbar text reads width x height @ 60, so the first size the device reports is 160
        // by 128.
        assertEquals("160x128@60", field(frame.m_rfb.m_Tool, "m_sText"));
        device.draw(320, 240);
        // Requires both the new width and blue near the new bottom-right, so a resize without a
        // repaint does not pass.
        waitFor(() -> frame.m_rfb.framebufferWidth == 320 && near(pixel(frame, 300, 200), 0x0000FF));
        assertEquals("320x240@60", field(frame.m_rfb.m_Tool, "m_sText"));
        // wider than the client's first raster
        device.draw(1920, 1080);
        // Point (1900, 1060) lies only inside the 1920 by 1080 picture.
        waitFor(() -> frame.m_rfb.framebufferWidth == 1920 && near(pixel(frame, 1900, 1060), 0x0000FF));
    }

    @Test
    void keysReachTheDeviceAsUsbUsagesAndLosingFocusReleasesAll() throws Exception {
        start();
        // In the USB HID usage table, A is usage 0x04.
        key(frame, KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_A);
        device.expect("usb press 0x04");
        // Left Shift is reported as a modifier state, not a press: bit 1 of the HID modifier byte,
        // 0x02.
        key(frame, KeyEvent.KEY_PRESSED, InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_SHIFT, KeyEvent.KEY_LOCATION_LEFT);
        device.expect("usb state 0x02");
        // The first focus listener is called with a null event, so it must not read its argument.
        onEdt(() -> frame.m_Video.getFocusListeners()[0].focusLost(null));
        device.expect("usb release all");
    }

    @Test
    void mouseButtonsAndWheelReachTheDeviceAtScreenCoordinates() throws Exception {
        start();
        // Adding 20 and 30 to the picture's origin inside m_Video must give device coordinates 20
        // and 30.
        int x = frame.m_rfb.m_nXPos + 20;
        int y = frame.m_rfb.m_nYPos + 30;
        mouse(frame, MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
        // Left button is RFB pointer mask bit 0, value 1.
        device.expect("pointer mask 1 x 20 y 30");
        mouse(frame, MouseEvent.MOUSE_RELEASED, x, y, 0, MouseEvent.BUTTON1);
        device.expect("pointer mask 0 x 20 y 30");
        mouse(frame, MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3);
        // Right button is bit 2, value 4.
        device.expect("pointer mask 4 x 20 y 30");
        mouse(frame, MouseEvent.MOUSE_RELEASED, x, y, 0, MouseEvent.BUTTON3);
        // A wheel rotation of 1 (towards the user) must be reported as mask 16, RFB button 5.
        onEdt(() -> frame.m_Video.dispatchEvent(new MouseWheelEvent(frame.m_Video, MouseEvent.MOUSE_WHEEL, 0, 0, x, y, 0,
                false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1)));
        device.expect("pointer mask 16 x 20 y 30");
    }

    @Test
    void fullScreenStretchesALargerScreenAndScalesThePointer() throws Exception {
        start();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // The size is rounded down to a multiple of 16 and is up to 160 larger than the screen.
        // Example: a 1920 by 1080 screen gives 2080 by 1232.
        int w = (screen.width + 160) / 16 * 16;
        int h = (screen.height + 160) / 16 * 16;
        device.draw(w, h);
        // the new size is taken once the toolbar shows it
        waitFor(() -> (w + "x" + h + "@60").equals(field(frame.m_rfb.m_Tool, "m_sText")));
        key(frame, KeyEvent.KEY_PRESSED, InputEvent.ALT_DOWN_MASK, KeyEvent.VK_F);
        // Alt+F enters full screen, and a picture larger than the screen turns stretching on.
        assertTrue(frame.m_rfb.m_bStretch);
        pixel(frame, 0, 0);
        int x = screen.width / 2;
        int y = screen.height / 2;
        mouse(frame, MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
        // Integer scaling with multiply before divide. Example: screen width 1920, x 960, w 2080
        // gives 960 * 2080 / 1920 = 1040.
        device.expect("pointer mask 1 x " + x * w / screen.width + " y " + y * h / screen.height);
        // A second Alt+F leaves full screen, and stretching turns off.
        key(frame, KeyEvent.KEY_PRESSED, InputEvent.ALT_DOWN_MASK, KeyEvent.VK_F);
        assertFalse(frame.m_rfb.m_bStretch);
    }

    @Test
    void numLockButtonReachesTheDeviceAndItsLightTurnsTheIconOn() throws Exception {
        start();
        JButton num = field(frame, "m_btnNum");
        onEdt(num::doClick);
        // The Num Lock button sends the keysym 0xff7f (Num_Lock), not a USB usage.
        device.expect("key 0xff7f down");
        // The icon only changes after the device sends its light state back, so this polls.
        waitFor(() -> num.getIcon().toString().endsWith("/res/num_on.PNG"));
        JButton cad = field(frame, "m_btnCAD");
        onEdt(cad::doClick);
        // Ctrl+Alt+Del goes out as Control_L, Alt_L and Delete keysym presses, in that order.
        device.expect("key 0xffe3 down");
        device.expect("key 0xffe9 down");
        device.expect("key 0xffff down");
    }

    @Test
    void toolbarHiddenWithAltOShowsAgainAtTheBottomRightCorner() throws Exception {
        start();
        JPanel tool = field(frame, "m_Tool");
        // Alt+O hides the toolbar.
        key(frame, KeyEvent.KEY_PRESSED, InputEvent.ALT_DOWN_MASK, KeyEvent.VK_O);
        assertFalse(tool.isShowing());
        Rectangle view = frame.m_Video.getVisibleRect();
        // 301 pixels from the right edge is outside the corner zone and 299 is inside, so the
        // zone's left boundary lies between the two.
        mouse(frame, MouseEvent.MOUSE_MOVED, view.x + view.width - 301, view.y + view.height - 1, 0, 0);
        assertFalse(tool.isShowing());
        mouse(frame, MouseEvent.MOUSE_MOVED, view.x + view.width - 299, view.y + view.height - 3, 0, 0);
        assertTrue(tool.isShowing());
    }

    @Test
    void toolbarDraggedPastTheEdgeStaysInsideTheWindow() throws Exception {
        start();
        JPanel tool = field(frame, "m_Tool");
        Point start = tool.getLocation();
        onEdt(() -> {
            // Pressing at (5, 5) and dragging to (2000, -95) moves 1995 right and 100 up. The
            // expected point keeps start.x, while the upward move is applied in full.
            tool.dispatchEvent(new MouseEvent(tool, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            tool.dispatchEvent(new MouseEvent(tool, MouseEvent.MOUSE_DRAGGED, 0, 0, 2000, -95, 1, false, MouseEvent.BUTTON1));
        });
        assertEquals(new Point(start.x, start.y - 100), tool.getLocation());
    }

    @Test
    void videoSettingsReachTheDeviceAndTheSliderOpensAtTheQualityItReports() throws Exception {
        start();
        // invokeLater rather than onEdt, so the test thread does not wait for the click to return
        // and can look up the dialog while it is open.
        SwingUtilities.invokeLater(frame.m_btnVideo::doClick);
        COptionVideo dialog = window(COptionVideo.class);
        JSlider slider = find(dialog, JSlider.class);
        // 4 is the quality the device reports at start.
        assertEquals(4, slider.getValue());
        onEdt(() -> slider.setValue(6));
        // Setting the slider to 6 sends video command 5 with argument 6. The client's own quality
        // field follows later, so the next line polls.
        device.expect("video 5 6");
        waitFor(() -> frame.m_rfb.m_nVideoQuality == 6);
        JButton up = field(dialog, "m_btnUp");
        onEdt(up::doClick);
        // The Up button sends video command 1 with argument 0.
        device.expect("video 1 0");
        SwingUtilities.invokeLater(((JButton) field(dialog, "m_btnAutosync"))::doClick);
        CAutoSync wait = window(CAutoSync.class);
        assertEquals("Please wait ...", find(wait, JLabel.class).getText());
        // Auto-sync sends video command 0, and the wait dialog closes when the device answers.
        device.expect("video 0 0");
        waitFor(() -> !wait.isShowing());
        onEdt(() -> dialog.setVisible(false));
        // A newly built dialog opens at 6, so the slider takes the quality held in m_rfb rather
        // than a fixed value.
        onEdt(() -> assertEquals(6, find(new COptionVideo(frame, frame.m_rfb), JSlider.class).getValue()));
    }

    @Test
    void autoSyncThatTheDeviceNeverAnswersFails() throws Exception {
        // With --no-sync the device never answers the auto-sync command.
        start("--no-sync");
        COptionVideo dialog = new COptionVideo(frame, frame.m_rfb);
        SwingUtilities.invokeLater(((JButton) field(dialog, "m_btnAutosync"))::doClick);
        CAutoSync wait = window(CAutoSync.class);
        // the 20 s timer's own action, run now
        frame.m_rfb.m_AutoSyncTimer.stop();
        // The action is called with a null event, and the message texts shown during the call are
        // collected.
        List<String> texts = messages(() -> onEdt(() -> frame.m_rfb.m_AutoSyncTimer.getActionListeners()[0].actionPerformed(null)));
        assertEquals(List.of("Sync failed !"), texts);
        assertFalse(wait.isShowing());
    }

    @Test
    void hotkeysSyncTheMouseAndF12StandsInForAlt() throws Exception {
        start();
        key(frame, KeyEvent.KEY_PRESSED, InputEvent.ALT_DOWN_MASK, KeyEvent.VK_M);
        device.expect("mouse sync");
        // F12 alone sets the Left Alt bit, 0x04, on press and clears it on release.
        key(frame, KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_F12);
        device.expect("usb state 0x04");
        key(frame, KeyEvent.KEY_RELEASED, 0, KeyEvent.VK_F12);
        device.expect("usb state 0x00");
    }

    @Test
    void windowBoundsAndFullScreenReturnAtTheNextStart() throws Exception {
        start();
        // The next session must open with exactly these bounds after exitRfb.
        onEdt(() -> frame.setBounds(120, 110, 500, 400));
        onEdt(frame::exitRfb);
        waitFor(() -> !frame.isDisplayable());
        frame = device.session();
        assertEquals(new Rectangle(120, 110, 500, 400), frame.getBounds());
        key(frame, KeyEvent.KEY_PRESSED, InputEvent.ALT_DOWN_MASK, KeyEvent.VK_F);
        onEdt(frame::exitRfb);
        waitFor(() -> !frame.isDisplayable());
        frame = device.session();
        // Full-screen mode chosen before exit is restored at the next start.
        assertTrue(frame.m_bFullMode);
        // back to a window, which the next start keeps
        key(frame, KeyEvent.KEY_PRESSED, InputEvent.ALT_DOWN_MASK, KeyEvent.VK_F);
        assertFalse(frame.m_bFullMode);
    }

    @Test
    void exitSendsTheExitMessageAndClosesTheWindow() throws Exception {
        start();
        onEdt(((JButton) field(frame, "m_btnExit"))::doClick);
        device.expect("exit");
        waitFor(() -> !frame.isDisplayable());
    }

    @Test
    void lostDeviceIsReportedAndClosesTheWindow() throws Exception {
        start();
        List<String> texts = messages(() -> {
            // Closing the device's socket ends the session, and exactly one message must be shown.
            device.device.close();
            waitFor(() -> !frame.isDisplayable());
        });
        assertEquals(List.of("Lost server connection."), texts);
    }

    @Test
    void appletOpensTheSessionWindowAndStopEndsIt() throws Exception {
        device = new Harness();
        // The port goes as text because applet parameters are strings.
        ClientApplet applet = AppletHost.open(Map.of("host", "localhost", "port", "" + device.device.getPort(), "user",
                Harness.USER, "pass", Harness.PASS));
        frame = applet.m_frm;
        // The title is the host followed by " - JavaApplet".
        assertEquals("localhost - JavaApplet", frame.getTitle());
        waitFor(() -> near(pixel(frame, 8, 8), 0xFF0000));
        // stop() and the session's own end both close the window while the event thread is busy
        SwingUtilities.invokeLater(() -> {
            try {
                // Keeps the event thread busy for 500 ms while stop runs on another thread.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // the wait is over
            }
        });
        // stop runs on its own thread, so a stop that blocks shows up as a live thread after the
        // 10 s join instead of hanging the test.
        Thread stop = new Thread(applet::stop);
        stop.start();
        device.expect("exit");
        stop.join(10000);
        assertFalse(stop.isAlive());
        // and no thread is left waiting for its dispose
        waitFor(() -> !frame.isDisplayable() && Thread.getAllStackTraces().values().stream()
                .noneMatch(trace -> Arrays.toString(trace).contains("Window.dispose")));
    }

    @Test
    void aboutShowsTheVersionLine() throws Exception {
        start();
        SwingUtilities.invokeLater(((JButton) field(frame, "m_btnHelp"))::doClick);
        CAboutDialog about = window(CAboutDialog.class);
        assertEquals("IP8000 JavaApplet Version V1.0.082", ((JLabel) field(about, "jLabel1")).getText());
        // jButton2 closes the about dialog.
        onEdt(((JButton) field(about, "jButton2"))::doClick);
        assertFalse(about.isShowing());
    }
}
