package com.ibm.tivoli.maximo.miniapps.scheduler;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

/** Helpers of the grids' layouts. */
public class UIHelper {

	/** The filter row's operators offered for a column of that scheduler attribute type (grid operator numbers). */
	public static String getTGFilterMenuForTypeAsString(int dataType) {
		// Text and Bool get their own operator lists; every other type gets the comparison list.
		String type = com.ibm.tivoli.maximo.skd.util.ColUtils.getTreeGridTypeFromDataType(dataType);
		if ("Text".equals(type)) {
			// off, equal, not equal, contains, does not contain, starts with, ends with
			return "0,1,2,7,8,9,11";
		}
		if ("Bool".equals(type)) {
			return "0,1,2";
		}
		// off, =, !=, <, <=, >, >=
		return "0,1,2,3,4,5,6";
	}

	/** The last visible column takes the rest of the width. */
	public static void setAutoExpand(JSONArray cols, JSONObject header) {
		setAutoExpand(cols, header, null);
	}

	/**
	 * The last visible column takes the rest of the width; with a resizer name, an empty column of that name is added
	 * at the end instead and takes it.
	 */
	@SuppressWarnings("unchecked")
	public static void setAutoExpand(JSONArray cols, JSONObject header, String resizer) {
		// With a resizer, the existing columns keep their widths. The added filler cannot be
		// edited, hidden, printed, exported, sorted or filtered.
		if (resizer != null) {
			JSONObject col = new JSONObject();
			col.put("Name", resizer);
			col.put("Type", "Text");
			col.put("Width", 1);
			col.put("RelWidth", 1);
			col.put("CanEdit", 0);
			col.put("CanHide", 0);
			col.put("CanPrint", 0);
			col.put("CanExport", 0);
			col.put("CanSort", 0);
			col.put("CanFilter", 0);
			cols.add(col);
			// The header row needs an empty caption for the new column.
			header.put(resizer, "");
			return;
		}
		// Walks from the end. A column counts as visible when it has no Visible key, or Visible is
		// true or a non-zero number. Only the last visible column gets RelWidth, and with none
		// visible nothing changes.
		for (int i = cols.size() - 1; i >= 0; i--) {
			Object o = cols.get(i);
			if (o instanceof JSONObject) {
				Object v = ((JSONObject) o).get("Visible");
				if (v == null || Boolean.TRUE.equals(v) || (v instanceof Number && ((Number) v).intValue() != 0)) {
					((JSONObject) o).put("RelWidth", 1);
					return;
				}
			}
		}
	}

	/** The grid's synchronisation with the other grids of the page (same SyncId: scrolling, selection). */
	public static void updateSync(UIOptions options, JSONObject cfg, Object bean) {
		cfg.put("Sync", options.syncEnabled ? 1 : 0);
		cfg.put("SyncId", options.syncId);
	}
}
