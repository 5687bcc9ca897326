// Stand-in for the server framework's cache interface: caches register with the server by name and reload on demand.
package psdi.mbo;

import psdi.util.MXException;

public interface MaximoCache {
	void init() throws MXException;

	void reload() throws MXException;

	void reload(String key) throws MXException;

	String getName();
}
