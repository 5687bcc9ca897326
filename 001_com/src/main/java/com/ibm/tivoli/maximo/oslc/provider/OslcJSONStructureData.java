package com.ibm.tivoli.maximo.oslc.provider;

/**
 * The JSON data of an object structure served by the OSLC provider. The startup servlet probes for this class
 * before it starts the server; no caller uses any member of it yet.
 */
public class OslcJSONStructureData {
}
