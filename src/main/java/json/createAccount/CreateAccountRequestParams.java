/*
 * Builds the POST parameters for creating an account: email, password and language as strings, the
 * Celsius and inactive flags as booleans, and the role as an int. The no-argument constructor adds
 * nothing. fillValidParams flags every key false, whereas the other request classes here flag
 * their session key true.
 */
package json.createAccount;

import java.util.HashMap;

import valdalia.datafetch.IDParam;
import valdalia.datafetch.IDRequestParams;

public class CreateAccountRequestParams extends IDRequestParams {

    public CreateAccountRequestParams()
    {

    }

    public CreateAccountRequestParams(String authMail, String authPass, String language, boolean tempUnitIsCelsius, int roleType, boolean inactive){

        addParam("Email", authMail, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
        addParam("Password", authPass, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
        addParam("Language", language, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
        addParam("TempUnitIsCelsius", tempUnitIsCelsius, IDParam.IDParamType.BOOL, IDParam.IDParamRequestType.POST);
        addParam("RoleType", roleType, IDParam.IDParamType.INT, IDParam.IDParamRequestType.POST);
        addParam("Inactive", inactive, IDParam.IDParamType.BOOL, IDParam.IDParamRequestType.POST);

    }

    /**
     * Keys differ from the argument names: authMail is stored under Email and authPass under
     * Password.
     */
    private String getAuthMail()
    {
        return (String)getParam("Email");
    }

    private void setAuthMail(String value)
    {
        setParam("Email", value);
    }

    private String getAuthPass()
    {
        return (String)getParam("Password");
    }

    private void setAuthPass(String value)
    {
        setParam("Password", value);
    }

    private String getLanguage()
    {
        return (String)getParam("Language");
    }

    private void setLanguage(String value)
    {
        setParam("Language", value);
    }

    /**
     * Casts to Boolean and then unboxes, so a null from getParam throws NullPointerException and
     * any other stored type throws ClassCastException.
     */
    private boolean getTempUnitIsCelsius()
    {
        return (Boolean)getParam("TempUnitIsCelsius");
    }

    private void setTempUnitIsCelsius(boolean value)
    {
        setParam("TempUnitIsCelsius", value);
    }

    private int getRoleType()
    {
        // Same cast-and-unbox rule as the Boolean getters, with Integer.
        return (Integer)getParam("RoleType");
    }

    private void setRoleType(int value)
    {
        setParam("RoleType", value);
    }

    private boolean getInactive()
    {
        return (Boolean)getParam("Inactive");
    }

    private void setInactive(boolean value)
    {
        setParam("Inactive", value);
    }

    @Override
    public void fillValidParams() {

        // A new map is built on each call, so earlier entries are dropped.
        validParams = new HashMap<String, Boolean>();

        validParams.put("Email", false);
        validParams.put("Password", false);
        validParams.put("Language", false);
        validParams.put("TempUnitIsCelsius", false);
        validParams.put("RoleType", false);
        validParams.put("Inactive",false);

    }
}
