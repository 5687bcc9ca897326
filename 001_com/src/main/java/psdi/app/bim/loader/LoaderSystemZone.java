/*
 * Loads COBie system items into Maximo either as new location systems or as header locations
 * joined to systems named in the system map, and links each system's members into its hierarchy.
 * getMboSet must run first: it refreshes the system map set and gets an empty LOCATIONS set from
 * the nested header loader, which matchItem uses and cleanup releases. matchItem tries the base
 * match, then model id, then upper-cased name among the facility's non-primary systems, and for
 * mapped systems it searches locations of the mapped system instead. addItem builds new systems or
 * header locations and calls populateSystem to add members, while update and updateMembers
 * reconcile members of matched systems on later loads.
 */
package psdi.app.bim.loader;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;

import psdi.app.bim.parser.cobie.Item;
import psdi.app.bim.parser.cobie.ItemBase;
import psdi.app.bim.parser.cobie.ItemCOMPONENT;
import psdi.app.bim.parser.cobie.ItemFACILITY;
import psdi.app.bim.parser.cobie.ItemSystemBase;
import psdi.app.location.LocHierarchyRemote;
import psdi.app.location.LocHierarchySetRemote;
import psdi.app.location.LocSystemRemote;
import psdi.app.location.LocationRemote;
import psdi.app.location.LocationSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Loads systems, with the ability to create new system zones underneath the specified location
 * or to map them onto existing Maximo systems.
 */
