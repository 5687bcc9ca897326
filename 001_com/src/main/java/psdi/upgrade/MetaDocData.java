package psdi.upgrade;

import java.io.File;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import psdi.configure.ConfigXMLFactory;
import psdi.configure.UpgTemplate;

/**
 * The idea of this program is to generate the insert statements to be used in the meta data export check list.
 *
 */
public class MetaDocData
{
	private Element root = null;
	private UpgTemplate upgTemp = null;

	/**
	 * Constructor for the program
	 */
	public MetaDocData()
	{
		try{
			root = getMetaDocRoot();
		}catch(Exception e)	{
			e.printStackTrace();
		}
		
	}

	/**
	 * Constructor for the program
	 * @param UpgTemplate - optional template providing the database connection; without it no attribute types are looked up
	 */
	public MetaDocData(UpgTemplate upgTemp)
	{
		try{
			this.upgTemp = upgTemp;
			root = getMetaDocRoot();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * getInsertStatements
	 * @param String - Objectname
	 * @param TreeMap - contatining the base for the inserts in
	 * @return HashMap - a hashMap mapping each key to the insert statement for the table 
	 */
	private HashMap getInsertStatements(String tablename,TreeMap mbotree)
	{
		Set keys = mbotree.keySet();
		Iterator i = keys.iterator();
		HashMap inserts = new HashMap();
		while(i.hasNext()){
			String keyval = (String)i.next();
			HashMap values = (HashMap)mbotree.get(keyval);
			Set attrs = values.keySet();
			Iterator it = attrs.iterator();
			// Column order follows HashMap iteration; the values string is built in the same loop,
			// so columns and values always line up.
			String insertSql = "insert into " + tablename.toLowerCase() + "(";
			String valuesString = "values( ";
			while(it.hasNext()){
				String attr = (String)it.next();
				insertSql += attr.toLowerCase();
				valuesString += (String)values.get(attr);
				// The closing parentheses are added only after the last attribute, so an mbo with
				// no attributes gives "insert into t(" with no closing parenthesis.
				if(it.hasNext()){
					insertSql += ",";
					valuesString += ",";
				}else{
					insertSql += ")";
					valuesString += ")";
				}
			}
			String sql = insertSql + "\n" + valuesString;
			inserts.put(keyval,sql);
		}
		return inserts;
	}
	
	/**
	 * getInsertStatementsForNewOnly
	 * @param String - Objectname - The name of the Object (table)
	 * @param HashMap - contating the substitution values - "column name","substitution value"
	 * @param String - filter attribute
	 * @param ArrayList - the values of the filter attribute to select
	 * @return HashMap - a hashMap mapping each key to the insert statement for the table 
	 */
	public HashMap getInsertStatementsForNewOnly(String tablename,HashMap overrides, String filterAttr, ArrayList filterValues)
	{
		TreeMap mbotree = getMboTree(tablename,overrides, filterAttr, filterValues);
		return getInsertStatements(tablename,mbotree);
	}
	
	/**
	 * getInsertStatementsForNewOnly
	 * @param String - Objectname
	 * @param HashMap - substitution values - "column name","substitution value"
	 * @return HashMap - a hashMap mapping each key to the insert statement for the table 
	 */
	public HashMap getInsertStatementsForNewOnly(String tablename,HashMap overrides)
	{
		TreeMap mbotree = getMboTree(tablename,overrides, null, null);
		return getInsertStatements(tablename,mbotree);
	}
	
	/**
	 * getfilteredMboSet
	 * @param List - the MboList
	 * @param String - filter attribute
	 * @param ArrayList - the specific values required from the filter for selected columns
	 * @return HashMap - the NEWONLY mbos matching the filter, by key 
	 */
	private HashMap getfilteredMboSet(List mboSet, String filterAttr, ArrayList filterValues)
	{
		HashMap newMboset = new HashMap();
		Iterator mboSetIterator = mboSet.listIterator();
		int ctr = 0;
		while(mboSetIterator.hasNext()){
			Element mbo = (Element)mboSetIterator.next();
			// Throws a NullPointerException if an mbo has no status attribute.
			if(mbo.getAttributeValue("status").equalsIgnoreCase("NEWONLY")){
			  String key = mbo.getAttributeValue("key");
			  List mboAttributes = mbo.getChildren();
			  Iterator mboAttributesIterator = mboAttributes.iterator(); 
			  while(mboAttributesIterator.hasNext()){
				Element attr = (Element)mboAttributesIterator.next();
				String attribute = attr.getAttributeValue("name");
				String value = attr.getAttributeValue("new");
				// With no filter list, every NEWONLY mbo is kept regardless of its attributes.
				if(filterValues != null){
					// The filter attribute name and its values are compared ignoring case; a match
					// on any value keeps the whole mbo under its key.
					if(attribute.equalsIgnoreCase(filterAttr)){
						Iterator fvalues = filterValues.iterator();
						while(fvalues.hasNext()){
							String filtervalue = (String)fvalues.next();
							if(filtervalue.equalsIgnoreCase(value)){
								// A later mbo with the same key replaces an earlier one, so
								// duplicate keys yield one insert.
								newMboset.put(key,mbo);
								ctr++;
							}
						}
					}
				}else{
						newMboset.put(key,mbo);					
				}
			  }
			}
		}
		return newMboset;
	}
	
	/**
	 * handleSingeQuotes
	 * @param String - the attribute
	 * @return String - value with each single quote doubled
	 */
	private String handleSingeQuotes(String value)
	{
		if(value != null && value.indexOf("'") >= 0){
			// The regex replacement "\\''" yields a literal backslash-escaped quote, so each '
			// becomes '' in the output, as SQL string literals require.
			String newValue = value.replaceAll("'","\\''");
			return newValue;
		}else{
			return value;
		}
	}
	
	/**
	 * getMboTree
	 * @param String - Objectname
	 * @param HashMap - contiaining columns to be overridden by values to be substituted
	 * @param String - filter attribute of the MboSet
	 * @param ArrayList - values of the filter attribute
	 * @return TreeMap - MboSet with the associated NewOnlys to be used in insert statements
	 */
	public TreeMap getMboTree(String tablename, HashMap overrides, String filterAttr,ArrayList filter)
	{
		HashMap mbosetinfo = null;
		try{
			// On a lookup failure mbosetinfo stays null and the get below throws a
			// NullPointerException.
			mbosetinfo = getAttributeTypes(tablename);
		}catch(SQLException e){
			e.printStackTrace();
		}
		TreeMap tables = new TreeMap();
		// Throws a NullPointerException if the table has no element under the root, or if the root
		// failed to load in the constructor.
		Element mboDefinition = root.getChild(tablename);
		List mboSet = mboDefinition.getChildren();	
		
 		HashMap mboSetFiltered = getfilteredMboSet(mboSet,filterAttr,filter);
 		Set keyset = mboSetFiltered.keySet();
 		Iterator ksi = keyset.iterator();
 		while(ksi.hasNext()){
	 		String fiAttr = (String)ksi.next();     
 			Element mbo = (Element)mboSetFiltered.get(fiAttr);
			// Already guaranteed by getfilteredMboSet, which only returns NEWONLY mbos.
			if(mbo.getAttributeValue("status").equalsIgnoreCase("NEWONLY")){
				List mboAttributes = mbo.getChildren();
				Iterator mboAttributesIterator = mboAttributes.iterator(); 
				HashMap attributes = new HashMap();
				while(mboAttributesIterator.hasNext()){
					Element attr = (Element)mboAttributesIterator.next();
					String attribute = attr.getAttributeValue("name");
					String value = handleSingeQuotes(attr.getAttributeValue("new"));
					// Type lookup keys were upper-cased in getAttributeTypes, so the attribute
					// name is upper-cased to match; with no template the map is empty and every
					// column is treated as text.
					String maxtype = (String)mbosetinfo.get(attribute.toUpperCase());
					// Columns typed as numeric or YORN are emitted unquoted; any other type, or a
					// column missing from the type map, is wrapped in single quotes.
					if ((maxtype != null) && (maxtype.equalsIgnoreCase("INTEGER") || maxtype.equalsIgnoreCase("YORN") || maxtype.equalsIgnoreCase("FLOAT") || maxtype.equalsIgnoreCase("DECIMAL") || maxtype.equalsIgnoreCase("SMALLINT") || maxtype.equalsIgnoreCase("AMOUNT"))){
						// Overrides are matched by lower or upper case name, so a key in mixed
						// case that differs from both forms is never found.
						if( (overrides.containsKey(attribute.toLowerCase()) != true) && (overrides.containsKey(attribute.toUpperCase()) != true) ){
							// An empty or absent value becomes the SQL keyword null rather than an
							// empty literal.
							attributes.put(attribute,(value != null && !"".equals(value) ? value:"null"));
						}else{
							// A lower-case override key wins; otherwise the upper-case key
							// is used.
							String qattr = overrides.containsKey(attribute.toLowerCase()) ? attribute.toLowerCase() : attribute.toUpperCase();
							// Numeric overrides go in verbatim, so an expression such as "nextval
							// for commtemplateseq" reaches the SQL unquoted.
							attributes.put(attribute,overrides.get(qattr));
						}						
					}else{
						if( (overrides.containsKey(attribute.toLowerCase()) != true) && (overrides.containsKey(attribute.toUpperCase()) != true) ){
							if( value != null && !"".equals(value)){
								attributes.put(attribute,"'" + value + "'");
							}else{
								attributes.put(attribute,"null");
							}
						}else{
							String qattr = overrides.containsKey(attribute.toLowerCase()) ? attribute.toLowerCase() : attribute.toUpperCase();
							// Non-numeric overrides are quoted but not passed through
							// handleSingeQuotes, so a quote inside an override value is not
							// doubled.
							attributes.put(attribute,"'" + (String)overrides.get(qattr) + "'");
						}
					}
				}
				tables.put(fiAttr,attributes);
			}
	 	}
		return tables;
	}
	
	/**
	 * getAttributeTypes
	 * @param String - Objectname
	 * @return HashMap - The actual attributes of a mboset and what their type is
	 */
	private HashMap getAttributeTypes(String tablename) throws SQLException
	{
		HashMap attrlist = new HashMap();
		// Without a template there is no connection, so no types are looked up
		if(upgTemp != null){
			Connection con = upgTemp.getDbConnection();
			String attrlistSql = "select attributename, maxtype from maxattribute where objectname = ?";
			PreparedStatement s = null;
			ResultSet rs = null;
			try{
			s = con.prepareStatement(attrlistSql);
			s.setString(1, tablename);
			rs = s.executeQuery();
			while(rs.next()){
				// Attribute names are stored upper-cased so that getMboTree can look them up
				// regardless of case.
				attrlist.put(rs.getString("attributename").toUpperCase(),rs.getString("maxtype"));
			}
			}finally{
			// The statement is closed before its result set; closing the statement may already
			// close the result set.
			if(s != null){
				s.close();
			}
			if(rs != null){
				rs.close();
			}
			}
		}
		return attrlist;
	}

	/**
	 * returns the root of the document
	 * @return Element - the root element of the MetaData
	 */
	private Element getMetaDocRoot() throws Exception
	{
		String path = getRootPath() + File.separator + "tools" + 
		File.separator + "maximo" + File.separator + "classes" + File.separator + "psdi" + 
		File.separator + "upgrade" + File.separator + "V600" + File.separator + "en" + File.separator;
		Document document = null;
		Element root = null;
		SAXBuilder builder = new SAXBuilder(false);
		builder.setFactory(new ConfigXMLFactory(path));
		try
		{
			document = builder.build(path + "MetaDoc.xml");
		}
		catch(JDOMException e)
		{
			Throwable except = e.getCause();
			// Rethrows the underlying cause; if the JDOMException has no cause this throws a
			// NullPointerException instead.
			throw (Exception)except;
		}
		root = document.getRootElement();
		return root;
	}
	
	/**
	 * Derives the installation root (drive plus the path up to "tools") from the location of this class.
	 */
	private String getRootPath()
	{
		String path = "";
		try
		{
			String tmppath = null;
			Class cl = this.getClass();
			// Resolves the directory of this class's package as a file URL.
			URL u = cl.getResource(".");
			if(u != null)
			{
				String s = u.toURI().getPath();
				if(s != null && s.length() > 1)
				  tmppath = s.substring(1);
			}
			// If no resource was found tmppath is null, the tokenizer throws, and the empty path
			// is returned.
			StringTokenizer strTok = new StringTokenizer(tmppath, ":");
			String drive = "";
			String maximoroot = "";
			// A path without a drive colon ("opt/max/tools/x") is tokenised on "/" as it is.
			if(tmppath.indexOf(':') < 0)
			{
				drive = null;
				strTok = new StringTokenizer(tmppath, "/");
			}
			else if(strTok.hasMoreTokens())
			{
				drive = strTok.nextToken();
				// For "C:/dir/tools/x" the drive is "C" and "/dir/tools/x" is tokenised on "/".
				strTok = new StringTokenizer(strTok.nextToken(), "/");
			}
			String nextTok = "";
			while(strTok.hasMoreTokens()) {
				nextTok = strTok.nextToken();
				if(nextTok.equalsIgnoreCase("tools"))
				{
					break;
				} else
				{
					maximoroot = maximoroot + "/" + nextTok;
				}
			}
			// For "C:/dir/tools/x" this gives "C:/dir"; for "opt/max/tools/x" it gives "/opt/max".
			path = (drive == null ? "" : drive + ":") + maximoroot; 
			return path;
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return path;
	}

	//for testing only
	public static void main(String[] args)
	{
		System.out.println("Start .... ");
		MetaDocData mdd = new MetaDocData();
		HashMap overr = new HashMap();
		ArrayList filter = new ArrayList();
		overr.put("COMMTMPLTSENDTOID","nextval for commtemplateseq");
		
		filter.add("LSNRAUTH");
		filter.add("LSNRBPQERR");
		filter.add("LSNRNOPER");
		filter.add("LSNRSECAPP");
		filter.add("LSNRWFMT");
		filter.add("LSNRCFGERR");
		filter.add("LSNRCONNF");
		filter.add("LSNRINBF");
		filter.add("LSNRJMSCF");
		filter.add("LSNRJMSF");
		filter.add("LSNRJMSQ");
		filter.add("LSNRJMSSYN");
		filter.add("LSNRMAILER");
		filter.add("LSNRBPAUTO");
		filter.add("LSNRBPCBSR");
		filter.add("LSNRBPCHST");
		filter.add("LSNRBPCOBJ");
		filter.add("LSNRBPDATE");
		filter.add("LSNRBPINV");
		filter.add("LSNRBPQRY");
		filter.add("LSNRBPUACN");
		filter.add("LSNRBPUBSR");
		filter.add("LSNRBPUNOB");
		filter.add("LSNRBPUOBJ");			
		filter.add("LSNRCOMM");
		filter.add("LSNRERROR");
		filter.add("LSNRFNKEY");
		filter.add("LSNRFNREQ");
		filter.add("LSNRINVM");
		filter.add("LSWFINVO");
		filter.add("LSWFNRESCL");
		filter.add("LSWFNSTREC");
		filter.add("LSWFNSTS");
		filter.add("LSWFSTSM");
		
		
		ArrayList filterMR = new ArrayList();
		HashMap overrMR = new HashMap();
		filterMR.add("LSNRBP");
		HashMap inserts = mdd.getInsertStatementsForNewOnly("WFCONDITION",overrMR,"PROCESSNAME",filterMR);
		Set keyset = inserts.keySet();
 		Iterator it = keyset.iterator();
 		while(it.hasNext()){
			String key = (String)it.next();
 			String sql = (String)inserts.get(key);
 			System.out.println("********" + key);
 			System.out.println("********" + sql);
 		}
	}
}
