/*
 * Sends a workflow assignment e-mail as a workflow custom action. applyCustomAction checks that it
 * was given a workflow assignment and turns the action parameter into a default device class. It
 * then finds the assignee's user and claims the assignment in a static in-process map whose
 * entries expire. processAssignment runs a chain of checks, reads the MFMAILWF control row and
 * MFMAILTRACK tracking rows, and creates or reuses a tracking entry. sendWFAssignmentMail then
 * fills the template's placeholders into a COMMLOG record and sends it. The instance fields
 * logger, gi and sysUserInfo are set on each applyCustomAction call, utility on its first, and the
 * helpers read them, so they rely on that call having run first.
 */
package com.ibm.tivoli.maximo.mfmail;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.StringTokenizer;

import psdi.app.person.Person;
import psdi.common.action.ActionCustomClass;
import psdi.common.commlog.CommLogRemote;
import psdi.common.commtmplt.CommTemplateRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.mbo.StatefulMbo;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.CommonUtil;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.Message;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;
import psdi.workflow.WFAssignment;
import psdi.workflow.WFAssignmentRemote;
import psdi.workflow.WFInstanceRemote;

/**
 * The class implements the platform's custom-action hook. Each call rewrites this instance's
 * fields, while assignmentInProcess is static and so shared by every instance in the JVM.
 */
public class MfMailWFSender implements ActionCustomClass
{
  /**
   * Returns whatever applyCustomAction last stored, which is null before the first call.
   */
  public MXLogger getLogger()
  {
    return this.logger;
  }

  /**
   * Maps each registration key (an assignment's unique ID as text) to the time its claim expires.
   * It is created lazily, and every read and write goes through the synchronized static
   * checkKeyInMap, so all instances share one lock for it.
   */
  private static HashMap<String, Calendar> assignmentInProcess = null;

  private MXLogger logger = null;
  private MfMailUtility utility = null;
  private MfMailGlobalInfo gi = null;
  /**
   * The MFMAILWF and MFMAILTRACK queries in the helpers run under this system user instead of the
   * assignee's UserInfo.
   */
  private UserInfo sysUserInfo;

  /**
   * The order of steps matters here. The action validates its input and resolves device class and
   * user. It re-reads the assignment as the assignee, claims it, and then processes and saves
   * inside a try block whose finally always releases the claim. MfMail mail exceptions raised in
   * that block are mailed to the admin and swallowed, so the caller sees success while nothing is
   * saved. Other MXException and RemoteException instances propagate. Returns before the claim (no
   * user, or already claimed) leave no trace apart from log lines.
   */
  public void applyCustomAction(MboRemote mbo, Object[] actionParams)
    throws MXException, RemoteException
  {
    // The logger is looked up again on every call, while utility below is built only once for each
    // instance and keeps the logger it was given then.
    this.logger = MXLoggerFactory.getLogger("maximo.mail.mfmail");
    UserInfo sysui = MXServer.getMXServer().getSystemUserInfo();

    if (this.logger.isInfoEnabled()) {
      this.logger.info("MfMailWFSender: Entered for " + mbo.getUniqueIDValue());
    }

    if (this.utility == null) {
      this.utility = new MfMailUtility(this.logger);
    }

    // A record that is not a workflow assignment is reported to the admin and thrown to the
    // caller. A null record is reported as "Null" instead of by name.
    if (!(mbo instanceof WFAssignmentRemote)) {
      String[] parm = { (mbo == null) ? "Null" : mbo.getName() };
      MXApplicationException e = new MfMailMXApplicationMailException("notWFAssign", parm);

      this.logger.error(e.getMessage());
      this.utility.sendErrorMailToAdmin(e.getMessage(), "MFMAILERRADMIN");
      throw e;
    }

    this.gi = MfMailGlobalInfo.getGlobalInfo(this.logger, sysui);
    this.sysUserInfo = sysui;

    boolean htmlFlag = false;
    int defaultDeviceClass;
    // The parameter is trimmed and matched exactly. "S" gives class 1, "H" gives class 1 plus the
    // HTML flag, and "A" or any other text gives class 2. A missing parameter also gives class 2.
    // For example, " H " trims to "H" and yields class 1 with htmlFlag true.
    if ((actionParams != null) && (actionParams[0] != null)) {
      String arg1val = ((String)actionParams[0]).trim();
      if (this.logger.isDebugEnabled()) {
        this.logger.debug("Action Paramete=<" + arg1val + ">");
      }
      if (arg1val.equals("S")) {
        defaultDeviceClass = 1;
      } else if (arg1val.equals("H")) {
        defaultDeviceClass = 1;
        htmlFlag = true;
      } else if (arg1val.equals("A")) {
        defaultDeviceClass = 2;
      } else {
        defaultDeviceClass = 2;
      }

    }
    else defaultDeviceClass = 2;

    if (this.logger.isDebugEnabled()) {
      this.logger.debug("Default device class for this actionselected=" + defaultDeviceClass);
    }

    // The unique ID is captured here so that the assignment can be fetched again below through the
    // assignee's own set.
    long lKey = mbo.getUniqueIDValue();

    // A null result ends the action quietly. getAssignedUser has already logged the reason, and no
    // claim or tracking entry exists yet.
    UserInfo ui = getAssignedUser((WFAssignment)mbo);
    if (ui == null) {
      return;
    }
    // The utility makes the final choice of device class for this user, taking the value derived
    // from the action parameter as its default.
    int deviceClass = this.utility.getDeviceClassFromUser(ui, this.gi, defaultDeviceClass);
    // The assignment is re-read in a set owned by the assignee's UserInfo. The instance and
    // controlled record reached from it, and the sets opened from them later, are therefore bound
    // to that user. For example, key 1234 binds into "WFASSIGNMENTID = :1" as 1234.
    MboSetRemote assignSet = MXServer.getMXServer().getMboSet("WFASSIGNMENT", ui);
    SqlFormat sqf = new SqlFormat("WFASSIGNMENTID = :1");
    sqf.setObject(1, "WFASSIGNMENT", "WFASSIGNMENTID", Long.toString(lKey));
    assignSet.setWhere(sqf.format());

    WFAssignmentRemote assign = (WFAssignmentRemote)assignSet.getMbo(0);
    WFInstanceRemote instance = assign.getWFInstance();
    MboRemote targetMbo = instance.getControlledMbo();

    // A null key means the same assignment is claimed by another call that has not expired, or
    // that the key was empty. Either way nothing is done here, and there is nothing to unregister.
    String registKey = registerAssignment(assign);
    if (registKey == null) {
      if (this.logger.isWarnEnabled()) {
        this.logger.warn("The workflow assignment of uniqueIDValue=" + assign.getUniqueIDValue() + " passed, but currently being processed by another custom action. No action taken.");
      }

      return;
    }

    try
    {
      // getNodeTitle is called inside the try block, so a missing node title reaches the admin by
      // mail and still releases the claim in finally.
      String title = getNodeTitle(assign, sysui);
      processAssignment(instance, assign, targetMbo, title, ui, deviceClass, htmlFlag);
      // The save runs only when processAssignment returned without throwing. The tracking entry
      // was added through a set obtained from this instance (see createTrackEntry).
      instance.getThisMboSet().save();
    }
    catch (MfMailMXApplicationMailException e)
    {
      this.utility.sendErrorMailToAdmin(e.getMessage(), "MFMAILERRADMIN");
    }
    catch (MXException ex) {
      throw ex;
    } catch (RemoteException ex) {
      throw ex;
    } finally {
      unregisterAssignment(registKey);
    }
  }

