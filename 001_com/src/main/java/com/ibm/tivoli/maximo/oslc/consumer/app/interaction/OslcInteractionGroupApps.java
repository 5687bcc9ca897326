/*
 * Represents one application attached to an interaction group (the owner Mbo) and turns the
 * group's choices into changes to that application's presentation XML, its menus and its signature
 * options. Callers hand in presentation bytes through setPresentataion and menu presentation bytes
 * through setMenuPresentataion, and these must be set before setTabList, setMenuList or
 * saveInteractionGroupApp parse them. setTabList derives the tab map from the presentation, and
 * setMenuList adds candidate menu rows that the user has not picked yet. saveInteractionGroupApp
 * validates the row and creates the relationship, signature options, button and group copies of
 * menus, then saves and commits and returns the rewritten XML. deleteGroupApp removes the
 * signature option and the button, and delete and undelete carry the child menu rows along with
 * this row.
 */
package com.ibm.tivoli.maximo.oslc.consumer.app.interaction;

import com.ibm.tivoli.maximo.interaction.generate.OptionGenerator;
import com.ibm.tivoli.maximo.oslc.OslcUtils;
import com.ibm.tivoli.maximo.oslc.consumer.InteractionGroupAppMenuInfo;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.jdom.Element;

import psdi.iface.util.XMLUtils;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.RelationInfo;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class OslcInteractionGroupApps extends Mbo implements MboRemote {

    /**
     * Application presentation XML, parsed again by a new OslcPresentataionGenerator in every
     * method that needs it; menuData holds the menu presentation XML in the same way.
     */
    private byte[] data = null;
    private byte[] menuData = null;
    /**
     * Stays null until setTabList runs; getTabMap returns it as is.
     */
    private Map<String, String> tabMap = null;

    public OslcInteractionGroupApps(MboSet ms) throws MXException, RemoteException {
        super(ms);
    }

    @Override
    public void init() throws MXException {
        super.init();
        try {
            // sigoption is filled only by saveInteractionGroupApp with NOACCESSCHECK, so users
            // never edit it; new rows return early so their key fields stay editable.
            setFieldFlag("sigoption", MboConstants.READONLY, true);
            if (toBeAdded())
                return;
            setFieldFlag("relationship", MboConstants.READONLY, true);
            setFieldFlag("appname", MboConstants.READONLY, true);
            setFieldFlag("appobject", MboConstants.READONLY, true);
            // Once a button has been generated into the presentation, its tab and label are frozen
            // to match the saved XML.
            if (!isNull("buttonid")) {
                setFieldFlag("tabname", MboConstants.READONLY, true);
                setFieldFlag("buttonlabel", MboConstants.READONLY, true);
            }
            if (!isNull("menulabel")) {
                setFieldFlag("menulabel", MboConstants.READONLY, true);
            }
        } catch (RemoteException re) {
            throw new MXSystemException("system", "unknownobject", re);
        }
    }

    @Override
    public void add() throws MXException, RemoteException {
        // Copies the group name from the owner so the row is keyed to its group, using the same
        // 11L modifier that modify uses for the audit fields.
        setValue("intgroupname", getOwner().getString("intgroupname"), 11L);
    }
    
    /**
     * With setTabs false only the bytes are stored and tabMap keeps its previous value.
     */
    public void setPresentataion(byte[] data, boolean setTabs ) throws MXException, RemoteException {
        this.data = data;
        if ( setTabs )
            setTabList();
    }
    
    /**
     * Requires menulabel, and refuses with cancelactionsave while any group in the owner's set
     * other than the owner has unsaved changes; only then are the bytes stored and the candidate
     * menus built.
     */
    public void setMenuPresentataion( byte[] menuData) throws MXException, RemoteException {
        if ( isNull("menulabel") ) {
            String params[] = { getMboValueInfoStatic("menulabel").getTitle() };
            throw new MXApplicationException("oslc", "missingrequired", params);
        }
        MboSetRemote groupSet = getOwner().getThisMboSet();
        MboRemote group = null;
        
        int j = 0;
        
        // getMbo returns null past the last row, which ends the scan.
        while ((group = groupSet.getMbo(j)) != null) {
            if ((group != getOwner()) && (group).isModified()) 
                throw new MXApplicationException("jspmessages", "cancelactionsave");
                
            j++;
        }        
        this.menuData = menuData;
        setMenuList();
    }

    public void setTabList() throws MXException, RemoteException {

        OslcPresentataionGenerator gen = new OslcPresentataionGenerator(data);

        tabMap = gen.getAppplicationsTabs(getString("appname"));
    }
    
    /**
     * Adds an ALLMENUTYPE row for each attribute menu in the presentation whose attributeid is not
     * already in OSLCINTGRPAPPMENU and whose definition is found in menuData. Each such row gets
     * one MENUITEM child per menuitem element, carrying its id and label. Example: existing rows
     * hold attribute A and the presentation lists menus for A and B, so only B yields a row.
     */
    public void setMenuList() throws MXException, RemoteException {
        
        MboSetRemote existMenuSet = getMboSet("OSLCINTGRPAPPMENU");
        MboRemote line = null;
       
        Set<String> existData = new HashSet<String>();
        
        int j=0;
        
        while((line=existMenuSet.getMbo(j))!=null) {
            existData.add(line.getString("attributeid"));
            j++;
        }       

        OslcPresentataionGenerator gen = new OslcPresentataionGenerator(data);
        OslcPresentataionGenerator menuGen = new OslcPresentataionGenerator(menuData);

        // Passes null and an empty TreeMap, so the menus come from the whole presentation in data,
        // not only from this row's appname.
        Map<String, List<InteractionGroupAppMenuInfo>> allMenus = gen.getAppplicationsMenus(null, new TreeMap<String, String>());
        
        MboSetRemote menusSet = getMboSet("ALLMENUTYPE");
        Iterator itr1 = allMenus.keySet().iterator();
        while (itr1.hasNext()) {
            String key = (String) itr1.next();
            List<InteractionGroupAppMenuInfo> attrs = allMenus.get(key);
            for (int i = 0; i < attrs.size(); i++) {
                InteractionGroupAppMenuInfo appInfo = attrs.get(i);
                String attrId = appInfo.getAttributeId();
                if (!existData.contains(attrId)) {
                    Element menuElement = menuGen.getMenu(appInfo.getMenuId(), false);
                    // Menus that the presentation names but menuData lacks are skipped without
                    // error.
                    if ( menuElement != null ) {
                        List menuItems = menuElement.getChildren("menuitem");
                        MboRemote menu = menusSet.addAtEnd();
                        menu.setValue("menuid", appInfo.getMenuId());
                        menu.setValue("attributeid", attrId);
                        menu.setValue("attributename", appInfo.getAttributeName()); 
                        MboSetRemote menusItemSet = menu.getMboSet("MENUITEM");
                        for (int k = 0; k < menuItems.size(); k++) {
                            Element el = (Element) menuItems.get(k);
                            MboRemote menuItem = menusItemSet.addAtEnd();
                            menuItem.setValue("menuitemid", el.getAttributeValue("id"));
                            menuItem.setValue("label", el.getAttributeValue("label"));
                        } 
                    }
                }
            }
        }
    }

    public byte[] getMenuPresentataion() {
        return menuData;
    }
    
    public byte[] getPresentataion() {
        return data;
    }

    public Map<String, String> getTabMap() throws MXException, RemoteException {
        return tabMap;
    }

    /**
     * Returns the updated application presentation as the first element, and a second element with
     * the menu presentation only when at least one new group menu was generated. A non-null
     * menuBytes replaces the stored menuData first.
     */
    public List<byte[]> saveInteractionGroupApp(byte[] menuBytes) throws MXException, RemoteException {

        OslcUtils.getLogger().debug("Entering saveInteractionGroupApp()");
        
        if ( menuBytes != null )
            menuData = menuBytes;
        
        List<byte[]> present = new ArrayList<byte[]>();
        boolean menuChanged = false;
        OslcPresentataionGenerator presentMenuGen =null;

        MXTransaction trans = getThisMboSet().getMXTransaction();

        if (isNull("appname")) {
            String params[] = { getMboValueInfoStatic("appname").getTitle() };
            throw new MXApplicationException("oslc", "missingrequired", params);
        }
        if (isNull("appobject")) {
            String params[] = { getMboValueInfoStatic("appobject").getTitle() };
            throw new MXApplicationException("oslc", "missingrequired", params);
        }
        // A relationship is needed only when the application object differs from the group's own
        // objectname.
        if (isNull("relationship") &&
                !getString("appobject").equals(getOwner().getString("objectname"))) {
            String params[] = { getMboValueInfoStatic("relationship").getTitle() };
            throw new MXApplicationException("oslc", "missingrequired", params);
        }
        MboSetRemote menuSet = getMboSet("OSLCINTGRPAPPMENU");
        // A new row must have a button label unless it has menu rows instead.
        if (toBeAdded() && isNull("buttonlabel") && menuSet.getSize()==0) {
            String params[] = { getMboValueInfoStatic("buttonlabel").getTitle() };
            throw new MXApplicationException("oslc", "missingrequired", params);
        }

        //make sure the relationship exists
        RelationInfo relationInfo = (RelationInfo) MXServer.getMXServer().getMaximoDD().getRelationships(getString("appobject")).get("OSLCGENERATOR");
        if (relationInfo == null) {
            generateRelation("OSLCGENERATOR", null, "OSLCGENERATOR");
            if (OslcUtils.getLogger().isDebugEnabled()) 
                OslcUtils.getLogger().debug("Generated relationship - OSLCGENERATOR");
        }

        // The NATIVEPREVIEW option and its authorization are requested on every save, not only for
        // new rows.
        OptionGenerator gen = new OptionGenerator();
        
        gen.addSigOption(getString("appname"), "NATIVEPREVIEW", 
        		getThisMboSet().getMessage("oslc", "native_preview_icon"), getUserInfo(), trans);
        gen.addAllAppAuth(getString("appname"),
                        "NATIVEPREVIEW", "READ", "NATIVEPREVON", getUserInfo(), trans);
        
        
        // Example: group "G1" gives "OSLC-G1". The name is computed on every save because the
        // button below uses it, but the option is created and granted only while sigoption is
        // still null.
        String signame = "OSLC-" + getString("intgroupname");
        if (isNull("sigoption")) {
            gen.addSigOption(getString("appname"), signame, getString("appname")+" "+signame, getUserInfo(), trans);
            //grant the new option to the selected security groups
            Vector selected = getMboSet("APPLICATIONAUTH").getSelection();
            // Only the security groups selected in APPLICATIONAUTH receive the new option.
            if (!selected.isEmpty()) {
                gen.includeAppAuth(getString("appname"), signame, getUserInfo(), trans, selected);
            }
            setValue("sigoption", signame, MboConstants.NOACCESSCHECK);
            if (OslcUtils.getLogger().isDebugEnabled()) 
                OslcUtils.getLogger().debug("Generated signature option " + signame);
        }
        
        OslcPresentataionGenerator presentGen = new OslcPresentataionGenerator(data);
        
        if (menuData != null)
            presentMenuGen = new OslcPresentataionGenerator(menuData);
        
        if (!isNull("buttonlabel")) {
            if (isNull("tabname")) {
                String params[] = { getMboValueInfoStatic("tabname").getTitle() };
                throw new MXApplicationException("oslc", "missingrequired", params);
            }
            // The button is placed on the element that getAppplicationsTab returns for tabname and
            // appname, and the id it returns is kept in buttonid so deleteGroupApp can find it
            // again.
            String buttonId = presentGen.addButton(presentGen.getAppplicationsTab(getString("tabname"), getString("appname")),
                             getString("tabname"), getString("intgroupname"), null, signame, getString("buttonlabel"));
            setValue("buttonid", buttonId, MboConstants.NOACCESSCHECK);
            if (OslcUtils.getLogger().isDebugEnabled()) 
                OslcUtils.getLogger().debug("Generated application button " + buttonId);
        }

        //corresponding ID mapping - original to modified
        Map<String,String> menuMap = ((OslcInteractionGroupAppsSet)getThisMboSet()).getMenuMap( );
        MboRemote menu = null;
        int j=0;
        Map<String, String> modifyMenuMap = new HashMap<String,String>();
        
        while((menu=menuSet.getMbo(j))!=null) {
            // Checked on each pass, so any menu row, new or not, makes menulabel mandatory.
            if (isNull("menulabel")) {
                String params[] = { getMboValueInfoStatic("menulabel").getTitle() };
                throw new MXApplicationException("oslc", "missingrequired", params);
            }
            // Only newly added rows that are not marked for deletion are rewritten; saved rows
            // keep their menuid.
            if ( menu.toBeAdded() && !menu.toBeDeleted()) {
                String menuId = menu.getString("menuid");
                String groupMenuId = menuMap.get(menuId);
                if ( groupMenuId == null ) {
                    String newMenuId = null;
                    // Example: group "G1" with menuId "OSLC:ACT" gives "OSLC:G1_ACT", and "ACT"
                    // gives the same "OSLC:G1_ACT", so a copy is never prefixed twice. Generation
                    // goes through presentMenuGen, which exists only when menuData was set.
                    if ( menuId.startsWith("OSLC:"))
                        newMenuId = "OSLC:" + getString("intgroupname") + "_" +menuId.substring(5);
                    else
                        newMenuId = "OSLC:" + getString("intgroupname") + "_" +menuId;
                    presentMenuGen.generateNewMenu(getString("intgroupname"), menuId, newMenuId, getString("sigoption"),getString("menulabel"));
                    menu.setValue("menuid", newMenuId, MboConstants.NOACCESSCHECK);
                    menu.setValue("origmenuid", menuId, MboConstants.NOACCESSCHECK);
                    menuMap.put(menuId, newMenuId);
                    menuChanged = true;
                } else {
                    menu.setValue("menuid", groupMenuId, MboConstants.NOACCESSCHECK);
                    menu.setValue("origmenuid", menuId, MboConstants.NOACCESSCHECK);
                } 
                // Records attributeid to final menuid so the presentation's attributes are pointed
                // at the group copies in a single modifyAttributeMenu call.
                modifyMenuMap.put(menu.getString("attributeid"), menu.getString("menuid"));
                if (OslcUtils.getLogger().isDebugEnabled()) 
                    OslcUtils.getLogger().debug("Generated menu " + menu.getString("menuid"));
            }
            j++;
        }   
        if ( !modifyMenuMap.isEmpty())
            presentGen.modifyAttributeMenu(null, modifyMenuMap);
        
        present.add(XMLUtils.convertDocumentToBytes(presentGen.getPresentataionDocument()));
        
        if (menuChanged)
            present.add(XMLUtils.convertDocumentToBytes(presentMenuGen.getPresentataionDocument()));
        
        // The set is saved before the transaction commits, so the relationship and signature
        // option work joined to trans are committed in the same unit.
        getThisMboSet().save();
        trans.save();
        trans.commit();

        OslcUtils.getLogger().debug("Leaving saveInteractionGroupApp()");

        return present;
    }

    /**
     * Moves the new MAXRELATIONSHIP set out of its own transaction and into this Mbo's, so the
     * added row is saved only when that transaction is saved. A null where leaves WHERECLAUSE
     * unset, and the relation name is returned unchanged.
     */
    private String generateRelation(String relation, String where, String child) throws MXException, RemoteException {
        OslcUtils.getLogger().debug("Entering generateRelation()");
        MboSetRemote maxRelMboSet = MXServer.getMXServer().getMboSet("MAXRELATIONSHIP", getUserInfo());
        maxRelMboSet.getMXTransaction().remove(maxRelMboSet);
        maxRelMboSet.setMXTransaction(null);
        maxRelMboSet.setMXTransaction(getMXTransaction());
        MboRemote maxRelMbo = maxRelMboSet.add();
        maxRelMbo.setValue("NAME", relation, MboConstants.NOACCESSCHECK);
        maxRelMbo.setValue("PARENT", getString("appobject"), MboConstants.NOACCESSCHECK);
        maxRelMbo.setValue("CHILD", child, MboConstants.NOACCESSCHECK);
        if (where != null)
            maxRelMbo.setValue("WHERECLAUSE", where, MboConstants.NOACCESSCHECK);
        OslcUtils.getLogger().debug("Leaving createRelation()");

        return relation;
    }

    public void modify() throws MXException, RemoteException {

        // Marks the owning group as modified too, so a change to any application row also changes
        // the group.
        if (getOwner() != null)
            ((Mbo) getOwner()).modify();

        // Audit fields are stamped only when not already set in this change, so a value set
        // explicitly is kept.
        if (!getMboValue("changedate").isModified())
            setValue("changedate", MXServer.getMXServer().getDate(), 11L);

        if (!getMboValue("changeby").isModified())
            setValue("changeby", getUserName(), 11L);

    }

    /**
     * Removes the signature option in this Mbo's transaction, then looks for buttonid on the row's
     * tab in the given presentation. It returns the rewritten presentation as a UTF-8 string when
     * the button is found, and null when there is no button id or no match. Any failure rolls back
     * the set's transaction before rethrowing, with other exceptions wrapped as a major system
     * error.
     */
    public String deleteGroupApp(byte[] presentataion) throws MXException, RemoteException {
        OslcUtils.getLogger().debug("Entering deleteGroupApp()");
        Connection con = null;

        try {
            con = getMboServer().getDBConnection(getUserInfo().getConnectionKey());
           
            
            if (!isNull("sigoption")) {
                OptionGenerator gen = new OptionGenerator();
                gen.deleteOption(getString("appname"), getString("sigoption"), getUserInfo(), getMXTransaction());
                if (OslcUtils.getLogger().isDebugEnabled()) 
                    OslcUtils.getLogger().debug("Delete signature option " + getString("sigoption"));
            }
            if (!isNull("buttonid")) {
                OslcPresentataionGenerator gen = new OslcPresentataionGenerator(presentataion);

                if (gen.findButton(gen.getAppplicationsTab(getString("tabname"), getString("appname")),
                        getString("buttonid"), true)) {

                    if (OslcUtils.getLogger().isDebugEnabled()) 
                        OslcUtils.getLogger().debug("Remove button  "+getString("buttonid")+ " from an application "+getString("appname"));
                    return new String(XMLUtils.convertDocumentToBytes(gen.getPresentataionDocument()), "UTF-8");

                }
            }

            return null;

        } catch (MXException me) {
            getThisMboSet().getMXTransaction().rollback();
            throw me;
        } catch (Exception e) {
            getThisMboSet().getMXTransaction().rollback();
            throw new MXSystemException("system", "major", e);
        } finally {
            // The connection is released through the user's connection key, the same key used to
            // obtain it.
            if (con != null)
                getMboServer().freeDBConnection(getUserInfo().getConnectionKey());
        }
    }

    /**
     * Deletes this row first and then its menu rows; if deleting the menus fails, this row is
     * undeleted so that the row and its menus are never left half deleted.
     */
    public void delete(long accessModifier) throws MXException, RemoteException {

        super.delete(accessModifier);
        try {
            getMboSet("OSLCINTGRPAPPMENU").deleteAll(MboConstants.NOACCESSCHECK);
        } catch (MXException me) {
            super.undelete();
            throw me;
        } catch (RemoteException re) {
            super.undelete();
            throw re;
        }

    }

    /**
     * Restores the child menu rows that delete removed along with this row.
     */
    public void undelete() throws MXException, RemoteException {
        super.undelete();
        getMboSet("OSLCINTGRPAPPMENU").undeleteAll();
    }
}
