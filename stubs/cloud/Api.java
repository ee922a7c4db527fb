// Stand-in for the thermostat cloud server, used for development and tests.
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The requests of the client's contract and the stand-in's own two.
 * Each holds the store's lock while it reads or changes it.
 */
final class Api {
    /** The client's own e-mail check. */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.-]+@([\\w-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);
    private static final Pattern COLOR = Pattern.compile("^#([0-9A-Fa-f]{6}|[0-9A-Fa-f]{8})$");
    private static final String[] INT_FIELDS = {
        "RegulationMode", "VacationTemperature", "ComfortTemperature", "ComfortOverride", "BoostDuration",
        "FrostTemperature", "IconId", "SelectedSchedule", "NoSensorPwmIndex", "BoostFloorTemp",
        "BoostRoomTemp", "ManualTemperature"
    };
    private static final String[] STRING_FIELDS = {"Room", "VacationBeginDay", "VacationEndDay", "ComfortEndTime"};

    private final Store store;
    private final long holdMillis;

    Api(Store store, long holdMillis) {
        this.store = store;
        this.holdMillis = holdMillis;
    }

    /** The account of the request's sessionid (any case); HTTP 401 when unknown. */
    private Account session(Request r) {
        Account a = store.sessions.get(String.valueOf(r.query("sessionid")));
        if (a == null) {
            throw new Failure(401, "unknown session");
        }
        return a;
    }

    private static JsonObject success(boolean ok) {
        JsonObject out = new JsonObject();
        out.addProperty("Success", ok);
        return out;
    }

    private static JsonObject errorCode(int code) {
        JsonObject out = new JsonObject();
        out.addProperty("ErrorCode", code);
        return out;
    }

    // GET /authenticate?email=&password=
    JsonObject authenticate(Request r) {
        synchronized (store) {
            String email = r.query("email");
            if (email == null || email.isBlank() || email.equals("null")) {
                return errorCode(3);
            }
            Account a = store.account(email);
            if (a == null) {
                return errorCode(1);
            }
            if (!a.password.equals(r.query("password"))) {
                return errorCode(2);
            }
            if (!a.confirmed) {
                return errorCode(4);
            }
            JsonObject out = new JsonObject();
            out.addProperty("SessionId", store.newSession(a));
            out.addProperty("RoleType", 3000);
            out.addProperty("NewAccount", a.newAccount);
            out.addProperty("Language", a.language);
            out.addProperty("ErrorCode", 0);
            out.addProperty("Email", a.email);
            a.newAccount = false;
            return out;
        }
    }

    // GET /thermostats?sessionId=
    JsonObject thermostats(Request r) {
        synchronized (store) {
            Account a = session(r);
            JsonArray groups = new JsonArray();
            for (House h : sortedHouses(a)) {
                JsonObject g = house(h);
                JsonArray list = new JsonArray();
                for (Device d : store.devicesOf(a)) {
                    if (d.groupId() == h.id) {
                        list.add(store.render(d));
                    }
                }
                g.add("Thermostats", list);
                groups.add(g);
            }
            JsonArray unassigned = new JsonArray();
            for (Device d : store.devicesOf(a)) {
                if (!a.houses.containsKey(d.groupId())) {
                    unassigned.add(store.render(d));
                }
            }
            if (unassigned.size() > 0) {
                JsonObject g = house(new House(-1, "", "#FFFFFF"));
                g.add("Thermostats", unassigned);
                groups.add(g);
            }
            JsonObject out = new JsonObject();
            out.add("Groups", groups);
            return out;
        }
    }

    private static List<House> sortedHouses(Account a) {
        List<House> list = new ArrayList<>(a.houses.values());
        list.sort(Comparator.comparing((House h) -> h.name.toLowerCase(Locale.ROOT)).thenComparingInt(h -> h.id));
        return list;
    }

    private static JsonObject house(House h) {
        JsonObject g = new JsonObject();
        g.addProperty("GroupId", h.id);
        g.addProperty("GroupName", h.name);
        g.addProperty("GroupColor", h.color);
        return g;
    }

    // POST /thermostat?sessionId=&serialnumber=
    JsonObject updateThermostat(Request r) {
        synchronized (store) {
            Account a = session(r);
            Device d = store.deviceOf(a, r.query("serialnumber"));
            if (d == null) {
                return success(false);
            }
            JsonObject t = d.state;
            for (String f : INT_FIELDS) {
                Integer v = r.integer(f);
                if (v != null && v != Integer.MIN_VALUE) {
                    t.addProperty(f, v);
                }
            }
            for (String f : STRING_FIELDS) {
                String v = r.string(f);
                if (v != null) {
                    t.addProperty(f, v);
                }
            }
            Boolean vacation = r.bool("VacationEnabled");
            if (vacation != null) {
                t.addProperty("VacationEnabled", vacation);
            }
            JsonArray schedules = r.array("Schedules");
            if (schedules != null) {
                t.add("Schedules", schedules);
            }
            int mode = t.get("RegulationMode").getAsInt();
            if (mode == 1 || mode == 3) {
                t.addProperty("LastPrimaryModeIsAuto", mode == 1);
            }
            store.event(d, Store.UPDATED);
            return success(true);
        }
    }

    // DELETE /thermostats?sessionid=&serialnumber=
    JsonObject deleteThermostat(Request r) {
        synchronized (store) {
            Account a = session(r);
            Device d = store.deviceOf(a, r.query("serialnumber"));
            if (d == null) {
                return errorCode(1);
            }
            store.event(d, Store.REMOVED);
            d.owner = null;
            d.setGroup(-1, false);
            return errorCode(0);
        }
    }

    // POST /groups/create?sessionid=
    JsonObject createGroup(Request r) {
        synchronized (store) {
            Account a = session(r);
            String name = r.string("GroupName");
            if (name == null || name.isBlank()) {
                return success(false);
            }
            String color = r.string("GroupColor");
            House h = new House(store.nextGroupId++, name, color != null && COLOR.matcher(color).matches() ? color : "#E30613");
            a.houses.put(h.id, h);
            store.event(a, Store.GROUP_CHANGE, null);
            JsonObject out = new JsonObject();
            out.addProperty("GroupName", h.name);
            out.addProperty("Success", true);
            out.addProperty("GroupId", h.id);
            return out;
        }
    }

    // POST /groups/change?sessionid=
    JsonObject editGroup(Request r) {
        synchronized (store) {
            Account a = session(r);
            Integer id = r.integer("GroupId");
            House h = id == null ? null : a.houses.get(id);
            if (h == null) {
                return success(false);
            }
            String name = r.string("GroupName");
            if (name != null && !name.isBlank()) {
                h.name = name;
            }
            String color = r.string("GroupColor");
            if (color != null && COLOR.matcher(color).matches()) {
                h.color = color;
            }
            store.event(a, Store.GROUP_CHANGE, null);
            return success(true);
        }
    }

    // POST /groups/remove?sessionid=  (only an empty house)
    JsonObject removeGroup(Request r) {
        synchronized (store) {
            Account a = session(r);
            Integer id = r.integer("GroupId");
            if (id == null || !a.houses.containsKey(id)) {
                return success(false);
            }
            for (Device d : store.devicesOf(a)) {
                if (d.groupId() == id) {
                    return success(false);
                }
            }
            a.houses.remove(id);
            store.event(a, Store.GROUP_CHANGE, null);
            return success(true);
        }
    }

    /** The account's devices of these serial numbers, or null when one is not the account's. */
    private List<Device> devices(Account a, JsonArray serials) {
        if (serials == null || serials.size() == 0) {
            return null;
        }
        List<Device> list = new ArrayList<>();
        for (JsonElement s : serials) {
            Device d = s.isJsonPrimitive() ? store.deviceOf(a, s.getAsString()) : null;
            if (d == null) {
                return null;
            }
            list.add(d);
        }
        return list;
    }

    // POST /thermostats/assign?sessionid=
    JsonObject assign(Request r) {
        synchronized (store) {
            Account a = session(r);
            List<Device> list = devices(a, r.array("SerialNumbers"));
            if (list == null) {
                return errorCode(1);
            }
            for (Device d : list) {
                d.state.addProperty("Assigned", true);
                d.state.addProperty("HasBeenAssigned", true);
                // no UPDATED while still outside a house: the client would put it back among the
                // unassigned ones; the move that follows sends it
                if (a.houses.containsKey(d.groupId())) {
                    store.event(d, Store.UPDATED);
                }
            }
            return errorCode(0);
        }
    }

    // POST /groups/group?sessionid=
    JsonObject move(Request r) {
        synchronized (store) {
            Account a = session(r);
            Integer id = r.integer("GroupId");
            List<Device> list = devices(a, r.array("SerialNumbers"));
            if (id == null || !a.houses.containsKey(id) || list == null) {
                return success(false);
            }
            for (Device d : list) {
                d.setGroup(id, true);
                store.event(d, Store.UPDATED);
            }
            return success(true);
        }
    }

    // GET /notification?sessionId=&sequencenr=
    JsonObject notification(Request r) {
        long end = System.currentTimeMillis() + holdMillis;
        synchronized (store) {
            Account a = session(r);
            Integer n = r.queryInt("sequencenr");
            // 0, unknown or ahead of the server: from now on, no history
            int from = n == null || n <= 0 || n > a.seq ? a.seq : n;
            while (store.accounts.get(Store.key(a.email)) == a) {
                for (Event e : a.events) {
                    if (e.seq() > from) {
                        JsonObject out = new JsonObject();
                        out.add("Thermostat", e.thermostat() == null ? JsonNull.INSTANCE : e.thermostat().deepCopy());
                        out.addProperty("SequenceNr", e.seq());
                        out.addProperty("Action", e.action());
                        return out;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    store.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("SequenceNr", a.seq);
            out.addProperty("Action", Store.NONE);
            return out;
        }
    }

    // GET //groups?sessionid=
    JsonObject groups(Request r) {
        synchronized (store) {
            JsonObject out = new JsonObject();
            out.add("Groups", groupsOf(session(r)));
            return out;
        }
    }

    /** The account's houses by name, each with the serial numbers in it. */
    JsonArray groupsOf(Account a) {
        synchronized (store) {
            JsonArray groups = new JsonArray();
            for (House h : sortedHouses(a)) {
                JsonObject g = house(h);
                JsonArray serials = new JsonArray();
                for (Device d : store.devicesOf(a)) {
                    if (d.groupId() == h.id) {
                        serials.add(d.serial);
                    }
                }
                g.add("SerialNumbers", serials);
                groups.add(g);
            }
            return groups;
        }
    }

    // GET /energyusage?sessionId=&serialnumber=&view=&date=&history=&calc=no&weekstart=monday
    JsonObject energy(Request r) {
        synchronized (store) {
            Account a = session(r);
            Device d = store.deviceOf(a, r.query("serialnumber"));
            if (d == null) {
                JsonObject out = new JsonObject();
                out.addProperty("MondayIsFirstDay", true);
                out.add("EnergyUsage", new JsonArray());
                return out;
            }
            return Energy.answer(d, r.query("view"), r.queryInt("history"));
        }
    }

    // POST /useraccount/create
    JsonObject createAccount(Request r) {
        synchronized (store) {
            String email = r.string("Email");
            String password = r.string("Password");
            if (email == null || !EMAIL.matcher(email.trim()).matches() || password == null || password.isEmpty()) {
                return errorCode(2);
            }
            if (store.account(email) != null) {
                return errorCode(3);
            }
            String language = r.string("Language");
            Account a = new Account(email.trim(), password, false, language == null ? "en" : language);
            Boolean celsius = r.bool("TempUnitIsCelsius");
            a.celsius = celsius == null || celsius;
            a.newAccount = true;
            store.accounts.put(Store.key(a.email), a);
            mailConfirmation(a);
            return errorCode(0);
        }
    }

    private void mailConfirmation(Account a) {
        String link = store.confirmLink(a);
        store.mail(a.email, "Confirm your account", "Open this link to confirm your account: " + link, link);
    }

    // POST /useraccount/changepassword?sessionid=
    JsonObject changePassword(Request r) {
        synchronized (store) {
            Account a = session(r);
            String next = r.string("NewPassword");
            if (!a.password.equals(r.string("OldPassword")) || next == null || next.isEmpty()) {
                return success(false);
            }
            a.password = next;
            return success(true);
        }
    }

    // POST /authenticate/recover
    JsonObject recover(Request r) {
        synchronized (store) {
            Account a = store.account(r.string("Email"));
            if (a == null) {
                return success(false);
            }
            store.mail(a.email, "Your password", "Someone asked for the password of this account. It is: " + a.password, null);
            return success(true);
        }
    }

    // POST /useraccounts/resendconfirmation  (1 unknown e-mail, 2 already confirmed)
    JsonObject resendAccountConfirmation(Request r) {
        synchronized (store) {
            Account a = store.account(r.string("Email"));
            if (a == null) {
                return errorCode(1);
            }
            if (a.confirmed) {
                return errorCode(2);
            }
            mailConfirmation(a);
            return errorCode(0);
        }
    }

    // POST /thermostats/resendconfirmation?sessionid=
    JsonObject resendThermostatConfirmation(Request r) {
        synchronized (store) {
            Account a = session(r);
            List<Device> list = devices(a, r.array("SerialNumbers"));
            if (list == null) {
                return success(false);
            }
            for (Device d : list) {
                if (d.state.get("Confirmed").getAsBoolean()) {
                    return success(false);
                }
            }
            for (Device d : list) {
                String link = store.confirmLink(d);
                store.mail(a.email, "Confirm your thermostat " + d.serial,
                        "Open this link to confirm the thermostat " + d.serial + " (" + d.state.get("Room").getAsString() + "): " + link, link);
            }
            return success(true);
        }
    }

    // PUT /useraccount?sessionid=
    JsonObject updateLanguage(Request r) {
        synchronized (store) {
            Account a = session(r);
            String language = r.string("Language");
            if (language == null || language.isBlank()) {
                return success(false);
            }
            a.language = language;
            return success(true);
        }
    }

    // DELETE /useraccount?sessionid=
    JsonObject deleteAccount(Request r) {
        synchronized (store) {
            Account a = session(r);
            for (Device d : store.devicesOf(a)) {
                d.owner = null;
                d.setGroup(-1, false);
            }
            store.accounts.remove(Store.key(a.email));
            store.sessions.values().removeIf(s -> s == a);
            store.tokens.values().removeIf(t -> t == a);
            store.notifyAll();
            return success(true);
        }
    }

    // stand-in only: GET /stub/confirm?token=  (the link of the confirmation mails)
    JsonObject confirm(Request r) {
        synchronized (store) {
            Object target = store.tokens.remove(String.valueOf(r.query("token")));
            JsonObject out = success(target != null);
            if (target instanceof Account a) {
                a.confirmed = true;
                a.confirmToken = null;
                out.addProperty("Email", a.email);
                System.out.println("[cloud] account " + a.email + " confirmed");
            } else if (target instanceof Device d) {
                d.confirmToken = null;
                d.state.addProperty("Confirmed", true);
                out.addProperty("SerialNumber", d.serial);
                if (d.owner != null) {
                    store.event(d, Store.UPDATED);
                }
                System.out.println("[cloud] thermostat " + d.serial + " confirmed");
            }
            return out;
        }
    }

    // stand-in only: POST /stub/register {"Email","SerialNumber","Room","Confirmed"}
    JsonObject register(Request r) {
        Boolean confirmed = r.bool("Confirmed");
        JsonObject t = register(r.string("Email"), r.string("SerialNumber"), r.string("Room"), confirmed == null || confirmed);
        JsonObject out = success(t != null);
        if (t != null) {
            out.add("Thermostat", t);
        }
        return out;
    }

    /**
     * A thermostat comes online and registers itself with the account: unassigned, and an
     * INSERTED event. A known serial number is taken over (from another account too), a new one
     * gets the seed's defaults. Returns the thermostat, or null for an unknown account.
     */
    JsonObject register(String email, String serial, String room, boolean confirmed) {
        synchronized (store) {
            Account a = store.account(email);
            if (a == null) {
                return null;
            }
            if (serial == null || serial.isBlank()) {
                serial = Store.hex(4).toUpperCase(Locale.ROOT);
            }
            Device d = store.devices.get(serial);
            if (d == null) {
                JsonObject over = new JsonObject();
                over.addProperty("SerialNumber", serial);
                d = Seed.device(store.defaults, over, -1);
                store.devices.put(serial, d);
            } else if (d.owner != null && d.owner != a) {
                store.event(d, Store.REMOVED);
            }
            d.owner = a;
            d.setGroup(-1, false);
            d.state.addProperty("Confirmed", confirmed);
            d.state.addProperty("Online", true);
            if (room != null && !room.isBlank()) {
                d.state.addProperty("Room", room);
            }
            store.event(d, Store.INSERTED);
            System.out.println("[cloud] thermostat " + serial + " registered with " + a.email);
            return store.render(d);
        }
    }
}
