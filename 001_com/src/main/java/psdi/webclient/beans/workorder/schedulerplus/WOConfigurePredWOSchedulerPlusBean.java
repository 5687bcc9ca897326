/*
 * Backs a multiselect dialog where the user picks predecessor work orders or tasks for one work
 * order. getMboSetRemote rebuilds the current record's WOTASKLOOKUP set from the predecessors
 * already stored in WOTASKRELATION, then adds candidate work orders that share the same parent. It
 * preselects the rows that match stored relationships and copies their relation type, lead/lag
 * hours and optimize flag onto them. configureWos writes the selection back: it deletes
 * relationships no longer selected, updates or adds the rest, saves, and writes a comma-separated
 * summary into the field that opened the dialog. The predessorSet field lets cancelDialog and the
 * next getMboSetRemote call discard pending relationship changes, and getAllLinkedRegisters
 * supplies the work orders that are excluded from the candidates.
 */
package psdi.webclient.beans.workorder.schedulerplus;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import psdi.app.workorder.WORemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.beans.MultiselectDataBean;
import psdi.webclient.system.controller.ControlHandler;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

public class WOConfigurePredWOSchedulerPlusBean extends MultiselectDataBean {

	
	private String jobPlan;
	/**
	 * WOTASKRELATION set that configureWos loads for the successor work order. It is kept in a
	 * field so that cancelDialog, the catch block and the next getMboSetRemote call can clean up
	 * and reset its pending changes.
	 */
	private MboSetRemote predessorSet;
	/**
	 * Last non-negative current row of the data bean that opened the dialog. It is used to
	 * re-point that bean when it has no current record.
	 */
	private int currentWOBeanRow;
	/**
	 * Public constructor
	 */
	public WOConfigurePredWOSchedulerPlusBean() {

		super();
	}

	public void setJobPlan(String jobPlan) {
		this.jobPlan = jobPlan;

	}

