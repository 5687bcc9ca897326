/*
 * Builds a non-persistent Maximo set whose rows are JSONMbo objects filled from JSON responses
 * held as bytes. deserialize accepts three response shapes: an object with a collection property,
 * a single object, or a top-level array. json2MboSet and json2Mbo then copy each JSON object into
 * a row, recursing into nested objects and arrays through related sets. Reads are driven by
 * getMbo, moveLast, setup and count, which call the load and invoke hooks; these hooks do nothing
 * in this class. Paging state (currentCount, fullCount, fetchComplete, responseArray, url) is
 * cleared by resetJSON whenever the where clause, relationship or set is reset. On save, rows are
 * written back through JSONMbo's document methods.
 */
package com.ibm.tivoli.maximo.fdmbo;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.fdmbo.analyze.JSONAnalyzer;
import com.ibm.tivoli.maximo.fdmbo.analyze.JSONAnalyzerFactory;
import com.ibm.tivoli.maximo.oslc.OslcUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import psdi.app.signature.MaxAppsInfo;
import psdi.app.signature.SignatureCache;
import psdi.iface.mic.IntegrationContext;
import psdi.iface.mic.MicUtil;
import psdi.iface.mos.ConversionUtil;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.NonPersistentMboSet;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.MXSystemException;

public class JSONMboSet extends NonPersistentMboSet {
    /**
     * Turned on either by setBulkUpdate or by a bulkupdate=1 pair in the where text, and copied to
     * every child set that json2Mbo creates.
     */
    private boolean bulkUpdate = false;
    protected String resourceName = null;
    protected String resourceType = null;
    protected JSONAnalyzer jsonAnalyzer = null;
    protected String productName = null;
    /**
     * Only created and returned here; no code in this class adds entries.
     */
    private Map<String, Object> metaData = new HashMap<String, Object>();
    /**
     * Default date format type and pattern for the resource type, refreshed in json2Mbo before
     * each new row is added; setAttributeValue uses them when a property gives no format of its
     * own.
     */
    private String dateFormatType = null;
    private String dateFormat = null;
    /**
     * Parsed from an endpointname pair in the where text; null or empty makes getEndPointName fall
     * back to the resource's configured endpoint.
     */
    private String endPointName = null;
    /**
     * Parsed from a url pair by formatResourceName, which overwrites it with null when no such
     * pair exists; resetJSON also clears it together with urlFormatted.
     */
    protected String url = null;
    protected boolean urlFormatted = false;
    /**
     * -1 means the fetch limit has not been read yet; getLimit then reads it once from the
     * resource info and caches it.
     */
    protected int limit = -1;
    /**
     * Becomes true once a page is shorter than the fetch limit, or once everything has been
     * requested with index -1.
     */
    protected boolean fetchComplete = false;
    /**
     * Number of rows in pages that are fully consumed, so that an absolute row index minus
     * currentCount gives a position inside responseArray.
     */
    protected int currentCount = 0;
    /**
     * Zero means the total is unknown, so count() asks for it again; a result that really is empty
     * is therefore re-queried on every call.
     */
    protected int fullCount = 0;
    protected JSONArray responseArray = null;
    byte[] data = null;

    public JSONMboSet(MboServerInterface ms) throws RemoteException {
        super(ms);
    }

