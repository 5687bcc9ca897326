/*
 * Builds an xls workbook from a paged schedule. columns() picks the columns once. export writes
 * the header row and then walks the paging manager's pages. writeActivity writes one row, then
 * recurses into the activity's children. The next free row number is threaded back through every
 * call so rows keep their order.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler.max.export;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.skd.max.model.Activity;
import com.ibm.tivoli.maximo.skd.max.model.Column;
import com.ibm.tivoli.maximo.skd.max.model.Schedule;
import com.ibm.tivoli.maximo.skd.max.service.Page;
import com.ibm.tivoli.maximo.skd.max.service.PagingManager;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.WorkbookUtil;

/**
 * Writes a large schedule as an Excel (xls) sheet: one row per activity of every page, each followed
 * by its descendants (names indented by level), one column per visible table column (or per column
 * the grid's export configuration names in "Cols"), with the table's labels (else the names) as the header.
 */
public class MaxExcelExport {

	private final Schedule schedule;
	private final JSONObject config;

	public MaxExcelExport(Schedule schedule, JSONObject exportConfiguration) {
		this.schedule = schedule;
		this.config = exportConfiguration;
	}

	private List<Column> columns() {
		List<String> wanted = new ArrayList<String>();
		// An entry of Cols may be a column object, in which case its Name is taken, or a plain
		// value turned into text with String.valueOf.
		Object cols = config == null ? null : config.get("Cols");
		if (cols instanceof JSONArray) {
			for (Object o : (JSONArray) cols) {
				wanted.add(o instanceof JSONObject ? String.valueOf(((JSONObject) o).get("Name")) : String.valueOf(o));
			}
		}
		List<Column> result = new ArrayList<Column>();
		if (wanted.isEmpty()) {
			for (Column c : schedule.getTableConfig().getColumns()) {
				if (c.isVisible()) {
					result.add(c);
				}
			}
			return result;
		}
		// the grid's columns in its order; a row field the table does not list (name, startTime, ...) by its own name
		for (String id : wanted) {
			Column found = null;
			for (Column c : schedule.getTableConfig().getColumns()) {
				// There is no break, so when two table columns share an id the last one wins.
				if (c.getId().equals(id)) {
					found = c;
				}
			}
			// An id the table does not list becomes an internal column, so the row's own field of
			// that name is still read.
			result.add(found != null ? found : Column.internal(id));
		}
		return result;
	}

	public void export(OutputStream os) throws IOException {
		HSSFWorkbook wb = new HSSFWorkbook();
		try {
			Sheet sheet = wb.createSheet(WorkbookUtil.createSafeSheetName(String.valueOf(schedule.getProjectName())));
			CellStyle dateStyle = wb.createCellStyle();
			dateStyle.setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd hh:mm"));
			List<Column> cols = columns();
			Row header = sheet.createRow(0);
			for (int i = 0; i < cols.size(); i++) {
				header.createCell(i).setCellValue(cols.get(i).getLabel() != null ? cols.get(i).getLabel() : cols.get(i).getId());
			}
			PagingManager pm = schedule.getPagingManager();
			int rowNum = 1;
			// At least one page is asked for even when the count is zero; pages are numbered from
			// 1, and a page that is missing or has no items is skipped.
			int pages = Math.max(pm.getPageCount(), 1);
			for (int p = 1; p <= pages; p++) {
				Page page = pm.getPage(p);
				if (page == null || page.getItems() == null) {
					continue;
				}
				for (Object o : page.getItems()) {
					rowNum = writeActivity(sheet, dateStyle, cols, (Activity) o, 0, rowNum);
				}
			}
			wb.write(os);
		} finally {
			wb.close();
		}
	}

	private int writeActivity(Sheet sheet, CellStyle dateStyle, List<Column> cols, Activity a, int level, int rowNum) {
		// The post-increment makes the returned rowNum the next free row after this activity and
		// all its descendants: an activity at row 1 with two childless children fills rows 1 to 3
		// and returns 4.
		Row row = sheet.createRow(rowNum++);
		for (int i = 0; i < cols.size(); i++) {
			Column c = cols.get(i);
			Object v = a.get(c.getId());
			if (v == null) {
				continue;
			}
			Cell cell = row.createCell(i);
			// Columns of data type 3 or 4 and the startTime and endTime fields are treated as date
			// columns; a number in one of them is read as epoch milliseconds and given the date
			// style.
			boolean dateCol = c.getDataType() == 3 || c.getDataType() == 4 || "startTime".equals(c.getId()) || "endTime".equals(c.getId());
			if (v instanceof Number && dateCol) {
				cell.setCellValue(new Date(((Number) v).longValue()));
				cell.setCellStyle(dateStyle);
			} else if (v instanceof Date) {
				cell.setCellValue((Date) v);
				cell.setCellStyle(dateStyle);
			} else if (v instanceof Number) {
				cell.setCellValue(((Number) v).doubleValue());
			} else if ("name".equalsIgnoreCase(c.getId())) {
				cell.setCellValue("  ".repeat(level) + v);
			} else {
				cell.setCellValue(String.valueOf(v));
			}
		}
		// Children are fetched only when the Count field is positive, and they are indented one
		// level deeper than their parent.
		if (a.getLong("Count") > 0) {
			JSONArray children = schedule.getPagingManager().getChildren(a, false);
			if (children != null) {
				for (Object o : children) {
					rowNum = writeActivity(sheet, dateStyle, cols, (Activity) o, level + 1, rowNum);
				}
			}
		}
		return rowNum;
	}
}
