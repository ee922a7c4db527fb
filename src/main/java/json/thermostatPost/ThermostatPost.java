/*
 * Gson target for a reply's Success flag, which stays false when the key is absent.
 */
package json.thermostatPost;

public class ThermostatPost
{
    private boolean Success;

    public boolean getSuccess() {
        return Success;
    }

    public void setSuccess(boolean success) {
        Success = success;
    }
}
