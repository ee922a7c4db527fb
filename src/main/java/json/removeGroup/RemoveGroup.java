/*
 * Gson-bound holder for one Success flag, false unless the JSON sets it.
 */
package json.removeGroup;

public class RemoveGroup {
	
	private boolean Success;
	
	public boolean getSuccess() {
		return Success;
	}
	
	public void setSuccess(boolean value) {
		Success = value;
	}
}
