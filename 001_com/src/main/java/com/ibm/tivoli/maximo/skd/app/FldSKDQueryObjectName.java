/*
 * Restricts and checks an object-name attribute on scheduler query records against MAXOBJECT. The
 * lookup list is narrowed by the relation the record was fetched through, the owning record's
 * "usewith" and project type, and the license keys the server reports. getList puts together list
 * criteria (sometimes using the sibling SKDACTQUERY rows) and hands them to the parent. getMboSet
 * adds where clauses for activity queries, and action copies each accepted value into "expobject".
 */
package com.ibm.tivoli.maximo.skd.app;

import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Iterator;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;

public class FldSKDQueryObjectName extends MAXTableDomain
{
    /**
     * The relationship ties MAXOBJECT.objectname to this attribute's own value. For an attribute
     * named OBJECTNAME it reads "objectname = :OBJECTNAME", so the domain lookup finds the
     * MAXOBJECT row with the same name.
     */
    public FldSKDQueryObjectName(MboValue mbv)
	        throws MXException
    {
        super(mbv);
        
        String attrName = getMboValue().getAttributeName();
        setRelationship("MAXOBJECT", "objectname = :" + attrName);
    }
    /**
     * Walks every server license key until it finds an exact, case-sensitive "EAMVISSCHED". An
     * empty key set gives false, and the keys are fetched again on each call.
     */
    private boolean isEAMSchedulerLicensePresent() throws MXException, RemoteException{
		boolean eamSchedLicensePresent = false;
		MXServer server_ = MXServer.getMXServer();
	    HashSet licenseKeySet = server_.getLicenseKeys();
		Iterator iter = licenseKeySet.iterator();
		while(iter.hasNext()){
			String tmpKey = (String)iter.next();
			if (tmpKey.equals("EAMVISSCHED")) {
				eamSchedLicensePresent = true;
				break;
			}
		}
		return eamSchedLicensePresent;
    }

    /**
     * Same scan for "SCHEDULER_FW". getList uses the result to narrow resource lists to CRAFT and
     * labor lists to LABOR.
     */
    private boolean isScheduler7510LicensePresent() throws MXException, RemoteException{
		boolean scheduler7510LicensePresent = false;
		MXServer server_ = MXServer.getMXServer();
	    HashSet licenseKeySet = server_.getLicenseKeys();
		Iterator iter = licenseKeySet.iterator();
		while(iter.hasNext()){
			String tmpKey = (String)iter.next();
			if (tmpKey.equals("SCHEDULER_FW")) {
				scheduler7510LicensePresent = true;
				break;
			}
		}
		return scheduler7510LicensePresent;
    }


