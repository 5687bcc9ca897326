/*
 * Builds a COBie workbook for one facility from Maximo records and attaches the file to the BIM
 * project as a document link. run() drives the work: initParser loads the thirteen CSV sheet
 * templates into a BIMProjectParser, buildCOBieParseTree queries one record set per enabled option
 * and converts each record into an item on the matching parser page, writeExportFile writes the
 * chosen pages to an .xlsx file, and cleanup releases everything. The export order matters because
 * later sheets look up items already placed on earlier ones: the facility comes first, floors
 * before spaces, types before jobs, and spaces and components before systems and zones. Shared
 * state between the steps lives in _parser, _facility, _creatingContact and _exportIdType. Most
 * per-record failures are logged and skipped so that one bad record does not stop the export.
 */
package psdi.app.bim.loader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import psdi.app.asset.AssetSetRemote;
import psdi.app.assetcatalog.AssetAttributeSetRemote;
import psdi.app.bim.parser.cobie.BIMProjectParser;
import psdi.app.bim.parser.cobie.BasicIdFactory;
import psdi.app.bim.parser.cobie.Exporter;
import psdi.app.bim.parser.cobie.InputFile;
import psdi.app.bim.parser.cobie.Item;
import psdi.app.bim.parser.cobie.ItemATTRIBUTE;
import psdi.app.bim.parser.cobie.ItemBase;
import psdi.app.bim.parser.cobie.ItemCOMPONENT;
import psdi.app.bim.parser.cobie.ItemCONTACT;
import psdi.app.bim.parser.cobie.ItemDOCUMENT;
import psdi.app.bim.parser.cobie.ItemFACILITY;
import psdi.app.bim.parser.cobie.ItemFLOOR;
import psdi.app.bim.parser.cobie.ItemJOB;
import psdi.app.bim.parser.cobie.ItemRESOURCE;
import psdi.app.bim.parser.cobie.ItemSPACE;
import psdi.app.bim.parser.cobie.ItemSPARE;
import psdi.app.bim.parser.cobie.ItemSYSTEM;
import psdi.app.bim.parser.cobie.ItemSpaces;
import psdi.app.bim.parser.cobie.ItemSystemBase;
import psdi.app.bim.parser.cobie.ItemTYPE;
import psdi.app.bim.parser.cobie.ItemZONE;
import psdi.app.bim.parser.cobie.JobTask;
import psdi.app.bim.parser.cobie.Page;
import psdi.app.bim.parser.cobie.ParseException;
import psdi.app.bim.product.BIMProductJobRemote;
import psdi.app.bim.product.BIMProductSetRemote;
import psdi.app.bim.project.BIMProjectRemote;
import psdi.app.bim.project.BIMSessionRemote;
import psdi.app.company.CompanySetRemote;
import psdi.app.item.ToolItemSetRemote;
import psdi.app.jobplan.JobPlanSetRemote;
import psdi.app.location.LocSystemSetRemote;
import psdi.app.location.LocationRemote;
import psdi.app.location.LocationSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * Exports Maximo data to a COBie spreadsheet.
 */
public class ModelExporter extends FacilityFetcher implements ModelProcessIntf
{
   /**
    * IFC class names passed to setExportObject for facility, floor and space items; they reach the
    * output only when the export id type writes the IFC class (type 1 or 3).
    */
   public static final String EXT_OBJ_TYPE_FACILITY = "IfcBuilding";

   public static final String EXT_OBJ_TYPE_FLOOR = "IfcBuildingStorey";

   public static final String EXT_OBJ_TYPE_SPACE = "IfcSpace";

   /**
    * Created in the constructor only when attribute export is enabled.
    * exportSpecification2attributes returns before using it when that option is off, so the null
    * value is never dereferenced there.
    */
   private AttributeMapMgr _attributeMapMgr = null;

   /**
    * Created only when system export is enabled; otherwise it stays null and getSystemMapMgr
    * returns null.
    */
   private SystemMapMgr _systemMapMgr = null;

   private final String _facilityName;

   private final String _itemSetId;

   private final Locale _locale;

   /**
    * Receives every progress, message and error call. cleanup sets it to null, so an exporter is
    * used for a single run.
    */
   private ProgressLogger<ItemFACILITY> _logger;

   private final String _orgId;

   /**
    * Created by initParser at the start of run. Every export method reads its pages from this
    * parser, so none of them can be called before run has initialised it. cleanup clears it
    * afterwards.
    */
   protected BIMProjectParser _parser = null;

   private final BIMProjectRemote _projectMbo;

   private final BIMSessionRemote _sessionMbo;

   private final String _siteId;

   /**
    * Non-interactive clone of the session user. It is passed to every MXServer.getMboSet query in
    * this class and supplies the locale and email used for the export.
    */
   private UserInfo _userInfo;

   private AttachmentMgr _attachmentMgr = null;

   private ClassificationMgr _classifcationMgr = null;

   private ModelLoaderOptions _options = null;

   /**
    * Each entry is a classpath resource under /bim/ together with the sheet name it becomes in the
    * parser. The page names used with _parser.getPage throughout this class must match these sheet
    * names exactly; a template that is missing gives a null page, and most export methods skip
    * their work when that happens.
    */
   private static final TemplateFile pageTemplates[] =
         {
               new TemplateFile("COBie2_24_template_Attribute.csv", "ATTRIBUTE"),
               new TemplateFile("COBie2_24_template_Component.csv", "COMPONENT"),
               new TemplateFile("COBie2_24_template_Contact.csv", "CONTACT"),
               new TemplateFile("COBie2_24_template_Document.csv", "DOCUMENT"),
               new TemplateFile("COBie2_24_template_Facilities.csv", "FACILITY"),
               new TemplateFile("COBie2_24_template_Floor.csv", "FLOOR"),
               new TemplateFile("COBie2_24_template_Job.csv", "JOB"),
               new TemplateFile("COBie2_24_template_Resource.csv", "RESOURCE"),
               new TemplateFile("COBie2_24_template_Space.csv", "SPACE"),
               new TemplateFile("COBie2_24_template_Spare.csv", "SPARE"),
               new TemplateFile("COBie2_24_template_System.csv", "SYSTEM"),
               new TemplateFile("COBie2_24_template_Type.csv", "TYPE"),
               new TemplateFile("COBie2_24_template_Zone.csv", "ZONE")
         };

   /**
    * Selects the BIMPRODUCTJOB rows that link products to a job plan number within one
    * organization.
    */
   protected final static String QUERY_PRODUCTJOB = "JPNUM =:1 AND ORGID =:2";

   /**
    * Looks up a single BIMPRODUCT by product id within one organization.
    */
   protected final static String QUERY_PRODUCT = "PRODUCTID =:1 AND ORGID =:2";

   /**
    * Selects locations that sit below a parent in the hierarchy of system :2 for the site and org,
    * and that also descend from the facility location :1 in the site's primary system. :3 is used
    * twice, so one bound site id limits both parts.
    */
   protected final static String QUERY_SYSTEM_MEMBERS = "location in ( select location from lochierarchy where systemid =:2 AND NOT( parent is null ) AND siteid =:3 AND orgid =:4 )"
         + " AND "
         + "( location in ( select location from locancestor where ancestor =:1 AND systemid  in (select systemid from locsystem where siteid =:3 and primarysystem = 1) ))";

   /**
    * Matches hierarchy rows for a location in any non-primary system of the site.
    * exportMappedSystem2system builds the same text inline.
    */
   protected final static String QUERY_MAPPED_SYSTEM = "location=:1 and systemid in (select systemid from locsystem where siteid =:2 and primarysystem <> 1)";

   /**
    * Selects the companies linked as suppliers to one product part through BIMPRODUCTPARTSUPP.
    */
   protected final static String QUERY_PART_SUPPLIERS = "company in( select company from BIMPRODUCTPARTSUPP where BIMPRODUCTPARTID =:1 )";

   /**
    * Read once from the session record. It selects what setExportId, setExportObject and
    * addTasks2Job write. Any value other than 1, 2 or 3 leaves the external id and object fields
    * untouched.
    */
   private final int _exportIdType;

   /**
    * Internal name of this Maximo server
    */
   private String _serverName = null;

   /**
    * Email address of the user who created this data
    */
   private String _createdByEmail = null;

   /**
    * Format of the created date written to exported items
    */
   private DateFormat _dateFormat = null;

   /**
    * Export directory for documents
    */
   private String _docDir = "";

   /**
    * Set by exportLocation2Facility. exportMbo2Item copies it onto every item as the facility
    * reference, so items built before it is set, such as the creating contact, carry a null
    * reference.
    */
   private ItemFACILITY _facility = null;

   /**
    * Built from the current user before any other item. When it is non-null, its name becomes
    * CreatedBy on every item; when it is null, the user's email is used instead.
    */
   private ItemCONTACT _creatingContact = null;

   /**
    * Prepare the exporter for the given session
    * 
    * @param sessionMbo the session record
    * @param facilityName the name of the facility to export
    * @param options the export options
    * @param logger log the progress while exporting
    * @throws RemoteException
    * @throws MXException
    */
   public ModelExporter(BIMSessionRemote sessionMbo, String facilityName, ModelLoaderOptions options, ProgressLogger<ItemFACILITY> logger)
         throws RemoteException, MXException
   {
      // The superclass receives the session and facility name. Its query helpers, such as
      // getFacilitySet and getAssetSet, are used in buildCOBieParseTree.
      super(sessionMbo, facilityName);

      _sessionMbo = sessionMbo;
      _facilityName = facilityName;
      _options = options;
      _logger = logger;
      _siteId = sessionMbo.getString("SITEID");
      _orgId = sessionMbo.getString("ORGID");

      // Reads the owning project through the PARENT relationship. Only the first record is used,
      // and it supplies the item set id, the location prefix and the owner for document links.
      MboSetRemote projectSet = sessionMbo.getMboSet("PARENT");
      _projectMbo = (BIMProjectRemote) projectSet.getMbo(0);

      _itemSetId = _projectMbo.getString("ITEMSETID");

      try
      {
         // Cloned so that switching off interactive mode affects only the queries made by this
         // exporter and not the session's own user object.
         _userInfo = (UserInfo) sessionMbo.getUserInfo().clone();
         _userInfo.setInteractive(false);
      }
      catch (CloneNotSupportedException e)
      {
         // no action
      }

      // Read after the clone, so the locale comes from the copy of the session user.
      _locale = _userInfo.getLocale();
      _attachmentMgr = new AttachmentMgr(_logger, _projectMbo);
      // The classification manager receives the session's own UserInfo, not the non-interactive
      // clone held in _userInfo.
      _classifcationMgr = new ClassificationMgr(logger, _siteId, _orgId, sessionMbo.getUserInfo());

      _exportIdType = sessionMbo.getExportIdType();

      // get the name of this server
      _serverName = MXServer.getMXServer().getName();
      _createdByEmail = getUserInfo().getEmail();
      // Created-on values are formatted with a short date and a long time in the user's locale.
      // exportMbo2Item applies this format to each record's CHANGEDATE.
      _dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG, getUserInfo().getLocale());
      // get export directory
      if (_options.isExportDocument())
      {
         // Documents are copied into a folder named after the session id under the project's
         // document directory, so each export session gets its own folder. mkdir creates only the
         // last level of that path.
         long sessionId = sessionMbo.getLong("BIMSESSIONID");
         _docDir = _attachmentMgr.getProjectDocDir() + "/" + sessionId;
         File docFile = new File(_docDir);
         docFile.mkdir();
      }

      if (_options.isExportAttribute())
      {
         // initialize the attribute map
         _attributeMapMgr = new AttributeMapMgr(this, _options.getAttributeMapName(), _options.getSpecificationMapName());
      }

