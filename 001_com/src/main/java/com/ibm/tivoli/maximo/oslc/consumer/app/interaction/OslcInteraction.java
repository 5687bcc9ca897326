/*
 * Backs a wizard record that defines an interaction with an external resource provider, then
 * generates the application artifacts that expose it. parse builds a designer from endpoint data,
 * and setUsage and setQueriesAndParamaters then read provider, link and query data from that
 * designer. The instance keeps the designer, provider map, usage set, presentation bytes and tab
 * map between calls, so parse must run before those two. createInteraction validates the record,
 * then creates or reuses a signature option, relationship, presentation button and optional group
 * entry, and commits them in one transaction. deleteInteraction reverses these and returns the
 * updated presentation XML.
 */
package com.ibm.tivoli.maximo.oslc.consumer.app.interaction;

import com.ibm.tivoli.maximo.interaction.generate.OptionGenerator;
import com.ibm.tivoli.maximo.oslc.OslcUtils;
import com.ibm.tivoli.maximo.oslc.consumer.InteractionGroupAppsInfo;
import com.ibm.tivoli.maximo.oslc.consumer.InteractionGroupCache;
import com.ibm.tivoli.maximo.oslc.consumer.InteractionGroupInfo;
import com.ibm.tivoli.maximo.oslc.consumer.OslcEndPointData;
import com.ibm.tivoli.maximo.oslc.consumer.OslcInteractionCache;
import com.ibm.tivoli.maximo.oslc.consumer.OslcInteractionDesigner;
import com.ibm.tivoli.maximo.oslc.consumer.OslcInteractionInfo;
import com.ibm.tivoli.oslc.RulePropertyInfo;
import com.ibm.tivoli.oslc.ShapeRDFParser;

