/*
 * Converts an outbound integration message into delimited flat-file text and writes it through the
 * inherited file-writing path. invoke first passes the data through the parent handler, resolves
 * the object structure name, flattens the structure with StructureToFlat, then builds the whole
 * output in memory with createFlatFileData. That output is an optional context line, a column
 * header line and one row per flattened record. Column order comes from a caller-supplied
 * COLUMNS_HEADER list or else from every detail of the object structure. Value escaping reads
 * textQualifier, which invoke sets on each call, and flatFileNL, which init reads once from a
 * server property.
 */
package psdi.iface.router;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import psdi.iface.intertables.ColumnInfo;
import psdi.iface.intertables.StructureToFlat;
import psdi.iface.mic.MaxEndPointInfo;
import psdi.iface.mic.MicService;
import psdi.iface.mic.MicUtil;
import psdi.iface.mos.IfaceColumnInfo;
import psdi.iface.mos.MosDetailInfo;
import psdi.iface.mos.MosInfo;
import psdi.iface.mos.ObjectStructureCache;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * handler to write a flat file from data contained in context data
 */
public class FlatFileHandler extends FileHandler
{
	
	/** property used to pass the list of columns to be written out */
    public final static String COLUMNS_HEADER = "COLUMNS_HEADER";
    
    /** this property tells if only one action or all actions should be written out */
    public final static String USEACTION = "USEACTION";
    
    /** if set to true, header with context data will be written out (DEFAULT), false otherwise */
    public final static String WRITEHEADER = "WRITEHEADER";


	/**
	 * Reset on every invoke from the TEXTQUALIFIER property; escapeSeparator reads it, so it must
	 * be set before any row is built.
	 */
	protected String textQualifier = "\"";
	/**
	 * True only when the server property mxe.int.flatfilenewline is exactly "1"; when false,
	 * escapeSeparator strips line breaks from values.
	 */
	private boolean flatFileNL = false;


	public FlatFileHandler(MaxEndPointInfo endPointInfo) 
	{
		super(endPointInfo);
		init();
	}
	
	public FlatFileHandler()
	{
		init();
	}
	
	/**
	 * Both constructors call this; if the property lookup throws RemoteException the error is
	 * logged and flatFileNL keeps its initial false.
	 */
	protected void init()
	{
		try
		{
			String prop = MXServer.getMXServer().getProperty("mxe.int.flatfilenewline");
			if ((prop != null)&&(prop.equals("1")))
			{
				flatFileNL = true;
			}
			else
			{
				flatFileNL = false;
			}
		}
		catch (RemoteException re)
		{
			MicUtil.INTEGRATIONLOGGER.error(re.getMessage(), re);
		}
	}

    /**
     * Invoke the handler for this MEA.
     * The data is converted to flat file format and written to the output location.
     * 
     * @param metaData context data of the message
     * @param data message content
     * @return null byte array
     * @throws MXException 
     */
	public byte[] invoke(Map<String, ?> metaData, byte[] data) throws MXException {
		
		try
		{
			// The parent's result replaces data, so flattening works on whatever super.invoke
			// returns.
			data = super.invoke(metaData, data);
			
			boolean writeHeader = getBooleanPropertyValue(WRITEHEADER, true);
			
			textQualifier = getTextQualifier();
			
			// A missing or whitespace-only qualifier such as " " falls back to a double quote.
			if (textQualifier == null || textQualifier.trim().length() == 0)
			{
				textQualifier = "\"";
			}
			
            String destination = (String) metaData.get("destination"); 
            String channelName = (String) metaData.get("INTERFACE"); 
            String mosName = (String) metaData.get("osname");
            List<String> colHeaders = (List<String>) metaData.get(COLUMNS_HEADER);
            
            // Without an osname in the context data, the MIC service maps the publish channel name
            // to its object structure.
            if (mosName == null || mosName.trim().length() == 0)
            {
                MicService srv = (MicService) MXServer.getMXServer().lookup("MIC");
                mosName = srv.getMosNameForPubChannel(channelName); 
            }
            
            // convert data to flat structure
            StructureToFlat flatStructure = new StructureToFlat();
            List elementList = flatStructure.convertToFlat(mosName, data);

            // A null or empty result stops here, before any output is built or written.
            if (elementList == null || elementList.size() == 0)
            {
                // something is wrong, we don't expect this to happen
                throw new MXSystemException("iface", "could_not_convert_structure_to_flat"); 
            }
            
            List<IfaceColumnInfo> colsForIfaceTb = this.getColumnsForIfaceTable(mosName);
            // Only the first entry of this list can become the action in the context line.
            List actionList = flatStructure.getActionsForPrimaryTable();
            String flatFileSep = getFlatFileSep(); 
            byte[] flatData = createFlatFileData(colsForIfaceTb,
            										colHeaders, 
            										elementList, 
            										actionList, 
            										flatFileSep, 
            										destination, 
            										channelName,
            										flatStructure.getTransLanguage(), 
            										writeHeader);

            // The file is written only after every record has been converted into flatData.
            writeFile(getFileName(metaData), flatData );
		}
		catch (Exception e)
		{
			// MXExceptions pass through unchanged; any other failure is wrapped as
			// could_not_write.
			if (e instanceof MXException)
			{
			   throw (MXException)e;
			}
			throw new MXSystemException("iface", "could_not_write", e); 
		}
		
		// On success the result is always null.
		return null;
	}
	
