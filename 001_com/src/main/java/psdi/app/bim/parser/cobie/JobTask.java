package psdi.app.bim.parser.cobie;

/** A task of a job (export): its number, name, duration and description. */
public class JobTask extends ItemBase {
	/**
	 * Stays 0 until setTaskNumber is called.
	 */
	private int taskNumber;

	public JobTask() {
		// Tasks share the JOB page id, so their cells use the JOB columns.
		super("JOB", "");
	}

	public void setTaskName(String value) {
		cell("TASKNAME", value);
	}

	public int getTaskNumber() {
		return taskNumber;
	}

	public void setTaskNumber(int taskNumber) {
		this.taskNumber = taskNumber;
	}

	public void setDuration(String value) {
		cell("DURATION", value);
	}

	public void setDurationUnits(String value) {
		cell("DURATIONUNIT", value);
	}
}