import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import psdi.iface.util.XMLUtils;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.RelationInfo;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class OslcInteraction extends Mbo implements OslcInteractionRemote {

    /**
     * Built by parse and kept for later wizard steps. setUsage throws docfetcherror while it is
     * null, and setQueriesAndParamaters and getDesigner expect parse to have set it.
     */
    private OslcInteractionDesigner designer = null;
    /**
     * Providers matching the chosen usage, replaced on each setUsage call. When the designer
     * reports a single provider, its first key becomes the serviceprovider value.
     */
    private Map<String, String> allProviders = null;
    /**
     * Raw presentation bytes supplied by setPresentataion. They are the source for the tab map and
     * are returned unchanged by getPresentataion.
     */
    private byte[] data = null;
    /**
     * Tabs of the current application's presentation, computed from the stored bytes for appname
     * each time setTabList runs.
     */
    private Map<String, String> tabMap = null;
    /**
     * Usage URIs loaded by the designer during parse, and null before that.
     */
    private Set<String> allUsages = null;

    public OslcInteraction(MboSet ms) throws MXException, RemoteException {
        super(ms);
    }

    public void init() throws MXException {
        super.init();
    }

   /**
    * New records get audit stamps and default to generating both the application changes and the
    * button. Usage, tabname and buttonlabel start read-only, and this class never clears those
    * flags.
    */
   public void add() throws MXException, RemoteException {
       setValue("changedate", MXServer.getMXServer().getDate(), 11L);
       setValue("changeby", getUserName(), 11L);
       setValue("genapp", true, MboConstants.NOACCESSCHECK);
       setValue("genbutton", true, MboConstants.NOACCESSCHECK);
       setFieldFlag("usage", MboConstants.READONLY, true);
       setFieldFlag("tabname", MboConstants.READONLY, true);
       setFieldFlag("buttonlabel", MboConstants.READONLY, true);
    }

    /**
     * Requires resourcetype, then clears the usage and link/update property fields so results from
     * an earlier parse do not mix with the new designer's. MXException from the designer passes
     * through unchanged, and any other exception is wrapped as a system/major error.
     */
    public void parse(OslcEndPointData oslcEndPointData) throws MXException, RemoteException {
        if (isNull("resourcetype")) {
            String[] params = {getMboValueInfoStatic("resourcetype").getTitle()};
            throw new MXApplicationException("oslc", "missingrequired", params);
        }

        setValueNull("usage", MboConstants.NOACCESSCHECK);
        setValueNull("updatepropname", MboConstants.NOACCESSCHECK);
        setValueNull("updatepropns", MboConstants.NOACCESSCHECK);
        setValueNull("linkpropname", MboConstants.NOACCESSCHECK);
        setValueNull("linkproplabel", MboConstants.NOACCESSCHECK);
        try {
            if (OslcUtils.getLogger().isDebugEnabled()) OslcUtils.getLogger().debug("Invoking designer for provider " + getString("providername"));
            // The designer is created from the endpoint data plus this record's provider, resource
            // type URI, interaction type and resource type. It replaces any designer kept from a
            // previous parse.
            designer = new OslcInteractionDesigner(oslcEndPointData, getString("providername"), getString("resourcetypeuri"),
                    getString("interactiontype"), getString("resourcetype") );
            allUsages = designer.loadUsageURIs();
        } catch (MXException me) {
            throw me;
        } catch (Exception e) {
            throw new MXApplicationException("system", "major", e);
        }
    }

    /**
     * Second wizard step: it needs interactionname and resourcetype, then locks name and type so
     * later steps see stable values. The designer from parse is required, and the chosen usage
     * selects which providers apply.
     */
    public void setUsage() throws MXException, RemoteException {
        if (isNull("interactionname")) {
            String[] params = {getMboValueInfoStatic("interactionname").getTitle()};
            throw new MXApplicationException("oslc", "missingrequired", params);
        }

        if (isNull("resourcetype")) {
            String[] params = {getMboValueInfoStatic("resourcetype").getTitle()};
            throw new MXApplicationException("oslc", "missingrequired", params);
        }

        setFieldFlag("interactionname", MboConstants.READONLY, true);
        setFieldFlag("interactiontype", MboConstants.READONLY, true);

        if (designer == null) {
            String[] params = {getString("resourcetypeuri")};
            throw new MXApplicationException("oslc", "docfetcherror", params);
        }
        if (OslcUtils.getLogger().isDebugEnabled()) OslcUtils.getLogger().debug("Invoking designer to get matching providers for usage " + getString("usage"));
        // An empty result stops the wizard with NoServiceProviders, so every later branch can
        // assume at least one key.
        allProviders = designer.getMatchingServiceProviders(getString("usage"));

        if (allProviders.isEmpty()) {
            throw new MXApplicationException("oslc", "NoServiceProviders");
        }

        // With one provider, its name is written and both provider fields are locked. With
        // several, allproviders is set true and serviceprovider is cleared and locked, so the
        // record covers every matching provider.
        if (designer.isSingleServiceProvider()) {
            setValue("allproviders", false, MboConstants.NOACCESSCHECK);
            setValue("serviceprovider", allProviders.keySet().iterator().next(), MboConstants.NOACCESSCHECK);
            setFieldFlag("allproviders", MboConstants.READONLY, true);
            setFieldFlag("serviceprovider", MboConstants.READONLY, true);
        } else {
            setValue("allproviders", true, MboConstants.NOACCESSCHECK);
            setValueNull("serviceprovider", MboConstants.NOACCESSCHECK);
            setFieldFlag("allproviders", MboConstants.READONLY, false);
            setFieldFlag("serviceprovider", MboConstants.READONLY, true);
        }

        // Query interactions take the designer's default link path and label. Other types store
        // the link type, which generateCreateSelectArtifacts later turns into a relationship name.
        if (getString("interactiontype").equals("QUERYCAPABILITY")) {
            setValue("linkpropname", designer.getDefaultLinkPath(), MboConstants.NOACCESSCHECK);
            setValue("linkproplabel", designer.getDefaultLinkLabel(), MboConstants.NOACCESSCHECK);
        } else {
            setValue("linktype", designer.getOslcLinkType(), MboConstants.NOACCESSCHECK);
        }
    }

    /**
     * Seeds query rows only once: if the record already has any query rows, nothing is
     * regenerated, which keeps user edits. It also returns quietly when the designer has no parsed
     * shape or the shape has no identification rules.
     */
    public void setQueriesAndParamaters() throws MXException, RemoteException {
        MboSetRemote querySet = getMboSet("OSLCINTQUERY");
        if (!querySet.isEmpty()) {
            return;
        }

        ShapeRDFParser shapeParser = designer.getParsedShape();
        if (shapeParser == null ) {
            return;
        }

        List<List<RulePropertyInfo>> allQueries =  shapeParser.getIdentificationRules();
        if (allQueries == null) {
            return;
        }

        // Each identification rule becomes one query row. The row is added before the emptiness
        // check, so an empty rule still yields a query with no parameters.
        for (int i = 0; i < allQueries.size(); i++) {
            MboRemote query = querySet.addAtEnd();

            List<RulePropertyInfo> params = allQueries.get(i);
            if ( params.isEmpty() ) {
                continue;
            }
            
            MboSetRemote queryParamSet = query.getMboSet("OSLCINTQUERYPARAMS");
            for (int j = 0; j < params.size(); j++) {
                RulePropertyInfo paramInfo = params.get(j);

                MboRemote queryParam = queryParamSet.addAtEnd();
                // Each rule property becomes a parameter row holding its qualified name and type
                // as text.
                queryParam.setValue("propname", paramInfo.getQName().toString(), 11L);
                queryParam.setValue("proptype", paramInfo.getType().toString(), 11L);

                Map<String, String> mdMap = paramInfo.getMetaData();
                String metaData = null;
                // Metadata entries are flattened into key=value pairs joined by commas, in the
                // map's iteration order. For example {a=1, b=2} gives "a=1,b=2". With an empty
                // map, metaData stays null and propmetadata is left unset.
                for (String data : mdMap.keySet()) {
                    if (metaData == null) metaData = data + "=" + mdMap.get(data);
                    else metaData += "," + data + "=" + mdMap.get(data);
                }
                if (metaData != null) queryParam.setValue("propmetadata", metaData, 11L);
            }
        }
    }

    /**
     * Checks query rows in order and throws on the first problem found. Rows marked for deletion
     * are skipped, and a record with no query rows passes.
     */
    public void validateQuery() throws MXException, RemoteException {
        MboSetRemote querySet = getMboSet("OSLCINTQUERY");
        if (querySet.isEmpty()) return;

        MboRemote query = null;
        // Walks the set by index until getMbo returns null, instead of using a size, so every
        // loaded row is visited.
        for (int j = 0; ; j++) {
            query = querySet.getMbo(j);
            if (query == null) break;
            if (query.toBeDeleted()) continue;

            // CUSTOM queries must name a class. PARAMETER queries must have at least one parameter
            // row, and every parameter row not marked for deletion must have a mapping expression.
            if (query.getString("querytype").equals("CUSTOM") &&
                query.isNull("classname")) {
                String[] params = { query.getString("querynum") };
                throw new MXApplicationException("oslc", "missingquerycustom", params);
            }

            if (query.getString("querytype").equals("PARAMETER")) {
                MboSetRemote queryParamSet = query.getMboSet("OSLCINTQUERYPARAMS");
                if (queryParamSet.isEmpty()) {
                    String[] params = { query.getString("querynum") };
                    throw new MXApplicationException("oslc", "noqueryparamsdefined", params);
                }
                MboRemote queryParam = null;
                for (int k = 0; ; k++) {
                    queryParam = queryParamSet.getMbo(k);
                    if (queryParam == null) break;
                    if (queryParam.toBeDeleted()) continue;

                    if (queryParam.isNull("mapexpression")) {
                        String[] params = {queryParam.getString("querynum"),
                                           queryParam.getString("propname")};
                        throw new MXApplicationException("oslc", "missingqueryparam", params);

                    }
                }
            }
        }
    }

    /**
     * Final wizard step. Validation runs first, so a missing field throws before any option,
     * relationship or presentation change is made. The presentation bytes passed in are edited and
     * returned as XML, or null when no presentation is produced.
     */
    public String createInteraction(byte[] present) throws MXException, RemoteException {
        String presentationXML = null;
        MXTransaction trans = getThisMboSet().getMXTransaction();

        if (isNull("appname")) {
            String[] params = {getMboValueInfoStatic("appname").getTitle()};
            throw new MXApplicationException("oslc", "missingrequired", params);
        }

        if (isNull("appobject")) {
            String[] params = {getMboValueInfoStatic("appobject").getTitle()};
            throw new MXApplicationException("oslc", "missingrequired", params);
        }

        // When the application is to be generated, the signature option name, button label and
        // target tab all have to be present, because the button and option built later depend on
        // them.
        if (getBoolean("genapp")) {
            if (isNull("mapoption")) {
                String[] params = {getMboValueInfoStatic("mapoption").getTitle()};
                throw new MXApplicationException("oslc", "missingrequired", params);
            }

            if (isNull("buttonlabel")) {
                String[] params = {getMboValueInfoStatic("buttonlabel").getTitle()};
                throw new MXApplicationException("oslc", "missingrequired", params);
            }

            if (isNull("tabname")) {
                String[] params = {getMboValueInfoStatic("tabname").getTitle()};
                throw new MXApplicationException("oslc", "missingrequired", params);
            }
        }

        // For creation dialogs, every prefill mapping row not marked for deletion needs a resource
        // property name, namespace and mapping expression. The message names the first missing
        // field.
        if (getString("interactiontype").equals("CREATIONDIALOG") ) {
            MboSetRemote prefillMap = getMboSet("OSLCPREFILLMAP");
            MboRemote prefill = null;
            for (int j = 0; ; j++) {
                prefill = prefillMap.getMbo(j);
                if (prefill == null) break;
                if (prefill.toBeDeleted()) continue;

                if (prefill.isNull("respropname")) {
                    String[] params = {prefill.getMboValueInfoStatic("respropname").getTitle()};
                    throw new MXApplicationException("oslc", "missingrequired", params);

                }

                if (prefill.isNull("respropns")) {
                    String[] params = {prefill.getMboValueInfoStatic("respropns").getTitle()};
                    throw new MXApplicationException("oslc", "missingrequired", params);

                }

                if (prefill.isNull("mapexpression")) {
                    String[] params = {prefill.getMboValueInfoStatic("mapexpression").getTitle()};
                    throw new MXApplicationException("oslc", "missingrequired", params);
                }
            }
        }

        // Without a group, a signature option is created from mapoption and the name it returns
        // replaces the field. With a group, mapoption is cleared, because the group's own option
        // is found or created in generateQueryArtifacts.
        if (!isNull("mapoption")) {
            if (isNull("intgroupname")) {
                OptionGenerator gen = new OptionGenerator();
                String signame = gen.addOption(getString("appname"), getString("interactionname"), getString("mapoption"),
                        trans, getUserInfo(), getMboSet("APPLICATIONAUTH").getSelection());
                setValue("mapoption", signame, MboConstants.NOACCESSCHECK);
            } else {
                setValueNull("mapoption", MboConstants.NOACCESSCHECK);
            }
        }

        // Query interactions get the generator relationship and a toolbar button. Creation and
        // selection interactions get a link-type relationship and a generated presentation.
        if (getString("interactiontype").equals("QUERYCAPABILITY") ) {
            presentationXML = generateQueryArtifacts(present, trans);
        } else {
            presentationXML = generateCreateSelectArtifacts(present, trans);
        }

        // The record set is saved before the transaction commits, so the relationship and group
        // rows moved into this transaction are written together with the interaction.
        getThisMboSet().save();

        trans.save();
        trans.commit();

        return presentationXML;
    }

    /**
     * Works out the relationship name from the link type's local part, uppercased. For example, a
     * link type whose local part is relatedChange gives RELATEDCHANGE. It creates the relationship
     * only when no other interaction in the same application already uses this record's
     * linkrelation.
     */
    private String generateCreateSelectArtifacts(byte[] present, MXTransaction trans) throws RemoteException, MXException {
        String presentationXML = null;

        boolean hasRelation = hasRelation();
        if (OslcUtils.getLogger().isDebugEnabled()) OslcUtils.getLogger().debug("Relation exists " + hasRelation);

        String relation = OslcUtils.getResourceTypeAsQName(getString("linktype")).getLocalPart().toUpperCase();
        if (!hasRelation) {
            // The maximum relationship name length comes from the data dictionary, so addRelation
            // can shorten candidate names to fit.
            int relLength = getMboServer().getMaximoDD().getMboSetInfo("MAXRELATIONSHIP").getMboValueInfo("NAME")
                    .getLength();
            relation = addRelation(relation, 0, relLength);
        }
        setValue("linkrelation", relation, MboConstants.NOACCESSCHECK);

        // The presentation is changed only when the application is to be generated. Otherwise
        // linkrelation is still set and null is returned.
        if (getBoolean("genapp")) {
            OslcPresentataionGenerator gen = new OslcPresentataionGenerator(present);
            presentationXML = gen.generatePresentataion(this);
        }
        return presentationXML;
    }

    /**
     * Makes sure the application object has an OSLCGENERATOR relationship, created without a where
     * clause if missing, and points linkrelation at it. When genapp is set, it also adds the
     * preview signature option with its authorizations and a button.
     */
    private String generateQueryArtifacts(byte[] present, MXTransaction trans) throws RemoteException, MXException {
        String presentationXML = null;
        String buttonId = null;
        String sigName = null;

        RelationInfo relationInfo = (RelationInfo) MXServer.getMXServer().getMaximoDD()
                .getRelationships(getString("appobject")).get("OSLCGENERATOR");
        if (relationInfo == null) {
            generateRelation("OSLCGENERATOR", null, "OSLCGENERATOR");
        }
        setValue("linkrelation", "OSLCGENERATOR", MboConstants.NOACCESSCHECK);

        if (getBoolean("genapp")) {
            OptionGenerator optionGen = new OptionGenerator();
            optionGen.addSigOption(getString("appname"), "NATIVEPREVIEW",
                                   getThisMboSet().getMessage("oslc", "native_preview_icon"), getUserInfo(),
                                   trans);
            optionGen.addAllAppAuth(getString("appname"), "NATIVEPREVIEW", "READ",
                                    "NATIVEPREVON", getUserInfo(), trans);

            OslcPresentataionGenerator gen = new OslcPresentataionGenerator(present);
            
            // Without a group, the button uses the interaction's own name, provider and option.
            // With a group, the group's cached option and button for this application are reused.
            // Only missing ones are created: an option named "OSLC-" plus the group name, and a
            // button labelled for the group with no provider.
            if (isNull("intgroupname")) {
                buttonId = gen.addButton(gen.getAppplicationsTab(getString("tabname"), getString("appname")),
                                         getString("tabname"), getString("interactionname"), getString("providername"),
                                         getString("mapoption"), getString("buttonlabel"));
                setValue("buttonid", buttonId, MboConstants.NOACCESSCHECK);
            } else {
                
                InteractionGroupInfo grpInfo = InteractionGroupCache.getInstance().getInteractionGroupInfo(getString("intgroupname"));
                if (grpInfo != null) {
                    InteractionGroupAppsInfo grpAppInfo = grpInfo.getGroupAppsInfo(getString("appname"));
                    if (grpAppInfo != null) {
                        sigName = grpAppInfo.getMapOption();
                        buttonId = grpAppInfo.getButtonId();
                    }
                }
                
                if (sigName == null) {
                   sigName = optionGen.addOption(getString("appname"), getString("intgroupname"),
                                   "OSLC-" + getString("intgroupname"), trans,
                                   getUserInfo(), getMboSet("APPLICATIONAUTH").getSelection()); 
                }
                
                if (buttonId == null) {
                    buttonId = gen.addButton(gen.getAppplicationsTab(getString("tabname"), getString("appname")),
                            getString("tabname"), getString("intgroupname"), null, sigName, getString("buttonlabel"));
                }
            }
            try {
                // The edited presentation document is serialized as UTF-8 text, and an encoding
                // failure becomes an iface error.
                presentationXML = new String(XMLUtils.convertDocumentToBytes(gen.getPresentataionDocument()), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new MXApplicationException("iface", "bytestostringerror", new String[]{"UTF-8"});
            }
        }
        
        // Group membership is recorded, with buttonId and sigName still null when genapp is off,
        // and then tabname is cleared on this record.
        if (!isNull("intgroupname")) {
            generateInteractionGroup(trans, buttonId, getString("tabname"), sigName);
            setValueNull("tabname", MboConstants.NOACCESSCHECK);
        }

        return presentationXML;
    }

    /**
     * Tries relation names until createRelation accepts one, appending the counter to the last
     * candidate each time. For example RELA, then RELA0, then RELA01. If a candidate exceeds
     * maxLength, it keeps the first maxLength-3 characters plus the counter. With maxLength 10,
     * "ABCDEFGHIJ"+"0" is 11 characters, so it becomes "ABCDEFG0".
     */
    private String addRelation(String relation, int start, int maxLength) throws RemoteException, MXException {
        String rel = createRelation(relation);
        if (rel == null) {
            String newRelation = relation + start;
            if (newRelation.length() > maxLength) {
                newRelation = newRelation.substring(0, maxLength - 3) + start;
            }
            return addRelation(newRelation, start + 1, maxLength);
        }
        return rel;
    }

    /**
     * Accepts the name when no relationship of that name exists on the application object,
     * generating one with child OSLCLINK. It also accepts an existing relationship whose SQL
     * equals the built where clause exactly. It returns null when the name is taken by a different
     * clause.
     */
    private String createRelation(String relation) throws MXException, RemoteException {
        OslcUtils.getLogger().debug("Entering createRelation()");
        String unuqueId = MXServer.getMXServer().getMaximoDD().getMboSetInfo(getString("appobject")).getUniqueIDName();

        // The clause joins link rows to this object through its unique ID attribute, bound by its
        // lowercased name, and limits them to this object and link type.
        String where ="objectuid=:" + unuqueId.toLowerCase() + " and objectname='" + getString("appobject") +
                      "' and linktype='" + getString("linktype") + "'";

        RelationInfo reltionInfo = (RelationInfo) MXServer.getMXServer().getMaximoDD()
                .getRelationships(getString("appobject")).get(relation);
        if ( reltionInfo != null) {
            if (where.equals(reltionInfo.getSqlExpr())) {
                return relation;
            }
            return null;
        }
        generateRelation(relation, where, "OSLCLINK");
        OslcUtils.getLogger().debug("Leaving createRelation()");
        return relation;
    }

    /**
     * Adds one MAXRELATIONSHIP row from the application object to the given child object. A null
     * where clause, used for OSLCGENERATOR, leaves WHERECLAUSE unset. The name is returned
     * unchanged.
     */
    private String generateRelation(String relation, String where, String child) throws MXException, RemoteException {
        OslcUtils.getLogger().debug("Entering generateRelation()");
        MboSetRemote maxRelMboSet = MXServer.getMXServer().getMboSet("MAXRELATIONSHIP", getUserInfo());
        // The new set is taken off its own transaction and attached to this record's, so the
        // relationship is saved and committed by createInteraction rather than separately.
        maxRelMboSet.getMXTransaction().remove(maxRelMboSet);
        maxRelMboSet.setMXTransaction(null);
        maxRelMboSet.setMXTransaction(getMXTransaction());
        MboRemote maxRelMbo = maxRelMboSet.add();
        maxRelMbo.setValue("NAME", relation, MboConstants.NOACCESSCHECK);
        maxRelMbo.setValue("PARENT", getString("appobject"), MboConstants.NOACCESSCHECK);
        maxRelMbo.setValue("CHILD", child, MboConstants.NOACCESSCHECK);

        if (where != null) {
            maxRelMbo.setValue("WHERECLAUSE", where, MboConstants.NOACCESSCHECK);
        }
        OslcUtils.getLogger().debug("Leaving createRelation()");
        return relation;
    }

    /**
     * Finds the group by name or creates it from this record's group description and object, and
     * always adds a member row for this interaction. An application row is considered only when a
     * button ID is known.
     */
    private void generateInteractionGroup(MXTransaction mxtrans, String buttonId, String tabName, String sigName) throws MXException, RemoteException {
        boolean addApp = false;
        OslcUtils.getLogger().debug("Entering generateInteractionGroup()");
        MboSetRemote groupMboSet = MXServer.getMXServer().getMboSet("OSLCINTGROUP", getUserInfo());
        // As in generateRelation, the group set joins this record's transaction so group changes
        // commit with the interaction.
        groupMboSet.getMXTransaction().remove(groupMboSet);
        groupMboSet.setMXTransaction(null);
        groupMboSet.setMXTransaction(getMXTransaction());

        SqlFormat sqf = new SqlFormat(getUserInfo(), " intgroupname =:1");
        sqf.setObject(1, "OSLCINTGROUP", "intgroupname", getString("intgroupname"));
        groupMboSet.setWhere(sqf.format());
        groupMboSet.reset();

        MboRemote groupMbo = groupMboSet.moveFirst();
        if (groupMbo == null) {
            groupMbo = groupMboSet.add();
            groupMbo.setValue("intgroupname", getString("intgroupname"), MboConstants.NOACCESSCHECK);
            groupMbo.setValue("description", getString("intgrpdesc"), MboConstants.NOACCESSCHECK);
            groupMbo.setValue("objectname", getString("appobject"), MboConstants.NOACCESSCHECK);
        }

        MboSetRemote groupMemeberSet = groupMbo.getMboSet("OSLCINTGRPMEMBERS");
        MboRemote groupMemeber = groupMemeberSet.add();

        groupMemeber.setValue("interactionname", getString("interactionname"), MboConstants.NOACCESSCHECK);
        groupMemeber.setValue("providername", getString("providername"), MboConstants.NOACCESSCHECK);
        groupMemeber.setValue("conditionnum", getString("conditionnum"), MboConstants.NOACCESSCHECK);

        if (buttonId != null) {
            MboSetRemote groupAppsSet = groupMbo.getMboSet("OSLCINTGRPAPPS");
            // A newly added group cannot have application rows yet, so one is needed. For an
            // existing group, the row for this application is looked up by group and application
            // name.
            if (groupMbo.toBeAdded()) {
                addApp = true;
            } else {
                SqlFormat sqf1 = new SqlFormat(getUserInfo(), " intgroupname =:1 and appname=:2");
                sqf1.setObject(1, "OSLCINTGRPAPPS", "intgroupname", getString("intgroupname"));
                sqf1.setObject(2, "OSLCINTGRPAPPS", "appname", getString("appname"));

                groupAppsSet.setWhere(sqf1.format());

                MboRemote groupApp = groupAppsSet.moveFirst();
                if (groupApp == null ) {
                    addApp = true;
                } else {
                    // An existing application row is only filled in where fields are null, so
                    // buttons, tabs or options already recorded for the group are kept.
                    if (getBoolean("genapp")) {
                        if (groupApp.isNull("buttonid")) groupApp.setValue("buttonid", buttonId, MboConstants.NOACCESSCHECK);
                        if (groupApp.isNull("tabname")) groupApp.setValue("tabname", tabName, MboConstants.NOACCESSCHECK);
                        if (groupApp.isNull("sigoption")) groupApp.setValue("sigoption", sigName, MboConstants.NOACCESSCHECK);
                    }
                }
            }

            // New application rows are written only when the application is being generated, which
            // is also the only case where a button ID exists.
            if (addApp && getBoolean("genapp")) {
                MboRemote groupApp = groupAppsSet.add();
                groupApp.setValue("appname", getString("appname"), 11L);
                groupApp.setValue("appobject", getString("appobject"), 11L);
                groupApp.setValue("buttonid", buttonId, 11L);
                groupApp.setValue("tabname", tabName, 11L);
                groupApp.setValue("sigoption", sigName, 11L);
            }
        }
        OslcUtils.getLogger().debug("Leaving generateInteractionGroup()");
    }

    /**
     * Refuses query interactions that belong to any group, then removes the signature option. For
     * query types, it returns the presentation with the button removed, or null when there is no
     * button ID or the button is not found. For other types, it may drop the relationship and the
     * presentation changes.
     */
    public String deleteInteraction(byte[] presentataion) throws MXException, RemoteException {
        boolean hasLink = false;
        Connection con = null;
        String presentationXML = null;

        try {
            con = getMboServer().getDBConnection(getUserInfo().getConnectionKey());

            if (getString("interactiontype").equals("QUERYCAPABILITY")) {
                checkInteractionGroup();
            }

            if (!isNull("mapoption")) {
                OptionGenerator gen = new OptionGenerator();
                gen.deleteOption(getString("appname"), getString("mapoption"), getUserInfo(), getMXTransaction());
            }

            if (getString("interactiontype").equals("QUERYCAPABILITY")) {
                if (!isNull("buttonid")) {
                    OslcPresentataionGenerator gen = new OslcPresentataionGenerator(presentataion);
                    if (gen.findButton(gen.getAppplicationsTab(getString("tabname"), getString("appname")),
                            getString("buttonid"), true)) {
                        return new String(XMLUtils.convertDocumentToBytes(gen.getPresentataionDocument()), "UTF-8");
                    }
                }
                return null;
            }

            // For Create and Select we need to check if there is any other interactions
            // linked to the same relationship for the same object in other apps
            // If not, then delete relation
            MboSetRemote oslcLinkSet = MXServer.getMXServer().getMboSet("OSLCLINK", getUserInfo());
            SqlFormat sqf = new SqlFormat(getUserInfo(), " linktype =:1");
            sqf.setObject(1, "OSLCLINK", "linktype", getString("linktype"));
            oslcLinkSet.setWhere(sqf.format());
            oslcLinkSet.reset();

            // Any link row with the same link type counts as an existing link. That keeps the
            // relationship and is also passed to removePresentataion.
            if ( !oslcLinkSet.isEmpty() ) {
               hasLink = true;
            }

            // The relationship is removed only when no other interaction in this application uses
            // it and no link rows of this type exist.
            if (!hasRelation() && !hasLink) {
                deleteRelation();
            }

            if (!isNull("tabname")) {
               OslcPresentataionGenerator gen = new OslcPresentataionGenerator(presentataion);
               presentationXML = gen.removePresentataion(this, hasLink);
            }

        } catch (MXException me) {
            getThisMboSet().getMXTransaction().rollback();
            throw me;
        } catch (Exception e) {
            getThisMboSet().getMXTransaction().rollback();
            throw new MXSystemException("system", "major", e);
        } finally {
            if (con != null) getMboServer().freeDBConnection(getUserInfo().getConnectionKey());
        }
        return presentationXML;
    }

    /**
     * Deletes the relationship named by linkrelation on the application object, if present. The
     * set joins this record's transaction before it is deleted and saved.
     */
    private void deleteRelation() throws MXException, RemoteException {
        OslcUtils.getLogger().debug("Entering deleteRelation()");
        MboSetRemote maxRelMboSet = MXServer.getMXServer().getMboSet("MAXRELATIONSHIP", getUserInfo());
        SqlFormat sqf = new SqlFormat(getUserInfo(), " name =:1 and parent = :2");
        sqf.setObject(1, "MAXRELATIONSHIP", "name", getString("linkrelation"));
        sqf.setObject(2, "MAXRELATIONSHIP", "parent", getString("appobject"));
        maxRelMboSet.setWhere(sqf.format());
        maxRelMboSet.reset();

        if (!maxRelMboSet.isEmpty()) {
            maxRelMboSet.getMXTransaction().remove(maxRelMboSet);
            maxRelMboSet.setMXTransaction(null);
            maxRelMboSet.setMXTransaction(getMXTransaction());
            maxRelMboSet.deleteAll();
            maxRelMboSet.save();
        }
        OslcUtils.getLogger().debug("Leaving deleteRelation()");
    }

    /**
     * Can only delete if in the base language.
     */
    public void canDelete() throws MXException, RemoteException {
        super.canDelete();

        String userLang = getUserInfo().getLangCode();
        // A user with no language code is refused in the same way as one whose language differs
        // from the base language.
        if (   userLang == null
            || !userLang.equals(MXServer.getMXServer().getBaseLang())) {
            throw new MXApplicationException("iface", "not_in_base_language");
        }
    }

    /**
     * Deletes the prefill mappings and query definitions together with the record. If either child
     * delete fails, the record is undeleted before the exception is rethrown, so it is not left
     * marked alone.
     */
    public void delete(long accessModifier) throws MXException, RemoteException {
        super.delete(accessModifier);

        try {
            getMboSet("OSLCPREFILLMAP").deleteAll(MboConstants.NOACCESSCHECK);
            getMboSet("OSLCINTQUERY").deleteAll(MboConstants.NOACCESSCHECK);
        } catch (MXException me) {
           super.undelete();
           throw me;
        } catch (RemoteException re) {
           super.undelete();
           throw re;
        }
    }

    /**
     * Restores both child sets as well, mirroring delete.
     */
    public void undelete() throws MXException,
           RemoteException {

        super.undelete();

        getMboSet("OSLCPREFILLMAP").undeleteAll();
        getMboSet("OSLCINTQUERY").undeleteAll();

    }

    /**
     * Stamps the change date and user only when the caller has not already set them in this
     * change.
     */
    public void modify() throws MXException, RemoteException {
        if (!getMboValue("changedate").isModified() ) setValue("changedate", MXServer.getMXServer().getDate(), 11L);
        if (!getMboValue("changeby").isModified() ) setValue("changeby", getUserName(), 11L);
    }

    public OslcInteractionDesigner getDesigner() throws MXException, RemoteException {
        return designer;
    }

    public Map<String, String> getAllproviders() throws MXException, RemoteException {
        return allProviders;
    }

    /**
     * Stores the bytes and rebuilds the tab map at once, so appname should be set before this is
     * called.
     */
    public void setPresentataion(byte[] data) throws MXException, RemoteException  {
        this.data = data;
        setTabList();
    }

    /**
     * Rebuilds the tab map from the stored bytes for the current appname. It can be called again
     * after appname changes.
     */
    public void setTabList() throws MXException, RemoteException {
        OslcPresentataionGenerator gen  = new OslcPresentataionGenerator(data);
        tabMap = gen.getAppplicationsTabs(getString("appname"));
    }

    public byte[] getPresentataion() throws MXException, RemoteException {
        return data;
    }

    public Map<String, String> getTabMap()  throws MXException, RemoteException {
        return tabMap;
    }

    public Set<String> getAllUsages()  throws MXException, RemoteException {
        return allUsages;
    }

    /**
     * Scans the cached interactions of every provider, skipping entries with this record's
     * interactionname. It returns true on the first entry with the same linkrelation and appname.
     * For example, another interaction in the same application using RELA makes this true for a
     * record whose linkrelation is RELA.
     */
    public boolean hasRelation() throws MXException, RemoteException {
        Map<String, Map<String, OslcInteractionInfo>> allInteractions = OslcInteractionCache.getInstance()
                .getAllInteractions();

        for (String providerName : allInteractions.keySet()) {
            Map<String, OslcInteractionInfo> allIntForProvider = allInteractions.get(providerName);
            for (String key : allIntForProvider.keySet()) {
                OslcInteractionInfo info = allIntForProvider.get(key);
                if (getString("interactionname").equals(info.getInteractionName())) continue;

                if ((getString("linkrelation").equals(info.getLinkRelation())) &&
                   (getString("appname").equals(info.getAppName())))
                    return true;
            }
        }
        return false;
    }

    /**
     * Throws deleteintingroup listing every group that contains this interaction, joined with ",
     * ", for example "G1, G2". A null or empty list lets deletion continue.
     */
    public void checkInteractionGroup() throws MXException, RemoteException {
        List<String> allGroups = InteractionGroupCache.getInstance().getAllGroupsForInteraction(
                getString("interactionname"));
        if (allGroups == null) return;
        String groupName = null;
        for (int j = 0; j < allGroups.size(); j++) {
            if (groupName == null) {
                groupName = allGroups.get(j);
            } else {
                groupName = groupName + ", " + allGroups.get(j);
            }
        }
        if (groupName != null) {
            String[] params = {groupName};
            throw new MXApplicationException("oslc", "deleteintingroup", params);
        }
    }

    /**
     * Writes a wizard step's field values to the debug log and returns at once when debug is off.
     * Going back logs only the step number. Steps 0 to 5 cover the definition, providers and link,
     * application and authorizations, prefill mappings, queries and group, and any other step logs
     * nothing.
     */
    public void logStep(int step, boolean isPrevious) throws MXException, RemoteException {
        if (!OslcUtils.getLogger().isDebugEnabled()) {
            return;
        }

        if (isPrevious) {
            OslcUtils.getLogger().debug("*******************************************");
            OslcUtils.getLogger().debug("Go to previous step " + step);
            OslcUtils.getLogger().debug("*******************************************");
            return;
        }

        if (step == 0) {
            OslcUtils.getLogger().debug("*******************************************");
            OslcUtils.getLogger().debug(getThisMboSet().getMessage("iface", "interaction_started"));
            OslcUtils.getLogger().debug(getMboValueInfoStatic("interactionname").getTitle() + ": "
                    + getString("interactionname"));
            OslcUtils.getLogger().debug(getMboValueInfoStatic("description").getTitle() + ": "
                    + getString("description"));
            OslcUtils.getLogger().debug(getMboValueInfoStatic("interactiontype").getTitle() + ": "
                    + getString("interactiontype"));
            OslcUtils.getLogger().debug(getMboValueInfoStatic("resourcetype").getTitle() + ": "
                    + getString("resourcetype"));
            OslcUtils.getLogger().debug(getMboValueInfoStatic("resourcetypeuri").getTitle() + ": "
                    + getString("resourcetypeuri"));
            OslcUtils.getLogger().debug(getMboValueInfoStatic("usage").getTitle() + ": " + getString("usage"));
            OslcUtils.getLogger().debug("*******************************************");
        } else if (step == 1) {
            OslcUtils.getLogger().debug("*******************************************");
            OslcUtils.getLogger().debug(getMboValueInfoStatic("allproviders").getTitle() + ": "
                    + getBoolean("allproviders"));
            OslcUtils.getLogger().debug(getMboValueInfoStatic("serviceprovider").getTitle() + ": "
                    + getString("serviceprovider"));
            // Query interactions log the link property fields, while other types log the update
            // property fields.
            if (getString("interactiontype").equals("QUERYCAPABILITY")) {
                OslcUtils.getLogger().debug(getMboValueInfoStatic("linkpropname").getTitle() + ": "
                        + getString("linkpropname"));
                OslcUtils.getLogger().debug(getMboValueInfoStatic("linkproplabel").getTitle() + ": "
                        + getString("linkproplabel"));
                OslcUtils.getLogger().debug("*******************************************");
            } else {
                OslcUtils.getLogger().debug(getMboValueInfoStatic("updatepropname").getTitle() + ": "
                        + getString("updatepropname"));
                OslcUtils.getLogger().debug(getMboValueInfoStatic("updatepropns").getTitle() + ": "
                        + getString("updatepropns"));
                OslcUtils.getLogger().debug("*******************************************");
            }
        } else if (step == 2) {
            OslcUtils.getLogger().debug("*******************************************");
            OslcUtils.getLogger().debug(getMboValueInfoStatic("appname").getTitle() + ": " + getString("appname"));
            OslcUtils.getLogger().debug(getMboValueInfoStatic("appobject").getTitle() + ": " + getString("appobject"));
            OslcUtils.getLogger().debug(getMboValueInfoStatic("buttonlabel").getTitle() + ": "
                    + getString("buttonlabel"));
            OslcUtils.getLogger().debug(getMboValueInfoStatic("tabname").getTitle() + ": " + getString("tabname"));
            OslcUtils.getLogger().debug("-----");

            // The selected authorization groups are the same selection passed to OptionGenerator
            // in createInteraction.
            Vector sel = getMboSet("APPLICATIONAUTH").getSelection();
            for (int i = 0; i < sel.size(); i++) {
                MboRemote aut = (MboRemote) sel.get(i);

                OslcUtils.getLogger().debug(aut.getMboValueInfoStatic("groupname").getTitle() + ": "
                        + aut.getString("groupname"));
            }
            OslcUtils.getLogger().debug("*******************************************");
        } else if (step == 3) {
            OslcUtils.getLogger().debug("*******************************************");
            MboSetRemote mappingSet = getMboSet("OSLCPREFILLMAP");
            // Each prefill mapping row is logged, including its resource reference.
            for (int i = 0; i < mappingSet.getSize(); i++) {
                MboRemote map = mappingSet.getMbo(i);
                OslcUtils.getLogger().debug(map.getMboValueInfoStatic("mapexpression").getTitle() + ": "
                        + map.getString("mapexpression"));
                OslcUtils.getLogger().debug(map.getMboValueInfoStatic("respropname").getTitle() + ": "
                        + map.getString("respropname"));
                OslcUtils.getLogger().debug(map.getMboValueInfoStatic("respropns").getTitle() + ": "
                        + map.getString("respropns"));
                OslcUtils.getLogger().debug(map.getMboValueInfoStatic("resourceref").getTitle() + ": "
                        + map.getString("resourceref"));
            }
            OslcUtils.getLogger().debug(getThisMboSet().getMessage("iface", "interaction_ended"));
            OslcUtils.getLogger().debug("*******************************************");
        } else if (step == 4) {
            OslcUtils.getLogger().debug("*******************************************");
            OslcUtils.getLogger().debug(getMboValueInfoStatic("selectclause").getTitle() + ": "
                    + getString("selectclause"));
            MboSetRemote mappingSet = getMboSet("OSLCINTQUERY");
            // Each query row is logged with all of its parameter rows.
            for (int i = 0; i < mappingSet.getSize(); i++) {
                MboRemote map = mappingSet.getMbo(i);
                OslcUtils.getLogger().debug(map.getMboValueInfoStatic("querynum").getTitle() + ": "
                        + map.getString("querynum"));
                OslcUtils.getLogger().debug(map.getMboValueInfoStatic("orderby").getTitle() + ": "
                        + map.getString("orderby"));
                OslcUtils.getLogger().debug(map.getMboValueInfoStatic("querytype").getTitle() + ": "
                        + map.getString("querytype"));
                OslcUtils.getLogger().debug(map.getMboValueInfoStatic("whereclause").getTitle() + ": "
                        + map.getString("whereclause"));
                OslcUtils.getLogger().debug(map.getMboValueInfoStatic("classname").getTitle() + ": "
                        + map.getString("classname"));

                MboSetRemote paramSet = map.getMboSet("OSLCINTQUERYPARAMS");
                for (int k = 0; k < paramSet.getSize(); k++) {
                    MboRemote param = paramSet.getMbo(k);
                    OslcUtils.getLogger().debug(param.getMboValueInfoStatic("propname").getTitle() + ": "
                            + param.getString("propname"));
                    OslcUtils.getLogger().debug(param.getMboValueInfoStatic("proptype").getTitle() + ": "
                            + param.getString("proptype"));
                    OslcUtils.getLogger().debug(param.getMboValueInfoStatic("mapexpression").getTitle() + ": "
                            + param.getString("mapexpression"));
                    OslcUtils.getLogger().debug(param.getMboValueInfoStatic("operand").getTitle() + ": "
                            + param.getString("operand"));
                    OslcUtils.getLogger().debug(param.getMboValueInfoStatic("isliteral").getTitle() + ": "
                            + param.getBoolean("isliteral"));
                }
            }
            OslcUtils.getLogger().debug(getThisMboSet().getMessage("iface", "interaction_ended"));
            OslcUtils.getLogger().debug("*******************************************");
        } else if (step == 5) {
            OslcUtils.getLogger().debug("*******************************************");
            OslcUtils.getLogger().debug(getMboValueInfoStatic("intgroupname").getTitle() + ": "
                    + getString("intgroupname"));
            OslcUtils.getLogger().debug(getMboValueInfoStatic("intgrpdesc").getTitle() + ": "
                    + getString("intgrpdesc"));
            OslcUtils.getLogger().debug(getMboValueInfoStatic("conditionnum").getTitle() + ": "
                    + getString("conditionnum"));
            OslcUtils.getLogger().debug("*******************************************");
        }
    }
}
