/*
 * Loads COBie TYPE rows as product records in the BIMPRODUCT table, either matching existing
 * products or filling new ones, and can also create item master records with vendor rows and
 * design-spec links. matchItem tries the inherited matching first, then model id, then model
 * number, then upper-cased name, and keeps the first candidate that isProductMatch accepts. update
 * writes currency, model and cost fields and company references, then links design specs and hands
 * the spares to LoaderPartsList. The constructor caches the contact-treatment and create-product
 * options from _options, and these decide which company and vendor values are written. Most errors
 * are logged through _logger and turned into a null, false or 0 result instead of being thrown.
 */
package psdi.app.bim.loader;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.HashSet;

import psdi.app.bim.parser.cobie.ItemCONTACT;
import psdi.app.bim.parser.cobie.ItemCompany;
import psdi.app.bim.parser.cobie.ItemFACILITY;
import psdi.app.bim.parser.cobie.ItemSPARE;
import psdi.app.bim.parser.cobie.ItemTYPE;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.RelationInfo;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;

public class LoaderProduct extends LoaderType {
	
	/**
	 * The product queries restrict to DESIGNSPEC = 0, so design spec rows (DESIGNSPEC = 1, queried
	 * in findMatchingDesignSpecById) are not returned as product candidates.
	 */
	private final SqlFormat _sqlModelId = new SqlFormat( "MODELID=:1 AND ORGID =:2 and DESIGNSPEC = 0" );
	private final SqlFormat _sqlModelNum = new SqlFormat( "MODELNUMBER=:1 AND ORGID =:2  and DESIGNSPEC = 0" );
	private final SqlFormat _sqlName = new SqlFormat( "UPPER( NAME) =:1 AND ORGID =:2  and DESIGNSPEC = 0" );
	/**
	 * Finds a company through any of its COMPCONTACT rows; because the column is lower-cased in
	 * SQL, a bound value containing upper-case letters cannot match.
	 */
	private final SqlFormat _sqlCompanyFromEmail = new SqlFormat( "COMPANY in ( select COMPANY from COMPCONTACT where LOWER( EMAIL ) =:1 )  AND ORGID =:2" );
	/**
	 * The single :1 value is compared against both the lower-cased home page and the lower-cased
	 * company name.
	 */
	private final SqlFormat _sqlCompanyFromWWW = new SqlFormat( "(LOWER( HOMEPAGE ) =:1 OR LOWER( NAME ) =:1 ) AND ORGID =:2" );
	/**
	 * Contact treatment code: update writes company references only for 2, 3 and 4, and
	 * addVendorToItem skips vendor creation for 1 and 3.
	 */
	private final int _contactImportOpt;
	private final boolean _createProduct;
	
	public LoaderProduct( ModelLoaderBase loader ) {
		
		super( loader );
		_contactImportOpt = _options.getContactTreatement();
		_createProduct = _options.isCreateProduct() ;
	}
	
	@Override
	public boolean canProcessItem( ItemTYPE attrib ) {
		
		/** 
		 * When products are not created the unique id is cleared.
		 */
		if( !_createProduct ) {
			attrib.setUniqueId( "" );
		}
		// The option alone decides, so all TYPE rows in a load are either processed or skipped
		// together.
		return _createProduct;
	}
	
	/**
	 * Tries the cheapest exact matches first and falls back to broader queries, returning null
	 * when nothing matches or a query fails. The fallback queries overwrite typeSet's where
	 * clause, so the caller's set stays filtered by the last query run.
	 */
	@Override
	public MboRemote matchItem( ItemTYPE type, MboSetRemote typeSet ) throws ExceptionLoaderMultipleMatch {
		
		MboRemote mbo;
		mbo = super.matchItem( type, typeSet );
		if( mbo != null ) return mbo;

		mbo = super.matchItemByModelId( type, typeSet, true ); // Check BIMPRODUCT table
		if( mbo != null ) return mbo;

		try {
			
			boolean query = false;
			if( valueHasContent( type.getModelNumber() )) {
				_sqlModelNum.setObject( 1, "BIMPRODUCT", "MODELNUMBER", type.getModelNumber() );
				_sqlModelNum.setObject( 2, "BIMPRODUCT", "ORGID",       getLoader().getOrgId() );
				typeSet.setWhere( _sqlModelNum.format() );
				typeSet.reset();
				query = true;
			}
			// The name query runs only when there is no model number or the model-number query
			// found nothing. The name is upper-cased to compare against UPPER(NAME).
			if( ( !valueHasContent( type.getModelNumber() ) || typeSet.isEmpty() ) && valueHasContent( type.getName() )) {
				_sqlName.setObject( 1, getTableName(), "NAME",  type.getName().toUpperCase());
				_sqlName.setObject( 2, getTableName(), "ORGID", getLoader().getOrgId() );
				typeSet.setWhere( _sqlName.format() );
				typeSet.reset();
				query = true;
			}
			// If neither a model number nor a name had content, typeSet still holds its earlier
			// where clause, so null is returned instead of scanning unrelated rows.
			if( typeSet.isEmpty() || !query ) return null;
			
			// Candidates are checked in set order; the first one that isProductMatch accepts wins,
			// and its ITEMNUM is recorded against the type's unique id.
			for( int i = 0; i < typeSet.count(); i++ ) {
				mbo = typeSet.getMbo( i );
				if( isProductMatch( type, typeSet.getMbo( i ))) {
					getLoader().addIdMapping( type.getUniqueId(), mbo.getString( "ITEMNUM" ));
					return mbo;
				}
			}
			return null;
		}
		catch( Exception e ) {
			_logger.exception( type.getPageId(), type.getName(), e );
			return null;
		}
	}

