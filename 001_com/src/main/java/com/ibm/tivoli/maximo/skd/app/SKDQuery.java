/*
 * Maintains one scheduler query row that belongs to a project, with the relation name of its set
 * deciding which defaults, checks and child rows apply. When a row is added, add() fills in names
 * and an object name: a fixed default, or for resource and labor queries a MAXOBJECT row found
 * through the project's activity queries. init() registers the row's where clause with the owning
 * project under a "name|objectname|queryname" key and locks fields for users other than the
 * creator. appValidate() then uses that key to rewrite generated child queries, and
 * addSkdQueryValues creates one child per listed object. Saved queries can be copied in, and
 * quick-query QBE values are stored on the owning project keyed by query id.
 */
package com.ibm.tivoli.maximo.skd.app;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import psdi.app.signature.Query;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Query row whose behaviour is chosen by the relation name of its set, such as SKDACTQUERY,
 * SKDASSETACTQUERY, SKDLOCACTQUERY, SKDASSETLOCQUERY, SKDRESQUERY or SKDLABORQUERY.
 */
public class SKDQuery extends Mbo implements SKDQueryRemote {

   public SKDQuery(MboSet ms) throws RemoteException {
      super(ms);
   }
   /**
    * True only when the server's license key set holds "EAMVISSCHED"; getDefaultObjectName falls
    * back to WOCHANGE when it is absent.
    */
   private boolean isEAMSchedulerLicensePresent() throws MXException,
   RemoteException {
      boolean retVal = false;
      HashSet<String> licenseKeys = MXServer.getMXServer().getLicenseKeys();

      if (licenseKeys.contains("EAMVISSCHED"))
         retVal = true;

      return retVal;

   }
   /**
    * For the four activity-style relations the default is chosen in order: no license gives
    * WOCHANGE, usewith CGRPASSIGN gives AMCREW, and otherwise WORKORDER, except that asset and
    * location activity queries under SCHEDACM or SCHEDMAX get ASSET or LOCATIONS. Example:
    * SKDLOCACTQUERY with usewith SCHEDMAX and a license returns LOCATIONS, while SKDACTQUERY under
    * the same owner returns WORKORDER.
    */
   public String getDefaultObjectName (String relationShipName) throws MXException, RemoteException {
      String retVal = null;
      if (relationShipName.equalsIgnoreCase("SKDACTQUERY") || relationShipName.equalsIgnoreCase("SKDASSETLOCQUERY") || relationShipName.equalsIgnoreCase("SKDASSETACTQUERY") || relationShipName.equalsIgnoreCase("SKDLOCACTQUERY")) {
         if (isEAMSchedulerLicensePresent() == false) {
            retVal = "WOCHANGE";
            return retVal;
         }
         // The owner's usewith is read only after the license check, and CGRPASSIGN wins over
         // every relation in this group.
         String usewith = getOwner().getString("usewith");
         if (usewith.equalsIgnoreCase("CGRPASSIGN")) {
            retVal = "AMCREW";
            return retVal;
         }
         // The negated test leaves out SKDASSETLOCQUERY and SKDACTQUERY, so only SKDASSETACTQUERY
         // and SKDLOCACTQUERY can reach the ASSET and LOCATIONS branches.
         if ((usewith.equalsIgnoreCase("SCHEDACM")  || usewith.equalsIgnoreCase("SCHEDMAX")) && !(relationShipName.equalsIgnoreCase("SKDASSETLOCQUERY") || relationShipName.equalsIgnoreCase("SKDACTQUERY"))) {
            if (relationShipName.equalsIgnoreCase("SKDASSETACTQUERY")) {
               retVal = "ASSET";
               return retVal;
            }
            if (relationShipName.equalsIgnoreCase("SKDLOCACTQUERY")){
               retVal = "LOCATIONS";
               return retVal;
            }
         }
         retVal = "WORKORDER";
         return retVal;
      }

      // Other relations take the first entry of the OBJECTNAME value list, or null when that list
      // is empty. add() calls this only for relations in the group above, so it never reaches this
      // path.
      MboSetRemote objectSet = getMboValue("OBJECTNAME").getList();
      if (!objectSet.isEmpty())
         retVal = objectSet.getMbo(0).getString("OBJECTNAME");
      return retVal;
   }
   /**
    * Fills defaults on a new row according to its relation; SKDOBJACTQUERY rows get none and
    * return at once.
    */
   public void add() throws MXException, RemoteException {
      if (getThisMboSet().getRelationName().equalsIgnoreCase("SKDOBJACTQUERY"))
         return;
      // A location activity query needs the owner's systemid, because generated child where
      // clauses filter on it; a null or empty value raises scheduler/systemisnotset.
      if (getThisMboSet().getRelationName().equalsIgnoreCase("SKDLOCACTQUERY")) {
         if (getOwner().getString("systemid") == null || getOwner().getString("systemid").equals(""))
            throw new MXApplicationException("scheduler", "systemisnotset");
      }
      if (getThisMboSet().getRelationName().equalsIgnoreCase("SKDACTQUERY") || getThisMboSet().getRelationName().equalsIgnoreCase("SKDASSETACTQUERY") || getThisMboSet().getRelationName().equalsIgnoreCase("SKDLOCACTQUERY")) {
         setValue("NAME",  getOwner().getString("NAME"), 11L);
         // The default object name can be null and is then not written, which keeps any value the
         // row already has.
         String defaultObjectName = getDefaultObjectName (getThisMboSet().getRelationName());
         if (defaultObjectName != null)
            setValue("OBJECTNAME", defaultObjectName);
         setValue("SKDOBJECTNAME", "SKDACTIVITY");
         setValue("listobject", "WORKORDER");
      }   
      // Asset/location queries take both NAME and QUERYNAME from the project name and get no
      // OBJECTNAME default here.
      if (getThisMboSet().getRelationName().equalsIgnoreCase("SKDASSETLOCQUERY")) {
         setValue("NAME",  getOwner().getString("NAME"), 11L);         
         setValue("SKDOBJECTNAME", "SKDACTIVITY");
         setValue("QUERYNAME",  getOwner().getString("NAME"), 11L);
      }
      // Both values are read for every relation; activityQueryMbo is null when the owner has no
      // activity query rows, and that skips the MAXOBJECT lookups below.
      String projectname = getOwner().getString("name");      
      MboRemote activityQueryMbo = null;
      activityQueryMbo = getOwner().getMboSet("SKDACTQUERY").getMbo(0);
      // A resource query looks for the one resource object linked to the project's activity
      // objects and uses it as OBJECTNAME.
      if (getThisMboSet().getRelationName().equalsIgnoreCase("SKDRESQUERY")) {         
         MboSetRemote maxobjectSet = null;
         String actqueryobjname = "";
         MboSetRemote activityQuerySet = getOwner().getMboSet("SKDACTQUERY");
         // Builds a quoted, comma-joined list of the activity queries' object names; activity
         // queries on WORKORDER and ASSET give 'WORKORDER','ASSET'.
         if (!activityQuerySet.isEmpty()) {
            MboRemote activityQuery = null;            
            // The next row is fetched both in the update step and in the condition, and the loop
            // ends at the first null row.
            for (int k = 0; (activityQuery = activityQuerySet.getMbo(k)) != null; k++, activityQuery = activityQuerySet
                  .getMbo(k)) {
               if (!actqueryobjname.equals("")) {
                  actqueryobjname = actqueryobjname + ",";                  
               }
               actqueryobjname = actqueryobjname + "'" + activityQuery.getString("objectname") + "'";
            }
         }         
         setValue("NAME", getOwner().getString("NAME"), 11L);           
         setValue("SKDOBJECTNAME", "SKDRESOURCE");            
         if (activityQueryMbo != null) {
            // The name is read through the activity query set itself rather than from
            // activityQueryMbo.
            String name = getOwner().getMboSet("SKDACTQUERY").getString("name");
            // Selects MAXOBJECT rows that are resource objects (skdobjectname SKDRESOURCE) listed
            // in skdresobject for the data group of any listed activity object. The object names
            // are joined into the SQL text, while project and query names are bound as :1 and :2.
            String reswhereClause = "objectname in (select resourceobjectname from skdresobject where activitygroup in (select datagroupname from skdobject a where :1 = :2 and a.objectname in (" + actqueryobjname +")) and resourceobjectname in (select objectname from skdobject where skdobjectname = 'SKDRESOURCE'))";
            SqlFormat sqf = new SqlFormat(this, "" + reswhereClause + "");
            sqf.setObject(1, "SKDPROJECT", "NAME", projectname);
            sqf.setObject(2, "SKDQUERY", "NAME", name);
            // "$skd" names the relationship under which this ad hoc MAXOBJECT set is kept on the
            // row.
            maxobjectSet = (MboSetRemote) getMboSet("$skd", "MAXOBJECT", sqf.format());
            int rescount = maxobjectSet.count();
            int i = 0;            
            // OBJECTNAME is set only when exactly one candidate exists; zero or several matches
            // leave it unchanged.
            if (rescount == 1) {
               MboRemote maxobjectMbo = maxobjectSet.getMbo(i);
               String maxobject = maxobjectMbo.getString("objectname");
               setValue("OBJECTNAME", maxobject);               
            }
         }
      }
      // Labor queries follow the resource steps above, but match availability objects
      // (SKDAVAILABILITY) instead of resource objects.
      if (getThisMboSet().getRelationName().equalsIgnoreCase("SKDLABORQUERY")) {         
         MboSetRemote maxobjectSet = null;
         String actqueryobjname = "";
         MboSetRemote activityQuerySet = getOwner().getMboSet("SKDACTQUERY");
         if (!activityQuerySet.isEmpty()) {
            MboRemote activityQuery = null;
            for (int k = 0; (activityQuery = activityQuerySet.getMbo(k)) != null; k++, activityQuery = activityQuerySet.getMbo(k)) {
               if (!actqueryobjname.equals("")) {
                  actqueryobjname = actqueryobjname + ",";
               }
               actqueryobjname = actqueryobjname + "'" + activityQuery.getString("objectname") + "'";
            }
         }                           
         setValue("NAME", getOwner().getString("NAME"), 11L);           
         setValue("SKDOBJECTNAME", "SKDAVAILABILITY");         
         // A project used with RLCAPACITY always gets LOCATIONS and returns before the MAXOBJECT
         // lookup.
         if (getOwner().getString("usewith").equalsIgnoreCase("RLCAPACITY")) {
            setValue("OBJECTNAME", "LOCATIONS");
            return;
         }
         if (activityQueryMbo != null) {            
            String name = getOwner().getMboSet("SKDACTQUERY").getString("name");            
            String laborwhereClause = "objectname in (select resourceobjectname from skdresobject where activitygroup in (select datagroupname from skdobject a where :1 = :2 and a.objectname in (" + actqueryobjname +")) and resourceobjectname in (select objectname from skdobject where skdobjectname = 'SKDAVAILABILITY'))";
            SqlFormat sqf = new SqlFormat(this, "" + laborwhereClause + "");
            sqf.setObject(1, "SKDPROJECT", "NAME", projectname);
            sqf.setObject(2, "SKDQUERY", "NAME", name);
            maxobjectSet = (MboSetRemote) getMboSet("$skd", "MAXOBJECT", sqf.format());
            int availcount = maxobjectSet.count();
            int j = 0;
            // The first row is fetched before the count test and is null when nothing matched; it
            // is used only when exactly one row exists.
            MboRemote maxobjectMbo = maxobjectSet.getMbo(j);
            if (availcount == 1) {
               String maxobject = maxobjectMbo.getString("objectname");
               setValue("OBJECTNAME", maxobject);               
            }
         }
      }
   }
   /**
    * After the row is saved, the owning project's savetime and saveby are stamped, but only when
    * the owner is a project and this row was marked to be saved.
    */
   protected void save() throws MXException, RemoteException {
      super.save();
      if ((getOwner() instanceof SKDProjectRemote) && toBeSaved()) {
         getOwner().setValue("savetime", MXServer.getMXServer().getDate(), 2L);
         getOwner().setValue("saveby", getUserInfo().getUserName(), 2L);
      }         
   }
   /**
    * Copies objectname into expobject, registers the where clause with the owning project, then
    * sets the description and where clause field flags for the current user.
    */
   public void init() throws MXException {
      String[] skdQueryAttrs = {"description", "whereclause"};      
      try                  
      {                     
         setValue("expobject", getString("objectname"), 11L);
         
         MboRemote owner = this.getOwner();
         // The key "name|objectname|queryname", for example "P1|ASSET|Q1", records the where
         // clause as loaded; appValidate later looks it up to find the old text to replace in
         // child queries.
         if (owner != null && owner.isBasedOn("SKDProject"))
         {
            ((SKDProject)owner).setAssetLocWhere(getString("name")
                  + "|" + getString("objectname")
                  + "|" + getString("queryname")
                  ,getString("whereclause"));            
         }
         
         if(owner != null && owner.isBasedOn("SKDPROJECT")){
         String userName = getUserInfo().getUserName();
         // Users other than the project's creator get both fields flagged with 7L, and so does
         // anyone while COMMITINPRG is 1.
         if(!owner.getString("CREATEBY").equals(userName)){
           setFieldFlag(skdQueryAttrs,7L,true);            
         }          
         if(owner.getInt("COMMITINPRG")==1){
           setFieldFlag(skdQueryAttrs,7L,true);
         }
         // The flags are cleared only for the creator when no commit is in progress, so a locked
         // state set above can only be lifted here.
         if(owner.getString("CREATEBY").equals(userName) && owner.getInt("COMMITINPRG")==0){
           setFieldFlag(skdQueryAttrs,7L,false);
         }
         try {
            // A non-empty listwhere flags whereclause again after the clear above, so even the
            // creator cannot change it then. Any error from this check is ignored.
            if (!getString("listwhere").equals("") && !this.isNull("listwhere")) {
               setFieldFlag("whereclause", 7L, true);
            }
         } catch (Throwable e) {}
        }
      }
      catch (RemoteException e)
      {
         // A remote failure is only printed, and super.init() still runs afterwards.
         e.printStackTrace();
      }
      
      super.init();
   }
   /**
    * Shared by every instance: the loader marks the set loaded and adds NAME. skipCopyField below
    * tests the name directly.
    */
   private static boolean isHashSetLoaded = false;
   private  static HashSet<String> skipFieldCopy = new HashSet<String>();
   private static void loadSkipFieldCopyHashSet() throws MXException,
   RemoteException {
      isHashSetLoaded = true;      

      skipFieldCopy.add("NAME");
     
   }
   /**
    * NAME is never copied onto a duplicate, so a copied row keeps the key it gets from its parent
    * or from propagateKeyValue.
    */
   @Override
   protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException,
   MXException {
      if (mvi.getName().equalsIgnoreCase("NAME")) 
         return true;
      else
         return false;
   }
   /**
    * Only the NAME key is taken from the parent; other key names are ignored.
    */
   public void propagateKeyValue(String keyName, String keyValue)
   throws MXException, RemoteException {
      if (keyName.equalsIgnoreCase("NAME"))
         setValue("NAME", keyValue, 11L);
   }
   /**
    * Per-instance guard: the first modify() on this row stamps the owner's changedate and
    * changeby, and later calls change nothing.
    */
   boolean isModified = false;
   public void modify() throws MXException, RemoteException {
      if (!isModified) {
         isModified = true;
         if (getOwner() instanceof SKDProjectRemote) {
            getOwner().setValue("changedate", MXServer.getMXServer().getDate(), 2L);
            getOwner().setValue("changeby", getUserInfo().getUserName(), 2L);
         }
      }
   }
   /**
    * Copies saved queries selected in querySet into the matching relation set on the owner, in two
    * passes. First, each existing row takes at most one selected query whose clausename equals its
    * queryname, and that copy is renamed "clause(Copy id)". Second, every selected query still
    * left is copied under its own clausename.
    */
   public void copyQuerys(MboSetRemote querySet) throws MXException,
   RemoteException {
        Vector selectedRecords = querySet.getSelection();
        int size = selectedRecords.size();
        MboSetRemote skdQuerySet = (MboSetRemote) null;
        MboRemote skdQuerysMbo = null;
        MboRemote owner = getOwner();
        if(this.getThisMboSet().getRelationName().equalsIgnoreCase("SKDACTQUERY"))
            skdQuerySet = (MboSetRemote) owner.getMboSet("SKDACTQUERY");
        if(this.getThisMboSet().getRelationName().equalsIgnoreCase("SKDASSETACTQUERY"))
            skdQuerySet = (MboSetRemote) owner.getMboSet("SKDASSETACTQUERY");
        if(this.getThisMboSet().getRelationName().equalsIgnoreCase("SKDLOCACTQUERY"))
            skdQuerySet = (MboSetRemote) owner.getMboSet("SKDLOCACTQUERY");
        if(this.getThisMboSet().getRelationName().equalsIgnoreCase("SKDRESQUERY"))
            skdQuerySet = (MboSetRemote)  owner.getMboSet("SKDRESQUERY");
        if(this.getThisMboSet().getRelationName().equalsIgnoreCase("SKDLABORQUERY"))
            skdQuerySet = (MboSetRemote)  owner.getMboSet("SKDLABORQUERY");
        MboRemote queryMbo = null;
        MboRemote skdQueryMbo = null;
        String clausename = null;
        String objectname = null;
        
                // Selected queries whose name matches an existing query are copied with a "(Copy ...)" name
                int i = 0;
                
                // Example: with an existing row "OpenWO" and "OpenWO" and "Late" selected, this
                // pass adds "OpenWO(Copy 57)", using the new row's skdqueryid 57, and the second
                // pass adds "Late".
                for(skdQueryMbo = skdQuerySet.getMbo(i); skdQueryMbo != null; ++i, skdQueryMbo = skdQuerySet.getMbo(i)) {
                    int j = 0;
                    queryMbo = null;
                    // Each selected record is cast to Query, so the selection must contain only
                    // saved query rows.
                    for(size = selectedRecords.size(); j < size && (queryMbo = (Query) selectedRecords.elementAt(j)) != null; ++j) {
                        clausename = queryMbo.getString("clausename");
                        String app = queryMbo.getString("app");
  
                        SqlFormat sqlformat = new SqlFormat(this, "app=:1");
                        sqlformat.setObject(1, "MAXAPPS", "APP", app);
                        // OBJECTNAME is derived from the saved query's application: its main table
                        // names the MAXOBJECT row to use. This lookup runs for every pair tested,
                        // even those skipped below.
                        MboSetRemote maxAppSet = (MboSetRemote) this.getMboSet("MAXAPPS", "MAXAPPS", sqlformat.format());
                        MboRemote maxApps = maxAppSet.getMbo(0);
                        String maintbname = maxApps.getString("maintbname");       
                        SqlFormat sqlformat1 = new SqlFormat(this, "objectname=:1");
                        sqlformat1.setObject(1, "MAXOBJECT", "objectname", maintbname);                        
                        MboSetRemote maxObjSet = this.getMboSet("MAXOBJECT", "MAXOBJECT", sqlformat1.format());                       
                        MboRemote maxObject = null;
                        maxObjSet.setWhere(sqlformat1.format());
                        maxObjSet.reset();
                                                
                        // Names are compared ignoring case, and pairs that do not match are
                        // skipped.
                        if(!skdQueryMbo.getString("queryname").equalsIgnoreCase(queryMbo.getString("clausename")))
                            continue;
                        skdQuerysMbo = queryMbo.copy(skdQuerySet);
                        String skdQueryID = skdQuerysMbo.getString("skdqueryid");
                        skdQuerysMbo.setValue("queryname", clausename + "(Copy " + skdQueryID + ")", 11L);
                        MboSet set = (MboSet) querySet;
                        // splitOrderBy separates any order-by part from the clause; only the
                        // filter part goes into WHERECLAUSE, and a null result keeps the whole
                        // CLAUSE.
                        String[] queryandorderby = MboSet.splitOrderBy(queryMbo.getString("CLAUSE"));
                        if(queryandorderby == null){
                            skdQuerysMbo.setValue("WHERECLAUSE", queryMbo.getString("CLAUSE"), 11L);
                        }else{
                            skdQuerysMbo.setValue("WHERECLAUSE", queryandorderby[0], 11L);
                        }
                        skdQuerysMbo.setValue("DESCRIPTION", queryMbo.getString("DESCRIPTION"), 11L);                        
                        maxObject = maxObjSet.getMbo(0);
                        objectname = maxObject.getString("objectname");                                
                        skdQuerysMbo.setValue("OBJECTNAME", objectname, 11L);
                        
                        // Removing the used query keeps the second pass from copying it again, and
                        // the break stops the inner loop before the shifted indexes matter.
                        selectedRecords.removeElementAt(j);
                        break;
                    }
                }           
 
                
                
                // Every query still selected is added as a new row under its plain clause name,
                // with the same where clause and object name lookup as above.
                for(int x=0;x<selectedRecords.size();x++){
                    queryMbo = null;                    
                    queryMbo = (MboRemote) selectedRecords.elementAt(x); 
                    String app = queryMbo.getString("app");                      
                    SqlFormat sqlformat2 = new SqlFormat(this, "app=:1");
                    sqlformat2.setObject(1, "MAXAPPS", "APP", app);
                    MboSetRemote maxAppSet = (MboSetRemote) this.getMboSet("MAXAPPS", "MAXAPPS", sqlformat2.format());
                    MboRemote maxApps = maxAppSet.getMbo(0);
                    String maintbname = maxApps.getString("maintbname");       
                    SqlFormat sqlformat3 = new SqlFormat(this, "objectname=:1");
                    sqlformat3.setObject(1, "MAXOBJECT", "objectname", maintbname);                        
                    MboSetRemote maxObjSet = this.getMboSet("MAXOBJECT", "MAXOBJECT", sqlformat3.format());                       
                    MboRemote maxObject = null;
                    maxObjSet.setWhere(sqlformat3.format());
                    maxObjSet.reset();
                    skdQuerysMbo = queryMbo.copy(skdQuerySet);
                    skdQuerysMbo.setValue("queryname", queryMbo.getString("CLAUSENAME"), 11L);
                    MboSet set = (MboSet) querySet;
                    String[] queryandorderby = MboSet.splitOrderBy(queryMbo.getString("CLAUSE"));
                    if(queryandorderby == null){
                        skdQuerysMbo.setValue("WHERECLAUSE", queryMbo.getString("CLAUSE"), 11L);
                    }else{
                        skdQuerysMbo.setValue("WHERECLAUSE", queryandorderby[0], 11L);
                    }
                    skdQuerysMbo.setValue("DESCRIPTION", queryMbo.getString("DESCRIPTION"), 11L);
                    maxObject = maxObjSet.getMbo(0);
                    objectname = maxObject.getString("objectname");                                
                    skdQuerysMbo.setValue("OBJECTNAME", objectname, 11L);
            
       
    }
    

   }
   /**
    * Only the user who created the owning project may delete a query; anyone else gets
    * scheduler/skdquery_cannotdelete, naming the creator.
    */
   public void canDelete() throws MXException, RemoteException {
      super.canDelete();
      MboRemote owner = getOwner();
      
      String userName = getUserInfo().getUserName();
      
      if (!owner.getString("createby").equals(userName))
      {
        Object param[] = {owner.getString("createby")};
        // Set bidi value for createby
        if (BidiUtils.isBidiEnabled())
           param[0] = BidiUtils.buildAndPush(this.getName(), "createby", (String)param[0], this.getUserInfo().getLangCode());
        throw new MXApplicationException("scheduler","skdquery_cannotdelete",param);
      }

   }
   /**
    * After this row is deleted, asset and location activity queries also delete every child query
    * they generated.
    */
   @Override
   public void delete(long accessModifier) throws MXException, RemoteException {
      super.delete(accessModifier);
      if (getThisMboSet().getRelationName().equalsIgnoreCase("SKDASSETACTQUERY") || getThisMboSet().getRelationName().equalsIgnoreCase("SKDLOCACTQUERY")) {
         getMboSet("SKDQUERYCHILDREN").deleteAll(11L);
      }
   }
   /**
    * Runs only for asset and location activity queries. It regenerates child queries when the row
    * is new or its listobject changed, and on update it rewrites each child's where clause.
    */
   @Override
   public void appValidate() throws MXException, RemoteException {
      MboSetRemote qrySet = null;
      boolean isAssetProject = true;
      MboRemote owner = getOwner();
      if (getThisMboSet().getRelationName().equalsIgnoreCase("SKDASSETACTQUERY") || getThisMboSet().getRelationName().equalsIgnoreCase("SKDLOCACTQUERY")) {
         // The internal projecttype value decides the child clause: ASSETSCHD builds on assets and
         // LOCSCHD on locations, and any other value keeps the asset default.
         if (getTranslator().toInternalString("projecttype", owner.getString("projecttype")).equals("ASSETSCHD"))
            isAssetProject = true;
         else if (getTranslator().toInternalString("projecttype", owner.getString("projecttype")).equals("LOCSCHD"))
            isAssetProject = false;
         qrySet = owner.getMboSet("SKDASSETLOCQUERY");
         // listobject is compared with its previous value, ignoring case, so a change in case
         // alone does not regenerate the children.
         if (toBeAdded() || !getMboValue("listobject").getPreviousValue().asString().equalsIgnoreCase(getMboValue("listobject").toString())) {
            MboSetRemote skdQuerySet = (MboSetRemote) getMboSet("SKDQUERYCHILDREN");
            addSkdQueryValues(qrySet,skdQuerySet, getString("listobject"), isAssetProject);
         }
         if (toBeUpdated()) {
            MboSetRemote skdQuerySet = (MboSetRemote) getMboSet("SKDQUERYCHILDREN");
            if (!skdQuerySet.isEmpty()) {
               MboRemote skdQuery;
               for (int i=0;(skdQuery=skdQuerySet.getMbo(i)) != null; i++) {
                  // The registered old where clause text is replaced by the current one in every
                  // child; the old text is matched literally.
                  String newWhere = skdQuery.getString("whereclause").replace(
                        ((SKDProject)owner).getAssetLocWhere(getString("name")
                              + "|" + getString("objectname")
                              + "|" + getString("queryname")),getString("whereclause"));
                  skdQuery.setValue("whereclause",newWhere, 11L);
               }
            }
         }
      }

   }
   // Creates a child activity query for each listed object and removes children whose object is no longer listed
   private void addSkdQueryValues(MboSetRemote assetLocQrySet, MboSetRemote querySet, String listObject, boolean isAssetProject) throws MXException, RemoteException {
      // An empty list means no children should exist, so every current child is deleted and
      // nothing is created.
      if (listObject.length() == 0) {
         if (!querySet.isEmpty()) {
            MboRemote query = null;
            for (int j=0; ((query = querySet.getMbo(j)) != null); j++) {
               query.delete(2L);
            }
         }
         return;
      }
      String dataObjects[] = null;
      // Entries are split on commas and trimmed, so "WORKORDER, PM" gives WORKORDER and PM.
      dataObjects = listObject.split(",");
      
      for (int i=0; i<dataObjects.length; i++) {
         String objectName = dataObjects[i].trim();
         // Filtering the children by object name shows whether this object already has a generated
         // query; only missing ones are created.
         querySet.setQbe("objectname",objectName);
         querySet.reset();
         if (querySet.isEmpty()) {
            // New children go into the owner's activity query set, and p_name, p_objectname and
            // p_queryname point back to this parent. Example: object WORKORDER with parent
            // queryname Q1 gets queryname "WORKORDER|Q1".
            MboRemote skdQuery = getOwner().getMboSet("SKDACTQUERY").add(11L);
            skdQuery.setValue("name",getOwner().getString("name"), 10L);
            skdQuery.setValue("objectname",objectName, 10L);
            skdQuery.setValue("skdobjectname","SKDACTIVITY", 10L);
            skdQuery.setValue("queryname",objectName + "|" + getString("queryname"), 10L);
            skdQuery.setValue("p_name",getString("name"), 10L);
            skdQuery.setValue("p_objectname",getString("objectname"), 10L);
            skdQuery.setValue("p_queryname",getString("queryname"), 10L);
            String whereClause = "";
            // Asset projects keep records whose asset descends from an asset matching the parent
            // clause; location projects do the same through locancestor, limited to the owner's
            // systemid with single quotes doubled.
            if (isAssetProject)
               whereClause = " assetnum in (select assetnum from assetancestor where ancestor in (select assetnum from asset where " + getString("whereclause") + "))";
            else
               whereClause = " location in (select location from locancestor where ancestor in (select location from locations where " + getString("whereclause") + ") and systemid = '" + getOwner().getString("systemid").replace("'", "''") + "')";
            // When the project has an asset/location query for the same object, its where clause
            // is joined in front with " and ".
            assetLocQrySet.setQbe("name", getOwner().getString("name"));
            assetLocQrySet.setQbe("objectname", objectName);
            assetLocQrySet.reset();
            if (!assetLocQrySet.isEmpty()) 
               skdQuery.setValue("whereclause",assetLocQrySet.getMbo(0).getString("whereclause") + " and " + whereClause, 11L);
            else
               skdQuery.setValue("whereclause", whereClause, 11L);
            skdQuery.setValue("description",objectName, 11L);
         }
      }
      // The filter is cleared so that the pass below sees every child.
      querySet.resetQbe();
      querySet.reset();
      if (!querySet.isEmpty()) {
         MboRemote query = null;
         for (int j=0; ((query = querySet.getMbo(j)) != null); j++) {
            // A child is kept when its object name occurs anywhere in the raw list text; with
            // "WORKORDER,PM", children for WORKORDER and PM stay and the others are deleted.
            if (listObject.indexOf(query.getString("objectname")) == -1)
               query.delete(2L); 
         }
      }      
   }
   /**
    * Writes the given clause into whereclause with the same flags used for derived values above.
    */
   public void setQueryValues(String whereClause) throws MXException, RemoteException{
      setValue("whereclause", whereClause, 11L);
   }
   /**
    * Stores a copy of the QBE map on the owning project. The key is skdassetlocqueryid for
    * SKDASSETLOCQUERY rows under SCHEDACM or SCHEDMAX and skdqueryid in every other case. Nothing
    * is stored when the owner is not a project.
    */
   public void saveQuickQueryQbe (Hashtable<String, String> savedQbeAttributes) throws MXException, RemoteException {
      MboRemote owner = this.getOwner();
      if (owner != null && owner.isBasedOn("SKDProject")) {
         Hashtable<String, String> savedQbeAttributesQuickQuery = new Hashtable<String, String>(savedQbeAttributes);
         String usewith = getOwner().getString("usewith");
         if ((usewith.equalsIgnoreCase("SCHEDACM") || usewith.equalsIgnoreCase("SCHEDMAX"))  && getString("objectname").equalsIgnoreCase("ASSET")) {
            ((SKDProject)owner).putQuickQueryQbe(getLong("skdqueryid"), savedQbeAttributesQuickQuery);
         } else {
             if ((usewith.equalsIgnoreCase("SCHEDACM") || usewith.equalsIgnoreCase("SCHEDMAX"))  
                	&& this.getThisMboSet().getRelationName().equalsIgnoreCase("SKDACTQUERY")) {
             ((SKDProject)owner).putQuickQueryQbe(getLong("skdqueryid"), savedQbeAttributesQuickQuery);
             } else {
                if ((usewith.equalsIgnoreCase("SCHEDACM") || usewith.equalsIgnoreCase("SCHEDMAX")) && this.getThisMboSet().getRelationName().equalsIgnoreCase("SKDASSETACTQUERY")) {
                	((SKDProject)owner).putQuickQueryQbe(getLong("skdqueryid"), savedQbeAttributesQuickQuery);
                	} else {
                  if ((usewith.equalsIgnoreCase("SCHEDACM") || usewith.equalsIgnoreCase("SCHEDMAX")) && this.getThisMboSet().getRelationName().equalsIgnoreCase("SKDLOCACTQUERY")) {
                	  ((SKDProject)owner).putQuickQueryQbe(getLong("skdqueryid"), savedQbeAttributesQuickQuery);
                     } else {					                 
                     		  if ((usewith.equalsIgnoreCase("SCHEDACM") || usewith.equalsIgnoreCase("SCHEDMAX")) && this.getThisMboSet().getRelationName().equalsIgnoreCase("SKDASSETLOCQUERY")) {
                                 ((SKDProject)owner).putQuickQueryQbe(getLong("skdassetlocqueryid"), savedQbeAttributesQuickQuery);
                                 } else {
                         	                 ((SKDProject)owner).putQuickQueryQbe(getLong("skdqueryid"), savedQbeAttributesQuickQuery);   
                         	            }
                	  }
            }
         }
      }
   }
}
/**
 * Reads back the map saved by saveQuickQueryQbe with the same choice of key, so SKDASSETLOCQUERY
 * rows under SCHEDACM or SCHEDMAX use skdassetlocqueryid. It returns null when the owner is not a
 * project or nothing was stored for that id.
 */
public Hashtable<String, String> getQuickQueryQbe () throws MXException, RemoteException {
   MboRemote owner = this.getOwner();
   if (owner != null && owner.isBasedOn("SKDProject")) {
      HashMap<Long, Hashtable<String, String>> quickQueryQbe = ((SKDProject)owner).getQuickQueryQbe();
      String usewith = getOwner().getString("usewith");
      
      if (quickQueryQbe != null && this.getThisMboSet().getRelationName().equalsIgnoreCase("SKDACTQUERY"))
         return quickQueryQbe.get(getLong("skdqueryid"));
      
      if ((usewith.equalsIgnoreCase("SCHEDACM") || usewith.equalsIgnoreCase("SCHEDMAX")) && this.getThisMboSet().getRelationName().equalsIgnoreCase("SKDASSETACTQUERY"))
      return quickQueryQbe.get(getLong("skdqueryid"));
      if ((usewith.equalsIgnoreCase("SCHEDACM") || usewith.equalsIgnoreCase("SCHEDMAX")) && this.getThisMboSet().getRelationName().equalsIgnoreCase("SKDLOCACTQUERY"))
      return quickQueryQbe.get(getLong("skdqueryid"));
      if ((usewith.equalsIgnoreCase("SCHEDACM") || usewith.equalsIgnoreCase("SCHEDMAX")) && this.getThisMboSet().getRelationName().equalsIgnoreCase("SKDASSETLOCQUERY"))
      return quickQueryQbe.get(getLong("skdassetlocqueryid"));
      return quickQueryQbe.get(getLong("skdqueryid"));      
   }
   
   
   
   return null;
}
}
