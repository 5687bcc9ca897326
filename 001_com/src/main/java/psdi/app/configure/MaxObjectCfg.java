package psdi.app.configure;

import com.ibm.tivoli.maximo.dbmanage.connection.MTStorageType;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.TreeMap;

import psdi.app.common.TaxUtility;
import psdi.configure.CommonShell;
import psdi.configure.Util;
import psdi.mbo.DBShortcut;
import psdi.mbo.MaximoDD;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.security.ConnectionKey;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.BitFlag;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * The branches throughout this class read isview, persistent, imported and changed on this row, so
 * those four values decide which related sets a method reads or writes.
 */
@SuppressWarnings("unchecked")
public class MaxObjectCfg extends Mbo implements MaxObjectCfgRemote
{
    static final long serialVersionUID = 5404601398844273085L;
    /**
     * Helper for SQL lookups, native catalog checks and metadata maps; it is null until init
     * copies it from the owning MaxObjectCfgSet, so any method that calls util before init fails.
     */
    Util util;
    /**
     * Copied from the owning set's flag of the same name in init; the constructor starts it at
     * false.
     */
    boolean gotForSameAs;
    /**
     * Becomes true in toBeSaved once a header value differs from the related MAXTABLECFG or
     * MAXVIEWCFG row; nothing shown here resets it, so after that the row keeps reporting itself
     * as needing a save and as modified.
     */
    private boolean saveNeededForSpecialRule;

    public MaxObjectCfg(MboSet ms)
        throws RemoteException
    {
        // The superclass constructor binds this row to its set; util cannot be fetched yet because
        // init has not run.
        super(ms);
        util = null;
        gotForSameAs = false;
    }

    public void init()
        throws MXException
    {
        super.init();
        // Every util call later in this method and in the rest of the class depends on this
        // assignment, so it has to come before the first rowFound or selectString call.
        util = ((MaxObjectCfgSet)((MboSet) this.getThisMboSet())).getUtil();
        if(((MaxObjectCfgSet)((MboSet) this.getThisMboSet())).gotForSameAs)
            gotForSameAs = true;
        try
        {
            // The change code is mapped onto viewchanged with the set's ADD, DELETE and CHANGE
            // constants: "I" gives ADD, "R" gives DELETE, null or "N" leaves viewchanged
            // untouched, and any other code gives CHANGE.
            String changed = getString("changed");
            if(changed.equals("I"))
            {
                setValue("viewchanged", ((MaxObjectCfgSet)((MboSet) this.getThisMboSet())).ADD, 11L);
            } else
            if(changed.equals("R"))
            {
                setValue("viewchanged", ((MaxObjectCfgSet)((MboSet) this.getThisMboSet())).DELETE, 11L);
            } else
            if(!isNull("changed") && !changed.equals("N"))
                setValue("viewchanged", ((MaxObjectCfgSet)((MboSet) this.getThisMboSet())).CHANGE, 11L);
            // Existing internal objects get flag 7L on their core definition fields; a row still
            // being added skips this even when internal is set.
            if(!toBeAdded() && getBoolean("internal"))
            {
                String internalCoreAttrs[] = {
                    "addrowstamp", "autoselect", "classname", "description", "extendsobject", "joinobject", "langcolumnname", "langtablename", "mainobject", "maxobjectid", 
                    "restoredata", "servicename", "siteorgtype", "storagepartition", "textsearchenabled", "uniquecolumnname", "viewfrom", "viewselect", "viewwhere", "contentattribute", 
                    "textdirection"
                };
                setFieldFlag(internalCoreAttrs, 7L, true);
            }
            // These bookkeeping fields get flag 7L on every row, new or existing, because this
            // runs outside any branch.
            String systemAttrs[] = {
                "changed", "viewchanged", "userdefined", "imported", "isaudittable", "internal", "islangtable", "restoredata"
            };
            setFieldFlag(systemAttrs, 7L, true);
            // Persistent tables get flag 128L on their storage fields; views and non-persistent
            // objects do not reach this line's branch.
            if(!getBoolean("isview") && getBoolean("persistent"))
            {
                setFieldFlag("storagepartition", 128L, true);
                setFieldFlag("storagetype", 128L, true);
                setFieldFlag("storagetypedesc", 128L, true);
            }
            // Everything from here to the storagetype lock applies only to rows already in the
            // database; a row that toBeAdded reports as new keeps the flags set above.
            if(!toBeAdded())
            {
                String identityAttrs[] = {
                    "objectname", "isview", "persistent", "extendsobject", "joinobject", "entityname"
                };
                setFieldFlag(identityAttrs, 7L, true);
                String tableSettingAttrs[] = {
                    "addrowstamp", "eaudittbname", "eauditenabled", "isaudittable", "storagepartition", "textsearchenabled", "restoredata", "langtablename", "langcolumnname", "uniquecolumnname", 
                    "islangtable", "altixname", "trigroot", "contentattribute"
                };
                String viewDefinitionAttrs[] = {
                    "viewselect", "viewwhere", "viewfrom", "autoselect", "joinobject"
                };
                // An imported object that is not a pending insert gets flag 7L on all table and
                // view definition fields, and only afterwards is flag 7L cleared on eauditenabled,
                // so audit enabling stays open even though tableSettingAttrs contains it; swapping
                // these two steps would leave it flagged.
                if(!toBeAdded() && getBoolean("imported") && !changed.equals("I"))
                {
                    setFieldFlag(tableSettingAttrs, 7L, true);
                    setFieldFlag(viewDefinitionAttrs, 7L, true);
                    setFieldFlag("storagepartition", 7L, true);
                    setFieldFlag("storagetype", 7L, true);
                    setFieldFlag("storagetypedesc", 7L, true);
                    setFieldFlag("eauditenabled", 7L, false);
                }
                // Only user-defined objects keep siteorgtype free of flag 7L.
                if(!getBoolean("userdefined"))
                    setFieldFlag("siteorgtype", 7L, true);
                if(getBoolean("persistent"))
                {
                    // A persistent view cannot carry table-only settings, so the audit, rowstamp,
                    // text search, language and restore switches are forced false before the view
                    // definition is read.
                    if(getBoolean("isview"))
                    {
                        setValue("isaudittable", false, 11L);
                        setValue("addrowstamp", false, 11L);
                        setValue("textsearchenabled", false, 11L);
                        setValue("islangtable", false, 11L);
                        setValue("restoredata", false, 11L);
                        setFieldFlag("storagetype", 7L, true);
                        setFieldFlag("storagetypedesc", 7L, true);
                        setFieldFlag(tableSettingAttrs, 7L, true);
                        // getMaxView(true) returns the first MAXVIEWCFG row or null; when no row
                        // exists the header keeps whatever view text it already had.
                        MboRemote maxView = getMaxView(true);
                        if(maxView != null)
                        {
                            setValue("autoselect", maxView.getBoolean("autoselect"), 11L);
                            setValue("viewselect", maxView.getString("viewselect"), 11L);
                            setValue("viewwhere", maxView.getString("viewwhere"), 11L);
                            setValue("viewfrom", maxView.getString("viewfrom"), 11L);
                        }
                        // The join object is not stored on MAXVIEWCFG, so it is derived on each
                        // load from the view's column rows by getJoinObject.
                        setValue("joinobject", getJoinObject(), 11L);
                        // With autoselect on, the select list and from clause are produced rather
                        // than typed, so both get flag 7L; viewwhere stays open.
                        if(getBoolean("autoselect"))
                        {
                            setFieldFlag("viewselect", 7L, true);
                            setFieldFlag("viewfrom", 7L, true);
                        }
                        // An imported view gets flag 7L on its descriptive and storage fields as
                        // well, since its definition came from the native catalog.
                        if(getBoolean("imported"))
                        {
                            setFieldFlag(viewDefinitionAttrs, 7L, true);
                            setFieldFlag(tableSettingAttrs, 7L, true);
                            String importedViewAttrs[] = {
                                "servicename", "description", "classname", "mainobject", "storagepartition", "storagetype", "storagetypedesc", "siteorgtype", "esigfilter"
                            };
                            setFieldFlag(importedViewAttrs, 7L, true);
                        }
                    } else
                    {
                        // A persistent table has no view definition: autoselect is forced false,
                        // the view fields get flag 7L and trigroot gets flag 128L.
                        setValue("autoselect", false, 11L);
                        setFieldFlag(viewDefinitionAttrs, 7L, true);
                        setFieldFlag("trigroot", 128L, true);
                        MboRemote maxTable = getMaxTable(true);
                        if(maxTable != null)
                        {
                            // initTableValues copies the MAXTABLECFG row into the header first, so
                            // the isaudittable and islangtable checks that follow see the stored
                            // table settings, not the header defaults.
                            initTableValues(maxTable);
                            // Audit and language tables are generated companions: their table
                            // settings and descriptive fields get flag 7L, then storagepartition
                            // alone is cleared of flag 7L so its partition can still be edited.
                            if(getBoolean("isaudittable") || getBoolean("islangtable"))
                            {
                                setFieldFlag(tableSettingAttrs, 7L, true);
                                String auditOrLangTableAttrs[] = {
                                    "servicename", "description", "classname", "mainobject", "siteorgtype", "esigfilter", "textdirection", "storagetype"
                                };
                                setFieldFlag(auditOrLangTableAttrs, 7L, true);
                                setFieldFlag("storagepartition", 7L, false);
                            }
                        }
                        // Imported tables on util.dbIn equal to Util.dbDB2 get flag 7L on
                        // textsearchenabled.
                        if(getBoolean("imported") && util.dbIn == Util.dbDB2)
                            setFieldFlag("textsearchenabled", 7L, true);
                    }
                    // With audit disabled, the audit table name and filter get flag 7L; with audit
                    // enabled they are cleared of flag 7L only when eauditenabled itself is not
                    // read-only, so a row whose eauditenabled is locked keeps them as they were.
                    if(!getBoolean("eauditenabled"))
                    {
                        setFieldFlag("eaudittbname", 7L, true);
                        setFieldFlag("eauditfilter", 7L, true);
                    } else
                    if(!getMboValue("eauditenabled").isReadOnly())
                    {
                        setFieldFlag("eaudittbname", 7L, false);
                        setFieldFlag("eauditfilter", 7L, false);
                    }
                    // Only a user-defined object whose change code is still "I" keeps addrowstamp,
                    // uniquecolumnname and contentattribute open; any other row gets flag 7L on
                    // them, and on langcolumnname when it already has a value.
                    if(!getBoolean("userdefined") || !getString("changed").equals("I"))
                    {
                        setFieldFlag("addrowstamp", 7L, true);
                        setFieldFlag("uniquecolumnname", 7L, true);
                        setFieldFlag("contentattribute", 7L, true);
                        if(!isNull("langcolumnname"))
                            setFieldFlag("langcolumnname", 7L, true);
                    }
                } else
                {
                    // Non-persistent objects have neither table nor view storage, so every
                    // table-only switch is forced false and all table and view fields get flag 7L.
                    setValue("isaudittable", false, 11L);
                    setValue("islangtable", false, 11L);
                    setValue("addrowstamp", false, 11L);
                    setValue("textsearchenabled", false, 11L);
                    setValue("autoselect", false, 11L);
                    setValue("restoredata", false, 11L);
                    setFieldFlag("storagetype", 7L, true);
                    setFieldFlag("storagetypedesc", 7L, true);
                    String nonPersistentTableAttrs[] = {
                        "addrowstamp", "eaudittbname", "isaudittable", "storagepartition", "storagetype", "storagetypedesc", "textsearchenabled", "restoredata", "langtablename", "langcolumnname", 
                        "uniquecolumnname", "islangtable", "eauditenabled", "eauditfilter", "esigfilter", "altixname", "trigroot", "contentattribute"
                    };
                    setFieldFlag(nonPersistentTableAttrs, 7L, true);
                    String nonPersistentViewAttrs[] = {
                        "viewselect", "viewwhere", "viewfrom", "autoselect", "joinobject"
                    };
                    setFieldFlag(nonPersistentViewAttrs, 7L, true);
                }
                // Text search can only be switched on when the SEARCHTYPE domain has a TEXT value;
                // with no such row the field gets flag 7L.
                if(!util.rowFound("select 1 from alndomain where domainid = 'SEARCHTYPE' and value = 'TEXT'"))
                    setFieldFlag("textsearchenabled", 7L, true);
                // Storage type is fixed once the change code is no longer "I".
                if(!getString("changed").equals("I"))
                {
                    setFieldFlag("storagetype", 7L, true);
                    setFieldFlag("storagetypedesc", 7L, true);
                }
            }
            // trigroot stays open only for a persistent table that is new or still pending insert;
            // every other row, views included, gets flag 7L on it.
            if(!getBoolean("isview") && getBoolean("persistent") && (toBeAdded() || changed.equals("I")))
                setFieldFlag("trigroot", 7L, false);
            else
                setFieldFlag("trigroot", 7L, true);
            // When no native table named objectname exists but a native view of that name does,
            // flag 128L is cleared on storagepartition, undoing the flag set above for persistent
            // tables.
            boolean onlyNativeView = false;
            if(!((ConfigureService)getMboServer()).nativeTableExists(getString("objectname")))
                onlyNativeView = ((ConfigureService)getMboServer()).nativeViewExists(getString("objectname"));
            if(onlyNativeView)
                setFieldFlag("storagepartition", 128L, false);
        }
        catch(Exception e) { }
    }

    public void add()
        throws MXException, RemoteException
    {
        // A new row starts as a pending insert ("I") of a persistent, user-defined, non-internal
        // table with rowstamp and autoselect on and the other switches off; setupTableOrView later
        // adjusts this when the user names a native view or table.
        setValue("changed", "I", 11L);
        setValue("classname", "psdi.mbo.custapp.CustomMboSet", 11L);
        setValue("servicename", "CUSTAPP", 11L);
        // siteorgtype takes the external value that the translator maps to the internal SYSTEM
        // value, so a translated domain still gets the right default.
        setValue("siteorgtype", getTranslator().toExternalDefaultValue("SITEORGTYPE", "SYSTEM", this), 11L);
        setValue("userdefined", true, 11L);
        setValue("persistent", true, 11L);
        setValue("internal", false, 11L);
        setValue("isview", false, 11L);
        setValue("imported", false, 11L);
        setValue("eauditenabled", false, 11L);
        setValue("mainobject", false, 11L);
        setValue("addrowstamp", true, 11L);
        setValue("autoselect", true, 11L);
        setValue("isaudittable", false, 11L);
        setValue("islangtable", false, 11L);
        setValue("textsearchenabled", false, 11L);
        setValue("restoredata", false, 11L);
        ConfigureService configserv = (ConfigureService)getMboServer();
        // The partition default comes from the configure service when it supplies one; otherwise
        // the MAXINSTTABLEPART system variable is used if non-empty, and with neither the field is
        // left as it is.
        String s = configserv.getDefaultStoragePartition();
        if(s != null)
            setValue("storagepartition", s, 11L);
        else
        if((s = getMboServer().getMaxVar().getString("MAXINSTTABLEPART", null)) != null && !s.equals(""))
            setValue("storagepartition", s, 11L);
        // A new table starts with storage type 0 and the description read from the STORAGETYPE
        // numeric domain; a lookup failure is raised as a major system error rather than leaving
        // the description blank.
        setValue("storagetype", 0, 11L);
        try
        {
            setValue("storagetypedesc", util.selectString("select description from numericdomain where domainid = 'STORAGETYPE' and value = 0"), 11L);
        }
        catch(Exception exception)
        {
            throw new MXSystemException("system", "major", exception);
        }
        setFieldFlag("storagetype", 128L, true);
        setFieldFlag("storagetypedesc", 128L, true);
        // viewchanged is set to the set's ADD constant directly, matching what init and setChanged
        // derive from change code "I".
        setValue("viewchanged", ((MaxObjectCfgSet)((MboSet) this.getThisMboSet())).ADD, 11L);
        String systemAttrs[] = {
            "changed", "viewchanged", "userdefined", "imported", "isaudittable", "internal", "islangtable", "restoredata"
        };
        setFieldFlag(systemAttrs, 7L, true);
        // These table fields are cleared of flag 7L so a new table can be edited, and trigroot,
        // which is in the list, gets flag 7L again right after; reversing those two steps would
        // leave trigroot open.
        String editableTableAttrs[] = {
            "addrowstamp", "eaudittbname", "storagepartition", "textsearchenabled", "altixname", "trigroot"
        };
        setFieldFlag(editableTableAttrs, 7L, false);
        setFieldFlag("trigroot", 7L, true);
        String viewDefinitionAttrs[] = {
            "viewselect", "viewwhere", "viewfrom", "autoselect"
        };
        // A new row starts as a table, so the view definition fields get flag 7L until
        // setupTableOrView switches the row to a view.
        setFieldFlag(viewDefinitionAttrs, 7L, true);
        try
        {
            // If the SEARCHTYPE domain has no TEXT value, or the lookup itself fails, text search
            // gets flag 7L.
            if(!util.rowFound("select 1 from alndomain where domainid = 'SEARCHTYPE' and value = 'TEXT'"))
                setFieldFlag("textsearchenabled", 7L, true);
        }
        catch(Exception exception)
        {
            setFieldFlag("textsearchenabled", 7L, true);
        }
    }

    /**
     * When a row is copied, these fields are left out: objectname, classname, eaudittbname,
     * langtablename, islangtable, isaudittable and entityname, compared case-insensitively.
     * updateEAuditMeta and updateLangMeta depend on this, since they copy this row and then set
     * those fields for the companion object themselves.
     */
    protected boolean skipCopyField(MboValueInfo mvi)
        throws RemoteException, MXException
    {
        if(mvi.getName().equalsIgnoreCase("OBJECTNAME"))
            return true;
        if(mvi.getName().equalsIgnoreCase("CLASSNAME"))
            return true;
        if(mvi.getName().equalsIgnoreCase("EAUDITTBNAME"))
            return true;
        if(mvi.getName().equalsIgnoreCase("LANGTABLENAME"))
            return true;
        if(mvi.getName().equalsIgnoreCase("ISLANGTABLE"))
            return true;
        if(mvi.getName().equalsIgnoreCase("ISAUDITTABLE"))
            return true;
        return mvi.getName().equalsIgnoreCase("ENTITYNAME");
    }

    /**
     * A row counts as needing a save when the superclass says so or when the header differs from
     * its MAXTABLECFG or MAXVIEWCFG row. The comparison runs only while saveNeededForSpecialRule
     * is false, and its result is cached there; any exception in the comparison is swallowed and
     * the cached flag is returned unchanged.
     */
    public boolean toBeSaved()
        throws RemoteException
    {
        if(!toBeAdded() || !toBeDeleted())
        {
            if(super.toBeSaved())
                return true;
            try
            {
                if(!saveNeededForSpecialRule)
                {
                    MboRemote configRow = null;
                    if(getBoolean("isview"))
                    {
                        configRow = getMaxView(true);
                        // For views the four definition values are compared after trimming, so a
                        // value that differs from the view row only by leading or trailing spaces
                        // does not count as a change.
                        if(!getString("autoselect").trim().equals(configRow.getString("autoselect").trim()) || !getString("viewselect").trim().equals(configRow.getString("viewselect").trim()) || !getString("viewfrom").trim().equals(configRow.getString("viewfrom").trim()) || !getString("viewwhere").trim().equals(configRow.getString("viewwhere").trim()))
                            saveNeededForSpecialRule = true;
                    } else
                    {
                        configRow = getMaxTable(true);
                        // For tables each stored table setting is compared exactly; for example,
                        // addrowstamp true on the header against false on the MAXTABLECFG row
                        // makes the row need a save even if no header field was touched in this
                        // session.
                        if(getBoolean("addrowstamp") != configRow.getBoolean("addrowstamp") || !getString("eaudittbname").equals(configRow.getString("eaudittbname")) || getBoolean("isaudittable") != configRow.getBoolean("isaudittable") || !getString("altixname").equals(configRow.getString("altixname")) || !getString("trigroot").equals(configRow.getString("trigroot")) || !getString("restoredata").equals(configRow.getString("restoredata")) || !getString("storagepartition").equals(configRow.getString("storagepartition")) || getBoolean("textsearchenabled") != configRow.getBoolean("textsearchenabled") || !getString("langtablename").equals(configRow.getString("langtablename")) || !getString("langcolumnname").equals(configRow.getString("langcolumnname")) || !getString("uniquecolumnname").equals(configRow.getString("uniquecolumnname")) || !getString("contentattribute").equals(configRow.getString("contentattribute")) || getBoolean("islangtable") != configRow.getBoolean("islangtable"))
                            saveNeededForSpecialRule = true;
                    }
                }
            }
            catch(Exception exception) { }
            return saveNeededForSpecialRule;
        } else
        {
            return super.toBeSaved();
        }
    }

    public boolean isModified()
    {
        // Folding in saveNeededForSpecialRule makes a row whose header and table row drifted apart
        // report itself as modified too.
        return super.isModified() || saveNeededForSpecialRule;
    }

    public void setQuickUpdate(boolean value)
    {
        // quickUpdate changes three things: appValidate skips propagating audit and language names
        // to attributes and skips updateEAuditMeta and updateLangMeta, and setChanged uses the
        // quick path based only on attribute change codes.
        quickUpdate = value;
    }

    public void clearNonEssentialRelatedSets()
        throws MXException, RemoteException
    {
        // Only a top-level row (one with no owner) trims its related sets; a row reached through a
        // relation returns at once.
        if(getOwner() != null)
            return;
        // Keys of related sets holding MAXOBJECTCFG rows are gathered first and cleared
        // afterwards, so the map of related sets is not changed while it is being iterated; these
        // include the $audittable, $langtable and $sameastest lookups created by this class.
        HashSet hashset = new HashSet();
        for(Iterator iterator = getRelatedSets().keySet().iterator(); iterator.hasNext();)
        {
            String key = (String)iterator.next();
            MboSetRemote mboset = (MboSetRemote)getRelatedSets().get(key);
            String childObjName = mboset.getName();
            if(childObjName.equals("MAXOBJECTCFG"))
                hashset.add(key);
        }

        clearRelatedSets(hashset);
        // Only an attribute set that was already built is visited, so this never forces
        // MAXATTRIBUTECFG to load; each attribute then trims its own related sets.
        MboSetRemote attrSet = getInstanciatedMboSet("MAXATTRIBUTECFG");
        if(attrSet != null)
        {
            MboRemote attrCfg = null;
            for(int xx = 0; (attrCfg = attrSet.getMbo(xx)) != null; xx++)
                ((MaxAttributeCfg)attrCfg).clearNonEssentialRelatedSets();

        }
    }

