// Stand-in for the KVM-over-IP remote console device, which is hardware and not rebuilt here.
// It speaks the device's protocol as alvodor.CRfbClient reads and writes it: the key
// exchange, the password login, the picture of --image as a tile stream, the user list, messages,
// keyboard lights and video commands; it prints one line for each input event it receives.
//   java stubs/KvmDevice.java --port 9000 --user admin --pass secret --image stubs/desktop.png
// Options: --flags N (default 0xFF), --single, --blocked, --no-sync, --bind ADDRESS (default loopback).
package stubs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.imageio.plugins.jpeg.JPEGHuffmanTable;

public class KvmDevice {

    // first entries of the client's quantisation tables for each quality selector
    static final int[] Y_Q0 = {20, 17, 14, 11, 9, 6, 3, 2};
    static final int[] UV_Q0 = {31, 27, 22, 18, 13, 9, 4, 3};
    static final int[][] DC_Y = codes(JPEGHuffmanTable.StdDCLuminance);
    static final int[][] AC_Y = codes(JPEGHuffmanTable.StdACLuminance);
    static final int[][] DC_UV = codes(JPEGHuffmanTable.StdDCChrominance);
    static final int[][] AC_UV = codes(JPEGHuffmanTable.StdACChrominance);

    /** Each line the device prints, for a test to read. */
    public final BlockingQueue<String> log = new LinkedBlockingQueue<>();

    private final ServerSocket server;
    private final String user, pass;
    private final int flags;
    private final boolean single, blocked, noSync;
    private final File imageFile;
    private final SecureRandom random = new SecureRandom();
    private final List<Session> sessions = new ArrayList<>();
    private long imageTime;
    private BufferedImage picture;
    private volatile int width, height, version;
    private int offsetX, offsetY, quality = 4, led, nextId = 1;

    public static void main(String[] args) throws Exception {
        KvmDevice device = new KvmDevice(args);
        System.out.println("KVM device stand-in listening on port " + device.getPort());
        device.serve();
    }

