/*
 * Business object for an integration object structure record: on load it sets field flags by
 * state, on validate, add and delete it enforces usage and ownership rules, and on save it
 * rebuilds alias data, flags alias conflicts, requires a surviving detail and numbers the details'
 * processorder by walking their parent tree. Alias data flows from getColumns, which turns each
 * live detail into a column-to-alias map, into createNPAlias, which fills aliasSetMap with
 * duplicate flags that setAliasConflictFlag scans. Two instance flags switch the detail set read
 * during the next save and are cleared when that save's alias step ends. It also creates or
 * removes the security application and signature options tied to the structure, copies options and
 * authorizations from elsewhere, duplicates the structure with its children, and rejects
 * descriptions already used by another reporting structure.
 */
package psdi.iface.app.intobject;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import psdi.iface.mic.IntegrationContext;
import psdi.iface.mic.MicUtil;
import psdi.iface.mos.ObjectStructureCache;
import psdi.iface.webservices.MOSSchemaGenerator;
import psdi.iface.webservices.MOSServiceSchemaGenerator;
import psdi.iface.webservices.action.MAXServiceDD;
import psdi.iface.webservices.action.MethodInfo;
import psdi.iface.webservices.action.ServiceInfo;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetEnumeration;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXObjectNotFoundException;
import psdi.util.Resolver;
import psdi.util.logging.MXLogger;

public class MaxIntObject extends Mbo implements MaxIntObjectRemote
{
	/**
	 * Next processorder value handed out by loopThroAndSetProcessOrder, which post-increments it
	 * for each tree node; generateProcessOrder resets it to 1 before each numbering pass so the
	 * root detail always gets 1.
	 */
	private int counter = 1;
	/**
	 * Maps a detail's objectid to one info map per output column, each holding columnname,
	 * aliasname and a Boolean duplicate flag. createNPAlias fills it, reloadAliasInfo drops
	 * deleted details from it, setAliasConflictFlag reads it and getAliasSetForObject hands out
	 * its lists.
	 */
	private Map<Integer,List<HashMap<String,Object>>> aliasSetMap = new HashMap<Integer,List<HashMap<String,Object>>>();
	/**
	 * When this flag or fromAdvanceCfg is true, getColumns and reloadAliasInfo read
	 * DISTINCTOBJDETAIL instead of MAXINTOBJDETAIL. Both flags are cleared in the finally block of
	 * save, so each lasts for one save only.
	 */
	private boolean	fromIncludeExclude = false;
    private boolean fromAdvanceCfg = false;
    
    private static final MXLogger integrationLogger = MicUtil.INTEGRATIONLOGGER;
	public MaxIntObject(MboSet ms)
			throws RemoteException
	{
		super(ms);
	}

	/**
	 * Builds alias info for every live detail: for each object id from getColumns it stores a
	 * fresh list in aliasSetMap and adds one entry per column. An entry is flagged duplicate when
	 * its alias matches, ignoring case, an alias of another object already in the map or an
	 * earlier alias in the same list.
	 */
	void createNPAlias() throws MXException, RemoteException
	{
		if(integrationLogger.isDebugEnabled())
		{
			integrationLogger.debug("Entering MaxIntObject createNPAlias");
		}
		// Skipped entirely when the transaction carries the INTEGRATION flag, so aliasSetMap keeps
		// whatever it held before the call.
		if (getMXTransaction().getBoolean("INTEGRATION"))
		{
			return;
		}
		// Build the alias info per object id from the columns of all details,
		// so duplicate aliases are detected in one pass.
		Map<Integer, Map<String,String>> colsMap = getColumns();
		if (colsMap.isEmpty())
		{
			return;
		}
		Iterator<Integer> itr = colsMap.keySet().iterator();
		while (itr.hasNext())
		{
			int objId = (itr.next()).intValue();
			List<HashMap<String,Object>> aliasInfoList = new ArrayList<HashMap<String,Object>>();
			// The list is put in the map before it is filled, so compareAliasWithOtherObjects
			// meets it under this objId and skips it by id; repeats inside this object are caught
			// by the inner loop below instead.
			aliasSetMap.put(objId, aliasInfoList);

			Map<String,String> detMap = colsMap.get(objId);
			Iterator<String> detItr = detMap.keySet().iterator();
			while (detItr.hasNext())
			{
				String keyCol = detItr.next();
				String aliasname = detMap.get(keyCol);

				HashMap<String,Object> aliasInfo = new HashMap<String,Object>();
				aliasInfo.put("columnname", keyCol);
				aliasInfo.put("aliasname", aliasname);
				// Lists enter the map as the outer loop reaches each object, so a clash between
				// objects 1 and 2 is found while object 2 is scanned; compareAliasWithOtherObjects
				// then also flags object 1's entry, so both sides end up marked.
				boolean dupWithOthers = compareAliasWithOtherObjects(objId, aliasname);
				aliasInfo.put("duplicate", new Boolean(dupWithOthers));
				// Check for duplicates for this set.
                Iterator<HashMap<String,Object>> dupitr = aliasInfoList.iterator();
                while(dupitr.hasNext())
                {
					HashMap<String,Object> aliasObj = dupitr.next();
					// Both the new entry and the earlier one are flagged: if two columns of one
					// object are both aliased DESC, whichever column is reached second marks
					// itself and the first entry as duplicates.
					if (aliasObj.get("aliasname") != null
							&& ((String) aliasObj.get("aliasname"))
									.equalsIgnoreCase(aliasname))
					{
						aliasInfo.put("duplicate", new Boolean(true));
						aliasObj.put("duplicate", new Boolean(true));
					}
				}
				aliasInfoList.add(aliasInfo);
			}
		}
		if(integrationLogger.isDebugEnabled())
		{
			integrationLogger.debug("Leaving MaxIntObject createNPAlias");
		}
	}

	/**
	 * Load/Reload alias non persistent info into aliasSetMap
	 * for duplicate & conflict detection and display in UI.
	 */
	void reloadAliasInfo() throws MXException, RemoteException
	{ 
		if(integrationLogger.isDebugEnabled())
		{
			integrationLogger.debug("Entering MaxIntObject reloadAliasInfo");
		}
		// If this mos is not flat enabled then there is no need to load alias
		// info.
		if (!getBoolean("flatsupported"))
		{
			return;
		}

		createNPAlias(); // This should reload all alias info in aliasSetMap.
        MaxIntObjectDetailRemote detailMbo;
        MboSetRemote detailSet;
        // Reads the same detail set that getColumns used in the createNPAlias call above, because
        // the flags cannot change in between, so the per-detail pass and the pruning see the same
        // records.
        if(!fromIncludeExclude && !fromAdvanceCfg)
            detailSet = (MboSetRemote)getMboSet("MAXINTOBJDETAIL");
        else
            detailSet = (MboSetRemote)getMboSet("DISTINCTOBJDETAIL");

        int i = 0;
        // Indexes from 0 until getMbo returns null; both branches advance i, so each detail is
        // visited once.
        detailMbo = (MaxIntObjectDetailRemote)detailSet.getMbo(i);
        while(detailMbo != null)
        {
            if(!detailMbo.toBeDeleted())
            {
                // Each live detail then runs its own createNPAlias after the structure-level pass
                // has filled aliasSetMap.
                detailMbo.createNPAlias();
                i++;
                detailMbo = (MaxIntObjectDetailRemote)detailSet.getMbo(i);
            } else
            {
				// A detail marked for deletion has its alias list removed from aliasSetMap so it
				// cannot count toward a conflict; only a positive objectid is removed.
				int objId = detailMbo.getInt("objectid");
				if (objId > 0)
				{
					aliasSetMap.remove(new Integer(objId));
				}
				i++;
				detailMbo = (MaxIntObjectDetailRemote)detailSet.getMbo(i);
			}
		}
		if(integrationLogger.isDebugEnabled())
		{
			integrationLogger.debug("Leaving MaxIntObject reloadAliasInfo");
		}
	}