	private String getFlatFileSep()
	{
		return getPropertyValue("FLATFILESEP");
	}

	
	private String getTextQualifier()
	{
		return getPropertyValue("TEXTQUALIFIER");
	}
	
	protected String getDefaultFileExtension()
	{
		return "dat";
	}
	
	protected String getDefaultDestinationFolder()
	{
		return "flatfiles";
	}
	
	
	private byte[] createFlatFileData(List<IfaceColumnInfo> colsForIfaceTb,  
										List<String> colHeaders,
										List nounslist, 
										List actionList, 
										String sep, 
										String destinationName,
										String channelName, 
										String transLanguage,
										boolean writeHeader) throws MXException
	{
		
		PrintWriter pw = null;
		try
		{
			String action = "";
			int nounsCount = nounslist.size();
			

			// An action is used only for a single record or when USEACTION is true; with 3 records
			// and USEACTION false the action field stays "".
			if ((nounsCount == 1) || (getBooleanPropertyValue("USEACTION")))
			{
				if (actionList.size() > 0)
				{
					action = (String) ((actionList.get(0) == null)? "" : actionList.get(0));
				}
			}

			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			// Output is encoded as UTF-8, and autoflush flushes on each println.
			pw = new PrintWriter(new OutputStreamWriter(bo, "UTF-8"), true);

			// With sep "|" this line reads like "DEST|CHAN|Add|EN"; it is skipped when writeHeader
			// is false or either name is null.
			if (writeHeader && channelName != null && destinationName != null)
			{
				pw.println (destinationName + sep + channelName + sep + action + sep + transLanguage);
			}
			

			String header = null;
			
			// The same null test picks the row columns below, so header names and row values line
			// up.
			if (colHeaders == null)
			{
				header = createHeader(colsForIfaceTb, sep);
			}
			else
			{
				header = createHeaderFromSpecifiedList(colHeaders, sep);
			}

			pw.println(header);

			for (int k = 0; k<nounsCount; k++)
			{    
				List headerData = (List) nounslist.get(k);
				
				// One empty record aborts the whole file rather than skipping that record.
				if (headerData == null || headerData.size() == 0)
				{
					throw new MXSystemException("iface", "no_data_for_interface_table"); 
				}
				
				Iterator irt = headerData.iterator();
				while (irt.hasNext())
				{
					Map newMap = (Map) irt.next();
					StringBuffer row = new StringBuffer();  

					if (colHeaders != null)
					{
						// write out only the columns of the given list
						
						int ifaceTbColSize = colHeaders.size();
						for (int j = 0; j < ifaceTbColSize; j++)
						{
							
							String ifaceTbColName = colHeaders.get(j);
							// The last flag keeps a trailing separator off the row.
							boolean last = (j == (ifaceTbColSize - 1));
							appendColumnToRow(row, newMap, ifaceTbColName, sep, last);
						}					
						
					}
					else
					{
		
						int ifaceTbColSize = colsForIfaceTb.size();
						for (int j = 0; j < ifaceTbColSize; j++)
						{
		
							IfaceColumnInfo ifaceColumnInfo = colsForIfaceTb.get(j); 
							String ifaceTbColName = ifaceColumnInfo.getIfaceTbColName();
							boolean last = (j == (ifaceTbColSize - 1));
							appendColumnToRow(row, newMap, ifaceTbColName, sep, last);
							
						}
					}
					
					pw.println(row.toString());
				}
			}
			
			return bo.toByteArray();
		}
		catch (Exception e)
		{
			if (e instanceof MXException)
			{
			   throw (MXException)e;
			}
			throw new MXSystemException("iface", "could_not_write", e); 
		}
		finally
		{
			if (pw != null)
			{
				pw.flush();
				pw.close();
			}
		}
	}
	
	
	
