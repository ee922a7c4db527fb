/*
 * Checks the data layer on its own: how energy usage becomes graph bars, which stored energy
 * entries survive a save, and how a fetch after login sorts thermostats and energy. Energy entries
 * live in one map in Data.Fetch, keyed by serial plus "+" and a day key, or by serial plus "-" and
 * a month key. Data.Fetch.usage reads that map back per thermostat, either as days or as months.
 * Some tests put state straight into Data.Fetch's private fields with set(...), and others go
 * through the test server with launch and logIn.
 */
package com.garvovex.senz;

import android.content.Context;
import android.graphics.Path;
import android.util.SparseArray;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPath.Point;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import json.energyUsageGet.Usage;
import json.shared.Groups;
import json.shared.Thermostats;
import json.thermostatGet.ThermostatGetParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowPath.Point.Type.LINE_TO;
import static org.robolectric.shadows.ShadowPath.Point.Type.MOVE_TO;

public class DataTest extends AppTest {
    @Test
    public void energyBarsStandAtTheirDayAsHighAsTheChosenValue() {
        SparseArray<Usage> usage = new SparseArray<>();
        usage.append(740100, new Gson().fromJson("{Minutes:30,ChargeKWattHour:0.5,EnergyKWattHour:2}", Usage.class));
        usage.append(740103, new Gson().fromJson("{Minutes:90,ChargeKWattHour:0,EnergyKWattHour:1.5}", Usage.class));
        // Each entry becomes one bar at its key. Minutes are drawn as they are, while both kWh
        // values are drawn times 60: a charge of 0.5 kWh gives a height of 30, an energy of 2 kWh
        // gives 120, and a charge of 0 gives a bar of height 0.
        assertEquals(bars(740100, 30, 740103, 90), points(usage, Data.Graph.ENERGY_MINUTES));
        assertEquals(bars(740100, 30, 740103, 0), points(usage, Data.Graph.ENERGY_CHARGE_WATT));
        assertEquals(bars(740100, 120, 740103, 90), points(usage, Data.Graph.ENERGY_WATT));
    }

    /**
     * Builds the path for one graph type and returns the points Robolectric recorded, so paths can
     * be compared point by point.
     */
    private static List<Point> points(SparseArray<Usage> usage, int type) {
        Path path = Data.Graph.pathFromEnergyUsage(usage, type);
        return shadowOf(path).getPoints();
    }

    /**
     * Takes pairs of day and height and gives each bar as a move to the baseline at that day and a
     * line straight up. An odd number of arguments throws ArrayIndexOutOfBoundsException on the
     * missing height.
     */
    private static List<Point> bars(float... dayAndHeight) {
        List<Point> out = new ArrayList<>();
        for (int i = 0; i < dayAndHeight.length; i += 2) {
            out.add(new Point(dayAndHeight[i], 0, MOVE_TO));
            out.add(new Point(dayAndHeight[i], dayAndHeight[i + 1], LINE_TO));
        }
        return out;
    }

    @Test
    public void savingDropsEnergyOfUnknownThermostatsAndOutdatedDays() {
        set(Data.Fetch.class, "thermostats", new Gson().fromJson("{ThermostatGet:{Groups:[{GroupId:1,Thermostats:[{SerialNumber:LIV1001}]}]}}", ThermostatGetParser.class));
        // Yesterday, as today's key reads as the next year's on 31 December of a leap year
        Calendar yesterday = Calendar.getInstance(), twoYearsAgo = Calendar.getInstance(), now = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        twoYearsAgo.add(Calendar.YEAR, -2);
        // Keys follow the map's scheme: "+" joins a serial to a day key, and "-" joins it to a
        // month key.
        String day = "LIV1001+" + Data.Fetch.day(yesterday), month = "LIV1001-" + Data.Fetch.month(now), old = "LIV1001+" + Data.Fetch.day(twoYearsAgo);
        Map<String, Usage> energy = new HashMap<>();
        // The known thermostat gets a day, a month and a two-year-old day. A serial missing from
        // the thermostat list gets a day and a month, and both of those must be dropped.
        for (String key : Arrays.asList(day, month, old, "GONE9999+" + Data.Fetch.day(yesterday), "GONE9999-" + Data.Fetch.month(now)))
            energy.put(key, new Usage());
        set(Data.Fetch.class, "energyUsageMap", energy);

        Data.save(RuntimeEnvironment.getApplication());
        // Reads the saved energy back as JSON from the shared preferences "Garvovex", key
        // "DataEnergy". Only the key set is compared.
        Map<?, ?> saved = new Gson().fromJson(RuntimeEnvironment.getApplication().getSharedPreferences("Garvovex", Context.MODE_PRIVATE).getString("DataEnergy", null), Map.class);
        // Days of earlier years are kept until March, for the month graph of January and February
        boolean keepsOld = now.get(Calendar.DAY_OF_YEAR) <= 60;
        // Day 60 is the cutoff: on day 60 or earlier the two-year-old day is still expected, and
        // from day 61 on it is gone.
        assertEquals(new HashSet<>(keepsOld ? Arrays.asList(day, month, old) : Arrays.asList(day, month)), saved.keySet());
    }

