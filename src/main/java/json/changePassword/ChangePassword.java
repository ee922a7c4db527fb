/*
 * Holds a Success flag that Gson fills from the JSON key Success.
 */
package json.changePassword;

public class ChangePassword {

    private boolean Success;

    public boolean getSuccess()
    {
        return Success;
    }

    public void setSuccess(boolean value)
    {
        Success = value;
    }
}
