package psdi.app.bim.loader;

/**
 * Options of a model load (the defaults load products, companies, locations and assets, and nothing more).
 */
public class ModelLoaderOptions
{
    /**
     * Fixed at construction; there is no setter, so a load cannot change the job plan level once
     * it starts.
     */
    private final int _jobPlanLevel;
    private boolean _createClassifications = false;
    private boolean _typesAreSpecs = false;
    private boolean _assocaiteAttributeTypes = false;
    private boolean _deleteDocOnCopy = false;
    private boolean _createProduct = true;
    private boolean _createCompanies = true;
    private boolean _createCompanyMasters = false;
    private boolean _createItemMaster = false;
    private boolean _createOpperatingLocation = false;
    private boolean _promoteComponents = true;
    private boolean _createPM = false;
    private boolean _copyTypeAttribsToAsset = false;
    private boolean _copyTypeAttribsToItem = false;
    private boolean _copyDocsToAsset = false;
    /**
     * When false, the asset number comes from the component id config instead.
     */
    private boolean _autoNumber = false;
    /**
     * Default 1 uses the load's own ids.
     */
    private int _componentIdConfig = 1;
    /**
     * Default 2 sets only the asset bit, so attributes go to assets and not to operating
     * locations; 3 would send them to both.
     */
    private long _componentAttribLoc = 2L;
    /**
     * Default 0 means no warranty end date is worked out.
     */
    private int _warrantyCalcMethod = 0;
    private int _contactTreatement = 0;
    /**
     * Default 0 is not the mode that keeps values already set (that is 3).
     */
    private int _updateMode = 0;
    private String _idSeperatorCharacter = "-";
    /**
     * Null means the new assets get no status from these options.
     */
    private String _initialAssetStatus = null;
    private String _initialAssetType = "";
    private String _barcodeAttribute = null;
    private String _vendorAttribute = null;
    private String _targetFacility = null;
    private String _mergeFacility = null;

    /**
     * @param jobPlanLevel level the job plans of the model are created at: 2 organization, 3 site,
     *                     anything else global
     */
    public ModelLoaderOptions(int jobPlanLevel)
    {
        _jobPlanLevel = jobPlanLevel;
    }

    /**
     * The level given to the constructor, returned as given with no range check: 2 is
     * organization, 3 is site, and any other value is global.
     */
    public int getJobPlanLevel()
    {
        return _jobPlanLevel;
    }

    /** Add the classifications a category names when they are missing. */
    public boolean isCreateClassifications()
    {
        return _createClassifications;
    }

    public void setCreateClassifications(boolean value)
    {
        _createClassifications = value;
    }

    /** Types become design specifications instead of products. */
    public boolean isTypesAreSpecs()
    {
        return _typesAreSpecs;
    }

    public void setTypesAreSpecs(boolean value)
    {
        _typesAreSpecs = value;
    }

    /** Link the attribute types of TYPE categories to their classifications. */
    public boolean isAssocaiteAttributeTypes()
    {
        return _assocaiteAttributeTypes;
    }

    public void setAssocaiteAttributeTypes(boolean value)
    {
        _assocaiteAttributeTypes = value;
    }

    /** Delete attached files once copied. */
    public boolean isDeleteDocOnCopy()
    {
        return _deleteDocOnCopy;
    }

    public void setDeleteDocOnCopy(boolean value)
    {
        _deleteDocOnCopy = value;
    }

    /** Create products from the TYPE page. */
    public boolean isCreateProduct()
    {
        return _createProduct;
    }

    public void setCreateProduct(boolean value)
    {
        _createProduct = value;
    }

    /** Create companies from the contacts. */
    public boolean isCreateCompanies()
    {
        return _createCompanies;
    }

    public void setCreateCompanies(boolean value)
    {
        _createCompanies = value;
    }

    /** Create company masters for new companies. */
    public boolean isCreateCompanyMasters()
    {
        return _createCompanyMasters;
    }

    public void setCreateCompanyMasters(boolean value)
    {
        _createCompanyMasters = value;
    }

    /** Create an item for each product. */
    public boolean isCreateItemMaster()
    {
        return _createItemMaster;
    }

    public void setCreateItemMaster(boolean value)
    {
        _createItemMaster = value;
    }

    /** Make an operating location for each component. */
    public boolean isCreateOpperatingLocation()
    {
        return _createOpperatingLocation;
    }

    public void setCreateOpperatingLocation(boolean value)
    {
        _createOpperatingLocation = value;
    }

    /** A component without a space goes to its floor or facility. */
    public boolean isPromoteComponents()
    {
        return _promoteComponents;
    }