	/**
	 * Compares model numbers: 0 when either is empty, 1 on a match, -1 otherwise.
	 */
	protected int matchModelNo(  ItemTYPE product, MboRemote productMbo ) {
		
		try {
			String valueType = product.getModelNumber();
			String valueMbo  = productMbo.getString( "MODELNUMBER" );
			// Missing data neither supports nor rejects a match. For example, "ab-1" against
			// "AB-1" gives 1, and a blank on either side gives 0.
			if( !valueHasContent( valueType ) || !valueHasContent( valueMbo )) return 0; 
				
			if( !valueMbo.equalsIgnoreCase( valueType )) {
				return -1;
			}
		}
		catch( Exception e ) {
			_logger.exception( product.getPageId(), product.getName(), e );
			return -1;
		}
		return 1;
	}

	/**
	 * Uses the same three-way result as matchModelNo. It returns 0 when there is no manufacturer
	 * contact, company or name, no producing company, or a blank company name. It returns 1 for a
	 * case-insensitive name match and -1 for different names. Only the first PRODUCINGCOMPANY row
	 * is compared, and an exception yields 0 rather than -1.
	 */
	protected int matchManufacturer( ItemTYPE product, MboRemote productMbo ) {
		
		ItemCONTACT   contact;
		ItemCompany   manufacturer;
		MboSetRemote  companiesSet;
		MboRemote     companyMbo;
		
		/**
		 * Compare the manufacturer with the producing company by name
		 */
		contact = product.getManufacturerReference();
		if( contact == null ) return 0;

		manufacturer = contact .getCompanyReference();
		if( manufacturer == null ) return 0;
		
		if( manufacturer.getName() == null || manufacturer.getName().length() == 0 ) return 0;
		
		try {
			
			companiesSet = productMbo.getMboSet( "PRODUCINGCOMPANY" );
			if( companiesSet.isEmpty() ) return 0;
			
			companyMbo = companiesSet.getMbo( 0 );
			String name = companyMbo.getString( "NAME" );
			if( name.length() == 0 ) return 0;
			
			if( !name.equalsIgnoreCase( manufacturer.getName() )) {
				return -1;
			}
			return 1;
		}
		catch( Exception e ) {
			_logger.exception( product.getPageId(), product.getName(), e );
			return 0 ;
		}		
	}

	/**
	 * Links the product to a new item master. When item creation is off or fails, addItemMaster
	 * returns null and the product's ITEMNUM is left unchanged.
	 */
	protected void newItem( ItemTYPE product, MboRemote typeMbo ) throws RemoteException, MXException {

		MboRemote itemMbo;
		itemMbo = addItemMaster( product );
		if( itemMbo != null ) {
			typeMbo.setValue( "ITEMNUM", itemMbo.getString( "ITEMNUM" ));
		}
	}
	
