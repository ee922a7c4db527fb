// Stand-in for the thermostat cloud server, used for development and tests.
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the seed file into a store. The seed holds ThermostatDefaults (every thermostat field
 * plus Programs and DailyMinutes) and Accounts, each with Groups (houses holding Thermostats)
 * and Unassigned thermostats. A thermostat lists only what differs from the defaults.
 */
final class Seed {
    /** The fields of the client's Thermostats model, in its order. */
    static final String[] FIELDS = {
        "SerialNumber", "GroupId", "Room", "SWVersion", "VacationTemperature", "NoSensorPwmIndex",
        "SensorApplication", "VacationEnabled", "RegulationMode", "MinTemp", "MaxTemp",
        "ManualTemperature", "Confirmed", "LastPrimaryModeIsAuto", "IconId", "HasBeenAssigned",
        "FrostTemperature", "FrostProtectionIsEnabled", "VacationEndDay", "VacationBeginDay",
        "BoostDuration", "Assigned", "Schedules", "Heating", "EarlyStartOfHeating",
        "ComfortTemperature", "ComfortEndTime", "ComfortOverride", "Online", "BoostFloorTemp",
        "BoostRoomTemp", "Temperature", "GroupName", "SelectedSchedule", "ErrorCode",
        "FirstWarmingDaysleft", "UTCOffsetSec", "Email"
    };

    private Seed() {
    }

    static void load(Store store, Path file) {
        JsonObject seed;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read seed " + file.toAbsolutePath(), e);
        }
        store.clear();
        store.defaults = seed.getAsJsonObject("ThermostatDefaults");
        int maxGroup = 0;
        for (JsonElement ae : seed.getAsJsonArray("Accounts")) {
            JsonObject a = ae.getAsJsonObject();
            Account account = new Account(a.get("Email").getAsString(), a.get("Password").getAsString(),
                    a.get("Confirmed").getAsBoolean(), a.get("Language").getAsString());
            store.accounts.put(Store.key(account.email), account);
            for (JsonElement ge : list(a, "Groups")) {
                JsonObject g = ge.getAsJsonObject();
                House house = new House(g.get("GroupId").getAsInt(), g.get("GroupName").getAsString(),
                        g.get("GroupColor").getAsString());
                account.houses.put(house.id, house);
                maxGroup = Math.max(maxGroup, house.id);
                for (JsonElement te : list(g, "Thermostats")) {
                    add(store, account, te.getAsJsonObject(), house.id);
                }
            }
            for (JsonElement te : list(a, "Unassigned")) {
                add(store, account, te.getAsJsonObject(), -1);
            }
            if (!account.confirmed) {
                System.out.println("[cloud] " + account.email + " is not confirmed yet; its confirmation link: "
                        + store.confirmLink(account));
            }
        }
        store.nextGroupId = maxGroup + 1;
    }

    private static JsonArray list(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static void add(Store store, Account owner, JsonObject over, int groupId) {
        Device d = device(store.defaults, over, groupId);
        if (store.devices.containsKey(d.serial)) {
            throw new IllegalArgumentException("seed: serial number " + d.serial + " is used twice");
        }
        d.owner = owner;
        store.devices.put(d.serial, d);
    }

    /** A thermostat from the defaults and the given overrides; SerialNumber is required. */
    static Device device(JsonObject defaults, JsonObject over, int groupId) {
        String serial = over.get("SerialNumber").getAsString();
        JsonObject t = new JsonObject();
        for (String f : FIELDS) {
            switch (f) {
                case "SerialNumber" -> t.addProperty(f, serial);
                case "GroupId" -> t.addProperty(f, groupId);
                case "GroupName", "Email" -> t.addProperty(f, "");
                case "UTCOffsetSec" -> t.addProperty(f, 0);
                case "Schedules" -> t.add(f, over.has(f) ? over.get(f).deepCopy() : schedules(pick(over, defaults, "Programs", serial).getAsJsonArray()));
                default -> t.add(f, pick(over, defaults, f, serial).deepCopy());
            }
        }
        JsonElement m = over.has("DailyMinutes") ? over.get("DailyMinutes") : defaults.get("DailyMinutes");
        int[] minutes = new int[m == null ? 0 : m.getAsJsonArray().size()];
        for (int i = 0; i < minutes.length; i++) {
            minutes[i] = m.getAsJsonArray().get(i).getAsInt();
        }
        return new Device(serial, t, minutes);
    }

    private static JsonElement pick(JsonObject over, JsonObject defaults, String key, String serial) {
        JsonElement v = over.has(key) ? over.get(key) : defaults.get(key);
        if (v == null) {
            throw new IllegalArgumentException("seed: thermostat " + serial + " has no " + key + ", nor do the defaults");
        }
        return v;
    }

    /**
     * The three schedules from compact programs: {"Name":..., "Days":[7 strings, Monday first]},
     * each day like "00:00=1800 06:00=2100 22:00=1800" (its active events, the first at midnight).
     */
    static JsonArray schedules(JsonArray programs) {
        if (programs.size() != 3) {
            throw new IllegalArgumentException("seed: Programs must hold 3 programs");
        }
        JsonArray out = new JsonArray();
        for (int n = 0; n < 3; n++) {
            JsonObject p = programs.get(n).getAsJsonObject();
            JsonArray src = p.getAsJsonArray("Days");
            if (src.size() != 7) {
                throw new IllegalArgumentException("seed: a program must have 7 days");
            }
            JsonArray days = new JsonArray();
            for (int d = 0; d < 7; d++) {
                days.add(day(d + 1, src.get(d).getAsString()));
            }
            JsonObject s = new JsonObject();
            s.addProperty("Number", n);
            s.addProperty("Name", p.get("Name").getAsString());
            s.add("Days", days);
            out.add(s);
        }
        return out;
    }

    private static JsonObject day(int number, String text) {
        List<String[]> active = new ArrayList<>();
        for (String part : text.trim().split("\\s+")) {
            String[] kv = part.split("=");
            String clock = kv[0].length() == 5 ? kv[0] + ":00" : kv[0];
            active.add(new String[] {clock, kv[1]});
        }
        active.sort((x, y) -> x[0].compareTo(y[0]));
        if (active.size() > 7 || !active.get(0)[0].equals("00:00:00")) {
            throw new IllegalArgumentException("seed: a day needs 1 to 7 events, the first at 00:00: " + text);
        }
        JsonArray events = new JsonArray();
        int last = 0;
        for (int i = 0; i < 7; i++) {
            boolean on = i < active.size();
            if (on) {
                last = Integer.parseInt(active.get(i)[1]);
            }
            JsonObject e = new JsonObject();
            e.addProperty("TempFloor", last);
            e.addProperty("ScheduleType", i);
            e.addProperty("Clock", on ? active.get(i)[0] : "00:00:00");
            e.addProperty("Active", on);
            events.add(e);
        }
        JsonObject day = new JsonObject();
        day.addProperty("WeekDayGrpNo", number);
        day.addProperty("IsDefined", true);
        day.add("Events", events);
        return day;
    }
}
