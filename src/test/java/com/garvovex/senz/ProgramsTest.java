package com.garvovex.senz;

import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.garvovex.senz.fragment.FrgEditProgram;
import com.garvovex.senz.fragment.FrgEditProgramList;
import com.garvovex.senz.fragment.PAFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProgramsTest extends RoomSteps {
    @Test
    public void renamesEditsAndCopiesProgramsAndSetsTheBoost() {
        launch();
        logIn("carla@example.net", "carla123");
        openRoom("FLA4001");
        click(R.id.thermostat_edit_program);
        assertTrue(texts().toString(), texts().containsAll(List.of("Every day", "Working week", "Eco", "Boost")));

        click(R.id.topbar_right_btn);
        type(R.id.edit_programs_edit_2, "Weekdays");
        // An emptied name shows as the numbered program.
        type(R.id.edit_programs_edit_3, "");
        back();
        waitFor(() -> program(1).get("Name").getAsString().equals("Weekdays"));
        assertEquals("", program(2).get("Name").getAsString());
        assertTrue(texts().toString(), texts().containsAll(List.of("Every day", "Weekdays", "Program 3")));

        // Monday of "Every day" (00:00 18°, 06:00 21°, 22:00 18°), drawn minutes by temperature.
        click(R.id.edit_programs_edit_1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        View graph = ((ViewGroup) view(R.id.graph_container)).getChildAt(0);
        // Tap the day block to select it, drag its top from 21° up to 23°, tap it again to let go.
        drag(graph, 600, 1000, 600, 1000);
        drag(graph, 840, 2100, 840, 2300);
        drag(graph, 600, 1000, 600, 1000);
        // Add a block: 2 hours at 25° in the middle of the longest one; a tap on it sets it.
        click(R.id.edit_add);
        drag(graph, 840, 1000, 840, 1000);
        click(R.id.topbar_right_text);
        View copy = view(R.id.alert_view);
        tap(copy.findViewById(R.id.day2).findViewById(R.id.toggle));
        tap(copy.findViewById(R.id.day7).findViewById(R.id.toggle));
        click(R.id.alert_ok);
        // Saturday: drag the start of its day block from 06:00 to 08:00.
        click(R.id.day6);
        drag(graph, 600, 1000, 600, 1000);
        drag(graph, 360, 525, 480, 525);
        back();
        String monday = "00:00=1800 06:00=2300 13:00=2500 15:00=2300 22:00=1800";
        waitFor(() -> day(0, 0).equals(monday));
        assertEquals(monday, day(0, 1));
        assertEquals(monday, day(0, 6));
        assertEquals("00:00=1800 08:00=2100 22:00=1800", day(0, 5));
        assertEquals("00:00=1800 06:00=2100 22:00=1800", day(0, 2));

        // Boost settings: 1 hour at 24° becomes 15 minutes (the shortest) at 25°.
        click(R.id.edit_programs_edit_boost);
        assertTrue(texts().toString(), texts().containsAll(List.of("1 h", "0 min", "24.0°")));
        spin(R.id.boost_time_hour_picker, false);
        spin(R.id.boost_temp_picker, true);
        spin(R.id.boost_temp_picker, true);
        click(R.id.boost_ok);
        waitFor(() -> serverInt("FLA4001", "BoostDuration") == 900);
        assertEquals(2500, serverInt("FLA4001", "BoostRoomTemp"));
        assertTrue(texts().toString(), texts().contains("Weekdays"));
    }

    @Test
    public void programScreensOfARemovedThermostatGoHome() throws Exception {
        launch();
        logIn("carla@example.net", "carla123");
        openRoom("FLA4001");
        click(R.id.thermostat_edit_program);
        click(R.id.topbar_right_btn);
        // Removed by a second client while its names are edited
        String session = HomeSteps.http("GET", "/authenticate?email=carla%40example.net&password=carla123", null).get("SessionId").getAsString();
        HomeSteps.http("DELETE", "/thermostats?sessionid=" + session + "&serialnumber=FLA4001", null);
        waitFor(() -> Data.Thermostat.get("FLA4001") == null);
        // The app goes to the background and comes back: the names screen goes home.
        controller.pause().stop();
        controller.start().resume();
        waitFor(() -> view(R.id.swipe) != null);

        // Its program list and a program, opened all the same, go home too.
        for (PAFragment screen : List.of(new FrgEditProgramList().addArg("SERIALNUMBER", "FLA4001"),
                new FrgEditProgram().addArg("SERIALNUMBER", "FLA4001").addArg("SCHEDULE", 0))) {
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_view, screen).addToBackStack(null).commit();
            settle();
            waitFor(() -> view(R.id.swipe) != null);
        }
    }

    private JsonObject program(int index) {
        return server.thermostat("FLA4001").getAsJsonArray("Schedules").get(index).getAsJsonObject();
    }

    /** A day of a program on the server, in the seed's notation: its active events. */
    private String day(int program, int day) {
        StringBuilder out = new StringBuilder();
        for (JsonElement e : program(program).getAsJsonArray("Days").get(day).getAsJsonObject().getAsJsonArray("Events")) {
            JsonObject event = e.getAsJsonObject();
            if (event.get("Active").getAsBoolean())
                out.append(' ').append(event.get("Clock").getAsString(), 0, 5).append('=').append(event.get("TempFloor").getAsInt());
        }
        return out.toString().trim();
    }

    /**
     * Drags the finger over the program graph from one point (minute of the day, temperature) to
     * another; the same point twice is a tap. The graph's margins are 60, 35, 20 and 40 dp.
     */
    private void drag(View graph, int minute, int temperature, int toMinute, int toTemperature) {
        float density = activity.getResources().getDisplayMetrics().density;
        float width = (graph.getWidth() - 80 * density) / 1440, height = (graph.getHeight() - 75 * density) / 3500;
        touch(graph, MotionEvent.ACTION_DOWN, 60 * density + minute * width, 35 * density + (3500 - temperature) * height);
        touch(graph, MotionEvent.ACTION_MOVE, 60 * density + toMinute * width, 35 * density + (3500 - toTemperature) * height);
        touch(graph, MotionEvent.ACTION_UP, 60 * density + toMinute * width, 35 * density + (3500 - toTemperature) * height);
    }

    /** Taps a number picker above (down) or below (up) its value and lets it scroll. */
    private void spin(int id, boolean up) {
        NumberPicker picker = (NumberPicker) view(id);
        int value = picker.getValue();
        tapAt(picker, picker.getWidth() / 2f, picker.getHeight() * (up ? 5 : 1) / 6f, () -> picker.getValue() != value);
    }
}
