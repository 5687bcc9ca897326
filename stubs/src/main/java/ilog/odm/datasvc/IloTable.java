// Stand-in for the optimizer data service: a scenario table that keeps the rows it is given.
package ilog.odm.datasvc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IloTable {
	private final String name;
	private final List<IloRow> rows = new ArrayList<IloRow>();

	public IloTable(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public IloRow makeNewRow() {
		return new IloRow();
	}

	public void addRow(IloRow row) {
		rows.add(row);
	}

	public Collection<IloRow> getRows() {
		return rows;
	}
}