    public void appValidate()
        throws MXException, RemoteException
    {
        // No object definition can be validated while the CONFIGURING system variable is set.
        if(getMboServer().getMaxVar().getBoolean("CONFIGURING", null))
            throw new MXApplicationException("configure", "ConfigInProcess");
        super.appValidate();
        // When util.dbIn equals Util.dbOra, a text-searchable object must name its language
        // column.
        if(getBoolean("textsearchenabled") && util.dbIn == Util.dbOra && isNull("langcolumnname"))
            throw new MXApplicationException("configure", "langColRequiredForTextSearch");
        // A user-defined, non-imported view must extend an object; a table never keeps an
        // extendsobject value, which is cleared here.
        if(getBoolean("isview"))
        {
            if(isNull("extendsobject") && getBoolean("userdefined") && !getBoolean("imported"))
                throw new MXApplicationException("configure", "NoExtendsObj");
        } else
        if(!isNull("extendsobject"))
            setValueNull("extendsobject", 11L);
        // A table with audit enabled must name its audit table; the object name is passed into the
        // message.
        if(getBoolean("eauditenabled") && !getBoolean("isview") && isNull("eaudittbname"))
        {
            Object params[] = {
                getString("objectname")
            };
            throw new MXApplicationException("configure", "NoEauditTbname", params);
        }
        if(getBoolean("persistent"))
        {
            // A persistent object must have an entity name, and that value is checked with flag
            // 10L unless this row carries the MEA flag and is named MXOUT_INTER_TRANS; a
            // non-persistent object has its entity name cleared.
            if(isNull("entityname"))
                throw new MXApplicationException("configure", "NoEntity");
            if(!getMeaFlag() || !getString("objectname").equals("MXOUT_INTER_TRANS"))
                getMboValue("entityname").validate(10L);
        } else
        if(!isNull("entityname"))
            setValueNull("entityname", 11L);
        // Only a view without autoselect needs hand-written select and from clauses, and both are
        // then mandatory; in every other case they are cleared so no stale text is stored.
        if(getBoolean("isview") && !getBoolean("autoselect"))
        {
            if(isNull("viewselect"))
                throw new MXApplicationException("configure", "NoViewSelect");
            if(isNull("viewfrom"))
                throw new MXApplicationException("configure", "NoViewFrom");
        } else
        {
            if(!isNull("viewselect"))
                setValueNull("viewselect", 11L);
            if(!isNull("viewfrom"))
                setValueNull("viewfrom", 11L);
        }
        // A newly imported table must not already define a ROWSTAMP attribute.
        if(getBoolean("imported") && getString("changed").equals("I") && !getBoolean("isview"))
        {
            MboSetRemote mboset = getMboSet("MAXATTRIBUTECFG");
            if(((MaxAttributeCfgSet)mboset).attributeExists("ROWSTAMP") != null)
            {
                Object params[] = {
                    ((Mbo)mboset.getMbo()).getMboValue("attributename").getColumnTitle(), "ROWSTAMP"
                };
                throw new MXApplicationException("system", "notvalid", params);
            }
        }
        // A persistent table that adds a rowstamp needs a trigger root; the error names the
        // trigroot column title and the object.
        if(!getBoolean("isview") && getBoolean("persistent") && isNull("trigroot") && getBoolean("addrowstamp"))
        {
            Object params[] = {
                getMboValue("trigroot").getColumnTitle(), getString("objectname")
            };
            throw new MXApplicationException("system", "null", params);
        }
        // Header values are pushed into the view or table configuration row here, after the checks
        // above have passed and before the attribute set is validated.
        if(getBoolean("persistent"))
            if(getBoolean("isview"))
                setViewValues(getMaxView(true));
            else
                setTableValues(getMaxTable(true));
        // The attribute set is used as already loaded, and is loaded on demand only when the
        // language table, language column or audit table name changed, because those changes have
        // to reach every attribute.
        MboSetRemote attrSet = getInstanciatedMboSet("MAXATTRIBUTECFG");
        if(attrSet == null && (isModified("langtablename") || isModified("langcolumnname") || isModified("eaudittbname")))
            attrSet = getMboSet("MAXATTRIBUTECFG");
        if(attrSet != null && attrSet.hasQbe())
            ((MaxAttributeCfgSet)attrSet).resetForObjectValidation();
        // Unique column rules apply to main objects and to objects with a long-description owner
        // attribute: a user-defined persistent table (not a view, not an audit or language table,
        // no MEA flag) that is a pending insert must name a unique column, and any such object not
        // marked "R" must have an attribute for the unique column it names.
        if(getBoolean("mainobject") || attrSet != null && ((MaxAttributeCfgSet)attrSet).LDOwnerExists())
        {
            if(getString("changed").equals("I") && getBoolean("userdefined") && isNull("uniquecolumnname") && getBoolean("persistent") && !getBoolean("isview") && !getBoolean("isaudittable") && !getBoolean("islangtable") && !getMeaFlag())
            {
                Object params[] = {
                    getMboValue("uniquecolumnname").getColumnTitle(), getString("objectname")
                };
                throw new MXApplicationException("system", "null", params);
            }
            if(!getString("changed").equals("R") && getBoolean("userdefined") && !isNull("uniquecolumnname") && getBoolean("persistent") && !getBoolean("isview") && !getBoolean("isaudittable") && !getBoolean("islangtable") && !getMeaFlag())
            {
                String uniqueColName = getString("uniquecolumnname");
                if(attrSet == null || ((MaxAttributeCfgSet)attrSet).attributeExists(uniqueColName) == null)
                {
                    Object params[] = {
                        getMboValue("uniquecolumnname").getColumnTitle(), uniqueColName
                    };
                    throw new MXApplicationException("configure", "missinguniquecolattr", params);
                }
            }
        }
        // On an existing table whose audit table, language table or language column name changed,
        // each attribute is updated in one pass: persistent attributes on the same entity get the
        // new names, the language column is checked, and the unique column gets a sequence name if
        // it has none.
        if(!toBeAdded() && !quickUpdate && !getBoolean("isview") && (getMboValue("eaudittbname").isModified() || getMboValue("langtablename").isModified() || getMboValue("langcolumnname").isModified()) && attrSet != null)
        {
            String uniqueColName = null;
            if(!isNull("uniquecolumnname"))
                uniqueColName = getString("uniquecolumnname");
            int xx = 0;
            MboRemote attr = null;
            boolean foundLangCol = false;
            String langColName = null;
            if(!isNull("langcolumnname"))
                langColName = getString("langcolumnname");
            for(; (attr = attrSet.getMbo(xx)) != null; xx++)
            {
                if(attr.getBoolean("persistent") && attr.getString("entityname").equals(getString("entityname")))
                {
                    attr.setValue("eaudittbname", getString("eaudittbname"), 11L);
                    attr.setValue("langtablename", getString("langtablename"), 11L);
                }
                if(langColName != null && !attr.isNull("columnname") && langColName.equals(attr.getString("columnname")))
                {
                    // The language column must be UPPER with length 4; any other type or length
                    // stops validation.
                    if(!attr.getString("maxtype").equals("UPPER") || attr.getInt("length") != 4)
                        throw new MXApplicationException("configure", "LangColProblem");
                    foundLangCol = true;
                }
                if(uniqueColName != null && !attr.isNull("columnname") && uniqueColName.equals(attr.getString("columnname")) && attr.isNull("sequencename"))
                {
                    // The sequence name is the unique column name plus "SEQ"; when that would
                    // exceed ConfigureService.MAX_NAME_LENGTH, the name is cut to three characters
                    // short of the limit first, so the result fits exactly, and getValidName can
                    // still alter it or return null, in which case no sequence is set.
                    String root = uniqueColName;
                    if(root.length() + 3 > ConfigureService.MAX_NAME_LENGTH)
                        root = root.substring(0, ConfigureService.MAX_NAME_LENGTH - 3);
                    String sequencename = ((MaxAttributeCfgSet)attrSet).getValidName(root + "SEQ", false);
                    if(sequencename != null)
                        attr.setValue("sequencename", sequencename, 2L);
                }
            }

            // If no attribute maps to the named language column, the attribute set adds one for
            // it.
            if(!foundLangCol && langColName != null && !langColName.equals(""))
                ((MaxAttributeCfgSetRemote)attrSet).addLanguageColumn(langColName);
        }
        // Audit and language companions are only managed from the base object, never from an audit
        // or language table itself, and never during a quick update.
        if(!quickUpdate && !getBoolean("isaudittable"))
            updateEAuditMeta();
        if(!quickUpdate && !getBoolean("islangtable"))
            updateLangMeta();
        // Rows already marked "R" keep their change code; for other rows the attributes are
        // validated, a language table's text search switch is matched to its attributes, and
        // setChanged then recomputes the change code and viewchanged.
        if(!getString("changed").equals("R"))
        {
            if(attrSet != null)
                attrSet.validate();
            if(getBoolean("islangtable") && !toBeAdded())
                adjustTextSearchForLangTable(attrSet, getMaxTable(true));
            setChanged();
        }
    }

    public void canDelete()
        throws MXException, RemoteException
    {
        // Only user-defined objects can be deleted, and not twice: a row already marked "R" is
        // rejected.
        if(!getBoolean("userdefined"))
            throw new MXApplicationException("configure", "notUserDefined");
        if(getString("changed").equals("R"))
            throw new MXApplicationException("configure", "alreadyMarkedForDeletion");
        // An audit or language table cannot be deleted while another object's table row still
        // names it; getReferringObject finds that object.
        if(getBoolean("isaudittable"))
        {
            String refObject = getReferringObject();
            if(refObject != null)
            {
                Object params[] = {
                    refObject
                };
                throw new MXApplicationException("configure", "cannotDeleteActiveAuditTable", params);
            }
        }
        if(getBoolean("islangtable"))
        {
            String refObject = getReferringObject();
            if(refObject != null)
            {
                Object params[] = {
                    refObject
                };
                throw new MXApplicationException("configure", "cannotDeleteActiveLangTable", params);
            }
        }
        // Rows already in the database face two more checks: with multi-tenancy enabled only
        // extension tables may be deleted, and an extension table still in use by its base object
        // cannot be.
        if(!getString("changed").equals("I"))
        {
            MaximoDD maximoDD = MXServer.getMXServer().getMaximoDD();
            if(MXServer.isMTEnabled() && !maximoDD.isExtTable(getString("entityname")))
                throw new MXApplicationException("mt","cannotDeleteObjectMT");
            ConfigureService cfgserv = (ConfigureService)getMboServer();
            if(cfgserv.isActiveExtTable(getString("objectname")))
            {
                Object params[] = {
                    maximoDD.getBaseObjectName(getString("entityname"))
                };
                throw new MXApplicationException("configure", "extensionTableInUse", params);
            }
        }
    }

    /**
     * Returns the name of an object whose MAXTABLECFG row points to this table as its audit table
     * (eaudittbname) or language table (langtablename), or null when this row is neither kind.
     * Lookup errors are swallowed, so a failure reads as "no referring object".
     */
    private String getReferringObject()
        throws MXException, RemoteException
    {
        String objectname = null;
        if(!getBoolean("isaudittable") && !getBoolean("islangtable"))
            return objectname;
        String matchAttr = "eaudittbname";
        if(getBoolean("islangtable"))
            matchAttr = "langtablename";
        // Only the column name, chosen from two fixed values, is concatenated into the query; the
        // table name is bound as parameter :1.
        SqlFormat sqf = new SqlFormat(getUserInfo(), "select objectname from maxobjectcfg where entityname in  (select tablename from maxtablecfg where " + matchAttr + " = :1)");
        sqf.setObject(1, "MAXTABLECFG", matchAttr.toUpperCase(), getString("entityname"));
        try
        {
            objectname = util.selectString(sqf.format());
        }
        catch(Exception exception) { }
        return objectname;
    }

    public void delete(long accessModifier)
        throws MXException, RemoteException
    {
        // With flag 1024L the row really is deleted together with its table, view, attribute and
        // index configuration rows, and MAXDOMVALCOND rows are deleted with flag 2L; this path
        // returns before checkMethodAccess, so the access check is not made.
        if(new BitFlag(accessModifier).isFlagSet(1024L))
        {
            super.delete(2L);
            getMboSet("MAXTABLECFG").deleteAll(1024L);
            getMboSet("MAXVIEWCFG").deleteAll(1024L);
            getMboSet("MAXATTRIBUTECFG").deleteAll(1024L);
            getMboSet("MAXSYSINDEXES").deleteAll(1024L);
            getMboSet("MAXDOMVALCOND").deleteAll(2L);
            return;
        }
        checkMethodAccess("delete", accessModifier);
        // A normal delete only marks the row "R" and clears its audit and language table names and
        // audit switch, so the change is carried out later by whatever acts on the change codes.
        setValue("changed", "R", 11L);
        setValue("viewchanged", ((MaxObjectCfgSet)((MboSet) this.getThisMboSet())).DELETE, 11L);
        setValueNull("eaudittbname", 11L);
        setValueNull("langtablename", 11L);
        setValue("eauditenabled", false, 11L);
        MboSetRemote attrSet = getMboSet("MAXATTRIBUTECFG");
        // A query-by-example filter on the attribute set is removed first, so every attribute gets
        // marked "R", not only those matching the filter.
        if(attrSet != null && attrSet.hasQbe())
        {
            attrSet.resetQbe();
            attrSet.reset();
        }
        int xx = 0;
        MboRemote attr = null;
        // The loop re-reads getMbo(xx) after incrementing, so it ends at the first index with no
        // row.
        for(attr = attrSet.getMbo(xx); attr != null; attr = attrSet.getMbo(xx))
        {
            attr.setValue("changed", "R", 11L);
            xx++;
        }

        // Indexes and each index's key rows are marked "D", after the same query-by-example reset,
        // so filtered rows are not missed.
        MboSetRemote inds = getMboSet("MAXSYSINDEXES");
        if(inds != null && inds.hasQbe())
        {
            inds.resetQbe();
            inds.reset();
        }
        xx = 0;
        for(MboRemote ind = inds.getMbo(xx); ind != null; ind = inds.getMbo(xx))
        {
            ind.setValue("changed", "D", 11L);
            MboSetRemote keys = ind.getMboSet("MAXSYSKEYS");
            if(keys != null && keys.hasQbe())
            {
                keys.resetQbe();
                keys.reset();
            }
            int xx2 = 0;
            for(MboRemote key = keys.getMbo(xx2); key != null; key = keys.getMbo(xx2))
            {
                key.setValue("changed", "D", 11L);
                xx2++;
            }

            xx++;
        }

        // Each view column row of the object's MAXVIEWCFG rows is marked "R"; no query-by-example
        // reset is done on these sets.
        MboSetRemote viewSet = getMboSet("MAXVIEWCFG");
        for(int xx3 = 0; (attr = viewSet.getMbo(xx3)) != null; xx3++)
        {
            MboSetRemote viewColSet = attr.getMboSet("MAXVIEWCOLUMNCFG");
            int xx4 = 0;
            for(MboRemote vc = viewColSet.getMbo(xx4); vc != null; vc = viewColSet.getMbo(xx4))
            {
                vc.setValue("changed", "R", 11L);
                xx4++;
            }

        }

        // A base table that names this object's entity as its extension table has that link
        // cleared; only the first such row is changed.
        MboSetRemote baseTableSet = getMboSet("$BASETABLE", "MAXTABLECFG", "exttablename = :entityname");
        if(!baseTableSet.isEmpty())
        {
            MboRemote baseTable = baseTableSet.getMbo(0);
            baseTable.setValueNull("exttablename", 11L);
        }
    }

    public void canUndelete()
        throws MXException, RemoteException
    {
        // Undelete is allowed for a row marked "R" or one the framework will delete; anything else
        // is rejected as not authorized.
        if(!getString("changed").equals("R") && !toBeDeleted())
            throw new MXApplicationException("access", "notauthorized");
        else
            return;
    }

    public void undelete()
        throws MXException, RemoteException
    {
        // A row deleted through the framework is restored by the superclass, and its MAXDOMVALCOND
        // rows are restored with it.
        if(toBeDeleted())
        {
            super.undelete();
            getMboSet("MAXDOMVALCOND").undeleteAll();
            return;
        }
        MboRemote attr = null;
        MboSetRemote attrSet = getMboSet("MAXATTRIBUTECFG");
        int xx = 0;
        // Each attribute is first reset to "N" and then has setChanged recompute its own code, so
        // attributes that differ from stored metadata come back with their real change code.
        for(attr = attrSet.getMbo(xx); attr != null; attr = attrSet.getMbo(xx))
        {
            attr.setValue("changed", "N", 11L);
            ((MaxAttributeCfg)attr).setChanged();
            xx++;
        }

        // The object is reset the same way before indexes and view columns are handled, because
        // the view column loop below copies this recomputed code.
        setValue("changed", "N", 11L);
        setChanged();
        MboSetRemote inds = getMboSet("MAXSYSINDEXES");
        xx = 0;
        for(MboRemote ind = inds.getMbo(xx); ind != null; ind = inds.getMbo(xx))
        {
            // An index that still exists natively is restored as "N"; one that does not is marked
            // "Y", and its key rows get the same code as the index.
            boolean ixExists = ((MaxSysIndexesRemote)ind).nativeIndexExists();
            if(ixExists)
                ind.setValue("changed", "N", 11L);
            else
                ind.setValue("changed", "Y", 11L);
            MboSetRemote keys = ind.getMboSet("MAXSYSKEYS");
            int xx2 = 0;
            for(MboRemote key = keys.getMbo(xx2); key != null; key = keys.getMbo(xx2))
            {
                if(ixExists)
                    key.setValue("changed", "N", 11L);
                else
                    key.setValue("changed", "Y", 11L);
                xx2++;
            }

            xx++;
        }

        MboSetRemote viewSet = getMboSet("MAXVIEWCFG");
        for(int xx3 = 0; (attr = viewSet.getMbo(xx3)) != null; xx3++)
        {
            MboSetRemote viewColSet = attr.getMboSet("MAXVIEWCOLUMNCFG");
            int xx4 = 0;
            for(MboRemote vc = viewColSet.getMbo(xx4); vc != null; vc = viewColSet.getMbo(xx4))
            {
                // View columns take the object's change code as recomputed by setChanged just
                // above.
                vc.setValue("changed", getString("changed"), 11L);
                xx4++;
            }

        }

    }

    /**
     * Recomputes the change code by comparing this definition with stored metadata and maps it
     * onto viewchanged. A row marked "R" only has viewchanged set to DELETE. Application errors
     * pass through unchanged; any other exception is logged and replaced by the ErrorChanged
     * message.
     */
    public void setChanged()
        throws MXException, RemoteException
    {
        String newChanged = null;
        if(getString("changed").equals("R"))
        {
            setValue("viewchanged", ((MaxObjectCfgSet)((MboSet) this.getThisMboSet())).DELETE, 11L);
            return;
        }
        try
        {
            if(quickUpdate)
            {
                // The quick path builds a map of attributename to each attribute's change code and
                // lets util decide from that, the entity name, isview, persistent and the current
                // code, without building full metadata maps.
                HashMap attrMap = new HashMap();
                MboSetRemote attrSet = getMboSet("MAXATTRIBUTECFG");
                MboRemote attr = null;
                int xx = 0;
                for(xx = 0; (attr = attrSet.getMbo(xx)) != null; xx++)
                    attrMap.put(attr.getString("attributename"), attr.getString("changed"));

                newChanged = util.reEvaluateObjectChangedQuickGL(getString("entityname"), getBoolean("isview"), attrMap, getBoolean("persistent"), getString("changed"));
            } else
            {
                // The full path compares the new and old object maps from getHashMaps.
                HashMap maps[] = getHashMaps();
                HashMap newMap = maps[0];
                HashMap oldMap = maps[1];
                newChanged = util.reEvaluateObjectChanged(newMap, oldMap, true, null, getUserInfo().getLangCode());
            }

            // In the master context of a multi-tenant server, change code "M" is refused once
            // tenants are onboarded.
            if(MXServer.isMTEnabled() && MXServer.isMasterContext()){
            	if(newChanged.equals("M")){
            		ConfigureServiceRemote configService = (ConfigureServiceRemote)MXServer.getMXServer().lookup("CONFIGURE");
            		if(configService.areTenantsOnboarded())                    
            	        throw new MXApplicationException("configure", "mtrebuildnotallowed");            	    
            	}            	
            }        
            
            setValue("changed", newChanged, 11L);
            // "I" maps to ADD, "R" to DELETE, "N" clears viewchanged, and every other code maps to
            // CHANGE.
            if(newChanged.equals("I"))
                setValue("viewchanged", ((MaxObjectCfgSet)((MboSet) this.getThisMboSet())).ADD, 11L);
            else
            if(newChanged.equals("R"))
                setValue("viewchanged", ((MaxObjectCfgSet)((MboSet) this.getThisMboSet())).DELETE, 11L);
            else
            if(!newChanged.equals("N"))
                setValue("viewchanged", ((MaxObjectCfgSet)((MboSet) this.getThisMboSet())).CHANGE, 11L);
            else
                setValueNull("viewchanged", 11L);
        }
        catch(Exception e)
        {
            if(e instanceof MXApplicationException)
                throw (MXApplicationException)e;
            ((ConfigureService)getMboServer()).logException(e);
            throw new MXApplicationException("configure", "ErrorChanged");
        }
    }