	@Override
    public void update( MboRemote mbo, ItemTYPE type ) {

    	// Inherited fields are written first; the product-specific fields below are written after
    	// them, so they take precedence.
    	super.update( mbo, type );

		ItemFACILITY facility;
		facility = type.getFacilityReference();
		// The currency is taken only from a facility that reports a valid code, and it is
		// upper-cased before it is stored.
		if( facility != null && facility.isCurrencyCodeValid() ) {
			setStringValue( mbo, "CURRENCYCODE", facility.getCurrencyUnit().toUpperCase(), type ); 
		}
		setStringValue(  mbo, "MODELNUMBER",       type.getModelNumber(),     type );
		setMonitaryValue(mbo, "REPLACEMENTCOST",   type.getReplacementCost(), type );
		setStringValue(  mbo, "MODELREFERENCE",    type.getModelReference(),  type );

		if( _contactImportOpt == 3 ||
		    _contactImportOpt == 4 ||
		    _contactImportOpt == 2 ) { 
			
			setCompanyRef( "MANUFACTURER", type.getManufacturer(), type.getManufacturerReference(), mbo, type );
			setCompanyRef( "PARTSWARRANTYGUARANTOR", type.getWarrantyGuarantorParts(), type.getWarrantyGuarantorPartsRef(), mbo, type );
			setCompanyRef( "LABORWARRANTYGUARANTOR", type.getWarrantyGuarantorLabor(), type.getWarrantyGuarantorLaborRef(), mbo, type );
		}
		
		// Design specs and the parts list are handled last, after the product's own fields are set
		// on mbo.
		findMatchingDesignSpecById( mbo, type );
		
		Enumeration<ItemSPARE> parts = type.spares();
		
		// Add the parts list to the product.
		LoaderPartsList partListLoader = new LoaderPartsList( this, mbo );
		partListLoader.addAndUpdateList( type, parts );
	}
	
	/**
	 * Sets the company reference field from the contact's company, or when there is
	 * no contact, looks the company up by e-mail or web address.
	 */
	protected void setCompanyRef( String field, String contactEmail, ItemCONTACT contact, MboRemote productMbo, ItemTYPE product ) {
		
		MboRemote  companyMbo = null;
		String     companyId = null;
		
		if( contact == null ) {
			if( contactEmail == null || contactEmail.length() == 0 ) return;
			
			// Values that are internet email addresses are looked up through company contacts; any
			// other value is treated as a web address or company name.
			if( !LoaderUtils.isNotInternetEmail( contactEmail )) {
				companyMbo = lookupCompany(product, _sqlCompanyFromEmail, field, contactEmail, true);
			}
			else {
				companyMbo = lookupCompany(product, _sqlCompanyFromWWW, field, contactEmail, false);
			}
			if( companyMbo == null ) return;
			
			String companyName = null;
			try {
				companyId = companyMbo.getString( "COMPANY" );
				companyName = companyMbo.getString( "NAME" );
			}
			catch( Throwable t ) {
				
				String[] params = { 
						product.getPageId(), product.getName(), field, 
						messageFromException( t ), companyId
				};
				_logger.warning( "attribute-set-failed", params );
				return;
			}
			if( companyId != null && companyId.length() >= 0 ){
				String[] params = { 
						product.getName(), field, companyName
				};
				_logger.message( "match-company-name", params );
			}
		}
		else {
			
			ItemCompany company = contact.getCompanyReference();
			// With a contact, the company's unique id is used directly as the company key, without
			// a database lookup.
			if( company == null || company.getUniqueId() == null || company.getUniqueId().length() == 0 ) return;
			companyId = company.getUniqueId();
		}
		// Both branches end here. A failure to set the field is logged as a warning and does not
		// stop the update.
		if( companyId == null || companyId.length() == 0 ) return;

		try {
			productMbo.setValue( field, companyId );
		}
		catch( Throwable t ) {
			String[] params = { 
					product.getPageId(), product.getName(), field, 
					messageFromException( t ), companyId
			};
			_logger.warning( "attribute-set-failed", params );
		}
	}

	/**
	 * Adds attributes to the product through the inherited code. When the copy option is on, it
	 * also adds them to the ITEMSPEC of the first PRODUCTITEM item, but only if that item is
	 * classified. The returned count is the sum of both; after an exception, the count reached so
	 * far is returned.
	 */
	@Override
	public int addAttributeValues( MboRemote productMbo, ItemTYPE product ) {
		
		int count;
		count = super.addAttributeValues( productMbo, product );
		try {
			
			if( _options.isCopyTypeAttribsToItem()) {
				
				String classification;
				classification = productMbo.getString( "CLASSSTRUCTUREID" );
				
				MboSetRemote itemSet;
				itemSet= productMbo.getMboSet( "PRODUCTITEM" );
				
				MboRemote itemMbo;
				itemMbo = itemSet.getMbo( 0 );
				if( itemMbo == null ) {
					String params[] = { product.getName() };
					_logger.warning( "no-item-for-type", params );
				}
				else {
					
					MboSetRemote  itemSpecSet = null;
					
					classification = itemMbo.getString( "CLASSSTRUCTUREID" );
					String itemNum = itemMbo.getString( "ITEMNUM" );
					
					if( classification != null && classification.length() > 0 ) {
						itemSpecSet = itemMbo.getMboSet( "ITEMSPEC" );
					
						count += addAttributeValues( itemMbo, itemSpecSet, product, itemNum, product.attributes(), classification );					
					}
				}
			}
		}
		catch( Exception e ) {
			_logger.exception( product.getPageId(), product.getName(), e );
		}
		return count;
	}
	
