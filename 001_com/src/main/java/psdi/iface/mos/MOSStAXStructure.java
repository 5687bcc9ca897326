/*
 * Serializes business objects and their related child sets into XML through a StAX writer,
 * following an object structure definition read from ObjectStructureCache. A createXML call, for
 * one record or for a paged iterator, writes the document start, optional operation wrapper and
 * root element. It then calls createStructure for each record and closes everything, returning the
 * bytes passed through the definition's serializationEnd unless an external writer is in use.
 * createStructure asks the definition instance for skip, override and column rules before
 * createMboXML writes a record's element, and then recurses into each child relation. Settings
 * such as resource properties, resolved counts and the self-reference relation must be applied
 * before createXML, because the header attributes are written first.
 */
package psdi.iface.mos;

import com.ibm.tivoli.maximo.oslc.OslcUtils;
import com.ibm.tivoli.maximo.oslc.provider.OslcPropMap;
import com.ibm.tivoli.maximo.oslc.provider.OslcResourceProperty;
import com.ibm.tivoli.maximo.oslc.provider.XMLExtendedPropertyHandler;
import com.ibm.tivoli.oslc.Constants;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import psdi.iface.mic.IntegrationContext;
import psdi.iface.mic.MicUtil;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMbo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class MOSStAXStructure extends StAXStructure
{
	/**
	 * Paging figures start at -1 and are set by createXML; the Query response header reports them
	 * as rsStart, rsCount and rsTotal.
	 */
	private int rsStart = -1;
	private int rsCount = -1;
	private int rsTotal = -1;
	/**
	 * When true, child records carry action attributes, deleted children are still written, and
	 * the deleteForInsert attribute is emitted.
	 */
	private boolean updatesOnly = false;
	/**
	 * Read from the cached structure info in the main constructor; it decides whether the primary
	 * relation is walked again for self-referenced records.
	 */
	private boolean selfRefMos = false;
	private MosDefinitionImpl msi = null;
	/**
	 * Set for each child while iterating in updatesOnly mode, just before that child is
	 * serialized, so the child's own action attribute sees its own state.
	 */
	private boolean hasChildAction = false;
	/**
	 * Collects primary-table records when retainMbos is set; for self-referencing structures only
	 * header records are added.
	 */
	private List<MboRemote> usedMboList = new ArrayList<MboRemote>();
    /**
     * Action of the most recent header record; a child gets an action attribute only while this is
     * "Change".
     */
    private String headerAction = null;
	/**
	 * Written on header elements only when ignoreActions is set, in place of a computed action.
	 */
	private String inputAction = null;
    private String mosName;
	private String operationName;
	private ObjectStructureCache interDD;
    /**
     * Stays null without an operation name, in which case no wrapper element is written and
     * isWrapped is false.
     */
    private String wrapElementName = null;
	private boolean event = false;
	private boolean response = false;
	private boolean ignoreActions = false;
	//for resolved values with filters
	private int resolvedTotalCount = -1;
	private int initialResolvedCount = -1;
	private int resolvedStartCount = -1;
	private boolean allowSkipRows = true;
	/**
	 * Keys are SPI-namespace QName strings of lowercased column or object names, with "*" meaning
	 * all; null or empty means no filtering.
	 */
	private Map<String, OslcResourceProperty> resourceProperties = null;
	private XMLExtendedPropertyHandler extPropHandler = null;
	private boolean processAsSelfRef = false;
	private String processAsSelfRefRelName = null;
	/**
	 * Holds unique ids of headers already written; it exists only after setProcessAsSelfRefRelName
	 * is called with allowSelfRefDup false.
	 */
	private Set<Long> processedSet = null;
	/**
	 * When true, a multi-record result with no rows is still returned instead of raising
	 * SKIP_TRANSACTION.
	 */
	private boolean emptyXML = false;
	
	/**
	 * Makes the given relation be walked like a self-reference, so each related record is written
	 * as a separate header; passing false also turns on duplicate tracking by unique id.
	 */
	public void setProcessAsSelfRefRelName(String relName, boolean allowSelfRefDup)
	{
		this.processAsSelfRefRelName = relName;
		processAsSelfRef = true;
		if(!allowSelfRefDup)
			processedSet = new HashSet<Long>();
	}
	
    /**
     * Delegates with no definition class name, so the one from the structure cache, or the default
     * MosDefinitionImpl, is used.
     */
    public MOSStAXStructure(Map<String,?> defnMetaData, String mosName, boolean event, boolean retainMbos, String operationName, boolean response, boolean updatesOnly)
            throws MXException {
        this(null, defnMetaData, mosName, event, retainMbos, operationName, response, updatesOnly);
    }

    public MOSStAXStructure(String defClassName, Map<String,?> defnMetaData,String mosName, boolean event, boolean retainMbos, String operationName, boolean response, boolean updatesOnly)
        throws MXException
    {
        this(defClassName, defnMetaData, mosName, event, retainMbos, false, operationName, response, updatesOnly, null, false);
    }
    
    public MOSStAXStructure(String defClassName, Map<String,?> defnMetaData,String mosName, boolean event, boolean retainMbos, boolean ignoreActions, String operationName, boolean response, boolean updatesOnly)
    throws MXException
	{
    	this(defClassName, defnMetaData, mosName, event, retainMbos, ignoreActions, operationName, response, updatesOnly, null, false);
    }
    
    public MOSStAXStructure(String defClassName, Map<String,?> defnMetaData,String mosName, boolean event, boolean retainMbos, boolean ignoreActions, String operationName, boolean response, boolean updatesOnly, String inputAction)
    throws MXException
	{
    	this(defClassName, defnMetaData, mosName, event, retainMbos, ignoreActions, operationName, response, updatesOnly, inputAction, false);		

	}
	
	/**
	 * All other constructors end here. A definition class configured on the structure overrides
	 * the argument, and MosDefinitionImpl is the fallback; any reflection failure is rethrown as
	 * an "instclass" error. For example, operation "Query", structure "MXASSET" and response true
	 * give the wrapper name "QueryMXASSETResponse".
	 */
	public MOSStAXStructure(String defClassName, Map<String,?> defnMetaData,String mosName, boolean event, boolean retainMbos, boolean ignoreActions, String operationName, boolean response, boolean updatesOnly, String inputAction, boolean dropNullCols)
	throws MXException
	{
		super(dropNullCols, retainMbos);
		this.operationName = operationName;
		this.ignoreActions = ignoreActions;
		this.updatesOnly = updatesOnly;
		this.inputAction = inputAction;
		this.mosName = mosName;
		this.event = event;
		this.response = response;
		interDD = ObjectStructureCache.getInstance();
		defClassName = interDD.getMosInfo(mosName).getDefClass() == null ? defClassName : interDD.getMosInfo(mosName).getDefClass();
		selfRefMos = interDD.getMosInfo(mosName).isSelfReferencing();
		defClassName = defClassName == null ? "psdi.iface.mos.MosDefinitionImpl" : defClassName;
		try
			{
				msi = (MosDefinitionImpl)Class.forName(defClassName).newInstance();
				msi.setMosName(mosName);
				msi.setDefinitionMetaData(getDefinitionMetadata(defnMetaData));
			}
		catch (Exception e)
			{
				throw new MXApplicationException("iface", "instclass", e);
			}
		if(operationName != null)
			wrapElementName = operationName + mosName + (response ? "Response":"");
	}

    /**
     * Non-event form with no operation, so no wrapper is written and response is false.
     */
    public MOSStAXStructure(Map<String, ?> defnMetaData, String mosName, boolean retainMbos, boolean updatesOnly)
			throws MXException
	{
		this(defnMetaData, mosName, false, retainMbos, null, false, updatesOnly);
	}
    
    /**
     * Retains records and writes no update-only actions.
     */
    public MOSStAXStructure(String defClassName, Map<String,?> defnMetaData,String mosName, boolean event, String operationName, boolean response)
	    throws MXException
	{
    	this(defClassName, defnMetaData, mosName, event, true, operationName, response, false);
    }
    
    public MOSStAXStructure(Map<String,?> defnMetaData,String mosName, boolean event, String operationName, boolean response)
	throws MXException
	{
		this(defnMetaData, mosName, event, true, operationName, response, false);		
	}

	/**
	 * Each call makes a new extended-property handler. createMboXML casts a non-null map to
	 * OslcPropMap, so the map passed must be one.
	 */
	public void setResourceProperties(Map<String, OslcResourceProperty> resourceProperties) 
	{
		this.resourceProperties = resourceProperties;
		extPropHandler = new XMLExtendedPropertyHandler(true, true);
	}
	
	public void setAllowEmptyXML(boolean emptyXML)
	{
		this.emptyXML = emptyXML;
	}
	
	public void setAllowSkipRows(boolean allowSkipRows)
	{	
		this.allowSkipRows = allowSkipRows;
	}
	
    public boolean isAllowSkipRows()
    {
    	return allowSkipRows;
    }

	public MosDefinitionImpl getMosDefinitionImpl()
	{
		return msi;
	}

	public List<MboRemote> getUsedMboList()
	{
		return usedMboList;
	}

	public int getSerializedMboCount()
	{
		return rsCount;
	}

	/**
	 * Wrapped output cannot go to an external writer, because the wrapper needs its own namespace
	 * and content attributes.
	 */
	protected void init(MboRemote mbo, XMLStreamWriter writer,Map<String,String> externalPrefixNSMap)
		throws MXException, RemoteException
	{
		super.init(mbo, writer);
		if (isWrapped() && externalWriter)
				throw new MXApplicationException("iface", "wrapnoexternal");
	}

    /**
     * With ignoreActions, computed actions are replaced by inputAction on the header only.
     * Otherwise a header's action is computed and remembered. A child gets one only when its own
     * hasChildAction is set and the header is "Change", which getAction returns only in
     * updatesOnly mode.
     */
    protected void setMboActionAttribute(MboRemote mbo, boolean headerObject)
        throws RemoteException, XMLStreamException
    {
		if(ignoreActions)
		{
			if(headerObject && inputAction != null)
				writer.writeAttribute("action", inputAction);
			return;
		}
        if (headerObject) {
            headerAction = getAction(mbo, true);
            if (headerAction != null)
                writer.writeAttribute("action", headerAction);
        } else
        if (hasChildAction && headerAction != null && headerAction.equals("Change"))
        {
            String childAction = getAction(mbo, false);
            if (childAction != null)
                writer.writeAttribute("action", childAction);
        }
    }
	
    private String getWrapperName() {
        return wrapElementName;
    }

	private boolean isWrapped() {
        return wrapElementName != null;
    }

	//writes the document start, the optional operation wrapper and the structure's root element
	private void createHeaderElements(boolean set)
		throws MXException, RemoteException
	{
		try
		{
			// An external writer already has a document open, so no start or namespace bindings
			// are written for it.
			if (!externalWriter)
				{
					writer.writeStartDocument();
					setDefaultNS();
					setXSINS();
				}
			if (isWrapped())
			{
				writer.writeStartElement(getWrapperName());
				writeDefaultNS();
				writeXSINS();
				setCommonContentAttributes();
				// Content attributes go on the wrapper: common ones always, the event flag for
				// Publish, and paging counts for Query responses only.
				if("Publish".equalsIgnoreCase(operationName))
					setPublishContentAttributes();
				else if("Query".equalsIgnoreCase(operationName) && response)
					setResponseContentAttributes();
				writer.writeStartElement(getMOSElementName(set));
			}
			else
			{
				writer.writeStartElement(getMOSElementName(set));
				if (!externalWriter)
				{
					//write namespace at first.
					writeDefaultNS();
					writeXSINS();
				}
			}
		}
		catch (XMLStreamException stre)
			{
				throw new MXSystemException("iface", "createxmlerror", stre);
			}
	}
	
	/**
	 * Looks up a where clause for this child set by its set name in the FILTERMBO metadata map;
	 * reset makes the set query again so the clause takes effect.
	 */
	protected void applyFilterMbosetExpr(MboSetRemote childMboSet) throws RemoteException, MXException
	{
		if(msi.getDefinitionMetaData() == null)
			return;
		Map<String, String> filterMbosetMap = (Map<String, String>)msi.getDefinitionMetaData().get("FILTERMBO");
		String filter = (filterMbosetMap != null) ? filterMbosetMap.get(childMboSet.getName()) : null;
		if(filter == null)
			return;
		childMboSet.setWhere(filter);
		childMboSet.reset();
	}

    /**
     * Writes one record and its descendants, closing the record's element itself. A return of 1
     * means written, 3 means skipped (children only), and 4 tells every enclosing level to close
     * its element and stop; createXML ignores the value. Rule code 2, or 3 on a header, raises
     * SKIP_TRANSACTION, which the createXML methods catch to drop the record or the whole message.
     */
    protected int createStructure(MboRemote mbo, MosDetailInfo info, boolean headerObject, Map<String, OslcResourceProperty> resourceProperties)
        throws MXException, RemoteException
    {
        
	        try {
	            if (headerObject) {
	                msi.setPrimaryMbo(mbo);
					// Only for self-referencing structures, or a relation processed as
					// self-referencing, with duplicate tracking on: a header
					// whose unique id was already written is skipped. This stops the same record
					// coming out twice when it is reached both as a top-level row and as a
					// self-referenced child.
					if((selfRefMos || processAsSelfRef) && processedSet != null && mbo.getUniqueIDName() != null)
					{
						if(processedSet.contains(mbo.getUniqueIDValue()))
							return 3;
						else
							processedSet.add(mbo.getUniqueIDValue());
					}
	            }
	            
	            // Override values that the rules put into this map replace column values when the
	            // element is written.
	            Map<String, Object> ovrdColValueMap = new HashMap<String, Object>();
	            int retCode = msi.checkBusinessRules(mbo, info, ovrdColValueMap);
	            int scriptRetCode = msi.scriptSkipMboRules(mbo, info);
	            // A positive script result replaces the business-rule result, so a script can skip
	            // a record that the rules would keep.
	            if(scriptRetCode >= 1)
	            	retCode = scriptRetCode;
	            msi.scriptOverrideRules(mbo, info, ovrdColValueMap);
	            
	            if(retCode == 2)
				{
					throw new MXApplicationException("iface", "SKIP_TRANSACTION");
				}
	
	            if(retCode == 3)
	            {
	            	if(headerObject)
	            		throw new MXApplicationException("iface", "SKIP_TRANSACTION");
	            	else 
	            		return 3;
	            }
	            
	            // Returning before createMboXML means no element was opened for this record, so
	            // the caller's writeEndElement closes the parent's element.
	            if(retCode == 4) 
					return 4;
	
	            Set<String> colsToSkip = msi.getColumnsToSkip(mbo);
	            colsToSkip = msi.scriptSkipColRules(mbo, info, colsToSkip);
	            createMboXML(mbo, info, headerObject, ovrdColValueMap, colsToSkip, resourceProperties);
	            msi.postSerializationRules(mbo, info);
	            mbo.setFlag(65536L, true);
	
				if (retainMbos && info.isPrimaryTable() && ((selfRefMos && headerObject) || !selfRefMos))
					usedMboList.add(mbo);
				
	            boolean childSerialization = true;
	
	            // A deleted header is written without any children.
	            if(headerObject && mbo.toBeDeleted())
	                childSerialization = false;
	
	            List<MosDetailInfo> children = info.getChildren();
	
	            if (children != null && childSerialization)
	                for (int i = 0; i < children.size(); i++)
	                {
	                    MosDetailInfo childInfo = children.get(i);
					    // With a non-empty property filter, a child relation is walked only when
					    // its object name or "*" was requested.
					    if (resourceProperties != null && resourceProperties.size() > 0 && !resourceProperties.containsKey(new QName(Constants.SPI_NS.getURI(), childInfo.getObjectName().toLowerCase()).toString()) && !resourceProperties.containsKey("*")) {
					      continue;
					    }
	                    MboSetRemote childMboSet = mbo.getMboSet(childInfo.getRelation());
	                    applyFilterMbosetExpr(childMboSet);
						// Child sets get a flag when records are not retained or the definition
						// forces it; the flag's meaning lies in the business-object layer.
						if(!retainMbos || msi.forceDiscardChildMboSet(event, childMboSet, childInfo))
							childMboSet.setFlag(39L, true);
	                    int mboIndex = 0;
	                    MboRemote childMbo = childMboSet.getMbo(mboIndex);
	                    if (MicUtil.INTEGRATIONLOGGER.isDebugEnabled())
	                        MicUtil.INTEGRATIONLOGGER.debug((new StringBuilder()).append(childMboSet.getName()).append(" the mbo for mboIndex==").append(mboIndex).append("").append(" is==").append(childMbo).toString());
	                    
	                    final QName oslcPropRelatedResourceQName = new QName(Constants.SPI_NS.getURI(), childInfo.getObjectName().toLowerCase());
	                    		                    
	                    while (childMbo != null) 
						{
	                    	if(updatesOnly)
	                        {
	                            if(childMbo.toBeAdded() || childMbo.toBeUpdated() || childMbo.toBeDeleted())
	                                hasChildAction = true;
	                            else
	                                hasChildAction = false;
	                        } else
	                        if(childMbo.toBeDeleted())
	                        {
	                            mboIndex++;
	                            childMbo = childMboSet.getMbo(mboIndex);
	                            continue;
	                        }
	                    	
		                    // The child receives the nested properties of its own entry; without
		                    // such an entry it gets null, meaning all of its columns are written.
		                    Map<String, OslcResourceProperty> cresourceProperties = resourceProperties != null && resourceProperties.get(oslcPropRelatedResourceQName.toString()) != null ? resourceProperties.get(oslcPropRelatedResourceQName.toString()).getNestedProperties() : null;
	                        retCode = createStructure(childMbo, childInfo, false, cresourceProperties);
	                        if(retCode == 4)
	                        {
	                            // A child returned 4, so this record's element is closed here and
	                            // the stop is passed upward.
	                            writer.writeEndElement();
	                            return retCode;
	                        }
	                        mboIndex++;
	                        childMbo = childMboSet.getMbo(mboIndex);
	                    }
	                }
	            // For the primary table, self-referenced records are read through the structure's
	            // own relation, or through the configured relation when processAsSelfRef is set.
	            if((selfRefMos || processAsSelfRef) && info.isPrimaryTable()) 
				{
					String selfRefRel = processAsSelfRef ? processAsSelfRefRelName : info.getRelation();
	            	MboSetRemote selfRefChildSet = mbo.getMboSet(selfRefRel);
	            	applyFilterMbosetExpr(selfRefChildSet);
	                
	                //self-referencing children are serialized after the header element, either nested or as siblings
	                if(headerObject)
					{
	                    // With processAsSelfRef on a non-self-referencing structure, the header is
	                    // closed first and each related record is written as a separate header,
	                    // with the duplicate check applied. With a plain self-referencing
	                    // structure, related records are written as non-headers inside the header,
	                    // which is closed after the loop.
	                    MboRemote cmbo = selfRefChildSet.moveFirst();
						if(processAsSelfRef && !selfRefMos)
							writer.writeEndElement();

	                    for(; cmbo != null;)
						{
	                        createStructure(cmbo, info, processAsSelfRef, resourceProperties);
	                        cmbo = selfRefChildSet.moveNext();
	                    }
	                    if(!processAsSelfRef && selfRefMos)
							writer.writeEndElement();
	                } else
	                {
	                    // A non-header self-referenced record is closed before its own
	                    // self-references are written, so all descendants come out as siblings
	                    // inside the top header rather than nested.
	                    writer.writeEndElement();
	                    for(MboRemote cmbo = selfRefChildSet.moveFirst(); cmbo != null;)
						{
	                        createStructure(cmbo, info, false, resourceProperties);
	                        cmbo = selfRefChildSet.moveNext();
	                    }
	                }
	            } else
	                writer.writeEndElement();
	            return 1;
	
	        }
        catch (XMLStreamException stre) {
            throw new MXSystemException("iface", "createxmlerror", stre);
        }
    }

	/**
	 * Only in updatesOnly mode, the names from the record's delete-for-insert list are joined with
	 * commas; for example ["A", "B"] gives deleteForInsert="A,B".
	 */
	private void setDeleteForInsert(MboRemote mbo) throws RemoteException, XMLStreamException
	{
		Vector vlist = mbo.getDeleteForInsertList();
		if (updatesOnly && vlist != null && vlist.size() > 0)
		{
			StringBuffer mboNames = new StringBuffer();
			for (int i = 0; i < vlist.size(); i++)
			{
				String mboName = (String) vlist.get(i);
				if (i < vlist.size() - 1)
					mboNames.append(mboName + ",");
				else
					mboNames.append(mboName);
			}

			writer.writeAttribute("deleteForInsert", mboNames.toString());
		}
	}

	

	/**
	 * Opens the record's element and leaves it open for createStructure to close. All attributes
	 * are written before any column element, as StAX requires. Columns follow the iteration order
	 * of the structure's column map, minus skipped or unrequested ones.
	 */
	private void createMboXML(MboRemote mbo, MosDetailInfo info, boolean header,Map<String, Object> ovrdColValueMap, Set<String> colsToSkip, Map<String, OslcResourceProperty> resourceProperties)
		throws RemoteException, MXException, XMLStreamException
	{
		writer.writeStartElement(info.getObjectName());
		// Non-persistent records have no rowstamp, and the cast to Mbo is made only for persistent
		// ones.
		if(isUseRowStamp() && !(mbo instanceof NonPersistentMbo))
			writer.writeAttribute("rowstamp", ((Mbo)mbo).getRowStamp());
		addObjectExtensibilityAttributes(mbo);
		this.setMboActionAttribute(mbo, header);
		setDeleteForInsert(mbo);
		Map<String, IfaceColumnInfo> cols = info.getColumns();
	    Set<Entry<String, IfaceColumnInfo>> set = cols.entrySet();
	    final String propNs = Constants.SPI_NS.getURI();
		for (Entry<String, IfaceColumnInfo> entry : set)   
        {            
			String name = entry.getKey();
			IfaceColumnInfo colInfo = entry.getValue();
			if(colsToSkip != null && colsToSkip.contains(name))
				continue;
			// Check to see if the the property is being requested on the query URL
        if (resourceProperties != null && resourceProperties.size() > 0) {
          final String propName = name.toLowerCase();
          if (!resourceProperties.containsKey(new QName(propNs, propName).toString())) {
            if (!resourceProperties.containsKey("*"))
              continue;
          }
        }
     
           // containsKey is passed separately so that an override set to null can be told apart
           // from no override.
           setMboColumnElement(name,name, colInfo.getMboValueInfo(), mbo, ovrdColValueMap.get(name), ovrdColValueMap.containsKey( name) );
		}
		//.....................Extended Property................. 
		if(resourceProperties != null) {
		Map<String, String> extendedPropSet = ((OslcPropMap)(Object)resourceProperties).getExtendedPropSet();
	       if(extendedPropSet != null && extendedPropSet.size() > 0) {
	         Set<Entry<String, String>> epSet = extendedPropSet.entrySet();
	         for (Entry<String, String> xattrEntry : epSet)   
	         {            
	           String xattr = xattrEntry.getKey();
	           String alias = xattrEntry.getValue();
	           // A key "exp.total" is passed on as the formula "total"; "script." keys are treated
	           // as script names the same way, and any other key is written as an extended column
	           // under its alias.
	           if(xattr.startsWith("exp.")) {
	             extPropHandler.handleFormulas(writer , mbo, xattr.substring("exp.".length()));
	             continue;
	           }
	           if(xattr.startsWith("script.")) {
	             extPropHandler.handleScripts(writer, mbo, xattr.substring("script.".length()));
	             continue;
	           }
	           extPropHandler.setExtendedMboColumnElement(writer, xattr, alias, mbo);
	         }
	       }
		}
	}
	/**
	 * Empty hook for subclasses; it runs after the rowstamp and before the action attribute, so it
	 * may only write attributes.
	 */
	protected void addObjectExtensibilityAttributes(MboRemote mbo) throws RemoteException, MXException, XMLStreamException {
	}
	
	/**
	 * Fixes the counts to one row before the header is written, so a Query response reports
	 * rsStart 0, rsCount 1 and rsTotal 1. SKIP_TRANSACTION from the rules is logged and yields
	 * null; any other error is rethrown. With an external writer the result is null as well.
	 */
	protected byte[] createXML(MboRemote mbo, boolean asSet) throws MXException, RemoteException
	{
		rsStart = 0;
		rsCount = 1;
		rsTotal = 1;
		if(!event && !retainMbos)
			mbo.getThisMboSet().setFlag(39L, true);

		if (integrationLogger.isDebugEnabled())
			integrationLogger.debug("Entering create " + mbo.getName());
		try
		{
			createHeaderElements(asSet);
			MosInfo mosInfo = interDD.getMosInfo(mosName);
			MosDetailInfo info = mosInfo.getPrimaryMosDetailInfo();
			createStructure(mbo, info, true, resourceProperties);						
			rsCount = 1;
			createTailElements();
			integrationLogger.debug("Leaving create");
			if(!externalWriter)
				return msi.serializationEnd(bo.toByteArray());
			return null;
		}
		catch (MXException me)
		{
			if(me.getErrorKey().equalsIgnoreCase("SKIP_TRANSACTION"))
			{
				MicUtil.INTEGRATIONLOGGER.info(me.getMessage());
				return null;
			}
			else
				throw me;
		}
	}

	/**
	 * A negative start index is treated as 0. Without total counting, nounSize stays 0 and rows
	 * are read until the iterator returns null. With it, for example, 25 rows, start 20 and
	 * maxCount 10 give databaseCount 5 and nounSize 5; start 25 or more gives no rows.
	 */
	protected byte[] createXML(MboIterator mboSet, int startIndex, int maxCount) throws MXException, RemoteException
	{
		// Resetting event makes the Publish header report "0" and passes false to the
		// child-discard decision.
		event = false;
		boolean serialize = true;
		rsTotal = 0;
		int databaseCount = 0;
		int nounSize = 0;
		rsStart = startIndex < 0 ? 0 : startIndex;
		if (isUseTotalCount()) {
			rsTotal = mboSet.count();
			databaseCount = rsTotal - rsStart;
			if(databaseCount <= 0)
				serialize = false;
			nounSize = maxCount > 0 ? Math.min(databaseCount,maxCount) : databaseCount;
		}
		// The header, written next, reports this planned count, not the final one worked out after
		// the loop.
		rsCount = nounSize;
		createHeaderElements(true);

		if (serialize) {
			rsCount = 0;
			MosInfo mosInfo = interDD.getMosInfo(mosName);
			MosDetailInfo info = mosInfo.getPrimaryMosDetailInfo();
			if(!retainMbos)
				mboSet.setDiscardable();
			if (integrationLogger.isDebugEnabled()) {
				integrationLogger.debug("will serialize " + rsStart + " to " + (nounSize + rsStart));
				integrationLogger.debug("rsCount1====" + rsCount);
			}
			int skipCount = 0;
			int rsStartLoop = rsStart;
			int i = 0;
			// When the iterator can skip the first rows itself, reading starts at its index 0;
			// otherwise the loop starts at rsStart and reads past the earlier rows.
			if(rsStart > 0 && mboSet.canSkipRows() && this.isAllowSkipRows())
			{
				mboSet.setSkipFirstNRows(rsStart);
				rsStartLoop = 0; //marking this 0, as skipped rows  
			}
			i = rsStartLoop;
			MboRemote mbo = mboSet.get(i);
            // A page limit set for this structure takes priority over the global one, and a
            // negative value means no limit.
            int maxPageSize = MicUtil.getIntegerProperty("mxe.rest.os." + mosName.toLowerCase() + ".maxpagesize",  -1);
            if (maxPageSize < 0)
                maxPageSize = MicUtil.getIntegerProperty("mxe.rest.os.maxpagesize",  -1);

            int pageCount = 0;
            for(; mbo != null; mbo = mboSet.get(i))
			{
				try {
					createStructure(mbo, info, true, resourceProperties);
            		rsCount++;
				}
				catch (MXException mxe) {
					// A skipped record counts against the page but not toward rsCount; any other
					// error ends serialization.
					if(mxe.getErrorKey().equalsIgnoreCase("SKIP_TRANSACTION")) {
            			skipCount++;
            		}
            		else
	                {
	                 	throw mxe;
	                }
				}
        		i++;
        		// Because the maxCount break comes before the page counter, a request that stops
        		// at maxCount never trips the limit. With limit 100 and no maxCount, the 101st row
        		// raises maxpagesizeexcd.
        		if(maxCount > 0 && i >= rsStartLoop + maxCount)
				    break;
                pageCount++;
                if(maxPageSize > 0 && pageCount > maxPageSize)
                {
                    String params[] = {(new StringBuilder()).append("").append(maxPageSize).toString()};
                    throw new MXApplicationException("rest", "maxpagesizeexcd", params);
                }
				
			}
    		// For example, loop start 20, maxCount 10 and two skipped records end with i = 30, so
    		// rsCount = 30 - (20 + 2) = 8.
    		rsCount = i - (rsStartLoop + skipCount); 
			
		}
		createTailElements();
		if (integrationLogger.isDebugEnabled()) {
			integrationLogger.debug("rsCount2====" + rsCount);
			integrationLogger.debug("Leaving create");
		}
		// The tail has already been written and the writer closed, so this exception discards a
		// finished document.
		if(rsCount <= 0 && !response && !emptyXML)
			//if MOS will return nothing, we should not be doing any action.
			throw new MXApplicationException("iface", "SKIP_TRANSACTION");
		if(!externalWriter)
			return msi.serializationEnd(bo.toByteArray());
		return null;
	}

	private String getMOSElementName(boolean set)
	{
		// A collection root carries the "Set" suffix, for example "MXASSET" becomes "MXASSETSet".
		return set ? mosName + "Set":mosName;
	}

	private void setCommonContentAttributes() throws MXException, RemoteException, XMLStreamException
	{
		// Creation time comes from the server date, the language from the current user, the base
		// language from a system variable, and messageID is newly generated on each call.
		writer.writeAttribute("creationDateTime", ConversionUtil.dateToString(MXServer.getMXServer().getDate()));
		writer.writeAttribute("transLanguage", userInfo.getLangCode());
		writer.writeAttribute("baseLanguage", MicUtil.getMaxVar("BASELANGUAGE"));
		writer.writeAttribute("messageID", OslcUtils.generateUniqueID());
		
 		String maxVersion = "7 6 20180718-1141 V7610-83";
		writer.writeAttribute("maximoVersion", maxVersion);
	}

	private void setResponseContentAttributes()
    throws MXException, RemoteException, XMLStreamException
	{
		// Values from setResolved... calls take priority over the computed paging figures. For
		// example, resolved total 40 and initial count 12 give rsTotal 40 and rsCount 12; a
		// negative count is reported as 0.
		if(resolvedStartCount >= 0)
			writer.writeAttribute("rsStart", "" + resolvedStartCount);
		else
			writer.writeAttribute("rsStart", "" + rsStart);
		if(isUseTotalCount())
		{
			if(resolvedTotalCount < 0)
				{
					writer.writeAttribute("rsTotal", "" + rsTotal);
					writer.writeAttribute("rsCount", "" + ((rsCount >= 0) ? rsCount : 0));
				}
			else
				{
					writer.writeAttribute("rsTotal", "" + resolvedTotalCount);
					writer.writeAttribute("rsCount", "" + ((initialResolvedCount >= 0) ? initialResolvedCount : 0));
				}
		}
	}

	private void setPublishContentAttributes() throws XMLStreamException
	{
		writer.writeAttribute("event", event ? "1":"0" );
	}
	
	/**
	 * Closes the root and then the wrapper. The finally block closes a writer this class owns even
	 * when writing fails, and only logs an error on close.
	 */
	private void createTailElements()
	    throws MXException
	{
		try
		{
            writer.writeEndElement();
			if (isWrapped())
				writer.writeEndElement();
			if (!externalWriter)
				writer.writeEndDocument();
		}
		catch (XMLStreamException stre)
		{
			throw new MXSystemException("iface", "createxmlerror", stre);
		}
		finally
		{
			if (writer != null && !externalWriter)
			{
				try
				{
					writer.close();
				}
				catch (XMLStreamException stre)
				{
					integrationLogger.error(stre.getMessage(), stre);
				}
			}
		}
	}

	/**
	 * Non-header records get an action only in updatesOnly mode. Delete is checked before Add, and
	 * Add before update, so a record flagged both added and deleted reports "Delete". An updated
	 * header is "Change" in updatesOnly mode and "Replace" otherwise.
	 */
	protected String getAction(MboRemote mbo, boolean headerObject)
		throws RemoteException
	{
		if((!updatesOnly && !headerObject))
			return null;
		if(isActionDelete(mbo))
			return "Delete";
		if(isActionInsert(mbo))
			return "Add";
		if(isActionUpdate(mbo))
		{
			if(headerObject)
				if(updatesOnly)
					return "Change";
				else
					return "Replace";
			else
				return "Change";
		}
		return null;
	}

	/**
	 * Overridable test for an insert; the default reads the record's toBeAdded flag.
	 */
	protected boolean isActionInsert(MboRemote mbo)
		throws RemoteException
	{
		return mbo.toBeAdded();
	}

	protected boolean isActionUpdate(MboRemote mbo)
		throws RemoteException
	{
		return mbo.toBeUpdated();
	}

	protected boolean isActionDelete(MboRemote mbo)
		throws RemoteException
	{
		return mbo.toBeDeleted();
	}

	/**
	 * Falls back to the "osfilter" property of the current integration context and may still
	 * return null, in which case applyFilterMbosetExpr does nothing.
	 */
	protected Map<String, ?> getDefinitionMetadata(Map<String, ?> defnMetaData)
		throws RemoteException
	{
		if (defnMetaData != null)
			return defnMetaData;
		else
		{
			if (IntegrationContext.getCurrentContext() != null)
				defnMetaData = (Map<String, ?>)IntegrationContext.getCurrentContext().getProperty("osfilter");
		}
		return defnMetaData;
	}

	/**
	 * Replaces rsTotal in the Query response header; it must be set before createXML, since the
	 * header is written first.
	 */
	public void setResolvedTotalCount(int resolvedTotalCount) {
		this.resolvedTotalCount = resolvedTotalCount;
	}

	/**
	 * Reported as rsCount only when a resolved total has also been set.
	 */
	public void setInitialResolvedCount(int initialResolvedCount) {
		this.initialResolvedCount = initialResolvedCount;
	} 

	/**
	 * Replaces rsStart in the Query response header whenever it is zero or more.
	 */
	public void setResolvedStartCount(int resolvedStartCount) {
		this.resolvedStartCount = resolvedStartCount;
	}
}
