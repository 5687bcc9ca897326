// Stand-in for the web UI framework's uploaded file (psdi.webclient.system.controller): its name, type and bytes.
package psdi.webclient.system.controller;

import java.io.ByteArrayOutputStream;

public class UploadFile
{
	private final String fileName;
	private final ByteArrayOutputStream content;

	public UploadFile(String fileName, String fullFileName, String contentType, ByteArrayOutputStream content)
	{
		this.fileName = fileName;
		this.content = content;
	}

	public String getFileName()
	{
		return fileName;
	}

	public ByteArrayOutputStream getFileOutputStream()
	{
		return content;
	}
}
