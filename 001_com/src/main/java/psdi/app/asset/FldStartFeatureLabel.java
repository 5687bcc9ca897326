/*
 * Drives a start feature label field that picks a linear-reference feature from ASSETFEATURE for
 * the record's linear asset. The constructor works out which attributes of the record hold the
 * start measure, offset, feature id and units, then sets up the lookup mapping and list filter.
 * initValue fills the label from the related feature, and action clears or copies terminus values
 * when the label changes. getList, smartFind and validate each resolve the asset into the shared
 * asset field, then query features on that asset inside its measure range, plus shared features on
 * related assets. setAsset and setValueFromLookup seed the cached records these later calls reuse.
 */
package psdi.app.asset;

import java.rmi.RemoteException;
import java.util.Hashtable;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.util.BitFlag;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class FldStartFeatureLabel extends MAXTableDomain
{
    /**
     * Asset whose features are listed and checked. smartFind, validate and getList reuse it only
     * while its assetnum equals the record's asset attribute, and re-resolve it otherwise.
     */
    MboRemote asset;
    /**
     * Feature whose END values are copied in action: the record chosen in a lookup, else one
     * resolved there once and then kept.
     */
    MboRemote mySourceAssetFeature;
    /**
     * Maps this field's attribute name to the attribute holding the asset number; the default has
     * one entry, built in the static block.
     */
    private static final Hashtable<String, String> attrLRM_attrAsset;
    protected static final String ASSETFEATUREID = "ASSETFEATUREID";
    protected static final String MEASURE = "MEASURE";
    protected static final String OFFSET = "OFFSET";
    protected static final String BASEMEASURE = "BASEMEASURE";
    protected static final String BASEMEASUREUNITID = "BASEMEASUREUNITID";
    protected static final String MEASUREUNITID = "MEASUREUNITID";
    protected static final String OPPOSITETERMINUSFEATURE = "ENDFEATURELABEL";
    private static final String assetfeatureRelationshipName = "STARTASSETFEATURE";
    private String assetfeatureRelName;
    private static final String attributeAsset = "ASSETNUM";
    private String attrAsset;
    private static final String attributeMeasure = "STARTMEASURE";
    private String attrMeasure;
    private static final String attributeOffset = "STARTOFFSET";
    private String attrOffset;
    private static final String attributeAssetFeatureID = "STARTASSETFEATUREID";
    private String attrAssetFeatureID;
    private static final String attributeMeasureUnitId = "STARTMEASUREUNITID";
    private String attrMeasureUnitId;
    private static final String attributeBaseMeasure = "STARTBASEMEASURE";
    private String attrBaseMeasure;
    private static final String attributeBaseMeasureUnitId = "BASEMEASUREUNITID";
    private String attrBaseMeasureUnitId;
    private static final String attributeOppositeTerminusFeature = "ENDFEATURELABEL";
    private String attrOppositeTerminusFeature;
    private static final String attributeYOffset = "STARTYOFFSET";
    private String attrYOffset;
    private static final String attributeYOffsetRef = "STARTYOFFSETREF";
    private String attrYOffsetRef;
    private static final String attributeZOffset = "STARTZOFFSET";
    private String attrZOffset;
    private static final String attributeZOffsetRef = "STARTZOFFSETREF";
    private String attrZOffsetRef;
    /**
     * Maps generic keys such as MEASURE to the start-side attribute names of the record; the
     * static block fills the default.
     */
    private static final Hashtable<String, String> attrsStart;
    
    /**
     * Uses the default maps, so the asset attribute is found only when this field's attribute is
     * STARTFEATURELABEL.
     */
    public FldStartFeatureLabel(final MboValue mbv) {
        this(mbv, FldStartFeatureLabel.attrLRM_attrAsset, FldStartFeatureLabel.attrsStart, "siteid");
    }
    
    public FldStartFeatureLabel(final MboValue mbv, final String siteAttr) {
        this(mbv, FldStartFeatureLabel.attrLRM_attrAsset, FldStartFeatureLabel.attrsStart, siteAttr);
    }
    
    public FldStartFeatureLabel(final MboValue mbv, final Hashtable<String, String> attrLRM_attrAsset, final Hashtable<String, String> attrsStart) {
        this(mbv, attrLRM_attrAsset, attrsStart, "siteid");
    }
    
    /**
     * The defaults set first are then replaced from the maps. Each key read from attrsStart must
     * be present, because Hashtable.get returns null for a missing key and that field would become
     * null.
     */
    public FldStartFeatureLabel(final MboValue mbv, final Hashtable<String, String> attrLRM_attrAsset, final Hashtable<String, String> attrsStart, final String siteAttr) {
        super(mbv);
        this.asset = null;
        this.mySourceAssetFeature = null;
        this.assetfeatureRelName = "STARTASSETFEATURE";
        this.attrAsset = "ASSETNUM";
        this.attrMeasure = "STARTMEASURE";
        this.attrOffset = "STARTOFFSET";
        this.attrAssetFeatureID = "STARTASSETFEATUREID";
        this.attrMeasureUnitId = "STARTMEASUREUNITID";
        this.attrBaseMeasure = "STARTBASEMEASURE";
        this.attrBaseMeasureUnitId = "BASEMEASUREUNITID";
        this.attrOppositeTerminusFeature = "ENDFEATURELABEL";
        this.attrYOffset = "STARTYOFFSET";
        this.attrYOffsetRef = "STARTYOFFSETREF";
        this.attrZOffset = "STARTZOFFSET";
        this.attrZOffsetRef = "STARTZOFFSETREF";
        final String attrStartFeatureLabel = this.getMboValue().getAttributeName();
        this.attrAsset = attrLRM_attrAsset.get(attrStartFeatureLabel);
        this.attrMeasure = attrsStart.get("MEASURE");
        this.attrOffset = attrsStart.get("OFFSET");
        this.attrAssetFeatureID = attrsStart.get("ASSETFEATUREID");
        this.attrMeasureUnitId = attrsStart.get("MEASUREUNITID");
        this.attrBaseMeasureUnitId = attrsStart.get("BASEMEASUREUNITID");
        this.attrBaseMeasure = attrsStart.get("BASEMEASURE");
        this.attrOppositeTerminusFeature = attrsStart.get("ENDFEATURELABEL");
        // Ties the ASSETFEATURE relationship to the record's site attribute, so a caller can use a
        // column other than siteid.
        this.setRelationship("ASSETFEATURE", "siteid=:" + siteAttr);
        // Pairs by position: source[i] on the chosen feature fills target[i] on this record, e.g.
        // LABEL fills this field and STARTMEASURE fills attrMeasure.
        final String[] source = { "ASSETFEATUREID", "LABEL", "STARTBASEMEASURE", "BASEMEASUREUNITID", "STARTMEASURE", "STARTMEASUREUNITID" };
        final String[] target = { this.attrAssetFeatureID, attrStartFeatureLabel, this.attrBaseMeasure, this.attrBaseMeasureUnitId, this.attrMeasure, this.attrMeasureUnitId };
        this.setLookupKeyMapInOrder(target, source);
        // Limits the list to linear-reference features of the record's asset and site.
        final String sqlWhere = "assetnum=:" + this.attrAsset + " and siteid=:" + siteAttr + " and islinearref=1";
        this.setListCriteria(sqlWhere);
    }
    
    /**
     * Sets the label only for a record that is neither new nor already holding a persistent label
     * and that has a feature id. In that case it reads the label from the first row of the start
     * feature relationship.
     */
    @Override
    public void initValue() throws MXException, RemoteException {
        final MboValue startMbv = this.getMboValue();
        final MboRemote thisMbo = startMbv.getMbo();
        if (thisMbo.toBeAdded()) {
            return;
        }
        final boolean isStartPersistent = startMbv.isPersistent();
        if (isStartPersistent) {
            return;
        }
        thisMbo.getOwner();
        if (this.getMboValue(this.attrAssetFeatureID).isNull()) {
            return;
        }
        final MboRemote startAssetFeature = thisMbo.getMboSet(this.assetfeatureRelName).getMbo(0);
        if (startAssetFeature != null) {
            startMbv.setValue(startAssetFeature.getString("label"), 11L);
        }
        super.initValue();
    }
    
    @Override
    public void action() throws MXException, RemoteException {
        // These values are fetched before super.action so the null branch can clear them
        // afterwards.
        final MboValue startMeasureMbv = this.getMboValue(this.attrMeasure);
        final MboValue startOffSetMbv = this.getMboValue(this.attrOffset);
        final MboValue startAssetFeatureID = this.getMboValue(this.attrAssetFeatureID);
        super.action();
        final BitFlag bf = new BitFlag(this.getMboValue().getCurrentFieldAccess());
        // Bit 16 of the field's current access flags, kept as isUserMod; it only decides whether
        // ENDFEATURELABEL is cleared below.
        final boolean isUserMod = bf.isFlagSet(16L);
        String featuretype = "";
        String externalPointType = "";
        final MboRemote assetfeat = this.getAssetFeature();
        if (assetfeat != null) {
            featuretype = assetfeat.getString("FEATURE.featuretype");
        }
        // Converts the internal POINT value to the external value set up for FEATURETYPE, so the
        // comparison below matches the stored feature type.
        externalPointType = this.getTranslator().toExternalDefaultValue("FEATURETYPE", "POINT", this.getMboValue().getMbo());
        // An empty feature type, as when no feature is found, never counts as a point.
        final boolean isPointRefPoint = !featuretype.equalsIgnoreCase("") && featuretype.equalsIgnoreCase(externalPointType);
        if (!this.getMboValue().isNull()) {
            // A point feature: copy the start terminus values onto the end terminus and make those read-only
            if (isPointRefPoint && this.getMboValue().getMbo().isBasedOn("ASSETFEATURE") && this.getMboValue().getMbo().getUserInfo().isInteractive()) {
                final String[][] targetAttrs = this.getMatchingAttrs("ASSETFEATURE");
                final String[] oppositeTerminusAttrs = new String[targetAttrs.length];
                for (int j = 0; j < targetAttrs.length; ++j) {
                    // Swaps the start attribute for its end twin, e.g. STARTMEASURE becomes
                    // ENDMEASURE. Column 0 is read as this record's attribute and column 1 as the
                    // source feature's attribute.
                    oppositeTerminusAttrs[j] = targetAttrs[j][0].replaceAll("START", "END");
                    final String src = targetAttrs[j][1].replaceAll("START", "END");
                    // Resolved on the first pass only and then kept: a feature chosen in a lookup
                    // is used as is. Otherwise the feature's own STARTASSETFEATURE row is used,
                    // and failing that the feature itself.
                    if (this.mySourceAssetFeature == null) {
                        this.mySourceAssetFeature = assetfeat.getMboSet("STARTASSETFEATURE").getMbo(0);
                        if (this.mySourceAssetFeature == null) {
                            this.mySourceAssetFeature = assetfeat;
                        }
                    }
                    this.getMboValue(oppositeTerminusAttrs[j]).setValue(this.mySourceAssetFeature.getString(src), 11L);
                }
                // A second pass sets flag 7 on each END attribute, after all the values have been
                // copied.
                for (int j = 0; j < targetAttrs.length; ++j) {
                    oppositeTerminusAttrs[j] = targetAttrs[j][0].replaceAll("START", "END");
                    this.getMboValue(oppositeTerminusAttrs[j]).setFlag(7L, true);
                }
            }
        }
        else {
            startAssetFeatureID.setValueNull(2L);
            startMeasureMbv.setValueNull(11L);
            startOffSetMbv.setValue(0, 2L);
            if (isUserMod && isPointRefPoint && this.getMboValue().getMbo().isBasedOn("ASSETFEATURE")) {
                this.getMboValue("ENDFEATURELABEL").setValueNull(2L);
            }
        }
        // Flag 7 on the start offset follows whether the label is null: it is set when the label
        // is cleared and removed when a label is present.
        this.getMboValue().getMbo().setFieldFlag(this.attrOffset, 7L, this.getMboValue().isNull());
        if (isPointRefPoint && this.getMboValue().getMbo().isBasedOn("ASSETFEATURE")) {
            // This branch runs only when isPointRefPoint is true, so the flag value passed is
            // always true.
            this.getMboValue().getMbo().setFieldFlag(this.attrOffset.replaceAll("START", "END"), 7L, isPointRefPoint || this.getMboValue(this.attrOppositeTerminusFeature).isNull());
        }
    }
    
    /**
     * Changes the relationship that initValue and getAssetFeature read the start feature from.
     */
    protected void setAssetFeatureRelationship(final String assetfeatureRelName) {
        this.assetfeatureRelName = assetfeatureRelName;
    }
    
    @Override
    public void setValueFromLookup(final MboRemote sourceMbo) throws MXException, RemoteException {
        // Kept before the superclass copies the lookup values, so action can read END values from
        // the chosen feature.
        this.mySourceAssetFeature = sourceMbo;
        super.setValueFromLookup(sourceMbo);
    }
    
    public void setAsset(final MboRemote asset) throws MXException, RemoteException {
        this.asset = asset;
    }
    
    /**
     * Returns false for base measure, base unit, measure, measure unit and offset, and true for
     * every other attribute. For example, STARTMEASURE gives false and STARTASSETFEATUREID gives
     * true.
     */
    public boolean isChangeByUserWhenSetFromLookup(final String lookupAttrName, final String attributeName) {
        final boolean ret = !attributeName.equalsIgnoreCase(this.attrBaseMeasure) && !attributeName.equalsIgnoreCase(this.attrBaseMeasureUnitId) && !attributeName.equalsIgnoreCase(this.attrMeasure) && !attributeName.equalsIgnoreCase(this.attrMeasureUnitId) && !attributeName.equalsIgnoreCase(this.attrOffset);
        return ret;
    }
    
    /**
     * An ASSETFEATURE record is its own feature. Any other record uses the first row of its start
     * feature relationship, which may be null.
     */
    private MboRemote getAssetFeature() throws MXException, RemoteException {
        if (this.getMboValue().getMbo().isBasedOn("ASSETFEATURE")) {
            return this.getMboValue().getMbo();
        }
        return this.getMboValue().getMbo().getMboSet(this.assetfeatureRelName).getMbo(0);
    }
    
	private String siteAttr = "siteid";
    static {
        (attrLRM_attrAsset = new Hashtable<>()).put("STARTFEATURELABEL", "ASSETNUM");
        (attrsStart = new Hashtable<>()).put("MEASURE", "STARTMEASURE");
        FldStartFeatureLabel.attrsStart.put("OFFSET", "STARTOFFSET");
        FldStartFeatureLabel.attrsStart.put("ASSETFEATUREID", "STARTASSETFEATUREID");
        FldStartFeatureLabel.attrsStart.put("BASEMEASURE", "STARTBASEMEASURE");
        FldStartFeatureLabel.attrsStart.put("BASEMEASUREUNITID", "BASEMEASUREUNITID");
        FldStartFeatureLabel.attrsStart.put("MEASUREUNITID", "STARTMEASUREUNITID");
        FldStartFeatureLabel.attrsStart.put("ENDFEATURELABEL", "ENDFEATURELABEL");
    }

    /**
     * Compares against the stored site attribute, which starts as siteid whatever was passed to
     * the constructor. The relationship is rebuilt only when the value differs.
     */
    public void setSiteAttrAndRelationship(String siteAttr) {
      if(!siteAttr.equals(this.siteAttr))
        setRelationship("ASSETFEATURE","siteid=:"+siteAttr);
      this.siteAttr = siteAttr;
    }  
    
    @Override
    public MboSetRemote smartFind(String value, boolean exact) throws MXException, RemoteException {
        if (value == null) {
            return super.smartFind(value, exact);
        }
    	// A scratch ASSETFEATURE set is used only to let setQbe/getQbe turn the input into a label
    	// pattern, e.g. "ab" into "AB%".
    	MboSetRemote dummy = getMboValue().getMbo().getMboSet("$dummy", "ASSETFEATURE");
    	dummy.setQbe("label", value.toUpperCase()+"%");
    	String qbe = dummy.getQbe("label");
		// The four measure clauses keep features that overlap the range :3 to :4 in either
		// direction. With 10 to 50, a feature from 40 to 60 passes on its start, and one from 60
		// to 5 passes on the fourth clause. The union adds shared features of assets that
		// assetlocrelation links to :1 over an equal measure span.
		String workMgtAssetFeaturesSmartFindSQL = "assetfeatureid=:5 and assetnum=:1 and siteid=:2 and islinearref=1 and ((startmeasure >= :3 and startmeasure <= :4) or (endmeasure >= :3 and endmeasure <= :4) or (startmeasure <= :3 and endmeasure >= :4) or (startmeasure >= :4 and endmeasure <= :3)) " +
    				"union all " +
    			"(select * from assetfeature af where assetfeatureid=:5 and islinearref=1 and shared=1 and siteid=:2  and assetnum!=:1 and " +
    				"exists (select 1 from assetlocrelation alr where alr.siteid=:2 and alr.sourcestartmeasure=alr.targetstartmeasure and alr.sourceendmeasure=alr.targetendmeasure " +
    					"and (alr.sourceassetnum=af.assetnum and alr.targetassetnum=:1 or alr.targetassetnum=af.assetnum and alr.sourceassetnum=:1) " +
    					"and (((alr.sourcestartmeasure <= af.startmeasure and alr.sourceendmeasure >= af.startmeasure) or (alr.sourcestartmeasure <= af.endmeasure and alr.sourceendmeasure >= af.endmeasure) or (alr.sourcestartmeasure >= af.startmeasure and alr.sourceendmeasure <= af.endmeasure) or (alr.sourcestartmeasure >= af.endmeasure and alr.sourceendmeasure <= af.startmeasure)) " +
    						"and ((af.startmeasure >= :3 and af.startmeasure <= :4) or (af.endmeasure >= :3 and af.endmeasure <= :4) or (af.startmeasure <= :3 and af.endmeasure >= :4) or (af.startmeasure >= :4 and af.endmeasure <= :3)))))";

    	if((qbe!=null) && (qbe.length()>0))
    	{
    		// Escaped with SqlFormat.getSQLString because the pattern is put straight into the SQL
    		// text.
    		qbe = SqlFormat.getSQLString(qbe);	
    		String qbeWhere = "upper(label) like '" + qbe + "'";
    		workMgtAssetFeaturesSmartFindSQL = " assetfeatureid in (" +
    				"(select assetfeatureid from assetfeature where " +
    					qbeWhere + " and assetnum=:1 and siteid=:2 and islinearref=1 and ((startmeasure >= :3 and startmeasure <= :4) or (endmeasure >= :3 and endmeasure <= :4) or (startmeasure <= :3 and endmeasure >= :4) or (startmeasure >= :4 and endmeasure <= :3)) ) " +
        				"union all " +
        			"(select assetfeatureid from assetfeature af where "+qbeWhere+" and islinearref=1 and shared=1 and siteid=:2  and assetnum!=:1 and " +
        				"exists (select 1 from assetlocrelation alr where alr.siteid=:2 and alr.sourcestartmeasure=alr.targetstartmeasure and alr.sourceendmeasure=alr.targetendmeasure " +
        					"and (alr.sourceassetnum=af.assetnum and alr.targetassetnum=:1 or alr.targetassetnum=af.assetnum and alr.sourceassetnum=:1) " +
        					"and (((alr.sourcestartmeasure <= af.startmeasure and alr.sourceendmeasure >= af.startmeasure) or (alr.sourcestartmeasure <= af.endmeasure and alr.sourceendmeasure >= af.endmeasure) or (alr.sourcestartmeasure >= af.startmeasure and alr.sourceendmeasure <= af.endmeasure) or (alr.sourcestartmeasure >= af.endmeasure and alr.sourceendmeasure <= af.startmeasure)) " +
        						"and ((af.startmeasure >= :3 and af.startmeasure <= :4) or (af.endmeasure >= :3 and af.endmeasure <= :4) or (af.startmeasure <= :3 and af.endmeasure >= :4) or (af.startmeasure >= :4 and af.endmeasure <= :3)))))) ";		    			
    	}

        // Re-resolves the cached asset when none is set or its number no longer matches the
        // record: first through LINEARASSET, then through an asset-based owner.
        if ((this.asset == null) || (!(this.asset.getString("assetnum")).equals(getMboValue(this.attrAsset).getString()))) {
           asset = getMboValue().getMbo().getMboSet("LINEARASSET").getMbo(0);
        }
        if( asset==null && (getMboValue().getMbo().getOwner()!=null) && (getMboValue().getMbo().getOwner() instanceof AssetRemote || getMboValue().getMbo().getOwner().isBasedOn("ASSET")))
        	asset = getMboValue().getMbo().getOwner();
        
        double fromMeasure = asset.getDouble("frommeasure");
        double toMeasure = asset.getDouble("tomeasure");
        String assetnum = asset.getString("assetnum");
        String siteid = asset.getString("siteid");
        
        // Binds asset number, site and the from and to measures to placeholders 1 to 4 of the
        // chosen statement.
        SqlFormat sqf = new SqlFormat(asset.getUserInfo(),workMgtAssetFeaturesSmartFindSQL);
        sqf.setObject(1,"ASSET","ASSETNUM",assetnum);
        sqf.setObject(2,"ASSET","SITEID",siteid);
        sqf.setDouble(3,fromMeasure);
        sqf.setDouble(4,toMeasure);
        
        MboSetRemote afSet = getMboValue().getMbo().getMboSet("$workmgtAssetFeatureSmartFill","ASSETFEATURE",sqf.format());
        
        return afSet;
    }
    
    @Override
    public void validate() throws MXException, RemoteException {
        MboRemote mbo = this.getMboValue().getMbo();
        MboRemote owner = mbo.getOwner();
        if ((this.asset == null) || (!(this.asset.getString("assetnum")).equals(getMboValue(this.attrAsset).getString()))) {
        	
        	// Validation prefers an asset-based owner over the LINEARASSET relationship. For
        	// non-interactive work whose owner is not an asset, it also tries the owner's owner.
        	if((owner!=null) && ((owner instanceof AssetRemote) || owner.isBasedOn("ASSET")))
        		asset = owner;
        	else
        		asset = mbo.getMboSet("LINEARASSET").getMbo(0);
        	
        	if (asset==null && owner!=null && !owner.getUserInfo().isInteractive() && owner.getOwner()!=null && (owner.getOwner() instanceof AssetRemote || owner.getOwner().isBasedOn("ASSET")))
        		asset = owner.getOwner();
        }
        
        // With no asset found, the label is accepted without a check.
        if (asset==null)
        	return;
        
        double fromMeasure = asset.getDouble("frommeasure");		            
        double toMeasure = asset.getDouble("tomeasure");		            
        String assetnum = asset.getString("assetnum");
        String siteid = asset.getString("siteid");
        
        long startassetfeatureid = this.getMboValue(this.attrAssetFeatureID).getLong();

        String assetFeaturesSQL = "assetfeatureid=:5 and assetnum=:1 and siteid=:2 and islinearref=1 and ((startmeasure >= :3 and startmeasure <= :4) or (endmeasure >= :3 and endmeasure <= :4) or (startmeasure <= :3 and endmeasure >= :4) or (startmeasure >= :4 and endmeasure <= :3)) " +
		"union all " +
		"(select * from assetfeature af where assetfeatureid=:5 and islinearref=1 and shared=1 and siteid=:2  and assetnum!=:1 and " +
			"exists (select 1 from assetlocrelation alr where alr.siteid=:2 and alr.sourcestartmeasure=alr.targetstartmeasure and alr.sourceendmeasure=alr.targetendmeasure " +
				"and (alr.sourceassetnum=af.assetnum and alr.targetassetnum=:1 or alr.targetassetnum=af.assetnum and alr.sourceassetnum=:1) " +
				"and (((alr.sourcestartmeasure <= af.startmeasure and alr.sourceendmeasure >= af.startmeasure) or (alr.sourcestartmeasure <= af.endmeasure and alr.sourceendmeasure >= af.endmeasure) or (alr.sourcestartmeasure >= af.startmeasure and alr.sourceendmeasure <= af.endmeasure) or (alr.sourcestartmeasure >= af.endmeasure and alr.sourceendmeasure <= af.startmeasure)) " +
					"and ((af.startmeasure >= :3 and af.startmeasure <= :4) or (af.endmeasure >= :3 and af.endmeasure <= :4) or (af.startmeasure <= :3 and af.endmeasure >= :4) or (af.startmeasure >= :4 and af.endmeasure <= :3)))))";
        
         SqlFormat sqf = new SqlFormat(asset.getUserInfo(), assetFeaturesSQL);
         sqf.setObject(1,"ASSET","ASSETNUM",assetnum);
         sqf.setObject(2,"ASSET","SITEID",siteid);
         sqf.setDouble(3,fromMeasure);
         sqf.setDouble(4,toMeasure);
         sqf.setLong(5,startassetfeatureid);
         // Placeholder 5 carries the feature id, so a match on either branch of the union is
         // enough.
         MboSetRemote afSet = getMboValue().getMbo().getMboSet("$startAssetFeature","ASSETFEATURE", sqf.format());
         Object[] badlabel = {getMboValue().getString()};
         if (afSet.isEmpty())
         {
         	throw new MXApplicationException("asset","invalidfeatforasset", badlabel);
         }
    }

    @Override
    public MboSetRemote getList() throws MXException, RemoteException {
        MboRemote mbo = this.getMboValue().getMbo();
        MboRemote owner = mbo.getOwner();
        if ((this.asset == null) || (!(this.asset.getString("assetnum")).equals(getMboValue(this.attrAsset).getString()))) {
        	if((owner!=null) && (owner instanceof AssetRemote || owner.isBasedOn("ASSET")))
        		asset = owner;
        	else
        		asset = mbo.getMboSet("LINEARASSET").getMbo(0);
        }
        
        MboSetRemote afSet = null;

        double fromMeasure = asset.getDouble("frommeasure");		            
        double toMeasure = asset.getDouble("tomeasure");		            
        String assetnum = asset.getString("assetnum");
        String siteid = asset.getString("siteid");
        
        String assetFeaturesSQL =  "assetfeatureid in " +
        		"((select assetfeatureid from assetfeature where (assetnum=:1 and siteid=:2 and islinearref=1 and ((startmeasure >= :3 and startmeasure <= :4) or (endmeasure >= :3 and endmeasure <= :4) or (startmeasure <= :3 and endmeasure >= :4) or (startmeasure >= :4 and endmeasure <= :3)))) " +
        			"union all " +
        		"((select assetfeatureid from assetfeature af where islinearref=1 and shared=1 and siteid=:2  and assetnum!=:1 and " +
        			"exists (select 1 from assetlocrelation alr where alr.siteid=:2 and alr.sourcestartmeasure=alr.targetstartmeasure and alr.sourceendmeasure=alr.targetendmeasure " +
        				"and (alr.sourceassetnum=af.assetnum and alr.targetassetnum=:1 or alr.targetassetnum=af.assetnum and alr.sourceassetnum=:1) " +
        				"and (((alr.sourcestartmeasure <= af.startmeasure and alr.sourceendmeasure >= af.startmeasure) or (alr.sourcestartmeasure <= af.endmeasure and alr.sourceendmeasure >= af.endmeasure) or (alr.sourcestartmeasure >= af.startmeasure and alr.sourceendmeasure <= af.endmeasure) or (alr.sourcestartmeasure >= af.endmeasure and alr.sourceendmeasure <= af.startmeasure)) " +
        					"and ((af.startmeasure >= :3 and af.startmeasure <= :4) or (af.endmeasure >= :3 and af.endmeasure <= :4) or (af.startmeasure <= :3 and af.endmeasure >= :4) or (af.startmeasure >= :4 and af.endmeasure <= :3)))))))";

        SqlFormat sqf = new SqlFormat(asset.getUserInfo(), assetFeaturesSQL);
        sqf.setObject(1,"ASSET","ASSETNUM",assetnum);
        sqf.setObject(2,"ASSET","SITEID",siteid);
        sqf.setDouble(3,fromMeasure);
        sqf.setDouble(4,toMeasure);
        afSet = getMboValue().getMbo().getMboSet("$assetfeatStartFeatLabel","ASSETFEATURE", sqf.format());
        
        return afSet;
    }
   
}