  /**
   * The method runs checks in a fixed order. It returns without mailing when email notification is
   * enabled, when the user, template or assign code is missing, when the assignment is inactive
   * (the admin is mailed), or when a blocking tracking row exists. It throws when no control row
   * exists or the template cannot be found. A tracking entry is created only after every check has
   * passed.
   */
  private void processAssignment(WFInstanceRemote instance, WFAssignmentRemote assign, MboRemote targetMbo, String nodeTitle, UserInfo ui, int deviceClass, boolean checkHtml)
    throws RemoteException, MXException
  {
    String process = assign.getString("PROCESSNAME");
    int procRev = assign.getInt("PROCESSREV");
    int nodeId = assign.getInt("NODEID");
    if (this.logger.isDebugEnabled()) {
      this.logger.debug("processing WFASSIGNMENT for WF=" + process + ", Node=" + nodeId + ", rev=" + procRev);
    }

    // Assignments with EMAILNOTIFICATION set are skipped with a warning, before any tracking entry
    // is made.
    boolean hasEmail = assign.getBoolean("EMAILNOTIFICATION");
    if (hasEmail) {
      if (this.logger.isWarnEnabled()) {
        this.logger.warn("MfMailWFSender: WFASSIGNMENT " + assign.getUniqueIDValue() + " has email notification enabled. Maximo for E-mail will not process it.");
      }
      return;
    }

    if (ui == null) {
      return;
    }
    String template = assign.getString("TEMPLATEID");
    if ((template == null) || (template.length() <= 0)) {
      if (this.logger.isWarnEnabled()) {
        this.logger.warn("MfMailWFSender: WFASSIGNMENT " + assign.getUniqueIDValue() + " has no communication template. Maximo for E-mail will not process it.");
      }

      return;
    }
    String assigncode = assign.getString("ASSIGNCODE");
    // The exception here only formats the warning text and is never thrown. When warn logging is
    // off, the method returns with no log at all.
    if ((assigncode == null) || (assigncode.length() <= 0)) {
      if (this.logger.isWarnEnabled()) {
        String[] parm = { Long.toString(assign.getUniqueIDValue()) };
        MXApplicationException mx = new MfMailMXApplicationMailException("NoAssignCodeWFSD", parm);
        this.logger.warn(mx.getMessage());
      }
      return;
    }

    // An inactive assignment is logged and mailed to the admin, but not thrown, so
    // applyCustomAction still saves the instance set afterwards.
    if (!this.utility.isActiveAssignment((WFAssignment)assign)) {
      String[] parm = { Long.toString(assign.getUniqueIDValue()), assign.getString("assignstatus") };
      MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("assignInactiveWFSD", parm);
      getLogger().error(e.getMessage());
      this.utility.sendErrorMailToAdmin(e.getMessage(), "MFMAILERRADMIN");
      return;
    }

    String MBOname = targetMbo.getName();

    // checkControlEntry throws when no control row matches. The ATTRIBUTES value it returns
    // becomes the list of attribute names in the plain value list.
    String attributesList = checkControlEntry(MBOname, process, nodeId, nodeTitle, assign);

    // The duplicate check must run before createTrackEntry, because that method reuses any
    // matching row and sets its MAILSTATUS to 1.
    if (!checkTrackEntry(MBOname, targetMbo, assign)) {
      return;
    }
    if (this.logger.isDebugEnabled()) {
      this.logger.debug("MAILWFSendAction: Assignment is not yet processed. Going to send mail.");
    }
    // The workflow instance is passed as the owner of the tracking set, which ties the new entry
    // to the instance set saved in applyCustomAction.
    MboRemote trackEntry = createTrackEntry(instance, targetMbo, MBOname, assign);

    // The e-mail of the first assignee record feeds the security string. sendWFAssignmentMail
    // repeats this same lookup for the recipient address.
    MboSetRemote personSet = assign.getMboSet("ASSIGNEE");
    Person p = (Person)personSet.getMbo(0);
    String mailOfPerson = CommonUtil.getEmailOfPerson(p);
    personSet.close();
    // The security string is stored on the tracking entry and is later embedded as LSNRIDVALUE in
    // the value list or the mailto links, tying a reply to this entry.
    String secString = this.utility.getSecurityString(targetMbo, trackEntry, mailOfPerson);
    trackEntry.setValue("SECSTRING", secString);
    // EXFORMAT is derived from the final device class together with the parameter's HTML flag.
    trackEntry.setValue("EXFORMAT", this.utility.exFormatFromDevice(deviceClass, checkHtml));

    // The template is read under the assignee's UserInfo. reset makes the set run the query again
    // with the new where clause.
    MboSetRemote templateSet = MXServer.getMXServer().getMboSet("COMMTEMPLATE", ui);
    SqlFormat sqfTemplate = new SqlFormat("TEMPLATEID=:1");
    sqfTemplate.setObject(1, "COMMTEMPLATE", "TEMPLATEID", template);
    templateSet.setWhere(sqfTemplate.format());
    templateSet.reset();
    CommTemplateRemote commTemplate = (CommTemplateRemote)templateSet.getMbo(0);

    // When the template is missing, resetting the tracking set discards the unsaved entry before
    // the throw. applyCustomAction catches this mail exception, mails the admin and skips the
    // save.
    if (commTemplate == null) {
      String[] parms = { template, process, Integer.toString(procRev), nodeTitle };
      MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("noCommTempWFSD", parms);

      this.logger.error(e.getMessage());
      trackEntry.getThisMboSet().reset();
      throw e;
    }

    templateSet.close();
    // The sender taken from the template becomes the mailto target of each reply link in HTML
    // mode.
    String sender = this.utility.getSenderFromTemplate(commTemplate);

    sendWFAssignmentMail(assign, commTemplate, targetMbo, trackEntry, ui, deviceClass, checkHtml,
      process, procRev, nodeId, nodeTitle, sender, secString, attributesList);
  }
  public void sendWFAssignmentMail(WFAssignmentRemote assign, CommTemplateRemote commTemplate, MboRemote targetMbo, MboRemote trackEntry, UserInfo ui, int deviceClass, boolean checkHtml, String process, int procRev, int nodeId, String nodeTitle, String sender, String secString, String attributesList)
    throws RemoteException, MXException
  {
    String objIdList = null;
    MboSetRemote commLogSet = null;
    // The error key for a missing selection placeholder depends on the device class: class 1 uses
    // the "Sel" variant and every other class uses the other key.
    String errkey1 = (deviceClass == 1) ? "templateHasNoSelKeyInBodyWF" : "templateHasNoKeyInBodyWF";

    boolean generateSelectionListAsHtml = false;
    boolean htmlContent = this.utility.isMailHTML();

    MboSetInfo msi = targetMbo.getThisMboSet().getMboSetInfo();
    String MBOname = msi.getName();
    commLogSet = targetMbo.getMboSet("COMMLOG");

    // A new COMMLOG row is added to the target's COMMLOG set, and its fields are copied from the
    // template with the assignment used to resolve them.
    MboRemote commLog = commLogSet.add(3L);

    this.utility.copyFromTemplatePostResolve(commLog, commTemplate, assign);

    MboSetRemote personSet = assign.getMboSet("ASSIGNEE");
    Person p = (Person)personSet.getMbo(0);
    String mailOfPerson = CommonUtil.getEmailOfPerson(p);
    if (this.logger.isDebugEnabled()) {
      this.logger.debug("MfMailWFSender: mail TO=" + mailOfPerson);
    }
    commLog.setValue("SENDTO", mailOfPerson);
    // The tracking entry records the recipient address as EXPECTEDFROM.
    trackEntry.setValue("EXPECTEDFROM", commLog.getString("SENDTO"));
    // Classes other than 2 always get a non-null key because they build it by concatenation. For
    // class 2 the key is whatever gi returns.
    String subjectKey = getSubject(deviceClass, assign);

    if (subjectKey != null) {
      String msg = commLog.getString("subject");
      if (this.logger.isDebugEnabled()) {
        this.logger.debug("MfMailWFSender: subject=" + msg);
      }
      // When a key exists, the subject must contain @@MAILKEY@@ or the method throws. For example,
      // subject "Approve @@MAILKEY@@now" with key "SIG " becomes "Approve SIG now".
      int ix = msg.indexOf("@@MAILKEY@@");
      if (ix < 0) {
        String[] parm3 = { commTemplate.getString("templateid") };
        MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("subjNoKeySendUT", parm3);

        this.logger.error(e.getMessage());
        throw e;
      }
      String newMsg = msg.substring(0, ix) + subjectKey + msg.substring(ix + "@@MAILKEY@@".length());
      commLog.setValue("subject", newMsg, 1L);
    }

    String msg = commLog.getString("message");
    String linkList = null;
    // HTML links are used only when the class is 1, the action parameter was "H" and the utility
    // reports HTML mail. The links read the subject after the key substitution, so replies carry
    // the key.
    if ((deviceClass == 1) && (checkHtml) && (htmlContent)) {
      generateSelectionListAsHtml = true;

      String subj = commLog.getString("subject");

      linkList = getLinkList(process, procRev, nodeId, nodeTitle, assign, targetMbo, this.gi, ui, sender, subj, secString);
    }

    String selectionList = null;
    // Outside HTML mode, class 2 gets the full value list with attributes, and every other class
    // gets the bare action list with no prefix.
    if (!generateSelectionListAsHtml) {
      if (deviceClass == 2)
        selectionList = getNVPairList(process, procRev, nodeId, nodeTitle, assign, targetMbo, this.gi, ui, attributesList, secString, false);
      else {
        selectionList = getActionList(process, procRev, nodeId, nodeTitle, ui, null);
      }
    }
    // When neither list exists, the tracking entry is discarded and the method returns normally,
    // so nothing is sent and applyCustomAction still saves.
    if ((linkList == null) && (selectionList == null)) {
      if (this.logger.isDebugEnabled()) {
        this.logger.debug("MAILWFSendAction: No actionList. Cannot send mail.");
      }
      trackEntry.getThisMboSet().reset();
      return;
    }

    String newMsg = null;
    // When the placeholder is missing, HTML mode throws. Plain mode logs a warning and appends the
    // list after "<br>" at the end of the message.
    int ixS = msg.indexOf("@@SELECTIONLIST@@");
    if (ixS >= 0) {
      if (generateSelectionListAsHtml) {
        newMsg = msg.substring(0, ixS) + linkList + msg.substring(ixS + "@@SELECTIONLIST@@".length());
      }
      else {
        newMsg = msg.substring(0, ixS) + selectionList + msg.substring(ixS + "@@SELECTIONLIST@@".length());
      }

    }
    else
    {
      String[] parm1 = { commTemplate.getString("TEMPLATEID"), Long.toString(assign.getUniqueIDValue()), assign.getString("PROCESSNAME") };
      MXApplicationException mx = new MfMailMXApplicationMailException(errkey1, parm1);
      if (generateSelectionListAsHtml) {
        this.logger.error(mx.getMessage());
        throw mx;
      }
      this.logger.warn(mx.getMessage());
      newMsg = msg + "<br>" + selectionList;
    }

    commLog.setValue("message", newMsg, 1L);
    newMsg = null;

    msg = commLog.getString("message");
    // For class 1, an ID block made in getNVPairList's ID mode replaces @@OBJID@@. If the
    // placeholder is missing in HTML mode, nothing is added, because every link body already
    // carries the same IDs. For other classes the placeholder is simply removed.
    if (deviceClass == 1) {
      objIdList = getNVPairList(process, procRev, nodeId, nodeTitle, assign, targetMbo, this.gi, ui, null, secString, true);

      int ix = msg.indexOf("@@OBJID@@");
      if (ix != -1) {
        newMsg = msg.substring(0, ix) + objIdList + msg.substring(ix + "@@OBJID@@".length());
      }
      else if (!generateSelectionListAsHtml) {
        String[] parm2 = { commTemplate.getString("TEMPLATEID"), Long.toString(assign.getUniqueIDValue()), assign.getString("PROCESSNAME") };
        MXApplicationException mx2 = new MfMailMXApplicationMailException("templateHasNoListKeyInBodyWF", parm2);

        this.logger.warn(mx2.getMessage());
        newMsg = msg + "<br>" + objIdList;
      }

      if (newMsg != null) {
        commLog.setValue("message", newMsg, 1L);
      }
    } else {
      int ix = msg.indexOf("@@OBJID@@");
      if (ix != -1) {
        newMsg = msg.substring(0, ix) + msg.substring(ix + "@@OBJID@@".length());
      }
    }

    // For class 1 the same text has already been written once and is written again here with a
    // different flag value. For other classes this is the only write of the text without the
    // placeholder.
    if (newMsg != null) {
      commLog.setValue("message", newMsg, 3L);
    }
    msg = commLog.getString("message");
    // The utility inserts the guidance text; a null result leaves the message as it is.
    newMsg = this.utility.insertGuidanceWF(msg, deviceClass, ui, this.gi);
    if (newMsg != null) {
      commLog.setValue("message", newMsg, 1L);
    }
    // The task list is added only when the target's set name is WORKORDER. A null result from the
    // utility leaves the message unchanged.
    if (MBOname.equals("WORKORDER")) {
      msg = commLog.getString("message");
      msg = this.utility.insertTaskList(msg, targetMbo, ui);
      if (msg != null) {
        commLog.setValue("message", msg, 1L);
      }
    }
    // Assignees are filled in only when at least one exists and the placeholder is present.
    // Otherwise the message is left unchanged.
    MfMailAssigneeInfo ai = this.utility.getAssigneeList(assign);
    if (ai.count() > 0) {
      msg = commLog.getString("message");
      int ix = msg.indexOf("@@ASSIGNEES@@");
      if (ix != -1) {
        newMsg = msg.substring(0, ix) + ai.getList() + msg.substring(ix + "@@ASSIGNEES@@".length());
        commLog.setValue("message", newMsg, 1L);
      }
    }

    WFInstanceRemote instance = assign.getWFInstance();
    // Memos from the workflow instance replace @@MEMOLIST@@ only when the utility returns a list
    // and the placeholder is present.
    String memoList = this.utility.getMemos(instance, ui);
    if (memoList != null) {
      msg = commLog.getString("message");
      int ix = msg.indexOf("@@MEMOLIST@@");
      if (ix != -1) {
        newMsg = msg.substring(0, ix) + memoList + msg.substring(ix + "@@MEMOLIST@@".length());
        commLog.setValue("message", newMsg, 1L);
      }
    }
    if (this.logger.isDebugEnabled()) {
      this.logger.debug("MfMailWFSender: Ready to send mail for assignment.");
    }
    // When sending fails, the COMMLOG set is reset to drop the unsent record, and the cause is
    // wrapped in a plain MXApplicationException. That is not the mail subtype, so
    // applyCustomAction rethrows it without mailing the admin and without saving.
    try {
      ((CommLogRemote)commLog).sendMessage();
    } catch (MXException e) {
      if (commLogSet != null) {
        commLogSet.reset();
      }

      throw new MXApplicationException("commlog", "sendfailed", e.getCause());
    }
    if (this.logger.isInfoEnabled()) {
      this.logger.info("MfMailWFSender: mail sent for Assignment " + assign.getUniqueIDValue() + " of Mbo " + targetMbo.getName() + " " + targetMbo.getUniqueIDValue());
    }

    // Once the mail is sent, the COMMLOG owner table and ID are overwritten with the values the
    // target reports, when it reports any.
    Object[] commLogOwner = targetMbo.getCommLogOwnerNameAndUniqueId();

    if (commLogOwner != null) {
      commLog.setValue("ownertable", (String)commLogOwner[0], 11L);
      commLog.setValue("ownerid", ((Long)commLogOwner[1]).longValue(), 11L);
    }
  }

