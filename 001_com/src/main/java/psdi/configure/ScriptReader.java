package psdi.configure;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads the statements of a SQL script one by one. A statement ends at a line that ends with ';'
 * or at a line holding only "go"; lines starting with "--" or "REM" are comments.
 */
public class ScriptReader
{
	private BufferedReader reader;

	public ScriptReader(Reader in)
	{
		reader = (in instanceof BufferedReader) ? (BufferedReader) in : new BufferedReader(in);
	}

	/** The next statement without its terminator, or null at the end of the script. */
	public String getNextSql() throws IOException
	{
		StringBuffer sb = new StringBuffer();
		String line;
		while ((line = reader.readLine()) != null)
		{
			String t = line.trim();
			// Comment lines are dropped even inside a statement. "REMARK" is not a comment,
			// because REM needs a blank after it or the end of the line.
			if (t.startsWith("--") || t.toUpperCase().startsWith("REM ") || t.equalsIgnoreCase("REM"))
				continue;
			// A terminator line ends a non-empty statement; with nothing collected, it is skipped.
			if (t.equalsIgnoreCase("go") || t.equals(";") || t.equals("/"))
			{
				if (sb.toString().trim().length() > 0)
					return sb.toString().trim();
				continue;
			}
			if (t.endsWith(";"))
			{
				// Text before the final ';' joins the statement. A ';' in the middle of a line
				// does not split it.
				sb.append(t.substring(0, t.length() - 1));
				return sb.toString().trim();
			}
			sb.append(line).append('\n');
		}
		// A last statement without a terminator is still returned; null comes only when nothing is
		// left.
		return sb.toString().trim().length() > 0 ? sb.toString().trim() : null;
	}

	public void close() throws IOException
	{
		reader.close();
	}
}