    /**
     * Builds two maps for util.reEvaluateObjectChanged: index 0 describes the object as currently
     * edited, index 1 as stored in metadata. Both carry OBJECTNAME and CHANGED, the old one always
     * "N"; attribute and view column trees sit under $ATTRIBUTES, with object, table or view
     * fields as flat keys. When util finds no stored metadata for the object, the old map stays
     * empty.
     */
    HashMap[] getHashMaps()
        throws MXException, RemoteException
    {
        MboSetRemote attrsSet = getMboSet("MAXATTRIBUTECFG");
        MboSetRemote viewcolsSet = getMboSet("MAXVIEWCOLUMNCFG");
        String sYes = util.getYes();
        String sNo = util.getNo();
        MboRemote tabCfg = getMaxTable(true);
        MboRemote viewCfg = getMaxView(true);
        HashMap newObjMap = new HashMap();
        HashMap oldObjMap = new HashMap();
        String maxTableAttributes[] = null;
        try
        {
            // Any failure in reading stored metadata or the table attribute list is reported as
            // MiscUtilFailure, which hides the original exception.
            TreeMap temp = util.getObjectMeta(getString("objectname"), false, false, false, false, false, false, false);
            maxTableAttributes = util.getMaxTableAttrs();
            if(temp.containsKey(getString("objectname")))
            {
                oldObjMap = (HashMap)temp.get(getString("objectname"));
                oldObjMap.put("OBJECTNAME", getString("objectname"));
                oldObjMap.put("CHANGED", "N");
            }
        }
        catch(Exception e)
        {
            throw new MXApplicationException("configure", "MiscUtilFailure");
        }
        newObjMap.put("OBJECTNAME", getString("objectname"));
        if(!attrsSet.isEmpty())
        {
            // The attribute set returns new and old trees; they are nested under $MAXATTRIBUTES
            // inside $ATTRIBUTES, and the old side is added only when it has entries.
            TreeMap attrMaps[] = ((MaxAttributeCfgSet)attrsSet).getTreeMaps();
            TreeMap newAttrMap = attrMaps[0];
            TreeMap oldAttrMap = attrMaps[1];
            TreeMap saveNew = new TreeMap();
            TreeMap saveOld = new TreeMap();
            saveNew.put("$MAXATTRIBUTES", newAttrMap);
            if(oldAttrMap != null && !oldAttrMap.isEmpty())
                saveOld.put("$MAXATTRIBUTES", oldAttrMap);
            newObjMap.put("$ATTRIBUTES", saveNew);
            if(saveOld != null && !saveOld.isEmpty())
                oldObjMap.put("$ATTRIBUTES", saveOld);
        }
        if(getBoolean("isview") && !viewcolsSet.isEmpty())
        {
            TreeMap vcMaps[] = ((MaxViewColumnCfgSet)viewcolsSet).getTreeMaps();
            TreeMap newVCMap = vcMaps[0];
            TreeMap oldVCMap = vcMaps[1];
            TreeMap saveNew = new TreeMap();
            TreeMap saveOld = new TreeMap();
            // For views the view column trees go into the same $ATTRIBUTES tree as the attributes,
            // under $MAXVIEWCOLUMNS, so one key holds both.
            if(newObjMap.containsKey("$ATTRIBUTES"))
                saveNew = (TreeMap)newObjMap.get("$ATTRIBUTES");
            if(oldObjMap.containsKey("$ATTRIBUTES"))
                saveOld = (TreeMap)oldObjMap.get("$ATTRIBUTES");
            saveNew.put("$MAXVIEWCOLUMNS", newVCMap);
            if(oldVCMap != null && !oldVCMap.isEmpty())
                saveOld.put("$MAXVIEWCOLUMNS", oldVCMap);
            newObjMap.put("$ATTRIBUTES", saveNew);
            if(saveOld != null && !saveOld.isEmpty())
                oldObjMap.put("$ATTRIBUTES", saveOld);
        }
        // Object fields are stored as strings: YORN values become util's yes and no strings,
        // SITEORGTYPE is translated to its internal value, and every other field uses its raw
        // data's toString.
        for(int i = 0; i < util.objectAttrs.length; i++)
        {
            String attrName = util.objectAttrs[i];
            if(getMboSetInfo().getMboValueInfo(attrName).getMaxType().equals("YORN"))
            {
                if(getBoolean(attrName))
                    newObjMap.put(attrName, sYes);
                else
                    newObjMap.put(attrName, sNo);
                continue;
            }
            if(attrName.equalsIgnoreCase("SITEORGTYPE"))
                newObjMap.put(attrName, getTranslator().toInternalString("SITEORGTYPE", getString(attrName)));
            else
                newObjMap.put(attrName, getMboValueData(attrName).getDataAsObject().toString());
        }

        newObjMap.put("CHANGED", getString("changed"));
        // Persistent tables add the MAXTABLECFG fields named by util.getMaxTableAttrs and
        // persistent views add util.viewAttrs from MAXVIEWCFG, using the same YORN conversion;
        // non-persistent objects add neither.
        if(getBoolean("persistent"))
            if(!getBoolean("isview"))
            {   
                String attrNames[] = maxTableAttributes;
                int j = attrNames.length;
                for(int i = 0; i < j; i++)
                {
                    String attrName = attrNames[i];
                    if(getMboSetInfo("MAXTABLECFG").getMboValueInfo(attrName).getMaxType().equals("YORN"))
                    {
                        if(tabCfg.getBoolean(attrName))
                            newObjMap.put(attrName, sYes);
                        else
                            newObjMap.put(attrName, sNo);
                        continue;
                    }
                    newObjMap.put(attrName, tabCfg.getMboValueData(attrName).getDataAsObject().toString());
                }

            } else
            {
                for(int i = 0; i < util.viewAttrs.length; i++)
                {
                    String attrName = util.viewAttrs[i];
                    if(getMboSetInfo("MAXVIEWCFG").getMboValueInfo(attrName).getMaxType().equals("YORN"))
                    {
                        if(viewCfg.getBoolean(attrName))
                            newObjMap.put(attrName, sYes);
                        else
                            newObjMap.put(attrName, sNo);
                        continue;
                    }
                    newObjMap.put(attrName, viewCfg.getMboValueData(attrName).getDataAsObject().toString());
                }

            }
        HashMap array[] = {
            newObjMap, oldObjMap
        };
        return array;
    }

    /**
     * Returns null for a view; otherwise returns the first row of MAXTABLECFG when getCfg is true
     * or of MAXTABLE when false, or null when that set is empty.
     */
    public MboRemote getMaxTable(boolean getCfg)
        throws MXException, RemoteException
    {
        if(getBoolean("isview"))
            return null;
        MboSetRemote tabSet = null;
        if(getCfg)
            tabSet = getMboSet("MAXTABLECFG");
        else
            tabSet = getMboSet("MAXTABLE");
        if(!tabSet.isEmpty())
            return tabSet.getMbo(0);
        else
            return null;
    }

    /**
     * The mirror of getMaxTable: null for a table, else the first MAXVIEWCFG or MAXVIEW row, or
     * null when there is none.
     */
    public MboRemote getMaxView(boolean getCfg)
        throws MXException, RemoteException
    {
        if(!getBoolean("isview"))
            return null;
        MboSetRemote viewSet = null;
        if(getCfg)
            viewSet = getMboSet("MAXVIEWCFG");
        else
            viewSet = getMboSet("MAXVIEW");
        if(!viewSet.isEmpty())
            return viewSet.getMbo(0);
        else
            return null;
    }

    public MboRemote getSameAsParentObject(String objectname)
        throws MXException, RemoteException
    {
        // A name equal to this object's own, compared ignoring case, returns this row so an
        // in-memory edit is seen; any other name is read through a related set named after that
        // object, and the first row or null is returned.
        if(objectname.equalsIgnoreCase(getString("objectname")))
            return this;
        MboRemote testMbo = null;
        SqlFormat sqf = new SqlFormat(getUserInfo(), "objectname = :1");
        sqf.setObject(1, "MAXOBJECTCFG", "OBJECTNAME", objectname);
        MboSetRemote testSet = getMboSet("$sameastest" + objectname, "maxobjectcfg", sqf.format());
        if(!testSet.isEmpty())
            testMbo = testSet.getMbo(0);
        return testMbo;
    }

    /**
     * Keeps the audit companion of a table in step with its audit settings. Views built on the
     * table get the same audit switches; an audit table that was renamed away or switched off is
     * removed through removeOldAuditTable; and while audit is on, the audit object for
     * eaudittbname is found or created, with its table row set up and, when new, its attributes
     * generated.
     */
    private void updateEAuditMeta()
        throws MXException, RemoteException
    {
        if(getBoolean("isaudittable"))
            return;
        // Changes to eauditenabled, eauditfilter or esigfilter on a table are copied onto each
        // view in VIEWOBJECTS, so a view audits with its base table.
        if(!getBoolean("isview") && (isModified("eauditenabled") || isModified("eauditfilter") || isModified("esigfilter")))
        {
            MboSetRemote viewObjs = getMboSet("VIEWOBJECTS");
            MboRemote viewObj = null;
            for(int xx = 0; (viewObj = viewObjs.getMbo(xx)) != null; xx++)
            {
                viewObj.setValue("eauditenabled", getBoolean("eauditenabled"), 11L);
                viewObj.setValue("eauditfilter", getString("eauditfilter"), 11L);
                viewObj.setValue("esigfilter", getString("esigfilter"), 11L);
            }

        }
        // The old name is the previous value only when eaudittbname was modified in this session.
        // For example, renaming from AUD_A to AUD_B gives original AUD_A and current AUD_B, so
        // AUD_A is removed; switching audit off with AUD_A still set also removes AUD_A.
        boolean removeOldAuditTable = false;
        String origAuditTbname = getString("eaudittbname");
        String currentAuditTbname = getString("eaudittbname");
        if(getMboValue("eaudittbname").isModified())
            origAuditTbname = getMboValue("eaudittbname").getPreviousValue().asString();
        if(!getBoolean("eauditenabled") && getMboValue("eauditenabled").isModified() && origAuditTbname != null && !origAuditTbname.equals(""))
            removeOldAuditTable = true;
        else
        if(origAuditTbname != null && !origAuditTbname.equals("") && currentAuditTbname != null && !currentAuditTbname.equals(origAuditTbname))
            removeOldAuditTable = true;
        if(removeOldAuditTable)
            removeOldAuditTable(origAuditTbname);
        if(!isNull("eaudittbname") && getBoolean("eauditenabled"))
        {
            // Lookup is by entity name and ignores objects pending deletion, so a deleted audit
            // object leads to a new one being built.
            MboRemote auditObject = getAuditObjectCfg(currentAuditTbname, false);
            MboRemote auditTable = null;
            if(auditObject == null)
            {
                // copy() leaves out the fields named in skipCopyField, which is why objectname,
                // entityname, isaudittable and the other identity fields are set explicitly below.
                auditObject = ((Mbo)this).copy();
                auditObject.setValue("isaudittable", true, 11L);
                // The storage type is read from the copy, which holds this object's value, before
                // any storage type is written on it.
                int storageType = auditObject.getInt("storagetype");
                auditObject.setValue("objectname", currentAuditTbname);
                auditObject.setValue("entityname", currentAuditTbname);
                auditObject.setValue("changed", "I", 11L);
                Object params[] = {
                    getString("entityname")
                };
                // The description is the AuditDesc message formatted with this entity's name and
                // cut to the DESCRIPTION column length; for a column of length 100 and a
                // 120-character message, only the first 100 characters are kept.
                String msg = MXServer.getMXServer().getMaxMessageCache().getMessage("configure", "AuditDesc").getMessage(params);
                int attLen = getMboSetInfo().getMboValueInfo("DESCRIPTION").getLength();
                if(msg.length() > attLen)
                    msg = msg.substring(0, attLen);
                auditObject.setValue("description", msg, 11L);
                auditObject.setValue("servicename", getString("servicename"), 11L);
                auditObject.setValue("classname", "psdi.mbo.custapp.CustomMboSet", 11L);
                auditObject.setValue("siteorgtype", getString("siteorgtype"), 11L);
                // Under multi-tenancy a source storage type of 4 or 7 is kept on the audit object;
                // every other type, including 2, and every type without multi-tenancy becomes 0.
                if(MXServer.isMTEnabled() && storageType == 2)
                	auditObject.setValue("storagetype",0);
                else
                	if(MXServer.isMTEnabled() && (storageType == 4 || storageType == 7))
                		auditObject.setValue("storagetype",storageType);
                	else
                		auditObject.setValue("storagetype", 0);
                auditObject.setValue("persistent", true, 11L);
                auditObject.setValue("userdefined", true, 11L);
                auditObject.setValue("eauditenabled", false, 11L);
                auditObject.setValue("imported", false, 11L);
                auditObject.setValue("internal", false, 11L);
                auditObject.setValue("isview", false, 11L);
                auditObject.setValue("mainobject", false, 11L);
                auditObject.setValue("islangtable", false, 11L);
                auditObject.setValueNull("eaudittbname", 11L);
                auditObject.setValueNull("eauditfilter", 11L);
                auditObject.setValueNull("esigfilter", 11L);
                auditObject.setValueNull("extendsobject", 11L);
                auditObject.setValueNull("langtablename", 11L);
                auditObject.setValueNull("uniquecolumnname", 11L);
                auditObject.setValueNull("contentattribute", 11L);
                // The audit table gets its own trigger root, generated from the audit table name;
                // an empty result leaves trigroot null on both the object and its table row.
                String trigRoot = makeTrigRoot(currentAuditTbname);
                if(trigRoot != null && !trigRoot.equals(""))
                    auditObject.setValue("trigroot", trigRoot, 2L);
                else
                    auditObject.setValueNull("trigroot", 11L);
                // A MAXTABLECFG row is added when the copy has none, so the table settings below
                // always have a row to go to.
                auditTable = ((MaxObjectCfg)auditObject).getMaxTable(true);
                if(auditTable == null)
                {
                    MboSetRemote auditTableSet = auditObject.getMboSet("MAXTABLECFG");
                    auditTable = auditTableSet.add(2L);
                }
                auditTable.setValue("isaudittable", true, 11L);
                auditTable.setValue("tablename", currentAuditTbname, 11L);
                auditTable.setValue("storagepartition", getString("storagepartition"), 11L);
                // The table row follows the same storage type rule as the audit object.
                if(MXServer.isMTEnabled() && storageType == 2)
                	auditTable.setValue("storagetype",0,11L);
                else 
                	if(MXServer.isMTEnabled() && (storageType == 4 || storageType == 7))
                		auditTable.setValue("storagetype", storageType,11L);
                	else
                		auditTable.setValue("storagetype",0,11L);
                // The audit table mirrors this table's partition and rowstamp setting, and every
                // language, audit and unique column setting is cleared on it.
                auditTable.setValue("addrowstamp", getString("addrowstamp"), 11L);
                auditTable.setValue("restoredata", false, 11L);
                auditTable.setValue("islangtable", false, 11L);
                auditTable.setValueNull("eaudittbname", 11L);
                auditTable.setValueNull("langtablename", 11L);
                auditTable.setValueNull("langcolumnname", 11L);
                auditTable.setValueNull("uniquecolumnname", 11L);
                auditTable.setValueNull("contentattribute", 11L);
                if(trigRoot != null && !trigRoot.equals(""))
                    auditTable.setValue("trigroot", trigRoot, 2L);
                else
                    auditTable.setValueNull("trigroot", 11L);
            } else
            {
                auditTable = ((MaxObjectCfg)auditObject).getMaxTable(true);
                // An existing audit object only has its table row's partition and storage type
                // refreshed; its attributes are left as they are.
                auditTable.setValue("storagepartition", getString("storagepartition"), 11L);
                // An existing audit table keeps storage type 4 or 7 from the source in
                // multi-tenant mode, as a new one does. Every other type becomes 0.
                int srcStorageType = getInt("storagetype");
                if(MXServer.isMTEnabled() && (srcStorageType == 4 || srcStorageType == 7))
                    auditTable.setValue("storagetype", srcStorageType, 11L);
                else
                    auditTable.setValue("storagetype", 0, 11L);
            }
            MboSetRemote auditAttrSet = auditObject.getMboSet("MAXATTRIBUTECFG");
            // Attributes are generated only for an audit object created in this call: any
            // carried-over rows are deleted with flag 1024L, addEAuditColumns refills the set, and
            // the set is validated before the audit object's change code is recomputed.
            if(auditObject.toBeAdded())
            {
                auditAttrSet.deleteAll(1024L);
                auditAttrSet = addEAuditColumns(auditAttrSet);
                auditAttrSet.validate();
                ((MaxObjectCfgRemote)auditObject).setChanged();
            }
        }
    }

    /**
     * Creates or refreshes the language-table companion named by langtablename. An existing one
     * only has its partition and text search switch refreshed; a new one is copied from this row,
     * gets its table row, multilingual attributes, key columns and, when it has none, two unique
     * indexes. A language table itself never creates another.
     */
    private void updateLangMeta()
        throws MXException, RemoteException
    {
        if(!isNull("langtablename") && !getBoolean("islangtable"))
        {
            String langTbname = getString("langtablename");
            MboRemote langObject = getLangObjectCfg(langTbname, false);
            MboRemote langTable = null;
            if(langObject != null)
            {
                langTable = ((MaxObjectCfg)langObject).getMaxTable(true);
                langTable.setValue("storagepartition", getString("storagepartition"), 11L);
                langTable.setValue("textsearchenabled", getString("textsearchenabled"), 11L);
                return;
            }
            langObject = ((Mbo)this).copy();
            langObject.setValue("islangtable", true, 11L);
            // objectname and entityname are set with flag 10L, unlike the fields around them,
            // which use 11L.
            langObject.setValue("objectname", langTbname, 10L);
            langObject.setValue("entityname", langTbname, 10L);
            langObject.setValue("changed", "I", 11L);
            langObject.setValue("description", "Language table for " + getString("objectname"), 11L);
            langObject.setValue("servicename", getString("servicename"), 11L);
            langObject.setValue("classname", "psdi.mbo.LanguageMboSet", 11L);
            langObject.setValue("siteorgtype", getTranslator().toExternalDefaultValue("SITEORGTYPE", "SYSTEM", this), 11L);
            langObject.setValue("isaudittable", false, 11L);
            langObject.setValue("persistent", true, 11L);
            langObject.setValue("userdefined", true, 11L);
            langObject.setValue("eauditenabled", false, 11L);
            langObject.setValue("imported", false, 11L);
            langObject.setValue("internal", false, 11L);
            langObject.setValue("isview", false, 11L);
            langObject.setValue("mainobject", false, 11L);
            langObject.setValueNull("eaudittbname", 11L);
            langObject.setValueNull("eauditfilter", 11L);
            langObject.setValueNull("esigfilter", 11L);
            langObject.setValueNull("extendsobject", 11L);
            langObject.setValueNull("langtablename", 11L);
            // Under multi-tenancy the language table takes this object's storage type; otherwise
            // the copied value stays.
            if (MXServer.isMTEnabled())
            	langObject.setValue("storagetype", this.getInt("storagetype"),11L);            	
            String trigRoot = makeTrigRoot(langTbname);
            if(trigRoot != null && !trigRoot.equals(""))
                langObject.setValue("trigroot", trigRoot, 2L);
            else
                langObject.setValueNull("trigroot", 11L);
            langTable = ((MaxObjectCfg)langObject).getMaxTable(true);
            if(langTable == null)
            {
                MboSetRemote langTableSet = langObject.getMboSet("MAXTABLECFG");
                langTable = langTableSet.add(2L);
            }
            langTable.setValue("islangtable", true, 11L);
            langTable.setValue("tablename", langTbname, 11L);
            langTable.setValue("storagepartition", getString("storagepartition"), 11L);
            langTable.setValue("addrowstamp", getString("addrowstamp"), 11L);
            langTable.setValue("restoredata", false, 11L);
            langTable.setValue("isaudittable", false, 11L);
            langTable.setValue("textsearchenabled", getString("textsearchenabled"), 11L);
            langTable.setValueNull("eaudittbname", 11L);
            langTable.setValueNull("langtablename", 11L);
            langTable.setValueNull("langcolumnname", 11L);
            langTable.setValueNull("contentattribute", 11L);
            if(trigRoot != null && !trigRoot.equals(""))
                langTable.setValue("trigroot", trigRoot, 2L);
            else
                langTable.setValueNull("trigroot", 11L);
            // The attribute set is rebuilt by addLangColumns, which also sets uniquecolumnname and
            // langcolumnname on the language object, so the table row's uniquecolumnname is copied
            // only after that call.
            MboSetRemote langAttrSet = langObject.getMboSet("MAXATTRIBUTECFG");
            langAttrSet.deleteAll(1024L);
            langAttrSet = addLangColumns(langAttrSet);
            langTable.setValue("uniquecolumnname", langObject.getString("uniquecolumnname"), 11L);
            ((MaxObjectCfg)langObject).adjustTextSearchForLangTable(langAttrSet, langTable);
            langAttrSet.validate();
            ((MaxObjectCfgRemote)langObject).setChanged();
            // When the language table has no indexes, two unique ones are added: the first, with
            // clusterrule set, on OWNERID then LANGCODE, and the second on the language table's
            // unique column.
            MboSetRemote langIxSet = langObject.getMboSet("MAXSYSINDEXES");
            if(langIxSet.isEmpty())
            {
                String ixname = null;
                try
                {
                    // An index name that is null or empty, or any error from util, is reported as
                    // MiscUtilFailure.
                    ixname = util.getNewIndexName(langObject.getString("entityname"), 1).toUpperCase();
                    if(ixname == null || ixname.equals(""))
                        throw new MXApplicationException("configure", "MiscUtilFailure");
                }
                catch(Exception exception)
                {
                    throw new MXApplicationException("configure", "MiscUtilFailure");
                }
                MboRemote ix1 = langIxSet.add(2L);
                ix1.setValue("name", ixname, 11L);
                ix1.setValue("tbname", langObject.getString("entityname"), 11L);
                ix1.setValue("uniquerule", "U", 11L);
                ix1.setValue("unique", true, 11L);
                ix1.setValue("clusterrule", true, 11L);
                ix1.setValue("required", true, 11L);
                MboSetRemote keySet = ix1.getMboSet("MAXSYSKEYS");
                MboRemote key1 = keySet.add(2L);
                key1.setValue("colname", "OWNERID", 11L);
                key1.setValue("colseq", 1, 11L);
                MboRemote key2 = keySet.add(2L);
                key2.setValue("colname", "LANGCODE", 11L);
                key2.setValue("colseq", 2, 11L);
                try
                {
                    // getNewIndexName can return the name already chosen for the first index, so
                    // the start value is raised from 2 until a different name comes back; for
                    // example, if 2 yields the first name again, 3 is tried next.
                    String lastIxname = ixname;
                    int startWith = 2;
                    for(boolean foundName = false; !foundName;)
                    {
                        ixname = util.getNewIndexName(langObject.getString("entityname"), startWith).toUpperCase();
                        if(ixname == null || ixname.equals(lastIxname))
                            startWith++;
                        else
                            foundName = true;
                    }

                }
                catch(Exception exception)
                {
                    throw new MXApplicationException("configure", "MiscUtilFailure");
                }
                MboRemote ix2 = langIxSet.add(2L);
                ix2.setValue("name", ixname, 11L);
                ix2.setValue("tbname", langObject.getString("entityname"), 11L);
                ix2.setValue("uniquerule", "U", 11L);
                ix2.setValue("unique", true, 11L);
                ix2.setValue("required", true, 11L);
                MboSetRemote keySet2 = ix2.getMboSet("MAXSYSKEYS");
                MboRemote key3 = keySet2.add(2L);
                key3.setValue("colname", langTable.getString("uniquecolumnname"), 11L);
                key3.setValue("colseq", 1, 11L);
            }
        }
    }

