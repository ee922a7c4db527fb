/*
 * Builds the request parameters for fetching a user account: one session id, sent as a GET
 * parameter.
 */
package json.userAccount;

import java.util.HashMap;

import valdalia.datafetch.IDParam;
import valdalia.datafetch.IDRequestParams;

public class UserAccountRequestParams extends IDRequestParams {

	public UserAccountRequestParams(String sessionId) {
		
		// The key must match fillValidParams exactly, including case.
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
		// A new map holds only sessionId, the same key the constructor adds.
		validParams = new HashMap<String, Boolean>();
		validParams.put("sessionId",true);
		
	}


}
