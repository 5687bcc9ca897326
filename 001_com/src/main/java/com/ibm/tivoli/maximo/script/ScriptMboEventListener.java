/*
 * Connects one script launch point to the Mbo event system. Each instance carries a script name,
 * launch point name, object name and optional attribute name. Each callback builds a fresh context
 * map, runs the script through ScriptDriverFactory and clears the map in a finally block. Init
 * events either run the script directly against the Mbo or, when an attribute name is set, attach
 * an attribute-level listener that holds the script for later field events. The save callbacks
 * first look up the launch point in ScriptCache. They run the script only when the launch point is
 * flagged for that phase and the event is an add, update or delete of the configured object. A
 * RemoteException from a run is logged rather than propagated.
 */
package com.ibm.tivoli.maximo.script;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValueListener;
import psdi.mbo.NonPersistentMboSet;
import psdi.server.event.EventListener;
import psdi.server.event.EventMessage;
import psdi.server.event.InternalEventListener;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * Each instance is bound to one script and launch point pair. objectName is used to build the
 * expected event names, so it must match the object whose events reach this listener.
 */
public class ScriptMboEventListener implements EventListener, InternalEventListener {

    private String scriptName = null;
    private String launchPointName = null;
    private String objectName = null;
    /**
     * When non-null, init events attach an attribute listener for this field instead of running
     * the script directly.
     */
    private String attributeName = null;
    
    public ScriptMboEventListener(String scriptName, String launchPointName, String objectName, String attributeName) {
        this.scriptName = scriptName;
        this.objectName = objectName;
        this.attributeName = attributeName;
        this.launchPointName = launchPointName;
    }
    
    /**
     * Runs the script with onsetup set to true against the non-persistent set. It returns whatever
     * the script stored under "mbo", which starts as null. On a RemoteException the error is
     * logged and null is returned.
     */
    public MboRemote eventSetup(NonPersistentMboSet npmsr) throws MXException 
    {
        Map<String,Object> context = new HashMap<String,Object>();

        try {
        context.put("mboset", npmsr);
        context.put("mbo", null);
        context.put("scriptName", scriptName);
        context.put("launchPoint", launchPointName);
        context.put("onsetup", true);
        ScriptDriverFactory.getInstance().getScriptDriver(scriptName).runScript(scriptName,context);
            return (MboRemote) context.get("mbo");
         } catch (RemoteException re) {
            getLogger().error(re.getMessage(),re);
            
        } finally {
            context.clear();
        }
        return null;
    }

    /**
     * Unlike eventSetup, no "mbo" or "onsetup" key is put in the context; only the set and the two
     * names are passed.
     */
    public void eventExecute(NonPersistentMboSet npmsr) throws MXException 
    {
        Map<String,Object> context = new HashMap<String,Object>();
        try {
            context.put("mboset", npmsr);
            context.put("scriptName", scriptName);
            context.put("launchPoint", launchPointName);
            ScriptDriverFactory.getInstance().getScriptDriver(scriptName).runScript(scriptName,context);
        } catch (RemoteException re) {
            getLogger().error(re.getMessage(),re);
            
        } finally {
            context.clear();
        }
    }

    /**
     * Same as the set-only variant, but also passes the Mbo being worked on under "mbo".
     */
    public void eventExecute(NonPersistentMboSet npSet, MboRemote mboToWorkOn)
        throws MXException
    {
        Map<String,Object> context = new HashMap<String,Object>();
        try {
            context.put("mbo", mboToWorkOn);
            context.put("mboset", npSet);
            context.put("scriptName", scriptName);
            context.put("launchPoint", launchPointName);
            ScriptDriverFactory.getInstance().getScriptDriver(scriptName).runScript(scriptName,context);
        } catch (RemoteException re) {
            getLogger().error(re.getMessage(),re);
            
        } finally {
            context.clear();
        }
    }
    