	/**
	 * Returns null when item creation is disabled or any step fails. The set is released in
	 * finally on every path. The id mapping is recorded only after both saves succeed.
	 */
	public MboRemote addItemMaster( ItemTYPE product ) {
		
		if( !_options.isCreateItemMaster() ) return null;
		
		String               autoKey;
		MboSetRemote         itemSet  = null;
		MboRemote            itemMbo  = null;
		String               classification;
		
		try {
			MXServer server = MXServer.getMXServer();
			itemSet = server.getMboSet( "ITEM", getLoader().getUserInfo() );
			itemSet.setInsertOrg(     getLoader().getOrgId() );
			itemSet.setInsertSite(    getLoader().getSiteId() );
			itemSet.setInsertItemSet( getLoader().getItemSetId() );
			itemMbo = itemSet.addAtEnd();
			
			autoKey = null;
			autoKey = itemMbo.getString( "ITEMNUM" );
			if( autoKey == null || autoKey.length() == 0 ) {
				int length = itemMbo.getMboValueData( "ITEMNUM" ).getLength();
				autoKey = product.getUniqueId();
				if( autoKey.length() <= length - 3 ) {
					autoKey = "BIM" + autoKey;
				}
				itemMbo.setValue( "ITEMNUM", autoKey );
			}
			itemMbo.setValue( "ITEMSETID", getLoader().getItemSetId(), 3L );
			
			setStringValue( itemMbo, "DESCRIPTION_LONGDESCRIPTION", product.getDescription(), product ); 
			setStringValue( itemMbo, "DESCRIPTION",                 product.getName(),        product ); 
			
			classification =  getClassificationMgr().getClassification( product.getCategory(), "ITEM", product, false, false );
			if( classification != null && classification.length() > 0 ) {
				itemMbo.setValue( "CLASSSTRUCTUREID", classification );
			}
			
			getLoader().getAttributeMapMgr().setMappedFields( product.attributes(), itemMbo );
			
			// The item is saved before vendor rows are added under it, and the set is saved again
			// so that those rows are stored.
			itemSet.save();
			
			addVendorToItem( itemMbo, product );
			
			itemSet.save();
			
			getLoader().addIdMapping( product.getUniqueId(), autoKey );
		}
		catch( Throwable t ) {
			_logger.exception( product.getPageId(), product.getName(), t );
			return null;
		}
		finally {
			try {
				if( itemSet != null ) itemSet.cleanup();
			}
			catch( Exception e ) {
				_logger.exception( product.getPageId(), product.getName(), e );
			}
		}
		return itemMbo;
	}

	/**
	 * Returns false without a manufacturer company, when the contact treatment is 1 or 3, or when
	 * creating the row fails (logged as an error). It returns true once the INVVENDOR row is
	 * saved. The row's MANUFACTURER is the company unique id and its PRODUCTID is the type's
	 * unique id.
	 */
	public boolean addVendorToItem( MboRemote itemMbo, ItemTYPE product ) {
		
		ItemCONTACT   contact;
		MboSetRemote  vendorSet = null;
		MboRemote     vendorMbo = null;
		
		contact = product.getManufacturerReference();
		if( contact == null || contact.getCompanyReference() == null ) return false;

		if( _contactImportOpt == 3 ||
			_contactImportOpt == 1 ) return false;
		
		try {
			vendorSet = itemMbo.getMboSet( "INVVENDOR" );
			vendorMbo = vendorSet.addAtEnd();
			vendorMbo.setValue( "ITEMNUM",   itemMbo.getString( "ITEMNUM" )); 
			vendorMbo.setValue( "ORGID",     getLoader().getOrgId() );
			vendorMbo.setValue( "SITEID",    getLoader().getSiteId(), 1L );
			vendorMbo.setValue( "PRODUCTID", product.getUniqueId(), 1L );
			vendorMbo.setValue( "MANUFACTURER", contact.getCompanyReference().getUniqueId() );
			
			setStringValue( vendorMbo, "DESCRIPTION", product.getDescription(), product ); 
			setStringValue( vendorMbo, "MODELNUM",    product.getModelNumber(), product ); 
			vendorSet.save();
		}
		catch( Throwable t ) {
			String[] params = { contact.getName(), product.getName(), messageFromException( t )};
			_logger.error( "vendor-create", params );
			return false;
		}
		return true;
	}
	
