package json.updateUser;

import java.util.HashMap;

import valdalia.datafetch.IDParam;
import valdalia.datafetch.IDRequestParams;

public class UpdateUserRequestParams extends IDRequestParams {

	public UpdateUserRequestParams(String sessionId, String email, String language) {
		
		// The session id travels as a GET parameter, while Email and Language go as POST
		// parameters. Keys are case-sensitive and must match fillValidParams.
		addParam("sessionId", sessionId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
		addParam("Email", email, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
		addParam("Language", language, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
	}
	
	private String getSessionId()
	{
		return (String)getParam("sessionId");
	}

	private void setSessionId(String sessionId) {
		
		setParam("sessionId",sessionId);
	}

	@Override
	public void fillValidParams() 
	{
		// Builds a fresh map on each call, dropping earlier entries.
		this.validParams = new HashMap<String, Boolean>();
		this.validParams.put("sessionId",true);
		this.validParams.put("Email", true);
		this.validParams.put("Language", true);
	}


}
