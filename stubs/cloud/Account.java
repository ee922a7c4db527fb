// Stand-in for the thermostat cloud server, used for development and tests.
package cloud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One user account with its houses and its notifications.
 */
final class Account {
    final String email;
    String password;
    boolean confirmed;
    String language;
    boolean celsius = true;
    /** True until the first successful log-in. */
    boolean newAccount;
    /** Token of the pending confirmation link, null when none was handed out. */
    String confirmToken;

    final Map<Integer, House> houses = new LinkedHashMap<>();

    /** Sequence number of the newest event; 0 before any. */
    int seq;
    final List<Event> events = new ArrayList<>();

    Account(String email, String password, boolean confirmed, String language) {
        this.email = email;
        this.password = password;
        this.confirmed = confirmed;
        this.language = language;
    }
}
