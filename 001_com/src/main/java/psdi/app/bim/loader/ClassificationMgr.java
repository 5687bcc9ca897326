/*
 * Resolves classification names from COBie-style sheet rows to CLASSSTRUCTURE ids and falls back
 * to per-object-type defaults read from the site's BIMCONFIGURATION record. It can also create
 * missing classifications and use-with rows. The constructor loads the defaults into a map and
 * prepares one shared CLASSSTRUCTURE set, which lookups and the description query requery by
 * changing its where clause. getClassification tries the whole name, then each comma-separated
 * part, through getClassificationSingle. That method asks lookupClassificationByName for the raw
 * name, its OmniClass form and its UniFormat form. Failed names are cached so later rows skip the
 * database, and cleanup must come last because it drops the shared set.
 */
package psdi.app.bim.loader;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import psdi.app.bim.parser.cobie.AttributeTypeMap;
import psdi.app.bim.parser.cobie.Item;
import psdi.app.bim.parser.cobie.ItemAttributeType;
import psdi.app.bim.parser.cobie.ItemBase;
import psdi.app.bim.parser.cobie.OmniClassNumber;
import psdi.app.bim.parser.cobie.UniFormatNumber;
import psdi.app.bim.project.BIMConfigurationSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.mbo.Translate;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Holds per-import state, so one instance serves one site and organization.
 */
public class ClassificationMgr extends ClassificationBase {

	/**
	 * Default classification per object type, filled only by addMapping during construction; a
	 * type with no configured value has no entry, so getClassification returns null for it.
	 */
	private final Hashtable<String, Mapping> _classificationMap;
	private final ProgressLogger<?> _logger; 
	/**
	 * Shared by lookupClassificationByName and getClassifcationDescriotion; each call replaces the
	 * where clause and resets it, so callers read what they need from a returned record before the
	 * next lookup.
	 */
	private MboSetRemote	_classStructSet;
	/**
	 * Reused for every name lookup; parameter 1 is rebound each time to the uppercased
	 * classification name.
	 */
	private final SqlFormat _classIdQuery;
	private final SqlFormat _classStructIdQuery;
	
	private final Translate _translator;
	private final String 		_orgId, _siteId;
	private final UserInfo	_userInfo;
	/**
	 * When true, unresolved names are created under the type's default parent and missing use-with
	 * rows are added; when false, only warnings are logged and failures are cached.
	 */
	private boolean _addMissing = false;
	/**
	 * Makes classNameFromSheetName map the TYPE sheet to BIMDESIGNSPEC instead of BIMPRODUCT.
	 */
	private boolean _typesAreSpecs = false;
	/**
	 * _missingClassifications keys are the uppercased name followed by the internal object name,
	 * e.g. "abc" on SPACE gives "ABCLOCATIONS"; _missingDefaultClassifications records types
	 * already warned about, so that warning appears once per type.
	 */
	private final HashSet<String> _missingClassifications, _missingDefaultClassifications;
	
	public static final String OBJECT_TYPE_FACILITY 	= "FACILITY";
	public static final String OBJECT_TYPE_FLOOR 			= "FLOOR";
	public static final String OBJECT_TYPE_SPACE			= "SPACE";
	public static final String OBJECT_TYPE_COMPONENT 	= "COMPONENT";
	public static final String OBJECT_TYPE_SYSTEM 		= "SYSTEM";
	public static final String OBJECT_TYPE_ZONE 			= "ZONE";
	public static final String OBJECT_TYPE_ASSET 			= "ASSET";
	public static final String OBJECT_TYPE_TYPE 			= "TYPE";
	public static final String OBJECT_TYPE_CONTACT 		= "CONTACT";
	public static final String OBJECT_TYPE_COMPANY 		= "COMPANY";
	public static final String OBJECT_TYPE_ITEM 			= "ITEM";
	public static final String OBJECT_TYPE_JOB 				= "JOB"; 
	
	/**
	 * Same clause text as _classStructIdQuery.
	 */
	public static final String QUERY_CLASSSTRUCT="CLASSSTRUCTUREID =:1";
	