    public MboSetRemote getList()
    throws MXException, RemoteException
    {
		MboValue Mbv = getMboValue();
		String restrictbyapp = "";
	    String actqueryobjname="";
	    String reswhereClause = "";
	    String laborwhereClause = "";
		MboRemote thisMbo = Mbv.getMbo();
		MboRemote projectmbo = thisMbo.getOwner();
		String usewith = "";
		// The owner is read here before any null test, so this method needs a record that has an
		// owner.
		String projectname = thisMbo.getOwner().getString("name");
		boolean scheduler7510LicensePresent = isScheduler7510LicensePresent();

		if (projectmbo != null) {
			usewith = projectmbo.getString("usewith");
		}

		// Activity and asset-location queries may only pick objects registered in skdobject as
		// SKDACTIVITY, other than ASSIGNMENT. Each recognised usewith value then removes more
		// names, and any other value adds nothing.
		if (thisMbo.getThisMboSet().getRelationName().equalsIgnoreCase("SKDACTQUERY") ||
				thisMbo.getThisMboSet().getRelationName().equalsIgnoreCase("SKDASSETLOCQUERY") ) {
			StringBuffer actWhereClauseBuf = new StringBuffer();
			actWhereClauseBuf.append("objectname  in (select objectname from skdobject " +
					"where  skdobjectname='SKDACTIVITY' and objectname !='ASSIGNMENT'");
			
			if (projectmbo != null) {
				if (usewith.equalsIgnoreCase("GRPASSIGN")) {
					actWhereClauseBuf.append(" and objectname not in ('PM') and " 
							+ "objectname not like 'AMCREW%' and " +
							"objectname not in ('ASSET','ASSIGNREPLOC','LOCATIONS')");
				} else if (usewith.equalsIgnoreCase("RLASSIGN")) {
					actWhereClauseBuf.append(" and objectname not in ('PM') and " 
							+ "objectname not like 'AMCREW%' and " +
							"objectname not in ('ASSET','ASSIGNREPLOC','LOCATIONS')");
				} else if (usewith.equalsIgnoreCase("RLCAPACITY")) {
					actWhereClauseBuf.append(" and objectname not in ('PM', 'WOACTIVITY') and " 
							+ "objectname not like 'AMCREW%' and " +
							"objectname not in ('ASSET','ASSIGNREPLOC','LOCATIONS')");
				} else if (usewith.equalsIgnoreCase("SCHEDULER")) {
					actWhereClauseBuf.append(" and objectname not like 'AMCREW%' and " +
							"objectname not in ('ASSET')");
				} else if (usewith.equalsIgnoreCase("SCHEDMAX") &&
						(thisMbo.getThisMboSet().getRelationName().equalsIgnoreCase("SKDASSETLOCQUERY") ||
								thisMbo.getThisMboSet().getRelationName().equalsIgnoreCase("SKDACTQUERY"))) {
					actWhereClauseBuf.append(" and objectname not like 'AMCREW%' and " +
							"objectname not in ('ASSET', 'PM') and " +
							"objectname not in ('ASSIGNREPLOC', 'LOCATIONS')");
				} else if (usewith.equalsIgnoreCase("SCHEDACM") &&
						(thisMbo.getThisMboSet().getRelationName().equalsIgnoreCase("SKDASSETLOCQUERY") ||
								thisMbo.getThisMboSet().getRelationName().equalsIgnoreCase("SKDACTQUERY"))) {
					actWhereClauseBuf.append(" and objectname not like 'AMCREW%' and " +
							"objectname not in ('ASSET') and " +
							"objectname not in ('ASSIGNREPLOC', 'LOCATIONS')");
				}
			}
			
			// Without the EAMVISSCHED key, WORKORDER, PM and AMCREW names are removed whatever
			// usewith is. Repeating an exclusion made above changes no result.
			boolean eamSchedulerLicenseExists = isEAMSchedulerLicensePresent();
			if (eamSchedulerLicenseExists == false) {
				actWhereClauseBuf.append(" and objectname not in ('WORKORDER', 'PM') and objectname not like 'AMCREW%'");
			}
			actWhereClauseBuf.append(")");
			
			if (eamSchedulerLicenseExists == true && projectmbo != null &&
					projectmbo.getString("usewith").equalsIgnoreCase("CGRPASSIGN")) {
				actWhereClauseBuf.append(" and objectname in ('AMCREW')");
			}
			
			
			this.setListCriteria(actWhereClauseBuf.toString());
			
		}

	    // Collect the quoted, comma-separated object names of the activity queries
	    MboSetRemote acqrySet1 = thisMbo.getOwner().getMboSet("SKDACTQUERY");
	    // getMbo(k) returns null past the last row, which ends the loop. Rows WORKORDER then PM
	    // give "'WORKORDER','PM'", which is placed unchanged inside the SQL IN lists below.
	    if (!acqrySet1.isEmpty()) {
	    	MboRemote acqry1 = null;
	    	int k =0 ;

	    	acqry1 = acqrySet1.getMbo(k);
	        while (acqry1 != null) {
	        	if (!actqueryobjname.equals(""))
	        		actqueryobjname=actqueryobjname+",";
	            actqueryobjname=actqueryobjname+"'"+acqry1.getString("objectname")+"'";

	            k++;

	            acqry1 = acqrySet1.getMbo(k);
	        }
	    }
	    // Holds the first activity query row. The project type, turned into its internal
	    // PROJECTTYPE value, switches to the asset or location activity relation. An empty
	    // relation leaves null, which the resource and labor branches test.
	    MboRemote actQueryML = thisMbo.getOwner().getMboSet("SKDACTQUERY").getMbo(0);
	    String projecttype = this.getTranslator().toInternalString("PROJECTTYPE",thisMbo.getOwner().getString("projecttype"));
	    if(projecttype.equalsIgnoreCase("ASSETSCHD")){
	    	 actQueryML = thisMbo.getOwner().getMboSet("SKDASSETACTQUERY").getMbo(0);
	    }else if(projecttype.equalsIgnoreCase("LOCSCHD"))
	    	actQueryML = thisMbo.getOwner().getMboSet("SKDLOCACTQUERY").getMbo(0);


		// With no activity query row (unless usewith is RLASSIGN), the criteria only match rows
		// with a null object name.
		if (thisMbo.getThisMboSet().getRelationName().equalsIgnoreCase("SKDRESQUERY")) {
			if (actQueryML == null && !usewith.equalsIgnoreCase("RLASSIGN") ) {
				this.setListCriteria("objectname is null");
			}
			else {
			    String name = projectmbo.getString("name");
			    // When there are no activity names, 'WORKORDER' is used so that the SQL never gets
			    // an empty "in ()" list.
			    if (projectmbo.getString("usewith").equalsIgnoreCase("RLASSIGN") &&
			    		actqueryobjname.length() == 0) {
			    	actqueryobjname = "'WORKORDER'";
			    }
			    if (projectmbo != null &&
			    		(usewith.equalsIgnoreCase("SCHEDACM") || usewith.equalsIgnoreCase("SCHEDMAX")) &&
			    		actqueryobjname.length() == 0) {
			    	actqueryobjname = "'WORKORDER'";
			    }
			    // Every resource list drops these four names. The usewith values below also drop
			    // LOCATIONS and TOOLITEM.
			    restrictbyapp = "objectname not in ('SLROUTE','COSTTYPE','LABOR','AMCREW')";
			    if (usewith.equalsIgnoreCase("SCHEDACM") || usewith.equalsIgnoreCase("SCHEDMAX") || 
			    		(usewith.equalsIgnoreCase("RLASSIGN") || usewith.equalsIgnoreCase("GRPASSIGN"))) {
				    restrictbyapp = "objectname not in ('SLROUTE','COSTTYPE','LOCATIONS','TOOLITEM','LABOR','AMCREW')";
			    }
			    
			    // Offers resource objects that skdresobject links to the data groups of the
			    // collected activity objects, limited to SKDRESOURCE entries that pass
			    // restrictbyapp. The :1 and :2 placeholders are filled by SqlFormat below.
			    reswhereClause = "objectname in (select resourceobjectname from skdresobject "
		                + "where activitygroup in (select datagroupname from skdobject a "
		                + "where :1 = :2 and "
		                + "a.objectname in (" + actqueryobjname + ")) "
		                   + "and resourceobjectname in (select objectname from skdobject "
		                   + "where skdobjectname = 'SKDRESOURCE' and "
		                   + restrictbyapp + "))";
			    // Without the scheduler framework license only crafts are offered
			    
			    if (scheduler7510LicensePresent == false) {
			    	reswhereClause = reswhereClause + " and objectname in ('CRAFT')";
			    }


			    // SqlFormat writes each bound value as a literal formatted for the named object
			    // and attribute.
			    SqlFormat sqf = new SqlFormat(thisMbo, "" + reswhereClause + "");
			     
			    sqf.setObject(1, "SKDPROJECT", "NAME", projectname);
			    sqf.setObject(2, "SKDQUERY", "NAME", name);
	
			    this.setListCriteria(sqf.format());
			    // When a list row is chosen, MAXOBJECT.OBJECTNAME is copied back to this record's
			    // OBJECTNAME.
			    this.setKeyMap("MAXOBJECT", new String[]{"OBJECTNAME"}, new String[]{"OBJECTNAME"});
			}
	    }

	    // Labor queries follow the resource branch but draw on SKDAVAILABILITY objects, with
	    // exclusions added per usewith rather than through restrictbyapp.
	    if (thisMbo.getThisMboSet().getRelationName().equalsIgnoreCase("SKDLABORQUERY")) {
				if (actQueryML == null && !projectmbo.getString("usewith").equalsIgnoreCase("RLASSIGN") ) {
					this.setListCriteria("objectname is null");

				}
				else {
					String name = projectmbo.getString("name");
					if (usewith.equalsIgnoreCase("RLASSIGN") &&
				    		actqueryobjname.length() == 0) {
				    	actqueryobjname = "'WORKORDER'";
				    }
				    if (projectmbo != null &&
				    		(usewith.equalsIgnoreCase("SCHEDACM") || usewith.equalsIgnoreCase("SCHEDMAX")) &&
				    		actqueryobjname.length() == 0) {
				    	actqueryobjname = "'WORKORDER'";
				    }
					 laborwhereClause ="objectname in (select resourceobjectname from skdresobject " 
					        + "where activitygroup in (select datagroupname from skdobject a "
					        + "where :1 = :2 and "
					        + "a.objectname in ("+actqueryobjname+")) "
					        + "and resourceobjectname in (select objectname from skdobject "
					        + "where skdobjectname = 'SKDAVAILABILITY'))";
					 
					// With the EAMVISSCHED key and CGRPASSIGN, TOOLITEM is removed.
					if (this.isEAMSchedulerLicensePresent() == true && 
							projectmbo != null &&
							projectmbo.getString("usewith").equalsIgnoreCase("CGRPASSIGN")) {
						laborwhereClause = laborwhereClause + " and objectname not in ('TOOLITEM')";
					}
					
					if (projectmbo != null &&
				    		(usewith.equalsIgnoreCase("SCHEDACM") || usewith.equalsIgnoreCase("SCHEDMAX"))) {
						laborwhereClause = laborwhereClause + " and objectname not in ('LOCATIONS')";
					}

					if (projectmbo != null && projectmbo.getString("usewith").equalsIgnoreCase("RLASSIGN")) {
						laborwhereClause = laborwhereClause + " and objectname not in ('TOOLITEM','LOCATIONS')";
					}
					
					// All clauses are joined with AND. For example, RLASSIGN without SCHEDULER_FW
					// ends "... not in ('TOOLITEM','LOCATIONS') and objectname in ('LABOR')".
					if (scheduler7510LicensePresent == false) {
						laborwhereClause = laborwhereClause + " and objectname in ('LABOR')";
					}
					
				    SqlFormat sqf1 = new SqlFormat(thisMbo, "" + laborwhereClause + "");
				    sqf1.setObject(1, "SKDPROJECT", "NAME", projectname);
				    sqf1.setObject(2, "SKDQUERY", "NAME", name);
				    this.setListCriteria(sqf1.format());
				    this.setKeyMap("MAXOBJECT", new String[]{"OBJECTNAME"}, new String[]{"OBJECTNAME"});
				}
		    }

	    // The parent builds the list from the last criteria set above. Relations not handled here
	    // keep whatever criteria were already in place.
	    return super.getList();
    }

