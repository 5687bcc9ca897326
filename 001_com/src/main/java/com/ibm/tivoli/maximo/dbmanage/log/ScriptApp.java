package com.ibm.tivoli.maximo.dbmanage.log;

/**
 * Marks an application of the database tools whose log output goes through the script loggers.
 */
public interface ScriptApp
{
}