	/**
	 * Each non-last column adds exactly one separator whether the key is missing, the value is
	 * null or it is present, and the last column adds none; with sep "," and columns A, B, C where
	 * B is absent, the row is "x,,z".
	 */
	private void appendColumnToRow(StringBuffer row, Map newMap, String colName, String sep, boolean last)
	{
		ColumnInfo colValue = (ColumnInfo)newMap.get(colName);

		if (colValue != null)
		{
			if (!last)
			{
				if (colValue.getColumnValue() != null)
				{
					row.append(escapeSeparator(colValue.getColumnValue(), sep) + sep);
				}
				else
				{
					row.append(sep);
				}
			}
			else
			{
				if (colValue.getColumnValue() != null)
				{
					row.append(escapeSeparator(colValue.getColumnValue(), sep));
				}
			}
		}
		else
		{
			if (!last)
			{
               row.append(sep);
			}
		}
		
	}

	
	
	
	
	/**
	 * Joins the interface column names with sep in list order, with no separator after the last
	 * name.
	 */
	private String createHeader(List<IfaceColumnInfo> columnsForIfaceTb, String sep)
	{
		int size = columnsForIfaceTb.size();
		StringBuffer buf = new StringBuffer();
		
		for (int i = 0; i < size; i++)
		{
			IfaceColumnInfo ifaceColumnInfo = columnsForIfaceTb.get(i);
			String columnName = ifaceColumnInfo.getIfaceTbColName();
			if (i<size - 1)
			{
				buf.append(columnName + sep);
			}
			else
			{
				buf.append(columnName);
			}
		}
	
	    return buf.toString();
	}
	
	
	/**
	 * Same joining as createHeader, but over the caller's names as given.
	 */
	private String createHeaderFromSpecifiedList(List<String> columnsForIfaceTb, String sep)
	{
		int size = columnsForIfaceTb.size();
		StringBuffer buf = new StringBuffer();
		
		for (int i = 0; i < size; i++)
		{
			String columnName = columnsForIfaceTb.get(i);
			if (i<size - 1)
			{
				buf.append(columnName + sep);
			}
			else
			{
				buf.append(columnName);
			}
		}
	
	    return buf.toString();
	}
	
	private String escapeSeparator(String token, String sep)
	{
		// Null or blank values, such as "  ", are written as an empty field.
		if (token == null || token.trim().length() == 0)
		{
			return "";
		}
		
		
		// With flatFileNL false, "a\r\nb" becomes "ab", so every record stays on one line.
		if (!flatFileNL)
		{
			token = token.replaceAll("\r\n", "");
			token = token.replaceAll("\r", "");
			token = token.replaceAll("\n", "");
		}
			
		// With sep "," and qualifier '"', the value say "hi", x becomes "say ""hi"", x":
		// qualifiers are doubled, then the value is wrapped.
		if (token.indexOf(sep) >= 0 || token.indexOf(textQualifier) >= 0 || isContainsNewLine(token))
        {
            token = token.replace(textQualifier, textQualifier + textQualifier);
            token = textQualifier + token + textQualifier;
        }
		
		return token;
	}
	
	
	  /**
	   * Within escapeSeparator this can only be true when flatFileNL is set, since line breaks are
	   * otherwise removed first.
	   */
	  protected boolean isContainsNewLine(String token)
	  {
	    return (token.contains("\r\n")) || (token.contains("\r")) || (token.contains("\n"));
	  }


	/**
	 * Columns follow the detail list order, then each detail map's key iteration order; a name
	 * that occurs in two details is listed twice.
	 */
	private List<IfaceColumnInfo> getColumnsForIfaceTable(String mosName) throws MXException
	{
		MosInfo mosInfo = ObjectStructureCache.getInstance().getMosInfo(mosName);
		List<MosDetailInfo> mosDetList = mosInfo.getMosDetailList();
		List<IfaceColumnInfo> ifaceColsList = new ArrayList<IfaceColumnInfo>();
		
		// collect the columns of every object structure detail
		
		for (int i = 0; i < mosDetList.size(); i++)
		{
			MosDetailInfo mosDet = mosDetList.get(i);
			Map<String, IfaceColumnInfo> cols = mosDet.getColumns();
			Set<String> set = cols.keySet();
			for (String colName:set)
			{
				ifaceColsList.add(cols.get(colName));
			}
		}
		
		return ifaceColsList;
	}
	
	/**
	 * FLATFILESEP and TEXTQUALIFIER follow the inherited file properties, with defaults from
	 * MicUtil; the list grows past its initial capacity of 2.
	 */
	@Override
	public List<RouterPropsInfo> getProperties() 
	{
		List<RouterPropsInfo> props = new ArrayList<RouterPropsInfo>(2);
		props.addAll(FileHandler.getFileProperties());
		props.add(new RouterPropsInfo("FLATFILESEP", false, MicUtil.getMeaTextDelimiter())); 
		props.add(new RouterPropsInfo("TEXTQUALIFIER", false, MicUtil.getMeaTextQualifier())); 
		return props;
	}
}