	/**
	 * this returns the MboSetRemote object to be displayed on this bean.
	 */
	@Override
	public MboSetRemote getMboSetRemote() throws MXException, RemoteException {
		// Pending changes left in the relationship set by an earlier configureWos are discarded
		// before the lookup is rebuilt.
		if (predessorSet != null) {
			predessorSet.cleanup();
			predessorSet.reset();
		}
		MboSetRemote set = super.getMboSetRemote();
		if (set != null) {
			set.cleanup();
			set.reset();
		}

		// The datasrc property of the triggering control picks the mode. "MAINRECORD" means the
		// app's main work order; any other value means a task row in a child data bean.
		ControlHandler triggerField = creatingEvent.getSourceControl();
		String datasrc = triggerField.getProperties().getString("datasrc");

		String AppWonNum = null;
		String taskWonum = null;
		String jpNum = null;
		MboSetRemote configuredRelationships = null;
		MboSetRemote newWOTaskSet = null;
		DataBean woBean = app.getDataBean(datasrc);
		MboRemote mbo = woBean.getMbo();
		// Only a real row index of 0 or more is stored, so a later -1 keeps the previously
		// remembered row.
		if(woBean.getCurrentRow() > -1) {
			currentWOBeanRow = woBean.getCurrentRow();
		}
		// With no current record, the bean is moved back to the remembered row, and that row's set
		// is saved and committed before the queries below read from the database.
		if (mbo == null) {
			if (app.getDataBean(datasrc).getMbo() == null) {
				app.getDataBean(datasrc).setCurrentRow(currentWOBeanRow);
			}
			app.getDataBean(datasrc).getMbo().getThisMboSet().save();
			app.getDataBean(datasrc).getMbo().getThisMboSet().commit();

			mbo = app.getDataBean(datasrc).getMbo();
		}
		// Main mode: the configured predecessors are the WORKORDER rows whose wonum appears as
		// predwonum in the WOTASKRELATION rows of the app's work order. Adding the timestamp to
		// the relationship name gives each call a new set rather than a cached one.
		if (datasrc.equals("MAINRECORD")) {
			AppWonNum = getParent().getMbo().getString("wonum");
			configuredRelationships = mbo.getMboSet("$WOTASKPRED_REL" + System.currentTimeMillis(), "WORKORDER", " wonum in (select predwonum from wotaskrelation where wonum =" + sqlLiteral(AppWonNum) + ")");
		} else {
			// Task mode: AppWonNum holds the task's parent and taskWonum holds the task itself, so
			// stored relationships are looked up for the task.
			if (getParent() != null && mbo != null) {
				AppWonNum = mbo.getString("parent");
				taskWonum = mbo.getString("wonum");
				if (mbo.getThisMboSet() != null && mbo.getThisMboSet().getOwner() != null) {
					jpNum = mbo.getThisMboSet().getOwner().getString("jpnum");
				}
			}
			configuredRelationships = mbo.getMboSet("$WOTASKPRED_REL" + System.currentTimeMillis(), "WORKORDER", " wonum in (select predwonum from wotaskrelation where wonum =" + sqlLiteral(taskWonum) + ") ");
		}
		configuredRelationships.reset();

		// WOTASKLOOKUP is the set the dialog shows. It is emptied from the last index down, so a
		// removal never shifts a row that has not been visited yet.
		newWOTaskSet = mbo.getMboSet("WOTASKLOOKUP");

		((WORemote) getParent().getMbo()).clearSkipCopyFields();

		int count = newWOTaskSet.count();
		for (int i = count - 1; i > -1; i--) {
			newWOTaskSet.remove(i);
		}

		refreshTable();

		// Add the already configured predecessors to the lookup set
		for (int c = 0; c < configuredRelationships.count(); c++) {
			MboRemote woMbo = configuredRelationships.getMbo(c);
			Mbo newTask = (Mbo) newWOTaskSet.add();
			newTask.setValue("displaywonum", woMbo.getString("wonum"));
			newTask.setValue("parent", woMbo.getString("parent"));
			newTask.setValue("wonum", woMbo.getString("wonum"));
			newTask.setValue("taskid", woMbo.getString("taskid"));
			newTask.setValue("description", woMbo.getString("description"));
			newTask.setValue("siteid", woMbo.getString("siteid"));
		}

		MboSetRemote predecessorSet = null;
		if (datasrc.equals("MAINRECORD")) {
			// GET ALL WOS BY PARENT OF CURRENT WORKORDER
			String checkRelantionshipLink = "";
			// The first call only tests whether the current record has links; the text appended to
			// the NOT IN list comes from a second call on AppWonNum. The leading comma lets the
			// list follow the current wonum inside the parentheses.
			StringBuffer checkRelantionshipLinkSB = getAllLinkedRegisters(app.getDataBean(datasrc).getMbo().getString("wonum"), null);
			if (checkRelantionshipLinkSB != null) {
				checkRelantionshipLink = "," + getAllLinkedRegisters(AppWonNum, null).toString();
			} else {
				checkRelantionshipLink = "";
			}
			String sqlRequest = "  parent =" + sqlLiteral(app.getDataBean(datasrc).getMbo().getString("parent")) + " and wonum not in (" + sqlLiteral(app.getDataBean(datasrc).getMbo().getString("wonum"))
					+ checkRelantionshipLink
					+ ") and status not in ( select value from synonymdomain where maxvalue in ('CAN', 'CLOSE', 'COMP') and domainid='WOSTATUS') and flowcontrolled=0";
			// The replacements tidy the NOT IN list built from the linked work orders. For
			// example, ('WO1',,'WO2',) becomes ('WO1','WO2',) after the ",," step and
			// ('WO1','WO2') after the ",)" step, while ",''" and ",' '" drop empty literals.
			String sqlAppend = sqlRequest.replace(",''", "");
			sqlAppend = sqlAppend.replace(",' '", "");
			sqlAppend = sqlAppend.replace(",,", ",");
			sqlAppend = sqlAppend.replace(",)", ")");
			SqlFormat sql = new SqlFormat(sqlAppend);
			System.out.println("PRED 1st DIALOG SQL [MAIN]:" + sql.format());
			// Candidates share the current record's parent, are neither the record itself nor
			// linked to it, and are flow-controlled 0. Statuses whose WOSTATUS synonym maps to
			// CAN, CLOSE or COMP are excluded.
			predecessorSet = mbo.getMboSet("$WOTASKPRED_REL" + System.currentTimeMillis(), "WORKORDER", sql.format());
		} else {
			// GET THE CANDIDATE PRED TASKS
			if (app.getDataBean(datasrc).getMbo() != null && app.getDataBean(datasrc).getMbo().getString("parent") != null && !app.getDataBean(datasrc).getMbo().getString("parent").isEmpty()) {
				String checkRelantionshipLink = "";
				StringBuffer checkRelantionshipLinkSB = getAllLinkedRegisters(app.getDataBean(datasrc).getMbo().getString("wonum"), null);
				if (checkRelantionshipLinkSB != null) {
					checkRelantionshipLink = "," + getAllLinkedRegisters(app.getDataBean(datasrc).getMbo().getString("wonum"), null).toString();
				} else {
					checkRelantionshipLink = "";
				}

				// Parent has unsaved changes: set the wonum field flags
				if (getParent() != null && getParent().toBeSaved()) {
					MboRemote mboWo = getParent().getMbo();
					MboSetRemote mboWoSet = mboWo != null ? mboWo.getThisMboSet() : null;
					if (mboWoSet != null) {
						getParent().getMbo().setFieldFlag("wonum", 7l, true);
						mbo.setFieldFlag("wonum", 7l, true);
					}
				}

				// When the parent bean has no unsaved changes, candidates are queried directly.
				// Otherwise the app record's SHOWTASKS relationship is used, so tasks not yet
				// saved can still be offered.
				if (!getParent().toBeSaved()) {
					predecessorSet = getPredecessorSet(datasrc, AppWonNum, checkRelantionshipLink);
					predecessorSet.reset();
				} else {
					predecessorSet = app.getAppBean().getMbo().getMboSet("SHOWTASKS");
				}

			} else {
				// GET ALL WOS BY PARENT OF CURRENT WORKORDER

				String checkRelantionshipLink = "";
				StringBuffer checkRelantionshipLinkSB = getAllLinkedRegisters(app.getDataBean(datasrc).getMbo().getString("wonum"), null);
				if (checkRelantionshipLinkSB != null) {
					checkRelantionshipLink = "," + getAllLinkedRegisters(app.getDataBean(datasrc).getMbo().getString("wonum"), null).toString();
				} else {
					checkRelantionshipLink = "";
				}
				String sqlRequest = " parent =" + sqlLiteral(app.getDataBean(datasrc).getMbo().getString("parent")) + " and wonum not in (" + sqlLiteral(app.getDataBean(datasrc).getMbo().getString("wonum")) + " "
						+ checkRelantionshipLink
						+ ") and status not in ( select value from synonymdomain where maxvalue in ('CAN', 'CLOSE', 'COMP') and domainid='WOSTATUS')  and flowcontrolled=0";
				String sqlAppend = sqlRequest.replace(",''", "");
				sqlAppend = sqlAppend.replace(",' '", "");
				sqlAppend = sqlAppend.replace(",,", ",");
				sqlAppend = sqlAppend.replace(",)", ")");
				SqlFormat sql = new SqlFormat(sqlAppend);
				System.out.println("PRED 1st DIALOG SQL [PLAN]:" + sql.format());
				predecessorSet = mbo.getMboSet("$WOTASKPRED_REL" + System.currentTimeMillis(), "WORKORDER", sql.format());
				predecessorSet.reset();
				
				
			}
		}

		// Add the candidate predecessors not yet in the lookup set
		count = predecessorSet.count();
		for (int i = 0; i < count; i++) {
			MboRemote pred = predecessorSet.getMbo(i);
			boolean exist = false;

			// The scan stops when getMbo returns null past the last row. Matching on wonum keeps a
			// configured predecessor from being listed twice; for example, a candidate 1001 that
			// is already configured is skipped.
			for (int x = 0; newWOTaskSet.getMbo(x) != null; x++) {
				if (newWOTaskSet.getMbo(x).getString("wonum").equals(pred.getString("wonum"))) {
					exist = true;
					break;
				}
			}

			if (!exist) {
				// addAtEnd places new candidates after the configured predecessors that were added
				// above.
				Mbo newTask = (Mbo) newWOTaskSet.addAtEnd();
				newTask.setValue("displaywonum", pred.getString("wonum"));
				newTask.setValue("wonum", pred.getString("wonum"));
				newTask.setValue("parent", pred.getString("parent"));
				newTask.setValue("taskid", pred.getString("taskid"));
				newTask.setValue("description", pred.getString("description"));
				newTask.setValue("siteid", pred.getString("siteid"));
			}
		}

		// Mark predecessor relationships on table selectors
		MboSetRemote predMboSet = null;
		// With the parent bean saved, the stored relationships of the successor are read from the
		// database. With unsaved changes, the in-memory WOTASKRELATION relationship is used so
		// that pending rows also count.
		if (!getParent().toBeSaved()) {
			if (datasrc.equals("MAINRECORD")) {
				predMboSet = mbo.getMboSet("$WOTASKPRED_TASK" + System.currentTimeMillis(), "WOTASKRELATION", " wonum =" + sqlLiteral(AppWonNum));
			} else {
				predMboSet = mbo.getMboSet("$WOTASKPRED_TASK" + System.currentTimeMillis(), "WOTASKRELATION", " wonum =" + sqlLiteral(taskWonum));
			}
			predMboSet.reset();
		} else {
			// Parent has unsaved changes: reuse the WOTASKRELATION relationship
			predMboSet = mbo.getMboSet("WOTASKRELATION");
		}

		// Each stored relationship walks the lookup rows. A row whose wonum equals predwonum is
		// handled in the else branch and ends the walk. Other rows are considered when their
		// parent equals predwonum, which means they are tasks of the predecessor work order.
		for (int i = 0; i < predMboSet.count(); i++) {
			MboRemote pred = predMboSet.getMbo(i);
			int x = 0;
			while (newWOTaskSet.getMbo(x) != null) {
				if (!newWOTaskSet.getMbo(x).getString("wonum").equals(pred.getString("predwonum"))) {
					if (newWOTaskSet.getMbo(x).getString("wonum").equals(pred.getString("predwonum")) || newWOTaskSet.getMbo(x).getString("parent").equals(pred.getString("predwonum"))) {
						// When both task ids are present, a row is selected only if they are
						// equal. Otherwise it is selected when the relationship's taskid and the
						// row's taskid are both empty.
						if (!pred.getString("predtaskid").isEmpty() && !newWOTaskSet.getMbo(x).getString("taskid").isEmpty()) {
							if (newWOTaskSet.getMbo(x).getString("taskid").equals(pred.getString("predtaskid"))) {
								newWOTaskSet.getMbo(x).select();
							}
						} else if ((pred.getString("taskid").isEmpty()) && newWOTaskSet.getMbo(x).getString("taskid").isEmpty()) {
							newWOTaskSet.getMbo(x).select();
						}

						// A null optimize field counts as false
						boolean optimize = (!pred.isNull("optimize")) ? pred.getBoolean("optimize") : false;

						// Matching rows receive the stored relation type, lead/lag hours and
						// optimize flag, so the dialog shows the current settings even for rows
						// that are not selected.
						newWOTaskSet.getMbo(x).setValue("reltype", pred.getString("reltype"), 2L);
						newWOTaskSet.getMbo(x).setValue("leadlaghours", pred.getFloat("leadlaghours"), 2L);
						newWOTaskSet.getMbo(x).setValue("optimize", optimize, 2L);
					}
					x++;
				} else {
					// Example: a relationship with predwonum 1001 and an empty predtaskid, met at
					// row wonum 1001 whose taskid is empty, selects that row, copies the values
					// and stops the walk.
					if (!pred.getString("predtaskid").isEmpty() && !newWOTaskSet.getMbo(x).getString("taskid").isEmpty()) {
						if (newWOTaskSet.getMbo(x).getString("taskid").equals(pred.getString("predtaskid"))) {
							newWOTaskSet.getMbo(x).select();
						}
					} else if (pred.getString("predtaskid").isEmpty() && newWOTaskSet.getMbo(x).getString("taskid").isEmpty()) {
						newWOTaskSet.getMbo(x).select();
					}
					// A null optimize field counts as false
					boolean optimize = (!pred.isNull("optimize")) ? pred.getBoolean("optimize") : false;

					newWOTaskSet.getMbo(x).setValue("reltype", pred.getString("reltype"), 2L);
					newWOTaskSet.getMbo(x).setValue("leadlaghours", pred.getFloat("leadlaghours"), 2L);
					newWOTaskSet.getMbo(x).setValue("optimize", optimize, 2L);
					break;
				}
			}

		}

		predMboSet.close();
		if (newWOTaskSet != null && newWOTaskSet.isEmpty()) {
			newWOTaskSet.add();
			newWOTaskSet.remove(0);
			return newWOTaskSet;
		} else {
			// Otherwise the configured-relationship set is saved and closed only when the parent
			// bean has nothing pending. When the parent bean has pending changes, the app bean is
			// saved instead.
			if (configuredRelationships != null && !getParent().toBeSaved()) {
				configuredRelationships.save();
				configuredRelationships.close();
			}
			
			if (getParent().toBeSaved()) {
				app.getAppBean().save();
			}
			return newWOTaskSet;
		}
	}

