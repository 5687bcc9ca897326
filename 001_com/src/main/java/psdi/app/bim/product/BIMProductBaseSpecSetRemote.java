/*
 * Remote set interface whose one added call returns a where clause built from attribute-value
 * pairs and a classStructureid.
 */
package psdi.app.bim.product;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface BIMProductBaseSpecSetRemote extends MboSetRemote
{
    public String whereClauseOnAttrAndValues(String[][] attrAndValues, String classStructureid) throws MXException, RemoteException;
}
