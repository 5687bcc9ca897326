package com.ibm.tivoli.maximo.oslc;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.oslc.query.parser.select.ParseException;
import com.ibm.oslc.query.parser.symbols.IOslcProperty;
import com.ibm.oslc.query.parser.symbols.IOslcTerm;
import com.ibm.tivoli.maximo.antivirus.exceptions.AVScannerException;
import com.ibm.tivoli.maximo.antivirus.exceptions.ConfigException;
import com.ibm.tivoli.maximo.antivirus.exceptions.ParsingException;
import com.ibm.tivoli.maximo.antivirus.impl.icap.AVScannerICAP;
import com.ibm.tivoli.maximo.antivirus.impl.icap.net.GenericClientResponse;
import com.ibm.tivoli.maximo.antivirus.interfaces.AVScanner;
import com.ibm.tivoli.maximo.antivirus.interfaces.AVScannerResult;
import com.ibm.tivoli.maximo.antivirus.interfaces.Infection;
import com.ibm.tivoli.maximo.antivirus.interfaces.Violation;
import com.ibm.tivoli.maximo.notification.MessageTemplateCache;
import com.ibm.tivoli.maximo.notification.MessageTemplateInfo;
import com.ibm.tivoli.maximo.notification.OSEventCache;
import com.ibm.tivoli.maximo.notification.OSEventInfo;
import com.ibm.tivoli.maximo.oslc.consumer.OslcConstants;
import com.ibm.tivoli.maximo.oslc.provider.AttachmentStorage;
import com.ibm.tivoli.maximo.oslc.provider.DomainMetaCache;
import com.ibm.tivoli.maximo.oslc.provider.LocalURIGenerator;
import com.ibm.tivoli.maximo.oslc.provider.LocalURIResolver;
import com.ibm.tivoli.maximo.oslc.provider.OSOslcJsonSerializer;
import com.ibm.tivoli.maximo.oslc.provider.OslcChildQueryHandler;
import com.ibm.tivoli.maximo.oslc.provider.OslcFlatFileHandler;
import com.ibm.tivoli.maximo.oslc.provider.OslcJsonSchemaGenerator;
import com.ibm.tivoli.maximo.oslc.provider.OslcNsPrefixCache;
import com.ibm.tivoli.maximo.oslc.provider.OslcOrderedPropMap;
import com.ibm.tivoli.maximo.oslc.provider.OslcPropMap;
import com.ibm.tivoli.maximo.oslc.provider.OslcQueryHandler;
import com.ibm.tivoli.maximo.oslc.provider.OslcRequest;
import com.ibm.tivoli.maximo.oslc.provider.OslcResourceCache;
import com.ibm.tivoli.maximo.oslc.provider.OslcResourceInfo;
import com.ibm.tivoli.maximo.oslc.provider.OslcResourceProperty;
import com.ibm.tivoli.maximo.oslc.provider.OslcResourceResponse;
import com.ibm.tivoli.oslc.Constants;
import com.ibm.tivoli.oslc.InvalidPageReferenceException;
import com.ibm.tivoli.oslc.InvalidPageSizeException;
import com.ibm.tivoli.oslc.InvalidRulePropertyException;
import com.ibm.tivoli.oslc.OslcQuery;
import com.ibm.tivoli.oslc.PropertyInfo;
import com.ibm.tivoli.oslc.RDFUtil;
import com.ibm.tivoli.oslc.RulePropertyInfo;
import com.ibm.tivoli.oslc.ShapeRDFParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.DatatypeConverter;
import javax.xml.namespace.QName;

import psdi.app.signature.SigOptionCache;
import psdi.common.condition.MaxCondition;
import psdi.iface.mic.IntegrationContext;
import psdi.iface.mic.MicUtil;
import psdi.iface.mos.ConversionUtil;
import psdi.iface.mos.MboSetIterator;
import psdi.iface.mos.MosDetailInfo;
import psdi.iface.mos.MosInfo;
import psdi.iface.mos.ObjectStructureCache;
import psdi.mbo.ALNDomainCache;
import psdi.mbo.ALNDomainInfo;
import psdi.mbo.DomainInfo;
import psdi.mbo.MAXTABLEDomainInfo;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboUtils;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueInfo;
import psdi.mbo.NUMERICDomainInfo;
import psdi.mbo.NumericDomainCache;
import psdi.mbo.RelationInfo;
import psdi.mbo.SYNONYMDomainInfo;
import psdi.mbo.SqlFormat;
import psdi.mbo.SynonymDomainCache;
import psdi.mbo.Translate;
import psdi.security.Profile;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXAccessException;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.MXSystemException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * Utility class
 *
 */
public class OslcUtils {
	
	/**
	 * This is a plain Random, used for the short ids below. CSRF and API key tokens use
	 * secureRandom.
	 */
	private static Random random = new Random();
	public static String OSLC_CONTEXT = "oslc";
	public final static int SYSTEM_LEVEL = 0;
    public final static int ORG_LEVEL = 1;
    public final static int SITE_LEVEL = 2;
	public static final String MBO_INDEX = "restmboindex";
	public static final String HREF = "href";
	public static final String LOCALREF = "localref";
	public static final String ID = "_id";
	public static final javax.xml.namespace.QName OBJID=new javax.xml.namespace.QName(OslcConstants.SPI_NS.getURI(), ID);
	public static final String APIMBOCORRELATIONID = "apimbocorrelationid";
	public static final String APIOBJPATH = "apiobjpath";
	public static final String BULKID = "_bulkid";
	public static final String KEY_SEP_ENCODETOKEN = "\"sp\"";//stands in for "/" inside key data
	public static final char KEY_SEP_CHAR = '/';
	public static final String CSRFTOKEN = "csrftoken";
	public static final String MXTOKEN = "__mxtoken";
	public static final String MXUSER = "__mxuser";
	public static final String MT_TENANTCODE_HEADER = "tenantcode";
	public static final String MT_TENANTCODE_QP = "_tenantcode";
	public static final String API_INIT_REQUEST =  "apiinitrequest";
	public static final String API_FLAG = "API";
	public static final String APP_SERVER_SECURITY = "appserversecurity";
	public static final String LOOKUP_SRC_ATTR = "lookupsrcattr";
	public static final String API_KEY = "apikey";
	public static final String ADD_LOCALIZED_REP = "addlocalizedrep";
	public static final String ADD_SCHEMA = "addschema";
    public static final String QUERY_LOCALIZED = "querylocalized";
    public static final String AS_USER = "asuser";
    public static final String ADD_DOMAIN_DESC = "adddomdesc";
    /**
     * This is the same string as SELF_REF_REL, just as SELFREF matches SELF_REF.
     */
    public static final String SELF_REF_DUP = "selfrefrel";
    public static final String SELF_REF_REL = "selfrefrel";
    public final static String SELF_REF = "selfref";
    public static final String LOCALIZED_DATE = "localizeddate";
    public static final String SET_VALUE_MODE = "setvaluemode";
    public static final String ALL_HEADER_PROPS = (new javax.xml.namespace.QName(OslcConstants.SPI_NS.getURI(), "_allheaderprops_")).toString();
    private static final Map<String, Integer> yncOptions = new HashMap<String, Integer>();
    public static final String ENABLE_SESSION = "enablesession";
    public static final String SET_VALUE_MBO = "setvaluerootmbo";
    public static final String GUESTUSER = "MGUEST";
    public static final String GUESTID = "guestid";
    public static final String IGNORECOLLECTIONREF = "ignorecollectionref";
    public static final String IGNOREROWSTAMP = "ignorerowstamp";
    /**
     * This is 604800, the number of seconds in seven days. TWODAYCACHE is 172800.
     */
    public static final int SEVENDAYCACHE = 7 * 24 * 60 * 60;
    public static final int TWODAYCACHE   = 2 * 24 * 60 * 60;
    public static final String WHOAMIAPI = "whoamiapi";
    public static final String ADD_REL_TO_SCHEMA = "addreltoschema";
    public static final String SELFREF = "selfref";
    public static final String APPS = "apps";
    
    static {
    	// Each option has its own bit, from 1 up to 128.
    	yncOptions.put("close",1);
    	yncOptions.put("ok", 2);
    	yncOptions.put("cancel", 4);
    	yncOptions.put("yes", 8);
    	yncOptions.put("no", 16);
    	yncOptions.put("warning", 32);
    	yncOptions.put("stop", 64);
    	yncOptions.put("exclamation", 128);
    }
	  /**
	   * Cryptographically secure random source for tokens.
	   */
	  private static SecureRandom secureRandom = new SecureRandom();
	  
	  /**
	   * Creates a cryptographically secure random token for CSRF token
	   */
	  public static String generateCSRFToken() {
		    // 130 random bits in base 32 give at most 26 characters, fewer when the leading digits
		    // are zero.
		    return new BigInteger(130, secureRandom).toString(32);
		  }
	  
	  /**
	   * Creates a cryptographically secure random token for API key token
	   */
	  public static String generateApiKeyToken() {
		    // This has the same size and alphabet as the CSRF token.
		    return new BigInteger(130, secureRandom).toString(32);
		  }

	 /**
     * Convert a date to its localized String representation depending on the max type (date, datetime or time)
     * 
     * @param maxType
     * @param rawData
     * @param l
     * @return
     */
	public static String getLocalizedDateTime(int maxType, Date rawData, Locale l) {
        // Type 3 is formatted as a date and type 4 as date and time. Every other type goes to
        // timeToString.
        if (maxType == 3) {
        	return MXFormat.dateToString(rawData, l);
        }else if (maxType == 4) {
        	return MXFormat.dateTimeToString(rawData, l);
        }else {
        	return MXFormat.timeToString(rawData, l);
        }
	}
	
    /**
     * Retrieve the where clause from KPIMAIN for a named KPI
     * 
     * @param kpiName
     * @param userInfo
     * @return
     * @throws RemoteException
     * @throws MXException
     */
    public static String getKPIWhere(String kpiName, UserInfo userInfo) throws RemoteException, MXException {
    	MboSetRemote msr = null;
    	try {
    		msr = MXServer.getMXServer().getMboSet("KPIMAIN", userInfo);
        	// This looks up the named KPI. With no row the result is null, and setKPIWhere passes
        	// that null on as the user where.
        	msr.setQbe("kpiname", "="+kpiName);
        	MboRemote mr = msr.getMbo(0);
        	
        	return (mr != null ? mr.getString("clause") : null);
    	}finally {
    		// The set is closed on every path, including when getMbo or getString throws.
    		if (msr != null) {
    			msr.close();
    		}
    	}
    }
    
    /**
     * Set the KPI where clause as user where clause of a mboset
     * 
     * @param kpiName
     * @param msr
     * @throws RemoteException
     * @throws MXException
     */
    public static void setKPIWhere(String kpiName, MboSetRemote msr) throws RemoteException, MXException {
    	String whereClause = getKPIWhere(kpiName, msr.getUserInfo());
    	msr.setUserWhere(whereClause);
    }
    
    
    /**
     * Extract mbo from a given mbo and dot separated relationship path
     * 
     * @param mbo
     * @param relPath
     * @return
     * @throws RemoteException
     * @throws MXException
     */
    public static MboRemote getMboForPath(MboRemote mbo, String relPath) throws RemoteException, MXException {
    	if (relPath == null) {
    		return mbo;
    	}
    	
    	String[] rels = relPath.split("\\.");
    	MboRemote refMbo = mbo;
    	for (String rel:rels) {
    		// _owner_ steps up to the owning mbo, and any other segment moves to the first row of
    		// that relationship. So "_owner_.asset" gives the owner's first asset. Every segment
    		// but the last must find a row.
    		if (rel.equalsIgnoreCase("_owner_")) {
    			refMbo = refMbo.getOwner();
    		}else {
    			refMbo = refMbo.getMboSet(rel).getMbo(0);
    		}
    	}
    	return refMbo;
    }
    
    /**
     * Given an attribute name, return the mbo corresponding to its relationship, or the mbo itself if there is none
     * 
     * @param mbo
     * @param attrName
     * @return
     * @throws RemoteException
     * @throws MXException
     */
    public static MboRemote getMboForAttribute(MboRemote mbo, String attrName) throws RemoteException, MXException {
    	if (attrName.indexOf('.') < 0) {
    		return mbo;
    	}
    	// Everything before the last '.' is the relation path, so "asset.location.description"
    	// resolves "asset.location".
    	int lastIndex = attrName.lastIndexOf('.');
    	String relPath = attrName.substring(0, lastIndex);
    	return getMboForPath(mbo, relPath);
    	
    }
    
	/**
	 * Apply a not-in list ([a,b,c,d] or \"[a,b,c,d]\") as one != qbe per token,
	 * numeric values being formatted per the user locale
	 * 
	 * @param mboSet
	 * @param inClause
	 * @param attributeName
	 * @throws RemoteException
	 * @throws MXException
	 */
	public static void setNotIn(MboSetRemote mboSet, String inClause, String attributeName) throws RemoteException, MXException {
		setNotIn(mboSet, inClause, attributeName, null);
	}
	
	/**
	 * Apply a not-in list ([a,b,c,d] or \"[a,b,c,d]\") as one != qbe per token,
	 * numeric values being formatted per the user locale
	 * 
	 * @param mboSet
	 * @param inClause
	 * @param attributeName
	 * @param ja The JSON array that will capture the converted in clause
	 * @throws RemoteException
	 * @throws MXException
	 */
	public static void setNotIn(MboSetRemote mboSet, String inClause, String attributeName, JSONArray ja) throws RemoteException, MXException {
		MboValueInfo mvi = getMboMboValueInfoForAttribute(mboSet, attributeName);
		
		// This strips the wrapper: two characters at each end for the quoted form, one for the
		// bare form. Both "[1,2]" and "\"[1,2]\"" leave "1,2". Input shorter than its wrapper
		// throws StringIndexOutOfBoundsException.
		if (inClause.startsWith("\"[")) {
			inClause = inClause.substring(2, inClause.length()-2);
		}else {
			inClause = inClause.substring(1, inClause.length()-1);
		}
		
		// Tokens are used exactly as split, without trimming.
		String[] tokens = inClause.split(",");
		if (mvi.isNumeric()) {
			int maxType = mvi.getTypeAsInt();
			
			//decimal types are handled as java double
			if (maxType == 9 || maxType == 8 || maxType == 11 || maxType == 10) {
				int i=0;
				for (String s:tokens) {
					if (s.equals("~NULL~")) {
						// Each token gets its own key ("0/attr", "1/attr", ...) so that every !=
						// condition is stored separately instead of replacing the previous one.
						mboSet.setQbe(i+"/"+attributeName, "!=~NULL~");
						if (ja != null) {
							ja.add("!=~NULL~");
						}
					}else {
						// Decimal tokens are parsed with Double.parseDouble, which expects a '.'
						// decimal point, and are then reformatted in the user's locale for the
						// qbe. Non-numeric text throws NumberFormatException.
						Double d = Double.parseDouble(s);
						mboSet.setQbe(i+"/"+attributeName, "!="+MXFormat.doubleToString(d, mboSet.getUserInfo().getLocale()));
						if (ja != null) {
							ja.add(MXFormat.doubleToString(d, mboSet.getUserInfo().getLocale()));
						}
					}
					++i;
				}
			}else {
				int i=0;
				for (String s:tokens) {
					if (s.equals("~NULL~")) {
						mboSet.setQbe(i+"/"+attributeName, "!=~NULL~");
						if (ja != null) {
							ja.add("!=~NULL~");
						}
					}else {
						// Other numeric tokens must fit in an int. Integer.parseInt throws on
						// larger or fractional values.
						Integer d = Integer.parseInt(s);
						mboSet.setQbe(i+"/"+attributeName, "!="+MXFormat.longToString(d.intValue(), mboSet.getUserInfo().getLocale()));
						if (ja != null) {
							ja.add(MXFormat.longToString(d.intValue(), mboSet.getUserInfo().getLocale()));
						}
					}
					++i;
				}				
			}
		}else {
			int i=0;
			for (String s:tokens) {
				if (s.equals("~NULL~")) {
					mboSet.setQbe(i+"/"+attributeName, "!=~NULL~");
					if (ja != null) {
						ja.add("!=~NULL~");
					}
				}else {
					mboSet.setQbe(i+"/"+attributeName, "!="+s);
					if (ja != null) {
						ja.add(s);
					}
				}
				++i;
			}
		}
	}
	
	
	/**
	 * Get corresponding notification hist mbo's resolved message for consumption
	 * 
	 * @param notfMbo
	 * @return
	 * @throws RemoteException
	 * @throws MXException
	 */
	public static JSONObject getNotificationHistMessage(MboRemote notfMbo) throws RemoteException, MXException {
		String osName = notfMbo.getString("intobjectname");
		String eventName = notfMbo.getString("eventname");
		OSEventInfo eventInfo = OSEventCache.getInstance().getEventInfo(osName, eventName);
		String msgTemplate = null;
		MessageTemplateInfo mti = null;
		if (eventInfo != null) {
			msgTemplate = eventInfo.getMessageTemplate();
			mti = MessageTemplateCache.getInstance().getMessageTemplate(msgTemplate);
		} 
    	// The record used for resolving is the first row of the _objectid_ relation.
    	MboRemote mbo = notfMbo.getMboSet("_objectid_").getMbo(0);
		ObjectStructureCache.getInstance().getMosInfo(osName).getPrimaryMosDetailInfo().getObjectName();
		JSONObject respJson = null;
		// A text template yields {"messagetext": ...} and a property template yields its resolved
		// json. A missing event or template falls back to the default template.
		if (mti != null) {
			if (mti.isTextMessage()) {
				String messageText = MessageTemplateCache.getInstance().resolveMessageTextTemplate(msgTemplate, mbo, osName);
				respJson = new JSONObject();
				respJson.put("messagetext", messageText);
			}else {
				respJson = MessageTemplateCache.getInstance().resolveMessagePropTemplate(msgTemplate, mbo, osName);
			}
		}else {
			respJson = MessageTemplateCache.getInstance().resolveMessagePerDefaultTemplate(mbo, osName);
		}
		
		return respJson;
	}
	
