/*
 * Loads parsed company items and their contacts into company records for one organization, reusing
 * existing rows where possible. getMboSet must run first: it fills _orgSet with the loader's
 * organization and returns an empty company set that later calls filter or add to. matchItem tries
 * the base-class match, then each contact e-mail, then the upper-cased name. addItem creates a
 * company from an existing company master, from a newly created master, or as a plain company row,
 * depending on options. set and matchAndAddCompanyContacts copy contact details onto the company
 * and add contacts that are not already present.
 */
package psdi.app.bim.loader;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;

import psdi.app.bim.parser.cobie.ItemBase;
import psdi.app.bim.parser.cobie.ItemCONTACT;
import psdi.app.bim.parser.cobie.ItemCompany;
import psdi.app.company.CompanySetRemote;
import psdi.app.compmaster.CompMasterRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

public class LoaderCompany extends LoaderBase<ItemCompany, ModelLoaderBase> {

  /**
   * Turns a contact category into a class structure id for the COMPANY object, used both in
   * validation and when contact rows are created.
   */
  private final ClassificationMgr _classifcationMgr;
  /**
   * Query templates built once and rebound on each use, so their parameter values carry over
   * between calls until they are set again.
   */
  private final SqlFormat _sqlCompany;
  private final SqlFormat _sqlCompanyFromEmail;
  /**
   * Stays null until getMboSet runs; createCompanyFromMaster selects its first row to pick the
   * organization for new companies.
   */
  private MboSetRemote _orgSet;

  public LoaderCompany(ModelLoaderBase loader) {
    super(loader);
    _classifcationMgr = loader.getClassificationMgr();
    _sqlCompany = new SqlFormat("UPPER( NAME) =:1 and orgid =:2");
    _sqlCompanyFromEmail = new SqlFormat(
        "COMPANY in ( select COMPANY from COMPCONTACT where LOWER( EMAIL ) =:1 )  AND ORGID =:2");
  }

  @Override
  public MboSetRemote getMboSet() throws RemoteException, MXException {
    MXServer server = MXServer.getMXServer();
    // Binding through SqlFormat with the ORGANIZATION.ORGID attribute formats the value for that
    // column instead of concatenating it into the clause.
    SqlFormat sqf = new SqlFormat("ORGID = :1");
    sqf.setObject(1, "ORGANIZATION", "ORGID", getLoader().getOrgId());
    _orgSet = server.getMboSet("ORGANIZATION", getLoader().getUserInfo());
    _orgSet.setWhere(sqf.format());
    _orgSet.reset();
    CompanySetRemote companySet = (CompanySetRemote) server.getMboSet("COMPANIES", getLoader().getUserInfo());
    // Insert org, site and company set make rows added through this set pick up the loader's
    // defaults.
    companySet.setInsertOrg(getLoader().getOrgId());
    companySet.setInsertSite(getLoader().getSiteId());
    companySet.setInsertCompanySet(getLoader().getCompanySetId());
    // COMPANIESID is never null on a stored row, so the returned set starts empty and serves only
    // as a target for adds and for the filters set in matchItem.
    companySet.setWhere("COMPANIESID is null");
    companySet.reset();
    return companySet;
  }

