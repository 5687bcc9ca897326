package com.ibm.tivoli.maximo.mfmail;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import psdi.common.action.ActionCustomClass;
import psdi.common.commlog.CommLogRemote;
import psdi.common.commtmplt.CommTemplateRemote;
import psdi.common.emailstner.InboundCommRemote;
import psdi.common.emailstner.LSNRHTMLTagRemover;
import psdi.common.emailstner.LSNRParser;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.HTML;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;
import psdi.workflow.WFAssignment;
import psdi.workflow.WFInstance;
import psdi.workflow.WorkFlowServiceRemote;

/**
 * Processes an incoming mail that replies to a workflow assignment.
 *
 */
public class MfMailWFHandler implements ActionCustomClass {
	
	private static final String LSNR_BEGIN = "#MAXIMO_EMAIL_BEGIN";
	private static final String LSNR_END = "#MAXIMO_EMAIL_END";

	private MfMailUtility utility = null;
	private MXLogger logger = null;
	private MfMailGlobalInfo gi = null;

	/**
	 * Checks the action argument, loads the global info and passes the inbound
	 * message on to processInboundMailWF, which is where the actual work is done.
	 *
	 * @param inboundComm the inbound email message
	 * @param args extra action arguments
	 *
	 * @throws MXException
	 * @throws RemoteException 
	 */
	public void applyCustomAction(MboRemote inboundComm, Object[] args) throws MXException, RemoteException {
		MfMailUtility.checkActionArgForInbound(inboundComm, getLogger());
		UserInfo sysui = MXServer.getMXServer().getSystemUserInfo();
		// getLogger() above has already set the logger field, so a non-null logger is passed here.
		gi = MfMailGlobalInfo.getGlobalInfo(logger, sysui);
		processInboundMailWF(inboundComm, gi, getLogger());
	}

	/**
	 * Processes an inbound workflow mail message.  Processing errors are recorded
	 * on the inbound mail and the tracking entry; unexpected errors are reported
	 * to the administrator and rethrown.
	 *
	 * @param inboundComm the inbound email message
	 * @param gi the global info
	 * @param logger the logger
	 *
	 * @throws MXException
	 * @throws RemoteException 
	 */
	void processInboundMailWF(MboRemote inboundComm, MfMailGlobalInfo gi, MXLogger logger) throws RemoteException, MXException {

		// The fields are replaced on every call, so one handler instance serves one mail at a
		// time.
		this.logger = logger;
		this.gi = gi;

		// The utility is created once and keeps the logger given on the first call.
		if (utility == null) {
			utility = new MfMailUtility(logger);
		}

		String personId = inboundComm.getString("PERSONID");
		if (getLogger().isDebugEnabled()) getLogger().debug("personID = " + personId);
		UserInfo ui = utility.getUserInfoForPerson(personId);
		// Without a matching user, the mail is marked in error and the administrator is told. The
		// method returns without throwing.
		if (ui == null) {
			String[] parms = {personId};
			MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("noUser", parms);
			String msg = e.getMessage();
			getLogger().error(msg);
			MfMailUtility.markErrorOnInboundMailStatus(logger, inboundComm, msg);
			utility.logMailInfo(inboundComm);
			utility.sendErrorMailToAdmin(e.getMessage(), "MFMAILERRADMINR");
			return;
		}

		try {
			if (getLogger().isDebugEnabled()) {
				String mailInfo = MfMailUtility.createMailIdentificationString(inboundComm);
				String logStr = null;
				if (mailInfo != null) {
					logStr = ">>MfMailWFHandler Entered: " + mailInfo;
				}
				else {
					logStr = ">>MfMailWFHandler Entered.";
				}
				getLogger().debug(logStr);
			}

			if (getLogger().isInfoEnabled()){
				getLogger().info("MfMailWFHandler: The mail inboundcomm "+inboundComm.getUniqueIDValue()+" is to be processed by Maximo for E-mail");
			}
			handleWFMail(inboundComm, ui);
		}
		catch (MfMailMXApplicationMailException e) {
			String msg = null;
			try {
				// The message is resolved through communication templates when possible. Any
				// failure falls back to the plain message.
				MboSetRemote set = MXServer.getMXServer().getMboSet("COMMTEMPLATE", ui);
				msg = e.getMessage(set);
				set.close();
			}
			catch (Exception temp) {
				msg = e.getMessage();
			}

			// identify the failing mail by sender and send date
			String[] parm = {inboundComm.getString("SENDFROM"),inboundComm.getString("SENDDATE")};
			MfMailMXApplicationMailException h = new MfMailMXApplicationMailException("errorMailId", parm);
			getLogger().error(h.getMessage());

			// Only exceptions built with a tracking entry carry one, such as diffPerson, notInTo,
			// invalidKey and badWFval. Errors raised before the entry was found mark only the
			// inbound mail.
			MboRemote track = e.getTrackEntry();
			getLogger().error("MfMailWFHandler: Error occured during processing", e);
			MfMailUtility.markErrorOnInboundMailStatus(logger, inboundComm, msg);
			if (track != null) {
				utility.recordErrorInTrackEntry(track);
			}
		}
		catch (MXException e) {
			getLogger().error("MfMailWFHandler: Error occured during processing", e);
			utility.logMailInfo(inboundComm);
			utility.sendErrorMailToAdmin(e.getMessage(), "MFMAILERRADMINR");
			throw e;
		}
		catch (RemoteException e) {
			getLogger().error("MfMailWFHandler: Unexpected error occured during processing", e);
			utility.logMailInfo(inboundComm);
			utility.sendErrorMailToAdmin(e.getMessage(), "MFMAILERRADMINR");
			throw e;
		}
	}


	/**
	 * Reads the workflow information from the inbound mail, looks up the matching
	 * workflow assignment and makes sure it is still active, then passes it to
	 * processAssignment().  If the assignment cannot be found or is inactive an
	 * MfMailMXApplicationMailException is thrown.
	 *
	 * @param inboundComm the matching inbound comm
	 * @param ui the UserInfo for the matching person
	 *
	 * @throws MXException
	 * @throws RemoteException 
	 */
	protected void handleWFMail(MboRemote inboundComm, UserInfo ui) throws RemoteException, MXException {

		MfMailWFMailInfo mi = readMAXIMOMAILMessage(inboundComm);
		// A null result means the parser body could not be extracted, and the mail is left without
		// further processing.
		if (mi == null) return;

		// locate the WFASSIGNMENT object
		MboSetRemote assignSet = MXServer.getMXServer().getMboSet("WFASSIGNMENT", ui);
		// The id is a parsed number, so only digits enter this condition.
		String w = "WFASSIGNMENTID" + "=" + Long.toString(mi.getWfid());
		if (getLogger().isDebugEnabled()) getLogger().debug("where condition = " + w);
		assignSet.setWhere(w);
		WFAssignment assign = (WFAssignment)assignSet.getMbo(0);

		// if mboRemote is null, that means there's no such record
		if (assign == null) {
			String[] parm = {Long.toString(mi.getWfid())};
			MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("noWFASSGN", parm);
			getLogger().error(e.getMessage());
			throw e;
		}

		// make sure that this assignment is still active
		if (!utility.isActiveAssignment(assign)) {
			String[] parm = {Long.toString(assign.getUniqueIDValue()), assign.getString("assignstatus")};
			MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("inactiveASSGN", parm);
			getLogger().error(e.getMessage());
			throw e;
		}

		processAssignment(assign, mi, inboundComm, ui);

		// complete any outstanding status updates
		inboundComm = utility.completeInboundMailStatus(inboundComm);
	}


