/*
 * Walks a flat file's rows through an iterator of column maps and keeps one current row. The
 * private value() upper-cases the column name and maps both a missing value and an empty value to
 * null, and every lookup goes through it.
 */
package psdi.iface.intertables;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import psdi.mbo.MboValueInfo;

/**
 * The rows of one record read from a flat file: each row maps the file's column names (upper
 * case) to their values.
 */
public class FlatFileRowSet implements FlatRowSet
{
	private final Iterator<?> rows;
	private Map<String, String> current;

	public FlatFileRowSet(Iterator<?> rows)
	{
		this.rows = rows;
	}

	@SuppressWarnings("unchecked")
	public boolean next()
	{
		// Each element is cast to a String map unchecked; past the end current becomes null, so
		// later lookups return null.
		current = rows.hasNext() ? (Map<String, String>) rows.next() : null;
		return current != null;
	}

	public boolean isLevelExist(IfaceTbKey keys, List<String> exclusiveCols, boolean isLeaf)
	{
		if (keys == null)
			return true;
		for (String col : keys.getColumns())
			if (value(col) != null)
				return true;
		return false;
	}

	public String getKeyValues(String objectName, IfaceTbKey keys)
	{
		StringBuilder sb = new StringBuilder(objectName);
		// With object ASSET, key columns ASSETNUM and SITEID, and values A1 and empty, the result
		// is ASSET|A1|null, because empty values become null.
		for (String col : keys.getColumns())
			sb.append('|').append(value(col));
		return sb.toString();
	}

	public String getFieldValue(String colName, MboValueInfo mboValueInfo)
	{
		return value(colName);
	}

	private String value(String col)
	{
		String v = current == null ? null : current.get(col.toUpperCase());
		return v == null || v.isEmpty() ? null : v;
	}
}
