package com.ibm.tivoli.maximo.mfmail;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.security.SecureRandom;
import java.util.HashSet;

import psdi.common.commtmplt.CommTemplateRemote;
import psdi.common.emailstner.InboundCommRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.workflow.WFAssignment;
import psdi.workflow.WFAssignmentRemote;
import psdi.workflow.WFInstanceRemote;

/** Helpers of the workflow e-mail sender: users, assignments, templates and the pieces placed in a mail. */
public class MfMailUtility {
	/**
	 * Shared by all instances; it gives the random part of the security string.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();
	private final MXLogger logger;

	public MfMailUtility(MXLogger logger) {
		this.logger = logger;
	}

	/** Mails an error to the administrator address (mxe.adminEmail), subject the given key; logs it when none is set. */
	public void sendErrorMailToAdmin(String message, String key) throws MXException, RemoteException {
		String admin = MXServer.getMXServer().getProperty("mxe.adminEmail");
		if (admin == null || admin.trim().isEmpty()) {
			logger.error(key + ": " + message);
			return;
		}
		// The administrator address is both recipient and sender.
		MXServer.sendEMail(admin.trim(), admin.trim(), key, message);
	}

	/** The device class the mail is written for (1 short, 2 value list): no per-user setting is kept, the default holds. */
	public int getDeviceClassFromUser(UserInfo ui, MfMailGlobalInfo gi, int defaultDeviceClass) {
		return defaultDeviceClass;
	}

	public boolean isActiveAssignment(WFAssignment assign) throws MXException, RemoteException {
		// Compared ignoring case, so "active" counts too.
		return "ACTIVE".equalsIgnoreCase(assign.getString("ASSIGNSTATUS"));
	}

