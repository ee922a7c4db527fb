/*
 * Works through a thermostat's settings screen: renaming it, choosing an icon, deleting it, and
 * leaving the screen when the thermostat is removed elsewhere. Each change is confirmed by polling
 * the server's thermostat or account JSON, then by the texts on screen after going back. The no-op
 * icon check compares the account's SequenceNr before and after re-saving the current icon.
 */
package com.garvovex.senz;

import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ThermostatConfigTest extends RoomSteps {
    @Test
    public void renamesChoosesIconAndDeletesThermostats() throws Exception {
        logInAnna();
        openRoom("KIT1002");
        click(R.id.topbar_right_btn);
        assertTrue(texts().toString(), texts().containsAll(List.of("Kitchen", "KIT1002", "2.4.1")));
        type(R.id.thermostat_config_name_input, "Pantry");

        // Saving the icon the room already has just closes the choice and sends nothing.
        long events = server.account("anna@example.com").get("SequenceNr").getAsLong();
        click(R.id.thermostat_config_icon_btn);
        clickItem((GridView) view(R.id.alert_icons), 1);
        click(R.id.alert_ok);
        assertNull(view(R.id.alert_icons));
        assertEquals(events, server.account("anna@example.com").get("SequenceNr").getAsLong());

        click(R.id.thermostat_config_icon_btn);
        clickItem((GridView) view(R.id.alert_icons), 5);
        click(R.id.alert_ok);
        // Grid item 5 is expected to store IconId 6, one more than its position. The shown
        // drawable must come from Data.Thermostat.icons()[5].
        waitFor(() -> serverInt("KIT1002", "IconId") == 6);
        waitFor(() -> view(R.id.alert_icons) == null);
        ImageView icon = (ImageView) view(R.id.thermostat_config_icon);
        assertEquals(Data.Thermostat.icons()[5].intValue(), shadowOf(icon.getDrawable()).getCreatedFromResId());
        back();
        // The name typed earlier is only checked after the first back. It then appears as the room
        // screen's title and, after a second back, in the home list.
        waitFor(() -> server.thermostat("KIT1002").get("Room").getAsString().equals("Pantry"));
        assertEquals("Pantry", text(R.id.topbar_title));
        back();
        assertTrue(texts().toString(), texts().contains("Pantry"));

        openRoom("COT2001");
        click(R.id.topbar_right_btn);
        click(R.id.thermostat_config_delete_btn);
        click(R.id.alert_ok);
        waitFor(() -> view(R.id.swipe) != null);
        assertFalse(texts().toString(), texts().contains("Lounge"));
        assertTrue(texts().toString(), texts().contains("Hall"));
        String account = server.account("anna@example.com").toString();
        assertFalse(account, account.contains("COT2001"));

        // Removed by a second client while its settings are open, a room goes home.
        openRoom("BAT1003");
        click(R.id.topbar_right_btn);
        // A separate log-in over HTTP gives a second session. Its DELETE removes BAT1003 while
        // this client still has the thermostat's settings open.
        String session = HomeSteps.http("GET", "/authenticate?email=anna%40example.com&password=anna1234", null).get("SessionId").getAsString();
        HomeSteps.http("DELETE", "/thermostats?sessionid=" + session + "&serialnumber=BAT1003", null);
        waitFor(() -> view(R.id.swipe) != null);
        assertFalse(texts().toString(), texts().contains("Bathroom"));
    }
}
