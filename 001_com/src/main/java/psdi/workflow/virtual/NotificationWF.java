/*
 * Builds and sends a workflow notification from this record's SENDTO, SUBJECT and MESSAGE values
 * through a communication template. sendNotification may first switch the user's locale and time
 * zone to the values of two server variables, then fills the template and adds a PERSON recipient
 * through includeSendToOfType. It then sends the message against the reassignment and its process
 * revision, and a finally block puts the user's settings back. findSendToOfType scans the
 * template's COMMTMPLT_TO rows for a TYPE and ID pair, and getSendToAttr supplies the ID attribute
 * name.
 */
package psdi.workflow.virtual;

import java.rmi.RemoteException;
import java.util.Locale;
import java.util.TimeZone;

import psdi.common.commtmplt.CommTemplateRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetEnumeration;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMbo;
import psdi.mbo.NonPersistentMboRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.server.MaxVarServiceRemote;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.workflow.WFAssignmentRemote;
import psdi.workflow.WFInstanceRemote;
import psdi.workflow.WorkFlowServiceRemote;

public class NotificationWF extends NonPersistentMbo implements NonPersistentMboRemote {

	public NotificationWF(MboSet ms) throws MXException, RemoteException {
		super(ms);
	}

	public void sendNotification(WFAssignmentRemote reassignment) throws RemoteException, MXException {
		MboSetRemote ctSet = getMboSet("$TEMPLATE", "COMMTEMPLATE", "templateid = :templateid");
		UserInfo ui = getUserInfo();

		Locale l = null;
		TimeZone tz = null;

		try {
			MaxVarServiceRemote maxvarServiceRemote = (MaxVarServiceRemote) MXServer.getMXServer().lookup("MAXVARS");
			// temporarily switch the user's locale and time zone if configured
			String targetLocale = maxvarServiceRemote.getString("BMXWFLOCALE", "");
			// Only a non-empty value switches the locale; otherwise l stays null and the finally
			// block leaves the locale alone.
			if (targetLocale != null && !targetLocale.equals("")) {
				l = ui.getLocale();
				ui.setLocale(targetLocale);
			}

			String targetTZ = maxvarServiceRemote.getString("BMXWFTIMEZONE", "");
			if (targetTZ != null && !targetTZ.equals("")) {
				tz = ui.getTimeZone();
				ui.setTimeZone(targetTZ);
			}

			CommTemplateRemote template;
			// With no TEMPLATEID a new template row is added; otherwise the first row of the
			// "$TEMPLATE" relationship, bound to this record's templateid, is used.
			if (isNull("TEMPLATEID")) {
				template = (CommTemplateRemote) ctSet.add();
			} else {
				template = (CommTemplateRemote) ctSet.getMbo(0);
			}

			// Set the send to person.
			includeSendToOfType(true, getString("SENDTO"), "PERSON", template);

			// Set the subject parameter.
			template.setValue("SUBJECT", getString("SUBJECT"), 2L);

			// Set the message parameter.
			template.setValue("MESSAGE", getString("MESSAGE"), 2L);

			// The server property mxe.workflow.admin becomes the sender only when the template has
			// none of its own.
			if (template.isNull("SENDFROM")) {
				String sendFromEmailAddr = MXServer.getMXServer().getConfig().getProperty("mxe.workflow.admin");
				template.setValue("SENDFROM", sendFromEmailAddr, 2L);
			}
			// Send the message.
			WFInstanceRemote instance = reassignment.getWFInstance();
			// Selects the WFPROCESS row whose processrev matches the wfrevision entry for the
			// instance's process name and revision; the bind values come from the instance.
			String getProcessClause = "processname = :processname and processrev = "
					+ "(select processrev from wfrevision where mainprocess = :processname and revision = "
					+ ":revision and processname = :processname)";
			MboRemote wfProcess = instance.getMboSet("$GetProcess", "WFPROCESS", getProcessClause).getMbo(0);
			template.sendMessage(reassignment, wfProcess);
		} finally {
			// restore the user's original locale and time zone
			if (l != null) {
				ui.setLocale(l);
			}

			if (tz != null) {
				ui.setTimeZone(tz);
			}
		}

	}

	/**
	 * When includeRole is true and no matching COMMTMPLT_TO entry exists yet, a new one is added for the given type
	 * and id. When includeRole is false, every matching COMMTMPLT_TO entry is removed.
	 */

	private void includeSendToOfType(boolean includeRole, String sendToID, String sendToType,
			CommTemplateRemote template) throws RemoteException, MXException {
		MboSetRemote sendToSet = template.getMboSet("COMMTMPLT_TO");
		MboRemote assignRole = findSendToOfType(template, sendToID, sendToType);

		// add when missing
		if (includeRole && assignRole == null) {
			MboRemote sendTo = sendToSet.add();
			sendTo.setValue("SENDTO", true, 2L);
			sendTo.setValue("TYPE", sendToType, 2L);
			try {
				// A failure to set the ID is logged and swallowed, so the new row keeps only
				// SENDTO and TYPE.
				sendTo.setValue(getSendToAttr(sendToType), sendToID, 2L);
			} catch (MXException e) {
				MXLogger log = ((WorkFlowServiceRemote) MXServer.getMXServer().lookup("WORKFLOW")).getWFLogger();
				if (log.isErrorEnabled()) {
					log.error("Unable to find " + sendToType + " Role called " + sendToID, e);
				}
			}
		} else if (!includeRole)// remove all matches
		{
			// Each pass searches again from the start after a removal, until no matching row is
			// left.
			while (assignRole != null) {
				sendToSet.remove(assignRole);
				assignRole = findSendToOfType(template, sendToID, sendToType);
			}
		}
	}

	private MboRemote findSendToOfType(CommTemplateRemote template, String sendToID, String sendToType)
			throws RemoteException, MXException {
		MboSetRemote sendToSet = template.getMboSet("COMMTMPLT_TO");
		String checkIDattr = getSendToAttr(sendToType);
		MboSetEnumeration mse = new MboSetEnumeration(sendToSet);
		while (mse.hasMoreElements()) {
			MboRemote sendTo = mse.nextMbo();
			String sendToMaxValue = sendTo.getString("TYPE");
			// Both TYPE and the ID must match exactly as strings, with case taken into account.
			if (sendToMaxValue.equals(sendToType) && sendTo.getString(checkIDattr).equals(sendToID)) {
				return sendTo;
			}
		}
		return null;
	}

	private String getSendToAttr(String sendToType) {
		// For example, "PERSON" gives "PERSONID".
		return sendToType + "ID";

	}
}
