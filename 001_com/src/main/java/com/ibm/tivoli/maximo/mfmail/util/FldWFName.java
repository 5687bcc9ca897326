/*
 * Keeps a mail configuration's workflow process name tied to a WFPROCESS row and keeps the
 * configuration's MBONAME attribute set to that process's object name. The constructor sets up the
 * lookup and the process relationship, and treats the owning record as an MfMailCfgRemote. getList
 * offers only active processes for the current MBONAME. validate rejects processes that have no
 * object name, are inactive, lack communication log support or have no tasks. action then copies
 * the object name into MBONAME and locks it.
 */
package com.ibm.tivoli.maximo.mfmail.util;

import com.ibm.tivoli.maximo.mfmail.MfMailMXApplicationMailException;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class FldWFName extends MAXTableDomain {
    private static final String[] LOOKUP_SOURCE = { "WFNAME" };
    private static final String[] LOOKUP_TARGET = { "processname" };
    private static final MXLogger logger = MXLoggerFactory
	    .getLogger("maximo.application.MFMAILCFG");
    private final MfMailCfgRemote mbo;

    public FldWFName(MboValue mbv) {
	super(mbv);
	getMboValue().getAttributeName();
	setLookupKeyMapInOrder(LOOKUP_SOURCE, LOOKUP_TARGET);
	// The bind variable is the attribute's own name, so for an attribute named WFNAME the domain
	// matches rows where processname = :WFNAME.
	setRelationship("WFPROCESS", "processname = :" + mbv.getAttributeName());
	setErrorMessage("workflow", "NotActiveProcessName");
	// The cast throws ClassCastException if this field sits on a record that is not an
	// MfMailCfgRemote.
	this.mbo = (MfMailCfgRemote) getMboValue().getMbo();
    }

    public void init() throws MXException, RemoteException {
	super.init();
	// Flag 7 is set on this value only for existing configurations; new ones are left as they are.
	if (!getMboValue().getMbo().isNew())
	    getMboValue().setFlag(7L, true);
    }

    public void action() throws MXException, RemoteException {
	// Clearing the process name also clears MBONAME and makes it editable again, undoing the lock
	// that the non-null path sets.
	if (getMboValue().isNull()) {
	    MboValue mboNameMV = getMboValue("MBONAME");
	    mboNameMV.setReadOnly(false);
	    mboNameMV._setValueNull();
	    return;
	}
	super.action();
	MboSetRemote wfMboSet = this.mbo.getMboSet("WFPROCESS");
	MboRemote wfMbo = wfMboSet.getMbo(0);
	if (wfMbo != null) {
	    MboValue mboNameMV = getMboValue("MBONAME");
	    String wfObjectName = wfMbo.getString("objectname");
	    // MBONAME is rewritten with flag 11 only when the process's object name differs from it,
	    // and in either case it ends read-only so that it follows the process.
	    if ((wfObjectName != null)
		    && (!wfObjectName.equals(mboNameMV.getString()))) {
		mboNameMV.setValue(wfObjectName, 11L);
	    }
	    mboNameMV.setReadOnly(true);
	} else {
	    throw new MXApplicationException("system", "unknownerror");
	}
    }

    protected void checkWorkflowTask() throws MXException, RemoteException {
	// The finally block closes the task set whether the check passes or throws.
	MboSetRemote tasks = getMboValue().getMbo().getMboSet("WFTASK");
	try {
	    if ((tasks == null) || (tasks.isEmpty())) {
		throw new MfMailMXApplicationMailException("cfgWFNoNodesError");
	    }
	    if (logger.isDebugEnabled()) {
		logger.debug(String.format("%s : %s : Task count is %d",
			new Object[] {
				getClass().getName(),
				Thread.currentThread().getStackTrace()[3]
					.getMethodName(),
				Integer.valueOf(tasks.count()) }));
	    }
	} finally {
	    if (tasks != null) {
		tasks.close();
	    }
	}
    }

    public MboSetRemote getList() throws MXException, RemoteException {
	// For example, with MBONAME WORKORDER the list shows only active processes whose objectname is
	// WORKORDER.
	SqlFormat sqf = new SqlFormat("active=:yes and objectname = :1");
	sqf.setObject(1, "WFPROCESS", "OBJECTNAME",
		this.mbo.getString("MBONAME"));
	setListCriteria(sqf.format());
	return super.getList();
    }

    public void validate() throws MXException, RemoteException {
	if (getMboValue().isNull()) {
	    return;
	}
	super.validate();
	// The checks run in order, and the first one that fails throws and stops validation.
	final MboSetRemote wfMboSet = this.mbo.getMboSet("WFPROCESS");
	MboRemote wfMbo = wfMboSet.getMbo(0);
	if (wfMbo != null) {
	    if (wfMbo.isNull("objectname")) {
		throw new MfMailMXApplicationMailException("cfgNoObjectError");
	    }
	    if (!wfMbo.getBoolean("active")) {
		throw new MfMailMXApplicationMailException("cfgNotActiveWFError");
	    }
	    if (!MfMailCfgUtil.hasCommLogRelationship(wfMbo
		    .getString("objectname"))) {
		throw new MfMailMXApplicationMailException(
			"cfgCommLogSupportedError");
	    }
	    checkWorkflowTask();
	    if (logger.isDebugEnabled()) {
		logger.debug(String
			.format("%s : %s : WF object name %s",
				new Object[] {
					getClass().getName(),
					Thread.currentThread().getStackTrace()[3]
						.getMethodName(),
					wfMbo.getString("objectname") }));
	    }
	} else {
	    // With no related row, WFPROCESS is queried directly by process name. No match, or any
	    // active match, gives a generic system error; only inactive matches give
	    // cfgNotActiveWFError.
	    final MboSetRemote wfpMboSet = MXServer.getMXServer().getMboSet(
		    "WFPROCESS", this.mbo.getUserInfo());
	    wfpMboSet.setFlag(39L, true);
	    wfpMboSet.setQbe("processname", getMboValue().getString());
	    wfpMboSet.reset();
	    if (wfpMboSet.isEmpty()) {
		throw new MXApplicationException("system", "unknownerror");
	    }
	    int pos = 0;
	    MboRemote mbo = null;
	    while ((mbo = wfpMboSet.getMbo(pos)) != null) {
		if (mbo.getBoolean("active")) {
		    throw new MXApplicationException("system", "unknownerror");
		}
		pos++;
	    }
	    throw new MfMailMXApplicationMailException("cfgNotActiveWFError");
	}
    }
}
