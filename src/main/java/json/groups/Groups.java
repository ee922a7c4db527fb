/*
 * One group record as Gson maps it: an int id, a name, a colour string and a list of serial
 * numbers. The field names match the JSON keys exactly, since Gson uses them as written;
 * GroupsChange holds a list of these.
 */
package json.groups;

import java.util.ArrayList;

public class Groups {

	private int GroupId;

	private String GroupName;

	/**
	 * Null when the JSON has no SerialNumbers key.
	 */
	private ArrayList<String> SerialNumbers;

	private String GroupColor;

	public int getGroupId() {
		return GroupId;
	}

	public void setGroupId(int value) {
		GroupId = value;
	}

	public String getGroupName() {
		return GroupName;
	}

	public void setGroupName(String value) {
		GroupName = value;
	}

	public ArrayList<String> getSerialNumbers() {
		return SerialNumbers;
	}

	public void setSerialNumbers(ArrayList<String> value) {
		SerialNumbers = value;
	}

	public String getGroupColor() {
		return GroupColor;
	}

	public void setGroupColor(String value) {
		GroupColor = value;
	}

}
