/*
 * Gson-bound day entry within a schedule, holding a group number, a defined flag and its list of
 * Events.
 */
package json.shared;

import java.util.ArrayList;

public class Days {
	
	/**
	 * Integer.MIN_VALUE stays when the key is absent, which tells that case apart from a sent 0.
	 */
	private int WeekDayGrpNo = Integer.MIN_VALUE;
	private boolean IsDefined;
	private ArrayList<Events> Events;
	
	public int getWeekDayGrpNo() {
		return WeekDayGrpNo;
	}
	
	public void setWeekDayGrpNo(int value) {
		WeekDayGrpNo = value;
	}
	
	public boolean getIsDefined() {
		return IsDefined;
	}
	
	public void setIsDefined(boolean value) {
		IsDefined = value;
	}
	
	public ArrayList<Events> getEvents() {
		return Events;
	}
	
	public void setEvents(ArrayList<Events> value) {
		Events = value;
	}
}
