package psdi.dm.distribution;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.rmi.RemoteException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import psdi.dm.util.DMManifest;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/** File distribution of a package: its zip under the outbound directory, copied to a target directory. */
public class DMFileHandler {
	public static void copyToFileURL(String fileName, String targetDir, String name) throws MXException {
		try {
			// Creates the directory and its parents, and does nothing when they already exist.
			new File(targetDir).mkdirs();
			File src = new File(fileName), dest = new File(targetDir, name);
			// Canonical paths also catch a source and target that differ only by relative form,
			// "..", or links. Copying a file onto itself is skipped. An earlier copy is
			// overwritten.
			if (!src.getCanonicalFile().equals(dest.getCanonicalFile()))
				Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new MXApplicationException("dm", "dmdisttargetFail", new Object[] { targetDir }, e);
		}
	}

	/** Copies to the directory named by the distribution target's url. */
	public static void copyToFileURL(String fileName, MboRemote target, String name) throws MXException, RemoteException {
		// The url is used as a plain directory path.
		copyToFileURL(fileName, target.getString("url"), name);
	}

	/**
	 * Builds the package zip fileName (manifest.xml, then each staging record's content as its manifest entry, in package
	 * order), copies it to the target's directory (not when the target is the package itself) and answers the zip's name.
	 */
	public String action(String dir, String fileName, String name, MboRemote pkg, MboRemote target) throws MXException, RemoteException {
		MboSetRemote staging = pkg.getMboSet("DMPKGSTAGING");
		// The order is set before reset so the records are fetched again in package order. The
		// manifest and the entries then agree.
		staging.setOrderBy("cfgdataorder");
		staging.reset();
		new File(dir).mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(fileName))) {
			zip.putNextEntry(new ZipEntry("manifest.xml"));
			// The manifest comes first and walks the staging set itself. The loop below walks it
			// again from the start.
			zip.write(DMManifest.create(pkg, staging));
			MboRemote stage;
			for (int i = 0; (stage = staging.getMbo(i)) != null; i++) {
				zip.putNextEntry(new ZipEntry(DMManifest.entryName(stage)));
				// Takes content when present, else the compiled source.
				zip.write(stage.isNull("content") ? stage.getBytes("cmpsrc") : stage.getBytes("content"));
			}
		} catch (IOException e) {
			throw new MXApplicationException("dm", "dmdisttargetFail", new Object[] { dir }, e);
		}
		// This is a reference comparison. Passing the package itself as the target builds the zip
		// only.
		if (target != pkg)
			copyToFileURL(fileName, target, name);
		return name;
	}
}
