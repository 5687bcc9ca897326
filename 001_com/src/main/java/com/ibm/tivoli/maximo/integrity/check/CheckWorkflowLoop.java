/*
 * Reports each wfrevision row whose mainprocess equals its own processname as a WFLOOP error. No
 * repair is offered.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

/**
 * Checking that no workflow process calls itself.
 */
public class CheckWorkflowLoop extends QueryCheck
{
    public CheckWorkflowLoop(DatabaseInformation mdi, ReportCollector ic)
    {
        // Passing false makes QueryCheck raise MXSystemException rather than a warning. The name
        // reported is mainprocess.revision.
        super(mdi, ic, "Checking that no workflow process calls itself",
              new String[] {"WFREVISION.MAINPROCESS", "WFREVISION.PROCESSNAME"},
              "select mainprocess || '.' || revision from wfrevision where mainprocess = processname",
              "WFLOOP", false);
    }
}
