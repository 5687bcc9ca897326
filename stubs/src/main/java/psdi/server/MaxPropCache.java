// Stand-in for the framework's MAXPROP cache: the file properties with the connection settings laid over them.
package psdi.server;

import java.util.Properties;

public class MaxPropCache {
	private final Properties props = new Properties();

	public void init(Properties fileProps) {
		props.putAll(fileProps);
	}

	public void override(String url, String user, String password, String schemaOwner) {
		props.setProperty("mxe.db.url", url);
		props.setProperty("mxe.db.user", user);
		props.setProperty("mxe.db.password", password);
		if (schemaOwner != null)
			props.setProperty("mxe.db.schemaowner", schemaOwner);
	}

	public void reload() {
	}

	public Properties getProperties() {
		return props;
	}
}