	/**
	 * Assume alias info is loaded to aliasSetMap and then
	 * scan it to figure out if it has any conflicts or not. If there are
	 * conflicts then update conflict check box.
	 */
	private void setAliasConflictFlag() throws MXException, RemoteException
	{ 
		if(integrationLogger.isDebugEnabled())
		{
			integrationLogger.debug("Entering MaxIntObject setAliasConflictFlag");
		}
		if (!getBoolean("flatsupported"))
		{
			return;
		}

		//Scan through aliasSetMap & detect duplicates
		Map<String,String> uniqueAliasSet = new HashMap<String,String>(); //Key aliasname
		// Every alias of every object goes into one set, so a repeat inside a single object counts
		// as a conflict too. With object 1 holding DESC and object 2 holding desc, the upper-cased
		// DESC is already present on the second visit and aliasconflict becomes true.
		Iterator<Integer> itr = aliasSetMap.keySet().iterator();
		while(itr.hasNext())
		{
			int localObjId = itr.next().intValue();
			List<HashMap<String,Object>> aliasInfoList = aliasSetMap.get(localObjId);
			Iterator<HashMap<String,Object>> dupitr = aliasInfoList.iterator();
			while (dupitr.hasNext())
			{
				HashMap<String,Object> aliasObj = dupitr.next();
				String aliasName;
				if (aliasObj.get("aliasname") != null)
				{
					aliasName = ((String) aliasObj.get("aliasname"))
							.toUpperCase();
					if (!uniqueAliasSet.containsKey(aliasName))
					{
						uniqueAliasSet.put(aliasName, null);
					} else
					{
						if (integrationLogger.isDebugEnabled())
						{
						    integrationLogger.debug("Duplicate column name:" + aliasName + ", in Object Id :"+localObjId);
						}
						// Update the conflict checkbox and return.
						setValue("aliasconflict", true, 11L);
						// Returns at the first repeat, so later entries are not examined and the
						// leaving debug message is not logged on this path.
						return;

					}
				}
			}
		}
		// Reached only when no upper-cased alias occurred twice, including when aliasSetMap is
		// empty; entries with a null alias are ignored by the check above.
		setValue("aliasconflict", false, 11L);
		if(integrationLogger.isDebugEnabled())
		{
			integrationLogger.debug("Leaving MaxIntObject setAliasConflictFlag");
		}
	}

	/**
	 * Check if alias exists in any other object than the one identified by
	 * objectId. If this returns true, i.e., is duplicate then also set
	 * the duplicate flag in the other aliasInfo objects.
	 */
	private boolean compareAliasWithOtherObjects(int objectId, String aliasName)
	{
		// Compare with entries in other objects. Note not same object.
		boolean duplicate = false;
		Iterator<Integer> itr=aliasSetMap.keySet().iterator();
		while(itr.hasNext())
		{
			int localObjId = itr.next().intValue();
			// Entries of objectId itself are skipped; repeats within one object are handled by the
			// caller's inner loop. Every matching entry in other objects is flagged, not only the
			// first, and the result is true if any matched.
			if (localObjId == objectId)
			{
				continue;
			}
			List<HashMap<String,Object>> aliasInfoList = aliasSetMap.get(localObjId);
			Iterator<HashMap<String,Object>> dupitr = aliasInfoList.iterator();
			while (dupitr.hasNext())
			{				
				HashMap<String,Object> aliasObj = dupitr.next();
				if(aliasObj.get("aliasname") != null && ((String) aliasObj.get("aliasname")).equalsIgnoreCase(aliasName))
				{
					aliasObj.put("duplicate", new Boolean(true));
					duplicate = true;
				}
			}			
		}
		return duplicate;
	}

    /**
     * Returns the list stored in aliasSetMap itself, so callers see and change the same entries
     * that setAliasConflictFlag later reads; HashMap.get gives null when no list exists for objId.
     */
    List<HashMap<String, Object>> getAliasSetForObject(int objId)
    {
        return (List)aliasSetMap.get(new Integer(objId));
    }

    public void createXML()
        throws MXException, RemoteException
    {
        // Both XML fields are cleared before regeneration, so for a Publish message the response
        // field ends up empty.
        setValueNull("xmldata", 11L);
        setValueNull("responsexml", 11L);
        MOSServiceSchemaGenerator schemaGen = new MOSServiceSchemaGenerator(getString("intobjectname"));
        String msgType = getString("messagetype");
        setValue("xmldata", schemaGen.generateSampleXml(msgType), 11L);
        // Any message type other than Publish, compared ignoring case, also gets a sample response
        // from a new generator with Response appended; Sync, for example, asks for SyncResponse.
        if(!msgType.equalsIgnoreCase("Publish"))
        {
            schemaGen = new MOSServiceSchemaGenerator(getString("intobjectname"));
            setValue("responsexml", schemaGen.generateSampleXml((new StringBuilder()).append(msgType).append("Response").toString()), 11L);
        }
    }

    public void generateSchema()
        throws MXException, RemoteException
    {
        // Schema generation is left wholly to MOSSchemaGenerator for this structure's
        // intobjectname; no field of the record changes.
        MOSSchemaGenerator mosSchGen = new MOSSchemaGenerator(getString("intobjectname"));
        mosSchGen.generateSchema();
    }