	/**
	 * looks for the specific mbo
	 * 
	 * @param wonum
	 * @throws MXException
	 * @throws RemoteException
	 */
	private MboRemote getMbo(MboSetRemote thisMboSet, String wonum) throws RemoteException, MXException {
		// The where clause of the passed set is replaced, so after the reset the set holds only
		// rows for this wonum. getMbo(0) gives the first row, or none when nothing matches.
		thisMboSet.setWhere("wonum = " + sqlLiteral(wonum));
		thisMboSet.reset();
		return thisMboSet.getMbo(0);
	}

	/**
	 * Formats a work order number as a quoted SQL literal.
	 */
	private String sqlLiteral(String wonum) throws RemoteException, MXException {
		// The value is bound as WORKORDER.WONUM, so SqlFormat renders it as a quoted literal such
		// as 'WO100'. Every query in this class builds its wonum conditions through this method.
		SqlFormat sqf = new SqlFormat(":1");
		sqf.setObject(1, "WORKORDER", "WONUM", wonum);
		return sqf.format();
	}

	/**
	 * Selects the tasks of AppWonNum, excluding the current record and its linked work orders,
	 * with flowcontrolled 0. Status codes CAN, CLOSE and COMP are compared directly, and the
	 * result goes through the same comma cleanup as the inline queries.
	 */
	private MboSetRemote getPredecessorSet(String datasrc, String AppWonNum, String checkRelantionshipLink) throws MXException, RemoteException {
		return getParent().getMbo().getMboSet("$WOTASKPRED_REL" + System.currentTimeMillis(), "WORKORDER", 
				(" parent =" + sqlLiteral(AppWonNum) + " and wonum not in (" + sqlLiteral(app.getDataBean(datasrc).getMbo().getString("wonum")) + checkRelantionshipLink + ") and status not in ('CAN', 'CLOSE', 'COMP') and flowcontrolled=0").replace(",''", "").replace(",' '", "").replace(",,", ",").replace(",)", ")"));
	}