	/**
	 * Given a Workflow assignment and the information extracted from the email,
	 * this method validates the reply, applies the contents of the email to the
	 * target object, then completes the workflow assignment.
	 *
	 * @param assign the WFASSIGNMENT object
	 * @param mailInfo the manifest which identifies the target record, the selection
	 *        number, the attributes to apply to the record, etc.
	 * @param inboundComm the inbound email object, which will be marked with
	 *        additional status information
	 * @param ui the UserInfo of the matching email address
	 *
	 * @throws RemoteException
	 * @throws MXException
	 */
	protected void processAssignment(WFAssignment assign, MfMailWFMailInfo mailInfo, MboRemote inboundComm, UserInfo ui) throws RemoteException, MXException {

		Date dateForInBoundCommLog = null;

		boolean firstComplete = false;

		if (utility == null) {
			utility = new MfMailUtility(logger);
		}
		// get the record that this assignment controls
		long wfid = assign.getLong("WFID");
		MboSetRemote instanceSet = MXServer.getMXServer().getMboSet("WFINSTANCE", MXServer.getMXServer().getSystemUserInfo());
		MboRemote instance = instanceSet.getMboForUniqueId(wfid);
		if (instance == null)
		{
			System.out.println("ERROR!");
		}
		String mboName = instance.getString("ownertable");
		Long keyValue = instance.getLong("ownerid");
		instance = null;
		instanceSet.close();
		instanceSet.clear();

		// create a MboSet for the entire object just in case we need to apply
		// attributes that aren't governed tightly via a WF control record
		MboSetRemote independentTargetMboSet = MXServer.getMXServer().getMboSet(mboName, ui);
		MboRemote independentTargetMbo = independentTargetMboSet.getMboForUniqueId(keyValue);
		if (independentTargetMbo == null) {
			String[] parm = {mboName, Long.toString(keyValue.longValue())};
			MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("noMboForWF", parm);
			getLogger().error(e.getMessage());
			throw e;
		}

		// make sure that the identifying string matches what was sent
		// the only exception to this is when the mail was detected
		// as workflow mail but didn't include a name value list
		String secString = null;
		// Device class 3 comes from the very small subject signature, which has no value list, so
		// no LSNRIDVALUE is expected. Class 1 (small) and class 2 (medium) must carry it.
		if (mailInfo.getDeviceClass() != 3) {
			// the name value pairs included in the body contain a
			// LSNRIDVALUE attribute which contains the security string; it
			// is matched against the tracking table below
			Hashtable<String, String> values = mailInfo.getValues();
			if (!values.containsKey("LSNRIDVALUE")) {
				// the LSNRIDVALUE is NOT in name value pairs
				// *IF* it is supposed to be there, then the mail is wrong
				if ((mailInfo.getDeviceClass() == 2) || (mailInfo.getDeviceClass() == 1)) {
					MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("noSecString");
					getLogger().error(e.getMessage());
					throw e;
				}
			}
			else {
				secString = values.get("LSNRIDVALUE");
				// A Hashtable cannot hold null values, so secString is non-null here and only a
				// blank value is rejected.
				if ((secString != null) && (secString.trim().length() <= 0)) {
					MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("noSecString");
					getLogger().error(e.getMessage());
					throw e;
				}
				// the LSNRIDVALUE information must be removed so that
				// it can not be treated as an attribute to be set
				values.remove("LSNRIDVALUE");
				if (logger.isDebugEnabled()) logger.debug("MfMailWFHandler: LSNRIDVALUE present");
			}
		}

		// retrieve the matching record in the tracking table
		String mboSetName = "$$MXMAILWFTEMP$$" + assign.getUniqueIDValue();
		MboSetRemote trackSet = independentTargetMbo.getMboSet(mboSetName, "MFMAILTRACK");
		String where = null;
		// Without a security string, which happens only for class 3, the entry is matched by
		// object, type, record and assignment alone.
		if(secString!=null)
			where = "MBONAME=:1 and TYPE=:2 and UNIQUEUID=:3 and ASSIGNID=:4 and SECSTRING=:5";
		else  // no security string to compare
			where = "MBONAME=:1 and TYPE=:2 and UNIQUEUID=:3 and ASSIGNID=:4";
		SqlFormat sqf = new SqlFormat(where);
		sqf.setObject(1, "MFMAILTRACK", "MBONAME", mboName);
		// TYPE 2 selects workflow tracking entries. markComplete uses the same value.
		sqf.setObject(2, "MFMAILTRACK", "TYPE", Integer.toString(2));
		sqf.setObject(3, "MFMAILTRACK", "UNIQUEUID", Long.toString(keyValue.longValue()));
		sqf.setObject(4, "MFMAILTRACK", "ASSIGNID", Long.toString(assign.getLong("WFASSIGNMENTID")));
		if(secString!=null)
			sqf.setObject(5, "MFMAILTRACK", "SECSTRING", secString);

		// The formatted condition is kept and reapplied to the reloaded target after the
		// assignment completes.
		String trackQ = sqf.format();
		if (logger.isDebugEnabled()) logger.debug("MfMailWFHandler: track where condition = " + trackQ);
		trackSet.setWhere(trackQ);
		MboRemote trackEntry = trackSet.getMbo(0);

		if (trackEntry == null) {
			String[] parm = {Long.toString(mailInfo.getWfid())};
			MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("noTrackEntryWF", parm);
			getLogger().error(e.getMessage());
			// report the unmatched mail to the administrator
			utility.logMailInfo(inboundComm);
			utility.sendErrorMailToAdmin(e.getMessage(), "MFMAILERRADMINR");
			throw e;
		}

		// if this record has already been marked completed, the
		// administrator is notified and an exception is thrown
		checkTrackStatus(trackEntry, inboundComm);

		// the user name on the inbound comm *must* match the user associated with 
		// the assignment
		String personId = inboundComm.getString("PERSONID");
		// The match is case-sensitive against the person on the inbound comm.
		if (!assign.getString("ASSIGNCODE").equals(personId)) {
			String[] parm = {personId ,assign.getString("ASSIGNCODE")};
			MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("diffPerson", parm, trackEntry);
			getLogger().error(e.getMessage());
			throw e;
		}

		// the sender's e-mail address must be in the tracking table
		if (!utility.belongsTo(inboundComm, trackEntry)) {
			String[] parms = {inboundComm.getString("SENDFROM")};
			MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("notInTo", parms, trackEntry);
			getLogger().error(e.getMessage());
			throw e;
		}

		// Application and user authorization are checked only after the tracking entry and sender
		// have been matched.
		checkAuthorization(inboundComm, mailInfo, independentTargetMbo, assign);

		// read the control record matching the selection made in the mail; it
		// determines whether the assignment is completed successfully or not
		String procName = assign.getString("PROCESSNAME");
		int procRev = assign.getInt("PROCESSREV");
		int nodeid = assign.getInt("NODEID");
		// The selection number chosen in the mail must match a control record of this node, or
		// badWFval is thrown with the tracking entry.
		MfMailWFCtrlInfo wc = readControl(procName, procRev, nodeid, mailInfo.getSelectionNumber(), trackEntry);

		// a successful completion completes the whole node only if the task
		// is marked as first-complete
		if (wc.isSuccess()) {
			// The task's FIRSTCOMPLETE flag is read only for a successful selection. A failure
			// closes the node regardless.
			firstComplete = getFirstComplete(procName, procRev, nodeid);
		}

		// make sure every attribute in the mail may be set
		if (mailInfo.getDeviceClass() == 2) {
			String badKey = checkAttributes(mailInfo.getValues(), mailInfo.getKeySet(), wc.getAttributesList());
			if (badKey != null) {
				String[] parms = {badKey};
				MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("invalidKey", parms, trackEntry);
				getLogger().error(e.getMessage());
				throw e;
			}
		}

		// remember this point of time for the inbound comm log
		dateForInBoundCommLog = MXServer.getMXServer().getDate();

		// the selection attribute (defined in the control record)
		// must be set in the target object
		if (wc.getSelectionAttribute() != null) {
			// The selection value is written even for classes 1 and 3, whenever the node defines a
			// selection attribute.
			independentTargetMbo.setValue(wc.getSelectionAttribute(), mailInfo.getSelectionNumber());
		}

		// copy name value pairs to target object (if there are any)
		// Once we get here, everything about the WF Transaction has
		// been validated.
		if (mailInfo.getDeviceClass() == 2) {

			Set<Map.Entry<String,String>> tempSet = mailInfo.getValues().entrySet();
			HashSet<String> keySet = mailInfo.getKeySet();
			String assignKey = assign.getUniqueIDName();
			Iterator<Map.Entry<String, String>> attrIterator = tempSet.iterator();
			while (attrIterator.hasNext()) {
				Map.Entry<String, String> attrEntry = attrIterator.next();
				String attrName = attrEntry.getKey();
				String newValue = attrEntry.getValue();
				// skip the key attributes, LSNR_ROUTE_ACTION, LSNRIDVALUE,
				// the assignment key and Status
				if (attrName.equalsIgnoreCase("LSNR_ROUTE_ACTION") || attrName.equalsIgnoreCase("LSNRIDVALUE") || attrName.equalsIgnoreCase(assignKey)
						|| attrName.equalsIgnoreCase("STATUS") || keySet.contains(attrName))
					continue;

				if (getLogger().isDebugEnabled()) getLogger().debug("MfMailWFHandler: Setting attribute " + attrName + " to " + newValue);
				String currVal = independentTargetMbo.getString(attrName);
				// Only differing values are set, so unchanged pairs do not mark the record
				// modified.
				if (!currVal.equals(newValue)) {
					try {
						independentTargetMbo.setValue(attrName, newValue);
					}
					catch (MXException mxe) {
						// On a failed set, the reset discards values already applied from this
						// mail before the error is raised.
						independentTargetMboSet.reset();
						String[] parm = {attrName, newValue};
						MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("attrSetErr", parm, mxe, trackEntry);
						getLogger().error(e.getMessage());
						throw e;
					}
				}
			}
		}

		// see if anything changed in the independent set, and if so save it
		// this must be committed *BEFORE* we complete the work flow activity
		if (independentTargetMbo.isModified()) {
			if (getLogger().isDebugEnabled()) getLogger().debug("MfMailWFHandler: Saving target Mbo");
			independentTargetMboSet.save();
		}

		// now complete the assignment
		long luid = assign.getUniqueIDValue();
		// The assignment is cleared and fetched again by its id, so completeAssignment works on a
		// fresh record rather than on the set used for validation.
		assign.getThisMboSet().clear();

		// the assignment record must be looked up again
		MboSetRemote assignSet = MXServer.getMXServer().getMboSet("WFASSIGNMENT", ui);
		assign = (WFAssignment)assignSet.getMboForUniqueId(luid);
		String memo = mailInfo.getMemo();

		System.out.println("Calling WorkflowService...");
		WorkFlowServiceRemote wfService = (WorkFlowServiceRemote)MXServer.getMXServer().lookup("WORKFLOW");
		wfService.completeAssignment(assign, memo, wc.isSuccess());
		System.out.println("Returned from WorkflowService...");

		// after completion the old data structure must not be saved;
		// reload the assignment, instance and target object instead
		assignSet.clear();
		WFAssignment encoreAssign;
		WFInstance encoreInstance;
		MboRemote encoreTargetMbo;
		MboSetRemote encoreAssignSet = MXServer.getMXServer().getMboSet("WFASSIGNMENT", ui);
		String w = "WFASSIGNMENTID" + "=" + Long.toString(luid);
		encoreAssignSet.setWhere(w);
		encoreAssign = (WFAssignment)encoreAssignSet.getMbo(0);
		encoreInstance = encoreAssign.getInstance();
		encoreTargetMbo = encoreInstance.getControlledMbo();
		//Create an InboundComm Log if required
		utility.createInboundCommLog(inboundComm, encoreTargetMbo, dateForInBoundCommLog);

		// find out and retrieve the record in the tracking
		// table which matches.  Then mark it as completed.
		MboSetRemote encoreTrackSet = encoreTargetMbo.getMboSet(mboSetName, "MFMAILTRACK");
		encoreTrackSet.setWhere(trackQ);
		MboRemote encoreTrackEntry = encoreTrackSet.getMbo(0);
		// The node is completed when the reply is a rejection or the task is first-complete. With
		// action 2, every tracking entry of the node is closed. With action 1 and FIRSTCOMPLETE
		// false, only this sender's entry is closed.
		markComplete(encoreTargetMbo, encoreTrackEntry, encoreAssign, wc, (!wc.isSuccess() || firstComplete), ui);

		// send reply (if applicable)
		int exFormat = encoreTrackEntry.getInt("EXFORMAT");
		// The EXFORMAT of the tracking entry decides whether the reply is sent as HTML.
		boolean checkHtml = utility.htmlFromExFormat(exFormat);
		sendConfirmation(inboundComm, encoreTargetMbo, encoreAssign, ui, wc, checkHtml);

		//Save the encoreTargetMBOSet
		encoreTargetMbo.getThisMboSet().save();
		if (getLogger().isDebugEnabled()) getLogger().debug("Ending WF process");
	}


