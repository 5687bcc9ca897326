// Stand-in for the LDAP synchronisation's group search settings.
package psdi.security.ldap;

public class GroupSettings {
	private String baseDN;
	private String searchFilter;
	private String searchScope;
	private String[] attributes;

	public GroupSettings(String baseDN, String searchFilter, String searchScope, String[] attributes) {
		this.baseDN = baseDN;
		this.searchFilter = searchFilter;
		this.searchScope = searchScope;
		this.attributes = attributes;
	}

	public String getBaseDN() {
		return baseDN;
	}

	public String getSearchFilter() {
		return searchFilter;
	}

	public String getSearchScope() {
		return searchScope;
	}

	public String[] getAttributeArray() {
		return attributes;
	}
}