    public void init()
        throws MXException
    {
        if(integrationLogger.isDebugEnabled())
        {
        	integrationLogger.debug("Entering MaxIntObject init");
        }
        super.init();
        try
        {
            // These four fields get flag 7L on every record, new or existing; the branches below
            // add further fields depending on the record's state.
            String readOnly[] = {
                "aliasconflict", "configurable", "userdefined", "usewithdescription"
            };
            setFieldFlag(readOnly, 7L, true);
            if(!toBeAdded())
            {
                // Existing structures not marked configurable get the wider list, covering nearly
                // all descriptive and behaviour fields.
                if(!getBoolean("configurable"))
                {
                    String readOnly2[] = {
                        "aliasconflict", "changeby", "changedate", "configurable", "defclass", "description", "description_longdescription", "flatsupported", "hasld", "intobjectname",
                        "langcode", "procclass", "queryonly", "selfreferencing", "userdefined", "usewith", "usewithdescription"
                    };
                    setFieldFlag(readOnly2, 7L, true);
                }
                String readOnly3[] = {
                    "intobjectname", "selfreferencing", "app"
                };
                setFieldFlag(readOnly3, 7L, true);
                // description keeps its normal flags only on user-defined structures.
                if(!getBoolean("userdefined"))
                    setFieldFlag("description", 7L, true);
                // Alias info is built on load unless an IntegrationContext is present with an API
                // property equal to 1; a missing context or a missing property still runs
                // createNPAlias.
                if(IntegrationContext.getCurrentContext() == null || IntegrationContext.getCurrentContext().getProperty("API") == null || IntegrationContext.getCurrentContext().getIntegerProperty("API").intValue() != 1)
                    createNPAlias();
                // flatsupported is flagged once it is true, and also for OSLC usage whatever its
                // value.
                if(getBoolean("flatsupported"))
                    setFieldFlag("flatsupported", 7L, true);
                String useWith = getTranslator().toInternalString("INTUSEWITH", getString("usewith"));
				if (useWith.equalsIgnoreCase("OSLC"))
				{
					setFieldFlag("flatsupported", 7L, true);
				}
                // authapp is checked through the AUTHAPP relation: no record clears useossecurity
                // and logs invalidauthapp, an application of type OS sets useossecurity and flags
                // authapp, and any other type clears useossecurity.
                if(!isNull("authapp"))
                {
                    MboSetRemote appSet = getMboSet("AUTHAPP");
                    MboRemote appMbo = appSet.getMbo(0);
                    if(appMbo == null)
                    {
                        setValue("useossecurity", false, 11L);
                        try
                        {
                            String params[] = {
                                getString("authapp"), getString("intobjectname")
                            };
                            // The exception is built only so the logger records its message; the
                            // catch right below takes it and init carries on normally.
                            throw new MXApplicationException("iface", "invalidauthapp", params);
                        }
                        catch(Exception e)
                        {
                            MicUtil.INTEGRATIONLOGGER.error(e.getMessage(), e);
                        }
                    } else
                    if(appMbo.getString("apptype").equals("OS"))
                    {
                        setValue("useossecurity", true, 11L);
                        String readOnlyAttrs[] = {
                            "authapp"
                        };
                        setFieldFlag(readOnlyAttrs, 7L, true);
                    } else
                    {
                        setValue("useossecurity", false, 11L);
                    }
                }
            } else
            {
                // A new record starts as user-defined and not self-referencing, with flatsupported
                // flagged.
                setValue("userdefined", true, 11L);
                setValue("selfreferencing", false, 11L);
                setFieldFlag("flatsupported", 7L, true);
            }
        }
        catch(Exception e)
        {
            // Any failure inside the try block is logged with its cause and replaced by
            // cannot_initialise_structure, so the caller does not receive the original exception.
            MicUtil.INTEGRATIONLOGGER.error(e.getMessage(), e);
            throw new MXApplicationException("iface", "cannot_initialise_structure");
        }

        if(integrationLogger.isDebugEnabled())
        {
        	integrationLogger.debug("Leaving MaxIntObject init");
        }

    }

    public void handleAliasNP()
        throws MXException, RemoteException
    {
        if(integrationLogger.isDebugEnabled())
        {
        	integrationLogger.debug("Entering MaxIntObject handleAliasNP");
        }
        // Asks each detail in MAXINTOBJDETAIL, with no check on toBeDeleted, to run
        // createAliasPersistentMbo; unlike reloadAliasInfo it uses MAXINTOBJDETAIL whatever the
        // include/exclude flags say.
        int i = 0;
        MboSetRemote set = (MboSetRemote)getMboSet("MAXINTOBJDETAIL");
        for(MboRemote mbo = set.getMbo(i); mbo != null; mbo = set.getMbo(++i))
        {
            MaxIntObjectDetail detail = (MaxIntObjectDetail)mbo;
            detail.createAliasPersistentMbo();
        }

        if(integrationLogger.isDebugEnabled())
        {
        	integrationLogger.debug("Leaving MaxIntObject handleAliasNP");
        }
    }

    public void appValidate()
        throws MXException, RemoteException
    {
        if(integrationLogger.isDebugEnabled())
        {
        	integrationLogger.debug("Entering MaxIntObject appValidate");
        }
        super.appValidate();
        // The empty branch accepts the record when it is user-defined and configurable, already
        // exists, or the transaction's INTLEVEL is 1. Only a new record failing all three reaches
        // the checks below: not user-defined gives cannotadduserdefio, otherwise not configurable
        // gives cannotaddnonconfigos.
        if(getBoolean("userdefined") && getBoolean("configurable") || !toBeAdded() || getMXTransaction().getString("INTLEVEL") != null && getMXTransaction().getString("INTLEVEL").equals("1"))
            ;
        else
        if(!getBoolean("userdefined"))
            throw new MXApplicationException("iface", "cannotadduserdefio");
        else
        if(!getBoolean("configurable"))
            throw new MXApplicationException("iface", "cannotaddnonconfigos");
        String useWith = getTranslator().toInternalString("INTUSEWITH", getString("usewith"));
        // For any usage other than REPORTING, each detail's MAXRELATIONSHIP_ROS set gets flag 8L
        // and the app field is nulled; a null translation skips this block.
        if(useWith != null && !useWith.equalsIgnoreCase("REPORTING"))
        {
            MboRemote detail = null;
            MboSetRemote detailSet = getMboSet("MAXINTOBJDETAIL");
            for(MboSetEnumeration mse = new MboSetEnumeration(detailSet); mse.hasMoreElements();)
            {
                detail = mse.nextMbo();
                MboSetRemote rosSet = detail.getMboSet("MAXRELATIONSHIP_ROS");
                rosSet.setFlag(8L, true);
            }

            setValueNull("app", 2L);
        }
        // Flat output is refused for a self-referencing structure; the check runs after the usage
        // step, so it applies to every usage.
        if(getBoolean("flatsupported") && getBoolean("selfreferencing"))
            throw new MXApplicationException("iface", "no_flat_supported_for_hierarchy_os");
        if(integrationLogger.isDebugEnabled())
        {
        	integrationLogger.debug("Leaving MaxIntObject appValidate");
        }
    }

    public void save()
        throws MXException, RemoteException
    {
        if(integrationLogger.isDebugEnabled())
        {
        	integrationLogger.debug("Entering MaxIntObject save");
        }
        try
        {
            // Alias info must be rebuilt before the conflict scan, since setAliasConflictFlag only
            // reads aliasSetMap and does not load it.
            reloadAliasInfo();
            setAliasConflictFlag();
        }
        finally
        {
        	// Cleared in finally so a failing alias step still returns the next save to
        	// MAXINTOBJDETAIL.
        	fromIncludeExclude = false;
        	fromAdvanceCfg = false;
        	if(integrationLogger.isDebugEnabled())
            {
            	integrationLogger.debug("fromIncludeExclude set to False");
            }
        }
        // Runs after the alias work and before super.save: a structure left with no live detail
        // fails here, and processorder is written on the details before they are saved with this
        // record.
        hasIntObjectDetails();
        generateProcessOrder();
        if(toBeAdded())
            ;
        super.save();
        if(integrationLogger.isDebugEnabled())
        {
        	integrationLogger.debug("Leaving MaxIntObject save");
        }
    }

    public void deleteApplicationEntries()
        throws MXException, RemoteException
    {
         // Only INTEGRATION or OSLC usage may have its application removed; any other usage throws
         // mosusewith with the usage as parameter, before anything is deleted.
         String useWith = getMboServer().getMaximoDD().getTranslator().toInternalString("INTUSEWITH", getString("usewith"));
        if(!useWith.equals("INTEGRATION") && !useWith.equals("OSLC"))
        {
            String params[] = {
                useWith
            };
            throw new MXApplicationException("iface", "mosusewith", params);
        }
        MboSetRemote sigOptionMboSet = getMboSet("SIGOPTION");
        sigOptionMboSet.deleteAll();
        MboSetRemote maxAppsMboSet = getMboSet("AUTHAPP");
        maxAppsMboSet.deleteAll();
        setValueNull("authapp", 11L);
    }

