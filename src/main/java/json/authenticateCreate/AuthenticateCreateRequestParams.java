/*
 * Builds the parameters for one request from authMail and authPass, both sent as GET strings and
 * both set true in validParams.
 */
package json.authenticateCreate;

import java.util.HashMap;

import valdalia.datafetch.IDParam;
import valdalia.datafetch.IDRequestParams;

public class AuthenticateCreateRequestParams extends IDRequestParams {

    public AuthenticateCreateRequestParams(String authMail, String authPass) {
        addParam("authMail", authMail, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
        addParam("authPass", authPass, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
    }

    /**
     * Returns the stored value cast back to String, matching how the constructor added it.
     */
    private String getAuthMail() {
        return (String) getParam("authMail");
    }

    private void setAuthMail(String authMail) {
        setParam("authMail", authMail);
    }

    private String getAuthPass() {
        return (String) getParam("authPass");
    }

    private void setAuthPass(String authPass) {
        setParam("authPass", authPass);
    }

    @Override
    public void fillValidParams() {
        // Each call swaps in a new map holding only these two keys.
        validParams = new HashMap<String, Boolean>();
        validParams.put("authMail", true);
        validParams.put("authPass", true);
    }
}
