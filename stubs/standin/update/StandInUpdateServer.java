// Stand-in for the update servers the app names (firmware query, app-version query, the SDK cloud's firmware list) on 127.0.0.1.
package standin.update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Publishes one firmware file and one app version:
 * GET /ota/GET/.../Compare_Version  -> {"productmodel":{"android_version":APP_VERSION}}
 * GET /ota/GET/.../(product)        -> {"productmodel":{"version":FW_VERSION,"file_checksum":MD5,"url":BASE/firmware/NAME}}
 * GET /v3/fw_profiles?...           -> {"items":[{"id":"1"}]}
 * GET /v3/fw_profiles/1/fw_updates  -> {"items":[{"version":FW_VERSION,"download_url":BASE/firmware/NAME}]}
 * GET /firmware/NAME                -> the file as it is on disk now (404 once it is gone).
 * The checksum is the file's MD5 when the server starts, as published with the release.
 *
 * Run alone: java standin.update.StandInUpdateServer PORT FIRMWARE_FILE FW_VERSION APP_VERSION
 * (FW_VERSION as the app compares it: the camera's version without dots, e.g. 106; APP_VERSION e.g. 1.5.1).
 */
public class StandInUpdateServer {
    public final File firmware;
    public volatile String firmwareVersion;
    public volatile String appVersion;
    public final String checksum;
    HttpServer server;

    StandInUpdateServer(File firmware, String firmwareVersion, String appVersion) throws IOException {
        this.firmware = firmware;
        this.firmwareVersion = firmwareVersion;
        this.appVersion = appVersion;
        this.checksum = md5(firmware);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        StandInUpdateServer update = start(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3]);
        System.out.println("Stand-in update server: " + update.baseUrl() + ", firmware " + update.firmware.getName()
                + " version " + update.firmwareVersion + " MD5 " + update.checksum + ", app version " + update.appVersion);
        Thread.currentThread().join();   // serve until the process is stopped
    }

    public static StandInUpdateServer start(int port, File firmware, String firmwareVersion, String appVersion) throws IOException {
        StandInUpdateServer update = new StandInUpdateServer(firmware, firmwareVersion, appVersion);
        update.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 8);
        update.server.createContext("/", update::handle);
        update.server.start();
        return update;
    }

    /** What the app's server setting is pointed at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    String firmwareUrl() {
        return baseUrl() + "/firmware/" + firmware.getName();
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "");
            } else if (path.startsWith("/ota/GET/") && path.endsWith("/Compare_Version")) {
                send(exchange, 200, "{\"productmodel\":{\"android_version\":" + quote(appVersion) + "}}");
            } else if (path.startsWith("/ota/GET/")) {
                send(exchange, 200, "{\"productmodel\":{\"version\":" + quote(firmwareVersion) + ",\"file_checksum\":"
                        + quote(checksum) + ",\"url\":" + quote(firmwareUrl()) + "}}");
            } else if (path.equals("/v3/fw_profiles")) {
                send(exchange, 200, "{\"items\":[{\"id\":\"1\"}]}");
            } else if (path.equals("/v3/fw_profiles/1/fw_updates")) {
                send(exchange, 200, "{\"items\":[{\"version\":" + quote(firmwareVersion) + ",\"download_url\":"
                        + quote(firmwareUrl()) + "}]}");
            } else if (path.equals("/firmware/" + firmware.getName()) && firmware.isFile()) {
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, firmware.length());
                try (InputStream in = new FileInputStream(firmware); OutputStream out = exchange.getResponseBody()) {
                    in.transferTo(out);
                }
            } else {
                send(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"not found\"}}");
            }
        } finally {
            exchange.close();
        }
    }

    static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String md5(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
