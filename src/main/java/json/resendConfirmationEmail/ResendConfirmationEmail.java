/*
 * Gson-bound holder for one integer ErrorCode, 0 unless the reply sets it.
 */
package json.resendConfirmationEmail;

public class ResendConfirmationEmail {
	
	private int ErrorCode;
	
	public int getErrorCode() {
		return ErrorCode;
	}
	
	public void setErrorCode(int value) {
		ErrorCode = value;
	}
}
