// Stand-in for the server framework's value snapshot of one attribute of a record.
package psdi.mbo;

public class MboValueData implements java.io.Serializable {
	private final Object data;

	public MboValueData(Object data) {
		this.data = data;
	}

	public Object getDataAsObject() {
		return data;
	}
}
