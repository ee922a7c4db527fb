/*
 * Calls PADataFetcher and validateRequestParams directly, using the IDDataController that the app
 * keeps in Data.Fetch, and records what the callback receives. Validation is checked for matching
 * request modes, body params on GET or DELETE, an unknown key and a missing required key. Sending
 * is checked by stopping the CloudServer and binding a tiny HttpServer on its port. That server
 * records the method, URI, content type and body and returns a set answer. Failures are checked
 * for an unreachable server, an unknown session and an HTML answer with status 200; each must
 * reach the callback with false, on the main thread.
 */
package com.garvovex.senz;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import cloud.CloudServer;
import json.PADataFetcher;
import json.authenticate.AuthenticateParser;
import json.authenticate.AuthenticateRequestParams;
import json.deleteThermostat.DeleteThermostatRequestParams;
import json.thermostatGet.ThermostatGetParser;
import json.thermostatGet.ThermostatGetRequestParams;
import json.thermostatPost.ThermostatPostParser;
import json.thermostatPost.ThermostatPostRequestParams;
import json.updateUser.UpdateUserRequestParams;
import valdalia.datafetch.IDDataController;
import valdalia.datafetch.IDParam;
import valdalia.datafetch.IDRequestParams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static valdalia.datafetch.IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.DELETE;
import static valdalia.datafetch.IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.GET;
import static valdalia.datafetch.IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST;
import static valdalia.datafetch.IDHelper.validateRequestParams;

/** The request params' validation and the HTTP layer under json.PADataFetcher. */
public class DataFetchTest extends AppTest {
    /**
     * Read by reflection when the test object is created, before resetApp and initController run
     * for the test.
     */
    private final IDDataController controller = (IDDataController) get(Data.Fetch.class, "controller");
    /**
     * Null until a callback arrives; the Boolean keeps that third state, so waitFor on success !=
     * null tells an answer from none.
     */
    private Boolean success;
    private boolean onMainThread;
    private JsonObject received;