	/**
	 * Applies the dialog selection in a fixed order. It loads the successor's relationships,
	 * deletes the deselected ones and saves, then updates or adds the selected ones and saves
	 * again. It then writes the summary, saves the data bean, shows a message and closes the
	 * dialog.
	 */
	public int configureWos() throws MXException, RemoteException {
		DataBean mboDataBean = null;
		// Cleared first, so the catch block only resets a set loaded during this call.
		predessorSet = null;
		try {
			ControlHandler triggerField = creatingEvent.getSourceControl();
			String dataattr = triggerField.getProperties().getString("dataattribute");
			String datasrc = triggerField.getProperties().getString("datasrc");
			mboDataBean = app.getDataBean(datasrc);
			MboRemote mbo = mboDataBean.getMbo();

			Vector selected = getMboSet().getSelection();

			String AppWonNum = null;
			String taskWonun = null;
			String woClass = null;
			// In main mode the successor is the app's work order. In task mode the successor is
			// the parent bean's current task, and AppWonNum comes from the grandparent bean.
			// Either way the set is owned by the triggering bean's record and filtered to the
			// successor's wonum.
			if (datasrc.equals("MAINRECORD")) {
				AppWonNum = getParent().getMbo().getString("wonum");
				woClass = getParent().getMbo().getString("woclass");
				SqlFormat sqlF = new SqlFormat(" wonum = " + sqlLiteral(AppWonNum) + " ");
				String sql = sqlF.format();
				System.out.println("[WOTASKRELATION SQL MAIN]:" + sql);
				predessorSet = MXServer.getMXServer().getMboSet("WOTASKRELATION", app.getDataBean().getMbo().getUserInfo());
				if (predessorSet != null) {
					predessorSet.setOwner(mboDataBean.getMbo());
					predessorSet.setWhere(sql);
					predessorSet.reset();
				} else {
					System.err.println("[SCHEDULER ERROR PREDECESSOR - WOTASKRELATION = NULL 1]");
				}
			} else {
				AppWonNum = getParent().getParent().getMbo().getString("wonum");
				taskWonun = getParent().getMbo().getString("wonum");
				woClass = getParent().getMbo().getString("woclass");
				SqlFormat sqlF = new SqlFormat(" wonum = " + sqlLiteral(taskWonun) + " ");
				String sql = sqlF.format();
				System.out.println("[WOTASKRELATION SQL PLANS]:" + sql);
				predessorSet = MXServer.getMXServer().getMboSet("WOTASKRELATION", app.getDataBean().getMbo().getUserInfo());
				if (predessorSet != null) {
					predessorSet.setOwner(mboDataBean.getMbo());
					predessorSet.setWhere(sql);
					predessorSet.reset();
				} else {
					System.err.println("[SCHEDULER ERROR PREDECESSOR - WOTASKRELATION = NULL 2]");
				}
			}

			predessorSet.reset();
			int count = predessorSet.count();
			boolean exists = false;
			boolean stillSelected = false;
			// A relationship is deleted when its predwonum matches the wonum of no selected row.
			// For example, with rows 1001 and 1002 stored and only 1002 selected, 1001 is deleted.
			for (int i = 0; i < count; i++) {
				stillSelected = false;
				for (int x = 0; x < selected.size(); x++) {
					MboRemote selmbo = (MboRemote) selected.elementAt(x);
					if (selmbo.getString("wonum").equals(predessorSet.getMbo(i).getString("predwonum"))) {
						stillSelected = true;
						break;
					}
				}
				if (!stillSelected) {
					predessorSet.getMbo(i).delete();
				}
			}

			// Deletions are saved before new rows are added, so the count below covers only the
			// rows that remain.
			if (predessorSet.toBeSaved()) {
				predessorSet.save();
			}
			
			for (int x = 0; x < selected.size(); x++) {
				MboRemote selmbo = (MboRemote) selected.elementAt(x);

				// A null optimize field counts as false
				boolean optimize = (!selmbo.isNull("optimize")) ? selmbo.getBoolean("optimize") : false;

				// An existing relationship to the selected wonum is updated in place; otherwise a
				// new one is added.
				exists = false;
				count = predessorSet.count();
				for (int i = 0; i < count; i++) {
					if (predessorSet.getMbo(i).getString("predwonum").equals(selmbo.getString("wonum"))) {
						exists = true;
						predessorSet.getMbo(i).setValue("reltype", selmbo.getString("reltype"), 2L);
						predessorSet.getMbo(i).setValue("leadlaghours", selmbo.getFloat("leadlaghours"), 2L);
						predessorSet.getMbo(i).setValue("optimize", optimize, 2L);
						break;
					}
				}
				// A new relationship is added only when the selected wonum is found in WORKORDER.
				// Its siteid and orgid are copied from that work order.
				if (!exists) {
					String predrefwonum = null;
					MboRemote newPred = null;
					MboSetRemote wonumCompare = null;
					SqlFormat sqlF = new SqlFormat("wonum = " + sqlLiteral(selmbo.getString("wonum")));
					String sql = sqlF.format();
					System.out.println("[WOTASKRELATION SQL PLANS]:" + sql);
					wonumCompare = MXServer.getMXServer().getMboSet("WORKORDER", app.getDataBean().getMbo().getUserInfo());
					if (wonumCompare != null) {
						wonumCompare.setOwner(mboDataBean.getMbo());
						wonumCompare.setWhere(sql);
						wonumCompare.reset();
					} else {
						System.err.println("[SCHEDULER ERROR PREDECESSOR - WORKORDER = NULL 1]");
					}

					if (wonumCompare.count() > 0) {
						newPred = wonumCompare.getMbo(0);
					}

					if (newPred != null) {
						Mbo predMbo = (Mbo) predessorSet.add();
						if (datasrc.equals("MAINRECORD")) {
							predMbo.setValue("wonum", AppWonNum);
						} else {
							predMbo.setValue("wonum", taskWonun);
						}
						// predtaskid takes the selected row's taskid when there is one. For CHANGE
						// or RELEASE work order classes it falls back to the wonum; otherwise it
						// is left unset.
						if (selmbo.getString("taskid") != null && !selmbo.getString("taskid").isEmpty()) {
							predMbo.setValue("predtaskid", selmbo.getString("taskid"));
						} else if (woClass.equals(WOPredWOSchedulerPlusBean.CHANGE) || woClass.equals(WOPredWOSchedulerPlusBean.RELEASE)) {
							predMbo.setValue("predtaskid", selmbo.getString("wonum"));
						}

						predMbo.setValue("predrefwonum", selmbo.getString("wonum"));
						predMbo.setValue("predwonum", selmbo.getString("wonum"));
						predMbo.setValue("reltype", selmbo.getString("reltype"), 2L);
						predMbo.setValue("leadlaghours", selmbo.getFloat("leadlaghours"), 2L);
						predMbo.setValue("optimize", optimize, 2L);
						predMbo.setValue("siteid", newPred.getString("siteid"), 2L);
						predMbo.setValue("orgid", newPred.getString("orgid"), 2L);
					}
				}

			}
			predessorSet.save();
			// Builds the summary: tasks are written as parent(taskid) and other work orders by
			// wonum. For example, selecting work order 1001 and task 20 of 1000 gives
			// "1001,1000(20)".
			String predwos = "";
			for (int x = 0; x < selected.size(); x++) {
				MboRemote selmbo = (MboRemote) selected.elementAt(x);
				if (!predwos.equals("")) {
					predwos += ",";
				}
				if (isTask(selmbo.getString("wonum"))) {
					predwos += getParent(selmbo.getString("wonum")) + "(" + selmbo.getString("taskid") + ")";
				} else {
					predwos += selmbo.getString("wonum");
				}
			}
			// The summary goes into the attribute the triggering control is bound to, and the bean
			// is refreshed and saved so the field shows it.
			mbo.setValue(dataattr, predwos, 2L);
			mboDataBean.refreshTable();
			mboDataBean.save();
			shownSave();
			WebClientRuntime.sendEvent(new WebClientEvent("dialogclose", sessionContext.getCurrentPageId(), null, sessionContext));
			sessionContext.queueRefreshEvent();
			return 1;
		} catch (Throwable e) {
			// the dialog is closed below in any case
			if (predessorSet != null) {
				predessorSet.cleanup();
				predessorSet.reset();
			}
			clientSession.showMessageBox(e instanceof MXException ? (MXException) e : new MXSystemException("system", "major", e));
			reset();
			fireDataChangedEvent();
			structureChangedEvent(this);
		} finally {
			// Because finally returns 1, the method always returns 1 and closes the dialog. A
			// return in finally also ends any exception still in flight.
			WebClientRuntime.sendEvent(new WebClientEvent("dialogclose", sessionContext.getCurrentPageId(), null, sessionContext));
			sessionContext.queueRefreshEvent();
			return 1;
		}
	}

