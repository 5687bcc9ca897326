/*
 * Opens the underlying stream lazily in out(), first making the parent directory when the owner
 * reports it missing; until some write happens, flush and close do nothing.
 */
package psdi.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that creates its file only at the first write, so a run that writes nothing leaves no file.
 */
public class DeferredCreationFileOutputStream extends OutputStream {

	private final ProcessXML owner;
	private final File file;
	private OutputStream out;

	public DeferredCreationFileOutputStream(ProcessXML owner, File file) {
		this.owner = owner;
		this.file = file;
	}

	private OutputStream out() throws IOException {
		if (out == null) {
			File dir = file.getParentFile();
			// A null parent means a bare file name in the working directory, so no directory is
			// made.
			if (dir != null && !owner.checkFileObjectExistence(dir.getPath())) {
				dir.mkdirs();
			}
			out = new FileOutputStream(file);
		}
		return out;
	}

	public void write(int b) throws IOException {
		out().write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		out().write(b, off, len);
	}

	public void flush() throws IOException {
		if (out != null)
			out.flush();
	}

	public void close() throws IOException {
		if (out != null)
			out.close();
	}
}