	public ClassificationMgr(ProgressLogger<?> logger, String siteId, String orgId, UserInfo userInfo) throws RemoteException, MXException {
		
		_classificationMap = new Hashtable<String, Mapping>();
		_logger = logger;
		_translator = new Translate();
		_siteId = siteId;
		_orgId = orgId;
		_userInfo = userInfo;
		_missingClassifications = new HashSet<String>();
		_missingDefaultClassifications = new HashSet<String>();
		
		MboRemote mbo = null;
		
		// Only the first configuration row for the site is read; if there is none, no defaults are
		// mapped and every unresolved name yields null.
		BIMConfigurationSetRemote configSet = (BIMConfigurationSetRemote) MXServer.getMXServer().getMboSet("BIMCONFIGURATION", userInfo);
		SqlFormat siteQuery = new SqlFormat(userInfo, "siteid = :1");
		siteQuery.setObject(1, "BIMCONFIGURATION", "SITEID", siteId);
		configSet.setWhere(siteQuery.format());
		
		configSet.reset();
		mbo = configSet.getMbo(0);
		if (mbo != null) {
			// Each configuration column feeds one object type; note the pairings OPERLOC to
			// COMPONENT, PRODUCT to TYPE, PERSON to CONTACT and JOBPLAN to JOB.
			addMapping(mbo, "FACILITYCLASSIFICATIONID", OBJECT_TYPE_FACILITY);
			addMapping(mbo, "FLOORCLASSIFICATIONID", OBJECT_TYPE_FLOOR);
			addMapping(mbo, "SPACECLASSIFICATIONID", OBJECT_TYPE_SPACE);
			addMapping(mbo, "OPERLOCCLASSIFICATIONID", OBJECT_TYPE_COMPONENT);
			addMapping(mbo, "SYSTEMCLASSIFICATIONID", OBJECT_TYPE_SYSTEM);
			addMapping(mbo, "ZONECLASSIFICATIONID", OBJECT_TYPE_ZONE);
			addMapping(mbo, "ASSETCLASSIFICATIONID", OBJECT_TYPE_ASSET);
			addMapping(mbo, "PRODUCTCLASSIFICATIONID", OBJECT_TYPE_TYPE);
			addMapping(mbo, "PERSONCLASSIFICATIONID", OBJECT_TYPE_CONTACT);
			addMapping(mbo, "COMPANYCLASSIFICATIONID", OBJECT_TYPE_COMPANY);
			addMapping(mbo, "ITEMCLASSIFICATIONID", OBJECT_TYPE_ITEM);
			addMapping(mbo, "JOBPLANCLASSIFICATIONID", OBJECT_TYPE_JOB);		
		}			
		
		MXServer server = MXServer.getMXServer();
	
		_classStructSet = server.getMboSet("CLASSSTRUCTURE", userInfo);
		// Insert org and site are set on the shared set so records created through it take this
		// import's scope.
		_classStructSet.setInsertOrg(orgId);
		_classStructSet.setInsertSite(siteId);
		_classStructSet.setLogLargFetchResultDisabled(true);	
		// Placeholder where clause; the set is requeried on each lookup
		_classStructSet.setWhere("CLASSIFICATIONID = ' -- BAD ID -- ");
		_classStructSet.reset();
		
		_classIdQuery = new SqlFormat(userInfo, "CLASSIFICATIONID =:1");
		_classStructIdQuery = new SqlFormat(userInfo, "CLASSSTRUCTUREID =:1");		
	}
	
