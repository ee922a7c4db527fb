/*
 * Holds the response's ErrorCode; Gson fills it by field name, leaving 0 if absent.
 */
package json.deleteThermostat;

public class DeleteThermostat {

	private int ErrorCode;

    public int getErrorCode() { return ErrorCode; }
    public void setErrorCode(int ErrorCode) { this.ErrorCode = ErrorCode; }
}
