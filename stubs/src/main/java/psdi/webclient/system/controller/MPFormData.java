// Stand-in for the web UI framework's multipart form reader (psdi.webclient.system.controller): no upload parsing here.
package psdi.webclient.system.controller;

import java.io.ByteArrayOutputStream;

import javax.servlet.http.HttpServletRequest;

/**
 * Parses no upload: the constructor ignores its arguments, both file names read "unknown", and the
 * file stream is always empty.
 */
public class MPFormData
{
	public static boolean isRequestMultipart(HttpServletRequest request)
	{
		return request != null && request.getContentType() != null && request.getContentType().startsWith("multipart/");
	}

	public MPFormData(HttpServletRequest request, int maxFileSize)
	{
	}

	public String getFileName()
	{
		return "unknown";
	}

	public String getFullFileName()
	{
		return "unknown";
	}

	public String getFileContentType()
	{
		return null;
	}

	public ByteArrayOutputStream getFileOutputStream()
	{
		return new ByteArrayOutputStream();
	}
}
