package psdi.app.bim.parser.cobie;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import psdi.app.bim.loader.ExportTracker;

/**
 * Writes pages of a parse tree to a COBie workbook: one sheet per page (named by the spec's "sheets" entry for the
 * page), a header row of the page's columns, then a row per item. A cell is the value the item holds for the column
 * (the values set for export first, then the item's get&lt;Column&gt; or get&lt;Column&gt;Name), else empty.
 */
public class Exporter {
	public enum ExportFormat {
		XLSX
	}

	private final BIMProjectParser parser;
	private final ExportTracker tracker;
	private final Map<String, String> sheetNames = new HashMap<String, String>();

	/** The spec: {"sheets": {page: sheet name, ...}}; one that cannot be read throws (UncheckedIOException, or the JSON reader's error). */
	public Exporter(BIMProjectParser parser, InputStream spec, ExportTracker tracker) {
		this.parser = parser;
		this.tracker = tracker;
		// Without a spec, every sheet takes its page name.
		if (spec == null)
			return;
		try (InputStreamReader in = new InputStreamReader(spec, StandardCharsets.UTF_8)) {
			JsonObject sheets = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("sheets");
			for (Map.Entry<String, JsonElement> e : sheets.entrySet())
				sheetNames.put(e.getKey().toUpperCase(Locale.ROOT), e.getValue().getAsString());
		} catch (IOException e) {
			throw new java.io.UncheckedIOException("cobie spec", e);
		}
	}

	/** Writes the workbook; a file that cannot be written throws UncheckedIOException. */
	public void write(String fileName, String[] pageNames, ExportFormat format) {
		try (XSSFWorkbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(fileName)) {
			for (String pageName : pageNames) {
				Page page = parser.getPage(pageName);
				// A page the parser does not have gets no sheet.
				if (page == null)
					continue;
				String sheetName = sheetNames.get(pageName.toUpperCase(Locale.ROOT));
				// POI rejects a sheet name already in the book, so two pages mapped to one name
				// throw here.
				Sheet sheet = book.createSheet(sheetName != null ? sheetName : pageName);
				String[] columns = page.getColumns();
				Row header = sheet.createRow(0);
				for (int c = 0; c < columns.length; c++)
					header.createCell(c).setCellValue(columns[c]);
				int r = 1;
				for (Iterator<Item> it = page.iterator(); it.hasNext();) {
					// Every item on the page must be an ItemBase; any other Item throws
					// ClassCastException.
					ItemBase item = (ItemBase) it.next();
					Row row = sheet.createRow(r++);
					for (int c = 0; c < columns.length; c++)
						row.createCell(c).setCellValue(value(item, columns[c]));
					// The tracker is optional. It hears of each item once its row is made.
					if (tracker != null)
						tracker.rowWritten(pageName, item);
				}
			}
			// The output file is opened, and so emptied, at the start. An error before this line
			// leaves it empty.
			book.write(out);
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(fileName, e);
		}
	}

	/**
	 * Lookup order is a set cell (a null cell gives ""), then public get<Column>(), then
	 * get<Column>Name(). Only String getters count. A getter that exists but fails gives ""
	 * without trying the other form. For example, column "Company" on an ItemCONTACT uses the
	 * COMPANY cell when set, else getCompanyName().
	 */
	static String value(ItemBase item, String column) {
		String key = column.toUpperCase(Locale.ROOT);
		if (item.hasCell(key))
			return item.getCell(key) == null ? "" : item.getCell(key);
		for (String name : new String[] { "get" + column, "get" + column + "Name" }) {
			try {
				Method m = item.getClass().getMethod(name);
				// A getter of another return type is passed over, so the next form is tried.
				if (m.getReturnType() == String.class) {
					Object v = m.invoke(item);
					return v == null ? "" : (String) v;
				}
			} catch (NoSuchMethodException e) {
				// try the next form
			} catch (ReflectiveOperationException e) {
				return "";
			}
		}
		return "";
	}
}
