package psdi.app.bim.loader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The files a load attaches to records; they are deleted after the load when the options say so. */
public class AttachmentMgr {
	private final List<File> copied = new ArrayList<File>();

	/** Notes a file copied into the attachments, to be deleted later. */
	public void addCopiedFile(File file) {
		copied.add(file);
	}

	public void deleteFiles() {
		for (File f : copied)
			f.delete();
		copied.clear();
	}
}