	/**
	 * Checks to see the new workflow transaction is authorized or not. If it is 
	 * not, an exception is thrown to stop all the data processing of the inbound mail.
	 *
	 * @param inboundComm the original comm log
	 * @param mailInfo the information read from the mail
	 * @param independentTargetMbo the object controlled by the assignment (i.e., work order)
	 * @param assign the assignment record
	 *
	 * @throws RemoteException
	 * @throws MXException
	 */
	private void checkAuthorization(MboRemote inboundComm, MfMailWFMailInfo mailInfo, MboRemote independentTargetMbo, WFAssignment assign)throws RemoteException,MXException {
		String mboName = independentTargetMbo.getName();
		InboundCommRemote inb = (InboundCommRemote)inboundComm;
		boolean bApp = utility.getAppName(inb, mboName);
		if (!bApp){
			//Throw an exception and disregard the rest of the mail
			MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("noAuthApp");
			getLogger().error(e.getMessage());
			utility.logMailInfo(inboundComm);
			utility.sendErrorMailToAdmin(e.getMessage(), "MFMAILERRADMINR");
			throw e;
		}

		if (getLogger().isDebugEnabled())
			getLogger().debug("MfMailWFHandler: InboundComm AppName=" + inb.getAppName() + ", User=" + inb.getUserName());

		// check that the user is authorized for the application
		boolean bAuth = utility.checkAppAuth((InboundCommRemote)inboundComm, independentTargetMbo);
		if (!bAuth){
			//Throw an exception and disregard the rest of the mail
			MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("notAuth");
			getLogger().error(e.getMessage());
			utility.logMailInfo(inboundComm);
			utility.sendErrorMailToAdmin(e.getMessage(), "MFMAILERRADMINR");
			throw e;
		}
	}


