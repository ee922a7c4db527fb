/*
 * Gson-bound record for one thermostat: serial number, room and group, temperature settings,
 * vacation, frost, boost and comfort values, status flags and a list of Schedules. Gson fills the
 * fields, and plain getters and setters expose them with no checks or side effects. For example,
 * parsing {"Temperature":215} gives getTemperature 215, getMinTemp -2147483648, getOnline false,
 * getRoom null and getSchedules null.
 */
package json.shared;

import java.util.ArrayList;

public class Thermostats {
	
	/**
	 * With a default Gson, each JSON key must equal the field name exactly, case included; keys
	 * with no matching field are ignored.
	 */
	private String SerialNumber;
	/**
	 * Every int field starts at Integer.MIN_VALUE. Gson creates this object through the implicit
	 * no-argument constructor, so these initializers run and a key missing from the JSON leaves
	 * -2147483648 in place.
	 */
	private int GroupId = Integer.MIN_VALUE;
	private String Room;
	private String SWVersion;
	private int VacationTemperature = Integer.MIN_VALUE;
	private int NoSensorPwmIndex = Integer.MIN_VALUE;
	private int SensorApplication = Integer.MIN_VALUE;
	/**
	 * Boolean fields have no such marker: a missing key and an explicit false both read false.
	 */
	private boolean VacationEnabled;
	private int RegulationMode = Integer.MIN_VALUE;
	private int MinTemp = Integer.MIN_VALUE;
	private int MaxTemp = Integer.MIN_VALUE;
	private int ManualTemperature = Integer.MIN_VALUE;
	private boolean Confirmed;
	private boolean LastPrimaryModeIsAuto;
	private int IconId = Integer.MIN_VALUE;
	private boolean HasBeenAssigned;
	private int FrostTemperature = Integer.MIN_VALUE;
	private boolean FrostProtectionIsEnabled;
	/**
	 * VacationEndDay, VacationBeginDay and ComfortEndTime are kept as the raw strings from the
	 * JSON; nothing here parses or checks them.
	 */
	private String VacationEndDay;
	private String VacationBeginDay;
	private int BoostDuration = Integer.MIN_VALUE;
	private boolean Assigned;
	/**
	 * Schedules nests Schedules, Days and Events, so one thermostat carries its whole schedule
	 * tree; it is null when the key is absent.
	 */
	private ArrayList<Schedules> Schedules;
	private boolean Heating;
	private boolean EarlyStartOfHeating;
	private int ComfortTemperature = Integer.MIN_VALUE;
	private String ComfortEndTime;
	private int ComfortOverride = Integer.MIN_VALUE;
	private boolean Online;
	private int BoostFloorTemp = Integer.MIN_VALUE;
	private int BoostRoomTemp = Integer.MIN_VALUE;
	private int Temperature = Integer.MIN_VALUE;
	private String GroupName;
	private int SelectedSchedule = Integer.MIN_VALUE;
	private int ErrorCode = Integer.MIN_VALUE;
	private int FirstWarmingDaysleft = Integer.MIN_VALUE;
	private int UTCOffsetSec = Integer.MIN_VALUE;
	private String Email;
	
	/**
	 * Getters and setters come in pairs but not in field order; Gson reads and writes the fields
	 * directly, so this order has no effect on the JSON.
	 */
	public int getBoostFloorTemp() {
		return BoostFloorTemp;
	}
	
	public void setBoostFloorTemp(int value) {
		BoostFloorTemp = value;
	}
	
	public int getBoostRoomTemp() {
		return BoostRoomTemp;
	}
	
	public void setBoostRoomTemp(int value) {
		BoostRoomTemp = value;
	}
	
	/**
	 * Returns the stored list itself, not a copy, so changes made through it show up in this
	 * object and in any later serialization.
	 */
	public ArrayList<Schedules> getSchedules() {
		return Schedules;
	}
	
	public void setSchedules(ArrayList<Schedules> value) {
		Schedules = value;
	}
	
	public int getVacationTemperature() {
		return VacationTemperature;
	}
	
	public void setVacationTemperature(int value) {
		VacationTemperature = value;
	}
	
	public int getNoSensorPwmIndex() {
		return NoSensorPwmIndex;
	}
	
	public void setNoSensorPwmIndex(int value) {
		NoSensorPwmIndex = value;
	}
	
	public int getSensorApplication() {
		return SensorApplication;
	}
	
	public void setSensorApplication(int value) {
		SensorApplication = value;
	}
	
	public String getVacationEndDay() {
		return VacationEndDay;
	}
	
	public void setVacationEndDay(String value) {
		VacationEndDay = value;
	}
	
	public boolean getVacationEnabled() {
		return VacationEnabled;
	}
	
	public void setVacationEnabled(boolean value) {
		VacationEnabled = value;
	}
	
	public String getVacationBeginDay() {
		return VacationBeginDay;
	}
	
	public void setVacationBeginDay(String value) {
		VacationBeginDay = value;
	}
	
