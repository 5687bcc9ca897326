package psdi.app.bim.parser.cobie;

import java.util.ArrayList;
import java.util.List;

/** The JOB page's item (export): a job plan of a type, its duration, frequency, resources and tasks. */
public class ItemJOB extends ItemBase {
	private final List<JobTask> tasks = new ArrayList<JobTask>();
	/**
	 * Starts as an empty array, never null until a caller sets one. The setter stores the given
	 * array as is, without copying it.
	 */
	private ItemTYPE[] typeReference = new ItemTYPE[0];

	public ItemJOB() {
		super("JOB", "");
	}

	public void setDuration(String value) {
		cell("DURATION", value);
	}

	public void setDurationUnit(String value) {
		cell("DURATIONUNIT", value);
	}

	public void setFrequency(String value) {
		cell("FREQUENCY", value);
	}

	public void setFrequencyUnit(String value) {
		cell("FREQUENCYUNIT", value);
	}

	public void setTypeName(String value) {
		cell("TYPENAME", value);
	}

	public void setTypeReference(ItemTYPE[] types) {
		typeReference = types;
	}

	public ItemTYPE[] getTypeReference() {
		return typeReference;
	}

	/** Adds a resource to the ResourceNames (comma-separated). */
	public void addResourceNames(String name) {
		String names = getCell("RESOURCENAMES");
		// A null or empty cell takes the name alone, so the list never starts with a comma. For
		// example, "Ladder" then "Drill" gives "Ladder,Drill".
		cell("RESOURCENAMES", names == null || names.length() == 0 ? name : names + "," + name);
	}

	public void addTask(JobTask task) {
		tasks.add(task);
	}

	public List<JobTask> getTasks() {
		// Returns the live list, so changes made by the caller show up in the job.
		return tasks;
	}
}
