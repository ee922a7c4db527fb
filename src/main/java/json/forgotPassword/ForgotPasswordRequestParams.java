/*
 * Builds the forgot-password request parameters: one Email string sent as POST, whose entry
 * fillValidParams registers as false.
 */
package json.forgotPassword;

import java.util.HashMap;

import valdalia.datafetch.IDParam;
import valdalia.datafetch.IDRequestParams;

public class ForgotPasswordRequestParams extends IDRequestParams {

	/**
	 * Adds no parameters; only the other constructor puts Email in.
	 */
	public ForgotPasswordRequestParams() {
	}

	public ForgotPasswordRequestParams(final String Email) {

		addParam("Email", Email, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);

	}

	private String getEmail() {
		return (String) getParam("Email");
	}

	private void setEmail(final String Email) {
		setParam("Email", Email);
	}

	public void fillValidParams() {

		// A new map is made on each call, so any earlier entries are dropped.
		validParams = new HashMap<String, Boolean>();

		validParams.put("Email", false);
	}

}
