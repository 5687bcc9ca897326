package com.ibm.tivoli.maximo.report.birt.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Holds back what the report servlet writes (bytes or text) and the status it sets, so the
 * request filter can look at the output before it reaches the client through the original
 * stream or writer.
 */
public class ReportResponseWrapper extends HttpServletResponseWrapper
{
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private int status = SC_OK;
	private boolean outputStreamCalled;
	private boolean writerCalled;
	private ServletOutputStream stream;
	private PrintWriter writer;

	public ReportResponseWrapper(HttpServletResponse response)
	{
		super(response);
	}

	@Override
	public void setStatus(int sc)
	{
		status = sc;
		// The status is recorded here and passed on to the wrapped response.
		super.setStatus(sc);
	}

	@Override
	public void sendError(int sc) throws IOException
	{
		status = sc;
		// The wrapped response's sendError is not called, so it stays uncommitted and the filter
		// can still write the held-back output.
		super.setStatus(sc);
	}

	@Override
	public void sendError(int sc, String msg) throws IOException
	{
		status = sc;
		super.setStatus(sc);
		// The error message is held in the buffer as UTF-8, like the servlet's other output.
		if (msg != null)
			buffer.write(msg.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public int getStatus()
	{
		return status;
	}

	@Override
	public ServletOutputStream getOutputStream()
	{
		// The flag is set on every call, so the filter knows whether to write through the original
		// stream or the writer.
		outputStreamCalled = true;
		if (stream == null)
		{
			// Every byte goes to the buffer. isReady always answers true and the write listener is
			// ignored, so only blocking writes are served.
			stream = new ServletOutputStream()
			{
				public void write(int b)
				{
					buffer.write(b);
				}

				public boolean isReady()
				{
					return true;
				}

				public void setWriteListener(WriteListener listener)
				{
				}
			};
		}
		return stream;
	}

	@Override
	public PrintWriter getWriter()
	{
		writerCalled = true;
		if (writer == null)
			writer = new PrintWriter(new OutputStreamWriter(buffer, StandardCharsets.UTF_8), true);
		return writer;
	}

	/** What the servlet wrote so far, or null when it wrote nothing. */
	public byte[] getOutput()
	{
		// The writer is flushed first so its pending text reaches the buffer.
		if (writer != null)
			writer.flush();
		// An empty buffer gives null, not an empty array.
		return buffer.size() == 0 ? null : buffer.toByteArray();
	}

	public boolean getOutputStreamCalled()
	{
		return outputStreamCalled;
	}

	public boolean getWriterCalled()
	{
		return writerCalled;
	}

	/**
	 * These write past the buffer, straight to the client's response.
	 */
	public ServletOutputStream getOriginalOutputStream() throws IOException
	{
		return getResponse().getOutputStream();
	}

	public PrintWriter getOriginalWriter() throws IOException
	{
		return getResponse().getWriter();
	}
}