	/** An unguessable id of the mail, which a reply must carry back (LSNRIDVALUE). */
	public String getSecurityString(MboRemote targetMbo, MboRemote trackEntry, String mailOfPerson) throws MXException, RemoteException {
		// Base 36 of the unique id, a dash, then a random long in base 36. The mask clears the
		// sign bit, so no minus sign appears. Id 1295 gives "zz-" followed by the random part.
		return Long.toString(targetMbo.getUniqueIDValue(), 36) + "-" + Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36);
	}

	/** The format of the mail: 2 HTML (device class 1 asked for HTML), 1 text. */
	public int exFormatFromDevice(int deviceClass, boolean html) {
		// Class 1 without HTML, and every other class, gives text.
		return deviceClass == 1 && html ? 2 : 1;
	}

	public String getSenderFromTemplate(CommTemplateRemote template) throws MXException, RemoteException {
		return template.getString("SENDFROM");
	}

	/** Mails are HTML when mxe.email.content.type is text/html. */
	public boolean isMailHTML() throws RemoteException {
		String t = MXServer.getMXServer().getProperty("mxe.email.content.type");
		return t != null && t.trim().equalsIgnoreCase("text/html");
	}

	/** Fills the communication log from the template: sender, subject and message. */
	public void copyFromTemplatePostResolve(MboRemote commLog, CommTemplateRemote template, MboRemote assign) throws MXException, RemoteException {
		// Overwrites sender, subject and message; the assignment is not used.
		commLog.setValue("SENDFROM", template.getString("SENDFROM"), 11L);
		commLog.setValue("SUBJECT", template.getString("SUBJECT"), 11L);
		commLog.setValue("MESSAGE", template.getString("MESSAGE"), 11L);
	}

	/** Puts the guidance text (message mfmail#guidanceWF) at @@GUIDANCE@@; null when the message has no such place. */
	public String insertGuidanceWF(String msg, int deviceClass, UserInfo ui, MfMailGlobalInfo gi) {
		// A null message counts as having no place.
		int ix = msg == null ? -1 : msg.indexOf("@@GUIDANCE@@");
		if (ix < 0) {
			return null;
		}
		psdi.util.Message m = MXServer.getMXServer().getMaxMessageCache().getMessage("mfmail", "guidanceWF", ui);
		// A missing message puts nothing at the place. Only the first @@GUIDANCE@@ is replaced:
		// "a@@GUIDANCE@@b" with guidance "G" gives "aGb".
		String text = m == null || m.getMessage() == null ? "" : m.getMessage();
		return msg.substring(0, ix) + text + msg.substring(ix + "@@GUIDANCE@@".length());
	}

	/** Puts the work order's tasks (task id - description) at @@TASKLIST@@; null when the message has no such place. */
	public String insertTaskList(String msg, MboRemote wo, UserInfo ui) throws MXException, RemoteException {
		int ix = msg == null ? -1 : msg.indexOf("@@TASKLIST@@");
		if (ix < 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// Bound to the work order's wonum and siteid. Tasks come in task id order, each ending in
		// "<br>".
		MboSetRemote tasks = wo.getMboSet("$mfmailtasks", "WORKORDER", "parent = :wonum and siteid = :siteid and istask = 1");
		tasks.setOrderBy("taskid");
		MboRemote t;
		for (int i = 0; (t = tasks.getMbo(i)) != null; i++) {
			sb.append(t.getString("TASKID")).append(" - ").append(t.getString("DESCRIPTION")).append("<br>");
		}
		// A work order without tasks leaves the place empty, not null. Only the first @@TASKLIST@@
		// is replaced.
		return msg.substring(0, ix) + sb + msg.substring(ix + "@@TASKLIST@@".length());
	}

	/** The persons of the instance's active assignments (display name, else person id). */
	public MfMailAssigneeInfo getAssigneeList(WFAssignmentRemote assign) throws MXException, RemoteException {
		MfMailAssigneeInfo ai = new MfMailAssigneeInfo();
		// Takes every active assignment of the same instance (wfid), not only the one passed.
		MboSetRemote all = assign.getMboSet("$mfmailassignees", "WFASSIGNMENT", "wfid = :wfid and assignstatus = 'ACTIVE'");
		MboRemote a;
		for (int i = 0; (a = all.getMbo(i)) != null; i++) {
			MboRemote p = a.getMboSet("ASSIGNEE").getMbo(0);
			// No person gives the assign code, and a person without a display name gives the
			// person id.
			ai.add(p == null ? a.getString("ASSIGNCODE") : p.isNull("DISPLAYNAME") ? p.getString("PERSONID") : p.getString("DISPLAYNAME"));
		}
		return ai;
	}

	/** The memos of the instance's transactions (WFTRANSACTION), one per line; null when there are none. */
	public String getMemos(WFInstanceRemote instance, UserInfo ui) throws MXException, RemoteException {
		MboSetRemote trans = instance.getMboSet("$mfmailmemos", "WFTRANSACTION", "wfid = :wfid and memo is not null");
		// Memos come oldest first, by transaction date.
		trans.setOrderBy("transdate");
		StringBuilder sb = new StringBuilder();
		MboRemote t;
		for (int i = 0; (t = trans.getMbo(i)) != null; i++) {
			sb.append(t.getString("MEMO")).append("<br>");
		}
		// Null rather than "" tells callers there were no memos.
		return sb.length() == 0 ? null : sb.toString();
	}

	/** The session of the active user (MAXUSER) of a person; null when the person has none. */
	public UserInfo getUserInfoForPerson(String personId) throws MXException, RemoteException {
		// MAXUSER is read as the system user.
		MboSetRemote users = MXServer.getMXServer().getMboSet("MAXUSER", MXServer.getMXServer().getSystemUserInfo());
		SqlFormat sqf = new SqlFormat("personid = :1 and status = 'ACTIVE'");
		sqf.setObject(1, "MAXUSER", "PERSONID", personId);
		users.setWhere(sqf.format());
		// When a person has several active users, only the first counts.
		MboRemote user = users.getMbo(0);
		if (user == null) {
			return null;
		}
		return ((SecurityService) MXServer.getMXServer().lookup("SECURITY")).getUserInfo(user.getString("USERID"));
	}

	/** A line added after each system value of the value list: none is configured. */
	public String getSystemLineMarker(MfMailGlobalInfo gi, UserInfo ui) {
		return null;
	}

	public HashSet<String> convert2Hash(String[] values) {
		HashSet<String> set = new HashSet<String>();
		if (values != null) {
			for (String v : values) {
				// Values are upper-cased, so lookups ignore case. A null array gives an empty set;
				// each element must not be null.
				set.add(v.toUpperCase());
			}
		}
		return set;
	}

	/** Appends each line of the text with the prefix before it and the separator after it. */
	public void multiAdd(StringBuffer result, String text, String prefix, String separator, MfMailGlobalInfo gi) {
		// Lines split at LF, CRLF or <br>. "a<br>b" with prefix "> " and separator "\n" gives ">
		// a\n> b\n". Text must not be null.
		for (String line : text.split("\\r?\\n|<br>")) {
			result.append(prefix).append(line).append(separator);
		}
	}

	/** Additional information shown under a value of the list: none. */
	public String getSupplementInfo(MboRemote mbo, String attribute, HashSet<String> keySet, MfMailGlobalInfo gi, UserInfo ui) {
		return null;
	}

	/** Encodes text for a mailto: link (spaces as %20). */
	public String encodeForMailTo(String text) {
		// URLEncoder writes a space as '+', so it is replaced: "a b" gives "a%20b". Null encodes
		// as "".
		return URLEncoder.encode(text == null ? "" : text, StandardCharsets.UTF_8).replace("+", "%20");
	}

	// ---- inbound (reply) side, used by MfMailWFHandler ----

	/** The handler runs on an inbound mail (INBOUNDCOMM) only. */
	public static void checkActionArgForInbound(MboRemote inboundComm, MXLogger logger) throws MXException, RemoteException {
		if (!(inboundComm instanceof InboundCommRemote)) {
			// A null argument also fails, reported with the name "Null".
			String[] parm = { inboundComm == null ? "Null" : inboundComm.getName() };
			MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("notInboundComm", parm);
			logger.error(e.getMessage());
			throw e;
		}
	}

	/** Marks the inbound mail ERROR with the message, saved at once. */
	public static void markErrorOnInboundMailStatus(MXLogger logger, MboRemote inboundComm, String msg) throws MXException, RemoteException {
		inboundComm.setValue("STATUS", "ERROR", 11L);
		// The message is cut to its first 1000 characters; null stays null.
		inboundComm.setValue("ERRORMSG", msg == null ? null : msg.length() > 1000 ? msg.substring(0, 1000) : msg, 11L);
		// Saved here, not left to the caller.
		inboundComm.getThisMboSet().save();
	}

	/** Marks the inbound mail COMPLETE, saved at once. */
	public MboRemote completeInboundMailStatus(MboRemote inboundComm) throws MXException, RemoteException {
		inboundComm.setValue("STATUS", "COMPLETE", 11L);
		inboundComm.getThisMboSet().save();
		return inboundComm;
	}

	/** Sender and date of a mail, for the log. */
	public static String createMailIdentificationString(MboRemote inboundComm) throws MXException, RemoteException {
		return "from " + inboundComm.getString("SENDFROM") + " sent " + inboundComm.getString("SENDDATE") + " subject " + inboundComm.getString("SUBJECT");
	}

	public void logMailInfo(MboRemote inboundComm) throws MXException, RemoteException {
		logger.error("Mail " + createMailIdentificationString(inboundComm));
	}

	/** A reply that failed: the tracked mail may be answered again (MAILSTATUS 99). */
	public void recordErrorInTrackEntry(MboRemote trackEntry) throws MXException, RemoteException {
		trackEntry.setValue("MAILSTATUS", 99, 11L);
		// LASTUPDATE takes the server's date.
		trackEntry.setValue("LASTUPDATE", MXServer.getMXServer().getDate(), 11L);
		trackEntry.getThisMboSet().save();
	}

	/** The reply comes from the address the mail was sent to. */
	public boolean belongsTo(MboRemote inboundComm, MboRemote trackEntry) throws MXException, RemoteException {
		// Matched ignoring case and surrounding spaces. EXPECTEDFROM may list several addresses
		// separated by commas.
		String from = inboundComm.getString("SENDFROM").trim();
		for (String a : trackEntry.getString("EXPECTEDFROM").split("\\s*,\\s*")) {
			if (a.trim().equalsIgnoreCase(from)) {
				return true;
			}
		}
		return false;
	}

	/** The application the reply is processed in: the object's own (no application table maps objects here), for the
	 * inbound mail's user. False when the mail has no active user. */
	public boolean getAppName(InboundCommRemote inb, String mboName) throws MXException, RemoteException {
		UserInfo ui = getUserInfoForPerson(inb.getString("PERSONID"));
		// With no active user for the mail's person, nothing is set and false is returned.
		if (ui == null) {
			return false;
		}
		// The application name and user name are set only together.
		inb.setAppName(mboName);
		inb.setUserName(ui.getUserName());
		return true;
	}

	/** The user may change the record: it can read it under its own session. */
	public boolean checkAppAuth(InboundCommRemote inb, MboRemote mbo) throws MXException, RemoteException {
		// No user name means getAppName did not succeed, so the change is refused.
		if (inb.getUserName() == null) {
			return false;
		}
		UserInfo ui = ((SecurityService) MXServer.getMXServer().lookup("SECURITY")).getUserInfo(inb.getUserName());
		// The record is looked up again under the user's own session. A record the user cannot
		// read comes back null and is refused.
		return MXServer.getMXServer().getMboSet(mbo.getName(), ui).getMboForUniqueId(mbo.getUniqueIDValue()) != null;
	}

	/** The value list of a mail body as text (between the markers, tags removed); null without the markers. */
	public String getBodyForParser(MfMailGlobalInfo gi, String body) {
		if (body == null) {
			return null;
		}
		int b = body.indexOf(gi.getValueListBeginMarker());
		int e = body.indexOf(gi.getValueListEndMarker());
		// Each marker is found by its first occurrence. An end marker at or before the begin
		// marker gives null.
		if (b < 0 || e <= b) {
			return null;
		}
		String part = body.substring(b + gi.getValueListBeginMarker().length(), e);
		// The markers themselves are left out. Tags are removed only when the part is HTML.
		return psdi.util.HTML.isHtml(part) ? new psdi.common.emailstner.LSNRHTMLTagRemover().removeTag(part) : part;
	}

	/** The first line of a text that is not blank, trimmed; null when there is none. */
	public String getFirstLine(String text) {
		if (text == null) {
			return null;
		}
		// Splits at LF or CRLF; whitespace-only lines are skipped.
		for (String line : text.split("\\r?\\n")) {
			if (!line.trim().isEmpty()) {
				return line.trim();
			}
		}
		return null;
	}

	/** The leading digits of a line (the whole first word when it does not start with a digit). */
	public String getFirstNum(String line) {
		// "12 ok" gives "12", "12abc" gives "12", "yes please" gives "yes".
		String t = line.trim();
		int i = 0;
		while (i < t.length() && Character.isDigit(t.charAt(i))) {
			i++;
		}
		if (i == 0) {
			int sp = t.indexOf(' ');
			return sp < 0 ? t : t.substring(0, sp);
		}
		return t.substring(0, i);
	}

	/** What follows the leading number of a line, trimmed (the memo). */
	public String getSecondToken(String line) {
		String t = line.trim();
		// Strips exactly what getFirstNum took: "12 approve now" gives "approve now".
		return t.substring(getFirstNum(t).length()).trim();
	}

	/** A comma-separated list as a set of upper-case names. */
	public HashSet<String> getHashSet(String list) {
		HashSet<String> set = new HashSet<String>();
		if (list != null) {
			// " a, ,b" gives {A, B}: blank entries are dropped.
			for (String s : list.split(",")) {
				if (!s.trim().isEmpty()) {
					set.add(s.trim().toUpperCase());
				}
			}
		}
		return set;
	}

	/** The format exFormatFromDevice gave: 2 is HTML. */
	public boolean htmlFromExFormat(int exFormat) {
		// Any other value counts as text.
		return exFormat == 2;
	}

	/** Files the reply as an inbound communication log of the record. */
	public void createInboundCommLog(MboRemote inboundComm, MboRemote targetMbo, java.util.Date date) throws MXException, RemoteException {
		// Added to the record's COMMLOG set and saved with it, not here.
		MboRemote log = targetMbo.getMboSet("COMMLOG").add(11L);
		log.setValue("INBOUND", 1, 11L);
		log.setValue("SENDFROM", inboundComm.getString("SENDFROM"), 11L);
		log.setValue("CC", inboundComm.getString("CC"), 11L);
		log.setValue("SUBJECT", inboundComm.getString("SUBJECT"), 11L);
		log.setValue("MESSAGE", inboundComm.getString("MSGBODY"), 11L);
		log.setValue("CREATEDATE", date, 11L);
		// The owner table and id come from the target record. Element 0 must be a String and
		// element 1 a Long.
		Object[] owner = targetMbo.getCommLogOwnerNameAndUniqueId();
		log.setValue("OWNERTABLE", (String) owner[0], 11L);
		log.setValue("OWNERID", ((Long) owner[1]).longValue(), 11L);
	}

	/** Fills a communication log from a template (sender, subject, message, copy list). */
	public void copyFromTemplate(MboRemote commLog, CommTemplateRemote template, MboRemote assign, MboRemote person, MboRemote inboundComm, Object other) throws MXException, RemoteException {
		// Person, inbound mail and other are not used; this is the same as
		// copyFromTemplatePostResolve.
		copyFromTemplatePostResolve(commLog, template, assign);
	}

	/** Two address lists as one, comma-separated, without blanks or repeats. */
	public String mergeAddr(String a, String b) {
		// The first occurrence keeps its place and later repeats drop, compared case-sensitively:
		// "a;b" and "b,c" give "a,b,c".
		java.util.LinkedHashSet<String> all = new java.util.LinkedHashSet<String>();
		for (String list : new String[] { a, b }) {
			if (list != null) {
				for (String x : list.split("[,;]")) {
					if (!x.trim().isEmpty()) {
						all.add(x.trim());
					}
				}
			}
		}
		return String.join(",", all);
	}

	/** Addresses as the mail is sent with them (a comma list). */
	public String encodeAddresses(String addresses) {
		// Only trims; null gives "".
		return addresses == null ? "" : addresses.trim();
	}

	/** Tells the other assignees of a node completed by a reply: the notify template to the tracked address. */
	public void sendWFNotifyMail(MboRemote trackEntry, MboRemote targetMbo, MfMailWFCtrlInfo wc) throws MXException, RemoteException {
		// Read as the system user; only the first template with the id is used.
		MboSetRemote templates = MXServer.getMXServer().getMboSet("COMMTEMPLATE", MXServer.getMXServer().getSystemUserInfo());
		SqlFormat sqf = new SqlFormat("templateid = :1");
		sqf.setObject(1, "COMMTEMPLATE", "TEMPLATEID", wc.getNotifyTemplate());
		templates.setWhere(sqf.format());
		MboRemote t = templates.getMbo(0);
		// With no template or no EXPECTEDFROM, nothing is sent and no error is raised.
		if (t != null && !trackEntry.isNull("EXPECTEDFROM")) {
			MXServer.sendEMail(trackEntry.getString("EXPECTEDFROM").split("\\s*,\\s*"), t.getString("SENDFROM"), t.getString("SUBJECT"), t.getString("MESSAGE"));
		}
	}
}
