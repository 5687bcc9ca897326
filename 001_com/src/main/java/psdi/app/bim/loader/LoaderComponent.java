package psdi.app.bim.loader;

import com.ibm.icu.util.Calendar;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashSet;

import psdi.app.bim.parser.cobie.ItemATTRIBUTE;
import psdi.app.bim.parser.cobie.ItemBase;
import psdi.app.bim.parser.cobie.ItemCOMPONENT;
import psdi.app.bim.parser.cobie.ItemCONTACT;
import psdi.app.bim.parser.cobie.ItemCompany;
import psdi.app.bim.parser.cobie.ItemTYPE;
import psdi.app.bim.product.BIMProductRemote;
import psdi.app.masterpm.MasterPMRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;

public class LoaderComponent extends LoaderBase<ItemCOMPONENT, ModelLoaderBase>
{
	private final LoaderOpperLoc _loaderLoc;					// Loads the operating locations
	private MboSetRemote _locationSet;
	private final ClassificationMgr _classifcationMgr;	// Lookup the asset classification to apply to the asset
	private final SqlFormat _sqlfTag;						// Find an asset using the user defined asset number
	private final SqlFormat _sqlfModelId;					// Find an asset using the asset guid
	private final SqlFormat _sqlfName;						// Find an asset using the asset name
	private final SqlFormat _sqlfMerge;					// Find an asset using ge guid or name
	private final SqlFormat _sqlfLocation;				// Findlocation to connect the spec to
	private final SqlFormat _sqlCompanyFromWWW;		// Find a company using the vendor domain
	private MXServer _server;
	protected int _assetnumFieldLength = 12;			// Max field length for the assetnum MBO attribute
	private MboRemote _mboOpLoc=null;						// The matched or newly created operating location
	private int _idGenOpt;
	private boolean _isAssetNumBarCode = false;
	private final HashSet<String> _barCodeSet = new HashSet<String>();
	
	public LoaderComponent(ModelLoaderBase loader)
	{
		super(loader);
		_loaderLoc = new LoaderOpperLoc(this,loader);
		_classifcationMgr = loader.getClassificationMgr();
		// Bit 1 of the attribute location option sends component attributes to the operating
		// location; when it is off the location loader does not classify.
		if ( (_options.getComponentAttribLoc() & 1L) == 0)
			_loaderLoc.setClassify(false);
		
		_sqlfTag = new SqlFormat (
				"ASSETNUM=:1  and location  in "													// don't match a child to a asset at another location
				+ "( select location from locancestor where ancestor =:2 and systemid  in "	// Find the location of the parent
				+ "(select systemid from locsystem where siteid =:3 and primarysystem = 1) ) "		// limit lookup too primary location hierarchy 
				);
		_sqlfModelId = new SqlFormat (
				"MODELID=:1  and location  in "														// don't match a child to a asset at another location
				+ "( select location from locancestor where ancestor =:2 and systemid  in "	// Find the location of the parent
				+ "(select systemid from locsystem where siteid =:3 and primarysystem = 1) ) "		// limit lookup too primary location hierarchy 
				);
		_sqlfName = new SqlFormat (
				"UPPER( DESCRIPTION ) =:1  and location  in "								// don't match a child to a asset at another location
				+ "( select location from locancestor where ancestor =:2 and systemid  in "	// Find the location of the parent
				+ "(select systemid from locsystem where siteid =:3 and primarysystem = 1) )  "	// limit lookup too primary location hierarchy 
				+ " and MODELID is null"												// only find during the 1st phase of matching
				);
		
		_sqlfMerge  = new SqlFormat ( 
				"( MODELID=:1 or ( UPPER( DESCRIPTION ) =:4  and MODELID is null )) "	// Find during the merge phase
				+ "and location  in "													// don't match a child to a asset at another location
				+ "( select location from locancestor where ancestor =:2 and systemid  in "	// Find the location of the parent
				+ "(select systemid from locsystem where siteid =:3 and primarysystem = 1) ) "	// limit lookup too primary location hierarchy 
				);

		_sqlfLocation  = new SqlFormat ( "location =:1 and siteid =:2");
		_sqlCompanyFromWWW = new SqlFormat("(LOWER( HOMEPAGE ) =:1 OR LOWER( NAME ) =:1 ) AND ORGID =:2");
		_idGenOpt = _options.getComponentIdConfig();
		// Options 3 and 5 derive the asset number from the bar code, which turns on the duplicate
		// bar code check in canProcessItem.
		if (_idGenOpt == 3 || _idGenOpt == 5)
			_isAssetNumBarCode = true;
	}

	/**
	 * Get the mbo set the source file data will be applied to.
	 */
	@Override
	public MboSetRemote getMboSet() throws RemoteException, MXException
	{
		_server = MXServer.getMXServer();
		MboSetRemote assetSet = null;
		assetSet = _server.getMboSet("ASSET", getLoader().getUserInfo());
		assetSet.setInsertOrg(getLoader().getOrgId());
		assetSet.setInsertSite(getLoader().getSiteId());
		// Starts with a where clause that matches no site bound asset so nothing is loaded until
		// matchItem sets a real where clause.
		assetSet.setWhere("siteid is null");
		assetSet.reset();
		
		_locationSet = _loaderLoc.getMboSet();
		// Read from the data dictionary so id length checks follow the installed ASSETNUM column
		// size rather than the default of 12.
		_assetnumFieldLength = assetSet.getMboValueData("ASSETNUM").getLength();   
		return assetSet;
	}
	
