/*
 * Holds the parameters for a group-thermostats request. sessionId is always added as a GET
 * parameter; the three-argument constructor also adds GroupId and the serial-number list as POST
 * values. fillValidParams rebuilds the validity map with sessionId true and the other two false.
 */
package json.groupThermostats;

import java.util.HashMap;

import valdalia.datafetch.IDParam;
import valdalia.datafetch.IDRequestParams;

public class GroupThermostatsRequestParams extends IDRequestParams {

	/**
	 * Adds only sessionId, leaving GroupId and SerialNumbers out.
	 */
	public GroupThermostatsRequestParams(final String sessionId) {

		addParam("sessionId", sessionId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);

	}

	public GroupThermostatsRequestParams(final String sessionId, final int GroupId, final String SerialListJson) {

		addParam("sessionId", sessionId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);

		// The int is boxed to Integer here; getGroupId casts it back and unboxes it.
		addParam("GroupId", GroupId, IDParam.IDParamType.INT, IDParam.IDParamRequestType.POST);

		// The serial numbers go in as one pre-encoded JSON string typed JSON, stored under
		// SerialNumbers rather than the argument's name.
		addParam("SerialNumbers", SerialListJson, IDParam.IDParamType.JSON, IDParam.IDParamRequestType.POST);

	}

	private String getSessionId() {
		return (String) getParam("sessionId");
	}

	private void setSessionId(final String sessionId) {
		setParam("sessionId", sessionId);
	}

	private int getGroupId() {
		// If getParam gives null, as after the one-argument constructor, the unboxing throws
		// NullPointerException.
		return (Integer) getParam("GroupId");
	}

	private void setGroupId(final int GroupId) {
		setParam("GroupId", GroupId);
	}

	// JSON-encoded list of serial numbers
	private String getSerialListJson() {
		return (String) getParam("SerialNumbers");
	}

	private void setSerialListJson(final String SerialListJson) {
		setParam("SerialNumbers", SerialListJson);
	}

	public void fillValidParams() {

		// A fresh map each call drops any earlier entries.
		validParams = new HashMap<String, Boolean>();

		validParams.put("sessionId", true);
		validParams.put("GroupId", false);
		validParams.put("SerialNumbers", false);

	}

}
