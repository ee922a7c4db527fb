/*
 * Holds ErrorCode from JSON; Integer.MIN_VALUE stays when the key is absent.
 */
package json.createAccount;

public class CreateAccount {

    private int ErrorCode = Integer.MIN_VALUE;

    public int getErrorCode()
    {
        return ErrorCode;
    }

    public void setErrorCode(int value)
    {
        ErrorCode = value;
    }
}
