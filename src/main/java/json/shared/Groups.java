/*
 * Gson-bound group with its id, name, colour string and the Thermostats it contains; getters hand
 * back the stored list itself, so edits to it change this object.
 */
package json.shared;

import java.util.ArrayList;

public class Groups {
	
	/**
	 * GroupId reads Integer.MIN_VALUE when the JSON has no GroupId key.
	 */
	private int GroupId = Integer.MIN_VALUE;
	private String GroupName;
	private String GroupColor;
	private ArrayList<Thermostats> Thermostats;
	
	public String getGroupName() {
		return GroupName;
	}
	
	public void setGroupName(String value) {
		GroupName = value;
	}
	
	public int getGroupId() {
		return GroupId;
	}
	
	public void setGroupId(int value) {
		GroupId = value;
	}
	
	public String getGroupColor() {
		return GroupColor;
	}
	
	public void setGroupColor(String value) {
		GroupColor = value;
	}
	
	public ArrayList<Thermostats> getThermostats() {
		return Thermostats;
	}
	
	public void setThermostats(ArrayList<Thermostats> value) {
		Thermostats = value;
	}
}
