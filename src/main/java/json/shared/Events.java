/*
 * Gson-bound schedule event holding two integers, a clock string and an active flag.
 */
package json.shared;

public class Events {
	
	/**
	 * Both ints start at Integer.MIN_VALUE, which remains when a key is missing; Active has no
	 * such marker and reads false.
	 */
	private int TempFloor = Integer.MIN_VALUE;
	private int ScheduleType = Integer.MIN_VALUE;
	/**
	 * Clock is kept as the raw text from the JSON and is not parsed here.
	 */
	private String Clock;
	private boolean Active;
	
	public int getTempFloor() {
		return TempFloor;
	}
	
	public void setTempFloor(int value) {
		TempFloor = value;
	}
	
	public int getScheduleType() {
		return ScheduleType;
	}
	
	public void setScheduleType(int value) {
		ScheduleType = value;
	}
	
	public String getClock() {
		return Clock;
	}
	
	public void setClock(String value) {
		Clock = value;
	}
	
	public boolean getActive() {
		return Active;
	}
	
	public void setActive(boolean value) {
		Active = value;
	}
}
