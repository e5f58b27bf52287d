// Stand-in for the Wi-Fi dash camera device: control protocol on 127.0.0.1:P, HTTP file server on P-2 (80 for 9002).
package standin.camera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.DateTimeException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;

/**
 * A camera held in memory. Frames are little-endian:
 * [u16 n+11][systemID 4][socketID 1][type 1][command 1][payload n][endID 4]; a reply has type+1 and
 * a payload that starts with a status byte. Files live in the folder given (root = videos,
 * event/, snapshots/) and are served under /vrecord/ on port P-2, or 80 when P is the default 9002, as the
 * app's OtusControl addresses them.
 *
 * Run alone: java standin.camera.StandInCamera PORT FOLDER
 */
public class StandInCamera {
    public static final byte[] SYSTEM_ID = "CAM1".getBytes(StandardCharsets.US_ASCII);
    public static final byte[] END_ID = "0015".getBytes(StandardCharsets.US_ASCII);

    // Settings the camera holds: tag, get command, set command, reply id (-1: no get command)
    static final int[][] SETTINGS = {
            {0, 25, 9, 7}, {2, 26, 10, 8}, {3, 32, 16, 14}, {4, 33, 17, 15}, {5, 36, 20, 18},
            {6, 34, 18, 16}, {7, 29, 13, 11}, {8, 30, 14, 12}, {9, 31, 15, 13}, {10, 28, 12, 10},
            {11, 38, 22, 20}, {12, 39, 23, 21}, {13, 49, 41, 23}, {15, 50, 42, 24}, {16, 53, 45, 27},
            {17, 54, 46, 28}, {18, 51, 43, 25}, {19, 52, 44, 26}, {20, 55, 47, 29}, {21, 56, 48, 30},
            {22, -1, 69, 37}, {23, -1, 70, 38}, {25, 66, 60, 34}, {26, 67, 61, 35}, {27, 64, 58, 32},
            {28, 65, 59, 33}, {29, 68, 62, 36}, {30, 80, 79, 47}, {32, 37, 21, 19}, {43, 35, 19, 17}};
    // Other commands and their reply ids
    static final int[][] REPLIES = {{1, 1}, {2, 2}, {3, 2}, {4, 3}, {5, 4}, {6, 5}, {7, 5}, {8, 6}, {24, 6},
            {40, 22}, {57, 31}, {63, 31}, {71, 39}, {73, 41}, {74, 42}, {75, 43}, {76, 44}, {77, 45}, {78, 46}};
    // Raw pass-through commands (type 3): night mode query 3, night mode set 6, firmware checksum 9
    static final int[][] RAW_REPLIES = {{3, 3}, {6, 3}, {9, 6}};
    // Commands below this count are supported; the app reads it as the firmware's command count
    public static final int COMMAND_COUNT = 82;

    public final File folder;
    public final Map<Integer, byte[]> settings = new LinkedHashMap<>();
    /** Command id -> status byte the camera answers instead of doing the command (0 clears). */
    public final Map<Integer, Integer> refusals = new ConcurrentHashMap<>();
    public volatile int mode = 0;            // 0 video, 1 time-lapse, 2 photo, 3 self-timer
    public volatile int cardStatus = 0;      // 0 inserted, 1 removed, 2 full, 3 error
    public volatile int totalMiB = 30528;
    public int port;                          // the control port P (HTTP on P-2)
    public volatile int batteryLevel = 3;    // 0-6 as the camera reports it
    public volatile int batteryFlag = 0;     // 1: on external power
    public volatile boolean liveView = false;
    public volatile boolean recording = false;
    public volatile long recordStart;
    public volatile int nightMode = 0;       // 0 off, 1 night, 2 auto
    public volatile String checksum;         // last firmware checksum received
    public volatile Duration clockOffset = Duration.ZERO;
    public volatile String firmware = "1.0.0";
    public volatile int rateKBps = 0;        // HTTP throughput limit (0: none), like a slow Wi-Fi link