    /**
     * Only sets reached through SKDACTQUERY are changed; any other relation returns the parent's
     * set untouched. Each clause is joined to the set's current where, and the endsWith test stops
     * the same clause being appended again when this method runs more than once on one set. For
     * example, "a=1" becomes "a=1 and objectname not in ('WORKORDER', 'PM') and objectname not
     * like 'AMCREW%'", and a second call leaves it unchanged.
     */
    public MboSetRemote getMboSet() throws MXException, RemoteException{
    	MboSetRemote mboSet = (MboSetRemote) super.getMboSet();
    	
		MboValue Mbv = getMboValue();
 		MboRemote thisMbo = Mbv.getMbo();
		MboRemote projectmbo = thisMbo.getOwner();
		if (thisMbo.getThisMboSet().getRelationName().equalsIgnoreCase("SKDACTQUERY")) {
			boolean eamSchedulerLicenseExists = this.isEAMSchedulerLicensePresent();
			
			if (eamSchedulerLicenseExists == false) {
				String existingWhereClause = mboSet.getWhere();
				if (existingWhereClause != null && existingWhereClause.trim().length() > 0) {
					StringBuffer whereClauseBuf = new StringBuffer();
					whereClauseBuf.append(existingWhereClause);
					if (!existingWhereClause.endsWith("objectname not in ('WORKORDER', 'PM') and objectname not like 'AMCREW%'")) {
						whereClauseBuf.append(" and objectname not in ('WORKORDER', 'PM') and objectname not like 'AMCREW%'");	
		        	}
					mboSet.setWhere(whereClauseBuf.toString());
				}
				else {
					mboSet.setWhere("objectname not in ('WORKORDER', 'PM') and objectname not like 'AMCREW%'");
				}
			}
			else {
				// With the key present, only GRPASSIGN and CGRPASSIGN add a clause. Other usewith
				// values put the existing where back unchanged, and a null owner leaves the set
				// untouched.
				String existingWhereClause = mboSet.getWhere();
				if (existingWhereClause != null && existingWhereClause.trim().length() > 0) {
					StringBuffer whereClauseBuf = new StringBuffer();
					if (projectmbo != null) {
						whereClauseBuf.append(existingWhereClause);
						if (projectmbo.getString("usewith").equalsIgnoreCase("GRPASSIGN")) {
							if (!existingWhereClause.endsWith("objectname not in ('PM') and objectname not like 'AMCREW%'")) {
								whereClauseBuf.append(" and objectname not in ('PM') and objectname not like 'AMCREW%'");	
				        	}
						} else if (projectmbo.getString("usewith").equalsIgnoreCase("CGRPASSIGN")) {
							if (!existingWhereClause.endsWith("objectname = 'AMCREW'")) {
								whereClauseBuf.append(" and objectname = 'AMCREW'");
							}
						}
						mboSet.setWhere(whereClauseBuf.toString());
					}
				}
				else {
					// An empty or blank where is replaced by the clause alone, and usewith values
					// other than these two leave it empty.
					if (projectmbo != null) {
						if (projectmbo.getString("usewith").equalsIgnoreCase("GRPASSIGN")) {
							mboSet.setWhere(" objectname not in ('PM') and objectname not like 'AMCREW%'");	
						} else if (projectmbo.getString("usewith").equalsIgnoreCase("CGRPASSIGN")) {
							mboSet.setWhere(" objectname = 'AMCREW'");
						}
					}
				}
			}
		}
    	
    	
    	return mboSet;
    }

    public void validate()
    throws MXException, RemoteException
    {
        // Adds no checks of its own beyond the parent's validation.
        super.validate();
    }

    public void action()
    throws MXException, RemoteException
    {
        // After the parent's action, the chosen object name is copied into "expobject" on the same
        // record, so that field follows every accepted change to this one.
        super.action();
        MboValue Mbv = getMboValue();
        Mbv.getMbo().setValue("expobject", Mbv.getString());
       
        
    }

}