	/**
	 * Drops the shared set and swallows any failure; a later lookup then fails inside its own try,
	 * logs the exception and returns null.
	 */
	public void cleanup() {
		try {
			_classStructSet.clear();
			_classStructSet.cleanup();
			_classStructSet = null;
		}
		catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Returns a CLASSSTRUCTURE id, or the configured default for the object type, or null when the
	 * type has no default. A null or empty name goes straight to the default. In add mode, a name
	 * that cannot be found or created is cached and the default is returned.
	 */
	public String getClassification(String classificationName, String cobieObjectType, Item item, boolean allowSite, boolean allowOrg) {
		
		if ( (classificationName != null) && (classificationName.length() > 0) ) {
			classificationName = classificationName.trim();
			
			// The whole trimmed name is tried first, so a name that itself contains commas can
			// still match exactly.
			String classification = getClassificationSingle(classificationName, cobieObjectType, item, allowSite, allowOrg);
			if (classification != null) return classification;

			// For "A, B" the whole string was tried above; this loop then tries "A" and then "B".
			String[] classList = classificationName.split(",");
			for (int i = 0; i < classList.length; i++) {
				// A name without commas was already tried whole, so it is not retried.
				if (classList.length > 1) {
					classification = getClassificationSingle(classList[i].trim(), cobieObjectType, item, allowSite, allowOrg);
					if (classification != null) return classification;
				}
			}
		
			// Warnings are only logged when not adding, and they read item, so item must not be
			// null on this path.
			for (int i = 0; !_addMissing && (i < classList.length); i++) {
				String[] params = {item.getPageId(), item.getName(), classList[i].trim()};
				_logger.warning("category-not-found", params);
			}
			
			if (_addMissing) {
				for (int i = 0; i < classList.length; i++) {
					// The first part that parses as OmniClass or UniFormat becomes the name to
					// create, e.g. "Foo, <valid OmniClass>" picks the second part; if none parses,
					// the whole name is kept.
					OmniClassNumber ocn = new OmniClassNumber(classList[i]);
					if (ocn.isValid()) {
						classificationName = classList[i];
						break;
					}
					
					UniFormatNumber ucn = new UniFormatNumber(classList[i], 1);
					if (ucn.isValid()) {
						classificationName = classList[i];
						break;
					}					
				}
			}
		}
		
		// Looked up by the raw sheet type, matching the keys addMapping stored.
		Mapping mapping = _classificationMap.get(cobieObjectType);
		if (mapping == null) {
			
						
			if (_missingDefaultClassifications.contains(cobieObjectType) == false) {
				String[] params = {cobieObjectType};
				if (_addMissing) {
					_logger.warning("missing-calss-default-add", params);
				}
				else {
					_logger.warning("missing-class-default", params);
				}
				_missingDefaultClassifications.add(cobieObjectType);		
			}
			return null;
		}
		
		if (_addMissing) {
			// The default classification serves as the parent of the new one.
			String classStructId = addClassifcation(mapping.getClassification(), classificationName, item, allowSite, allowOrg);
			if (classStructId != null) {
				return classStructId;
			}
			
			String objectType = classNameFromSheetName(cobieObjectType);			
			if (classificationName != null) {
				// Caching under the internal object name stops later rows from repeating both the
				// lookup and the failed add.
				_missingClassifications.add(classificationName.toUpperCase() + objectType);
			}
		}
		return mapping.getClassification();
	}

	
	/**
	 * Tries three forms in order (raw name, OmniClass-formatted, UniFormat-formatted) and returns
	 * the CLASSSTRUCTUREID of the first match, or null. Names already cached as missing return
	 * null at once.
	 */
	public String getClassificationSingle(String classificationName, String cobieObjectType, Item item, boolean allowSite, boolean allowOrg) {
		String objectType = classNameFromSheetName(cobieObjectType);
		// SPACE, FLOOR, FACILITY and COMPONENT all map to LOCATIONS, so they share one cache entry
		// per name.
		boolean missing = _missingClassifications.contains(classificationName.toUpperCase() + objectType);
		if (  (classificationName == null) || (classificationName.length() == 0) || missing) {
			return null;
		}
		
		MboRemote classStructMbo = lookupClassificationByName(classificationName, objectType, allowSite, allowOrg);
		
		if (classStructMbo != null) {
			try {
				String classStructId = classStructMbo.getString("CLASSSTRUCTUREID");
				classStructMbo.clear();
				return classStructId;				
			}
			catch (Exception e) {
				_logger.exception(cobieObjectType, classificationName, e);
				return null;
			}
		}
		
		// The formatted number can differ from the raw text, so it gets its own lookup.
		OmniClassNumber ocn = new OmniClassNumber(classificationName);
		if (ocn.isValid()) {
			String omniClassNum = ocn.format();
			classStructMbo = lookupClassificationByName(omniClassNum, objectType, allowSite, allowOrg);
			if (classStructMbo != null) {
				try {
					String classStructId = classStructMbo.getString("CLASSSTRUCTUREID");
					classStructMbo.clear();
					return classStructId;				
				}
				catch (Exception e) {
					_logger.exception(cobieObjectType, classificationName, e);
					return null;
				}				
			}
		}
		
		UniFormatNumber ucn = new UniFormatNumber(classificationName, 1);
		if (ucn.isValid()) {
			String uniformatNumber = ucn.format();
			classStructMbo = lookupClassificationByName(uniformatNumber, objectType, allowSite, allowOrg);
			if (classStructMbo != null) {
				try {
					String classStructId = classStructMbo.getString("CLASSSTRUCTUREID");
					classStructMbo.clear();
					return classStructId;				
				}
				catch (Exception e) {
					_logger.exception(cobieObjectType, classificationName, e);
					return null;
				}				
			}			
		}
		
		// In add mode the failure is not cached here, because getClassification may still create
		// the classification.
		if (!_addMissing) {
			_missingClassifications.add(classificationName.toUpperCase() + objectType);
		}
		
		return null;
	}
	
	/**
	 * Looks up a classification by id through the shared set and renders it with its
	 * CLASSIFICATIONDESC. OmniClass and UniFormat ids use that number's toString with the
	 * description as title; other ids give "ID DESC". A null id or a missing row gives null.
	 * Errors are logged against the item's page and name.
	 */
	public String getClassifcationDescriotion(String classStructId, ItemBase item) {
		try {
			if (classStructId == null) return null;
			_classStructIdQuery.setObject(1, "CLASSSTRUCTURE", "CLASSSTRUCTUREID", classStructId);
			_classStructSet.setWhere(_classStructIdQuery.format());
			_classStructSet.reset();
			
			MboRemote classMbo = _classStructSet.getMbo(0);
			if (classMbo == null) return null;
			String classification = classMbo.getString("CLASSIFICATIONID");
			
			OmniClassNumber ocn = new OmniClassNumber(classification);
			if (ocn.isValid()) {
				ocn.setTitle(classMbo.getString("CLASSIFICATIONDESC"));
				return ocn.toString();
			}
			
			UniFormatNumber ucn = new UniFormatNumber(classification, 1);
			if (ucn.isValid()) {
				ucn.setTitle(classMbo.getString("CLASSIFICATIONDESC"));
				return ucn.toString();
			}		
			
			return classification + " " + classMbo.getString("CLASSIFICATIONDESC"); 				
		}
		catch (Exception e) {
			_logger.exception(item.getPageId(), item.getName(), e);
			return null;
		}
	}
	
	/**
	 * Tolerates null and logs close failures so it can be used in a finally block without masking
	 * the original outcome.
	 */
	private void closeSet(MboSetRemote set) {
		if (set == null) return;
		try {
			set.close();
		}
		catch (Exception e) {
			_logger.exception(e);
		}
	}
	
	public void setAddMissing(boolean addMissing) { _addMissing = addMissing; }
	/**
	 * Changes the internal name for the TYPE sheet, and so the cache keys and use-with checks; set
	 * it before any lookups.
	 */
	public void setTypesAreSpec(boolean typesAreSpecs) { _typesAreSpecs = typesAreSpecs; }
	
	/**
	 * Creates a CLASSSTRUCTURE under parent and returns its new id, or null. The name is
	 * normalized to OmniClass or UniFormat form when it parses, taking that number's title as the
	 * logged description. The org and site that the new record carries are checked against this
	 * import's scope, and a mismatch throws. Any failure is caught, logged as an error and
	 * answered with null.
	 */
	private String addClassifcation(String parent, String name, Item item, boolean allowSite, boolean allowOrg) {
		
		if ( (name == null) || (name.length() == 0) ) return null;
		if ( (parent == null) || (parent.length() == 0) ) return null;
		
		// Site scope implies org scope, so site-level creation needs org-level permission.
		if (allowOrg == false) {
			allowSite = false;
		}
		
		String description = "";
		OmniClassNumber ocn = new OmniClassNumber(name);
		if (ocn.isValid()) {
			name = ocn.format();
			description = ocn.getTitle();
		}
		else {
			UniFormatNumber ucn = new UniFormatNumber(name, 1);
			if (ucn.isValid()) {
				name = ucn.format();
				description = ucn.getTitle();
			}
		}
		
		try {
			MXServer server = MXServer.getMXServer();
			MboSetRemote classStructSet = server.getMboSet("CLASSSTRUCTURE", _userInfo);
			// "1=2" matches no rows, so the private set holds only the record added below.
			classStructSet.setWhere("1=2");
			
			MboRemote classStructMbo = classStructSet.add();

			classStructMbo.setValue("PARENT", parent);
			classStructMbo.setValue("GENASSETDESC", false);
			classStructMbo.setValue("CLASSIFICATIONID", name);
			
			// Reads back the org the new record ended up with after its fields were set.
			String orgId = classStructMbo.getString("ORGID");
			if (allowOrg) {
				// With org allowed, the org must be empty or equal to this import's org, and any
				// site must match this import's site, which also requires allowSite.
				if (orgId != null && orgId.length() > 0 && !orgId.equalsIgnoreCase(_orgId)) {
					String[] params = {orgId, _orgId};
					throw new MXApplicationException("bimimport", "class-org-mismatch", params);
				}
				
				String siteId = classStructMbo.getString("SITEID");
				if (siteId != null && siteId.length() > 0) { 
					if (!allowSite) {
						String[] params = {_siteId, siteId};
						throw new MXApplicationException("bimimport", "class-site-mismatch", params);
					}
					else if (!siteId.equalsIgnoreCase(_siteId)) {
						String[] params = {"", siteId};
						throw new MXApplicationException("bimimport", "class-site-mismatch", params);
					}
				}
			}
			else if (orgId != null && orgId.length() > 0) {
				String[] params = {"", orgId};
				throw new MXApplicationException("bimimport", "class-org-mismatch", params);
			}
			
			classStructSet.save();
			classStructSet.clear();
			
			String[] params = {name, description};
			_logger.message("add-classification", params);
			
			// The id is read from the saved record so the caller can use it immediately.
			return classStructMbo.getString("CLASSSTRUCTUREID");
		}
		catch (Exception e) {
			String[] params = {item.getPageId(), item.getName(), name, LoaderUtils.messageFromException(e)};
			_logger.error("add-class", params);
			
			System.err.println(parent);
			System.err.println(name);
			System.err.println(item);
			e.printStackTrace();
			return null;
		}		
	}
	
	/**
	 * For each sheet and each category that typeMap lists for it, finds the classification at org
	 * or global scope (site off) and collects its existing CLASSSPEC pairs. It then adds a
	 * CLASSSPEC row for each attribute type that has a unique id, is not skipped by mapMgr and is
	 * not already attached. Each add is saved on its own, so one failure only loses that
	 * attribute. A null sheets array does nothing.
	 */
	public void associateAttributeTypesWithClassifications(AttributeTypeMap typeMap, AttributeMapMgr mapMgr, String[] sheets) {
		
		_logger.progressMsg("associate-attrib-types");
		
		MXServer mxServer;
		SqlFormat sqlClassStruct;
		try {
			mxServer = MXServer.getMXServer();			
			sqlClassStruct = new SqlFormat("CLASSSTRUCTUREID =:1");
		}
		catch (Exception e) {
			_logger.exception(e);
			return;
		}
	
		for (int i = 0; ((sheets != null) && (i < sheets.length)); i++) {
			
			String objectName = classNameFromSheetName(sheets[i]);
			if (objectName == null) continue;
			
			Enumeration<String> categoryList = typeMap.categoriesBySheet(sheets[i]);				
			while (categoryList.hasMoreElements()) {
				String category = categoryList.nextElement();
				// allowSite false and allowOrg true: only org-level and global classifications are
				// considered.
				MboRemote classStructMbo = lookupClassificationByName(category, objectName, false, true);
				
				if (classStructMbo == null) continue;
				
				String classStructId = "";
				HashSet<String> existingTypes = new HashSet<String>();
				
				try {						
					classStructId = classStructMbo.getString("CLASSSTRUCTUREID");
					MboSetRemote classSpecSet = classStructMbo.getMboSet("CLASSSPEC");
					classSpecSet.setLogLargFetchResultDisabled(true);
					int count = classSpecSet.count();						
					for (int c = 0; c < count; c++) {
						MboRemote classSpecMbo = classSpecSet.getMbo(c);
						if (classSpecMbo != null) {
							String strucId = classSpecMbo.getString("CLASSSTRUCTUREID");
							String typeId = classSpecMbo.getString("ASSETATTRID");
							// The key is attribute id followed by structure id, matching the check
							// below, e.g. "HEIGHT" + "1001" gives "HEIGHT1001".
							existingTypes.add(typeId+strucId);								
						}							
					}
				}
				catch (Exception e) {
					String[] params = {classStructId, LoaderBase.messageFromException(e)};
					_logger.error("existing-attrib-for-class", params);
					// If existing specs cannot be read, the whole category is skipped rather than
					// risking duplicate rows.
					continue;
				}
				
				Set<ItemAttributeType> typeSet = typeMap.getAttributeTypesByCategoryAndSheet(sheets[i], category);
				Iterator<ItemAttributeType> itr = typeSet.iterator();
				while (itr.hasNext()) {
					ItemAttributeType attribType = itr.next();
					if ( (attribType.getUniqueId() == null) || (attribType.getUniqueId().length() == 0) ) continue;
					if (mapMgr != null) {
						if (mapMgr.isSkipAttribute(attribType.getName(), sheets[i])) continue;
					}
					
					String assetAttrId = attribType.getUniqueId();
					if (existingTypes.contains(assetAttrId + classStructId)) continue;
					
					String[] paramsMsg = {attribType.getName(), classStructId, objectName};
					_logger.message("associate-attrib-type", paramsMsg);		
					_logger.flush();

					MboSetRemote mboSetCS = null;
					try {
						sqlClassStruct.setObject(1, "CLASSSTRUCTURE", "CLASSSTRUCTUREID", classStructId);
						// Re-fetches the classification into its own set instead of using the
						// shared set, which the next lookup requeries.
						mboSetCS = mxServer.getMboSet("CLASSSTRUCTURE", _userInfo);
						mboSetCS.setWhere(sqlClassStruct.format());
						mboSetCS.reset();
						
						MboRemote mboCS = mboSetCS.getMbo(0);
						// This continue still runs the finally block, so the set is closed.
						if (mboCS == null)
							continue;				
	
						MboSetRemote classSpecSet = mboCS.getMboSet("CLASSSPEC");
						MboRemote classSpecMbo = classSpecSet.addAtEnd();
						classSpecMbo.setValue("ASSETATTRID", assetAttrId);
						classSpecMbo.setValue("CLASSSTRUCTUREID", classStructId);
						// APPLYDOWNHIER true lets the attribute apply to classifications below
						// this one.
						classSpecMbo.setValue("APPLYDOWNHIER", true);
						
						// Saved and released per attribute to keep memory low across large
						// imports.
						classSpecSet.save();
						classSpecSet.close();
						classSpecSet.cleanup();
						classSpecSet = null;
						
						mboCS.clear();
						mboCS = null;
						Thread.yield();
						System.gc();
					}
					catch (Exception e) {
						
						String[] params = {sheets[i], category, attribType.getName(), LoaderBase.messageFromException(e)};
						_logger.error("assoc_attrib-type", params);
					}
					finally {
						closeSet(mboSetCS);
					}
					
				}
				
			}
		}
	}
	
	/**
	 * Finds a classification by uppercased name in three scopes: site (same org and site), then
	 * org (same org, empty site), then global (empty org). The first record whose use-with covers
	 * the object type is returned. Otherwise a fallback candidate without that use-with is kept.
	 * Without one, or when not adding, the result is null, with a warning in the second case. In
	 * add mode the use-with is added and the candidate returned on success.
	 */
	private MboRemote lookupClassificationByName(String classificationName, String maximoObjectType, boolean allowSite, boolean allowOrg) {
		
		// Site scope is only searched when org scope is allowed.
		if (allowOrg == false) {
			allowSite = false;
		}
		
		try {
			_classIdQuery.setObject(1, "CLASSSTRUCTURE", "CLASSIFICATIONID", classificationName.toUpperCase());
			_classStructSet.setWhere(_classIdQuery.format());
			_classStructSet.reset();
			
			MboRemote classStructMboMissinUseWIth = null;
			MboRemote classStructMbo = null;
			
			for (int i = 0; ( (i < _classStructSet.count()) && (allowSite) ); i++) {
				classStructMbo = _classStructSet.getMbo(i);
				
				String orgId = classStructMbo.getString("ORGID");
				if (orgId.equals(_orgId)) {
					String siteId = classStructMbo.getString("SITEID");
					if (siteId.equals(_siteId)) {
						if (testUseWith(classStructMbo, maximoObjectType)) {
							return classStructMbo;
						}
						// Later site matches overwrite this, while the org and global passes only
						// fill it when empty, so a site candidate is preferred.
						classStructMboMissinUseWIth = classStructMbo;
					}
				}
			}

			for (int i = 0; ( (i < _classStructSet.count()) && (allowOrg) ); i++) {
				classStructMbo = _classStructSet.getMbo(i);
				
				String orgId = classStructMbo.getString("ORGID");
				if (orgId.equals(_orgId)) {
					String siteId = classStructMbo.getString("SITEID");
					if (siteId == null || siteId.length() <= 0) {						
						if (testUseWith(classStructMbo, maximoObjectType)) {
							return classStructMbo;
						}
						if (classStructMboMissinUseWIth == null) {
							classStructMboMissinUseWIth = classStructMbo;
						}
					}					
				}
			}

			
			for (int i = 0; ( i < _classStructSet.count() ); i++) {
				classStructMbo = _classStructSet.getMbo(i);
				String orgId = classStructMbo.getString("ORGID");
				if (orgId == null || orgId.length() <= 0) {
					if (testUseWith(classStructMbo, maximoObjectType)) {
						return classStructMbo;
					}
					if (classStructMboMissinUseWIth == null) {
						classStructMboMissinUseWIth = classStructMbo;
					}
				}
			}
			
			if (classStructMboMissinUseWIth == null) return null;
						
			// External value for the internal object type, as fixupUseWith needs it.
			String objectName = _translator.toExternalDefaultValue("CLASSUSEWITH", maximoObjectType, _siteId, _orgId);			
			String[] params = {classificationName, maximoObjectType};
			
			if (!_addMissing)  {
				_logger.warning("class-missing-usewith", params);
				return null;
			}					

			// A positive result from fixupUseWith is taken as success.
			if (fixupUseWith(classStructMboMissinUseWIth, objectName, maximoObjectType) > 0) {
				_logger.message("add-usewith", params);
				return classStructMboMissinUseWIth;
			}
			
			return null;
		}
		catch (Exception e) {
		
			_logger.exception(maximoObjectType, classificationName, e);
			return null;
		}		
	}
		
	/**
	 * Reads the CLASSUSEWITH rows for the record's id, translates each OBJECTVALUE to its internal
	 * value (site-scoped, org null) and compares it without regard to case. The child set is
	 * cleared and cleaned up in the finally block, even on early return.
	 */
	private boolean testUseWith(MboRemote classStructMbo, String objectType) throws RemoteException, MXException {

		String classStructId = classStructMbo.getString("CLASSSTRUCTUREID");
		
		SqlFormat sqlf = new SqlFormat(classStructMbo, "CLASSSTRUCTUREID=:1");
		sqlf.setObject(1, "CLASSUSEWITH", "CLASSSTRUCTUREID", ""+classStructId);
		
		MboSetRemote useWithMboSet = classStructMbo.getMboSet("$getClssUseWith", "CLASSUSEWITH", sqlf.format());
		try {
			for (int j = 0; j < useWithMboSet.count(); j++) {
				MboRemote useWithMbo = useWithMboSet.getMbo(j);
				String objValue = useWithMbo.getString("OBJECTVALUE");				
				String internalValue = _translator.toInternalString("CLASSUSEWITH", objValue, _siteId, null);
				
				if (internalValue.equalsIgnoreCase(objectType)) {
					return true;
				}
			}
			return false;
		}
		finally {
			useWithMboSet.clear();
			useWithMboSet.cleanup();
		}		
	}
	
	/**
	 * In add mode only, makes sure the TYPE default classification may be used with BIMDESIGNSPEC.
	 * A missing mapping or record simply returns, and errors are logged.
	 */
	public void fixupProductDefaultUseWith() {
		try {
			if (!_addMissing) return;
			
			// "TYPE" is the same key as OBJECT_TYPE_TYPE.
			Mapping mapping = _classificationMap.get("TYPE");
			if (mapping == null) return;

			MboRemote classStructMbo = ClassificationBase.getClassStrctSet(mapping.getClassification(), _userInfo);
			if (classStructMbo == null) return;
			
			String objectName = _translator.toExternalDefaultValue("CLASSUSEWITH", "BIMDESIGNSPEC", _siteId, _orgId);					
			if (fixupUseWith(classStructMbo, objectName, "BIMDESIGNSPEC") > 0) {
				String[] params = {classStructMbo.getString("CLASSSTRUCTUREID"), objectName};
				_logger.message("add-usewith", params);
				return;
			}
		}
		catch (Exception e) {
			_logger.exception(e);
		}
	}

	/**
	 * Maps a sheet or object type, ignoring case, to the internal object name used for use-with
	 * checks and cache keys; unknown names are returned unchanged.
	 */
	private String classNameFromSheetName(String sheetName) {
		
		if (sheetName.equalsIgnoreCase(OBJECT_TYPE_FACILITY) || sheetName.equalsIgnoreCase(OBJECT_TYPE_SPACE) || sheetName.equalsIgnoreCase(OBJECT_TYPE_FLOOR))
			return "LOCATIONS";
		
		if (sheetName.equalsIgnoreCase(OBJECT_TYPE_COMPONENT)) return "LOCATIONS";
		
		if (sheetName.equalsIgnoreCase(OBJECT_TYPE_SYSTEM) || sheetName.equalsIgnoreCase(OBJECT_TYPE_ZONE)) return "LOCSYSTEM";
		
		if (sheetName.equalsIgnoreCase(OBJECT_TYPE_TYPE)) {
			if (_typesAreSpecs) return "BIMDESIGNSPEC";
			return "BIMPRODUCT";
		}
	
		if (sheetName.equalsIgnoreCase(OBJECT_TYPE_CONTACT)) return "PERSON";
		if (sheetName.equalsIgnoreCase(OBJECT_TYPE_COMPANY)) return "COMPCONTACT";
		if (sheetName.equalsIgnoreCase(OBJECT_TYPE_ITEM)) return "ITEM";
		if (sheetName.equalsIgnoreCase(OBJECT_TYPE_JOB)) return "JOBPLAN";
		
		return sheetName;
		
	}
	
	/**
	 * A null or empty column leaves the type without a mapping; errors are logged and likewise
	 * leave it unmapped.
	 */
	private void addMapping(MboRemote mbo, String field, String target) {
		try {
		  String classification = mbo.getString(field);
		  if (classification == null || classification.length() == 0) return;
			
			Mapping mapping = new Mapping(this, target, classification);
			_classificationMap.put(mapping.getKey(), mapping);
		}
		catch (Exception e) {
			_logger.exception(e);
		}
	}
}
