package com.ibm.tivoli.maximo.optimization.service;

import java.io.File;
import java.rmi.RemoteException;

import psdi.server.MXServer;

/**
 * Where the optimizer's debug files go: the folder named by the property mxe.optimization.tempdir,
 * else an "optimization" folder in the system temporary folder.
 */
public class OptimizationTempLocation {
	/** Where the optimizer's packaged files are extracted: a "setup" folder under the temporary location. */
	public static String getTemporarySetupLocation() {
		// With mxe.optimization.tempdir set to /data/opt and "/" as separator this gives
		// /data/opt/setup.
		return getTemporaryDebugLocation() + File.separator + "setup";
	}

	/**
	 * The configured folder, or java.io.tmpdir plus "optimization" when the property is unset,
	 * blank or cannot be read.
	 */
	public static String getTemporaryDebugLocation() {
		String dir = null;
		try {
			dir = MXServer.getMXServer().getProperty("mxe.optimization.tempdir");
		} catch (RemoteException e) {
			// If the server cannot be asked, the property counts as unset, so the default folder
			// is used.
			dir = null;
		}
		if (dir == null || dir.trim().length() == 0) {
			dir = System.getProperty("java.io.tmpdir") + File.separator + "optimization";
		}
		return dir;
	}
}
