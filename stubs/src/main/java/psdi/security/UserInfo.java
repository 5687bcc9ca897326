// Stand-in for the server framework's user information (who is logged in, language, locale, time zone).
package psdi.security;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

public class UserInfo implements Serializable, Cloneable { // Cloneable
	private final String userName;
	private final String personId;
	private boolean interactive;
	private final ConnectionKey connectionKey;
	private String langCode = "EN";
	private Locale locale = Locale.getDefault();
	private TimeZone timeZone = TimeZone.getDefault();
	private String insertSite;
	private long maxSessionID;

	public UserInfo(String userName, String personId, boolean interactive) {
		this.userName = userName;
		this.personId = personId;
		this.interactive = interactive;
		this.connectionKey = new ConnectionKey(this);
	}

	// a copy sharing the connection, whose flags the copy's user may change
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	private boolean preview;

	/** In preview, changes are checked but not kept. */
	public void setPreview(boolean preview) {
		this.preview = preview;
	}

	public boolean isPreview() {
		return preview;
	}

	private boolean localSession;

	/** The user's e-mail address (none kept here). */
	public String getEmail() {
		return null;
	}

	public void setLocalSession(boolean localSession) {
		this.localSession = localSession;
	}

	public boolean isLocalSession() {
		return localSession;
	}

	public ConnectionKey getConnectionKey() {
		return connectionKey;
	}

	/** The tenant of the user (0: the only tenant; multi-tenancy is off). */
	public int getTenantID() {
		return 0;
	}

	public String getUserName() {
		return userName;
	}

	public String getLoginUserName() {
		return userName;
	}

	public String getLoginID() {
		return userName;
	}

	public String getPersonId() {
		return personId;
	}

	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	public boolean isInteractive() {
		return interactive;
	}

	public String getLangCode() {
		return langCode;
	}

	public void setLangCode(String langCode) {
		this.langCode = langCode;
	}

	public String getCaltype() {
		return "gregorian";
	}

	/** The base currency of the user's organization (organization.basecurrency1): the insert organization's, else the first
	 * organization's; null with no server or none set. */
	public String getBaseCurrency() {
		psdi.server.MXServer server = psdi.server.MXServer.getMXServer();
		if (server == null) {
			return null;
		}
		try (java.sql.PreparedStatement ps = server.getDBManager().getConnection(server.getDBManager().getSystemConnectionKey()).prepareStatement(insertOrg == null
				? "select basecurrency1 from organization order by organizationid" : "select basecurrency1 from organization where orgid = ?")) {
			if (insertOrg != null) {
				ps.setString(1, insertOrg);
			}
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (java.sql.SQLException | java.rmi.RemoteException e) {
			return null;
		}
	}

	public String getDisplayName() {
		return userName;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	/** From a locale name such as "fr_FR" or "fr-FR". */
	public void setLocale(String locale) {
		this.locale = Locale.forLanguageTag(locale.replace('_', '-'));
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = TimeZone.getTimeZone(timeZone);
	}

	public Locale getLocale() {
		return locale;
	}

	// the user's locale for ICU formats
	public com.ibm.icu.util.ULocale getICULocale() {
		return com.ibm.icu.util.ULocale.forLocale(locale == null ? Locale.getDefault() : locale);
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public String getInsertSite() {
		return insertSite;
	}

	public void setInsertSite(String insertSite) {
		this.insertSite = insertSite;
	}

	// the organization new records go to
	private String insertOrg;
	public String getInsertOrg() { return insertOrg; }
	public void setInsertOrg(String insertOrg) { this.insertOrg = insertOrg; }

	public long getMaxSessionID() {
		return maxSessionID;
	}

	// the user as the whoami document shows it
	public void toJSON(com.ibm.json.java.JSONObject jo, boolean lean) {
		String p = lean ? "" : "spi:";
		jo.put(p + "userName", getUserName());
		jo.put(p + "loginID", getLoginID());
		jo.put(p + "personId", getPersonId());
		jo.put(p + "displayName", getDisplayName());
		jo.put(p + "langcode", getLangCode());
	}
}