    /**
     * Makes every row a JSONMbo, which is why later code can cast rows to JSONMbo without checks.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return (Mbo) new JSONMbo(ms);
    }

    /**
     * index is the absolute row wanted, or -1 for all rows. Only rows up to that index are
     * converted from the current page.
     */
    public void deserialize(byte[] response, JSONResourceInfo resourceInfo, int index) throws MXException, RemoteException {
        String collectionProp = resourceInfo.getCollectionProp();
        // With a collection property, the rows are the array held under that key of the top-level
        // object.
        if (collectionProp != null) {
            JSONObject jsonResponse = OslcUtils.bytesToJSONObject(response);
            this.responseArray = (JSONArray) jsonResponse.get(collectionProp);
        }
        else if (!resourceInfo.isMultiple()) {
            JSONObject jsonResponse = OslcUtils.bytesToJSONObject(response);
            json2Mbo(jsonResponse, resourceInfo.getRootObject(), null);
            fetchComplete = true;
            fullCount = 1;
            return;
        }
        else {
            this.responseArray = bytesToJSONArray(response);
        }
        // Happens when the collection property is missing from the response.
        if (this.responseArray == null) {
            return;
        }
        // Worked example: limit 20, currentCount 40, index 75. The page needs 75-40+1 = 36 rows,
        // which is more than 20, so fetchLimit becomes 36. If the array holds only 30 rows, the
        // set is complete and fullCount = 40+30 = 70.
        int fetchLimit = getLimit();
        if (fetchLimit > 0) {
            if (fetchLimit < (index - currentCount + 1)) 
                fetchLimit = index - currentCount + 1;
            if (this.responseArray.size() < fetchLimit) {
                fetchComplete = true;
                fullCount = currentCount + this.responseArray.size();
            }
            // The end position is inclusive and relative to the page. With index 75 and
            // currentCount 40 it is 35; -1 converts the whole page.
            json2MboSet(this.responseArray, resourceInfo, 0, index == -1 ? this.responseArray.size() - 1 : index - currentCount);
        }
        else {
            fetchComplete = true;
            // Without a limit, everything is treated as fetched. Passing size as an inclusive end
            // is harmless, because the loop stops at size.
            json2MboSet(this.responseArray, resourceInfo, 0, this.responseArray.size()); 
        }

        // The page is used up only when the requested index is its last element. For example, with
        // currentCount 0, size 20 and index 19, currentCount becomes 20 and the array is dropped,
        // ready for the next page.
        if (index == (this.responseArray.size() + currentCount - 1)) {
            currentCount += this.responseArray.size();
            this.responseArray = null;
        }
        // A request for all rows ends paging regardless of the page size.
        if (index == -1) {
            fetchComplete = true;
        }
    } 

    /**
     * start and end are inclusive positions in jsonArray, and a null array adds no rows. Each
     * element is cast to JSONObject and becomes one row of the root object type.
     */
    public void json2MboSet(JSONArray jsonArray, JSONResourceInfo resourceInfo, int start, int end) throws RemoteException, MXException {
        JSONObjectInfo detailInfo = resourceInfo.getRootObject();
        if (jsonArray == null) 
            return;
        int size = jsonArray.size();
        for (int i = 0; i < size; i++) {
            if (i < start) 
                continue;
            if (i > end) 
                return;
            JSONObject jo = (JSONObject) jsonArray.get(i);
            json2Mbo(jo, detailInfo, null);
        }
    }

