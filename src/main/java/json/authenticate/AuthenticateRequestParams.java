/*
 * Builds the parameters for one request from an email and a password, both sent as GET strings and
 * both set true in validParams.
 */
package json.authenticate;

import java.util.HashMap;

import valdalia.datafetch.IDParam;
import valdalia.datafetch.IDRequestParams;

public class AuthenticateRequestParams extends IDRequestParams {

    public AuthenticateRequestParams(String email, String password) {
        addParam("email", email, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
        addParam("password", password, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
    }

    /**
     * The cast holds because the constructor stored both values as Strings.
     */
    private String getEmail() {
        return (String) getParam("email");
    }

    private void setEmail(String email) {
        setParam("email", email);
    }

    private String getPassword() {
        return (String) getParam("password");
    }

    private void setPassword(String password) {
        setParam("password", password);
    }

    @Override
    public void fillValidParams() {
        // A new map on each call leaves exactly these two keys.
        validParams = new HashMap<String, Boolean>();
        validParams.put("email", true);
        validParams.put("password", true);
    }
}
