/*
 * Gson target holding the Groups list; the field name matches the JSON key "Groups".
 */
package json.thermostatGet;

import java.util.ArrayList;

import json.shared.Groups;

public class ThermostatGet
{
	private ArrayList<Groups> Groups;

	public ArrayList<Groups> getGroups()
	{
		return Groups;
	}

	public void setGroups(ArrayList<Groups> groups)
	{
		Groups = groups;
	}
}
