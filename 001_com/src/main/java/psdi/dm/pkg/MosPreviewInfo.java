/*
 * Holds one staging record's preview position: its object structure, its group, and four flags
 * marking whether the record starts or ends a run of that structure or group. Values are only set
 * and read back through plain accessors.
 */
package psdi.dm.pkg;

/** Preview position of a staging record: its object structure and group, and whether it starts/ends each run. */
public class MosPreviewInfo {
	private final DMPackage pkg;
	private String mosName;
	private String groupName;
	/**
	 * Each flag is false until its setter is called.
	 */
	private boolean mosStarted, mosEnded, groupStarted, groupEnded;

	public MosPreviewInfo(DMPackage pkg) {
		this.pkg = pkg;
	}

	public String getMosName() { return mosName; }
	public void setMosName(String mosName) { this.mosName = mosName; }
	public String getGroupName() { return groupName; }
	public void setGroupName(String groupName) { this.groupName = groupName; }
	public boolean isMosStarted() { return mosStarted; }
	public void setMosStarted(boolean b) { mosStarted = b; }
	public boolean isMosEnded() { return mosEnded; }
	public void setMosEnded(boolean b) { mosEnded = b; }
	public boolean isGroupStarted() { return groupStarted; }
	public void setGroupStarted(boolean b) { groupStarted = b; }
	public boolean isGroupEnded() { return groupEnded; }
	public void setGroupEnded(boolean b) { groupEnded = b; }
}
