/*
 * Gson-bound holder for one Success flag, false unless the reply sets it.
 */
package json.resendConfirmation;

public class ResendConfirmation {
	
	private boolean Success;
	
	public boolean getSuccess() {
		return Success;
	}
	
	public void setSuccess(boolean value) {
		Success = value;
	}
}
