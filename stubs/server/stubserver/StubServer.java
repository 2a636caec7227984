// Stand-in for the game's servers: a small HTTP server on a free loopback port that answers the SDK's endpoints in their own body format.
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;
import java.util.zip.GZIPInputStream;
import org.json.JSONObject;

/**
 * One server answers every family. Each family (the name of its UrlManager object: "Provision",
 * "TimeZone", "AuthV4", ...) lives under its own path prefix, because families on different real
 * hosts share paths ("/api/call", "/auth/idp", "/").
 */
public final class StubServer {

    /** Answers one request. */
    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    /** One file of endpoints with the state they keep; added to {@link #MODULES}. */
    public interface Module {
        void install(StubServer server);
    }

    /** Every endpoint file, installed on each start. */
    private static final List<Supplier<Module>> MODULES = List.of(
            TimeZoneEndpoints::new,
            PushEndpoints::new,
            ProvisionEndpoints::new,
            SocialEndpoints::new,
            AuthV4Endpoints::new,
            PromotionEndpoints::new,
            IapEndpoints::new,
            FoundationEndpoints::new);

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<Class<?>, Module> modules = new LinkedHashMap<>();
    private final Map<String, Deque<Integer>> failures = new ConcurrentHashMap<>();
    private final List<Call> calls = new CopyOnWriteArrayList<>();

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::dispatch);
        for (Supplier<Module> m : MODULES) {
            Module module = m.get();
            modules.put(module.getClass(), module);
            module.install(this);
        }
    }

    /** Starts a server with every endpoint file installed. */
    public static StubServer start() throws IOException {
        StubServer server = new StubServer();
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Base URL of one family, e.g. http://127.0.0.1:PORT/Provision. */
    public String url(String family) {
        return "http://127.0.0.1:" + port() + "/" + family;
    }

    /** Registers (or replaces) the handler of one family's path. */
    public void on(String family, String path, Handler handler) {
        handlers.put("/" + family + path, handler);
    }

    /** The installed endpoint file of this type, to read or change its state. */
    public <M extends Module> M module(Class<M> type) {
        return type.cast(modules.get(type));
    }

    /** The next requests to this path get these HTTP statuses (an outage), then it answers again. */
    public void failNext(String family, String path, int... statuses) {
        Deque<Integer> queue = failures.computeIfAbsent("/" + family + path, k -> new ArrayDeque<>());
        synchronized (queue) {
            for (int s : statuses) queue.add(s);
        }
    }

    /** Requests received so far on one family's path, oldest first. */
    public List<Call> calls(String family, String path) {
        List<Call> out = new ArrayList<>();
        for (Call c : calls) if (c.family.equals(family) && c.path.equals(path)) out.add(c);
        return out;
    }

    /**
     * Points the SDK here: sets the given zone's field ("real", "sandbox", "test", "dev") of each
     * {@code <Name>HexUrl} object named by UrlManager's server objects to the hex of
     * {@link #url(String)}. Returns how many objects were set.
     */
    public int pointSdkAt(String zone) throws ReflectiveOperationException {
        String field = zone.toLowerCase(Locale.ROOT);
        String setter = "set" + Character.toUpperCase(field.charAt(0)) + field.substring(1);
        ClassLoader loader = StubServer.class.getClassLoader();
        Class<?> urlManager = Class.forName("com.prilerex.hiveprotocol.UrlManager", true, loader);
        int count = 0;
        for (Class<?> server : urlManager.getDeclaredClasses()) {
            if (server.isInterface()) continue;
            Class<?> hexUrl;
            try {
                hexUrl = Class.forName("com.prilerex.hiveprotocol." + server.getSimpleName() + "HexUrl", true, loader);
            } catch (ClassNotFoundException e) {
                continue;
            }
            Method set = hexUrl.getMethod(setter, String.class);
            set.invoke(hexUrl.getField("INSTANCE").get(null), hex(url(server.getSimpleName())));
            count++;
        }
        return count;
    }

    static String hex(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) sb.append(String.format("%02x", (int) c));
        return sb.toString();
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] raw = readAll(ex.getRequestBody());
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                raw = readAll(new GZIPInputStream(new ByteArrayInputStream(raw)));
            }
            String full = ex.getRequestURI().getPath();
            int slash = full.indexOf('/', 1);
            String family = slash < 0 ? full.substring(1) : full.substring(1, slash);
            String path = slash < 0 ? "/" : full.substring(slash);
            Wire wire = Wire.of(ex.getRequestHeaders());
            byte[] body = wire.open(ex.getRequestHeaders(), raw);
            Call call = new Call(family, path, ex.getRequestMethod(), ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders(), raw, body, wire,
                    ex.getRemoteAddress().getAddress().getHostAddress());
            calls.add(call);
            Integer failure = null;
            Deque<Integer> queue = failures.get(full);
            if (queue != null) synchronized (queue) { failure = queue.poll(); }
            Handler handler = handlers.get(full);
            if (failure != null) {
                reply = Reply.status(failure, "outage");
            } else if (body == null) {
                reply = Reply.status(400, "bad signature");
            } else if (handler == null) {
                reply = Reply.status(404, "no endpoint " + full);
            } else {
                reply = handler.handle(call);
            }
        } catch (Exception e) {
            reply = Reply.status(500, String.valueOf(e));
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            Wire.putExact(ex.getResponseHeaders(), h.getKey(), h.getValue());
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        // The SDK asks "Connection: close" and this server closes after the answer; saying so, as
        // servers do, keeps the JDK client from reusing the socket (a reset when the close is late).
        if ("close".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Connection"))) ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream i = in) {
            return i.readAllBytes();
        }
    }

    /** One request as received: the body already decrypted and checked in its family's format. */
    public static final class Call {
        public final String family;
        public final String path;
        public final String method;
        public final String query;
        public final Headers headers;
        public final byte[] raw;
        /** Plain body; null when its signature did not match. */
        public final byte[] body;
        public final Wire wire;
        public final String remoteIp;
        public final long time = System.currentTimeMillis();

        Call(String family, String path, String method, String query, Headers headers,
             byte[] raw, byte[] body, Wire wire, String remoteIp) {
            this.family = family;
            this.path = path;
            this.method = method;
            this.query = query;
            this.headers = headers;
            this.raw = raw;
            this.body = body;
            this.wire = wire;
            this.remoteIp = remoteIp;
        }

        /** The body as a JSON object; empty when it is none. */
        public JSONObject json() {
            try {
                return new JSONObject(new String(body, StandardCharsets.UTF_8));
            } catch (Exception e) {
                return new JSONObject();
            }
        }

        /** A 200 answer in the same format as the request (encrypted and signed when it was). */
        public Reply reply(JSONObject json) {
            return wire.seal(json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An answer; headers keep the exact case of their names. */
    public static final class Reply {
        public int status = 200;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body = new byte[0];
        public String contentType = "application/json";

        public static Reply status(int status, String message) {
            Reply r = new Reply();
            r.status = status;
            r.body = message.getBytes(StandardCharsets.UTF_8);
            r.contentType = "text/plain";
            return r;
        }
    }
}