	/**
	 * Reads the workflow information contained within an inbound mail.  The
	 * subject must contain one of the workflow signatures; otherwise, or if the
	 * message is incomplete, an MfMailMXApplicationMailException is thrown.
	 *
	 * @param inboundComm the inbound message comm log
	 *
	 * @throws MXException 
	 * @throws RemoteException 
	 */
	protected MfMailWFMailInfo readMAXIMOMAILMessage(MboRemote inboundComm) throws MXException, RemoteException {

		String subject = inboundComm.getString("subject");
		String messageBody = inboundComm.getString("msgbody");

		// If the subject is null,
		if (subject == null) {
			MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("nosubj");
			getLogger().error(e.getMessage());
			throw e;
		}

		// If the messageBody is null,
		if (messageBody == null) {
			MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("nobody");
			getLogger().error(e.getMessage());
			throw e;
		}

		subject = subject.trim();
		String mediumKey = gi.getWorkflowSignatureMedium();
		String smallKey = gi.getWorkflowSignatureSmall();

		// The medium signature is tested first, so a subject containing both medium and small
		// signatures is treated as medium (class 2).
		if (subject.indexOf(mediumKey) >= 0) {
			// medium workflow signature
			// need to process a name value pair at this point
			// if the value list beginning marker exists, and
			// the value list ending marker exists after that
			int ixFirst = messageBody.indexOf(gi.getValueListBeginMarker());
			int ixEnd = messageBody.indexOf(gi.getValueListEndMarker());
			// indexOf finds the first occurrence of each marker, so the end marker must follow the
			// first begin marker. With begin at 10 and end at 4, the mail is rejected.
			if ((ixFirst >= 0) && (ixEnd > ixFirst)) {
				return readValueList(inboundComm, 2);
			}
			else {
				MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("noMarker");
				getLogger().error(e.getMessage());
				throw e;
			}
		}
		else {
			int wfid = 0;
			String workflowId = null;
			String verySmallKey = gi.getWorkflowSignatureVerySmall();

			if (subject.contains(smallKey)) {
				// small workflow signature
				// need to process a name value pair at this point
				// if the value list beginning marker exists, and
				// the value list ending marker exists after that
				int ixFirst = messageBody.indexOf(gi.getValueListBeginMarker());
				int ixEnd = messageBody.indexOf(gi.getValueListEndMarker());
				if ((ixFirst < 0) || (ixEnd <= ixFirst)) {
					MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("noMarkerWFHybrid");
					getLogger().error(e.getMessage());
					throw e;
				}
				MfMailWFMailInfo mi = readValueList(inboundComm, 1);
				return(readFirstLine(messageBody, mi));
			}
			// prepare for very small signature
			else {
				if (subject.contains(verySmallKey)) {
					// The id is the text after the very small signature, cut at the first space.
					// For example, "<sig> 1234 ok" gives "1234".
					workflowId = subject.substring(subject.indexOf(verySmallKey) + verySmallKey.length()).trim();
					if (workflowId.length() < 1) {
						MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("noWFID");
						getLogger().error(e.getMessage());
						throw e;
					}
					int ix = workflowId.indexOf(' ');
					// The text was trimmed, so a space can only appear after the id and ix is
					// never 0.
					if (ix > 0)
						workflowId = workflowId.substring(0, ix);
					try {
						// Integer.parseInt limits this path to int ids. Anything larger fails as
						// WFIDNotNumber, while the value-list path parses a long.
						wfid = Integer.parseInt(workflowId);
					}
					catch (Exception mxe) {
						String[] parm = {workflowId};
						MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("WFIDNotNumber", parm, mxe);
						getLogger().error(e.getMessage());
						throw e;
					}
					// Class 3 carries only the id. The action number and memo come from the body's
					// first line.
					return readFirstLine(messageBody, new MfMailWFMailInfo(3, wfid));
				}
			}
		}
		// no workflow signature was found; the problem must be reported

		MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("noWFSIG");
		getLogger().error(e.getMessage());
		utility.logMailInfo(inboundComm);
		utility.sendErrorMailToAdmin(e.getMessage(), "MFMAILERRADMINR");
		throw e;
	}


