/*
 * Builds the parameters for a thermostat update request. Each value is added under a fixed key,
 * with a value type and a GET or POST placement. In both constructors sessionId and serialNumber
 * are placed as GET and every other setting as POST. The short constructor adds three keys and the
 * long one adds twenty; fillValidParams lists the same twenty keys and marks only the first three
 * true. The private accessors read and write through getParam and setParam using those same keys.
 */
package json.thermostatPost;

import java.util.HashMap;

import valdalia.datafetch.IDParam;
import valdalia.datafetch.IDRequestParams;

public class ThermostatPostRequestParams extends IDRequestParams
{
    /**
     * Adds only the three params that fillValidParams marks true. The vacation flag is the only
     * setting this request carries.
     */
    public ThermostatPostRequestParams(boolean vacationEnabled, String sessionId, String serialNumber)
    {
        addParam("VacationEnabled", vacationEnabled, IDParam.IDParamType.BOOL, IDParam.IDParamRequestType.POST);
        addParam("sessionId", sessionId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
        addParam("serialNumber", serialNumber, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
    }


    /**
     * Adds all twenty keys, each argument stored as given. No range or format check happens here,
     * so the temperatures, day strings and schedule text go through unchanged.
     */
    public ThermostatPostRequestParams(
                            boolean vacationEnabled,
                            String sessionId,
                            String serialNumber,
                            int regulationMode,
                            String vacationBeginDay,
                            String vacationEndDay,
                            int vacationTemperature,
                            int comfortTemperature,
                            String comfortEndTime,
                            int comfortOverride,
                            int boostDuration,
                            int manualTemperature,
                            int frostTemperature,
                            String roomName,
                            int iconId,
                            int selectedSchedule,
                            String scheduleJson,
                            int noSensorPwmIndex,
                            int boostFloorTemp,
                            int boostRoomTemp)
    {
        // These are the same three calls as the short constructor, so both constructors give these
        // keys the same types and placement.
        addParam("VacationEnabled", vacationEnabled, IDParam.IDParamType.BOOL, IDParam.IDParamRequestType.POST);
        addParam("sessionId", sessionId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
        addParam("serialNumber", serialNumber, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
        // The int settings are tagged INT and come straight from primitive arguments, so this
        // constructor cannot leave any of them unset.
        addParam("RegulationMode", regulationMode, IDParam.IDParamType.INT, IDParam.IDParamRequestType.POST);
        // The vacation days, and ComfortEndTime below, are tagged STRING, so their format is
        // whatever text the caller passes.
        addParam("VacationBeginDay", vacationBeginDay, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
        addParam("VacationEndDay", vacationEndDay, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
        addParam("VacationTemperature", vacationTemperature, IDParam.IDParamType.INT, IDParam.IDParamRequestType.POST);
        addParam("ComfortTemperature", comfortTemperature, IDParam.IDParamType.INT, IDParam.IDParamRequestType.POST);
        addParam("ComfortEndTime", comfortEndTime, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
        addParam("ComfortOverride", comfortOverride, IDParam.IDParamType.INT, IDParam.IDParamRequestType.POST);
        addParam("BoostDuration", boostDuration, IDParam.IDParamType.INT, IDParam.IDParamRequestType.POST);
        addParam("ManualTemperature", manualTemperature, IDParam.IDParamType.INT, IDParam.IDParamRequestType.POST);
        addParam("FrostTemperature", frostTemperature, IDParam.IDParamType.INT, IDParam.IDParamRequestType.POST);
        // The key is "Room", not the argument name roomName. Accessors and fillValidParams use the
        // same key.
        addParam("Room", roomName, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
        addParam("IconId", iconId, IDParam.IDParamType.INT, IDParam.IDParamRequestType.POST);
        addParam("SelectedSchedule", selectedSchedule, IDParam.IDParamType.INT, IDParam.IDParamRequestType.POST);
        // The schedule is passed as text but tagged JSON rather than STRING, so the caller
        // supplies JSON that is already serialized. Its key is Schedules, and getScheduleJson and
        // setScheduleJson use that key too.
        addParam("Schedules", scheduleJson, IDParam.IDParamType.JSON, IDParam.IDParamRequestType.POST);
        // The last three keys are added here and are listed with false in fillValidParams.
        addParam("NoSensorPwmIndex", noSensorPwmIndex, IDParam.IDParamType.INT, IDParam.IDParamRequestType.POST);
        addParam("BoostFloorTemp", boostFloorTemp, IDParam.IDParamType.INT, IDParam.IDParamRequestType.POST);
        addParam("BoostRoomTemp", boostRoomTemp, IDParam.IDParamType.INT, IDParam.IDParamRequestType.POST);
    }

    /**
     * Each getter casts the stored object back to its argument type. After the short constructor
     * only the first three keys exist, so the other getters read keys this instance never added.
     */
    private boolean getVacationEnabled(){ return (boolean)getParam("VacationEnabled"); }
    private void setVacationEnabled(boolean vacationEnabled){setParam("VacationEnabled", vacationEnabled);}

    private String getSessionId(){ return (String)getParam("sessionId"); }
    private void setSessionId(String sessionId){
        setParam("sessionId", sessionId);
    }

    private String getSerialNumber(){ return (String)getParam("serialNumber");}
    private void setSerialNumber(String serialNumber){  setParam("serialNumber", serialNumber); }

    private int getRegulationMode(){ return (int)getParam("RegulationMode"); }
    private void setRegulationMode(int regulationMode){ setParam("RegulationMode", regulationMode); }

    private String getVacationBeginDay(){ return (String)getParam("VacationBeginDay"); }
    private void setVacationBeginDay(String vacationBeginDay){ setParam("VacationBeginDay", vacationBeginDay); }

    private String getVacationEndDay(){ return (String)getParam("VacationEndDay"); }
    private void setVacationEndDay(String vacationEndDay){ setParam("VacationEndDay", vacationEndDay); }

    private int getVacationTemperature(){ return (int)getParam("VacationTemperature"); }
    private void setVacationTemperature(int vacationTemperature){ setParam("VacationTemperature", vacationTemperature); }

    private int getComfortTemperature(){ return (int) getParam("ComfortTemperature"); }
    private void setComfortTemperature(int comfortTemperature){ setParam("ComfortTemperature", comfortTemperature); }

    private String getComfortEndTime(){ return (String) getParam("ComfortEndTime"); }
    private void setComfortEndTime(String comfortEndTime){ setParam("ComfortEndTime", comfortEndTime); }

    private int getComfortOverride(){ return (int) getParam("ComfortOverride"); }
    private void setComfortOverride(int comfortOverride){ setParam("ComfortOverride", comfortOverride); }

    private int getBoostDuration(){ return (int) getParam("BoostDuration"); }
    private void setBoostDuration(int boostDuration){ setParam("BoostDuration", boostDuration); }

    private int getManualTemperature(){ return (int) getParam("ManualTemperature"); }
    private void setManualTemperature(int manualTemperature){ setParam("ManualTemperature", manualTemperature); }

    private int getFrostTemperature(){ return (int) getParam("FrostTemperature"); }
    private void setFrostTemperature(int frostTemperature){ setParam("FrostTemperature", frostTemperature); }

    private String getRoom(){ return (String) getParam("Room"); }
    private void setRoom(String roomName){ setParam("Room", roomName);}

    private int getIconId(){ return (int) getParam("IconId"); }
    private void setIconId(int iconId){ setParam("IconId", iconId); }

    private int getSelectedSchedule(){ return (int) getParam("SelectedSchedule"); }
    private void setSelectedSchedule(int selectedSchedule){ setParam("SelectedSchedule", selectedSchedule); }

    private String getScheduleJson(){ return (String) getParam("Schedules"); }
    private void setScheduleJson(String scheduleJson){ setParam("Schedules", scheduleJson); }


    @Override
    public void fillValidParams()
    {
        // A fresh map is built on every call. Each key must match its addParam key exactly,
        // including case, such as lowercase sessionId beside capitalised VacationEnabled.
        validParams = new HashMap<>();

        validParams.put("VacationEnabled", true);
        validParams.put("sessionId", true);
        validParams.put("serialNumber", true);

        // The seventeen settings that only the long constructor adds are all marked false.
        validParams.put("RegulationMode", false);
        validParams.put("VacationBeginDay", false);
        validParams.put("VacationEndDay", false);
        validParams.put("VacationTemperature", false);
        validParams.put("ComfortTemperature", false);
        validParams.put("ComfortEndTime", false);
        validParams.put("ComfortOverride", false);
        validParams.put("BoostDuration", false);
        validParams.put("ManualTemperature", false);
        validParams.put("FrostTemperature", false);
        validParams.put("Room", false);
        validParams.put("IconId", false);
        validParams.put("SelectedSchedule", false);
        validParams.put("Schedules", false);
        validParams.put("NoSensorPwmIndex", false);
        validParams.put("BoostFloorTemp", false);
        validParams.put("BoostRoomTemp", false);
    }
}