  @Override
  public MboRemote matchItem(ItemCompany company, MboSetRemote companySet) throws ExceptionLoaderMultipleMatch {
    // A match from the base class wins, and no e-mail or name query is run.
    MboRemote mbo = super.matchItem(company, companySet);
    if (mbo != null) return mbo;
    try {
      Enumeration<ItemCONTACT> contacts = company.contacts();
      while (contacts.hasMoreElements()) {
        ItemCONTACT contact = contacts.nextElement();
        String email = contact.getEmail();
        // Contacts whose address is not an internet e-mail cannot identify a company and are
        // skipped.
        if (LoaderUtils.isNotInternetEmail(email)) continue;
        try {
          _sqlCompanyFromEmail.setObject(1, "COMPCONTACT", "EMAIL", email.toLowerCase());
          _sqlCompanyFromEmail.setObject(2, "COMPANIES", "ORGID", getLoader().getOrgId());
          // This changes the where clause of the caller's set, which is left filtered by whichever
          // query ran last.
          companySet.setWhere(_sqlCompanyFromEmail.format());
          companySet.reset();
        } catch (Exception e) {
          _logger.exception(company.getPageId(), company.getName(), e);
          continue;
        }
        if (companySet.isEmpty()) continue;
        // Two or more companies in the organization sharing this e-mail make the match ambiguous,
        // so no row is chosen.
        if (companySet.count() > 1) {
          throw new ExceptionLoaderMultipleMatch(2);
        }
        MboRemote companyMbo = companySet.getMbo(0);
        if (companyMbo != null) {
          // A company found by e-mail also receives any of the item's contacts it does not yet
          // have.
          matchAndAddCompanyContacts(companyMbo, company);
          return companyMbo;
        }
      }
      // Both sides are upper-cased, so "Acme Ltd" matches a stored "ACME LTD" within the same
      // organization.
      _sqlCompany.setObject(1, "COMPANIES", "NAME", company.getName().toUpperCase());
      _sqlCompany.setObject(2, "COMPANIES", "ORGID", getLoader().getOrgId());
      companySet.setWhere(_sqlCompany.format());
      companySet.reset();
      if (companySet.count() > 1) {
        throw new ExceptionLoaderMultipleMatch(2);
      }
      // When the name query finds no row, this is null and the method falls through to return
      // null.
      MboRemote companyMbo = companySet.getMbo(0);
      if (companyMbo != null) {
        matchAndAddCompanyContacts(companyMbo, company);
        return companyMbo;
      }
    } catch (ExceptionLoaderMultipleMatch mme) {
      throw mme;
    } catch (Exception e) {
      _logger.exception(company.getPageId(), company.getName(), e);
      return null;
    }
    return null;
  }

  @Override
  public MboRemote addItem(ItemCompany company, MboSetRemote companySet) {
    // With company creation turned off, the item's unique id is cleared and nothing is added.
    if (!_options.isCreateCompanies()) {
      company.setUniqueId("");
      return null;
    }

    MboRemote companyMbo = null;
    try {
      // Items without a name are warned about and skipped, since every lookup below keys on the
      // name.
      if (!LoaderBase.valueHasContent(company.getName())) {
        String[] params = { company.getPageId(), company.getName() };
        _logger.warning("no-name", params);
        return null;
      }
      // search for  company master
      CompMasterRemote compMasterMbo = lookupCompanyMaster(company);

      // A master with the same name in the loader's company set is preferred over creating
      // anything new.
      if (compMasterMbo != null) {
        companyMbo = createCompanyFromMaster(company, compMasterMbo);
        if (companyMbo != null) return companyMbo;
      }

      // When the loader does not auto-create masters, a company can only come from a master, so
      // one is created here if the option allows; otherwise the item is warned about and skipped.
      // When auto-create is on, the plain company row is added further down.
      if (getLoader().isAutoCreateCompanyMaster() == false)
      {
        String[] params = { company.getName() };
        if (getOptions().isCreateCompanyMasters()) {
          MXServer server = MXServer.getMXServer();
          MboSetRemote compMastSet = server.getMboSet("COMPMASTER", getLoader().getUserInfo());
          compMasterMbo = (CompMasterRemote) compMastSet.add();

          String id = compMasterMbo.getString("COMPANY");
          // The item's unique id becomes the master's key only when the new row has no default
          // key.
          if (id.length() == 0) {
            compMasterMbo.setValue("COMPANY", company.getUniqueId());
          }
          setStringValue(compMasterMbo, "NAME", company.getName(), company);
          set(compMasterMbo, company);
          // The first save stores the master and the contacts set() added; the second stores the
          // e-mails written by updateContactEmail.
          compMastSet.save();
          updateContactEmail(compMasterMbo, company);
          compMastSet.save();
          _logger.message("add-company-master", params);
          companyMbo = createCompanyFromMaster(company, compMasterMbo);
          if (companyMbo != null) return companyMbo;
        }
        // Reached when master creation is off or the new master produced no company.
        _logger.warning("cannot-create-company", params);
        return null;
      }
      companyMbo = companySet.add();
      setStringValue(companyMbo, "NAME", company.getName(), company);
      companyMbo.setValue("ORGID", getLoader().getOrgId(), 2L);
      // The item's unique id is replaced with the key of the new row, so later steps refer to it.
      company.setUniqueId(companyMbo.getString("COMPANY"));
    } catch (Exception e) {
      // On any failure the unique id is cleared, so the item does not point at a row that was not
      // created.
      company.setUniqueId("");
      _logger.exception(company.getPageId(), company.getName(), e);
      return null;
    }
    set(companyMbo, company);
    return companyMbo;
  }

