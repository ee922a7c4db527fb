/*
 * Builds the single-parameter request for resending a confirmation email, sending Email by POST
 * with no session parameter.
 */
package json.resendConfirmationEmail;

import java.util.HashMap;

import valdalia.datafetch.IDParam;
import valdalia.datafetch.IDRequestParams;

public class ResendConfirmationEmailRequestParams extends IDRequestParams {
	public ResendConfirmationEmailRequestParams(String Email) {
		addParam("Email", Email, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
	}
	
	private String getEmail() {
		return (String)getParam("Email");
	}
	
	private void setEmail(String value) {
		setParam("Email", value);
	}
	
	@Override
	public void fillValidParams() {
		// Only Email is listed, flagged true; the map is rebuilt on each call.
		validParams = new HashMap<String, Boolean>();
        validParams.put("Email", true);
	}
}
