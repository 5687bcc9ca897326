// Stand-in for the workflow framework's utility: the self-service applications, as a quoted SQL list.
package psdi.workflow;

public class WorkflowUtility {
	/** No self-service applications are installed here: a name no application has (an empty string is null in SQL),
	 * so "app not in (...)" keeps every app. */
	public static String getSelfServiceApps() {
		return "'-'";
	}
}
