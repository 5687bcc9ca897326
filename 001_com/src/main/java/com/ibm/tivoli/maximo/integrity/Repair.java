package com.ibm.tivoli.maximo.integrity;

/**
 * The change that mends a problem an integrity check reported.
 */
public interface Repair
{
    /**
     * Applies the change; any failure reaches the caller as an exception.
     */
    void doRepair() throws Exception;
}
