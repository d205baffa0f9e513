// Stand-in for the marketplace API server (the real one can't be had here); used by the tests and
// the start command. JDK HttpServer on 127.0.0.1: routes under /api/ answer
// {"code","message","data"} JSON, stored files are served at /files/<name>. State: Store, seeded
// from stubs/apiserver/seed.txt (relative to the working directory) on every start.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {
    public static final String SEED = "stubs/apiserver/seed.txt";
    public static final String PREFIX = "/api/";
    public static final String FILES = "/files/";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private Store store;
    private ChatRelay relay;

    private ApiServer(HttpServer http) {
        this.http = http;
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "apiserver");
            t.setDaemon(true);
            return t;
        });
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with fresh state from the seed file. */
    public static ApiServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ApiServer s = new ApiServer(http);
        s.store = Store.load(Path.of(SEED), "http://127.0.0.1:" + s.port() + "/files");
        AccountApi.register(s);
        MallApi.register(s);
        InfoApi.register(s);
        TaskApi.register(s);
        ManuscriptApi.register(s);
        HireApi.register(s);
        CaseApi.register(s);
        ShopApi.register(s);
        OrderApi.register(s);
        ChatApi.register(s);
        http.createContext("/", s::serve);
        http.setExecutor(s.pool);
        http.start();
        s.relay = ChatRelay.start(s);
        log("listening on " + s.baseUrl());
        return s;
    }

    public void stop() throws IOException {
        relay.stop();
        http.stop(0);
        pool.shutdownNow();
        log("stopped");
    }

    /** Registers the handler for a route such as "user/login" (served at /api/user/login). */
    public void route(String path, Handler handler) {
        if (routes.putIfAbsent(path, handler) != null) throw new IllegalStateException("route registered twice: " + path);
    }

    /** The chat relay beside the server, at its port + 1. */
    public ChatRelay relay() {
        return relay;
    }

    public Store store() {
        return store;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address the app is given: http://127.0.0.1:port/api/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + PREFIX;
    }

    public static void log(String line) {
        System.out.println("[apiserver] " + line);
    }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String uri = ex.getRequestURI().getPath();
            if (uri.startsWith(FILES)) {
                serveFile(ex, uri.substring(FILES.length()));
                return;
            }
            String path = uri.startsWith(PREFIX) ? uri.substring(PREFIX.length()) : uri;
            while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Handler h = uri.startsWith(PREFIX) ? routes.get(path) : null;
            if (h == null) {
                log(ex.getRequestMethod() + " " + uri + " -> 404 no such endpoint");
                send(ex, 404, "application/json; charset=UTF-8",
                        Reply.error("404", "no such endpoint: " + uri).toJson().getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req req = new Req(this, ex);
            Reply reply;
            int status = 200;
            synchronized (this) { // one request at a time on the state
                try {
                    reply = h.handle(req);
                } catch (ApiError e) {
                    reply = e.reply();
                } catch (Exception e) {
                    e.printStackTrace();
                    status = 500;
                    reply = Reply.error("500", "server error: " + e);
                }
            }
            log(req.method + " " + path + req.describe() + " -> " + reply.code + " " + reply.message);
            send(ex, status, "application/json; charset=UTF-8", reply.toJson().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        Upload f;
        synchronized (this) {
            f = store.file(name);
        }
        if (f == null) {
            log("GET " + FILES + name + " -> 404");
            send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, f.contentType(), f.bytes());
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