    @Test
    public void fetchSetsUnassignedThermostatsApartAndEnergyOntoDaysAndMonths() {
        // A second unassigned thermostat, so the unassigned list holds two, NEW3001 and NEW3002.
        server.register("anna@example.com", "NEW3002", "Attic");
        launch();
        logIn("anna@example.com", "anna1234");
        List<Integer> houses = new ArrayList<>();
        for (Groups g : Data.Thermostat.groups())
            houses.add(g.getGroupId());
        // Houses come in the order 2 then 1, not sorted by id.
        assertEquals(Arrays.asList(2, 1), houses);
        List<String> unassigned = new ArrayList<>();
        for (Thermostats t : Data.Thermostat.getUnassignedList())
            unassigned.add(t.getSerialNumber() + " " + t.getGroupId());
        // Unassigned thermostats report group id -1.
        assertEquals(Arrays.asList("NEW3001 -1", "NEW3002 -1"), unassigned);
        // An unassigned thermostat is handed out as a copy, so a change to it is sent.
        Thermostats attic = Data.Thermostat.get("NEW3002");
        attic.setRoom("Loft");
        boolean[] sent = {false};
        Data.Fetch.update(attic, new Callback<json.thermostatPost.ThermostatPostParser>() {
            @Override
            protected void onResponse(boolean success, json.thermostatPost.ThermostatPostParser parser) {
                sent[0] = success;
            }
        });
        waitFor(() -> sent[0]);
        // The server's stored room shows that the edit to the handed-out object reached it.
        assertEquals("Loft", server.thermostat("NEW3002").get("Room").getAsString());

        // Bathroom heats 200, 180, 240, 210, 190, 260, 230 minutes today, yesterday, ... and so on each week
        int[] minutes = {200, 180, 240, 210, 190, 260, 230};
        Thermostats t = Data.Thermostat.get("BAT1003");
        fetchEnergy(t, Data.Fetch.ENERGY_WEEK);
        SparseArray<Usage> days = Data.Fetch.usage(t, false);
        Calendar cal = Data.Time.calendar(t);
        // Four weeks are checked backwards from today in the thermostat's own time zone. Day i
        // uses minutes[i % 7], so day 7 repeats today's 200.
        for (int i = 0; i < 28; i++, cal.add(Calendar.DAY_OF_YEAR, -1))
            assertEquals("day " + i, minutes[i % 7], days.get(Data.Fetch.day(cal)).getMinutes());

        fetchEnergy(t, Data.Fetch.ENERGY_YEAR);
        SparseArray<Usage> months = Data.Fetch.usage(t, true);
        LocalDate today = LocalDate.now(ZoneOffset.ofTotalSeconds(t.getUTCOffsetSec()));
        cal = Data.Time.calendar(t);
        for (int m = 0; m < 12; m++, cal.add(Calendar.MONTH, -1)) {
            int sum = 0;
            // Sums the daily pattern over each month, up to today in the current month. If today
            // is the 3rd, month 0 expects 200 + 180 + 240 = 620.
            for (LocalDate d = YearMonth.from(today).minusMonths(m).atDay(1); d.getMonth() == today.minusMonths(m).getMonth() && !d.isAfter(today); d = d.plusDays(1))
                sum += minutes[(int) (today.toEpochDay() - d.toEpochDay()) % 7];
            assertEquals("month " + m, sum, months.get(Data.Fetch.month(cal)).getMinutes());
        }
    }

    @Test
    public void usageGoesBackPastADayAndAMonthWithoutEntry() {
        // A thermostat built from its serial alone, with no other fields set.
        Thermostats t = new Gson().fromJson("{SerialNumber:LIV1001}", Thermostats.class);
        Calendar yesterday = Data.Time.calendar(t), lastMonth = Data.Time.calendar(t);
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // The day is set to the 15th before going back a month.
        lastMonth.set(Calendar.DATE, 15);
        lastMonth.add(Calendar.MONTH, -1);
        Map<String, Usage> energy = new HashMap<>();
        energy.put("LIV1001+" + Data.Fetch.day(yesterday), new Usage());
        energy.put("LIV1001-" + Data.Fetch.month(lastMonth), new Usage());
        set(Data.Fetch.class, "energyUsageMap", energy);
        // There is no entry for today or for this month, yet each lookup still finds the one
        // earlier entry.
        SparseArray<Usage> days = Data.Fetch.usage(t, false), months = Data.Fetch.usage(t, true);
        assertEquals(1, days.size());
        assertEquals(Data.Fetch.day(yesterday), days.keyAt(0));
        assertEquals(1, months.size());
        assertEquals(Data.Fetch.month(lastMonth), months.keyAt(0));
    }

    /**
     * Fetches one energy view for a thermostat and blocks until the callback has run. A failed
     * fetch fails the test inside the callback.
     */
    private void fetchEnergy(Thermostats t, int view) {
        boolean[] done = {false};
        Data.Fetch.energy(t, view, new Callback<json.energyUsageGet.EnergyUsageGetParser>() {
            @Override
            protected void onResponse(boolean success, json.energyUsageGet.EnergyUsageGetParser parser) {
                assertTrue(success);
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
    }
}