    /**
     * For a language table, text search is switched on when any attribute is text-searchable and
     * off when none is, on both this row and the given table row; a null table row only updates
     * this row, and other objects are left alone.
     */
    private void adjustTextSearchForLangTable(MboSetRemote attrSet, MboRemote tableCfg)
        throws MXException, RemoteException
    {
        if(!getBoolean("islangtable"))
            return;
        if(((MaxAttributeCfgSet)attrSet).textSearchAttrExists())
        {
            if(!getBoolean("textsearchenabled"))
            {
                setValue("textsearchenabled", true, 11L);
                if(tableCfg != null)
                    tableCfg.setValue("textsearchenabled", true, 11L);
            }
        } else
        if(getBoolean("textsearchenabled"))
        {
            setValue("textsearchenabled", false, 11L);
            if(tableCfg != null)
                tableCfg.setValue("textsearchenabled", false, 11L);
        }
    }

    /**
     * Returns true for a null or empty name and for a name with no native table, otherwise whether
     * the native table holds no rows; any util failure becomes MiscUtilFailure.
     */
    public boolean tableIsEmpty(String tbname)
        throws MXException, RemoteException
    {
        try
        {
            if(tbname == null || tbname.equals(""))
                return true;
            if(!util.nativeTableExists(tbname))
                return true;
            return util.tableIsEmpty(tbname);
        }
        catch(Exception exception)
        {
            throw new MXApplicationException("configure", "MiscUtilFailure");
        }
    }

    /**
     * Removes the configuration of an old audit table only when it exists and its native table is
     * missing or empty, so an audit table holding rows is kept. Without live MAXOBJECT metadata
     * the rows are deleted outright with flag 1024L; otherwise the object and its attributes are
     * marked "R".
     */
    private void removeOldAuditTable(String origAuditTbname)
        throws MXException, RemoteException
    {
        MboRemote oldAuditObject = getAuditObjectCfg(origAuditTbname, false);
        if(oldAuditObject == null)
            return;
        try
        {
            // A util failure is logged and reported as MiscUtilFailure rather than treated as an
            // empty table.
            if(util.nativeTableExists(origAuditTbname) && !util.tableIsEmpty(origAuditTbname))
                return;
        }
        catch(Exception e)
        {
            ((ConfigureService)getMboServer()).logException(e);
            throw new MXApplicationException("configure", "MiscUtilFailure");
        }
        MboSetRemote oldAttrSet = oldAuditObject.getMboSet("MAXATTRIBUTECFG");
        MboSetRemote liveObjectMeta = oldAuditObject.getMboSet("MAXOBJECT");
        if(liveObjectMeta.isEmpty())
        {
            oldAttrSet.deleteAll(1024L);
            oldAuditObject.delete(1024L);
        } else
        {
            MboRemote oldAttr = null;
            for(int xx = 0; (oldAttr = oldAttrSet.getMbo(xx)) != null; xx++)
                oldAttr.setValue("changed", "R", 11L);

            oldAuditObject.setValue("changed", "R", 11L);
        }
    }

    /**
     * Finds an object definition by entity name, first among the rows already in this set, so
     * unsaved objects are found, and then through a related set named $audittable plus the name.
     * Unless anyStatus is true, rows pending deletion are skipped; if such a row was seen in
     * memory, the database is not queried and null is returned, so a deleted definition is not
     * picked up again from storage.
     */
    MboRemote getAuditObjectCfg(String auditTbname, boolean anyStatus)
        throws MXException, RemoteException
    {
        MboRemote testMbo = null;
        MboRemote auditTableMbo = null;
        boolean foundDeletedMbo = false;
        for(int xx = 0; (testMbo = getThisMboSet().getMbo(xx)) != null; xx++)
            if(testMbo.getString("entityname").equals(auditTbname))
                if(!anyStatus && testMbo.toBeDeleted())
                {
                    foundDeletedMbo = true;
                } else
                {
                    auditTableMbo = testMbo;
                    break;
                }

        if(auditTableMbo == null && !foundDeletedMbo)
        {
            SqlFormat sqf = new SqlFormat(getUserInfo(), "entityname = :1");
            sqf.setObject(1, "MAXOBJECTCFG", "ENTITYNAME", auditTbname);
            MboSetRemote testSet = getMboSet("$audittable" + auditTbname, "maxobjectcfg", sqf.format());
            if(!testSet.isEmpty())
            {
                testMbo = testSet.getMbo(0);
                if(anyStatus || !testMbo.toBeDeleted())
                    auditTableMbo = testMbo;
            }
        }
        return auditTableMbo;
    }

    /**
     * Finds a language object by entity name, looking in turn at this set's rows, a $langtable
     * related set built by an earlier call, the SAMEASCHILDRENOBJ sets already built on this
     * object's attributes, and finally a new $langtable query. A match in the earlier related set
     * returns at once; a match in the attribute sets replaces one found in this set.
     */
    MboRemote getLangObjectCfg(String langtablename, boolean anyStatus)
        throws MXException, RemoteException
    {
        MboRemote testMbo = null;
        MboRemote langTableMbo = null;
        boolean foundDeletedMbo = false;
        for(int xx = 0; (testMbo = getThisMboSet().getMbo(xx)) != null; xx++)
            if(testMbo.getString("entityname").equals(langtablename))
                if(!anyStatus && testMbo.toBeDeleted())
                {
                    foundDeletedMbo = true;
                } else
                {
                    langTableMbo = testMbo;
                    break;
                }

        MboSetRemote test1 = getInstanciatedMboSet("$langtable" + langtablename);
        if(test1 != null && !test1.isEmpty())
        {
            MboRemote test1Mbo = test1.getMbo(0);
            // The cached related set is trusted only when its first row's objectname matches the
            // language table name, ignoring case.
            if(test1Mbo != null && test1Mbo.getString("objectname").equalsIgnoreCase(langtablename))
                return test1Mbo;
        }
        MboSetRemote attrSet = getMboSet("MAXATTRIBUTECFG");
        MboRemote attr = null;
        for(int yy = 0; (attr = attrSet.getMbo(yy)) != null; yy++)
        {
            MboSetRemote testSet = ((Mbo)attr).getInstanciatedMboSet("SAMEASCHILDRENOBJ");
            if(testSet != null && !testSet.isEmpty())
            {
                MboRemote testObj = null;
                for(int zz = 0; (testObj = testSet.getMbo(zz)) != null; zz++)
                    if(testObj.getString("entityname").equals(langtablename))
                    {
                        langTableMbo = testObj;
                        break;
                    }

            }
        }

        // The database is asked only when nothing was found in memory and no pending deletion was
        // seen, as in getAuditObjectCfg.
        if(langTableMbo == null && !foundDeletedMbo)
        {
            SqlFormat sqf = new SqlFormat(getUserInfo(), "entityname = :1");
            sqf.setObject(1, "MAXOBJECTCFG", "ENTITYNAME", langtablename);
            MboSetRemote testSet = getMboSet("$langtable" + langtablename, "maxobjectcfg", sqf.format());
            if(!testSet.isEmpty())
            {
                testMbo = testSet.getMbo(0);
                if(anyStatus || !testMbo.toBeDeleted())
                    langTableMbo = testMbo;
            }
        }
        return langTableMbo;
    }

    /**
     * Builds the attributes of a new audit table: a copy of each persistent attribute of this
     * object, numbered from 1 in order, followed by the audit columns. For example, with 8
     * attributes copied, EAUDITUSERNAME through ESIGTRANSID get attributeno 9 to 13, and
     * EAUDITTENANTID gets 14 under multi-tenancy.
     */
    private MboSetRemote addEAuditColumns(MboSetRemote auditSet)
        throws MXException, RemoteException
    {
        MboSetRemote mySet = getMboSet("MAXATTRIBUTECFG");
        MboRemote myMbo = null;
        MboRemote auditMbo = null;
        MboRemote ownerObj = mySet.getOwner();
        int maxAttrno = 0;
        int xx = 0;
        // Without multi-tenancy every persistent attribute is copied; with it TENANTID is never
        // copied, and TENANTCODE is copied only when the owner's storage type is 2.
        for(; (myMbo = mySet.getMbo(xx)) != null; xx++)
            if(myMbo.getBoolean("persistent") && (!MXServer.isMTEnabled() || (MXServer.isMTEnabled() && ownerObj.getInt("storagetype") == 2 && !myMbo.getString("attributename").equalsIgnoreCase("TENANTID") || (MXServer.isMTEnabled() && !myMbo.getString("attributename").equalsIgnoreCase("TENANTID") && !myMbo.getString("attributename").equalsIgnoreCase("TENANTCODE")))))
            {
                auditMbo = ((Mbo)myMbo).copy(auditSet, 2L);
                ((MaxAttributeCfg)auditMbo).langAndAuditMetadata(myMbo);
                maxAttrno++;
                auditMbo.setValue("attributeno", maxAttrno, 11L);
            }

        auditMbo = auditSet.add(2L);
        maxAttrno++;
        // The user name column takes its type and length from PERSON.PERSONID, so it can hold any
        // value of that field.
        MboValueInfo mvi = MXServer.getMXServer().getMaximoDD().getMboSetInfo("PERSON").getMboValueInfo("PERSONID");
        auditMbo.setValue("attributename", "EAUDITUSERNAME", 11L);
        auditMbo.setValue("alias", "EAUDITUSERNAME", 11L);
        auditMbo.setValue("maxtype", mvi.getMaxType(), 11L);
        auditMbo.setValue("length", mvi.getLength(), 11L);
        auditMbo.setValue("required", true, 11L);
        auditMbo.setValue("mustbe", true, 11L);
        // Remarks and titles come from message texts cut to the REMARKS and TITLE column lengths,
        // which are read once and reused for every audit column.
        String msg = MXServer.getMXServer().getMaxMessageCache().getMessage("configure", "EauditusernameRemarks").getMessage();
        int remAttLen = auditSet.getMboSetInfo().getMboValueInfo("REMARKS").getLength();
        if(msg.length() > remAttLen)
            msg = msg.substring(0, remAttLen);
        auditMbo.setValue("remarks", msg, 11L);
        msg = MXServer.getMXServer().getMaxMessageCache().getMessage("configure", "EauditusernameTitle").getMessage();
        int titleAttLen = auditSet.getMboSetInfo().getMboValueInfo("TITLE").getLength();
        if(msg.length() > titleAttLen)
            msg = msg.substring(0, titleAttLen);
        auditMbo.setValue("title", msg, 11L);
        auditMbo.setValue("attributeno", maxAttrno, 11L);
        auditMbo.setValue("entityname", auditSet.getOwner().getString("entityname"), 11L);
        auditMbo.setValue("columnname", "EAUDITUSERNAME", 11L);
        auditMbo.setValue("userdefined", false, 11L);
        auditMbo.setValue("sameasobject", "PERSON", 11L);
        auditMbo.setValue("sameasattribute", "PERSONID", 11L);
        auditMbo.setValue("localizable", false, 11L);
        auditMbo = auditSet.add(2L);
        maxAttrno++;
        auditMbo.setValue("attributename", "EAUDITTIMESTAMP", 11L);
        auditMbo.setValue("alias", "EAUDITTIMESTAMP", 11L);
        auditMbo.setValue("maxtype", "DATETIME", 11L);
        auditMbo.setValue("length", 10, 11L);
        auditMbo.setValue("required", true, 11L);
        auditMbo.setValue("mustbe", true, 11L);
        msg = MXServer.getMXServer().getMaxMessageCache().getMessage("configure", "EaudittimestampRemarks").getMessage();
        if(msg.length() > remAttLen)
            msg = msg.substring(0, remAttLen);
        auditMbo.setValue("remarks", msg, 11L);
        msg = MXServer.getMXServer().getMaxMessageCache().getMessage("configure", "EaudittimestampTitle").getMessage();
        if(msg.length() > titleAttLen)
            msg = msg.substring(0, titleAttLen);
        auditMbo.setValue("title", msg, 11L);
        auditMbo.setValue("attributeno", maxAttrno, 11L);
        auditMbo.setValue("entityname", auditSet.getOwner().getString("entityname"), 11L);
        auditMbo.setValue("columnname", "EAUDITTIMESTAMP", 11L);
        auditMbo.setValue("userdefined", false, 11L);
        auditMbo.setValue("localizable", false, 11L);
        auditMbo = auditSet.add(2L);
        maxAttrno++;
        auditMbo.setValue("attributename", "EAUDITTYPE", 11L);
        auditMbo.setValue("alias", "EAUDITTYPE", 11L);
        auditMbo.setValue("maxtype", "UPPER", 11L);
        auditMbo.setValue("length", 1, 11L);
        auditMbo.setValue("required", true, 11L);
        auditMbo.setValue("mustbe", true, 11L);
        msg = MXServer.getMXServer().getMaxMessageCache().getMessage("configure", "EaudittypeRemarks").getMessage();
        if(msg.length() > remAttLen)
            msg = msg.substring(0, remAttLen);
        auditMbo.setValue("remarks", msg, 11L);
        msg = MXServer.getMXServer().getMaxMessageCache().getMessage("configure", "EaudittypeTitle").getMessage();
        if(msg.length() > titleAttLen)
            msg = msg.substring(0, titleAttLen);
        auditMbo.setValue("title", msg, 11L);
        auditMbo.setValue("attributeno", maxAttrno, 11L);
        auditMbo.setValue("entityname", auditSet.getOwner().getString("entityname"), 11L);
        auditMbo.setValue("columnname", "EAUDITTYPE", 11L);
        auditMbo.setValue("userdefined", false, 11L);
        auditMbo.setValue("localizable", false, 11L);
        auditMbo = auditSet.add(2L);
        maxAttrno++;
        auditMbo.setValue("attributename", "EAUDITTRANSID", 11L);
        auditMbo.setValue("alias", "EAUDITTRANSID", 11L);
        auditMbo.setValue("maxtype", "ALN", 11L);
        auditMbo.setValue("length", 40, 11L);
        auditMbo.setValue("required", true, 11L);
        auditMbo.setValue("mustbe", true, 11L);
        msg = MXServer.getMXServer().getMaxMessageCache().getMessage("configure", "EaudittransidRemarks").getMessage();
        if(msg.length() > remAttLen)
            msg = msg.substring(0, remAttLen);
        auditMbo.setValue("remarks", msg, 11L);
        msg = MXServer.getMXServer().getMaxMessageCache().getMessage("configure", "EaudittransidTitle").getMessage();
        if(msg.length() > titleAttLen)
            msg = msg.substring(0, titleAttLen);
        auditMbo.setValue("title", msg, 11L);
        auditMbo.setValue("attributeno", maxAttrno, 11L);
        auditMbo.setValue("entityname", auditSet.getOwner().getString("entityname"), 11L);
        auditMbo.setValue("columnname", "EAUDITTRANSID", 11L);
        auditMbo.setValue("userdefined", false, 11L);
        auditMbo.setValue("localizable", false, 11L);
        auditMbo = auditSet.add(2L);
        maxAttrno++;
        auditMbo.setValue("attributename", "ESIGTRANSID", 11L);
        auditMbo.setValue("alias", "ESIGTRANSID", 11L);
        auditMbo.setValue("maxtype", "ALN", 11L);
        auditMbo.setValue("length", 40, 11L);
        // ESIGTRANSID is the only audit column that is not required.
        auditMbo.setValue("required", false, 11L);
        auditMbo.setValue("mustbe", true, 11L);
        msg = MXServer.getMXServer().getMaxMessageCache().getMessage("configure", "EsigtransidRemarks").getMessage();
        if(msg.length() > remAttLen)
            msg = msg.substring(0, remAttLen);
        auditMbo.setValue("remarks", msg, 11L);
        msg = MXServer.getMXServer().getMaxMessageCache().getMessage("configure", "EsigtransidTitle").getMessage();
        if(msg.length() > titleAttLen)
            msg = msg.substring(0, titleAttLen);
        auditMbo.setValue("title", msg, 11L);
        auditMbo.setValue("attributeno", maxAttrno, 11L);
        auditMbo.setValue("entityname", auditSet.getOwner().getString("entityname"), 11L);
        auditMbo.setValue("columnname", "ESIGTRANSID", 11L);
        auditMbo.setValue("userdefined", false, 11L);
        auditMbo.setValue("localizable", false, 11L);
        // The tenant id column exists only under multi-tenancy and uses fixed English remarks and
        // title rather than message texts.
        if(MXServer.isMTEnabled())
        {
            auditMbo = auditSet.add(2L);
            maxAttrno++;
            auditMbo.setValue("attributename", "EAUDITTENANTID", 11L);
            auditMbo.setValue("alias", "EAUDITTENANTID", 11L);
            auditMbo.setValue("maxtype", "INTEGER", 11L);
            auditMbo.setValue("length", 12, 11L);
            auditMbo.setValue("required", true, 11L);
            auditMbo.setValue("mustbe", true, 11L);
            auditMbo.setValue("remarks", "Tenant Id", 11L);
            auditMbo.setValue("title", "Tenant Id", 11L);
            auditMbo.setValue("attributeno", maxAttrno, 11L);
            auditMbo.setValue("entityname", auditSet.getOwner().getString("entityname"), 11L);
            auditMbo.setValue("columnname", "EAUDITTENANTID", 11L);
            auditMbo.setValue("userdefined", false, 11L);
            auditMbo.setValue("localizable", false, 11L);
        }
        return auditSet;
    }

    /**
     * Builds the attributes of a language table. Each multilingual persistent attribute of this
     * object is copied unless the set already has one of that name. For a language object still
     * being added, three key columns follow: an id column with its sequence, OWNERID linked to
     * this object's unique column, and LANGCODE.
     */
    private MboSetRemote addLangColumns(MboSetRemote langAttrSet)
        throws MXException, RemoteException
    {
        MboSetRemote mySet = getMboSet("MAXATTRIBUTECFG");
        MboRemote myMbo = null;
        MboRemote langMbo = null;
        String uniqueColSearchType = "NONE";
        String sameasobj = getString("objectname");
        String sameasattr = getString("uniquecolumnname");
        for(int xx = 0; (myMbo = mySet.getMbo(xx)) != null; xx++)
        {
            // The unique column's search type is captured before the multilingual filter, so it is
            // found even when that column is not multilingual, and OWNERID reuses it.
            if(myMbo.getString("attributename").equalsIgnoreCase(sameasattr))
                uniqueColSearchType = myMbo.getString("searchtype");
            if(!myMbo.getBoolean("mlinuse") || !myMbo.getBoolean("persistent"))
                continue;
            MboRemote testMbo = null;
            boolean foundIt = false;
            int yy = 0;
            // Duplicate check by exact attribute name against the rows already in the language
            // attribute set.
            do
            {
                if((testMbo = langAttrSet.getMbo(yy)) == null)
                    break;
                if(testMbo.getString("attributename").equals(myMbo.getString("attributename")))
                {
                    foundIt = true;
                    break;
                }
                yy++;
            } while(true);
            if(!foundIt)
            {
                langMbo = ((Mbo)myMbo).copy(langAttrSet, 2L);
                ((MaxAttributeCfg)langMbo).langAndAuditMetadata(myMbo);
            }
        }

        MboRemote langObject = langAttrSet.getOwner();
        if(langObject.toBeAdded())
        {
            // The id column is the object name plus "ID", cut to two characters short of
            // ConfigureService.MAX_NAME_LENGTH first when the name is longer, so the result fits
            // the limit; it also becomes the language object's uniquecolumnname and its sequence
            // name.
            String attrName = langObject.getString("objectname") + "ID";
            if(langObject.getString("objectname").length() > ConfigureService.MAX_NAME_LENGTH - 2)
                attrName = langObject.getString("objectname").substring(0, ConfigureService.MAX_NAME_LENGTH - 2) + "ID";
            langMbo = langAttrSet.add(2L);
            langMbo.setValue("attributename", attrName, 11L);
            langMbo.setValue("alias", attrName, 11L);
            langMbo.setValue("maxtype", "BIGINT", 11L);
            langMbo.setValue("length", 19, 11L);
            langMbo.setValue("required", true, 11L);
            langMbo.setValue("mustbe", true, 11L);
            langMbo.setValue("remarks", "Unique ID", 11L);
            langMbo.setValue("title", "Unique ID", 11L);
            langMbo.setValue("entityname", langObject.getString("entityname"), 11L);
            langMbo.setValue("columnname", attrName, 11L);
            langMbo.setValue("userdefined", false, 11L);
            langMbo.setValue("localizable", false, 11L);
            langMbo.setValue("sequencename", attrName, 11L);
            langObject.setValue("uniquecolumnname", attrName, 11L);
            // The sequence row for the id column is added with maxreserved 1 and is named after
            // the column.
            MboRemote seq = langMbo.getMboSet("MAXSEQUENCE").add(2L);
            seq.setValue("sequencename", attrName, 11L);
            seq.setValue("tbname", langMbo.getString("entityname"), 11L);
            seq.setValue("name", attrName, 11L);
            seq.setValue("maxreserved", 1, 11L);
            attrName = "OWNERID";
            langMbo = langAttrSet.add(2L);
            langMbo.setValue("attributename", attrName, 11L);
            langMbo.setValue("alias", attrName, 11L);
            langMbo.setValue("maxtype", "BIGINT", 11L);
            langMbo.setValue("length", 19, 11L);
            langMbo.setValue("required", true, 11L);
            langMbo.setValue("mustbe", true, 11L);
            langMbo.setValue("ispositive", true, 11L);
            langMbo.setValue("remarks", "Owner ID", 11L);
            langMbo.setValue("title", "Owner ID", 11L);
            langMbo.setValue("entityname", langObject.getString("entityname"), 11L);
            langMbo.setValue("columnname", attrName, 11L);
            langMbo.setValue("primarykeycolseq", 1, 11L);
            langMbo.setValue("userdefined", false, 11L);
            langMbo.setValue("localizable", false, 11L);
            // OWNERID holds this object's unique column value, so it is tied to that attribute
            // through sameas and takes its search type; it is the first primary key column.
            langMbo.setValue("sameasobject", sameasobj, 11L);
            langMbo.setValue("sameasattribute", sameasattr, 11L);
            langMbo.setValue("searchtype", uniqueColSearchType, 11L);
            attrName = "LANGCODE";
            langMbo = langAttrSet.add(2L);
            // The same LangColName message feeds both remarks and title; it is cut to the remarks
            // length first, so the title may be shorter than its column allows.
            String msg = MXServer.getMXServer().getMaxMessageCache().getMessage("configure", "LangColName").getMessage();
            langMbo.setValue("attributename", attrName, 11L);
            langMbo.setValue("alias", attrName, 11L);
            langMbo.setValue("maxtype", "UPPER", 11L);
            langMbo.setValue("length", 4, 11L);
            langMbo.setValue("required", true, 11L);
            langMbo.setValue("mustbe", true, 11L);
            int attLen = langAttrSet.getMboSetInfo().getMboValueInfo("REMARKS").getLength();
            if(msg.length() > attLen)
                msg = msg.substring(0, attLen);
            langMbo.setValue("remarks", msg, 11L);
            attLen = langAttrSet.getMboSetInfo().getMboValueInfo("TITLE").getLength();
            if(msg.length() > attLen)
                msg = msg.substring(0, attLen);
            langMbo.setValue("title", msg, 11L);
            langMbo.setValue("entityname", langObject.getString("entityname"), 11L);
            langMbo.setValue("columnname", attrName, 11L);
            langMbo.setValue("primarykeycolseq", 2, 11L);
            langMbo.setValue("userdefined", false, 11L);
            langMbo.setValue("localizable", false, 11L);
            // LANGCODE, UPPER with length 4, is the second primary key column and becomes the
            // language column of the language object, which is the shape appValidate later
            // requires.
            langObject.setValue("langcolumnname", attrName, 11L);
        }
        return langAttrSet;
    }

