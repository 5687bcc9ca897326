package psdi.app.bim.loader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import psdi.app.bim.parser.cobie.ItemFACILITY;
import psdi.mbo.MboRemote;
import psdi.server.MXServer;

/**
 * The files of a project's attachments. A load copies no files (the DOCUMENT page is not read), so there is nothing to
 * delete after it; an export writes its workbook and documents under the attachment folders: the folder of a document
 * type is that type's folder under the attachments root (property mxe.doclink.doctypes.defpath, else the temp folder).
 */
public class AttachmentMgr {
	private final ProgressLogger<ItemFACILITY> _logger;
	private final MboRemote _project;

	public AttachmentMgr() {
		// Without a project, reading the project id fails and nothing is logged, so
		// getProjectDocDir gives the folder "bim" with no id.
		this(null, null);
	}

	/** The attachments of the project (an export). */
	public AttachmentMgr(ProgressLogger<ItemFACILITY> logger, MboRemote project) {
		_logger = logger;
		_project = project;
	}

	/** Deletes the files the load copied (none). */
	public void deleteFiles() {
	}

	/** The folder of the document type (made when missing). */
	public String getPathForDocType(String docType) {
		String root = null;
		try {
			// Any failure reading the property falls back to the temp folder, like an unset or
			// empty value.
			root = MXServer.getMXServer().getProperty("mxe.doclink.doctypes.defpath");
		} catch (Exception e) {
			// no server property: the temp folder
		}
		if (root == null || root.length() == 0)
			root = System.getProperty("java.io.tmpdir");
		File dir = new File(root, docType);
		// An existing folder is left as it is.
		dir.mkdirs();
		return dir.getPath();
	}

	/** The project's document folder: the project id under the attachments folder. */
	public String getProjectDocDir() {
		String id = "";
		try {
			id = _project.getString("BIMPROJECTID");
		} catch (Exception e) {
			if (_logger != null)
				_logger.exception(e);
		}
		// E.g. project id P1 gives the Attachments folder followed by "bimP1".
		return getPathForDocType("Attachments") + File.separator + "bim" + id;
	}

	/** Copies the file (a path or file: URL) to the target path, making its folder. */
	public void copyFile(String source, String target) throws IOException {
		// Only the five characters of "file:" are cut, e.g. "file:/tmp/a.pdf" gives "/tmp/a.pdf".
		File from = new File(source.startsWith("file:") ? source.substring(5) : source);
		File to = new File(target);
		// The target needs a parent folder; a bare file name has none and fails here.
		to.getParentFile().mkdirs();
		// An existing target file is overwritten.
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
