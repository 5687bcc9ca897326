/*
 * Builds the migration directory paths under one root. Each lookup creates its directory, so
 * callers can write to the returned path at once.
 */
package psdi.dm.util;

import java.io.File;

/** The migration directories: <mxe.dm.root or java.io.tmpdir>/dm/<direction>, its processed/ sub-directory, and preview/. */
public class DMDirStructure {
	/**
	 * The mxe.dm.root property is used unless it is null or blank, or the server lookup throws
	 * RemoteException. Then the root falls back to the JVM temp directory plus dm.
	 */
	private static String root() {
		String r = null;
		try {
			r = psdi.server.MXServer.getMXServer().getProperty("mxe.dm.root");
		} catch (java.rmi.RemoteException e) {
		}
		if (r == null || r.trim().isEmpty())
			r = System.getProperty("java.io.tmpdir") + File.separator + "dm";
		return r;
	}

	private static String dir(String path) {
		// mkdirs also creates missing parents and leaves an existing directory unchanged.
		new File(path).mkdirs();
		return path;
	}

	public static String getDirPath(String direction) {
		return dir(root() + File.separator + direction);
	}

	public static String getProcessedDirPath(String direction) {
		return dir(getDirPath(direction) + File.separator + "processed");
	}

	public static String getPreviewDirPath() {
		return dir(root() + File.separator + "preview");
	}
}
