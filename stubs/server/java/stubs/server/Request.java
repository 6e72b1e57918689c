/*
 * Stand-in server helper (for the mall-guide REST backend and Google web API stand-ins): one
 * parsed HTTP request — query string, form-urlencoded body and multipart/form-data body.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

class Request {

    static class Part {
        final String fileName;
        final String contentType;
        final byte[] bytes;

        Part(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    final HttpExchange exchange;
    final String method;
    final String path;
    final Map<String, String> query = new HashMap<>();
    /** Form fields and multipart text parts. */
    final Map<String, String> fields = new HashMap<>();
    /** Multipart parts that carry a file name. */
    final Map<String, Part> files = new HashMap<>();
    /** Groups of the route pattern that matched the path. */
    Matcher match;

    Request(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod();
        this.path = exchange.getRequestURI().getPath();
        parseUrlEncoded(exchange.getRequestURI().getRawQuery(), query);
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), fields);
        } else if (contentType != null && contentType.startsWith("multipart/form-data")) {
            int b = contentType.indexOf("boundary=");
            String boundary = contentType.substring(b + 9).replace("\"", "");
            int semicolon = boundary.indexOf(';');
            if (semicolon >= 0) {
                boundary = boundary.substring(0, semicolon);
            }
            parseMultipart(body, boundary.trim());
        }
    }

    /** A query parameter, else a body field. */
    String param(String name) {
        String v = query.get(name);
        return v != null ? v : fields.get(name);
    }

    String group(int i) {
        return match.group(i);
    }

    static long toLong(String s, long fallback) {
        if (s == null) {
            return fallback;
        }
        try {
            return (long) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static double toDouble(String s, double fallback) {
        if (s == null) {
            return fallback;
        }
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** "a=1&b=x%20y&=" → {a:1, b:"x y"}; pairs with an empty name are skipped. */
    private static void parseUrlEncoded(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!name.isEmpty()) {
                into.put(name, value);
            }
        }
    }

    /**
     * Splits the body on "--boundary" lines. Each part has headers, a blank line and its bytes.
     * A part with a filename goes to files; an application/json part (Retrofit's encoding of a
     * non-String map value) is decoded to its plain text; other parts are UTF-8 text fields.
     */
    private void parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start = skipLineEnd(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int dataStart = headersEnd + 4;
            int dataEnd = next - 2; // the CRLF before the delimiter belongs to the delimiter
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            addPart(headers, data);
            pos = next;
        }
    }

    private void addPart(String headers, byte[] data) {
        String name = null;
        String fileName = null;
        String contentType = null;
        for (String line : headers.split("\r\n")) {
            String lower = line.toLowerCase();
            if (lower.startsWith("content-disposition:")) {
                name = headerAttribute(line, "name");
                fileName = headerAttribute(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                contentType = line.substring(line.indexOf(':') + 1).trim();
            }
        }
        if (name == null) {
            return;
        }
        if (fileName != null) {
            files.put(name, new Part(fileName, contentType, data));
            return;
        }
        String text = new String(data, StandardCharsets.UTF_8);
        if (contentType != null && contentType.startsWith("application/json")) {
            JsonElement json = JsonParser.parseString(text);
            text = json.isJsonPrimitive() ? json.getAsString() : json.toString();
        }
        fields.put(name, text);
    }

    private static String headerAttribute(String line, String attribute) {
        String key = attribute + "=\"";
        int i = 0;
        while ((i = line.indexOf(key, i)) >= 0) {
            // "name=" must not be the tail of "filename="
            if (i == 0 || line.charAt(i - 1) == ' ' || line.charAt(i - 1) == ';') {
                int end = line.indexOf('"', i + key.length());
                return end < 0 ? null : line.substring(i + key.length(), end);
            }
            i += key.length();
        }
        return null;
    }

    private static int skipLineEnd(byte[] body, int i) {
        if (i < body.length && body[i] == '\r') {
            i++;
        }
        if (i < body.length && body[i] == '\n') {
            i++;
        }
        return i;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