    /**
     * Handles only the init and initzombie events of objectName and ignores all others. Example:
     * objectName "ASSET" matches "maximo.asset.init", because the comparison ignores case.
     */
    public void eventAction(EventMessage em) throws MXException
    {
        // Cast to the concrete Mbo, which supplies the getMboValue calls below.
        Mbo mbo = (Mbo) em.getEventObject();
        getLogger().debug(objectName+"ScriptMboEventListener eventAction called. for script "+scriptName+" launch point "+launchPointName);
        
        if ( em.getEventName().equalsIgnoreCase("maximo."+objectName+".init") ||
            em.getEventName().equalsIgnoreCase("maximo."+objectName+".initzombie"))
        {
            if (attributeName != null)
            {
                // The ScriptInfo result is dereferenced directly, so the script is expected to be
                // in the cache when the event fires. Only a missing launch point is treated as a
                // no-op.
                ScriptLaunchPointInfo launchPointInfo = ScriptCache.getInstance().getScriptInfo(scriptName).getLaunchPoint(launchPointName);
                if (launchPointInfo == null)
                    return;
                MboValueListener mvl = null;
                // MVA launch points get a value adapter and MTD ones a table-domain listener.
                // Either is then told which attribute phase the script serves.
                if (launchPointInfo.isMVA())
                {
                    mvl = new ScriptMboValueAdapter(mbo.getMboValue(attributeName));
                    setUpScriptForEventPoint(mvl, launchPointInfo, scriptName, launchPointName);
                }
                else if (launchPointInfo.isMTD())
                {
                    mvl = new ScriptMaxTableDomain(mbo.getMboValue(attributeName));
                    setUpScriptForEventPoint(mvl, launchPointInfo, scriptName, launchPointName);
                }
                // The listener is registered on this Mbo's value for the attribute, so it is tied
                // to this Mbo instance.
                mbo.getMboValue(attributeName).addMboValueListener(mvl);

            }
            else
            {
                // Without an attribute, the script runs at once for the initialising Mbo. onsetup
                // is false here, which separates this run from eventSetup.
                Map<String,Object> context = new HashMap<String,Object>();
                try {
                    context.put("mbo", mbo);
                    context.put("scriptName", scriptName);
                    context.put("launchPoint", launchPointName);
                    context.put("onsetup", false);
                    ScriptDriverFactory.getInstance().getScriptDriver(scriptName).runScript(scriptName,context);
                } catch (RemoteException re) {
                    getLogger().error(re.getMessage(),re);
                    
                } finally {
                    context.clear();
                }
            }
        }
    }
    
    /**
     * Checks the phases in the order action, validate, list, init value, init AR and registers the
     * script for the first that matches. If none match, the listener gets no script. Each branch
     * casts mvl to BaseAttributeLP.
     */
    private void setUpScriptForEventPoint(MboValueListener mvl, ScriptLaunchPointInfo launchPointInfo, String scriptName, String launchPointName)
    {
        if (launchPointInfo.isALPAction())
        {
            ((BaseAttributeLP)mvl).setActionScript(scriptName, launchPointName);
        }
        else if (launchPointInfo.isALPValidate())
        {
            ((BaseAttributeLP)mvl).setValidateScript(scriptName, launchPointName);
        }
        else if (launchPointInfo.isALPList())
        {
            ((BaseAttributeLP)mvl).setListScript(scriptName, launchPointName);
        }
        else if (launchPointInfo.isALPInit())
        {
            ((BaseAttributeLP)mvl).setInitValueScript(scriptName, launchPointName);
        }
        else if (launchPointInfo.isALPInitAR())
        {
            ((BaseAttributeLP)mvl).setInitARScript(scriptName, launchPointName);
        }
    }
    
    /**
     * Runs the script only for the appvalidate event of objectName. It returns true whenever it
     * completes normally; an MXException from the script propagates instead.
     */
    public boolean eventValidate(EventMessage em) throws MXException
    {
        getLogger().debug("ScriptMboEventListener eventValidate");
        MboRemote mbo = (MboRemote) em.getEventObject();
        getLogger().debug(objectName+"ScriptMboEventListener eventValidate called.");
        Map<String,Object> context = new HashMap<String,Object>();
        try {
        if (em.getEventName().equalsIgnoreCase("maximo."+objectName+".appvalidate"))
        {
            getLogger().info("ScriptMboEventListener Event "+em.getEventName()+" has been fired for script "+scriptName+" launch point "+launchPointName);
            context.put("mbo", mbo);
            context.put("scriptName", scriptName);
            context.put("launchPoint", launchPointName);
            ScriptDriverFactory.getInstance().getScriptDriver(scriptName).runScript(scriptName,context);
        }
        } catch (RemoteException e) {
            getLogger().error(e.getMessage(),e);
        } finally {
            context.clear();
        }
        return true;
    }