	 /**
     * Append synonym domain description to the mbo representation at the domain attribute level, thereby allowing human readable display or
     * additional application or user specific behavior
     * 
	 * @param mboOjo
	 * @param mboAttrName
	 * @param alias
	 * @param mbo
	 * @throws RemoteException
	 * @throws MXException
	 */
	public static void setDomainImplicits(JSONObject mboOjo, String mboAttrName, String alias, MboRemote mbo, OslcRequest request) throws RemoteException, MXException {
		// This adds up to three members per attribute: _maxvalue, _description and _domainmeta.
		// Each is named after the alias when one is given, else after the lowercased attribute
		// name. Nothing is added for a null mbo or an attribute that cannot be resolved.
		if (mbo == null) {
			return;
		}
		boolean internalValues = false;
		boolean domMeta = false;
		if (request != null) {
			internalValues = request.internalValues();
			domMeta = request.isAddDomainMeta();
		}
		//added for nested as they may involve a second mbo
		MboValueInfo mvi = null;
		String rel = null;
        try {
        	//retrieve related mbo value info for nested values
			if (mboAttrName.indexOf('.') > 0) {
				rel = mboAttrName.substring(0, mboAttrName.lastIndexOf('.'));
				
			}
			mvi = getMboMboValueInfoForAttribute(mbo.getThisMboSet(), mboAttrName);
        } catch (MXException e) {
        	//dynamic relations can't be resolved from the zombie, use the related mbo instead
			if (e.getErrorKey().equals("invaliddynrel") && e.getErrorGroup().equals("system")) {
				MboRemote attrOwner = getMboForAttribute(mbo, mboAttrName);
				mvi = attrOwner.getThisMboSet().getMboSetInfo().getMboValueInfo(mboAttrName.substring(mboAttrName.lastIndexOf('.')+1));
			}
		}
        if (mvi == null) {
            return;
        }
        
        mvi.getEntityName();
        String domainId = mvi.getDomainId();
        DomainInfo domainInfo = mvi.getDomainInfo();
        if (domainId == null) {
            //metadata is absent but the mbo value may still carry domain info
            MboValue mv = getMboMboValueForAttribute(mbo, mboAttrName);
            if (mv != null) {
                domainId = MboUtils.getDomainIdFromMbo(mv);
                if (domainId != null) {
                    domainInfo = MXServer.getMXServer().getMaximoDD().getDomainInfo(domainId);
                }
            }
        }
        
		String maxValue = null;
        // The internal value is only added for synonym domains, and only when the request asked
        // for internal values.
        if (internalValues && domainId != null && domainInfo instanceof SYNONYMDomainInfo && !mbo.isNull(mboAttrName)) {
            Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();
            maxValue = translate.toInternalString(domainId, mbo.getString(mboAttrName), mbo);
            if (maxValue != null) {
            	 mboOjo.put(alias != null ? alias+"_maxvalue":mvi.getAttributeName().toLowerCase()+"_maxvalue", maxValue);
            }
		}
		
		if (domainInfo != null) {
			String desc = null;
			int level = getOrgSiteLevel(mvi.getObjectName());
			String orgid = null;
			String siteid = null;
			
			// orgid and siteid are read through the same relation as the attribute, so a nested
			// attribute uses the related object's org and site. System-level objects pass both as
			// null.
			if (level == ORG_LEVEL) {
				orgid = mbo.getString((rel != null ? rel+".orgid" : "orgid"));
			}
			if (level == SITE_LEVEL) {
				orgid = mbo.getString((rel != null ? rel+".orgid" : "orgid"));
				siteid = mbo.getString((rel != null ? rel+".siteid" : "siteid"));
			}
			
			if (!mbo.isNull(mboAttrName)) {
				if (domainInfo instanceof SYNONYMDomainInfo) {
		            desc = SynonymDomainCache.getInstance().getDescForValue(domainId, orgid, siteid, mbo.getString(mboAttrName), mbo.getUserInfo());
		            mboOjo.put(alias != null ? alias+"_description" : mvi.getAttributeName().toLowerCase()+"_description", desc);
				}else if (domainInfo instanceof NUMERICDomainInfo) {
					desc = NumericDomainCache.getInstance().getDescForValue(domainId, orgid, siteid, mbo.getDouble(mboAttrName), mbo.getUserInfo());
					mboOjo.put(alias != null ? alias+"_description" : mvi.getAttributeName().toLowerCase()+"_description", desc);
				}else if (domainInfo instanceof ALNDomainInfo){
					desc = ALNDomainCache.getInstance().getDescForValue(domainId, orgid, siteid, mbo.getString(mboAttrName), mbo.getUserInfo());
					mboOjo.put(alias != null ? alias+"_description" : mvi.getAttributeName().toLowerCase()+"_description", desc);
				}
			}

			if (domMeta) {
				// Domain metadata is keyed "domainid|value". When that misses, the internal
				// synonym value is tried with the same key shape.
				JSONObject jo = DomainMetaCache.getInstance().getDomainMeta(getValueId(mbo, mboAttrName, domainId, mvi));
				//fall back to the internal value
				if (jo == null && maxValue != null) {
					jo = DomainMetaCache.getInstance().getDomainMeta(domainId+"|"+maxValue);
				}
				if (jo != null) {
					mboOjo.put(alias != null ? alias+"_domainmeta" : mvi.getAttributeName().toLowerCase()+"_domainmeta", jo);
				}
			}
		}
	}

	/**
	 * This builds the "domainid|value" key used for DomainMetaCache lookups. Integer types go
	 * through getLong and decimal types through getDouble, so 5 in a decimal attribute gives
	 * "DOM|5.0" while 5 in an integer one gives "DOM|5". A null value gives null.
	 */
	private static String getValueId(MboRemote mbo, String attributeName, String domainid, MboValueInfo mvi) throws RemoteException, MXException {
        if (mbo.isNull(attributeName)) {
        	return null;
        }
        
        int maxType = mvi.getTypeAsInt();
    	if (maxType == 6 || maxType == 7 || maxType == 19) {
    		Long l = mbo.getLong(attributeName);
    		return domainid+"|"+l.longValue();
    	}else if (maxType == 9 || maxType == 8 || maxType == 10 || maxType == 11) {
    		Double d = mbo.getDouble(attributeName);
    		return domainid+"|"+d.doubleValue();
    	}
		return domainid+"|"+mbo.getString(attributeName);		
	}
	
	/**
	 * Return the domain schema for a domain implicit attribute, it can be included in a JSON that is meant to describe a mbo attribute
	 * 
	 * @param mvi
	 * @param mboAttrName
	 * @param alias
	 * @return
	 * @throws RemoteException
	 * @throws MXException
	 */
	public static DomainInfo getDomainImplicitSchema(MboValueInfo mvi, String mboAttrName, String alias) throws RemoteException, MXException {
		if (mvi == null) {
            return null;
        }
        
        mvi.getDomainId();
        DomainInfo domainInfo = mvi.getDomainInfo();
		return domainInfo;
	}
	
	
	/**
	 * Generate a flat file byte data in the form of a CSV for a msr with given attributes to include
	 * 
	 * @param osName
	 * @param msr
	 * @param attributes
	 * @param titleAsHeader Use title on each attribute as header titles in CSV file
	 * @param addAttrNameToTitle Add attribute name to the title
	 * @return
	 * @throws MXException
	 */
	public static byte[] generateCSV(String osName, MboSetRemote msr, String[] attributes, boolean titleAsHeader, boolean addAttrNameToTitle) throws RemoteException, MXException {
		StringBuilder strb = new StringBuilder();
		for (String s:attributes) {
			strb.append(s+",");
		}
		String selectClause = strb.toString();
		// This drops the trailing comma. attributes must not be empty, or this substring throws.
		selectClause = selectClause.substring(0, selectClause.length()-1);
		OslcFlatFileHandler handler = new OslcFlatFileHandler(null, msr);
		Map<String, String[]> queryParams = new HashMap<String, String[]>();
		queryParams.put("oslc.select", new String[] {selectClause});
		if (titleAsHeader) {
			queryParams.put("titleasheader", new String[] {"1"});
		}
		if (addAttrNameToTitle == false) {
			queryParams.put("appendattrname", new String[] {"0"});
		}
		List<String> resPath = new ArrayList<String>();
		resPath.add("os");
		resPath.add(osName);
		OslcRequest request = new OslcRequest(null, queryParams, "GET", null, null, resPath, null, msr.getUserInfo());
		OslcResourceResponse resp = handler.handleRequest(osName, request);
		return resp.getResourceData();
	}
	
	
	/**
	 * Add the signature options of the mbo's app that are granted on the mbo, with their descriptions,
	 * to the json under the allowed options member.
	 * 
	 * @param mbo
	 * @param jo
	 * @throws RemoteException
	 * @throws MXException
	 */
	public static void allowedOptions(MboRemote mbo, JSONObject jo) throws RemoteException, MXException {
		String app = mbo.getThisMboSet().getApp();
		UserInfo userInfo = mbo.getUserInfo();
		if (app == null) {
			return;
		}
		Profile p = (Profile)((AppService)MXServer.getMXServer().lookup("MIC")).getProfile(userInfo);
		Set<String> set = p.getAppOptions(app);
		JSONObject sjo = new JSONObject();
		
		if (set != null && set.size() > 0) {
			for (String s:set) {
				boolean grant = false;
				try {
					grant = mbo.sigopGranted(s);
				} catch (Exception e) {
					//treat the option as not granted
					getLogger().info(e.getMessage(),e);
				}
				if (grant) {
					sjo.put(s, SigOptionCache.getInstance().getOptionDescription(app, s, userInfo));
				}
			}
		}
		// The member is always written, as an empty object when no option is granted. When the set
		// has no app, jo is left untouched.
		jo.put(Constants.ALLOWEDOPTIONS.getLocalPart(), sjo);
	}
	
	/**
	 * Log the request in the oslc transaction table when it carries a transaction id
	 * 
	 * @param request - if there is no transactionid, then no transaction log
	 * @param mboId
	 * @param mxTran
	 * @throws MXException
	 * @throws RemoteException
	 */
	public static void logTransaction(OslcRequest request, Long mboId, MXTransaction mxTran) throws MXException, RemoteException {
		String txid = request.getTransactionId();
		String httpMethod = request.getHttpMethod();
		//no logging without a transaction id
		if (txid == null || txid.trim().length() == 0) {
			getLogger().debug("no transactionid from OSLC request ..");
			return;
		}else {
			if (getLogger().isDebugEnabled()) {
				getLogger().debug("received OSLC "+httpMethod+" request with transactionid "+txid);
			}
		}
		
		MboSet mboSet = (MboSet)MXServer.getMXServer().getMboSet("oslctransaction", request.getUserInfo());
		
		// With a caller's transaction, the new row joins it and saving is left to that
		// transaction. Otherwise the row is saved here at once.
		if (mxTran != null) {
			mboSet.setMXTransaction(mxTran);
		}
		Mbo mbo = (Mbo)mboSet.add();
		mbo.setValue("txid", txid);
		mbo.setValue("httpmethod", httpMethod);
		mbo.setValue("txsender", request.getUserInfo().getLoginID());
		mbo.setValue("txdate", MXServer.getMXServer().getDate());
		if (mboId != null) {
			mbo.setValue("resid", mboId.longValue());
		}
		if (mxTran == null) {
			mboSet.save();
		}
	}
	
	/**
	 * Apply the domaininternalwhere query parameter of the request, if any
	 * 
	 * @param mboset
	 * @param request
	 * @throws RemoteException
	 * @throws MXException
	 */
	public static void setDomainInternalWhere(MboSetRemote mboset, OslcRequest request) throws RemoteException, MXException {
		//only applies to synonym domains
		if (request != null && request.getQueryParam("domaininternalwhere") != null) {
			String domIntWhere = request.getQueryParam("domaininternalwhere");
			setDomainInternalWhere(mboset, domIntWhere);
		}
	}
	
	/**
	 * query by synonym domain internal where clause
	 * 
	 * @param mboset
	 * @param domIntWhere A pipe serperated tokens of where clause at the synonym domain value internal level, i.e. L1=VALUE
	 * @throws RemoteException
	 * @throws MXException
	 */
	public static void setDomainInternalWhere(MboSetRemote mboset, String domIntWhere) throws RemoteException, MXException {
		String[] domIntWhereTokens = null;
		if (domIntWhere == null) {
			return;
		}else if (domIntWhere.indexOf('|') > 0) {
			domIntWhereTokens = domIntWhere.split("\\|");
		}else {
			domIntWhereTokens = new String[] {domIntWhere};
		}
	
		StringBuffer strb = new StringBuffer();
		for (String domIntWhereToken:domIntWhereTokens) {
			// Each token is attr=value or attr!=value. Splitting on '=' leaves "attr!" for the
			// negated form, and only the text up to a second '=' becomes the value.
			String[] where = domIntWhereToken.split("=");
			String attrName = where[0].trim();
			boolean not = false;
			if (attrName.endsWith("!")) {
				attrName = attrName.substring(0, attrName.length()-1).trim();
				not = true;
			}
			String value = where[1];
			MboValueInfo mvi = mboset.getMboSetInfo().getMboValueInfo(attrName);
			String domainId = mvi.getDomainId();
			if (domainId == null) {
				  Mbo zombieMbo = (Mbo)mboset.getZombie();
		          domainId = MboUtils.getSynonymDomainIdFromMbo(zombieMbo, attrName);
		          if (domainId == null) {
		        	  // A token whose attribute has no synonym domain ends the whole method. No
		        	  // user where is set then, not even for earlier tokens.
		        	  return;
		          }
			}	
			// For example, status!=APPR gives status not in (:&synonymlist&_<domainid>[APPR]).
			// Tokens are joined with " and ".
			String whereClause = attrName.toLowerCase()+(not ? " not":"")+" in (:&synonymlist&_"+domainId+"["+value+"])";
			strb.append(whereClause);
			strb.append(" and ");
		}
		
		String domWhere = strb.toString();
		// This removes the trailing " and ", which is five characters.
		domWhere = domWhere.substring(0, domWhere.length()-5);
		mboset.setUserWhere(domWhere);
	}
	
	/**
	 * Apply a restrictive static domain where clause, useful for list type domains in query and self ref org/site signature info. If list values are returned for a query selecting a list
	 * type domain attribute, then a restriction will be applied based on the existing org and site context.
	 * 
	 * @param mboset
	 * @param request
	 * @throws RemoteException
	 * @throws MXException
	 */
	public static void setDomainListWhere(MboSetRemote mboset, OslcRequest request) throws RemoteException, MXException {
		if (request == null) {
			return;
		}
		String fd = request.getQueryParam("_fd");
		if (fd != null) {
			String siteid = request.getHeader("_fdsite");
			String orgid = request.getHeader("_fdorg");

			setDomainListWhere(mboset, fd, orgid, siteid);
		}
	}
	
	/**
	 * Query by a given fieldname (fd)
	 *
	 * @param mboset
	 * @param fd
	 * @param orgid
	 * @param siteid
	 * @throws RemoteException
	 * @throws MXException
	 */
	public static void setDomainListWhere(MboSetRemote mboset, String fd, String orgid, String siteid) throws RemoteException, MXException {
		if (fd==null) {
			return;
		}
    	// The cast holds because getDomainInfo returns only a table domain or null.
    	MAXTABLEDomainInfo domainInfo = (MAXTABLEDomainInfo) getDomainInfo(mboset.getName(), fd, siteid, orgid);
    	if (domainInfo == null) {
    		return;
    	}
		// The signature order is site, then org. With neither given, a null signature is passed
		// instead.
		String[] signature = new String[] {siteid, orgid};
		
		if (siteid == null && orgid == null) {
			signature = null;
		}
		
		String whereClause = domainInfo.getListWhere(signature);
		mboset.setUserWhere(whereClause);
	}
	
	public static DomainInfo getDomainInfo(String objectName, String domainName, String siteid, String orgid) throws RemoteException {
		DomainInfo domainInfo = MXServer.getMXServer().getMaximoDD().getDomainInfo(domainName);
		if (domainInfo instanceof MAXTABLEDomainInfo) {
			MAXTABLEDomainInfo tableDom = (MAXTABLEDomainInfo) domainInfo;
	    	String[] signature = new String[] {siteid, orgid};
	    	if (siteid == null && orgid == null) {
	    		signature = null;
	    	}
	    	String domObjName = tableDom.getObjectName(signature);
	    	// Only a table domain whose object for this org/site signature is the queried object
	    	// is returned. Any other domain yields null.
	    	if (domObjName.equalsIgnoreCase(objectName)) {
	    		return domainInfo;
	    	}
		}
		return null;
	}
	
	/**
	 * Handle an input OslcRequest time filter attribute, apply a time filter clause to the mbo query.
	 * 
	 * @param msr
	 * @param oslcRequest
	 * @param osTlAttr attribute specified in the object structure
	 * @throws RemoteException
	 * @throws MXException
	 */
	public static void handleTimeLineQuery(MboSetRemote msr, OslcRequest oslcRequest, String osTlAttr) throws RemoteException, MXException {
		String tlAttr = oslcRequest.getTimeLineAttribute();
		if (tlAttr == null) {
			OslcQuery oslcQuery = oslcRequest.getOslcQuery();
			if (oslcQuery != null) {
				tlAttr = oslcRequest.getOslcQuery().getTimeLineAttribute();
			}
		}
		//fall back to the object structure attribute when the request has none
		if (tlAttr == null) {
			tlAttr = osTlAttr;
		}
		String tlRange = oslcRequest.getTimeLineRange();
		handleTimeLineQuery(msr, tlAttr, tlRange);
	}

