/*
 * Holds the list of thermostats that Gson fills from, and writes to, the JSON key Thermostats.
 */
package json.unassignedThermostats;

import java.util.ArrayList;

import json.shared.Thermostats;

public class UnassignedThermostats {
			
	private ArrayList<Thermostats> Thermostats;

	public ArrayList<Thermostats> getThermostats() {
		return Thermostats;
	}

	public void setThermostats(ArrayList<Thermostats> thermostats) {
		Thermostats = thermostats;
	}
}
