/*
 * Registers new thermostats on the test server and checks how the app places them. With one house
 * the app assigns the thermostat at once. With two houses it shows an alert listing the houses,
 * which stays open until a house is picked. Both paths are verified through the server's account
 * data.
 */
package com.garvovex.senz;

import android.widget.ListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NewThermostatTest extends HomeSteps {
    @Test
    public void assignsANewThermostatToAHouse() {
        // With one house it goes there at once
        server.register("carla@example.net", "FLA4002", "Hall");
        launch();
        logIn("carla@example.net", "carla123");
        // The new serial is appended after the existing one in carla's only house.
        waitFor(() -> serials("carla@example.net", 0).equals("[\"FLA4001\",\"FLA4002\"]"));
        waitFor(() -> rooms(3).contains("Hall"));
        // The server must record the thermostat as assigned.
        assertTrue(server.thermostat("FLA4002").get("HasBeenAssigned").getAsBoolean());

        click(R.id.topbar_left_btn);
        click(R.id.settings_log_out);
        // With two houses the user picks one; the alert waits for the choice
        logIn("anna@example.com", "anna1234");
        waitForText("NEW3001");
        assertTrue(texts().contains("Office"));
        // Confirming and pressing back without a choice leave the alert open.
        click(R.id.alert_button);
        back();
        assertTrue(texts().contains(string(R.string.new_thermostat_title)));
        // Row 0 is the house that already holds COT2001 and COT2002, as the following wait shows.
        clickItem((ListView) view(R.id.alert_list), 0);
        click(R.id.alert_button);
        waitFor(() -> serials("anna@example.com", 0).equals("[\"COT2001\",\"COT2002\",\"NEW3001\"]"));
        waitFor(() -> view(R.id.alert_list) == null && rooms(COTTAGE).contains("Office"));
        // Nothing is left unassigned on the account.
        assertEquals(0, server.account("anna@example.com").getAsJsonArray("Unassigned").size());
    }

    /** The serial numbers in an account's house (houses by name). */
    private String serials(String email, int house) {
        // The house index is a position in the server's Groups array.
        return server.account(email).getAsJsonArray("Groups").get(house).getAsJsonObject().get("SerialNumbers").toString();
    }
}
