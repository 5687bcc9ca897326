package psdi.app.bim.loader;

/** An export page template: the resource file (header row of the sheet's columns) and the sheet it defines. */
class TemplateFile {
	/**
	 * Set once and read directly within the package.
	 */
	final String _fileName;
	final String _sheetName;

	TemplateFile(String fileName, String sheetName) {
		_fileName = fileName;
		_sheetName = sheetName;
	}
}