  public void set(MboRemote companyMbo, ItemCompany company) {
    boolean isMaster = false;
    Enumeration<ItemCONTACT> contacts = company.contacts();

    // The long description receives the item name.
    setStringValue(companyMbo, "NAME_LONGDESCRIPTION", company.getName(), company);
    ItemCONTACT primaryContact = null;
    MboRemote primaryContactMbo = null;
    boolean hasContact = false;
    try {
      // Master rows take CONTACT from the first valid contact's display name and hold their
      // contacts under COMPCONTACTMSTR instead of CONTACT.
      if (companyMbo.isBasedOn("COMPMASTER")) {
        isMaster = true;
      }
      // An existing CONTACT value counts as having a contact, so the contact pass below still
      // runs.
      String contact = companyMbo.getString("CONTACT");
      if (contact != null && contact.length() > 0)
    	  hasContact = true;
    } catch (Exception e) {
      _logger.exception(company.getPageId(), company.getName(), e);
    }
    // Only the first contact with a valid address supplies the address and phone; the street is
    // used, falling back to the postal box when the street is empty. hasContact becomes true as
    // soon as any contact is read, even if its address is invalid.
    while (contacts.hasMoreElements()) {
      hasContact = true;
      ItemCONTACT contact = contacts.nextElement();
      if (!contact.isAddressValid()) continue;
      if (isMaster) setStringValue(companyMbo, "CONTACT", contact.getDisplayName(), company);
      if (contact.getStreet().length() > 0) {
        setStringValue(companyMbo, "ADDRESS1", contact.getStreet(), company);
      } else {
        setStringValue(companyMbo, "ADDRESS1", contact.getPostalBox(), company);
      }
      setStringValue(companyMbo, "ADDRESS2", contact.getTown(), company);
      setStringValue(companyMbo, "ADDRESS3", contact.getStateRegion(), company);
      setStringValue(companyMbo, "ADDRESS4", contact.getPostalCode(), company);
      setStringValue(companyMbo, "ADDRESS5", contact.getCountry(), company);
      setStringValue(companyMbo, "PHONE", contact.getPhone(), company);
      primaryContact = contact;
      break;
    }
    update(companyMbo, company);
    // With no contacts in the item and no CONTACT on the row, there is nothing more to add.
    if (!hasContact) {
      return;
    }
    MboSetRemote compContactSet = null;
    // The enumeration is fetched again because the first loop consumed it.
    contacts = company.contacts();
    try {
      String companyId = companyMbo.getString("COMPANY");
      String contactRelation = "CONTACT";
      if (isMaster) contactRelation = "COMPCONTACTMSTR";
      compContactSet = companyMbo.getMboSet(contactRelation);
      while ( contacts.hasMoreElements() ) {
        hasContact = true;
        ItemCONTACT contact = contacts.nextElement();

        // On a master, the primary contact is not added as a contact row; its name was already
        // written to CONTACT above.
        if ((contact == primaryContact) && isMaster) continue;
        try {
          MboRemote contactMbo = addCompanyContact(compContactSet, company, companyId, contact);
          if ( (primaryContact != null) && (primaryContact == contact) ) {
            primaryContactMbo = contactMbo;
          }
        } catch (Exception e) {
          String[] params = { company.getName(), contact.getEmail(), LoaderUtils.messageFromException(e) };
          _logger.error("add-contact-to-company", params);
        }
      }
    } catch (Exception e) {
      _logger.exception(company.getPageId(), company.getName(), e);
    }
    // When the primary contact got its own row, the company's CONTACT takes that row's stored
    // value; otherwise, as for masters, the display name is written directly.
    if ((primaryContactMbo != null) && (companyMbo != null)) {
      try {
        String contact = primaryContactMbo.getString("CONTACT");
        companyMbo.setValue("CONTACT", contact, 8L);
      } catch (Exception e) {
        _logger.exception(company.getPageId(), company.getName(), e);
      }
    } else if ((primaryContact != null) && (companyMbo != null)) {
      setStringValue(companyMbo, "CONTACT", primaryContact.getDisplayName(), company);
    }
  }