    /**
     * With fromSave true the method never throws for a wrong usage or an application that already
     * exists; it simply does nothing, while a direct call reports mosusewith or
     * mosappalreadyexists.
     */
    public void generateApplicationEntries(boolean fromSave)
        throws MXException, RemoteException
    {
        String useWith = getMboServer().getMaximoDD().getTranslator().toInternalString("INTUSEWITH", getString("usewith"));
        if(!useWith.equals("INTEGRATION") && !useWith.equals("OSLC"))
        {
            if(!fromSave)
            {
                String params[] = {
                    useWith
                };
                throw new MXApplicationException("iface", "mosusewith", params);
            }
        } else
        {
            // authapp is set to the structure name before AUTHAPP is read, so the
            // existing-application check and the new application both use that name.
            setValue("authapp", getString("intobjectname"), 11L);
            MboSetRemote maxAppsMboSet = getMboSet("AUTHAPP");
            MboRemote maxApps = maxAppsMboSet.moveFirst();
            if(maxApps != null)
            {
                if(!fromSave)
                {
                    String params[] = {
                        getString("authapp")
                    };
                    throw new MXApplicationException("iface", "mosappalreadyexists", params);
                }
            } else
            {
                // A new application of type OS named after the structure gets five signature
                // options: READ, SAVE, DELETE and INSERT, whose descriptions are a localized word
                // plus a space and the structure name, and BMXVIEWMANAGEWHER with a localized
                // description only.
                maxApps = maxAppsMboSet.add();
                maxApps.setValue("app", getString("intobjectname"));
                if(isNull("description"))
                    maxApps.setValue("description", getString("intobjectname"));
                else
                    maxApps.setValue("description", getString("description"));
                maxApps.setValue("apptype", "OS");
                maxApps.setValue("lockenabled", 0);
                MboSetRemote sigOptionSet = maxApps.getMboSet("SIGOMAIN");
                MboRemote sigOptionRead = sigOptionSet.add();
                sigOptionRead.setValue("app", getString("intobjectname"));
                sigOptionRead.setValue("optionname", "READ");
                sigOptionRead.setValue("description", (new StringBuilder()).append(Resolver.getResolver().getMessage("iface", "read").getMessage()).append(" ").append(getString("intobjectname")).toString());
                sigOptionRead.setValue("esigenabled", 0);
                sigOptionRead.setValue("visible", 1);
                // READ revokes ALL and SAVE revokes DELETE,INSERT; DELETE and INSERT take SAVE as
                // prerequisite and BMXVIEWMANAGEWHER takes READ, so these options hang off the two
                // base ones.
                sigOptionRead.setValue("alsorevokes", "ALL");
                sigOptionRead.setValue("hasld", 0);
                sigOptionRead.setValue("langcode", getUserInfo().getLangCode());
                MboRemote sigOptionSave = sigOptionSet.add();
                sigOptionSave.setValue("app", getString("intobjectname"));
                sigOptionSave.setValue("optionname", "SAVE");
                sigOptionSave.setValue("description", (new StringBuilder()).append(Resolver.getResolver().getMessage("iface", "save").getMessage()).append(" ").append(getString("intobjectname")).toString());
                sigOptionSave.setValue("esigenabled", 0);
                sigOptionSave.setValue("visible", 1);
                sigOptionSave.setValue("alsorevokes", "DELETE,INSERT");
                sigOptionSave.setValue("hasld", 0);
                sigOptionSave.setValue("langcode", getUserInfo().getLangCode());
                MboRemote sigOptionDelete = sigOptionSet.add();
                sigOptionDelete.setValue("app", getString("intobjectname"));
                sigOptionDelete.setValue("optionname", "DELETE");
                sigOptionDelete.setValue("description", (new StringBuilder()).append(Resolver.getResolver().getMessage("iface", "delete").getMessage()).append(" ").append(getString("intobjectname")).toString());
                sigOptionDelete.setValue("esigenabled", 0);
                sigOptionDelete.setValue("visible", 1);
                sigOptionDelete.setValue("prerequisite", "SAVE");
                sigOptionDelete.setValue("hasld", 0);
                sigOptionDelete.setValue("langcode", getUserInfo().getLangCode());
                MboRemote sigOptionInsert = sigOptionSet.add();
                sigOptionInsert.setValue("app", getString("intobjectname"));
                sigOptionInsert.setValue("optionname", "INSERT");
                sigOptionInsert.setValue("description", (new StringBuilder()).append(Resolver.getResolver().getMessage("iface", "insert").getMessage()).append(" ").append(getString("intobjectname")).toString());
                sigOptionInsert.setValue("esigenabled", 0);
                sigOptionInsert.setValue("visible", 1);
                sigOptionInsert.setValue("prerequisite", "SAVE");
                sigOptionInsert.setValue("hasld", 0);
                sigOptionInsert.setValue("langcode", getUserInfo().getLangCode());
                MboRemote sigOptionBMXVIEWMANAGEWHER = sigOptionSet.add();
                sigOptionBMXVIEWMANAGEWHER.setValue("app", getString("intobjectname"));
                sigOptionBMXVIEWMANAGEWHER.setValue("optionname", "BMXVIEWMANAGEWHER");
               
                sigOptionBMXVIEWMANAGEWHER.setValue("description", Resolver.getResolver().getMessage("iface", "bmxviewmanagewher").getMessage());
                sigOptionBMXVIEWMANAGEWHER.setValue("esigenabled", 0);
                sigOptionBMXVIEWMANAGEWHER.setValue("visible", 1);
                sigOptionBMXVIEWMANAGEWHER.setValue("prerequisite", "READ");
                sigOptionBMXVIEWMANAGEWHER.setValue("hasld", 0);
                sigOptionBMXVIEWMANAGEWHER.setValue("langcode", getUserInfo().getLangCode());
            }
        }
    }

    public void addServiceOptions(MboSetRemote sigOptionSet)
        throws MXException, RemoteException
    {
        // The service is found through the primary detail's object: its MboSetInfo reports the
        // service name that MAXServiceDD is then asked about.
        String objectName = ObjectStructureCache.getInstance().getMosInfo(getString("intobjectname")).getPrimaryMosDetailInfo().getObjectName();
        String serviceName = MXServer.getMXServer().getMaximoDD().getMboSetInfo(objectName).getServiceName();
        try
        {
            ServiceInfo srvInfo = MAXServiceDD.getServiceInfo(serviceName);
            Map methods = srvInfo.getMethodInfoMap();
            if(methods.isEmpty())
                return;
            for(Iterator itr = methods.keySet().iterator(); itr.hasNext();)
            {
                String methodName = (String)itr.next();
                MethodInfo mi = (MethodInfo)methods.get(methodName);
                String optionName = mi.getSigOption();
                if(optionName == null || optionName.equals(""))
                    continue;
                // Methods with a null or empty sig option were skipped above, so each option added
                // here comes from a declared method option.
                MboRemote otherMbo = (MboRemote)sigOptionSet.addAtEnd();
                otherMbo.setValue("optionname", optionName, 2L);
                // The test looks for the lower-cased service name but strips the length of the
                // service name from the start: for service ASSET and method assetCreate, indexOf
                // finds asset at 0 and the description becomes ASSET Create. A method name without
                // that text keeps its full name.
                if(methodName.indexOf(serviceName.toLowerCase()) > -1)
                    methodName = methodName.substring(serviceName.length());
                otherMbo.setValue("description", (new StringBuilder()).append(serviceName).append(" ").append(methodName).toString(), 2L);
                otherMbo.setValue("esigenabled", 0);
                otherMbo.setValue("visible", 1);
                // Methods reported by isHttpGET take READ as prerequisite; every other method
                // takes SAVE.
                if(mi.isHttpGET())
                    otherMbo.setValue("prerequisite", "READ");
                else
                    otherMbo.setValue("prerequisite", "SAVE");
                otherMbo.setValue("hasld", 0);
                otherMbo.setValue("langcode", getUserInfo().getLangCode());
            }

        }
        catch(MXObjectNotFoundException me)
        {
            // A LookupNotFound error is treated as a service with no methods, so no options are
            // added; any other not-found error is rethrown.
            if(!me.getErrorKey().equalsIgnoreCase("LookupNotFound"))
                throw me;
        }
    }

