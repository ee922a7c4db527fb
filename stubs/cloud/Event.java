// Stand-in for the thermostat cloud server, used for development and tests.
package cloud;

import com.google.gson.JsonObject;

/**
 * One notification of an account: its sequence number, its Action (1 INSERTED, 2 UPDATED,
 * 3 REMOVED, 4 GROUP_CHANGE) and the thermostat as it was then (null for GROUP_CHANGE).
 */
record Event(int seq, int action, JsonObject thermostat) {
}