	/**
	 * Reads Integer.MIN_VALUE if the reply omitted it, so test for that before arithmetic:
	 * Integer.MIN_VALUE + (-1) wraps to 2147483647.
	 */
	public int getUTCOffsetSec() {
		return UTCOffsetSec;
	}
	
	public void setUTCOffsetSec(int value) {
		UTCOffsetSec = value;
	}
	
	public int getTemperature() {
		return Temperature;
	}
	
	public void setTemperature(int value) {
		Temperature = value;
	}
	
	public String getSWVersion() {
		return SWVersion;
	}
	
	public void setSWVersion(String value) {
		SWVersion = value;
	}
	
	public String getSerialNumber() {
		return SerialNumber;
	}
	
	public void setSerialNumber(String value) {
		SerialNumber = value;
	}
	
	public int getSelectedSchedule() {
		return SelectedSchedule;
	}
	
	public void setSelectedSchedule(int value) {
		SelectedSchedule = value;
	}
	
	public String getRoom() {
		return Room;
	}
	
	public void setRoom(String value) {
		Room = value;
	}
	
	public int getRegulationMode() {
		return RegulationMode;
	}
	
	public void setRegulationMode(int value) {
		RegulationMode = value;
	}
	
	public boolean getOnline() {
		return Online;
	}
	
	public void setOnline(boolean value) {
		Online = value;
	}
	
	/**
	 * MinTemp and MaxTemp are plain ints, and their setters accept any value, including a MinTemp
	 * above MaxTemp.
	 */
	public int getMinTemp() {
		return MinTemp;
	}
	
	public void setMinTemp(int value) {
		MinTemp = value;
	}
	
	public int getMaxTemp() {
		return MaxTemp;
	}
	
	public void setMaxTemp(int value) {
		MaxTemp = value;
	}
	
	public int getManualTemperature() {
		return ManualTemperature;
	}
	
	public void setManualTemperature(int value) {
		ManualTemperature = value;
	}
	
	public boolean getLastPrimaryModeIsAuto() {
		return LastPrimaryModeIsAuto;
	}
	
	public void setLastPrimaryModeIsAuto(boolean value) {
		LastPrimaryModeIsAuto = value;
	}
	
	public int getIconId() {
		return IconId;
	}
	
	public void setIconId(int value) {
		IconId = value;
	}
	
	public boolean getHeating() {
		return Heating;
	}
	
	public void setHeating(boolean value) {
		Heating = value;
	}
	
	public boolean getHasBeenAssigned() {
		return HasBeenAssigned;
	}
	
	public void setHasBeenAssigned(boolean value) {
		HasBeenAssigned = value;
	}
	
	/**
	 * These are fields of this object, separate from the same-named fields of Groups.
	 */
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
	
	public int getFrostTemperature() {
		return FrostTemperature;
	}
	
	public void setFrostTemperature(int value) {
		FrostTemperature = value;
	}
	
	public boolean getFrostProtectionIsEnabled() {
		return FrostProtectionIsEnabled;
	}
	
	public void setFrostProtectionIsEnabled(boolean value) {
		FrostProtectionIsEnabled = value;
	}
	
	public int getFirstWarmingDaysleft() {
		return FirstWarmingDaysleft;
	}
	
	public void setFirstWarmingDaysleft(int value) {
		FirstWarmingDaysleft = value;
	}
	
	/**
	 * ErrorCode here starts at Integer.MIN_VALUE, unlike the one in ResendConfirmationEmail, which
	 * reads 0 when absent.
	 */
	public int getErrorCode() {
		return ErrorCode;
	}
	
	public void setErrorCode(int value) {
		ErrorCode = value;
	}
	
	public String getEmail() {
		return Email;
	}
	
	public void setEmail(String value) {
		Email = value;
	}
	
	public boolean getEarlyStartOfHeating() {
		return EarlyStartOfHeating;
	}
	
	public void setEarlyStartOfHeating(boolean value) {
		EarlyStartOfHeating = value;
	}
	
	public boolean getConfirmed() {
		return Confirmed;
	}
	
	public void setConfirmed(boolean value) {
		Confirmed = value;
	}
	
	public int getComfortTemperature() {
		return ComfortTemperature;
	}
	
	public void setComfortTemperature(int value) {
		ComfortTemperature = value;
	}
	
	public int getComfortOverride() {
		return ComfortOverride;
	}
	
	public void setComfortOverride(int value) {
		ComfortOverride = value;
	}
	
	public String getComfortEndTime() {
		return ComfortEndTime;
	}
	
	public void setComfortEndTime(String value) {
		ComfortEndTime = value;
	}
	
	public int getBoostDuration() {
		return BoostDuration;
	}
	
	public void setBoostDuration(int value) {
		BoostDuration = value;
	}
	
	public boolean getAssigned() {
		return Assigned;
	}
	
	/**
	 * setAssigned and setHasBeenAssigned write separate fields, so setting one leaves the other
	 * unchanged.
	 */
	public void setAssigned(boolean value) {
		Assigned = value;
	}
}