    /**
     * Post-commit phase: the launch point must be flagged isPostCommit, then the same
     * add/update/delete filter as the save phases applies.
     */
    public void postCommitEventAction(EventMessage em) throws MXException
    {
        getLogger().debug("ScriptMboEventListener postCommitEventAction");
        MboRemote mbo = (MboRemote) em.getEventObject();
        getLogger().debug(objectName+"ScriptMboEventListener preSaveEventAction called.");
        // We find the launch point we want.
        ScriptLaunchPointInfo launchPointInfo = ScriptCache.getInstance().getScriptInfo(scriptName).getLaunchPoint(launchPointName);
        // A missing launch point, or one not flagged for this phase, ends the call before any
        // context is built.
        if (launchPointInfo == null || !launchPointInfo.isPostCommit())
            return;
        Map<String,Object> context = new HashMap<String,Object>();
        try {
        if (em.getEventName().equalsIgnoreCase("maximo."+objectName+".add") ||
            em.getEventName().equalsIgnoreCase("maximo."+objectName+".update") ||
            em.getEventName().equalsIgnoreCase("maximo."+objectName+".delete"))
        {
            getLogger().info("ScriptMboEventListener Event "+em.getEventName()+" has been fired for script "+scriptName+" launch point "+launchPointName);
            context.put("mbo", mbo);
            context.put("scriptName", scriptName);
            context.put("launchPoint", launchPointName);
            ScriptDriverFactory.getInstance().getScriptDriver(scriptName).runScript(scriptName,context);
        }
        } catch (RemoteException e) {
            getLogger().error(e.getMessage(),e);
        } finally {
            context.clear();
        }

    }

    
    /**
     * Pre-save phase: runs the script for add, update or delete of objectName when the launch
     * point is flagged isPreSave. Any other event name passes through without running it.
     */
    public void preSaveEventAction(EventMessage em) throws MXException
    {
        getLogger().debug("ScriptMboEventListener preSaveEventAction");
        MboRemote mbo = (MboRemote) em.getEventObject();
        getLogger().debug(objectName+"ScriptMboEventListener preSaveEventAction called.");
        // We find the launch point we want.
        ScriptLaunchPointInfo launchPointInfo = ScriptCache.getInstance().getScriptInfo(scriptName).getLaunchPoint(launchPointName);
        if (launchPointInfo == null || !launchPointInfo.isPreSave())
            return;
        Map<String,Object> context = new HashMap<String,Object>();
        try {
        if (em.getEventName().equalsIgnoreCase("maximo."+objectName+".add") ||
            em.getEventName().equalsIgnoreCase("maximo."+objectName+".update") ||
            em.getEventName().equalsIgnoreCase("maximo."+objectName+".delete"))
        {
            getLogger().info("ScriptMboEventListener Event "+em.getEventName()+" has been fired for script "+scriptName+" launch point "+launchPointName);
            context.put("mbo", mbo);
            context.put("scriptName", scriptName);
            context.put("launchPoint", launchPointName);
            ScriptDriverFactory.getInstance().getScriptDriver(scriptName).runScript(scriptName,context);
        }
        } catch (RemoteException e) {
            getLogger().error(e.getMessage(),e);
        } finally {
            context.clear();
        }

    }

    
    /**
     * All listener messages go to the shared "maximo.script" logger, not the per-script logger
     * that ScriptService uses.
     */
    protected MXLogger getLogger()
    {
        return MXLoggerFactory.getLogger("maximo.script");
    }

    /**
     * No script runs in the internal pre-save phase; the call only logs.
     */
    public void preSaveInternalEventAction(EventMessage em)
        throws MXException
    {
        getLogger().debug("ScriptMboEventListener postSaveInternalEventAction");        
    }

    /**
     * Post-save phase arrives through the internal listener callback and uses the isPostSave flag,
     * with the same event-name filter as the other save phases.
     */
    public void postSaveInternalEventAction(EventMessage em)
        throws MXException
    {
        getLogger().debug("ScriptMboEventListener postSaveInternalEventAction");
        MboRemote mbo = (MboRemote) em.getEventObject();
        getLogger().debug(objectName+"ScriptMboEventListener preSaveEventAction called.");
        // We find the launch point we want.
        ScriptLaunchPointInfo launchPointInfo = ScriptCache.getInstance().getScriptInfo(scriptName).getLaunchPoint(launchPointName);
        if (launchPointInfo == null || !launchPointInfo.isPostSave())
            return;
        Map<String,Object> context = new HashMap<String,Object>();
        try {
        if (em.getEventName().equalsIgnoreCase("maximo."+objectName+".add") ||
            em.getEventName().equalsIgnoreCase("maximo."+objectName+".update") ||
            em.getEventName().equalsIgnoreCase("maximo."+objectName+".delete"))
        {
            getLogger().info("ScriptMboEventListener Event "+em.getEventName()+" has been fired for script "+scriptName+" launch point "+launchPointName);
            context.put("mbo", mbo);
            context.put("scriptName", scriptName);
            context.put("launchPoint", launchPointName);
            ScriptDriverFactory.getInstance().getScriptDriver(scriptName).runScript(scriptName,context);
        }
        } catch (RemoteException e) {
            getLogger().error(e.getMessage(),e);
        } finally {
            context.clear();
        }
        
    }
}