    /*
     * jsonObj can be JSONObject or any primitive type in case that
     * unknown data types. 
     */
    public void json2Mbo(Object jsonObj, JSONObjectInfo detailInfo, MboRemote parentMbo) throws RemoteException, MXException 
    {
        MboRemote mbo = null;
        String objectName = detailInfo.getObjectName();
        // When a child definition names the same object as its parent, its properties are merged
        // into the parent row instead of adding a new one; relSet equals this in that case.
        if ((parentMbo != null) && parentMbo.getName().equals(objectName)) {
            mbo = parentMbo;
        }
        else {
            // Create a new Mbo and add to the mboset
            JSONResourceInfo resInfo = JSONResourceCache.getInstance().getResourceInfo(getResourceName());
            // The resource type's date settings are copied into the set fields here, because
            // setAttributeValue reads those fields for dates without a per-property format.
            ResourceTypeInfo resTypeInfo = JSONResourceCache.getInstance().getResourceTypeInfo(resInfo.getResourceType());
            setDateFormatType(resTypeInfo.getDateFormatType());
            setDateFormat(resTypeInfo.getDateFormat());
            // Rows built from responses are marked as not new and as existing remotely. This makes
            // insertMbo call updateDocument rather than createDocument for them.
            mbo = addAtEnd();
            mbo.setNewMbo(false);
            ((Mbo)mbo).setResolveNoSqlWhere(true);
            ((JSONMbo)mbo).setExistInCloud(true);
        }
        ((Mbo)mbo).setResourceName(getResourceName());
        ((JSONMbo)mbo).setUpdated(false);
        ((JSONMbo)mbo).setSetup(true);

        //if jsonObj is not a type of JSONDataType, such as int, boolean, String.
        if (!(jsonObj instanceof JSONObject)) {
            // Array elements that are plain strings, numbers or booleans are stored in the
            // arrayvalue attribute and have no children.
            setAttributeValue("arrayvalue", jsonObj, mbo, null, null);
            return;
        }

        JSONObject jo = (JSONObject) jsonObj;

        // If this is a root mbo, set the additional data
        if (detailInfo.getParentObjectName() == null) {
            // Only objects without a parent object name get the extra data, and setAdditionalData
            // does nothing in this class.
            setAdditionalData(mbo, jo);
        }
        // Set the attributes of this object
        Set<Map.Entry<String, JSONPropertyInfo>> set = detailInfo.getPropToAttrMap().entrySet();
        for (Map.Entry<String, JSONPropertyInfo> entry : set) {
            // Mapping keys may be paths, so only the segment after the last '/' is matched against
            // this object's keys. For example, "a/b/status" becomes "status"; a key without '/'
            // gives index -1 and is used whole.
            int index = entry.getKey().lastIndexOf('/');
            String key = entry.getKey().substring(index+1);
            // An absent property leaves the attribute as it was, while a property that is present
            // but null or empty sets it to null.
            if (!jo.containsKey(key))
                continue;
            JSONPropertyInfo propInfo = (JSONPropertyInfo) entry.getValue();
            String attributeName = propInfo.getAttributeName();
            setAttributeValue(attributeName, jo.get(key), mbo, propInfo.getDateFormatType(), propInfo.getDateFormat());
        }
        ((JSONMbo)mbo).setSetup(false);
        // A second pass over the same entries handles children. Only nested objects and arrays
        // count, the first child definition whose relation property name equals the key wins, and
        // nested values that match no definition are ignored.
        Set<Map.Entry<String, Object>> childSet = jo.entrySet();
        List<JSONObjectInfo> detailSet = detailInfo.getChildren();

        for (Map.Entry<String, Object> entry : childSet) {
            Object entrySet = entry.getValue();
            if( !(entrySet instanceof JSONObject) && !(entrySet instanceof JSONArray)) 
                continue;      
            JSONObjectInfo savedInfo = null;
            String key = entry.getKey();
            for(JSONObjectInfo childDetail : detailSet) { 
                if (key.equals(childDetail.getRelationPropName())) {
                    savedInfo = childDetail;
                    break;
                }
            }
            if (savedInfo != null) {
                MboSetRemote relSet = null;
                // Recursing into this same set makes json2Mbo reuse mbo as the target, through its
                // parent-name check.
                if (mbo.getName().equals(savedInfo.getObjectName())) {
                    relSet = this;
                }
                else {
                    // Otherwise the related set is reached through a relationship named after the
                    // child object. It inherits the resource name and bulk flag so that its own
                    // lookups resolve the same resource.
                    relSet = mbo.getMboSet(savedInfo.getObjectName());
                    ((JSONMboSet) relSet).setResourceName(((JSONMboSet)mbo.getThisMboSet()).getResourceName());
                    ((JSONMboSet)relSet).setBulkUpdate(((JSONMboSet)mbo.getThisMboSet()).getBulkUpdate());
                }
                if (entrySet instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) entrySet;
                    ((JSONMboSet) relSet).json2Mbo(jsonObject, savedInfo, mbo);
                }
                else if (entrySet instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) entrySet;
                    int size = jsonArray.size();
                    // Each array element becomes its own child row; primitive elements end up in
                    // arrayvalue.
                    for (int i = 0; i < size; i++) {
                        ((JSONMboSet) relSet).json2Mbo(jsonArray.get(i), savedInfo, mbo);
                    }
                }
            }
        }
    }

    /**
     * The attribute's Maximo type from the data dictionary picks the conversion, and the JSON
     * value's Java type must match it or the cast fails. Null or an empty string always clears the
     * attribute.
     */
    protected void setAttributeValue(String attributeName, Object value, MboRemote mbo, String formatType, String dateFormatValue) throws RemoteException, MXException {
        if ((value == null) || value.toString().isEmpty()) {
            mbo.setValueNull(attributeName, MboConstants.NOACCESSCHECK);
            return;
        }
        MboValueInfo mvi = MXServer.getMXServer().getMaximoDD().getMboSetInfo(mbo.getName()).getMboValueInfo(attributeName);
        int maxType = mvi.getTypeAsInt();

        if (ConversionUtil.isMaxTypeDate(maxType)) {
            // With no per-property format, both the type and the pattern come from the set's
            // defaults taken from the resource type.
            if (formatType == null) {
                formatType = dateFormatType;
                dateFormatValue = dateFormat;
            }
            // The value must be a Long count of milliseconds since the epoch. Any date format type
            // other than the four handled here leaves the attribute unchanged.
            if (formatType.equals("Milliseconds")) {
                if (MicUtil.INTEGRATIONLOGGER.isDebugEnabled())
                    MicUtil.INTEGRATIONLOGGER.debug("JSONMboSet.setAttributeValue dateFormatType=Milliseconds attributeName="+attributeName+ " value= "+(Long) value);
                super.setValue(attributeName, new Date((Long) value), MboConstants.NOACCESSCHECK);
            }
            else if (formatType.equals("Seconds")) {
                if (MicUtil.INTEGRATIONLOGGER.isDebugEnabled())
                    MicUtil.INTEGRATIONLOGGER.debug("JSONMboSet.setAttributeValue dateFormatType=Seconds attributeName="+attributeName+ " value= "+(Long) value);
                // Seconds are scaled to milliseconds, so 60 becomes 60000.
                super.setValue(attributeName, new Date((Long) value * 1000L), MboConstants.NOACCESSCHECK);
            }
            else if (formatType.equals("ISO 8601")) {
                if (MicUtil.INTEGRATIONLOGGER.isDebugEnabled())
                    MicUtil.INTEGRATIONLOGGER.debug("JSONMboSet.setAttributeValuee dateFormatType=ISO 8601 attributeName="+attributeName+ " value= "+ConversionUtil.stringToDate((String)value));
                super.setValue(attributeName, ConversionUtil.stringToDate((String) value), MboConstants.NOACCESSCHECK);
            }
            else if (formatType.equals("Custom Format")) {
                if (MicUtil.INTEGRATIONLOGGER.isDebugEnabled())
                    MicUtil.INTEGRATIONLOGGER.debug("JSONMboSet.setAttributeValue dateFormatType=Custom Format dateFormat = "+dateFormat+ " attributeName="+attributeName+ " value= "+MXFormat.stringToDate((String)value, dateFormat));
                // The custom pattern comes from the property, or from the resource type when the
                // property has none.
                super.setValue(attributeName, MXFormat.stringToDate((String) value, dateFormatValue), MboConstants.NOACCESSCHECK);
            }
        }
        // 12 is the YORN (boolean) max type
        else if (maxType == 12) {
            if (MicUtil.INTEGRATIONLOGGER.isDebugEnabled())
                MicUtil.INTEGRATIONLOGGER.debug("JSONMboSet.setAttributeValue attributeName="+attributeName+ " value= "+(Boolean) value);
            // The JSON value must be a Boolean for this cast.
            boolean abool = ((Boolean) value).booleanValue();
            mbo.setValue(attributeName, abool, MboConstants.NOACCESSCHECK);
        }
        else if (ConversionUtil.isMaxTypeDouble(maxType) || ConversionUtil.isMaxTypeLong(maxType)) {
            if (MicUtil.INTEGRATIONLOGGER.isDebugEnabled())
                MicUtil.INTEGRATIONLOGGER.debug("JSONMboSet.setAttributeValue attributeName="+attributeName+ " value= "+value);
            // Numeric attributes go through getDataAsDouble, which picks the setValue overload
            // from the boxed type of the value.
            getDataAsDouble(value, attributeName, mbo);
        }
        else {
            String aString = null;
            if (MicUtil.INTEGRATIONLOGGER.isDebugEnabled())
                MicUtil.INTEGRATIONLOGGER.debug("JSONMboSet.setAttributeValue attributeName="+attributeName+ " value= "+value);
            // Numbers are formatted through ConversionUtil. Any other value is cast to String and
            // cut to the field length: a 14-character string for a 10-character field keeps its
            // first 10 characters.
            if (value instanceof Long)
                aString = ConversionUtil.longToString((Long) value);
            else if (value instanceof Double)
                aString = ConversionUtil.doubleToString((Double) value);
            else {
                aString = (String) value;
                int fieldLength = mbo.getMboValueInfoStatic(attributeName).getLength();
                if (aString.length() > fieldLength)
                    aString = aString.substring(0, fieldLength);
            }
            mbo.setValue(attributeName, aString, MboConstants.NOACCESSCHECK);
        }
    }

    /**
     * Walks the rows through super.getMbo until it returns null, so checking for changes never
     * triggers a remote load; the first row that needs saving returns true.
     */
    public boolean toBeSaved() throws RemoteException
    {
        try {
            if (mboVec.size() > 0) {
                MboRemote line = null;
                int j = 0;
                while ((line = super.getMbo(j)) != null) {
                    if (line.toBeSaved()) 
                        return true;
                    j++;
                }
            }
            return false;
        } catch (MXException e) {
            // A failure while checking is printed and reported as nothing to save.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Rows whose updated flag is false send nothing. Rows that came from a response are updated,
     * and rows created locally are created remotely.
     */
    protected void insertMbo(Connection con, Mbo mbo) throws MXException, RemoteException, SQLException
    {
        JSONMbo jsonMbo = (JSONMbo)mbo;
        if (jsonMbo.isUpdated()) {
            if (jsonMbo.existInCloud()) {
                jsonMbo.updateDocument();
            }
            else {
                jsonMbo.createDocument();
            }
        }
    }

    protected void updateMbo(Connection con, Mbo mbo) throws MXException, RemoteException, SQLException
    {
        ((JSONMbo) mbo).updateDocument();
    }

    protected void deleteMbo(Connection con, Mbo mbo) throws MXException, RemoteException, SQLException
    {
        ((JSONMbo) mbo).deleteDocument();
    }

    /**
     * Returns null when the resource is disabled, or when this is the application's main table
     * with no owner. Rows already present return the first row without loading. Under a
     * CloudantMbo owner the superclass setup is used; otherwise row 0 is loaded and returned.
     */
    public MboRemote setup() throws MXException, RemoteException
    {
        JSONResourceInfo resInfo = JSONResourceCache.getInstance().getResourceInfo(getResourceName());
        if (!resInfo.isEnabled())
            return null;
        if (mboVec.size() > 0)
            return super.getMbo(0);
        if (getApp() != null) {
            MaxAppsInfo info = ((SignatureCache)MXServer.getMXServer().getFromMaximoCache("SIGNATURE")).getMaxAppsCache(getApp());
            if ((getOwner() == null) && (getName().equals(info.getMainTable()))) 
                return null;
        }
        if ((getOwner() != null) && (getOwner() instanceof CloudantMbo)) {
            return super.setup();
        }
        load(0);
        return super.getMbo(0); 
    }

    /**
     * Each change to the selection clears paging and the URL so that the next fetch starts again
     * from row 0; resourceName stays cached.
     */
    public void setRelationship(String relationClause) {
        resetJSON();
        super.setRelationship(relationClause);
    }

    public void setWhere(String whereClause)
    {
        resetJSON();
        super.setWhere(whereClause);
    }

    public void setAppWhere(String whereClause) throws RemoteException, MXException
    {
        resetJSON();
        super.setAppWhere(whereClause);
    }

    public void setUserWhere(String whereClause) throws RemoteException, MXException 
    {   	
        resetJSON();
        super.setUserWhere(whereClause); 	
    }

    /**
     * Loading happens only when the index is past the loaded rows, the resource is enabled and the
     * analyzer's license check passes for productName. The analyzer is created once per set and
     * reused.
     */
    public MboRemote getMbo(int index) throws MXException, RemoteException {
        if ((mboVec.size() == 0) || (index >= mboVec.size())) {
            JSONResourceInfo resInfo = JSONResourceCache.getInstance().getResourceInfo(getResourceName());
            if (!resInfo.isEnabled())
                return null;

            resourceType = resInfo.getResourceType();
            if (jsonAnalyzer == null) 
                jsonAnalyzer = JSONAnalyzerFactory.getInstance().getAnalyzer(resInfo.getResourceType());

            if (!jsonAnalyzer.licenseCheck(productName))
                return null;
            String rootObject = resInfo.getRootObject().getObjectName();
            // Only the set of the resource's root object loads; child sets get their rows from
            // json2Mbo recursing through the parent. With flag 39 set, load(-1) asks for all rows;
            // otherwise rows up to index are requested.
            if (getName().equals(rootObject)) {
                if (isFlagSet(39L) )
                    load(-1);
                else
                    load(index);
            }
        } 
        return super.getMbo(index);
    }

    /**
     * All rows are requested first so that the superclass moves to the true last row, not the last
     * row of a partial page.
     */
    public MboRemote moveLast() throws MXException, RemoteException {
        load(-1);
        return super.moveLast();
    }

    /**
     * The count is cached in fullCount, either from deserialize paging or from a count-only
     * invoke.
     */
    public int count() throws MXException, RemoteException {
        if (fullCount > 0) {
            return fullCount;
        }
        byte[] response = invoke(0, true);
        // no response (invoke's null: no URL, or a QBE the resource cannot express) counts as no rows
        fullCount = response == null ? 0 : getCountFromResponse(response);
        return fullCount;
    }

    /**
     * Uses the same three response shapes as deserialize: the size of the collection array, the
     * size of the top-level array, or 1 for a single object.
     */
    public int getCountFromResponse(byte[] response) throws MXException, RemoteException {
        JSONResourceInfo resourceInfo = JSONResourceCache.getInstance().getResourceInfo(getResourceName());
        String collectionProp = resourceInfo.getCollectionProp();
        if (collectionProp != null) {
            JSONObject jsonResponse = OslcUtils.bytesToJSONObject(response);
            return ((JSONArray) jsonResponse.get(collectionProp)).size();
        }
        else if (resourceInfo.isMultiple()) {
            return bytesToJSONArray(response).size();
        }
        else {
            return 1;
        }
    }

    public void reset() throws MXException, RemoteException
    {
        resetJSON();
        super.reset();
    }

    /**
     * Does not clear limit, resourceName, productName or endPointName, so these survive a requery.
     */
    public void resetJSON() { 
        fetchComplete = false;
        currentCount = 0;
        fullCount = 0;
        responseArray = null;
        url = null;
        urlFormatted = false;
    }
    public boolean supportsUpdate() {
        return false;
    }
    /**
     * load, invoke and setAdditionalData are no-ops here, so this class on its own loads no rows
     * and count() reports 0.
     */
    public void load(int index) throws MXException, RemoteException {}
    public byte[] invoke(int index, boolean forCount) throws MXException, RemoteException {
        return null;
    }
    public void setAdditionalData(MboRemote mbo, JSONObject jo) throws MXException, RemoteException {}

    /**
     * Any failure is wrapped in an MXSystemException with key mbojsonerror: a parse error, a
     * top-level value that is not an array (failed cast), or null data (from the stream
     * constructor).
     */
    public JSONArray bytesToJSONArray(byte[] data) throws MXException  {
        JSONArray jsonData = null;
        ByteArrayInputStream bi = null;
        try {
            bi = new ByteArrayInputStream(data);
            jsonData = (JSONArray) JSON.parse(bi);
        } catch (Exception e1) {
            throw new MXSystemException("fdmbo", "mbojsonerror", e1);
        } finally {
            if (bi != null) {
                try {
                    bi.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return jsonData;
    }
    
    

    /**
     * Integer, Float, Long and Short keep their exact types through the matching setValue
     * overloads. Any other type, such as the JSON string "12.5", raises invalidjsontype with the
     * attribute name.
     */
    public void getDataAsDouble(Object value, String attributeName, MboRemote mbo) throws MXException, RemoteException {
        if (value == null || value.equals("")) {
            mbo.setValueNull(attributeName, MboConstants.NOACCESSCHECK);
            return;
        }

        if (value instanceof java.lang.Double) {
            mbo.setValue(attributeName, ((java.lang.Double) value).doubleValue(), MboConstants.NOACCESSCHECK);
        }
        else if (value instanceof java.lang.Integer) {
            mbo.setValue(attributeName, ((java.lang.Integer) value).intValue(), MboConstants.NOACCESSCHECK);
        }
        else if (value instanceof java.lang.Float) {
            mbo.setValue(attributeName, ((java.lang.Float) value).floatValue(), MboConstants.NOACCESSCHECK);
        }
        else if (value instanceof java.lang.Long) {
            mbo.setValue(attributeName, ((java.lang.Long) value).longValue(), MboConstants.NOACCESSCHECK);
        }
        else if (value instanceof java.lang.Short) {
            mbo.setValue(attributeName, ((java.lang.Short) value).shortValue(), MboConstants.NOACCESSCHECK);
        }
        else  {
            String[] params = { "Double", value.toString(), attributeName };
            throw new MXSystemException("fdmbo", "invalidjsontype", params);
        }
    }

    /**
     * Routes through setUserWhere, so paging state is cleared here as well.
     */
    public void setUserWhereAfterParse(String where)
            throws MXException, RemoteException
    {
        setUserWhere(where);
    }

    public void setBulkUpdate(boolean bulk) {
        this.bulkUpdate = bulk;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    /**
     * The first non-null name wins, in this order: explicit setting, relationship text, user
     * where, app where, relation name, set name. Each formatResourceName call along the way also
     * overwrites productName, endPointName, url and bulkUpdate from that text.
     */
    public String getResourceName() throws MXException, RemoteException {
        if (resourceName != null)
            return resourceName;
        resourceName = formatResourceName(getRelationship());
        if (resourceName != null)
            return resourceName;
        resourceName = formatResourceName(getUserWhere());
        if (resourceName != null)
            return resourceName;
        resourceName = formatResourceName(getAppWhere());
        if (resourceName != null)
            return resourceName;
        resourceName = getRelationName();
        if (resourceName != null)
            return resourceName;
        resourceName = getName();
        return getName();
    }

    /**
     * The text is split on '&' into key=value pairs, keys are lower-cased and values are kept as
     * written. For example, "resourcename='abc'&bulkupdate=1" gives resourceName abc and sets
     * bulkUpdate. Tokens without '=' are skipped.
     */
    public String formatResourceName(String where) {
        if (where == null || where.length() == 0)
            return null;
        Map<String, String> map = new TreeMap<String, String>();
        StringTokenizer strtk = new StringTokenizer(where, "&");
        while (strtk.hasMoreTokens()) {
            String tok = strtk.nextToken();
            if (tok.indexOf("=") == -1)
                continue;
            StringTokenizer strtk2 = new StringTokenizer(tok, "=");
            String key = strtk2.nextToken();
            String value = strtk2.nextToken();
            map.put(key.toLowerCase(), value);
        }
        resourceName = (String) map.get("resourcename");
        if (resourceName != null) {
            // At most one leading and one trailing single quote are stripped from each value.
            if (resourceName.startsWith("'")) {
                resourceName = resourceName.substring(1);
            }
            if (resourceName.endsWith("'")) {
                resourceName = resourceName.substring(0, resourceName.length() - 1);
            }
        }
        // A productname property on the current integration context takes precedence over one in
        // the where text.
        IntegrationContext context = IntegrationContext.getCurrentContext();
        if (context != null && context.getProperty("productname") != null) {
            productName = context.getStringProperty("productname");
        }
        else {
            productName = map.get("productname");
            if (productName != null) {
                if (productName.startsWith("'")) {
                    productName = productName.substring(1);
                }
                if (productName.endsWith("'")) {
                    productName = productName.substring(0, productName.length() - 1);
                }
            }
        }
        endPointName = (String) map.get("endpointname");
        if (endPointName != null) {
            if (endPointName.startsWith("'")) {
                endPointName = endPointName.substring(1);
            }
            if (endPointName.endsWith("'")) {
                endPointName = endPointName.substring(0, endPointName.length() - 1);
            }
        }
        url = (String) map.get("url");
        if (url != null) {
            if (url.startsWith("'")) {
                url = url.substring(1);
            }
            if (url.endsWith("'")) {
                url = url.substring(0, url.length() - 1);
            }
        }
        String bulk = (String) map.get("bulkupdate");
        // Only the exact value "1" turns bulk mode on; other values leave the flag as it was.
        if (bulk != null && bulk.equals("1"))
            bulkUpdate = true;   	
        return resourceName;
    }

    public String getProductName() throws MXException, RemoteException {
        return productName;
    }

    public Map<String, Object> getMetaData() throws MXException, RemoteException {
        return metaData;
    }

    public boolean getBulkUpdate() {
        return bulkUpdate;
    }

    public String getEndPointName() throws MXException, RemoteException {
        // An empty endpoint name falls back to the resource's configured endpoint.
        if (endPointName != null && !endPointName.equals(""))
            return endPointName;
        return JSONResourceCache.getInstance().getResourceInfo(getResourceName()).getEndPointName();
    }

    public int getLimit() throws RemoteException, MXException {
        // An explicit limit set by a subclass, or one already cached, is kept; only -1 triggers
        // the lookup.
        if (limit == -1)
            limit = JSONResourceCache.getInstance().getResourceInfo(getResourceName()).getFetchLImit();
        return limit;
    }
    
    public String getURL() {
        return url;
    }
    
    public void setDateFormatType(String dateFormatType) {
        this.dateFormatType = dateFormatType;
    }

    public String getDateFormatType() {
        return dateFormatType;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }
    
    public String getDateFormat() {
        return dateFormat;
    }

    public String getNullFormat() {
        // Reads the field directly, without getResourceName, so it relies on the name having been
        // set or resolved before this call.
        return JSONResourceCache.getInstance().getResourceInfo(resourceName).getNullFormat();
    }
}
