// Stand-in for the thermostat cloud server, used for development and tests.
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One request, read leniently: repeated slashes collapsed, path and query keys looked up without
 * regard to case (the first of duplicate keys wins), an empty body read as {}, and body values
 * taken from strings too (in case the client's library sends them as text).
 */
final class Request {
    final String method;
    /** Lower case, repeated slashes collapsed, no trailing slash. */
    final String path;
    final JsonObject body;
    private final Map<String, String> query = new HashMap<>();

    Request(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        String p = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
        if (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        path = p.toLowerCase(Locale.ROOT);
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq)).toLowerCase(Locale.ROOT);
                query.putIfAbsent(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        body = parseBody(text, method.equals("POST") || method.equals("PUT"));
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static JsonObject parseBody(String text, boolean needed) {
        if (text.isEmpty()) {
            return new JsonObject();
        }
        try {
            if (text.startsWith("{")) {
                return JsonParser.parseString(text).getAsJsonObject();
            }
            if (text.contains("=")) {
                // form encoded: keep the values as strings, the getters below convert them
                JsonObject form = new JsonObject();
                for (String pair : text.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        form.addProperty(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                    }
                }
                return form;
            }
        } catch (RuntimeException e) {
            // falls through
        }
        if (needed) {
            throw new Failure(400, "body is not a JSON object");
        }
        return new JsonObject();
    }

    /** The query value of the key, looked up without regard to case; null when absent. */
    String query(String key) {
        return query.get(key.toLowerCase(Locale.ROOT));
    }

    Integer queryInt(String key) {
        String v = query(key);
        try {
            return v == null ? null : Integer.valueOf(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The body value of the key, exact name first, then without regard to case. */
    JsonElement field(String key) {
        JsonElement v = body.get(key);
        if (v == null) {
            for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                if (e.getKey().equalsIgnoreCase(key)) {
                    return e.getValue();
                }
            }
        }
        return v;
    }

    String string(String key) {
        JsonElement v = field(key);
        if (v == null || v.isJsonNull()) {
            return null;
        }
        return v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    Integer integer(String key) {
        JsonElement v = field(key);
        if (v == null || !v.isJsonPrimitive()) {
            return null;
        }
        try {
            return v.getAsInt();
        } catch (RuntimeException e) {
            return null;
        }
    }

    Boolean bool(String key) {
        JsonElement v = field(key);
        if (v == null || !v.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive p = v.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        String s = p.getAsString().trim();
        if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) {
            return Boolean.valueOf(s);
        }
        return null;
    }

    /** A JSON array, sent raw or as a string holding JSON; null otherwise. */
    JsonArray array(String key) {
        JsonElement v = field(key);
        try {
            if (v != null && v.isJsonPrimitive()) {
                v = JsonParser.parseString(v.getAsString());
            }
        } catch (RuntimeException e) {
            return null;
        }
        return v != null && v.isJsonArray() ? v.getAsJsonArray() : null;
    }
}