  /**
   * The method builds a value list between gi's begin and end markers and has two modes. In ID
   * mode (bGenerateObjId) it writes a guidance line and a fixed block of LSNRIDVALUE,
   * LSNRAPPLIESTO and WFASSIGNMENTID. Otherwise it writes LSNR_ROUTE_ACTION with the prefixed
   * action list, one "ATTR=value" line for each attribute, and a trailing ID block. In both modes
   * each entry ends with a ";<br>" line. It returns null only when getActionList returns null.
   */
  protected String getNVPairList(String wfProcessName, int wfProcRev, int wfNodeId, String wfNodeTitle, WFAssignmentRemote assign, MboRemote targetMbo, MfMailGlobalInfo gi, UserInfo ui, String attributesList, String secStr, boolean bGenerateObjId)
    throws RemoteException, MXException
  {
    StringBuffer result = new StringBuffer();
    String systemInfoMarker = this.utility.getSystemLineMarker(gi, ui);
    boolean idInclude = false;
    // The assist text plus a space prefixes each action line and is passed to multiAdd with the
    // guidance text.
    String assist = gi.getValueListAssist() + " ";
    String guideMsg = null;

    // The target set's key attributes are passed as a set, so that getSupplementInfo can treat key
    // attributes differently.
    String[] keys = targetMbo.getThisMboSet().getKeyAttributes();
    HashSet<String> keySet = this.utility.convert2Hash(keys);
    Message msg = null;

    // This rebuilds the buffer so that it starts with the begin marker, replacing the empty one
    // created above.
    result = new StringBuffer(gi.getValueListBeginMarker() + "<br>");
    if (bGenerateObjId)
    {
      msg = MXServer.getMXServer().getMaxMessageCache().getMessage("mfmail", "hybridNVListWF", ui);

      if (msg != null) {
        msg.setLocale(ui.getLocale());
        guideMsg = msg.getMessage();
      }

      if (guideMsg != null) {
        this.utility.multiAdd(result, guideMsg, assist, "<br>", gi);
      }

      result.append("<font size='1'><font face='sans-serif'>_________________________________________________________</font></font><br>");
      result.append(";<br>");
      result.append(new StringBuilder().append("<font size='1'><font face='sans-serif'>LSNRIDVALUE=").append(secStr).append("</font></font>").append("<br>").toString());
      result.append(";<br>");
      result.append(new StringBuilder().append("<font size='1'><font face='sans-serif'>LSNRAPPLIESTO=").append(targetMbo.getName()).append("</font></font>").append("<br>").toString());
      result.append(";<br>");
      result.append(new StringBuilder().append("<font size='1'><font face='sans-serif'>WFASSIGNMENTID=").append(assign.getUniqueIDValue()).append("</font></font>").append("<br>").toString());
      result.append(";<br>");
      result.append("<font size='1'><font face='sans-serif'>_________________________________________________________</font></font><br>");
    }
    else {
      msg = MXServer.getMXServer().getMaxMessageCache().getMessage("mfmail", "guideWF", ui);

      if (msg != null) {
        msg.setLocale(ui.getLocale());
        guideMsg = msg.getMessage();
      }

      // The action lines carry the assist prefix. If they come back null, the whole list is
      // abandoned.
      String actions = getActionList(wfProcessName, wfProcRev, wfNodeId, wfNodeTitle, ui, assist);
      if (actions == null) {
        return null;
      }
      result.append("LSNR_ROUTE_ACTION=<br>");

      if (guideMsg != null) {
        this.utility.multiAdd(result, guideMsg, assist, "<br>", gi);
      }

      result.append(actions);
      result.append(";<br>");

      // The comma-separated ATTRIBUTES string from the control row sets which fields are shown, in
      // that order, with each token trimmed. For example, "DESCRIPTION, PRIORITY" gives the lines
      // "DESCRIPTION=<value><br>" and then "PRIORITY=<value><br>", each followed by its supplement
      // and ";<br>".
      StringTokenizer st = new StringTokenizer(attributesList, ",");
      while (st.hasMoreTokens()) {
        String attr = st.nextToken().trim();

        // STATUS is never listed for a stateful target. It only produces a warning and is skipped.
        if ((targetMbo instanceof StatefulMbo) && (attr.equalsIgnoreCase("STATUS"))) {
          String[] parms = { wfProcessName, wfNodeTitle };
          MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("statusInVlist", parms);
          this.logger.warn(e.getMessage(targetMbo.getThisMboSet()));
        }
        else
        {
          // The value is read in the assignee's language.
          String attVal = targetMbo.getString(attr, ui.getLangCode());
          String line = attr + "=" + attVal + "<br>";
          result.append(line);

          // When the control row lists WFASSIGNMENTID itself, idInclude stops the trailing block
          // from writing it a second time, and the system marker follows the listed value.
          if (attr.equalsIgnoreCase("WFASSIGNMENTID")) {
            idInclude = true;
            if (systemInfoMarker != null) {
              result.append(systemInfoMarker);
            }
          }
          else {
            String temp = this.utility.getSupplementInfo(targetMbo, attr, keySet, gi, ui);
            if (temp != null) {
              result.append(temp);
            }
          }
          result.append(";<br>");
        }
      }

      result.append("<font size='1'><font face='sans-serif'>_________________________________________________________</font></font><br>");
      result.append(";<br>");

      // LSNRIDVALUE is written only when a security string exists.
      if (secStr != null) {
        result.append(new StringBuilder().append("<font size='1'><font face='sans-serif'>LSNRIDVALUE=").append(secStr).append("</font></font>").append("<br>").toString());
        if (systemInfoMarker != null) {
          result.append(systemInfoMarker);
        }
        result.append(";<br>");
      }

      result.append(new StringBuilder().append("<font size='1'><font face='sans-serif'>LSNRAPPLIESTO=").append(targetMbo.getName()).append("<br>").append("</font></font>").toString());
      if (systemInfoMarker != null) {
        result.append(systemInfoMarker);
      }
      result.append(";<br>");

      // The assignment ID is added here only when the attribute list did not already include it.
      if (!idInclude) {
        result.append(new StringBuilder().append("<font size='1'><font face='sans-serif'>WFASSIGNMENTID=").append(assign.getUniqueIDValue()).append("</font></font>").append("<br>").toString());
        if (systemInfoMarker != null) {
          result.append(systemInfoMarker);
        }
        result.append(";<br>");
      }

      result.append("<font size='1'><font face='sans-serif'>_________________________________________________________</font></font><br>");
      result.append(";<br>");

    }

    result.append(gi.getValueListEndMarker() + "<br>");
    if (this.logger.isDebugEnabled()) {
      this.logger.debug("MailWFSendAction: ValueList created = " + result.toString());
    }

    return result.toString();
  }
  /**
   * The method reads the MFMAILWF rows for this process name and node, matching any MBO name, in
   * ascending VALUE order, and makes one "prefix value - description<br>" line from each. For
   * example, prefix "> ", value 1 and "Approve" give "> 1 - Approve<br>". With no rows it returns
   * an empty string, never null.
   */
  private String getActionList(String wfProcessName, int wfProcessRev, int wfNodeId, String wfNodeTitle, UserInfo ui, String prefix)
    throws RemoteException, MXException
  {
    String tempPrefix = prefix == null ? "" : prefix;
    String charset = MXServer.getMXServer().getConfig().getProperty("mxe.email.charset");
    if ((charset != null) && (charset.trim().length() <= 0)) {
      charset = null;
    }
    MboSetRemote actionSet = MXServer.getMXServer().getMboSet("WFACTION", ui);
    SqlFormat sqf0;
    MboSetRemote ctrlSet = MXServer.getMXServer().getMboSet("MFMAILWF", this.sysUserInfo);

    sqf0 = new SqlFormat("WFNAME=:1 and WFNODE=:2");
    sqf0.setObject(1, "MFMAILWF", "WFNAME", wfProcessName);
    sqf0.setObject(2, "MFMAILWF", "WFNODE", Integer.toString(wfNodeId));
    String w = sqf0.format();
    if (this.logger.isDebugEnabled()) {
      this.logger.debug("MAILWFSendAction: where condition = " + w);
    }
    ctrlSet.setWhere(w);
    ctrlSet.setOrderBy("VALUE asc");

    StringBuffer line = new StringBuffer();
    // getMbo(i) returns null past the last row, which ends the loop.
    int i = 0; for (MboRemote ctrl = null; (ctrl = ctrlSet.getMbo(i)) != null; i++) {
      int value = ctrl.getInt("VALUE");
      int action = ctrl.getInt("ACTION");
      String desc = ctrl.getString("DESCRIPTION", ui.getLangCode());

      switch (action)
      {
      case 1:
      case 2:
        if ((desc == null) || (desc.length() <= 0))
        {
          // Actions 1 and 2 without a description fall back to the instruction of the WFACTION row
          // for the same process, revision and owner node. ISPOSITIVE is "1" for action 1 and "0"
          // for action 2. When no such row exists, the method throws.
          SqlFormat sqf1 = new SqlFormat("processname = :1  and processrev = :2 and ispositive = :3 and ownernodeid = :4");

          sqf1.setObject(1, "WFACTION", "PROCESSNAME", wfProcessName);
          sqf1.setObject(2, "WFACTION", "PROCESSREV", Integer.toString(wfProcessRev));
          sqf1.setObject(3, "WFACTION", "ISPOSITIVE", action == 1 ? "1" : "0");
          sqf1.setObject(4, "WFACTION", "OWNERNODEID", Integer.toString(wfNodeId));
          w = sqf1.format();
          if (this.logger.isDebugEnabled()) {
            this.logger.debug("MAILWFSendAction: where condition = " + w);
          }
          actionSet.setWhere(w);
          actionSet.reset();
          MboRemote actionMbo = actionSet.getMbo(0);
          if (actionMbo == null) {
            String[] parms = { Integer.toString(action), wfProcessName, wfNodeTitle };
            MXApplicationException e = new MfMailMXApplicationMailException("noActionWFSD", parms);
            this.logger.error(e.getMessage());
            throw e;
          }
          desc = actionMbo.getString("instruction");
        }
        break;
      case 11:
      case 12:
        break;
      default:
        String[] parms = { Integer.toString(action), wfProcessName, wfNodeTitle };
        MXApplicationException e = new MfMailMXApplicationMailException("badActionWFSD", parms);
        this.logger.error(e.getMessage());
        throw e;
      }

      if ((desc == null) || (desc.length() <= 0)) {
        String[] parms = { Integer.toString(action), wfProcessName, wfNodeTitle };
        MXApplicationException e = new MfMailMXApplicationMailException("noActDescWFSD", parms);
        this.logger.error(e.getMessage());
        throw e;
      }

      // Actions 11 and 12 skip the lookup, so they must supply their own description. Any other
      // action code has already thrown, and an empty description throws just above.
      String newLine = tempPrefix + Integer.toString(value) + " - " + desc + "<br>";
      line.append(newLine);
    }

    actionSet.close();
    if (this.logger.isDebugEnabled()) {
      this.logger.debug("MAILWFSendAction: line created = " + line);
    }
    return line.toString();
  }
  /**
   * The method makes an HTML list with one mailto link per MFMAILWF row, using the same row
   * selection and description rules as getActionList. Each link targets the sender, with subject
   * "re: " plus the encoded subject, and a body that starts with the row's VALUE followed by the
   * encoded common ID block. For example, value 2 gives a body of "2" and then that block.
   */
  protected String getLinkList(String wfProcessName, int wfProcRev, int wfNodeId, String wfNodeTitle, WFAssignmentRemote assign, MboRemote targetMbo, MfMailGlobalInfo gi, UserInfo ui, String sender, String subj, String secStr)
    throws RemoteException, MXException
  {
    StringBuffer result = new StringBuffer("<ul compact><br>");
    String charset = MXServer.getMXServer().getConfig().getProperty("mxe.email.charset");
    if ((charset != null) && (charset.trim().length() <= 0)) {
      charset = null;
    }
    // The common block (markers, LSNRIDVALUE, LSNRAPPLIESTO and WFASSIGNMENTID) is built and
    // encoded once and reused in every link body.
    String urlCommon = new StringBuilder().append("<br>").append(gi.getValueListBeginMarker()).append("<br>").append("LSNRIDVALUE").append("=").append(secStr).append("<br>").append(";").append("<br>").append("LSNRAPPLIESTO").append("=").append(targetMbo.getName()).append("<br>").append(";").append("<br>").append("WFASSIGNMENTID=").append(assign.getUniqueIDValue()).append("<br>").append(";").append("<br>").append(gi.getValueListEndMarker()).append("<br>").toString();

    String encURLCommon = this.utility.encodeForMailTo(urlCommon);
    String encSubj = this.utility.encodeForMailTo(subj);

    MboSetRemote actionSet = MXServer.getMXServer().getMboSet("WFACTION", ui);
    SqlFormat sqf0;
    MboSetRemote ctrlSet = MXServer.getMXServer().getMboSet("MFMAILWF", this.sysUserInfo);

    sqf0 = new SqlFormat("WFNAME=:1 and WFNODE=:2");
    sqf0.setObject(1, "MFMAILWF", "WFNAME", wfProcessName);
    sqf0.setObject(2, "MFMAILWF", "WFNODE", Integer.toString(wfNodeId));
    String w = sqf0.format();
    if (this.logger.isDebugEnabled()) {
      this.logger.debug("MAILWFSendAction: getLinkList where condition = " + w);
    }
    ctrlSet.setWhere(w);
    ctrlSet.setOrderBy("VALUE asc");

    int i = 0; for (MboRemote ctrl = null; (ctrl = ctrlSet.getMbo(i)) != null; i++) {
      int value = ctrl.getInt("VALUE");
      int action = ctrl.getInt("ACTION");
      String desc = ctrl.getString("DESCRIPTION", ui.getLangCode());

      switch (action)
      {
      case 1:
      case 2:
        if ((desc == null) || (desc.length() <= 0))
        {
          SqlFormat sqf1 = new SqlFormat("processname = :1  and processrev = :2 and ispositive = :3 and ownernodeid = :4");
          sqf1.setObject(1, "WFACTION", "PROCESSNAME", wfProcessName);
          sqf1.setObject(2, "WFACTION", "PROCESSREV", Integer.toString(wfProcRev));
          sqf1.setObject(3, "WFACTION", "ISPOSITIVE", action == 1 ? "1" : "0");
          sqf1.setObject(4, "WFACTION", "OWNERNODEID", Integer.toString(wfNodeId));
          w = sqf1.format();
          if (this.logger.isDebugEnabled()) {
            this.logger.debug("MAILWFSendAction: where condition = " + w);
          }
          actionSet.setWhere(w);
          actionSet.reset();
          MboRemote actionMbo = actionSet.getMbo(0);
          if (actionMbo == null) {
            String[] parms = { Integer.toString(action), wfProcessName, wfNodeTitle };
            MXApplicationException e = new MfMailMXApplicationMailException("noActionWFSD", parms);
            this.logger.error(e.getMessage());
            throw e;
          }
          desc = actionMbo.getString("instruction");
        }
        break;
      case 11:
      case 12:
        break;
      default:
        String[] parms = { Integer.toString(action), wfProcessName, wfNodeTitle };
        MXApplicationException e = new MfMailMXApplicationMailException("badActionWFSD", parms);
        this.logger.error(e.getMessage());
        throw e;
      }

      if ((desc == null) || (desc.length() <= 0)) {
        String[] parms = { Integer.toString(action), wfProcessName, wfNodeTitle };
        MXApplicationException e = new MfMailMXApplicationMailException("noActDescWFSD", parms);
        this.logger.error(e.getMessage());
        throw e;
      }

      result.append(new StringBuilder().append("<li><a href=\"mailto:").append(sender).append("?subject=re:%20").append(encSubj).append("&body=").append(value).append(encURLCommon).append("\">").append(desc).append("</a><br>").append("<br>").toString());
    }

    result.append("</ul><br>");
    actionSet.close();
    String out = result.toString();
    if (this.logger.isDebugEnabled()) {
      this.logger.debug("MAILWFSendAction: getLinkList line created = " + out);
    }
    return out;
  }
  /**
   * Unlike getActionList, this lookup also filters on the target's MBO name. It returns ATTRIBUTES
   * from the row with the lowest VALUE, and throws noCtrlWFSD when no row matches.
   */
  private String checkControlEntry(String MBOname, String process, int nodeId, String nodeTitle, MboRemote assign)
    throws RemoteException, MXException
  {
    String attributesList = null;

    MboSetRemote ctrlSet = MXServer.getMXServer().getMboSet("MFMAILWF", this.sysUserInfo);

    SqlFormat sqf0 = new SqlFormat("MBONAME=:1 and WFNAME=:2 and WFNODE=:3");
    sqf0.setObject(1, "MFMAILWF", "MBONAME", MBOname);
    sqf0.setObject(2, "MFMAILWF", "WFNAME", process);
    sqf0.setObject(3, "MFMAILWF", "WFNODE", Integer.toString(nodeId));
    String w = sqf0.format();
    if (this.logger.isDebugEnabled()) {
      this.logger.debug("MAILWFSendAction: where condition = " + w);
    }
    ctrlSet.setWhere(w);
    ctrlSet.setOrderBy("value asc");
    MboRemote ctrl = ctrlSet.getMbo(0);
    if (ctrl == null) {
      String[] parms = { Long.toString(assign.getUniqueIDValue()), process, nodeTitle };
      MXApplicationException e = new MfMailMXApplicationMailException("noCtrlWFSD", parms);

      this.logger.error(e.getMessage());
      throw e;
    }

    attributesList = ctrl.getString("ATTRIBUTES");
    ctrlSet.close();
    return attributesList;
  }

