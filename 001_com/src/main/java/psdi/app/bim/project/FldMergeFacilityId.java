/*
 * Handles the merge facility field of a record under a BIM project. The lookup and relationship
 * offer child locations of the project's PARENTLOC within the site's primary location system.
 * Locations already named as the facility of any import, update or merge session, from any
 * project, are left out. The field is made read-only when no project can be found. Any change
 * blanks the export details, including TARGETFACILITY.
 */
package psdi.app.bim.project;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

public class FldMergeFacilityId extends MAXTableDomain
{
	/**
	 * Unlike the export field's list, this one holds TARGETFACILITY instead of MERGEFACILITY, so
	 * picking a merge facility clears the chosen target.
	 */
	private static final String[] exportFileds = {"FACILITY","AREAMEASURMENT","AREAUNITS","CURRENCYCODE","FACILITYNAME","LINEARUNITS","PROJECTNAME","PROJECTDESC","PHASE","PROJECTTIMESTAMP","SITEDESC","SITENAME","VOLUMEUNITS", "TARGETFACILITY"};
	private static final String ERROR_GROUP = "system";
	private static final String ERROR_KEY = "notvalid";
	
	public FldMergeFacilityId(MboValue mbv)
	throws MXException, RemoteException
	{
		super(mbv);
		String thisAttr = getMboValue().getAttributeName();
		setLookupKeyMapInOrder(new String[]{
			"MERGEFACILITY",
			"SITEID"}, 
			new String[]{"LOCATION",
					"SITEID"});
	
		
		Mbo mbo = mbv.getMbo();
		MboRemote projectMbo = null;
		MboRemote ownerMbo = mbo.getOwner();
		
		// The owner counts only when it is a BIM project. Otherwise the current row of PARENT is
		// tried, then its first row.
		if (ownerMbo instanceof BIMProjectRemote)
			projectMbo = (BIMProjectRemote) ownerMbo;
		if (projectMbo == null) {
			      MboSetRemote parentSet = mbo.getMboSet("PARENT");
			      projectMbo = parentSet.getMbo();	
			      if (projectMbo == null)
			    	  projectMbo = parentSet.getMbo(0);
		}
		
		if (projectMbo == null) {
			mbo.setFieldFlag(thisAttr, MboConstants.READONLY, true);
			return;
		}
		mbo.setFieldFlag(thisAttr, MboConstants.READONLY, false);
		
		String parentLoc = projectMbo.getString("PARENTLOC");
		String siteId = projectMbo.getString("SITEID");
			 
		// The text is written to follow "location in" in the list criteria and ":" plus the
		// attribute name plus " in" in the relationship. Both reuse the one formatted string.
		String queryTemplate = "( " + 
			 "select location from lochierarchy "  +
			 "where parent = :1 " + 
			 " and systemid  in (select systemid from locsystem where siteid = :2 and primarysystem = 1) ))" +
			 "and ( not exists( " + 
			 " select facility from bimsession " + 
			 "where sessiontype  in ( select value from synonymdomain where domainid = 'BIMSESSIONTYPE' and ( maxvalue = 'IMPORT' or maxvalue = 'UPDATE' or maxvalue = 'MERGE' ) ) " + 
			 "and location = facility )";
		// Parent location and site id are bound through SqlFormat with their column types, not
		// concatenated.
		SqlFormat sqf = new SqlFormat(mbo.getUserInfo(), queryTemplate);
		sqf.setObject(1, "LOCHIERARCHY", "PARENT", parentLoc);
		sqf.setObject(2, "LOCSYSTEM", "SITEID", siteId);
		String queryBase = sqf.format();
		
		String query = "( location in " +
						queryBase + ")";
				
		setListCriteria(query);
		setRelationship("LOCATIONS", ":" + thisAttr + " in " + queryBase);
	}
	
	
    @SuppressWarnings("deprecation")
	@Override 
	   public void action() 
	   throws MXException, RemoteException 
	   { 
	      super.action(); 
	      Mbo mbo = (Mbo) getMboValue().getMbo(); 
	      // Runs on every change, including clearing the field, so the export details never
	      // outlive the merge facility they came from.
	      for (int i = 0; i < exportFileds.length; i++)
		    	  mbo.setValue(exportFileds[i], "", MboConstants.NOACCESSCHECK);		    	  
	   } 
	   
}
