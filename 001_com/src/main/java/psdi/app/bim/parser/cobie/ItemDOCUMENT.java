package psdi.app.bim.parser.cobie;

/** The DOCUMENT page's item (export): an attachment of another item (SheetName, RowName), its file or reference. */
public class ItemDOCUMENT extends ItemBase {
	public ItemDOCUMENT() {
		// The name starts as "", and every column value goes to export cells, which Exporter reads
		// first.
		super("DOCUMENT", "");
	}

	public void setSheetName(String value) {
		cell("SHEETNAME", value);
	}

	public void setRowName(String value) {
		cell("ROWNAME", value);
	}

	public void setDirectory(String value) {
		cell("DIRECTORY", value);
	}

	public void setFile(String value) {
		cell("FILE", value);
	}

	public void setReference(String value) {
		cell("REFERENCE", value);
	}
}