	/**
	 * handle a timerange filtering on a tl attribute
	 * 
	 * @param msr
	 * @param tlAttr
	 * @param tlRange
	 * @throws RemoteException
	 * @throws MXException
	 */
	public static void handleTimeLineQuery(MboSetRemote msr, String tlAttr, String tlRange) throws RemoteException, MXException {
		if (tlRange == null) {
			return;
		}
		String attr = tlAttr;
		Date dateVal = MXServer.getMXServer().getDate();
		// tlAttr may carry its own base as attr=<iso date>; otherwise the base is the server's
		// current date. tlAttr must not be null once a range is given.
		if (tlAttr.indexOf('=') > 0) {
			String[] tempAttr = tlAttr.split("=");
			attr = tempAttr[0];
			dateVal = ConversionUtil.stringToDate(tempAttr[1]);
		}
	    Date[] dates = startAndEnd(dateVal, tlRange);
	    Date startDate = dates[0];
	    Date endDate = dates[1];
	    
	    //qbe values are formatted in the user's locale and time zone
	    String sDate = MXFormat.dateTimeToString(startDate, msr.getUserInfo().getLocale(), msr.getUserInfo().getTimeZone());
	    if (getLogger().isDebugEnabled()) {
	    	getLogger().debug("Setting qbe for mbo attribute "+attr+" with qbe value="+sDate);
	    }
	    msr.setQbe(attr, ">="+sDate);
	    if (endDate != null) {
	    	String eDate = MXFormat.dateTimeToString(endDate, msr.getUserInfo().getLocale(), msr.getUserInfo().getTimeZone());
		    if (getLogger().isDebugEnabled()) {
		    	getLogger().debug("Setting qbe for mbo attribute "+attr+" with qbe value="+eDate);
		    }
	    	// The end bound uses the "1/" key prefix so it does not replace the start condition on
	    	// the same attribute. The start bound is inclusive and the end bound exclusive.
	    	msr.setQbe("1/"+attr, "<"+eDate);
	    }
	}
	
	/**
	 * decode a key/value pair string and apply to return a mbo based on the key set
	 * @param keyString
	 * @param mboSet
	 * @return
	 * @throws RemoteException
	 * @throws MXException
	 */
	public static MboRemote keyStringToMbo(String keyString, MboSetRemote mboSet) throws RemoteException, MXException {
		String[] keyTokens = keyString.split("\\|");
		for (String keyToken:keyTokens) {
	    	String[] keyAndToken = keyToken.split("=");
	    	mboSet.setQbe(keyAndToken[0], "="+keyAndToken[1]);
		}
		return mboSet.moveFirst();
	}
	
	/**
	 * Generate start and end dates around a base date for a relative range such as
	 * "+2D" (base to 2 days later), "-1W" or "1W" (1 week earlier to base) and "+-1M" or "-+1M" (1 month either side).
	 * Units are D, W, M, Y, h, m and s.
	 * 
	 * @param base
	 * @param tlRange
	 * @return
	 */
	public static Date[] startAndEnd(Date base, String tlRange) {
		// With base T, "+-1W" gives [T minus 7 days, T plus 7 days] and "+2D" gives [T, T plus 2
		// days]. Both "-3h" and "3h" give [T minus 3 hours, T].
		Date[] dates = new Date[2];
		// The unit is the last character, and the number sits between the sign prefix and the
		// unit. A non-numeric middle throws NumberFormatException, and an empty range throws from
		// substring.
		String unit = tlRange.substring(tlRange.length()-1);
		//range on both sides of the base
		if (tlRange.startsWith("+-") || tlRange.startsWith("-+")) {
			tlRange = tlRange.substring(2);
			//throw parsing exception
			int val = Integer.parseInt(tlRange.substring(0, tlRange.length()-1));
			dates[0] = getDate(base, -1*val, unit);
			dates[1] = getDate(base, val, unit);
		//start is the base and end some time in the future
		}else if (tlRange.startsWith("+")) {
			tlRange = tlRange.substring(1);
			int val = Integer.parseInt(tlRange.substring(0, tlRange.length()-1));
			dates[0] = base;
			dates[1] = getDate(base, val, unit);
		}else {
			if (tlRange.startsWith("-")) {
				tlRange = tlRange.substring(1);
			}
			//throw parsing exception
			int val = Integer.parseInt(tlRange.substring(0, tlRange.length()-1));
			//start lies in the past
			dates[0] = getDate(base, -1*val, unit);
			//base is the end
			dates[1] = base;
		}
		return dates;
	}
	
	/**
	 * Add or substract from a given base date a value and unit to derive an end derived date
	 * 
	 * @param base
	 * @param val
	 * @param unit
	 * @return
	 */
	public static Date getDate(Date base, int val, String unit) {
		// This uses a calendar in the default time zone. Month and year steps clamp to the end of
		// a shorter month, so adding one month to the 31st lands on that month's last day. An
		// unknown unit returns the base unchanged.
		Calendar cal = Calendar.getInstance();
		cal.setTime(base);
		
		if (unit.equals("D")) {
			cal.add(Calendar.DATE, val);
		}else if (unit.equals("W")) {
			cal.add(Calendar.DATE, 7*val);
		}else if (unit.equals("M")) {
			cal.add(Calendar.MONTH, val);
		}else if (unit.equals("Y")) {
			cal.add(Calendar.YEAR, val);
		}else if (unit.equals("h")) {
			cal.add(Calendar.HOUR, val);
		}else if (unit.equals("m")) {
			cal.add(Calendar.MINUTE, val);
		}else if (unit.equals("s")) {
			cal.add(Calendar.SECOND, val);
		}
		
		return cal.getTime();
	}
	
 	/**
	 * Handle the where, orderBy, searchTerms, searchAttributes and time line query parameters given for a relation
	 * of the parent mbo, and return the limit query parameter of that relation.
	 * 
	 * @param childMboSet
	 * @param pmbo
	 * @param relation
	 * @param oslcRequest
	 * @throws RemoteException
	 * @throws MXException
	 */
	public static Integer handleSubQbeAndSort(MboSetRemote childMboSet, MboRemote pmbo, String relation, OslcRequest oslcRequest) throws RemoteException, MXException {
		Integer offset = null;
		String mboName = pmbo.getName().toLowerCase();
		relation = relation.toLowerCase();
		if (oslcRequest != null) {
			// Child parameters are named <parent object>.<relation>.<suffix> in lowercase, e.g.
			// workorder.children.where.
			String childWhere = mboName+"."+relation + ".where";
			String childWhereClause = oslcRequest.getQueryParam(childWhere);
			String childSort = mboName+"."+relation + ".orderBy";
			String childSortClause = oslcRequest.getQueryParam(childSort);
			String childOpMode = mboName+"."+relation + ".opmodeor";
			boolean childOpModeVal = oslcRequest.getBooleanQueryParam(childOpMode, false);
			String childSt = mboName+"."+relation + ".searchTerms";
			String childStClause = oslcRequest.getQueryParam(childSt);
			String childSA = mboName+"."+relation + ".searchAttributes";
			String childSAClause = oslcRequest.getQueryParam(childSA);
			String limitqp = mboName+"."+relation+".limit";
			// The limit is read and returned even when none of the query parameters below are
			// present.
			offset = oslcRequest.getIntegerQueryParam(limitqp);
			String childTLAttr = mboName+"."+relation+".tlattribute";
			String childTlAttrVal = oslcRequest.getQueryParam(childTLAttr);
			String childTLRangeAttr = mboName+"."+relation+".tlrange";
			String childTlRangeVal = oslcRequest.getQueryParam(childTLRangeAttr);
			String childDomainInternalWhereAttr = mboName+"."+relation+".domaininternalwhere";
			String childDomainInternalWhere = oslcRequest.getQueryParam(childDomainInternalWhereAttr);
			// domaininternalwhere and opmodeor only take effect when at least one of these is
			// given.
			if (childWhereClause != null || childSortClause != null || childStClause != null || childSAClause != null || childTlAttrVal != null || childTlRangeVal != null) {
				OslcChildQueryHandler cqh = new OslcChildQueryHandler(childMboSet, childWhereClause, childSortClause, childStClause, childSAClause, childOpModeVal);
				cqh.setDomainInternalWhere(childDomainInternalWhere);
				cqh.setTimeLineQuery(childTlRangeVal, childTlAttrVal);
				cqh.handleQueryClause();
			}
		}
		return offset;
	}
	
	/**
	 * Generate hash map representing the property structure requested via oslc.select for a given
	 * Oslc Request. Depending on whether there is an oslc.properties clause with the request and queryResource flag,
	 * an attempt is made to see if the property list in the oslc.properties (if oslc.properties for query is acceptable)
	 * or oslc.select from the request is used.
	 * 
	 * Nested properties if any are included into the PropertyInfo object that is keyed by the parent property
	 *    
	 * @param oslcRequest
	 * @param osName
	 * @return
	 * @throws MXException
	 * @throws RemoteException 
	 */
	public static Map<String, OslcResourceProperty> getPropertiesFromRequest(OslcRequest oslcRequest, String osName) throws MXException, RemoteException {
		return getPropertiesFromRequest(oslcRequest, osName, true, false);
	}
	
	 
			/**
			 * Generate hash map representing the property structure requested via oslc.select for a given
			 * Oslc Request. Depending on whether there is an oslc.properties clause with the request and queryResource flag,
			 * an attempt is made to see if the property list in the oslc.properties (if oslc.properties for query is acceptable)
			 * or oslc.select from the request is used.
			 * 
			 * Nested properties if any are included into the PropertyInfo object that is keyed by the parent property
			 *    
			 * @param oslcRequest
			 * @param queryResource boolean flag to indicate if it is for resource query or get resource
			 * @return
			 * @throws MXException
			 * @throws RemoteException
			 */
			public static Map<String, OslcResourceProperty> getPropertiesFromRequest(OslcRequest oslcRequest, String osName, boolean queryResource, boolean ordered) throws MXException, RemoteException {
				if (OslcUtils.getLogger().isDebugEnabled()) {
					getLogger().debug("OSOslcSerializer::getPropertiesFromRequest::queryResource="+queryResource);
				}
				OslcQuery oslcQuery = oslcRequest.getOslcQuery();
				Map<String, OslcResourceProperty> propertySet = null;
				if (oslcQuery != null) {
					List<IOslcProperty> properties = null;
					// A single resource prefers oslc.properties over oslc.select, and a query
					// prefers them the other way round. Either falls back to the other only when
					// its own list is null. Null is returned when the chosen list is null or
					// empty.
					if (!queryResource) {
						properties = oslcQuery.getOslcProperties();
						if (properties == null) {
							properties = oslcQuery.getOslcSelect();
						}
					}else {
						properties = oslcQuery.getOslcSelect();
						if (properties == null) {
							properties = oslcQuery.getOslcProperties();
						}
					}
					if (properties != null && properties.size() > 0) {
						propertySet = ordered ? new OslcOrderedPropMap() : new OslcPropMap();
						for (IOslcProperty oslcProperty : properties) {
							if (ordered) {
								generateOrderedPropertyMap(oslcRequest.isLeanJSON(), propertySet, oslcProperty, oslcQuery.getOslcPrefixMap(), OslcNsPrefixCache.getInstance().getOsPrefixNsMap(osName));
							}else {
								generateIndexedPropertyMap(oslcRequest.isLeanJSON(), propertySet, oslcProperty, oslcQuery.getOslcPrefixMap(), OslcNsPrefixCache.getInstance().getOsPrefixNsMap(osName));
							}
						}
					}
				}
				if (OslcUtils.getLogger().isDebugEnabled()) {
					getLogger().debug("OSOslcSerializer::getPropertiesFromRequest::propertySet="+propertySet);
				}
				return propertySet;
			}
			
			/**
			 * Generate a unique id from random numbers and the current time
			 * 
			 * @return
			 */
			public static String generateUniqueID() {
				long t1 = System.currentTimeMillis();
				int t2 = random.nextInt(10000);
				int t3 = random.nextInt(99999);
				
				// The parts are joined without padding, so the length varies. t3=42, t1=123456789
				// and t2=7 give "421234567897".
				String uniqueId = String.valueOf(t3)+String.valueOf(t1)+String.valueOf(t2); 
				return uniqueId;
			}
			
			/**
			 * Get the org site level of a MBO object, i.e. 0=System,1=ORG,2=SITE. If it is other types, then
			 * a -1 will be returned to indicate the value being invalid
			 * 
			 * @param objectName
			 * @return
			 * @throws MXException 
			 * @throws RemoteException 
			 */
			public static int getOrgSiteLevel(String objectName) throws MXException, RemoteException {
				int type = 0;
				
				type = MXServer.getMXServer().getMaximoDD().getMboSetInfo(objectName).getSiteOrgType();
				
				// Unlisted types give -1, which matches none of the level constants, so callers
				// such as setDomainImplicits read no org or site.
				if (type == 0 || type == 11 || type == 9 || type == 6 || type == 5) {
					return SYSTEM_LEVEL;
				}else if (type == 2 || type == 10 || type == 7) {
					return ORG_LEVEL;
				}else if (type == 1 || type == 8) {
					return SITE_LEVEL;
				}else {
					return -1;
				}
			}
			
			/**
			 * Determine the effective lifespan of an idle oslcchildcache entry depending on input
			 * 
			 * @return
			 * @throws RemoteException
			 */
			public static int getLifeSpanForTimedCache() throws RemoteException {
				String s = MXServer.getMXServer().getProperty("mxe.oslc.idleexpiry");
				// 300 is used when the property is missing or is not an integer.
				int time = 300;
				if (s != null) {
					try {
						time = Integer.parseInt(s);
					} catch (Exception e) {
						//fall back to the default
						time = 300;
					}
				}
				return time;
			}
			
			/**
			 * Perform actual signature option enforcement if any has been specified for the resource type / object
			 * if there is a valid mbo instance, then mbo.sigOptionAccessAuthorized(optionName) will be used to
			 * perform the signature check, otherwise, we will bypass the mbo and do the app priv check or nothing if
			 * no app info avail
			 * 
			 * @param app
			 * @param optionName
			 * @param request
			 * @param mbo
			 * @throws RemoteException
			 * @throws MXException
			 */
			public static void checkAuth(String app, String optionName, OslcRequest request, MboRemote mbo) throws RemoteException, MXException {
				// When no option is named, nothing is checked. Without an mbo, the check is the
				// profile's app option grant at the user's insert site, and with no app either
				// nothing is checked. With an mbo, the mbo's own check applies and throws on
				// denial.
				if (optionName == null) {
					return;
				}
				if (mbo == null) {
					if (app == null) {
						return;
					}	
				    Profile p = (Profile)((AppService)MXServer.getMXServer().lookup("MIC")).getProfile(request.getUserInfo());
					boolean hasPriv = p.getAppOptionAuth(app, optionName, request.getUserInfo().getInsertSite());
					if (!hasPriv) {
						throw new MXAccessException("access","NotAuthorizedForMbo");
					}
				}else {
					((Mbo)mbo).sigOptionAccessAuthorized(optionName);
				}
			}

			
			/**
			 * Resolve a collection URI and its query parameters into the complete where clause of the
			 * resolved mbo set. Returns null if the URI is not a collection.
			 * 
			 * @param uri
			 * @param userInfo
			 * @param oslcRequest
			 * @return
			 * @throws MXException
			 */
		    public static String resolveURIToWhere(String uri, UserInfo userInfo, OslcRequest oslcRequest) throws MXException {
		    	try {
		    		URI uriParser = new URI(uri);
		    		String uriPath = uriParser.getPath();
					// The path is cut after the first "oslc/" found past position 0, and then the
					// edge slashes are trimmed, so ".../oslc/os/mxwo/" becomes [os, mxwo]. The
					// second token is the object structure, and a shorter path throws.
					int oslcInd = uriPath.indexOf(OslcUtils.OSLC_CONTEXT+"/");
					//contains the oslc context path, keep the part after it
					if (oslcInd > 0) {
						uriPath = uriPath.substring(oslcInd+(OslcUtils.OSLC_CONTEXT+"/").length());
					}
					if (uriPath.endsWith("/")) {
						uriPath = uriPath.substring(0, uriPath.length()-1);
					}
					if (uriPath.startsWith("/")) {
						uriPath = uriPath.substring(1);
					}
					StringTokenizer strtk = new StringTokenizer(uriPath,"/");
					int tokenCount = strtk.countTokens();
					List<String> resPath = new ArrayList<String>(tokenCount);
					while (strtk.hasMoreTokens()) {
						resPath.add(strtk.nextToken());
					}
					String osName = resPath.get(1);
					
					String queryParams = uriParser.getQuery();
					Map<String, String[]> mapQueryParams = null;
					if (queryParams != null && queryParams.trim().length() > 0) {
						mapQueryParams = OslcUtils.parseQueryParams(queryParams);
					}
					
					//add any subselect param that is applied
					if (mapQueryParams == null) {
						mapQueryParams =  oslcRequest.getSubSelectRefs();
					}else {
						// Sub-select refs are added last, so they replace same-named parameters
						// from the URI.
						mapQueryParams.putAll(oslcRequest.getSubSelectRefs());
					}
					OslcRequest subOslcRequest = new OslcRequest(null, mapQueryParams, "GET", null, null, resPath, uri, userInfo);
					LocalURIResolver res = new LocalURIResolver();
					// The resolver is given the path without its first token.
					LocalURIResolver.ResolvedResource resolvedResource = res.resolvePath(osName, resPath.subList(1, resPath.size()), oslcRequest);
					
					if (!resolvedResource.isCollection()) {
						return null;//invalid uri
					}
					
					//build mbo set and where clause
					MboSetRemote mboSet = resolvedResource.getMboSet();
					//related mbo collections are queried through the child query handler
					if (resolvedResource.isRelatedMboResource()) {
						OslcChildQueryHandler cqh = new OslcChildQueryHandler(mboSet, subOslcRequest);
						cqh.handleQueryClause();
					}else {
						OslcQueryHandler qh = new OslcQueryHandler();
						qh.handleQueryClause(osName, mboSet, subOslcRequest, OslcNsPrefixCache.getInstance().getOsPrefixNsMap(osName));
					}
					return mboSet.getCompleteWhere();
				} catch (URISyntaxException ue) {
					throw new MXApplicationException("iface","baduri", new String[] {uri});
				} catch (RemoteException re) {
					throw new MXApplicationException("system","remote", re);
				}
		    }
		    
