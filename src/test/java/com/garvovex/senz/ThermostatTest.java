package com.garvovex.senz;

import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.garvovex.senz.views.MenuView;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ThermostatTest extends RoomSteps {
    @Test
    public void roomScreenSwitchesModesSetsTemperatureAndBoosts() throws Exception {
        logInAnna();
        openRoom("LIV1001");
        assertTrue(texts().toString(), texts().containsAll(List.of("Living room", "21.0°")));
        // The program graph runs from yesterday's events to tomorrow's, up to its warmest one.
        assertEquals(new RectF(-1440, 0, 2880, 2100), graph(R.id.thermostat_graph_schedule));
        assertNull(graph(R.id.thermostat_graph_boost));

        pick(1, () -> serverInt("LIV1001", "SelectedSchedule") == 1);
        assertEquals(Data.Thermostat.REG_AUTO, serverInt("LIV1001", "RegulationMode"));
        pick(3, () -> serverInt("LIV1001", "RegulationMode") == Data.Thermostat.REG_MANUAL);
        assertNull(graph(R.id.thermostat_graph_schedule));
        assertEquals(2100, graph(R.id.thermostat_graph_manual).bottom, 0);

        // Press and hold the upper half of the set temperature: it rises half a degree at once, then
        // after a second and every 200 ms; the release sends the value.
        View set = view(R.id.thermostat_set_degree);
        touch(set, MotionEvent.ACTION_DOWN, set.getWidth() / 2f, set.getHeight() / 4f);
        List<String> shown = new ArrayList<>(List.of(text(R.id.thermostat_set_degree)));
        for (int i = 0; i < 40 && !shown.get(shown.size() - 1).equals("23.0°"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (!shown.get(shown.size() - 1).equals(text(R.id.thermostat_set_degree)))
                shown.add(text(R.id.thermostat_set_degree));
        }
        assertEquals(List.of("21.5°", "22.0°", "22.5°", "23.0°"), shown);
        touch(set, MotionEvent.ACTION_UP, set.getWidth() / 2f, set.getHeight() / 4f);
        waitFor(() -> serverInt("LIV1001", "ManualTemperature") == 2300);
        assertEquals("23.0°", text(R.id.thermostat_set_degree));

        pick(4, () -> serverInt("LIV1001", "RegulationMode") == Data.Thermostat.REG_FROST);
        assertTrue(texts().toString(), texts().containsAll(List.of("Off", "7.0°")));
        // Switched off, the boost button can't be chosen.
        MenuView menu = (MenuView) view(R.id.thermostat_menu);
        pick(5, () -> !menu.isDirty());
        assertEquals(4, menu.getSelectedButton());
        assertEquals(Data.Thermostat.REG_FROST, serverInt("LIV1001", "RegulationMode"));

        pick(3, () -> serverInt("LIV1001", "RegulationMode") == Data.Thermostat.REG_MANUAL);
        pick(5, () -> serverInt("LIV1001", "RegulationMode") == Data.Thermostat.REG_COMFORT);
        assertEquals(Data.Thermostat.COM_BOOST, serverInt("LIV1001", "ComfortOverride"));
        assertEquals(2400, serverInt("LIV1001", "ComfortTemperature"));
        assertEquals("24.0°", text(R.id.thermostat_set_degree));
        assertEquals(2400, graph(R.id.thermostat_graph_boost).bottom, 0);
        String countdown = text(R.id.thermostat_boost);
        assertTrue(countdown, countdown.matches("00:59:[0-5]\\d"));
        // The screen refreshes itself every second: the boost counts down.
        waitFor(() -> !text(R.id.thermostat_boost).equals(countdown));
        assertNotNull(view(R.id.thermostat_boost));
        assertTrue(text(R.id.thermostat_boost).matches("00:59:[0-5]\\d"));

        // A floor sensor room boosts to its floor temperature.
        back();
        openRoom("BAT1003");
        pick(5, () -> serverInt("BAT1003", "RegulationMode") == Data.Thermostat.REG_COMFORT);
        assertEquals(2800, serverInt("BAT1003", "ComfortTemperature"));
        assertEquals("28.0°", text(R.id.thermostat_set_degree));

        // A tap on the chosen button chooses it again, and is done with: a boost set elsewhere later
        // turns the menu without choosing anything.
        pick(3, () -> serverInt("BAT1003", "RegulationMode") == Data.Thermostat.REG_MANUAL);
        pick(3, () -> !view(R.id.thermostat_menu).isDirty());
        String session = HomeSteps.http("GET", "/authenticate?email=anna%40example.com&password=anna1234", null).get("SessionId").getAsString();
        String end = "01-01-2099 00:00:00+0000";
        HomeSteps.http("POST", "/thermostat?sessionId=" + session + "&serialnumber=BAT1003", "{\"RegulationMode\":2,\"ComfortOverride\":1,\"ComfortEndTime\":\"" + end + "\"}");
        MenuView bathroom = (MenuView) view(R.id.thermostat_menu);
        frames(() -> bathroom.getSelectedButton() == 5 && !bathroom.isDirty());
        settle();
        assertEquals(end, server.thermostat("BAT1003").get("ComfortEndTime").getAsString());
    }
}
