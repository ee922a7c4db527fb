/*
 * Builds parameters for creating a group: the session id as a GET string, and in the
 * three-argument constructor the group name and color as POST strings.
 */
package json.createGroup;

import java.util.HashMap;

import valdalia.datafetch.IDParam;
import valdalia.datafetch.IDRequestParams;

public class CreateGroupRequestParams extends IDRequestParams {

    public CreateGroupRequestParams(String sessionId)
    {
        addParam("sessionId", sessionId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
    }

    /**
     * Both constructors add sessionId first, so a session-only instance lacks just the two POST
     * keys.
     */
    public CreateGroupRequestParams(String sessionId, String groupName, String groupColor){

        addParam("sessionId", sessionId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
        addParam("GroupName", groupName, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
        addParam("GroupColor", groupColor, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);

    }

    /**
     * Each accessor casts what getParam returns to String, so a non-String stored under the key
     * throws ClassCastException.
     */
    private String getSessionId()
    {
        return (String)getParam("sessionId");
    }

    private void setSessionId(String value)
    {
        setParam("sessionId", value);
    }

    private String getGroupName()
    {
        return (String)getParam("GroupName");
    }

    private void setGroupName(String value)
    {
        setParam("GroupName", value);
    }

    private String getGroupColor()
    {
        return (String)getParam("GroupColor");
    }

    private void setGroupColor(String value)
    {
        setParam("GroupColor", value);
    }



    @Override
    public void fillValidParams() {

        // Rebuilds the map on each call; sessionId, the only GET parameter, is the only key
        // flagged true.
        validParams = new HashMap<String, Boolean>();

        validParams.put("sessionId", true);
        validParams.put("GroupName", false);
        validParams.put("GroupColor", false);

    }
}
