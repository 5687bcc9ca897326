package com.ibm.tivoli.maximo.expression;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.RelationInfo;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.server.event.EventTopicTree;
import psdi.util.MXException;

/**
 * Keeps the event ids of each formula listener so they can be unregistered later. The map is keyed
 * by object name, then by attribute name, then by event topic name, and it holds the id returned
 * by the event topic tree.
 */
public class FormulaListenerManager {
	private Map<String,Map<String,Map<String,Integer>>> eventMap = new HashMap<String, Map<String,Map<String,Integer>>>();
	// Map to store the Attributes used in the Conditional formula and the TopicName-EventId for the listeners.
	private Map<String,Map<String,Map<String,Integer>>> driverEventMap = new HashMap<String, Map<String,Map<String,Integer>>>();
	
    public FormulaListenerManager() {

    }
    
    
    /**
     * Register the formula event listener for an attribute of an object,
     * followed by the listeners for the attributes that drive the formula.
     * 
     * @param objectName - the object owning the attribute
     * @param mboAttributeName - the attribute with the formula
     * @param attrFormulaInfo - the formula information of the attribute
     * @throws MXException
     * @throws RemoteException 
     */
    public void registerFormulaListener(String objectName, String mboAttributeName,AttrFormulaInfo attrFormulaInfo) throws MXException, RemoteException {
        // Each formula attribute gets its own listener. If the same attribute is registered again,
        // its previous id map is replaced, so the earlier ids can no longer be reached for
        // unregistering.
        EventTopicTree evt = MXServer.getEventTopicTree();
        Map<String,Map<String,Integer>> lpEventMap = eventMap.get(objectName);
        if (lpEventMap == null) {
            lpEventMap = new HashMap<String,Map<String,Integer>>();
            eventMap.put(objectName, lpEventMap);
        }
        
        MboSetInfo mboSetInfo = MXServer.getMXServer().getMaximoDD().getMboSetInfo(objectName);
    	MboValueInfo mbv = mboSetInfo.getAttribute(mboAttributeName);
        Map<String,Integer> lpEventIds = new HashMap<String,Integer>();

        // A persistent attribute listens for add and update on the owning object. A non-persistent
        // attribute only listens for init, because its value is never saved and has to be computed
        // whenever the object is loaded.
        FormulaMboEventListener listener = new FormulaMboEventListener(objectName, mboAttributeName, mbv.isPersistent());
        //Now we will register an event listener for any add or update of the MBO
        if(mbv.isPersistent()){
            // Topic names are lowercase. For example, object ASSET gives maximo.asset.add.
            String eventName = "maximo." + objectName.toLowerCase() + ".add";
            int eventId = evt.register(eventName, listener, true);
            lpEventIds.put(eventName, eventId);
            eventName = "maximo." + objectName.toLowerCase() + ".update";
            eventId = evt.register(eventName, listener, true);
            lpEventIds.put(eventName, eventId);
        }else{
            //If the fields are non-persistent we add only 'init'. 
            String eventName = "maximo." + objectName.toLowerCase() + ".init";
            int eventId = evt.register(eventName, listener, true);
            lpEventIds.put(eventName, eventId);
        }
        
        // This is always true, because either branch above registers at least one event.
        if (lpEventIds.size() > 0) {
            lpEventMap.put(mboAttributeName, lpEventIds);
        }
        
        // The listeners for the driver attributes are registered last. Async formulas still keep
        // the listener registered above.
        registerFormulaDriverListener(objectName, mboAttributeName, attrFormulaInfo);
    }
    
    
    /**
     * Registers init listeners for every attribute referenced by the main formula or any
     * conditional formula, so that changes can be traced back to the formula attribute. Async
     * formulas get none.
     */
    public void registerFormulaDriverListener(String objectName, String attributeName,
    		AttrFormulaInfo afi) throws RemoteException, MXException {
    	UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
    	// The system user's session is marked local before it is used to open the set that parses
    	// the formulas.
    	userInfo.setLocalSession(true);
    	
    	//Async formulas get no driver listeners.
    	if(afi.isAsync()){
    		return;
    	}
    	
    	String formula = afi.getFormula();
    	Set <String> set = new HashSet<String>();		
 	    MboSetRemote msr = MXServer.getMXServer().getMboSet(objectName, userInfo);
        try {
            // The zombie object gives the parser an expression context for the object type without
            // needing an actual record.
            MboRemote mr = msr.getZombie();

            if(formula != null){
            	Expression expression = new Expression(formula,new ExpressionContext<>(mr));
            	set.addAll(expression.findAttributesInExpression());
            	}
 
 			List<AttrFormulaCondInfo> list = afi.getCondFormulaInfos();
 			if(list != null){
 				for(AttrFormulaCondInfo info : list){
 					formula = info.getFormula();
 					if(formula != null){
 		            	Expression expression = new Expression(formula,new ExpressionContext<>(mr));
 		            	set.addAll(expression.findAttributesInExpression());
 					}
 				}
 			}
 		}
        finally {
           if (msr != null) {
               msr.close();
          }
       }         
        
        EventTopicTree evt = MXServer.getEventTopicTree();
 		// The set removes duplicates, so each distinct attribute reference is registered only once
 		// per formula attribute.
 		// The drivers on one object share one listener, registered once.
 		Map<String,FormulaDriverMboEventListener> driverListeners = new HashMap<String,FormulaDriverMboEventListener>();
 		for(String attr : set){
 			 FormulaDriverMboEventListener driverMboEventListener = null;
 			 // A dotted name is a relationship path whose last token is the attribute. For
 			 // example, "ASSET.LOCATION.DESCRIPTION" follows ASSET and then LOCATION, and listens
 			 // on DESCRIPTION in the destination object.
 			 if(attr.indexOf('.') > 0) {
				String attrTokens[] = attr.split("\\.");
				String driverAttrName = attrTokens[attrTokens.length-1];
				// References that start with a context key prefix are not relationship paths, so
				// they get no listener.
				if(attrTokens.length > 1 && ExpressionContext.isKeyPrefix(attrTokens[0])) {
					continue;
				}
				String driverObject = objectName;
				String[] relPath = new  String[attrTokens.length-1];
 				// Follow the relationship path to find the object holding the driver attribute
 				for(int i = 0; i < attrTokens.length-1; i++){
 					MboSetInfo msi = MXServer.getMXServer().getMaximoDD().getMboSetInfo(driverObject);
 					RelationInfo relInfo = msi.getRelationInfo(attrTokens[i]);
 					relPath[i] = attrTokens[i];
 					driverObject = relInfo.getDest();
 				}

 		        Map<String,Map<String,Integer>> lpEventMap = driverEventMap.get(driverObject);
 		        if (lpEventMap == null) {
 		            lpEventMap = new HashMap<String,Map<String,Integer>>();
 		            driverEventMap.put(driverObject, lpEventMap);
 		        }
 		     
 		        // The ids are grouped by driver object, then by formula attribute, so that several
 		        // drivers on the same object for one formula share a single id map.
 		        Map<String,Integer> lpEventIds = lpEventMap.get(attributeName);
 		        if (lpEventIds == null) {
 		        	lpEventIds = new HashMap<String,Integer>();
 		        	lpEventMap.put(attributeName, lpEventIds);
 		        }
 		        
 	            String eventName = "maximo." + driverObject.toLowerCase() + ".init";
 	            driverMboEventListener = driverListeners.get(driverObject);
 	            if (driverMboEventListener == null) {
 	            	driverMboEventListener = new FormulaDriverMboEventListener(driverObject);
 	            	driverListeners.put(driverObject, driverMboEventListener);
 	            	int eventId = evt.register(eventName, driverMboEventListener, true);
 	            	lpEventIds.put(eventName, eventId);
 	            }
 				driverMboEventListener.addDriverFacets(driverAttrName, objectName, attributeName,relPath);   
 			}else{
 				// A plain attribute name is a driver on the formula's own object, so no
 				// relationship path is needed.
 				
 		        Map<String,Map<String,Integer>> lpEventMap = driverEventMap.get(objectName);
 		        if (lpEventMap == null) {
 		            lpEventMap = new HashMap<String,Map<String,Integer>>();
 		            driverEventMap.put(objectName, lpEventMap);
 		        }
 		     
 		        Map<String,Integer> lpEventIds = lpEventMap.get(attributeName);
 		        if (lpEventIds == null) {
 		        	lpEventIds = new HashMap<String,Integer>();
 		        	lpEventMap.put(attributeName, lpEventIds);
 		        }
 		        
 	            String eventName = "maximo." + objectName.toLowerCase() + ".init";
 	            driverMboEventListener = driverListeners.get(objectName);
 	            if (driverMboEventListener == null) {
 	            	driverMboEventListener = new FormulaDriverMboEventListener(objectName);
 	            	driverListeners.put(objectName, driverMboEventListener);
 	            	int eventId = evt.register(eventName, driverMboEventListener, true);
 	            	lpEventIds.put(eventName, eventId);
 	            }
 				driverMboEventListener.addDriverFacets(attr, objectName, attributeName,null);     			 				
 			}
 		}    	    	
    	
    }
        
    
    /**
     * Remove all the listener. 
     * @throws MXException
     */
    public void unregisterAllListeners() throws MXException {
        // Every key is unregistered before the maps are cleared. Removing entries during the
        // iteration would break the key-set iterator, so removal is turned off here.
        Set<String> scriptSet = eventMap.keySet();
        for(String scriptName : scriptSet) {
            unregisterListeners(scriptName, false);
        }
        eventMap.clear();
        
        scriptSet = driverEventMap.keySet();
        for(String scriptName : scriptSet) {
            unregisterListeners(scriptName,driverEventMap, false);
        }
        driverEventMap.clear();

    }
    
