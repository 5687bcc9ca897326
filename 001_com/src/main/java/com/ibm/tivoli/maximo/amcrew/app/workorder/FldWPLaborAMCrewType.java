package com.ibm.tivoli.maximo.amcrew.app.workorder;

import java.rmi.RemoteException;

import psdi.app.workorder.WPLabor;
import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.BidiUtils;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The <code>FldWPLaborAMCrewType</code> handles data validation and action
 * processing related to the entry of AMCREWTYPE on a work plan labor line.
 */
public class FldWPLaborAMCrewType extends MAXTableDomain
{
	public FldWPLaborAMCrewType(MboValue mbv)
	{
		super(mbv);
		// set the relationship to retrieve valid parent values
		String anAttr = getMboValue().getAttributeName();
        // The bind variable uses this field's own attribute name, so the same class serves
        // whichever attribute it is attached to; only crew types whose status maps to ACTIVE in
        // CREWTSTATUS resolve.
        setRelationship("AMCREWT",  (new StringBuilder()).append("amcrewtype=:").append(anAttr).append(" and orgid=:orgid and status in (select value from synonymdomain where maxvalue='ACTIVE' and domainid='CREWTSTATUS') ").toString());

        // create the mapping of keys
        String parentKeys[] = { "AMCREWTYPE" };
        String localKeys[] = { "AMCREWTYPE" };
        // Copies AMCREWTYPE from the chosen AMCREWT row into the same-named field on this record.
        setLookupKeyMapInOrder(parentKeys, localKeys);
	}
	
	/**
	 * If this is a planned labor line, the field is read-only while a crew,
	 * craft or labor code is in use.
	 */
	public void init() throws MXException, RemoteException
	{
		super.init();
		
		MboRemote currentMbo = getMboValue().getMbo();
		
		// The read-only rule applies only to WPLABOR records; other owners keep the field as the
		// framework left it.
		if(currentMbo.getName().equalsIgnoreCase("WPLABOR"))
		{
			// Editable only while AMCREW, CRAFT and LABORCODE are all null, so a line is planned
			// by crew type or by one of those, never both.
			if(currentMbo.isNull("AMCREW") && currentMbo.isNull("CRAFT") && currentMbo.isNull("LABORCODE"))
				getMboValue().setFlag(MboConstants.READONLY, false);
			else
				getMboValue().setFlag(MboConstants.READONLY, true);
		}		
	}

	/**
	 * Override the getList() method from MAXTableDomain so a unique where
	 * clause can be provided and narrow the list to amcrew types that appear
	 * on the amcrew table. Only active crewtypes are displayed,
	 * and only crewtypes associated with the selected crew workgroup are 
	 * displayed.
	 *
	 * @return	A result set conforming to the WHERE clause.
	 *
	 * @exception	MXException
	 */
	public MboSetRemote getList() throws MXException, RemoteException
	{
		MboRemote mbo = getMboValue().getMbo();
        // A zombie record has no real owner context, so the unfiltered relationship set is
        // returned and no list criteria are set.
        if(mbo.isZombie())
        	return mbo.getMboSet("$ZOMBIE_CREWTYPE", "AMCREWT");
        
		boolean orgIsNull = getMboValue("ORGID").isNull();
		MboValue mv = getMboValue("CREWWORKGROUP");
		StringBuffer sbuff = new StringBuffer("amcrewt.status in (select value from synonymdomain where maxvalue='ACTIVE' and domainid='CREWTSTATUS') ");
		
		// With no crew workgroup the list is limited by crew type status alone.
		if(!mv.isNull())
		{
			sbuff.append("and amcrewt.amcrewtype in (select c.amcrewtype from amcrew c where (c.crewworkgroup=:crewworkgroup) ");
			sbuff.append("and c.amcrewtype=amcrewt.amcrewtype and c.orgid=amcrewt.orgid ");
			sbuff.append("and c.status in (select value from synonymdomain where maxvalue='ACTIVE' and domainid='CREWSTATUS') ");
			
			// The subquery needs its closing parenthesis on both paths; the org filter is added
			// only when ORGID has a value, since :orgid would bind to null.
			if(orgIsNull)
				sbuff.append(")");
			else
				sbuff.append("and amcrewt.orgid=:orgid)");
		}
		
		setListCriteria(sbuff.toString());
		
		return super.getList();
	}

