package com.ibm.tivoli.maximo.load;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Reads a flat (delimited) file of an object structure as the REST export writes it
 * (_format=csv): a header line of column names ("Title (NAME)" headers give NAME), then one line
 * per record. A value may be enclosed in the text qualifier (a doubled qualifier inside stands for
 * one) and then hold the delimiter or line breaks. Each record is answered as a list of rows, a
 * row being a map of upper-case column name to value.
 */
public class BaseFlatFileParser
{
	private final BufferedReader reader;
	private final String osName;
	private final String action;
	private final String transLanguage;
	private final String delim;
	private final char textQualifier;
	private List<String> columns;

	public BaseFlatFileParser(BufferedReader reader, String osName, String action, String transLanguage, String delim, char textQualifier,
			int startIndex) throws MXException
	{
		this.reader = reader;
		this.osName = osName;
		this.action = action;
		this.transLanguage = transLanguage;
		this.delim = delim;
		this.textQualifier = textQualifier;
		// The header goes through the same quoting rules as records, so a quoted column name may
		// hold the delimiter.
		List<String> header = readFields();
		if (header == null)
			throw new MXApplicationException("iface", "noflatheader", new Object[] { osName });
		columns = new ArrayList<String>();
		for (String h : header)
		{
			String name = h.trim();
			// "Work Order (WONUM)" gives WONUM. A name that does not end in ")" is kept whole,
			// then upper-cased.
			if (name.endsWith(")") && name.lastIndexOf('(') >= 0)
				name = name.substring(name.lastIndexOf('(') + 1, name.length() - 1).trim();
			columns.add(name.toUpperCase());
		}
		// Skips startIndex logical records after the header, blank lines included. It stops at end
		// of file, so a start past the end leaves nothing to read.
		for (int i = 0; i < startIndex && readFields() != null; i++)
			;
	}

	/** The next record, null at the end of the file. */
	public List<Map<String, String>> nextRecord() throws MXException
	{
		List<String> fields = readFields();
		// A blank line reads as one empty or whitespace-only field and is skipped, not returned as
		// an empty row.
		while (fields != null && fields.size() == 1 && fields.get(0).trim().isEmpty())
			fields = readFields();
		if (fields == null)
			return null;
		Map<String, String> row = new HashMap<String, String>();
		// Fields beyond the header are dropped. A short line leaves its missing columns out of the
		// map rather than mapping them to "".
		for (int i = 0; i < columns.size() && i < fields.size(); i++)
			row.put(columns.get(i), fields.get(i));
		List<Map<String, String>> record = new ArrayList<Map<String, String>>();
		record.add(row);
		return record;
	}

	public String getAction()
	{
		return action;
	}

	public String getTransLanguage()
	{
		return transLanguage;
	}

	public String getOsName()
	{
		return osName;
	}

	private List<String> readFields() throws MXException
	{
		try
		{
			String line = reader.readLine();
			if (line == null)
				return null;
			List<String> fields = new ArrayList<String>();
			StringBuilder cur = new StringBuilder();
			boolean quoted = false;
			int i = 0;
			while (true)
			{
				// At the end of a line inside a quoted value, the next line is joined with '\n',
				// so the value keeps its line break. At end of file the open value is taken as it
				// stands.
				if (i >= line.length())
				{
					if (!quoted)
						break;
					String more = reader.readLine();
					if (more == null)
						break;
					cur.append('\n');
					line = more;
					i = 0;
					continue;
				}
				char c = line.charAt(i);
				if (quoted)
				{
					// With '"' as qualifier, "a""b" gives a"b.
					if (c == textQualifier && i + 1 < line.length() && line.charAt(i + 1) == textQualifier)
					{
						cur.append(c);
						i += 2;
						continue;
					}
					if (c == textQualifier)
						quoted = false;
					else
						cur.append(c);
					i++;
				}
				else if (c == textQualifier && cur.length() == 0)
				{
					quoted = true;
					i++;
				}
				else if (line.startsWith(delim, i))
				{
					fields.add(cur.toString());
					cur.setLength(0);
					i += delim.length();
				}
				else
				{
					cur.append(c);
					i++;
				}
			}
			// The last field is always added, so an empty line gives one empty field and a
			// trailing delimiter gives a trailing "".
			fields.add(cur.toString());
			return fields;
		}
		catch (IOException e)
		{
			throw new MXApplicationException("oslc", "fileloaderror", e);
		}
	}
}
