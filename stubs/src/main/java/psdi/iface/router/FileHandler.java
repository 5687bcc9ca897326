// Stand-in for the integration framework's file end-point handler: writes a message to a file in the end point's FILEDIR
// (default: the handler's default folder), named <channel>_<millis>.<FILEEXTENSION or the handler's default>.
package psdi.iface.router;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import psdi.util.MXException;
import psdi.util.MXSystemException;

public class FileHandler extends BaseRouterHandler {
	public FileHandler() {
	}

	public FileHandler(psdi.iface.mic.MaxEndPointInfo endPointInfo) {
		super(endPointInfo);
	}

	/** The base handler hands the data back; the subclass writes the file it makes of it. */
	public byte[] invoke(Map<String, ?> metaData, byte[] data) throws MXException {
		return data;
	}

	public boolean getBooleanPropertyValue(String name) {
		return getBooleanPropertyValue(name, false);
	}

	public boolean getBooleanPropertyValue(String name, boolean defaultValue) {
		String v = getPropertyValue(name);
		return v == null || v.isEmpty() ? defaultValue : v.equals("1") || v.equalsIgnoreCase("true") || v.equalsIgnoreCase("y");
	}

	protected String getFileName(Map<String, ?> metaData) {
		String dir = getPropertyValue("FILEDIR");
		String ext = getPropertyValue("FILEEXTENSION");
		return new File(dir == null || dir.isEmpty() ? getDefaultDestinationFolder() : dir, metaData.get("INTERFACE") + "_" + System.currentTimeMillis() + "."
				+ (ext == null || ext.isEmpty() ? getDefaultFileExtension() : ext)).getPath();
	}

	protected String getDefaultFileExtension() {
		return "xml";
	}

	protected String getDefaultDestinationFolder() {
		return ".";
	}

	protected void writeFile(String fileName, byte[] data) throws MXException {
		try (FileOutputStream out = new FileOutputStream(fileName)) {
			out.write(data);
		} catch (IOException e) {
			throw new MXSystemException("iface", "could_not_write", e);
		}
	}

	public static List<RouterPropsInfo> getFileProperties() {
		List<RouterPropsInfo> props = new ArrayList<RouterPropsInfo>();
		props.add(new RouterPropsInfo("FILEDIR", false, null));
		props.add(new RouterPropsInfo("FILEEXTENSION", false, null));
		return props;
	}

	public List<RouterPropsInfo> getProperties() {
		return getFileProperties();
	}
}