    public final List<Socket> clients = new CopyOnWriteArrayList<>();   // apps connected to the control port
    ServerSocket control, http;
    int nextSocketId = 1;

    public StandInCamera(File folder) {
        this.folder = folder;
        resetSettings();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = Integer.parseInt(args[0]);
        StandInCamera camera = start(port, new File(args[1]));
        System.out.println("Stand-in camera: control 127.0.0.1:" + port + ", HTTP 127.0.0.1:" + camera.http.getLocalPort()
                + ", files " + camera.folder.getAbsolutePath());
        Thread.currentThread().join();   // serve until the process is stopped
    }

    /** Starts on a free control port P whose HTTP port P-2 is free too; {@link #port} tells P. */
    public static StandInCamera start(File folder) throws IOException {
        for (int tries = 0; ; tries++) {
            int port;
            try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = probe.getLocalPort();
            }
            try {
                if (port > 1025)
                    return start(port, folder);
            } catch (BindException e) {
                if (tries > 20) throw e;
            }
        }
    }

    public static StandInCamera start(int port, File folder) throws IOException {
        StandInCamera camera = new StandInCamera(folder);
        camera.port = port;
        new File(folder, "event").mkdirs();
        new File(folder, "snapshots").mkdirs();
        InetAddress local = InetAddress.getLoopbackAddress();
        camera.control = new ServerSocket(port, 8, local);
        try {
            camera.http = new ServerSocket(port == 9002 ? 80 : port - 2, 8, local);
        } catch (IOException e) {
            camera.control.close();
            throw e;
        }
        camera.acceptLoop(camera.control, true);
        camera.acceptLoop(camera.http, false);
        return camera;
    }

    public void stop() {
        try {
            control.close();
            http.close();
            for (Socket s : clients) s.close();
        } catch (IOException ignored) {
        }
    }

    /** Sends a notification (type 2, or 5 for a raw one) to every connected app. */
    public void sendNotification(int type, int code, byte... payload) {
        for (Socket s : clients) send(s, SYSTEM_ID, (byte) 0, type, code, payload, END_ID);
    }

    public synchronized void resetSettings() {
        settings.clear();
        byte[] wifi = new byte[16], pass = new byte[16], langs = new byte[33];
        System.arraycopy("DASHCAM360".getBytes(StandardCharsets.UTF_8), 0, wifi, 0, 10);
        System.arraycopy("12345678".getBytes(StandardCharsets.UTF_8), 0, pass, 0, 8);
        langs[0] = 2;
        System.arraycopy("en".getBytes(StandardCharsets.UTF_8), 0, langs, 1, 2);
        System.arraycopy("ja-JP".getBytes(StandardCharsets.UTF_8), 0, langs, 17, 5);
        // Option lists come before the tags that read them (1 before 2, 36 before 7/8, 14 before 15, 24 before 25)
        put(0, 1);
        put(1, 2, 0x80, 0x07, 0x38, 0x04, 0x00, 0x05, 0xD0, 0x02);   // 1920x1080, 1280x720
        put(2, 0x80, 0x07, 0x38, 0x04);
        put(3, 0);
        put(4, 0);
        put(5, 1);
        put(6, 0);
        put(36, 4, 0, 0, 60, 0, 180, 0, 44, 1);                      // off, 1, 3, 5 min
        put(7, 1);
        put(8, 60, 0);
        put(9, 0);
        put(10, 1);
        put(11, 0);
        put(12, 1, 0, 0, 0);
        put(13, 1);
        put(14, 3, 12, 8, 2);                                        // 12M, 8M, 2M
        put(15, 0);
        put(16, 0);
        put(17, 0);
        put(18, 1);
        put(19, 50);
        put(20, 1);
        put(21, 0);
        settings.put(22, wifi);
        settings.put(23, pass);
        settings.put(24, langs);
        put(25, 0);
        put(26, 1);
        put(27, 0, 0);
        put(28, 60, 0);
        put(29, 0);
        put(30, 60);
        put(31, 0);
        put(32, 0);
        put(43, 2);
    }

    void put(int tag, int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) values[i];
        settings.put(tag, b);
    }

    public LocalDateTime clock() {
        return LocalDateTime.now().plus(clockOffset).withNano(0);
    }

    public int elapsedSeconds() {
        return recording ? (int) ((System.currentTimeMillis() - recordStart) / 1000) : 0;
    }

    public long usedBytes() {
        long used = 0;
        for (String dir : new String[]{"", "event", "snapshots"}) {
            File[] files = new File(folder, dir).listFiles(File::isFile);
            if (files != null) for (File f : files) used += f.length();
        }
        return used;
    }

    void acceptLoop(ServerSocket server, boolean isControl) {
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    Thread worker = new Thread(() -> {
                        try {
                            if (isControl) serveControl(s);
                            else serveHttp(s);
                        } catch (IOException ignored) {
                        } finally {
                            clients.remove(s);
                            try {
                                s.close();
                            } catch (IOException ignored) {
                            }
                        }
                    });
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException ignored) {
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    // ---- control protocol ----

    void serveControl(Socket s) throws IOException {
        byte socketId;
        synchronized (this) {
            socketId = (byte) nextSocketId;
            nextSocketId = nextSocketId % 254 + 1;
        }
        clients.add(s);
        send(s, SYSTEM_ID, socketId, 2, 0, new byte[0], END_ID);   // hello
        DataInputStream in = new DataInputStream(s.getInputStream());
        while (true) {
            int length = in.readUnsignedByte() | in.readUnsignedByte() << 8;
            byte[] frame = new byte[length];
            in.readFully(frame);
            if (length < 11) continue;
            int type = frame[5] & 0xff, cmd = frame[6] & 0xff;
            byte[] payload = Arrays.copyOfRange(frame, 7, length - 4);
            int[][] table = type == 3 ? RAW_REPLIES : REPLIES;
            int reply = find(table, cmd);
            byte[] answer;
            if (reply < 0 && type == 0) {
                int[] row = settingFor(cmd);
                if (row == null) {
                    System.err.println("stand-in camera: unknown command " + cmd);
                    continue;
                }
                reply = row[3];
                answer = refused(cmd, () -> setting(row, cmd, payload));
            } else if (reply >= 0 && (type == 0 || type == 3)) {
                answer = refused(cmd, () -> type == 3 ? raw(cmd, payload) : command(cmd, payload));
            } else {
                continue;
            }
            send(s, Arrays.copyOfRange(frame, 0, 4), frame[4], type + 1, reply, answer, Arrays.copyOfRange(frame, length - 4, length));
        }
    }

    interface Answer {
        byte[] get() throws IOException;
    }

    byte[] refused(int cmd, Answer answer) throws IOException {
        Integer status = refusals.get(cmd);
        return status != null && status != 0 ? new byte[]{status.byteValue()} : answer.get();
    }

    static int find(int[][] table, int cmd) {
        for (int[] row : table) if (row[0] == cmd) return row[1];
        return -1;
    }

    static int[] settingFor(int cmd) {
        for (int[] row : SETTINGS) if (row[1] == cmd || row[2] == cmd) return row;
        return null;
    }

    synchronized byte[] setting(int[] row, int cmd, byte[] value) {
        byte[] old = settings.get(row[0]);
        if (cmd == row[1]) return concat(new byte[]{0}, read(row[0]));
        if (recording) return new byte[]{4};   // no setting changes while recording (-30)
        if (value.length != old.length || !allowed(row[0], value)) return new byte[]{1};
        settings.put(row[0], value);
        return new byte[]{0};
    }

    // The parking time-lapse interval (tag 12) is kept in seconds as the SDK writes it; a read answers it in
    // microseconds, the form the app's video settings read ("10000000 sec" for 10 s)
    byte[] read(int tag) {
        byte[] value = settings.get(tag);
        if (tag != 12) return value;
        int seconds = 0;
        for (int i = value.length - 1; i >= 0; i--) seconds = (seconds << 8) | (value[i] & 0xff);
        return le(seconds * 1000000, value.length);
    }

    // A value must be one the camera lists: resolutions from tag 1, photo sizes from 14, languages from 24
    boolean allowed(int tag, byte[] value) {
        if (tag == 15 || tag == 25) return (value[0] & 0xff) < settings.get(tag == 15 ? 14 : 24)[0];
        if (tag != 2) return true;
        byte[] list = settings.get(1);
        for (int i = 0; i < list[0]; i++)
            if (Arrays.equals(value, Arrays.copyOfRange(list, 1 + i * 4, 5 + i * 4))) return true;
        return false;
    }

    synchronized byte[] command(int cmd, byte[] p) throws IOException {
        switch (cmd) {
            case 1:
                return new byte[]{0, COMMAND_COUNT, 77, 13};
            case 78: {
                byte[] b = new byte[41];
                byte[] fw = firmware.getBytes(StandardCharsets.UTF_8);
                System.arraycopy(fw, 0, b, 1, Math.min(32, fw.length));
                System.arraycopy("1.0.0".getBytes(StandardCharsets.UTF_8), 0, b, 33, 5);
                return b;
            }
            case 4: {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(0);
                for (Map.Entry<Integer, byte[]> e : settings.entrySet()) {
                    out.write(e.getKey());
                    out.write(e.getValue().length);
                    out.write(read(e.getKey()));
                }
                return out.toByteArray();
            }
            case 5:
                return concat(new byte[]{0, 0, 1, (byte) mode, 1, 9}, storage(),
                        new byte[]{2, 2, (byte) batteryLevel, (byte) batteryFlag, 3, 1, (byte) (recording ? 1 : 0)});
            case 3:
                return new byte[]{0, (byte) (liveView ? 1 : 0)};
            case 2:
                // Live view is only a flag here; no picture stream is sent, where the camera
                // streams its view.
                liveView = p.length > 0 && p[0] != 0;
                return new byte[]{0};
            case 7:
                return new byte[]{0, (byte) mode};
            case 6:
                if (p.length != 1 || p[0] < 0 || p[0] > 3) return new byte[]{1};
                mode = p[0];
                return new byte[]{0};
            case 8:
                return record(p.length > 0 && p[0] != 0);
            case 24:
                return concat(new byte[]{0, (byte) (recording ? 1 : 0)}, le(elapsedSeconds(), 4));
            case 40:
                if (cardStatus != 0) return new byte[]{3};
                // The photo is a fixed 64x32 image in two colours, not a picture of any scene.
                writePhoto(newFile("snapshots", clock(), ".jpg"));
                return new byte[]{0};
            case 71: {
                if (p.length != 128) return new byte[]{1};
                File f = new File(new File(folder, text(p, 0, 64)), text(p, 64, 64));
                return new byte[]{(byte) (f.isFile() && f.delete() ? 0 : 1)};
            }
            case 73:
                return new byte[]{0, (byte) batteryLevel, (byte) batteryFlag};
            case 74:
                return concat(new byte[]{0}, storage());
            case 63: {
                LocalDateTime t = clock();
                return concat(new byte[]{0}, le(t.getYear(), 2), new byte[]{(byte) t.getMonthValue(),
                        (byte) t.getDayOfMonth(), (byte) t.getHour(), (byte) t.getMinute(), (byte) t.getSecond()});
            }
            case 57: {
                if (p.length != 7) return new byte[]{1};
                try {
                    LocalDateTime t = LocalDateTime.of((p[0] & 0xff) | (p[1] & 0xff) << 8, p[2], p[3], p[4], p[5], p[6]);
                    clockOffset = Duration.between(LocalDateTime.now(), t);
                } catch (DateTimeException e) {
                    return new byte[]{1};
                }
                return new byte[]{0};
            }
            case 75:
                for (String dir : new String[]{"", "event", "snapshots"}) {
                    File[] files = new File(folder, dir).listFiles(File::isFile);
                    if (files != null) for (File f : files) f.delete();
                }
                return new byte[]{0};
            case 77:
                resetSettings();
                return new byte[]{0};
            default:
                return new byte[]{2};   // not supported by this camera
        }
    }

    byte[] raw(int cmd, byte[] p) {
        if (cmd == 3) return new byte[]{0, (byte) nightMode};
        if (cmd == 6) {
            if (p.length != 1 || p[0] < 0 || p[0] > 2) return new byte[]{1};
            nightMode = p[0];
        } else if (cmd == 9) {
            checksum = text(p, 0, p.length);
        }
        return new byte[]{0};
    }

    byte[] record(boolean start) throws IOException {
        if (start && !recording) {
            if (cardStatus != 0) return new byte[]{3};
            recording = true;
            // Nothing is written while recording runs, so no file grows on the card until stop,
            // unlike a camera, which records to its card as it goes.
            recordStart = System.currentTimeMillis();
        } else if (!start && recording) {
            // The clip is written when recording stops: 64 KiB per second recorded, at least one block
            File clip = newFile("", clock().minusSeconds(elapsedSeconds()), ".mp4");
            try (RandomAccessFile f = new RandomAccessFile(clip, "rw")) {
                // Only the file's length is set; the file holds no video data and no MP4
                // structure, so it cannot be played.
                f.setLength(65536L * Math.max(1, elapsedSeconds()));
            }
            recording = false;
        }
        return new byte[]{0};
    }

    byte[] storage() {
        int freeMiB = (int) Math.max(0, totalMiB - usedBytes() / 1048576);
        return concat(new byte[]{(byte) cardStatus}, le(totalMiB, 4), le(freeMiB, 4));
    }

    // Named by the camera's clock, e.g. 20240105_102030_F.mp4; a taken name moves on a second
    File newFile(String dir, LocalDateTime t, String ext) {
        File f;
        while ((f = new File(new File(folder, dir), t.format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss")) + "_F" + ext)).exists())
            t = t.plusSeconds(1);
        return f;
    }

    static void writePhoto(File f) throws IOException {
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 32; y++) image.setRGB(x, y, x < 32 ? 0x3366CC : 0xCC6633);
        ImageIO.write(image, "jpg", f);
    }

    static void send(Socket s, byte[] systemId, byte socketId, int type, int cmd, byte[] payload, byte[] endId) {
        byte[] frame = concat(le(payload.length + 11, 2), systemId, new byte[]{socketId, (byte) type, (byte) cmd}, payload, endId);
        try {
            OutputStream out = s.getOutputStream();
            synchronized (out) {
                out.write(frame);
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }

    static byte[] le(int value, int size) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) b[i] = (byte) (value >> (8 * i));
        return b;
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    static String text(byte[] b, int offset, int length) {
        int end = offset;
        while (end < offset + length && b[end] != 0) end++;
        return new String(b, offset, end - offset, StandardCharsets.UTF_8);
    }

    // ---- HTTP: directory pages and files under /vrecord/ ----

    void serveHttp(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        String request = readLine(in);
        String range = null;
        for (String line; !(line = readLine(in)).isEmpty(); )
            if (line.toLowerCase(Locale.ENGLISH).startsWith("range:")) range = line.substring(6).trim();
        String[] parts = request.split(" ");
        OutputStream out = s.getOutputStream();
        String path = parts.length > 1 ? decode(parts[1]) : "";
        if (!parts[0].equals("GET") || !path.startsWith("/vrecord/")) {
            respond(out, "404 Not Found", "text/plain", 0, null);
            return;
        }
        File f = new File(folder, path.substring("/vrecord/".length()));
        if (path.endsWith("/") && f.isDirectory()) {
            byte[] page = listing(path, f).getBytes(StandardCharsets.UTF_8);
            respond(out, "200 OK", "text/html", page.length, null);
            out.write(page);
        } else if (!path.endsWith("/") && f.isFile()) {
            long total = f.length(), from = 0, to = total - 1;
            String status = "200 OK", contentRange = null;
            if (range != null && range.startsWith("bytes=")) {
                String[] r = range.substring(6).split("-", 2);
                from = Long.parseLong(r[0].trim());
                if (r.length > 1 && !r[1].trim().isEmpty()) to = Math.min(to, Long.parseLong(r[1].trim()));
                if (from > to) {
                    respond(out, "416 Range Not Satisfiable", "text/plain", 0, "Content-Range: bytes */" + total);
                    return;
                }
                status = "206 Partial Content";
                contentRange = "Content-Range: bytes " + from + "-" + to + "/" + total;
            }
            respond(out, status, contentType(f.getName()), to - from + 1, contentRange);
            try (RandomAccessFile file = new RandomAccessFile(f, "r")) {
                file.seek(from);
                byte[] buffer = new byte[8192];
                for (long left = to - from + 1; left > 0; ) {
                    int n = file.read(buffer, 0, (int) Math.min(buffer.length, left));
                    if (n < 0) break;
                    out.write(buffer, 0, n);
                    left -= n;
                    if (rateKBps > 0) sleep(n * 1000L / (rateKBps * 1024L));
                }
            }
        } else {
            respond(out, "404 Not Found", "text/plain", 0, null);
        }
        out.flush();
    }

    static void respond(OutputStream out, String status, String type, long length, String extra) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + length
                + "\r\nAccept-Ranges: bytes\r\n" + (extra != null ? extra + "\r\n" : "") + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
    }

    static String contentType(String name) {
        return name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
    }

    // One row per line, the shape of a lighttpd directory listing
    static String listing(String path, File dir) {
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss", Locale.ENGLISH);
        StringBuilder b = new StringBuilder("<html><head><title>Index of ").append(path).append("</title></head><body>\n")
                .append("<h2>Index of ").append(path).append("</h2>\n<table summary=\"Directory Listing\">\n")
                .append("<thead><tr><th class=\"n\">Name</th><th class=\"m\">Last Modified</th><th class=\"s\">Size</th><th class=\"t\">Type</th></tr></thead>\n<tbody>\n")
                .append("<tr><td class=\"n\"><a href=\"../\">Parent Directory</a>/</td><td class=\"m\">&nbsp;</td><td class=\"s\">- &nbsp;</td><td class=\"t\">&nbsp;</td></tr>\n");
        File[] files = dir.listFiles(f -> !f.getName().startsWith("."));
        List<File> sorted = new ArrayList<>(files == null ? List.of() : Arrays.asList(files));
        sorted.sort((x, y) -> x.isDirectory() != y.isDirectory() ? (x.isDirectory() ? -1 : 1) : x.getName().compareTo(y.getName()));
        for (File f : sorted) {
            boolean d = f.isDirectory();
            String name = f.getName() + (d ? "/" : "");
            b.append("<tr><td class=\"n\"><a href=\"").append(encode(name)).append("\">").append(f.getName()).append("</a>")
                    .append(d ? "/" : "").append("</td><td class=\"m\">").append(time.format(new Date(f.lastModified())))
                    .append("</td><td class=\"s\">").append(d ? "- &nbsp;" : size(f.length()))
                    .append("</td><td class=\"t\">").append(d ? "Directory" : contentType(f.getName())).append("</td></tr>\n");
        }
        return b.append("</tbody>\n</table>\n</body></html>\n").toString();
    }

    static String size(long n) {
        if (n < 1048576) return String.format(Locale.ENGLISH, "%.1fK", n / 1024.0);
        if (n < 1073741824) return String.format(Locale.ENGLISH, "%.1fM", n / 1048576.0);
        return String.format(Locale.ENGLISH, "%.1fG", n / 1073741824.0);
    }

    static String encode(String name) {
        StringBuilder b = new StringBuilder();
        for (byte c : name.getBytes(StandardCharsets.UTF_8)) {
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.~/".indexOf(c) >= 0) b.append((char) c);
            else b.append(String.format("%%%02X", c & 0xff));
        }
        return b.toString();
    }

    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.write(c);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new IOException("closed");
            if (c != '\r') b.append((char) c);
        }
        return b.toString();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }
}