  @Override
  public void update(MboRemote companyMbo, ItemCompany company) {
    // Only manufacturers change: TYPE is set to the literal "!M!". Other companies keep their
    // current type.
    if (company.isManufacture()) {
      setStringValue(companyMbo, "TYPE", "!M!", company);
    }
  }

  @Override
  public void validateItem(ItemCompany company, MboSetRemote mboSet) {
    // Validation only logs: a found master is reported, and a warning is given when neither
    // auto-create nor master creation is enabled.
    CompMasterRemote compMasterMbo = lookupCompanyMaster(company);
    if (compMasterMbo != null) {
      String[] params = { company.getName() };
      _logger.message("match-company-master", params);
    } else if (getLoader().isAutoCreateCompanyMaster() == false &&
        getOptions().isCreateCompanyMasters() == false) {
      String[] params = { company.getName() };
      _logger.warning("cannot-create-company", params);
    }
    Enumeration<ItemCONTACT> contacts = company.contacts();
    while (contacts.hasMoreElements()) {
      ItemCONTACT contact = contacts.nextElement();
      // Each contact category is resolved once; the returned id is not used here.
      _classifcationMgr.getClassification(contact.getCategory(), "COMPANY", company, false, true);
    }
  }

  @Override
  public int addAttributeValues(MboRemote mbo, ItemCompany item) {
    return 0;
  }

  protected MboRemote addCompanyContact(MboSetRemote compContactSet, ItemCompany company, String companyId,
      ItemCONTACT contact) throws RemoteException, MXException {
    MboRemote compContactMbo = compContactSet.add();
    setStringValue(compContactMbo, "COMPANY", companyId, company);
    // ORGID is set only on COMPCONTACT-based rows; master contact rows are left without it.
    if (compContactMbo.isBasedOn("COMPCONTACT")) compContactMbo.setValue("ORGID", getLoader().getOrgId(),
        2L);
    // CONTACT falls back to the e-mail when the display name is null or empty.
    String displayName = contact.getDisplayName();
    if ((displayName != null) && (displayName.length() > 0)) {
      setStringValue(compContactMbo, "CONTACT", contact.getDisplayName(), company);
    } else {
      setStringValue(compContactMbo, "CONTACT", contact.getEmail(), company);
    }
    setStringValue(compContactMbo, "VOICEPHONE", contact.getPhone(), company);
    if (!isNotInternetEmail(contact.getEmail())) setStringValue(compContactMbo, "EMAIL", contact.getEmail(), company);
    // A classification is looked up and stored only for COMPCONTACT rows.
    if (compContactMbo.isBasedOn("COMPCONTACT")) {
      String classification = _classifcationMgr.getClassification(contact.getCategory(), "COMPANY", company, false,
          true);
      setStringValue(compContactMbo, "CLASSSTRUCTUREID", classification, company);
    }
    return compContactMbo;
  }