    /**
     * Requires at least one detail that survives this save. A new record with count(16) of 0 fails
     * at once; an existing one is rechecked against the rows stored for its intobjectname.
     */
    private void hasIntObjectDetails()
        throws MXException, RemoteException
    {
        MboSetRemote intobjDetailMboSet = getMboSet("MAXINTOBJDETAIL");
        // moveNext is called before the counts; the record it returns is not used.
        intobjDetailMboSet.moveNext();
        int existingCount = intobjDetailMboSet.count(8);
        int count = intobjDetailMboSet.count(16);
        if(count < 1 && !toBeDeleted())
        {
            if(toBeAdded())
                throw new MXApplicationException("iface", "needAtleastOneDetail");
            MboSetRemote dbSet = getMboServer().getMboSet("MAXINTOBJDETAIL", getUserInfo());
            SqlFormat sqf = new SqlFormat(getUserInfo(), " intobjectname =:1");
            sqf.setObject(1, "MAXINTOBJDETAIL", "INTOBJECTNAME", getString("intobjectname"));
            dbSet.setWhere(sqf.format());
            dbSet.reset();
            // Here count(16) is 0, so the test is dbSet.count() - count(8) < 1: with 3 stored rows
            // and count(8) of 2 the result is 1 and passes, with count(8) of 3 it is 0 and
            // needAtleastOneDetail is thrown; an empty stored set fails at once.
            if(dbSet.isEmpty() || dbSet.count() - (existingCount - count) < 1)
                throw new MXApplicationException("iface", "needAtleastOneDetail");
        }
    }

    /**
     * Numbers processorder on the details as a parent-before-children walk from the root, the
     * first live detail with parentobjid 0 and objectorder 1. If no detail matches, no value is
     * written.
     */
    private void generateProcessOrder()
        throws MXException, RemoteException
    {
        MboSetRemote intobjDetailMboSet = getMboSet("MAXINTOBJDETAIL");
        intobjDetailMboSet.moveNext();
        int count = intobjDetailMboSet.count(16);
        for(int i = 0; i < count; i++)
        {
            MboRemote detailMbo = intobjDetailMboSet.getMbo(i);
            if(!detailMbo.toBeDeleted() && detailMbo.getInt("parentobjid") == 0 && detailMbo.getInt("objectorder") == 1)
            {
                int tbId = detailMbo.getInt("objectid");
                StructTree structTree = new StructTree(detailMbo);
                sortStructureTree(structTree, tbId);
                // counter is reset just before numbering so the root gets 1. With root A whose
                // sorted children are B and C, and D under B, the walk gives A 1, B 2, D 3, C 4.
                counter = 1;
                loopThroAndSetProcessOrder(structTree);
                break;
            }
        }

    }

    /**
     * Builds the subtree under tbId by scanning the whole detail set for live details whose
     * parentobjId equals tbId and recursing on each, then sorts that node's children with
     * TbOrderComparator once all of them are attached.
     */
    private void sortStructureTree(StructTree structTree, int tbId)
        throws MXException
    {
        try
        {
            MboSetRemote intobjDetailMboSet = getMboSet("MAXINTOBJDETAIL");
            intobjDetailMboSet.moveNext();
            int count = intobjDetailMboSet.count(16);
            for(int i = 0; i < count; i++)
            {
                MboRemote detailMbo1 = intobjDetailMboSet.getMbo(i);
                // Only live details are attached, so a deleted detail and everything below it drop
                // out of the numbering, since its children are only looked up under its own
                // objectid.
                if(!detailMbo1.toBeDeleted() && detailMbo1.getInt("parentobjId") == tbId)
                {
                    StructTree newStrTreeMbo = new StructTree(detailMbo1);
                    structTree.addChildren(newStrTreeMbo);
                    sortStructureTree(newStrTreeMbo, detailMbo1.getInt("objectid"));
                }
            }

            List list = structTree.getChildren();
            if(list != null && list.size() > 1)
                Collections.sort(list, new TbOrderComparator());
            return;
        }
        catch(Exception e)
        {
            // Errors are logged with their cause; a RuntimeException becomes
            // tborder_comparision_error and any other exception becomes sort_error.
            MicUtil.INTEGRATIONLOGGER.error(e.getMessage(),e);
            if(e instanceof RuntimeException)
                throw new MXApplicationException("iface", "tborder_comparision_error");
            else
                throw new MXApplicationException("iface", "sort_error");
        }
    }

    private void loopThroAndSetProcessOrder(StructTree strMboTree)
        throws MXException, RemoteException
    {
        if(strMboTree != null)
        {
            MboRemote strMbo = strMboTree.getStructMbo();
            // Pre-order walk: a node takes the current counter value before its children, and
            // children are numbered in list order, which sortStructureTree has already sorted.
            strMbo.setValue("processorder", counter++, 11L);
            List strList = strMboTree.getChildren();
            if(strList != null && strList.size() > 0)
            {
                for(int i = 0; i < strList.size(); i++)
                {
                    StructTree child = (StructTree)strList.get(i);
                    loopThroAndSetProcessOrder(child);
                }

            }
        }
    }

    public void add()
        throws MXException, RemoteException
    {
        // Defaults for a new structure: user-defined, configurable, no alias conflict, not
        // query-only, not flat, stamped with the server date and the current user name.
        setValue("userdefined", true, 11L);
        setValue("configurable", true, 11L);
        setValue("aliasconflict", false, 11L);
        setValue("queryonly", false, 11L);
        setValue("flatsupported", false, 11L);
        setValue("changedate", MXServer.getMXServer().getDate(), 11L);
        setValue("changeby", getUserName(), 11L);
    }

    public void modify()
        throws MXException, RemoteException
    {
        if(integrationLogger.isDebugEnabled())
        {
        	integrationLogger.debug("Entering MaxIntObject modify");
        }
        // changedate and changeby are stamped only if not already modified in this change, so a
        // value set explicitly by the caller is kept.
        if(!getMboValue("changedate").isModified())
            setValue("changedate", MXServer.getMXServer().getDate(), 11L);
        if(!getMboValue("changeby").isModified())
            setValue("changeby", getUserName(), 11L);
    }

    public void delete(long accessModifier)
        throws MXException, RemoteException
    {
        try
        {
            // The record itself is marked first, then its details, application links and OSLC
            // actions. AUTHAPP rows are deleted only when authapp equals intobjectname, the naming
            // generateApplicationEntries uses; an application with another name is left in place.
            super.delete(accessModifier);
            getMboSet("MAXINTOBJDETAIL").deleteAll(accessModifier);
            getMboSet("MAXINTOBJAPP").deleteAll(accessModifier);
            getMboSet("OSOSLCACTION").deleteAll(accessModifier);
            if(!isNull("authapp") && getString("intobjectname").equals(getString("authapp")))
                getMboSet("AUTHAPP").deleteAll(accessModifier);
        }
        catch(MXException e)
        {
            MicUtil.INTEGRATIONLOGGER.error(e.getMessage(),e);
            // On any MXException from these steps the record is undeleted before the error is
            // rethrown, so it is not left marked for deletion when a child step failed.
            super.undelete();
            throw e;
        }
    }

