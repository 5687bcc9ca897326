/*
 * Finds interface controls whose name appears in more than one maxifacecontrol row and reports
 * them through logWarning. Rows of the MX5X adapter type are skipped. For the rest, the first row
 * seen for a control sets its reference control type and domain, and each later row is compared
 * against that reference. Controls whose duplicates all agree go into a sorted warning set.
 * Controls whose later rows differ collect the differing control types in an error map, and are
 * removed from the warning set before the two messages are logged.
 */
package psdi.upgrade.V600;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import psdi.configure.CommonShell;
import psdi.configure.Validate;

/** This Rule validates the Duplicate Interface Controls
 *
 */
public class ValidateIntDuplicateControls extends ValidationRule
{
	/**
	 * Stored in place of a null domainid so that the later equals call on the stored domain always
	 * has a non-null receiver.
	 */
	private String NULL = "NULL";

    public ValidateIntDuplicateControls(CommonShell shell) throws Exception
    {
        super(shell);
    }

    public boolean execute() throws Exception
    {
        Statement stmt = null;
        ResultSet rSet = null;
        error = false;
        // Separates control types inside an error entry; the newest type comes first, then the
        // reference type.
        String keySep = "  ";
        // The subquery keeps only control names with more than one row, so every row returned
        // belongs to a duplicated control.
        String sql = "select ifacecontrol,controltype,ifacetype, domainid  from maxifacecontrol where ifacecontrol in " +
		"(select ifacecontrol from maxifacecontrol group by ifacecontrol having count(*) > 1 ) " ;
        HashMap<String, String> controlsTypeMap = new HashMap<String, String>();
        HashMap<String, String> controlsDomainMap = new HashMap<String, String>();
        TreeSet<String> warningsSet = new TreeSet<String>();
        Validate validate = new Validate();
        HashMap<String, String> errorMap = new HashMap<String, String>();
        try
        {
            stmt = getDbConnection().createStatement();
            rSet = stmt.executeQuery(sql);
            while(rSet.next())
            {
                String key = rSet.getString("ifacecontrol");
                String controlType = rSet.getString("controltype");
                String domainId = rSet.getString("domainid");
                String ifaceType = rSet.getString("ifacetype");
                if(domainId ==null){domainId=NULL;}
                // MX5X adapter rows are ignored entirely; they neither set the reference values
                // nor count as duplicates.
                if(ifaceType.equals(super.MX5XAdapter))
                {
                    continue;
                }
                warnFlag = true; //This will generate a warning for the all the duplicates.
                // The first kept row for a control becomes the reference type and domain that
                // every later row for it is compared against.
                if(controlsTypeMap.get(key)==null || controlsDomainMap.get(key)==null)
                {
                    controlsTypeMap.put(key,controlType);
                    controlsDomainMap.put(key,domainId);
                }
                else
                {
                    // The control type is matched ignoring case but the domain must match exactly;
                    // a full match marks the control as a plain duplicate.
                    if(controlsTypeMap.get(key).equalsIgnoreCase(controlType) && controlsDomainMap.get(key).equals(domainId))
                    {
                        warningsSet.add(key);
                    }
                    else
                    {                        
                        // Example: the reference type is A and a later row has B, which stores "B
                        // A"; a further row with C extends this to "B  A  C".
                        if(errorMap.get(key)==null)
                        {
                            errorMap.put(key, controlType+keySep+controlsTypeMap.get(key));
                        }
                        else
                        {
                            String controlTypeList = errorMap.get(key);
                            controlTypeList += keySep + controlType;
                            errorMap.put(key, controlTypeList);
                        }
                        warnFlag = true;
                        // A control with conflicting rows leaves the warning set; a later matching
                        // row can add it back, which filterWarnings undoes.
                        warningsSet.remove(key);
                    }
                }
            }
        }
        finally
        {
            if (stmt != null)
            {
                stmt.close();
            }
        }
        String warningsMsg = null;
        // Must run before the warning text is built, so that a control shows up only in the error
        // listing.
        filterWarnings(errorMap, warningsSet);
        // The text is built even when the set is empty, but it is logged only when the set has
        // entries.
        warningsMsg = validate.getDisplayMessage("VALIDATEDUPLICATECONTROLSWARN") + "   " + constructStringFromSet(warningsSet);
        if(warnFlag && warningsSet.size()>0)
        {
            logWarning(warningsMsg);
        }
        if(warnFlag && errorMap.size()>0)
        {
            logWarning(validate.getDisplayMessage("VALIDATEDUPLICATECONTROLS") + "     "+ constructErrorFromHash(errorMap));
        }
        return error;
    }
    
    //This will construct the error from the error map
    private String constructErrorFromHash(HashMap<String, String> map)
    {
        // Each entry is written as "name ,types ;  ", for example "C1 ,B  A ;  ". The order
        // follows HashMap iteration, not name order.
        Iterator<String> walker = map.keySet().iterator();
        StringBuffer errorLog = new StringBuffer();
        while (walker.hasNext())
        {
            String key = walker.next();
            errorLog.append(key + " ,"+map.get(key)+" ;  ");
        }
        return errorLog.toString();
    }
    
    //Removes from the warning list every control that is already reported in the error map
    private void filterWarnings(HashMap<String, String> errorMap, TreeSet<String> warningSet)
    {
        Iterator<String> walker = errorMap.keySet().iterator();
        while (walker.hasNext())
        {
            String key = walker.next();
            warningSet.remove(key);
        }
    } 
    
}