  protected void matchAndAddCompanyContacts(MboRemote companyMbo, ItemCompany company) {
    MboSetRemote compContactSet = null;
    Enumeration<ItemCONTACT> contacts = company.contacts();
    try {
      String companyId = companyMbo.getString("COMPANY");
      String primaryContactId = companyMbo.getString("CONTACT");
      compContactSet = companyMbo.getMboSet("CONTACT");
      // existing contacts keyed by lower-cased name + email
      Hashtable<String, MboRemote> existingContacts = new Hashtable<String, MboRemote>();
      // The default of 50 is replaced by the CONTACT field length of the existing rows, and is
      // used to trim incoming names to the stored length.
      int fieldLength = 50;
      for (int i = 0; i < compContactSet.count(); i++) {
        MboRemote contactMbo = compContactSet.getMbo(i);
        fieldLength = contactMbo.getMboValueData("CONTACT").getLength();
        String displayName = contactMbo.getString("CONTACT").toLowerCase().trim();
        String email = contactMbo.getString("EMAIL").toLowerCase().trim();
        existingContacts.put(displayName + email, contactMbo);
      }
      while ( contacts.hasMoreElements() ) {
        ItemCONTACT contact = contacts.nextElement();
        String displayName = contact.getDisplayName().toLowerCase().trim();
        // Names at or over the field length are cut to fieldLength - 1 characters, so with 50 a
        // 60-character name keeps its first 49.
        if (displayName.length() >= fieldLength) displayName = displayName.substring(0, fieldLength - 1);
        String email = "";
        // A non-internet e-mail contributes an empty string to the key, matching rows stored
        // without an e-mail.
        if (!isNotInternetEmail(contact.getEmail())) {
          email = contact.getEmail().toLowerCase().trim();
        }
        MboRemote contactMbo = existingContacts.get(displayName + email);
        if (contactMbo == null) {
          try {
            contactMbo = addCompanyContact(compContactSet, company, companyId, contact);
            if (contactMbo != null) {
              // The first contact added to a company with no primary contact becomes its primary,
              // and its town, region, postal code, country and phone are copied over; ADDRESS1 is
              // left as is.
              if ((primaryContactId == null) || (primaryContactId.length() == 0)) {
                primaryContactId = contactMbo.getString("CONTACT");
                companyMbo.setValue("CONTACT", primaryContactId, 8L);
                setStringValue(companyMbo, "ADDRESS2", contact.getTown(), company);
                setStringValue(companyMbo, "ADDRESS3", contact.getStateRegion(), company);
                setStringValue(companyMbo, "ADDRESS4", contact.getPostalCode(), company);
                setStringValue(companyMbo, "ADDRESS5", contact.getCountry(), company);
                setStringValue(companyMbo, "PHONE", contact.getPhone(), company);
              }
            }
          } catch (Exception e) {
            String[] params = { company.getName(), contact.getEmail(), LoaderUtils.messageFromException(e) };
            _logger.error("add-contact-to-company", params);
          }
        } else {
          // An existing contact without a classification gets one from the item's category; other
          // fields are not changed.
          String classStructId = contactMbo.getString("CLASSSTRUCTUREID");
          if ((classStructId == null) || (classStructId.length() == 0)) {
            String classification = _classifcationMgr.getClassification(contact.getCategory(), "COMPANY", company,
                false, true);
            setStringValue(contactMbo, "CLASSSTRUCTUREID", classification, company);
          }
        }

      }
      compContactSet.save();
    } catch (Exception e) {
      _logger.exception(company.getPageId(), company.getName(), e);
    } finally {
      try {
        // cleanup runs even after a failure, and any error it raises is ignored.
        if (compContactSet != null) compContactSet.cleanup();
      } catch (Exception e) {
      }
    }
  }

