/*
 * Builds the request parameters for editing a group. The five-argument constructor sends sessionId
 * as a GET parameter and the group's id, name, away flag and colour as POST parameters; the
 * one-argument constructor registers only sessionId. fillValidParams marks sessionId true and the
 * four POST keys false, matching the split between the two constructors.
 */
package json.editGroup;

import java.util.HashMap;

import valdalia.datafetch.IDParam;
import valdalia.datafetch.IDRequestParams;

public class EditGroupRequestParams extends IDRequestParams {
    public EditGroupRequestParams(String sessionId, int groupId, String groupName, boolean awayMode, String groupColor) {
        addParam("sessionId", sessionId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
        // The int is autoboxed to Integer and tagged INT, so getGroupId casts it back to Integer.
        addParam("GroupId", groupId, IDParam.IDParamType.INT, IDParam.IDParamRequestType.POST);
        addParam("GroupName", groupName, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
        addParam("AwayMode", awayMode, IDParam.IDParamType.BOOL, IDParam.IDParamRequestType.POST);
        addParam("GroupColor", groupColor, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
    }

    public EditGroupRequestParams(String sessionId) {
        addParam("sessionId", sessionId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
    }

    private String getSessionId() {
        return (String) getParam("sessionId");
    }

    private void setSessionId(String value) {
        setParam("sessionId", value);
    }

    private int getGroupId() {
        // The cast unboxes, so a null from getParam throws NullPointerException here; the same
        // holds for getAwayMode.
        return (Integer) getParam("GroupId");
    }

    private void setGroupId(int value) {
        setParam("GroupId", value);
    }

    private String getGroupName() {
        return (String) getParam("GroupName");
    }

    private void setGroupName(String value) {
        setParam("GroupName", value);
    }

    private boolean getAwayMode() {
        return (Boolean) getParam("AwayMode");
    }

    private void setAwayMode(boolean value) {
        setParam("AwayMode", value);
    }

    private String getGroupColor() {
        return (String) getParam("GroupColor");
    }

    private void setGroupColor(String value) {
        setParam("GroupColor", value);
    }

    @Override
    public void fillValidParams() {
        validParams = new HashMap<String,Boolean>();
        validParams.put("sessionId", true);
        // The keys marked false here are exactly those the one-argument constructor omits.
        validParams.put("GroupId", false);
        validParams.put("GroupName", false);
        validParams.put("AwayMode", false);
        validParams.put("GroupColor", false);
    }
}
