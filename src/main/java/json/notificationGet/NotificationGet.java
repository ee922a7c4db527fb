/*
 * Holds a Thermostats object and two ints, SequenceNr and Action, as read by
 * NotificationGetParser.
 */
package json.notificationGet;

import json.shared.Thermostats;

public class NotificationGet {

	private Thermostats Thermostat;

	/**
	 * Gson builds the object through the no-argument constructor, so Integer.MIN_VALUE stays
	 * whenever the JSON omits the key, telling an absent value apart from 0.
	 */
	private int SequenceNr = Integer.MIN_VALUE;

	private int Action = Integer.MIN_VALUE;

	public Thermostats getThermostat() {
		return Thermostat;
	}

	public void setThermostat(Thermostats value) {
		Thermostat = value;
	}

	public int getSequenceNr() {
		return SequenceNr;
	}

	public void setSequenceNr(int value) {
		SequenceNr = value;
	}

	public int getAction() {
		return Action;
	}

	public void setAction(int value) {
		Action = value;
	}

}
