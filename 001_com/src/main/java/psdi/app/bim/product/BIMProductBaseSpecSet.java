/*
 * Builds a SQL where-clause fragment that keeps only products whose spec rows in
 * BIMPRODUCTBASESPEC pass a set of attribute and value tests. whereClauseOnAttrAndValues picks the
 * joined product table from the type of the attribute-search set and opens a productid subselect,
 * optionally narrowed to one class structure. It then ORs one parenthesised test per attribute
 * row. For ALN values, when the ISEXACTVALUESEARCH variable is true, parseALNValue turns a
 * contains-style LIKE test into an equality. getMboInstance makes the set hold BIMProductBaseSpec
 * objects.
 */
package psdi.app.bim.product;

import java.rmi.RemoteException;

import psdi.app.assetcatalog.SpecificationMboSet;
import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

public class BIMProductBaseSpecSet extends SpecificationMboSet implements BIMProductBaseSpecSetRemote
{
  public BIMProductBaseSpecSet(MboServerInterface mboserverinterface)
    throws MXException, RemoteException
  {
    super(mboserverinterface);

  }

  protected Mbo getMboInstance(MboSet mboset)
    throws MXException, RemoteException
  {
    return new BIMProductBaseSpec(mboset);
  }

  /**
   * Each row of attrAndValues holds an attribute test in [0], a value test in [1], an extra test
   * in [2] and a data type in [3]; [3] is read only when [1] is non-empty. The result begins with
   * " and" so callers can append it to an existing clause. A null or empty array returns the
   * class-filtered subselect closed with ")". If every row has a blank [0], no test is built and
   * the empty string is returned instead.
   */
  public String whereClauseOnAttrAndValues(String[][] attrAndValues ,String classStructureid)
  throws MXException, RemoteException
  {
    //get the maxvar defined in maxvars. true means searching by exact value match, otherwise by contains with wildcard % before and after
    boolean toUseExactValueSearch = false;
    try {
    	// Any failure reading the variable falls back to the contains-style search.
    	toUseExactValueSearch = getMboServer().getMaxVar().getBoolean("ISEXACTVALUESEARCH", "");
    } catch (Exception e) {
    	toUseExactValueSearch = false;
    }
    
    String productidCurrString = "";
    String tableName = "BIMPRODUCTBASE";
    MboSetRemote searchSet = getAttributesSearchMboSet();
    if (searchSet != null) {
    	// BIMPRODUCTBASE is the default; searches driven from a product set or a design-spec set
    	// join BIMPRODUCT or BIMDESIGNSPEC instead.
    	if (searchSet instanceof BIMProductSet) {
    		tableName = "BIMPRODUCT";
    	} else if (searchSet instanceof BIMDesignSpecSet) {
    		tableName = "BIMDESIGNSPEC";
    	}
    }
    String productidBaseString = " and productid in (" +
    "SELECT a.productid  from " + tableName + " a, "+ "BIMPRODUCTBASESPEC" +
    " btypespec where btypespec.productid=a.productid and btypespec.orgid = a.orgid and a.classstructureid=btypespec.classstructureid ";
	if (classStructureid !=null && !classStructureid.equals("")) {
		String sql = " and btypespec.classstructureid in (:1 ) ";
		SqlFormat sqf = new SqlFormat(getUserInfo(), sql);
        // The class structure id is bound through SqlFormat, typed as
        // CLASSSTRUCTURE.CLASSSTRUCTUREID, rather than pasted into the text.
        sqf.setObject(1, "CLASSSTRUCTURE", "CLASSSTRUCTUREID", classStructureid);
        productidBaseString = productidBaseString + sqf.format();
	}
    if (attrAndValues == null || attrAndValues.length == 0)
    	return productidBaseString + ")";
 
    for(int i = 0; i < attrAndValues.length; i++)
    {
        // Exit out if the attribute/value pair is bad
        if(attrAndValues[i][0] == null || attrAndValues[i][0].equals(""))
            continue;  // this is a false test, so skip it.
        // Only the first accepted row omits "or", so skipped rows never leave a dangling operator.
        if(productidCurrString.equals(""))
            productidCurrString += " (btypespec." + attrAndValues[i][0];     // This is the first test, so do not use OR.
        else
            productidCurrString += " or (btypespec." + attrAndValues[i][0];

        //  Only add a value test if a value was given
        if(attrAndValues[i][1] != null && !attrAndValues[i][1].equals(""))
        {
            if(attrAndValues[i][3].equals("ALN"))
                if (toUseExactValueSearch) {
                	//toUseExactValueSearch = whether search true (if yes: then query with exactly match) 
                	String alnSql = parseALNValue(attrAndValues[i][1]);
                	// Both ALN branches append dbUpper, then the value test exactly as given; the
                	// exact branch first passes it through parseALNValue.
                	productidCurrString += " and "+ dbUpper + "(btypespec."+ alnSql; 
                }
                else {
                	productidCurrString += " and "+ dbUpper + "(btypespec."+ attrAndValues[i][1]; 
                }
            else
            	productidCurrString += " and (btypespec." + attrAndValues[i][1]; 
        }
        if (attrAndValues[i][2] != null && !attrAndValues[i][2].equals("")) {
        	productidCurrString += " and btypespec." + attrAndValues[i][2];
        }
        // Closes the parenthesis opened for this row's attribute test.
        productidCurrString += ")"; //should add ) at the end
    }
    String where = productidCurrString;
    if (productidCurrString != null && !productidCurrString.equals(""))
    	where = productidBaseString + " and (" + productidCurrString+"))";
	return where;
  }

    /**
     * For "ALNVALUE like '%ABC%'", LIKE is found at 9 (case-insensitively), "'%" at 14 and "%'" at
     * 19, giving "ALNVALUE " + " = 'ABC'". The "'%" and "%'" markers are matched case-sensitively,
     * and the value is returned unchanged if any marker is missing.
     */
    public String parseALNValue(String value)throws MXException, RemoteException {
    	String upperValue = value.toUpperCase();
    	int i = upperValue.indexOf("LIKE");
    	int j = value.indexOf("'%");
    	int k = value.indexOf("%'");
    	if (i == -1 || j == -1 || k == -1) {
    		return value;
    	}
    	String firstHalfString = value.substring(0, i);
    	String theActualValue = value.substring(j + 2, k);
    	String sql = firstHalfString + " = '"+theActualValue + "'";
    	return sql;
  }
}
