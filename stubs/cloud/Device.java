// Stand-in for the thermostat cloud server, used for development and tests.
package cloud;

import com.google.gson.JsonObject;

/**
 * One thermostat. Its state holds every field of the client's Thermostats model, in the model's
 * order; GroupName, UTCOffsetSec and Email are filled in when it is sent.
 */
final class Device {
    final String serial;
    final JsonObject state;
    /** Heating minutes per day: index 0 is today, 1 yesterday, and so on, repeated further back. */
    final int[] minutes;
    /** The account the thermostat is registered to, null when detached. */
    Account owner;
    /** Token of the pending confirmation link, null when none was handed out. */
    String confirmToken;

    Device(String serial, JsonObject state, int[] minutes) {
        this.serial = serial;
        this.state = state;
        this.minutes = minutes;
    }

    int groupId() {
        return state.get("GroupId").getAsInt();
    }

    void setGroup(int groupId, boolean assigned) {
        state.addProperty("GroupId", groupId);
        state.addProperty("Assigned", assigned);
        state.addProperty("HasBeenAssigned", assigned);
    }
}