    public KvmDevice(String... args) throws IOException {
        Map<String, String> opt = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            boolean valued = !Arrays.asList("--single", "--blocked", "--no-sync").contains(args[i]);
            opt.put(args[i], valued ? args[++i] : "");
        }
        user = opt.getOrDefault("--user", "admin");
        pass = opt.getOrDefault("--pass", "");
        flags = Integer.decode(opt.getOrDefault("--flags", "0xFF"));
        single = opt.containsKey("--single");
        blocked = opt.containsKey("--blocked");
        noSync = opt.containsKey("--no-sync");
        if (!opt.containsKey("--image")) {
            throw new IllegalArgumentException("--image FILE is needed: the picture the device shows");
        }
        imageFile = new File(opt.get("--image"));
        loadPicture();
        InetAddress bind = opt.containsKey("--bind") ? InetAddress.getByName(opt.get("--bind"))
                : InetAddress.getLoopbackAddress();
        server = new ServerSocket(Integer.parseInt(opt.getOrDefault("--port", "9000")), 50, bind);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Serves clients, each in its own thread, and reads the picture again when its file changes. */
    public void serve() throws IOException {
        Thread watcher = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Thread.sleep(200);
                    if (imageFile.lastModified() != imageTime) {
                        loadPicture();
                        changed();
                    }
                } catch (Exception e) {
                    // a file that is still being written is read at the next look
                }
            }
        });
        watcher.setDaemon(true);
        watcher.start();
        while (true) {
            Socket socket = server.accept();
            new Thread(new Session(socket)).start();
        }
    }

    public void close() throws IOException {
        server.close();
        for (Session s : sessions()) {
            s.socket.close();
        }
    }

    void print(String line) {
        System.out.println(line);
        log.add(line);
    }

    synchronized void loadPicture() throws IOException {
        long time = imageFile.lastModified();
        BufferedImage image = ImageIO.read(imageFile);
        if (image == null) {
            throw new IOException("not a picture: " + imageFile);
        }
        picture = image;
        imageTime = time;
        width = image.getWidth();
        height = image.getHeight();
    }

    synchronized List<Session> sessions() {
        return new ArrayList<>(sessions);
    }

    /** Something the clients see has changed: answer the update requests they hold. */
    void changed() {
        synchronized (this) {
            version++;
        }
        for (Session s : sessions()) {
            s.update();
        }
    }

    void sendAll(byte[] message) {
        for (Session s : sessions()) {
            s.send(message);
        }
    }

    void sendUserList() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(202);
        for (Session s : sessions()) {
            byte[] name = s.name.getBytes();
            b.write(s.id);
            b.write(s.state);
            b.write(name.length);
            b.writeBytes(name);
        }
        b.write(0xFF);
        sendAll(b.toByteArray());
    }

    /** Codes and lengths of a standard table's symbols, assigned in canonical order. */
    static int[][] codes(JPEGHuffmanTable table) {
        int[][] codes = new int[256][];
        short[] lengths = table.getLengths();
        short[] values = table.getValues();
        int code = 0;
        int k = 0;
        for (int len = 1; len <= 16; len++, code <<= 1) {
            for (int i = 0; i < lengths[len - 1]; i++) {
                codes[values[k++]] = new int[] {code++, len};
            }
        }
        return codes;
    }

    /** The picture, moved by the offset, as a tile stream: each 8x8 block coded by its mean. */
    synchronized byte[] encodeFrame() {
        // whole tiles: a partial last column or row is padded with black
        int w = (width + 15) / 16 * 16;
        int h = (height + 15) / 16 * 16;
        float[][] ycc = new float[3][w * h];
        float a = 0.8125f / 1.597656f;
        float b = 0.390625f / 2.015625f;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int px = x - offsetX;
                int py = y - offsetY;
                boolean inside = px >= 0 && py >= 0 && px < picture.getWidth() && py < picture.getHeight();
                int rgb = inside ? picture.getRGB(px, py) : 0;
                int r = rgb >> 16 & 255;
                int g = rgb >> 8 & 255;
                int bl = rgb & 255;
                // the inverse of the client's R = Y + 1.597656 (Cr - 128), G = Y - 0.8125 (Cr - 128)
                // - 0.390625 (Cb - 128), B = Y + 2.015625 (Cb - 128)
                float lum = (g + a * r + b * bl) / (1 + a + b);
                ycc[0][y * w + x] = lum;
                ycc[1][y * w + x] = 128 + (bl - lum) / 2.015625f;
                ycc[2][y * w + x] = 128 + (r - lum) / 1.597656f;
            }
        }
        Bits bits = new Bits();
        int tiles = (w / 16) * (h / 16);
        bits.bytes.writeBytes(new byte[] {(byte) (tiles >> 24), (byte) (tiles >> 16), (byte) (tiles >> 8),
                (byte) tiles, 0, 0, (byte) quality, 0});
        int[] predictor = new int[3];
        for (int ty = 0; ty < h / 16; ty++) {
            for (int tx = 0; tx < w / 16; tx++) {
                bits.put(1, 2);
                for (int block = 0; block < 4; block++) {
                    int x0 = tx * 16 + (block & 1) * 8;
                    int y0 = ty * 16 + (block >> 1) * 8;
                    bits.block(mean(ycc[0], w, x0, y0, 8), Y_Q0[quality], predictor, 0, DC_Y, AC_Y);
                }
                bits.block(mean(ycc[1], w, tx * 16, ty * 16, 16), UV_Q0[quality], predictor, 1, DC_UV, AC_UV);
                bits.block(mean(ycc[2], w, tx * 16, ty * 16, 16), UV_Q0[quality], predictor, 2, DC_UV, AC_UV);
            }
        }
        bits.put(0, (32 - bits.count) % 32);
        bits.put(0, 64);
        return bits.bytes.toByteArray();
    }

    static float mean(float[] plane, int w, int x0, int y0, int size) {
        float sum = 0;
        for (int y = y0; y < y0 + size; y++) {
            for (int x = x0; x < x0 + size; x++) {
                sum += plane[y * w + x];
            }
        }
        return Math.max(0, Math.min(255, sum / (size * size)));
    }

    /** A bit stream read most significant bit first out of little-endian 32-bit words. */
    static class Bits {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int word, count;

        void put(int code, int length) {
            for (int i = length - 1; i >= 0; i--) {
                word = word << 1 | (code >> i & 1);
                if (++count == 32) {
                    bytes.writeBytes(new byte[] {(byte) word, (byte) (word >> 8), (byte) (word >> 16),
                            (byte) (word >> 24)});
                    count = 0;
                }
            }
        }

        /** A block whose only coefficient is the DC one that decodes to the mean, then EOB. */
        void block(float mean, int q0, int[] predictor, int component, int[][] dc, int[][] ac) {
            int c = Math.round((mean - 128) * 8 / q0);
            int diff = c - predictor[component];
            predictor[component] = c;
            int size = 32 - Integer.numberOfLeadingZeros(Math.abs(diff));
            put(dc[size][0], dc[size][1]);
            put(diff >= 0 ? diff : diff + (1 << size) - 1, size);
            put(ac[0][0], ac[0][1]);
        }
    }

    class Session implements Runnable {
        final Socket socket;
        DataInputStream in;
        DataOutputStream out;
        Cipher fromClient, toClient;
        byte[] videoKey;
        String name;
        int id, state, seenVersion = -1, sentWidth, sentHeight;
        boolean pending;

        Session(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            try {
                in = new DataInputStream(socket.getInputStream());
                out = new DataOutputStream(socket.getOutputStream());
                if (login()) {
                    session();
                }
            } catch (Exception e) {
                // the client has gone
            } finally {
                leave();
            }
        }

        byte[] read(int n) throws IOException {
            byte[] b = new byte[n];
            in.readFully(b);
            return b;
        }

        byte[] decrypt(int n) throws Exception {
            byte[] b = read(n);
            fromClient.update(b, 0, n, b, 0);
            return b;
        }

        boolean login() throws Exception {
            out.write("RFB 009.000\n".getBytes());
            read(12);
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            KeyPair keys = generator.generateKeyPair();
            byte[] publicKey = keys.getPublic().getEncoded();
            out.writeInt(publicKey.length);
            out.write(publicKey);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            SecretKeySpec key = new SecretKeySpec(rsa.doFinal(read(128)), "RC4");
            fromClient = Cipher.getInstance("RC4");
            fromClient.init(Cipher.DECRYPT_MODE, key);
            toClient = Cipher.getInstance("RC4");
            toClient.init(Cipher.ENCRYPT_MODE, key);
            if (blocked) {
                out.writeInt(0xFF);
                return false;
            }
            out.writeInt(52);
            for (int tries = 1;; tries++) {
                byte[] challenge = new byte[16];
                random.nextBytes(challenge);
                out.write(challenge);
                String login = new String(read(in.readUnsignedShort()));
                byte[] password = decrypt(in.readUnsignedShort());
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update((byte) 0);
                md5.update(password);
                md5.update(challenge);
                boolean right = Arrays.equals(md5.digest(), read(16));
                if (!login.equals(user) || !new String(password).equals(pass) || !right) {
                    print("login refused: " + login);
                    out.writeInt(tries == 3 ? 2 : 1);
                    if (tries == 3) {
                        return false;
                    }
                    continue;
                }
                synchronized (KvmDevice.this) {
                    if (single && !sessions.isEmpty()) {
                        out.writeInt(3);
                        return false;
                    }
                    id = nextId++;
                }
                name = login;
                out.writeInt(flags << 16 | id << 8);
                if ((flags & 128) == 0) {
                    return false;
                }
                out.writeInt(0);
                videoKey = new byte[16];
                random.nextBytes(videoKey);
                out.write(toClient.update(videoKey));
                return true;
            }
        }

        void session() throws Exception {
            in.readUnsignedByte();
            synchronized (this) {
                sentWidth = width;
                sentHeight = height;
                byte[] desktop = "KVM device stand-in".getBytes();
                out.writeShort(width);
                out.writeShort(height);
                out.write(new byte[] {32, 24, 0, 1, 0, (byte) 255, 0, (byte) 255, 0, (byte) 255, 16, 8, 0, 60});
                out.writeShort(0);
                out.writeInt(desktop.length);
                out.write(desktop);
            }
            synchronized (KvmDevice.this) {
                sessions.add(this);
            }
            print("user " + id + " logged in: " + name);
            sendUserList();
            while (true) {
                int type = in.readUnsignedByte();
                if (type == 0) {
                    read(19);
                } else if (type == 2) {
                    in.readUnsignedByte();
                    read(4 * in.readUnsignedShort());
                } else if (type == 3) {
                    boolean incremental = read(9)[0] != 0;
                    synchronized (this) {
                        pending = true;
                        if (!incremental) {
                            seenVersion = -1;
                        }
                    }
                    update();
                } else if (type == 4) {
                    byte[] b = decrypt(7);
                    int keysym = (b[3] & 255) << 24 | (b[4] & 255) << 16 | (b[5] & 255) << 8 | (b[6] & 255);
                    print("user " + id + ": key 0x" + Integer.toHexString(keysym) + (b[0] != 0 ? " down" : " up"));
                    if (b[0] != 0) {
                        light(keysym == 0xff7f ? 1 : keysym == 0xffe5 ? 2 : keysym == 0xff14 ? 4 : 0);
                    }
                } else if (type == 5) {
                    byte[] b = decrypt(5);
                    print("user " + id + ": pointer mask " + (b[0] & 255) + " x " + ((b[1] & 255) << 8 | b[2] & 255)
                            + " y " + ((b[3] & 255) << 8 | b[4] & 255));
                } else if (type == 201) {
                    message();
                } else if (type == 203) {
                    read(3);
                    print("user " + id + ": mouse sync");
                } else if (type == 208) {
                    byte[] b = read(3);
                    video(b[0], b[1]);
                } else if (type == 211) {
                    byte[] b = decrypt(3);
                    int usb = b[2] & 255;
                    String[] cmd = {"release 0x", "press 0x", "state 0x", "release all"};
                    print("user " + id + ": usb " + cmd[b[0] & 3] + (b[0] == 3 ? "" : String.format("%02x", usb)));
                    if (b[0] == 1) {
                        light(usb == 0x53 ? 1 : usb == 0x39 ? 2 : usb == 0x47 ? 4 : 0);
                    }
                } else if (type == 255) {
                    print("user " + id + ": exit");
                    return;
                } else {
                    print("user " + id + ": unknown message " + type);
                    return;
                }
            }
        }

        void leave() {
            boolean member;
            synchronized (KvmDevice.this) {
                member = sessions.remove(this);
            }
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
            if (member) {
                print("user " + id + " left");
                sendUserList();
            }
        }

        synchronized void send(byte[] message) {
            try {
                out.write(message);
            } catch (IOException e) {
                // the reading thread sees the closed socket
            }
        }

        /** Answers a held update request once something has changed since the last answer. */
        synchronized void update() {
            if (!pending || seenVersion == version) {
                return;
            }
            pending = false;
            int w = width;
            int h = height;
            try {
                if (w != sentWidth || h != sentHeight) {
                    // a new size goes alone; the client asks again
                    sentWidth = w;
                    sentHeight = h;
                    out.write(new byte[] {0, 0, 0, 1, 0, 60, 0, 0, (byte) (w >> 8), (byte) w, (byte) (h >> 8),
                            (byte) h, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x21});
                    return;
                }
                seenVersion = version;
                byte[] data = encodeFrame();
                Cipher video = Cipher.getInstance("RC4");
                video.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(videoKey, "RC4"));
                video.doFinal(data, 8, (data.length - 8) & ~15, data, 8);
                out.write(new byte[] {0, 0, 0, 1, 0, 60, 0, 0});
                out.writeShort(w);
                out.writeShort(h);
                out.writeInt(21);
                out.writeInt(data.length);
                out.write(data);
            } catch (Exception e) {
                // the reading thread sees the closed socket
            }
        }

        void sendMessage(int type, int from, String text) {
            byte[] t = text.getBytes(StandardCharsets.UTF_16LE);
            byte[] b = new byte[6 + t.length];
            b[0] = (byte) 201;
            b[1] = (byte) type;
            b[2] = (byte) ((t.length + 2) >> 8);
            b[3] = (byte) (t.length + 2);
            b[4] = (byte) from;
            System.arraycopy(t, 0, b, 6, t.length);
            synchronized (this) {
                byte[] encrypted = toClient.update(b, 1, b.length - 1);
                System.arraycopy(encrypted, 0, b, 1, encrypted.length);
                send(b);
            }
        }

        void message() throws Exception {
            byte[] head = decrypt(3);
            int type = head[0] & 255;
            byte[] body = decrypt((head[1] & 255) << 8 | head[2] & 255);
            int count = body[1] & 255;
            List<Integer> to = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                to.add(body[2 + i] & 255);
            }
            String text = new String(body, 2 + count, body.length - 2 - count, StandardCharsets.UTF_16LE);
            print("user " + id + ": message " + type + " to " + to + (type == 0 ? ": " + text.trim().replace("\r\n", " ") : ""));
            if (type == 0) {
                for (Session s : sessions()) {
                    if (to.contains(255) || to.contains(s.id)) {
                        s.sendMessage(0, id, text);
                    }
                }
                return;
            }
            if (type > 6) {
                return;
            }
            // 1 and 2 clear and set the chat-disabled bit, 3 and 4 set and clear the hold of keyboard,
            // video and mouse, 5 and 6 that of keyboard and mouse
            int bit = type <= 2 ? 1 : type <= 4 ? 2 : 4;
            synchronized (KvmDevice.this) {
                state = type == 2 || type == 3 || type == 5 ? state | bit : state & ~bit;
            }
            for (Session s : sessions()) {
                s.sendMessage(type, id, "");
            }
        }

        void video(int code, int arg) {
            print("user " + id + ": video " + code + " " + arg);
            if (code == 0) {
                if (!noSync) {
                    new Thread(() -> {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            return;
                        }
                        send(new byte[] {(byte) 208, 0, 0, 0});
                    }).start();
                }
                return;
            }
            synchronized (KvmDevice.this) {
                offsetY += code == 1 ? -16 : code == 4 ? 16 : 0;
                offsetX += code == 2 ? -16 : code == 3 ? 16 : 0;
                if (code == 5) {
                    quality = arg & 7;
                }
            }
            changed();
        }

        void light(int bit) {
            if (bit == 0) {
                return;
            }
            synchronized (KvmDevice.this) {
                led ^= bit;
            }
            sendAll(new byte[] {(byte) 207, (byte) led, 0, 0});
        }
    }
}