	/**
	 * Discards pending relationship changes, resets this bean and closes the dialog, and always
	 * returns 1.
	 */
	@Override
	public int cancelDialog() throws MXException, RemoteException {

		if (predessorSet != null) {
			predessorSet.cleanup();
			predessorSet.reset();
		}

		reset();
		fireDataChangedEvent();
		structureChangedEvent(this);
		WebClientRuntime.sendEvent(new WebClientEvent("dialogclose", sessionContext.getCurrentPageId(), null, sessionContext));
		sessionContext.queueRefreshEvent();
		return 1;
	}

	/**
	 * Reads the istask flag of the work order with this wonum, and gives false when no row is
	 * found. The temporary set is closed before returning.
	 */
	private boolean isTask(String wonum) throws RemoteException, MXException {
		boolean isTask = false;
		MboSetRemote isTaskWorkOrder = getParent().getMbo().getMboSet("$WOGETTASK" + System.currentTimeMillis(), "WORKORDER", " wonum = " + sqlLiteral(wonum) + " ");
		isTaskWorkOrder.reset();
		if (isTaskWorkOrder.count() > 0) {
			isTask = isTaskWorkOrder.getMbo(0).getBoolean("istask");
		}
		isTaskWorkOrder.close();
		return isTask;
	}

	/**
	 * Unlike the no-argument getParent, this returns a work order's parent wonum. It returns the
	 * wonum itself when the parent is empty, and null when the work order is not found.
	 */
	private String getParent(String wonum) throws RemoteException, MXException {
		MboSetRemote parentWorkOrder = getParent().getMbo().getMboSet("$WOGETPARENT" + System.currentTimeMillis(), "WORKORDER", " wonum = " + sqlLiteral(wonum) + " ");
		parentWorkOrder.reset();
		String parentWonum = null;
		if (parentWorkOrder.count() > 0) {
			parentWonum = parentWorkOrder.getMbo(0).getString("parent");
			parentWonum = (parentWonum != null && !parentWonum.isEmpty()) ? parentWonum : wonum;
		}
		parentWorkOrder.close();
		return parentWonum;
	}