			/**
			 * Parse and split the key/value pairs into an map
			 * 
			 * @param queryParams
			 * @return
			 */
			private static Map<String, String[]> parseQueryParams(String queryParams) {
				StringTokenizer strtk = new StringTokenizer(queryParams, "&");
				Map<String, String[]> map = new HashMap<String, String[]>();
				while (strtk.hasMoreTokens()) {
					String tok = strtk.nextToken();
					// Tokens without '=', or starting with it, are dropped, and a repeated name
					// keeps its last value. Values are used as URI.getQuery returns them, without
					// further decoding.
					int sepInd = tok.indexOf('=');
					if (sepInd > 0) {
						String attrName = tok.substring(0, sepInd);
						String value = tok.substring(sepInd+1);
						map.put(attrName, new String[] {value});
					}
				}
				return map;
			}
			
			/**
			 * util to parse a list of select attributes in to list
			 * @param selectExp
			 * @return
			 * @throws MXException 
			 */
			public static Map<String, OslcResourceProperty> parseSelect(String selectExp) throws MXException {
				Map<String, String[]> queryParams = new HashMap<String, String[]>();
				queryParams.put("oslc.select", new String[] {selectExp});
				try {
					OslcQuery oslcQuery = new OslcQuery(queryParams);
					List<IOslcProperty> properties = oslcQuery.getOslcSelect();
					Map<String, OslcResourceProperty> propertySet = new OslcPropMap();
					for (IOslcProperty oslcProperty : properties) {
						// Identifiers are lowercased as for lean JSON, and only prefixes declared
						// in the select itself resolve.
						OslcUtils.generateIndexedPropertyMap(true, propertySet, oslcProperty, oslcQuery.getOslcPrefixMap(), new HashMap<String, String>());
					}
					return propertySet;
				} catch (ParseException | com.ibm.oslc.query.parser.where.ParseException | com.ibm.oslc.query.parser.searchTerms.ParseException
						| com.ibm.oslc.query.parser.orderBy.ParseException | InvalidPageSizeException
						| InvalidPageReferenceException e) {
					e.printStackTrace();
					throw new MXApplicationException("oslc","queryparseerror",new String[] {selectExp});
				}
			}
			
			/**
			 * Convert a identifier representation of an property to its equivalent Qualified QName format
			 * 
			 * @param identifier
			 * @param reqPrefixNsMap
			 * @return
			 */
			public static QName getIdentifierAsQName(String identifier, Map<String,String> reqPrefixNsMap, Map<String, String> prefixNsMap) {
				// Bare names get the spi prefix, so "wonum" is read as "spi:wonum". A name holding
				// '*' but no ':' yields a single token, and the second nextToken throws. That is
				// why callers handle the bare "*" first.
				if (identifier.indexOf(':') < 0 && identifier.indexOf('*') < 0) {
					identifier = "spi:"+identifier;
				}
				StringTokenizer strtk = new StringTokenizer(identifier,":");
				String prefix = strtk.nextToken();
				String localPart = strtk.nextToken();
				// Request prefixes win over the configured ones. An unknown prefix gives a QName
				// with no namespace.
				String ns = reqPrefixNsMap != null ? reqPrefixNsMap.get(prefix) : null;
				if (ns == null && prefixNsMap != null) {
					ns = prefixNsMap.get(prefix);
				}
				QName oslcSortPropQName = new QName(ns, localPart);
				return oslcSortPropQName;
			}
			
			/**
			 * Split an identifier of the form name--alias into name and alias, or null if there is no alias
			 * 
			 * @param identifier
			 * @return
			 */
			private static String[] idAliasPair(String identifier) {
				// A leading "--" is not an alias marker. With several "--" the array has more than
				// two elements, and callers use only the first two.
				if (identifier.indexOf("--") > 0) {
					return identifier.split("--");
				}
				return null;
			}
			/**
			 * Generate a property map that is ordered
			 * 
			 * @param leanJson
			 * @param propertySet
			 * @param oslcProperty
			 * @param reqPrefixNsMap
			 * @param configPrefixNsMap
			 */
			public static void generateOrderedPropertyMap(boolean leanJson, Map<String, OslcResourceProperty> propertySet, IOslcProperty oslcProperty, Map<String,String> reqPrefixNsMap, Map<String,String> configPrefixNsMap) {
				// Lean JSON identifiers are lowercased, so the map keys depend on the mode.
				String identifier = leanJson ? oslcProperty.getIdentifierWildcard().toLowerCase() : oslcProperty.getIdentifierWildcard();
				
				if (OslcUtils.getLogger().isDebugEnabled()) {
					getLogger().debug("OSOslcSerializer::generateIndexedPropertyMap::identifier="+identifier);
				}
				if (identifier.equals("*")) {
					propertySet.put("*", new OslcResourceProperty("*"));
				}else if (identifier.indexOf('.') > 0 && !identifier.startsWith("rel.")) {
					String[] idAlias = idAliasPair(identifier);
					if (idAlias != null) {
						((OslcOrderedPropMap)propertySet).addExtendedProp(idAlias[0],idAlias[1]);
					}else {
						((OslcOrderedPropMap)propertySet).addExtendedProp(identifier);
					}
				}else {
					if (identifier.startsWith("rel.")) {
						((OslcOrderedPropMap)propertySet).addExtendedProp(identifier);
					}
					String[] idAlias = idAliasPair(identifier);
					if (idAlias != null) { 
						identifier = idAlias[0];
					}
					QName idQName = getIdentifierAsQName(identifier, reqPrefixNsMap, configPrefixNsMap);
					OslcResourceProperty prop = idAlias != null ? new OslcResourceProperty(idQName.toString(), idAlias[1]) : new OslcResourceProperty(idQName.toString());
					
					propertySet.put(prop.getIdentifier(),prop);
					
					List<IOslcProperty> nestedProps = oslcProperty.getNestedProperties();
					if (nestedProps != null && nestedProps.size() > 0) {
						Map<String, OslcResourceProperty> cSet = new OslcOrderedPropMap();
						prop.setNestedProperties(cSet);
						for (IOslcProperty nestedProp:nestedProps) {
							generateOrderedPropertyMap(leanJson, cSet, nestedProp, reqPrefixNsMap, configPrefixNsMap);
						}
					}
				}
			}
			
			
			/**
			 * Generate a property map that is indexed
			 * 
			 * @param leanJson
			 * @param propertySet
			 * @param oslcProperty
			 * @param reqPrefixNsMap
			 * @param configPrefixNsMap
			 */
			public static void generateIndexedPropertyMap(boolean leanJson, Map<String, OslcResourceProperty> propertySet, IOslcProperty oslcProperty, Map<String,String> reqPrefixNsMap, Map<String,String> configPrefixNsMap) {
				String identifier = leanJson ? oslcProperty.getIdentifierWildcard().toLowerCase() : oslcProperty.getIdentifierWildcard();
				
				if (OslcUtils.getLogger().isDebugEnabled()) {
					getLogger().debug("OSOslcSerializer::generateIndexedPropertyMap::identifier="+identifier);
				}
				if (identifier.equals("*")) {
					propertySet.put("*", new OslcResourceProperty("*"));
				}else if (identifier.indexOf('.') > 0 && !identifier.startsWith("rel.")) {
					String[] idAlias = idAliasPair(identifier);
					if (idAlias != null) {
						((OslcPropMap)propertySet).addExtendedProp(idAlias[0],idAlias[1]);
					}else {
						((OslcPropMap)propertySet).addExtendedProp(identifier);
					}
				}else {
					if (identifier.startsWith("rel.")) {
						((OslcPropMap)propertySet).addExtendedProp(identifier);
					}
					String[] idAlias = idAliasPair(identifier);
					if (idAlias != null) { 
						identifier = idAlias[0];
					}
					QName idQName = getIdentifierAsQName(identifier, reqPrefixNsMap, configPrefixNsMap);
					OslcResourceProperty prop = idAlias != null ? new OslcResourceProperty(idQName.toString(), idAlias[1]) : new OslcResourceProperty(idQName.toString());
					
					propertySet.put(prop.getIdentifier(),prop);
					
					List<IOslcProperty> nestedProps = oslcProperty.getNestedProperties();
					if (nestedProps != null && nestedProps.size() > 0) {
						Map<String, OslcResourceProperty> cSet = new OslcPropMap();
						prop.setNestedProperties(cSet);
						for (IOslcProperty nestedProp:nestedProps) {
							generateIndexedPropertyMap(leanJson, cSet, nestedProp, reqPrefixNsMap, configPrefixNsMap);
						}
					}
				}
			}
		
			/**
			 * Convert JSONObject to stream
			 * 
			 * @return
			 * @throws MXException
			 */
			public static byte[] jsonToBytes(JSONObject ojo) throws MXException {
				return jsonToBytes(ojo, false);
			}
			
			/**
			 * Convert JSONArray to stream
			 * 
			 * @return
			 * @throws MXException
			 */
			public static byte[] jsonarrayToBytes(JSONArray ja) throws MXException {
				return jsonarrayToBytes(ja, false);
			}
			
			/**
			 * Convert JSONObject to stream with optional prettyprint
			 * 
			 * @param pretty
			 * @return
			 * @throws MXException
			 */
			public static byte[] jsonToBytes(JSONObject ojo, boolean pretty) throws MXException {
				// Any serialization failure surfaces as MXSystemException mbojsonerror.
				ByteArrayOutputStream bo = null;
				try {
					bo = new ByteArrayOutputStream();
					if (pretty) {
						ojo.serialize(bo, pretty);
					}else {
						ojo.serialize(bo);
					}
					return bo.toByteArray();
				} catch (Exception e1) {
					throw new MXSystemException("iface","mbojsonerror", e1);
				} finally {
					if (bo != null) {
						try {
							bo.close();
						} catch (IOException e) {
							getLogger().warn(e.getMessage(), e);
						}
					}
				}
			}
			
			/**
			 * Convert JSONArray to stream with optional prettyprint
			 * 
			 * @param pretty
			 * @return
			 * @throws MXException
			 */
			public static byte[] jsonarrayToBytes(JSONArray ja, boolean pretty) throws MXException {
				ByteArrayOutputStream bo = null;
				try {
					bo = new ByteArrayOutputStream();
					if (pretty) {
						ja.serialize(bo,pretty);
					}else {
						ja.serialize(bo);
					}
					return bo.toByteArray();
				} catch (Exception e1) {
					throw new MXSystemException("iface","mbojsonerror", e1);
				} finally {
					if (bo != null) {
						try {
							bo.close();
						} catch (IOException e) {
							getLogger().warn(e.getMessage(), e);
						}
					}
				}
			}
			

			/**
			 * Convert an byte representation of a JSONObject to a JSONObject
			 * @param data
			 * @return
			 * @throws MXException
			 */
			public static JSONObject bytesToJSONObject(byte[] data) throws MXException {
			    JSONArtifact ja = bytesToJSON(data);
			    // A top-level array is rejected with expectedobjgotarray.
			    if (!(ja instanceof JSONObject)) {
			    	throw new MXApplicationException("oslc","expectedobjgotarray");
			    }
			    return (JSONObject)ja;
			}
			
			/**
			 * Convert an byte representation of an ordered JSONObject to an ordered JSONObject
			 * @param data
			 * @return
			 * @throws MXException
			 */
			public static OrderedJSONObject bytesToOrderedJSONObject(byte[] data) throws MXException {
			    JSONArtifact ja = bytesToOrderedJSON(data);
			    if (!(ja instanceof OrderedJSONObject)) {
			    	throw new MXApplicationException("oslc","expectedobjgotarray");
			    }
			    return (OrderedJSONObject)ja;
			}
			
			/**
			 * Convert an byte representation of a JSONArray to JSONArray
			 * @param data
			 * @return
			 * @throws MXException
			 */
			public static JSONArray bytesToJSONArray(byte[] data) throws MXException {
			    JSONArtifact ja = bytesToJSON(data);
			    if (!(ja instanceof JSONArray)) {
			    	throw new MXApplicationException("oslc","expectedarraygotobj");
			    }
			    return (JSONArray)ja;
			}
			
			/**
			 * Take in a byte[] and use to parse into JSONArtifact (JSONObject/JSONArray)
			 * @param data
			 * @return
			 * @throws MXException
			 */
			public static JSONArtifact bytesToJSON(byte[] data) throws MXException {
				ByteArrayInputStream bi = null;
				try {
					bi = new ByteArrayInputStream(data);
				    JSONArtifact jsonData = JSON.parse(bi);
				    return jsonData;
				} catch (Exception e1) {
					throw new MXSystemException("iface","mbojsonerror", e1);
				} finally {
					if (bi != null) {
						try {
							bi.close();
						} catch (IOException e) {
							getLogger().warn(e.getMessage(), e);
						}
					}
				}
			}

			/**
			 * Convert a byte[] to ordered json
			 * 
			 * @param data
			 * @return
			 * @throws MXException
			 */
			public static JSONArtifact bytesToOrderedJSON(byte[] data) throws MXException {
				ByteArrayInputStream bi = null;
				try {
					bi = new ByteArrayInputStream(data);
				    // The true flag asks the parser for ordered objects, which
				    // bytesToOrderedJSONObject relies on.
				    JSONArtifact jsonData = JSON.parse(bi, true);
				    return jsonData;
				} catch (Exception e1) {
					throw new MXSystemException("iface","mbojsonerror", e1);
				} finally {
					if (bi != null) {
						try {
							bi.close();
						} catch (IOException e) {
							getLogger().warn(e.getMessage(), e);
						}
					}
				}
			}
			
			/**
			 * Returns the public oslc web application URL, ending with a slash. The current integration context
			 * may ask for a relative uri, give the public uri or name the property holding it.
			 * 
			 * @return
			 * @throws MXException if no URL is configured
			 */
		    public static String getOslcWebAppURL() throws MXException {
		    	String oslcwebappURL = null;
		    	String propName = "mxe.oslc.webappurl";
		    	boolean relativeUri = false;
		    	try {
		    		// The order of precedence is: relativeuri=1 returns the bare "oslc/" at once;
		    		// then a publicuri value; then a publicuriprop naming which server property to
		    		// read; else mxe.oslc.webappurl.
		    		if (IntegrationContext.getCurrentContext() != null) {
		    			if ("1".equals(IntegrationContext.getCurrentContext().getProperty("relativeuri"))){
			    			return "oslc/";
		    			}
		    			//check override for use
			    		if (IntegrationContext.getCurrentContext().getProperty("publicuri") != null) {
			    			oslcwebappURL = IntegrationContext.getCurrentContext().getStringProperty("publicuri");
			    		}else if (IntegrationContext.getCurrentContext().getProperty("publicuriprop") != null) {
			    			propName = IntegrationContext.getCurrentContext().getStringProperty("publicuriprop");
			    		}
			    	}
			    	if (oslcwebappURL == null) {
			    		oslcwebappURL = MXServer.getMXServer().getProperty(propName);
			    	}
		    	} catch (RemoteException re) {
		    		throw new MXApplicationException("system","unknowerror");
		    	}
		    	if (oslcwebappURL == null || oslcwebappURL.equals("")) {
		    		throw new MXApplicationException("oslc","puburinotspecified", new String[] {"mxe.oslc.webappurl"});
		    	}else {
		    		// A trailing '/' is ensured so callers can append path parts directly.
		    		oslcwebappURL = oslcwebappURL.endsWith("/") ? oslcwebappURL : oslcwebappURL+"/";
		    	}
		    	return oslcwebappURL;
		    }
		    
		    /**
		     * Replace the part of an URI up to and including /oslc/ with the public oslc web application URL
		     * 
		     * @param uri
		     * @return
		     * @throws MXException
		     */
		    public static String transformURIWithPublicURI(String uri) throws MXException {
		    	int i = uri.indexOf("/oslc/");
		    	// A "/oslc/" that is absent or at position 0 leaves the URI as it is. Otherwise
		    	// everything up to and including it is replaced, so ".../maximo/oslc/os/mxasset"
		    	// becomes the web app URL followed by "os/mxasset".
		    	if (i <= 0) {
		    		return uri;
		    	}
		    	String uriPart = uri.substring(i+"/oslc/".length());
		    	return (OslcUtils.getOslcWebAppURL()+uriPart);
		    }		    
		    
		    /**
		     * Convert an URI in string to an namespace qualified QName (legacy code)
		     * 
		     * @param resourceTypeURI
		     * @return
		     */
		    public static QName getResourceTypeAsQName(String resourceTypeURI) {
		    	int hashInd = resourceTypeURI.lastIndexOf('#');
		    	int slashInd = resourceTypeURI.lastIndexOf('/');
		    	// The split is at whichever of the last '#' or '/' comes later, and that character
		    	// stays in the namespace: "x/ns#Type" gives ("x/ns#", "Type"). With neither
		    	// character, the namespace is empty and the local part is the whole string.
		    	int splitInd = slashInd;
		    	if (hashInd > slashInd) {
		    		splitInd = hashInd;
		    	}
		    	return new QName(resourceTypeURI.substring(0,splitInd+1), resourceTypeURI.substring(splitInd+1));
		    }
		    
