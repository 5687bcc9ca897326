/*
 * Holds one user's pending scheduler Gantt edits on the server and writes them to the database on
 * request. addModelChanges merges incoming activity, reservation and constraint changes into one
 * buffer per project. saveModelChangesFromAction later turns that buffer into SKDACTIVITY,
 * SKDRESERVATION and SKDCONSTRAINT rows inside one shared MXTransaction, and hands each activity
 * and constraint to the data managers that the scheduling dictionary registers for its object
 * name. View layout changes are buffered separately and saved as per-user SKDGVPREF rows, and
 * property changes go to per-user SKDUSERPROP rows. Both buffers share currentProjectId, and
 * setSKDAppService must be called before any save, since saves use that service for connections,
 * logging, the dictionary and data managers.
 */
package com.ibm.tivoli.maximo.skd.service;

import com.ibm.tivoli.maximo.skd.model.ActivityChange;
import com.ibm.tivoli.maximo.skd.model.ConstraintChange;
import com.ibm.tivoli.maximo.skd.model.GanttConfigChanges;
import com.ibm.tivoli.maximo.skd.model.GanttModelChanges;
import com.ibm.tivoli.maximo.skd.model.MXPropertyUtil;
import com.ibm.tivoli.maximo.skd.model.ReservationChange;
import com.ibm.tivoli.maximo.skd.model.UserPropertyChanges;
import com.ibm.tivoli.maximo.skd.util.AppUtil;
import com.ibm.tivoli.maximo.skd.util.Log;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.model.general.IlvGeneralActivity;
import ilog.views.gantt.model.general.IlvGeneralConstraint;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.BidiUtils;
import psdi.util.MXException;

/**
 * Exported as a remote object, and the buffers below are instance state, so one instance tracks
 * one user's pending changes for one project at a time.
 */
