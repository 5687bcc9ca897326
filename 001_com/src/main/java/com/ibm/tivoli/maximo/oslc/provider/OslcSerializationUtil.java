package com.ibm.tivoli.maximo.oslc.provider;

import com.ibm.json.java.JSONObject;

/**
 * Pieces of a resource's JSON: the resource and reference objects, the response info of a collection.
 */
public class OslcSerializationUtil
{
	/** The URI of a resource path below the API root. */
	public static String resPathToURI(java.util.List<String> path)
	{
		StringBuilder sb = new StringBuilder();
		// A null path adds nothing, giving the web app URL alone; ["os", "mxwo"] gives that URL
		// followed directly by "os/mxwo".
		for (String t : path == null ? new java.util.ArrayList<String>() : path)
			sb.append(sb.length() == 0 ? "" : "/").append(t);
		try {
			return com.ibm.tivoli.maximo.oslc.OslcUtils.getOslcWebAppURL() + sb;
		} catch (psdi.util.MXException e) {
			return sb.toString();
		}
	}

	public static JSONObject createResource(String uri, boolean leanJson)
	{
		JSONObject o = new JSONObject();
		o.put(leanJson ? "href" : "rdf:about", uri);
		return o;
	}

	public static JSONObject createResourceRef(String uri, boolean leanJson)
	{
		JSONObject o = new JSONObject();
		o.put(leanJson ? "href" : "rdf:resource", uri);
		return o;
	}

	/** The responseInfo object of a collection page: its URI, page number, page size, total count and the next page. */
	public static void createResponseInfo(OslcRequest oslcRequest, JSONObject root, int rsTotal, boolean createNextPageLink, boolean leanJson,
			boolean collectionTotalCount, boolean hasBookmark, int pageSize) throws psdi.util.MXException
	{
		JSONObject info = new JSONObject();
		String uri = resPathToURI(oslcRequest.getAbsolutePath());
		info.put("href", uri);
		// No query means page 1.
		int pageNum = oslcRequest.getOslcQuery() == null ? 1 : oslcRequest.getOslcQuery().getPageNumber();
		info.put("pagenum", (long) pageNum);
		// A negative total is left out.
		if (collectionTotalCount && rsTotal >= 0) {
			info.put("totalCount", (long) rsTotal);
			if (pageSize > 0)
				info.put("totalPages", (long) ((rsTotal + pageSize - 1) / pageSize));
		}
		if (createNextPageLink)
			info.put("nextPage", createResourceRef(uri + "?pageno=" + (pageNum + 1), true));
		root.put(leanJson ? "responseInfo" : "oslc:responseInfo", info);
	}
}
