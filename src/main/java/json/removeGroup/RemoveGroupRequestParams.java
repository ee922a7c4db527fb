/*
 * Builds the request parameters for removing a group: sessionId goes as a GET parameter and, in
 * the two-argument form, an integer GroupId goes by POST.
 */
package json.removeGroup;

import java.util.HashMap;

import valdalia.datafetch.IDParam;
import valdalia.datafetch.IDRequestParams;

public class RemoveGroupRequestParams extends IDRequestParams {
	public RemoveGroupRequestParams(String sessionId) {
		addParam("sessionId", sessionId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
	}
	
	public RemoveGroupRequestParams(String sessionId, int groupId) {
		addParam("sessionId", sessionId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
		addParam("GroupId", groupId, IDParam.IDParamType.INT, IDParam.IDParamRequestType.POST);
	}
	
	private String getSessionId() {
		return (String)getParam("sessionId");
	}
	
	private void setSessionId(String value) {
		setParam("sessionId", value);
	}
	
	private int getGroupId() {
		// The cast unboxes the stored value, so anything other than an Integer under GroupId fails
		// with ClassCastException.
		return (Integer)getParam("GroupId");
	}
	
	private void setGroupId(int value) {
		setParam("GroupId", value);
	}
	
	@Override
	public void fillValidParams() {
		// A fresh map replaces any earlier one on every call, and its keys match the names given
		// to addParam.
		validParams = new HashMap<String, Boolean>();
        validParams.put("sessionId", true);
        validParams.put("GroupId", false);
	}
}