      if (_options.isExportSystem())
      {
         _systemMapMgr = new SystemMapMgr(this);
      }

   }

   /**
    * @return the attachmentMgr
    */
   @Override
   public AttachmentMgr getAttachmentMgr()
   {
      return _attachmentMgr;
   }

   /**
    * @return the attributeMapMgr, otherwise null if options do not specify to create attribute map
    */
   @Override
   public AttributeMapMgr getAttributeMapMgr()
   {
      return _attributeMapMgr;
   }

   /**
    * @return the classification manager
    */
   public ClassificationMgr getClassificationMgr()
   {
      return _classifcationMgr;
   }

   /**
    * @return the itemSetId
    */
   @Override
   public String getItemSetId()
   {
      return _itemSetId;
   }

   /**
    * @return the locale
    */
   @Override
   public Locale getLocale()
   {
      return _locale;
   }

   /**
    * @return the logger
    */
   public ProgressLogger<ItemFACILITY> getLogger()
   {
      return _logger;
   }

   /**
    * @return the options
    */
   @Override
   public ModelLoaderOptions getOptions()
   {
      return _options;
   }

   /**
    * @return the orgId
    */
   @Override
   public String getOrgId()
   {
      return _orgId;
   }

   /**
    * @return the projectMbo
    */
   public BIMProjectRemote getProjectMbo()
   {
      return _projectMbo;
   }

   /**
    * @return the siteId
    */
   @Override
   public String getSiteId()
   {
      return _siteId;
   }

   /**
    * @return the systemMapMgr, otherwise null if options do not specify to create system map
    */
   public SystemMapMgr getSystemMapMgr()
   {
      return _systemMapMgr;
   }

   /**
    * @return the userInfo
    */
   @Override
   public UserInfo getUserInfo()
   {
      return _userInfo;
   }

   public boolean isAutoCreateCompanyMaster()
   {
      return false;
   }

   public void run()
   {
      try
      {
         // Any failure in the three steps is reported through the logger rather than thrown, and
         // the finally block releases resources whether or not the export succeeded.
         _logger.start(4);

         // initialize the parser
         _parser = initParser();

         // write the model to the parser tree
         buildCOBieParseTree();

         // export the file
         writeExportFile(_parser);

         // complete the process
         _logger.loadComplete();
      }
      catch (Throwable t)
      {
         // Catching Throwable also covers errors such as running out of memory during large
         // exports, so loadComplete is not reached and the failure is logged instead.
         _logger.exception(t);
      }
      finally
      {
         cleanup();
      }
   }

   /**
    * Create the parser and load the page templates
    * 
    * @throws ParseException
    */
   protected BIMProjectParser initParser() throws ParseException
   {
      // construct the parser
      BIMProjectParser parser = new BIMProjectParser(new BasicIdFactory(), _logger, _userInfo.getLocale(), 0L);

      InputStream is = null;
      Class<? extends ModelExporter> clazz = this.getClass();

      for (int i = 0; i < pageTemplates.length; ++i)
      {
         is = clazz.getResourceAsStream("/bim/" + pageTemplates[i]._fileName);
         InputFile inputFile = new InputFile(is, pageTemplates[i]._sheetName);
         parser.addFile(inputFile);
      }

      // Parses the loaded templates, so that getPage can return each sheet's page when the export
      // methods run.
      parser.execute();
      return parser;
   }

   /**
    * Returns true of operation successfully, else false
    * 
    * @throws RemoteException
    * @throws MXException
    */
   protected boolean buildCOBieParseTree() throws RemoteException, MXException
   {
      // Every set stays null unless its option is enabled. The later export blocks test both the
      // option and the set before using it.
      LocationSetRemote facilitySet = null;
      LocationSetRemote floorSet = null;
      LocationSetRemote spaceSet = null;
      LocationSetRemote mappedSystemSet = null;
      AssetSetRemote assetSet = null;
      CompanySetRemote companySet = null;
      BIMProductSetRemote productSet = null;
      JobPlanSetRemote jobPlanSet = null;
      LocSystemSetRemote systemSet = null;
      ToolItemSetRemote toolSet = null;
      long count = 0L;

      // get a set for each of the selected options
      facilitySet = getFacilitySet("");
      count = facilitySet.count();

      // With no facility record, nothing is built and writeExportFile is not reached from run, so
      // no file is written.
      if (count == 0L)
      {
         String params[] = { _facilityName };
         _logger.error("facility-missing", params);
         return false;
      }

      if (_options.isExportFloor())
      {
         floorSet = getFloorSet("");
         count += floorSet.count();
      }

      if (_options.isExportSpace())
      {
         spaceSet = getSpaceSet("");
         count += spaceSet.count();
      }

      if (_options.isExportComponent())
      {
         // The change-date option limits components to assets changed on or after the given date.
         // A null or empty value exports every asset in the set.
         String changeDateFilter = _options.getChangeDateFilter();
         String filter = "";

         if (changeDateFilter != null && changeDateFilter.length() > 0)
         {
            // SqlFormat binds the text as a value of ASSET.CHANGEDATE, so the date string is
            // converted to the column's type rather than pasted into the SQL.
            SqlFormat sqlf = new SqlFormat("CHANGEDATE>=:1");
            sqlf.setObject(1, "ASSET", "CHANGEDATE", changeDateFilter);
            filter = sqlf.format();
         }

         assetSet = getAssetSet(filter);
         count += assetSet.count();
      }

      if (_options.isExportContact())
      {
         companySet = getCompaniesSet("");
         count += companySet.count();
         // The extra count is for the contact built from the current user, which contactFromUser
         // adds ahead of the companies.
         count++; // add 1 for the user info record
      }

      if (_options.isExportType())
      {
         productSet = getProductSet("");
         count += productSet.count();
      }

      if (_options.isExportJob())
      {
         jobPlanSet = getJobPlanSet("");
         count += jobPlanSet.count();
      }

      if (_options.isExportResource())
      {
         toolSet = getToolsSet("", _itemSetId);
         count += toolSet.count();
      }

      // Systems and zones both come from the same LOCSYSTEM records, so either option loads the
      // system set. The mapped systems are loaded alongside and feed only the SYSTEM sheet.
      if (_options.isExportSystem() || _options.isExportZone())
      {
         systemSet = getSystemSet("");
         count += systemSet.count();

         mappedSystemSet = getMappedSystemSet("");
         count += mappedSystemSet.count();
      }

      // export the data - set the total number of items to process
      // to twice the count
      _logger.setItemCount(2L * count);

      // The creating contact is built before the facility so that every item made afterwards, the
      // facility included, records it as its creator.
      _creatingContact = contactFromUser(getUserInfo());

      if (facilitySet != null)
      {
         // Only the first facility record is converted. A null result means that record could not
         // be read, and the build stops with the same error as an empty set.
         _facility = exportLocation2Facility(facilitySet);

         if (_facility == null)
         {
            String params[] = { _facilityName };
            _logger.error("facility-missing", params);
            return false;
         }
      }

      // Floors go before spaces so that exportLocation2Space can find each space's floor item on
      // the FLOOR page by name.
      if (_options.isExportFloor() && floorSet != null)
      {
         exportLocation2Floor(floorSet);
         // Each set is released as soon as its items are built, and a garbage collection is
         // requested to keep memory down during large exports.
         floorSet.cleanup();
         System.gc();
      }

      if (_options.isExportSpace() && spaceSet != null)
      {
         exportLocation2Space(spaceSet);
         spaceSet.cleanup();
         System.gc();
      }

      if (_options.isExportContact() && companySet != null)
      {
         exportCompany2Contact(companySet);
         companySet.cleanup();
         System.gc();
      }

      // Types are built before jobs because getTypeForJob looks up job types on the TYPE page.
      if (_options.isExportType() && productSet != null)
      {
         exportProduct2Type(productSet);
         productSet.cleanup();
         System.gc();
      }

      if (_options.isExportJob() && jobPlanSet != null)
      {
         exportJobPlan2job(jobPlanSet);
         jobPlanSet.cleanup();
         System.gc();
      }

      if (_options.isExportResource() && toolSet != null)
      {
         exportTools2Resources(toolSet);
         toolSet.cleanup();
         System.gc();
      }

      // Components are built after spaces and floors, which getLocationForAsset searches, and
      // before systems, whose member lookups search the COMPONENT page.
      if (_options.isExportComponent() && assetSet != null)
      {
         exportAsset2component(assetSet);
         assetSet.cleanup();
         System.gc();
      }

      if ((_options.isExportSystem() || _options.isExportZone()) && systemSet != null)
      {
         // Primary location systems come first, then mapped systems. Both add to the SYSTEM page,
         // but only the first method fills the ZONE page.
         exportLocsyste2system(systemSet);
         systemSet.cleanup();
         System.gc();

         exportMappedSystem2system(mappedSystemSet);
         mappedSystemSet.cleanup();
         System.gc();
      }

      if (facilitySet != null)
      {
         facilitySet.cleanup();
      }

      return true;
   }

   /**
    * Export maximo field values to item
    * 
    * @param item
    * @param mbo
    * @param pageName the name of the 'page' (external object) that the internal mbo maps to
    * @param log set to false if log statement is generated outside function
    */
   private void exportMbo2Item(ItemBase item, MboRemote mbo, String pageName, boolean log)
   {
      // Yields to other threads on every item, because this runs as a long background export.
      Thread.yield();
      // The external system names this server, so rows from different Maximo servers can be told
      // apart.
      item.setExtSystem("MAXIMO." + _serverName);

      // created on:
      Date createdOn = null;

      try
      {
         // The record's change date is used as the created-on value. If it cannot be read or is
         // null, the current time is used instead, so every item gets a date.
         createdOn = mbo.getDate("CHANGEDATE");
      }
      catch (Throwable t)
      {
         // no operation
      }

      if (createdOn == null)
      {
         createdOn = new Date(System.currentTimeMillis());
      }

      item.setCreatedOn(_dateFormat.format(createdOn));

      if (_creatingContact != null)
      {
         item.setCreatedBy(_creatingContact.getName());
         item.setCreatingContact(_creatingContact);
      }
      else
      {
         item.setCreatedBy(_createdByEmail);
      }

      // set the reference to the facility
      item.setFacilityReference(_facility);

      // get the unique id
      try
      {
         // Failures are logged under the FACILITY sheet whatever the item's own sheet is, and the
         // unique id is then left unset.
         item.setUniqueId("" + mbo.getUniqueIDValue());
      }
      catch (Exception e)
      {
         _logger.exception("FACILITY", item.getName(), e);
      }

      // Progress is advanced only when log is true. Child rows such as attributes, documents,
      // spares and zones, and the resource rows, pass false, so they add no progress step and no
      // add-item message.
      if (log)
      {
         _logger.itemProcessed();
         String params[] = { pageName, item.getName() };
         _logger.message("add-item", params);
      }

      Thread.yield();
   }

   /**
    * Export Maximo scalar data of a LOCATIONS record to a Location item
    * 
    * @param location
    * @param mbo the mbo to export from
    */
   private void exportLocation2Location(ItemSpaces location, MboRemote mbo, String pageName)
   {
      // The location key is read first. It is used as the fallback name and as the record id in
      // error messages.
      String locId = getStringValue(mbo, "LOCATION", location.getPageId(), _facilityName);
      String name = getStringValue(mbo, "DESCRIPTION", location.getPageId(), _facilityName);
      int floorIdOpt = _options.getFloorIdConfig();

      // A location with no description is named by its location key, and so is a floor under
      // floor-id options 5 and 6 (as getLocationParentName looks floors up). The name is what
      // other sheets use to find it, so empty or duplicate descriptions change which row a
      // reference resolves to.
      if (name == null || name.length() == 0 || ("FLOOR".equals(pageName) && (floorIdOpt == 5 || floorIdOpt == 6)))
      {
         name = locId;
      }

      location.setName(name);
      // Called after the name is set, so that the add-item message and any error logs show the
      // final name.
      exportMbo2Item(location, mbo, pageName, true);

      String desc = getStringValue(mbo, "DESCRIPTION_LONGDESCRIPTION", pageName, name);
      location.setDescription(desc);

      String classStructId = getStringValue(mbo, "CLASSSTRUCTUREID", pageName, name);
      String category = "";
      // The classification structure id is turned into a category text by the classification
      // manager. The item is passed so the manager can report problems against it.
      category = _classifcationMgr.getClassifcationDescriotion(classStructId, location);
      location.setCategory(category);

      // external object and id
      setExportId(location, getStringValue(mbo, "MODELID", pageName, name), mbo);

      if (_options.isExportAttribute())
      {
         // process the specifications
         try
         {
            // Specification and attachment failures are logged with the location key and do not
            // stop the location item from being exported.
            MboSetRemote locationSpecSet = mbo.getMboSet("LOCATIONSSPEC");
            exportSpecification2attributes(locationSpecSet, location);
         }
         catch (Exception e)
         {
            String params[] = { "LOCATIONS", locId, LoaderBase.messageFromException(e) };
            _logger.error("attrib-list", params);
         }
      }

      if (_options.isExportDocument())
      {
         // process the attachments
         try
         {
            MboSetRemote docLinkSet = mbo.getMboSet("DOCLINKS");
            exportAttachmet2document(docLinkSet, location);
         }
         catch (Exception e)
         {
            String params[] = { "LOCATIONS", locId, LoaderBase.messageFromException(e) };
            _logger.error("attach-list", params);
         }
      }
   }

   /**
    * Convert location set to COBie parse tree
    * 
    * @param facilitySet
    */
   protected ItemFACILITY exportLocation2Facility(LocationSetRemote facilitySet)
   {
      MboRemote mbo = null;

      try
      {
         // Only the first record of the facility set is used; any further records are ignored.
         mbo = facilitySet.getMbo(0);

         if (mbo == null)
         {
            return null;
         }
      }
      catch (Exception e)
      {
         _logger.exception("FACILITY", _facilityName, e);
         return null;
      }

      Page page = _parser.getPage("FACILITY");
      ItemFACILITY itemFacility = new ItemFACILITY();
      // The common location fields are filled first, and the facility-specific values below then
      // override them.
      exportLocation2Location(itemFacility, mbo, "FACILITY");
      setExportObject(itemFacility, EXT_OBJ_TYPE_FACILITY, "LOCATIONS");
      String modelId = getStringValue(mbo, "MODELID", "FACILITY", itemFacility.getName());
      // Writes the external id again with the same MODELID after the IFC class has been set on the
      // item.
      setExportId(itemFacility, modelId, mbo);

      // overwrite default values with values from the session record
      String name = getStringValue(_sessionMbo, "FACILITYNAME", "FACILITY", itemFacility.getName());

      if (name != null && name.length() > 0)
      {
         itemFacility.setName(name);
      }

      // Units, project and site details come from the session record rather than the location. A
      // value that cannot be read is stored as null.
      itemFacility.setAreaMeasurement(getStringValue(_sessionMbo, "AREAMEASURMENT", "FACILITY", itemFacility.getName()));
      itemFacility.setAreaUnits(getStringValue(_sessionMbo, "AREAUNITS", "FACILITY", itemFacility.getName()));
      itemFacility.setCurrencyUnit(getStringValue(_sessionMbo, "CURRENCYCODE", "FACILITY", itemFacility.getName()));
      itemFacility.setLinearUnits(getStringValue(_sessionMbo, "LINEARUNITS", "FACILITY", itemFacility.getName()));
      itemFacility.setProjectDescription(getStringValue(_sessionMbo, "PROJECTDESC", "FACILITY", itemFacility.getName()));
      itemFacility.setProjectName(getStringValue(_sessionMbo, "PROJECTNAME", "FACILITY", itemFacility.getName()));
      itemFacility.setDateTimeStamp(getStringValue(_sessionMbo, "PROJECTTIMESTAMP", "FACILITY", itemFacility.getName()));
      itemFacility.setPhase(getStringValue(_sessionMbo, "PHASE", "FACILITY", itemFacility.getName()));
      itemFacility.setSiteDescription(getStringValue(_sessionMbo, "SITEDESC", "FACILITY", itemFacility.getName()));
      itemFacility.setSiteName(getStringValue(_sessionMbo, "SITENAME", "FACILITY", itemFacility.getName()));
      itemFacility.setVolumeUnits(getStringValue(_sessionMbo, "VOLUMEUNITS", "FACILITY", itemFacility.getName()));

      // Added to the page only after renaming, so the page holds the facility under its final
      // name.
      page.put(itemFacility);
      return itemFacility;
   }

   /**
    * Convert location set to COBie parse tree
    * 
    * @param floorSet
    */
   protected void exportLocation2Floor(LocationSetRemote floorSet)
   {
      MboRemote mbo = null;
      Page page = _parser.getPage("FLOOR");

      // Without a FLOOR template page, nothing is exported for floors.
      if (page == null)
      {
         return;
      }

      int count = 0;

      try
      {
         count = floorSet.count();
      }
      catch (Exception e)
      {
         _logger.exception("FLOOR", _facilityName, e);
         return;
      }

      // Null records are skipped, but an error fetching a record stops the remaining floors.
      for (int i = 0; i < count; ++i)
      {
         try
         {
            mbo = floorSet.getMbo(i);

            if (mbo == null)
            {
               continue;
            }
         }
         catch (Exception e)
         {
            _logger.exception("FLOOR", _facilityName, e);
            return;
         }

         ItemFLOOR itemFloor = new ItemFLOOR();
         exportLocation2Location(itemFloor, mbo, "FLOOR");
         setExportObject(itemFloor, EXT_OBJ_TYPE_FLOOR, "LOCATIONS");
         page.put(itemFloor);

         try
         {
            // Clears the record after conversion so that its loaded data can be released during
            // large exports.
            mbo.clear();
         }
         catch (Exception e)
         {
            _logger.exception(itemFloor.getPageId(), itemFloor.getName(), e);
         }
      }
   }

   /**
    * Convert location set to COBie parse tree
    * 
    * @param spaceSet
    */
   protected void exportLocation2Space(LocationSetRemote spaceSet)
   {
      LocationRemote mbo = null;
      // The FLOOR page is used to resolve each space's parent. It is empty when floors were not
      // exported, and spaces then get no floor reference.
      Page pageFloor = _parser.getPage("FLOOR");
      Page page = _parser.getPage("SPACE");

      if (page == null)
      {
         return;
      }

      int count = 0;

      try
      {
         count = spaceSet.count();
      }
      catch (Exception e)
      {
         _logger.exception("SPACE", _facilityName, e);
         return;
      }

      for (int i = 0; i < count; ++i)
      {
         try
         {
            mbo = (LocationRemote) spaceSet.getMbo(i);

            if (mbo == null)
            {
               continue;
            }
         }
         catch (Exception e)
         {
            // As with floors, an error fetching a record ends the whole space export instead of
            // skipping only that record.
            _logger.exception("SPACE", _facilityName, e);
            return;
         }

         ItemSPACE itemSpace = new ItemSPACE();
         exportLocation2Location(itemSpace, mbo, "SPACE");
         setExportObject(itemSpace, EXT_OBJ_TYPE_SPACE, "LOCATIONS");

         // get the parent tag if this is a space
         String parentName = getLocationParentName(mbo, "SPACE", itemSpace.getName());

         // A parent that is not an exported floor, or one named differently, leaves the space with
         // no floor reference or floor name.
         Item item = pageFloor.getItem(parentName);

         if (item != null)
         {
            itemSpace.setFloorReference((ItemFLOOR) item);
            itemSpace.setFloorName(item.getName());
         }

         // The room tag comes from BIMROOMNAME, independent of the space's name.
         itemSpace.setRoomTag(getStringValue(mbo, "BIMROOMNAME", "SPACE", itemSpace.getName()));

         page.put(itemSpace);

         try
         {
            mbo.clear();
         }
         catch (Exception e)
         {
            _logger.exception(itemSpace.getPageId(), itemSpace.getName(), e);
         }
      }
   }

   /**
    * Convert company set to COBie parse tree
    * 
    * @param companySet
    */
   protected void exportCompany2Contact(CompanySetRemote companySet)
   {
      MboRemote mbo = null;
      Page page = _parser.getPage("CONTACT");

      if (page == null)
      {
         return;
      }

      // add the contact of the creating user
      if (_creatingContact != null)
      {
         // The current user's contact is placed first on the CONTACT sheet, ahead of the company
         // contacts.
         page.put(_creatingContact);
      }

      int count = 0;

      try
      {
         count = companySet.count();
      }
      catch (Exception e)
      {
         _logger.exception("CONTACT", _facilityName, e);
         return;
      }

      for (int i = 0; i < count; ++i)
      {
         try
         {
            mbo = companySet.getMbo(i);

            if (mbo == null)
            {
               continue;
            }
         }
         catch (Exception e)
         {
            // A record that fails to load is skipped, and the loop carries on with the next
            // company.
            _logger.exception("SPACE", _facilityName, e);
            continue;
         }

         ItemCONTACT itemContact = new ItemCONTACT();

         // Contacts are named by email: first from the primary company contact, otherwise from the
         // first listed contact, otherwise an empty string.
         String email = getCompanyEmail(mbo, "CONTACT", "");
         itemContact.setName(email);
         // The category comes from the first company contact's classification, and is set before
         // exportMbo2Item logs the item.
         getCompanyContactCategory(mbo, itemContact);
         exportMbo2Item(itemContact, mbo, "CONTACT", true);
         // Companies have no IFC GUID, so with id type 3 the identifier has an empty IFC part
         // before the comma.
         setExportId(itemContact, "", mbo);
         setExportObject(itemContact, "", "COMPANIES");
         itemContact.setCompany(getStringValue(mbo, "NAME", "CONTACT", itemContact.getName()));
         itemContact.setStreet(getStringValue(mbo, "ADDRESS1", "CONTACT", itemContact.getName()));
         itemContact.setTown(getStringValue(mbo, "ADDRESS2", "CONTACT", itemContact.getName()));
         itemContact.setStateRegion(getStringValue(mbo, "ADDRESS3", "CONTACT", itemContact.getName()));
         itemContact.setPostalCode(getStringValue(mbo, "ADDRESS4", "CONTACT", itemContact.getName()));
         itemContact.setCountry(getStringValue(mbo, "ADDRESS5", "CONTACT", itemContact.getName()));
         itemContact.setPhone(getStringValue(mbo, "PHONE", "CONTACT", itemContact.getName()));
         page.put(itemContact);
      }
   }

   /**
    * Export person to contact
    * 
    * @param mbo
    * @param itemContact - the contact item
    */
   protected void exportPerson2Contact(MboRemote mbo, ItemCONTACT itemContact)
   {
      // if the name isn't set, use the person information as the name
      if (itemContact.getName() == null || itemContact.getName().length() == 0)
      {
         // When the contact has no name, the person's primary email is used, or the PERSONID if
         // there is no email.
         String name = getStringValue(mbo, "PRIMARYEMAIL", "CONTACT", itemContact.getName());

         if (name == null || name.length() == 0)
         {
            name = getStringValue(mbo, "PERSONID", "CONTACT", itemContact.getName());
         }

         itemContact.setName(name);
      }

      // Logged and stamped only after the name has been settled, so the add-item message shows the
      // chosen name.
      exportMbo2Item(itemContact, mbo, "CONTACT", true);
      setExportId(itemContact, "", mbo);
      setExportObject(itemContact, "", "PERSON");
      // The three address lines are joined with no separator added, so any spacing between them
      // must come from the stored values.
      String address = getStringValue(mbo, "ADDRESSLINE1", "CONTACT", itemContact.getName());
      address = address + getStringValue(mbo, "ADDRESSLINE2", "CONTACT", itemContact.getName());
      address = address + getStringValue(mbo, "ADDRESSLINE3", "CONTACT", itemContact.getName());
      itemContact.setStreet(address);
      itemContact.setTown(getStringValue(mbo, "CITY", "CONTACT", itemContact.getName()));
      itemContact.setCountry(getStringValue(mbo, "COUNTRY", "CONTACT", itemContact.getName()));
      itemContact.setDepartment(getStringValue(mbo, "DEPARTMENT", "CONTACT", itemContact.getName()));
      itemContact.setGivenName(getStringValue(mbo, "FIRSTNAME", "CONTACT", itemContact.getName()));
      itemContact.setFamilyName(getStringValue(mbo, "LASTNAME", "CONTACT", itemContact.getName()));
      itemContact.setPostalCode(getStringValue(mbo, "POSTALCODE", "CONTACT", itemContact.getName()));
      itemContact.setEmail(getStringValue(mbo, "PRIMARYEMAIL", "CONTACT", itemContact.getName()));
      itemContact.setPhone(getStringValue(mbo, "PRIMARYPHONE", "CONTACT", itemContact.getName()));
      itemContact.setStateRegion(getStringValue(mbo, "STATEPROVINCE", "CONTACT", itemContact.getName()));

      String classStructId = getStringValue(mbo, "CLASSSTRUCTUREID", "CONTACT", itemContact.getName());
      String category = "";
      // The category comes from the person's own classification, replacing any category set
      // earlier.
      category = _classifcationMgr.getClassifcationDescriotion(classStructId, itemContact);
      itemContact.setCategory(category);
   }

   /**
    * Convert product set to COBie parse tree
    * 
    * @param productSet
    */
   protected void exportProduct2Type(BIMProductSetRemote productSet)
   {
      MboRemote mbo = null;
      Page page = _parser.getPage("TYPE");

      if (page == null)
      {
         return;
      }

      int count = 0;

      try
      {
         count = productSet.count();
      }
      catch (Exception e)
      {
         _logger.exception("TYPE", _facilityName, e);
         return;
      }

      for (int i = 0; i < count; ++i)
      {
         try
         {
            mbo = productSet.getMbo(i);

            if (mbo == null)
            {
               continue;
            }
         }
         catch (Exception e)
         {
            _logger.exception("TYPE", _facilityName, e);
            continue;
         }

         ItemTYPE itemType = new ItemTYPE();
         // Types are named by the product NAME. Jobs and assets refer to types by this same name,
         // through getTypeForJob and getTypeFromAsset.
         itemType.setName(getStringValue(mbo, "NAME", "TYPE", _facilityName));
         exportMbo2Item(itemType, mbo, "TYPE", true);

         // The product id is kept for the error messages logged below.
         String productId = getStringValue(mbo, "PRODUCTID", itemType.getPageId(), itemType.getName());

         setExportObject(itemType, "", "BIMPRODUCT");

         String classStructId = getStringValue(mbo, "CLASSSTRUCTUREID", "TYPE", itemType.getName());
         String category = "";
         category = _classifcationMgr.getClassifcationDescriotion(classStructId, itemType);
         itemType.setCategory(category);

         setExportId(itemType, getStringValue(mbo, "MODELID", itemType.getPageId(), itemType.getName()), mbo);
         setExportObject(itemType, "", "BIMPRODUCT");

         itemType.setDescription(getStringValue(mbo, "DESCRIPTION", "TYPE", itemType.getName()));

         // The asset type is read from BIMASSETTYPE; errors are logged against the CONTACT sheet
         // name.
         itemType.setAssetType(getStringValue(mbo, "BIMASSETTYPE", "CONTACT", itemType.getName()));
         itemType.setModelNumber(getStringValue(mbo, "MODELNUMBER", "TYPE", itemType.getName()));
         itemType.setWarrantyDurationParts(getStringValue(mbo, "PARTSWARRANTDURATION", "TYPE", itemType.getName()));
         itemType.setWarrantyDurationLabor(getStringValue(mbo, "LABORWARRANTYDURATION", "TYPE", itemType.getName()));
         itemType.setWarrantyDescription(getStringValue(mbo, "WARRANTYDESC", "TYPE", itemType.getName()));
         itemType.setWarrantyDurationUnit(getStringValue(mbo, "WARRANTYDURATIONUNIT", "TYPE", itemType.getName()));
         itemType.setReplacementCost(getStringValue(mbo, "REPLACEMENTCOST", "TYPE", itemType.getName()));
         itemType.setExpectedLife(getStringValue(mbo, "EXPECTEDLIFE", "TYPE", itemType.getName()));
         itemType.setDurationUnit(getStringValue(mbo, "DURATIONUNIT", "TYPE", itemType.getName()));
         itemType.setNominalLength(getStringValue(mbo, "NOMINALLENGTH", "TYPE", itemType.getName()));
         itemType.setNominalWidth(getStringValue(mbo, "NOMINALWIDTH", "TYPE", itemType.getName()));
         itemType.setNominalHeight(getStringValue(mbo, "NOMINALHEIGHT", "TYPE", itemType.getName()));
         itemType.setModelReference(getStringValue(mbo, "MODELREFERENCE", "TYPE", itemType.getName()));
         itemType.setShape(getStringValue(mbo, "SHAPE", "TYPE", itemType.getName()));
         itemType.setSize(getStringValue(mbo, "PRODUCTSIZE", "TYPE", itemType.getName()));
         itemType.setColor(getStringValue(mbo, "COLOR", "TYPE", itemType.getName()));
         itemType.setFinish(getStringValue(mbo, "FINISH", "TYPE", itemType.getName()));
         itemType.setGrade(getStringValue(mbo, "GRADE", "TYPE", itemType.getName()));
         itemType.setMaterial(getStringValue(mbo, "MATERIAL", "TYPE", itemType.getName()));
         itemType.setConstituents(getStringValue(mbo, "CONSTITUENTS", "TYPE", itemType.getName()));
         itemType.setFeatures(getStringValue(mbo, "FEATURES", "TYPE", itemType.getName()));
         itemType.setAccessibilityPerformance(getStringValue(mbo, "ACCESSIBILITYPERFORMANCE", "TYPE", itemType.getName()));
         itemType.setCodePerformance(getStringValue(mbo, "CODEPERFORMANCE", "TYPE", itemType.getName()));
         itemType.setSustainabilityPerformance(getStringValue(mbo, "SUSTAINABILITYPERFORMANCE", "TYPE", itemType.getName()));

         // Manufacturer and warranty guarantors are written as company email addresses found
         // through each relationship, or an empty string when none is found.
         itemType.setManufacturer(getCompanyEmailFromProduct(mbo, "PRODUCINGCOMPANY", itemType));
         itemType.setWarrantyGuarantorLabor(getCompanyEmailFromProduct(mbo, "GUARANTORLABOR", itemType));
         itemType.setWarrantyGuarantorParts(getCompanyEmailFromProduct(mbo, "GUARANTORPARTS", itemType));

         // The type is put on its page before its attributes, documents and spares are processed,
         // and those child rows refer back to it.
         page.put(itemType);

         if (_options.isExportAttribute())
         {
            // process the specifications
            try
            {
               MboSetRemote productSpecSet = null;

               productSpecSet = mbo.getMboSet("BIMPRODUCTBASESPEC");
               exportSpecification2attributes(productSpecSet, itemType);
            }
            catch (Exception e)
            {
               String params[] = { "BIMPRODUCT", productId, LoaderBase.messageFromException(e) };
               _logger.error("attrib-list", params);
            }
         }

         if (_options.isExportDocument())
         {
            // process the attachments
            try
            {
               MboSetRemote docLinkSet = mbo.getMboSet("DOCLINKS");
               exportAttachmet2document(docLinkSet, itemType);
            }
            catch (Exception e)
            {
               String params[] = { "BIMPRODUCT", productId, LoaderBase.messageFromException(e) };
               _logger.error("attach-list", params);
            }
         }

         if (_options.isExportSpare())
         {
            // process the parts
            try
            {
               Page pageParts = _parser.getPage("SPARE");

               if (pageParts == null)
               {
                  // Without a SPARE page, processing moves on to the next product, and nothing
                  // after this point runs for the current one.
                  continue;
               }

               MboSetRemote partsSet = mbo.getMboSet("BIMPRODUCTPARTS");
               int partsCount = partsSet.count();

               for (int j = 0; j < partsCount; ++j)
               {
                  MboRemote partsMbo = partsSet.getMbo(j);

                  if (partsMbo == null)
                  {
                     // A null record ends this product's part list.
                     break;
                  }

                  ItemSPARE part = new ItemSPARE();
                  String name = getStringValue(partsMbo, "NAME", "SPARE", itemType.getName());
                  part.setName(name);
                  // Spares are stamped without logging, so they add no progress step.
                  exportMbo2Item(part, partsMbo, "SPARE", false);
                  setExportObject(part, "", "BIMPRODUCTPART");
                  setExportId(part, "", partsMbo);
                  part.setDescription(getStringValue(partsMbo, "DESCRIPTION", "SPARE", name));
                  part.setPartNumber(getStringValue(partsMbo, "PARTNUM", "SPARE", name));

                  // Each spare records its type by name and is also added to the type itself.
                  part.setTypeName(itemType.getName());
                  itemType.addSpare(part);
                  pageParts.put(part);

                  // get the suppliers for this part
                  MboSetRemote supplierSet = MXServer.getMXServer().getMboSet("COMPANIES", getUserInfo());
                  SqlFormat sqlMembers = new SqlFormat(QUERY_PART_SUPPLIERS);
                  sqlMembers.setLong(1, partsMbo.getLong("BIMPRODUCTPARTID"));
                  supplierSet.setWhere(sqlMembers.format());
                  supplierSet.reset();

                  int suppCount = supplierSet.count();

                  StringBuffer sb = new StringBuffer();
                  boolean first = true;

                  // Each supplier with a primary contact email adds that email to a
                  // comma-separated list. For example, suppliers with emails E1 and E2 give "E1,
                  // E2"; suppliers without a contact or an email are left out.
                  for (int s = 0; s < suppCount; ++s)
                  {
                     MboRemote suppMbo = supplierSet.getMbo(s);

                     if (suppMbo == null)
                     {
                        break;
                     }

                     MboSetRemote contactSet = suppMbo.getMboSet("PRIMARYCONTACT");

                     if (!contactSet.isEmpty())
                     {
                        MboRemote contactMbo = contactSet.getMbo(0);

                        String email = getStringValue(contactMbo, "EMAIL", "SPARE", name);

                        if (email == null || email.length() == 0)
                        {
                           continue;
                        }

                        if (!first)
                        {
                           sb.append(", ");
                        }

                        sb.append(email);
                        first = false;
                     }
                  }

                  part.setSuppliers(sb.toString());
               }
            }
            catch (Exception e)
            {
               String params[] = { "BIMPRODUCT", productId, LoaderBase.messageFromException(e) };
               // Spare and supplier failures are logged with the attach-list message key and do
               // not stop the type.
               _logger.error("attach-list", params);
            }
         }

         // release the resource
         try
         {
            mbo.clear();
         }
         catch (Exception e)
         {
            _logger.exception(itemType.getPageId(), itemType.getName(), e);
         }
      }
   }

   /**
    * Convert asset set to COBie components
    * 
    * @param assetSet
    */
   protected void exportAsset2component(AssetSetRemote assetSet)
   {
      MboRemote mbo = null;
      Page page = _parser.getPage("COMPONENT");

      if (page == null)
      {
         return;
      }

      int count = 0;

      try
      {
         count = assetSet.count();
      }
      catch (Exception e)
      {
         _logger.exception("COMPONENT", _facilityName, e);
         return;
      }

      for (int i = 0; i < count; ++i)
      {
         try
         {
            mbo = assetSet.getMbo(i);

            if (mbo == null)
            {
               continue;
            }
         }
         catch (Exception e)
         {
            _logger.exception("COMPONENT", _facilityName, e);
            continue;
         }

         ItemCOMPONENT itemComp = new ItemCOMPONENT();
         // A component is named by the asset description, or by its asset number when the
         // description is empty.
         String name = getStringValue(mbo, "DESCRIPTION", "COMPONENT", _facilityName);
         String assetNum = getStringValue(mbo, "ASSETNUM", "COMPONENT", _facilityName);

         if (name == null || name.length() == 0)
         {
            name = assetNum;
         }

         itemComp.setName(name);
         exportMbo2Item(itemComp, mbo, "COMPONENT", true);

         String desc = getStringValue(mbo, "DESCRIPTION_LONGDESCRIPTION", "COMPONENT", itemComp.getName());
         itemComp.setDescription(desc);

         String classStructId = getStringValue(mbo, "CLASSSTRUCTUREID", "COMPONENT", itemComp.getName());
         String category = "";
         category = _classifcationMgr.getClassifcationDescriotion(classStructId, itemComp);
         itemComp.setCategory(category);

         setExportId(itemComp, getStringValue(mbo, "MODELID", "COMPONENT", itemComp.getName()), mbo);
         setExportObject(itemComp, "", "ASSET");
         // Finds the nearest exported space, floor or facility for the asset. The space-names
         // column then holds whichever of these was found.
         ItemSpaces loc = getLocationForAsset(mbo, itemComp);

         if (loc != null)
         {
            itemComp.setSpaceNames(loc.getName());
         }

         // The type name is the NAME of the asset's BIMASSETTYPE product, or null when there is
         // none.
         itemComp.setTypeName(getTypeFromAsset(mbo, itemComp));

         itemComp.setTagNumber(getStringValue(mbo, "ASSETTAG", "COMPONENT", itemComp.getName()));
         itemComp.setSerialNumber(getStringValue(mbo, "SERIALNUM", "COMPONENT", itemComp.getName()));
         // The install date is written as the record's string form, not in the created-on date
         // format.
         itemComp.setInstallationDate(getStringValue(mbo, "INSTALLDATE", "COMPONENT", itemComp.getName()));
         page.put(itemComp);

         if (_options.isExportAttribute())
         {
            // process the specifications
            try
            {
               MboSetRemote assetSpecSet = null;

               assetSpecSet = mbo.getMboSet("ASSETSPEC");
               exportSpecification2attributes(assetSpecSet, itemComp);
            }
            catch (Exception e)
            {
               String params[] = { "ASSET", assetNum, LoaderBase.messageFromException(e) };
               _logger.error("attrib-list", params);
            }
         }

         if (_options.isExportDocument())
         {
            // process the attachments
            try
            {
               MboSetRemote docLinkSet = mbo.getMboSet("DOCLINKS");
               exportAttachmet2document(docLinkSet, itemComp);
            }
            catch (Exception e)
            {
               String params[] = { "ASSET", assetNum, LoaderBase.messageFromException(e) };
               _logger.error("attach-list", params);
            }
         }

         try
         {
            mbo.clear();
         }
         catch (Exception e)
         {
            // Clear failures are logged against the asset number, not against the component name.
            _logger.exception("ASSET", assetNum, e);
         }
      }
   }

   /**
    * Convert job plan set to COBie Jobs
    * 
    * @param jpSet
    */
   protected void exportJobPlan2job(JobPlanSetRemote jpSet)
   {
      MboRemote mbo = null;
      Page page = _parser.getPage("JOB");

      if (page == null)
      {
         return;
      }

      int count = 0;

      try
      {
         count = jpSet.count();
      }
      catch (Exception e)
      {
         _logger.exception("JOB", _facilityName, e);
         return;
      }

      for (int i = 0; i < count; ++i)
      {
         try
         {
            mbo = jpSet.getMbo(i);

            if (mbo == null)
            {
               continue;
            }
         }
         catch (Exception e)
         {
            _logger.exception("JOB", _facilityName, e);
            continue;
         }

         ItemJOB itemJob = new ItemJOB();
         // A job is named by the plan description, or by the job plan number when the description
         // is empty.
         String name = getStringValue(mbo, "DESCRIPTION", "JOB", _facilityName);
         String jpNum = getStringValue(mbo, "JPNUM", "JOB", _facilityName);

         if (name == null || name.length() == 0)
         {
            name = jpNum;
         }

         itemJob.setName(name);
         exportMbo2Item(itemJob, mbo, "JOB", true);
         setExportObject(itemJob, "", "JOBPLAN");
         setExportId(itemJob, "", mbo);

         // the duration is exported in hours
         itemJob.setDuration(getStringValue(mbo, "JPDURATION", "JOB", _facilityName));
         itemJob.setDurationUnit("HOUR");

         String desc = getStringValue(mbo, "DESCRIPTION_LONGDESCRIPTION", "JOB", itemJob.getName());
         itemJob.setDescription(desc);

         // Type links, tasks and frequency each catch and log their own failures, so the job is
         // still exported when one of them fails.
         getTypeForJob(mbo, itemJob);
         addTasks2Job(mbo, itemJob);
         getJobFrequencyFromMasterPM(mbo, itemJob);

         String classStructId = getStringValue(mbo, "CLASSSTRUCTUREID", "JOB", itemJob.getName());
         String category = "";
         category = _classifcationMgr.getClassifcationDescriotion(classStructId, itemJob);
         itemJob.setCategory(category);

         if (_options.isExportAttribute())
         {
            // process the specifications
            try
            {
               MboSetRemote jobSpecSet = null;

               // The JOBPLANSPECCLASS records supply the job's attributes.
               jobSpecSet = mbo.getMboSet("JOBPLANSPECCLASS");
               exportSpecification2attributes(jobSpecSet, itemJob);
            }
            catch (Exception e)
            {
               String params[] = { "JOBPLAN", jpNum, LoaderBase.messageFromException(e) };
               _logger.error("attrib-list", params);
            }
         }

         if (_options.isExportDocument())
         {
            // process the attachments
            try
            {
               MboSetRemote docLinkSet = mbo.getMboSet("DOCLINKS");
               exportAttachmet2document(docLinkSet, itemJob);
            }
            catch (Exception e)
            {
               String params[] = { "JOBPLAN", jpNum, LoaderBase.messageFromException(e) };
               _logger.error("attrib-list", params);
            }
         }

         if (_options.isExportResource())
         {
            // process the tools
            try
            {
               // Each tool line is linked through its ITEM record. The tool description becomes a
               // resource name, and it matches the RESOURCE sheet because resources are also named
               // by description.
               MboSetRemote toolSet = mbo.getMboSet("JOBTOOL");
               int toolCount = toolSet.count();

               for (int j = 0; j < toolCount; ++j)
               {
                  MboRemote toolMbo = toolSet.getMbo(j);
                  MboSetRemote itemSet = toolMbo.getMboSet("ITEM");

                  if (!itemSet.isEmpty())
                  {
                     MboRemote itemMbo = itemSet.getMbo(0);
                     String resourcName = itemMbo.getString("DESCRIPTION");
                     System.out.println(itemJob.getName() + " " + resourcName);
                     itemJob.addResourceNames(resourcName);
                  }
               }
            }
            catch (Exception e)
            {
               String params[] = { "JOBPLAN", jpNum, LoaderBase.messageFromException(e) };
               _logger.error("tool-list", params);
            }
         }

         // The job is added only after all of its parts have been filled in.
         page.put(itemJob);

         try
         {
            mbo.clear();
         }
         catch (Exception e)
         {
            _logger.exception(itemJob.getPageId(), itemJob.getName(), e);
         }
      }
   }

   /**
    * Convert location systems to COBie systems and zones
    * 
    * @param systemSet
    */
   protected void exportLocsyste2system(LocSystemSetRemote systemSet)
   {
      MboRemote mbo = null;
      Page pageSystem = _parser.getPage("SYSTEM");
      Page pageZone = _parser.getPage("ZONE");
      Page pageSpace = _parser.getPage("SPACE");
      Page pageComponent = _parser.getPage("COMPONENT");

      // Returns only when both the SYSTEM and ZONE pages are missing.
      if (pageSystem == null && pageZone == null)
      {
         return;
      }

      int count = 0;

      try
      {
         count = systemSet.count();
      }
      catch (Exception e)
      {
         _logger.exception("SYSTEM", _facilityName, e);
         return;
      }

      for (int i = 0; i < count; ++i)
      {
         String systemId = "";

         try
         {
            mbo = systemSet.getMbo(i);

            if (mbo == null)
            {
               continue;
            }

            systemId = mbo.getString("SYSTEMID");
         }
         catch (Exception e)
         {
            _logger.exception("SYSTEM", _facilityName, e);
            continue;
         }

         // The empty sheet type is used only to label a failure reading the description.
         String sheetType = "";
         ItemSYSTEM itemSystem = new ItemSYSTEM();
         // Each location system can produce both a system and a zone. Which of them is kept
         // depends on the options and on whether members are found.
         ItemZONE itemZone = new ItemZONE();
         String name = getStringValue(mbo, "DESCRIPTION", sheetType, _facilityName);

         if (name == null || name.length() == 0)
         {
            name = systemId;
         }

         String desc = getStringValue(mbo, "DESCRIPTION_LONGDESCRIPTION", "SYSTEM", name);
         String modelId = getStringValue(mbo, "MODELID", "SYSTEM", name);
         String classStructId = getStringValue(mbo, "CLASSSTRUCTUREID", "SYSTEM", name);
         String category = "";
         category = _classifcationMgr.getClassifcationDescriotion(classStructId, itemSystem);

         // populate the system record
         itemSystem.setName(name);
         exportMbo2Item(itemSystem, mbo, "SYSTEM", true);
         setExportObject(itemSystem, "", "LOCSYSTEM");
         itemSystem.setDescription(desc);
         setExportId(itemSystem, modelId, mbo);
         itemSystem.setCategory(category);

         // populate the zone record from the same system record
         itemZone.setName(name);
         // The zone is stamped without logging, so each location system adds only one progress
         // step.
         exportMbo2Item(itemZone, mbo, "ZONE", false);
         setExportObject(itemZone, "", "LOCSYSTEM");
         itemZone.setDescription(desc);
         setExportId(itemZone, modelId, mbo);
         itemZone.setCategory(category);

         // get the spaces or components for this system
         try
         {
            MboSetRemote locSet = MXServer.getMXServer().getMboSet("LOCATIONS", getUserInfo());
            SqlFormat sqlMembers = new SqlFormat(QUERY_SYSTEM_MEMBERS);
            // Members are limited to locations of this system that also lie under the facility
            // location in the site's primary hierarchy.
            sqlMembers.setObject(1, "LOCATIONS", "LOCATION", _facilityName);
            sqlMembers.setObject(2, "LOCATIONS", "SYSTEMID", systemId);
            sqlMembers.setObject(3, "LOCATIONS", "SITEID", getSiteId());
            sqlMembers.setObject(4, "LOCATIONS", "ORGID", getOrgId());
            locSet.setWhere(sqlMembers.format());
            locSet.reset();
            int memberCount = locSet.count();

            for (int j = 0; j < memberCount; ++j)
            {
               MboRemote locMbo = locSet.getMbo(j);

               if (locMbo != null)
               {
                  String memberName = getStringValue(locMbo, "DESCRIPTION", "SYSTEM", name);

                  if (memberName == null || memberName.length() == 0)
                  {
                     memberName = getStringValue(locMbo, "LOCATION", "SYSTEM", name);
                  }

                  // Members are matched by name, using the description or else the location key.
                  // Names found on the SPACE page go into the zone; otherwise names found on the
                  // COMPONENT page go into the system.
                  Item item = pageSpace.getItem(memberName);

                  if (item != null)
                  {
                     itemZone.addSpace((ItemSPACE) item);
                  }
                  else
                  {
                     item = pageComponent.getItem(memberName);

                     if (item != null)
                     {
                        itemSystem.addComponent((ItemCOMPONENT) item);
                     }
                  }
               }
            }
         }
         catch (Exception e)
         {
            String params[] = { systemId, LoaderBase.messageFromException(e) };
            _logger.error("system-member-list", params);
            // A failed member query skips this system completely, so neither its zone nor its
            // system is put.
            continue;
         }

         // Zones and systems without members are dropped, even though the system has already been
         // logged as processed.
         if (_options.isExportZone() && itemZone.getMemberCount() > 0)
         {
            pageZone.put(itemZone);
            System.out.println(itemZone);
         }

         if (_options.isExportSystem() && itemSystem.getMemberCount() > 0)
         {
            pageSystem.put(itemSystem);
            System.out.println(itemSystem);
         }
      }
   }

   /**
    * Create COBie systems from Maximo mapped systems
    * 
    * @param systemSet
    */
   protected void exportMappedSystem2system(LocationSetRemote systemSet)
   {
      MboRemote mbo = null;
      Page pageSystem = _parser.getPage("SYSTEM");
      Page pageComponent = _parser.getPage("COMPONENT");

      if (pageSystem == null)
      {
         return;
      }

      int count = 0;

      try
      {
         count = systemSet.count();
      }
      catch (Exception e)
      {
         _logger.exception("SYSTEM", _facilityName, e);
         return;
      }

      // go through each of the mapped systems
      for (int i = 0; i < count; ++i)
      {
         String location = "";
         String systemId = "";
         ItemSYSTEM itemSystem = new ItemSYSTEM();

         try
         {
            mbo = systemSet.getMbo(i);

            if (mbo == null)
            {
               continue;
            }

            location = mbo.getString("LOCATION");

            // get the parent system for this location
            SqlFormat sqlf = new SqlFormat("location=:1 and systemid in (select systemid from locsystem where siteid =:2 and primarysystem <> 1)");
            sqlf.setObject(1, "LOCHIERARCHY", "LOCATION", location);
            sqlf.setObject(2, "LOCHIERARCHY", "SITEID", getSiteId());
            MboSetRemote locHierarchySet = MXServer.getMXServer().getMboSet("LOCHIERARCHY", getUserInfo());
            locHierarchySet.setWhere(sqlf.format());
            locHierarchySet.reset();

            // Locations in no non-primary system are skipped, and so are those in more than one,
            // which are logged as ambiguous.
            if (locHierarchySet.isEmpty())
            {
               continue;
            }

            if (locHierarchySet.count() > 1)
            {
               String params[] = { location };
               _logger.warning("mapped-system-amboguous", params);
               continue;
            }

            MboRemote lhMbo = locHierarchySet.getMbo(0);
            systemId = lhMbo.getString("SYSTEMID");

            // get the components for this system - restrict the components to
            // this facility
            MboSetRemote locSet = MXServer.getMXServer().getMboSet("LOCATIONS", getUserInfo());
            // Selects the descendants of this location within its mapped system that are also
            // under the facility in the primary hierarchy, leaving out the location itself. :4 is
            // bound once and used twice.
            SqlFormat sqlMembers = new SqlFormat("(location in ( select location from locancestor where ancestor =:4 AND systemid=:2)) "
                  + "AND ( location in ( select location from locancestor where ancestor =:1  AND systemid  "
                  + "in (select systemid from locsystem where siteid =:3 and primarysystem = 1) ))  " + "AND location <> :4");

            sqlMembers.setObject(1, "LOCATIONS", "LOCATION", _facilityName);
            sqlMembers.setObject(2, "LOCATIONS", "SYSTEMID", systemId);
            sqlMembers.setObject(3, "LOCATIONS", "SITEID", getSiteId());
            sqlMembers.setObject(4, "LOCATIONS", "LOCATION", location);
            locSet.setWhere(sqlMembers.format());
            locSet.reset();
            int childCount = locSet.count();

            // Locations with no qualifying children are skipped before anything is populated, so
            // they add no progress step.
            if (childCount == 0)
            {
               continue;
            }

            // populate the system
            populateSystemOrZone(mbo, itemSystem, location);

            for (int j = 0; j < childCount; ++j)
            {
               MboRemote childMbo = locSet.getMbo(j);

               if (childMbo != null)
               {
                  String memberName = getStringValue(childMbo, "DESCRIPTION", "SYSTEM", systemId);

                  if (memberName == null || memberName.length() == 0)
                  {
                     memberName = getStringValue(childMbo, "LOCATION", "SYSTEM", systemId);
                  }

                  // Only the COMPONENT page is searched, so mapped systems never produce zones.
                  Item item = pageComponent.getItem(memberName);

                  if (item != null)
                  {
                     itemSystem.addComponent((ItemCOMPONENT) item);
                  }
               }
            }

            if (_options.isExportSystem() && itemSystem.getMemberCount() > 0)
            {
               pageSystem.put(itemSystem);
               System.out.println(itemSystem);
            }
         }
         catch (Exception e)
         {
            _logger.exception("SYSTEM", _facilityName, e);
            continue;
         }

         // This part also runs when the system was not put because it had no component members.
         // Its attribute and document rows are then still added to their own pages.
         if (_options.isExportAttribute())
         {
            // process the specifications
            try
            {
               MboSetRemote locationSpecSet = mbo.getMboSet("LOCATIONSSPEC");
               exportSpecification2attributes(locationSpecSet, itemSystem);
            }
            catch (Exception e)
            {
               String params[] = { "LOCATIONS", location, LoaderBase.messageFromException(e) };
               _logger.error("attrib-list", params);
            }
         }

         if (_options.isExportDocument())
         {
            // process the attachments
            try
            {
               MboSetRemote docLinkSet = mbo.getMboSet("DOCLINKS");
               exportAttachmet2document(docLinkSet, itemSystem);
            }
            catch (Exception e)
            {
               String params[] = { "LOCATIONS", location, LoaderBase.messageFromException(e) };
               _logger.error("attach-list", params);
            }
         }
      }
   }

   /**
    * Fills a system or zone from a location record: its name is the description, or the given
    * location key when that is empty. The external object is LOCATIONS.
    */
   public void populateSystemOrZone(MboRemote mbo, ItemSystemBase itemSystem, String location)
   {
      String name = getStringValue(mbo, "DESCRIPTION", "SYSTEM", _facilityName);

      if (name == null || name.length() == 0)
      {
         name = location;
      }

      String desc = getStringValue(mbo, "DESCRIPTION_LONGDESCRIPTION", "SYSTEM", name);
      String modelId = getStringValue(mbo, "MODELID", "SYSTEM", name);
      String classStructId = getStringValue(mbo, "CLASSSTRUCTUREID", "SYSTEM", name);
      String category = _classifcationMgr.getClassifcationDescriotion(classStructId, itemSystem);

      itemSystem.setName(name);
      exportMbo2Item(itemSystem, mbo, "SYSTEM", true);
      setExportObject(itemSystem, "", "LOCATIONS");
      itemSystem.setDescription(desc);
      setExportId(itemSystem, modelId, mbo);
      itemSystem.setCategory(category);
   }

   /**
    * Export the specifications to a list of attributes
    * 
    * @param specSet
    * @param item the reference to the item object that owns the attribute
    */
   private void exportSpecification2attributes(MboSetRemote specSet, ItemBase item)
   {
      // Returns at once when attribute export is off, so every caller may pass spec sets
      // unconditionally.
      if (!_options.isExportAttribute())
      {
         return;
      }

      MboRemote mbo = null;
      Page page = _parser.getPage("ATTRIBUTE");

      if (page == null)
      {
         return;
      }

      // A single ASSETATTRIBUTE set is re-queried for each spec row to look up that attribute's
      // definition.
      AssetAttributeSetRemote attribSet;
      int count = 0;
      String extObjectName;
      String extMapObjectName = "";
      MboRemote parentMbo = null;

      try
      {
         MXServer server = MXServer.getMXServer();
         attribSet = (AssetAttributeSetRemote) server.getMboSet("ASSETATTRIBUTE", getUserInfo());
         count = specSet.count();
         // The spec set's name becomes the external object of spec-based attributes, and the
         // owner's set name becomes that of mapped attributes.
         extObjectName = specSet.getName();
         parentMbo = specSet.getOwner();
         if ( parentMbo != null )
         {
            extMapObjectName = parentMbo.getThisMboSet().getName();
         }
      }
      catch (Exception e)
      {
         _logger.exception(item.getPageId(), item.getName(), e);
         return;
      }

      //apply the mapping rules
      Set<ItemATTRIBUTE> mapAttributeSet = getAttributeMapMgr().getMappedField(item, parentMbo);
      Iterator<ItemATTRIBUTE> itr =  mapAttributeSet.iterator();
      
      while( itr.hasNext() )
      {
         ItemATTRIBUTE attr =  itr.next();
         setExportObject( attr, "", extMapObjectName);
         setExportId(attr, "", parentMbo);
         exportMbo2Item( attr, parentMbo, item.getPageId(), false);
         item.addAttribute(attr);
         page.put(attr);
      }

      for (int i = 0; i < count; ++i)
      {
         String type;
         String attrId;
         String name;
         String value;

         try
         {
            mbo = specSet.getMbo(i);

            if (mbo == null)
            {
               // A null record ends the list of spec rows.
               break;
            }

            type = mbo.getString("ASSETATTRID");
            SqlFormat sqlAttr = new SqlFormat("ASSETATTRID = :1");
            sqlAttr.setObject(1, "ASSETATTRIBUTE", "ASSETATTRID", type);
            attribSet.setWhere(sqlAttr.format());
            attribSet.reset();

            if (attribSet.isEmpty())
            {
               // Spec rows whose attribute id has no ASSETATTRIBUTE definition are skipped.
               continue;
            }

            MboRemote attribTypeMbo = attribSet.getMbo(0);
            attrId = attribTypeMbo.getString("ASSETATTRID");
            name = attribTypeMbo.getString("DESCRIPTION");

            // The alphanumeric value is preferred, and the numeric value is used when it is empty.
            value = getStringValue(mbo, "ALNVALUE", item.getPageId(), item.getName());

            if (value == null || value.length() == 0)
            {
               value = getStringValue(mbo, "NUMVALUE", item.getPageId(), item.getName());
            }

            // On floors, height and elevation fill the floor's own columns and produce no
            // attribute row.
            if (item instanceof ItemFLOOR)
            {
               if (attrId.equalsIgnoreCase("BIM-Height"))
               {
                  ((ItemFLOOR) item).setHeight(value);
                  continue;
               }
               else if (attrId.equalsIgnoreCase("BIM-Elevation"))
               {
                  ((ItemFLOOR) item).setElevation(value);
                  continue;
               }
            }

            // On spaces, usable height, gross area and net area fill the space's own columns
            // instead of attribute rows.
            if (item instanceof ItemSPACE)
            {
               if (attrId.equalsIgnoreCase("BIM-UsableHeight"))
               {
                  ((ItemSPACE) item).setUsableHeight(value);
                  continue;
               }
               else if (attrId.equalsIgnoreCase("BIM-GrossArea"))
               {
                  ((ItemSPACE) item).setGrossArea(value);
                  continue;
               }
               else if (attrId.equalsIgnoreCase("BIM-NetArea"))
               {
                  ((ItemSPACE) item).setNetArea(value);
                  continue;
               }
            }

            // if the attribute is NOT a "special" Maximo one,
            // then use the attribute ID as the attribute name.
            if (!attrId.startsWith("BIM0"))
            {
               name = attrId;
            }

            // check for an attribute name override for this specification
            String cobieName = getAttributeMapMgr().getAttributeForSpec(type);
            if (cobieName != null && cobieName.length() > 0)
            {
               name = cobieName;
            }
         }
         catch (Exception e)
         {
            _logger.exception(item.getPageId(), item.getName(), e);
            continue;
         }

         ItemATTRIBUTE itemAttr = new ItemATTRIBUTE();
         itemAttr.setSheetName(item.getPageId());
         itemAttr.setRowName(item.getName());
         itemAttr.setName(name);
         itemAttr.setReference(item);
         setExportObject(itemAttr, "", extObjectName);
         setExportId(itemAttr, "", mbo);
         exportMbo2Item(itemAttr, mbo, item.getPageId(), false);

         // The && binds first, so a row is written when the value is non-empty, or when the
         // null-attributes option is set whatever the value.
         if (value != null && value.length() != 0 || _options.isExportNullAttributes())
         {
            itemAttr.setValue(value);
            itemAttr.setUnit(getStringValue(mbo, "MEASUREUNITID", item.getPageId(), item.getName()));
            item.addAttribute(itemAttr);
            page.put(itemAttr);
         }
      }

      try
      {
         // The spec set is released here, after both the mapped and the spec-based rows have been
         // built.
         specSet.cleanup();
      }
      catch (Exception e)
      {
         _logger.exception(item.getPageId(), item.getName(), e);
      }
   }

   /**
    * Export the attachments to a list of documents
    * 
    * @param docLinkSet
    * @param item the reference to the item object that owns the document
    */
   private void exportAttachmet2document(MboSetRemote docLinkSet, ItemBase item)
   {
      if (!_options.isExportDocument())
      {
         return;
      }

      Page page = _parser.getPage("DOCUMENT");

      if (page == null)
      {
         return;
      }

      int count = 0;

      try
      {
         count = docLinkSet.count();
      }
      catch (Exception e)
      {
         _logger.exception(item.getPageId(), item.getName(), e);
         return;
      }

      for (int i = 0; i < count; ++i)
      {
         MboRemote docLinkMbo = null;
         MboRemote docInfoMbo = null;

         try
         {
            docLinkMbo = docLinkSet.getMbo(i);
            // Only the first DOCINFO of each link is used; links without one are skipped.
            MboSetRemote docInfoSet = docLinkMbo.getMboSet("DOCINFO");

            if (docInfoSet.isEmpty())
            {
               continue;
            }

            docInfoMbo = docInfoSet.getMbo(0);
         }
         catch (Exception e)
         {
            _logger.exception(item.getPageId(), item.getName(), e);
            continue;
         }

         ItemDOCUMENT itemDoc = new ItemDOCUMENT();
         // The document name is the DOCUMENT field of the link. The sheet and row name record the
         // owning item.
         itemDoc.setName(getStringValue(docLinkMbo, "DOCUMENT", item.getPageId(), item.getName()));
         exportMbo2Item(itemDoc, docLinkMbo, item.getPageId(), false);
         itemDoc.setSheetName(item.getPageId());
         itemDoc.setRowName(item.getName());
         setExportObject(itemDoc, "", "DOCINFO");
         // DOCINFOID fills the IFC part of the external identifier, and the DOCINFO record
         // supplies the Maximo unique id.
         setExportId(itemDoc, getStringValue(docInfoMbo, "DOCINFOID", item.getPageId(), item.getName()), docInfoMbo);

         String docType = getStringValue(docLinkMbo, "DOCTYPE", item.getPageId(), item.getName());
         String urlType = getStringValue(docInfoMbo, "URLTYPE", item.getPageId(), item.getName());
         String url = getStringValue(docInfoMbo, "URLNAME", item.getPageId(), item.getName());

         // FILE attachments are copied into a folder named after the document type under the
         // session's document folder. Other URL types are written as references without copying
         // anything.
         if (urlType.equals("FILE"))
         {
            if (url == null || url.length() == 0)
            {
               continue;
            }

            // Backslashes are normalized before the file name is taken. For example,
            // C:\docs\pump.pdf becomes C:/docs/pump.pdf, and the file name is pump.pdf.
            url = url.replace("\\", "/");
            int loc = url.lastIndexOf("/");
            String fileName = url.substring(loc + 1);
            // create the directory if required
            File exportDir = new File(_docDir + "/" + docType);

            if (!exportDir.exists())
            {
               exportDir.mkdir();
            }

            itemDoc.setDirectory(docType);
            itemDoc.setFile(fileName);

            try
            {
               _attachmentMgr.copyFile(url, _docDir + "/" + docType + "/" + fileName);
            }
            catch (IOException e)
            {
               String params[] = { fileName, item.getPageId(), item.getName(), LoaderBase.messageFromException(e) };
               _logger.error("file-copy", params);
               // When the copy fails, the document row is not added.
               continue;
            }
         }
         else
         {
            itemDoc.setReference(url);
         }

         itemDoc.setCategory(docType); // the type of attachment, not its classification
         itemDoc.setDescription(getStringValue(docInfoMbo, "DESCRIPTION", item.getPageId(), item.getName()));
         page.put(itemDoc);
      }
   }

   /**
    * Convert tool set to COBie resources
    * 
    * @param toolsSet
    */
   private void exportTools2Resources(MboSetRemote toolsSet)
   {
      if (!_options.isExportResource())
      {
         return;
      }

      MboRemote mbo = null;
      Page page = _parser.getPage("RESOURCE");

      if (page == null)
      {
         return;
      }

      int count = 0;

      try
      {
         count = toolsSet.count();
      }
      catch (Exception e)
      {
         _logger.exception("RESOURCE", _facilityName, e);
         return;
      }

      for (int i = 0; i < count; ++i)
      {
         try
         {
            mbo = toolsSet.getMbo(i);

            if (mbo == null)
            {
               // A null record ends the whole resource list, not just the current entry.
               return;
            }
         }
         catch (Exception e)
         {
            _logger.exception("RESOURCE", _facilityName, e);
            continue;
         }

         ItemRESOURCE itemTool = new ItemRESOURCE();
         String name = getStringValue(mbo, "DESCRIPTION", "RESOURCE", _facilityName);
         itemTool.setName(name);
         // Resources are stamped without logging, so they add no progress step even though
         // buildCOBieParseTree counted them.
         exportMbo2Item(itemTool, mbo, "RESOURCE", false);
         setExportObject(itemTool, "", "TOOLITEM");
         setExportId(itemTool, "", mbo);

         String desc = getStringValue(mbo, "DESCRIPTION_LONGDESCRIPTION", "RESOURCE", itemTool.getName());
         itemTool.setDescription(desc);
         // Every resource gets the fixed category Tools.
         itemTool.setCategory("Tools");
         page.put(itemTool);
      }
   }

   /**
    * Get the name of the parent (floor) of a location, either its location id or its description
    * depending on the floor id option
    * 
    * @param locMbo
    * @param sheet
    * @param itemName
    * @return null if no parent
    */
   private String getLocationParentName(LocationRemote locMbo, String sheet, String itemName)
   {
      try
      {
         // find the floor it resides under
         MboSetRemote floorSet = locMbo.getParents();

         if (floorSet == null)
         {
            return null;
         }

         MboRemote floorMbo = floorSet.getMbo(0);

         if (floorMbo == null)
         {
            return null;
         }

         // check how the floor ids are defined
         int opt = _options.getFloorIdConfig();

         // The floor-id option decides whether spaces point at a floor by its LOCATION key or by
         // its DESCRIPTION. Options 5 and 6 use the key; every other value uses the description,
         // or the key of a floor without one. This must match how floor items were named in
         // exportLocation2Location, or the floor lookup in exportLocation2Space finds nothing.
         switch (opt)
         {
         case 5:
         case 6:
            return floorMbo.getString("LOCATION");

         default:
            return floorMbo.isNull("DESCRIPTION") ? floorMbo.getString("LOCATION") : floorMbo.getString("DESCRIPTION");
         }
      }
      catch (Exception e)
      {
         _logger.exception(sheet, itemName, e);
      }

      // Returns null on any error, which leaves the space without a floor reference.
      return null;
   }

   /**
    * Create the contact value of the user
    * 
    * @param user
    * @return the contact for the current user
    */
   private ItemCONTACT contactFromUser(UserInfo user)
   {
      try
      {
         ItemCONTACT contact = new ItemCONTACT();
         // The contact is named by the user's email, which is kept even when the person record
         // below is found.
         contact.setName(user.getEmail());

         // get the person record for the creating user for additional information
         MXServer server = MXServer.getMXServer();
         MboSetRemote personSet = server.getMboSet("PERSON", user);
         SqlFormat sqlPerson = new SqlFormat("PERSONID = :1");
         // The person record is looked up by the user's PERSONID to fill in address, phone and
         // classification.
         sqlPerson.setObject(1, "PERSON", "PERSONID", user.getPersonId());
         personSet.setWhere(sqlPerson.format());
         personSet.reset();

         if (personSet.count() > 0)
         {
            exportPerson2Contact(personSet.getMbo(0), contact);
         }

         return contact;
      }
      catch (Exception e)
      {
         _logger.exception("CONTACT", user.getEmail(), e);
      }

      // Returns null on failure. CreatedBy then falls back to the user's email in exportMbo2Item.
      return null;
   }

   /**
    * Get the contact category for the primary contact person
    * 
    * @param companyMbo
    * @param contact - the contact to use to log any errors
    */
   private void getCompanyContactCategory(MboRemote companyMbo, ItemCONTACT contact)
   {
      try
      {
         // Only the first COMP_CONTACT record supplies the category. A company without one keeps
         // no category.
         MboSetRemote compContactSet = companyMbo.getMboSet("COMP_CONTACT");

         if (compContactSet != null)
         {
            MboRemote compContactMbo = compContactSet.getMbo(0);

            if (compContactMbo != null)
            {
               String classStructId = getStringValue(compContactMbo, "CLASSSTRUCTUREID", contact.getPageId(), contact.getName());
               String category = _classifcationMgr.getClassifcationDescriotion(classStructId, contact);
               contact.setCategory(category);
            }
         }
      }
      catch (Exception e)
      {
         _logger.exception(contact.getPageId(), contact.getName(), e);
      }
   }

   /**
    * Get the primary contact from the company or the first person associated with it
    * 
    * @param companyMbo
    * @param sheet name of this sheet for logging errors
    * @param itemName name of the item being processed for logging errors
    * @return email address or empty string if unavailable
    */
   private String getCompanyEmail(MboRemote companyMbo, String sheet, String itemName)
   {
      try
      {
         // The first COMP_CONTACT email is returned when it is not null. Otherwise the first
         // non-null email among the CONTACT records is returned.
         MboSetRemote compContactSet = companyMbo.getMboSet("COMP_CONTACT");

         if (compContactSet != null)
         {
            MboRemote compContactMbo = compContactSet.getMbo(0);

            if (compContactMbo != null)
            {
               String email = compContactMbo.getString("EMAIL");

               if (email != null)
               {
                  return email;
               }
            }
         }

         compContactSet = companyMbo.getMboSet("CONTACT");

         for (int i = 0; compContactSet != null && i < compContactSet.count(); ++i)
         {
            MboRemote compContactMbo = compContactSet.getMbo(i);

            if (compContactMbo != null)
            {
               String email = compContactMbo.getString("EMAIL");

               if (email != null)
               {
                  return email;
               }
            }
         }

         // Never returns null: it returns an empty string both when nothing is found and after a
         // logged failure.
         return "";
      }
      catch (Exception e)
      {
         _logger.exception(sheet, itemName, e);
      }

      return "";
   }

   /**
    * Get the company email from a company relation of a product record
    * 
    * @param productMbo
    * @param relationship the relationship for the company
    * @param item - the item of the product for the purpose of creating an error during processing
    * @return the email address of the default contact of a company or an empty string if unavailable
    */
   private String getCompanyEmailFromProduct(MboRemote productMbo, String relationship, ItemBase item)
   {
      try
      {
         MboSetRemote companySet = productMbo.getMboSet(relationship);

         // getCompanyEmail never returns null, so the first company found decides the result, even
         // when its email is empty.
         for (int i = 0; companySet != null && i < companySet.count(); ++i)
         {
            MboRemote companyMbo = companySet.getMbo(i);

            if (companyMbo != null)
            {
               String email = getCompanyEmail(companyMbo, "TYPE", item.getName());

               if (email != null)
               {
                  return email;
               }
            }
         }

         return "";
      }
      catch (Exception e)
      {
         _logger.exception("TYPE", item.getName(), e);
      }

      return "";
   }

   /**
    * Get the asset type of an asset based on the asset type relationship
    * 
    * @param mbo the asset mbo
    * @param item the item of the product to report during processing
    * @return the type name or null if not found
    */
   private String getTypeFromAsset(MboRemote mbo, ItemBase item)
   {
      try
      {
         // Only the first BIMASSETTYPE product is used. Its NAME is the type name that the asset's
         // component refers to.
         MboSetRemote productSet = mbo.getMboSet("BIMASSETTYPE");

         if (productSet.isEmpty())
         {
            return null;
         }

         MboRemote productMbo = productSet.getMbo(0);

         if (productMbo == null)
         {
            return null;
         }

         return productMbo.getString("NAME");
      }
      catch (Exception e)
      {
         _logger.exception("TYPE", item.getName(), e);
      }

      return null;
   }

   /**
    * Get the location for an asset. The location will be located in either the SPACE, FLOOR or FACILITY sheet.
    * 
    * @param assetMbo Maximo asset record
    * @param item the item of the product to report during processing
    * @return the location or null if not found
    */
   private ItemSpaces getLocationForAsset(MboRemote assetMbo, ItemBase item)
   {
      try
      {
         MboSetRemote locSet = assetMbo.getMboSet("LOCATION");

         if (locSet.isEmpty())
         {
            return null;
         }

         Page pageSpace = _parser.getPage("SPACE");
         Page pageFloor = _parser.getPage("FLOOR");
         LocationRemote locMbo = null;

         // Walks from the asset's location up through its parents. At each level the SPACE page is
         // tried by description and then by key, then the FLOOR page the same way, then the
         // facility name. For example, a room that was not exported as a space under a floor named
         // Level 1 resolves to that floor.
         do
         {
            locMbo = (LocationRemote) locSet.getMbo(0);
            String name = locMbo.getString("DESCRIPTION");
            String id = locMbo.getString("LOCATION");

            if (pageSpace != null)
            {
               ItemSPACE space = (ItemSPACE) pageSpace.getItem(name);

               if ( space != null )
               {
                  return space;
               }

               space = (ItemSPACE) pageSpace.getItem(id);

               if ( space != null )
               {
                  return space;
               }
            }

            if (pageFloor != null)
            {
               ItemFLOOR floor = (ItemFLOOR) pageFloor.getItem(name);

               if ( floor != null )
               {
                  return floor;
               }

               floor = (ItemFLOOR) pageFloor.getItem(id);

               if ( floor != null )
               {
                  return floor;
               }
            }
            
            if ( _facility != null)
            {
               if ( _facility.getName().equals(name))
               {
                  return _facility;
               }

               if ( _facility.getName().equals(id))
               {
                  return _facility;
               }
            }

            // search the parent
            String parent = locMbo.getString("PARENT");

            if (parent == null)
            {
               return null;
            }
            
            // get the location for this parent
            locSet = MXServer.getMXServer().getMboSet("LOCATIONS", getUserInfo());
            SqlFormat sqlParent = new SqlFormat("location = :1 AND SiteId = :2");
            sqlParent.setObject(1, "LOCATIONS", "LOCATION", parent);
            sqlParent.setObject(2, "LOCATIONS", "SITEID", getSiteId());
            locSet.setWhere(sqlParent.format());
            locSet.reset();

            if ( locSet.isEmpty())
            {
               return null;
            }
            
            locMbo = (LocationRemote) locSet.getMbo(0);            
         }
         while (locMbo != null);
      }
      catch (Exception e)
      {
         String params[] = { "TYPE", item.getName(), LoaderBase.messageFromException(e) };
         // Lookup failures are logged against the TYPE sheet with the component name.
         _logger.error("asset-loc-lookup", params);
      }

      return null;
   }

   /**
    * Get the type(s) for the job
    * 
    * @param mboJob
    * @param job
    */

   protected void getTypeForJob(MboRemote mboJob, ItemJOB job)
   {
      try
      {
         SqlFormat sqlProductJob = new SqlFormat(QUERY_PRODUCTJOB);
         // Product links are found by job plan number within the organization. The first link's
         // job type becomes the job's category.
         String jpnum = mboJob.getString("JPNUM");
         sqlProductJob.setObject(1, "BIMPRODUCTJOB", "JPNUM", jpnum);
         sqlProductJob.setObject(2, "BIMPRODUCTJOB", "ORGID", getOrgId());

         // One BIMPRODUCT set is reused for each product id by resetting its where clause.
         MboSetRemote prodcutSet = MXServer.getMXServer().getMboSet("BIMPRODUCT", getUserInfo());
         MboSetRemote prodcutJobSet = MXServer.getMXServer().getMboSet("BIMPRODUCTJOB", getUserInfo());

         prodcutJobSet.setWhere(sqlProductJob.format());
         prodcutJobSet.reset();
         String typeRef = "";
         String jobType = null;
         ArrayList<ItemTYPE> typeRefList = new ArrayList<ItemTYPE>();

         int count = prodcutJobSet.count();

         for (int i = 0; i < count; ++i)
         {
            BIMProductJobRemote pjMbo = (BIMProductJobRemote) prodcutJobSet.getMbo(i);

            if ( jobType == null )
            {
               jobType = pjMbo.getJobType();
            }
            
            String productId = pjMbo.getString("PRODUCTID");

            if (productId == null || productId.length() == 0)
            {
               continue;
            }

            SqlFormat sqlProduct = new SqlFormat(QUERY_PRODUCT);
            sqlProduct.setObject(1, "BIMPRODUCTJOB", "PRODUCTID", productId);
            sqlProduct.setObject(2, "BIMPRODUCTJOB", "ORGID", getOrgId());
            prodcutSet.setWhere(sqlProduct.format());
            prodcutSet.reset();

            if ( prodcutSet.isEmpty())
            {
               continue;
            }
            
            MboRemote productMbo = prodcutSet.getMbo(0);
            String name = productMbo.getString("NAME");

            if (name == null || name.length() == 0)
            {
               continue;
            }

            // Product names are joined with commas. For example, products Pump and Fan give
            // Pump,Fan. Products with an empty id or name are skipped.
            if (typeRef.length() > 0 && name != null && name.length() > 0)
            {
               typeRef += ",";
            }
            
            // References are kept only for names found on the TYPE page, so the type name can list
            // more products than the reference array holds.
            Page page = _parser.getPage("TYPE");
            
            if ( page != null)
            {
               ItemTYPE type = (ItemTYPE) page.getItem(name);
               
               if (type != null )
               {
                  typeRefList.add(type);
               }
            }
            
            typeRef += name;
         }

         job.setTypeName(typeRef);
         job.setTypeReference(typeRefList.toArray(new ItemTYPE[typeRefList.size()]));
         job.setCategory(jobType); // use the type of job as the category
      }
      catch (Throwable t)
      {
         String params[] = { job.getName(), LoaderBase.messageFromException(t) };
         _logger.error("type-for-job", params);
      }
   }

   /**
    * Add the tasks to the job
    * 
    * @param mboJob
    * @param job
    */
   protected void addTasks2Job(MboRemote mboJob, ItemJOB job)
   {
      MboSetRemote taskSet;

      try
      {
         taskSet = mboJob.getMboSet("JOBTASK");
         // The order is set before the count and fetch, so tasks are added in TASKSEQUENCE order.
         taskSet.setOrderBy("TASKSEQUENCE");
      }
      catch (Throwable t)
      {
         _logger.exception(job.getPageId(), job.getName(), t);
         return;
      }

      try
      {
         int count = taskSet.count();

         for (int i = 0; i < count; ++i)
         {
            MboRemote taskMbo = taskSet.getMbo(i);
            JobTask task = new JobTask();

            // set the external object and id (2: Maximo unique id, 3: IFC id and Maximo unique id)
            switch (_exportIdType)
            {
            case 2:
               task.setExtObject("JOBTASK");
               task.setExtIdentifier("" + taskMbo.getUniqueIDValue());
               break;
            case 3:
               // For type 3 the IFC part is empty, so the value starts with a comma. For example,
               // a unique id 42 gives ",42", matching the "ifc,maximo" form used elsewhere.
               task.setExtObject(",JOBTASK");
               task.setExtIdentifier("," + taskMbo.getUniqueIDValue());
               break;
            default:
               break;
            }

            // The task name is the sequence as text, and the task number is the same field read as
            // an integer, which is -1 on failure.
            task.setTaskName(getStringValue(taskMbo, "TASKSEQUENCE", "JOB", job.getName()));
            task.setTaskNumber(getNumericValue(taskMbo, "TASKSEQUENCE", "JOB", job.getName()));
            task.setDurationUnits("HOUR");
            task.setDuration(getStringValue(taskMbo, "TASKDURATION", "JOB", job.getName()));
            task.setDescription(getStringValue(taskMbo, "DESCRIPTION", "JOB", job.getName()));
            job.addTask(task);
         }
      }
      catch (Throwable t)
      {
         String params[] = { job.getName(), LoaderBase.messageFromException(t) };
         // A failure while reading tasks stops the rest; tasks already added stay on the job.
         _logger.error("job-task-list", params);
      }
   }

   /**
    * Get the frequency of the job
    * 
    * @param mboJob
    * @param job
    */
   public void getJobFrequencyFromMasterPM(MboRemote mboJob, ItemJOB job)
   {
      try
      {
         String jpnum = mboJob.getString("JPNUM");

         // The first MASTERPMSEQ row for the plan number picks the master PM. The lookup is not
         // limited by organization.
         MboSetRemote pmSeqSet = MXServer.getMXServer().getMboSet("MASTERPMSEQ", getUserInfo());
         SqlFormat sqlPmSeq = new SqlFormat("JPNUM = :1");
         sqlPmSeq.setObject(1, "MASTERPMSEQ", "JPNUM", jpnum);
         pmSeqSet.setWhere(sqlPmSeq.format());
         pmSeqSet.reset();

         if (pmSeqSet.isEmpty())
         {
            return;
         }

         MboRemote pmSeqMbo = pmSeqSet.getMbo(0);
         String masterPMNum = pmSeqMbo.getString("MASTERPMNUM");

         MboSetRemote masterPMSet = MXServer.getMXServer().getMboSet("MASTERPM", getUserInfo());
         SqlFormat sqlMasterPM = new SqlFormat("MASTERPMNUM = :1");
         sqlMasterPM.setObject(1, "MASTERPM", "MASTERPMNUM", masterPMNum);
         masterPMSet.setWhere(sqlMasterPM.format());
         masterPMSet.reset();

         if (masterPMSet.isEmpty())
         {
            return;
         }

         MboRemote masterPMMbo = masterPMSet.getMbo(0);
         // Frequency and its unit are copied as text from the master PM. Nothing is set when
         // either lookup finds no record.
         job.setFrequency(masterPMMbo.getString("FREQUENCY"));
         job.setFrequencyUnit(masterPMMbo.getString("FREQUNIT"));
      }
      catch (Throwable t)
      {
         String params[] = { job.getName(), LoaderBase.messageFromException(t) };
         _logger.error("job-freq", params);
      }
   }

   /**
    * Get the value of an integer attribute, exceptions are logged.
    * 
    * @param mbo
    * @param attributeName
    * @param pageName Sheet name used for logging errors
    * @param itemName Item name used for logging error
    * @return -1 if there is an error reading the attribute else the attribute value of the mbo
    */
   private int getNumericValue(MboRemote mbo, String attributeName, String pageName, String itemName)
   {
      int value = -1;

      try
      {
         value = mbo.getInt(attributeName);
      }
      catch (Exception e)
      {
         _logger.exception(pageName, itemName, e);
      }

      // Returns -1 both for a failed read and for a stored -1.
      return value;
   }

   /**
    * Get the value of an attribute, an exception is trapped and reported to the logger
    * 
    * @param mbo
    * @param attributeName
    * @param pageName Sheet name used for logging errors
    * @param itemName Item name used for logging error
    * @return null if there is an error reading the attribute else a string containing the attribute value of the mbo
    */
   private String getStringValue(MboRemote mbo, String attributeName, String pageName, String itemName)
   {
      String value = null;

      try
      {
         value = mbo.getString(attributeName);
      }
      catch (Exception e)
      {
         _logger.exception(pageName, itemName, e);
      }

      // Callers test for a null or empty result to choose fallbacks, such as a location key in
      // place of a missing description.
      return value;
   }

   /**
    * Set the external id from the user export options
    * 
    * @param item - item to update
    * @param ifcGUID - the ifc GUID
    * @param mbo - if using a Maximo key, this is the mbo used to get the key
    */
   private void setExportId(ItemBase item, String ifcGUID, MboRemote mbo)
   {
      if (ifcGUID == null)
      {
         ifcGUID = "";
      }

      String uid = "";

      try
      {
         // The unique id is read whatever the id type. A failed read is logged and leaves an empty
         // Maximo part, so type 3 then gives "guid,".
         long uniquueId = mbo.getUniqueIDValue();
         uid = "" + uniquueId;
      }
      catch (Exception e)
      {
         _logger.exception(item.getPageId(), item.getName(), e);
      }

      // 1: IFC id, 2: Maximo unique id, 3: both
      switch (_exportIdType)
      {
      case 1:
         item.setExtIdentifier(ifcGUID);
         break;
      case 2:
         item.setExtIdentifier(uid);
         break;
      case 3:
         // For example, GUID abc and unique id 17 give abc,17.
         item.setExtIdentifier(ifcGUID + "," + uid);
         break;
      default:
         break;
      }
   }

   /**
    * Set the external object from the user export options
    * 
    * @param item - item to update
    * @param ifcClass - the ifc type
    * @param maximoTable - the Maximo table name
    */
   private void setExportObject(ItemBase item, String ifcClass, String maximoTable)
   {
      if (ifcClass == null)
      {
         ifcClass = "";
      }

      if (maximoTable == null)
      {
         maximoTable = "";
      }

      // 1: IFC class, 2: Maximo table, 3: both
      switch (_exportIdType)
      {
      case 1:
         item.setExtObject(ifcClass);
         break;
      case 2:
         item.setExtObject(maximoTable);
         break;
      case 3:
         // For example, a facility gives IfcBuilding,LOCATIONS, while an asset, which has no IFC
         // class here, gives ,ASSET.
         item.setExtObject(ifcClass + "," + maximoTable);
         break;
      default:
         break;
      }
   }

   private void writeExportFile(BIMProjectParser parser) throws RemoteException, MXException
   {
      ArrayList<String> pageList = new ArrayList<String>();
      // FACILITY is always written. The other sheets are added in this fixed order, each only when
      // its option is set.
      pageList.add("FACILITY");

      if (_options.isExportFloor())
      {
         pageList.add("FLOOR");
         
      }

      Thread.yield();
      if (_options.isExportSpace())
      {
         pageList.add("SPACE");
         
      }
      Thread.yield();
      if (_options.isExportComponent())
      {
         pageList.add("COMPONENT");
         
      }
      Thread.yield();
      
      if (_options.isExportType())
      {
         pageList.add("TYPE");
         
      }
      Thread.yield();

      if (_options.isExportJob())
      {
         pageList.add("JOB");
         
      }
      Thread.yield();
      
      if (_options.isExportSystem())
      {
         pageList.add("SYSTEM");
         
      }
      Thread.yield();
      
      if (_options.isExportZone())
      {
         pageList.add("ZONE");
         
      }
      Thread.yield();
      
      if (_options.isExportAttribute())
      {
         pageList.add("ATTRIBUTE");
         
      }
      Thread.yield();
      
      if (_options.isExportContact())
      {
         pageList.add("CONTACT");
         
      }
      Thread.yield();
      
      if (_options.isExportDocument())
      {
         pageList.add("DOCUMENT");
         
      }
      Thread.yield();
      
      if (_options.isExportResource())
      {
         pageList.add("RESOURCE");
         
      }
      Thread.yield();
     
      if (_options.isExportSpare())
      {
         pageList.add("SPARE");
         
      }
      Thread.yield();     
      
      // The file is named site_prefix_session.xlsx in the Attachments folder, with spaces in the
      // site and prefix changed to underscores. For example, site SITE A, prefix B 1 and session
      // 57 give SITE_A_B_1_57.xlsx.
      String projectPrefix = _projectMbo.getString("LOCATIONPREFIX");
      long sessionId = _sessionMbo.getLong("BIMSESSIONID");

      StringBuffer fileName = new StringBuffer();
      fileName.append(_attachmentMgr.getPathForDocType("Attachments"));
      fileName.append(File.separatorChar);
      fileName.append(_siteId.replace(" ", "_"));
      fileName.append("_");
      fileName.append(projectPrefix.replace(" ", "_"));
      fileName.append("_");
      fileName.append(sessionId);
      fileName.append(".xlsx");

      String params[] =
            {
            fileName.toString()
            };
      _logger.progressMsg("write-export-file", params);
      Class<? extends ModelExporter> clazz = this.getClass();
      // The JSON specification is loaded from the classpath next to the templates and passed to
      // the parser's export together with the selected pages.
      InputStream is = clazz.getResourceAsStream("/bim/cobie-spec-v2.26.json");
      ExportTracker tracker = new ExportTracker(this, null);
      parser.export(fileName.toString(), pageList.toArray(new String[0]), is, tracker, Exporter.ExportFormat.XLSX);

      // attach the exported file to the project
      Page page = parser.getPage("FACILITY");
      Iterator<Item> itr = page.iterator();

      if (itr.hasNext())
      {
         Item item = itr.next();
         attachDocument(fileName.toString(), item.getName(), item.getDescription(), _projectMbo);
      }
      else
      {
         attachDocument(fileName.toString(), "", "", _projectMbo);
      }
   }

   private void attachDocument(String fileName, String docName, String docDescription, MboRemote owningMbo)
   {
      MboRemote docLinkMbo = null;

      try
      {
         // create the doclink mbo
         MboSetRemote mboSet = owningMbo.getMboSet("$getDocklink", "DOCLINKS", "DOCLINKS");
         docLinkMbo = mboSet.add();
         docLinkMbo.setValue("PRINTTHRULINK", false);
         docLinkMbo.setValue("OWNERTABLE", "BIMPROJECT");
         docLinkMbo.setValue("DOCTYPE", "Attachments");
         docLinkMbo.setValue("URLTYPE", "FILE");
         docLinkMbo.setValue("URLNAME", fileName);
         docLinkMbo.setValue("NEWURLNAME", fileName);
         docLinkMbo.setValue("ADDINFO", true);

         if (docName != null && docName.length() > 0)
         {
            // truncate name if required
            int length = docLinkMbo.getMboValueData("DOCUMENT").getLength();

            // Overlong values are cut to one character less than the field length. For example,
            // with a length of 20, a 25-character name keeps 19 characters.
            if (docName.length() > length)
            {
               docName = docName.substring(0, length - 1);
            }

            docLinkMbo.setValue("DOCUMENT", docName);
         }

         if (docDescription != null && docDescription.length() > 0)
         {
            // truncate description if required
            int length = docLinkMbo.getMboValueData("DESCRIPTION").getLength();

            if (docDescription.length() > length)
            {
               docDescription = docDescription.substring(0, length - 1);
            }

            docLinkMbo.setValue("DESCRIPTION", docDescription);
         }

         // Saving commits the new link. On any failure, the unsaved link is deleted and the error
         // is logged.
         mboSet.save();
      }
      catch (Exception e)
      {
         // make sure the doc link is removed
         if (docLinkMbo != null)
         {
            try
            {
               docLinkMbo.delete();
            }
            catch (Throwable t)
            {
               _logger.exception(t);
            }
         }

         String params[] =
               {
                     LoaderBase.messageFromException(e)
               };
         _logger.error("attach-export", params);
      }
   }

   /**
    * Clean up data used for processing.
    */
   protected void cleanup()
   {
      // Releases the parser's pages and the classification manager, then closes out the logger.
      if (_parser != null)
      {
         _parser.clenup();
      }

      if (_classifcationMgr != null)
      {
         _classifcationMgr.cleanup();
      }

      _logger.cleanup();
      // The references are cleared after release, so this exporter cannot run again, and a garbage
      // collection is requested.
      _classifcationMgr = null;
      _parser = null;
      _logger = null;
      System.gc();
   }
}
