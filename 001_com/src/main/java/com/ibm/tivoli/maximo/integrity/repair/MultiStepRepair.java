/*
 * Runs a list of repairs as one repair, in the order they were added.
 */
package com.ibm.tivoli.maximo.integrity.repair;

import com.ibm.tivoli.maximo.integrity.Repair;

import java.util.LinkedList;
import java.util.List;

/**
 * Repairs run one after the other.
 */
public class MultiStepRepair implements Repair
{
    private final List<Repair> steps = new LinkedList<Repair>();

    public void add(Repair step)
    {
        steps.add(step);
    }

    public void doRepair() throws Exception
    {
        // The first step that throws stops the run, and later steps are not attempted.
        for (Repair step : steps)
            step.doRepair();
    }
}
