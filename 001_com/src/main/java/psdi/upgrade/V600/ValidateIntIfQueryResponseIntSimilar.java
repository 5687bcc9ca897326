/*
 * For each Response-type interface, finds the Query-type interfaces of the same interface type
 * that name it as their reply interface. It then checks that they use the same internal object. A
 * response interface with no such query interface logs a warning and sets the error flag. A
 * replying query interface with a different internal object logs a warning but leaves the flag
 * alone. Response interfaces that use an MX5X internal object are skipped, and a prepared
 * statement is created and closed for each remaining response row while the outer result set stays
 * open.
 */
package psdi.upgrade.V600;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import psdi.configure.CommonShell;
import psdi.configure.Validate;

public class ValidateIntIfQueryResponseIntSimilar extends ValidationRule
{
    public ValidateIntIfQueryResponseIntSimilar(CommonShell shell) throws Exception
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
        PreparedStatement innerStmt = null;
        ResultSet rSet = null;
        ResultSet innerSet = null;
        Validate validate = new Validate();
        error = false;
        // The interface type is aliased responseintobject and read under that name; it becomes the
        // second parameter of the inner query.
        String sql = "select ifacename,intobjectname,ifacetype as responseintobject from maxiface mx " +
                " where mx.messagetype = 'Response' ";

        stmt = getDbConnection().createStatement();        
        rSet = stmt.executeQuery(sql);
        try
        {
            while(rSet.next())
            {
                String ifaceName = rSet.getString("ifacename");
                String respIntObjectName = rSet.getString("intobjectname");
                String ifaceType = rSet.getString("responseintobject");
                // Example: response interface R of type T matches query rows whose replyifacename
                // is R and whose ifacetype is T.
                String innerSQL = "select ifacename,intobjectname  as replyintobject from maxiface where replyifacename=? and messagetype= 'Query' and ifacetype = ?";
                if(mX5XIntObjectList.contains(respIntObjectName) )
                {
                    continue;
                }
                else
                {
                    try
                    {
                        // A new prepared statement for each outer row; the finally below closes it
                        // before the next row is read.
                        innerStmt = getDbConnection().prepareStatement(innerSQL);
                        innerStmt.setString(1, ifaceName);
                        innerStmt.setString(2, ifaceType);
                        innerSet = innerStmt.executeQuery();
                        // no query interface replies with this response interface
                        if (!innerSet.next()){
                            logWarning(validate.getDisplayMessage("VALIDATEIFQUERYRESPONSEINTSIMILAR",constParams(ifaceName,respIntObjectName)));
                            error = true;
                        } else{ 
                            // every replying query interface should use the same internal object
                            do{
                                // A do-while loop is used because the emptiness check above has
                                // already moved to the first row.
                                String replyIntObjName = innerSet.getString("replyintobject");
                                if(!replyIntObjName.equals(respIntObjectName)){
                                    logWarning(validate.getDisplayMessage("VALIDATEIFQUERYRESPONSEINTSIMILARWARN",constParams(ifaceName)));                        
                                }
                            }while (innerSet.next());
                        }                        
                    }
                    finally
                    {
                        if (innerStmt != null)
                        {
                            innerStmt.close();
                        }
                        if(innerSet!=null){
                            innerSet.close();
                        }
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
            if(rSet!=null){
                rSet.close();
            }
        }
        // True only when some response interface had no replying query interface; mismatched
        // objects on their own return false.
        return error;
    }
}
