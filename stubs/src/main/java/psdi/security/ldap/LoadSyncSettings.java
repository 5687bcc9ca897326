// Stand-in for the LDAP synchronisation's loaded settings of one cron task instance.
package psdi.security.ldap;

public class LoadSyncSettings {
	private final LdapContextSettings ldapContextSettings;
	private final UserSettings userSettings;
	private final GroupSettings groupSettings;

	public LoadSyncSettings(LdapContextSettings ldapContextSettings, UserSettings userSettings, GroupSettings groupSettings) {
		this.ldapContextSettings = ldapContextSettings;
		this.userSettings = userSettings;
		this.groupSettings = groupSettings;
	}

	public LdapContextSettings getLdapContextSettings() {
		return ldapContextSettings;
	}

	public UserSettings getUserSettings() {
		return userSettings;
	}

	public GroupSettings getGroupSettings() {
		return groupSettings;
	}
}
