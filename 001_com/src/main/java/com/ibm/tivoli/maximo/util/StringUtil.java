package com.ibm.tivoli.maximo.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Text helpers.
 */
public class StringUtil
{
	/** Reads the whole stream as UTF-8 text; the caller closes it. */
	public static String toString(InputStream is) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		// read answers -1 at the end of the stream and never 0 for a non-empty buffer.
		while ((n = is.read(buf)) > 0)
		{
			out.write(buf, 0, n);
		}
		// The bytes are decoded once at the end, so a multi-byte character split across reads
		// stays whole.
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