public  class LoaderSystemZone <SystemType extends ItemSystemBase<MemberType>, MemberType extends ItemBase>
    extends LoaderBase<ItemSystemBase<SystemType>, ModelLoaderBase>    
{
	
	/**
	 * Nested loader that creates header locations for mapped systems; its getMboSet also supplies
	 * _locationSet.
	 */
	private final LoaderSystemZone<SystemType,MemberType>.LoaderSystemHeaderLoc _loaderSystemHeader;
    private final ClassificationMgr 			_classifcationMgr;
	/**
	 * Only when true does validateItem log mappings and add entries to the system map.
	 */
	private final boolean _isSystem;
	/**
	 * The SqlFormat fields are built once and rebound before every use, so each call overwrites
	 * the values bound by the previous one.
	 */
	private final SqlFormat _sqlfModelId;
	private final SqlFormat _sqlfName;
	private final SqlFormat _sqlfID;
	private final SqlFormat _sqlfHeirarchyId;
	private final SqlFormat _sqlfHeirarchyName;
	private final SystemMapMgr _systemMapMgr;
	private MboSetRemote _systemMapSet;
	private MboSetRemote _locationSet;
	
	public LoaderSystemZone(ModelLoaderBase loader, boolean isSystem)
    {
        super(loader);
        _loaderSystemHeader = new LoaderSystemHeaderLoc(this,loader);
        _isSystem = isSystem;
		_classifcationMgr = loader.getClassificationMgr();
		// Bindings are :1 model id, :2 facility location and :3 site; only non-primary systems
		// that already have a hierarchy row for that location qualify.
		_sqlfModelId = new SqlFormat("MODELID=:1 and systemid in ( select systemid from lochierarchy where location =:2 ) and primarysystem = 0 and siteid =:3");
		// The name query also requires MODELID to be null, so a system already tied to a model id
		// is matched only by model id; callers upper-case the name to compare with UPPER(
		// DESCRIPTION ).
		_sqlfName = new SqlFormat("UPPER( DESCRIPTION ) =:1 and systemid in ( select systemid from lochierarchy where location =:2 ) and primarysystem = 0 and siteid =:3 and MODELID is null");
		_sqlfID =  new SqlFormat("SYSTEMID=:1 and SITEID=:2");
		// Bindings are :1 model id or description, :2 the mapped Maximo system and :3 site; these
		// queries find locations inside the mapped system's hierarchy.
		_sqlfHeirarchyId =  new SqlFormat("(location in ( select location from LOCHIERARCHY where  systemid = :2 AND siteid =:3 ))  AND MODELID=:1");
		_sqlfHeirarchyName =  new SqlFormat("(location in ( select location from LOCHIERARCHY where  systemid = :2 AND siteid =:3 ))  AND UPPER( DESCRIPTION) =:1");
		_systemMapMgr = getLoader().getSystemMapMgr();
	}

    @Override
    public MboSetRemote getMboSet() throws RemoteException, MXException
    {
	    // The map set is refreshed here and validateItem adds to it, so getMboSet has to run
	    // before validateItem.
	    _systemMapSet = _systemMapMgr.getSystemMapSet();
	    
	    MXServer server = MXServer.getMXServer();  
	    MboSetRemote locSystemSet = server.getMboSet("LOCSYSTEM", getLoader().getUserInfo());
	    // Insert org and site make systems added to this set belong to the loader's org and site.
	    locSystemSet.setInsertOrg(getLoader().getOrgId());
	    locSystemSet.setInsertSite(getLoader().getSiteId());
	    
	    //we use this mbo set to match on existing locations
	    _locationSet = _loaderSystemHeader.getMboSet();
	    
        return locSystemSet;
    }
    
    @Override
    public boolean canProcessItem(ItemSystemBase<SystemType> item) 
    {
    	if( getOptions().isSkipEmptySystems() == false )
    	{
    		return true;
    	}
    	
    	if( item.getPageId().equalsIgnoreCase("SYSTEM") == false )
    	{
    		return true;
    	}
    	
    	// Only pages named SYSTEM are filtered, and only when the skip-empty option is on; any
    	// other page always passes. A SYSTEM item is kept with one or more members, so only a
    	// system with no members counts as empty and is skipped.
    	int count = item.getMemberCount();
    	if( count > 0 )
    	{
    		return true;
    	}
    	
    	return false;
    }
    
    
	
	/* (non-Javadoc)
	 * Will match an existing system, or an existing Location of a mapped system.
	 * @see psdi.app.bim.loader.LoaderBase#matchItem(psdi.app.bim.parser.cobie.Item, psdi.mbo.MboSetRemote)
	 */
	@Override
	public MboRemote matchItem(ItemSystemBase<SystemType> item, MboSetRemote locSystemSet) throws ExceptionLoaderMultipleMatch 
	{
		// A system with no facility, or whose facility did not match an existing record, cannot
		// match anything, so null is returned before any query runs.
		ItemBase parent = item.getFacilityReference();
		if( parent == null )
		{
			return null;
		}
		
		if( parent.isMatch() == false )
		{
			return null;
		}
		
		// The base-class match is tried first; the queries below run only when it finds nothing.
		MboRemote mbo = super.matchItem(item,locSystemSet); 
		if( mbo != null )
		{
			return mbo;
		}
		
		String modelId = item.getExternalIdentifier();
		
		try
		{
			if(  ( modelId != null ) && ( modelId.length() > 0 ) )
			{
				//attempt to match on modelid
				_sqlfModelId.setObject(1, "LOCSYSTEM", "MODELID", modelId);
				_sqlfModelId.setObject(2,"LOCSYSTEM", "LOCATION", parent.getUniqueId());
				_sqlfModelId.setObject(3,"LOCSYSTEM", "SITEID", getLoader().getSiteId());
				
				locSystemSet.setWhere(_sqlfModelId.format());
				// reset re-runs the query with the new where clause; more than one row is
				// ambiguous and raises a multiple-match, and getMbo(0) is null when nothing
				// matched.
				locSystemSet.reset();
				if( locSystemSet.count() > 1 )
				{
					throw  new ExceptionLoaderMultipleMatch(1);
				}
				
				MboRemote sysMbo = locSystemSet.getMbo(0);
				if( sysMbo != null )
				{
					return sysMbo;
				}
			}
			
			
			//attempt to match on name
			String name = item.getName();
			if(  ( name != null ) && ( name.length() > 0 ) )
			{
				_sqlfName.setObject(1, "LOCSYSTEM", "DESCRIPTION", name.toUpperCase());
				_sqlfName.setObject(2,"LOCSYSTEM", "LOCATION", parent.getUniqueId());
				_sqlfName.setObject(3,"LOCSYSTEM", "SITEID", getLoader().getSiteId());
				locSystemSet.setWhere(_sqlfName.format());
				locSystemSet.reset();
				if( locSystemSet.count() > 1 )
				{
					// Code 2 marks an ambiguous name match, code 1 an ambiguous model id match.
					throw  new ExceptionLoaderMultipleMatch(2);
				}
				
				MboRemote sysMbo = locSystemSet.getMbo(0);
				if( sysMbo != null )
				{
					return sysMbo;
				}
			}
			
			// Only systems named in the system map go on to the location searches; any other
			// unmatched system ends here with null.
			SystemMapMgr.SystemMapEntry systemMapping = _systemMapMgr.getMapEntry(item.getName());
			if( systemMapping == null )
			{
				return null;
			}
			
			if( ( modelId != null ) && ( modelId.length() > 0 ) )
			{
				//attempt to match on modelid
				_sqlfHeirarchyId.setObject(1, "LOCATIONS", "MODELID",modelId); 
				_sqlfHeirarchyId.setObject(2, "LOCATIONS", "SYSTEMID",systemMapping.getMaximoSystem()); 
				_sqlfHeirarchyId.setObject(3, "LOCATIONS", "SITEID",getLoader().getSiteId()); 
				// These queries use _locationSet, so the match returned for a mapped system is its
				// header location record rather than a LOCSYSTEM; update, addAttributeValues and
				// getMboKeyValue branch on LocationRemote for this.
				_locationSet.setWhere(_sqlfHeirarchyId.format());
				_locationSet.reset();
				if( _locationSet.count() > 1 )
				{
					throw  new ExceptionLoaderMultipleMatch(1);
				}
				
				MboRemote locMbo = _locationSet.getMbo(0);
				if( locMbo != null )
				{
					String[] params = new String[] {item.getName(),systemMapping.getMaximoSystem(),  systemMapping.getConnectionLocation()  };
                    _logger.message("system-mapping",params);
					return locMbo;
				}
			}
			
			if(  ( name != null ) && ( name.length() > 0 ) )
			{
				_sqlfHeirarchyName.setObject(1, "LOCATIONS", "DESCRIPTION",item.getName().toUpperCase()); 
				_sqlfHeirarchyName.setObject(2, "LOCATIONS", "SYSTEMID",systemMapping.getMaximoSystem()); 
				_sqlfHeirarchyName.setObject(3, "LOCATIONS", "SITEID",getLoader().getSiteId()); 
				_locationSet.setWhere(_sqlfHeirarchyName.format());
				_locationSet.reset();
				if( _locationSet.count() > 1 )
				{
					throw  new ExceptionLoaderMultipleMatch(1);
				}
				
				MboRemote locMbo = _locationSet.getMbo(0);
				if( locMbo != null )
				{
					String[] params = new String[] {item.getName(),systemMapping.getMaximoSystem(),  systemMapping.getConnectionLocation()  };
                    _logger.message("system-mapping",params);
					return locMbo;
				}
			}
		}
		catch( ExceptionLoaderMultipleMatch mme )
		{
			throw  mme;
		}
		catch (Exception e) 
		{
			_logger.exception(item.getPageId(), item.getName(), e);
		}
		
		return null;
	}

    @Override
    public MboRemote addItem(ItemSystemBase<SystemType> item, MboSetRemote locSystemSet)   
    {
    	// An item with a null or empty name, no facility or no members yields null and creates
    	// nothing; the name and member cases log a warning.
    	if( ( item.getName() == null ) || ( item.getName().equals("")))
    	{
    		String[] params = new String[] {item.getPageId(), item.getName() };
            _logger.warning("no-name", params);
    		return null;
    	}
    	
    	ItemFACILITY facility = item.getFacilityReference();
    	if( facility == null )
    	{
    		return null;
    	}
    	String parent = facility.getUniqueId();
    	
    	// This enumeration only tests for emptiness; populateSystem later gets a fresh
    	// item.members() so its iteration starts at the first member.
    	Enumeration<?> members  = item.members();
    	
    	if( members.hasMoreElements() == false )
    	{
    		String[] params = new String[] {item.getPageId(), item.getName()  };
            _logger.warning("no-members",params);
    		return null;
    	}
    	
    	SystemMapMgr.SystemMapEntry systemMapping = _systemMapMgr.getMapEntry(item.getName());
    	if( systemMapping != null )
    	{
    		try 
    		{
    			String[] params = new String[] {item.getName(),systemMapping.getMaximoSystem(),  systemMapping.getConnectionLocation()  };
                _logger.message("system-mapping",params);
    			
    			// getSystemMbo logs an error and returns null unless exactly one system with this
    			// id exists at the site; any exception raised along this path is logged and the
    			// item yields null.
    			String systemId = systemMapping.getMaximoSystem();
    			//mapped to an existing maximo system
    			MboRemote sysMbo = getSystemMbo(systemId);
    			//add a new header loc under this system 
    			MboRemote locMbo = _loaderSystemHeader.addHeaderLocation(item,parent);
    			//link this location with the system
    			addLocationToSystem(sysMbo, locMbo, systemId, systemMapping.getConnectionLocation(),item.getUniqueId());
    			// Parent here is the header location's id, so members go under the header
    			// location; update true skips adding a root hierarchy row because
    			// addLocationToSystem just made one.
    			populateSystem(sysMbo,systemId,item.getName(),getLoader().getSiteId(),item.getUniqueId(),item.members(),true);
    			
    			return locMbo;
    			
			} 
    		catch (Exception e) 
    		{
				getLogger().exception(item.getPageId(), item.getName(), e);
				return null;
			}
    	}
    	
    	// Without a mapping a new LOCSYSTEM is created with the item's unique id as SYSTEMID, and
    	// populateSystem roots it at the facility location with update false, which adds the root
    	// hierarchy row.
    	MboRemote sysMbo = null;
    	try
    	{  
    		String sysId = item.getUniqueId();
    		sysMbo = createSystem(locSystemSet,getLoader().getParetntLocationMbo(),item,parent);
    		if( sysMbo != null )
    		{  
    			populateSystem(sysMbo,sysId,item.getName(),getLoader().getSiteId(),parent,item.members(),false);
    		}
    		// The page id is wrapped in exclamation marks, e.g. page SYSTEM gives "!SYSTEM!".
    		sysMbo.setValue("BIMIMPORTSRC", "!" + item.getPageId() + "!");
    	}
    	catch( Exception e )
    	{
    		_logger.exception(item.getPageId(), item.getName(), e);
    		return null;
    	}
            
        // New systems return the LOCSYSTEM record, while mapped systems return the header location
        // from the branch above.
        return sysMbo;
    }
    
    /* (non-Javadoc)
     *  update the system  
     * @see psdi.app.bim.loader.LoaderBase#update(psdi.mbo.MboRemote, psdi.app.bim.parser.cobie.Item)
     */
    @Override
    public void update(MboRemote mbo, ItemSystemBase<SystemType> system) 
    {
		// The classification is looked up from the item's category and page id before the plain
		// fields are written.
		String classification = _classifcationMgr.getClassification(system.getCategory(), system.getPageId() ,system,true,true);
		setClassification(mbo, classification,system);
    	
		setStringValue( mbo, "DESCRIPTION", system.getName(),system );
		
		setStringValue( mbo, "DESCRIPTION_LONGDESCRIPTION", system.getDescription(),system );
		setStringValue( mbo, "MODELID", system.getExtIdentifier(),system );
		
		// Member reconciliation runs only for items matched to existing records and only in update
		// modes 4 and 5.
		if ( system.isMatch() )
    	{
    		int mode = getUpdateMode();
    		if (  ( mode == 4) || ( mode == 5) )
    		{
    			updateMembers(mbo,system);
    		}
    	}
    }
    
    @Override
    public int addAttributeValues(MboRemote mbo, ItemSystemBase<SystemType> item)
    {
    	// Only header locations of mapped systems receive attribute values, through the nested
    	// loader; a LOCSYSTEM record gets none and 0 is returned.
    	if( mbo instanceof LocationRemote )
    	{
    		return _loaderSystemHeader.addAttributeValues(mbo, item);
    	}
    	
    	return 0;
    }
    
    /**
     * Creates a new system as a child of the parent location
     * @throws RemoteException
     * @throws MXException
     */
    protected MboRemote createSystem(MboSetRemote locSystemSet,MboRemote mbo,ItemSystemBase<SystemType> system, String parentLocation) throws RemoteException, MXException
    {
    	MboRemote sysMbo = null;
    	
    	LocSystemRemote locSys = (LocSystemRemote) locSystemSet.add();
    	locSys.setValue("SYSTEMID", system.getUniqueId() );
    	locSys.setValue("SITEID", getLoader().getSiteId(), 11L );
    	locSys.setValue("ORGID", getLoader().getOrgId(), 11L );
    	locSys.setValue("PRIMARYSYSTEM", false, 1L );
    	update(locSys, system);

    	// The new system is saved before the hierarchy lookup, so setHierarchy below can refer to
    	// its SYSTEMID.
    	locSystemSet.save();
    	locSystemSet.cleanup();
    	
    	LocationSetRemote locSet = null;
    	
    	try
    	{
    		//get a hierarchy for the system only the top level loc should be created
    		SqlFormat sqlf = new SqlFormat(getLoader().getUserInfo(),"LOCATION=:1 and siteid=:2");
    		sqlf.setObject(1, "LOCATIONS", "LOCATION",parentLocation);
    		sqlf.setObject(2,"LOCATIONS", "SITEID",getLoader().getSiteId());
    		// The parent location is read at the site under the new system's hierarchy; it serves
    		// only as a check that the parent exists as a location, since the method returns
    		// locSys.
    		locSet = (LocationSetRemote) mbo.getMboSet("$getLocations", "LOCATIONS", sqlf.format());
    		locSet.setHierarchy("LOCATIONS", "",system.getUniqueId() );
    		sysMbo = locSet.getMbo(0);

    	}
    	finally
    	{
    		 
    		// The lookup set is cleared and cleaned up even when the lookup throws.
    		if( locSet != null )
    		{
    			locSet.clear();
        		locSet.cleanup();
    		}
    	}

    	if( sysMbo == null )
    	{
    		throw new MXApplicationException("bimimport","internal-error");
    	}
    	if( ( sysMbo instanceof LocationRemote ) == false )
    	{
    		throw new MXApplicationException("bimimport","internal-error");
    	}
    	
    	return locSys;
    }

    @Override
    public void validateItem(ItemSystemBase<SystemType> item, MboSetRemote mboSet)  
    {
    	// Only a loader built with isSystem true logs mappings or fills the system map.
    	if( _isSystem )
    	{
    		SystemMapMgr.SystemMapEntry systemMapping = _systemMapMgr.getMapEntry(item.getName());
    		if( systemMapping != null )
    		{
    			String[] params = new String[] {item.getName(),systemMapping.getMaximoSystem(),  systemMapping.getConnectionLocation()  };
                _logger.message("system-mapping",params);
    		}
    		
    		
    		// With the populate option on, each system name the map does not have is added with
    		// only COBIESYSTEM set and saved at once; a failure is logged and loading goes on.
    		if( _options.isPopulateSystemMap() && ( !_systemMapMgr.hasEntry(item.getName()) ))
    		{
    			try
    			{
    				MboRemote mbo = _systemMapSet.add();
    				mbo.setValue("COBIESYSTEM", item.getName());
    				_systemMapSet.save();
    				
    			} 
    			catch (Exception e) 
    			{
    				_logger.exception(item.getPageId(), item.getName(), e);
    			}
    		}
    	}
    }
	
    
    /**
     * sets up a hierarchy for the system and adds the members to that system
     * @throws RemoteException 
     * @throws MXException 
     */
	protected void populateSystem(MboRemote sysMbo,String systemId,String systemName,String siteId, String parent,Enumeration<?> members,boolean update) throws RemoteException, MXException
	{
		//get a hierarchy for the system only the top level loc should be created
		SqlFormat sqlf = new SqlFormat(sysMbo,"LOCATION=:1 and siteid=:2");
		sqlf.setObject(1, "LOCATIONS", "LOCATION",parent);
		sqlf.setObject(2,"LOCATIONS", "SITEID",siteId);
		// The parent location is read at the site and setHierarchy places it in the given system;
		// if no such location exists, missing-root-loc is raised with the system id and parent.
		LocationSetRemote locSet = (LocationSetRemote) sysMbo.getMboSet("$getLocations", "LOCATIONS", sqlf.format());
		
		locSet.setHierarchy("LOCATIONS", "", systemId );
		MboRemote locMbo = locSet.getMbo(0);
		if( locMbo == null )
		{
			String[] params = new String[] {systemId,parent };
            throw new MXApplicationException("bimimport","missing-root-loc",params);
		}
		locMbo.setValue("SYSTEMID", systemId);
		
		// For a new system an empty LOCHIERARCHY row is added to the root location and saved,
		// making the parent the top of the system; update paths skip this because the row already
		// exists.
		if( update == false )
		{  
			LocHierarchySetRemote mboSet = (LocHierarchySetRemote) locMbo.getMboSet("LOCHIERARCHY"); 
			if( mboSet == null )
			{
				throw new MXApplicationException("bimimport","internal-error");
			}

			mboSet.add();
			mboSet.save();
		}
		
		// The CHILDREN flag on the root's hierarchy row is set only when at least one member was
		// counted.
		int count = addMembersToSystem((LocationRemote)locMbo, systemId, systemName, members);
		if( count > 0 )
		{
			setChildernFlag(locMbo,systemId,parent,true);
		}
	}
	
	
	
	private void setChildernFlag(MboRemote locMbo,String systemId,String parent,boolean hasChildren) throws RemoteException, MXException
	{
		//get a hierarchy for the system 
		SqlFormat sqlf = new SqlFormat(locMbo,"systemid =:1 and siteid=:2 and location =:3");
		sqlf.setObject(1, "LOCHIERARCHY", "SYSTEMID",systemId);
		sqlf.setObject(2,"LOCHIERARCHY", "SITEID",getLoader().getSiteId()  );
		sqlf.setObject(3,"LOCHIERARCHY", "LOCATION",parent  );
		
		LocHierarchySetRemote hierarchySet = (LocHierarchySetRemote) locMbo.getMboSet("$getLocHierarchy", "LOCHIERARCHY", sqlf.format());
		MboRemote rootMbo = hierarchySet.getMbo(0);
		if( rootMbo != null )
		{
			rootMbo.setValue("CHILDREN",true,2L);
			hierarchySet.save();
		}

		hierarchySet.clear();
		hierarchySet.close();
		hierarchySet.cleanup();
	}
	
	
	/**
	 * add the members to the system 
	 * @return the number of members processed
	 * @throws RemoteException
	 * @throws MXException
	 */
	protected int addMembersToSystem(LocationRemote locMbo,String systemId,String systemName,Enumeration<?> members) throws RemoteException, MXException
	{
		// Rows added to the root location's CHILDREN set become members directly under it.
		LocHierarchySetRemote hierarchySet = (LocHierarchySetRemote) locMbo.getMboSet("CHILDREN"); 
		int count = 0;
		while(members.hasMoreElements())
		{
			Item item = (Item)members.nextElement();
			String location = getMemberId(item);
			// Members without an id are skipped and not counted.
			if( (location == null) || (location.length() == 0 ) ) 
			{
				continue;
			}
			
			MboRemote member = hierarchySet.add();
			try
			{
				// An MXException on LOCATION is taken to mean the location is already a member: a
				// warning is logged, the added row is deleted and the member still counts; e.g.
				// members A (new), B (empty id) and C (existing) give a count of 2.
				member.setValue("LOCATION", location );
			}
			catch(MXException mxe)
			{
				String[] params = new String[] {location,systemName };
	            _logger.warning("system-member-exists", params);
	            member.delete();
	            count++;
	            continue;
			}
			// Each member is saved on its own, so rows added earlier are written before the next
			// member is tried.
			hierarchySet.save();
			count++;
		}
		
		hierarchySet.clear();
		hierarchySet.cleanup();
		
		return count;
	}
	
	protected MboRemote addLocationToSystem(MboRemote sysMbo,MboRemote newLocMbo,String systemId, String parent, String location) throws RemoteException, MXException
	{
		// The new row has SYSTEMID and, only for a non-empty parent, PARENT; with no parent the
		// location sits at the top of the system. addItem ignores the returned row.
		MboSetRemote hierarchySet = newLocMbo.getMboSet("LOCHIERLOCONLY"); 
		MboRemote memberMbo = hierarchySet.add();
		memberMbo.setValue("SYSTEMID", systemId);
		if( parent != null )
		{
			if( parent.length() > 0 )
			{
				memberMbo.setValue("PARENT", parent);
			}
		}
		
		hierarchySet.save();
		
		return memberMbo;
	}
	
	
	protected int updateMembers(MboRemote sysMbo,ItemSystemBase<SystemType> system)
	{
		// Returns -1 on failure (null record, no facility, unreadable system id, failed member
		// listing or failed repopulate), 0 when nothing new is added, otherwise the number of new
		// members passed on.
		Enumeration<MemberType> newMembers = system.members();
		if( sysMbo == null )
		{ 
			return -1;
		}
		
		ItemFACILITY facility = system.getFacilityReference();
		if( facility == null )
		{
			return -1;
		}
		
		SystemMapMgr.SystemMapEntry systemMapping = _systemMapMgr.getMapEntry(system.getName());
		
		String systemId = "";
		try 
		{
			// A mapped match is a header location, so its system id comes from the map; otherwise
			// the matched record is a LOCSYSTEM and its own SYSTEMID is read.
			if( (systemMapping != null) && (sysMbo instanceof LocationRemote ))
			{
				systemId = systemMapping.getMaximoSystem();
			}
			else
			{
				systemId =	sysMbo.getString("SYSTEMID");
			}
			
		} 
		catch (Exception e) 
		{
			_logger.exception("SYSTEM", system.getName(), e);
			return -1;
		}
		
		Hashtable<String, MboRemote>modelIds = new Hashtable<>();
		Hashtable<String, MboRemote>locations = new Hashtable<>();
		
		MboSetRemote locSet;
		try
		{
			locSet = MXServer.getMXServer().getMboSet("LOCATIONS", getLoader().getUserInfo());
			SqlFormat sqlMembers;
			if( systemMapping != null )
				{
					
					// For a mapped system, members are locations below the header location (:4) in
					// the mapped system that are also below the facility in the primary system,
					// excluding the header location itself.
					String ancestor = sysMbo.getString("LOCATION");
					//members must be child of the current location and primarysystem
					sqlMembers = new SqlFormat("(location in ( select location from locancestor where ancestor =:4 AND systemid=:2)) AND ( location in ( select location from locancestor where ancestor =:1  AND systemid  in (select systemid from locsystem where siteid =:3 and primarysystem = 1) ))  AND location <> :4");
					sqlMembers.setObject(4, "LOCATIONS", "LOCATION",ancestor);
				}
				else
				{
					//members must have parents and must be children of the primary system and must be a child of the facility
					sqlMembers = new SqlFormat("location in ( select location from lochierarchy where systemid =:2 AND NOT( parent is null ) AND siteid =:3 ) AND ( location in ( select location from locancestor where ancestor =:1  AND systemid  in (select systemid from locsystem where siteid =:3 and primarysystem = 1) ))");
				}
			
			// Both queries share :1 facility location, :2 system id and :3 site.
			sqlMembers.setObject(1, "LOCATIONS", "LOCATION",facility.getUniqueId());
			sqlMembers.setObject(2, "LOCATIONS", "SYSTEMID",systemId);
			sqlMembers.setObject(3, "LOCATIONS", "SITEID",getLoader().getSiteId());
			
			
			locSet.setWhere(sqlMembers.format());
			locSet.reset();
			
			// Existing members are indexed twice: by MODELID, unless it equals the location code,
			// and by LOCATION; a record may sit in both maps, and a repeated key keeps the last
			// record read.
			int memberCount = locSet.count();
			for( int j = 0; j <  memberCount; j++ )
			{
				MboRemote locMbo = locSet.getMbo(j);
				if( locMbo != null )
				{
					String modelId =	locMbo.getString("MODELID");
					String location =	locMbo.getString("LOCATION");
					
					if(  ( modelId != null ) && ( modelId.length() > 0 ) )
					{
						if(  ( location == null  ) || ( modelId.equals(location) == false  ) )
						{
							modelIds.put(modelId, locMbo);
						}
					}
					
					if(  ( location != null ) && ( location.length() > 0 ) )
					{
						locations.put(location, locMbo);
					}
				}
			}
		} 
		catch ( Exception e ) 
		{
			String[] params = new String[] {systemId,LoaderBase.messageFromException(e) };
            _logger.error("system-member-list", params);
			return -1;
		}
		
		Hashtable<String, MemberType> updateMembers = new Hashtable<>();
		
		//begin by finding members in the existing list to delete or update
		while (newMembers.hasMoreElements()) 
		{
			// Each incoming member is matched first by model id, then by location id; a hit
			// removes the record from both maps, e.g. existing L1 (model M1) and L2 with incoming
			// M1 and L3 leaves L2 to delete and L3 to add.
			MemberType item = newMembers.nextElement();
 
			String modelId =	item.getExternalIdentifier();
			String location =	getMemberId(item);
			boolean match = false;
			if(  ( modelId != null ) && ( modelId.length() > 0 ) )
			{
				if( modelIds.get(modelId) != null )
				{
					locations.values().remove(modelIds.get(modelId));
					modelIds.remove(modelId);
					match = true;
				}
			}
			
			if(  ( location != null ) && ( location.length() > 0 ) )
			{
				if( locations.get(location) != null )
				{
					modelIds.values().remove(locations.get(location));
					locations.remove(location);
					match = true;
				}
			}
			
			if( match == false )
			{
				// Unmatched members are keyed by item key, so two members with the same key count
				// once.
				updateMembers.put(item.getKey(), item);
			}
		}

		// Records still in either map are existing members absent from the model; deleteMembers
		// removes them only when the delete option is on.
		deleteMembers(system,systemId,modelIds.elements());
		deleteMembers(system,systemId,locations.elements());
		
		try {
				// deleteMembers changes records of locSet, so locSet is saved afterwards; a save
				// failure is logged and loading continues.
				locSet.save();
		} catch (Exception e) 
		{
			_logger.exception(system.getPageId(), system.getName(), e);
		}
		
		int count = updateMembers.size();
		if( count == 0 )
		{
			return 0;
		}
		
		
		try
		{
			String parent = facility.getUniqueId();
			String sysId = system.getUniqueId();
			//mapped to an existing system
			if((systemMapping != null) && (sysMbo instanceof LocationRemote ))
			{
				sysId = systemMapping.getMaximoSystem();
				sysMbo = getSystemMbo(sysId );
				parent = system.getUniqueId();
			}
			
			populateSystem(sysMbo,sysId,system.getName(),getLoader().getSiteId(),parent,updateMembers.elements(),true);
		} 
		catch ( Exception e ) 
		{
			_logger.exception(system.getPageId(), system.getName(), e);
			return -1;
		}
		
		return count;
	}
	

	private void deleteMembers(ItemSystemBase<SystemType> system,String systemId,Enumeration<MboRemote> deletedMbos)
	{
		//allowed to delete members
		if (_options.isDeleteSystemMemebrs() == false)
		{
			return;
		}
		
		if (deletedMbos.hasMoreElements() == false)
		{
			return;
		}
		
		try
		{
			MXServer.getMXServer().getMboSet("LOCHIERARCHY", getLoader().getUserInfo());
		}
		catch (Exception e) 
		{
			_logger.exception(system.getPageId(), system.getName(), e);
			return ;
		}

		while(deletedMbos.hasMoreElements()) 
		{
			MboRemote deleteMbo = deletedMbos.nextElement();
			
			String location = "";
			try 
			{  
				// Each record gets this system's id before its LOCHIERARCHY rows are read; only
				// the first row is disconnected together with its children, and a failure on one
				// record is logged without stopping the rest.
				deleteMbo.setValue("SYSTEMID", systemId);

				//then get the set of hierarchy Mbos for this location/system an disconnect all members of the corresponding system
				MboSetRemote locHierarchySet = deleteMbo.getMboSet("LOCHIERARCHY");
				LocHierarchyRemote lhMbo = (LocHierarchyRemote) locHierarchySet.getMbo(0);
				if( lhMbo != null )
						{
							lhMbo.disconnectLocationAndChildrenFromSystem();
						}
				locHierarchySet.save();

			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				String[] params = new String[] {system.getPageId(),system.getName(),location,ProgressLoggerBase.messageFromException(e) };
			    _logger.error("delete-system-member", params);
			}
		}
	}
    
	@Override
	public void cleanup()
	{
		try 
		{
			// Releases the set obtained in getMboSet; a failure is printed and the base cleanup
			// still runs.
			_locationSet.cleanup();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		super.cleanup();
	}
	

    @Override
    protected String getMboKeyValue(MboRemote mbo) throws RemoteException, MXException
    {
    	// Header locations are keyed by location code, systems by SYSTEMID.
    	if( mbo instanceof LocationRemote )
    	{
    		return mbo.getString("LOCATION");
    	}
    	
    	return mbo.getString("SYSTEMID");
   	 
    }
    
    protected String getMemberId(Item item)
    {
		// Components are linked through their location id; any other member uses its unique id.
		if( item instanceof ItemCOMPONENT )
		{
			return ((ItemCOMPONENT)item).getUniqueIdLoc();
		}
		
    	return item.getUniqueId();
    }

	private  MboRemote getSystemMbo( String systemId ) throws RemoteException, MXException
	{
		MboSetRemote locSystemSet = MXServer.getMXServer().getMboSet("LOCSYSTEM", getLoader().getUserInfo());
		_sqlfID.setObject(1, "LOCSYSTEM", "SYSTEMID", systemId);
		_sqlfID.setObject(2, "LOCSYSTEM", "SITEID",getLoader().getSiteId());
	    
		locSystemSet.setWhere(_sqlfID.format());
		locSystemSet.reset();
		
		// Zero rows or more than one row both count as missing: an error is logged and null
		// returned.
		if( locSystemSet.count() != 1 )
		{
			String[] params = new String[] {systemId  };
            getLogger().error("mapped-system-missing", params);
			return null;
		}

		return locSystemSet.getMbo(0);
	}

	/**
	 * The header location of a system that the system map joins to an existing system: a location (BIMUSAGE the
	 * page) under the facility in the primary system, which the loader then places in the mapped system. (This nested
	 * class is named by the loader but was missing from the file.)
	 */
	class LoaderSystemHeaderLoc extends LoaderBase<ItemSystemBase<SystemType>, ModelLoaderBase>
	{
		LoaderSystemHeaderLoc(LoaderSystemZone<SystemType, MemberType> owner, ModelLoaderBase loader)
		{
			super(loader);
		}

		@Override
		public MboSetRemote getMboSet() throws RemoteException, MXException
		{
			MboSetRemote set = MXServer.getMXServer().getMboSet("LOCATIONS", getLoader().getUserInfo());
			set.setInsertOrg(getLoader().getOrgId());
			set.setInsertSite(getLoader().getSiteId());
			// The 1=2 clause keeps the set empty, so it serves for inserting header locations and
			// as a base that matchItem re-queries with its own where clauses.
			set.setWhere("1=2");
			set.reset();
			return set;
		}

		MboRemote addHeaderLocation(ItemSystemBase<SystemType> item, String parent) throws RemoteException, MXException
		{
			MboSetRemote set = getMboSet();
			MboRemote locMbo = set.add();
			// The header location's code is the system item's unique id and its BIMUSAGE is the
			// page id.
			locMbo.setValue("LOCATION", item.getUniqueId(), 2L);
			locMbo.setValue("BIMUSAGE", item.getPageId(), 2L);
			update(locMbo, item);
			set.save();
			// The location is saved first and then linked under the parent location through
			// LoaderSpaces.addToHierarchy.
			LoaderSpaces.addToHierarchy(getLoader(), item.getUniqueId(), parent);
			return locMbo;
		}

		@Override
		public MboRemote addItem(ItemSystemBase<SystemType> item, MboSetRemote set)
		{
			// Header locations are made only through addHeaderLocation, so this loader never adds
			// items by itself.
			return null;
		}

		@Override
		public void update(MboRemote mbo, ItemSystemBase<SystemType> item)
		{
			// Only description and model id are written on header locations.
			setDescriptionValue(mbo, "DESCRIPTION", item.getName(), item);
			setStringValue(mbo, "MODELID", item.getExtIdentifier(), item);
		}
	}
}
