/*
 * Turns an object structure query result into a CSV download. handleRequest serializes either the
 * single mbo or one page of the mbo set to publish XML with MOSStAXStructure, then flattens it
 * with StructureToFlat. It builds the column list from the requested properties, recursing through
 * child object details, and createFlatFileData writes the header and rows through
 * appendColumnToRow and escapeSeparator. handleRequest sets textQualifier, the separator, the
 * header options and resourceProperties before the writing helpers read them, so it must run
 * first. When a progress indicator id is set, totals and progress go to a FILEEXPORTREQQUEUE
 * record, and its cancelled flag stops the export.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import com.ibm.tivoli.maximo.oslc.OslcUtils;
import com.ibm.tivoli.oslc.Constants;
import com.ibm.tivoli.oslc.OslcQuery;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import psdi.iface.intertables.ColumnInfo;
import psdi.iface.intertables.StructureToFlat;
import psdi.iface.mic.MicUtil;
import psdi.iface.mos.IfaceColumnInfo;
import psdi.iface.mos.MOSStAXStructure;
import psdi.iface.mos.MosDetailInfo;
import psdi.iface.mos.MosInfo;
import psdi.iface.mos.ObjectStructureCache;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfoStatic;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.MXSystemException;

public class OslcFlatFileHandler 
{
	/**
	 * When false, escapeSeparator strips CR and LF from every value; the constructor sets it true
	 * only when mxe.int.flatfilenewline is exactly "1".
	 */
	boolean flatFileNL = false;
	/**
	 * Set per request in handleRequest, defaulting to a double quote; escapeSeparator wraps and
	 * doubles it.
	 */
	String textQualifier;
	private MboRemote mbo;
	private MboSetRemote mboSet;
	/**
	 * Assigned in handleRequest and assigned again in getColumnsForIfaceTable; prepIfaceColsList
	 * casts a non-null value to OslcOrderedPropMap.
	 */
	private Map<String, OslcResourceProperty> resourceProperties = null;
	private boolean retainMbos = false;
	/**
	 * Zero means no paging; pageNum is 1-based.
	 */
	private int pageSize = 0;
	private int pageNum = 1;
	/**
	 * titleAsHeader selects metadata titles over column names in the header; appendAttrName adds "
	 * (colname)" after each title.
	 */
	private boolean titleAsHeader = false;
	private boolean appendAttrName = true;
	private String flatFileSep = ",";
	/**
	 * Unique id of a FILEEXPORTREQQUEUE record; null turns off all progress and cancellation
	 * handling.
	 */
	private Long pindicatorId = null;
	private UserInfo userInfo =  null;

	/**
	 * If the server lookup throws, the error is only logged, mbo and mboSet are already stored,
	 * and flatFileNL keeps its false default.
	 */
	public OslcFlatFileHandler(MboRemote mbo, MboSetRemote mboSet) 
	{
		try 
		{
			this.mbo = mbo;
			this.mboSet = mboSet;

			String prop = MXServer.getMXServer().getProperty("mxe.int.flatfilenewline");
			if (prop != null && prop.equals("1")) {
				flatFileNL = true;
			} else {
				flatFileNL = false;
			}
		}
		catch (RemoteException re)
		{
			MicUtil.INTEGRATIONLOGGER.error(re.getMessage(), re);
		}
	}
	
	/**
	 * Must be called before handleRequest for totals, progress and cancellation to take effect.
	 */
	public void setProgressIndicator (long id)
	{
		pindicatorId = id;
	}
	
	/**
	 * Builds the CSV response: serialize to XML, flatten, compute columns, write rows, then attach
	 * a Content-Disposition attachment header.
	 */
	public OslcResourceResponse handleRequest(String osName, OslcRequest request) throws MXException
	{
		try
		{
			String headerQP = request.getQueryParam("header");
			resourceProperties = OslcUtils.getPropertiesFromRequest(request, osName);
			this.userInfo = request.getUserInfo();
			
			boolean header = false;

			if (headerQP != null)
			{
				header = MXFormat.stringToBoolean(headerQP);
			}
			
			// A null or whitespace-only qualifier falls back to a double quote.
			textQualifier = request.getQueryParam("textqualifier");
			if (textQualifier == null || textQualifier.trim().length() == 0) {
				textQualifier = "\"";
			}

			byte[] pubMosXML = null;

			titleAsHeader  = request.getBooleanQueryParam("titleasheader", false);
			appendAttrName = request.getBooleanQueryParam("appendattrname", true);

			// A single record is serialized as a one-element set, and paging is not applied.
			if (mbo != null)
			{
				MOSStAXStructure mosXmlBulder = new MOSStAXStructure(
						"psdi.iface.mic.MicSetOut", null, osName,
						false, "Publish",
						false);

				mosXmlBulder.setResourceProperties(resourceProperties);
				boolean selfRefDup = request.isAllowSelfRefDup();
				boolean selfRef = request.isProcessAsSelfReferencing();
				
				if (selfRef)
				{
					mosXmlBulder.setProcessAsSelfRefRelName(request.getProcessAsSelfRefRelName(), selfRefDup);
				}

				pubMosXML = mosXmlBulder.serializeMboAsSet(mbo);
			}
			else
			{
				if (request != null)
				{
					// Paging and retain settings come from the OSLC query and are stored in fields
					// for the logging below.
					OslcQuery oslcQuery = request.getOslcQuery();
					retainMbos = request.isRetainsMbos();
					pageSize = oslcQuery.getPageSize();
					pageNum = oslcQuery.getPageNumber();
					
					if (OslcUtils.getLogger().isDebugEnabled()) {
						OslcUtils.getLogger().debug("OSOslcSerializer " + "pageNum=" + pageNum + " pageSize::" + pageSize+ " retainMbos::" + retainMbos);
					}
				}

				int rsStart = 0;
				int maxItems = -1;

				// Converts the page number to a start offset, for example pageNum 3 and pageSize
				// 20 give rsStart 40 and maxItems 20; with no page size, 0 and -1 are passed
				// unchanged.
				if (pageSize > 0) {
					rsStart  = (pageNum - 1) * pageSize;
					maxItems = pageSize;
				}
				MOSStAXStructure mosXmlBulder = 
					new MOSStAXStructure("psdi.iface.mic.MicSetOut",
							null, osName, false, false, "Publish", false, false);
				
				mosXmlBulder.setResourceProperties(resourceProperties);
				boolean selfRefDup = request.isAllowSelfRefDup();
				boolean selfRef = request.isProcessAsSelfReferencing();
				
				if (selfRef)
				{
					mosXmlBulder.setProcessAsSelfRefRelName(request.getProcessAsSelfRefRelName(), selfRefDup);
				}
				
				try
				{
					pubMosXML = mosXmlBulder.serializeMboSet(mboSet, rsStart, maxItems);
				}
				catch (MXApplicationException me)
				{
					// SKIP_TRANSACTION returns a one-space CSV named osName plus the current
					// millis, with no underscore; any other application error is rethrown.
					if (me.getErrorKey().equals("SKIP_TRANSACTION")) //the structure suggests returning empty data.
					{
						byte[] emptyData = " ".getBytes();
						OslcResourceResponse resp =  new OslcResourceResponse(emptyData, "text/csv", null);
						String fileName = osName + System.currentTimeMillis() ;
						resp.addHeader("Content-Disposition", "attachment; filename=\""+ fileName + ".csv\"");
						return resp;
					}
					else
					{
						throw me;
					}
				}
				
			}
			
			// No XML gives the same one-space CSV response.
			if (pubMosXML == null)
			{
				byte[] emptyData = " ".getBytes();
				OslcResourceResponse resp =  new OslcResourceResponse(emptyData, "text/csv", null);
				String fileName = osName + System.currentTimeMillis() ;
				resp.addHeader("Content-Disposition", "attachment; filename=\""+ fileName + ".csv\"");
				
				return resp;
			}

			// Left null so createFlatFileData builds the header from the column infos rather than
			// a fixed list.
			List<String> colHeaders = null;
			StructureToFlat flatStructure = new StructureToFlat();
			flatStructure.setUserInfo(request.getUserInfo()); 

			// Each element is one noun whose rows are written in order; an empty result is a
			// system error.
			List elementList = flatStructure.convertToFlat(osName, pubMosXML);
			if (elementList == null || elementList.size() == 0) {
				throw new MXSystemException("iface", "could_not_convert_structure_to_flat");
			}

			// Computed after flattening; it reloads resourceProperties with extra flags, replacing
			// the value read at the start.
			List<IfaceColumnInfo> colsForIfaceTb = getColumnsForIfaceTable(osName, request);		
			
			List actionList = flatStructure.getActionsForPrimaryTable();

			// Only a missing separator falls back to a comma; an empty string is kept as given.
			flatFileSep = request.getQueryParam("separator");
			if (flatFileSep == null)
				flatFileSep = ",";

			// writeHeader is false and destination and channel are null, so no destination line is
			// written.
			byte[] flatData = createFlatFileData(colsForIfaceTb, colHeaders, elementList, actionList, flatFileSep, null, null,
					flatStructure.getTransLanguage(), false);

			OslcResourceResponse resp =  new OslcResourceResponse(flatData, "text/csv", null);
			// A supplied name is sanitized; if nothing is left, for example a name made only of
			// control characters, it falls back to osName_millis.
			String fileName = request.getQueryParam("name");
			if (fileName != null)
				fileName = toQuotedFileName(fileName);
			if (fileName == null || fileName.isEmpty())
				fileName = osName + '_' + System.currentTimeMillis() ;
			resp.addHeader("Content-Disposition", "attachment; filename=\""+ fileName + ".csv\"");
			
			return resp;

		}
		catch (Exception e)
		{
			// Framework exceptions pass through unchanged; anything else is wrapped as
			// could_not_write.
			if (e instanceof MXException)
				throw (MXException)e;

			throw new MXSystemException("iface", "could_not_write", e);
		}
	}

	/**
	 * Drops control characters below 0x20 and DEL, and backslash-escapes quotes and backslashes so
	 * the name fits in the quoted filename, for example a"b gives a\"b.
	 */
	private static String toQuotedFileName(String name)
	{
		StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			if (c < 0x20 || c == 0x7f)
				continue;
			if (c == '"' || c == '\\')
				sb.append('\\');
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Opens a fresh set, finds the indicator record by unique id, and returns -1 if it is
	 * cancelled; otherwise it saves totalcount and returns 1. The set is closed in every case.
	 */
	private int updateTotalCount(int count) throws RemoteException, MXException
	{
		MboSetRemote msr = MXServer.getMXServer().getMboSet("FILEEXPORTREQQUEUE", userInfo);
		try
		{
		MboRemote mbo = msr.getMboForUniqueId(pindicatorId);
		if (mbo.getBoolean("iscancelled")) 
		{
			return -1;
		}
		else
		{
			mbo.setValue("totalcount", count);
			msr.save();
			return 1;
		}			
		}
		finally
		{
			msr.close();
		}
	}

	/**
	 * Same lookup as updateTotalCount, but it stores the processed noun index in pindex; -1
	 * signals cancellation to the caller.
	 */
	private int updateProgress(int pcount) throws RemoteException, MXException
	{

		MboSetRemote msr = MXServer.getMXServer().getMboSet("FILEEXPORTREQQUEUE", userInfo);
		try
		{
		MboRemote mbo = msr.getMboForUniqueId(pindicatorId);
		if (mbo.getBoolean("iscancelled")) 
		{
			return -1;
		}
		else
		{
			mbo.setValue("pindex", pcount);
			msr.save();
			return 1;
		}
		}
		finally
		{
			msr.close();
		}
	}

	/**
	 * Without requested properties, every column of every object detail is listed in detail order,
	 * with its title read from the object's metadata. Otherwise only the requested columns are
	 * taken, starting from the primary detail and recursing into children.
	 */
	private List<IfaceColumnInfo> getColumnsForIfaceTable(String mosName, OslcRequest request) throws MXException, RemoteException {
		MosInfo mosInfo = ObjectStructureCache.getInstance().getMosInfo(mosName);
		List<IfaceColumnInfo> ifaceColsList = new ArrayList <IfaceColumnInfo>();
		resourceProperties = OslcUtils.getPropertiesFromRequest(request, mosName, true, true);
		if (resourceProperties == null)
		{			
			List<MosDetailInfo> mosDetList = mosInfo.getMosDetailList();
			for (int i = 0; i < mosDetList.size(); i++) {
				MosDetailInfo mosDet = mosDetList.get(i);
				Map<String, IfaceColumnInfo> cols = mosDet.getColumns();
				
				// A zombie mbo per object supplies static attribute metadata such as titles.
				MboRemote zombie = getZombie(mosDet.getObjectName(), request.getUserInfo());

				Set<String> set = cols.keySet();
				for (String colName : set) {
					IfaceColumnInfo colInfo = cols.get(colName);
					colInfo.setTitle(getColTitle(zombie, colName));
					
					ifaceColsList.add(cols.get(colName));
				}
			}
		}
		else
		{
			MosDetailInfo mdi = mosInfo.getPrimaryMosDetailInfo();
			prepIfaceColsList(mdi, resourceProperties, ifaceColsList, request );
		}
		
		return ifaceColsList;
	}
	
	/**
	 * Opens a set for the object only to obtain its zombie for metadata lookups.
	 */
	private MboRemote getZombie(String objectName, UserInfo userInfo) throws RemoteException, MXException {
		return (MXServer.getMXServer().getMboSet(objectName, userInfo)).getZombie();
	}
	
	private String getColTitle(MboRemote zombie, String attrbName) throws RemoteException, MXException {
		return zombie.getMboValueInfoStatic(attrbName).getTitle();
	}
	
	/**
	 * Qualifies the attribute with the lower-cased child path, for example path
	 * WORKORDER/WOACTIVITY and attribute regularhrs give woactivity.regularhrs, and a root-only
	 * path leaves it bare. Returns null when the request has no query template, so callers fall
	 * back to metadata titles.
	 */
	private String getOverrideTitle(OslcRequest request, MosDetailInfo mdi, String attrName) throws MXException {
		String hPath = mdi.getObjectPath();

		// prefix the attribute with the lower-cased child path, skipping the root object
		String [] pathTokens = hPath.split("/");
		if (pathTokens.length >  1)
		{
			StringBuilder strb = new StringBuilder();
			
			boolean rootToken = true;
			for (String token:pathTokens)
			{
				if (!rootToken)
				{
					strb.append(token.toLowerCase() + ".");
				}
				else
				{
					rootToken = false;
				}
			}
			
			attrName  = strb.append(attrName).toString();
		}
		
		return request.getQueryTemplate()==null?null:
			QueryTemplateAttrTitleCache.getInstance().getTitleForOSTemplateAttr(mdi.getMosInfo().getIntObjectName(), request.getQueryTemplate(), attrName, request.getUserInfo());

	}
	
	/**
	 * Appends columns in a fixed order: plain properties matching this detail's columns, then
	 * extended attributes, then each selected child detail recursively.
	 */
	private void prepIfaceColsList(MosDetailInfo mdi, Map<String, OslcResourceProperty> resourceProperties, List<IfaceColumnInfo> ifaceColsList, OslcRequest request ) throws RemoteException, MXException 
	{

		Map<String, IfaceColumnInfo> colsMap = mdi.getColumns();
		colsMap.entrySet();
		
		MboRemote zombie = getZombie(mdi.getObjectName(), request.getUserInfo());
		
		if (resourceProperties != null && resourceProperties.size() > 0)
		{
			Set<Map.Entry<String, OslcResourceProperty>> propSet = resourceProperties.entrySet();			
			for (Map.Entry<String, OslcResourceProperty> entry : propSet) 
			{
				// Keys are parsed as QName strings, and the upper-cased local part is looked up in
				// the column map; keys with no matching column, such as child relations or "*",
				// add nothing here.
				String propQName = entry.getKey().toLowerCase();
				QName qName = QName.valueOf(propQName);
				String ifaceColName = qName.getLocalPart();
				IfaceColumnInfo ifaceCol = colsMap.get(ifaceColName.toUpperCase());

				if (ifaceCol != null )
				{
					String qtTitle = getOverrideTitle(request, mdi, ifaceColName.toLowerCase());
					ifaceCol.setTitle(qtTitle == null? zombie.getMboValueInfoStatic(ifaceCol.getName()).getTitle():qtTitle);
					ifaceColsList.add(ifaceCol);
				}
			}
		}
		
		if (resourceProperties != null)
		{
			// Extended attributes map each name to an alias; every one becomes a column even
			// without a matching structure column.
			Map<String, String> extendedPropSet = ((OslcOrderedPropMap)(Object)resourceProperties).getExtendedPropSet();
			
			if (extendedPropSet != null && extendedPropSet.size() > 0) {
				Set<Map.Entry<String, String>> epSet = extendedPropSet.entrySet();
				for (Map.Entry<String, String> xattrEntry : epSet) 
				{					
					String xattr = xattrEntry.getKey();
					String alias = xattrEntry.getValue();
					
					String qtTitle = getOverrideTitle(request, mdi, xattr.toLowerCase());
					
					IfaceColumnInfo ifaceColInfo = new IfaceColumnInfo(xattr);
					ifaceColsList.add(ifaceColInfo);

					// Without a template title, prefixed names use the text after the prefix, for
					// example exp.total gives total.
					if (xattr.startsWith("exp." )) //expression name attr
					{
						ifaceColInfo.setTitle(qtTitle==null? xattr.substring("exp.".length()):qtTitle);
					}
					else if (xattr.startsWith("script." )) //script name attr
					{
						ifaceColInfo.setTitle(qtTitle==null? xattr.substring("script.".length()):qtTitle);
					}
					else if (xattr.startsWith("cache." )) //lookup attr
					{
						ifaceColInfo.setTitle(qtTitle==null? xattr.substring("cache.".length()):qtTitle);
					}
					else
					{
						// Plain extended attributes take the metadata title, else the alias, else
						// the raw name; the alias also becomes the column key read from each row.
						MboValueInfoStatic mvis = zombie.getMboValueInfoStatic(xattr);
						ifaceColInfo.setTitle(qtTitle==null? (mvis == null ? 
								(alias == null ? xattr : alias) : mvis.getTitle()):qtTitle);
						
						ifaceColInfo.setIfaceTbColName(alias);
					}
				}

			}

		}
		
		List<MosDetailInfo> list = mdi.getChildren();
		if (list != null )
		{
			for (MosDetailInfo cmdi:list )
			{
				// A child is included when no properties were given, when its lower-cased object
				// name in the SPI namespace is a key, or when "*" is present. Its nested
				// properties are passed on, so a child with none adds no columns of its own and
				// only recurses further.
				if (resourceProperties == null || resourceProperties.size() == 0 || 
						resourceProperties.containsKey(new QName(Constants.SPI_NS.getURI(), cmdi.getObjectName().toLowerCase()).toString()) ||
						resourceProperties.containsKey("*")) 
				{
					QName oslcPropRelatedResourceQName = new QName(Constants.SPI_NS.getURI(), cmdi.getObjectName().toLowerCase());
					Map<String, OslcResourceProperty> cresourceProperties = 
							resourceProperties==null||resourceProperties.get(oslcPropRelatedResourceQName.toString())==null?
									null:resourceProperties.get(oslcPropRelatedResourceQName.toString()).getNestedProperties();
					prepIfaceColsList(cmdi, cresourceProperties, ifaceColsList, request );
				}
			}
		}
		
	}

	/**
	 * Returns the flat-file data for the flattened structure, or null if the
	 * export was cancelled through the progress indicator.
	 */
	private byte[] createFlatFileData(List<IfaceColumnInfo> colsForIfaceTb, List<String> colHeaders, List nounslist, List actionList,
			String sep, String destinationName, String channelName, String transLanguage, boolean writeHeader) throws MXException
	{
		PrintWriter pw = null;

		try 

		{
			// Each element of nounslist is a list of row maps, one map per output line.
			int nounsCount = nounslist.size();
			
			if (pindicatorId != null)
				updateTotalCount(nounsCount);
			
			String action = "";
			// An action is taken only when there is exactly one noun and the list is not empty.
			if (nounsCount == 1 && actionList.size() > 0) {
				action = (String) actionList.get(0) == null ? "" : (String) actionList.get(0);
			}

			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			// Autoflush makes every println reach the byte stream, so toByteArray at the end holds
			// all rows as UTF-8.
			pw = new PrintWriter(new OutputStreamWriter(bo, "UTF-8"), true);

			// The destination line needs writeHeader plus both names; handleRequest never supplies
			// them.
			if (writeHeader && channelName != null && destinationName != null) {
				pw.println(destinationName + sep + channelName + sep + action + sep + transLanguage);
			}

			String header = null;

			if (colHeaders == null)
			{
				header = createHeader(colsForIfaceTb, sep);
			}
			else
			{
				header = createHeaderFromSpecifiedList(colHeaders, sep);
			}

			pw.println(header);

			// Progress is saved about every fifth of the nouns, for example 23 nouns give 4 and
			// updates at k 0, 4, 8 and so on; below 5 nouns it is 0, and only the final update
			// runs.
			int syncCount = nounsCount/5;
			
			for (int k = 0; k < nounsCount; k++) 
			{		
				List headerData = (List) nounslist.get(k);
				if (headerData == null || headerData.size() == 0) {
					throw new MXSystemException("iface", "no_data_for_interface_table");
				}

				Iterator irt = headerData.iterator();
				while (irt.hasNext()) {
					Map newMap = (Map) irt.next();
					StringBuffer row = new StringBuffer();
					// A fixed header list selects map keys by name; otherwise each column info's
					// table column name is used.
					if (colHeaders != null)
					{
						int ifaceTbColSize = colHeaders.size();
						for (int j = 0; j < ifaceTbColSize; j++) 
						{
							String ifaceTbColName = colHeaders.get(j);
							boolean last = j == ifaceTbColSize - 1;
							appendColumnToRow(row, newMap, ifaceTbColName, sep,
									last);
						}
					}
					else
					{
						int ifaceTbColSize = colsForIfaceTb.size();
						for (int j = 0; j < ifaceTbColSize; j++) 
						{
							IfaceColumnInfo ifaceColumnInfo = colsForIfaceTb.get(j);
							String ifaceTbColName = ifaceColumnInfo.getIfaceTbColName();
							boolean last = j == ifaceTbColSize - 1;
							appendColumnToRow(row, newMap, ifaceTbColName, sep,
									last);
						}
					}
					
					pw.println(row.toString());
				}
				
				if (pindicatorId != null && syncCount > 0 && (k % syncCount) == 0)
				{
					// Returning null on cancellation stops writing; the finally block still closes
					// the writer.
					int val = updateProgress(k);
					if (val <0)
						return null;
				}
			}

			// The final update sets pindex to the full noun count.
			if (pindicatorId != null)
				updateProgress(nounsCount);
			
			return bo.toByteArray();

		} catch (Exception e) {
			if (e instanceof MXException)
				throw (MXException) e;

			throw new MXSystemException("iface", "could_not_write", e);
		} finally {
			if (pw != null) {
				pw.flush();
				pw.close();
			}
		}
	}

	/**
	 * Every column except the last is followed by the separator, and a missing column or null
	 * value leaves an empty field, so each row keeps the header's column count, for example
	 * columns A, B, C with B missing give a,,c.
	 */
	private void appendColumnToRow(StringBuffer row, Map newMap,
			String colName, String sep, boolean last) {
		// extended attributes are keyed by the upper-cased name after the prefix
		if ((colName.startsWith("script." ) || colName.startsWith("exp." ) || colName.startsWith("cache." ) ))
		{
			// Row maps key these by the upper-cased second dotted segment, for example exp.total
			// gives TOTAL.
			colName = colName.split("\\.")[1].toUpperCase();
		}
		ColumnInfo colValue = (ColumnInfo) newMap.get(colName);
		if (colValue != null) {
			if (!last) {
				if (colValue.getColumnValue() != null) {
					row.append(escapeSeparator(colValue.getColumnValue(), sep)	+ sep);
				} else {
					row.append(sep);
				}
			} else {
				if (colValue.getColumnValue() != null) {
					row.append(escapeSeparator(colValue.getColumnValue(), sep));
				}
			}
		} else {
			if (!last) {
				row.append(sep);
			}
		}
	}

	/**
	 * With titleAsHeader each cell is the escaped title, optionally with " (colname)"; otherwise
	 * the raw column name is written without escaping.
	 */
	private String createHeader(List<IfaceColumnInfo> columnsForIfaceTb, String sep) {
		int size = columnsForIfaceTb.size();
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < size; i++) {
			IfaceColumnInfo ifaceColumnInfo = columnsForIfaceTb.get(i);
			String columnName = ifaceColumnInfo.getIfaceTbColName();
			if (i < size - 1) {
				buf.append(this.titleAsHeader?(escapeSeparator(ifaceColumnInfo.getTitle() + (appendAttrName?" ("+columnName+")":""), sep) + sep):(columnName + sep));
			} else {
				buf.append(this.titleAsHeader?escapeSeparator(ifaceColumnInfo.getTitle() + (appendAttrName?" ("+columnName+")":""), sep):columnName);
			}
		}
		return buf.toString();
	}
	
	/**
	 * Joins the given names with the separator, unescaped and with no trailing separator.
	 */
	private String createHeaderFromSpecifiedList(List<String> columnsForIfaceTb, String sep) {
		int size = columnsForIfaceTb.size();
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < size; i++) {
			String columnName = columnsForIfaceTb.get(i);
			if (i < size - 1) {
				buf.append(columnName + sep);
			} else {
				buf.append(columnName);
			}
		}
		return buf.toString();
	}



	/**
	 * Blank or whitespace-only values become empty fields, and newlines are removed unless
	 * flatFileNL is set. A value containing the separator, the qualifier or a newline is wrapped,
	 * for example a"b,c with a comma separator and a double quote qualifier gives "a""b,c".
	 */
	private String escapeSeparator(String token, String sep) 
	{
		if (token == null || token.trim().length() == 0)
			return "";
		
		if (!flatFileNL) 
		{
			token = token.replaceAll("\r\n", "");
			token = token.replaceAll("\r", "");
			token = token.replaceAll("\n", "");
		}

		// The newline test matters only when flatFileNL kept line breaks in the value.
		if (token.indexOf(sep)>=0 || token.indexOf(textQualifier)>=0 || isContainsNewLine(token))
		{
			// first escape original text qualifiers
			token = token.replace(textQualifier, textQualifier
					+ textQualifier);
			// then escape the complete string as text qualifiers
			token = textQualifier + token + textQualifier;
		}
		return token;
	}

	/**
	 * Protected, so subclasses can change which characters force a value to be quoted.
	 */
	protected boolean isContainsNewLine(String token) {
		return token.contains("\r\n") || token.contains("\r") || token.contains("\n");
	}

}
