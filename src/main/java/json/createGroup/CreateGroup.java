/*
 * Holds a group-creation result that Gson reads from the JSON keys GroupName, Success and GroupId,
 * matching each key to the field of the same exact name.
 */
package json.createGroup;

public class CreateGroup {

    private String GroupName;
    private boolean Success;
    /**
     * Stays Integer.MIN_VALUE when the JSON has no GroupId.
     */
    private int GroupId = Integer.MIN_VALUE;

    public boolean getSuccess()
    {
        return Success;
    }

    public void setSuccess(boolean value)
    {
        Success = value;
    }

    public String getGroupName()
    {
        return GroupName;
    }

    public void setGroupName(String value)
    {
        GroupName = value;
    }

    public int getGroupId()
    {
        return GroupId;
    }

    public void setGroupId(int value)
    {
        GroupId = value;
    }
}
