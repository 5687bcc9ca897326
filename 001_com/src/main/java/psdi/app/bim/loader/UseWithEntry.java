package psdi.app.bim.loader;

/** One object a classification is used with: the value-list value and the object it stands for. */
public class UseWithEntry {
	/**
	 * Both values are fixed at construction.
	 */
	private final String objectValue;
	private final String objectName;

	public UseWithEntry(ClassificationBase owner, String objectValue, String objectName) {
		this.objectValue = objectValue;
		this.objectName = objectName;
	}

	public String getObjectValue() {
		return objectValue;
	}

	public String getObjectName() {
		return objectName;
	}
}