  /**
   * Returns true only when no MFMAILTRACK row of TYPE 2 matches this MBO name, target unique ID
   * and assignment ID. Rows with MAILSTATUS 3 are excluded from the match, so they never block a
   * new mail.
   */
  private boolean checkTrackEntry(String MBOname, MboRemote targetMbo, WFAssignmentRemote assign)
    throws RemoteException, MXException
  {
    boolean bResult = true;
    MboSetRemote trackCheckSet = MXServer.getMXServer().getMboSet("MFMAILTRACK", this.sysUserInfo);

    String where = "MBONAME=:1 and type=:2 and UNIQUEUID=:3 and ASSIGNID=:4 and MAILSTATUS <> :5";
    SqlFormat sqf = new SqlFormat(where);
    sqf.setObject(1, "MFMAILTRACK", "MBONAME", MBOname);
    sqf.setObject(2, "MFMAILTRACK", "TYPE", Integer.toString(2));
    sqf.setObject(3, "MFMAILTRACK", "UNIQUEUID", Long.toString(targetMbo.getUniqueIDValue()));

    sqf.setObject(4, "MFMAILTRACK", "ASSIGNID", Long.toString(assign.getLong("WFASSIGNMENTID")));
    sqf.setObject(5, "MFMAILTRACK", "MAILSTATUS", Integer.toString(3));
    String w = sqf.format();
    if (this.logger.isDebugEnabled()) {
      this.logger.debug("MAILWFSendAction: where condition = " + w);
    }
    trackCheckSet.setWhere(w);
    trackCheckSet.reset();
    MboRemote testTrackEntry = trackCheckSet.getMbo(0);

    if (testTrackEntry != null) {
      bResult = false;

      int mailStatus = testTrackEntry.getInt("MAILSTATUS");

      if (this.logger.isInfoEnabled()) {
        this.logger.info("The assignment  " + Long.toString(assign.getLong("WFASSIGNMENTID")) + " passed to custom action, but already in tracking entry. No action taken.");
      }

      if (this.logger.isDebugEnabled()) {
        // The debug line fetches the same first row again to report its ID, ASSIGNID and status.
        MboRemote m = trackCheckSet.getMbo(0);
        this.logger.debug(" Tracking entry " + m.getUniqueIDValue() + " has AssignId=" + m.getLong("ASSIGNID") + ", status=" + mailStatus);
      }
    }

    trackCheckSet.close();
    return bResult;
  }
  /**
   * The set name includes the assignment's unique ID, so each assignment gets its own related set
   * under tranMbo. For example, ID 501 gives "$$MXWFMAILTRACK$$#501". Nothing is saved here; the
   * entry is persisted when the caller saves.
   */
  private MboRemote createTrackEntry(MboRemote tranMbo, MboRemote targetMbo, String MBOname, WFAssignmentRemote assign)
    throws RemoteException, MXException
  {
    String mboSetName = "$$MXWFMAILTRACK$$#" + assign.getUniqueIDValue();
    MboRemote trackEntry = null;

    MboSetRemote trackSet = tranMbo.getMboSet(mboSetName, "MFMAILTRACK");
    String where = "MBONAME=:1 and type=:2 and UNIQUEUID=:3 and ASSIGNID=:4";
    SqlFormat sqf = new SqlFormat(where);
    sqf.setObject(1, "MFMAILTRACK", "MBONAME", MBOname);
    sqf.setObject(2, "MFMAILTRACK", "TYPE", Integer.toString(2));
    sqf.setObject(3, "MFMAILTRACK", "UNIQUEUID", Long.toString(targetMbo.getUniqueIDValue()));
    sqf.setObject(4, "MFMAILTRACK", "ASSIGNID", Long.toString(assign.getLong("WFASSIGNMENTID")));
    String w = sqf.format();
    if (this.logger.isDebugEnabled()) {
      this.logger.debug("MAILWFSendAction: where condition = " + w);
    }
    trackSet.setWhere(w);

    // A matching row, such as one with MAILSTATUS 3 that checkTrackEntry allowed through, is
    // reused and overwritten instead of being duplicated.
    trackEntry = trackSet.getMbo(0);

    if (trackEntry == null) {
      trackEntry = trackSet.add();
    }

    trackEntry.setValue("TYPE", 2);
    trackEntry.setValue("MBONAME", MBOname);
    trackEntry.setValue("UNIQUEUID", targetMbo.getUniqueIDValue());
    trackEntry.setValue("STATUS", targetMbo.getString("STATUS"));
    trackEntry.setValue("MAILSTATUS", 1);
    trackEntry.setValue("LASTUPDATE", MXServer.getMXServer().getDate());
    trackEntry.setValue("ASSIGNID", assign.getLong("WFASSIGNMENTID"));

    return trackEntry;
  }

