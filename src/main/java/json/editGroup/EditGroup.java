/*
 * Holds the group-edit response's Success flag; Gson leaves it false if absent.
 */
package json.editGroup;

public class EditGroup {

	private boolean Success;
	
	public boolean getSuccess(){ return Success; }
	public void setSuccess(boolean value){ Success = value; }
}
