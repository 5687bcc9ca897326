package com.ibm.tivoli.maximo.integrity;

/**
 * Receives the problems the checks report (and the scripts, when their repairs are reported).
 */
public interface ReportCollector
{
    /**
     * May throw; the exception passes up through reportProblem and the check.
     */
    void report(Report report) throws Exception;
}