		    /**
		     * Generate a key/value map from mbo values for attributes corresponding to a key map of main:src attribute names
		     * 
		     * @param keyMap
		     * @param mbo
		     * @return
		     * @throws MXException
		     * @throws RemoteException
		     */
		    public static Map<String,Object> getKeyValueMap(Map<String, String> keyMap, MboRemote mbo) throws MXException, RemoteException {
		    	Set<Map.Entry<String,String>> set = keyMap.entrySet();
		    	//use treemap to preserve order of sequence of key tokens
		    	Map<String,Object> keyValueMap = new TreeMap<String,Object>();
		    	
		    	// Entries come out in ascending order of target key name, whatever order keyMap
		    	// iterates in. So the same keys always produce the same token in
		    	// generateURITokenFromKeyValueMap.
		    	for (Map.Entry<String, String> entry:set) {
		    		String targetKey = entry.getKey();
		    		String srcAttr = entry.getValue();
					MboValueInfo mboValueInfo = mbo.getThisMboSet().getMboSetInfo().getMboValueInfo(srcAttr);
					Object value = getAttributeValue(mboValueInfo, mbo);
					keyValueMap.put(targetKey, value);
		    	}
		    	return keyValueMap;
		    }
		    
		    /**
		     * Return a value which is stripped of any locale sensitive format, and therefore appropriate for use in scenarios like
		     * matching uri token key or generation of the local id json member.
		     * @param mboValueInfo
		     * @param mbo
		     * @return
		     * @throws RemoteException
		     * @throws MXException
		     */
		    public static String getLocaleInsensitiveValue(MboValueInfo mboValueInfo, MboRemote mbo) throws RemoteException, MXException {
		        int maxType = mboValueInfo.getTypeAsInt();
		        
	        	if (mbo.isNull(mboValueInfo.getAttributeName())) {
	    			return null;
		        }
	        	
	        	String value = null;
		        // Numbers use Java's own text, so 5 in a decimal attribute gives "5.0", and dates
		        // use ConversionUtil's format. The result is therefore the same whatever the
		        // user's locale.
		        if (maxType == 9 || maxType == 8 || maxType == 10 || maxType == 11) {
		        	value = String.valueOf(mbo.getDouble(mboValueInfo.getAttributeName()));
		        }else if (maxType == 6 || maxType == 7 || maxType == 19) {
		        	value = String.valueOf(mbo.getLong(mboValueInfo.getAttributeName()));
		        }else if (maxType == 3 || maxType == 4 || maxType == 5) {
		        	Date rawData = mbo.getDate(mboValueInfo.getAttributeName());
		        	value = ConversionUtil.dateToString(rawData);
		        }else {
		        	value = mbo.getString(mboValueInfo.getAttributeName());
		        }
		        return value;
		    }
		    
		    /**
		     * Generate object representing value of an mbo, based on datatype
		     * @param mboValueInfo
		     * @param mbo
		     * @return
		     * @throws RemoteException
		     * @throws MXException
		     */
		    public static Object getAttributeValue(MboValueInfo mboValueInfo, MboRemote mbo) throws RemoteException, MXException {
		        int maxType = mboValueInfo.getTypeAsInt();
		        
	        	if (mbo.isNull(mboValueInfo.getAttributeName())) {
	    			return null;
		        }
	        	
		        // This returns a Double, Long or Date according to the type, else the string, and
		        // null for a null value.
		        if (maxType == 9 || maxType == 8 || maxType == 10 || maxType == 11) {
		        	return mbo.getDouble(mboValueInfo.getAttributeName());
		        }else if (maxType == 6 || maxType == 7 || maxType == 19) {
		        	return mbo.getLong(mboValueInfo.getAttributeName());
		        }else if (maxType == 3 || maxType == 4 || maxType == 5) {
		        	return mbo.getDate(mboValueInfo.getAttributeName());
		        }
		        return mbo.getString(mboValueInfo.getAttributeName());
		    }
		    
		    
		    /**
		     * Returns the configured oslc base uri, i.e. http(s)://host:port/oslc
		     * 
		     * @return
		     * @throws RemoteException
		     */
		    public static String getOslcBaseURI() throws RemoteException {
		    	return MXServer.getMXServer().getProperty("mxe.oslc.baseuri");
		    }
		    
		    /**
		     * Key/value url encoded token
		     * @param map
		     * @return
		     * @throws MXException
		     */
		    public static String generateURITokenFromKeyValueMap(Map<String,Object> map) throws MXException {
		    	Set<Map.Entry<String,Object>> set = map.entrySet();
		    	StringBuffer buf = new StringBuffer();
		    	for (Map.Entry<String, Object> entry:set) {
		    		Object value = entry.getValue();
		    		
		    		if (value instanceof Date) {
		    			value = ConversionUtil.dateToString((Date)value);
		    		}
		    		buf.append(entry.getKey()+"="+value+"&");
		    	}
		    	String s = buf.toString();
		    	// This drops the final '&'. An empty map leaves an empty string, and this
		    	// substring then throws.
		    	s = s.substring(0, s.length()-1);
		    	String data = null;
		    	try {
					// The whole joined string is encoded, separators included. {a=1, b=x y} gives
					// "a%3D1%26b%3Dx+y", one opaque token rather than separate query parameters.
					data = URLEncoder.encode(s, "utf-8");
				} catch (UnsupportedEncodingException use) {
					throw new MXApplicationException("oslc","unsupportedencoding", use);
				}
		    	return data;
		    }
		    
		    /**
		     * Writes a model out as a byte array in RDF/XML format.
		     * @param rdfModel Jena RDF Model to write out
		     * @return a byte array of the RDF/XML representation
		     */
		    public static byte[] modelToBytes(Model rdfModel) {
		    	ByteArrayOutputStream out = new ByteArrayOutputStream();
		        rdfModel.write(out, "RDF/XML-ABBREV");
		        byte[] resourceRep = out.toByteArray();
		        return resourceRep;
		    }
		    
		    /**
		     * Reads a byte array containing an RDF/XML formatted resource model and returns
		     * it as a in memory Jena Model.
		     * @param resourceBytes byte array of RDF/XML resouce shape
		     * @return Jena Model
		     */
		    public static Model bytesToModel(byte[] resourceBytes) {
		        Model oslcModel = ModelFactory.createDefaultModel();
		        oslcModel = oslcModel.read(new ByteArrayInputStream(resourceBytes), null);
		        return oslcModel;    	
		    }
		    
		    /**
		     * Returns the unique id of the mbo as the resource identifier
		     * 
		     * @param mbo
		     * @return
		     * @throws RemoteException
		     * @throws MXException
		     */
		    public static String generateIdFromMboId(MboRemote mbo) throws RemoteException, MXException {
		        return String.valueOf(mbo.getUniqueIDValue());
		    }

		    /**
		     * Takes an encoded resource identifier and returns the recovered value of the primary key
		     * @param encodedId mbo id which has been encoded as base64 using url compatible alphabet
		     * @return string representing a single token key identity query
		     * @throws MXException
		     */
		    public static String recoverResourceId(String encodedId) throws MXException {
		    	try {
					// This reverses the URL-safe swaps of encodeResourceId: '-' back to '=', '_'
					// to '+' and '~' to '/'. The two mappings must stay exact inverses or stored
					// ids stop decoding. For example "YWI-" becomes "YWI=", which decodes to "ab".
					encodedId = encodedId.replace('-', '=');
			    	encodedId = encodedId.replace('_', '+');
			    	encodedId = encodedId.replace('~', '/');
			    	
				    byte[] data = DatatypeConverter.parseBase64Binary(encodedId);

				    return new String(data, "utf-8");
				} catch (UnsupportedEncodingException use) {
					throw new MXApplicationException("oslc","unsupportedencoding", use);
				}
		    }
		    
		    /**
		     * Accepts the recovered identifier and split into tokens. if any of the token contains a "sp" token, then need to substitute it with a /
		     * 
		     * @param recoveredId
		     * @return
		     * @throws MXException
		     */
		    public static List<String> tokenizeResourceId(String recoveredId) throws MXException {
		    	// The reverse of the key encoding in getLocalResourceId. The id is split on the
		    	// real separators first, then each quoted "sp" marker turns back into '/', so
		    	// P/A"sp"B yields [P, A/B]. String.split drops trailing empty tokens, so an empty
		    	// last key value is lost from the list.
		    	String[] tokens = recoveredId.split("/");
		    	List<String> tokenList = new ArrayList<String>();
		    	for (String token:tokens) {
		    		if (token.contains(KEY_SEP_ENCODETOKEN)) {
		    			token = token.replaceAll(KEY_SEP_ENCODETOKEN, "/");
		    		}
		    		tokenList.add(token);
		    	}
		    	return tokenList;
		    }

		    /**
		     * Generates an encoded representation of a resource id for use in the URI
		     * @param clearTextId
		     * @return
		     * @throws MXException
		     */
		    public static String encodeResourceId(String clearTextId) throws RemoteException, MXException {
		        try {
					// The UTF-8 bytes are base64 encoded, then '=', '+' and '/' are swapped for
					// '-', '_' and '~' so the id can sit in a path segment. "ab" encodes as "YWI="
					// and is returned as "YWI-".
					String data = DatatypeConverter.printBase64Binary(clearTextId.getBytes("utf-8"));
			        //make the base64 characters url safe
			        data = data.replace('=', '-');
			        data = data.replace('+', '_');
			        data = data.replace('/', '~');
			        
			        return data;            
				} catch (UnsupportedEncodingException use) {
					throw new MXApplicationException("oslc","unsupportedencoding", use);
				}
		    }
		    
		    /**
		     * Given a encoded resource id, recovers MBO from the target set 
		     * 
		     * @param encodedId
		     * @param mboSet
		     * @return
		     * @throws MXException
		     * @throws RemoteException
		     */
		    public static Mbo recoverResource(String encodedId, MboSet mboSet) throws MXException, RemoteException {
		    	// encodedId must be the decimal unique id of the mbo. Any other text throws
		    	// NumberFormatException.
		    	return (Mbo)mboSet.getMboForUniqueId(Long.parseLong(encodedId));
		    }
		    
		    /**
		     * Performs a mbo record lookup by key value
		     * 
		     * @param map
		     * @param mboSet
		     * @return
		     * @throws MXException
		     * @throws RemoteException
		     */
		    public static Mbo recoverResource(Map<String, String> map, MboSet mboSet) throws MXException, RemoteException {
		    	Set<Map.Entry<String,String>> set = map.entrySet();
		    	// Exact-match qbe is used so each key value must match whole. The first matching
		    	// row, or null, is returned.
		    	mboSet.setQbeExactMatch(true);
		    	for (Map.Entry<String, String> entry:set) {
		    		mboSet.setQbe(entry.getKey(), entry.getValue());
		    	}
		    	return (Mbo)mboSet.moveFirst();
		    }
		    
		    /**
		     * Generate the link URI for a resource of an object structure
		     * @param oslcBaseURI
		     * @param osName
		     * @param id
		     * @return
		     */
		    public static String getLinkURIFor(String oslcBaseURI, String osName, String id) {
		        // oslcBaseURI must end with '/'. The object structure name is lowercased.
		        return oslcBaseURI + osName.toLowerCase() + '/' + id;
		    }

		    /**
		     * Perform inplace resolution of an uri expression, getting value as
		     * any parametetr between { and }
		     * 
		     * @param uriExp
		     * @return
		     * @throws RemoteException 
		     * @throws MXException 
		     */
			public static String resolveURIExpression(String uriExp, MboRemote mbo) throws RemoteException, MXException {
				if (uriExp == null) {
					return null;
				}
				StringBuffer sb = new StringBuffer();
				String copyUriExp = uriExp;
				for (int i=0; i<uriExp.length();i++) {
					char c = uriExp.charAt(i);
					// A '{' starts a new buffer, so with nested braces only the innermost name is
					// read.
					if (c == '{'){
						sb = new StringBuffer();
					}
					
					if (sb != null) {
						sb.append(c);
					}
					
					if (c == '}' && sb != null) {
						//strip the surrounding braces
						String qvarName = sb.substring(1, sb.length()-1);
						String varValue = null;
						sb = null;
						// The supported names are prop:<server property> and attr:<attribute>.
						// Other names, and names whose value is null, stay in the text unchanged.
						if (qvarName.startsWith("prop:")) {
							String varName = qvarName.substring("prop:".length());
							varValue = MXServer.getMXServer().getProperty(varName);
						}else if (qvarName.startsWith("attr:")){
							String attributeName = qvarName.substring("attr:".length());
							MboValueInfo mboValueInfo = getMboMboValueInfoForAttribute(mbo.getThisMboSet(), attributeName);
							// Numeric attributes are read with getLong, so their text carries no
							// locale formatting.
							if (mboValueInfo.isNumeric()) {
								long val = mbo.getLong(attributeName);
								varValue = String.valueOf(val);
							}else {
								varValue = mbo.getString(attributeName);
							}
						}
						if (varValue != null) {
							// Every occurrence of the placeholder is replaced, so
							// "wo/{attr:wonum}" with wonum 1001 becomes "wo/1001".
							copyUriExp = copyUriExp.replace("{"+qvarName+"}", varValue);
						}
					}
				}
				return copyUriExp;
			}

			/**
			 * Retrieve the mbo value info of an attribute, resolving dotted relationship paths through the zombie mbo.
			 * 
			 * @param mboSet
			 * @param attributeName
			 * @return
			 * @throws MXException
			 * @throws RemoteException
			 */
		    public static MboValueInfo getMboMboValueInfoForAttribute(MboSetRemote mboSet, String attributeName) throws MXException, RemoteException {
	        	MboSetRemote ms = null;
	        	try {
		        	MboValueInfo mboValueInfo = null;
		        	//strip a leading colon
		        	if (attributeName.startsWith(":")) {
		        		attributeName = attributeName.substring(1);
		        	}
		            int index = attributeName.indexOf('.');
		            if (index != -1) {
		            	// Relations are followed on the zombie, so no real row is needed.
		            	// "asset.location.description" recurses through ASSET, then LOCATION, to
		            	// description. Each related set is closed after the recursive call
		            	// returns.
		            	ms = mboSet.getZombie().getMboSet(attributeName.substring(0, index).toUpperCase());
		            	attributeName = attributeName.substring(index + 1);
		                return getMboMboValueInfoForAttribute(ms, attributeName);
		            }
		            
		        	mboValueInfo = mboSet.getMboSetInfo().getMboValueInfo(attributeName);
		            return mboValueInfo;
	        	}finally {
	        		if (ms != null) {
	        			ms.close();
	        		}
	        	}
		    }

		    /**
		     * Retrieve the mbo value of an attribute, resolving dotted relationship paths through the related mbos
		     * (the zombie of the related set if the mbo itself is a zombie).
		     * 
		     * @param mbo
		     * @param attributeName
		     * @return
		     * @throws MXException
		     * @throws RemoteException
		     */
		    public static MboValue getMboMboValueForAttribute(MboRemote mbo, String attributeName) throws MXException, RemoteException {
	        	MboSetRemote ms = null;
	        	try {
		            MboValue mboValue = null;
		            //strip a leading colon
		            if (attributeName.startsWith(":")) {
		            	attributeName = attributeName.substring(1);
		            }
		            int index = attributeName.indexOf('.');
		            if (index != -1) {
		            	//don't go to zombie for actual value
		            	ms = mbo.getMboSet(attributeName.substring(0, index).toUpperCase());
		            	MboRemote childMbo = null;
		            	// A zombie mbo follows the related set's zombie. A real mbo uses the first
		            	// related row, and null is returned when there is none.
		            	if (mbo.isZombie()) {
		            		childMbo = ms.getZombie();
		            	}else {
		            		childMbo = ms.getMbo(0);
		            	}
		                if (childMbo == null) {
		                	return null;//no related mbo
		                }
		                attributeName = attributeName.substring(index + 1);
		                return getMboMboValueForAttribute(childMbo, attributeName);
		            }
		            
		            mboValue = ((Mbo)mbo).getMboValue(attributeName);
		            return mboValue;
	        	}finally {
	        		if (ms != null) {
	        			ms.close();
	        		}
	        	}
		    }

			/**
			 * Returns the properties of the stored shape document of a resource type
			 * 
			 * @param resourceType
			 * @return
			 * @throws MXException
			 * @throws RemoteException
			 */
			public static Map<String, PropertyInfo> getQueryPropertyList(String resourceType, UserInfo userInfo) throws MXException, RemoteException {
				Resource res = getStoredShape(resourceType, userInfo);
				if (res == null) {
					return null;
				}
				
				ShapeRDFParser shapeRDFParser = null;
				try {
					shapeRDFParser = new ShapeRDFParser(res);
				} catch (InvalidRulePropertyException e) {
					String[] params = { e.getRuleProperty() };
					throw new MXApplicationException("oslc", "invalidruleprop", params);
				}
				return shapeRDFParser.getProperties();
			}
			
			/**
			 * Returns set of rules to follow for identifying an instance of the corresponding resource type
			 * 
			 * @param resourceType
			 * @param userInfo
			 * @return
			 * @throws MXException
			 * @throws RemoteException
			 */
			public static List<List<RulePropertyInfo>> getIdentificationRules(String resourceType, UserInfo userInfo) throws MXException, RemoteException {
				Resource res = getStoredShape(resourceType, userInfo);
				if (res == null) {
					return null;
				}
				
				ShapeRDFParser shapeRDFParser = null;
				try {
					shapeRDFParser = new ShapeRDFParser(res);
				} catch (InvalidRulePropertyException e) {
					String[] params = { e.getRuleProperty() };
					throw new MXApplicationException("oslc", "invalidruleprop", params);
				}
				return shapeRDFParser.getIdentificationRules();
			}
			
