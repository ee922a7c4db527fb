/*
 * Plain bean with one Success flag, filled and serialized through Gson by ForgotPasswordParser.
 */
package json.forgotPassword;

public class ForgotPassword {

	private boolean Success;

	public boolean getSuccess() {
		return Success;
	}

	public void setSuccess(boolean value) {
		Success = value;
	}

}