    /**
     * Maps each index that has a key on the given column (compared ignoring case) to that index's
     * change code, with a null code stored as an empty string; each index is entered once even if
     * it lists the column more than once.
     */
    public HashMap<String, String> getIndexMetaForColumn(String columnname)
        throws MXException, RemoteException
    {
        HashMap<String, String> map = new HashMap<>();
        MboSetRemote indexSet = getMboSet("MAXSYSINDEXES");
        int xx = 0;
        for(MboRemote index = indexSet.getMbo(xx); index != null; index = indexSet.getMbo(xx))
        {
            MboSetRemote keySet = index.getMboSet("MAXSYSKEYS");
            int yy = 0;
            MboRemote key = keySet.getMbo(yy);
            while(key != null) 
                if(!key.getString("colname").equalsIgnoreCase(columnname))
                {
                    yy++;
                    key = keySet.getMbo(yy);
                } else
                {
                    String changed = index.getString("changed");
                    if(changed == null)
                        changed = "";
                    map.put(index.getString("name"), changed);
                    break;
                }
            xx++;
        }

        return map;
    }

    /**
     * Checks that no index's key columns add up to more than the configure service's length limit;
     * a limit of 999999 or more switches the check off. Column lengths come from the given set, or
     * from this object's attributes when cols is null.
     */
    public void checkIndexTotalLength(MboSetRemote cols)
        throws MXException, RemoteException
    {
        ConfigureService cfgserv = (ConfigureService)getMboServer();
        int maxTotalLength = cfgserv.getMaxLengthIndex();
        if(maxTotalLength >= 999999)
            return;
        MboSetRemote inds = getMboSet("MAXSYSINDEXES");
        MboRemote ind = null;
        if(cols == null)
            cols = getMboSet("MAXATTRIBUTECFG");
        int xx = 0;
        if(!inds.isEmpty())
            ind = inds.getMbo(xx);
        for(; ind != null; ind = inds.getMbo(xx))
        {
            MboSetRemote keys = ind.getMboSet("MAXSYSKEYS");
            int yy = 0;
            MboRemote key = null;
            if(!keys.isEmpty())
            {
                key = keys.getMbo(yy);
                int totalLength = 0;
                for(; key != null; key = keys.getMbo(yy))
                {
                    // Key columns are matched to attributes by exact column name, and a key with
                    // no matching attribute adds nothing; for example, keys of length 10 and 20
                    // against a limit of 25 give 30 and raise ColLengthIndexTotal.
                    String checkName = key.getString("colname");
                    MboRemote col = null;
                    for(int zz = 0; (col = cols.getMbo(zz)) != null; zz++)
                    {
                        if(!checkName.equals(col.getString("columnname")))
                            continue;
                        totalLength += col.getInt("length");
                        break;
                    }

                    yy++;
                }

                if(totalLength > maxTotalLength)
                {
                    Object params[] = {
                        (new Integer(maxTotalLength)).toString()
                    };
                    throw new MXApplicationException("configure", "ColLengthIndexTotal", params);
                }
            }
            xx++;
        }

    }

    Util getUtil()
    {
        return util;
    }

    /**
     * Returns the column title of the named field, falling back to the title in the set's metadata
     * when reading the field throws.
     */
    String getAttributeTitle(String attributename)
    {
        String title = null;
        try
        {
            title = getMboValue(attributename).getColumnTitle();
        }
        catch(Exception e)
        {
            title = getMboSetInfo().getMboValueInfo(attributename).getTitle();
        }
        return title;
    }

    public boolean isTextSearchEnabled()
        throws MXException, RemoteException
    {
        // Views never report text search, whatever their textsearchenabled field holds.
        if(getBoolean("isview"))
            return false;
        return getBoolean("textsearchenabled");
    }

    /**
     * For an existing persistent view, finds the second object it joins: a view column whose table
     * is not the table of extendsobject is mapped back to its object name through util. Any other
     * row, or a failed lookup, gives an empty string, never null.
     */
    private String getJoinObject()
        throws MXException, RemoteException
    {
        String table1 = null;
        try
        {
            table1 = util.getTableName(getString("extendsobject"));
        }
        catch(Exception exception) { }
        String object2 = "";
        if(getBoolean("isview") && getBoolean("persistent") && !toBeAdded() && table1 != null && !table1.equals(""))
        {
            SqlFormat sqf = new SqlFormat("viewname = :1 and tablename is not null and tablename != :2");
            sqf.setObject(1, "maxviewcolumncfg", "viewname", getString("entityname"));
            sqf.setObject(2, "maxviewcolumncfg", "tablename", table1);
            MboSetRemote set = getMboSet("$joinobject", "MAXVIEWCOLUMNCFG", sqf.format());
            if(!set.isEmpty())
            {
                String table2 = set.getMbo(0).getString("tablename");
                try
                {
                    object2 = util.getObjectName(table2, true, false);
                }
                catch(Exception exception) { }
            }
            // The temporary $joinobject set is closed and dropped from the related sets, so the
            // next call queries again with current values.
            set.close();
            getRelatedSets().remove("$joinobject");
            if(object2 == null)
                object2 = "";
            return object2;
        } else
        {
            return object2;
        }
    }

    public void setLoadDefaultAttributes(boolean value)
    {
        loadDefaultAttributes = value;
    }

    /**
     * Prepares the row as a table: view and attribute sets are cleared and reset, a non-persistent
     * object loses its trigger root and table row, and a persistent one gets a MAXTABLECFG row, a
     * trigger root if it has none, and the header's table values. Default attributes are loaded
     * only for imported objects or when loadDefaultAttributes is true, and never for audit or
     * language tables.
     */
    public void loadCreateTable()
        throws MXException, RemoteException
    {
        MboSetRemote set = getMboSet("MAXVIEWCFG");
        set.clear();
        set.reset();
        MboSetRemote set2 = getMboSet("MAXATTRIBUTECFG");
        set2.clear();
        set2.reset();
        MboSetRemote tableSet = getMboSet("MAXTABLECFG");
        if(!getBoolean("persistent"))
        {
            setValueNull("trigroot", 11L);
            setFieldFlag("trigroot", 128L, false);
            tableSet.clear();
            tableSet.reset();
            return;
        }
        MboRemote table = null;
        if(tableSet.isEmpty())
            table = tableSet.add(2L);
        else
            table = tableSet.getMbo(0);
        setFieldFlag("trigroot", 128L, true);
        if(isNull("trigroot") && !isNull("objectname"))
        {
            String trigRoot = makeTrigRoot(getString("objectname"));
            if(trigRoot != null && !trigRoot.equals(""))
                setValue("trigroot", trigRoot, 2L);
            else
                setValueNull("trigroot", 11L);
        }
        setTableValues(table);
        if(!getBoolean("imported") && !loadDefaultAttributes)
            return;
        if(!getBoolean("isaudittable") && !getBoolean("islangtable"))
        {
            MboSetRemote attrSet = getMboSet("MAXATTRIBUTECFG");
            String entityname = getString("entityname");
            // The default key column is the entity name plus "ID", cut to two characters short of
            // ConfigureService.MAX_NAME_LENGTH when longer.
            String keycolumn = getString("entityname") + "ID";
            if(entityname.length() > ConfigureService.MAX_NAME_LENGTH - 2)
                keycolumn = entityname.substring(0, ConfigureService.MAX_NAME_LENGTH - 2) + "ID";
            // Imported tables load their columns with no key column; otherwise the named unique
            // column is used, or the default key column when no attribute has that column name
            // yet, in which case it becomes the unique column on both header and table row; if it
            // already exists, nothing is passed as key.
            if(getBoolean("imported"))
                ((MaxAttributeCfgSetRemote)attrSet).loadCreateTable(null);
            else
            if(!isNull("uniquecolumnname"))
                ((MaxAttributeCfgSetRemote)attrSet).loadCreateTable(getString("uniquecolumnname"));
            else
            if(((MaxAttributeCfgSet)attrSet).columnExists(keycolumn) == null)
            {
                setValue("uniquecolumnname", keycolumn, 11L);
                table.setValue("uniquecolumnname", keycolumn, 11L);
                ((MaxAttributeCfgSetRemote)attrSet).loadCreateTable(keycolumn);
            } else
            {
                ((MaxAttributeCfgSetRemote)attrSet).loadCreateTable(null);
            }
        }
    }

    /**
     * Copies the header's table settings onto the given MAXTABLECFG row, with tablename taken from
     * entityname; appValidate, loadCreateTable and the companion builders depend on it.
     */
    private void setTableValues(MboRemote table)
        throws MXException, RemoteException
    {
        table.setValue("tablename", getString("entityname"), 11L);
        table.setValue("storagepartition", getString("storagepartition"), 11L);
        table.setValue("storagetype", getInt("storagetype"), 11L);
        table.setValue("addrowstamp", getString("addrowstamp"), 11L);
        table.setValue("isaudittable", getString("isaudittable"), 11L);
        table.setValue("restoredata", getString("restoredata"), 11L);
        table.setValue("textsearchenabled", getString("textsearchenabled"), 11L);
        table.setValue("eaudittbname", getString("eaudittbname"), 11L);
        table.setValue("langtablename", getString("langtablename"), 11L);
        table.setValue("langcolumnname", getString("langcolumnname"), 11L);
        table.setValue("uniquecolumnname", getString("uniquecolumnname"), 11L);
        table.setValue("islangtable", getString("islangtable"), 11L);
        table.setValue("altixname", getString("altixname"), 11L);
        table.setValue("trigroot", getString("trigroot"), 11L);
        // Language tables never carry a content attribute on their table row.
        if(getBoolean("islangtable"))
            table.setValueNull("contentattribute", 11L);
        else
            table.setValue("contentattribute", getString("contentattribute"), 11L);
    }

    /**
     * The reverse of setTableValues: loads the stored table settings into the header during init,
     * then looks up the storage type description in the STORAGETYPE domain, raising a major system
     * error on failure.
     */
    private void initTableValues(MboRemote table)
        throws MXException, RemoteException
    {
        setValue("isaudittable", table.getBoolean("isaudittable"), 11L);
        setValue("islangtable", table.getBoolean("islangtable"), 11L);
        setValue("langcolumnname", table.getString("langcolumnname"), 11L);
        setValue("langtablename", table.getString("langtablename"), 11L);
        setValue("eaudittbname", table.getString("eaudittbname"), 11L);
        setValue("storagepartition", table.getString("storagepartition"), 11L);
        setValue("storagetype", table.getInt("storagetype"), 11L);
        try
        {
            setValue("storagetypedesc", util.selectString("select description from numericdomain where domainid = 'STORAGETYPE' and value = '" + table.getString("storagetype") + "'"), 11L);
        }
        catch(Exception exception)
        {
            throw new MXSystemException("system", "major", exception);
        }
        setValue("addrowstamp", table.getBoolean("addrowstamp"), 11L);
        setValue("restoredata", table.getString("restoredata"), 11L);
        setValue("textsearchenabled", table.getBoolean("textsearchenabled"), 11L);
        setValue("uniquecolumnname", table.getString("uniquecolumnname"), 11L);
        setValue("altixname", table.getString("altixname"), 11L);
        setValue("trigroot", table.getString("trigroot"), 11L);
        setValue("contentattribute", table.getString("contentattribute"), 11L);
    }

    /**
     * Prepares the row as a view. Table and attribute sets are cleared, the unique column, content
     * attribute and trigger root are nulled, and the header's view values go to a MAXVIEWCFG row.
     * An imported view on a supported database has its definition read from the native catalog;
     * otherwise attributes and view columns are built from extendsobject and, when set,
     * joinobject.
     */
    public void loadCreateView()
        throws MXException, RemoteException
    {
        MboSetRemote set = getMboSet("MAXTABLECFG");
        set.clear();
        set.reset();
        MboSetRemote set2 = getMboSet("MAXATTRIBUTECFG");
        set2.clear();
        set2.reset();
        MboSetRemote viewSet = getMboSet("MAXVIEWCFG");
        // Views never need a trigger root, so flag 128L is cleared on it before the persistent
        // check.
        setFieldFlag("trigroot", 128L, false);
        if(!getBoolean("persistent"))
        {
            viewSet.clear();
            viewSet.reset();
            return;
        }
        MboRemote view = null;
        if(viewSet.isEmpty())
            view = viewSet.add(2L);
        else
            view = viewSet.getMbo(0);
        setValueNull("uniquecolumnname", 11L);
        setValueNull("contentattribute", 11L);
        setValueNull("trigroot", 11L);
        setViewValues(view);
        String object1 = getString("extendsobject");
        String object2 = getString("joinobject");
        String table1 = null;
        String table2 = null;
        MTStorageType storageType = null; 
        MTStorageType storageType2 = null;
        // Lookup failures are swallowed, leaving the table names and storage types null.
        try
        {
            table1 = util.getTableName(object1);
            table2 = util.getTableName(object2);
            storageType = util.getStorageType(table1);
            storageType2 = util.getStorageType(table2);
        } catch(Exception exception) { }
        if(object2.equals(""))
            object2 = null;
        if(table2.equals(""))
            table2 = null;
        MboSetRemote attrSet = getMboSet("MAXATTRIBUTECFG");
        // Attributes are removed from the set rather than deleted, and the set is reset, so
        // nothing from a previous load is kept or marked for deletion.
        if(!attrSet.isEmpty())
        {
            MboRemote attr = null;
            for(int xx = 0; (attr = attrSet.getMbo(xx)) != null; xx++)
                attrSet.remove(attr);

            attrSet.reset();
        }
        // An imported view goes through the catalog parser that matches util.dbIn, then loads its
        // columns and takes primary key, sameas and search type values from extendsobject's
        // attributes through addViewColumns.
        if(util.dbIn == Util.dbOra && getBoolean("imported"))
        {
            importOracleView(getString("entityname"), view);
            ((MaxAttributeCfgSetRemote)attrSet).loadCreateTable(null);
            addViewColumns(attrSet, object1, table1,storageType);
            return;
        }
        if(util.dbIn == Util.dbDB2 && getBoolean("imported"))
        {
            importDB2View(getString("entityname"), view);
            ((MaxAttributeCfgSetRemote)attrSet).loadCreateTable(null);
            addViewColumns(attrSet, object1, table1, storageType);
            return;
        }
        if(util.dbIn == Util.dbMSS && getBoolean("imported"))
        {
            importSQSView(getString("entityname"), view);
            ((MaxAttributeCfgSetRemote)attrSet).loadCreateTable(null);
            addViewColumns(attrSet, object1, table1, storageType);
            return;
        }
        MboSetRemote viewColSet = getMboSet("MAXVIEWCOLUMNCFG");
        if(!viewColSet.isEmpty())
        {
            MboRemote viewCol = null;
            for(int xx = 0; (viewCol = viewColSet.getMbo(xx)) != null; xx++)
                viewColSet.remove(viewCol);

            viewColSet.reset();
        }
        // Base attributes are those of extendsobject stored on its own table, plus its
        // non-persistent ones; attributes stored on other tables are left out.
        SqlFormat sqf = new SqlFormat("objectname = :1 and (entityname = :2 or persistent = :no)");
        sqf.setObject(1, "maxattributecfg", "objectname", object1);
        sqf.setObject(2, "maxattributecfg", "entityname", table1);
        MboSetRemote object1Attrs = getMboSet("$" + object1, "MAXATTRIBUTECFG", sqf.format());
        sqf = new SqlFormat("objectname = :1");
        sqf.setObject(1, "maxobjectcfg", "objectname", object1);
        MboSetRemote object1Set = getMboSet("$OBJ" + object1, "MAXOBJECTCFG", sqf.format());
        MboRemote obj1Mbo = object1Set.getMbo(0);
        MboSetRemote object2Attrs = null;
        MboRemote obj2Mbo = null;
        if(object2 != null)
        {
            sqf = new SqlFormat("objectname = :1 and (entityname = :2 or persistent = :no)");
            sqf.setObject(1, "maxattributecfg", "objectname", object2);
            sqf.setObject(2, "maxattributecfg", "entityname", table2);
            object2Attrs = getMboSet("$" + object2, "MAXATTRIBUTECFG", sqf.format());
            sqf = new SqlFormat("objectname = :1");
            sqf.setObject(1, "maxobjectcfg", "objectname", object2);
            MboSetRemote object2Set = getMboSet("$OBJ" + object2, "MAXOBJECTCFG", sqf.format());
            obj2Mbo = object2Set.getMbo(0);
        }
        ConfigureService configserv = (ConfigureService)getMboServer();
        // joinAttrs is reused when setViewWhere has already filled it, and only computed here when
        // empty.
        if(joinAttrs.isEmpty())
            joinAttrs = configserv.getJoinAttributes(obj1Mbo, object1Attrs, obj2Mbo, object2Attrs);
        // Attribute names present on both objects are collected so that the joined object's copies
        // can be renamed below.
        HashSet allCommonAttrs = configserv.getAllCommonAttributes(object1Attrs, object2Attrs);
        ((MaxAttributeCfgSetRemote)attrSet).setBypassSameasPush(true);
        ((MboSet)object1Attrs).copy(attrSet, 2L);
        int xx = 0;
        MboRemote mbo = null;
        // Each attribute copied from extendsobject that has no sameas link is linked to its own
        // source, gets a view column when persistent, and is moved onto the view's entity.
        for(; (mbo = attrSet.getMbo(xx)) != null; xx++)
        {
            if(mbo.isNull("sameasobject"))
            {
                mbo.setValue("sameasobject", object1, 11L);
                mbo.setValue("sameasattribute", mbo.getString("attributename"), 11L);
            }
            if(mbo.getBoolean("persistent"))
            {
                MboRemote vc = viewColSet.add(2L);
                vc.setValue("viewname", getString("entityname"), 11L);
                vc.setValue("viewcolumnname", mbo.getString("attributename"), 11L);
                vc.setValue("tablename", mbo.getString("entityname"), 11L);
                vc.setValue("tablecolumnname", mbo.getString("columnname"), 11L);
            }
            mbo.setValue("entityname", getString("entityname"), 11L);
        }

        if(object2Attrs != null && !object2Attrs.isEmpty())
        {
            // Joining two objects needs at least one join attribute pair; without one the view is
            // refused with NoJoinAttributes.
            if(joinAttrs.isEmpty())
            {
                Object params[] = {
                    object1, object2
                };
                throw new MXApplicationException("configure", "NoJoinAttributes", params);
            }
            MboRemote object2Attr = null;
            for(xx = 0; (object2Attr = object2Attrs.getMbo(xx)) != null; xx++)
            {
                mbo = ((Mbo)object2Attr).copy(attrSet, 2L);
                mbo.setValueNull("primarykeycolseq");
                String attrName2 = mbo.getString("attributename");
                String newName = null;
                // joinAttrs maps extendsobject attributes to joinobject attributes. A joinobject
                // attribute that is a join target gets only a view column and its copied attribute
                // is removed: if the same name is also a key (both sides SITEID, say) the column
                // is named SITEID2 and stored the same as SITEID, otherwise it keeps its name and
                // is stored the same as the key that maps to it.
                if(joinAttrs.containsValue(attrName2))
                {
                    String sameasName = null;
                    if(joinAttrs.containsKey(attrName2))
                    {
                        newName = mbo.getString("attributename") + "2";
                        sameasName = attrName2;
                    } else
                    {
                        newName = mbo.getString("attributename");
                        Iterator i = joinAttrs.keySet().iterator();
                        do
                        {
                            if(!i.hasNext())
                                break;
                            String key = (String)i.next();
                            String val = (String)joinAttrs.get(key);
                            if(!val.equals(attrName2))
                                continue;
                            sameasName = key;
                            break;
                        } while(true);
                    }
                    if(mbo.getBoolean("persistent"))
                    {
                        MboRemote vc = viewColSet.add(2L);
                        vc.setValue("viewname", getString("entityname"), 11L);
                        vc.setValue("viewcolumnname", newName, 11L);
                        vc.setValue("tablename", mbo.getString("entityname"), 11L);
                        vc.setValue("tablecolumnname", mbo.getString("columnname"), 11L);
                        vc.setValue("samestorageas", sameasName, 11L);
                    }
                    attrSet.remove(mbo);
                    continue;
                }
                if(mbo.isNull("sameasobject"))
                {
                    mbo.setValue("sameasobject", object2, 11L);
                    mbo.setValue("sameasattribute", mbo.getString("attributename"), 11L);
                }
                // Other names shared by both objects get a "2" suffix on the joinobject side; a
                // long-description name keeps its suffix last, so DESCRIPTION_LONGDESCRIPTION
                // becomes DESCRIPTION2_LONGDESCRIPTION.
                if(allCommonAttrs.contains(attrName2))
                {
                    if(attrName2.endsWith("_LONGDESCRIPTION"))
                        newName = attrName2.substring(0, attrName2.indexOf("_LONGDESCRIPTION")) + "2_LONGDESCRIPTION";
                    else
                        newName = mbo.getString("attributename") + "2";
                    mbo.setValue("attributename", newName, 11L);
                    mbo.setValue("alias", newName, 11L);
                }
                // A persistent joinobject attribute is mapped to a view column of the same name
                // and stored on the view entity; a non-persistent one has its entity and column
                // cleared.
                if(mbo.getBoolean("persistent"))
                {
                    MboRemote vc = viewColSet.add(2L);
                    vc.setValue("viewname", getString("entityname"), 11L);
                    vc.setValue("viewcolumnname", mbo.getString("attributename"), 11L);
                    vc.setValue("tablename", mbo.getString("entityname"), 11L);
                    vc.setValue("tablecolumnname", mbo.getString("columnname"), 11L);
                    mbo.setValue("entityname", getString("entityname"), 11L);
                    mbo.setValue("columnname", vc.getString("viewcolumnname"), 11L);
                    continue;
                }
                mbo.setValueNull("entityname", 11L);
                mbo.setValueNull("columnname", 11L);
            }

        }
        // Each base object that adds rowstamps contributes a rowstamp column, named ROWSTAMP for
        // extendsobject and ROWSTAMP2 for joinobject.
        if(obj1Mbo != null && obj1Mbo.getBoolean("addrowstamp"))
        {
            MboRemote vc = viewColSet.add(2L);
            vc.setValue("viewname", getString("entityname"), 11L);
            vc.setValue("viewcolumnname", "ROWSTAMP", 11L);
            vc.setValue("tablename", table1, 11L);
            vc.setValue("tablecolumnname", "ROWSTAMP", 11L);
        }
        if(obj2Mbo != null && obj2Mbo.getBoolean("addrowstamp"))
        {
            MboRemote vc = viewColSet.add(2L);
            vc.setValue("viewname", getString("entityname"), 11L);
            vc.setValue("viewcolumnname", "ROWSTAMP2", 11L);
            vc.setValue("tablename", table2, 11L);
            vc.setValue("tablecolumnname", "ROWSTAMP", 11L);
        }
        // Under multi-tenancy a base table whose storage type is not system contributes its
        // TENANTID, named TENANTID2 for joinobject.
        if(obj1Mbo != null && MXServer.isMTEnabled() && storageType.isNotSystem())
        {
            MboRemote vc = viewColSet.add(2L);
            vc.setValue("viewname", getString("entityname"), 11L);
            vc.setValue("viewcolumnname", "TENANTID", 11L);
            vc.setValue("tablename", table1, 11L);
            vc.setValue("tablecolumnname", "TENANTID", 11L);
        }
        if(obj2Mbo != null && MXServer.isMTEnabled() && storageType2 != null && storageType2.isNotSystem())
        {
            MboRemote vc = viewColSet.add(2L);
            vc.setValue("viewname", getString("entityname"), 11L);
            vc.setValue("viewcolumnname", "TENANTID2", 11L);
            vc.setValue("tablename", table2, 11L);
            vc.setValue("tablecolumnname", "TENANTID", 11L);
        }
    }