			/**
			 * Parses the shape document stored for a resource type in OSLCRESOURCETYPES and returns the
			 * Jena Resource that has oslc:property statements, or null if there is none.
			 * 
			 * @param resourceType
			 * @param userInfo
			 * @return
			 * @throws MXException
			 * @throws RemoteException
			 */
			public static Resource getStoredShape(String resourceType, UserInfo userInfo) throws MXException, RemoteException {
				String s = null;
				MboSetRemote mboSet = null;
				try {
					mboSet = (MboSetRemote) MXServer.getMXServer().getMboSet("OSLCRESOURCETYPES", userInfo);
					mboSet.setQbeExactMatch(true);
					mboSet.setQbe("resourcetype", resourceType);
					// reset runs the query with the qbe just set, and the first matching row is
					// used.
					mboSet.reset();
					MboRemote mbo = (MboRemote) mboSet.moveFirst();
					if (mbo == null || mbo.isNull("shapedoc")) {
						return null;
					}
					s = mbo.getString("shapedoc");
					byte[] rdfDoc = s.getBytes("utf-8");
					Model model = RDFUtil.bytesToModel(rdfDoc);
					// The shape is the first resource that carries an oslc:property statement, and
					// null when none does.
					ResIterator resItr = model.listResourcesWithProperty(new PropertyImpl(Constants.OSLC_NS.getURI(),
							"property"));
					if (!resItr.hasNext()) {
						return null;
					}
					return resItr.next();
					
				} catch (UnsupportedEncodingException re) {
					throw new MXApplicationException("system", "major");
				} finally {
					if (mboSet != null) {
						mboSet.close();
					}
				}
			}
			
			/**
			 * Returns the registry query endpoint property
			 * 
			 * @return
			 * @throws RemoteException 
			 */
			public static String getRegistryEndpoint() throws RemoteException {
				return MXServer.getMXServer().getProperty("mxe.oslc.prqueryep");
			}
			
			public static String getRegistryQueryBaseURI(String registryURI, byte[] resourceBytes) {
				Model model = bytesToModel(resourceBytes);

				Resource res = model.getResource(registryURI);

				StmtIterator svcStmtItr = res.listProperties(new PropertyImpl(OslcConstants.OSLC_NS.getURI(),
						"service"));

				Property queryCapabilityProp = new PropertyImpl(OslcConstants.OSLC_NS.getURI(),
						"queryCapability");

				// Only the first service and its first query capability are read. Null is returned
				// when either is missing.
				if (svcStmtItr != null && svcStmtItr.hasNext()) {
					//only the first service is used
					Statement stmt = svcStmtItr.next();
					Resource serviceRes = stmt.getResource();
					
					Statement domainStmt = serviceRes.getProperty(new PropertyImpl(OslcConstants.OSLC_NS.getURI(), "domain"));
					domainStmt.getResource().getURI();
					
					StmtIterator qcStmtItr = serviceRes.listProperties(queryCapabilityProp);

					if (qcStmtItr != null && qcStmtItr.hasNext()) {
						Statement qcStmt = qcStmtItr.next();
						Resource qcRes = qcStmt.getResource();
						Statement queryBaseStmt = qcRes.getProperty(new PropertyImpl(OslcConstants.OSLC_NS.getURI(),
								"queryBase"));
						String qcURI = queryBaseStmt.getResource().getURI();
						return qcURI;
					}
				}
				return null;
			}


			public static String dateTimeToString(Date d, Locale l, TimeZone tz) {
				// Language-specific settings win: for "en", setting.DISPLAYDATE_EN is read before
				// setting.DISPLAYDATE.
				String dateFormat = getSettingProp("setting.DISPLAYDATE", l.getLanguage());
		        String timeFormat = getSettingProp("setting.DISPLAYTIME", l.getLanguage());
		        
		        // Without a setting, the locale's SHORT date and MEDIUM time patterns from the JDK
		        // are used, joined by a space.
		        if (dateFormat == null || dateFormat.equals("")){
		        	dateFormat = ((SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT, l)).toPattern();
		        }
		        
		        if (timeFormat == null || timeFormat.equals("")){
		        	timeFormat = ((SimpleDateFormat)DateFormat.getTimeInstance(DateFormat.MEDIUM, l)).toPattern();
		        }
		        
		        SimpleDateFormat df = new SimpleDateFormat(dateFormat+" "+timeFormat, l);
		        df.setTimeZone(tz);
		        return df.format(d);
       
			}

			/**
			 * get maximo config property with language extension
			 * @param propName
			 * @param lang
			 * @return
			 */
			private static String getSettingProp(String propName, String lang) {
		        if (lang != null && !lang.equals("")) {
		            String langKey = propName + "_" + lang.toUpperCase();
		            String propValue = MicUtil.getProperty(langKey);
		            // A blank language-specific value falls through to the plain property.
		            if (propValue != null && propValue.trim().length() > 0) {
		                return propValue;
		            }
		        }
		        return MicUtil.getProperty(propName);
		    }
			
			/**
			 * Return localized time
			 * @param d
			 * @param l
			 * @return
			 */
			public static String timeToString(Date d, Locale l) {
		        String timeFormat = getSettingProp("setting.DISPLAYTIME", l.getLanguage());
		        
		        if (timeFormat == null || timeFormat.equals("")){
		        	timeFormat = ((SimpleDateFormat)DateFormat.getTimeInstance(DateFormat.SHORT, l)).toPattern();
		        }
		        
		        SimpleDateFormat df = new SimpleDateFormat(timeFormat, l);
		        // This formats in the JVM default time zone, not the user's. The fallback pattern
		        // here is the SHORT time style.
		        df.setTimeZone(TimeZone.getDefault());
		        return df.format(d);

			}
			
			/**
			 * Retrieve the MXLogger
			 * @return
			 */
			public static MXLogger getLogger() {
				return MXLoggerFactory.getLogger("maximo.oslc");
			}
			
			public static void fileVirusScanner(String fileName, InputStream in) throws RemoteException, MXException {
				String isVirusScanEnabled = MXServer.getMXServer().getProperty("mxe.doclink.isVirusScanEnabled");
				// Scanning only runs when the property is "true", ignoring case. Otherwise the
				// method returns without scanning.
				if (isVirusScanEnabled != null && isVirusScanEnabled.equalsIgnoreCase("true")) { 
					Object[] parms = new Object[1];
					parms[0] = fileName;
					String virusScannerServer = MXServer.getMXServer().getProperty("mxe.doclink.VirusScannerIPAddress");
					String portNumber =  MXServer.getMXServer().getProperty("mxe.doclink.VirusScannerPort");
					int portNum = 0;
					// A missing port leaves 0 and a non-numeric port throws. Both are reported as
					// virusscannernotconfigured.
					if(! (portNumber == null || portNumber.equals("")) ){
						try{
							portNum = Integer.parseInt(portNumber);	
						} catch(NumberFormatException nfe) { 
							getLogger().debug("Port Number is incorrect");
							throw new MXApplicationException("doclink", "virusscannernotconfigured", parms);  
						} 
					}
					if(virusScannerServer == null || portNum == 0){
						getLogger().debug("No Virus Scanning Performed - incorrect port number (or) virus scanner server name is incorrect");
						throw new MXApplicationException("doclink", "virusscannernotconfigured", parms);  	    		
					}
					
					AVScannerResult result = null;
					try {
						getLogger().debug("Calling Antivirus scanner...");
						AVScanner scanner = new AVScannerICAP(virusScannerServer, portNum);
						result = scanner.scan(in);
						
					} catch (ConfigException ce) { 
						getLogger().debug("Error in connecting to  Virus Scanner");
						throw new MXApplicationException("doclink", "virusscannernotconfigured", parms);
					}catch (AVScannerException ae) { 
						getLogger().debug("Error in configuring Virus Scanner");
						throw new MXApplicationException("doclink", "virusscannernotconfigured", parms);
					} 
					// Scanner-side failures and a missing license are all reported as
					// virusscannernotconfigured. Only a completed scan with a non-OK status
					// rejects the file with fileaffectedwithvirus.
					if (!result.getServerStatus().equals(GenericClientResponse.STATUS_CODES.SUCCEED)) { 
						getLogger().debug("Scanning error-"+result.getServerStatus());
						getLogger().debug("Virus Scanner is not properly Configured. Please check the Virus scanner settings");
						throw new MXApplicationException("doclink", "virusscannernotconfigured", parms); 			    	
					}
					else{ 
						if (!result.getStatus().equals(AVScannerResult.STATUS.OK)) { 
							if (result.getStatus().equals(AVScannerResult.STATUS.NO_LICENSE)) {
								getLogger().debug("Licene is not installed or expired for Virus Scanner");
								throw new MXApplicationException("doclink", "virusscannernotconfigured", parms);               
							}
							getLogger().debug("File- "+fileName+" is scanned using virus scanner. MALICIOUS CODE FOUND. FILE REJECTED ");
							throw new MXApplicationException("doclink", "fileaffectedwithvirus", parms);              
						} 									
						else {
							if (getLogger().isDebugEnabled()) {
								getLogger().debug("File- "+fileName+" is scanned for virus. NO MALICIOUS CODE FOUND");
							}
								try { 
									// Violation and infection details are only logged, and a
									// parsing failure here does not reject the file.
									List<Violation> violations = result.getViolationsFound();
									if (violations != null) { 
										for (int i=0; i < violations.size(); i++) {
											Violation violation = violations.get(i);
											getLogger().debug(violation.getViolationType());
										}
									}
									Infection infection = result.getInfectionFound();
									if (infection != null) {
										getLogger().debug(infection.getThreat());
									}
								} catch (ParsingException pe){
									getLogger().debug("Error in parsing Virus Scanner output ");
								}
						} 											
					}
				}
			}
			
			/**
			 * Performs url encoding
			 * 
			 * @param token
			 * @param pathToken If the token is intended to be part of the URI, then enable the use of %20 for path tokens
			 * @return
			 * @throws MXException
			 */
			public static String encode(String token, boolean pathToken) throws MXException{
				try {
					if(token == null)
						return null;
					// URLEncoder turns spaces into '+' and a literal '+' into "%2B", so the later
					// '+' swap only touches spaces. "a b+c" becomes "a+b%2Bc", or "a%20b%2Bc" for
					// a path token.
					token = URLEncoder.encode(token, "UTF-8");
					//only path tokens get %20 for spaces
					if (pathToken) {
						token = token.replace("+", "%20");
					}
					return token;
				} catch (UnsupportedEncodingException ex){
						throw new MXApplicationException("iface", "url_encoding_error", ex);
				}
			}
			
			/**
			 * Generates a simple unique id string for caching stuff in the oslcchildcache
			 * @param osName
			 * @return
			 */
			public static String generateESID(String osName) {
				return osName.toLowerCase()+"_"+random.nextInt(99999);
			}
			
			/**
			 * Generates a combination of random integer attached as string
			 * 
			 * @return
			 */
			public static String generateRandomID() {
				return ""+random.nextInt(99999);
			}
			
			/**
			 * Check that the file/attachment is an allowed type of content that the server is configured to support.
			 * 
			 * @param fileName
			 * @throws MXException
			 * @throws RemoteException
			 */
			public static void validateAttachmentExt(String fileName) throws MXException, RemoteException {
				Set<String> allowedExtsSet = null;
				String[] allowedExts = null;
				 String allowedExtentions = MXServer.getMXServer().getProperty("mxe.doclink.doctypes.allowedFileExtensions");
			        if(allowedExtentions != null) {
			            // The list is split only when a comma appears past position 0. Entries are
			            // lowercased but not trimmed, so "pdf, doc" allows "pdf" and " doc".
			            if (allowedExtentions.trim().length() > 0 && allowedExtentions.indexOf(',') > 0) {
			                allowedExts = allowedExtentions.split(",");
			            }
			            else {
			                allowedExts = new String[] {allowedExtentions};
			            }
			        	allowedExtsSet = new HashSet<String>();
			        	 for( String s:allowedExts) {
			        		 allowedExtsSet.add(s.toLowerCase());
			        	 }
			        }
			        
			        String fileExtension ="";
			        boolean isAllowedtype = false;
			        // Only the text after the last '.' counts, so "report.final.PDF" gives "pdf".
			        if (fileName.lastIndexOf(".")!=-1) { 
			        	//ignore if no "."
			        	fileExtension = fileName.substring(fileName.lastIndexOf(".")+1).toLowerCase();
			        }
			                      
			        if(fileExtension.equals("")) {
			            isAllowedtype = true;
			        }
			        else {
			        		isAllowedtype = (allowedExtsSet==null)?true:allowedExtsSet.contains(fileExtension.toLowerCase());    
			        }
			        // No extension, or no configured list, means allowed. A file named exactly
			        // "unknown" passes regardless.
			        if( !isAllowedtype && ! fileName.equals("unknown")){
			        	Object param[] = new Object[2];
			    		param[0] =fileExtension;
			    		param[1] = MXServer.getMXServer().getProperty("mxe.doclink.doctypes.allowedFileExtensions");
			    		throw new MXApplicationException("doclink", "errordoclinkinvalidextension", param);
			        }
			}
			
			
			/**
			 * Method to translate a qbe filter json to an OSLC where clause.
			 * The qbewhere member of the json looks like:
			 * {"WORKORDER.WONUM":{"operator":"=","value":"12313"},"WORKORDER.STATUS":{"operator":"!=","value":"CLOSE"}}
			 * 
			 * @param osName
			 * @param jo
			 * @param userInfo
			 * @return
			 * @throws MXException
			 * @throws RemoteException
			 */
			public static String generateOslcQueryFromQbeJSON(String osName, JSONObject jo, UserInfo userInfo) throws MXException, RemoteException {
				MosInfo mosInfo = ObjectStructureCache.getInstance().getMosInfo(osName);
				String objectName = mosInfo.getPrimaryMosDetailInfo().getObjectName();
				MboSetRemote msr = (MboSetRemote)MXServer.getMXServer().getMboSet(objectName, userInfo);
				StringBuilder strb = new StringBuilder();
				JSONObject qbewhere = (JSONObject)jo.get("qbewhere");
				Set<Map.Entry<String, Object>> set = qbewhere.entrySet();
				for (Map.Entry<String, Object> entry:set) {
					String keyAttr = entry.getKey().toLowerCase();
					Object objValue = entry.getValue();
					getMboMboValueInfoForAttribute(msr, keyAttr);
					if (objValue instanceof JSONObject) {
						String op = (String)((JSONObject) objValue).get("operator");
						
						if (((JSONObject) objValue).containsKey("value")) {
							String value = (String)((JSONObject) objValue).get("value");
							// A single value becomes attr op "value", with " and " between terms.
							// {"wonum":{"operator":"=","value":"1001"}} gives wonum="1001".
							strb.append(strb.length() > 0 ? " and "+keyAttr+op+"\""+value+"\"":keyAttr+op+"\""+value+"\"");
						}else if (((JSONObject) objValue).containsKey("valueset")) {
							
							JSONArray ja = (JSONArray)((JSONObject) objValue).get("valueset");
							
							if (op.equals("in")) {
								// In lists keep each value quoted, as in status in ["A","B"].
								// deleteCharAt then drops the comma after the last value.
								strb.append(strb.length() > 0 ? " and "+keyAttr+" "+op+" [":keyAttr+" "+op+" [");
								for (int i=0; i<ja.size();i++) {
									strb.append("\""+ja.get(i)+"\",");
								}
								strb = strb.deleteCharAt(strb.length()-1);
								strb.append("]");
							}else if (op.equals("not in")){
								// The not in form is emitted as attr!="[a,b]", which is the
								// quoted-list shape that setNotIn strips and splits into one !=
								// per value.
								strb.append(strb.length() > 0 ? " and "+keyAttr+"!=\"[":keyAttr+"!=\"[");
								for (int i=0; i<ja.size();i++) {
									strb.append(ja.get(i)+",");
								}
								strb = strb.deleteCharAt(strb.length()-1);
								strb.append("]\"");
							}
						}
					}else if (objValue instanceof JSONArray) {
						// An array holds a [min, max] pair of operator/value objects. They are
						// emitted as two and-joined terms on the same attribute, e.g. cost>="1"
						// and cost<="9".
						JSONObject rjo = (JSONObject)((JSONArray)objValue).get(0);//min
						String value = (String)rjo.get("value");
						String op = (String)rjo.get("operator");
						strb.append(strb.length() > 0 ? " and "+keyAttr+op+"\""+value+"\"":keyAttr+op+"\""+value+"\"");
						
						//max
						rjo = (JSONObject)((JSONArray)objValue).get(1);//max
						value = (String)rjo.get("value");
						op = (String)rjo.get("operator");
						strb.append(strb.length() > 0 ? " and "+keyAttr+op+"\""+value+"\"":keyAttr+op+"\""+value+"\"");
					}
				}
				return strb.toString();
			}
			
