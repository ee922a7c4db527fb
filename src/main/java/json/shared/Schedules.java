/*
 * Gson-bound schedule with a number, a name and its Days, which in turn hold Events.
 */
package json.shared;

import java.util.ArrayList;

public class Schedules {
	
	/**
	 * Number stays Integer.MIN_VALUE if the key is absent.
	 */
	private int Number = Integer.MIN_VALUE;
	private String Name;
	private ArrayList<Days> Days;
	
	public int getNumber() {
		return Number;
	}
	
	public void setNumber(int value) {
		Number = value;
	}
	
	public String getName() {
		return Name;
	}
	
	public void setName(String value) {
		Name = value;
	}
	
	public ArrayList<Days> getDays() {
		return Days;
	}
	
	public void setDays(ArrayList<Days> value) {
		Days = value;
	}
}
