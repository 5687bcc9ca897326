package psdi.upgrade.V600;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import psdi.configure.CommonShell;
import psdi.configure.Validate;

/**
 * Flags inbound integration objects that share a business object but restrict different SETTING
 * columns; execute() returns true when any such mismatch is found.
 */
public class ValidateIntSettingRestrictions extends ValidationRule {
    //Constants used by class
    private final String OutOfBoxObject = "PERSON";

    private final String MXPERSON = "MXPERSON";

    private final String MXLABOR = "MXLABOR";

    private final String PERSONUID = "PERSONUID";

    private final String STATUS = "STATUS";

    private final String STATUSDATE = "STATUSDATE";

    private final String PERSONID = "PERSONID";

    public ValidateIntSettingRestrictions(CommonShell shell) throws Exception {
        super(shell);
    }

    /**
     * Does no checking itself; the validation work is done in execute().
     */
    public boolean process() throws Exception {
        return true;
    }

    public boolean execute() throws Exception {
        Statement stmt = null;
        ResultSet rSet = null;
        error = false;
        Validate validate = new Validate();
        //Query to get the Setting column details, those present in the
        //intobject that are inbound and with same object name
        String sql = "select mxcol.objectname, mxcol.intobjectname,  "
                + "mxcol.name from maxintobjcols mxcol, maxintpoint mxpoint "
                + " where mxcol.intobjectname = mxpoint.intobjectname and "
                + " mxpoint.isinbound = 1 and mxcol.intobjfldtype='SETTING' "
                + " and mxcol.objectname in (select objectname from "
                + "maxintobjdetail group by objectname having count(*) > 1 ) "
                + "order by mxcol.name";
        //HashMap to store key as intobject name:object name and value is
        //TreeSet of column names sorted in ascending order
        HashMap<String, TreeSet<String>> restrictColMap = new HashMap<String, TreeSet<String>>();
        HashMap<String, String> objToIntMap = new HashMap<String, String>();
        ArrayList<String> initObjectList = new ArrayList<String>();
        ArrayList<String> objectNamesList = new ArrayList<String>();
        TreeSet<String> mismatchMessages = new TreeSet<String>();
        try {
            stmt = getDbConnection().createStatement();
            rSet = stmt.executeQuery(sql);
            // Rows come ordered by column name, so each set is filled in that order, though the
            // TreeSet sorts anyway.
            while (rSet.next()) {
                //The key of the Map to hold maps of Intobject object combination
                String key = constructKey(rSet.getString("intobjectname"), rSet
                        .getString("objectname"));
                // These two lists grow in step, one entry per row, so the same combination can
                // appear many times; index i of one matches index i of the other.
                initObjectList.add(rSet.getString("intobjectname"));
                objectNamesList.add(rSet.getString("objectname"));
                //If the Map already has the key then update the TreeSet with
                //the column
                if (restrictColMap.containsKey(key)) {
                    TreeSet<String> resColList = restrictColMap.get(key);
                    resColList.add(rSet.getString("name"));
                }
                //Else create a new Treeset and add the column value to it
                else {
                    TreeSet<String> resColList = new TreeSet<String>();
                    resColList.add(rSet.getString("name"));
                    restrictColMap.put(key, resColList);
                }
            }
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
        // Each object is compared against the first intobject recorded for it, not against every
        // pair, so three intobjects with different columns give two entries, not three.
        for (int count = 0; count < initObjectList.size(); count++) {
            String intObj = initObjectList.get(count);
            String objName = objectNamesList.get(count);
            TreeSet resColSet;
            String key = constructKey(intObj, objName);
            //Skip intobjects that are in the 5.x intobject list
            if (super.mX5XIntObjectList.contains(intObj)) {
                continue;
            }
            //If the object was already seen with another intobject, compare
            //the restriction columns; otherwise remember this combination
            if (objToIntMap.containsKey(objName)) {
                resColSet = restrictColMap.get(key);
                String storedIntObj = objToIntMap.get(objName);
                String storedKey = constructKey(storedIntObj, objName);
                TreeSet storedResColSet = restrictColMap.get(storedKey);

                //Check with out of box condition and if not true then
                //check restriction columns are equal
                if ((!objName.equals(OutOfBoxObject) || !outOfBoxRestriction(
                        resColSet, intObj, storedResColSet, storedIntObj))
                        && !resColSet.equals(storedResColSet)) {
                    error = true;
                    String entry = "( " + objName + " : " + intObj + resColSet
                            + ", " + storedIntObj + storedResColSet + " );   ";
                    // A TreeSet drops the repeats that come from one row per column and sorts the
                    // messages.
                    mismatchMessages.add(entry);
                }
            } else {
                objToIntMap.put(objName, intObj);
            }

        }
        if (error) {
            Iterator walker = mismatchMessages.iterator();
            while (walker.hasNext()) {
                logError(validate
                        .getDisplayMessage("VALIDATESETTINGRESTRICTIONS")
                        + ": " + (String) walker.next());
            }
        }
        return error;
    }

    /**
     * A colon joins the names, so "A:B" is one key; names that themselves hold a colon could
     * collide.
     */
    private String constructKey(String intObj, String objName) {
        return intObj + ":" + objName;
    }

    /**
     * True only when one side is MXPERSON with {PERSONUID, STATUS, STATUSDATE} and the other is
     * MXLABOR with {PERSONID, PERSONUID}, in either order.
     */
    private boolean outOfBoxRestriction(TreeSet resColSet,
            String resIntObject, TreeSet storedResColSet, String storedIntObj) {
        TreeSet<String> obPerson = new TreeSet<String>();
        obPerson.add(PERSONUID);
        obPerson.add(STATUS);
        obPerson.add(STATUSDATE);

        TreeSet<String> obLabor = new TreeSet<String>();
        obLabor.add(PERSONID);
        obLabor.add(PERSONUID);

        if (resIntObject.equals(MXPERSON) && storedIntObj.equals(MXLABOR)) {
            if (resColSet.equals(obPerson) && storedResColSet.equals(obLabor)) {
                return true;
            }
        } else if (resIntObject.equals(MXLABOR)
                && storedIntObj.equals(MXPERSON)) {
            if (resColSet.equals(obLabor) && storedResColSet.equals(obPerson)) {
                return true;
            }
        }
        return false;
    }
}
