/*
 * Lists every merge internal object other than MXGLTXN, MXRECEIPT and those in the MX5X list, and
 * logs them together as one warning. The warning flag is reset at the start and set by any listed
 * object. The returned error flag is not changed in this code.
 */
package psdi.upgrade.V600;

import java.sql.ResultSet;
import java.sql.Statement;

import psdi.configure.CommonShell;
import psdi.configure.Validate;

/** This validation warns about the Merged objects in the intObject table other than the out of box ones
 *
 */
public class ValidateIntMergedObjects extends ValidationRule
{
    /**
     * These two merge objects are exempt from the warning.
     */
    private final String obMXGLTXN = "MXGLTXN";
    private final String obMXRECIEPT = "MXRECEIPT";

    public ValidateIntMergedObjects(CommonShell shell) throws Exception
    {
        super(shell);
    }

    public boolean process() throws Exception
    {
        return true;
    }

    public boolean execute() throws Exception
    {
        Statement stmt = null;
        ResultSet rSet = null;
        StringBuffer result = new StringBuffer();
        String sql = "select intobjectname from maxintobject where ismerge= 1";
        warnFlag = false;
        Validate validate = new Validate();
        try
        {
            stmt = getDbConnection().createStatement();
            rSet = stmt.executeQuery(sql);
            while(rSet.next())
            {
                // Each listed name is prefixed with ", " so the list follows the message text
                // directly.
                if((!rSet.getString("intobjectname").equals(obMXGLTXN))
                        && (!rSet.getString("intobjectname").equals(obMXRECIEPT))&&(!mX5XIntObjectList.contains(rSet.getString("intobjectname"))))
                {
                    result.append(", "+ rSet.getString("intobjectname"));
                    warnFlag = true;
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
        String resultMsg = validate.getDisplayMessage("VALIDATEMERGEOBJECTS")+ result.toString();
        if(warnFlag)
        {
            logWarning(resultMsg);
        }
        return error;
    }
}