  /**
   * Returns null in three cases, each logged: there is no assignee person, the utility finds no
   * user for the person, or the lookup throws. The person set is closed on every path.
   */
  private UserInfo getAssignedUser(WFAssignment assign)
    throws RemoteException, MXException
  {
    UserInfo ui = null;
    MboSetRemote personSet = assign.getMboSet("ASSIGNEE");
    Person p = (Person)personSet.getMbo(0);
    if (p == null) {
      String[] parms = { Long.toString(assign.getUniqueIDValue()) };
      MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("noAssigneeWFSD", parms);

      this.logger.error(e.getMessage());
      personSet.close();
      return null;
    }
    String personId = p.getString("PERSONID");

    if (this.logger.isDebugEnabled()) {
      this.logger.debug("MAILWFSendAction: getAssignedUser, person=" + personId);
    }
    try
    {
      ui = this.utility.getUserInfoForPerson(personId);
      if (ui == null) {
        personSet.close();
        String[] parms = { Long.toString(assign.getUniqueIDValue()), personId };
        MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("noUserWFSD", parms);

        this.logger.warn(e.getMessage());
        return null;
      }
    } catch (Exception mxe) {
      // Any exception from the user lookup is logged and swallowed, so the caller only sees a null
      // user.
      String[] parms = { Long.toString(assign.getUniqueIDValue()), personId };
      MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("failUserWFSD", parms, mxe);

      this.logger.error(e.getMessage());
      ui = null;
    }

    personSet.close();

    return ui;
  }
  /**
   * Reads the node title under the system user, using node ID, process name and revision. A
   * missing node or an empty title throws failNodeTitle.
   */
  private String getNodeTitle(WFAssignmentRemote assign, UserInfo sysui)
    throws RemoteException, MXException
  {
    String process = assign.getString("PROCESSNAME");
    int rev = assign.getInt("PROCESSREV");

    MboSetRemote nodeSet = MXServer.getMXServer().getMboSet("WFNODE", sysui);
    SqlFormat sqf = new SqlFormat("NODEID=:1 and PROCESSNAME=:2 and PROCESSREV=:3");

    sqf.setObject(1, "WFNODE", "NODEID", assign.getString("NODEID"));
    sqf.setObject(2, "WFNODE", "PROCESSNAME", process);
    sqf.setObject(3, "WFNODE", "PROCESSREV", Integer.toString(rev));
    nodeSet.setWhere(sqf.format());
    MboRemote node = nodeSet.getMbo(0);
    String title = null;
    if (node != null) {
      title = node.getString("TITLE");
    }

    nodeSet.close();
    if ((title == null) || (title.length() <= 0)) {
      String[] parm = { Long.toString(assign.getUniqueIDValue()), process, Integer.toString(rev), assign.getString("NODEID") };

      MfMailMXApplicationMailException e = new MfMailMXApplicationMailException("failNodeTitle", parm);

      this.logger.error(e.getMessage());
      throw e;
    }
    return title;
  }