    @Before
    public void initController() {
        IDDataController.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void validatesTheParamsOfARequest() {
        assertTrue(validateRequestParams(new ThermostatGetRequestParams("s"), GET));
        assertTrue(validateRequestParams(new DeleteThermostatRequestParams("s", "LIV1001"), DELETE));
        assertTrue(validateRequestParams(new UpdateUserRequestParams("s", "carla@example.net", "DE"), POST));
        // a body param on a GET or DELETE
        assertFalse(validateRequestParams(new UpdateUserRequestParams("s", "carla@example.net", "DE"), GET));
        assertFalse(validateRequestParams(new UpdateUserRequestParams("s", "carla@example.net", "DE"), DELETE));
        // a key the request does not know (keys are case-sensitive)
        IDRequestParams unknown = new ThermostatGetRequestParams("s");
        // sessionid differs from the query key sessionId used below only in letter case, so it
        // counts as unknown.
        unknown.addParam("sessionid", "s", IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
        assertFalse(validateRequestParams(unknown, GET));
        // a required key missing; PADataFetcher then sends nothing
        AuthenticateRequestParams missing = new AuthenticateRequestParams("carla@example.net", "carla123");
        // Removing password leaves a required key missing. The fetch then returns false, and after
        // settling the callback has still not run, so success stays null.
        missing.getParams().removeIf(p -> p.getName().equals("password"));
        assertFalse(validateRequestParams(missing, GET));
        assertFalse(PADataFetcher.AuthenticateFetch(missing, new AuthenticateParser(), controller, callback()));
        settle();
        assertNull(success);
    }

    @Test
    public void sendsBodyParamsAsOneJsonObject() throws Exception {
        answering(200, "{\"Success\":true}", () -> {
            // The values are passed through unchanged. The assertions below expect the session and
            // serial number in the query string and every other value under its JSON name in one
            // body object.
            PADataFetcher.ThermostatPostFetch(new ThermostatPostRequestParams(true, "s1", "LIV1001", 3, "01-02-2025 00:00:00",
                    "08-02-2025 00:00:00", 1500, 2200, "05-03-2025 14:30:00+00:00", 1, 2700, 2000, 700, "Living room",
                    2, 1, "[{\"Number\":0,\"Name\":\"Program 1\"}]", 30, 2500, 2300), new ThermostatPostParser(), controller, callback());
            waitFor(() -> success != null);
        });
        assertTrue(success);
        assertEquals("POST /api/thermostat?sessionId=s1&serialnumber=LIV1001", received.get("Request").getAsString());
        assertEquals("application/json; charset=utf-8", received.get("Type").getAsString());
        // Both sides are parsed, so the comparison ignores key order and whitespace but not value
        // types.
        assertEquals(JsonParser.parseString("{\"VacationEnabled\":true,\"RegulationMode\":3,"
                + "\"VacationBeginDay\":\"01-02-2025 00:00:00\",\"VacationEndDay\":\"08-02-2025 00:00:00\","
                + "\"VacationTemperature\":1500,\"ComfortTemperature\":2200,\"ComfortEndTime\":\"05-03-2025 14:30:00+00:00\","
                + "\"ComfortOverride\":1,\"BoostDuration\":2700,\"ManualTemperature\":2000,\"FrostTemperature\":700,"
                + "\"Room\":\"Living room\",\"IconId\":2,\"SelectedSchedule\":1,"
                + "\"Schedules\":[{\"Number\":0,\"Name\":\"Program 1\"}],\"NoSensorPwmIndex\":30,\"BoostFloorTemp\":2500,"
                + "\"BoostRoomTemp\":2300}"), JsonParser.parseString(received.get("Body").getAsString()));
    }

    @Test
    public void reportsEveryFailureOnTheMainThread() throws Exception {
        // Three failure paths: connection refused while the server is down, an HTTP 401 for an
        // unknown session, and a 200 answer whose body is HTML rather than JSON.
        offline(() -> assertFails());
        // the stand-in answers an unknown session with HTTP 401
        assertFails();
        answering(200, "<html>busy</html>", this::assertFails);
    }

    private void assertFails() {
        // Reset before each call, because assertFails runs three times in one test and a result
        // left from the last run would end the wait at once.
        success = null;
        onMainThread = false;
        PADataFetcher.ThermostatGetFetch(new ThermostatGetRequestParams("nosession"), new ThermostatGetParser(), controller, callback());
        waitFor(() -> success != null);
        assertFalse(success);
        assertTrue(onMainThread);
    }

    private Callback<Object> callback() {
        return new Callback<Object>() {
            @Override
            protected void onResponse(boolean ok, Object parser) {
                success = ok;
                // Compares loopers so the test knows the callback was delivered on the main thread
                // and not on the network thread.
                onMainThread = Looper.myLooper() == Looper.getMainLooper();
            }
        };
    }

    /** Runs the action while a tiny server on the stand-in's port records the request and gives the answer. */
    private void answering(int status, String answer, Runnable action) throws Exception {
        // The tiny server takes the same port because the app's base URL, set once in senz.server,
        // still points there.
        int port = server.port();
        server.stop();
        HttpServer tiny = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        tiny.createContext("/", exchange -> {
            // Each request replaces received, so only the last request is kept for the assertions.
            received = new JsonObject();
            received.addProperty("Request", exchange.getRequestMethod() + " " + exchange.getRequestURI());
            received.addProperty("Type", exchange.getRequestHeaders().getFirst("Content-Type"));
            received.addProperty("Body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // The length passed is the byte count of the UTF-8 answer, so Content-Length matches
            // the body even for non-ASCII text.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        tiny.start();
        try {
            action.run();
        } finally {
            // stop(0) closes without waiting. The CloudServer comes back on the same port with a
            // 300 ms hold, not HOLD, and later tests use this new server.
            tiny.stop(0);
            server = CloudServer.start(port, 300, null);
        }
    }
}
