// Stand-in for the server's per-thread log settings (com.ibm.tivoli.maximo.log).
package com.ibm.tivoli.maximo.log;

public class LogInfo
{
}
