/*
 * Holds the request parameters for fetching thermostat data: only the session id, as a GET string.
 */
package json.thermostatGet;

import java.util.HashMap;

import valdalia.datafetch.IDParam;
import valdalia.datafetch.IDRequestParams;

public class ThermostatGetRequestParams extends IDRequestParams
{

    public ThermostatGetRequestParams(String sessionId)
    {
        addParam("sessionId", sessionId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
    }


    private String getSessionId(){
        return (String)getParam("sessionId");
    }

    private void setSessionId(String sessionId){
        setParam("sessionId", sessionId);
    }

    @Override
    public void fillValidParams()
    {
        // The map is rebuilt on every call, and its key must equal the key passed to addParam in
        // the constructor.
        validParams = new HashMap<>();

        validParams.put("sessionId", true);
    }
}
