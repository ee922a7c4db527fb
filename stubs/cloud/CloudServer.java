// Stand-in for the thermostat cloud server, used for development and tests.
package cloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * A plain stand-in for the thermostat cloud server on 127.0.0.1, for development and tests.
 * State lives in memory and is loaded from a seed file.
 *
 * Tests: {@code CloudServer s = CloudServer.start(0, 1000, "stubs/seed.json"); s.baseUrl(); ...
 * s.reset(); ... s.stop();}
 * Alone: {@code java -cp <classes>:<gson jar> cloud.CloudServer 8080}, with the system properties
 * cloud.holdMillis (long-poll hold, default 25000) and cloud.seed (default stubs/seed.json).
 */
public final class CloudServer {
    public static final long DEFAULT_HOLD_MILLIS = 25000;
    public static final String DEFAULT_SEED = "stubs/seed.json";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Store store = new Store();
    private final Path seed;
    private final Api api;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "cloud-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Function<Request, JsonObject>> routes = new HashMap<>();

    private CloudServer(int port, long holdMillis, String seedPath) throws IOException {
        seed = Path.of(seedPath == null ? DEFAULT_SEED : seedPath);
        api = new Api(store, holdMillis);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        store.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/api";
        try {
            reset();
        } catch (RuntimeException e) {
            http.stop(0);
            throw e;
        }
        route("GET", "/api/authenticate", api::authenticate);
        route("GET", "/api/thermostats", api::thermostats);
        route("POST", "/api/thermostat", api::updateThermostat);
        route("DELETE", "/api/thermostats", api::deleteThermostat);
        route("POST", "/api/groups/create", api::createGroup);
        route("POST", "/api/groups/change", api::editGroup);
        route("POST", "/api/groups/remove", api::removeGroup);
        route("POST", "/api/thermostats/assign", api::assign);
        route("POST", "/api/groups/group", api::move);
        route("GET", "/api/notification", api::notification);
        route("GET", "/api/groups", api::groups);
        route("GET", "/api/energyusage", api::energy);
        route("POST", "/api/useraccount/create", api::createAccount);
        route("POST", "/api/useraccount/changepassword", api::changePassword);
        route("POST", "/api/authenticate/recover", api::recover);
        route("POST", "/api/useraccounts/resendconfirmation", api::resendAccountConfirmation);
        route("POST", "/api/thermostats/resendconfirmation", api::resendThermostatConfirmation);
        route("PUT", "/api/useraccount", api::updateLanguage);
        route("DELETE", "/api/useraccount", api::deleteAccount);
        route("GET", "/api/stub/confirm", api::confirm);
        route("POST", "/api/stub/register", api::register);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /**
     * Starts the stand-in on 127.0.0.1.
     *
     * @param port       the port, 0 for a free one
     * @param holdMillis how long a notification long-poll waits before it answers NONE
     * @param seedPath   the seed file, null for stubs/seed.json (relative to the working directory)
     */
    public static CloudServer start(int port, long holdMillis, String seedPath) throws IOException {
        return new CloudServer(port, holdMillis, seedPath);
    }

    /** For example http://127.0.0.1:41234/api, the client's base URL. */
    public String baseUrl() {
        return store.baseUrl;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Reloads the seed: accounts, houses and thermostats as seeded; no sessions, events or mails. */
    public void reset() {
        synchronized (store) {
            Seed.load(store, seed);
        }
    }

    /**
     * The account as stored: Email, Password, Confirmed, Language, TempUnitIsCelsius, SequenceNr
     * (of its newest event), Groups (GroupId, GroupName, GroupColor, SerialNumbers) and Unassigned
     * (serial numbers outside any house); null when unknown.
     */
    public JsonObject account(String email) {
        synchronized (store) {
            Account a = store.account(email);
            if (a == null) {
                return null;
            }
            JsonObject out = new JsonObject();
            out.addProperty("Email", a.email);
            out.addProperty("Password", a.password);
            out.addProperty("Confirmed", a.confirmed);
            out.addProperty("Language", a.language);
            out.addProperty("TempUnitIsCelsius", a.celsius);
            out.addProperty("SequenceNr", a.seq);
            out.add("Groups", api.groupsOf(a));
            JsonArray unassigned = new JsonArray();
            for (Device d : store.devicesOf(a)) {
                if (!a.houses.containsKey(d.groupId())) {
                    unassigned.add(d.serial);
                }
            }
            out.add("Unassigned", unassigned);
            return out;
        }
    }

    /** The thermostat as the client would get it (Email "" when detached); null when unknown. */
    public JsonObject thermostat(String serial) {
        synchronized (store) {
            Device d = store.devices.get(serial);
            return d == null ? null : store.render(d);
        }
    }

    /** What would have been mailed, oldest first: To, Subject, Text and, for confirmations, Link. */
    public List<JsonObject> mails() {
        synchronized (store) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : store.mails) {
                out.add(m.deepCopy());
            }
            return out;
        }
    }

    /** The account's pending confirmation link (as mailed or logged); null when confirmed or unknown. */
    public String confirmationLink(String email) {
        synchronized (store) {
            Account a = store.account(email);
            return a == null || a.confirmed ? null : store.confirmLink(a);
        }
    }

    /**
     * A thermostat registers itself with the account (like POST /api/stub/register): it becomes
     * unassigned and the account gets an INSERTED event. Returns the thermostat, or null for an
     * unknown account.
     */
    public JsonObject register(String email, String serial, String room) {
        return api.register(email, serial, room, true);
    }

    private void route(String method, String path, Function<Request, JsonObject> handler) {
        routes.put(method + " " + path, handler);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().equals("/api/notification")) {
            answer(exchange);
            return;
        }
        // A change is answered before a waiting long-poll can wake with the event it caused.
        synchronized (store) {
            answer(exchange);
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject out;
        String what = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        try {
            Request r = new Request(exchange);
            Function<Request, JsonObject> handler = routes.get(r.method + " " + r.path);
            if (handler == null) {
                boolean known = routes.keySet().stream().anyMatch(k -> k.endsWith(" " + r.path));
                throw new Failure(known ? 405 : 404, "no such request: " + r.method + " " + r.path);
            }
            out = handler.apply(r);
        } catch (Failure f) {
            status = f.status;
            out = new JsonObject();
            out.addProperty("Error", f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = new JsonObject();
            out.addProperty("Error", String.valueOf(e));
        }
        System.out.println("[cloud] " + what + " -> " + status);
        byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /**
     * Runs the stand-in alone until it is killed: args[0] = port (default 8080); system
     * properties cloud.holdMillis and cloud.seed.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        long hold = Long.getLong("cloud.holdMillis", DEFAULT_HOLD_MILLIS);
        CloudServer server = start(port, hold, System.getProperty("cloud.seed", DEFAULT_SEED));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("[cloud] stand-in for the thermostat cloud server at " + server.baseUrl()
                + " (long-poll hold " + hold + " ms, seed " + server.seed.toAbsolutePath() + ")");
    }
}
