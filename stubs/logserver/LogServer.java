/*
 * Stand-in for the company's log server, which is outside code: a small HTTP server on 127.0.0.1
 * (the JDK's com.sun.net.httpserver) that takes the app's log uploads, keeps what it received and
 * answers as the app's clients expect. It is not the real server.
 */
package logserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogServer {
    public static final String LOG_PATH = "/log/0.1/upload/bas_android";
    public static final String ZIP_PATH = "/log/0.1/upload/bas_android_zip";

    /**
     * One upload as it arrived: the JSON record, or the archive sent as part "file".
     */
    public static final class Upload {
        public final String path;
        public final Headers headers;
        public final JSONObject json;
        public final String fileName;
        public final byte[] file;

        Upload(String path, Headers headers, JSONObject json, String fileName, byte[] file) {
            this.path = path;
            this.headers = headers;
            this.json = json;
            this.fileName = fileName;
            this.file = file;
        }
    }

    public final List<Upload> received = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    private LogServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts on the given port of 127.0.0.1 (0 for a free one).
     */
    public static LogServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        LogServer logServer = new LogServer(server);
        server.createContext("/", logServer::handle);
        server.start();
        return logServer;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer(exchange, 405, "POST only");
            } else if (LOG_PATH.equals(path)) {
                JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
                received.add(new Upload(path, exchange.getRequestHeaders(), json, null, null));
                answer(exchange, 200, "ok");
            } else if (ZIP_PATH.equals(path)) {
                String text = new String(body, StandardCharsets.ISO_8859_1);
                Matcher boundary = Pattern.compile("boundary=(\\S+)")
                        .matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
                for (String part : boundary.find() ? text.split(Pattern.quote("--" + boundary.group(1))) : new String[0]) {
                    int headerEnd = part.indexOf("\r\n\r\n");
                    Matcher name = Pattern.compile("name=\"file\"; filename=\"([^\"]*)\"").matcher(part);
                    if (headerEnd > 0 && name.find() && name.start() < headerEnd) {
                        byte[] file = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                        received.add(new Upload(path, exchange.getRequestHeaders(), null, name.group(1), file));
                        answer(exchange, 200, "ok");
                        return;
                    }
                }
                answer(exchange, 400, "no part file");
            } else {
                answer(exchange, 404, "no such upload");
            }
        } catch (Exception e) {
            answer(exchange, 400, "not JSON: " + e.getMessage());
        }
    }

    private static void answer(HttpExchange exchange, int status, String msg) throws IOException {
        byte[] out = ("{\"code\":" + (status == 200 ? 0 : status) + ",\"msg\":" + JSONObject.quote(msg) + "}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
