/*
 * Logs anna in, then acts as a second client of her account through plain HTTP calls with a
 * session of its own. After each call it waits for the app to show the change: a renamed room, a
 * deleted thermostat, a new house and a renamed one, and a newly registered thermostat that raises
 * the new-thermostat alert.
 */
package com.garvovex.senz;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LiveUpdateTest extends HomeSteps {
    @Test
    public void appliesChangesMadeElsewhere() throws Exception {
        logInAnna(0);
        // A second client of the same account
        String session = http("GET", "/authenticate?email=anna%40example.com&password=anna1234", null).get("SessionId").getAsString();

        http("POST", "/thermostat?sessionId=" + session + "&serialnumber=LIV1001", "{\"Room\":\"Den\"}");
        // The rename must replace the old room name on the Home page.
        waitFor(() -> rooms(HOME).contains("Den") && !rooms(HOME).contains("Living room"));

        http("DELETE", "/thermostats?sessionid=" + session + "&serialnumber=KIT1002", null);
        waitFor(() -> !rooms(HOME).contains("Kitchen"));

        http("POST", "/groups/create?sessionid=" + session, "{\"GroupName\":\"Barn\",\"GroupColor\":\"#43A047\"}");
        http("POST", "/groups/change?sessionid=" + session, "{\"GroupId\":2,\"GroupName\":\"Chalet\",\"GroupColor\":\"#1E88E5\"}");
        // Creating "Barn" makes a third pager page, and group 2 renamed to "Chalet" shows on the
        // COTTAGE page.
        waitFor(() -> swipe().getAdapter().getCount() == 3 && texts().contains("Barn") && texts(page(COTTAGE)).contains("Chalet"));
        // The page indicator's dot count must follow the new page count.
        assertEquals(3, field(view(R.id.dotline), "dotCount"));
        assertTrue(rooms(COTTAGE).contains("Office"));

        server.register("anna@example.com", "NEW3002", "Attic");
        waitForText("NEW3002");
        assertTrue(texts().contains("Attic"));
        assertTrue(texts().contains(string(R.string.new_thermostat_title)));
    }
}