	/**
	 * Appends each given row to the parent record's WOTASKLOOKUP set and selects it, so copied
	 * rows appear already checked.
	 */
	public void copySelection(Vector selected) throws RemoteException, MXException {
		ControlHandler triggerField = creatingEvent.getSourceControl();
		triggerField.getProperties().getString("dataattribute");
		triggerField.getProperties().getString("datasrc");

		MboSetRemote newWOTaskSet = getParent().getMbo().getMboSet("WOTASKLOOKUP");
		((WORemote) getParent().getMbo()).clearSkipCopyFields();

		for (int c = 0; c < selected.size(); c++) {
			MboRemote woMbo = (MboRemote) selected.get(c);
			Mbo newTask = (Mbo) newWOTaskSet.addAtEnd();
			newTask.setValue("displaywonum", woMbo.getString("wonum"));
			newTask.setValue("wonum", woMbo.getString("wonum"));
			newTask.setValue("parent", woMbo.getString("parent"));
			newTask.setValue("taskid", woMbo.getString("taskid"));
			newTask.setValue("description", woMbo.getString("description"));
			newTask.setValue("siteid", woMbo.getString("siteid"));
			newTask.select();
		}
		refreshTable();
	}

	/**
	 * Unlike the other methods, this reads datasrc from the parent of the triggering control
	 * rather than from the control itself.
	 */
	public String getDataSource() {
		ControlHandler triggerField = creatingEvent.getSourceControl();
		triggerField.getParent().getProperties().getString("dataattribute");
		String datasrc = triggerField.getParent().getProperties().getString("datasrc");

		return datasrc;
	}