	/**
	 * Returns false when the product has no external identifier, when the product set has no
	 * PRODUCTMEEETSREQUIREMENT relation, when no matching specs exist, or on error. A spec that is
	 * already linked is skipped, so repeated loads add no duplicate links. It returns true
	 * whenever specs were found, even if all of them were already linked.
	 */
	public boolean findMatchingDesignSpecById( MboRemote mboProduct, ItemTYPE type ) {
		 
		 MboSetRemote specSet = null;
		 
		 try {
			// Link design specs whose model id matches the product's external identifier
			MboRemote    mbo = null;		
			boolean      isDesignSpecInstalld = false;
			try {
				// A failure while reading the relation info is ignored and treated as the relation
				// being absent.
				RelationInfo ri = mboProduct.getThisMboSet().getMboSetInfo().getRelationInfo( "PRODUCTMEEETSREQUIREMENT" );
				if( ri != null ) isDesignSpecInstalld = true;
			}
			catch( Exception e ) {}
			
			 if( !valueHasContent( type.getExternalIdentifier() )) return false;
			 if( !isDesignSpecInstalld ) return false;
			 
			 MboSetRemote reqSet;
			 reqSet = mboProduct.getMboSet( "PRODUCTMEEETSREQUIREMENT" );
			
			 HashSet<String> requiements = new HashSet<String>();
			 int count = reqSet.count();
			 for( int i = 0; i < count; i++ ) {
			 
				 MboRemote reqMbo;
				 reqMbo = reqSet.getMbo( i );
				 String specId = reqMbo.getString( "DESIGNSPECID" );
				 requiements.add( specId );
			 }
			 
			// check to see if we can find the design specs.
			SqlFormat   sqlf;
			sqlf = new SqlFormat( "MODELID=:1 AND ORGID =:2 and DESIGNSPEC = 1" );
			specSet= MXServer.getMXServer().getMboSet( "BIMDESIGNSPEC", mboProduct.getUserInfo() );
			sqlf.setObject( 1, "BIMDESIGNSPEC", "MODELID", type.getExternalIdentifier());
			sqlf.setObject( 2, "BIMDESIGNSPEC", "ORGID",   getLoader().getOrgId() );
			specSet.setWhere( sqlf.format() );
			specSet.reset();
			if( specSet.isEmpty()) return false;
			
			count = specSet.count();
			 for( int i = 0; i < count; i++ ) {
				 
				 mbo     =  specSet.getMbo( i );
				 String specId = mbo.getString( "PRODUCTID" );
				 // Existing links hold DESIGNSPECID values, and each spec's PRODUCTID is compared
				 // against them; addSpecReference stores that same PRODUCTID as the new
				 // DESIGNSPECID.
				 if( !requiements.contains( specId )) {
					 addSpecReference( mboProduct, mbo, type );
				 }
			 }
			specSet.save();
			return true;
		 }
		 catch( Exception e ) {
			_logger.exception( type.getPageId(), type.getName(), e );
		 }
		 finally {
			try {
				if( specSet != null ) specSet.cleanup();
			}
			catch( Exception e ) {
				_logger.exception( type.getPageId(), type.getName(), e );
			}
		 }
		 return false;
		}
		
		/**
		 * Adds one requirement row and saves that set for each link. A failure is logged as an
		 * error, so the remaining specs are still linked.
		 */
		protected void addSpecReference( MboRemote mboProduct, MboRemote mboSpec, ItemTYPE type ) {
			
			if( type == null ) return;
			try {
				String specId = mboSpec.getString( "PRODUCTID" );
				MboSetRemote specLocSet = mboProduct.getMboSet("PRODUCTMEEETSREQUIREMENT");
				MboRemote specLocMbo = specLocSet.add();
				specLocMbo.setValue( "DESIGNSPECID", specId, 1L);
				specLocSet.save();
			}
			catch(Throwable t) {
				String[] params = { type.getName(), type.getName(), messageFromException(t)};
				_logger.error("link-asset-product", params);
			}
		}
	
	protected String getTableName() {

		return "BIMPRODUCT" ;
	}
	
	protected SqlFormat getQueryMatchModelId() {
		
		return _sqlModelId;
	}
	
	/**
	 * The name query's first parameter must already be upper-cased, because it is compared with
	 * UPPER(NAME).
	 */
	protected SqlFormat getQueryMatchName() {
		
		return _sqlName;
	}
}
