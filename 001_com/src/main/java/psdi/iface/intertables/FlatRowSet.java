package psdi.iface.intertables;

import java.util.List;

import psdi.mbo.MboValueInfo;
import psdi.util.MXException;

/**
 * Flat rows of one record of an object structure, read one at a time (BaseFlatToXMLConverter
 * turns them into the structure's XML).
 */
public interface FlatRowSet
{
	/** Moves to the next row; false when there is none. */
	boolean next() throws MXException;

	/** Whether the current row holds the member with these key columns (any of them has a value). */
	boolean isLevelExist(IfaceTbKey keys, List<String> exclusiveCols, boolean isLeaf) throws MXException;

	/** The member's key in the current row (object name and its key values). */
	String getKeyValues(String objectName, IfaceTbKey keys) throws MXException;

	/** The value of a column in the current row, null when the row does not have it. */
	String getFieldValue(String colName, MboValueInfo mboValueInfo) throws MXException;
}
