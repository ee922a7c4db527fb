/*
 * Runs the demo account with no server behind it, inside offline(...). It checks that the demo's
 * houses show and that switching a house off changes only what is shown. It also checks that the
 * demo account can be deleted, which ends on the login screen. Both tests first assign the demo's
 * unassigned thermostat to a house through startDemo.
 */
package com.garvovex.senz;

import android.widget.ListView;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DemoTest extends AppTest {
    @Test
    public void showsTheDemoAccountAndKeepsEditsLocal() throws Exception {
        offline(() -> {
            startDemo(1);
            assertNull(view(R.id.alert_view));
            // Rooms of both houses show with their temperatures, and so does the demo thermostat's
            // "New room".
            assertTrue(texts().toString(), texts().containsAll(List.of("Home", "Living room", "21.5°", "Kitchen", "20.0°",
                    "Cottage", "Lounge", "18.0°", "Bedroom", "17.5°", "New room")));

            // switching "Home" off needs no server: its rooms stop showing temperatures
            click(R.id.house_switch_btn);
            assertFalse(texts().toString(), texts().contains("21.5°") || texts().contains("20.0°"));
            // The Cottage rooms keep their temperatures, and Home's rooms stay listed without
            // theirs.
            assertTrue(texts().containsAll(List.of("Living room", "18.0°", "17.5°")));
            assertNull(view(R.id.alert_view));
        });
    }

    @Test
    public void deletesTheDemoAccountWithItsStoredPassword() throws Exception {
        offline(() -> {
            startDemo(0);
            click(R.id.topbar_left_btn);
            click(R.id.settings_delete_account);
            click(R.id.delete_account_btn);
            waitForText(string(R.string.alert_account_deleted));
            click(R.id.alert_ok);
            // Deleting leads back to the login screen with no alert left open.
            assertTrue(texts().toString(), view(R.id.login_btn) != null && view(R.id.alert_view) == null);
        });
    }

    /** Starts the demo and puts its unassigned thermostat, which asks for its house first, into the house of the row. */
    private void startDemo(int houseRow) {
        // Waits for the demo serial, which appears in the house prompt, before picking a row and
        // confirming.
        launch();
        click(R.id.login_demo_btn);
        waitForText("DEMO0099");
        clickItem((ListView) activity.findViewById(R.id.alert_list), houseRow);
        click(R.id.alert_button);
    }
}
