package psdi.app.recontask.engine;

import java.util.List;

import psdi.app.recontask.engine.dataset.DataSet;

/** A task's filter on one data set: the tables it joins and its where clause. */
public class TaskFilter {
	private final DataSet dataSet;
	private final List tables;
	private final String whereClause;

	public TaskFilter(DataSet dataSet, List tables, String whereClause) {
		this.dataSet = dataSet;
		this.tables = tables;
		this.whereClause = whereClause;
	}

	public List getTables() {
		return tables;
	}

	public boolean isForDataSet(DataSet ds) {
		// Compares identity, not equals: a filter applies only to that exact DataSet instance.
		return ds == dataSet;
	}

	/** The filter's clause joined with the data set's fixed clause (either may be empty). */
	public String getWhereClause(String fixedClause) {
		if (ReconUtil.isNull(fixedClause)) {
			return whereClause;
		}
		if (ReconUtil.isNull(whereClause)) {
			return fixedClause;
		}
		// Each side is parenthesized so an "or" inside either clause cannot bind across the "and".
		return "(" + fixedClause + ") and (" + whereClause + ")";
	}
}
