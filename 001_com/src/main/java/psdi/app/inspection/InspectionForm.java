/*
 * Keeps an inspection form record and its child questions, scripts and status history in step
 * through creation, revision, status change and deletion. New forms get org, site, draft status
 * and creator defaults, and names must be unique per organization except on revisions. A revision
 * is built by copying the form with its questions and scripts under the same form number with the
 * next revision number and pending-revision status; saving it flags the newest earlier revision
 * and may move that one to revised. Activation registers each form script as an action of the
 * MXAPIINSPRESULT object structure, and for audio-guided forms probes the text-to-speech handler,
 * saves, then starts a background audio conversion.
 */
package psdi.app.inspection;

import com.ibm.ism.script.autoscript.AutoScriptSetRemote;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import psdi.iface.router.Router;
import psdi.iface.router.RouterHandler;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.mbo.StatefulMbo;
import psdi.mbo.StatusHandler;
import psdi.server.MXServer;
import psdi.util.MXAccessException;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class InspectionForm extends StatefulMbo implements InspectionFormRemote {

	/**
	 * Static, so one set is shared by every instance; loadSkipFieldCopyHashSet fills it and
	 * clearSkipCopyFields empties it, while skipCopyField uses its own fixed names and does not
	 * read it.
	 */
	protected static Set<String> skipFieldCopy = new HashSet();
	protected static boolean isHashSetLoaded = false;

	public InspectionForm(MboSet ms) throws RemoteException {
		super(ms);
	}

	/**
	 * Status is stored as the external value that the INSPECTFORMSTATUS domain maps to the
	 * internal DRAFT value.
	 */
	public void add() throws MXException, RemoteException {
		setValue("orgid", getInsertOrganization(), 11L);
		setValue("siteid", getInsertSite(), 11L);
		setValue("status", getTranslator().toExternalDefaultValue("INSPECTFORMSTATUS", "DRAFT", this), 11L);
		setValue("createdate", MXServer.getMXServer().getDate(), 2L);
		setValue("createdby", getUserInfo().getUserName(), 2L);
	}

	/**
	 * Per-object flag, so change date and changed-by are stamped only on the first modify call for
	 * this object, not on every later edit.
	 */
	boolean isModified = false;

	public void modify() throws MXException, RemoteException {
		if (!isModified) {
			isModified = true;
			setValue("changedate", MXServer.getMXServer().getDate(), 2L);
			setValue("changeby", getUserInfo().getUserName(), 2L);
		}
	}

	@Override
	public void appValidate() throws MXException, RemoteException {
		super.appValidate();

		Boolean isRevision = getBoolean("isRevision");

		// Revisions are skipped because initRevision gives them the same name as the form they
		// revise, which would always clash here.
		if (!isRevision) {
			String formName = getString("name");
			String orgid = getString("orgid");

			SqlFormat sqf = new SqlFormat("name=:1 and orgid=:2");
			sqf.setObject(1, "INSPECTIONFORM", "NAME", formName);
			sqf.setObject(2, "INSPECTIONFORM", "ORGID", orgid);

			MboSetRemote inspFormSet = this.getMboSet("$INSPECTIONFORMAPPVALIDATE", "INSPECTIONFORM", sqf.format());

			if (!inspFormSet.isEmpty()) {
				// A new record clashes with any match; an existing record clashes only when the
				// first match carries a different form number, so a form is not flagged against
				// itself.
				if (isNew() || !this.getString("inspformnum").equals(inspFormSet.getMbo(0).getString("inspformnum"))) {
					throw new MXApplicationException("mxapiinspform", "duplicateformname");
				}
			}
		}
	}

	public void generateAutoKey() throws RemoteException, MXException {
		// A key can only be generated while the record is still pending insert; otherwise an
		// access error naming this object is thrown.
		if (this.toBeAdded()) {
			this.getMboValue("inspformnum").autoKey();
		} else {
			Object[] param = { this.getName() };
			throw new MXAccessException("access", "CantGenAutoKey", param);
		}
	}

	@Override
	public MboRemote duplicate() throws MXException, RemoteException {
		isHashSetLoaded = false;
		if (!isHashSetLoaded) {
			loadSkipFieldCopyHashSet();
		}

		// The copy here is actually copying this record to new record.
		MboRemote newInspectionMbo = this.copy();

		// After the set copy, copyFields is run on each pair at the same index, which relies on
		// the source and copied question sets being in the same order.
		MboSetRemote insQuestionSetRemote = this.getMboSet("INSPQUESTION");
		MboSetRemote insQuestionSetCopy = newInspectionMbo.getMboSet("INSPQUESTION");

		insQuestionSetRemote.copy(insQuestionSetCopy);
		if (insQuestionSetCopy.getSize() > 0) {
			for (int i = 0; i < insQuestionSetCopy.getSize(); i++) {
				((InspQuestion) insQuestionSetCopy.getMbo(i)).copyFields(insQuestionSetRemote.getMbo(i), insQuestionSetCopy.getMbo(i));
			}
		}
		// Scripts are copied as a set with no per-row field step, unlike the questions above.
		MboSetRemote inspScriptsSetRemote = this.getMboSet("INSPFORMSCRIPT");
		MboSetRemote inspScriptsSetCopy = newInspectionMbo.getMboSet("INSPFORMSCRIPT");

		inspScriptsSetRemote.copy(inspScriptsSetCopy);

		return newInspectionMbo;
	}

	public void canDelete() throws MXException, RemoteException {
		// The displayed status is turned into its internal value so synonyms compare correctly; a
		// form already revised can be deleted only while it is itself pending revision.
		String status = getTranslator().toInternalString("INSPECTFORMSTATUS", getString("status"), this);
		Boolean hasRevision = getBoolean("hasrevision");

		if ((hasRevision) && (!status.equalsIgnoreCase("PNDREV"))) {
			throw new MXApplicationException("jobplan", "cannotdeleterevised");
		}
	}

	public void delete(long accessModifier) throws MXException, RemoteException {
		// Status, original form number and org are read before the delete so the follow-up lookup
		// can use them.
		String status = getTranslator().toInternalString("INSPECTFORMSTATUS", getString("status"), this);
		String originalFormNum = getString("originalformnum");
		String orgid = getString("orgid");
		try {
			super.delete(accessModifier);
			// Status history, questions and scripts go with the form, and save commits all of
			// these deletes together.
			getMboSet("INSPECTIONFORMSTATUS").deleteAll(2L);

			getMboSet("INSPQUESTION").deleteAll(2L);

			getMboSet("INSPFORMSCRIPT").deleteAll(2L);
			save();
			// Deleting a pending revision means the record it revised no longer has a revision, so
			// its hasrevision flag must be cleared.
			if (status.equals("PNDREV")) {
				String externalRevisedStatus = getTranslator().toExternalDefaultValue("INSPECTFORMSTATUS", "REVISED", this);
				SqlFormat sqf = new SqlFormat("inspformnum=:1 and orgid=:2 and status=:3");
				sqf.setObject(1, "INSPECTIONFORM", "INSPFORMNUM", originalFormNum);
				sqf.setObject(2, "INSPECTIONFORM", "ORGID", orgid);
				sqf.setObject(3, "INSPECTIONFORM", "STATUS", externalRevisedStatus);

				this.getMboSet("$INSPECTIONFORM", "INSPECTIONFORM", sqf.format());

				String externalPNDREVStatus = getTranslator().toExternalDefaultValue("INSPECTFORMSTATUS", "PNDREV", this);
				SqlFormat sqf2 = new SqlFormat("inspformnum=:1 and orgid=:2 and status!=:3");
				sqf2.setObject(1, "INSPECTIONFORM", "INSPFORMNUM", originalFormNum);
				sqf2.setObject(2, "INSPECTIONFORM", "ORGID", orgid);
				sqf2.setObject(3, "INSPECTIONFORM", "STATUS", externalPNDREVStatus);

				MboSetRemote inspFormSet2 = this.getMboSet("$INSPECTIONFORM2", "INSPECTIONFORM", sqf2.format());

				// Sorting by revision descending puts the highest remaining non-pending revision
				// at index 0; e.g. with revisions 1 and 2 kept and pending revision 3 deleted,
				// revision 2 gets hasrevision false.
				inspFormSet2.setOrderBy("revision desc");
				inspFormSet2.reset();

				inspFormSet2.getMbo(0).setValue("hasrevision", false);
			}
		} catch (MXException e) {
			throw e;
		}
	}

	public void changeFormStatus(String status) throws MXException, RemoteException {
		String currentStatus = getString("STATUS");
		// Returns early when the requested status already matches ignoring case, so no status
		// history row is written.
		if (currentStatus.equalsIgnoreCase(status)) {
			return;
		}
		try {
			status = status.toUpperCase();

			// The status is upper-cased first and passed with the server date and an empty memo.
			super.changeStatus(status, MXServer.getMXServer().getDate(), "", 0L);

			if (status.compareToIgnoreCase("ACTIVE") == 0) {
				MboSetRemote scriptSet = this.getMboSet("INSPFORMSCRIPT");
				if (!scriptSet.isEmpty()) {
					MboRemote formscript = null;
					int s = 0;
					// Steps through the form's scripts until getMbo returns null, so every script
					// row is visited.
					for (; (formscript = scriptSet.getMbo(s)) != null; s++) {

						SqlFormat actionSqf = new SqlFormat("intobjectname='MXAPIINSPRESULT' and impltype='script' and name=:1");
						// The action name is the script name with the OSACTION.MXAPIINSPRESULT.
						// prefix removed, e.g. OSACTION.MXAPIINSPRESULT.CALC gives CALC.
						actionSqf.setObject(1, "OSOSLCACTION", "NAME", formscript.getString("AUTOSCRIPT").replace("OSACTION.MXAPIINSPRESULT.", ""));
						MboSetRemote osOslcActionSet = this.getMboSet("$OSOSLCACTION", "OSOSLCACTION", actionSqf.format());
						// An action is only created when none with that name exists, so activating
						// the same form again adds no duplicate actions.
						if (osOslcActionSet.count() == 0) {
							SqlFormat scriptSqf = new SqlFormat("autoscript=:1");
							scriptSqf.setObject(1, "AUTOSCRIPT", "AUTOSCRIPT", formscript.getString("AUTOSCRIPT"));
							/* Get description from script name */
							MboSetRemote autoScriptSet = this.getMboSet("$AUTOSCRIPTSET", "AUTOSCRIPT", scriptSqf.format());
							String scriptDescription = autoScriptSet.getMbo(0).getString("DESCRIPTION");
							/* Save the script in to OSCActionset */
							MboSetRemote newMaxIntObjectSet = this.getMboSet("$MAXINTOBJECT", "MAXINTOBJECT", "intobjectname='MXAPIINSPRESULT'");
							MboSetRemote newOslcActionSet = newMaxIntObjectSet.getMbo(0).getMboSet("OSOSLCACTION");
							MboRemote newOslcAction = newOslcActionSet.add();
							newOslcAction.setValue("DESCRIPTION", scriptDescription, 11L);
							newOslcAction.setValue("IMPLTYPE", "script", 11L);
							newOslcAction.setValue("SCRIPTNAME", formscript.getString("AUTOSCRIPT"), 11L);
							newOslcAction.setValue("NAME", formscript.getString("AUTOSCRIPT").replace("OSACTION.MXAPIINSPRESULT.", ""), 11L);
							newMaxIntObjectSet.save();
							/* Reload and commit the script */
							try {
								// The script set is reloaded for that script and committed; any
								// failure here is only printed and activation carries on.
								AutoScriptSetRemote xscriptSet = (AutoScriptSetRemote) this.getMboSet("$AUTOSCRIPTSET", "AUTOSCRIPT",
										scriptSqf.format());
								xscriptSet.setWhere(scriptSqf.format());
								xscriptSet.reset();
								xscriptSet.commit();

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}

			// For audio-guided forms a sample text is sent through the router handler first; any
			// MXException from it becomes an invalid-endpoint error, so the form is not saved here
			// and no conversion starts.
			if ((status.compareToIgnoreCase("ACTIVE") == 0) && (this.getBoolean("AUDIOGUIDED"))) {
				/* Below logic is to check whether the audio service is available or not */

				try {
					Map<String, Object> inputTTSData = new HashMap();
					inputTTSData.put("langcode", "EN");
					inputTTSData.put("text", "TEST");
					RouterHandler ttsHandler = Router.getHandler("WATSONTTS");
					ttsHandler.invoke(inputTTSData, null);

				} catch (MXException e) {
					String[] params = { "WATSONTTS" };
					throw new MXApplicationException("iface", "InvalidEndPoint", params);
				}
				// The form is saved before the conversion thread starts, and the thread gets this
				// object as its form.
				super.save();
				Runnable convertAudioinBackground = new convertAudioinBackground(this);
				new Thread(convertAudioinBackground).start();
			}
		} catch (Throwable e) {
			throw e;
		}
	}

	public MboRemote initRevision() throws MXException, RemoteException {
		// Revision, read confirmation and audio-guided are read from this record before duplicate
		// runs and are set explicitly on the copy.
		Integer revision = getInt("revision");
		Boolean readConfirmation = getBoolean("readconfirmation");
		Boolean audioGuided = getBoolean("audioguided");

		InspectionFormRemote newInspection = (InspectionFormRemote) duplicate();
		newInspection.setValue("inspformnum", getString("inspformnum"), 11L);

		newInspection.setValue("name", getString("name"), 11L);
		// The copy takes the next revision number, e.g. revision 2 gives 3, and keeps this form's
		// number both as its own and as its original form number.
		newInspection.setValue("revision", ++revision, 11L);
		newInspection.setValue("originalformnum", getString("inspformnum"), 11L);
		newInspection.setValue("description_longdescription", getString("description_longdescription"), 11L);
		newInspection.setValue("createdate", MXServer.getMXServer().getDate(), 11L);
		newInspection.setValue("status", getTranslator().toExternalDefaultValue("INSPECTFORMSTATUS", "PNDREV", this), 11L);
		newInspection.setValue("readconfirmation", readConfirmation, 11L);
		newInspection.setValue("audioguided", audioGuided, 11L);
		return newInspection;
	}

	protected void save() throws MXException, RemoteException {
		Boolean isRevision = getBoolean("isRevision");
		// Only revision records need the earlier revision updated; other records go straight to
		// the normal save.
		if (isRevision) {
			String originalFormNum = getString("originalformnum");
			String orgid = getString("orgid");

			SqlFormat sqf = new SqlFormat("inspformnum=:1 and orgid=:2 and revision<:3");
			sqf.setObject(1, "INSPECTIONFORM", "INSPFORMNUM", originalFormNum);
			sqf.setObject(2, "INSPECTIONFORM", "ORGID", orgid);
			sqf.setObject(3, "INSPECTIONFORM", "REVISION", getString("revision"));

			MboSetRemote inspFormSet = this.getMboSet("$INSPECTIONFORM", "INSPECTIONFORM", sqf.format());
			InspectionFormRemote inspForm = null;

			// A revision with no earlier record of the same form number and lower revision cannot
			// be saved and raises an error.
			if (!inspFormSet.isEmpty()) {
				inspFormSet.setOrderBy("revision desc");
				inspFormSet.reset();
				// With the order set to revision descending, index 0 is the newest earlier record
				// sharing the original form number.
				inspForm = (InspectionForm) inspFormSet.getMbo(0);
			} else {
				throw new MXApplicationException("jobplan", "cannotdeleterevised");
			}

			String currentStatus = getTranslator().toInternalString("INSPECTFORMSTATUS", getString("STATUS"));
			String originalRecordStatus = getTranslator().toInternalString("INSPECTFORMSTATUS", inspForm.getString("STATUS"));
			// The newest earlier revision is marked as revised-from, and its site is copied onto
			// this record below.
			inspForm.setValue("hasrevision", true);
			String siteid = inspForm.getString("siteid");
			// If the earlier record is active or inactive and this revision is being saved as
			// active, the earlier one is moved to revised; e.g. earlier ACTIVE plus current ACTIVE
			// gives earlier REVISED.
			if (((originalRecordStatus.equalsIgnoreCase("ACTIVE")) || (originalRecordStatus.equalsIgnoreCase("INACTIVE"))) && (currentStatus.equalsIgnoreCase("ACTIVE"))) {
				inspForm.changeFormStatus(getTranslator().toExternalDefaultValue("INSPECTFORMSTATUS", "REVISED", this));
			}
			setValue("siteid", siteid);
		}

		super.save();
	}

	protected void loadSkipFieldCopyHashSet() throws MXException, RemoteException {
		// The loaded flag is set before the names are added.
		isHashSetLoaded = true;
		skipFieldCopy.add("REVISION");
		skipFieldCopy.add("STATUS");
		skipFieldCopy.add("HASREVISION");
	}

	public void clearSkipCopyFields() throws MXException, RemoteException {
		skipFieldCopy.clear();
		isHashSetLoaded = false;
	}

	/**
	 * Status, revision and hasrevision are left out of copies, matched ignoring case, so
	 * initRevision and later saves set them for the new record.
	 */
	protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException, MXException {
		if (mvi.getName().equalsIgnoreCase("status")) {
			return true;
		}
		if (mvi.getName().equalsIgnoreCase("revision")) {
			return true;
		}
		if (mvi.getName().equalsIgnoreCase("hasrevision")) {
			return true;
		}
		return false;
	}

	/**
	 * Status changes on this form are checked and carried out by InspectionFormStatusHandler.
	 */
	protected StatusHandler getStatusHandler() {
		return new InspectionFormStatusHandler(this);
	}

	/**
	 * Status history rows are kept in the INSPECTIONFORMSTATUS relationship, which delete also
	 * clears.
	 */
	protected MboSetRemote getStatusHistory() throws MXException, RemoteException {
		return getMboSet("INSPECTIONFORMSTATUS");
	}

	public String getStatusListName() {
		return "INSPECTFORMSTATUS";
	}

	/**
	 * Runs the audio conversion for one form on its own thread so changeFormStatus returns without
	 * waiting for it.
	 */
	class convertAudioinBackground implements Runnable {

		private InspectionFormRemote formMbo = null;

		public convertAudioinBackground(InspectionFormRemote formMbo) {
			this.formMbo = formMbo;
		}

		/**
		 * Conversion errors are printed and not passed back to the caller that started the thread.
		 */
		public void run() {
			MXException exception = null;
			try {
				InspectionAudioUtil.convertToAudio(formMbo);
			} catch (MXException e) {
				e.printStackTrace();
				exception = e;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
