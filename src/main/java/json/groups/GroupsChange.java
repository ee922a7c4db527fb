/*
 * Wrapper whose Groups list Gson fills from the JSON array under the key Groups.
 */
package json.groups;

import java.util.ArrayList;

public class GroupsChange {

	private ArrayList<Groups> Groups;

	public ArrayList<Groups> getGroups() {
		return Groups;
	}

	public void setGroups(ArrayList<Groups> value) {
		Groups = value;
	}

}
