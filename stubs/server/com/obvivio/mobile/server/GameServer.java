// Stand-in for the word game's server (not the real server). The client (R.string.server =
// http://127.0.0.1:8089/) sends GET <script>.php?<query>, and a multipart POST for uploadpic.php;
// this answers from plain in-memory state (State). JDK only.
package com.obvivio.mobile.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.LockSupport;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start with {@code java -cp <classes> com.obvivio.mobile.server.GameServer [port]}, or from a test
 * with {@link #start(int)}; {@link #state()} gives the data and the test API, {@link #reset()} the
 * seeded state back.
 */
public final class GameServer {
    public static final int DEFAULT_PORT = 8089;
    private static final State STATE = new State();
    private static GameServer running;
    private static boolean log;

    /** The file part of a multipart POST (uploadpic.php "picture"). */
    record Upload(String type, byte[] data) { }

    private final HttpServer http;
    private final int port;
    private final String base;
    /** Lets a GameServer of another class loader in this JVM (another Robolectric sandbox) stop this one. */
    private final String stopKey = UUID.randomUUID().toString();

    private GameServer(HttpServer http, int port) {
        this.http = http;
        this.port = port;
        this.base = "http://127.0.0.1:" + port + "/";
    }

    public static void main(String[] args) throws IOException {
        log = true;
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Game server stand-in listening on http://127.0.0.1:" + port + "/");
    }

    /** Starts the server on 127.0.0.1:port; if one already runs (from this class loader), returns it whatever its port. */
    public static synchronized GameServer start(int port) throws IOException {
        if (running != null) return running;
        String property = "obvivio.gameserver.stop." + port;
        HttpServer http;
        try {
            http = bind(port, 0);
        } catch (BindException e) {
            // Static state is per class loader: a server another loader started holds the port.
            String key = System.getProperty(property);
            if (key == null) throw e;
            try (InputStream in = new URL("http://127.0.0.1:" + port + "/_stop?key=" + key).openStream()) {
                in.readAllBytes();
            } catch (IOException stopped) {
                // it may close the connection as it stops
            }
            http = bind(port, 40);
        }
        GameServer server = new GameServer(http, port);
        http.createContext("/", server::handle);
        http.start();
        System.setProperty(property, server.stopKey);
        running = server;
        return server;
    }

    /** Binds 127.0.0.1:port, retrying every 50 ms while the port is still taken. */
    private static HttpServer bind(int port, int retries) throws IOException {
        for (int i = 0; ; i++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (BindException e) {
                if (i >= retries) throw e;
                LockSupport.parkNanos(50_000_000L);
            }
        }
    }

    /** Stops the running server (its state stays). */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            System.clearProperty("obvivio.gameserver.stop." + running.port);
            running = null;
        }
    }

    /** Back to the seeded accounts and games. */
    public static void reset() {
        STATE.reset();
    }

    /** The server's data and the test API (State's public methods). */
    public static State state() {
        return STATE;
    }

    public int port() {
        return port;
    }

    /** "http://127.0.0.1:<port>/", the client's R.string.server. */
    public String baseUrl() {
        return base;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "text/html; charset=utf-8";
        byte[] body;
        boolean stopping = false;
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            Upload upload = null;
            if ("POST".equals(exchange.getRequestMethod())) {
                byte[] posted = exchange.getRequestBody().readAllBytes();
                String form = exchange.getRequestHeaders().getFirst("Content-Type");
                if (form != null && form.startsWith("multipart/form-data")) {
                    upload = parseMultipart(posted, form, params);
                } else {
                    parseForm(new String(posted, StandardCharsets.ISO_8859_1), params);
                }
            }
            Object[] picture = path.startsWith("avatars/") ? STATE.avatar(path.substring(8)) : null;
            String text;
            if (path.equals("_stop") && stopKey.equals(params.get("key"))) {
                text = "stopping";
                stopping = true;
            } else if (path.endsWith(".php")) {
                String canned;
                synchronized (STATE) {
                    STATE.queries.put(path, String.valueOf(exchange.getRequestURI().getRawQuery()));
                    canned = STATE.nextAnswers.remove(path);
                }
                text = canned != null ? canned : Scripts.answer(STATE, path, params, upload, base);
                type = "application/json; charset=utf-8";
                if (text == null) {
                    status = 404;
                    text = Json.obj("result", false, "code", "unknown_script").toString();
                }
                if (log) System.out.println(exchange.getRequestMethod() + " /" + path + " " + params + " -> " + text);
            } else if (picture != null) {
                type = (String) picture[0];
                text = null;
            } else {
                text = Scripts.page(STATE, path);
                if (text == null) {
                    status = 404;
                    text = "not found: /" + path;
                }
            }
            body = text == null ? (byte[]) picture[1] : text.getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        try (exchange) {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
        }
        if (stopping) new Thread(() -> http.stop(0)).start();
    }

    /** a=1&b=x%20y into params; the first of repeated names wins (daterGame sends gender twice). */
    private static void parseForm(String raw, Map<String, String> params) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            params.putIfAbsent(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static final Pattern NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern CONTENT_TYPE = Pattern.compile("(?im)^content-type:\\s*([^\\r\\n;]+)");

    /** multipart/form-data (OkHttp's MultipartBody): text parts go to params, the file part is returned. */
    private static Upload parseMultipart(byte[] body, String contentType, Map<String, String> params) {
        String boundary = contentType.replaceFirst(".*boundary=", "").replaceFirst(";.*", "").replace("\"", "").trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        Upload upload = null;
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            if (part.startsWith("\r\n")) part = part.substring(2);
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue; // preamble or the closing "--"
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = NAME.matcher(head);
            if (FILENAME.matcher(head).find()) {
                Matcher type = CONTENT_TYPE.matcher(head);
                upload = new Upload(type.find() ? type.group(1).trim().toLowerCase() : "application/octet-stream", bytes);
            } else if (name.find()) {
                params.putIfAbsent(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
        return upload;
    }
}
