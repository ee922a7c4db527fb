/*
 * Builds the request parameters for fetching energy usage. The constructor registers seven string
 * values (session, serial number, view, date, calc, history and weekstart), all as GET parameters
 * in that order, and fillValidParams marks every one of those keys true. The private getters and
 * setters look each value up in the base class by the same key and cast it to String.
 */
package json.energyUsageGet;

import java.util.HashMap;

import valdalia.datafetch.IDParam;
import valdalia.datafetch.IDRequestParams;

//sessionId: String
//serialNumber: String
//view: String
//date: String
//calc: String
//history: String
//weekstart: String

public class EnergyUsageGetRequestParams extends IDRequestParams {

    /**
     * No argument is checked here; each string, null included, is handed to addParam unchanged.
     */
    public EnergyUsageGetRequestParams(String sessionId, String serialNumber, String view, String date, String calc, String history, String weekstart) {
        addParam("sessionId", sessionId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
        addParam("serialNumber", serialNumber, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
        addParam("view", view, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
        addParam("date", date, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
        addParam("calc", calc, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
        addParam("history", history, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
        // weekstart is all lowercase. Its key here, in getParam and in fillValidParams must stay
        // identical.
        addParam("weekstart", weekstart, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
    }

    /**
     * Each cast to String relies on the stored value being a string, which holds for the values
     * set by the constructor and by these setters.
     */
    private String getSessionId(){ return (String)getParam("sessionId"); }
    private void setSessionId(String value){ setParam("sessionId", value); }

    private String getSerialNumber(){ return (String)getParam("serialNumber"); }
    private void setSerialNumber(String value){ setParam("serialNumber", value); }

    private String getView(){ return (String)getParam("view"); }
    private void setView(String value){ setParam("view", value); }

    private String getDate(){ return (String)getParam("date"); }
    private void setDate(String value){ setParam("date", value); }

    private String getCalc(){ return (String)getParam("calc"); }
    private void setCalc(String value){ setParam("calc", value); }

    private String getHistory(){ return (String)getParam("history"); }
    private void setHistory(String value){ setParam("history", value); }

    private String getWeekstart(){ return (String)getParam("weekstart"); }
    private void setWeekstart(String value){ setParam("weekstart", value); }

    @Override
    public void fillValidParams() {
        // Assigns a fresh HashMap on each call, so repeated calls do not accumulate entries; the
        // seven keys match those passed to addParam.
        validParams = new HashMap<String, Boolean>();
        validParams.put("sessionId", true);
        validParams.put("serialNumber", true);
        validParams.put("view", true);
        validParams.put("date", true);
        validParams.put("calc", true);
        validParams.put("history", true);
        validParams.put("weekstart", true);
    }
}
