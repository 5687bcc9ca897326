/*
 * Backs the roll dialog with one PROJECTSCENARIO row whose optscenario is ROLL, matched on the
 * project's name and scenario name and created when absent. saveroll saves the project and, from
 * scheduletype and async, removes or creates the project's ROLL cron task instances; runroll rolls
 * at once, only for an immediate, non-async schedule.
 */
package com.ibm.tivoli.maximo.skd.beans;

import com.ibm.tivoli.maximo.skd.app.SKDProject;

import java.rmi.RemoteException;
import java.text.ParseException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

public class SKDRollDataBean extends DataBean
{

    MboRemote project = null;
    MboRemote projectscenario = null;

    @Override
    protected MboSetRemote getMboSetRemote() throws MXException, RemoteException
    {
        this.project = app.getAppBean().getMbo();
        MboSetRemote projectScenarioSet = this.project.getMboSet("PROJECTSCENARIO");
        String prjName = this.project.getString("name");
        String prjScenarionName = this.project.getString("scenarioname");
        // The project's own name and scenarioname are bound here, so the dialog only sees the roll
        // row for the project's current scenario.
        SqlFormat sqf = new SqlFormat("projectname=:1 and scenarioname=:2 and optscenario='ROLL'");
        sqf.setObject(1, "PROJECTSCENARIO", "PROJECTNAME", prjName);
        sqf.setObject(2, "PROJECTSCENARIO", "SCENARIONAME", prjScenarionName);
        projectScenarioSet.setWhere(sqf.format());

        // reset applies the new where clause before getMbo(0) reads the first match; getMbo(0)
        // gives null when nothing matched, which leads to adding a row.
        projectScenarioSet.reset();
        this.projectscenario = projectScenarioSet.getMbo(0);
        if (this.projectscenario == null)
        {
            this.projectscenario = projectScenarioSet.add();

            this.projectscenario.setValue("INPUTOBJ", "ROLL", 11L);
            this.projectscenario.setValue("OPTSCENARIO", "ROLL", 11L);
            this.projectscenario.setValue("inputname", "ROLL", 11L);

            this.projectscenario.setValue("async", false, 11L);
            this.projectscenario.setValue("async", false, 11L);
            this.projectscenario.setValue("inputobjid", 0, 11L);
        }
        else if (this.projectscenario.isNull("scheduletype"))
        {

            // An existing row with no schedule type defaults to immediate, the value saveroll and
            // runroll check first.
            this.projectscenario.setValue("scheduletype", "immediate");
        }
        return projectScenarioSet;
    }

    public int saveroll() throws MXException, RemoteException, ParseException
    {
        // Saving first stores the dialog's values before the cron task instances are changed from
        // them.
        app.getAppBean().save();
        SKDProject project = (SKDProject)app.getAppBean().getMbo();

        // By scheduletype: immediate without async drops both ROLL instances; recurring drops the
        // true one and creates the false one; once, and immediate with async, drop the false one
        // and create the true one; any other value changes no cron task.
        if ((getString("scheduletype").equalsIgnoreCase("immediate")) && (!getBoolean("async")))
        {
            project.removeCronTaskInstance(false, "ROLL");
            project.removeCronTaskInstance(true, "ROLL");
        }
        else if (getString("scheduletype").equalsIgnoreCase("recurring"))
        {
            project.removeCronTaskInstance(true, "ROLL");
            project.createCronTaskInstance(false, "ROLL");
        }
        else if (getString("scheduletype").equalsIgnoreCase("once"))
        {
            project.removeCronTaskInstance(false, "ROLL");
            project.createCronTaskInstance(true, "ROLL");
        }
        else if ((getString("scheduletype").equalsIgnoreCase("immediate")) && (getBoolean("async")))
        {
            project.removeCronTaskInstance(false, "ROLL");
            project.createCronTaskInstance(true, "ROLL");
        }


        WebClientRuntime.sendEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), "NOREFRESH", this.clientSession));
        return 1;
    }

    public int runroll() throws MXException, RemoteException
    {
        try
        {
            // Any other combination raises cansubmitimmediateonly before anything is saved.
            if ((!getString("scheduletype").equalsIgnoreCase("immediate")) || (getBoolean("async")))
            {
                throw new MXApplicationException("scheduler", "cansubmitimmediateonly");
            }
            app.getAppBean().save();
            SKDProject project = (SKDProject)app.getAppBean().getMbo();

            if (getString("scheduletype").equalsIgnoreCase("immediate"))
            {
                project.removeCronTaskInstance(false, "ROLL");
                project.removeCronTaskInstance(true, "ROLL");
                // Both ROLL cron task instances are removed before the roll runs, so none remain
                // alongside it.
                project.roll();
            }
            else if ((getString("scheduletype").equalsIgnoreCase("once")) || (getString("scheduletype").equalsIgnoreCase("recurring")))
            {
            }

            WebClientRuntime.sendEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), "REFRESH", this.clientSession));
            return 1;
        }
        finally
        {
            // Runs whether the roll succeeds or throws, so the dialog closes with a refresh even
            // when the check or roll fails.
            WebClientRuntime.sendEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), "REFRESH", this.clientSession));
        }
    }
}