  /**
   * Class 2 uses the medium signature and class 1 the small one plus a space. Any other class gets
   * the very small signature followed by the assignment ID. For example, a class of 0 and ID 77
   * give the signature followed by " 77 ".
   */
  private String getSubject(int deviceClass, WFAssignmentRemote assign)
    throws RemoteException, MXException
  {
    String key = null;

    if (deviceClass == 2)
    {
      key = this.gi.getWorkflowSignatureMedium();
    } else if (deviceClass == 1)
    {
      key = this.gi.getWorkflowSignatureSmall() + " ";
    } else {
      key = this.gi.getWorkflowSignatureVerySmall() + " " + assign.getString("WFASSIGNMENTID") + " ";
    }

    return key;
  }

  // Registers a key with an expiry (newExpire set) or removes it (newExpire null).
  // Returns true only when the key is already registered and not yet expired.
  private static synchronized boolean checkKeyInMap(String mboKeyString, Calendar newExpire)
  {
    // The map is created on first use. Doing that inside this class-level synchronized method
    // keeps creation and every later access under one lock.
    if (assignmentInProcess == null) {
      assignmentInProcess = new HashMap<String, Calendar>();
    }
    // An entry whose expiry has passed, or is null, is overwritten and reported as free. For
    // example, a claim set to expire in five minutes blocks a second call made two minutes later
    // (true), but a call made six minutes later takes it over (false).
    if (newExpire != null)
    {
      if (assignmentInProcess.containsKey(mboKeyString)) {
        Calendar oldExpire = assignmentInProcess.get(mboKeyString);
        Calendar now = Calendar.getInstance();
        if ((oldExpire == null) || (now.after(oldExpire)))
        {
          assignmentInProcess.put(mboKeyString, newExpire);
        }
        else return true;
      }
      else {
        assignmentInProcess.put(mboKeyString, newExpire);
      }
    }
    else if (assignmentInProcess.containsKey(mboKeyString)) {
      assignmentInProcess.remove(mboKeyString);
    }

    return false;
  }

