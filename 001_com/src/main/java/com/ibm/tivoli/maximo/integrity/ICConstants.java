package com.ibm.tivoli.maximo.integrity;

/**
 * Names shared by the integrity checker and its checks.
 */
public interface ICConstants
{
    /** The message group of the checks' messages. */
    String MSGGROUP = "configdb";
}
