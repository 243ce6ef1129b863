/*
 * Stands in for the app's backend, which cannot be had here: the Pronet mobile REST service behind
 * com.seldalia.pronet.network.retrofit.ServiceManagerInterface, and the AssistBox queue,
 * configuration and Socket.IO signal services that com.peltaro.assistbox calls. It listens on
 * loopback only. Its starting state is the data file standin/seed.json (a test resource).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.retrofit.ServiceManagerInterface;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * The stand-in server. Start it with {@link #start(int)} (0 picks a free port) or from the command
 * line: {@code java standin.PronetServer [port]}. Every path of ServiceManagerInterface is read from
 * its @POST annotations and answered by the {@link PronetService} method of the same name; paths
 * under /rest/api/ go to {@link AssistBox}.
 */
public class PronetServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** One entry per interface method: its name, request type and reply key names. */
    private static final class Route {
        final String name;
        final Class<?> requestType;
        final String statusKey, messageKey, dataKey;

        Route(Method m) {
            name = m.getName();
            Class<?> body = null;
            Class<?> reply = BaseResponse.class;
            Type[] types = m.getGenericParameterTypes();
            for (int i = 0; i < types.length; i++) {
                boolean isBody = false;
                for (Annotation a : m.getParameterAnnotations()[i]) {
                    isBody |= a instanceof Body;
                }
                if (isBody) {
                    body = (Class<?>) types[i];
                } else if (types[i] instanceof ParameterizedType
                        && ((ParameterizedType) types[i]).getRawType() == Callback.class) {
                    reply = (Class<?>) ((ParameterizedType) types[i]).getActualTypeArguments()[0];
                }
            }
            requestType = body;
            statusKey = replyKey(reply, "Status");
            messageKey = replyKey(reply, "Message");
            dataKey = replyKey(reply, "Data");
        }
    }

    /**
     * Ways an answer can go wrong on the way, for tests: the connection drops part way through
     * the body (the app sees a network error without a message), or the body is empty.
     */
    public enum Fault { CUT_OFF, EMPTY_BODY }

    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, ConcurrentLinkedQueue<Fault>> faults = new ConcurrentHashMap<>();
    private final PronetService service;
    private final AssistBox assistBox;
    private final HttpServer http;
    private final ExecutorService executor;

    /** Starts a server on the given loopback port (0 = a free one) with the seed's dates moved to today. */
    public static PronetServer start(int port) throws IOException {
        return new PronetServer(port, LocalDate.now());
    }

    /**
     * Starts a server whose seed dates are moved so that the seed's "today" (16.12.2026) falls on
     * the given day; pass LocalDate.of(2026, 12, 16) to keep the dates exactly as written.
     */
    public PronetServer(int port, LocalDate today) throws IOException {
        JsonObject seed;
        try (InputStream in = PronetServer.class.getResourceAsStream("/standin/seed.json")) {
            if (in == null) {
                throw new IOException("standin/seed.json is not on the class path");
            }
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (Method m : ServiceManagerInterface.class.getMethods()) {
            POST post = m.getAnnotation(POST.class);
            if (post != null) {
                routes.put(post.value(), new Route(m));
            }
        }
        service = new PronetService(seed, today);
        for (Route r : routes.values()) {
            if (!service.handles(r.name)) {
                System.err.println("standin: no handler for " + r.name);
            }
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        try {
            assistBox = new AssistBox(seed.getAsJsonObject("assistbox"), loopback);
        } catch (IOException | RuntimeException e) {
            http.stop(0);
            throw e;
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        PronetServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Pronet stand-in server: " + server.baseUrl()
                + " (signal server " + server.signalServerUrl() + ")");
    }

    /** The port the REST services listen on. */
    public int port() {
        return http.getAddress().getPort();
    }

    /** The app's service base URL, e.g. http://127.0.0.1:8080/ (also the AssistBox endpoint). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The Socket.IO signal server's URL, as the configuration service answers it. */
    public String signalServerUrl() {
        return assistBox.signalServerUrl();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        assistBox.stop();
    }

    /** The Pronet service's state and its records (mails, SMS, purchases...). */
    public PronetService service() {
        return service;
    }

    /** The AssistBox side: agent tokens, queues and the signal server. */
    public AssistBox assistBox() {
        return assistBox;
    }

    /**
     * The next call of this interface method (one call for each time this is called) is not
     * handled by the service; its answer goes wrong as the fault says.
     */
    public void failNext(String method, Fault fault) {
        faults.computeIfAbsent(method, m -> new ConcurrentLinkedQueue<>()).add(fault);
    }

    /** The last SMS code sent to this phone number (login, phone change or registration), or null. */
    public String lastSmsCode(String phone) {
        return service.lastSmsCode(phone);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.contains("/rest/api/")) {
                byte[] body = ex.getRequestBody().readAllBytes();
                AssistBox.Answer a = assistBox.handle(ex.getRequestMethod(), path.substring(path.indexOf("/rest/api/")),
                        ex.getRequestHeaders().getFirst("auth"), new String(body, StandardCharsets.UTF_8));
                send(ex, a.code, a.body, Map.of());
                return;
            }
            Route route = null;
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                if (path.endsWith(e.getKey())) {
                    route = e.getValue();
                }
            }
            if (route == null) {
                send(ex, 404, "{\"Status\":0,\"Message\":\"Bulunamadı\",\"Data\":\"Bulunamadı\"}", Map.of());
                return;
            }
            if (!ex.getRequestMethod().equals("POST")) {
                send(ex, 405, "{\"Status\":0,\"Message\":\"Yalnızca POST\",\"Data\":\"Yalnızca POST\"}", Map.of());
                return;
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Fault fault = faults.containsKey(route.name) ? faults.get(route.name).poll() : null;
            if (fault == Fault.EMPTY_BODY) {
                send(ex, 200, "", Map.of());
                return;
            }
            if (fault == Fault.CUT_OFF) {
                // The start of the body, then the connection closes without its last chunk.
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                ex.sendResponseHeaders(200, 0);
                ex.getResponseBody().write(("{\"" + route.statusKey + "\":").getBytes(StandardCharsets.UTF_8));
                ex.getResponseBody().flush();
                throw new IOException("answer cut off");
            }
            JsonObject body;
            try {
                JsonElement parsed = text.isBlank() ? new JsonObject() : JsonParser.parseString(text);
                body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                body = null;
            }
            PronetService.Reply reply = body == null
                    ? PronetService.Reply.fail("Geçersiz istek.")
                    : service.dispatch(route.name, call(body, route.requestType, ex));
            JsonObject out = new JsonObject();
            out.addProperty(route.statusKey, reply.status);
            out.addProperty(route.messageKey, reply.message);
            out.add(route.dataKey, reply.data);
            send(ex, reply.http, GSON.toJson(out), reply.headers);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "{\"Status\":0,\"Message\":\"Sistemsel bir hata oluştu.\",\"Data\":\"Sistemsel bir hata oluştu.\"}", Map.of());
        }
    }

    private static PronetService.Call call(JsonObject body, Class<?> requestType, HttpExchange ex) {
        PronetService.Call c = new PronetService.Call(body, requestType, ex.getRequestHeaders().getFirst("Authorization"));
        c.loginToken = ex.getRequestHeaders().getFirst("LoginAuthorization");
        return c;
    }

    private static void send(HttpExchange ex, int code, String json, Map<String, String> headers) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** The reply's key for status, message or data; BaseResponse's key when the reply type has none. */
    private static String replyKey(Class<?> reply, String name) {
        String key = jsonKey(reply, name);
        if (key == null) {
            key = jsonKey(BaseResponse.class, name);
        }
        return key != null ? key : name;
    }

    /**
     * The JSON key Gson uses for the field of this class (or a superclass) whose name matches,
     * ignoring case; null when no field matches.
     */
    static String jsonKey(Class<?> type, String name) {
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            chain.add(c);
        }
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equalsIgnoreCase(name)) {
                    SerializedName sn = f.getAnnotation(SerializedName.class);
                    return sn != null ? sn.value() : f.getName();
                }
            }
        }
        return null;
    }
}
