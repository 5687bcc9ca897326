// Stand-in for the LDAP synchronisation's error.
package psdi.security.ldap;

public class LdapSyncException extends Exception {
	private static final long serialVersionUID = 1L;

	public LdapSyncException(String message) {
		super(message);
	}

	public LdapSyncException(String message, Throwable cause) {
		super(message, cause);
	}
}