    public void canDelete()
        throws MXException, RemoteException
    {
        if(integrationLogger.isDebugEnabled())
        {
        	integrationLogger.debug("Entering MaxIntObject canDelete");
        }
        super.canDelete();
        // Structures that are not both user-defined and configurable can be deleted only when the
        // transaction's INTLEVEL is 1.
        if(!getBoolean("userdefined") || !getBoolean("configurable"))
        {
            if(getMXTransaction().getString("INTLEVEL") == null || !getMXTransaction().getString("INTLEVEL").equals("1"))
                throw new MXApplicationException("iface", "cannotdeletestructure");
        }
        // Any record in the inbound, outbound, invoke, web service registry or OSLC resource sets
        // blocks deletion, checked in that order, each with its own error key.
        MboSetRemote ifaceInSet = getMboSet("MAXIFACEIN");
        ifaceInSet.moveNext();
        if(ifaceInSet.count() > 0)
            throw new MXApplicationException("iface", "cannotdeleterefioifacein");
        MboSetRemote ifaceOutSet = getMboSet("MAXIFACEOUT");
        ifaceOutSet.moveNext();
        if(ifaceOutSet.count() > 0)
            throw new MXApplicationException("iface", "cannotdeleterefioifaceout");
        MboSetRemote ifaceInvokeSet = getMboSet("MAXIFACEINVOKE");
        ifaceInvokeSet.moveNext();
        if(ifaceInvokeSet.count() > 0)
            throw new MXApplicationException("iface", "cannotdeleterefioifaceinvoke");
        MboSetRemote wsRegistrySet = getMboSet("MAXWSREGISTRY");
        wsRegistrySet.moveNext();
        if(wsRegistrySet.count() > 0)
            throw new MXApplicationException("iface", "cannotdeleterefwsregistry");
        MboSetRemote oslcResourceSet = getMboSet("OSLCRESOURCE");
        oslcResourceSet.moveNext();
        if(oslcResourceSet.count() > 0)
            throw new MXApplicationException("iface", "cannotdeleterefoslcresource");
        if(integrationLogger.isDebugEnabled())
        {
        	integrationLogger.debug("Leaving MaxIntObject canDelete");
        }

    }

    /**
     * Attribute names that skipCopyField reports as not to copy: INTOBJECTNAME, CHANGEBY and
     * CHANGEDATE. Filled once, on the first duplicate call, through loadSkipFieldCopyHashSet.
     */
    private static HashSet<String> skipFieldCopy = new HashSet<String>();
    private static boolean isHashSetLoaded = false;

    /**
     * Copies the structure with its details, columns and per-detail aliases into a new record that
     * is always user-defined, configurable, not flat and free of alias conflict. skipFieldCopy is
     * filled before copy() runs.
     */
    public MboRemote duplicate()
        throws MXException, RemoteException
    {
        if(!isHashSetLoaded)
            loadSkipFieldCopyHashSet();
        MboRemote newIntObjRemote = copy();
        newIntObjRemote.setValue("userdefined", true, 11L);
        newIntObjRemote.setValue("configurable", true, 11L);
        newIntObjRemote.setValue("flatsupported", false, 11L);
        newIntObjRemote.setValue("aliasconflict", false, 11L);
        // Mark the app field as required for a REPORTING object structure
        boolean isReporting = getTranslator().toInternalString("INTUSEWITH", newIntObjRemote.getString("usewith")).equalsIgnoreCase("REPORTING");
        if(isReporting)
            newIntObjRemote.setFieldFlag("app", 128L, true);
        MboSetRemote myIntObjDetailSetRemote = null;
        myIntObjDetailSetRemote = getMboSet("MAXINTOBJDETAIL");
        MboSetRemote newDetailSetRemote = newIntObjRemote.getMboSet("MAXINTOBJDETAIL");
        // An empty detail set is not copied; the columns set is copied in every case.
        if(!myIntObjDetailSetRemote.isEmpty())
            myIntObjDetailSetRemote.copy(newDetailSetRemote);
        MboSetRemote myIntObjColsSetRemote = getMboSet("MAXINTOBJCOLS");
        MboSetRemote newColsSetRemote = newIntObjRemote.getMboSet("MAXINTOBJCOLS");
        myIntObjColsSetRemote.copy(newColsSetRemote);
        MboRemote intobjDetailRemote;
        MboRemote newDetailRemote;
        // Aliases are paired by index: the i-th source detail's MAXINTOBJALIAS goes to the i-th
        // detail of the new set, so this relies on the copy keeping the source order.
        for(int i = 0; (intobjDetailRemote = myIntObjDetailSetRemote.getMbo(i)) != null; i++)
        {
            newDetailRemote = newDetailSetRemote.getMbo(i);
            MboSetRemote myIntObjAliasSetRemote = intobjDetailRemote.getMboSet("MAXINTOBJALIAS");
            if(myIntObjAliasSetRemote != null)
            {
                MboSetRemote newAliasSetRemote = newDetailRemote.getMboSet("MAXINTOBJALIAS");
                myIntObjAliasSetRemote.copy(newAliasSetRemote);
            }
        }

        return newIntObjRemote;
    }

    private static void loadSkipFieldCopyHashSet()
    {
        isHashSetLoaded = true;
        skipFieldCopy.add("INTOBJECTNAME");
        skipFieldCopy.add("CHANGEBY");
        skipFieldCopy.add("CHANGEDATE");
    }

    protected boolean skipCopyField(MboValueInfo mvi)
        throws MXException, RemoteException
    {
        // Looks the attribute name up as given, with no case change; before the first duplicate
        // call the set is empty and no field is skipped.
        if(skipFieldCopy.contains(mvi.getName()))
            return true;
        else
            return false;
    }

    /**
     * Rejects a structure in which one objectname appears on two live details, with
     * no_flatsupport_for_object_appear_twice; details marked for deletion are passed over. For
     * details A, B, A the third raises the error.
     */
    void hasSameObjectDetails()
        throws MXException, RemoteException
    {
        ArrayList<String> lst = new ArrayList<String>();
        MboSetRemote detailSet = (MboSetRemote)getMboSet("MAXINTOBJDETAIL");
        int i = 0;
        for(MaxIntObjectDetailRemote detailMbo = (MaxIntObjectDetailRemote)detailSet.getMbo(i); detailMbo != null;)
            if(detailMbo.toBeDeleted())
                detailMbo = (MaxIntObjectDetailRemote)detailSet.getMbo(++i);
            else
            {
                String objName = detailMbo.getString("objectname");
                if(lst.contains(objName))
                    throw new MXApplicationException("iface", "no_flatsupport_for_object_appear_twice");
                lst.add(objName);
                detailMbo = (MaxIntObjectDetailRemote)detailSet.getMbo(++i);
            }

    }

