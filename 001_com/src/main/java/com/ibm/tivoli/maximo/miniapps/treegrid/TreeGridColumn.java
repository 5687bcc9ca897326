package com.ibm.tivoli.maximo.miniapps.treegrid;

import java.util.Map;

/**
 * A column of the grid: its id, header label and its column definition (TreeGrid "Cols" entry).
 */
public interface TreeGridColumn {
	String getId();

	String getLabel();

	/**
	 * The wildcard types let callers read the definition but not put into it through this type.
	 */
	Map<?, ?> getColumnModel();
}