    public void setPromoteComponents(boolean value)
    {
        _promoteComponents = value;
    }

    /** Create PMs for assets from their product's master PMs. */
    public boolean isCreatePM()
    {
        return _createPM;
    }

    public void setCreatePM(boolean value)
    {
        _createPM = value;
    }

    /** Copy a type's attributes to its assets. */
    public boolean isCopyTypeAttribsToAsset()
    {
        return _copyTypeAttribsToAsset;
    }

    public void setCopyTypeAttribsToAsset(boolean value)
    {
        _copyTypeAttribsToAsset = value;
    }

    /** Copy a type's attributes to its item. */
    public boolean isCopyTypeAttribsToItem()
    {
        return _copyTypeAttribsToItem;
    }

    public void setCopyTypeAttribsToItem(boolean value)
    {
        _copyTypeAttribsToItem = value;
    }

    /** Attach a type's documents to its assets too. */
    public boolean isCopyDocsToAsset()
    {
        return _copyDocsToAsset;
    }

    public void setCopyDocsToAsset(boolean value)
    {
        _copyDocsToAsset = value;
    }

    /** Keep the asset number the asset set gives. */
    public boolean isAutoNumber()
    {
        return _autoNumber;
    }

    public void setAutoNumber(boolean value)
    {
        _autoNumber = value;
    }

    /** How asset numbers are made: 1 the load's ids, 2 on save, 3 bar code, 4 name, 5 prefix+bar code, 6 prefix+name. */
    public int getComponentIdConfig()
    {
        return _componentIdConfig;
    }

    /**
     * Stored as given with no range check, so values outside 1 to 6 reach the loaders unchanged.
     */
    public void setComponentIdConfig(int value)
    {
        _componentIdConfig = value;
    }

    /** Where component attributes go: bit 1 operating location, bit 2 asset. */
    public long getComponentAttribLoc()
    {
        return _componentAttribLoc;
    }

    /**
     * Any bits beyond the two documented ones are kept here as given.
     */
    public void setComponentAttribLoc(long value)
    {
        _componentAttribLoc = value;
    }

    /** Warranty end date: 0 none, 1 parts, 2 labor, 3 shortest, 4 longest. */
    public int getWarrantyCalcMethod()
    {
        return _warrantyCalcMethod;
    }

    /**
     * Stored as given; the documented values are 0 to 4.
     */
    public void setWarrantyCalcMethod(int value)
    {
        _warrantyCalcMethod = value;
    }

    /** How contacts link companies to products (2, 3, 4 set the product's companies). */
    public int getContactTreatement()
    {
        return _contactTreatement;
    }

    public void setContactTreatement(int value)
    {
        _contactTreatement = value;
    }

    /** How matched records are updated (3 keeps values already set). */
    public int getUpdateMode()
    {
        return _updateMode;
    }

    /**
     * Stored as given with no range check.
     */
    public void setUpdateMode(int value)
    {
        _updateMode = value;
    }

    /** Separator between the id prefix and the rest of an id. */
    public String getIdSeperatorCharacter()
    {
        return _idSeperatorCharacter;
    }

    /**
     * Stored as given, so null or a longer string reaches the id builders as it is.
     */
    public void setIdSeperatorCharacter(String value)
    {
        _idSeperatorCharacter = value;
    }

    /** Status of new assets. */
    public String getInitialAssetStatus()
    {
        return _initialAssetStatus;
    }

    public void setInitialAssetStatus(String value)
    {
        _initialAssetStatus = value;
    }

    /** Asset type of new assets. */
    public String getInitialAssetType()
    {
        return _initialAssetType;
    }

    public void setInitialAssetType(String value)
    {
        _initialAssetType = value;
    }

    /** Asset attribute the bar code goes to. */
    public String getBarcodeAttribute()
    {
        return _barcodeAttribute;
    }

    public void setBarcodeAttribute(String value)
    {
        _barcodeAttribute = value;
    }

    /** Component attribute that names the vendor. */
    public String getVendorAttribute()
    {
        return _vendorAttribute;
    }

    public void setVendorAttribute(String value)
    {
        _vendorAttribute = value;
    }

    /** Facility the model is loaded into. */
    public String getTargetFacility()
    {
        return _targetFacility;
    }

    public void setTargetFacility(String value)
    {
        _targetFacility = value;
    }

    /** Facility the model is merged with. */
    public String getMergeFacility()
    {
        return _mergeFacility;
    }

    public void setMergeFacility(String value)
    {
        _mergeFacility = value;
    }

    /**
     * These options all default to false, so empty systems are loaded, the map is left alone and
     * stale system members are kept.
     */
    private boolean _skipEmptySystems = false;
    private boolean _populateSystemMap = false;
    private boolean _deleteSystemMemebrs = false;

