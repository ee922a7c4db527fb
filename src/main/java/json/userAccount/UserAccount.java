/*
 * Plain data holder that Gson maps to and from account JSON, whose keys must match these
 * capitalised field names.
 */
package json.userAccount;

public class UserAccount {
			
	private String Email;
	private boolean Inactive;
	private String Language;
	private String Password;
	private boolean TempUnitIsCelsius;
	/**
	 * Gson builds this class through its no-argument constructor, so a RoleType absent from the
	 * JSON keeps Integer.MIN_VALUE, which sets it apart from a real role of 0.
	 */
	private int RoleType = Integer.MIN_VALUE;
	
	public boolean getTempUnitIsCelsius() {
		return TempUnitIsCelsius;
	}
	public void setTempUnitIsCelsius(boolean tempUnitIsCelsius) {
		TempUnitIsCelsius = tempUnitIsCelsius;
	}

	public int getRoleType() {
		return RoleType;
	}
	public void setRoleType(int roleType) {
		RoleType = roleType;
	}
	public String getPassword() {
		return Password;
	}
	public void setPassword(String password) {
		Password = password;
	}
	public String getLanguage() {
		return Language;
	}
	public void setLanguage(String language) {
		Language = language;
	}
	public boolean getInactive() {
		return Inactive;
	}
	public void setInactive(boolean inactive) {
		Inactive = inactive;
	}
	public String getEmail() {
		return Email;
	}
	public void setEmail(String email) {
		Email = email;
	}
}
