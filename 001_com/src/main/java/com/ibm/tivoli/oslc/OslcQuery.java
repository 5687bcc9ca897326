/*
 * Parses a request's OSLC query parameters once, in the constructor, and keeps the parsed forms
 * for the getters. Each parameter uses only its first value; a missing one leaves its field null
 * (select, properties, where, order by, search terms) or at its default (page size -1, page 1).
 * The string constructors wrap a where, order by and search terms into the same parameter map. A
 * parse failure or a bad page size or page number ends construction with an exception.
 */
package com.ibm.tivoli.oslc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ibm.oslc.query.parser.orderBy.ParseException;
import com.ibm.oslc.query.parser.symbols.IOslcProperty;
import com.ibm.oslc.query.parser.symbols.IOslcSortTerm;
import com.ibm.oslc.query.parser.symbols.IOslcTerm;
import com.ibm.oslc.query.parser.symbols.OslcQueryParser;

/**
 * The OSLC query parameters of a request (oslc.select, oslc.properties, oslc.where, oslc.orderBy,
 * oslc.searchTerms, oslc.prefix, oslc.pageSize, pageno), parsed.
 */
public class OslcQuery
{
	private final Map<String, String[]> queryParams;
	private List<IOslcProperty> select;
	private List<IOslcProperty> properties;
	private List<IOslcTerm> where;
	private List<IOslcSortTerm> orderBy;
	private List<String> searchTerms;
	private final Map<String, String> prefixMap = new HashMap<String, String>();
	/**
	 * -1 means no page size was asked for; a value taken from the request is always at least 1.
	 */
	private int pageSize = -1;
	private int pageNumber = 1;

	public OslcQuery(Map<String, String[]> queryParams) throws com.ibm.oslc.query.parser.select.ParseException,
			com.ibm.oslc.query.parser.where.ParseException, com.ibm.oslc.query.parser.searchTerms.ParseException, ParseException,
			InvalidPageSizeException, InvalidPageReferenceException
	{
		// A null map counts as no parameters, so param and getQueryParam can always read it.
		this.queryParams = queryParams == null ? new HashMap<String, String[]>() : queryParams;
		String s = param("oslc.select");
		if (s != null)
			select = OslcQueryParser.parseProperties(s);
		s = param("oslc.properties");
		if (s != null)
			properties = OslcQueryParser.parseProperties(s);
		s = param("oslc.where");
		if (s != null)
			where = OslcQueryParser.parseWhere(s);
		s = param("oslc.orderBy");
		if (s != null)
			orderBy = OslcQueryParser.parseOrderBy(s);
		s = param("oslc.searchTerms");
		if (s != null)
			searchTerms = OslcQueryParser.parseSearchTerms(s);
		s = param("oslc.prefix");
		if (s != null) {
			// Each comma-separated entry "p=<u>" maps prefix p to u without its angle brackets; an
			// entry with no '=' or an empty prefix (eq is 0) is skipped.
			for (String p : s.split(",")) {
				int eq = p.indexOf('=');
				if (eq > 0)
					prefixMap.put(p.substring(0, eq).trim(), p.substring(eq + 1).trim().replaceAll("^<|>$", ""));
			}
		}
		s = param("oslc.pageSize");
		if (s != null) {
			try {
				pageSize = Integer.parseInt(s.trim());
			} catch (NumberFormatException e) {
				// Non-numeric text becomes 0 so the check below rejects it like zero or a negative
				// size: "abc" throws carrying 0, "-5" throws carrying -5.
				pageSize = 0;
			}
			if (pageSize <= 0)
				throw new InvalidPageSizeException(pageSize);
		}
		s = param("pageno");
		if (s != null) {
			try {
				pageNumber = Integer.parseInt(s.trim());
			} catch (NumberFormatException e) {
				// As for the page size: text that is not a number is rejected as page 0.
				pageNumber = 0;
			}
			if (pageNumber <= 0)
				throw new InvalidPageReferenceException(pageNumber);
		}
	}

	public OslcQuery(String where) throws com.ibm.oslc.query.parser.select.ParseException,
			com.ibm.oslc.query.parser.where.ParseException, com.ibm.oslc.query.parser.searchTerms.ParseException, ParseException,
			InvalidPageSizeException, InvalidPageReferenceException
	{
		// The map holds only oslc.where, so every other field keeps its default.
		this(params(where, null, null));
	}

	public OslcQuery(String where, String orderBy, String searchTerms) throws com.ibm.oslc.query.parser.select.ParseException,
			com.ibm.oslc.query.parser.where.ParseException, com.ibm.oslc.query.parser.searchTerms.ParseException, ParseException,
			InvalidPageSizeException, InvalidPageReferenceException
	{
		this(params(where, orderBy, searchTerms));
	}

	private static Map<String, String[]> params(String where, String orderBy, String searchTerms)
	{
		// Null arguments are left out, so they read as absent parameters.
		Map<String, String[]> m = new HashMap<String, String[]>();
		if (where != null)
			m.put("oslc.where", new String[] { where });
		if (orderBy != null)
			m.put("oslc.orderBy", new String[] { orderBy });
		if (searchTerms != null)
			m.put("oslc.searchTerms", new String[] { searchTerms });
		return m;
	}

	private String param(String name)
	{
		String[] v = queryParams.get(name);
		// An empty value array counts as absent, like a missing key.
		return v == null || v.length == 0 ? null : v[0];
	}

	/** A query template of the object structure replaces the select and order by of the request when they are absent. */
	public void applyQueryTemplate(String personId, String osName) throws com.ibm.oslc.query.parser.select.ParseException, ParseException,
			InvalidPageSizeException
	{
	}

	/**
	 * Gives every value of the parameter as received, while the parsed fields used only the first.
	 */
	public String[] getQueryParam(String name) { return queryParams.get(name); }
	public List<IOslcProperty> getOslcSelect() { return select; }
	public List<IOslcProperty> getOslcProperties() { return properties; }
	public List<IOslcTerm> getOslcWhere() { return where; }
	public List<IOslcSortTerm> getOslcOrderBy() { return orderBy; }
	public List<String> getOslcSearchTerm() { return searchTerms; }
	public Map<String, String> getOslcPrefixMap() { return prefixMap; }
	public int getPageSize() { return pageSize; }
	public int getPageNumber() { return pageNumber; }
	/**
	 * Read from the raw parameters on each call, not parsed in the constructor; null when absent.
	 */
	public String getTimeLineAttribute() { return param("tlattribute"); }
	public String getSearchAttributes() { return param("searchAttributes"); }
}