    /** Systems with no components are not loaded. */
    public boolean isSkipEmptySystems()
    {
        return _skipEmptySystems;
    }

    public void setSkipEmptySystems(boolean value)
    {
        _skipEmptySystems = value;
    }

    /** Validation adds a system map row for each COBie system it does not know. */
    public boolean isPopulateSystemMap()
    {
        return _populateSystemMap;
    }

    public void setPopulateSystemMap(boolean value)
    {
        _populateSystemMap = value;
    }

    /** Updating a system removes the members the model no longer lists. */
    public boolean isDeleteSystemMemebrs()
    {
        return _deleteSystemMemebrs;
    }

    public void setDeleteSystemMemebrs(boolean value)
    {
        _deleteSystemMemebrs = value;
    }

    // Export: which sheets are written (by default those a load fills: floors, spaces, contacts, types, components,
    // systems, zones), the
    // attribute/specification maps, the change-date filter of components and how floors are named (5, 6: by location).
    private boolean _exportFloor = true;

    public boolean isExportFloor()
    {
        return _exportFloor;
    }

    public void setExportFloor(boolean value)
    {
        _exportFloor = value;
    }

    private boolean _exportSpace = true;

    public boolean isExportSpace()
    {
        return _exportSpace;
    }

    public void setExportSpace(boolean value)
    {
        _exportSpace = value;
    }

    private boolean _exportComponent = true;

    public boolean isExportComponent()
    {
        return _exportComponent;
    }

    public void setExportComponent(boolean value)
    {
        _exportComponent = value;
    }

    private boolean _exportContact = true;

    public boolean isExportContact()
    {
        return _exportContact;
    }

    public void setExportContact(boolean value)
    {
        _exportContact = value;
    }

    private boolean _exportType = true;

    public boolean isExportType()
    {
        return _exportType;
    }

    public void setExportType(boolean value)
    {
        _exportType = value;
    }

    /**
     * Jobs, resources, attributes, documents and spares are not written unless they are turned on.
     */
    private boolean _exportJob = false;

    public boolean isExportJob()
    {
        return _exportJob;
    }

    public void setExportJob(boolean value)
    {
        _exportJob = value;
    }

    private boolean _exportResource = false;

    public boolean isExportResource()
    {
        return _exportResource;
    }

    public void setExportResource(boolean value)
    {
        _exportResource = value;
    }

    private boolean _exportSystem = true;

    public boolean isExportSystem()
    {
        return _exportSystem;
    }

    public void setExportSystem(boolean value)
    {
        _exportSystem = value;
    }

    private boolean _exportZone = true;

    public boolean isExportZone()
    {
        return _exportZone;
    }

    public void setExportZone(boolean value)
    {
        _exportZone = value;
    }

    private boolean _exportAttribute = false;

    public boolean isExportAttribute()
    {
        return _exportAttribute;
    }

    public void setExportAttribute(boolean value)
    {
        _exportAttribute = value;
    }

    private boolean _exportDocument = false;

    public boolean isExportDocument()
    {
        return _exportDocument;
    }

    public void setExportDocument(boolean value)
    {
        _exportDocument = value;
    }

    private boolean _exportSpare = false;

    public boolean isExportSpare()
    {
        return _exportSpare;
    }

    public void setExportSpare(boolean value)
    {
        _exportSpare = value;
    }

    /**
     * Null map names and a null change-date filter leave each of these unset for the export; the
     * floor id config defaults to 1.
     */
    private boolean _exportNullAttributes = false;
    private String _attributeMapName = null;
    private String _specificationMapName = null;
    private String _changeDateFilter = null;
    private int _floorIdConfig = 1;

    public boolean isExportNullAttributes()
    {
        return _exportNullAttributes;
    }

    public void setExportNullAttributes(boolean value)
    {
        _exportNullAttributes = value;
    }

    public String getAttributeMapName()
    {
        return _attributeMapName;
    }

    public void setAttributeMapName(String value)
    {
        _attributeMapName = value;
    }

    public String getSpecificationMapName()
    {
        return _specificationMapName;
    }

    public void setSpecificationMapName(String value)
    {
        _specificationMapName = value;
    }

    public String getChangeDateFilter()
    {
        return _changeDateFilter;
    }

    public void setChangeDateFilter(String value)
    {
        _changeDateFilter = value;
    }

    /**
     * The export's floor naming: 5 and 6 name floors by location.
     */
    public int getFloorIdConfig()
    {
        return _floorIdConfig;
    }

    public void setFloorIdConfig(int value)
    {
        _floorIdConfig = value;
    }
}