			/**
			 * Take an input value as a string and convert to a locale sensitive format 
			 * 
			 * @param isoValue
			 * @param mboValueInfo
			 * @param userInfo
			 * @param inClause whether this value is part of an in clause
			 * @return
			 * @throws MXException
			 * @throws RemoteException
			 */
			public static String toLocalizedFormat(String isoValue, MboValueInfo mboValueInfo, UserInfo userInfo, boolean inClause) throws MXException, RemoteException {
				//handle null value
				if (isoValue.equals("~NULL~")) {
					// ~NULL~ stays as it is inside an in list and becomes "*" for a single value.
					return inClause ? "~NULL~":"*";
				}
				int maxType = mboValueInfo.getTypeAsInt();
				
				// Decimal values are formatted with the attribute's scale.
				if (maxType == 9 || maxType == 8 || maxType == 10 || maxType == 11) {
					return MXFormat.doubleToString(ConversionUtil.stringToDouble(isoValue), mboValueInfo.getScale(), userInfo.getLocale());
				}else if (maxType == 6 || maxType == 19 || maxType == 7) {
					return MXFormat.longToString(ConversionUtil.stringToLong(isoValue), userInfo.getLocale());
				}else if (maxType == 12) {
					return MXFormat.booleanToString(ConversionUtil.stringToBoolean(isoValue), userInfo.getLocale());
				}else if (mboValueInfo.getTypeAsInt() == 3) {
					return MXFormat.dateToString(ConversionUtil.stringToDate(isoValue), userInfo.getLocale(), userInfo.getTimeZone());
				}else if (mboValueInfo.getTypeAsInt() == 4) {
					return MXFormat.dateTimeToString(ConversionUtil.stringToDate(isoValue), userInfo.getLocale(), userInfo.getTimeZone());
				}else if (mboValueInfo.getTypeAsInt() == 5) {
					return MXFormat.timeToString(ConversionUtil.stringToDate(isoValue), userInfo.getLocale(), userInfo.getTimeZone());
				}else {
					return isoValue;
				}
			}

			
			/**
			 * Take a value that is locale sensitive and return it to a string value, which is a usable to query by an iso format
			 * 
			 * @param localeValue
			 * @param mboValueInfo
			 * @param userInfo
			 * @param inClause whether this value is part of an in clause
			 * @return
			 * @throws MXException
			 * @throws RemoteException
			 */
			public static String toISOFormat(String localeValue, MboValueInfo mboValueInfo, UserInfo userInfo, boolean inClause) throws MXException, RemoteException {
				//handle null value
				if (localeValue.equals("~NULL~")) {
					return inClause ? "~NULL~":"*";
				}
				int maxType = mboValueInfo.getTypeAsInt();
				
				// This is the reverse of toLocalizedFormat: type 11 is parsed as an amount, type 7
				// as an int, and dates come back in ConversionUtil's format.
				if (maxType == 9 || maxType == 8 || maxType == 10) {
					return ""+MXFormat.stringToDouble(localeValue, userInfo.getLocale());
				}else if (maxType == 11) {
					return ""+MXFormat.stringToAmount(localeValue, userInfo.getLocale());
				}else if (maxType == 6 || maxType == 19) {
					return ""+MXFormat.stringToLong(localeValue, userInfo.getLocale());
				}else if (maxType == 7) {
					return ""+MXFormat.stringToInt(localeValue, userInfo.getLocale());
				}else if (maxType == 12) {
					return ""+MXFormat.stringToBoolean(localeValue, userInfo.getLocale());
				}else if (mboValueInfo.getTypeAsInt() == 3) {
					return ConversionUtil.dateToString(MXFormat.stringToDate(localeValue, userInfo.getLocale(), userInfo.getTimeZone()));
				}else if (mboValueInfo.getTypeAsInt() == 4) {
					return ConversionUtil.dateToString(MXFormat.stringToDateTime(localeValue, userInfo.getLocale(), userInfo.getTimeZone()));
				}else if (mboValueInfo.getTypeAsInt() == 5) {
					return ConversionUtil.dateToString(MXFormat.stringToTime(localeValue, userInfo.getLocale(), userInfo.getTimeZone()));
				}else {
					return localeValue;
				}
			}
			
			/**
			 * Convert the values of the qbe filter json to their localized representation
			 * 
			 * @param osName
			 * @param jo
			 * @param userInfo
			 * @throws MXException
			 * @throws RemoteException
			 */
			public static void generateLocalizedQueryJSON(String osName, JSONObject jo, UserInfo userInfo) throws MXException, RemoteException {
				// This rewrites jo in place, value by value. The localized flag it adds tells
				// generateISOQueryJSON to convert the values back.
				MosInfo mosInfo = ObjectStructureCache.getInstance().getMosInfo(osName);
				String objectName = mosInfo.getPrimaryMosDetailInfo().getObjectName();
				MboSetRemote msr = (MboSetRemote)MXServer.getMXServer().getMboSet(objectName, userInfo);
				JSONObject qbewhere = (JSONObject)jo.get("qbewhere");
				//add state that localized filter is being used
				jo.put("localized", true);
				Set<Map.Entry<String, Object>> set = qbewhere.entrySet();
				for (Map.Entry<String, Object> entry:set) {
					String keyAttr = entry.getKey().toLowerCase();
					MboValueInfo mboValueInfo = getMboMboValueInfoForAttribute(msr, keyAttr);
					Object objValue = entry.getValue();
					if (objValue instanceof JSONObject) {
						if (((JSONObject) objValue).containsKey("value")) {
							String value = (String)((JSONObject) objValue).get("value");
							String localizedValue = toLocalizedFormat(value, mboValueInfo, userInfo, false);
							((JSONObject) objValue).put("value", localizedValue);
						}else if (((JSONObject) objValue).containsKey("valueset")) {
							JSONArray ja = (JSONArray)((JSONObject) objValue).get("valueset");
							for (int i=0; i<ja.size();i++) {
								String localizedValue = toLocalizedFormat((String)ja.get(i), mboValueInfo, userInfo, true);
								ja.set(i, localizedValue);
							}
						}
					}else if (objValue instanceof JSONArray) {
						JSONObject rjo = (JSONObject)((JSONArray)objValue).get(0);//min
						String value = (String)rjo.get("value");
						String localizedValue = toLocalizedFormat(value, mboValueInfo, userInfo, false);
						rjo.put("value", localizedValue);
						
						//max
						rjo = (JSONObject)((JSONArray)objValue).get(1);//max
						value = (String)rjo.get("value");
						localizedValue = toLocalizedFormat(value, mboValueInfo, userInfo, false);
						rjo.put("value", localizedValue);
					}
				}
			}
			
			
			/**
			 * Convert the values of a localized qbe filter json back to their ISO representation
			 * 
			 * @param osName
			 * @param jo
			 * @param userInfo
			 * @throws MXException
			 * @throws RemoteException
			 */
			public static void generateISOQueryJSON(String osName, JSONObject jo, UserInfo userInfo) throws MXException, RemoteException {
				//check for localized state
				Boolean localized = (Boolean)jo.remove("localized");
				//determine if the filter is using localized
				if (localized != null && localized == true) {
					// This is reached only when the flag was true. The flag has already been
					// removed either way, so the json passed on never carries it.
					MosInfo mosInfo = ObjectStructureCache.getInstance().getMosInfo(osName);
					String objectName = mosInfo.getPrimaryMosDetailInfo().getObjectName();
					MboSetRemote msr = (MboSetRemote)MXServer.getMXServer().getMboSet(objectName, userInfo);
					JSONObject qbewhere = (JSONObject)jo.get("qbewhere");
					Set<Map.Entry<String, Object>> set = qbewhere.entrySet();
					for (Map.Entry<String, Object> entry:set) {
						String keyAttr = entry.getKey().toLowerCase();
						MboValueInfo mboValueInfo = getMboMboValueInfoForAttribute(msr, keyAttr);
						Object objValue = entry.getValue();
						if (objValue instanceof JSONObject) {
							if (((JSONObject) objValue).containsKey("value")) {
								String value = (String)((JSONObject) objValue).get("value");
								String localizedValue = toISOFormat(value, mboValueInfo, userInfo, false);
								((JSONObject) objValue).put("value", localizedValue);
							}else if (((JSONObject) objValue).containsKey("valueset")) {
								JSONArray ja = (JSONArray)((JSONObject) objValue).get("valueset");
								for (int i=0; i<ja.size();i++) {
									String localizedValue = toISOFormat((String)ja.get(i), mboValueInfo, userInfo, true);
									ja.set(i, localizedValue);
								}
							}
						}else if (objValue instanceof JSONArray) {
							JSONObject rjo = (JSONObject)((JSONArray)objValue).get(0);//min
							String value = (String)rjo.get("value");
							String localizedValue = toISOFormat(value, mboValueInfo, userInfo, false);
							rjo.put("value", localizedValue);
							
							//max
							rjo = (JSONObject)((JSONArray)objValue).get(1);//max
							value = (String)rjo.get("value");
							localizedValue = toISOFormat(value, mboValueInfo, userInfo, false);
							rjo.put("value", localizedValue);
						}
					}
				}
			}
			
			/**
			 * Append a queryparam (URL encoded) to any existing query parameters.
			 * 
			 * @param uri
			 * @param paramName
			 * @param paramValue
			 * @throws MXException 
			 */
			public static String addQueryParamToURI(String uri, String paramName, String paramValue) throws MXException {
				String encParamValue = null;
				try {
					encParamValue = URLEncoder.encode(paramValue, "utf-8");
				} catch (UnsupportedEncodingException ene) {
					throw new MXApplicationException("system","utf8", ene);
				}
				
				StringBuilder strb = new StringBuilder(uri);
				// Only the value is encoded, and a '?' at position 0 is not taken as an existing
				// query. ("a?x=1", "b", "c d") gives "a?x=1&b=c+d".
				if (uri.indexOf('?') > 0) {
					strb.append("&"+paramName+"="+encParamValue);
				}else {
					strb.append("?"+paramName+"="+encParamValue);
				}
				return strb.toString();
			}
			
			/**
			 * Apply the restriction condition of the object structure to the mboset of its primary object
			 * 
			 * @param mboset
			 * @param mosInfo
			 * @throws RemoteException
			 * @throws MXException
			 */
			public static void setRestrictWhere(MboSetRemote mboset, MosInfo mosInfo) throws RemoteException, MXException {
				// This applies only to the primary object's own set, and the names are compared
				// case-sensitively. A condition that is missing or has no expression leaves the
				// set alone; otherwise its expression replaces the user where.
				if (mboset == null || mosInfo == null || 
					!mosInfo.getPrimaryMosDetailInfo().getObjectName().equals(mboset.getName())) {
					return;
				}
				
				String whereClauseCond = mosInfo.getRestrictWhere();
				if (whereClauseCond != null) {
					MaxCondition condition = MXServer.getMXServer().getConditionCache().get(whereClauseCond);
					if (condition != null) {
						if (condition.getExpression() != null) {
							mboset.setUserWhere(condition.getExpression());
						}
					}
				}
			}

			
			/**
			 * Combine the BaseUri root with other directory
			 * 
			 * @param path
			 * @return
			 * @throws MXException
			 */
			public static String createURIFromBase(List<String> path) throws MXException {
				String oslcWebAppURL = getOslcWebAppURL();
				StringBuilder strb = new StringBuilder(oslcWebAppURL);
				for (String pt : path) {
					strb.append(pt+"/");
				}
				String url = strb.toString();
				// This drops the last '/', so [os, mxwo] gives the web app URL followed by
				// "os/mxwo". An empty list yields the web app URL without its slash.
				return url.substring(0, url.length()-1);
			}
			
			/**
			 * Build the local resource id of a child mbo from its object path and key values.
			 * 
			 * @param mbo
			 * @param mosDetailInfo
			 * @return
			 * @throws RemoteException
			 * @throws MXException
			 */
			public static String getLocalResourceId(MboRemote mbo, MosDetailInfo mosDetailInfo) throws RemoteException, MXException {
				// The clear text is the object path followed by each sorted key value, all joined
				// by '/'. Path P with keys 10 and A/B gives P/10/A"sp"B before base64. A null key
				// becomes ~NULL~ so that every key keeps its slot when tokenizeResourceId splits
				// the id again.
				List<MboValueInfo> keyList = mosDetailInfo.getSortedKeyList();
				String path = mosDetailInfo.getObjectPath();
				
				if (getLogger().isDebugEnabled()) {
					getLogger().debug("OSOslcSerializer::mbo2OslcJson::addLocalResourceId::path::"+path);
				}
				StringBuffer strb = new StringBuffer(path+"/");
				for (MboValueInfo mboValueInfo:keyList) {
					String val = ConversionUtil.getMboValueAsXMLValue(mboValueInfo.getAttributeName(), mbo, mboValueInfo.getTypeAsInt());
					if (val == null) {
						val = "~NULL~";
					}
					//encode / in key values so the id tokens can be split on /
					if (val.indexOf('/') >= 0) {
						val = val.replaceAll("/", KEY_SEP_ENCODETOKEN);
					}
					
					strb.append(val+"/");
				}
				String clearTextId = strb.substring(0, strb.length()-1);
				String encodedId = OslcUtils.encodeResourceId(clearTextId);
				if (getLogger().isDebugEnabled()) {
					getLogger().debug("OSOslcSerializer::mbo2OslcJson::addLocalResourceId::uri::#"+encodedId);
				}
				// The result is a fragment URI under a fixed childkey prefix, with the encoded id
				// after the '#'.
				return "http://childkey#"+encodedId;
			}
			
			/**
			 * Apply the time line filter of the request (comma separated func$attr op value[|value...] tokens)
			 * as user where clause on date histogram functions
			 * 
			 * @param mboset
			 * @param oslcRequest
			 * @throws RemoteException
			 * @throws MXException
			 */
			public static void setTimeLineFunctionFilter(MboSetRemote mboset, OslcRequest oslcRequest) throws RemoteException, MXException {
				String tlFilter = oslcRequest.getTimeLineFilter();
				if (tlFilter != null) {
					String[] tlFilterTokens = tlFilter.split(",");
					StringBuilder strbWhere = new StringBuilder();
					for (String tlFilterToken : tlFilterTokens) {
						String[] values = null;
						String op = "=";
						// Two-character operators are checked before their one-character prefixes
						// so that ">=" is not read as ">". Anything else falls back to "=". The
						// operator must come after at least one character.
						if (tlFilterToken.indexOf(">=") > 0) {
							op = ">=";
						}else if (tlFilterToken.indexOf("<=") > 0){
							op = "<=";
						}else if (tlFilterToken.indexOf(">") > 0) {
							op = ">";
						}else if (tlFilterToken.indexOf("<") > 0) {
							op = "<";
						}
						String value = tlFilterToken.substring(tlFilterToken.indexOf(op) + op.length()).trim();						
						tlFilterToken = tlFilterToken.substring(0, tlFilterToken.indexOf(op)).trim();
						values = value.split("\\|");

						// The left side is func$attr. The attribute must exist on the set, or
						// queryparseerror is thrown.
						String[] tokens = tlFilterToken.split("\\$");
						String func = tokens[0];
						String fattr = tokens[1].trim();
						if (mboset.getMboSetInfo().getMboValueInfo(fattr) == null) {
							throw new MXApplicationException("oslc","queryparseerror", new String[] {tlFilterToken});
						}
						String funcAttr = SqlFormat.getDateHistogramFunction(func, fattr);						
						
						if (strbWhere.length() > 0) {
							strbWhere.append(" and ");
						}
						// Several |-separated values become "<func(attr)> in (v1,v2)", and the
						// parsed operator is not used. A single value keeps its operator, so
						// f$attr>=5 gives <func(attr)>>=5. Terms are joined with " and ".
						if (values.length > 1) {
							StringBuilder strb = new StringBuilder();
							strb.append(funcAttr+" in (");
							for (String val:values) {
								strb.append(toTimeLineValue(val)+",");
							}
							String tokenWhere = strb.substring(0, strb.length() - 1);							
							tokenWhere = tokenWhere + ")";
							strbWhere.append(tokenWhere + " ");
						}else {
							strbWhere.append(funcAttr+op+toTimeLineValue(values[0]));
						}
					}

					String tlfWhere = strbWhere.toString();
					if (tlfWhere != null) {
						mboset.setUserWhere(tlfWhere);
					}
				}
			}

			/**
			 * Parse a time line filter value as a whole number
			 * 
			 * @param value
			 * @return
			 * @throws MXException
			 */
			private static long toTimeLineValue(String value) throws MXException {
				try {
					return Long.parseLong(value.trim());
				} catch (NumberFormatException nfe) {
					throw new MXApplicationException("oslc","queryparseerror", new String[] {value});
				}
			}

			
			/**
			 * Convert a qbe filter json into the list of OSLC where terms, setting the or mode on the
			 * mboset when the json asks for it.
			 * 
			 * @param queryWhere
			 * @param userInfo
			 * @param osName
			 * @param mboSet
			 * @throws MXException
			 * @throws RemoteException
			 */
			public static List<IOslcTerm> convertQueryWhereToOslcWhere(String queryWhere, UserInfo userInfo, String osName, MboSetRemote mboSet) throws MXException, RemoteException {
				if (queryWhere != null) {
					//generate oslc query from a QBE string in json form
					JSONObject jo = null;
					try {
						jo = OslcUtils.bytesToJSONObject(queryWhere.getBytes("utf-8"));
					} catch (UnsupportedEncodingException e) {
						throw new MXApplicationException("system", "utf8",e);
					}
					if (jo != null) {
						String qbemodeorP = null;
						if (jo.containsKey("qbemodeor") && jo.get("qbemodeor") != null) {
							qbemodeorP = jo.get("qbemodeor").toString();
						}
						if (qbemodeorP != null) {
							Boolean qbemodeor = MXFormat.stringToBoolean(qbemodeorP);
							// As a side effect, an or-mode filter switches the whole set to or
							// before the where terms are returned.
							if (qbemodeor) {
								mboSet.setQbeOperatorOr();
							}
						}
						String oslcQhere = OslcUtils.generateOslcQueryFromQbeJSON(osName, jo, userInfo);
						try {
							OslcQuery where = new OslcQuery(oslcQhere);
							return where.getOslcWhere();
						} catch (ParseException | com.ibm.oslc.query.parser.where.ParseException | com.ibm.oslc.query.parser.searchTerms.ParseException
								| com.ibm.oslc.query.parser.orderBy.ParseException | InvalidPageSizeException
								| InvalidPageReferenceException e) {
							throw new MXApplicationException("oslc","queryparseerror", e);
						}
					}
				}
				// No filter text gives null, not an empty list.
				return null;
			}
			
			/**
			 * If the filter json has a query mode, return it, otherwise return a default value of false
			 * @param queryWhere
			 * @return
			 * @throws MXException
			 * @throws RemoteException
			 */
			public static Boolean getModeOrFromQueryWhere(String queryWhere) throws MXException, RemoteException {
				// This uses the same parsing as convertQueryWhereToOslcWhere but touches no set.
				// The result is false when the mode is absent.
				Boolean qbemodeor = false;
				if (queryWhere != null) {
					//generate oslc query from a QBE string in json form
					JSONObject jo = null;
					try {
						jo = OslcUtils.bytesToJSONObject(queryWhere.getBytes("utf-8"));
					} catch (UnsupportedEncodingException e) {
						throw new MXApplicationException("system", "utf8",e);
					}
					if (jo != null) {
						String qbemodeorP = null;
						if (jo.containsKey("qbemodeor") && jo.get("qbemodeor") != null) {
							qbemodeorP = jo.get("qbemodeor").toString();
						}
						if (qbemodeorP != null) {
							qbemodeor = MXFormat.stringToBoolean(qbemodeorP);
						}
					}
				}
				return qbemodeor;
			}
			
