package psdi.app.bim.parser.cobie;

import java.io.InputStream;

/** One COBie sheet to read: comma-separated text with a header row of COBie column names. */
public class InputFile {
	/**
	 * The stream is kept as given and never closed here.
	 */
	private final InputStream stream;
	private final String sheetName;

	public InputFile(InputStream stream, String sheetName) {
		this.stream = stream;
		this.sheetName = sheetName;
	}

	public InputStream getStream() {
		return stream;
	}

	public String getSheetName() {
		return sheetName;
	}
}
