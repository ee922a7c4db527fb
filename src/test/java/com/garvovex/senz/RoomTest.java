package com.garvovex.senz;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import json.shared.Days;
import json.shared.Groups;
import json.shared.Thermostats;
import json.thermostatGet.ThermostatGetParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The parts of Data the room, settings and program screens rest on: times, programs, houses, graphs. */
public class RoomTest extends AppTest {
    @Test
    public void clocksAndApiTimes() {
        assertEquals(0, Data.Time.minutesFromClock("00:00:00"));
        assertEquals(390, Data.Time.minutesFromClock("06:30:00"));
        assertEquals("06:30:00", Data.Time.apiClockFromMinutes(390));
        assertEquals("23:45:00", Data.Time.apiClockFromMinutes(1425));

        // 00:30 on 6 March in a zone two hours ahead: a UTC time of 5 March, a local date of 6 March.
        Calendar local = Calendar.getInstance(TimeZone.getTimeZone("GMT+02:00"));
        local.clear();
        local.set(2024, Calendar.MARCH, 6, 0, 30, 0);
        String end = Data.Time.apiTime(local, false);
        assertTrue(end, end.startsWith("05-03-2024 22:30:00+00"));
        assertEquals("06-03-2024 00:00:00", Data.Time.apiTime(local, true));
        // A comfort end reads back as the same moment, on the thermostat's clock.
        Thermostats t = thermostat(2 * 3600);
        t.setComfortEndTime(end);
        Calendar back = Data.Time.comfortEnd(t);
        assertEquals(local.getTimeInMillis(), back.getTimeInMillis());
        assertEquals(0, back.get(Calendar.HOUR_OF_DAY));
        assertEquals(6, back.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void weekdayFollowsTheThermostatsOffset() {
        for (int offset : new int[] {-64800, -3600, 0, 19800, 64800}) {
            int before = ZonedDateTime.now(ZoneOffset.ofTotalSeconds(offset)).getDayOfWeek().getValue() - 1;
            int day = Data.Time.dayOfWeek(thermostat(offset));
            int after = ZonedDateTime.now(ZoneOffset.ofTotalSeconds(offset)).getDayOfWeek().getValue() - 1;
            assertTrue(offset + ": " + day, day == before || day == after);
        }
    }

    @Test
    public void setTemperatureFollowsTheMode() {
        Thermostats t = thermostat(offsetTo(600));
        int day = Data.Time.dayOfWeek(t);
        assertEquals(1000 + 100 * day, Data.Thermostat.pointTemp(t));
        int[] expected = {2300, 2100, 1500, 0, 700};
        for (int mode = 2; mode <= 6; mode++) {
            t.setRegulationMode(mode);
            assertEquals("mode " + mode, expected[mode - 2], Data.Thermostat.pointTemp(t));
        }
        // Shown to the nearest half degree.
        assertEquals(21.0f, Data.Thermostat.roundTemp(2124), 0);
        assertEquals(21.5f, Data.Thermostat.roundTemp(2125), 0);
        assertEquals(21.5f, Data.Thermostat.roundTemp(2174), 0);
        assertEquals(22.0f, Data.Thermostat.roundTemp(2175), 0);
    }

    @Test
    public void eventsAcrossMidnight() {
        // At 23:58 the noon event is on; the next one is tomorrow's first, at 00:30.
        Thermostats late = thermostat(offsetTo(1438));
        int day = Data.Time.dayOfWeek(late);
        assertEquals(2000 + 100 * day, Data.Thermostat.autoEvent(late, true).getTempFloor());
        assertEquals(1000 + 100 * ((day + 1) % 7), Data.Thermostat.autoEvent(late, false).getTempFloor());
        assertNextEvent(late, (day + 1) % 7, 31, 32);
        // At 00:10 yesterday's last event is still on, until today's first.
        Thermostats early = thermostat(offsetTo(10));
        day = Data.Time.dayOfWeek(early);
        assertEquals(2000 + 100 * ((day + 6) % 7), Data.Thermostat.pointTemp(early));
        assertEquals(1000 + 100 * day, Data.Thermostat.autoEvent(early, false).getTempFloor());
        assertNextEvent(early, day, 19, 20);
    }

    @Test
    public void replaceAndRemoveMoveThermostatsBetweenHouses() {
        Data.Thermostat.init(RuntimeEnvironment.getApplication());
        ((ThermostatGetParser) get(Data.Fetch.class, "thermostats")).Parse("{\"Groups\":["
                + "{\"GroupId\":1,\"GroupName\":\"Home\",\"Thermostats\":[{\"SerialNumber\":\"A\",\"GroupId\":1},{\"SerialNumber\":\"B\",\"GroupId\":1}]},"
                + "{\"GroupId\":2,\"GroupName\":\"Cottage\",\"Thermostats\":[{\"SerialNumber\":\"C\",\"GroupId\":2}]}]}");
        move("A", 2);
        assertEquals("1:B 2:C,A", houses());
        move("C", 1);
        assertEquals("1:B,C 2:A", houses());
        Thermostats b = Data.Thermostat.get("B");
        b.setRoom("Bath");
        Data.Thermostat.replace(b);
        assertEquals("1:B,C 2:A", houses());
        assertEquals("Bath", Data.Thermostat.get("B").getRoom());
        // Out of any house: unassigned, and back.
        move("A", -1);
        assertEquals("1:B,C 2:", houses());
        assertEquals("A", Data.Thermostat.getUnassigned().getSerialNumber());
        move("A", 2);
        assertEquals("1:B,C 2:A", houses());
        assertTrue(Data.Thermostat.getUnassignedList().isEmpty());
        // A house the app does not know yet is made from the thermostat's house name.
        Thermostats d = new Gson().fromJson("{\"SerialNumber\":\"D\",\"GroupId\":7,\"GroupName\":\"Barn\"}", Thermostats.class);
        Data.Thermostat.replace(d);
        assertEquals("1:B,C 2:A 7:D", houses());
        assertEquals("Barn", Data.Thermostat.group(7).getGroupName());
        Data.Thermostat.remove(Data.Thermostat.get("C"));
        assertEquals("1:B 2:A 7:D", houses());
    }

    @Test
    public void aProgramWithAnUndefinedDayCannotBeChosen() {
        Thermostats t = thermostat(0);
        assertSame(t.getSchedules().get(0), Data.Thermostat.schedule(t, 0));
        t.getSchedules().get(0).getDays().get(3).setIsDefined(false);
        assertNull(Data.Thermostat.schedule(t, 0));
        assertNull(Data.Thermostat.schedule(t, 1));
    }

    @Test
    public void graphsSpanTheirDays() {
        ArrayList<Days> days = thermostat(0).getSchedules().get(0).getDays();
        // The room screen's graph: from yesterday's first event to the end of tomorrow, 0 to the warmest.
        assertEquals(new RectF(-1410, 0, 2880, 2400), bounds(Data.Graph.pathFromEvents(days, 3, null, true)));
        assertEquals(new RectF(-1410, 0, 2880, 2600), bounds(Data.Graph.pathFromEvents(days, 0, null, true)));
        // One day's line from yesterday's last temperature, with its corners.
        ArrayList<PointF> corners = new ArrayList<>();
        assertEquals(new RectF(0, 1300, 2880, 2300), bounds(Data.Graph.pathFromEvents(days, 3, corners, false)));
        assertEquals(4, corners.size());
        assertEquals(new PointF(720, 2300), corners.get(3));
        // The editor's path: the whole week.
        assertEquals(new RectF(0, 0, 7 * 1440, 2600), bounds(Data.Graph.editPath(days)));
    }

    /**
     * A thermostat on the given UTC offset whose program 0 has, on day k (0 is Monday), 00:30 at
     * 1000 + 100k and 12:00 at 2000 + 100k, and one free event.
     */
    private static Thermostats thermostat(int offset) {
        StringBuilder days = new StringBuilder();
        for (int k = 0; k < 7; k++)
            days.append(k == 0 ? "" : ",").append(String.format("{\"IsDefined\":true,\"Events\":["
                    + "{\"Clock\":\"00:30:00\",\"TempFloor\":%d,\"Active\":true},{\"Clock\":\"12:00:00\",\"TempFloor\":%d,\"Active\":true},"
                    + "{\"Clock\":\"00:00:00\",\"Active\":false}]}", 1000 + 100 * k, 2000 + 100 * k));
        return new Gson().fromJson("{\"SerialNumber\":\"T\",\"UTCOffsetSec\":" + offset + ",\"RegulationMode\":1,\"SelectedSchedule\":0,"
                + "\"ComfortTemperature\":2300,\"ManualTemperature\":2100,\"VacationTemperature\":1500,\"FrostTemperature\":700,"
                + "\"Schedules\":[{\"Number\":0,\"Days\":[" + days + "]}]}", Thermostats.class);
    }

    /** The UTC offset in seconds at which it is now the given minute of the day. */
    private static int offsetTo(int minute) {
        LocalTime utc = LocalTime.now(ZoneOffset.UTC);
        return (minute - utc.getHour() * 60 - utc.getMinute()) * 60;
    }

    private static void assertNextEvent(Thermostats t, int day, int minMinutes, int maxMinutes) {
        Calendar next = Data.Thermostat.nextEventTime(t);
        long minutes = (next.getTimeInMillis() - System.currentTimeMillis()) / 60000;
        assertTrue(minutes + " minutes", minutes >= minMinutes - 1 && minutes <= maxMinutes);
        assertEquals(day, (next.get(Calendar.DAY_OF_WEEK) + 5) % 7);
        assertEquals(30, next.get(Calendar.MINUTE));
    }

    private static void move(String serial, int house) {
        Thermostats t = Data.Thermostat.get(serial);
        t.setGroupId(house);
        Data.Thermostat.replace(t);
    }

    /** The houses with their thermostats, e.g. "1:A,B 2:C". */
    private static String houses() {
        StringBuilder out = new StringBuilder();
        for (Groups g : Data.Thermostat.groups()) {
            out.append(out.length() == 0 ? "" : " ").append(g.getGroupId()).append(':');
            for (Thermostats t : g.getThermostats())
                out.append(t == g.getThermostats().get(0) ? "" : ",").append(t.getSerialNumber());
        }
        return out.toString();
    }

    private static RectF bounds(Path path) {
        RectF r = new RectF();
        path.computeBounds(r, true);
        return r;
    }
}
