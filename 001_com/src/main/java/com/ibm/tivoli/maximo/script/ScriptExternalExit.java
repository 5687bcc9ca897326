/*
 * Lets an active automation script replace the inbound and outbound external-exit steps of an
 * integration interface, and uses the inherited behaviour when no script is cached under the
 * derived name or it is inactive. Both methods build the script name from the message type and
 * interface name. They fill a fresh context map with the interface fields, the payload and a
 * ScriptService, and run the script through the driver factory. They then read the payload, which
 * the script may have replaced, back out of the context. The map is cleared in a finally block, so
 * it holds nothing once the call returns.
 */
package com.ibm.tivoli.maximo.script;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import psdi.iface.mic.StructureData;
import psdi.iface.migexits.ExternalExit;
import psdi.util.MXException;

public class ScriptExternalExit extends ExternalExit {
    /**
     * Inbound direction: the incoming payload goes in as erData and irData starts null. A script
     * that sets irData supplies the converted structure. One that leaves it null passes erData
     * through, either unchanged or as the script replaced it.
     */
    public StructureData setDataIn(StructureData userExitData) throws MXException, RemoteException
    {
        // Example: messageType "Sync" and ifaceName "mxasset" give "SYNC.MXASSET.EXTEXIT.IN". Both
        // parts are upper-cased, so the lookup works whatever case they arrive in.
        String scriptName = messageType.toUpperCase()+"."+ifaceName.toUpperCase()+".EXTEXIT.IN";
        // A null ScriptInfo means no script is registered under this name. Both null and inactive
        // fall through to the superclass.
        if (ScriptCache.getInstance().getScriptInfo(scriptName) != null && ScriptCache.getInstance().getScriptInfo(scriptName).isActive())
        {
            Map<String,Object> context = new HashMap<String,Object>();
            try {
                context.put("erData", userExitData);
                context.put("irData", null);
                context.put("ifaceType", ifaceType);
                context.put("ifaceName", ifaceName);
                context.put("messageType", messageType);
                context.put("extSystem", extSystem);
                context.put("osName", mosName);
                context.put("userInfo", userInfo);
                context.put("interactive", userInfo.isInteractive());
                context.put("conn", conn);
                // Built with a null launch point and no Mbo, so its instance id becomes the script
                // name plus ".null", e.g. "SYNC.MXASSET.EXTEXIT.IN.null".
                ScriptService service = new ScriptService(scriptName,null,null);
                context.put("service", service);
                context.put("scriptName", scriptName);
                
                ScriptDriverFactory.getInstance().getScriptDriver(scriptName).runScript(scriptName,context);
                // irData wins when the script set it. Otherwise erData is returned, which is the
                // input unless the script replaced it.
                return (context.get("irData") == null ? (StructureData)context.get("erData") : (StructureData)context.get("irData"));
            } finally {
                context.clear();
            }
        }
        else
        {
            return super.setDataIn(userExitData);
        }
    }
    
    public StructureData setDataOut(StructureData userExitData)
        throws MXException, RemoteException
    {
        // Outbound direction mirrors setDataIn with the roles swapped: the payload goes in as
        // irData, and a non-null erData set by the script takes precedence in the result.
        String scriptName = messageType.toUpperCase()+"."+ifaceName.toUpperCase()+".EXTEXIT.OUT";
        if (ScriptCache.getInstance().getScriptInfo(scriptName) != null && ScriptCache.getInstance().getScriptInfo(scriptName).isActive())
        {
            Map<String,Object> context = new HashMap<String,Object>();
            try {
                context.put("erData", null);
                context.put("irData", userExitData);
                context.put("ifaceType", ifaceType);
                context.put("ifaceName", ifaceName);
                context.put("messageType", messageType);
                context.put("extSystem", extSystem);
                context.put("osName", mosName);
                context.put("userInfo", userInfo);
                context.put("interactive", userInfo.isInteractive());
                context.put("conn", conn);
                ScriptService service = new ScriptService(scriptName,null,null);
                context.put("service", service);
                context.put("scriptName", scriptName);

                ScriptDriverFactory.getInstance().getScriptDriver(scriptName).runScript(scriptName,context);
                return (context.get("erData") == null ? (StructureData)context.get("irData") : (StructureData)context.get("erData"));
            } finally {
                context.clear();
            }
        }
        else
        {
            return super.setDataOut(userExitData);
        }
    }
}
