/*
 * Holds the deletion response's Success flag; Gson fills it by field name.
 */
package json.deleteAccount;

public class DeleteAccount {

	private boolean Success;
	
	public boolean getSuccess(){ return Success; }
	public void setSuccess(boolean value){ Success = value; }
}