    /**
     * Remove all the listeners registered under a particular key.
     * 
     * The remove flag will cause the mappings to be cleared from the map.
     * 
     * @param scriptName - the key of the listeners
     * @throws MXException
     */
    public void unregisterListeners(String scriptName, boolean remove) throws MXException {
        unregisterListeners(scriptName, eventMap, remove);
    }

    /**
     * Remove all the listeners registered under a particular key of a map.
     * 
     * The remove flag will cause the mappings to be cleared from the map.
     * 
     * @param scriptName - the key of the listeners
     * @param eventMap - the map with the registered event listeners
     * @param remove - the flag to indicate if the listeners should be cleaned out
     * @throws MXException
     */
    public void unregisterListeners(String scriptName, Map<String, Map<String, Map<String, Integer>>> eventMap, boolean remove) throws MXException {
        // When remove is true, the entry is taken out of the map. Otherwise it stays, and the ids
        // remain in the map after they have been unregistered.
        Map<String,Map<String,Integer>> objListenMap = remove ? eventMap.remove(scriptName) : eventMap.get(scriptName);
        if (objListenMap == null) {
            return; // no listeners registered for the key
        }
        Iterator<String> itr = objListenMap.keySet().iterator();
        while(itr.hasNext()) {
            String lpName = itr.next();
            Map<String,Integer> listEvtIds = objListenMap.get(lpName);
            unregisterListener(listEvtIds);
        }
    }

    private void unregisterListener(Map<String,Integer> listEvtIds) throws MXException {
        EventTopicTree evt = MXServer.getEventTopicTree();
        Set<Map.Entry<String,Integer>> entrySet = listEvtIds.entrySet();
        for(Map.Entry<String,Integer> entry : entrySet) {
            evt.unregister(entry.getKey(), entry.getValue(), true);
        }
    }
}