			/**
			 * Split a search string into tokens; text between double quotes is kept as one token,
			 * the rest is split on spaces
			 * 
			 * @param searchString
			 * @return
			 */
			public static String[] searchTokens(String searchString) {
				if (searchString == null || searchString.trim().length() == 0) {
					return null;
				}
				StringBuilder strb = null;
				List<String> tokenList = new ArrayList<String>();
				StringBuilder strb2 = new StringBuilder();
				// A quoted phrase is added as soon as its closing quote is seen, while unquoted
				// words are only added at the end. So pump "main valve" 12 returns [main valve,
				// pump, 12].
				for (char c : searchString.toCharArray()) {
					if (c == '"') {
						if (strb != null) {
							String s = strb.toString();
							if(s != null && s.isEmpty() == false)
								tokenList.add(s);
							strb = null;
						}else {
							strb = new StringBuilder();
						}
					}else {
						if (strb != null) {
							strb.append(c);
						}else {
							strb2.append(c);
						}
					}
				}
				String text = strb2.toString();
				// An unclosed quote puts the rest back into the plain text, together with its
				// quote mark. So a "b c yields [a, "b, c].
				if (strb != null) {
					String remnantText = strb.toString();
					if (remnantText != null && remnantText.isEmpty() == false)
						text = text + "\"" + remnantText.trim();
				}
				if (text != null && text.isEmpty() == false) {
					//add unquoted words individually
					String[] tokens2 = text.split(" ");
					for (String t : tokens2) {
						if(t.isEmpty() == false)
							tokenList.add(t);
					}
				}
				if (tokenList.size() > 0) {
					return tokenList.toArray(new String[tokenList.size()]);
				}
				return null;
			}

			/**
			 * Store a csrf token for the user
			 * 
			 * @param userInfo
			 * @param csrfToken
			 */
			public static void persistCSRFToken(UserInfo userInfo, String csrfToken) {
				MboSetRemote mboSet = null;
				try {
					mboSet = (MboSetRemote)MXServer.getMXServer().getMboSet("APICSRFTOKEN", userInfo);
					MboRemote mbo = mboSet.add();
					mbo.setValue(OslcUtils.CSRFTOKEN, csrfToken);
					mbo.setValue("loginid", userInfo.getLoginID());
					mbo.setValue("lastaccess",MXServer.getMXServer().getDate());
					mboSet.save();
				} catch (Exception e) {
					// Failures are printed and not rethrown, so the caller cannot tell whether the
					// token was stored.
					e.printStackTrace();
				}finally {
					if (mboSet != null) {
						try {
							mboSet.cleanup();
						} catch (RemoteException | MXException e) {
							e.printStackTrace();
						}
					}
				}
			}

			/**
			 * Check that a csrf token has been stored for the user
			 * 
			 * @param userInfo
			 * @param csrfToken
			 * @return
			 */
			public static boolean validateCSRFToken(UserInfo userInfo, String csrfToken) {
				MboSetRemote mboSet = null;
				try {
					mboSet = (MboSetRemote)MXServer.getMXServer().getMboSet("APICSRFTOKEN", userInfo);
					// The token must match exactly and belong to this login. Any lookup error
					// counts as not valid.
					mboSet.setQbeExactMatch(true);
					mboSet.setQbe(OslcUtils.CSRFTOKEN, csrfToken);
					mboSet.setQbe("loginid", userInfo.getLoginID());
					MboRemote mbo = mboSet.moveFirst();
					if (mbo == null) {
						return false;
					}
					return true;
				} catch (Exception e) {
					getLogger().error(e.getMessage(), e);
					return false;
				}finally {
					if (mboSet != null) {
						try {
							mboSet.cleanup();
						} catch (RemoteException | MXException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			/**
			 * Method to create a warning from multiple/list of multiple mxerrors. Returns a string representation which can
			 * be placed into a header or body of response
			 * 
			 * @return
			 */
			public static String createStatusText(MXException[] warnings, OslcRequest request) {
				StringBuilder allMessages = new StringBuilder();
				for (int i=0; i<warnings.length; i++) {
					MXException mxe = warnings[i];
					if (mxe != null) {
						String message = getMessage(mxe, request);
						// Each message is preceded by a newline, so non-empty output starts with
						// '\n'. Null entries are skipped, and an empty array gives "".
						allMessages.append('\n').append(message);
					}
				}
				
				return allMessages.toString();
			}
			
			/**
			 * Retrieve the message of an MXException, falling back to group/key
			 * @param mxe
			 * @param request
			 * @return
			 */
		    public static String getMessage(MXException mxe, OslcRequest request) {
		        String message = "";
		        try {
		        	MboSetRemote anySet = MXServer.getMXServer().getMboSet("MAXMESSAGES", request.getUserInfo());
					// The MAXMESSAGES set is only the context for translating the message. If that
					// fails, the text falls back to "group/key".
					message = mxe.getMessage(anySet);
				} catch (Exception e) {
					message = mxe.getErrorGroup() + "/" + mxe.getErrorKey();
				}

		        message = removeControlMarker(message);
		        return message;
		    }
		    
		    /**
		     * Remove control marker code from a message
		     * 
		     * @param message
		     * @return
		     */
		    private static String removeControlMarker(String message)
		    {
		        return replaceString(message, "{control}", "");
		    }
		    
		    /**
		     * Replace a pattern with a text
		     * 
		     * @param str
		     * @param pattern
		     * @param replace
		     * @return
		     */
		    private static String replaceString(String str, String pattern, String replace)
		    {
		        if (str != null && replace != null && pattern != null)
		        {
		            str = str.replace(pattern, replace);
		        }
		        return str;
		    }
		    
		    /**
		     * Generate the json schema of an object structure
		     * 
		     * @param osName
		     * @param selectClause
		     * @param addEnums
		     * @param queryTemplate
		     * @param userInfo
		     * @return
		     * @throws RemoteException
		     * @throws MXException
		     */
			public static JSONObject generateJSONSchema(String osName, String selectClause, boolean addEnums, String queryTemplate, UserInfo userInfo) throws RemoteException, MXException {
				Map<String, String[]> queryParams = new HashMap<String, String[]>();
				if (selectClause != null) {
					queryParams.put("oslc.select", new String[] {selectClause});
				}
				
				if (addEnums) {
					queryParams.put("addenum", new String[] {"1"});
				}
				if (queryTemplate != null) {
					queryParams.put("querytemplate", new String[] {queryTemplate});
				}
				List<String> resPath = new ArrayList<String>();
				resPath.add("os");
				resPath.add(osName);
				OslcRequest request = new OslcRequest(null, queryParams, "GET", null, null, resPath, null, userInfo);
				OslcJsonSchemaGenerator schemaGen = new OslcJsonSchemaGenerator(request, osName, null);
				return schemaGen.getRepresentationAsJSON();
			}
			
			/**
			 * Serialize a mbo or mboset as lean oslc json of an object structure, optionally using a query template
			 * 
			 * @return
			 * @throws RemoteException 
			 * @throws MXException 
			 */
			public static byte[] serializeResourceAsObject(Object obj, String osName, String templateName) throws RemoteException, MXException {
				Map<String, List<String>> headers = new HashMap<String, List<String>>();
				
				Map<String, String[]> queryParams = new HashMap<String,String[]>();
				if (templateName != null) {
					String[] tempName = new String[] {templateName};
					queryParams.put("querytemplate", tempName);
				}
				// The output is always lean, with ids added.
				String[] leanParam = new String[] {"1"};
				queryParams.put("lean", leanParam);
				queryParams.put("addid", leanParam);
				String httpMethod = "GET";
				List<String> resPath = new ArrayList<String>();
				LocalURIGenerator lug = new LocalURIGenerator();
				resPath.add("os");
				resPath.add(osName.toLowerCase());
				UserInfo processUserInfo = null;
				if (obj instanceof MboRemote) {
					// A single mbo is addressed by its encoded id as a third path token.
					resPath.add(lug.getEncodedMboID((MboRemote)obj, OslcResourceCache.getInstance().getOslcResourceInfo(osName)));
					processUserInfo = ((MboRemote)obj).getUserInfo();
				}else {
					processUserInfo = ((MboSetRemote)obj).getUserInfo();
					// For a set, a template query also selects "*".
					if (queryParams.containsKey("querytemplate")) {
						queryParams.put("oslc.select", new String[] {"*"});
					}
				}
				OslcRequest req = new OslcRequest(headers, queryParams, httpMethod, null, null, resPath, null);
				req.setProcessUserInfo(processUserInfo);
				if (req.isQueryTemplate()) {
					try {
						req.getOslcQuery().applyQueryTemplate(req.getUserInfo().getPersonId(), osName);
					} catch (ParseException | com.ibm.oslc.query.parser.orderBy.ParseException
							| InvalidPageSizeException e) {
						// Template parse errors are printed, and serialization continues.
						e.printStackTrace();
					}
				}
				OSOslcJsonSerializer osJson = new OSOslcJsonSerializer(osName,req,null);
				osJson.setIgnoreCollectionRefs(true);
				osJson.setIgnorePrefixMeta(true);
				if (obj instanceof MboSetRemote) {
					MboSetRemote mboSet = (MboSetRemote)obj;
					return OslcUtils.jsonToBytes(osJson.serializeResourceAsObject(new MboSetIterator(mboSet)));
				}else {
					return OslcUtils.jsonToBytes(osJson.serializeResourceAsObject((Mbo)obj));
				}
			}
			
			/**
			 * Add the sql clause to the json when the request has a valid csrf session and the user holds the
			 * BMXVIEWMANAGEWHER option on the object structure's app.
			 * 
			 * @param request
			 * @param resourceInfo
			 * @param clause
			 * @param clauseName
			 * @param jo
			 * @throws MXException
			 */
			public static void addSqlClauseToJSON(OslcRequest request, OslcResourceInfo resourceInfo, String clause, String clauseName, JSONObject jo) throws MXException {
				if (request.isCsrfSession() && request.verifyCsrfToken()) {
					String osName = resourceInfo.getOsName();
					MosInfo mosInfo = ObjectStructureCache.getInstance().getMosInfo(osName);
					String appName = mosInfo.getAuthApp();
					try {
						// This applies only when the object structure is its own auth app. Any
						// failure, including not being authorized, leaves the clause out.
						if (appName.equals(osName)) {
							OslcUtils.checkAuth(resourceInfo.getOsName(), "BMXVIEWMANAGEWHER", request, null);
							if (clause != null && !clause.equals("")) {
								jo.put("sqlclause", clause);
							}
						}
					}catch (Exception e) {
						//not authorized, the clause is left out
						MicUtil.INTEGRATIONLOGGER.debug("No access to the sql clause of "+clauseName+" skip");
					}
				}
			}
			
			/**
			 * Method to returns the corresponding YNC message boxoption value from the description passed in
			 * 
			 * @param optionChosen
			 * @return
			 */
			public static Integer getYNCOptionValue(String optionChosen) {
				// Names are matched case-sensitively against the lowercase keys, and unknown names
				// give null.
				return yncOptions.get(optionChosen);
			}
			
			/**
			 * Set the CORS response headers from the configured access control properties, either with the
			 * configured allowed origin or by following the request's Origin header.
			 * 
			 * @param request
			 * @param response
			 */
			public static void setCORSHeaders(HttpServletRequest request, HttpServletResponse response) {
				String aclalloworigin = MicUtil.getProperty("mxe.oslc.aclalloworigin");
				boolean aclFollowOrigin = false;
				try {
					// An unreadable follow-origin property is logged and treated as false.
					aclFollowOrigin = MicUtil.getBooleanProperty("mxe.oslc.aclfolloworigin", false);
				} catch (MXApplicationException e) {
					getLogger().error(e.getMessage());
				}
				if ((aclalloworigin != null && !aclalloworigin.isEmpty()) || (aclFollowOrigin && request != null)) {
					String aclallowmethods = MicUtil.getProperty("mxe.oslc.aclallowmethods");
					String aclallowheader = MicUtil.getProperty("mxe.oslc.aclallowheaders");
					String aclexposeheader = MicUtil.getProperty("mxe.oslc.aclexposeheaders");
					// Following the Origin header overrides a configured origin. When following
					// and the request has no Origin, no allow-origin header is set, but the
					// credentials header still is.
					if (!aclFollowOrigin) {
						response.setHeader("Access-Control-Allow-Origin", aclalloworigin);
					} else {
						String origin = request.getHeader("Origin");
						if (origin != null && !origin.isEmpty())
							response.setHeader("Access-Control-Allow-Origin", origin);
					}
					response.setHeader("Access-Control-Allow-Credentials", "true");
					if (aclallowmethods != null) {
						response.setHeader("Access-Control-Allow-Methods", aclallowmethods);
					}
					if (aclallowheader != null && !aclallowheader.isEmpty()) {
						response.setHeader("Access-Control-Allow-Headers", aclallowheader);
					}
					if (aclexposeheader != null && !aclexposeheader.isEmpty()) {
						response.setHeader("Access-Control-Expose-Headers", aclexposeheader);
					}
				}
			}
			
			/**
			 * Add the relationships of an object, with links to their target json schemas, to the array;
			 * persistent views also get the relationships of their entity
			 * @param ja
			 * @param objectName
			 * @throws RemoteException
			 * @throws MXException
			 */
			public static void addRelationJSONSchema(JSONArray ja, String objectName) throws RemoteException, MXException {
				MboSetInfo mboSetInfo = MXServer.getMXServer().getMaximoDD().getMboSetInfo(objectName);
				Map<String, RelationInfo> map = MXServer.getMXServer().getMaximoDD().getRelationships(objectName);
				Set<Map.Entry<String, RelationInfo>> set = map.entrySet();
				for (Map.Entry<String,RelationInfo> entry:set) {
					JSONObject relJo = new JSONObject();
					ja.add(relJo);
					relJo.put("name", entry.getKey().toLowerCase());
					relJo.put(HREF, OslcUtils.getOslcWebAppURL()+"jsonmboschemas/"+entry.getValue().getDest());
				}
				// Persistent views add their entity's relationships too. The recursion stops when
				// the entity name equals the object name, ignoring case.
				if (mboSetInfo.isView() && mboSetInfo.isPersistent()) {
					String entityName = MicUtil.getEntityName(objectName);
					if (entityName != null && !entityName.equalsIgnoreCase(objectName)) {
						addRelationJSONSchema(ja, entityName);
					}
				}
			}
			
		    public static String getCOSAttachmentBucketName() {
		    	String bucketName = MicUtil.getProperty("mxe.cosbucketname");
		    	if (bucketName == null) {
		    		bucketName = "maxdoc"; // default
		    	}
		    	// With multitenancy the tenant is appended, so "maxdoc" becomes "maxdoc-<tenant>".
		    	if (MXServer.isMTEnabled()) {
		    		bucketName += "-" + MXServer.getTenantContext();
		    	}
		    	return bucketName;
		    }
		    
		    public static String getDomainId(MboRemote mbo, String attrName) throws RemoteException, MXException {
				// attrName must be an attribute of the mbo's own set, because its value info is
				// looked up there without following relations.
				MboValueInfo mvi = mbo.getThisMboSet().getMboSetInfo().getMboValueInfo(attrName);

		        String domainId = mvi.getDomainId();
		        if (domainId == null) {
		            MboValue mv = getMboMboValueForAttribute(mbo, attrName);
		            if (mv != null) {
		                domainId = MboUtils.getDomainIdFromMbo(mv);
		            }
		        }
		        return domainId;
		    }
		    
		    /**
		     * Returns the configured attachment storage class name. It will first check the global
		     * property mxe.attachmentstorage. If none exists, it will see if the corresponding
		     * oslc specific mxe.oslc.attachmentstorage was supplied, and else use the file attachment storage.
		     * 
		     * @return
		     */
		    public static String getAttachmentStore() {
		    	String attachmentStore = null;
		    	try {
					attachmentStore = MicUtil.getProperty("mxe.attachmentstorage");
				} catch (NullPointerException npe) {
					OslcUtils.getLogger().error(npe.getMessage(),npe);
				}
		    	
		    	// A blank value counts as unset at each step. The order is the global property,
		    	// then the oslc property, then the file storage class.
		    	if (attachmentStore == null || attachmentStore.trim().isEmpty()) {
					try {
						attachmentStore = MicUtil.getProperty("mxe.oslc.attachmentstorage");
					} catch (NullPointerException npe) {
						OslcUtils.getLogger().error(npe.getMessage(),npe);
					}
		    	}
		    	
		    	if (attachmentStore == null || attachmentStore.trim().isEmpty()) {
					attachmentStore = "com.ibm.tivoli.maximo.oslc.provider.FileAttachmentStorage";
		    	}
		    	
				return attachmentStore;
		    }

		    
		    public static AttachmentStorage getCustomStorage() {
		    	// This reads only the global property, without the oslc fallback of
		    	// getAttachmentStore. The class needs a public no-argument constructor, and a load
		    	// failure is logged and gives null.
		    	String attachmentStore = MicUtil.getProperty("mxe.attachmentstorage");
		    	AttachmentStorage docStore;
				if(attachmentStore != null && !attachmentStore.isEmpty()) {
					// load the class
					try {
						docStore = (AttachmentStorage) Class.forName(attachmentStore).newInstance();
						return docStore;
					} catch (IllegalAccessException | InstantiationException | ClassNotFoundException e) {
						OslcUtils.getLogger().error(e.getMessage(),e);
					}
				}
				return null;
		    }
		    
}
