package json.groups;

import java.util.HashMap;

import valdalia.datafetch.IDParam;
import valdalia.datafetch.IDRequestParams;

public class GroupsChangeRequestParams extends IDRequestParams {

	/**
	 * sessionId is the only parameter. It is sent as GET and flagged true in fillValidParams.
	 */
	public GroupsChangeRequestParams(final String sessionId) {

		addParam("sessionId", sessionId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);

	}

	public String getSessionId() {
		return (String) getParam("sessionId");
	}

	public void setSessionId(final String sessionId) {
		setParam("sessionId", sessionId);
	}

	public void fillValidParams() {

		validParams = new HashMap<String, Boolean>();

		validParams.put("sessionId", true);
	}

}
