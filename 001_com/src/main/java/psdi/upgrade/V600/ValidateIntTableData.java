/*
 * Reports a validation error when the MXIN_INTER_TRANS table is registered in maxtable and holds
 * at least one row. execute checks the registration first, so the row query only runs against a
 * table that maxtable defines. One statement serves both queries and is closed in finally.
 */
package psdi.upgrade.V600;

import java.sql.ResultSet;
import java.sql.Statement;

import psdi.configure.CommonShell;
import psdi.configure.Validate;

public class ValidateIntTableData extends ValidationRule {

    public ValidateIntTableData(CommonShell shell) throws Exception {
        super(shell);
    }

    public boolean execute() throws Exception {
        Statement stmt = null;
        ResultSet rSet = null;
        error = false;
        Validate validate = new Validate();
        String iftblExistSQL = "select tablename from maxtable where tablename='MXIN_INTER_TRANS'";
        String sql = "select * from mxin_inter_trans";
        try {
            stmt = getDbConnection().createStatement();
            rSet = stmt.executeQuery(iftblExistSQL);
            // The result set is closed before the statement is reused for the row query; execute
            // returns true only when that query finds a row.
            if (rSet.next()) {
                rSet.close();
                rSet = stmt.executeQuery(sql);
                if (rSet.next()) {
                    error = true;
                    logError(validate
                            .getDisplayMessage("VALIDATEINTTABLEDATA"));
                }
            }
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
        return error;
    }

}
