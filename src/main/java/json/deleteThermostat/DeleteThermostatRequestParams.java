/*
 * Builds the request parameters for deleting a thermostat: the constructor registers sessionId and
 * serialNumber as string GET parameters, and fillValidParams lists both keys, each marked true.
 * The private accessors read and write the two values through the base class under the same keys.
 */
package json.deleteThermostat;

import java.util.HashMap;

import valdalia.datafetch.IDParam;
import valdalia.datafetch.IDRequestParams;

public class DeleteThermostatRequestParams extends IDRequestParams {
    public  DeleteThermostatRequestParams(String sessionId, String serialNumber) {
        addParam("sessionId", sessionId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
        addParam("serialNumber", serialNumber, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
    }

    private String getSessionId(){ return (String)getParam("sessionId"); }
    private void setSessionId(String value){ setParam("sessionId", value); }

    private String getSerialNumber(){ return (String)getParam("serialNumber"); }
    private void setSerialNumber(String value){ setParam("serialNumber", value); }

    @Override
    public void fillValidParams() {
        validParams = new HashMap<String,Boolean>();
        validParams.put("sessionId", true);
        validParams.put("serialNumber", true);
    }
}
