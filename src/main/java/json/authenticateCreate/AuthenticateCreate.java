/*
 * Carries one parsed result with the same fields as Authenticate; Gson maps each JSON key onto the
 * field of identical capitalized name.
 */
package json.authenticateCreate;

public class AuthenticateCreate {

    private String SessionId;
    /**
     * Left at Integer.MIN_VALUE when the JSON has no RoleType, so callers can tell an absent value
     * from zero.
     */
    private int RoleType = Integer.MIN_VALUE;
    /**
     * NewAccount reads false if the key is missing.
     */
    private boolean NewAccount;
    private String Language;
    /**
     * ErrorCode uses the same Integer.MIN_VALUE absent marker.
     */
    private int ErrorCode = Integer.MIN_VALUE;
    private String Email;

    public String getSessionId() {
        return SessionId;
    }

    public void setSessionId(String SessionId) {
        this.SessionId = SessionId;
    }

    public int getRoleType() {
        return RoleType;
    }

    public void setRoleType(int RoleType) {
        this.RoleType = RoleType;
    }

    public boolean getNewAccount() {
        return NewAccount;
    }

    public void setNewAccount(boolean NewAccount) {
        this.NewAccount = NewAccount;
    }

    public String getLanguage() {
        return Language;
    }

    public void setLanguage(String Language) {
        this.Language = Language;
    }

    public int getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(int ErrorCode) {
        this.ErrorCode = ErrorCode;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String Email) {
        this.Email = Email;
    }
}