	/**
	 * Collects, recursively, the WONUMs of all work orders linked through
	 * WOTASKRELATION to the given WONUM, as a comma separated list of quoted
	 * values, so that they are not offered as predecessors. The map
	 * visitedWonums keeps every WONUM already seen, so that a common or
	 * circular link is not followed again. Returns null when the given WONUM
	 * has no relationships.
	 */
	public StringBuffer getAllLinkedRegisters(String wonum, Map visitedWonums) throws RemoteException, MXException {
		StringBuffer sb = null;
		// Only the top-level call seeds the map, with the starting wonum, so that work order is
		// never listed as linked to itself.
		if (visitedWonums == null) {
			visitedWonums = new HashMap<String, String>();
			visitedWonums.put(wonum, wonum);
		}


		// Relationships where wonum is the predecessor
		MboSetRemote listOfRelationShip = getParent().getMbo().getMboSet("$WORELAT_CHECK_TOP" + System.currentTimeMillis(), "WOTASKRELATION", " predwonum =" + sqlLiteral(wonum) + " or predrefwonum =" + sqlLiteral(wonum) + " ");
		listOfRelationShip.reset();
		if (listOfRelationShip.count() > 0) {
			sb = new StringBuffer();
			for (int i = 0; i < listOfRelationShip.count(); i++) {
				String parentLink = listOfRelationShip.getMbo(i).getString("wonum");
				
				if (!visitedWonums.containsKey(parentLink)) {
					visitedWonums.put(parentLink, parentLink);
					// A comma is placed before every entry except index 0. Leading or doubled
					// commas that can result are removed by the callers' replace chains.
					if (i != 0) {
						sb.append(",");
					}
					
					if (parentLink != null && !parentLink.isEmpty()) {
							sb.append(sqlLiteral(parentLink));

							// Check inferior levels from TOP to BOTTOM
							MboSetRemote listNestedRelationships = 
							getParent().getMbo().getMboSet("$WORELAT_CHECK_TOP" + System.currentTimeMillis(), "WOTASKRELATION", " predwonum =" + sqlLiteral(parentLink) + "  or predrefwonum =" + sqlLiteral(parentLink) + " ");
							// then keep searching linked work orders if any
							if (listNestedRelationships.count() > 0) {

								for (int j = 0; j < listNestedRelationships.count(); j++) {
									String nestedLink = listNestedRelationships.getMbo(j).getString("wonum");
									if (!visitedWonums.containsKey(nestedLink) 
											&& nestedLink != null && !nestedLink.isEmpty()) {
										visitedWonums.put(nestedLink, nestedLink);
										sb.append(",");
										sb.append(sqlLiteral(nestedLink));
										StringBuffer nestedRelationShips = getAllLinkedRegisters(nestedLink, visitedWonums);		
										
										if (nestedRelationShips != null && !nestedRelationShips.toString().isEmpty()) {
											// Keeps a single comma between this level's entries
											// and those returned by the recursion.
											if (!sb.toString().endsWith(",")) {
												sb.append(",");
											}
											sb.append(nestedRelationShips.toString());
										}
									}
								}

								listNestedRelationships.close();
							}
						
					}
				}
			}
		} else {
			sb = null;
		}
		listOfRelationShip.close();
		return sb;
	}
	/**
	 * Shows the system "saverecord" message box against the current event after configureWos has
	 * saved.
	 */
	private void shownSave() {
		WebClientEvent event = sessionContext.getCurrentEvent();
		Utility.showMessageBox(event, "system", "saverecord", null);
	}
}