    /**
     * Copies the header's view name and definition onto the given MAXVIEWCFG row.
     */
    private void setViewValues(MboRemote view)
        throws MXException, RemoteException
    {
        view.setValue("viewname", getString("entityname"), 11L);
        view.setValue("viewwhere", getString("viewwhere"), 11L);
        view.setValue("autoselect", getBoolean("autoselect"), 11L);
        view.setValue("viewselect", getString("viewselect"), 11L);
        view.setValue("viewfrom", getString("viewfrom"), 11L);
    }

    /**
     * Reads the text of a native view where util.dbIn is Util.dbOra and splits it into select,
     * from and where parts on both the view row and the header, then gives all of them flag 7L
     * along with isview and entityname. The view is marked as hand-written: autoselect and
     * addrowstamp are switched off.
     */
    private void importOracleView(String viewName, MboRemote view)
        throws MXException, RemoteException
    {
        if(util.dbIn != Util.dbOra || !getBoolean("imported"))
            return;
        view.setValue("autoselect", false, 11L);
        setValue("autoselect", false, 11L);
        setValue("addrowstamp", false, 11L);
        String viewText = null;
        try
        {
            SqlFormat sqf = new SqlFormat(getUserInfo(), "select text from user_views where view_name = :1");
            sqf.setObject(1, "MAXOBJECTCFG", "ENTITYNAME", getString("entityname").toUpperCase());
            viewText = util.selectString(sqf.format());
        }
        catch(Exception e)
        {
            throw new MXApplicationException("configure", "MiscUtilFailure");
        }
        String viewTextUpper = viewText.toUpperCase();
        // Line breaks become spaces one for one, so positions found in the upper-case copy still
        // index the original text, whose case is kept in the stored parts.
        viewTextUpper = viewTextUpper.replaceAll("\\n", " ");
        viewTextUpper = viewTextUpper.replaceAll("\\r", " ");
        int fromIdx = viewTextUpper.indexOf(" from ");
        if(fromIdx < 0)
            fromIdx = viewTextUpper.indexOf(" FROM ");
        if(fromIdx < 0)
            fromIdx = viewTextUpper.indexOf(" From ");
        int whereIdx = viewTextUpper.indexOf(" where ", fromIdx);
        if(whereIdx < 0)
            whereIdx = viewTextUpper.indexOf(" WHERE ", fromIdx);
        if(whereIdx < 0)
            whereIdx = viewTextUpper.indexOf(" Where ", fromIdx);
        if(fromIdx < 0)
            return;
        // For the text SELECT A FROM T1 WHERE X = 1, the select part is "SELECT A", the from part
        // is " FROM T1" with its leading space, and the where part is "X = 1" because " WHERE " is
        // 7 characters long; with no where clause the from part is everything after the leading
        // space, here "FROM T1". When no from clause is found, nothing is stored.
        String viewSelect = viewText.substring(0, fromIdx);
        String viewFrom = viewText.substring(fromIdx + 1);
        String viewWhere = "";
        if(whereIdx > fromIdx)
        {
            viewFrom = viewText.substring(fromIdx, whereIdx);
            viewWhere = viewText.substring(whereIdx + 7);
        }
        view.setValue("viewselect", viewSelect, 11L);
        view.setValue("viewfrom", viewFrom, 11L);
        view.setValue("viewwhere", viewWhere, 11L);
        setValue("viewselect", viewSelect, 11L);
        setValue("viewfrom", viewFrom, 11L);
        setValue("viewwhere", viewWhere, 11L);
        String viewDefinitionAttrs[] = {
            "viewselect", "viewwhere", "viewfrom", "autoselect", "joinobject"
        };
        setFieldFlag(viewDefinitionAttrs, 7L, true);
        setFieldFlag("isview", 7L, true);
        setFieldFlag("entityname", 7L, true);
    }

    /**
     * Same split as importOracleView, reading the view text from syscat.views where util.dbIn is
     * Util.dbDB2.
     */
    private void importDB2View(String viewName, MboRemote view)
        throws MXException, RemoteException
    {
        if(util.dbIn != Util.dbDB2 || !getBoolean("imported"))
            return;
        view.setValue("autoselect", false, 11L);
        setValue("autoselect", false, 11L);
        setValue("addrowstamp", false, 11L);
        String viewText = null;
        try
        {
            SqlFormat sqf = new SqlFormat(getUserInfo(), "select text from syscat.views where viewname = :1");
            sqf.setObject(1, "MAXOBJECTCFG", "ENTITYNAME", getString("entityname").toUpperCase());
            viewText = util.selectString(sqf.format());
        }
        catch(Exception e)
        {
            throw new MXApplicationException("configure", "MiscUtilFailure");
        }
        String viewTextUpper = viewText.toUpperCase();
        viewTextUpper = viewTextUpper.replaceAll("\\n", " ");
        viewTextUpper = viewTextUpper.replaceAll("\\r", " ");
        int fromIdx = viewTextUpper.indexOf(" from ");
        if(fromIdx < 0)
            fromIdx = viewTextUpper.indexOf(" FROM ");
        if(fromIdx < 0)
            fromIdx = viewTextUpper.indexOf(" From ");
        int whereIdx = viewTextUpper.indexOf(" where ", fromIdx);
        if(whereIdx < 0)
            whereIdx = viewTextUpper.indexOf(" WHERE ", fromIdx);
        if(whereIdx < 0)
            whereIdx = viewTextUpper.indexOf(" Where ", fromIdx);
        if(fromIdx < 0)
            return;
        String viewSelect = viewText.substring(0, fromIdx);
        String viewFrom = viewText.substring(fromIdx + 1);
        String viewWhere = "";
        if(whereIdx > fromIdx)
        {
            viewFrom = viewText.substring(fromIdx, whereIdx);
            viewWhere = viewText.substring(whereIdx + 7);
        }
        view.setValue("viewselect", viewSelect, 11L);
        view.setValue("viewfrom", viewFrom, 11L);
        view.setValue("viewwhere", viewWhere, 11L);
        setValue("viewselect", viewSelect, 11L);
        setValue("viewfrom", viewFrom, 11L);
        setValue("viewwhere", viewWhere, 11L);
        String viewDefinitionAttrs[] = {
            "viewselect", "viewwhere", "viewfrom", "autoselect", "joinobject"
        };
        setFieldFlag(viewDefinitionAttrs, 7L, true);
        setFieldFlag("isview", 7L, true);
        setFieldFlag("entityname", 7L, true);
    }

    /**
     * Same split as importOracleView, reading the view text from syscomments joined to sysobjects
     * where util.dbIn is Util.dbMSS; the view name is bound as entered, not in upper case.
     */
    private void importSQSView(String viewName, MboRemote view)
        throws MXException, RemoteException
    {
        if(util.dbIn != Util.dbMSS || !getBoolean("imported"))
            return;
        view.setValue("autoselect", false, 11L);
        setValue("autoselect", false, 11L);
        setValue("addrowstamp", false, 11L);
        String viewText = null;
        try
        {
            SqlFormat sqf = new SqlFormat(getUserInfo(), "select text from syscomments,sysobjects where syscomments.id=sysobjects.id and sysobjects.xtype='V' and name = :1");
            sqf.setObject(1, "MAXOBJECTCFG", "ENTITYNAME", getString("entityname"));
            viewText = util.selectString(sqf.format());
        }
        catch(Exception e)
        {
            throw new MXApplicationException("configure", "MiscUtilFailure");
        }
        String viewTextUpper = viewText.toUpperCase();
        viewTextUpper = viewTextUpper.replaceAll("\\n", " ");
        viewTextUpper = viewTextUpper.replaceAll("\\r", " ");
        int fromIdx = viewTextUpper.indexOf(" from ");
        if(fromIdx < 0)
            fromIdx = viewTextUpper.indexOf(" FROM ");
        if(fromIdx < 0)
            fromIdx = viewTextUpper.indexOf(" From ");
        int whereIdx = viewTextUpper.indexOf(" where ", fromIdx);
        if(whereIdx < 0)
            whereIdx = viewTextUpper.indexOf(" WHERE ", fromIdx);
        if(whereIdx < 0)
            whereIdx = viewTextUpper.indexOf(" Where ", fromIdx);
        if(fromIdx < 0)
            return;
        String viewSelect = viewText.substring(0, fromIdx);
        String viewFrom = viewText.substring(fromIdx + 1);
        String viewWhere = "";
        if(whereIdx > fromIdx)
        {
            viewFrom = viewText.substring(fromIdx, whereIdx);
            viewWhere = viewText.substring(whereIdx + 7);
        }
        view.setValue("viewselect", viewSelect, 11L);
        view.setValue("viewfrom", viewFrom, 11L);
        view.setValue("viewwhere", viewWhere, 11L);
        setValue("viewselect", viewSelect, 11L);
        setValue("viewfrom", viewFrom, 11L);
        setValue("viewwhere", viewWhere, 11L);
        String viewDefinitionAttrs[] = {
            "viewselect", "viewwhere", "viewfrom", "autoselect", "joinobject"
        };
        setFieldFlag(viewDefinitionAttrs, 7L, true);
        setFieldFlag("isview", 7L, true);
        setFieldFlag("entityname", 7L, true);
    }

    /**
     * Rearranges a new row (change code "I") after objectname or another defining field changes;
     * every other row returns at once. A native view or federated nickname with the new name turns
     * the row into an imported object, then the table or view branch sets flags, storage values,
     * the imported switch and the class name to match.
     */
    public void setupTableOrView(String attributename)
        throws MXException, RemoteException
    {
        if(!getString("changed").equals("I"))
        {
            return;
        } else
        {
            String objectname = getString("objectname");
            String entityname = getString("entityname");
            String tableFields[] = {
                "addrowstamp", "eaudittbname", "eauditenabled", "isaudittable", "storagepartition", "storagetype", "storagetypedesc", "textsearchenabled", "restoredata", "langtablename", 
                "langcolumnname", "uniquecolumnname", "islangtable", "altixname", "trigroot", "contentattribute"
            };
            String viewFields[] = {
                "viewselect", "viewwhere", "viewfrom", "autoselect", "joinobject"
            };
            boolean isDB2FederatedTable = false;
            try
            {
                // A failed nickname check is swallowed and treated as not a nickname.
                isDB2FederatedTable = util.isNickname(objectname);
            }
            catch(Exception e) { }
            // A new object name first clears the imported switch and entity name; a native view of
            // that name makes the row an imported persistent view and a nickname makes it an
            // imported persistent table, both without rowstamps.
            if(attributename.equalsIgnoreCase("objectname"))
            {
                setValue("imported", false, 11L);
                setValueNull("entityname", 11L);
                if(((ConfigureService)getMboServer()).nativeViewExists(objectname))
                {
                    entityname = objectname;
                    setValue("entityname", entityname, 11L);
                    setValue("imported", true, 11L);
                    setValue("isview", true, 11L);
                    setValue("persistent", true, 11L);
                    setValue("addrowstamp", false, 11L);
                } else
                if(isDB2FederatedTable)
                {
                    entityname = objectname;
                    setValue("entityname", entityname, 11L);
                    setValue("imported", true, 11L);
                    setValue("isview", false, 11L);
                    setValue("persistent", true, 11L);
                    setValue("addrowstamp", false, 11L);
                }
            }
            // Views get flag 7L on the table fields and have it cleared on the view fields, lose
            // flag 128L and their values on storage fields, and keep select and from open only
            // without autoselect.
            if(getBoolean("isview"))
            {
                setFieldFlag(tableFields, 7L, true);
                setFieldFlag(viewFields, 7L, false);
                setFieldFlag("storagepartition", 128L, false);
                setFieldFlag("storagetype", 128L, false);
                setFieldFlag("storagetypedesc", 128L, false);
                setValueNull("storagetype", 11L);
                setValueNull("storagetypedesc", 11L);
                if(getBoolean("autoselect"))
                {
                    setFieldFlag("viewselect", 7L, true);
                    setFieldFlag("viewfrom", 7L, true);
                } else
                {
                    setFieldFlag("viewselect", 7L, false);
                    setFieldFlag("viewfrom", 7L, false);
                }
                if(attributename.equalsIgnoreCase("objectname") && isNull("entityname"))
                {
                    setValue("entityname", objectname, 11L);
                    entityname = objectname;
                }
                setValue("persistent", true, 11L);
                // A view counts as imported exactly when a native view with its entity name
                // exists.
                if(((ConfigureService)getMboServer()).nativeViewExists(entityname))
                    setValue("imported", true, 11L);
                else
                    setValue("imported", false, 11L);
            } else
            {
                setFieldFlag(tableFields, 7L, false);
                setFieldFlag(viewFields, 7L, true);
                // Persistent tables get flag 128L on their storage fields with type 0 as the
                // default; non-persistent ones have the storage type cleared and flag 7L set on
                // it.
                if(getBoolean("persistent"))
                {
                    setFieldFlag("storagepartition", 128L, true);
                    if(isNull("storagetype"))
                    {
                        setValue("storagetype", 0, 11L);
                        try
                        {
                            setValue("storagetypedesc", util.selectString("select description from numericdomain where domainid = 'STORAGETYPE' and value = '" + 0 + "'"), 11L);
                        }
                        catch(Exception exception)
                        {
                            throw new MXSystemException("system", "major", exception);
                        }
                    }
                    setFieldFlag("storagetype", 128L, true);
                    setFieldFlag("storagetypedesc", 128L, true);
                    setFieldFlag("storagetype", 7L, false);
                    setFieldFlag("storagetypedesc", 7L, false);
                } else
                {
                    setFieldFlag("storagepartition", 128L, false);
                    setValueNull("storagetype", 11L);
                    setValueNull("storagetypedesc", 11L);
                    setFieldFlag("storagetype", 128L, false);
                    setFieldFlag("storagetypedesc", 128L, false);
                    setFieldFlag("storagetype", 7L, true);
                    setFieldFlag("storagetypedesc", 7L, true);
                }
                if(attributename.equalsIgnoreCase("objectname") && isNull("entityname"))
                {
                    setValue("entityname", objectname, 11L);
                    entityname = objectname;
                }
                // A table counts as imported when a native table of that entity exists or the name
                // is a nickname; where util.dbIn is Util.dbDB2, text search is then switched off
                // and gets flag 7L.
                if(!((ConfigureService)getMboServer()).nativeTableExists(entityname) && !isDB2FederatedTable)
                    setValue("imported", false, 11L);
                else
                {
                    setValue("imported", true, 11L);
                    setValue("persistent", true, 11L);
                    if(util.dbIn == Util.dbDB2)
                    {
                        setValue("textsearchenabled", false, 11L);
                        setFieldFlag("textsearchenabled", 7L, true);
                    }
                }
            }
            // persistent gets flag 7L for imported objects and views, since those are always
            // persistent.
            if(getBoolean("imported") || getBoolean("isview"))
                setFieldFlag("persistent", 7L, true);
            else
                setFieldFlag("persistent", 7L, false);
            // Non-persistent objects get flag 7L on all table and view fields and the
            // NonPersistentCustomMboSet class; all others get CustomMboSet.
            if(!getBoolean("persistent"))
            {
                setFieldFlag(tableFields, 7L, true);
                setFieldFlag(viewFields, 7L, true);
                setValue("classname", "psdi.mbo.custapp.NonPersistentCustomMboSet", 11L);
            } else
            {
                setValue("classname", "psdi.mbo.custapp.CustomMboSet", 11L);
            }
            try
            {
                if(!util.rowFound("select 1 from alndomain where domainid = 'SEARCHTYPE' and value = 'TEXT'"))
                    setFieldFlag("textsearchenabled", 7L, true);
            }
            catch(Exception exception)
            {
                setFieldFlag("textsearchenabled", 7L, true);
            }
            return;
        }
    }

    public void setViewWhere()
        throws MXException, RemoteException
    {
        // joinAttrs is reset at the start, so a call that ends early leaves it empty and
        // loadCreateView computes the join attributes again.
        joinAttrs = new HashMap();
        if(isNull("extendsobject") || isNull("joinobject"))
        {
            setValueNull("viewwhere", 11L);
            return;
        }
        String object1 = getString("extendsobject");
        String object2 = getString("joinobject");
        String table1 = null;
        String table2 = null;
        try
        {
            table1 = util.getTableName(object1);
            table2 = util.getTableName(object2);
        }
        catch(Exception exception) { }
        if(object2.equals(""))
            object2 = null;
        if(table2.equals(""))
            table2 = null;
        // When either base object has no table, the where clause is cleared and the method ends
        // quietly.
        if(table1 == null || table1.equals("") || table2 == null || table2.equals(""))
        {
            setValueNull("viewwhere", 11L);
            return;
        }
        SqlFormat sqf = new SqlFormat("objectname = :1 and (entityname = :2 or persistent = :no)");
        sqf.setObject(1, "maxattributecfg", "objectname", object1);
        sqf.setObject(2, "maxattributecfg", "entityname", table1);
        MboSetRemote object1Attrs = getMboSet("$" + object1, "MAXATTRIBUTECFG", sqf.format());
        sqf = new SqlFormat("objectname = :1");
        sqf.setObject(1, "maxobjectcfg", "objectname", object1);
        MboSetRemote object1Set = getMboSet("$OBJ" + object1, "MAXOBJECTCFG", sqf.format());
        MboRemote obj1Mbo = object1Set.getMbo(0);
        MboSetRemote object2Attrs = null;
        MboRemote obj2Mbo = null;
        if(object2 != null)
        {
            sqf = new SqlFormat("objectname = :1 and (entityname = :2 or persistent = :no)");
            sqf.setObject(1, "maxattributecfg", "objectname", object2);
            sqf.setObject(2, "maxattributecfg", "entityname", table2);
            object2Attrs = getMboSet("$" + object2, "MAXATTRIBUTECFG", sqf.format());
            sqf = new SqlFormat("objectname = :1");
            sqf.setObject(1, "maxobjectcfg", "objectname", object2);
            MboSetRemote object2Set = getMboSet("$OBJ" + object2, "MAXOBJECTCFG", sqf.format());
            obj2Mbo = object2Set.getMbo(0);
        }
        ConfigureService configserv = (ConfigureService)getMboServer();
        joinAttrs = configserv.getJoinAttributes(obj1Mbo, object1Attrs, obj2Mbo, object2Attrs);
        if(joinAttrs.isEmpty())
        {
            setValueNull("viewwhere", 11L);
            Object params[] = {
                object1, object2
            };
            throw new MXApplicationException("configure", "NoJoinAttributes", params);
        }
        // Join pairs become lower-case column equalities joined by " and "; for tables ORDERS and
        // CUSTOMER with the pair CUSTID to CUSTID the result is "orders.custid = customer.custid".
        // Any error in a column lookup leaves the where clause empty.
        String where = "";
        int xx = 0;
        Iterator i = joinAttrs.keySet().iterator();
        try
        {
            for(; i.hasNext(); xx++)
            {
                String attrName1 = (String)i.next();
                String attrName2 = (String)joinAttrs.get(attrName1);
                if(xx > 0)
                    where = where + " and ";
                String column1 = util.getColumnName(object1, attrName1)[1];
                String column2 = util.getColumnName(object2, attrName2)[1];
                where = where + table1.toLowerCase() + "." + column1.toLowerCase() + " = " + table2.toLowerCase() + "." + column2.toLowerCase();
            }

        }
        catch(Exception e)
        {
            where = "";
        }
        setValue("viewwhere", where, 11L);
    }

