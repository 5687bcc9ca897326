/*
 * Limits the bar-code attribute field to persistent, non-localizable, unrestricted, domain-free
 * UPPER or ALN attributes of ASSET other than ASSETNUM, and maps the chosen ATTRIBUTENAME into
 * BARCODEATTRIB.
 */
package psdi.app.bim.project;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class FldBarCodeAttrib extends MAXTableDomain
{

  public FldBarCodeAttrib(MboValue mbv)
    throws MXException, RemoteException
  {
    super(mbv);
    String upperType = "UPPER";
    String alnType = "ALN";
    String query = "objectname = 'ASSET' and ( maxtype = '" + upperType + "' OR maxtype = '" + alnType
       + "' ) and LOCALIZABLE = 0 and RESTRICTED = 0 and DOMAINID is NULL and PERSISTENT = 1 and SAMEASOBJECT is null and ATTRIBUTENAME <> 'ASSETNUM'";
    setLookupKeyMapInOrder(new String[] {
					  "BARCODEATTRIB"
					},

			   new String[] {
					  "ATTRIBUTENAME"
					}

    );
    setListCriteria(query);
    // The same criteria drive both the lookup list and the MAXATTRIBUTE relationship, so the list
    // and the checks made through that relationship cover the same attributes.
    setRelationship("MAXATTRIBUTE", query);
  }
}
