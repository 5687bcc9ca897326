package psdi.upgrade.V600;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.TreeSet;

import psdi.configure.CommonShell;
import psdi.configure.Validate;

/**
 * This rule checks for Interfaces with multiple Inbound Interface Points on merge objects,
 * except for the out of box cases and Internal Objects from the
 * MX5X list
 * 
 */
public class ValidateIntInboundIntPoints extends ValidationRule {
    /**
     * Adapter types and inbound points exempted for the two out-of-box interfaces; GL and invoice
     * points are kept apart so that each interface is only exempt for its own points.
     */
    protected TreeSet<String> mOBAdapters = new TreeSet<String>();

    protected TreeSet<String> mOBIntPointsGL = new TreeSet<String>();
    protected TreeSet<String> mOBIntPointsInv = new TreeSet<String>();


    // Initializing the out of box cases.
    public ValidateIntInboundIntPoints(CommonShell shell) throws Exception {
	super(shell);
	initializeOutOfBoxCases();
    }

    // This will populate all the out of box cases
    private void initializeOutOfBoxCases() {
    	mOBAdapters.add("SAP47");
    	mOBAdapters.add("SAP2004");
    	mOBAdapters.add("SAP2005");
	    mOBIntPointsInv.add("MXRECEIPTIN");
	    mOBIntPointsInv.add("MXINVOICEIN");
	
	    mOBIntPointsGL.add("MXGLCOMPIN");
	    mOBIntPointsGL.add("MXCOAIN");
    }

    public boolean execute() throws Exception {
        Statement stmt = null;
        ResultSet rSet = null;
        error = false;
        Validate validate = new Validate();
        // Returns each inbound point on a merge object for interfaces with more than one inbound
        // row in maxifacein. The count is taken before the merge filter, so an interface with one
        // merge point and other non-merge points is still listed.
        String sql = "select mi.ifacename as ifacename , mi.intpointname as intpointname ,"
            + " mio.intobjectname as intobjectname , mi.ifacetype as adaptertype "
            + " from maxifacein mi, maxintpoint ip, maxintobject mio "
            + " where mi.intpointname = ip.intpointname "
            + " and ip.intobjectname =  mio.intobjectname "
            + " and mi.ifacename in "
            + " (select ifacename from maxifacein "
            + " group by ifacename having count(*) > 1 ) "
            + " and mio.ismerge = 1"; // merge objects only

        try {
            stmt = getDbConnection().createStatement();
            rSet = stmt.executeQuery(sql);
            while(rSet.next()) {
                String intPointname = rSet.getString("intpointname");
                String ifaceName = rSet.getString("ifacename");
                String adapterType = rSet.getString("adaptertype");
                String intObjectName = rSet.getString("intobjectname");
                // Trimmed so that padded adapter type values still match the exempt set.
                adapterType = adapterType.trim();// trailing spaces are dropped before the lookup
                String[] params = {intPointname, ifaceName};
                /* we will check for the out of box cases only for the MX6_INVOICE_TOMX and MX6_GLACCOUNTS_TOMX interfaces
                 * */
                if(ifaceName.equals("MX6_INVOICE_TOMX")){
                	if(mOBAdapters.contains(adapterType) && mOBIntPointsInv.contains(intPointname)){
                		continue;                	
                	}
                } else if(ifaceName.equals("MX6_GLACCOUNTS_TOMX")){
                	if(mOBAdapters.contains(adapterType) && mOBIntPointsGL.contains(intPointname)){
                		continue;
                	}
                }
                if(super.mX5XIntObjectList.contains(intObjectName)){
                    continue;
                }
                //at this point it should be a scenario where none of the cases are matched and hence we should fail
                System.out.println("adapter type got is "+adapterType+"intobject name is  "+intObjectName);
                // Logged once for each row that is not exempt, so one interface can report several
                // points.
                logError(validate.getDisplayMessage("VALIDATEINBOUNDINTPOINTS", params));
                error = true;
            }
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
        return error;
    }
}