    /**
     * Throws when any inbound, outbound or invoke record refers to this structure, using the
     * queronly_ error keys; unlike canDelete it does not look at the web service registry or OSLC
     * resources.
     */
    void checkReference()
        throws MXException, RemoteException
    {
        MboSetRemote ifaceInSet = getMboSet("MAXIFACEIN");
        ifaceInSet.moveNext();
        if(ifaceInSet.count() > 0)
            throw new MXApplicationException("iface", "queronly_ref_ifacein");
        MboSetRemote ifaceOutSet = getMboSet("MAXIFACEOUT");
        ifaceOutSet.moveNext();
        if(ifaceOutSet.count() > 0)
            throw new MXApplicationException("iface", "queronly_ref_ifaceout");
        MboSetRemote ifaceInvokeSet = getMboSet("MAXIFACEINVOKE");
        ifaceInvokeSet.moveNext();
        if(ifaceInvokeSet.count() > 0)
            throw new MXApplicationException("iface", "queronly_ref_ifaceinvoke");
    }

    /**
     * Adds to keySet the key columns of dMbo's parent when dMbo has a parent and excludeparentkey
     * is set; the parent is found in dMbo's own set by objectid matching parentobjid, and its keys
     * come from its altkey index if set, else from MicUtil.getKeyArray, upper-cased.
     */
    private Set<String> getSkipColumns(MboRemote dMbo, Set<String> keySet)
        throws MXException, RemoteException
    {
        if(!dMbo.isNull("parentobjid") && dMbo.getBoolean("excludeparentkey"))
        {
            String parentObjId = dMbo.getString("parentobjid");
            // Fetch DetailMbo that is the parent of input MaxIntObjectDetailRemote
            MboSetRemote msr = (MboSetRemote)dMbo.getThisMboSet();
            int i = 0;
            for(MboRemote detailMbo = msr.getMbo(i);detailMbo != null;detailMbo = msr.getMbo(++i))
            {
                if(this == detailMbo)
                    continue;
                String objid = detailMbo.getString("objectid");
                if(!objid.equals(parentObjId))
                    continue;
                String keys[] = null;
                if(detailMbo.isNull("altkey"))
                    keys = MicUtil.getKeyArray(detailMbo.getString("objectname"));
                else
                    keys = MXServer.getMXServer().getMaximoDD().getIndexInfo(detailMbo.getString("altkey"));
                if(keys != null && keys.length > 0)
                {
                    for(int k = 0; k < keys.length; k++)
                        keySet.add(keys[k].toUpperCase());

                    // Recursing on the parent adds the keys of further ancestors only while each
                    // one also has excludeparentkey; for C under B under A, with C and B both
                    // excluding, C's set holds the keys of B and A.
                    getSkipColumns(detailMbo, keySet);
                }
            }

        }
        return keySet;
    }

    /**
     * For each live detail, maps its objectid to a column-to-alias map covering every attribute of
     * its object that passes the filters below. An empty detail set gives an empty map, which
     * makes createNPAlias return early.
     */
    private Map<Integer, Map<String, String>> getColumns()
        throws MXException, RemoteException
    {
        MaxIntObjectDetail detailMbo;
        MboSetRemote detailSet;
        Map<Integer, Map<String, String>> osColsMap = new HashMap<Integer, Map<String, String>>();
        if(!fromIncludeExclude && !fromAdvanceCfg)
            detailSet = (MboSetRemote)getMboSet("MAXINTOBJDETAIL");
        else
            detailSet = (MboSetRemote)getMboSet("DISTINCTOBJDETAIL");
        if(detailSet.isEmpty())
            return osColsMap;
        int i = 0;
        // The index moves on in both branches, and the loop ends when getMbo returns null.
        for(detailMbo = (MaxIntObjectDetail)detailSet.getMbo(i); detailMbo != null;)
            if(detailMbo.toBeDeleted())
                detailMbo = (MaxIntObjectDetail)detailSet.getMbo(++i);
            else
            {
                Map<String,String> detColsMap = new HashMap<String,String>();
                osColsMap.put(new Integer((int)detailMbo.getInt("objectid")), detColsMap);
                Map<String,String> objColsMap = detailMbo.getIncludeExcludeCols();
                // Parent key columns are dropped before the include/exclude test, so an include
                // entry cannot bring them back.
                Set<String> skipSet = getSkipColumns(detailMbo, new HashSet<String>());
                Map<String,String> aliasMap = detailMbo.getIntObjAlias();
                MboSetInfo mboSetInfo = MXServer.getMXServer().getMaximoDD().getMboSetInfo(detailMbo.getString("objectname"));
                // Attributes come from the data dictionary for the detail's object, so every
                // attribute is a candidate, not only those listed in the include/exclude map.
                Enumeration e = mboSetInfo.getMboValuesInfo();
                do
                {
                    if(!e.hasMoreElements())
                        break;
                    MboValueInfo mvi = (MboValueInfo)e.nextElement();
                    if(mvi == null)
                        continue;
                    String name = mvi.getName().toUpperCase();
                    if(skipSet != null && skipSet.contains(name))
                        continue;
                    // A persistent column with no entry is kept; one marked EXCLUDE, in any case,
                    // is dropped; a non-persistent column is kept only when its entry holds some
                    // other value.
                    String colName = objColsMap.get(name);
                    // Skip excluded columns and non-persistent columns that are not explicitly included
                    if(colName != null && colName.equalsIgnoreCase("EXCLUDE") || colName == null && !mvi.isPersistent())
                        continue;
                    // aliasMap is looked up by the upper-cased name: with DESCRIPTION aliased to
                    // DESC the entry is DESCRIPTION to DESC, otherwise DESCRIPTION maps to itself.
                    if(aliasMap.containsKey(name))
                        detColsMap.put(name, aliasMap.get(name));
                    else
                        detColsMap.put(name, name);
                } while(true);
                detailMbo = (MaxIntObjectDetail)detailSet.getMbo(++i);
            }

        return osColsMap;
    }

	/**
	 * Marks that the next save loads alias info from the distinct object details.
	 */
	public void handleIncludeExcludeNP()throws MXException,RemoteException
	{
		fromIncludeExclude=true;
	}
    /**
     * Unlike handleIncludeExcludeNP, this sets its flag and saves at once, so the alias reload in
     * that save reads DISTINCTOBJDETAIL and save clears the flag again.
     */
    public void handleAdvanceCfg() throws MXException, RemoteException
    {
        fromAdvanceCfg = true;
        save();
    }

    /**
     * For each selected option record, copies it into the signature options of this structure's
     * application through createNewOption, passing copygroupauth. An empty vector does nothing.
     */
    public void copySigOption(Vector selected)
        throws MXException, RemoteException
    {
        for(int x = 0; x < selected.size(); x++)
        {
            MboRemote sourceMbo = (MboRemote)selected.elementAt(x);
            MboSetRemote maxAppsMboSet = getMboSet("AUTHAPP");
            // AUTHAPP is read on each pass and its first record is the target; with no record,
            // noapp is thrown before the selection is handled.
            MboRemote maxApps = maxAppsMboSet.moveFirst();
            if(maxApps == null)
                throw new MXApplicationException("iface", "noapp");
            MboSetRemote sigOptionSet = maxApps.getMboSet("SIGOMAIN");
            createNewOption(sourceMbo, sigOptionSet, getBoolean("copygroupauth"));
        }

    }

