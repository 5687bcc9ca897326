// Stand-in for the framework's message cache factory: answers the server's message cache.
package psdi.mbo;

import psdi.server.MXServer;

public class MaxMessageCacheFactory {
	private static final MaxMessageCacheFactory instance = new MaxMessageCacheFactory();

	public static MaxMessageCacheFactory getInstance() {
		return instance;
	}

	public MaxMessageCache getCache() {
		return MXServer.getMXServer().getMaxMessageCache();
	}
}
