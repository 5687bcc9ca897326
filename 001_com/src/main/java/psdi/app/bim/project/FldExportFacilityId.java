/*
 * Handles the export target facility field. Its lookup and relationship offer only locations that
 * are the facility of an import, update or merge session of the record's BIM project. When the
 * field is set, action copies project and facility details from the most recently uploaded merge
 * session for that facility. When the field is null, no project is found, or no such session
 * exists, it blanks those fields instead. action and clearFields write the same attribute list.
 */
package psdi.app.bim.project;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class FldExportFacilityId extends MAXTableDomain
{
	/**
	 * Includes MERGEFACILITY, so choosing a target also overwrites or blanks the merge facility.
	 */
	private static final String[] exportFileds = {"FACILITY","AREAMEASURMENT","AREAUNITS","CURRENCYCODE","FACILITYNAME","LINEARUNITS","PROJECTNAME","PROJECTDESC","PHASE","PROJECTTIMESTAMP","SITEDESC","SITENAME","VOLUMEUNITS","MERGEFACILITY"};
	
	public FldExportFacilityId(MboValue mbv)
	throws MXException, RemoteException
	{
		super(mbv);
		setLookupKeyMapInOrder(new String[]{
			"TARGETFACILITY",
			"SITEID"}, 
			new String[]{"LOCATION",
					"SITEID"});
		
		// set mapping domain
		Mbo mbo = mbv.getMbo();		
		// The project id is read once and pasted into the query text, so the list reflects the
		// project held when this field object is built.
		long projectId = mbo.getLong("BIMPROJECTID");
		
		String queryBase = "select facility from bimsession " + 
							" where bimprojectId = '" + projectId + "' " + 
							" and sessiontype in ( select value from synonymdomain " + 
							" where domainid = 'BIMSESSIONTYPE' and ( maxvalue = 'IMPORT' or maxvalue = 'UPDATE' or maxvalue = 'MERGE' ))"+ 
							"and location = facility";
		String query = "exists ( " + queryBase + " )";
				
		setListCriteria(query);
		
		String thisAttr = getMboValue().getAttributeName();
		// The relationship tests this attribute's current value, bound by name through ":" plus
		// the attribute name, against the same session subquery.
		setRelationship("LOCATIONS", ":" + thisAttr + " in ( " + queryBase + ")");
	}
	
	@Override 
	   public void action() 
	   throws MXException, RemoteException 
	   { 
	      super.action(); 
	      Mbo mbo = (Mbo) getMboValue().getMbo(); 
	      
	      if (getMboValue().isNull()) {
	    	  clearFields(mbo);
	    	  return;
	      }
	      String facilityId = getMboValue().getString();
	      
	      MboRemote owner = mbo.getOwner();
	      // Without an owner, the first row of the PARENT relationship serves as the project; if
	      // there is none, the fields are blanked.
	      if (owner == null) {
	    	  MboSetRemote projectSet = mbo.getMboSet("PARENT");
	    	  owner = projectSet.getMbo(0);
	    	  if (owner == null) {
	    		  clearFields(mbo);
	    		  return;
	    	  }
	      }
	      
	      
	      BIMSessionRemote targetMbo = null;	      
	      MboSetRemote sessionSet = owner.getMboSet("BIMSESSION");
	      for (int i = 0; i < sessionSet.count(); i++) {
	    	  BIMSessionRemote sessionMbo = (BIMSessionRemote) sessionSet.getMbo(i);
	    	  
	    	  String targetFacility = sessionMbo.getString("FACILITY");
	    	  // session type 2 is a merge session
	    	  if (facilityId.equalsIgnoreCase(targetFacility) && sessionMbo.getSessionType() == 2) {
	    		  if (targetMbo == null)
	    			  targetMbo = sessionMbo;
	    		  else {
	    			  Date d1 = targetMbo.getDate("UPLOADTIME");
	    			  Date d2 = sessionMbo.getDate("UPLOADTIME");
	    			  
	    			  if (d2.after(d1))
	    				  targetMbo = sessionMbo; 
	    		  }
	    	  }
	      }
	      
	      if (targetMbo == null) {
	    	  clearFields(mbo);
	    	  return;
	      }
	      
	      // NOACCESSCHECK lets these copies and the blanking in clearFields write attributes the
	      // user may not edit.
	      for (int i = 0; i < exportFileds.length; i++)
	    	  mbo.setValue(exportFileds[i], targetMbo.getString(exportFileds[i]),MboConstants.NOACCESSCHECK);
	      
	   } 
	   
	   private void clearFields(Mbo mbo) throws RemoteException, MXException {
		   for (int i = 0; i < exportFileds.length; i++)
	    	  mbo.setValue(exportFileds[i], "", MboConstants.NOACCESSCHECK);
	   }
}