    /**
     * Finds the option in sigOptionSet by exact optionname. If missing, the source option is
     * copied in with its other-language descriptions and option flags; if found without
     * authorizations, only the authorization step below runs.
     */
    public void createNewOption(MboRemote sourceMbo, MboSetRemote sigOptionSet, boolean copyAuth)
        throws MXException, RemoteException
    {
        boolean optionFound = false;
        MboRemote targetOption = null;
        MboRemote line = null;
        int j = 0;
        do
        {
            line = sigOptionSet.getMbo(j);
            if(line == null)
                break;
            if(line.getString("optionname").equals(sourceMbo.getString("optionname")))
            {
                optionFound = true;
                targetOption = line;
                MboSetRemote currentAuthSetRemote = targetOption.getMboSet("APPLICATIONAUTH");
                // An option that already has authorizations is left untouched, even when copyAuth
                // is true.
                if(!currentAuthSetRemote.isEmpty())
                    return;
                break;
            }
            j++;
        } while(true);
        if(!optionFound)
        {
            targetOption = sourceMbo.copy(sigOptionSet);
            MboSetRemote orig_l_maxsigoptionset = MXServer.getMXServer().getMboSet("L_SIGOPTION", getUserInfo());
            String langcode = "";
            // Localized descriptions of the source are read from L_SIGOPTION by its sigoptionid;
            // each language except the user's is written to the copy through setMLValue.
            orig_l_maxsigoptionset.setUserWhere((new StringBuilder()).append("ownerid=").append(sourceMbo.getLong("sigoptionid")).toString());
            orig_l_maxsigoptionset.reset();
            MboRemote lmbo = null;
            for(int x = 0; x < orig_l_maxsigoptionset.count(); x++)
            {
                lmbo = orig_l_maxsigoptionset.getMbo(x);
                langcode = lmbo.getString("langcode");
                if(!langcode.equals(getUserInfo().getLangCode()))
                    targetOption.setMLValue("description", langcode, lmbo.getString("description"), 2L);
            }

            // The copied option and each copied option flag are rebound to this structure's
            // authapp, so they belong to the target application rather than the source.
            targetOption.setValue("app", getString("authapp"));
            MboSetRemote sigOptFlagSetRemote = (MboSetRemote)sourceMbo.getMboSet("SIGOPTFLAG");
            if(!sigOptFlagSetRemote.isEmpty())
            {
                MboSetRemote optionFlagSet = targetOption.getMboSet("SIGOPTFLAG");
                sigOptFlagSetRemote.copy(optionFlagSet);
                MboRemote optionFlag = null;
                int j1 = 0;
                do
                {
                    optionFlag = optionFlagSet.getMbo(j1);
                    if(optionFlag == null)
                        break;
                    optionFlag.setValue("app", getString("authapp"));
                    j1++;
                } while(true);
            }
        }
        // Authorizations are copied only when copyAuth is true; the source's APPLICATIONAUTH rows
        // are copied under the target option and each gets authapp as app.
        if(!copyAuth)
            return;
        MboSetRemote applicationAuthSetRemote = sourceMbo.getMboSet("APPLICATIONAUTH");
        if(!applicationAuthSetRemote.isEmpty())
        {
            MboSetRemote authSet = targetOption.getMboSet("APPLICATIONAUTH");
            applicationAuthSetRemote.copy(authSet);
            MboRemote auth = null;
            int j1 = 0;
            do
            {
                auth = authSet.getMbo(j1);
                if(auth == null)
                    break;
                auth.setValue("app", getString("authapp"));
                j1++;
            } while(true);
        }
    }

    /**
     * Checks if the description is already in use by any other reporting object structure,
     * for the base language and for the localized descriptions.
     */
    public void validateDescription()
            throws MXException, RemoteException
    {
        MboSetInfo msi = MXServer.getMXServer().getMaximoDD().getMboSetInfo("MAXINTOBJECT");
        boolean descMLInUse = msi.getAttribute("DESCRIPTION").isMLInUse();
        MboSetRemote descExistsSet;

        /* Check the base language description first  */
        if(!isNull("description"))
        {
            String blDescription = getString("description").toUpperCase();
            // Matches other REPORTING structures whose upper-cased description equals this one, or
            // whose description is null and whose name equals it, excluding this structure. For
            // description Asset Report, a reporting structure named ASSET REPORT with no
            // description clashes, because the name is compared with the upper-cased text.
            StringBuffer relation = new StringBuffer("usewith in (select value from synonymdomain where maxvalue = 'REPORTING') ");
            relation.append("and (upper(description)=:1 or (description is null and intobjectname = :2)) ");
            relation.append("and intobjectname <> :3");
            SqlFormat sqf = new SqlFormat(relation.toString());
            sqf.setObject(1, "MAXINTOBJECT", "DESCRIPTION", blDescription);
            sqf.setObject(2, "MAXINTOBJECT", "INTOBJECTNAME", blDescription);
            sqf.setObject(3, "MAXINTOBJECT", "INTOBJECTNAME", getString("intobjectname"));
            descExistsSet = getMboSet("$doesDescriptionExist", "MAXINTOBJECT", sqf.format());
            MboRemote duplicateROS = descExistsSet.getMbo(0);
            // Only the first match is named in duplicate_description; the set is closed only on
            // the path with no match.
            if(duplicateROS != null)
            {
                Object[] params = {
                        duplicateROS.getString("intobjectname")
                };
                throw new MXApplicationException("iface", "duplicate_description", params);
            }
            descExistsSet.close();
        }

    	// Localized descriptions are checked only when multi-language is in use for DESCRIPTION;
    	// each localized row of this structure is tested in turn and the first clash stops the
    	// scan.
    	if (descMLInUse)
    	{
            /* Check the localized descriptions next*/
            MboSetRemote localizedDescForThisOSSet = getMboSet("ML_DESCRIPTION");
            MboSetEnumeration mseAllValuesForThisDesc = new MboSetEnumeration(localizedDescForThisOSSet);
            while(mseAllValuesForThisDesc.hasMoreElements())
            {
                MboRemote localizedDesc = mseAllValuesForThisDesc.nextMbo();
                // Each localized row is compared, ignoring case, with rows in the same language
                // owned by other REPORTING structures; on a match the owner is read through
                // ownerid so duplicate_ml_description can name the language and that structure.
                StringBuffer reln = new StringBuffer("upper(description) = :1 and langcode = :2 and ownerid <> :3 ");
                reln.append("and ownerid in (select maxintobjectid from maxintobject where usewith in ");
                reln.append("(select value from synonymdomain where maxvalue = 'REPORTING'))");
                SqlFormat sqf = new SqlFormat(reln.toString());
                sqf.setObject(1, "L_MAXINTOBJECT", "DESCRIPTION", localizedDesc.getString("description").toUpperCase());
                sqf.setObject(2, "L_MAXINTOBJECT", "LANGCODE", localizedDesc.getString("langcode"));
                sqf.setObject(3, "L_MAXINTOBJECT", "OWNERID", localizedDesc.getString("ownerid"));
                MboSetRemote localizedDescForAllROSSet = localizedDesc.getMboSet("$doesDescriptionExist", "L_MAXINTOBJECT", sqf.format());
                MboRemote testDesc = localizedDescForAllROSSet.getMbo(0);
                if(testDesc != null)
                {
                    MboSetRemote dupDescSet = testDesc.getMboSet("$duplicateDesc", "MAXINTOBJECT", "maxintobjectid = :ownerid");
                    MboRemote dupDesc = dupDescSet.getMbo(0);
                    Object[] params = {
                            testDesc.getString("langcode"), dupDesc.getString("intobjectname")
                    };
                    throw new MXApplicationException("iface", "duplicate_ml_description", params);
                }
                localizedDescForAllROSSet.close();
            }
            localizedDescForThisOSSet.close();
        }
    }
}