    /**
     * Carries an attribute change on this table into every view listed in VIEWOBJECTS: adds,
     * deletes, undeletes, new required default, search type, long-description owner and sameas
     * changes. It does nothing for views, non-persistent objects, objects still being added, or
     * attributes with none of these changes.
     */
    public void adjustViews(MboRemote attr)
        throws MXException, RemoteException
    {
        if(getBoolean("isview") || !getBoolean("persistent") || toBeAdded())
            return;
        boolean addAttr = attr.toBeAdded() || attr.getString("changed").equals("I");
        boolean deleteAttr = attr.toBeDeleted() || attr.getString("changed").equals("R");
        boolean undeleteAttr = ((MaxAttributeCfg)attr).isUndeleted();
        boolean changeToRequired = false;
        boolean changeSearchtype = false;
        boolean changeLDOwner = false;
        boolean changeSameAs = false;
        boolean changeMisc = false;
        boolean persistentAttr = attr.getBoolean("persistent");
        boolean extendedAttr = attr.getInt("extended") == 1;
        boolean attrExistsInDD = false;
        try
        {
            attrExistsInDD = getMboServer().getMaximoDD().getMboSetInfo(attr.getString("objectname")).getMboValueInfo(attr.getString("attributename")) != null;
        }
        catch(Exception e) { }
        // A change to required counts only when the attribute became required in this session and
        // has a default value for the view to copy.
        if(attr.getBoolean("required") && !attr.isNull("defaultvalue") && !((Mbo)attr).getMboValue("required").getInitialValue().asBoolean())
        {
            changeToRequired = true;
            changeMisc = true;
        }
        String initialVal = ((Mbo)attr).getMboValue("searchtype").getInitialValue().asString();
        if(!attr.getString("searchtype").equals(initialVal))
        {
            changeSearchtype = true;
            changeMisc = true;
        }
        if(attr.getBoolean("isldowner") != ((Mbo)attr).getMboValue("isldowner").getInitialValue().asBoolean())
        {
            changeLDOwner = true;
            changeMisc = true;
        }
        String initialSameAsObject = ((Mbo)attr).getMboValue("sameasobject").getInitialValue().asString();
        String initialSameAsAttr = ((Mbo)attr).getMboValue("sameasattribute").getInitialValue().asString();
        if(!attr.getString("sameasobject").equals(initialSameAsObject) || !attr.getString("sameasattribute").equals(initialSameAsAttr))
        {
            changeSameAs = true;
            changeMisc = true;
        }
        if(!addAttr && !deleteAttr && !undeleteAttr && !changeMisc)
            return;
        // A non-persistent attribute that is not extended and already exists in the data
        // dictionary is left out of the views.
        if(!persistentAttr && !extendedAttr && attrExistsInDD)
            return;
        MboRemote owner = getOwner();
        // Nothing is pushed when this row was reached through one of the sameas relations of an
        // attribute.
        if(owner != null && (owner instanceof MaxAttributeCfg) && getThisMboSet().getRelationName() != null && (getThisMboSet().getRelationName().equals("SAMEASCHILDRENOBJ") || getThisMboSet().getRelationName().equals("SAMEASPARENTOBJ") || getThisMboSet().getRelationName().equals("SAMEASOTHERCHILDRENOBJ")))
            return;
        String attrName = attr.getString("attributename");
        String tableName = null;
        // An extended attribute lives on its own entity, so its table is taken from the attribute;
        // other attributes live on this object's entity.
        if(extendedAttr)
            tableName = attr.getString("entityname");
        else
            tableName = getString("entityname");
        String columnName = attr.getString("columnname");
        boolean showDeleteWarning = false;
        HashSet warningViewCols = new HashSet();
        MboSetRemote viewObjs = getMboSet("VIEWOBJECTS");
        int xx = 0;
        MboRemote viewObj = null;
        while((viewObj = viewObjs.getMbo(xx)) != null) 
        {
            xx++;
            MboSetRemote viewAttrs = viewObj.getMboSet("MAXATTRIBUTECFG");
            MboSetRemote viewCols = viewObj.getMboSet("MAXVIEWCOLUMNCFG");
            int yy = 0;
            MboRemote viewCol = null;
            boolean foundViewCol = false;
            MboRemote npViewAttr = null;
            MboRemote testAttr = null;
            // A persistent attribute is found in a view through the view column that points at its
            // table and column; a non-persistent one through a view attribute with the same name,
            // or for an existing extended attribute, the same entity and original column name.
            if(persistentAttr)
            {
                while((viewCol = viewCols.getMbo(yy)) != null) 
                {
                    if(viewCol.getString("tablename").equals(tableName) && viewCol.getString("tablecolumnname").equals(columnName))
                    {
                        foundViewCol = true;
                        break;
                    }
                    yy++;
                }
            } else
            {
                testAttr = null;
                yy = 0;
                do
                {
                    if((testAttr = viewAttrs.getMbo(yy)) == null)
                        break;
                    if(!attr.toBeAdded() && extendedAttr)
                    {
                        if(testAttr.getString("entityname").equalsIgnoreCase(attr.getString("entityname")) && testAttr.getString("columnname").equalsIgnoreCase(attr.getMboInitialValue("columnname").asString()))
                        {
                            npViewAttr = testAttr;
                            break;
                        }
                    } else
                    if(testAttr.getString("attributename").equalsIgnoreCase(attrName))
                    {
                        // When adding an extended attribute, a view attribute of the same name
                        // from a different entity is skipped rather than taken as a match.
                        if(addAttr && extendedAttr && !testAttr.getString("entityname").equalsIgnoreCase(attr.getString("entityname")))
                        {
                            yy++;
                            continue;
                        }
                        npViewAttr = testAttr;
                        break;
                    }
                    yy++;
                } while(true);
                // A matched view attribute that is persistent means nothing further is done for
                // this view; a dictionary-backed non-persistent match of a non-extended attribute
                // is skipped too, and for a deleted extended attribute it is deleted with flag 2L.
                if(npViewAttr != null)
                {
                    if(npViewAttr.getBoolean("persistent"))
                        continue;
                    boolean viewAttrExistsInDD = false;
                    try
                    {
                        viewAttrExistsInDD = getMboServer().getMaximoDD().getMboSetInfo(npViewAttr.getString("objectname")).getMboValueInfo(npViewAttr.getString("attributename")) != null;
                    }
                    catch(Exception e) { }
                    if(viewAttrExistsInDD)
                    {
                        if(extendedAttr && deleteAttr)
                        {
                            npViewAttr.delete(2L);
                            for(int zz = 0; (viewCol = viewCols.getMbo(zz)) != null; zz++)
                            {
                                if(!viewCol.getString("tablename").equals(attr.getString("objectname")) || !viewCol.getString("viewcolumnname").equals(attr.getString("attributename")))
                                    continue;
                                foundViewCol = true;
                                break;
                            }

                        }
                        if(!extendedAttr)
                            continue;
                    }
                }
            }
            // An autoselect view that lacks the new attribute gets a copy of it; a persistent or
            // extended attribute whose name the view already uses gets the suffix "3", so STATUS
            // becomes STATUS3, and also gets a view column.
            if(addAttr && viewObj.getBoolean("autoselect") && !foundViewCol && npViewAttr == null)
            {
                String newAttrName = attrName;
                if(persistentAttr || extendedAttr)
                {
                    testAttr = null;
                    yy = 0;
                    boolean dupAttrName = false;
                    while((testAttr = viewAttrs.getMbo(yy)) != null) 
                        if(testAttr.getString("attributename").equals(attrName))
                        {
                            dupAttrName = true;
                            break;
                        } else
                        {
                            yy++;
                        }
                    if(dupAttrName)
                        newAttrName = attrName + "3";
                }
                MboRemote viewAttr = ((Mbo)attr).copy(viewAttrs, 2L);
                viewAttr.setValue("attributename", newAttrName, 11L);
                if(persistentAttr)
                {
                    viewAttr.setValue("columnname", newAttrName, 11L);
                    viewAttr.setValue("persistent", true, 11L);
                }
                if(viewAttr.isNull("sameasobject"))
                {
                    viewAttr.setValue("sameasobject", attr.getString("objectname"), 11L);
                    viewAttr.setValue("sameasattribute", attr.getString("attributename"), 11L);
                }
                if(persistentAttr || extendedAttr)
                {
                    MboRemote vc = viewCols.add(2L);
                    vc.setValue("viewname", viewObj.getString("entityname"), 11L);
                    vc.setValue("viewcolumnname", newAttrName, 11L);
                    if(extendedAttr)
                    {
                        vc.setValue("tablename", attr.getString("objectname"), 11L);
                        vc.setValue("tablecolumnname", newAttrName, 11L);
                        viewAttr.setValue("entityname", attr.getString("entityname"), 11L);
                    } else
                    {
                        vc.setValue("tablename", attr.getString("entityname"), 11L);
                        vc.setValue("tablecolumnname", attr.getString("columnname"), 11L);
                        viewAttr.setValue("entityname", viewObj.getString("entityname"), 11L);
                    }
                }
            } else
            if(addAttr && (foundViewCol || npViewAttr != null))
            {
                String viewName = viewObj.getString("entityname");
                String viewColName = viewCol != null ? viewCol.getString("viewcolumnname") : null;
                MboRemote viewAttr = null;
                if(persistentAttr)
                {
                    testAttr = null;
                    for(yy = 0; (testAttr = viewAttrs.getMbo(yy)) != null;)
                        if(testAttr.getString("entityname").equals(viewName) && testAttr.getString("columnname").equals(viewColName))
                        {
                            viewAttr = testAttr;
                            break;
                        } else
                        {
                            yy++;
                        }

                } else
                {
                    viewAttr = npViewAttr;
                }
                if(viewAttr != null)
                {
                    if(viewObj.getBoolean("autoselect"))
                    {
                        if(viewCol != null && viewCol.toBeDeleted())
                            viewCol.undelete();
                        if(viewAttr.toBeDeleted())
                            viewAttr.undelete();
                    }
                    if(changeSearchtype)
                        viewAttr.setValue("searchtype", attr.getString("searchtype"), 11L);
                    if(changeLDOwner)
                        viewAttr.setValue("isldowner", attr.getString("isldowner"), 11L);
                    viewAttr.setValue("maxtype", attr.getString("maxtype"), 11L);
                    viewAttr.setValue("length", attr.getString("length"), 11L);
                    viewAttr.setValue("scale", attr.getString("scale"), 11L);
                    if(!attr.isNull("sameasattribute"))
                    {
                        viewAttr.setValue("sameasobject", attr.getString("sameasobject"), 11L);
                        viewAttr.setValue("sameasattribute", attr.getString("sameasattribute"), 11L);
                    } else
                    {
                        viewAttr.setValue("sameasobject", attr.getString("objectname"), 11L);
                        viewAttr.setValue("sameasattribute", attr.getString("attributename"), 11L);
                    }
                    if(extendedAttr)
                    {
                        viewAttr.setValue("entityname", attr.getString("entityname"), 11L);
                        viewAttr.setValue("columnname", attr.getString("columnname"), 11L);
                    }
                    if(changeToRequired && !viewAttr.getBoolean("required"))
                    {
                        viewAttr.setValue("required", true, 11L);
                        if(viewAttr.isNull("defaultvalue"))
                            viewAttr.setValue("defaultvalue", attr.getString("defaultvalue"), 11L);
                    }
                    if(viewCol != null)
                        viewCol.setValue("changed", "I", 11L);
                    viewAttr.setValue("changed", "I", 11L);
                }
            } else
            if(deleteAttr && (foundViewCol || npViewAttr != null))
            {
                // Removing a persistent attribute from a view without autoselect adds a warning
                // naming the affected view column, since that view's hand-written text may still
                // use it.
                if(!viewObj.getBoolean("autoselect") && persistentAttr)
                {
                    showDeleteWarning = true;
                    warningViewCols.add(viewCol.getString("viewname") + "." + viewCol.getString("viewcolumnname"));
                }
                MboRemote viewAttr = null;
                boolean foundViewAttr = false;
                if(persistentAttr)
                {
                    testAttr = null;
                    for(yy = 0; (testAttr = viewAttrs.getMbo(yy)) != null;)
                        if(testAttr.getString("attributename").equals(viewCol.getString("viewcolumnname")))
                        {
                            viewAttr = testAttr;
                            foundViewAttr = true;
                            break;
                        } else
                        {
                            yy++;
                        }

                } else
                {
                    viewAttr = npViewAttr;
                    foundViewAttr = true;
                }
                // The view rows follow the attribute: deleted with flag 1024L when the attribute
                // is deleted by the framework, with flag 2L when it is only marked "R".
                if(attr.toBeDeleted())
                {
                    if(viewCol != null)
                        viewCol.delete(1024L);
                    if(foundViewAttr)
                        viewAttr.delete(1024L);
                } else
                {
                    if(viewCol != null)
                        viewCol.delete(2L);
                    if(foundViewAttr)
                        viewAttr.delete(2L);
                }
            } else
            if(foundViewCol && undeleteAttr)
            {
                MboRemote viewAttr = null;
                yy = 0;
                boolean foundViewAttr = false;
                while((viewAttr = viewAttrs.getMbo(yy)) != null) 
                    if(viewAttr.getString("attributename").equals(viewCol.getString("viewcolumnname")))
                    {
                        foundViewAttr = true;
                        break;
                    } else
                    {
                        yy++;
                    }
                // Undelete touches only a view attribute marked "R"; its code follows the
                // attribute: "I" stays "I", "N" stays "N", and any other code makes the view
                // attribute "A" with its column "N".
                if(foundViewAttr && viewAttr.getString("changed").equals("R"))
                {
                    if(changeToRequired && !viewAttr.getBoolean("required"))
                    {
                        viewAttr.setValue("required", true, 11L);
                        if(viewAttr.isNull("defaultvalue"))
                            viewAttr.setValue("defaultvalue", attr.getString("defaultvalue"), 11L);
                    }
                    if(changeSearchtype)
                        viewAttr.setValue("searchtype", attr.getString("searchtype"), 11L);
                    if(changeLDOwner)
                        viewAttr.setValue("isldowner", attr.getString("isldowner"), 11L);
                    if(attr.getString("changed").equals("I"))
                    {
                        viewCol.setValue("changed", "I", 11L);
                        viewAttr.setValue("changed", "I", 11L);
                    } else
                    if(attr.getString("changed").equals("N"))
                    {
                        viewCol.setValue("changed", "N", 11L);
                        viewAttr.setValue("changed", "N", 11L);
                    } else
                    {
                        viewCol.setValue("changed", "N", 11L);
                        viewAttr.setValue("changed", "A", 11L);
                    }
                }
            } else
            if(changeMisc && (foundViewCol || extendedAttr))
            {
                MboRemote viewAttr = null;
                yy = 0;
                boolean foundViewAttr = false;
                if(persistentAttr)
                {
                    while((viewAttr = viewAttrs.getMbo(yy)) != null) 
                        if(viewAttr.getString("attributename").equals(viewCol.getString("viewcolumnname")))
                        {
                            foundViewAttr = true;
                            break;
                        } else
                        {
                            yy++;
                        }
                } else
                if(npViewAttr != null)
                {
                    viewAttr = npViewAttr;
                    foundViewAttr = true;
                }
                if(foundViewAttr)
                {
                    if(changeToRequired && !viewAttr.getBoolean("required"))
                    {
                        viewAttr.setValue("required", true, 11L);
                        if(viewAttr.isNull("defaultvalue"))
                            viewAttr.setValue("defaultvalue", attr.getString("defaultvalue"), 11L);
                    }
                    if(changeSearchtype)
                        viewAttr.setValue("searchtype", attr.getString("searchtype"), 11L);
                    if(changeLDOwner)
                        viewAttr.setValue("isldowner", attr.getString("isldowner"), 11L);
                    if(changeSameAs)
                        if(!attr.isNull("sameasattribute"))
                        {
                            viewAttr.setValue("sameasobject", attr.getString("sameasobject"), 11L);
                            viewAttr.setValue("sameasattribute", attr.getString("sameasattribute"), 11L);
                            viewAttr.setValue("maxtype", attr.getString("maxtype"), 11L);
                            viewAttr.setValue("length", attr.getString("length"), 11L);
                            viewAttr.setValue("scale", attr.getString("scale"), 11L);
                        } else
                        {
                            viewAttr.setValue("sameasobject", attr.getString("objectname"), 11L);
                            viewAttr.setValue("sameasattribute", attr.getString("attributename"), 11L);
                            viewAttr.setValue("maxtype", attr.getString("maxtype"), 11L);
                            viewAttr.setValue("length", attr.getString("length"), 11L);
                            viewAttr.setValue("scale", attr.getString("scale"), 11L);
                        }
                }
            }
            ((MaxObjectCfg)viewObj).setChanged();
        }
        // The warning lists each affected column once as view.column, separated by commas, and is
        // added to this set rather than thrown.
        if(showDeleteWarning)
        {
            String cols = "";
            for(Iterator it = warningViewCols.iterator(); it.hasNext();)
            {
                if(!cols.equals(""))
                    cols = cols + ", ";
                cols = cols + (String)it.next();
            }

            ((MboSet)getThisMboSet()).addWarning(new MXApplicationException("configure", "checkViews", new String[] {
                cols
            }));
        }
    }

    /**
     * Set by callers that validate outside the interactive path; appValidate then skips the entity
     * name check for MXOUT_INTER_TRANS and the unique column rules.
     */
    public void setMeaFlag(boolean value)
        throws RemoteException
    {
        meaFlag = value;
    }

    public boolean getMeaFlag()
        throws RemoteException
    {
        return meaFlag;
    }

    /**
     * Chooses a trigger root not yet used in maxtablecfg: the object name when free, else random
     * upper-case names of the maximum length. The limit is ConfigureService.MAX_NAME_LENGTH minus
     * one, or 17 where util.dbIn is Util.dbDB2, and a longer object name keeps its first
     * limit-minus-one characters.
     */
    private String makeTrigRoot(String objectName)
    {
        String trigRoot = "";
        String letter = "";
        Random random = new Random();
        String VALIDLETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        int maxLen = ConfigureService.MAX_NAME_LENGTH - 1;
        if(util.dbIn == Util.dbDB2)
            maxLen = 17;
        String testRoot = objectName;
        if(testRoot.length() > maxLen)
            testRoot = objectName.substring(0, maxLen - 1);
        try
        {
            SqlFormat sqf = new SqlFormat("select 1 from maxtablecfg where trigroot = :1");
            sqf.setObject(1, "MAXTABLECFG", "TRIGROOT", testRoot);
            // If this lookup fails, its exception is swallowed and the random search below runs as
            // if the name were taken.
            if(!util.rowFound(sqf.format()))
                return testRoot;
        }
        catch(Exception exception) { }
        boolean keepLooking = true;
        int xx = 0;
        try
        {
            // Name is taken: try random letter combinations until one is free
            while(keepLooking)
            {
                testRoot = "";
                // Each letter is drawn from the 26 in VALIDLETTERS, so every candidate is exactly
                // maxLen letters long; a failed lookup is swallowed and the loop simply tries
                // another name.
                for(xx = 1; xx <= maxLen; xx++)
                {
                    letter = new String(new char[] {
                        VALIDLETTERS.charAt(random.nextInt(26))
                    });
                    testRoot = testRoot + letter;
                }

                try
                {
                    SqlFormat sqf = new SqlFormat("select 1 from maxtablecfg where trigroot = :1");
                    sqf.setObject(1, "MAXTABLECFG", "TRIGROOT", testRoot);
                    if(!util.rowFound(sqf.format()))
                    {
                        keepLooking = false;
                        trigRoot = testRoot;
                    }
                }
                catch(Exception exception) { }
            }

        }
        catch(Exception exception) { }
        return trigRoot;
    }

    public void fireEvent(String type)
        throws MXException, RemoteException
    {
        super.fireEvent(type);
        // After a commit event every related set is dropped, so later reads load fresh rows.
        if(type.equalsIgnoreCase("postCommitEventAction"))
            clearRelatedSets();
    }

    /**
     * Writes the NUMBEROFTAXCODES system variable through a system-user set and saves it at once,
     * outside this row's transaction.
     */
    @SuppressWarnings({ "static-access", "unchecked", "deprecation" })
    public void setCurrentNumberOfTaxes(int currNumberOfTaxes) 
    		throws RemoteException, MXException
    {  
        MboSetRemote maxvarset = MXServer.getMXServer().getMboSet("MAXVARS", MXServer.getMXServer().getSystemUserInfo());
        maxvarset.setWhere("varname = 'NUMBEROFTAXCODES'");
        maxvarset.getMbo(0).setValue("varvalue",Integer.toString(currNumberOfTaxes), 11L);
        maxvarset.save();
    }  
    
    /**
     * Stores one more than the given count in NUMBEROFTAXTEMP, saving at once through a
     * system-user set.
     */
    @SuppressWarnings({ "static-access", "unchecked", "deprecation" })
    public void setNewNumberOfTaxes(int currNumberOfTaxes) 
    		throws RemoteException, MXException
    {  
        MboSetRemote maxvarset = MXServer.getMXServer().getMboSet("MAXVARS", MXServer.getMXServer().getSystemUserInfo());
        maxvarset.setWhere("varname = 'NUMBEROFTAXTEMP'");
        maxvarset.getMbo(0).setValue("varvalue",Integer.toString(currNumberOfTaxes + 1), 11L);
        maxvarset.save();
    } 
    
    /**
     * Puts NUMBEROFTAXTEMP back to the given count, saving at once.
     */
    @SuppressWarnings({ "static-access", "unchecked", "deprecation" })
    public void resetNewNumberOfTaxes(int currNumberOfTaxes) 
    		throws RemoteException, MXException
    {  
        MboSetRemote maxvarset = MXServer.getMXServer().getMboSet("MAXVARS", MXServer.getMXServer().getSystemUserInfo());
        maxvarset.setWhere("varname = 'NUMBEROFTAXTEMP'");
        maxvarset.getMbo(0).setValue("varvalue",Integer.toString(currNumberOfTaxes), 11L);
        maxvarset.save();
    } 
    
	/**
	 * Refuses to go on when the given object already has any of the tax attributes for tax number
	 * 1 (TAX1, INCLUDETAX1 and so on), through the currenttaxobj message.
	 */
	public void canNumTax(MboRemote object)
        throws RemoteException, MXException
    {
        String taxAttrList = getTaxAttributeList(taxAttributes, 1);
        MboSetRemote objectCfgSet = null;
        SqlFormat sqf = new SqlFormat(getUserInfo(), "objectname = :1" +
                                                     " and objectname in (select objectname from maxattributecfg" +
                                                     " where attributename in (" + taxAttrList+"))");
        sqf.setObject(1, "MAXOBJECTCFG", "OBJECTNAME", object.getString("objectname"));
        objectCfgSet = getMboSet("$taxobjects","maxobjectcfg", sqf.format());

        if ( !objectCfgSet.isEmpty() )
            throw new MXApplicationException("configure","currenttaxobj");
    }
 
