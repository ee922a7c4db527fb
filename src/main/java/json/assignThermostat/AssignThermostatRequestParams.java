/*
 * Builds the parameters for one request: a sessionId sent as a GET string and, with the second
 * constructor, a SerialNumbers value sent as POST JSON. fillValidParams puts sessionId as true and
 * SerialNumbers as false in validParams.
 */
package json.assignThermostat;

import java.util.HashMap;

import valdalia.datafetch.IDParam;
import valdalia.datafetch.IDRequestParams;

public class AssignThermostatRequestParams extends IDRequestParams {

    public AssignThermostatRequestParams(String sessionId) {
        addParam("sessionId", sessionId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
    }

    public AssignThermostatRequestParams(String sessionId, String serialnumberList){
        addParam("sessionId", sessionId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
        // The serial number list is stored as the given String under the JSON type, so it should
        // already be JSON text.
        addParam("SerialNumbers", serialnumberList,IDParam.IDParamType.JSON,IDParam.IDParamRequestType.POST);
    }

    private String getSessionId() {
        return (String) getParam("sessionId");
    }

    private void setSessionId(String sessionId) {
        setParam("sessionId", sessionId);
    }

    private String getSerialListJson(){
        return (String)getParam("SerialNumbers");
    }

    private void setSerialListJson(String serialListJson){
        setParam("SerialNumbers",serialListJson);
    }

    @Override
    public void fillValidParams() {
        // A fresh map replaces any earlier one on each call.
        validParams = new HashMap<String, Boolean>();
        validParams.put("sessionId", true);
        validParams.put("SerialNumbers", false);
    }
}
