// Stand-in for the script application's test-run context: collects the log of a script run from the test dialog
// (there is none on this server).
package com.ibm.ism.script.autoscript;

public class AutoScriptTestContext {
	private final StringBuilder log = new StringBuilder();

	public static AutoScriptTestContext getCurrentContext() {
		return null;
	}

	public void setLog(String message) {
		log.append(message).append('\n');
	}
}