	/**
	 * Tests to make sure that an inbound email is in fact one intended for the Maximo
	 * Mail product.   Returns true if so,false otherwise. It means,if the email is not
	 * one intended for the Maximo Mail product, it might be ADDED as regular comm log
	 *
	 * @param inboundComm the inbound email
	 * @param gi the global info
	 *
	 * @throws MXException 
	 * @throws RemoteException 
	 */
	protected static boolean isWorkflowMail(MboRemote inboundComm, MfMailGlobalInfo gi) throws MXException, RemoteException {
		// Being static, this method cannot use the instance logger and fetches its own under the
		// same name.
		MXLogger logger = MXLoggerFactory.getLogger("maximo.mail.mfmail");
		String subject = inboundComm.getString("subject");
		String messageBody = inboundComm.getString("msgbody");

		// if the subject is null,
		if (subject == null) {
			MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("nosubj");
			logger.info(e.getMessage());
			return false;
		}

		// if the messageBody is null,
		if (messageBody == null) {
			MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("nobody");
			logger.info(e.getMessage());
			return false;
		}

		subject = subject.trim();
		String mediumKey = gi.getWorkflowSignatureMedium();
		String smallKey = gi.getWorkflowSignatureSmall();

		// These checks mirror readMAXIMOMAILMessage but return false instead of throwing. A true
		// result does not guarantee a numeric id or a parsable value list.
		if (subject.indexOf(mediumKey) >= 0) {
			// medium workflow signature - the value list beginning marker
			// must exist, and the value list ending marker after that.
			// Note that we only check the existence of markers;
			// the parsing of the name value pairs may still be wrong.
			int ixFirst = messageBody.indexOf(gi.getValueListBeginMarker());
			int ixEnd = messageBody.indexOf(gi.getValueListEndMarker());
			if ((ixFirst >= 0) && (ixEnd > ixFirst)) {
				return true;
			}
			else {
				MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("noMarker");
				logger.info(e.getMessage());
				return false;
			}
		}
		else {
			String verySmallKey = gi.getWorkflowSignatureVerySmall();
			String workflowId = null;
			if (subject.contains(smallKey)) {
				// small name value pair workflow signature
				// if the value list beginning marker exists, and
				// the value list ending marker exists after that
				int ixFirst = messageBody.indexOf(gi.getValueListBeginMarker());
				int ixEnd = messageBody.indexOf(gi.getValueListEndMarker());
				if ((ixFirst < 0) || (ixEnd <= ixFirst)) {
					MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("noMarkerWFHybrid");
					logger.info(e.getMessage());
					return false;
				}
				return true;
			}

			// prepare for very small signature
			else {
				if (subject.contains(verySmallKey)) {
					workflowId = subject.substring(subject.indexOf(verySmallKey) + verySmallKey.length()).trim();
					if (workflowId.length() < 1) {
						MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("noWFID");
						logger.warn(e.getMessage());
						return false;
					}
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * Get the action for this email.  This method will throw a 
	 * MfMailMxApplicationMailException if an action was not found.
	 */
	protected MfMailWFMailInfo readFirstLine(String messageBody, MfMailWFMailInfo mi) throws MXException {

		int actionNumber = 0;
		String memo = null;

		// change the body to plain text if we detect HTML (when the user
		// replies in HTML)

		boolean isHtml = HTML.isHtml(messageBody);
		// HTML replies are stripped to text so the first line can be read. If stripping fails, the
		// original body is used.
		if (isHtml) {
			try {
				LSNRHTMLTagRemover hr = new LSNRHTMLTagRemover();
				if (getLogger().isDebugEnabled()) getLogger().debug("messageBody Before Tag Removal = " + messageBody);
				messageBody = hr.removeTag(messageBody);
				if (getLogger().isDebugEnabled()) getLogger().debug("messageBody After Tag Removal = " + messageBody);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		// the first line holds the action number, optionally followed by a memo
		String firstLine = utility.getFirstLine(messageBody);
		if (getLogger().isDebugEnabled()) getLogger().debug("MfMailHandler: FirstLine=<" + firstLine + ">");
		if ((firstLine != null) && (firstLine.length() > 0)) {
			// This always holds after the check above.
			if (firstLine.length() >= 1) {
				String numToParse = utility.getFirstNum(firstLine);
				try {
					actionNumber = Integer.parseInt(numToParse);
				}
				catch (Exception mxe) {
					String[] parm = {numToParse};
					MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("actionNotNum", parm, mxe);
					getLogger().error(e.getMessage());
					throw e;
				}
				memo = utility.getSecondToken(firstLine);
				// A blank memo is stored as null.
				if (memo.length() <= 0)
					memo = null;
			}

			mi.setSelectionNumber(actionNumber);
			mi.setMemo(memo);
			return mi;
		}
		else {
			MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("noActionLine");
			getLogger().error(e.getMessage());
			throw e;
		}
	}


	/**
	 * Reads a plain text name/value pair list from the body of the email.  This
	 * value list must be enclosed by special markers (defined in MfMailGlobalInfo).
	 *
	 * @param inboundComm the inbound email
	 * @param devClass the kind of workflow signature found in the subject
	 *
	 * @throws RemoteException
	 * @throws MXException
	 */
	private MfMailWFMailInfo readValueList(MboRemote inboundComm, int devClass) throws RemoteException, MXException {
		MfMailWFMailInfo mi = new MfMailWFMailInfo(devClass);
		// If the property is not set, the separator defaults to "\n".
		String lineSeparator = System.getProperty("line.separator", "\n");
		String originalMsgBody = inboundComm.getString("msgbody");
		String temp = utility.getBodyForParser(gi, originalMsgBody);
		if (temp == null) {
			return null;
		}

		// The extracted pairs are wrapped in the LSNR begin and end markers, one per line, which
		// is the layout the parser reads.
		String tempBody = LSNR_BEGIN + lineSeparator + temp + lineSeparator + LSNR_END;

		LSNRParser parser = new LSNRParser();
		// temporarily set the body to the name value pairs for the parser;
		// the original body is restored afterwards
		inboundComm.setValue("msgbody", tempBody, 2L);
		Hashtable<String, String> values = null;
		try {
			String mboName = parser.getObjectName(inboundComm, 1);
			if (getLogger().isDebugEnabled()) getLogger().debug("MBO Name from parser = " + mboName);

			// the name is mandatory
			if ((mboName == null) || (mboName.length() <= 0)) {
				MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("noMboName");
				getLogger().error(e.getMessage());
				throw e;
			}

			inboundComm.setValue("OBJECTNAME", mboName);
			values = parser.getAttributeValues(inboundComm, 1);

			// at least one value is mandatory
			if ((values == null) || (values.isEmpty())) {
				MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("noNVPair");
				getLogger().error(e.getMessage());
				throw e;
			}

			mi.setValues(values);
			String[] keyCols = parser.getPrimaryKeyCols(inboundComm);
			// here we convert this array to a hashset
			HashSet<String> keySet = utility.convert2Hash(keyCols);
			mi.setKeySet(keySet);
		}
		finally {
			inboundComm.setValue("msgbody", originalMsgBody, 2L);
		}

		// Only the medium form (class 2) must name a route action, but classes 1 and 2 both need a
		// non-blank security string.
		if (devClass == 2) {
			// the workflow action (approve/reject) must exist

			if (!values.containsKey("LSNR_ROUTE_ACTION")) {
				MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("noWFAction");
				getLogger().error(e.getMessage());
				throw e;
			}
		}

		if ((devClass == 2) || (devClass == 1)) {
			// the LSNRIDVALUE must exist
			if (!values.containsKey("LSNRIDVALUE")) {
				MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("noSecString");
				getLogger().error(e.getMessage());
				throw e;
			}
			String secString = values.get("LSNRIDVALUE");
			if ((secString == null) || (secString.trim().length() <= 0)) {
				MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("noSecString");
				getLogger().error(e.getMessage());
				throw e;
			}
		}

		// the Workflow assignment ID must exist and it must be numeric
		String uniqueKey = "WFASSIGNMENTID";

		if (!values.containsKey("WFASSIGNMENTID")) {
			MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("noWFIDNV");
			getLogger().error(e.getMessage());
			throw e;
		}

		// The value is trimmed before parsing, so " 42 " yields 42.
		String v = values.get(uniqueKey).trim();
		long wfid = 0;
		try {
			wfid = Long.parseLong(v);
		}
		catch (Exception mxe) {
			String[] parm = {v};
			MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("WFIDNotNumNV", parm, mxe);
			getLogger().error(e.getMessage());
			throw e;
		}
		mi.setWfid(wfid);
		// The id is removed so it is never treated as an attribute to set on the target.
		values.remove(uniqueKey);

		// the LSNR_ROUTE_ACTION value contains the action
		// that was selected by the user
		if (devClass == 2) {
			String compAct = values.get("LSNR_ROUTE_ACTION");
			// For class 2 the action number and memo are read from the LSNR_ROUTE_ACTION value,
			// not from the body's first line.
			mi = readFirstLine(compAct, mi);
		}

		return mi;
	}


	/**
	 * Marks the tracking record (MfMailTrack) of this assignment as completed.  If
	 * completeNode is true, all other tracking records for assignments of the same
	 * object, workflow and node are marked as completed as well, and a notification
	 * mail is sent for them if a notification template exists.
	 *
	 * @param targetMbo the object controlled by the workflow (i.e., work order)
	 *                  note that this is not an MboSet, but a single record!
	 * @param trackEntry the related record in the tracking table
	 * @param assign the assignment record
	 * @param wc the workflow control record that represents the user's selection
	 * @param completeNode indicates if the node has been completed, in which case all other
	 *                     assignments in this node should be marked as completed
	 * @param ui the user information for the current transaction
	 *
	 * @throws RemoteException
	 * @throws MXException
	 */
	private void markComplete(MboRemote targetMbo, MboRemote trackEntry, WFAssignment assign, MfMailWFCtrlInfo wc, boolean completeNode, UserInfo ui) throws RemoteException, MXException {

		if (logger.isDebugEnabled()) logger.debug("MfMailWFHandler: completeNode = " + (completeNode ? "true" : "false"));

		// select all tracking entries of the same object for assignments in this workflow node
		MboSetRemote trackSet = trackEntry.getThisMboSet();
		// This selects every workflow tracking entry of the same record whose assignment belongs
		// to this instance and node.
		String where = "MBONAME=:1 and TYPE=:2 and UNIQUEUID=:3 and ASSIGNID in (select WFASSIGNMENTID from WFASSIGNMENT where WFID=:4 and NODEID=:5) ";
		SqlFormat sqf = new SqlFormat(where);
		sqf.setObject(1, "MFMAILTRACK", "MBONAME", trackEntry.getString("MBONAME"));
		sqf.setObject(2, "MFMAILTRACK", "TYPE", Integer.toString(2));
		sqf.setObject(3, "MFMAILTRACK", "UNIQUEUID", Long.toString(targetMbo.getUniqueIDValue()));
		sqf.setObject(4, "WFASSIGNMENT", "WFID", Integer.toString(assign.getInt("WFID")));
		sqf.setObject(5, "WFASSIGNMENT", "NODEID", Integer.toString(assign.getInt("NODEID")));

		String trackQ = sqf.format();
		if (logger.isDebugEnabled()) logger.debug("MfMailWFHandler: where condition = " + trackQ);
		trackSet.setWhere(trackQ);
		// A reset is needed so the new condition is applied to the set the entry came from.
		trackSet.reset();
		long myId = assign.getLong("WFASSIGNMENTID");
		Date d = MXServer.getMXServer().getDate();
		MboRemote tempTrack;
		int ix = 0;
		// The loop walks the set by index until getMbo returns null.
		while ((tempTrack = trackSet.getMbo(ix)) != null) {
			long id = tempTrack.getLong("ASSIGNID");
			if (logger.isDebugEnabled()) logger.debug("MfMailWFHandler: processing tracking entry for " + id);

			// The tracking entry from which this was spawned *MUST*
			// be marked completed, no matter what else happens.
			if (id == myId) {
				// Status 3 marks the entry completed. checkTrackStatus accepts only 1, 2 and 99,
				// so a second reply to the same assignment is rejected there.
				tempTrack.setValue("MAILSTATUS", 3, 2L);
				tempTrack.setValue("LASTUPDATE", d, 2L);
			}
			else {
				// other tracking entries of this node are completed
				// only if completeNode is true
				if (completeNode) {
					tempTrack.setValue("MAILSTATUS", 3, 2L);
					tempTrack.setValue("LASTUPDATE", d, 2L);
					if (wc.getNotifyTemplate() != null) {
						// Notification mail goes only to the other entries closed with the node,
						// never to the sender's own entry.
						utility.sendWFNotifyMail(tempTrack, targetMbo, wc);
					}
				}
			}
			++ix;
		}
	}


	/**
	 * Sends a reply to the sender of the inbound mail if the control record
	 * defines a reply template.
	 *
	 * @param inboundComm the original comm log
	 * @param newTargetMbo the object controlled by the workflow (i.e., work order)
	 * @param newAssign the assignment record
	 * @param ui the user information for the current transaction
	 * @param wc the workflow control information
	 * @param checkHtml true if we should send in HTML format
	 *
	 * @throws RemoteException
	 * @throws MXException
	 */
	private void sendConfirmation(MboRemote inboundComm, MboRemote newTargetMbo, WFAssignment newAssign, UserInfo ui, MfMailWFCtrlInfo wc, boolean checkHtml) throws RemoteException, MXException {

		// get the reply template (if applicable)
		if (wc.getReplyTemplate() != null) {
			String template = wc.getReplyTemplate();
			if (logger.isDebugEnabled()) logger.debug("MXMAIL: reply template=" + template);
			MboSetRemote templateSet = MXServer.getMXServer().getMboSet("COMMTEMPLATE", ui);
			SqlFormat templateSqf = new SqlFormat("TEMPLATEID=:1");
			templateSqf.setObject(1, "COMMTEMPLATE", "TEMPLATEID", template);
			templateSet.setWhere(templateSqf.format());
			templateSet.reset();
			CommTemplateRemote commTemplate = (CommTemplateRemote)templateSet.getMbo(0);
			// A missing reply template is only logged as a warning, and no reply is sent.
			if (commTemplate == null) {
				String[] parms = {newAssign.getString("processname"), template};
				MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("noReplyTmpltWF", parms, (MboRemote)null);
				getLogger().warn(e.getMessage());
			}
			if (commTemplate != null) {
				sendWFReplyMail(inboundComm, commTemplate, newTargetMbo, newAssign, checkHtml);
			}
		}
	}


	/**
	 * Sends a reply mail for an assignment that has just completed.  The old
	 * assignment isn't available anymore, so the only way that this method can
	 * reply to the original user is via the inbound comm log.  This means that
	 * Maximo can only reply to the users whose email addresses are in the
	 * SENDFROM and CC fields.
	 *
	 * @param inboundComm the inbound comm that we are replying to (subject and body info)
	 * @param commTemplate the communications template
	 * @param targetMbo the object related to this email
	 * @param assign the new assignment node that was opened up as a result of this work 
	 *        flow completion.
	 * @param checkHtml true if we should send in HTML format
	 *
	 * @throws RemoteException
	 * @throws MXException
	 */
	public void sendWFReplyMail(MboRemote inboundComm, CommTemplateRemote commTemplate, MboRemote targetMbo, WFAssignment assign, boolean checkHtml) throws RemoteException, MXException {

		MboSetRemote commLogSet = null;

		if (targetMbo == null) {
			String[] parm = {"sendWFReplyMail"};
			MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("IEnullMbo3", parm);
			logger.error(e.getMessage());
			utility.logMailInfo(inboundComm);
			utility.sendErrorMailToAdmin(e.getMessage(), "MFMAILERRADMINR");
			throw e;
		}

		// this Mbo will be populated from the template
		commLogSet = targetMbo.getMboSet("COMMLOG");
		MboRemote commLog = commLogSet.add(3L);

		// fill in all values defined in the template

		utility.copyFromTemplate(commLog, commTemplate, assign, null, inboundComm, null);

		// Only the sender receives the reply, plus CC addresses from the inbound mail and the
		// template.
		String to = utility.mergeAddr(inboundComm.getString("SENDFROM"), "");
		commLog.setValue("SENDTO", utility.encodeAddresses(to), 2L);
		if (logger.isDebugEnabled()) logger.debug("MXMail: sendReply mail, to=" + to);

		// add any CC: addresses specified on original inbound mail
		String ccTemplate = commLog.getString("CC");
		String ccTotal = utility.mergeAddr(inboundComm.getString("CC"), ccTemplate);
		if (logger.isDebugEnabled()) logger.debug("MXMail: sendReply mail, cc=" + ccTotal);

		// encode the addresses for sending, then restore the plain ones
		String ccConv = utility.encodeAddresses(ccTotal);
		try {
			commLog.setValue("CC", ccConv, 2L);
			((CommLogRemote)commLog).sendMessage();
			commLog.setValue("CC", ccTotal, 2L);
			commLog.setValue("SENDTO", to, 2L);
		}
		catch (MXException e) {
			if (commLogSet != null) {
				// On a send failure, the reset drops the new comm log before the error is
				// rethrown.
				commLogSet.reset();
			}
			throw new MXApplicationException("commlog", "sendfailed", e.getCause());
		}

		// set the owner of the comm log
		Object[] commLogOwner = targetMbo.getCommLogOwnerNameAndUniqueId();
		// The owner is set only when the target reports a comm log owner.
		if (commLogOwner != null) {
			commLog.setValue("ownertable", (String)commLogOwner[0], 11L);
			commLog.setValue("ownerid", ((Long)commLogOwner[1]).longValue(), 11L);
		}
	}


	/**
	 * Searches the MFMAILWF table for the control information of the given
	 * workflow node and selection: action, success, notification and reply
	 * template, selection attribute and attribute list.
	 *
	 * @param procName the work flow process name
	 * @param procRev the work flow process revision
	 * @param nodeId the workflow node id
	 * @param selectionNumber the selection value from the mail
	 * @param trackEntry the Mail Flow track entry
	 *
	 * @throws RemoteException
	 * @throws MXException
	 */
	private MfMailWFCtrlInfo readControl(String procName, int procRev, int nodeId, int selectionNumber, MboRemote trackEntry) throws RemoteException, MXException {

		// search the record in the workflow control that
		// indicates the action that the process should take
		MboSetRemote ctrlSet = MXServer.getMXServer().getMboSet("MFMAILWF", MXServer.getMXServer().getSystemUserInfo());
		// Control records are matched by process name, node and selection value. procRev is not
		// part of any query here.
		SqlFormat sqf = new SqlFormat("WFNAME=:1 and WFNODE=:2 and value=:3");
		sqf.setObject(1, "MFMAILWF", "WFNAME", procName);
		sqf.setObject(2, "MFMAILWF", "WFNODE", Integer.toString(nodeId));
		sqf.setObject(3, "MFMAILWF", "VALUE", Integer.toString(selectionNumber));

		String wfctrl = sqf.format();
		if (logger.isDebugEnabled()) logger.debug("MfMailWFHandler:readControl: where condition1 = " + wfctrl);
		ctrlSet.setWhere(wfctrl);
		MboRemote ctrl = ctrlSet.getMbo(0);
		if (ctrl == null) {
			String[] parm = {Integer.toString(selectionNumber)};
			MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("badWFval", parm, trackEntry);
			getLogger().error(e.getMessage());
			throw e;
		}

		// the action must be 1 or 11 (success) or 2 or 12 (failure)
		int action = ctrl.getInt("ACTION");
		boolean success = false;
		// Actions 1 and 11 count as success and 2 and 12 as failure. Any other value is reported
		// to the administrator and stops processing.
		switch (action) {

		case 1:
		case 11:
			success = true;
			break;
		case 2:
		case 12:
			success = false;
			break;
		default:
			String[] parm = {Integer.toString(action), Integer.toString(selectionNumber)};
			MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("badWFaction", parm, trackEntry);
			getLogger().error(e.getMessage());
			utility.sendErrorMailToAdmin(e.getMessage(), "MFMAILERRADMINR");
			throw e;
		}

		// read the notification and reply templates of the matching record
		String notifyTemplate = ctrl.getString("notifytemplate");
		String replyTemplate = ctrl.getString("replytemplate");

		// now also search for a MFMAILWF of this node in which selattr is not null
		String selAttr = null;
		sqf = new SqlFormat("WFNAME=:1 and WFNODE=:2 and selattr is not null");
		sqf.setObject(1, "MFMAILWF", "WFNAME", procName);
		sqf.setObject(2, "MFMAILWF", "WFNODE", Integer.toString(nodeId));
		wfctrl = sqf.format();
		if (logger.isDebugEnabled()) logger.debug("MfMailWFHandler:readControl: where condition for selattr = " + wfctrl);
		ctrlSet.setWhere(wfctrl);
		// Ordering by action means the lowest-action record with a selection attribute wins when
		// several exist for the node.
		ctrlSet.setOrderBy("action asc");
		ctrlSet.reset();
		ctrl = ctrlSet.getMbo(0);
		if (ctrl != null) {
			// we have a selection attribute
			selAttr = ctrl.getString("selattr");
			if (logger.isDebugEnabled()) logger.debug("MfMailWFHandler: SELATTR== " + selAttr);
		}

		// now search the same table for any records of this node that
		// have an attribute list
		String attrList = null;
		sqf = new SqlFormat("WFNAME=:1 and WFNODE=:2 and attributes is not null");
		sqf.setObject(1, "MFMAILWF", "WFNAME", procName);
		sqf.setObject(2, "MFMAILWF", "WFNODE", Integer.toString(nodeId));
		wfctrl = sqf.format();
		if (logger.isDebugEnabled()) logger.debug("MfMailWFHandler:readControl: where condition for attList = " + wfctrl);
		ctrlSet.setWhere(wfctrl);
		ctrlSet.setOrderBy("action asc");
		ctrlSet.reset();
		ctrl = ctrlSet.getMbo(0);
		if (ctrl != null) {
			attrList = ctrl.getString("attributes");
			if (logger.isDebugEnabled()) logger.debug("MfMailWFHandler: ATTRIBUTES=<" + attrList + ">");
		}

		// if the matching record has no notification template, fall back
		// to the first record of this node (by action) that has one
		if ((notifyTemplate == null) || (notifyTemplate.trim().length() <= 0)) {
			sqf = new SqlFormat("WFNAME=:1 and WFNODE=:2 and notifytemplate is not null");
			sqf.setObject(1, "MFMAILWF", "WFNAME", procName);
			sqf.setObject(2, "MFMAILWF", "WFNODE", Integer.toString(nodeId));
			wfctrl = sqf.format();
			if (logger.isDebugEnabled()) logger.debug("MfMailWFHandler:readControl: where condition for template = " + wfctrl);
			ctrlSet.setWhere(wfctrl);
			ctrlSet.setOrderBy("action asc");
			ctrlSet.reset();
			ctrl = ctrlSet.getMbo(0);
			if (ctrl != null) {
				notifyTemplate = ctrl.getString("notifytemplate");
				if (logger.isDebugEnabled()) logger.debug("MfMailWFHandler: NOTIFYTEMPLATE= " + notifyTemplate);
			}
		}

		// create a return object with the work flow selection attribute, so
		// that we don't try to apply it as an attribute change down stream
		ctrlSet.close();
		// The selection attribute is returned separately so it is not applied again as an ordinary
		// attribute.
		return new MfMailWFCtrlInfo(action, success, replyTemplate, notifyTemplate, selAttr, attrList);
	}


	/**
	 * Determines if the task is configured to be marked as completed if only ONE assignment
	 * is completed, OR all assignments must be completed in order to mark the task as
	 * completed.
	 *
	 * @param procName the work flow process name
	 * @param procRev the work flow process revision
	 * @param nodeid the work flow node id
	 *
	 * @return true if the task is marked as FIRSTCOMPLETE
	 *
	 * @throws RemoteException
	 * @throws MXException
	 */
	private boolean getFirstComplete(String procName, int procRev, int nodeid) throws RemoteException, MXException {

		boolean firstComplete = false;
		MboSetRemote taskSet = MXServer.getMXServer().getMboSet("WFTASK", MXServer.getMXServer().getSystemUserInfo());
		SqlFormat sqf = new SqlFormat("NODEID=:1 and PROCESSNAME=:2 and PROCESSREV=:3");
		sqf.setObject(1, "WFTASK", "NODEID", Integer.toString(nodeid));
		sqf.setObject(2, "WFTASK", "PROCESSNAME", procName);
		sqf.setObject(3, "WFTASK", "PROCESSREV", Integer.toString(procRev));

		String taskWhere = sqf.format();
		if (logger.isDebugEnabled()) logger.debug("MfMailWFHandler: where condition = " + taskWhere);
		taskSet.setWhere(taskWhere);
		MboRemote task = taskSet.getMbo(0);
		if (task.getBoolean("FIRSTCOMPLETE")) {
			firstComplete = true;
		}
		taskSet.clear();

		return firstComplete;
	}


	/**
	 * Checks a list of attribute/value pairs to ensure that each attribute contained 
	 * within the list is either a primary key attribute, one of the control
	 * attributes, or defined in the valid attribute list.  If an attribute does not
	 * pass, this method will immediately exit with the name of that attribute.  If
	 * all attributes pass, a null value is returned to indicate that no problem
	 * occurred.
	 *
	 * @param values the attribute/value pairs
	 * @param keySet a list of primary key attributes
	 * @param validAttList a list of valid attributes
	 *
	 * @return the offending attribute name, or null if no attributes were bad
	 */
	protected String checkAttributes(Hashtable<String, String> values, HashSet<String> keySet, String validAttList) {
		HashSet<String> attrSet = utility.getHashSet(validAttList);
		Enumeration<String> e = values.keys();
		while (e.hasMoreElements()) {
			String k = e.nextElement();
			// Control names are compared ignoring case, but key columns and the allowed list use
			// exact-match set lookups.
			if (!keySet.contains(k) && !k.equalsIgnoreCase("LSNR_ROUTE_ACTION") && !k.equalsIgnoreCase("LSNRIDVALUE") && !k.equalsIgnoreCase("WFASSIGNMENTID")) 
				if (!attrSet.contains(k))
					return k;
		}
		return null;
	}


	/**
	 * Checks the status of the tracking object.  Statuses 1, 2 and 99 are
	 * accepted; any other status means the entry has already been completed
	 * (a duplicate reply or fraud), which is reported to the administrator.
	 *
	 * @param trackEntry the related record in the tracking table
	 * @param inboundComm the inbound email object
	 *
	 * @throws MXException 
	 */
	private void checkTrackStatus(MboRemote trackEntry, MboRemote inboundComm) throws RemoteException, MXException {

		int mailStatus = trackEntry.getInt("MAILSTATUS");
		if (logger.isDebugEnabled()) logger.debug("Tracking entry " + trackEntry.getUniqueIDValue() + " has status " + mailStatus);
		switch (mailStatus) {

		case 1:
		case 2:
		case 99:
			break;
		default:
			// the status is already completed...error!
			MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("trackEntryMarkedCompletedWF");
			getLogger().error(e.getMessage());
			utility.logMailInfo(inboundComm);
			utility.sendErrorMailToAdmin(e.getMessage(), "MFMAILERRADMINR");
			throw e;
		}
	}


	/**
	 * Gets the MXLogger for this class.
	 */
	private MXLogger getLogger() {
		// The logger is created lazily so static-context callers and the action entry point share
		// one logger name.
		if (logger == null) {
			logger = MXLoggerFactory.getLogger("maximo.mail.mfmail");
		}
		return logger;
	}

}
