/*
 * Sends one HTTP request through HttpURLConnection and returns the response body as a string; a
 * static helper percent-encodes text. execute opens the connection and applies the headers. For
 * any method but GET it also writes a body, then reads the whole response, falling back to the
 * error stream on error statuses. The connection is kept in a field so disconnect can close it,
 * and request wraps a fresh instance for one call.
 */
package com.zenlavik.util;

import app.util.TextHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HttpRequest {
    public HttpURLConnection connection;

    public HttpRequest () {

    }

    /**
     * The timeout is in milliseconds and applies to both connecting and reading. Throws
     * IllegalArgumentException for a null url or method and passes IOExceptions on. Returns null
     * when neither response stream is available.
     */
    public String execute(URL url, String httpMethod, HashMap<String, String> headers,
                          HashMap<String, Object> params, int timeout) throws IOException {
        if (url == null) {
            throw new IllegalArgumentException("url is null");
        }
        if (httpMethod == null) {
            throw new IllegalArgumentException("httpMethod is null");
        }
        connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(httpMethod);

        connection.setReadTimeout(timeout /* milliseconds */);
        connection.setConnectTimeout(timeout /* milliseconds */);
        connection.setDoInput(true);
        connection.setUseCaches(false);

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        // PUT and DELETE send form-urlencoded key=value pairs joined by &; every other method
        // except GET sends a multipart form body.
        if (!httpMethod.toUpperCase().equals("GET")) {
            connection.setDoOutput(true);

            boolean isJsonBody = !(httpMethod.toUpperCase().equals("PUT") || httpMethod.toUpperCase().equals("DELETE"));
            String contentType = isJsonBody ? TextHelper.concatTwo("Multipart/form-data;boundary=", "--------------et567z") : "application/x-www-form-urlencoded; charset=UTF-8";
            connection.setRequestProperty("Content-Type", contentType);
            DataOutputStream os = new DataOutputStream(connection.getOutputStream());
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    // The whole file is read into memory in one buffer sized by available(), and a
                    // short read throws IOException. File values are written only in multipart
                    // bodies and are left out for PUT and DELETE.
                    if (value != null && value instanceof File) {
                        if (isJsonBody) {
                            String boundry = "----------------et567z";
                            String separator = "\r\n";
                            File file = (File)value;
                            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
                            int l = bis.available();
                            byte[] buffer = new byte[l];
                            if (l != bis.read(buffer)) throw new IOException("File read error");
                            bis.close();
                            String header = boundry + separator +
                                    "Content-Disposition: form-data; name="
                                    + "\"" + key + "\"" + "; filename=" + "\"" + ((File) value).getName() + "\"" + separator;
                            header += "Content-Type: application/octet-stream" + separator + separator;
                            os.write(header.getBytes());
                            os.write(buffer, 0, l);
                            os.write(separator.getBytes());
                        }
                    } else if (value != null) {
                        if (isJsonBody) {
                            String boundry = "----------------et567z";
                            String separator = "\r\n";
                            String e = boundry + separator;
                            e = TextHelper.newBuilderWith(e).append("Content-Disposition: form-data; name=").append("\"").append(key).append("\"").append(separator).toString();
                            e = TextHelper.newBuilderWith(e).append(separator).toString();
                            e = TextHelper.newBuilderWith(e).append(value.toString()).append(separator).toString();
                            os.write(e.getBytes());
                        } else {
                            // The first pair gets no leading & because nothing has been written
                            // yet; values go out as given, without encoding, and null values are
                            // left out.
                            if (os.size() == 0) {
                                os.write((key + "=" + value).getBytes());
                            } else {
                                os.write(("&" + key + "=" + value).getBytes());
                            }
                        }
                    }
                }
                // The closing boundary is written only when at least one part was.
                if (isJsonBody && os.size() > 0) {
                    String boundry = "----------------et567z" + "--" + "\r\n";
                    os.write(boundry.getBytes());
                }
            }
            os.flush();
            os.close();
        }

        // Makes the connection send the request and read the status before a stream is chosen.
        connection.getResponseCode();

        InputStream is;
        // getInputStream throws on error statuses, so the error body is read instead and returned
        // like a normal one.
        try {
            is = connection.getInputStream();
        } catch (IOException e) {
            is = connection.getErrorStream();
        }

        String response = null;

        if (is != null) {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            int total = 0;
            while(true) {
                // The buffer grows whenever a read fills it: after a full 4096-byte read the next
                // buffer is 8192, then 12288. Reading stops at end of stream or on a zero-length
                // read.
                byte[] buffer = new byte[4096 + total * 4096];
                int l = is.read(buffer);
                if (l > 0) {
                    bao.write(buffer, 0, l);
                    if (l >= buffer.length) total += 1;
                } else {
                    break;
                }
            }
            is.close();
            // Decoded with the platform default charset.
            response = bao.toString();
            bao.close();
        }

        connection.disconnect();
        return response;
    }

    /**
     * Encodes the default-charset bytes of the string. Bytes up to space, bytes 127 and above, and
     * quote, percent, angle brackets, square brackets, backslash, caret, backtick, braces and bar
     * become %XX with uppercase hex, so "a b" gives "a%20b". Letters, digits and other punctuation
     * such as / ? & = pass through; null gives null.
     */
    public static String urlEncode(String ori) {
        if(ori == null) {
            return null;
        }

        byte[] bytes = ori.getBytes();
        StringBuilder sb = new StringBuilder(bytes.length);
        String subStr = "%%%02X";

        for (byte aByte : bytes) {
            int curr = aByte;
            // Java bytes are signed, so -61 becomes 195 and is written as %C3.
            if (curr < 0) {
                curr += 256;
            }

            if (curr <= 32 || curr >= 127
                    || curr == 34 || curr == 37 || curr == 60 || curr == 62 || curr == 91 || curr == 92 || curr == 93
                    || curr == 94 || curr == 96 || curr == 123 || curr == 124 || curr == 125) {
                sb.append(String.format(Locale.ENGLISH, subStr, curr));
            } else {
                sb.append((char)curr);
            }
        }

        return sb.toString();
    }

    public static String request(URL url, String httpMethod, HashMap<String, String> headers,
                                 HashMap<String, Object> params, int timeout) throws IOException {

        return new HttpRequest().execute(url, httpMethod, headers, params, timeout);
    }

    /**
     * Does nothing before execute has opened a connection.
     */
    public void disconnect() {
        if(connection != null) {
            connection.disconnect();
        }
    }
}
