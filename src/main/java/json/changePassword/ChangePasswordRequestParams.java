/*
 * Builds the request parameters for a password change: the session value as a GET string, and the
 * old and new passwords as POST strings. The one-argument constructor adds only the session value.
 */
package json.changePassword;

import java.util.HashMap;

import valdalia.datafetch.IDParam;
import valdalia.datafetch.IDRequestParams;

public class ChangePasswordRequestParams extends IDRequestParams {

    public ChangePasswordRequestParams(String sesIdCreate)
    {
        addParam("sesIdCreate", sesIdCreate, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
    }

    public ChangePasswordRequestParams(String sesIdCreate, String oldPassword, String newPassword){

        addParam("sesIdCreate", sesIdCreate, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
        addParam("OldPassword", oldPassword, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
        addParam("NewPassword", newPassword, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);

    }

    /**
     * Each private accessor must use the same key string as addParam, including the lowercase
     * sesIdCreate beside the capitalized password keys.
     */
    private String getSesIdCreate()
    {
        return (String)getParam("sesIdCreate");
    }

    private void setSesIdCreate(String value)
    {
        setParam("sesIdCreate", value);
    }

    private String getOldPassword()
    {
        return (String)getParam("OldPassword");
    }

    private void setOldPassword(String value)
    {
        setParam("OldPassword", value);
    }

    private String getNewPassword()
    {
        return (String)getParam("NewPassword");
    }

    private void setNewPassword(String value)
    {
        setParam("NewPassword", value);
    }



    @Override
    public void fillValidParams() {

        // Replaces any earlier map; only sesIdCreate, the one GET parameter, is flagged true.
        validParams = new HashMap<String, Boolean>();

        validParams.put("sesIdCreate", true);
        validParams.put("OldPassword", false);
        validParams.put("NewPassword", false);

    }
}
