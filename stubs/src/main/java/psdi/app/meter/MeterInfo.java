// Stand-in for the server framework's meter description (a meter row: name and type).
package psdi.app.meter;

public class MeterInfo {
	private final long meterId;
	private final String name;
	private final String type;

	public MeterInfo(long meterId, String name, String type) {
		this.meterId = meterId;
		this.name = name;
		this.type = type;
	}

	public long getMeterId() {
		return meterId;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