  private CompMasterRemote lookupCompanyMaster(ItemBase company) {
    try {
      // The match is case-insensitive on the name within the loader's company set; when several
      // masters match, the first row is used.
      SqlFormat sqf = new SqlFormat("UPPER( NAME) =:1 and COMPANYSETID =:2");
      sqf.setObject(1, "COMPMASTER", "NAME", company.getName().toUpperCase());
      sqf.setObject(2, "COMPMASTER", "COMPANYSETID", getLoader().getCompanySetId());

      MXServer server = MXServer.getMXServer();
      MboSetRemote compMastSet = server.getMboSet("COMPMASTER", getLoader().getUserInfo());
      compMastSet.setWhere(sqf.format());
      compMastSet.reset();

      if (compMastSet.isEmpty()) return null;

      return (CompMasterRemote) compMastSet.getMbo(0);
    } catch (Exception e) {
      // Lookup failures are logged and treated as no master found.
      _logger.exception(company.getPageId(), company.getName(), e);
      return null;
    }
  }

  private MboRemote createCompanyFromMaster(ItemCompany company, CompMasterRemote compMasterMbo)
      throws RemoteException, MXException {
    // Requires getMboSet to have run: selecting the single organization row makes
    // createCompaniesForOrgs build a company for that organization.
    _orgSet.select(0);
    MboSetRemote newCompanySet = compMasterMbo.createCompaniesForOrgs(_orgSet);

    if ((newCompanySet != null) && !newCompanySet.isEmpty()) {
      MboRemote companyMbo = newCompanySet.getMbo(0);
      // The new key is stored on the item before saving, so later steps refer to the created
      // company.
      company.setUniqueId(companyMbo.getString("COMPANY"));
      newCompanySet.save();
      matchAndAddCompanyContacts(companyMbo, company);
      String[] params = { company.getName() };
      // The text is passed as the message itself rather than as a message key.
      _logger.message("Company {0} created from company master", params);
      return companyMbo;
    }
    return null;
  }

  private void updateContactEmail(MboRemote companyMbo, ItemCompany company) throws RemoteException, MXException {
    String contactRelation = "CONTACT";
    if (companyMbo.isBasedOn("COMPMASTER")) contactRelation = "COMPCONTACTMSTR";
    MboSetRemote compContactSet = companyMbo.getMboSet(contactRelation);
    String primaryContactId = companyMbo.getString("CONTACT");
    // Without a primary contact on the master there is nothing to update.
    if (primaryContactId.length() == 0) return;
    ItemCONTACT contact = null;
    Enumeration<ItemCONTACT> contacts = company.contacts();
    boolean match = false;
    while ( contacts.hasMoreElements() ) {
      contact = contacts.nextElement();
      // The item contact must match CONTACT exactly, including case.
      if (contact.getDisplayName().equals(primaryContactId)) {
        match = true;
        break;
      }
    }
    if (match == false) {
      return;
    }
    int count = compContactSet.count();
    // Every contact row whose CONTACT equals that display name gets the e-mail, provided it is an
    // internet address.
    for (int i = 0; i < count; i++) {
      MboRemote compContactMbo = compContactSet.getMbo(i);
      String contactId = compContactMbo.getString("CONTACT");
      if (contactId.equals(contact.getDisplayName()) && !isNotInternetEmail(contact.getEmail())) {
        setStringValue(compContactMbo, "EMAIL", contact.getEmail(), company);
      }
    }
  }

  /**
   * Finds a contact by e-mail, case-insensitively, within one organization and returns the first
   * matching row.
   */
  public static MboRemote lookupCompanyContact(String email, String orgId, UserInfo userInfo)
      throws RemoteException, MXException {
    MXServer server = MXServer.getMXServer();
    SqlFormat sqf = new SqlFormat("UPPER( EMAIL ) =:1 AND ORGID =:2 ");
    sqf.setObject(1, "COMPCONTACT", "EMAIL", email.toUpperCase());
    sqf.setObject(2, "COMPCONTACT", "ORGID", orgId);
    MboSetRemote compContactSet = server.getMboSet("COMPCONTACT", userInfo);
    compContactSet.setWhere(sqf.format());
    compContactSet.reset();
    return compContactSet.getMbo(0);
  }

  @Override
  protected String getMboKeyValue(MboRemote mbo) throws RemoteException, MXException {
    // Records of this loader are identified by their COMPANY value.
    return mbo.getString("COMPANY");
  }

}
