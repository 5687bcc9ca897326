// Stand-in for the server framework's properties loader.
package psdi.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class MXProperties {
	/** Loads the stream into properties; trims the values when asked. */
	public static Properties loadProperties(InputStream in, boolean trim) throws IOException {
		Properties p = new Properties();
		if (in == null) {
			throw new IOException("properties stream is null");
		}
		p.load(in);
		if (trim) {
			for (String name : p.stringPropertyNames()) {
				p.setProperty(name, p.getProperty(name).trim());
			}
		}
		return p;
	}
}