  /**
   * The key is the unique ID in decimal text, so 1234 becomes "1234". Because the method is
   * protected, a subclass can change what counts as the same assignment.
   */
  protected String getRegisterKey(MboRemote mbo)
    throws RemoteException, MXException
  {
    String k = Long.toString(mbo.getUniqueIDValue());

    return k;
  }

  /**
   * Returns the key when this call now holds the claim. Returns null when the key is empty or
   * another call holds an unexpired claim, and applyCustomAction treats both cases as "already in
   * process".
   */
  protected String registerAssignment(MboRemote assign)
    throws RemoteException, MXException
  {
    String key = getRegisterKey(assign);

    if ((key == null) || (key.length() <= 0))
    {
      return null;
    }

    if (this.logger.isDebugEnabled()) {
      this.logger.debug("registerAssignment, key=" + key);
    }

    Calendar expire = Calendar.getInstance();
    // The registration expires five minutes from now. A registration left behind for longer
    // than that is taken over by the next caller.
    expire.add(Calendar.MINUTE, 5);

    // The expiry time is computed before the synchronized check, so it is measured from just
    // before the lock is taken.
    boolean bInProcess = checkKeyInMap(key, expire);

    if (this.logger.isDebugEnabled()) {
      this.logger.debug(bInProcess ? "- Assignment already in list" : "- Assignment not in list");
    }

    return bInProcess ? null : key;
  }

  /**
   * The key is removed whether or not this caller was the one that registered it. A null or empty
   * key does nothing.
   */
  protected void unregisterAssignment(String key)
    throws RemoteException, MXException
  {
    if ((key == null) || (key.length() <= 0)) {
      return;
    }
    if (this.logger.isDebugEnabled()) {
      this.logger.debug("unregisterAssignment, key=" + key);
    }

    checkKeyInMap(key, null);
  }
}