@SuppressWarnings("serial")
public class SKDAppServiceBean extends UnicastRemoteObject implements
                                                          SKDAppServiceBeanRemote {
    /**
     * Identity used for every MboSet lookup, for the connection key and for the user-name columns
     * of preference rows; set through the package-private setUserInfo.
     */
    private UserInfo userInfo = null;

    /**
     * Supplies the DB connection, the service logger, the scheduling data dictionary and the data
     * manager instances; every save path dereferences it, so it must be set before any save is
     * called.
     */
    private SKDAppService skdAppService = null;

    /**
     * Accumulated model changes for currentProjectId; null means nothing is pending, which is what
     * hasModelChanges reports.
     */
    private GanttModelChanges modelChanges = null;
    /**
     * Project that both buffers refer to; it is reset to null only when both modelChanges and
     * ganttConfigChanges are null.
     */
    private String currentProjectId = null;

    /**
     * Pending view layout for one project; setConfigChanges replaces it whole rather than merging
     * it.
     */
    private GanttConfigChanges ganttConfigChanges = null;
    /**
     * Project name, filled from the SKDPROJECT record during saveModelChangesFromAction.
     */
    private String projectname = "";
    /**
     * Scenario name, filled from the SKDPROJECT record during saveModelChangesFromAction.
     */
    private String scenarioname = "";
    /**
     * Set from the project's SNAPSHOT flag; when true the model save stops before writing
     * anything.
     */
    private boolean issnapshot = false;
    /**
     * Set from DFLTSCENARIO; when true the assignment and reservation branch of the model save is
     * skipped.
     */
    private boolean isdefault = false;

    /**
     * Exports this object on the Maximo server's RMI port when it is constructed.
     */
    public SKDAppServiceBean() throws RemoteException {
        super(MXServer.RMIPORT);
    }

    /**
     * Performs no setup; state arrives later through the setters and addModelChanges.
     */
    public void init() throws MXException, RemoteException {
    }

    /**
     * Package-private, so only classes in this package can attach the user identity.
     */
    void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public SKDAppService getSKDAppService() {
        return skdAppService;
    }

    public void setSKDAppService(SKDAppService skdAppService) {
        this.skdAppService = skdAppService;
    }

    /**
     * Every record lookup in this class goes through here, so all queries run as the attached user
     * and each call site applies its own QBE or where clause.
     */
    public MboSetRemote getMboSet(String mboObjectName)
            throws MXException, RemoteException {
        return MXServer.getMXServer().getMboSet(mboObjectName, getUserInfo());
    }

    /**
     * Reads metadata from the Maximo data dictionary; unlike getMboSet it is not bound to the
     * user.
     */
    public MboSetInfo getMboSetInfo(String mboName) throws MXException,
            RemoteException {
        return MXServer.getMXServer().getMaximoDD().getMboSetInfo(mboName);
    }

    /**
     * Merges a change set into the buffer; a null argument is ignored. The first call creates the
     * buffer for the incoming project. A later call for a different project discards the buffer
     * and starts again, so unsaved changes for the earlier project are lost. Example: changes for
     * project A, then for B, leave only B's changes buffered, and currentProjectId becomes B.
     */
    public void addModelChanges(GanttModelChanges newModelChanges)
            throws MXException, RemoteException {
        if (newModelChanges == null) {
            return;
        }
        if (modelChanges == null) {
            modelChanges = new GanttModelChanges();
            modelChanges.setProjectId(newModelChanges.getProjectId());
            currentProjectId = newModelChanges.getProjectId();
        }
        // The buffered project id must be non-null, because equals is called on it.
        String curProjectId = modelChanges.getProjectId();
        String newProjectId = newModelChanges.getProjectId();
        if (!(curProjectId.equals(newProjectId))) {
            modelChanges = new GanttModelChanges();
            modelChanges.setProjectId(newModelChanges.getProjectId());
            currentProjectId = newModelChanges.getProjectId();
        }
        // Activities that carry a _DUMMY property are skipped, so placeholder rows never reach the
        // save.
        Iterator activityChangeIterator = newModelChanges.getActivitiesChanged();
        while (activityChangeIterator.hasNext()) {
            ActivityChange activityChange = (ActivityChange) activityChangeIterator.next();
            IlvGeneralActivity activity = activityChange.getActivity();
            if (activity.getProperty("_DUMMY") != null) {
                continue;
            }
            modelChanges.addActivityChange(activityChange);
        }
        // Reservation and constraint changes are copied in without filtering, including those for
        // ROOT or dummy activities.
        Iterator reservationChangeIterator = newModelChanges.getReservationsChanged();
        while (reservationChangeIterator.hasNext()) {
            ReservationChange reservChange = (ReservationChange) reservationChangeIterator.next();
            modelChanges.addReservationChange(reservChange);
        }
        Iterator constraintChangeIterator = newModelChanges.getConstraintsChanged();
        while (constraintChangeIterator.hasNext()) {
            ConstraintChange constraintChange = (ConstraintChange) constraintChangeIterator.next();
            modelChanges.addConstraintChange(constraintChange);
        }
    }

    /**
     * Drops the model buffer. The project id is kept while a config buffer is still pending, so
     * getCurrentProjectid keeps reporting that project until both buffers are cleared.
     */
    public void clearModelChanges() throws MXException, RemoteException {
        modelChanges = null;
        if (ganttConfigChanges == null) {
            currentProjectId = null;
        }
    }

    /**
     * Fills a missing project id from the model buffer first and from the config buffer second,
     * then asks the service to drop the cached future model for this user and project; without a
     * service it does nothing.
     */
    private void removedCachedModel() {
        if (skdAppService != null) {
            if (currentProjectId == null) {
                if (modelChanges != null) {
                    currentProjectId = modelChanges.getProjectId();
                } else if (ganttConfigChanges != null) {
                    currentProjectId = ganttConfigChanges.getProjectId();
                }
            }
            skdAppService.removeFutureModel(getUserInfo(), currentProjectId);
        }
    }

    /**
     * Becomes true as soon as addModelChanges receives a non-null set, even if every activity in
     * it was skipped as _DUMMY.
     */
    public boolean hasModelChanges() throws MXException, RemoteException {
        if (modelChanges != null) {
            return true;
        } else {
            return false;
        }
    }

    public String getCurrentProjectid() throws MXException, RemoteException {
        return currentProjectId;
    }

    public String scenarioProjectidandname() throws MXException, RemoteException {
        return currentProjectId + "\u00a7" + getProjectScenarioName(currentProjectId);
    }

    @Override
    public void saveModelChanges() throws MXException, RemoteException {
        // Passes false, so the action-in-progress check in saveModelChangesFromAction runs.
        saveModelChangesFromAction(false);
    }

    /**
     * Writes the buffered model changes. It checks that no activity is busy, loads the project
     * record, writes activity and reservation rows, then constraint rows, and passes each item to
     * the data managers. Everything is saved and committed together at the end, and the buffer is
     * cleared only after a successful commit. Passing true skips the busy check. With no buffer
     * the method returns at once.
     */
    public void saveModelChangesFromAction(boolean saveBeforeAction) throws MXException, RemoteException {
        if (modelChanges == null) {
            return;
        }
        // Clearing the thread-local map provider here and again in finally means each save starts
        // and ends with an empty map on the calling thread.
        DataManagerThreadLocalMapProvider.clear();
        Connection con = null;
        try {
            // The connection is taken with the user's connection key and is freed in finally only
            // if it was obtained.
            con = skdAppService.getDBConnection(getUserInfo().getConnectionKey());
            Iterator activityIterator = modelChanges.getActivitiesChanged();
            boolean anyActivityHasActionInPrg = false;
            // Unless the caller passed true, a single activity whose _ACTIONINPROGRESS is true
            // aborts the save before anything is written. The catch below rewraps that exception
            // as saveModifiedModelChanges.
            if (!saveBeforeAction) {
                while (activityIterator.hasNext()) {
                    ActivityChange activityChange = (ActivityChange) activityIterator.next();
                    IlvGeneralActivity activity = activityChange.getActivity();
                    // The ROOT activity (case-insensitive id) is never checked here and never
                    // saved below.
                    if (activity.getID().equalsIgnoreCase("ROOT") || activity == null) {
                        continue;
                    }
                    Boolean actionInProgressBool = (Boolean) activity.getProperty("_ACTIONINPROGRESS");
                    if (actionInProgressBool != null && actionInProgressBool.booleanValue()) {
                        anyActivityHasActionInPrg = true;
                        break;
                    }
                }
            }
            if (anyActivityHasActionInPrg) {
                throw new SchedulerException("actioninprogress");
            }
            // Each record set below is moved into this transaction, so txn.save() and txn.commit()
            // at the end write them together.
            MXTransaction txn = MXServer.getMXServer().createMXTransaction();
            boolean projectDeleted = false;
            // Exact-match lookup of the project record; when none is found the method returns with
            // the buffer still in place, since clearModelChanges is not reached.
            MboSetRemote mboSetProjectRemote = getMboSet("SKDPROJECT");
            mboSetProjectRemote.setQbe("SKDPROJECTID", currentProjectId);
            mboSetProjectRemote.setQbeExactMatch(true);
            MboRemote mboProjectRemote = mboSetProjectRemote.getMbo(0);
            if (mboProjectRemote == null) {
                return;
            }
            Iterator activityChangeIterator = modelChanges.getActivitiesChanged();
            // The project's USEWITH value selects which branches run below: the assignment branch
            // for activities and the constraint section.
            String useWith = mboProjectRemote.getString("USEWITH");
            scenarioname = mboProjectRemote.getString("SCENARIONAME");
            projectname = mboProjectRemote.getString("NAME");
            issnapshot = mboProjectRemote.getBoolean("SNAPSHOT");
            isdefault = mboProjectRemote.getBoolean("DFLTSCENARIO");
            // Snapshot projects are never written; the buffer is left untouched.
            if (issnapshot) {
                return;
            }
            String skdProjectId = currentProjectId;
            HashMap<String, ActivityChange> actChScenarioMap = new HashMap<String, ActivityChange>();
            // For each non-ROOT activity, the existing SKDACTIVITY row is located by project,
            // object name, referenced object name, object id and activity id.
            while (activityChangeIterator.hasNext()) {
                ActivityChange activityChange = (ActivityChange) activityChangeIterator.next();
                IlvGeneralActivity activity = activityChange.getActivity();
                if (activity.getID().equalsIgnoreCase("ROOT")) {
                    continue;
                }
                String objectName = (String) activity.getProperty("_OBJECTNAME");
                String refObjectName = (String) activity.getProperty("_REFOBJECTNAME");
                String name = activity.getName();
                Long objectId = (Long) activity.getProperty("_OBJECTID");
                String id = activity.getID();
                MboSetRemote skdActivitySet = getMboSet("SKDACTIVITY");
                skdActivitySet.setQbeExactMatch(true);
                skdActivitySet.setQbe("SKDPROJECTID", skdProjectId);
                skdActivitySet.setQbe("OBJECTNAME", objectName);
                skdActivitySet.setQbe("REFOBJNAME", refObjectName);
                skdActivitySet.setQbe("OBJECTID", objectId + "");
                skdActivitySet.setQbe("ID", id);
                MboRemote skdActivity = (MboRemote) skdActivitySet.getMbo(0);
                // The assignment branch runs only for GRPASSIGN, RLASSIGN or RLCAPACITY projects,
                // only for ASSIGNMENT or ASSIGNREPLOC activities, and never in the default
                // scenario; only this branch creates activity rows and touches reservations.
                if (useWith != null && (useWith.equals("GRPASSIGN") || useWith.equals("RLASSIGN") || useWith.equals("RLCAPACITY")) && (objectName.equalsIgnoreCase("ASSIGNMENT") || objectName.equalsIgnoreCase("ASSIGNREPLOC")) && !isdefault) {
                    String parentAssignmentId = (String) activity.getProperty("_PARENTASSIGNMENT");
                    String assignmentFlag = (String) activity.getProperty("_ASSIGNMENTFLAG");
                    // The assignment flag is mapped to a number: added is 1, updated is 2, deleted
                    // is 3 and new-then-deleted is 4. A missing or unrecognised flag stays at 2;
                    // example: _ASSIGNMENTNEWDELETED gives 4.
                    int intFlag = 2;
                    if (assignmentFlag != null) {
                        if (assignmentFlag.equalsIgnoreCase("_ASSIGNMENTADDED")) {
                            intFlag = 1;
                        } else if (assignmentFlag.equalsIgnoreCase("_ASSIGNMENTUPDATED")) {
                            intFlag = 2;
                        } else if (assignmentFlag.equalsIgnoreCase("_ASSIGNMENTDELETED")) {
                            intFlag = 3;
                        } else if (assignmentFlag.equalsIgnoreCase("_ASSIGNMENTNEWDELETED")) {
                            intFlag = 4;
                        }
                    }
                    // A missing row is added whatever the flag, carrying its identifying columns,
                    // the parent ids and INITIALIZED set to true.
                    if (skdActivity == null) {
                        skdActivity = skdActivitySet.add();
                        skdActivity.setValue("SKDPROJECTID", skdProjectId, MboConstants.NOACCESSCHECK);
                        skdActivity.setValue("OBJECTNAME", objectName, MboConstants.NOACCESSCHECK);
                        skdActivity.setValue("REFOBJNAME", refObjectName, MboConstants.NOACCESSCHECK);
                        skdActivity.setValue("OBJECTID", objectId + "", MboConstants.NOACCESSCHECK);
                        skdActivity.setValue("ID", id, MboConstants.NOACCESSCHECK);
                        skdActivity.setValue("NAME", name, MboConstants.NOACCESSCHECK);
                        skdActivity.setValue("PARENTID", (String) activity.getProperty("_PARENTID"), MboConstants.NOACCESSCHECK);
                        skdActivity.setValue("PARENTASSIGNID", parentAssignmentId, MboConstants.NOACCESSCHECK);
                        skdActivity.setValue("INITIALIZED", true, MboConstants.NOACCESSCHECK);
                    } else {
                        // For an existing row, flag 4 removes the record and flag 3 only marks it
                        // DELETED; flags 1 and 2 leave it for the timing update below.
                        if (intFlag == 4) // new row and delete
                        {
                            skdActivity.delete(MboConstants.NOACCESSCHECK);
                        } else if (intFlag == 3) {
                            skdActivity.setValue("DELETED", true, MboConstants.NOACCESSCHECK);
                        }
                    }
                    // The reservation for this activity is found with the same key columns, using
                    // SKDACTIVITYID in place of ID; the resource id comes from _ASSIGNMENTRESID.
                    String resourceid = (String) activity.getProperty("_ASSIGNMENTRESID");
                    String activityid = id;
                    MboSetRemote skdReservationSet = getMboSet("SKDRESERVATION");
                    skdReservationSet.setQbeExactMatch(true);
                    skdReservationSet.setQbe("SKDPROJECTID", skdProjectId);
                    skdReservationSet.setQbe("OBJECTNAME", objectName);
                    skdReservationSet.setQbe("REFOBJNAME", refObjectName);
                    skdReservationSet.setQbe("OBJECTID", objectId + "");
                    skdReservationSet.setQbe("SKDACTIVITYID", id);
                    MboRemote skdReservation = skdReservationSet.getMbo(0);
                    // A missing reservation is created only when a resource id is present, and it
                    // is marked INITIALIZED and MODIFIED.
                    if (skdReservation == null) {
                        if (resourceid != null) {
                            skdReservation = skdReservationSet.add();
                            skdReservation.setValue("SKDPROJECTID", skdProjectId, MboConstants.NOACCESSCHECK);
                            skdReservation.setValue("SKDRESOURCEID", resourceid, MboConstants.NOACCESSCHECK);
                            skdReservation.setValue("SKDACTIVITYID", activityid, MboConstants.NOACCESSCHECK);
                            skdReservation.setValue("OBJECTNAME", objectName, MboConstants.NOACCESSCHECK);
                            skdReservation.setValue("REFOBJNAME", objectName, MboConstants.NOACCESSCHECK);
                            skdReservation.setValue("OBJECTID", objectId + "", MboConstants.NOACCESSCHECK);
                            skdReservation.setValue("INITIALIZED", true, MboConstants.NOACCESSCHECK);
                            skdReservation.setValue("MODIFIED", true, MboConstants.NOACCESSCHECK);
                        }
                    } else {
                        // Existing reservations follow the same flag rules: 4 removes, 3 marks
                        // DELETED, and otherwise the resource is replaced only when a non-null id
                        // differs from the stored one, which also sets INITIALIZED and MODIFIED.
                        if (intFlag == 4) // new row and delete
                        {
                            skdReservation.delete(MboConstants.NOACCESSCHECK);
                        } else if (intFlag == 3) {
                            skdReservation.setValue("DELETED", true, MboConstants.NOACCESSCHECK);
                        } else {
                            String previousResouceid = skdReservation.getString("SKDRESOURCEID");
                            if (resourceid != null && !previousResouceid.equals(resourceid)) {
                                skdReservation.setValue("SKDRESOURCEID", resourceid, MboConstants.NOACCESSCHECK);
                                skdReservation.setValue("INITIALIZED", true, MboConstants.NOACCESSCHECK);
                                skdReservation.setValue("MODIFIED", true, MboConstants.NOACCESSCHECK);
                            }
                        }
                    }
                    // The set is detached from the transaction it was created with and attached to
                    // the shared txn, so its changes are saved and committed with the rest instead
                    // of on their own.
                    skdReservationSet.getMXTransaction().remove(skdReservationSet);
                    skdReservationSet.setMXTransaction(null);
                    skdReservationSet.setMXTransaction(txn);
                }
                skdActivitySet.getMXTransaction().remove(skdActivitySet);
                skdActivitySet.setMXTransaction(null);
                skdActivitySet.setMXTransaction(txn);
                double durationInDouble = 0.0D;
                // MXDURATION must be present as a Double; if it is missing, unboxing fails and the
                // catch below wraps the failure.
                durationInDouble = ((Double) activity.getProperty("MXDURATION")).doubleValue();
                // Outside the assignment branch no row is created, so an activity without an
                // existing row skips this block and only reaches the data managers.
                if (skdActivity != null) {
                    skdActivity.setValue("STARTTIME", activity.getStartTime());
                    skdActivity.setValue("ENDTIME", activity.getEndTime());
                    skdActivity.setValue("DURATION", durationInDouble);
                    boolean modified = false;
                    // MODIFIED mirrors the activity's _UNCOMMITTED property.
                    modified = MXPropertyUtil.getBoolean(activity.getProperty("_UNCOMMITTED"));
                    skdActivity.setValue("MODIFIED", modified);
                    Log.debug("Saving % Completes {} ", new Object[] { activity.getID() });
                    // Percent-complete and CPM values are written only when the property is
                    // present, so an absent value leaves the stored column unchanged; CRITICAL is
                    // written every time.
                    if (activity.getProperty("PCACTHRS") != null) {
                        skdActivity.setValue("PCACTHRS", MXPropertyUtil.getIlvInt(activity, "PCACTHRS"));
                    }
                    if (activity.getProperty("PCTASKCOMP") != null) {
                        skdActivity.setValue("PCTASKCOMP", MXPropertyUtil.getIlvInt(activity, "PCTASKCOMP"));
                    }
                    if (activity.getProperty("PCPHYS") != null) {
                        skdActivity.setValue("PCPHYS", MXPropertyUtil.getIlvInt(activity, "PCPHYS"));
                    }
                    if (activity.getProperty("ERRVAL") != null) {
                        skdActivity.setValue("ERRVAL", MXPropertyUtil.getIlvLong(activity, "ERRVAL"));
                    }
                    Log.debug("Saving CPM info {} ", new Object[] { activity.getID() });
                    if (activity.getProperty("EARLYSTART") != null) {
                        skdActivity.setValue("EARLYSTART", MXPropertyUtil.getIlvDate(activity, "EARLYSTART"));
                    }
                    if (activity.getProperty("EARLYFINISH") != null) {
                        skdActivity.setValue("EARLYFINISH", MXPropertyUtil.getIlvDate(activity, "EARLYFINISH"));
                    }
                    if (activity.getProperty("LATESTART") != null) {
                        skdActivity.setValue("LATESTART", MXPropertyUtil.getIlvDate(activity, "LATESTART"));
                    }
                    if (activity.getProperty("LATEFINISH") != null) {
                        skdActivity.setValue("LATEFINISH", MXPropertyUtil.getIlvDate(activity, "LATEFINISH"));
                    }
                    if (activity.getProperty("FLOATVAL") != null) {
                        skdActivity.setValue("FLOATVAL", MXPropertyUtil.getIlvDouble(activity, "FLOATVAL"));
                    }
                    skdActivity.setValue("CRITICAL", MXPropertyUtil.getIlvBoolean(activity, "CRITICAL"));
                }
                // Every non-ROOT activity is passed to the registered data managers with the
                // shared transaction, whether or not it had an SKDACTIVITY row.
                saveActivities(userInfo, mboProjectRemote, activity, txn);
            }
            Log.debug("About to process CONSTRAINTS for {}", new Object[] { useWith });
            // Constraint changes are written only for SCHEDULER, SCHEDACM and RLASSIGN projects;
            // for other projects they are dropped when the buffer is cleared after commit.
            if (AppUtil.useWith(useWith, new String[] { "SCHEDULER", "SCHEDACM", "RLASSIGN" })) {
                Iterator constraintChangeIterator = modelChanges.getConstraintsChanged();
                while (constraintChangeIterator.hasNext()) {
                    ConstraintChange constraintChange = (ConstraintChange) constraintChangeIterator.next();
                    IlvGeneralConstraint constraint = constraintChange.getConstraint();
                    // OPERATION must be set on every constraint; values other than the three
                    // handled ones skip straight to saveConstraints.
                    String operation = (String) constraint.getProperty("OPERATION");
                    Log.debug("Process {} CONSTRAINT for {}", new Object[] { operation, constraint });
                    // An insert first looks for a matching row using the saved constraint type and
                    // the object id when one is present. If a row already exists, continue also
                    // skips saveConstraints for that constraint.
                    if (operation.equalsIgnoreCase("CONSTRAINTINSERTED")) {
                        MboSetRemote skdConstraintSet = getMboSet("SKDCONSTRAINT");
                        skdConstraintSet.setQbeExactMatch(true);
                        skdConstraintSet.setQbe("SKDPROJECTID", currentProjectId);
                        skdConstraintSet.setQbe("FROMACTIVITYID", constraint.getFromActivity().getID());
                        skdConstraintSet.setQbe("TOACTIVITYID", constraint.getToActivity().getID());
                        skdConstraintSet.setQbe("OBJECTNAME", (String) constraint.getProperty("_OBJECTNAME"));
                        skdConstraintSet.setQbe("REFOBJNAME", (String) constraint.getProperty("_REFOBJECTNAME"));
                        skdConstraintSet.setQbe("TYPE", (String) constraint.getProperty("_SAVEDCONSTRAINTTYPE"));
                        if (constraint.getProperty("_OBJECTID") != null) {
                            skdConstraintSet.setQbe("OBJECTID", constraint.getProperty("_OBJECTID") + "");
                        }
                        // reset runs the QBE so that getMbo(0) reads rows matching the criteria
                        // just set.
                        skdConstraintSet.reset();
                        MboRemote skdConstraint = skdConstraintSet.getMbo(0);
                        if (skdConstraint != null) {
                            Log.debug("Constraint from {} to {} already exists in project {} with OBJECTNAME {} and REF {} and TYPE {}, will not re-add or update", new Object[] { constraint.getFromActivity().getID(), constraint.getToActivity().getID(), currentProjectId, (String) constraint.getProperty("_OBJECTNAME"), (String) constraint.getProperty("_REFOBJECTNAME"), (String) constraint.getProperty("_SAVEDCONSTRAINTTYPE") });
                            continue;
                        } else {
                            skdConstraint = skdConstraintSet.add();
                            // The Gantt constraint type is turned into its stored name; any other
                            // type leaves an empty string.
                            IlvConstraintType cType = constraint.getType();
                            String type = "";
                            if (cType == IlvConstraintType.END_END) {
                                type = "END_END";
                            } else if (cType == IlvConstraintType.END_START) {
                                type = "END_START";
                            } else if (cType == IlvConstraintType.START_END) {
                                type = "START_END";
                            } else if (cType == IlvConstraintType.START_START) {
                                type = "START_START";
                            }
                            skdConstraint.setValue("TYPE", type, MboConstants.NOACCESSCHECK);
                            skdConstraint.setValue("SKDPROJECTID", currentProjectId, MboConstants.NOACCESSCHECK);
                            // Inserted rows always get WOTASKRELATION as both object names and no
                            // OBJECTID, whatever the constraint's own properties say.
                            skdConstraint.setValue("OBJECTNAME", "WOTASKRELATION", MboConstants.NOACCESSCHECK);
                            skdConstraint.setValue("REFOBJNAME", "WOTASKRELATION", MboConstants.NOACCESSCHECK);
                            skdConstraint.setValue("FROMACTIVITYID", constraint.getFromActivity().getID(), MboConstants.NOACCESSCHECK);
                            skdConstraint.setValue("TOACTIVITYID", constraint.getToActivity().getID(), MboConstants.NOACCESSCHECK);
                            // A missing lead/lag is stored as 0 hours, and a missing OPTIMIZE is
                            // stored as false.
                            Double leadLagHours = (Double) constraint.getProperty("LEADLAGHOURS");
                            if (leadLagHours == null) {
                                skdConstraint.setValue("LEADLAGHOURS", 0, MboConstants.NOACCESSCHECK);
                            } else {
                                skdConstraint.setValue("LEADLAGHOURS", leadLagHours.doubleValue(), MboConstants.NOACCESSCHECK);
                            }
                            Boolean optimize = (Boolean) constraint.getProperty("OPTIMIZE");
                            if (optimize == null) {
                                skdConstraint.setValue("OPTIMIZE", false, MboConstants.NOACCESSCHECK);
                            } else {
                                skdConstraint.setValue("OPTIMIZE", optimize.booleanValue(), MboConstants.NOACCESSCHECK);
                            }
                            skdConstraint.setValue("MODIFIED", true, MboConstants.NOACCESSCHECK);
                            skdConstraint.setValue("INITIALIZED", true, MboConstants.NOACCESSCHECK);
                            skdConstraintSet.getMXTransaction().remove(skdConstraintSet);
                            skdConstraintSet.setMXTransaction(null);
                            skdConstraintSet.setMXTransaction(txn);
                            Log.debug("Constraint Inserted {}", new Object[] { constraint });
                        }
                    } else if (operation.equalsIgnoreCase("CONSTRAINTREMOVED")) {
                        // A removal matches on the same key. A missing object id is queried with
                        // the ~NULL~ QBE token so that rows with an empty OBJECTID match, and the
                        // type falls back to the constraint's current type when no saved type
                        // exists.
                        MboSetRemote skdConstraintSet = getMboSet("SKDCONSTRAINT");
                        skdConstraintSet.setQbeExactMatch(true);
                        skdConstraintSet.setQbe("SKDPROJECTID", currentProjectId);
                        skdConstraintSet.setQbe("FROMACTIVITYID", constraint.getFromActivity().getID());
                        skdConstraintSet.setQbe("TOACTIVITYID", constraint.getToActivity().getID());
                        skdConstraintSet.setQbe("OBJECTNAME", (String) constraint.getProperty("_OBJECTNAME"));
                        skdConstraintSet.setQbe("REFOBJNAME", (String) constraint.getProperty("_REFOBJECTNAME"));
                        if (constraint.getProperty("_OBJECTID") == null) {
                            skdConstraintSet.setQbe("OBJECTID", "~NULL~");
                        } else {
                            skdConstraintSet.setQbe("OBJECTID", constraint.getProperty("_OBJECTID") + "");
                        }
                        if (constraint.getProperty("_SAVEDCONSTRAINTTYPE") != null) {
                            skdConstraintSet.setQbe("TYPE", (String) constraint.getProperty("_SAVEDCONSTRAINTTYPE"));
                        } else {
                            IlvConstraintType cType = constraint.getType();
                            String type = "";
                            if (cType == IlvConstraintType.END_END) {
                                type = "END_END";
                            } else if (cType == IlvConstraintType.END_START) {
                                type = "END_START";
                            } else if (cType == IlvConstraintType.START_END) {
                                type = "START_END";
                            } else if (cType == IlvConstraintType.START_START) {
                                type = "START_START";
                            }
                            skdConstraintSet.setQbe("TYPE", type);
                        }
                        skdConstraintSet.reset();
                        MboRemote skdConstraint = skdConstraintSet.getMbo(0);
                        if (skdConstraint == null) {
                            continue;
                        }
                        // DELETED is set to true just before it is read back, so a row without
                        // OBJECTID is physically removed and a row with one is only flagged.
                        // Example: a link drawn in the Gantt and then removed disappears, while a
                        // link loaded with an object id stays marked DELETED.
                        skdConstraint.setValue("MODIFIED", true, MboConstants.NOACCESSCHECK);
                        skdConstraint.setValue("DELETED", true, MboConstants.NOACCESSCHECK);
                        boolean objectIdIsNull = skdConstraint.isNull("OBJECTID");
                        boolean isDeleted = false;
                        if (!skdConstraint.isNull("DELETED")) {
                            isDeleted = skdConstraint.getBoolean("DELETED");
                        }
                        if (objectIdIsNull && isDeleted) {
                            skdConstraint.delete();
                        }
                        skdConstraintSet.getMXTransaction().remove(skdConstraintSet);
                        skdConstraintSet.setMXTransaction(null);
                        skdConstraintSet.setMXTransaction(txn);
                    } else if (operation.equalsIgnoreCase("CONSTRAINTCHANGED")) {
                        // A change locates the row by its saved type and then overwrites the type,
                        // both activity ids, lead/lag and OPTIMIZE with the current values; a row
                        // that cannot be found is skipped along with saveConstraints.
                        MboSetRemote skdConstraintSet = getMboSet("SKDCONSTRAINT");
                        skdConstraintSet.setQbeExactMatch(true);
                        skdConstraintSet.setQbe("SKDPROJECTID", currentProjectId);
                        skdConstraintSet.setQbe("FROMACTIVITYID", constraint.getFromActivity().getID());
                        skdConstraintSet.setQbe("TOACTIVITYID", constraint.getToActivity().getID());
                        skdConstraintSet.setQbe("OBJECTNAME", (String) constraint.getProperty("_OBJECTNAME"));
                        skdConstraintSet.setQbe("REFOBJNAME", (String) constraint.getProperty("_REFOBJECTNAME"));
                        skdConstraintSet.setQbe("TYPE", (String) constraint.getProperty("_SAVEDCONSTRAINTTYPE"));
                        if (constraint.getProperty("_OBJECTID") != null) {
                            skdConstraintSet.setQbe("OBJECTID", constraint.getProperty("_OBJECTID") + "");
                        }
                        skdConstraintSet.reset();
                        MboRemote skdConstraint = skdConstraintSet.getMbo(0);
                        if (skdConstraint == null) {
                            continue;
                        }
                        IlvConstraintType cType = constraint.getType();
                        String type = "";
                        if (cType == IlvConstraintType.END_END) {
                            type = "END_END";
                        } else if (cType == IlvConstraintType.END_START) {
                            type = "END_START";
                        } else if (cType == IlvConstraintType.START_END) {
                            type = "START_END";
                        } else if (cType == IlvConstraintType.START_START) {
                            type = "START_START";
                        }
                        skdConstraint.setValue("TYPE", type, MboConstants.NOACCESSCHECK);
                        skdConstraint.setValue("FROMACTIVITYID", constraint.getFromActivity().getID(), MboConstants.NOACCESSCHECK);
                        skdConstraint.setValue("TOACTIVITYID", constraint.getToActivity().getID(), MboConstants.NOACCESSCHECK);
                        Double leadLagHours = (Double) constraint.getProperty("LEADLAGHOURS");
                        if (leadLagHours == null) {
                            skdConstraint.setValue("LEADLAGHOURS", 0, MboConstants.NOACCESSCHECK);
                        } else {
                            skdConstraint.setValue("LEADLAGHOURS", leadLagHours.doubleValue(), MboConstants.NOACCESSCHECK);
                        }
                        Boolean optimize = (Boolean) constraint.getProperty("OPTIMIZE");
                        if (optimize == null) {
                            skdConstraint.setValue("OPTIMIZE", false, MboConstants.NOACCESSCHECK);
                        } else {
                            skdConstraint.setValue("OPTIMIZE", optimize.booleanValue(), MboConstants.NOACCESSCHECK);
                        }
                        skdConstraint.setValue("MODIFIED", true, MboConstants.NOACCESSCHECK);
                        skdConstraintSet.getMXTransaction().remove(skdConstraintSet);
                        skdConstraintSet.setMXTransaction(null);
                        skdConstraintSet.setMXTransaction(txn);
                    }
                    // Each constraint that was not skipped above is handed to the constraint data
                    // managers registered for its referenced object name.
                    saveConstraints(userInfo, mboProjectRemote, constraint);
                }
            }
            // The buffer is cleared only after save and commit succeed; on any failure it stays,
            // and the same changes are written again on the next call.
            txn.save();
            txn.commit();
            clearModelChanges();
        } catch (Exception e) {
            if (skdAppService.getServiceLogger().isErrorEnabled()) {
                skdAppService.getServiceLogger().error(e);
            }
            throw new SchedulerException("saveModifiedModelChanges", e);
        } finally {
            DataManagerThreadLocalMapProvider.clear();
            if (con != null) {
                skdAppService.freeDBConnection(getUserInfo().getConnectionKey());
            }
        }
    }

    /**
     * Replaces any earlier config buffer without checking which project it belongs to.
     */
    public void setConfigChanges(GanttConfigChanges newGanttConfigChanges) throws MXException, RemoteException {
        ganttConfigChanges = newGanttConfigChanges;
    }

    /**
     * Drops the config buffer; the project id survives while model changes are still pending.
     */
    public void clearConfigChanges() throws MXException, RemoteException {
        ganttConfigChanges = null;
        if (modelChanges == null) {
            currentProjectId = null;
        }
    }

    /**
     * Saves the buffered view layout as the user's SKDGVPREF row for the project. currentProjectId
     * is taken from the config buffer. The project record must exist and have a non-blank name,
     * otherwise nothing is written. The row is keyed by project name and user name and is added
     * when missing. The buffer is not cleared here.
     */
    @Override
    public void saveConfigChanges() throws MXException, RemoteException {
        if (ganttConfigChanges == null) {
            return;
        }
        boolean projectDeleted;
        try {
            currentProjectId = ganttConfigChanges.getProjectId();
            projectDeleted = false;
            MboSetRemote mboSetProjectRemote = getMboSet("SKDPROJECT");
            mboSetProjectRemote.setQbe("SKDPROJECTID", currentProjectId);
            mboSetProjectRemote.setQbeExactMatch(true);
            MboRemote mboProjectRemote = mboSetProjectRemote.getMbo(0);
            if (mboProjectRemote != null) {
                String projectName = getProjectName(currentProjectId);
                if (projectName == null || projectName.trim().length() == 0) {
                    return;
                }
                MboSetRemote mboSetRemote = getMboSet("SKDGVPREF");
                // The where clause is built with SqlFormat bound parameters, keyed by project name
                // rather than id.
                SqlFormat sqf = new SqlFormat("projectname=:1 and userid=:2");
                sqf.setObject(1, "SKDGVPREF", "PROJECTNAME", projectName);
                sqf.setObject(2, "SKDGVPREF", "USERID", userInfo.getUserName());
                mboSetRemote.setWhere(sqf.format());
                MboRemote mboRemote = mboSetRemote.getMbo(0);
                if (mboRemote == null) {
                    mboRemote = mboSetRemote.add();
                }
                mboRemote.setValue("PROJECTNAME", projectName, MboConstants.NOACCESSCHECK);
                mboRemote.setValue("USERID", userInfo.getUserName(), MboConstants.NOACCESSCHECK);
                mboRemote.setValue("HSPLITDIVLOC", ganttConfigChanges.getHSplitPaneDividerLocation());
                mboRemote.setValue("VSPLITDIVLOC", ganttConfigChanges.getVSplitPaneDividerLocation());
                // The visible start is held as milliseconds and stored as a Date.
                mboRemote.setValue("VISIBLESTART", new Date(ganttConfigChanges.getVisibleStartTime()));
                mboRemote.setValue("VISIBLEINTERVAL", ganttConfigChanges.getVisibleInterval());
                mboRemote.setValue("VSCROLLPOS", ganttConfigChanges.getVerticalScrollPosition());
                // The property map is written with Java serialization into a byte array column; a
                // null map clears the column.
                HashMap propertyData = ganttConfigChanges.getPropertyData();
                if (propertyData == null) {
                    mboRemote.setValueNull("PROPERTYDATA");
                } else {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    ObjectOutputStream oos = new ObjectOutputStream(bos);
                    oos.writeObject(propertyData);
                    oos.flush();
                    bos.flush();
                    byte buf[] = bos.toByteArray();
                    mboRemote.setValue("PROPERTYDATA", buf);
                }
                // Saved on its own set, outside the model transaction.
                mboSetRemote.save();
                return;
            }
        } catch (Exception e) {
            if (skdAppService.getServiceLogger().isErrorEnabled()) {
                skdAppService.getServiceLogger().error(e);
            }
            throw new SchedulerException("saveConfigChanges", e);
        }
        // Reached only when no project record matched, and nothing was saved.
        projectDeleted = true;
    }

    /**
     * Returns an empty string when no project record matches the id exactly.
     */
    public String getProjectName(String projectId) throws MXException, RemoteException {
        MboSetRemote mboSetRemote = getMboSet("SKDPROJECT");
        mboSetRemote.setQbe("SKDPROJECTID", projectId);
        mboSetRemote.setQbeExactMatch(true);
        String projectName = "";
        MboRemote mboRemote = mboSetRemote.getMbo(0);
        if (mboRemote != null) {
            projectName = mboRemote.getString("NAME");
        }
        return projectName;
    }

    /**
     * Same lookup as getProjectName, returning SCENARIONAME or an empty string.
     */
    public String getProjectScenarioName(String projectId) throws MXException, RemoteException {
        MboSetRemote mboSetRemote = getMboSet("SKDPROJECT");
        mboSetRemote.setQbe("SKDPROJECTID", projectId);
        mboSetRemote.setQbeExactMatch(true);
        String projectScenarioName = "";
        MboRemote mboRemote = mboSetRemote.getMbo(0);
        if (mboRemote != null) {
            projectScenarioName = mboRemote.getString("SCENARIONAME");
        }
        return projectScenarioName;
    }

    /**
     * Calls the full overload with a null transaction.
     */
    public void saveActivities(UserInfo userInfo, MboRemote projectMbo, IlvGeneralActivity activity) throws MXException, RemoteException {
        saveActivities(userInfo, projectMbo, activity, null);
    }

    /**
     * Picks the dictionary entry for the activity, then runs each registered activity data manager
     * on it. The key starts as _REFOBJECTNAME. For assignment rows it is the part of _PARENTID
     * before the first underscore; example: WORKORDER_1234 gives WORKORDER. A _PARENTID without an
     * underscore makes substring(0, -1) throw.
     */
    public void saveActivities(UserInfo userInfo, MboRemote projectMbo, IlvGeneralActivity activity, MXTransaction txn) throws MXException, RemoteException {
        SKDDD skdDD = skdAppService.getSKDDD();
        HashMap<String, SKDObjectInfo> objInfoMap = skdDD.getObjectInfoMapBySKDObjectName("SKDACTIVITY");
        String objectName = (String) activity.getProperty("_REFOBJECTNAME");
        String useWith = projectMbo.getString("USEWITH");
        if (useWith != null) {
            // Because && binds tighter than ||, this reads as GRPASSIGN or RLASSIGN with
            // ASSIGNMENT, or RLCAPACITY with ASSIGNREPLOC.
            if ((useWith.equals("GRPASSIGN") || useWith.equals("RLASSIGN")) && objectName != null && objectName.equalsIgnoreCase("ASSIGNMENT") || useWith.equals("RLCAPACITY") && objectName != null && objectName.equalsIgnoreCase("ASSIGNREPLOC")) {
                String parentId = (String) activity.getProperty("_PARENTID");
                if (parentId != null) {
                    int firstIndex = parentId.indexOf("_");
                    objectName = parentId.substring(0, firstIndex);
                }
            }
        }
        // In CGRPASSIGN projects, crew labor and crew tool activities map to AMCREW, while
        // labor-position and tool-sequence activities use their parent prefix like the assignment
        // case above.
        if (useWith != null && useWith.equals("CGRPASSIGN") && objectName != null && (objectName.equalsIgnoreCase("AMCREWLABOR") || objectName.equalsIgnoreCase("AMCREWTOOL") || objectName.equalsIgnoreCase("AMCREWLABPOS") || objectName.equalsIgnoreCase("AMCREWTOOLSQ"))) {
            String parentId = null;
            if (objectName.equalsIgnoreCase("AMCREWLABPOS") || objectName.equalsIgnoreCase("AMCREWTOOLSQ")) {
                parentId = (String) activity.getProperty("_PARENTID");
                if (parentId != null) {
                    int firstIndex = parentId.indexOf("_");
                    objectName = parentId.substring(0, firstIndex);
                }
            } else {
                objectName = "AMCREW";
            }
        }
        // Object names with no dictionary entry are silently not saved.
        SKDObjectInfo skdObjectInfo = objInfoMap.get(objectName);
        if (skdObjectInfo == null) {
            return;
        }
        Iterator objMgrInfoIterator = skdObjectInfo.getObjectManagerInfoIterator();
        while (objMgrInfoIterator.hasNext()) {
            SKDObjectManagerInfo objectManagerInfo = (SKDObjectManagerInfo) objMgrInfoIterator.next();
            // Null manager instances are skipped; an instance of the wrong type aborts with
            // invalidclass, naming its class, and that name is wrapped for bidirectional text in
            // the user's language when bidi support is on.
            Object dmgr = getSKDAppService().getDataManagerInstance(objectManagerInfo);
            if (dmgr == null) {
                continue;
            }
            if (dmgr instanceof ActivityDataManager == false) {
                Object params[] = { dmgr.getClass().getName() };
                if (BidiUtils.isBidiEnabled()) {
                    params[0] = BidiUtils.buildAndPush("", "", (String) params[0], userInfo.getLangCode());
                }
                throw new SchedulerException("invalidclass", params);
            }
            ActivityDataManager actDataMgr = (ActivityDataManager) dmgr;
            // Each manager gets a fresh context built for the user, the project record and the
            // resolved object name before saving.
            DataManagerContext context = getSKDAppService().createDataManagerContext(userInfo, projectMbo, objectName);
            actDataMgr.setDataManagerContext(context);
            actDataMgr.saveActivities(activity);
            actDataMgr.saveActivities(activity, txn);
        }
    }

    /**
     * Works like saveActivities for constraints, keyed on _REFOBJECTNAME with no remapping, and
     * passes no transaction to the managers.
     */
    public void saveConstraints(UserInfo userInfo, MboRemote projectMbo, IlvGeneralConstraint constraint) throws MXException, RemoteException {
        SKDDD skdDD = skdAppService.getSKDDD();
        HashMap<String, SKDObjectInfo> objInfoMap = skdDD.getObjectInfoMapBySKDObjectName("SKDCONSTRAINT");
        String objectName = (String) constraint.getProperty("_REFOBJECTNAME");
        SKDObjectInfo skdObjectInfo = objInfoMap.get(objectName);
        if (skdObjectInfo == null) {
            return;
        }
        Iterator objMgrInfoIterator = skdObjectInfo.getObjectManagerInfoIterator();
        while (objMgrInfoIterator.hasNext()) {
            SKDObjectManagerInfo objectManagerInfo = (SKDObjectManagerInfo) objMgrInfoIterator.next();
            Object dmgr = getSKDAppService().getDataManagerInstance(objectManagerInfo);
            if (dmgr == null) {
                continue;
            }
            if (dmgr instanceof ConstraintDataManager == false) {
                Object params[] = { dmgr.getClass().getName() };
                if (BidiUtils.isBidiEnabled()) {
                    params[0] = BidiUtils.buildAndPush("", "", (String) params[0], userInfo.getLangCode());
                }
                throw new SchedulerException("invalidclass", params);
            }
            ConstraintDataManager conDataMgr = (ConstraintDataManager) dmgr;
            DataManagerContext context = getSKDAppService().createDataManagerContext(userInfo, projectMbo, objectName);
            conDataMgr.setDataManagerContext(context);
            conDataMgr.saveConstraints(constraint);
        }
    }

    /**
     * Writes one SKDUSERPROP row per modified column, each saved separately.
     */
    public void saveUserPropertyChanges(UserPropertyChanges propertyChanges) throws MXException, RemoteException {
        for (Map.Entry<String, HashMap<String, Serializable>> me : propertyChanges.getModifiedProperties().entrySet()) {
            saveUserPropertyChanges(propertyChanges.getProjectId(), propertyChanges.getObjectName(), me.getKey(), (Map<String, Serializable>) me.getValue());
        }
    }

    /**
     * Finds or creates the user's row for project name, user, object and property. A new row is
     * seeded from the SKDPROPERTY defaults and then the given attribute values are applied.
     */
    protected void saveUserPropertyChanges(String projectId, String objectName, String columnName, Map<String, Serializable> properties) throws MXException, RemoteException {
        String projectName = getProjectName(projectId);
        MboSetRemote mboSetRemote = getMboSet("SKDUSERPROP");
        SqlFormat sqf = new SqlFormat("projectname=:1 and userid=:2 and skdobjectname=:3 and propertyname=:4");
        sqf.setObject(1, "SKDUSERPROP", "PROJECTNAME", projectName);
        sqf.setObject(2, "SKDUSERPROP", "USERID", userInfo.getUserName());
        sqf.setObject(3, "SKDUSERPROP", "skdobjectname", objectName);
        sqf.setObject(4, "SKDUSERPROP", "propertyname", columnName);
        mboSetRemote.setWhere(sqf.format());
        MboRemote mbo = mboSetRemote.getMbo(0);
        if (mbo == null) {
            mbo = mboSetRemote.add();
            mbo.setValue("projectname", projectName, MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
            mbo.setValue("userid", userInfo.getUserName(), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
            mbo.setValue("skdobjectname", objectName, MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
            mbo.setValue("propertyname", columnName, MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
            copySKDPropery(mbo, objectName, columnName);
        }
        // Each map key is an attribute name, and the value is written through the setter that
        // matches its runtime type. Null values are skipped, leaving the stored value; unsupported
        // types are only logged as warnings.
        for (Map.Entry<String, Serializable> me : properties.entrySet()) {
            if (me.getValue() == null) {
                continue;
            }
            if (me.getValue() instanceof Integer) {
                mbo.setValue(me.getKey(), ((Integer) me.getValue()).intValue());
            } else if (me.getValue() instanceof Long) {
                mbo.setValue(me.getKey(), ((Long) me.getValue()).longValue());
            } else if (me.getValue() instanceof Boolean) {
                mbo.setValue(me.getKey(), ((Boolean) me.getValue()).booleanValue());
            } else if (me.getValue() instanceof Float) {
                mbo.setValue(me.getKey(), ((Float) me.getValue()).floatValue());
            } else if (me.getValue() instanceof Double) {
                mbo.setValue(me.getKey(), ((Double) me.getValue()).doubleValue());
            } else if (me.getValue() instanceof String) {
                mbo.setValue(me.getKey(), (String) me.getValue());
            } else if (skdAppService.getServiceLogger().isWarnEnabled()) {
                skdAppService.getServiceLogger().warn("Unhandled Serialization Type: " + me.getValue().getClass().getName());
            }
        }
        // Saved immediately, so each column is committed on its own set.
        mboSetRemote.save();
    }

    /**
     * Copies display defaults (table visibility, order, filter and sort flags) from the matching
     * SKDPROPERTY row into a new user row; with no match the row keeps only the key columns set by
     * the caller.
     */
    private void copySKDPropery(MboRemote dest, String objectName, String colName) throws MXException, RemoteException {
        MboSetRemote mboSetRemote = getMboSet("SKDPROPERTY");
        SqlFormat sqf = new SqlFormat("skdobjectname=:1 and propertyname=:2");
        sqf.setObject(1, "SKDUSERPROP", "skdobjectname", objectName);
        sqf.setObject(2, "SKDUSERPROP", "propertyname", colName);
        mboSetRemote.setWhere(sqf.format());
        MboRemote mbo = mboSetRemote.getMbo(0);
        if (mbo != null) {
            dest.setValue("skdobjectname", mbo.getString("skdobjectname"), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
            dest.setValue("propertyname", mbo.getString("propertyname"), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
            dest.setValue("showtable", mbo.getBoolean("showtable"), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
            dest.setValue("propertyorder", mbo.getString("propertyorder"), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
            dest.setValue("filterable", mbo.getBoolean("filterable"), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
            dest.setValue("canbesorted", mbo.getBoolean("canbesorted"), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
        }
    }

}
