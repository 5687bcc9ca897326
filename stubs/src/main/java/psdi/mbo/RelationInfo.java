// Stand-in for the server framework's relationship description (a maxrelationship row).
package psdi.mbo;

public class RelationInfo {
	private final String name;
	private final String source;
	private final String dest;
	private final String sqlExpr;

	public RelationInfo(String name, String source, String dest, String sqlExpr) {
		this.name = name;
		this.source = source;
		this.dest = dest;
		this.sqlExpr = sqlExpr;
	}

	public String getName() {
		return name;
	}

	public String getSource() {
		return source;
	}

	public String getDest() {
		return dest;
	}

	public String getSqlExpr() {
		return sqlExpr;
	}

	// relationships here carry no cardinality
	public String getCardinality() { return null; }
}
