/*
 * Builds the request parameters for fetching unassigned thermostats: a single session id, sent as
 * a GET parameter.
 */
package json.unassignedThermostats;

import java.util.HashMap;

import valdalia.datafetch.IDParam;
import valdalia.datafetch.IDRequestParams;

public class UnassignedThermostatsRequestParams extends IDRequestParams {

	public UnassignedThermostatsRequestParams(String sessionId) {
		
		// The key must match the spelling registered in fillValidParams.
		addParam("sessionId", sessionId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
	}
	
	private String getSessionId()
	{
		return (String)getParam("sessionId");
	}

	@SuppressWarnings("unused")
	private void setSessionId(String sessionId) {
		
		setParam("sessionId",sessionId);
	}

	@Override
	public void fillValidParams() {
		// Replaces the map on each call, so only the sessionId key is registered, with the same
		// spelling the constructor uses.
		validParams = new HashMap<String, Boolean>();
		validParams.put("sessionId",true);
		
	}


}