	/**
	 * Ensure that (if necessary) the selected AMCREWT is used by at least one 
	 * AMCREW on the selected CREWWORKGROUP.
	 */
    public void validate() throws MXException, RemoteException
    {
        super.validate();
        
        if(!getMboValue().isNull()) 
        {
        	MboRemote mbo = getMboValue().getMbo();

        	// A null value or a null workgroup skips the check; only the combination of both needs
        	// an active AMCREW match.
        	if(!mbo.isNull("CREWWORKGROUP"))
        	{
		        String WhereClause = "amcrewtype=:amcrewtype and crewworkgroup=:crewworkgroup and status in (select value from synonymdomain where maxvalue='ACTIVE' and domainid='CREWSTATUS')";
		        String relationship = "AMCREW";
		        MboSetRemote crewtSet = getMboValue().getMbo().getMboSet("$WPLABOR_AMCREWT", relationship, WhereClause);
		        
	        	try
	        	{
			        // Empty means no active crew in this workgroup uses the chosen crew type,
			        // which rejects the entry.
			        if(crewtSet.isEmpty()) 
			        {
			        	String[] params = { mbo.getString("CREWWORKGROUP"), mbo.getString("AMCREWTYPE") };
			            if (BidiUtils.isBidiEnabled())
			            { //convert in push format:
			               params[0] = BidiUtils.buildAndPush(mbo.getName(), "CREWWORKGROUP", params[0], mbo.getUserInfo().getLangCode()); //converted in push format:
			               params[1] = BidiUtils.buildAndPush(mbo.getName(), "AMCREWTYPE", params[1], mbo.getUserInfo().getLangCode()); //converted in push format:
			            }
			        	throw new MXApplicationException("jobplan", "invalidcrewtypeforworkgroup", params);
			        }
	        	}
	        	finally
	        	{
	        		// Runs on both the pass and throw paths so the named temporary set never
	        		// lingers on the record.
	        		crewtSet.close();
	        		crewtSet.cleanup();
	        	}
        	}
        }
    }

    /**
	 *  AMCREWTYPE was modified.  If this is a planned labor line, adjust the
	 *  default values of the DISPLAYRATE fields accordingly.
	 */
	public void action() throws MXException, RemoteException
	{
		super.action();
		
		MboRemote curMbo = getMboValue().getMbo();
		if(curMbo.getName().equalsIgnoreCase("WPLABOR"))
		{
			//Delete associated tool if any 
			WPLabor wplabor = (WPLabor)getMboValue().getMbo();
			// Any tool tied to the old crew type is removed first, so a value change never leaves
			// the previous tool attached.
			wplabor.deleteAssociatedTool(getMboValue());
			if (!getMboValue().isNull())
			{
				// Re-add the associated tool; on failure remove it and clear the value
		    	try
		    	{
		    		wplabor.undeleteAddAssociatedTool();
	    	    }
	    	    catch (MXException _e) 
	    	    {
	    	    	// Tool removal and clearing the value leave the line with neither the crew
	    	    	// type nor its tool before the error is rethrown.
	    	    	wplabor.deleteAssociatedTool();
	    	    	getMboValue().setValueNull();
	    	    	throw _e;
	    	    }
			}
			
			
			boolean readonly;
			if(getMboValue().isNull())
			{
			    readonly = false;
			    // Clearing the crew type resets the rate to 0 and unlocks the other resource
			    // fields below.
			    curMbo.setValue("DISPLAYRATE", 0, MboConstants.NOACCESSCHECK);
			    curMbo.setValue("RATEHASCHANGED", false, 11L);
			}
			else
			{
			    readonly = true;

				// A crew type is selected: take the rate from the crew type
				curMbo.setValue("QUANTITY", 1, 11L);

				// The AMCREWT relationship resolves through the value just set, so the rate comes
				// from the newly chosen crew type.
				MboSetRemote mboSet = getMboValue().getMbo().getMboSet("AMCREWT");
			    MboRemote mbo = mboSet.moveFirst();
				// OSTANDARDRATE wins over STANDARDRATE whenever it is present.
				if (!mbo.isNull("OSTANDARDRATE"))
			    	curMbo.setValue("DISPLAYRATE", mbo.getString("OSTANDARDRATE"), MboConstants.NOACCESSCHECK);
			    else
					curMbo.setValue("DISPLAYRATE", mbo.getString("STANDARDRATE"), MboConstants.NOACCESSCHECK);
			    curMbo.setValue("RATEHASCHANGED", false, 11L);
			    curMbo.setValueNull("SKILLLEVEL",  11L);
			    curMbo.setValueNull("VENDOR",  11L);
			    curMbo.setValueNull("CONTRACTNUM",  11L);
			    
				mboSet.close();
			    mboSet.cleanup();
			}
			
			// One flag governs all resource fields: locked while a crew type is set, editable once
			// it is cleared.
			curMbo.setFieldFlag("AMCREW", MboConstants.READONLY, readonly);
			curMbo.setFieldFlag("CRAFT", MboConstants.READONLY, readonly);
			curMbo.setFieldFlag("LABORCODE", MboConstants.READONLY, readonly);
			curMbo.setFieldFlag("SKILLLEVEL", MboConstants.READONLY, readonly);
			curMbo.setFieldFlag("VENDOR", MboConstants.READONLY, readonly);
			curMbo.setFieldFlag("CONTRACTNUM", MboConstants.READONLY, readonly);
			curMbo.setFieldFlag("QUANTITY", MboConstants.READONLY, readonly);
			// update the resource assignments with the new crew type
			wplabor.updateAssignments("AMCREWTYPE", getMboValue().getString());
		}
	}
}
