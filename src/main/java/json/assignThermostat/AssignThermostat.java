/*
 * Holds one parsed error code, which stays Integer.MIN_VALUE when the JSON has no ErrorCode.
 */
package json.assignThermostat;

public class AssignThermostat {

    private int ErrorCode = Integer.MIN_VALUE;

    public int getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(int ErrorCode) {
        this.ErrorCode = ErrorCode;
    }

}
