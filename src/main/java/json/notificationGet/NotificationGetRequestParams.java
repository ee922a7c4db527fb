/*
 * Holds two GET parameters, the session id and a sequence number, and fillValidParams flags both
 * true.
 */
package json.notificationGet;

import java.util.HashMap;

import valdalia.datafetch.IDParam;
import valdalia.datafetch.IDRequestParams;

public class NotificationGetRequestParams extends IDRequestParams {

	public NotificationGetRequestParams(final String sessionId, final int sequencenr) {

		addParam("sessionId", sessionId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);

		// The int is boxed to Integer; getSequencenr casts and unboxes it, which throws
		// NullPointerException if getParam gives null.
		addParam("sequencenr", sequencenr, IDParam.IDParamType.INT, IDParam.IDParamRequestType.GET);

	}

	public String getSessionId() {
		return (String) getParam("sessionId");
	}

	public void setSessionId(final String sessionId) {
		setParam("sessionId", sessionId);
	}

	public int getSequencenr() {
		return (Integer) getParam("sequencenr");
	}

	public void setSequencenr(final int sequencenr) {
		setParam("sequencenr", sequencenr);
	}

	public void fillValidParams() {

		// Builds a new map on each call, so earlier entries are discarded.
		validParams = new HashMap<String, Boolean>();

		validParams.put("sessionId", true);
		validParams.put("sequencenr", true);

	}

}