    /**
     * Grows or shrinks the numbered tax attribute families to numOfTax. Counts outside 5 to 27 are
     * refused, the current count returns at once, and growing adds the missing numbers to every
     * object that has the number-2 template. Shrinking is refused while tax type rows use the
     * dropped numbers, and removes attributes only after an interactive user confirms.
     */
    public void setTaxAttributes(int numOfTax) 
    		throws RemoteException, MXException
    {
        int i = 0;
        int currNumOfTax = getCurrentNumberOfTaxes();
        if ( numOfTax < LOWTAXNUMBERLIMIT || numOfTax > HIGHTAXNUMBERLIMIT )
        {
            String limitRange = Integer.toString(LOWTAXNUMBERLIMIT) + "-" + Integer.toString(HIGHTAXNUMBERLIMIT);
            Object[] params = {limitRange};
            throw new MXApplicationException("configure", "taxnotwithinrange", params);

        }
        if ( numOfTax == currNumOfTax ) { return; }
        UserInfo userInfo = null;
        MboSetRemote maxAttributeSet = getMboSet("$maxattr1","maxattributecfg", "objectname = 'MAXATTRIBUTECFG'");
        HashMap<String, MboSetRemote> changedObjects = new HashMap<>();
        if ( numOfTax >= currNumOfTax )
        {
            for ( i = 0; i < taxAttributes.length; i++	)
            {
                changedObjects = processTaxAttributes(true, currNumOfTax, numOfTax, taxAttributes[i],
                                                      changedObjects, maxAttributeSet);
            }
        }
        else
        {
            if ( taxDataExist(numOfTax, currNumOfTax) )
            {
                throw new MXApplicationException("configure","taxdataexist");
            }
            userInfo = getUserInfo();
            if ( userInfo.isInteractive() )
            {
                // A return of -1 raises the deleteTaxes question to the user; a return of 8
                // removes the attributes; any other answer leaves them as they are.
                int userInput =
                    MXApplicationYesNoCancelException.getUserInput(
                        "deleteTaxes",
                        MXServer.getMXServer(),
                        userInfo);
                switch ( userInput )
                {
                    case -1:
                        throw new MXApplicationYesNoCancelException( "deleteTaxes", "configure", "deletetaxfields" );
                    case 8:
                        for ( i = 0; i < taxAttributes.length; i++ )
                        {
                            changedObjects = processTaxAttributes(false, currNumOfTax, numOfTax, taxAttributes[i],
                                                                  changedObjects, maxAttributeSet);
                        }
                        break;
                    default:
                        break;
                }

            }

        }
    }
    /**
     * Tells whether tax type rows exist for the numbers being dropped; going from 7 to 5 checks
     * typecode in ('6','7').
     */
    private boolean taxDataExist(int numOfTax, int currNumOfTax) 
    		throws RemoteException, MXException
    {

        String typeCodes = "";
        String comma = "";
        String whereClause = "";
        boolean dataExist = false;
        for ( int i = numOfTax + 1; i <= currNumOfTax; i++ )
        {
            typeCodes = typeCodes + comma + "'" + Integer.toString(i) + "'";
            comma = ",";
        }

        whereClause = "typecode in (" + typeCodes + ")";
        if ( getMboSet("$typetax","taxtype", whereClause ).isEmpty() ) { dataExist = false; }
        else dataExist = true;
        return dataExist;
    }


    /**
     * Returns the template name with its first "2" replaced by each number from currNumOfTax+1 to
     * numOfTax, in a 100-slot array whose unused slots stay null to mark the end; "TAX2CODE" from
     * 5 to 7 gives TAX6CODE and TAX7CODE.
     */
    private String[] getTaxAttributesSet(int currNumOfTax, int numOfTax,  String taxAttributeName  )
    {
        int i = 0;
        int j = 0;
        String taxAttributes[] = new String[100];
        for ( j = currNumOfTax + 1; j <= numOfTax; j++ )
        {
            taxAttributes[i] = taxAttributeName.replaceFirst(TWO, Integer.toString(j));
            i++;
        }

        return taxAttributes;
    }

    /**
     * For one template name, visits each non-view object that has it and adds or removes the
     * numbered copies. Shrinking passes the bounds the other way round, so it works on the numbers
     * from numOfTax+1 to currNumOfTax. changedObjects maps each object touched in this run to its
     * attribute set, so later templates reuse the same set.
     */
    private HashMap<String, MboSetRemote> processTaxAttributes(
        boolean add, 
        int currNumOfTax, 
        int numOfTax, 
        String taxAttributeName, 
        HashMap<String, MboSetRemote> changedObjects, 
        MboSetRemote maxAttributeSet
        ) 
    		throws RemoteException, MXException
    {
        String[] taxAttributes = new String[100];
        if (add)
            taxAttributes = getTaxAttributesSet(currNumOfTax, numOfTax, taxAttributeName);
        else
            taxAttributes = getTaxAttributesSet(numOfTax, currNumOfTax, taxAttributeName);
        
        MboSetRemote objectCfgSet =
            getMboSet("$taxobj"+taxAttributeName,"maxobjectcfg", "objectname in (select objectname from maxattributecfg where attributename = '"+taxAttributeName+"')");
        MboRemote objectCfg = null;

        String objName = "";
        int i = 0;
        MboSetRemote attributeCfgSet = null;
        while ( (objectCfg = objectCfgSet.getMbo(i++) ) != null )
        {	
            if ( !objectCfg.getBoolean("isview") )
            {
                SqlFormat sqfCurrent = new SqlFormat(getUserInfo(), "attributename = :1 and objectname = :2");
                sqfCurrent.setObject(1, "MAXATTRIBUTECFG", "ATTRIBUTENAME", taxAttributeName);
                sqfCurrent.setObject(2, "MAXATTRIBUTECFG", "OBJECTNAME", objectCfg.getString("objectname"));
                MboRemote attributeCfgCurrent = getMboSet("$taxattr"+i,"maxattributecfg", sqfCurrent.format()).getMbo(0);

                if ( attributeCfgCurrent == null )  { continue;}

                String newAttributeName = "";
                objName = objectCfg.getString("objectname");

                // An object already marked "A" before this run is refused, so this update is not
                // mixed with pending attribute changes; the first visit marks it "A" and records
                // its set.
                if ( objectCfg.getString("changed").equalsIgnoreCase("A") && !changedObjects.containsKey(objName) ) 
                {
                    throw new MXApplicationException("configure","attrcfgexists");
                }
                if ( !changedObjects.containsKey(objName) )
                {
                    objectCfg.setValue("changed", "A", 11L);		
                    attributeCfgSet = (MaxAttributeCfgSetRemote)objectCfg.getMboSet("MAXATTRIBUTECFG");			
                    changedObjects.put(objName, attributeCfgSet);
                }
                else
                {
                    attributeCfgSet = changedObjects.get(objName);
                }
                
                MboRemote attributeCfg = null;
                
                int j = 0;
                // The list ends at its first null slot.
                while ((newAttributeName = taxAttributes[j]) != null)
                {
                    if ( add )
                    {
                        SqlFormat sqfNew = new SqlFormat(getUserInfo(), "attributename = :1 and objectname = :2");
                        sqfNew.setObject(1, "MAXATTRIBUTECFG", "ATTRIBUTENAME", newAttributeName);
                        sqfNew.setObject(2, "MAXATTRIBUTECFG", "OBJECTNAME", objName);
                        MboSetRemote attributeSet = getMboSet("$taxattr"+i+j,"maxattributecfg", sqfNew.format());
                        if ( !attributeSet.isEmpty() )
                        {
                            throw new MXApplicationException("configure","attrcfgexists");
                        }			
                        attributeCfg = attributeCfgSet.add();
                        // New attributes copy the template through setArributeCfgValues; the tax
                        // number is currNumOfTax + j + 1, so from 5 the first new one is tax 6.
                        setArributeCfgValues(attributeCfgCurrent, attributeCfg, newAttributeName, maxAttributeSet , currNumOfTax + j + 1);
                    }
                    else
                    {
                        MboRemote attrCfg = null;
                        int k = 0;
                        while ( (attrCfg = attributeCfgSet.getMbo(k++) ) != null )
                        {		
                            if ( attrCfg.getString("attributename").equals(newAttributeName) ) 
                            {
                                // Setting userdefined to true comes first, before delete is called
                                // on the attribute.
                                attrCfg.setValue("userdefined", true, 11L);
                                attrCfg.delete();
                            }			
                        }
                    }
                    j++;
                }

            }

        }
        return changedObjects;
    }

    /**
     * Copies the template attribute's fields onto the new one, going by the MAXATTRIBUTECFG
     * definitions and skipping MAXATTRIBUTEID, NEXTSEQUENCENO and ATTRIBUTENO; only INTEGER,
     * FLOAT, YORN, UPPER and ALN fields are copied, and any other type stays at the new row's
     * default. Names and texts are then made to fit the new tax number.
     */
    private void setArributeCfgValues(
        MboRemote attributeCfgCurrent, 
        MboRemote attributeCfg, 
        String newAttributeName, 
        MboSetRemote maxAttributeSet,
        int taxNumber
        ) 
    		throws RemoteException, MXException
    {
        int i = 0;
        MboRemote maxAttribute = null;
        String maxtype = "";
        String attributeName = "";
        while ( (maxAttribute = maxAttributeSet.getMbo(i++)) != null )
        {
            attributeName = maxAttribute.getString("ATTRIBUTENAME");
            if ( 
                 attributeName.equals("MAXATTRIBUTEID") ||
                 attributeName.equals("NEXTSEQUENCENO") ||
                 attributeName.equals("ATTRIBUTENO")
                 )
                {
                continue;	
            }
            maxtype = maxAttribute.getString("MAXTYPE");
            if ( maxtype.equals("INTEGER") )
            {
                if ( !attributeCfgCurrent.isNull(attributeName) )
                    attributeCfg.setValue(attributeName, attributeCfgCurrent.getInt(attributeName), 11L);
                else
                    attributeCfg.setValueNull(attributeName, 11L);
            }			
            else if ( maxtype.equals("FLOAT") )	
            {
                if ( !attributeCfgCurrent.isNull(attributeName) )
                    attributeCfg.setValue(attributeName, attributeCfgCurrent.getFloat(attributeName),11L);
                else
                    attributeCfg.setValueNull(attributeName, 11L);
            }
            else if ( maxtype.equals("YORN") )	
            {
                attributeCfg.setValue(attributeName, attributeCfgCurrent.getBoolean(attributeName),11L);
            }
            else if ( maxtype.equals("UPPER") || maxtype.equals("ALN") )	
            {
                if ( !attributeCfgCurrent.isNull(attributeName) )
                    attributeCfg.setValue(attributeName, attributeCfgCurrent.getString(attributeName),11L);
                else
                    attributeCfg.setValueNull(attributeName, 11L);
            }
        }
        // Every "2" in title, remarks and alias becomes the tax number, so a title of "Tax 2 Code"
        // turns into "Tax 6 Code" for tax 6.
        attributeCfg.setValue("attributename", newAttributeName, 11L);
        attributeCfg.setValue("columnname", newAttributeName, 11L);
        attributeCfg.setValue("title", attributeCfg.getString("title").replaceAll(TWO,Integer.toString(taxNumber)), 11L);
        attributeCfg.setValue("remarks", attributeCfg.getString("remarks").replaceAll(TWO,Integer.toString(taxNumber)), 11L);
        attributeCfg.setValue("alias", attributeCfg.getString("alias").replaceAll(TWO,Integer.toString(taxNumber)), 11L);
        // New tax attributes are optional, except YORN ones, which are required with default "0".
        attributeCfg.setValue("required", "0", 11L);
        if ( attributeCfg.getString("maxtype").equals("YORN") )
        {
            attributeCfg.setValue("required", "1", 11L);
            attributeCfg.setValue("defaultvalue", "0", 11L);
        }

        if ( !attributeCfg.getBoolean("persistent") )
        {
            attributeCfg.setValueNull("entityname", 11L);
            attributeCfg.setValueNull("columnname", 11L);
        }
    }

    /**
     * The current tax count is the number of INCLUDETAX attributes defined on TAXTYPE.
     */
    public int getCurrentNumberOfTaxes() 
    		throws RemoteException, MXException
    {
        MboSetRemote taxTypeSet = getMboSet("$taxtypeattr","maxattribute", "objectname ='TAXTYPE' and attributename like 'INCLUDETAX%'");
        int currNumberOfTaxes = taxTypeSet.count();
        return currNumberOfTaxes;
    }

    /**
     * Adds data for tax numbers that have attributes but no tax types yet. It derives the tax
     * types per organization from the TAXTYPE row count, adds the missing type codes for every
     * organization, inserts one INVCXTYP synonym per new number, adds integration columns for
     * MXGLTXN and MXRECEIPT, and then saves, setting NUMBEROFTAXCODES to the current count.
     */
    public void setTaxData() 
    		throws RemoteException, MXException, Exception
    {
        TaxUtility taxUtility = TaxUtility.getTaxUtility();
        taxUtility.refetchNumtax();
        MboSetRemote taxTypeSet = (MboSetRemote) MXServer.getMXServer().getMboSet("TAXTYPE", MXServer.getMXServer().getSystemUserInfo());
        MboSetRemote orgSet = (MboSetRemote) MXServer.getMXServer().getMboSet("ORGANIZATION", MXServer.getMXServer().getSystemUserInfo());

        int numOrgs = orgSet.count();
        // With 3 organizations and 15 tax type rows this gives 5; with 7 INCLUDETAX attributes,
        // numbers 6 and 7 are then added for each organization.
        int numTaxes = taxTypeSet.count() / numOrgs;
        int numTaxesCurr = getCurrentNumberOfTaxes();
        MboRemote org = null;
        int i = 0;
        int j = 0;
        int k = 0;
        int m = 0;

        // Refused when the existing tax types already cover every numbered attribute.
        if ( numTaxes >= numTaxesCurr )
        {
            throw new MXApplicationException("configure","notaxdata");
        }
        
        while ( (org = orgSet.getMbo(i++)) != null )
        {
            for ( j = numTaxes + 1; j <= numTaxesCurr; j++ )
            {
                MboRemote taxType = taxTypeSet.add();
                taxType.setValue("typecode",Integer.toString(j),11L);
                taxType.setValue("orgid",org.getString("orgid"),11L);
                // Each new tax type has every includetax switch up to the current count set false.
                for ( k = 1; k <= numTaxesCurr; k++ )
                {
                    taxType.setValue("includetax"+Integer.toString(k),false,11L);
                }
            }
        }


        DBShortcut dbShortcut = new DBShortcut();
        UserInfo userInfo = getUserInfo();
        ConnectionKey cKey = userInfo.getConnectionKey();
        dbShortcut.connect(cKey);
        Connection con = null;
        try
        {
        con = getMboServer().getDBConnection(cKey);
        for ( m = numTaxes + 1; m <= numTaxesCurr; m++ )
        {
           // Next-value syntax differs by database, and the insert is rewritten for util.dbOut
           // equal to Util.dbMSS; each insert is committed on its own before the next number.
           String nextval = (util.dbIn == Util.dbDB2)? "nextval for synonymdomainseq" : "synonymdomainseq.nextval";
           String sql =
                "insert into synonymdomain (domainid, maxvalue, value, description, defaults, valueid, synonymdomainid) " +
                " values('INVCXTYP', 'TAX"+ m +"', 'TAX"+ m + "', 'TAX"+ m + " Transaction', 1, 'INVCXTYP|TAX"+m+"', "+nextval+")";
            if (util.dbOut == Util.dbMSS)
                sql = CommonShell.reformatForSqlsvr(con, sql);
            SqlFormat sqf = new SqlFormat(userInfo, sql); 
            dbShortcut.execute(1,sqf);
            dbShortcut.commit();
        }
        }
        finally
        {
            if(con != null)
                getMboServer().freeDBConnection(cKey);
            dbShortcut.close();
        }

        // The tax type rows, the integration columns and NUMBEROFTAXCODES are saved only after
        // every synonym insert has been committed.
        String taxAttrList = getTaxAttributeList(taxAttributes, numTaxesCurr);
        MboSetRemote maxIntObjectColsGlSet = getMboSet("$maxintgl", "MAXINTOBJDETAIL", "intobjectname = 'MXGLTXN'").getMbo(0).getMboSet("NONPERSISTENT");
        MboSetRemote maxIntObjectColsReceiptSet = getMboSet("$maxintrec", "MAXINTOBJDETAIL", "intobjectname = 'MXRECEIPT'").getMbo(0).getMboSet("NONPERSISTENT");
        MboSetRemote attributeGlSet = getMboSet("$taxattrgl", "maxattributecfg", "attributename in ("+taxAttrList+") and objectname = 'MXGLTXN'");
        MboSetRemote attributeReceiptSet = getMboSet("$taxattrrec", "maxattributecfg", "attributename in ("+taxAttrList+") and objectname = 'MXRECEIPT'");
        MboSetRemote maxIntColumnsGlSet = getMaxOntColumnsSetToSave(attributeGlSet, maxIntObjectColsGlSet);
        MboSetRemote maxIntColumnsReceiptSet = getMaxOntColumnsSetToSave(attributeReceiptSet, maxIntObjectColsReceiptSet);
        taxTypeSet.save();
        maxIntColumnsGlSet.save();
        maxIntColumnsReceiptSet.save();

        MboSetRemote maxvarset = MXServer.getMXServer().getMboSet("MAXVARS", MXServer.getMXServer().getSystemUserInfo());
        maxvarset.setWhere("varname = 'NUMBEROFTAXCODES'");
        maxvarset.getMbo(0).setValue("varvalue",Integer.toString(numTaxesCurr), 11L);
        maxvarset.save();

    }
   
    /**
     * Adds a row to the given integration column set, named after the attribute, for each tax
     * attribute that has no MAXINTOBJCOLS row yet, then returns that set for the caller to save.
     */
    private MboSetRemote getMaxOntColumnsSetToSave(MboSetRemote attributeSet, MboSetRemote maxIntObjectColsSet) 
    		throws RemoteException, MXException
    {
        MboRemote attribute = null;
        int i = 0;
        MboRemote maxIntObjectCols = null;

        while ( (attribute = attributeSet.getMbo(i++)) != null )
        {
            MboSetRemote maxIntObjColsSet = attribute.getMboSet("MAXINTOBJCOLS");
            if ( maxIntObjColsSet.isEmpty() )
            {
                maxIntObjectCols = maxIntObjectColsSet.add();
                maxIntObjectCols.setValue("name", attribute.getString("attributename"), 11L);
            }
        }
        return maxIntObjectColsSet;
    }

    /**
     * Builds a quoted, comma-separated list of every template name for each number from 1 to
     * numTaxes, replacing every "2"; for 2 it yields 'TAX1','INCLUDETAX1',... then
     * 'TAX2','INCLUDETAX2',..., and for 0 an empty string.
     */
    private String getTaxAttributeList(String[] taxAttributes, int numTaxes)
    {
        String listTaxTWOAttributes = "";
        String listTaxAttributes = "";
        String comma = "";
        int length = taxAttributes.length;
        for ( int i = 0; i < length; i++ )
        {
            listTaxTWOAttributes = listTaxTWOAttributes + comma + "'"+ taxAttributes[i] + "'";
            comma = ",";
        }

        comma = "";
        for ( int j = 1; j <= numTaxes; j++ )
        {
            listTaxAttributes = listTaxAttributes + comma + listTaxTWOAttributes.replaceAll("2", Integer.toString(j));
            comma = ",";
        }

        return listTaxAttributes;
    }

	/**
	 * Only a non-internal persistent table already in the database (change code not "I") can get
	 * an extension table; the CONFIGURE service creates it and its result is returned.
	 */
	public boolean createExtensionTable() throws MXException,RemoteException 
	{
		if(getBoolean("internal"))
			throw new MXApplicationException("configure","internalnotallowed");
		if(getBoolean("persistent") && !getBoolean("isview"))
		{
			if(getString("changed").equals("I"))
				throw new MXApplicationException("configure","exttableconfigurefirst");					
			ConfigureServiceRemote cfgServ = (ConfigureServiceRemote)MXServer.getMXServer().lookup("CONFIGURE");
			return cfgServ.createExtensionTable(getUserInfo(),getString("objectname"));
		}
		else
			throw new MXApplicationException("configure","viewnotallowed");
	}

    /**
     * Clears the view column set and copies primarykeycolseq (when set), sameas object and
     * attribute, and search type from each attribute of object1 stored on table1 or non-persistent
     * onto the loaded attribute of the same name; loaded attributes with no match are left as they
     * are.
     */
    private void addViewColumns(MboSetRemote attrSet, String object1, String table1, MTStorageType storageType)
    		throws MXException, RemoteException
    {
        MboSetRemote viewColSet = getMboSet("MAXVIEWCOLUMNCFG");
        if(!viewColSet.isEmpty())
        {
            MboRemote viewCol = null;
            for(int xx = 0; (viewCol = viewColSet.getMbo(xx)) != null; xx++)
                viewColSet.remove(viewCol);

            viewColSet.reset();
        }
        SqlFormat sqf = new SqlFormat("objectname = :1 and (entityname = :2 or persistent = :no)");
        sqf.setObject(1, "maxattributecfg", "objectname", object1);
        sqf.setObject(2, "maxattributecfg", "entityname", table1);
        MboSetRemote object1Attrs = getMboSet("$" + object1, "MAXATTRIBUTECFG", sqf.format());
        sqf = new SqlFormat("objectname = :1");
        sqf.setObject(1, "maxobjectcfg", "objectname", object1);
        MboSetRemote object1Set = getMboSet("$OBJ" + object1, "MAXOBJECTCFG", sqf.format());
        MboRemote obj1Mbo = object1Set.getMbo(0);
        MboRemote mbo = null;
        
        for(int xx = 0; (mbo = object1Attrs.getMbo(xx)) != null; xx++) 
        {
        	String attrName = mbo.getString("attributename");
        	int keycol = mbo.getInt("primarykeycolseq");
        	int yy = 0;
        	MboRemote attrMbo = null;
        	while((attrMbo = attrSet.getMbo(yy)) != null) 
        	{
        		if(attrMbo.getString("attributename").equals(attrName)) 
        		{
        			if(mbo.getString("primarykeycolseq")!=null && !mbo.getString("primarykeycolseq").isEmpty()) 
               			attrMbo.setValue("primarykeycolseq", keycol);
        			attrMbo.setValue("sameasobject", mbo.getString("objectname"),11L);
        			attrMbo.setValue("sameasattribute", mbo.getString("attributename"),11L);
        			attrMbo.setValue("searchtype", mbo.getString("searchtype"),11L);
        			break;
        		}
        		else yy++;
        	}
        }
    }
    
    /**
     * Read by appValidate through getMeaFlag; starts false.
     */
    private boolean meaFlag = false;
    /**
     * When false, loadCreateTable stops before loading attributes for tables that are not
     * imported.
     */
    boolean loadDefaultAttributes = true;
    /**
     * Join pairs from extendsobject attribute names to joinobject attribute names, filled by
     * setViewWhere and reused by loadCreateView.
     */
    HashMap joinAttrs = new HashMap();
    /**
     * The allowed range for a tax count, 5 through 27, checked by setTaxAttributes.
     */
    private static final int LOWTAXNUMBERLIMIT = 5;
    private static final int HIGHTAXNUMBERLIMIT = 27;
    /**
     * The tax number written into the template names, replaced by the target number when names and
     * texts are made.
     */
    private static final String TWO = "2";
    /**
     * Templates of the numbered tax attributes, all written for tax number 2.
     */
    private static final String taxAttributes[] = {
    	"TAX2",
    	"INCLUDETAX2",
        "INCLUSIVE2",
    	"TAX2CODE",
        "TOTALTAX2",
    	"TAX2GL",
        "TOTALTAX2FORUI",
        "TAX2FORUI",
        "CURRENCYTAX2",
        "BASETAX2"
    };
    /**
     * Turns on the quick path used by appValidate and setChanged; set through setQuickUpdate.
     */
    boolean quickUpdate = false;
}
