// Stand-in for the server framework's entity description: the tables an object is stored in, and their audit tables
// (auditing is not enabled on this server).
package psdi.mbo;

import java.util.Collections;
import java.util.Iterator;

public class Entity {
	private final String tableName;

	public Entity(String tableName) {
		this.tableName = tableName;
	}

	public Iterator getTables() {
		return Collections.singletonList(tableName).iterator();
	}

	/** The audit table of a table, or null when it is not audited. */
	public String getAuditTable(String table) {
		return null;
	}

	public boolean hasRowStamp() { return false; }
}