	@Override
	public void cleanup()
	{
		try {
			_locationSet.cleanup();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.cleanup();
	}
	
	@Override
	public boolean canProcessItem(ItemCOMPONENT component)
	{
		// Only options 3 and 5 build the asset number from the bar code, so only they need bar
		// codes to be unique within the file.
		if (_isAssetNumBarCode)
		{
			String tag = component.getBarCode();
			if (tag == null || tag.length() == 0)
				return true;
			// Duplicates are found case-insensitively, so "ab1" and "AB1" count as the same bar
			// code.
			tag = tag.toUpperCase();
			if (_barCodeSet.contains(tag))
			{
				String[] params = 
				{
					component.getPageId(),
					component.getName(),
					tag
				};
				getLogger().error("dup-barcode", params);
				// The unique id is cleared so a rejected duplicate cannot be linked to another
				// record later in the load.
				component.setUniqueId("");
				return false;
			}
			else
				_barCodeSet.add(tag);
		}
		return true;
	}
	
	/**
	 * Matches a spatial item from the source file to an item in the MBO Set.
	 * 
	 * @param component
	 * @param assetSet
	 * @return the MBO if a match is found
	 * @throws ExceptionLoaderMultipleMatch 
	 */
	@Override
	public MboRemote matchItem(ItemCOMPONENT component, MboSetRemote assetSet) throws ExceptionLoaderMultipleMatch
	{
		// Reset per component because update() saves whatever operating location was matched for
		// the previous one.
		_mboOpLoc=null;
		ItemBase parent = component.getParentRef();
		ItemBase facility = component.getFacilityReference();
		// A component with no parent falls back to its facility; with neither it cannot be placed
		// and is treated as unmatched.
		if ( parent == null )
		{
			if (facility == null)
				return null;
			parent = facility;
		}

		// If the parent was not matched to a location, the lookups below, which are scoped to the
		// parent's location tree, cannot work.
		if (! parent.isMatch())
			return null;	
		
		MboRemote mbo = super.matchItem(component, assetSet); 						// Try to match agains unique ID
		if (mbo != null)
			return mbo;
		
		try
		{
			String id = getUserDefinedID(component);						// Generate and ID based on the user selected methode
			if (id.length() > 0)
			{
				_sqlfTag.setObject(1, "ASSET","ASSETNUM", id);
				_sqlfTag.setObject(2, "ASSET", "LOCATION", parent.getUniqueId());
				_sqlfTag.setObject(3, "ASSET", "SITEID", getLoader().getSiteId());
				assetSet.setWhere(_sqlfTag.format());
				assetSet.reset();

				// Two or more assets with the same user id under one parent would be ambiguous, so
				// the component is rejected instead of picking one.
				if (assetSet.count() > 1)
					throw new ExceptionLoaderMultipleMatch(2);
				MboRemote assetMbo = assetSet.getMbo(0);			// Set the parent of this asset.
				if (assetMbo == null)
					assetMbo = assetSet.getMbo();
				
				if (assetMbo != null)
				{
					_mboOpLoc = _loaderLoc.matchItem(component, _locationSet);
					// In merge mode with no operating location match, the asset's current location
					// is checked to adopt it as the operating location when it holds only this one
					// asset.
					if (_mboOpLoc == null && isMerge())
					{
						MboSetRemote locSet = assetMbo.getMboSet("LOCATION");
						if (locSet.isEmpty())
							return assetMbo;
						
						MboRemote locMbo = locSet.getMbo(0);
						String location = locMbo.getString("LOCATION");
						// Asset already sits directly at the parent location, so there is no
						// separate operating location to adopt.
						if (parent.getUniqueId().equalsIgnoreCase(location))
							return assetMbo;
						assetSet = locMbo.getMboSet("ASSET");
						if (assetSet.count() == 1)
						{
							_mboOpLoc = locMbo;
							return assetMbo;
						}
						
					}
					return assetMbo;
				}
			}
		
			// Reached when no user defined id is usable or no asset carries it; falls back to the
			// operating location, then model id, then name.
			String modelId = component.getExternalIdentifier();		// match using the Xbim model id
			String name = component.getName();								// match using the Xbim name / description
			_loaderLoc.matchItem(component, _locationSet);					// try to find an operating location
			MboRemote locMbo = _locationSet.getMbo(0);
			if (locMbo != null)															// if an operating location was found
			{
				MboSetRemote assetLocSet = locMbo.getMboSet("ASSET");	//   find the matching asset
				if ( assetLocSet.count() == 1)										// if there is only one asset at the location
				{
					MboRemote assetMbo = assetLocSet.getMbo(0);   				//	return the asset
					component.setUniqueIdLoc(locMbo.getString("LOCATION"));   //   record that the operating location was matched
					_mboOpLoc = locMbo; 
					return assetMbo;
				}
				
				if (modelId != null && modelId.length() > 0)
				for (int i=0; i < assetLocSet.count();i++)  			// if there is more than one asset at the location
				{
					MboRemote assetMbo = assetLocSet.getMbo(i);
					id = assetMbo.getString("MODELID");					//    try to find the asset with the matching model id
					if ( modelId.equals(id))
					{
						component.setUniqueIdLoc(locMbo.getString("LOCATION"));
						_mboOpLoc = locMbo;
						return assetMbo;
					}
				}
				// An operating location with several assets and no model id match gives no match,
				// and the name search is not tried.
				return null;
			}
			
			if (modelId != null && modelId.length() > 0)
			{  // no operating location was found or matched so try finding by model id or name
				// Outside merge mode only the model id is tried; merge mode also accepts an asset
				// with the same name that has no model id yet.
				if (! isMerge())
				{
					_sqlfModelId.setObject(1, "ASSET", "MODELID", modelId);
					_sqlfModelId.setObject(2, "ASSET", "LOCATION", parent.getUniqueId());
					_sqlfModelId.setObject(3, "ASSET", "SITEID", getLoader().getSiteId());
					assetSet.setWhere(_sqlfModelId.format());
					assetSet.reset();
					if (assetSet.count() > 1)
						throw new ExceptionLoaderMultipleMatch(1);
					MboRemote assetMbo = assetSet.getMbo(0);
					if (assetMbo != null)
						return assetMbo;
					return null;
				}
				
				_sqlfMerge.setObject(1, "ASSET", "MODELID", modelId);
				_sqlfMerge.setObject(2, "ASSET", "LOCATION", parent.getUniqueId());
				_sqlfMerge.setObject(3, "ASSET", "SITEID", getLoader().getSiteId());
				// Name is upper cased to match the UPPER( DESCRIPTION ) comparison in the where
				// clause.
				_sqlfMerge.setObject(4, "ASSET", "DESCRIPTION", name.toUpperCase());
				assetSet.setWhere(_sqlfMerge.format());
				assetSet.reset();
				if (assetSet.count() > 1)
					throw new ExceptionLoaderMultipleMatch(2);
				MboRemote assetMbo = assetSet.getMbo(0);
				if (assetMbo != null)
					return assetMbo;
				return null;
			}
			if (name != null && name.length() > 0)
			{
				_sqlfName.setObject(1, "ASSET", "DESCRIPTION", name.toUpperCase());
				_sqlfName.setObject(2, "ASSET", "LOCATION", parent.getUniqueId());
				_sqlfName.setObject(3, "ASSET", "SITEID", getLoader().getSiteId());
				assetSet.setWhere(_sqlfName.format());
				assetSet.reset();
				if (assetSet.count() > 1)
					throw new ExceptionLoaderMultipleMatch(2);
				MboRemote assetMbo = assetSet.getMbo(0);
				if (assetMbo == null)
				   return null;
				return  assetMbo;
			}
			
			return null;
		}
		catch (ExceptionLoaderMultipleMatch mme) { throw mme;}
		catch (Exception e)
		{
			_logger.exception( component.getPageId(),component.getName(), e);
			return null;
		}
	}
	
	@Override
	public MboRemote addItem(ItemCOMPONENT component, MboSetRemote assetSet)
	{
		// Prefers the space; without one the component is promoted to its floor, then facility,
		// only when promotion is enabled.
		ItemBase parentRef = component.getSpaceReference();				// Is the asset linked to a space
		if (parentRef == null)								
		{
			if (! _options.isPromoteComponents())
			{
				String[] params = 
				{
					component.getName()
				};
				_logger.warning("component-skipped", params);
				return null;
			}
			parentRef = component.getFloorReference();
			if (parentRef == null)
				parentRef = component.getFacilityReference();			
		}
		if (parentRef == null)
		{
			String[] params = 
			{
				component.getName()
			};
			_logger.warning("component-skipped", params);
			return null;
		}
		
		if (_options.isCreateOpperatingLocation() )
		{
			MboRemote locationMbo = addOperatinLocation( component, parentRef.getUniqueId());
			if (locationMbo == null)
				return null;
			try
			{
				// Clears the location set after the location was added so the next component's
				// lookup starts empty.
				locationMbo.clear();
				// The operating location takes the component's unique id, which becomes the
				// asset's LOCATION below.
				component.setUniqueIdLoc(component.getUniqueId());
			} catch (Exception e){}
		}
			
		MboRemote asset = null;
		try
		{
			asset = assetSet.addAtEnd();

			// Set asset number and unique id
			String assetNum = null;
			assetNum = setComponentID(component, asset);
			
			String guid = component.getExternalIdentifier();
			String modelId = "";
			// MODELID falls back to the asset number when the component has no external
			// identifier, so it is never left blank by this method.
			if (guid != null && guid.length() > 0)
				modelId = guid;
			else
				modelId = assetNum; 
			
			asset.setValue("MODELID", modelId);
			asset.setValue("SITEID", getLoader().getSiteId(), 2L);
			asset.setValue("ORGID", getLoader().getOrgId(), 2L);
			asset.setValue("ITEMSETID", getLoader().getItemSetId(), 2L);
			
			if (_options.isCreateOpperatingLocation())
				asset.setValue("LOCATION", component.getUniqueIdLoc(), 2L);
			else
				asset.setValue("LOCATION", parentRef.getUniqueId(), 2L);
			
			if ( _options.getInitialAssetStatus() != null && _options.getInitialAssetStatus().length() > 0)
				asset.setValue("STATUS", _options.getInitialAssetStatus(), 2L);
			
			update(asset, component);
			
			return asset;
		}
		catch (Exception e)
		{
			_logger.exception( component.getPageId(),component.getName(), e);
			return null;
		}
	}
	
	
	/**
	 * Update  and existing or newly created MBO to have the values of
	 * the item from the source file.
	 * 
	 * @param mbo the MBO to update
	 * @param component the source file item which has the update values
	 */
	@Override
	public void update( MboRemote mbo, ItemCOMPONENT component)
	{
		// An operating location matched in matchItem is updated and saved first, separately from
		// the asset; a save failure is logged and the asset update goes on.
		if (_mboOpLoc != null)
		{
			_loaderLoc.update(_mboOpLoc, component);
			try
			{
				_mboOpLoc.getThisMboSet().save();
			}
			catch (Exception e)
			{
				_logger.exception("COMPONENT", component.getName(), e);
			}
			
		}
		if (isMerge())
			setStringValue(mbo, "MODELID",  component.getExternalIdentifier(),component);

		ItemTYPE type = component.getTypeReference();
		String category = component.getCategory();
		// Component category wins; the type's category is used only when the component has none.
		if ( category == null)
			category = "";

		if ( type != null && category.length() == 0)
		{
			category = type.getCategory();
			if (category == null)
				category = "";
		}
		
		String classification = _classifcationMgr.getClassification(category, "ASSET", component, true, true);
		setClassification(mbo, classification, component);
		// For options 4 and 6 the name is part of ASSETNUM, so the description is used for
		// DESCRIPTION instead of the name.
		if (_idGenOpt != 4 && _idGenOpt != 6)
			{
				setStringValue(mbo, "DESCRIPTION", component.getName(), component);
				setStringValue(mbo, "DESCRIPTION_LONGDESCRIPTION", component.getDescription(), component);
			}
			else
				setDescriptionValue(mbo, "DESCRIPTION", component.getDescription(), component);
		setStringValue(mbo, "ASSETTAG", component.getTagNumber(), component);
		// The asset type is written wrapped in exclamation marks.
		setStringValue(mbo, "ASSETTYPE", "!" + _options.getInitialAssetType() + "!", component); 
		setStringValue(mbo, "SERIALNUM", component.getSerialNumber(), component);
		setDateValue(mbo, "INSTALLDATE", component.getInstallationDate(), component);
		
		// Add bar-code as an Asset attribute if configured.
		String barcodeAttrib = _options.getBarcodeAttribute();
		if (barcodeAttrib != null && barcodeAttrib.length() > 0)
			setStringValue(mbo, barcodeAttrib, component.getBarCode(), component);

		if (type != null)
		{
			// Types become either location requirements or product references; with no type, a
			// product is looked up by the type name.
			if (_options.isTypesAreSpecs())
			{
				addSpecReference(mbo,component,type);
			}
			else
			{
				addProductReference(mbo,component,type);
			}
		}
		else
			if (! _options.isTypesAreSpecs())
				lookupProductRef( mbo, component);
		
		setVendor(mbo, component);
		
		addPreventivieMaintanence(mbo,  component);
	}

	@Override
	public void validateItem(ItemCOMPONENT component, MboSetRemote mboSet)
	{
		// make sure components have unique IDs that are valid pointers
		try
		{
			setComponentID(component, null);
		}catch (Exception e){}
			
		validateDateValue(component.getInstallationDate(), component);
		getLoader().getClassificationMgr().getClassification(component.getCategory(), "ASSET", component, true, true);	
	}

	
	
	@Override
	public int addAttributeValues(MboRemote assetMbo, ItemCOMPONENT component)
	{
		// Get the component type data
		boolean typeAttributes = false;
		boolean assetAttributes = false;
		boolean locationAttributes = false;
		String classification = "";
		int count = 0;
		
		ItemTYPE type = component.getTypeReference();
		if (_options.isCopyTypeAttribsToAsset() && type != null && type.getAttributeCount() > 0)
			typeAttributes = true;
		
		if (component.getAttributeCount() > 0)
		{
			// Bit 2 sends component attributes to the asset spec; bit 1 sends them to the
			// operating location, only when operating locations are created.
			if ( ( _options.getComponentAttribLoc() & 2L) != 0 )
				assetAttributes = true;
			
			if (  (_options.getComponentAttribLoc() & 1L) != 0 && _options.isCreateOpperatingLocation() )
				locationAttributes = true;
		}

		try
		{
			classification = assetMbo.getString("CLASSSTRUCTUREID");
		}
		catch (Exception e)
		{
		    _logger.exception( component.getPageId(),component.getName(), e);
		}
		
		MboSetRemote assetSpecSet=null;
		String assetNum = null;
		try 
		{
			assetNum = assetMbo.getString("ASSETNUM");
			if (typeAttributes || assetAttributes)
				assetSpecSet = assetMbo.getMboSet("ASSETSPEC");
		}
		catch (Exception e)
		{
		    _logger.exception(component.getPageId(), component.getName(), e);
		}

		if (typeAttributes)  // Add any type spacific attributes to the asset
			count += addAttributeValues(assetMbo,assetSpecSet, component, assetNum, type.attributes(), classification);
		
		if (assetAttributes)
			count += addAttributeValues(assetMbo,assetSpecSet, component, assetNum, component.attributes(), classification);
		
		try 
		{
			if (locationAttributes)
			{
				MboSetRemote locationSet = assetMbo.getMboSet("LOCATION");
				// Operating location attributes go to the asset's single LOCATION record and use
				// that location's classification.
				MboRemote locMbo = locationSet.getMbo(0);  // only one operating location per location.
				if (locMbo != null)
				{
					classification = locMbo.getString("CLASSSTRUCTUREID");
					String location = assetMbo.getString("LOCATION");    // get the location 
					MboSetRemote locationSpecSet = locMbo.getMboSet("LOCATIONSSPEC");
					count += addAttributeValues(locMbo,locationSpecSet,component, location,component.attributes(),classification );
				}
			}
		}
		catch (Exception e) 
		{
			String[] params = 
			{
				component.getPageId(),
				component.getName(), 
				messageFromException(e)
			};
			_logger.error("asset-loc-lookup", params);
		} 
		
		return count;
	}
	
	@Override
	protected void addDocumnts( ItemBase component, MboRemote mbo, boolean isNewRecord)
	{
		super.addDocumnts(component, mbo, isNewRecord);
		if (_options.isCopyDocsToAsset())
		{
			ItemBase type = ( (ItemCOMPONENT) component).getTypeReference();
			if (type != null)
				super.addDocumnts(type, mbo, isNewRecord);
		}
	}
	
	/**
	 * Add the referrence to the product (TYPE) record to the
	 * asset record. Logs an error message if the product reference can't be set
	 * @param mbo The asset mbo to record the type (product) in.
	 * @param component The component item loaded from the file
	 * @param type The type (product) item form the file that the component references
	 */
	protected void addProductReference( MboRemote mbo, ItemCOMPONENT component, ItemTYPE type )
	{
		try
		{
			if (type.getUniqueId() != null && type.getUniqueId().length() > 0)
				setReference(mbo, "PRODUCTID", type.getUniqueId(), 1L);
		} 
		catch (Throwable t)
		{
			String[] params = 
			{
				component.getName(), 
				type.getName(), 
				messageFromException(t)
			};
			_logger.error("link-asset-product", params);
		}
			
		ItemCONTACT contact = type.getManufacturerReference();
		if (contact != null)
		{
			ItemCompany company = contact.getCompanyReference();
			if (company != null)
			{				
				try 
				{
					if (company.getUniqueId() != null && company.getUniqueId().length() > 0)
						setReference(mbo,"MANUFACTURER", company.getUniqueId());
				} 
				catch (Throwable t)
				{
					_logger.exception( component.getPageId(),component.getName(), t);
				}
			}
		}

		setMonitaryValue( mbo, "REPLACECOST", type.getReplacementCost(),component );
		
		setWarrentyEndDate(mbo,type.getUniqueId(),component,type);
	}

	protected void addSpecReference( MboRemote mbo, ItemCOMPONENT component, ItemTYPE type )
	{	
		// Adds the type as a requirement of the asset's location once; an existing requirement row
		// for the same location and site stops the add.
		if (type == null)
			return;
		
		try 
		{
			String assetLoc = mbo.getString("LOCATION");
			MboSetRemote locSet = MXServer.getMXServer().getMboSet("LOCATIONS", mbo.getUserInfo());

			_sqlfLocation.setObject(1,"LOCATIONS", "LOCATION",assetLoc);
			_sqlfLocation.setObject(2,"LOCATIONS", "SITEID",getLoader().getSiteId());
			locSet.setWhere(_sqlfLocation.format());
			locSet.reset();
			MboRemote locMbo = locSet.getMbo(0);
			if (locMbo != null)
		    {
				MboSetRemote specLocSet = locMbo.getMboSet("LOCHASREQUIREMENT");
				int count = specLocSet.count();
				for (int i=0; i < count; i++)
				{
					MboRemote specLocMbo = specLocSet.getMbo(i);
					String siteId = specLocMbo.getString("SITEID");
					String location = specLocMbo.getString("LOCATION");
					if ( assetLoc.equals(location) && siteId.equals(getLoader().getSiteId()) )
						return;
				}
				MboRemote specLocMbo = specLocSet.add();
				specLocMbo.setValue("PRODUCTID", type.getUniqueId(), 1L);
				specLocSet.save();
				locSet.save();
			}
		}
		catch (Throwable t)		
		{
			String[] params = 
			{
				component.getName(), 
				type.getName(), 
				messageFromException(t)
			};
			_logger.error("link-asset-product", params);
		}
	}
	
	/**
	 * Set the Asset attribute WARRANTYEXPDATE value based on the values found on the
	 * based on the parent type (product).
	 * @param mbo Asset mbo with the attribute to set
	 * @param productId The unique Id of the porduct the component is referencing
	 * @param component The component item form the file
	 * @param type Type related to the item in the file
	 */
	protected void setWarrentyEndDate( MboRemote mbo, String productId, ItemCOMPONENT component, ItemTYPE type )
	{
		setWarrentyEndDate(mbo,productId,component,type.getDurationUnit() ,type.getWarrantyDurationParts(), type.getWarrantyDurationLabor());
	}
	
	
	protected void setWarrentyEndDate( MboRemote mbo, String productId, ItemCOMPONENT component
			, String durationUnits, String warrantyDurationParts, String warrantyDurationLabor)
	{
		DateParser dateParser = new DateParser(getLoader().getLocale());
		// Warranty starts at the warranty start date or else the install date; with neither
		// nothing is set.
		Date startDate = dateParser.parseDate(component.getWarrantyStartDate());		// get warranty start date 
		if (startDate == null)
			startDate = dateParser.parseDate(component.getInstallationDate());			// use the install date iff warranty date is missing
		if (startDate == null)
			return;
		
		int calcMethod  =	_options.getWarrantyCalcMethod();				// get the method for determining which duration to use
		if (calcMethod == 0)										// no warranty calculation configured
			return;
		
		if (! LoaderBase.valueHasContent(durationUnits))								// if no warranty duration is specified 
			return;
		
		// -1 means no usable duration; unparsable values stay at -1 rather than failing.
		int durationParts = -1;																// Duration in Days or months due to parts
		if (calcMethod != 2 &&
				LoaderBase.valueHasContent(warrantyDurationParts))
			try
			{
				durationParts = Integer.parseInt(warrantyDurationParts);
			}
			catch (Throwable t){ }
		
		int durationLabor = -1;																// Duration in Days or months due to labor
		if (calcMethod != 1 &&
				LoaderBase.valueHasContent(warrantyDurationLabor) )
			try
			{
				durationLabor = Integer.parseInt(warrantyDurationLabor);
			}
			catch (Throwable t){ }
		
		int duration = -1;
		switch (calcMethod)
		{
		case 1:		// parts duration
			duration = durationParts;
			break;
		case 2:		// labor duration
			duration = durationLabor;
			break;
		case 3:		// shortest duration
			// Shortest and longest use whichever duration is present when only one is; with
			// neither, duration stays -1 and nothing is set.
			if (durationParts >= 0 && durationLabor >= 0)
			{
				if (durationParts <= durationLabor)
					duration = durationParts;
				else
					duration = durationLabor;
			}
			else if (durationParts >= 0)
				duration = durationParts;
			else if (durationLabor >= 0)
				duration = durationLabor;
			break;
		case 4:		// longest duration
			if (durationParts >= 0 && durationLabor >= 0)
			{
				if (durationParts >= durationLabor)
					duration = durationParts;
				else
					duration = durationLabor;
			}
			else if (durationParts >= 0)
				duration = durationParts;
			else if (durationLabor >= 0)
				duration = durationLabor;
			break;
		default:
			break;
		}
		
		if (duration < 0)
			return;

		// In update mode 3 a matched asset keeps an existing warranty date; a failure reading it
		// is logged and the date is still written.
		if (component.isMatch() && getUpdateMode() == 3)
		{
			try 
			{
				if ( ! mbo.getMboValueData("WARRANTYEXPDATE").isNull() )   // don't update the date unless the is updated
					return;
			} 
			catch (Throwable t)
			{
				String[] params = 
				{
					component.getPageId(),
					component.getName(),
					"WARRANTYEXPDATE",
					messageFromException(t),
					"" + duration
				};
				_logger.warning("attribute-set-failed", params);
			}
		}
		
		BIMProductRemote productMbo;
		try 
		{
			MboSetRemote productSet = null;
			productSet = _server.getMboSet("BIMPRODUCT", getLoader().getUserInfo());
			SqlFormat sqlProduct = new SqlFormat("PRODUCTID =:1");
			sqlProduct.setObject(1, "BIMPRODUCT", "PRODUCTID", productId);
			productSet.setWhere(sqlProduct.format());
			productSet.reset();
			productMbo = (BIMProductRemote) productSet.getMbo(0);
			if ( productMbo == null)
				return;
		}
		catch (Exception e)
		{
			return;
		}
		
		// The product converts the unit text to a code; codes without a calendar field below leave
		// the date unset.
		int units = productMbo.getDurationUnits(durationUnits);
		
		int addTo;
		switch (units)
		{
		case 0:
		case 1:
			return;
		case 2:
			addTo = Calendar.DAY_OF_YEAR;
			break;
		case 3:
			addTo = Calendar.MINUTE;
			break;
		case 4:
			addTo = Calendar.MONTH;
			break;
		case 5:
			return;
		case 6:
			addTo = Calendar.WEEK_OF_YEAR;
			break;
		case 7:
			addTo = Calendar.YEAR;
			break;
		default:
			return;
		}
				
		Calendar cal = Calendar.getInstance(getLoader().getLocale()); // TODO: get constant to set the first day of a week
		cal.setTime(startDate);
		// For example a start of 1 March with 24 month units gives 1 March two years later.
		cal.add(addTo,  duration);
		
		Date warrentyExperation =cal.getTime(); 
		
		try 
    	{
			mbo.setValue("WARRANTYEXPDATE",warrentyExperation);
		}
		catch (Exception e)
		{
			String[] params = 
			{
				component.getPageId(),
				component.getName(),
				"WARRANTYEXPDATE",
				messageFromException(e),
				warrentyExperation.toString()
			};
			_logger.warning("attribute-set-failed", params);
		}
	}
	
	/**
	 * This method addes a operating locaition for the component
	 * when the option to create locations from the components is enabled.
	 * @param component the component item to create the location for
	 * @param parentId unique id of the parent location
	 * @return MboRemote  opearting location Mbo
	 */
	public MboRemote addOperatinLocation( ItemCOMPONENT component, String parentId )
	{
		try 
		{
			// The location set is always cleared and cleaned up in the finally block, even when
			// adding fails.
			MboRemote locationMbo = _loaderLoc.addLocationItem(_locationSet,component,parentId, _options.getInitialAssetStatus());
			if (locationMbo != null)
				getLoader().getAttributeMapMgr().setMappedFields( component.attributes(), locationMbo);

			if (locationMbo != null)
				try
				{
					_locationSet.save();
				}
				catch (Exception e)						// don't stop the import if the operative location
				{										//	 fails to save. This is to allow some users to partially
					_logger.exception("COMPONENT", "", e);	//	import the file
				}
				
			
			// Gives other threads a turn between the per component saves of a long load.
			Thread.yield();
			return locationMbo;
		}
		finally
		{
			try
			{
				_locationSet.clear();
				_locationSet.cleanup();
			}catch (Exception e){}
		}
	}
	
	/**
	 * Lookup a product using the componentTypeName (product part number
	 * @param assetMbo The asset mbo to add the product reference to
	 * @param component The component items that has the product part number
	 */
	protected void lookupProductRef(MboRemote assetMbo, ItemCOMPONENT component )
	{
		String typeName = component.getTypeName();
		if (typeName == null || typeName.length() == 0)
			return;
		
		try
		{
			String productId = assetMbo.getString("PRODUCTID");
			// A product already set on the asset, as from a TYPE reference, is never replaced by
			// the name lookup.
			if (productId != null && productId.length() > 0)
				return;			// The product is already set on the asset
			
			
			MboSetRemote typeSet = _server.getMboSet("BIMPRODUCT", getLoader().getUserInfo());
			SqlFormat sqlName = new SqlFormat("UPPER( NAME) =:1 AND ORGID =:2  and DESIGNSPEC = 0");
			sqlName.setObject(1, "BIMPRODUCT", "NAME", typeName.toUpperCase());
			sqlName.setObject(2, "BIMPRODUCT", "ORGID", getLoader().getOrgId());
			typeSet.setWhere(sqlName.format());
			typeSet.reset();
			if (typeSet.isEmpty())
				return;
			
			// An ambiguous product name is logged and left unset instead of guessing.
			if (typeSet.count() > 1)
			{
				String[] params = 
				{
					component.getName(),
					typeName
				};
				_logger.warning("multiple-product-match", params);
				return;
			}
			
			MboRemote typeMbo = typeSet.getMbo(0);
			productId = typeMbo.getString("PRODUCTID");
			assetMbo.setValue("PRODUCTID", productId, 1L);
			
			String manufacturer = typeMbo.getString("MANUFACTURER");
			assetMbo.setValue("MANUFACTURER", manufacturer);
			
			String repalcementCost = typeMbo.getString("REPLACEMENTCOST");
			setMonitaryValue(assetMbo, "REPLACECOST", repalcementCost, component);
			
			String durationUnits = typeMbo.getString("WARRANTYDURATIONUNIT");
			String durationParts = typeMbo.getString("PARTSWARRANTDURATION");
			String durationLabor = typeMbo.getString("LABORWARRANTYDURATION");
			setWarrentyEndDate(assetMbo, productId,component, durationUnits,durationParts,durationLabor);
		}
		catch (Exception e)
		{
			_logger.exception( component.getPageId(),component.getName(), e);
		}
	}
	
	/**
	 * Add preventive maintenance MBO for the asset if the asset has
	 * an associated product (type)
	 * @param assetMbo Asset reference by the PM to add
	 * @param component Component item that the asset that the pm belongs to
	 */
	protected void addPreventivieMaintanence(MboRemote assetMbo, ItemCOMPONENT component)
	{
		if (! _options.isCreatePM() )
			return;
		
		String productId = null;
		try 
		{
			productId =	assetMbo.getString("PRODUCTID");
		} 
		catch (Exception e)
		{
			_logger.exception( component.getPageId(),component.getName(), e);
		}
		
		if (productId == null || productId.length() == 0)
			return;
		
		try
		{
			// Master PMs whose job plans are linked to the asset's product for this org and item
			// set.
			SqlFormat sqlMasterPM = new SqlFormat("MASTERPMNUM in "
					+ "( select masterpmnum from MASTERPMSEQ where jpnum  in "
					+ "( select jpnum from BIMProductJob where productid =:1 AND orgid = :2 )) "
					+ " and itemsetid =:3");
			  sqlMasterPM.setObject(1, "BIMPRODUCT","PRODUCTID", productId);
			sqlMasterPM.setObject(2, "BIMPRODUCT","ORGID", getLoader().getOrgId());
			sqlMasterPM.setObject(3, "BIMPRODUCT","ITEMSETID", getLoader().getItemSetId());
			MboSetRemote masterPMSet = _server.getMboSet("MASTERPM", getLoader().getUserInfo());
			masterPMSet.setWhere( sqlMasterPM.format());
			masterPMSet.reset();
			if (masterPMSet.isEmpty() )
				return;
			
			String assetnum = assetMbo.getString("ASSETNUM");
			int count = masterPMSet.count();
			for (int i=0; i < count; i++)
			{
				MboRemote mbo = masterPMSet.getMbo(i);
				if (mbo==null)
					continue;
				MasterPMRemote masterPMMbo = (MasterPMRemote) mbo;
				MboSetRemote pmSet = masterPMMbo.getMboSet("PM");
				MboRemote pmMbo = null;
				boolean match = false;
				// A PM already existing for this asset and site under the master PM stops a
				// duplicate from being created.
				for (int j = 0; j < pmSet.count(); j++)
				{
					pmMbo = pmSet.getMbo(j);
					if (pmMbo == null)
						break;
					String pmAssetNum = pmMbo.getString("ASSETNUM");
					String pmSiteId = pmMbo.getString("SITEID");
				    if ( pmAssetNum.equals(assetnum) && pmSiteId.equals(getLoader().getSiteId()))
				    { 
				    	match = true;
				    	break;
				    }
				}
				
				if (! match)
				{
					pmSet.setAutoKeyFlag(true);
					pmMbo = pmSet.addAtEnd();
					pmMbo.setValue("ASSETNUM", assetnum, 1L);
					pmMbo.setValue("ORGID", getLoader().getOrgId(), 3L);
					pmMbo.setValue("SITEID", getLoader().getSiteId(), 3L);
					pmMbo.setValue("STORELOCSITE", getLoader().getSiteId(), 1L);
					setupPMFromMaster(masterPMMbo,pmMbo, component);
					pmSet.save();
				}
			}
		}
		catch (Exception e)
		{
			String[] params =
			{
				component.getName(),
				messageFromException(e)    
			};
			e.printStackTrace();
			_logger.error("pm-for-asset", params);
		}
	}

	/**
	 * Lookup a company refferance to the vendor record.
	 * @param assetMbo asset parent mbo to the vendor
	 * @param component component with the vendor information
	 */
	protected void setVendor(MboRemote assetMbo, ItemCOMPONENT component )
	{
		ItemCONTACT contact = component.getVendorReference();
		if (contact != null )
		{
			ItemCompany company = contact.getCompanyReference();
			// A vendor contact with a company id is used first; the vendor attribute lookup runs
			// only without one.
			if ( company != null )
				if ( company.getUniqueId() != null && company.getUniqueId().length() > 0)
			{
				String companyId = company.getUniqueId();
				try 
				{
					setReference(assetMbo,"VENDOR", companyId);
					String[] params =
					{
						component.getName(),  
						"VENDOR",
						company.getName()
					};
					_logger.message("match-company-name", params);		
				} 
					catch (Throwable t)
				{
					String[] params = 
					{
						component.getPageId(),
						component.getName(),
						"VENDOR",
						messageFromException(t),
						companyId
					};
					_logger.warning("attribute-set-failed", params);
				}
					
				return;
			}
		}

	    // check for a compnay name that was promoted to an asset attribute 
		String verdorAttrib = _options.getVendorAttribute();
		   	        	    	    
    	if (verdorAttrib == null || verdorAttrib.length() == 0)
    		return;
    	
    	ItemATTRIBUTE vendorAttr = component.getAttribute(verdorAttrib);
    	if (vendorAttr == null)
    		return;
       	
    	String companyName = vendorAttr.getValue();
    	if ( companyName == null || companyName.length() == 0)
    		return;
    	
		// Looks the company up by lower-case homepage or name within the org.
		MboRemote companyMbo = lookupCompany(component, _sqlCompanyFromWWW,"VENDOR", companyName,false);
		if (companyMbo == null)
			return;
		String companyId=null;
		
		try 
		{
    			companyId = companyMbo.getString("COMPANY");
			if (companyId !=null && companyId.length() > 0)
			{
				setReference(assetMbo,"VENDOR", companyId);
				String[] params =
				{
					component.getName(),  
					"VENDOR",
					companyName
				};
				_logger.message("match-company-name", params);		
			}
		} 
		catch (Throwable t)
		{
			String[] params = 
			{
				component.getPageId(),
				component.getName(),
				"VENDOR",
				messageFromException(t),
				companyId
			};
			_logger.warning("attribute-set-failed", params);
		}
	}

	@Override
	protected String getMboKeyValue(MboRemote mbo) throws RemoteException, MXException
	{
		return mbo.getString("ASSETNUM");
	}

	@Override
	protected String getUserDefinedID(ItemCOMPONENT component)
	{
		String barCode = component.getBarCode();
		String name = component.getName();
		String prefix = getLoader().getIdPrefix();
		String sepChar = _options.getIdSeperatorCharacter();
		String id="";
		
		switch (_idGenOpt)
		{
		case 3:
			id = barCode;
			break;
		case 4:
			id = name;
			break;
		case 5:
			// With prefix "B" and separator "-", bar code "123" gives "B-123", whose length is
			// then checked against the field length.
			id = prefix +sepChar + barCode;
			break;
		case 6:
			id = prefix + sepChar + name;
			break;			
		}
		
		// Same id rules as setComponentID but never writes; an empty result means no user defined
		// id is usable, so matching skips the ASSETNUM lookup.
		if (id == null || id.length() > _assetnumFieldLength)
			return "";
		
		return id;
	}
	
	/**
	 * Chooses the ASSETNUM for a component by the id option and records it as the component's
	 * unique id; with a null mbo nothing is written, so validation can run it before any asset
	 * exists.
	 */
	protected String setComponentID(ItemCOMPONENT component, MboRemote assetMbo) throws RemoteException, MXException
	{
		
		String uid = component.getUniqueId();
		String id ="";

		switch (_idGenOpt)
		{
		case 2:
			break;  // assign ID on save
		case 3:
		case 4:
		case 5:
		case 6:
		{
			String barCode = component.getBarCode();
			String name = component.getName();
			String prefix = getLoader().getIdPrefix();
			String sepChar = _options.getIdSeperatorCharacter();
			
			switch (_idGenOpt)
			{
			case 3:
				id = barCode;
				break;
			case 4:
				id = name;
				break;
			case 5:
				id = prefix +sepChar + barCode;
				break;
			case 6:
				id = prefix + sepChar + name;
				break;			
			}
			
			// A null bar code or name gives an empty id here in cases 3 and 4, which falls through
			// to the default below instead of writing an empty ASSETNUM.
			if (id != null && id.length() > 0)
			{
				// An id that would not fit the column is logged and then falls through to the auto
				// key or unique id; for example with the default length of 12 a 13 character bar
				// code is rejected.
				if (id.length() > _assetnumFieldLength)
				{
					String[] params = 
					{
						component.getPageId(),
						component.getName(),
						id,
						"" + _assetnumFieldLength
					};
					getLogger().warning("id-too-long", params);
				}
				else
				{
					component.setUniqueId(id);
					if ( assetMbo != null)
						assetMbo.setValue("ASSETNUM", id, 2L);
					return id;
				}
			}
		}
		case 1:		// use the auto generated asset number
			if (assetMbo != null)
			{
				String autoKey = assetMbo.getString("ASSETNUM");
				if (autoKey != null && autoKey.length() > 0 &&  _options.isAutoNumber())
				{	
					component.setUniqueId(autoKey);
					return autoKey;
				}
			}
		}
		
		// Last resort for every path that did not return: ASSETNUM becomes the component's
		// existing unique id, and with a null mbo (validation) the id is only returned.
		if (assetMbo != null)
			assetMbo.setValue("ASSETNUM",uid, 2L);
		return uid;
	}
	
	/**
	 * Add a new pm for asset using a master pm.
	 * 
	 * @param masterpmMbo the master pm
	 * @param pmMbo the pm to set up
	 * @param item the item the pm is created for
	 * @throws RemoteException 
	 * @throws MXException 
	 */
	public void setupPMFromMaster( MboRemote  masterpmMbo,MboRemote pmMbo, ItemBase item) throws MXException, RemoteException 
	{
		pmMbo.setValue("masterpm",masterpmMbo.getString("masterpmnum"),2L);
		pmMbo.setValue("description",masterpmMbo.getString("description"),2L);
		pmMbo.setValue("description_longdescription",
				masterpmMbo.getString("description_longdescription"),2L);

		try 
		{
			pmMbo.setValue("adjnextdue",masterpmMbo.getBoolean("adjnextdue"),2L);
			pmMbo.setValue("extdate",masterpmMbo.getDate("extdate"),2L);
			pmMbo.setValue("interruptible",masterpmMbo.getString("interruptible"),2L);
			pmMbo.setValue("leadtime",masterpmMbo.getInt("leadtime"),2L);
			pmMbo.setValue("usetargetdate",masterpmMbo.getBoolean("usetargetdate"),2L);
			pmMbo.setValue("worktype",masterpmMbo.getString("worktype"),2L);
			pmMbo.setValue("wostatus",masterpmMbo.getString("wostatus"),2L);
			pmMbo.setValue("frequency",masterpmMbo.getInt("frequency"),2L);
			pmMbo.setValue("frequnit",masterpmMbo.getString("frequnit"),2L);
			pmMbo.setValue("nextdate",masterpmMbo.getDate("nextdate"),2L);
			pmMbo.setValue("alertlead",masterpmMbo.getInt("alertlead"),2L);
			 
			setActiveDays(masterpmMbo, pmMbo, item);
			 
			
			if(pmMbo.isNull("assetnum") && ! pmMbo.isNull("location") )
			{
			}
		} 
		catch (Exception e)
		{
			String[] params =
			{
				item.getName(),
				messageFromException(e)
			};
			_logger.error("pm-for-asset", params);
		}
		 
		try 
		{
			
			 pmMbo.setValue("jpnum",getNextJobPlan(masterpmMbo),11L);
			 setupPMSeqFromMaster(masterpmMbo,pmMbo, item);
		} 
		catch (Exception e)
		{
			String[] params =
			{
				item.getName(),
				messageFromException(e)
			};
			_logger.error("pm-for-asset", params);
		}
		
	}


	private void setActiveDays(MboRemote masterpmMbo, MboRemote pmMbo, ItemBase item) throws MXException, RemoteException  {
		try 
    	{
			pmMbo.setValue("sunday",masterpmMbo.getBoolean("sunday"),2L);
			pmMbo.setValue("monday",masterpmMbo.getBoolean("monday"),2L);
			pmMbo.setValue("tuesday",masterpmMbo.getBoolean("tuesday"),2L);
			pmMbo.setValue("wednesday",masterpmMbo.getBoolean("wednesday"),2L);
			pmMbo.setValue("thursday",masterpmMbo.getBoolean("thursday"),2L);
			pmMbo.setValue("friday",masterpmMbo.getBoolean("friday"),2L);
			pmMbo.setValue("saturday",masterpmMbo.getBoolean("saturday"),2L);
													             
    	}
    	catch (Exception e)
    	{
    		String[] params =
    		{
    			item.getName(),
    			messageFromException(e)
    		};
    		_logger.error("pm-for-asset", params);
    	}
		
		
	}

	private void setupPMSeqFromMaster(MboRemote masterpmMbo,
			MboRemote pmMbo, ItemBase item) throws MXException, RemoteException {
		
	     try
	     {
	    	MboSetRemote masterPmSeqSet = masterpmMbo.getMboSet("MASTERPMSEQ");
	    	MboSetRemote pmSeqSet = pmMbo.getMboSet("PMSEQUENCE");
	    	MboRemote masterPmSeq;
	    	MboRemote pmSeq = null;
	    	int j = 0;
	    	// Copies every master sequence row in the order they are returned, stopping at the
	    	// first missing row.
	    	masterPmSeq = masterPmSeqSet.getMbo(j);
	    	while (masterPmSeq != null)
	    	{
	    		pmSeq = pmSeqSet.add();

	    		setValuesInPMSeq(pmSeq, masterPmSeq);
		    	
	    		j++;
	    		masterPmSeq = masterPmSeqSet.getMbo(j);
	    	}
	    	
	    }catch (Exception e)
	    	{
	    		String[] params =
	    		{
	    			item.getName(),
	    			messageFromException(e)
	    		};
	    		_logger.error("pm-for-asset", params);
	    	}
		
	}

	private void setValuesInPMSeq(MboRemote pmSeq, MboRemote masterPmSeq) throws MXException, RemoteException {
		
		pmSeq.setValue("jpnum", masterPmSeq.getString("jpnum"), 3L);
		pmSeq.setValue("interval", masterPmSeq.getInt("interval"), 2L);
		
	}

	/**
	 * The first job plan is the master PM sequence row with the smallest interval; empty when the
	 * master has no sequence.
	 */
	private String getNextJobPlan(MboRemote masterPMMbo) throws MXException, RemoteException {
		MboRemote mpmSeq = null;
		MboSetRemote mpmSeqSet = masterPMMbo.getMboSet("MASTERPMSEQ");
		mpmSeqSet.setOrderBy("interval asc");
		mpmSeq = mpmSeqSet.getMbo(0);

		if(mpmSeq != null)
		  return mpmSeq.getString("jpnum");
		
		return "";
	}
}
