/*
 * Backs an optimization dialog for a scheduling project. getMboSetRemote reads the project from
 * the app bean, requires an SKDODMAPP row, finds or creates the first PROJECTSCENARIO row and,
 * unless a template is used, attaches an input record through a relationship named after the
 * project's type. saveoptmz and runoptmz both call saveinput first, which links the scenario to a
 * new input and saves the app bean, then adjust cron task instances by scheduletype and async and
 * close the dialog. The fields set by getMboSetRemote are shared state, so it must run before
 * either action.
 */
package com.ibm.tivoli.maximo.skd.beans;

import com.ibm.tivoli.maximo.skd.app.SKDProject;

import java.rmi.RemoteException;
import java.text.ParseException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

public class SKDOptimDataBean extends DataBean {
	MboRemote project = null;
	MboRemote projectscenario = null;
	MboRemote inputmbo = null;

	/**
	 * Relationship built from the project type plus "PARAM": type "abc" gives "ABCPARAM".
	 */
	String inputobjrelname = null;

	/**
	 * The returned set is the project's PROJECTSCENARIO relationship, so the dialog binds to its
	 * first row; without an SKDODMAPP row the dialog cannot open.
	 */
	protected MboSetRemote getMboSetRemote() throws MXException, RemoteException {
		project = app.getAppBean().getMbo();
		String optmztype = project.getString("type");
		inputobjrelname = optmztype.toUpperCase() + "PARAM";
		MboSetRemote odmappset = project.getMboSet("SKDODMAPP");
		MboRemote odmapp = odmappset.getMbo(0);
		if (odmapp == null) {
			throw new MXApplicationException("scheduler", "scheduler_cannotrunoptmz");
		}
		MboSetRemote projectScenarioSet = project.getMboSet("PROJECTSCENARIO");
		projectscenario = projectScenarioSet.getMbo(0);
		if (projectscenario == null) {
			// A new scenario takes its input object and optimization scenario from the first
			// SKDODMAPP row.
			projectscenario = projectScenarioSet.add();
			if (odmapp != null) {
				projectscenario.setValue("INPUTOBJ", odmapp.getString("INPUTOBJ"), 2L);
				projectscenario.setValue("OPTSCENARIO", odmapp.getString("OPTSCENARIO"), 2L);
			}
			if (!projectscenario.getBoolean("usetemplate")) {
				// Without a template, the scenario uses the first related input record, adding a
				// blank one if none exists, and copies its inputname for display.
				inputmbo = projectscenario.getMboSet(inputobjrelname).getMbo(0);
				if (inputmbo == null) {
					inputmbo = projectscenario.getMboSet(inputobjrelname).add(2L);
				}
				projectscenario.setValue("inputname", inputmbo.getString("inputname"), 11L);
				// New scenarios start synchronous, so they default to the immediate in-dialog run.
				projectscenario.setValue("async", false, 11L);
			}
		} else {
			if (projectscenario.isNull("scheduletype")) {
				// Existing scenarios with no schedule type fall back to immediate, which runoptmz
				// requires.
				projectscenario.setValue("scheduletype", "immediate");
			}
			if (!projectscenario.getBoolean("usetemplate")) {
				inputmbo = projectscenario.getMboSet(inputobjrelname).getMbo(0);
				if (inputmbo == null) {
					inputmbo = projectscenario.getMboSet(inputobjrelname).add(2L);
				}
				projectscenario.setValue("inputname", inputmbo.getString("inputname"), 11L);
			}
		}

		return projectScenarioSet;
	}

	/**
	 * Maps schedule settings to cron tasks: immediate and synchronous removes both kinds;
	 * recurring removes the true kind and creates the false kind; once, or immediate with async,
	 * removes the false kind and creates the true kind. The dialog then closes without a refresh.
	 */
	public int saveoptmz() throws MXException, RemoteException, ParseException {
		saveinput();
		SKDProject project = (SKDProject) app.getAppBean().getMbo();

		if ((getString("scheduletype").equalsIgnoreCase("immediate")) && (!getBoolean("async"))) {
			project.removeCronTaskInstance(false);
			project.removeCronTaskInstance(true);
		} else if (getString("scheduletype").equalsIgnoreCase("recurring")) {
			project.removeCronTaskInstance(true);
			project.createCronTaskInstance(false);
		} else if (getString("scheduletype").equalsIgnoreCase("once")) {
			project.removeCronTaskInstance(false);
			project.createCronTaskInstance(true);
		} else if ((getString("scheduletype").equalsIgnoreCase("immediate")) && (getBoolean("async"))) {
			project.removeCronTaskInstance(false);
			project.createCronTaskInstance(true);
		}

		WebClientRuntime.sendEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), "NOREFRESH", clientSession));
		return 1;
	}

	public int runoptmz() throws MXException, RemoteException {
		try {
			// Only an immediate, synchronous scenario can run here; any other setting has to go
			// through saveoptmz.
			if ((!getString("scheduletype").equalsIgnoreCase("immediate")) || (getBoolean("async"))) {
				throw new MXApplicationException("scheduler", "cansubmitimmediateonly");
			}

			saveinput();
			SKDProject project = (SKDProject) app.getAppBean().getMbo();

			// The guard above ensures this branch runs, clearing scheduled tasks before the run.
			if (getString("scheduletype").equalsIgnoreCase("immediate")) {
				project.removeCronTaskInstance(false);
				project.removeCronTaskInstance(true);
				project.runOptimization(getMXSession().getUserInfo());

				// The success message goes out as a one-element warning array so it shows after
				// the dialog closes.
				MXApplicationException[] exe = new MXApplicationException[1];
				MXApplicationException mxe2 = new MXApplicationException("scheduler", "runOptimizationSuccess");
				exe[0] = mxe2;

				Utility.addMXWarnings(sessionContext, exe);

				project.updateProjectData();
			} else if ((getString("scheduletype").equalsIgnoreCase("once"))
					|| (getString("scheduletype").equalsIgnoreCase("recurring"))) {
			}

			WebClientRuntime.sendEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), "REFRESH", clientSession));
			return 1;
		} finally {
			WebClientRuntime.sendEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), "REFRESH", clientSession));
		}
		
	}

	/**
	 * Relies on projectscenario and inputobjrelname being set by getMboSetRemote.
	 */
	public void saveinput() throws MXException, RemoteException {
		inputmbo = projectscenario.getMboSet(inputobjrelname).getMbo(0);
		if ((inputmbo != null) && (inputmbo.toBeAdded())) {
			// A new input is linked when the scenario is new or points at another id.
			if ((projectscenario.toBeAdded()) || (projectscenario.getLong("inputobjid") != inputmbo.getUniqueIDValue())) {
				projectscenario.setValue("INPUTOBJID", inputmbo.getUniqueIDValue(), 11L);
				projectscenario.setValue("inputname", inputmbo.getString("inputname"), 11L);
			}
		}
		// Choosing a template input turns usetemplate on.
		if ((inputmbo != null) && (inputmbo.getBoolean("istemplate"))
				&& (!projectscenario.getBoolean("usetemplate"))) {
			projectscenario.setValue("usetemplate", true, 11L);
		}
		try {
			app.getAppBean().save();
		} catch (MXException e) {
			// On a failed save, a new scenario drops the id of the new input before the error is
			// rethrown.
			if ((inputmbo != null) && (inputmbo.toBeAdded()) && (projectscenario.toBeAdded())) {
				projectscenario.setValueNull("INPUTOBJID", 11L);
			}
			throw e;
		}
	}
}
