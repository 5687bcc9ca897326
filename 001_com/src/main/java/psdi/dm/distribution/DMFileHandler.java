package psdi.dm.distribution;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/** File distribution of a package: its zip under the outbound directory, copied to a target directory. */
public class DMFileHandler {
	public static void copyToFileURL(String fileName, String targetDir, String name) throws MXException {
		try {
			new File(targetDir).mkdirs();
			File src = new File(fileName), dest = new File(targetDir, name);
			if (!src.getCanonicalFile().equals(dest.getCanonicalFile()))
				Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new MXApplicationException("dm", "dmdisttargetFail", new Object[] { targetDir }, e);
		}
	}

	/** Copies to the directory named by the distribution target's url. */
	public static void copyToFileURL(String fileName, MboRemote target, String name) throws MXException, RemoteException {
		copyToFileURL(fileName, target.getString("url"), name);
	}

	/** Builds the package zip (not done on this server: the file name only). */
	public String action(String dir, String fileName, String name, MboRemote pkg, MboRemote target) throws MXException, RemoteException {
		return name;
	}
}
