/*
 * Taps the boost icon on room rows of the home screen and checks the thermostat fields the server
 * holds afterwards, using the row, swipePage, setServerField and serverInt helpers of HomeSteps.
 * The state helper joins RegulationMode, ComfortOverride and ComfortTemperature with spaces, so a
 * whole outcome is compared as one string. A second tap on a boosted room is checked to bring back
 * a non-boost mode.
 */
package com.garvovex.senz;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.ImageView;

import org.junit.Test;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BoostTest extends HomeSteps {
    @Test
    public void boostsARoomFromItsRowAndBack() throws Exception {
        setServerField("LIV1001", "ComfortOverride", Data.Thermostat.COM_OVERRIDE);
        logInAnna(0);

        // An offline room's icon only tells of the lost connection
        tap(row(COTTAGE, "Hall").findViewById(R.id.room_boost));
        assertEquals(Data.Thermostat.REG_NO_SENSOR, serverInt("COT2002", "RegulationMode"));

        swipePage(1);
        boost("Living room");
        waitFor(() -> state("LIV1001").equals("2 1 2400"));
        // ComfortEndTime is parsed with the pattern dd-MM-yyyy HH:mm:ssZ; its distance from now
        // must be 3,600,000 ms give or take 120,000 ms.
        long end = new SimpleDateFormat("dd-MM-yyyy HH:mm:ssZ").parse(server.thermostat("LIV1001").get("ComfortEndTime").getAsString()).getTime();
        assertTrue(Math.abs(end - System.currentTimeMillis() - 3600_000) < 120_000);
        // The icon is tinted with pa_cherryRed in SRC_ATOP mode once the boost shows;
        // PorterDuffColorFilter equality compares colour and mode.
        waitFor(() -> new PorterDuffColorFilter(activity.getColor(R.color.pa_cherryRed), PorterDuff.Mode.SRC_ATOP)
                .equals(((ImageView) row(HOME, "Living room").findViewById(R.id.room_boost)).getColorFilter()));
        boost("Bathroom");
        waitFor(() -> state("BAT1003").equals("2 1 2800"));

        // Second taps on boosted rows: the living room must end in REG_AUTO and the kitchen in
        // REG_MANUAL.
        boost("Living room");
        waitFor(() -> serverInt("LIV1001", "RegulationMode") == Data.Thermostat.REG_AUTO);
        boost("Kitchen");
        waitFor(() -> state("KIT1002").startsWith("2 1"));
        boost("Kitchen");
        waitFor(() -> serverInt("KIT1002", "RegulationMode") == Data.Thermostat.REG_MANUAL);
    }

    private void boost(String room) {
        tap(row(HOME, room).findViewById(R.id.room_boost));
    }

    /**
     * Example: a thermostat with mode 2, override 1 and comfort value 2400 gives "2 1 2400".
     */
    private String state(String serial) {
        return serverInt(serial, "RegulationMode") + " " + serverInt(serial, "ComfortOverride") + " " + serverInt(serial, "ComfortTemperature");
    }
}
