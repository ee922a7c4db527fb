// Stand-in for the thermostat cloud server, used for development and tests.
package cloud;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * All state of the stand-in, in memory. Callers hold the store's lock while they use it; waiting
 * long-polls wait on it and every new event wakes them.
 */
final class Store {
    static final int NONE = 0;
    static final int INSERTED = 1;
    static final int UPDATED = 2;
    static final int REMOVED = 3;
    static final int GROUP_CHANGE = 4;

    private static final int KEPT_EVENTS = 500;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** By lower-case e-mail. */
    final Map<String, Account> accounts = new LinkedHashMap<>();
    /** By serial number, attached to an account or not. */
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<String, Account> sessions = new HashMap<>();
    /** Confirmation token to the Account or Device it confirms. */
    final Map<String, Object> tokens = new HashMap<>();
    final List<JsonObject> mails = new ArrayList<>();
    /** ThermostatDefaults of the seed, used for thermostats that register later. */
    JsonObject defaults;
    int nextGroupId = 1;
    String baseUrl = "";

    void clear() {
        accounts.clear();
        devices.clear();
        sessions.clear();
        tokens.clear();
        mails.clear();
        notifyAll();
    }

    static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    Account account(String email) {
        return accounts.get(key(email));
    }

    String newSession(Account a) {
        String id = hex(16);
        sessions.put(id, a);
        return id;
    }

    List<Device> devicesOf(Account a) {
        List<Device> out = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.owner == a) {
                out.add(d);
            }
        }
        return out;
    }

    Device deviceOf(Account a, String serial) {
        Device d = serial == null ? null : devices.get(serial);
        return d != null && d.owner == a ? d : null;
    }

    /** The thermostat as sent: with its house's name, its owner's e-mail and the UTC offset of now. */
    JsonObject render(Device d) {
        JsonObject t = d.state.deepCopy();
        House h = d.owner == null ? null : d.owner.houses.get(d.groupId());
        t.addProperty("GroupName", h == null ? "" : h.name);
        t.addProperty("UTCOffsetSec", utcOffsetSec());
        t.addProperty("Email", d.owner == null ? "" : d.owner.email);
        return t;
    }

    /** The offset of the machine's default time zone now, daylight saving included. */
    static int utcOffsetSec() {
        return ZoneId.systemDefault().getRules().getOffset(Instant.now()).getTotalSeconds();
    }

    void event(Account a, int action, JsonObject thermostat) {
        a.seq++;
        a.events.add(new Event(a.seq, action, thermostat));
        if (a.events.size() > KEPT_EVENTS) {
            a.events.remove(0);
        }
        notifyAll();
    }

    void event(Device d, int action) {
        event(d.owner, action, render(d));
    }

    /** Records and prints what would be mailed; link may be null. */
    void mail(String to, String subject, String text, String link) {
        JsonObject m = new JsonObject();
        m.addProperty("To", to);
        m.addProperty("Subject", subject);
        m.addProperty("Text", text);
        if (link != null) {
            m.addProperty("Link", link);
        }
        mails.add(m);
        System.out.println("[cloud] mail to " + to + ": " + subject + "\n[cloud]     " + text);
    }

    /** The confirmation link of an account or a device, made on first use. */
    String confirmLink(Object target) {
        String token = target instanceof Account a ? a.confirmToken : ((Device) target).confirmToken;
        if (token == null) {
            token = hex(16);
            tokens.put(token, target);
            if (target instanceof Account a) {
                a.confirmToken = token;
            } else {
                ((Device) target).confirmToken = token;
            }
        }
        return baseUrl + "/stub/confirm?token=" + token;
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }
}
