/*
 * Gives scripts a helper object, such as the one ScriptExternalExit places in the context under
 * "service". It covers logging, application errors and yes/no/cancel prompts, HTTP and router
 * endpoint calls, integration and workflow calls, and running other scripts. State is fixed at
 * construction: script name, launch point, optional Mbo, a per-script logger and the cached
 * ScriptInfo. It also holds an instance id that links a thrown yes/no/cancel exception to the
 * later read of the user's answer. Methods that act on a record use the stored Mbo, so they need a
 * service built with one. Web client access goes through reflection on the current UI context.
 */
package com.ibm.tivoli.maximo.script;

import com.ibm.ism.script.autoscript.AutoScriptTestContext;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import psdi.common.context.UIContext;
import psdi.iface.mic.MicService;
import psdi.iface.mic.MicUtil;
import psdi.iface.router.HTTPHandler;
import psdi.iface.router.Router;
import psdi.iface.router.RouterHandler;
import psdi.mbo.Mbo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;
import psdi.workflow.WorkFlowService;

public class ScriptService {
    protected String scriptName;
    protected String launchPointName;
    protected Mbo mbo = null;
    protected MXLogger logger;
    protected ScriptInfo scriptInfo;
    /**
     * Set to scriptName + "." + launchPointName. A null launch point gives a "null" suffix, e.g.
     * "MYSCRIPT.null".
     */
    protected String instanceId = null;
    
    /**
     * Values to compare against yncuserinput results. YNC_NULL (-1) is also what it returns after
     * a RemoteException.
     */
    public static final int YNC_NULL = -1;
    public static final int YNC_YES = 8;
    public static final int YNC_NO = 16;
    public static final int YNC_OK = 2;
    public static final int YNC_CANCEL = 4;
    
    
    public ScriptService(String scriptName, String launchPointName, Mbo mbo)
    {
        this.mbo = mbo;
        this.scriptName = scriptName;
        this.launchPointName = launchPointName;
        this.instanceId = scriptName+"."+launchPointName;
        // Null if the script is not cached. log() dereferences it outside test runs.
        this.scriptInfo = ScriptCache.getInstance().getScriptInfo(scriptName);
        // Example: script "MYSCRIPT" logs to "maximo.script.MYSCRIPT", so each script's output has
        // its own logger name.
        this.logger = MXLoggerFactory.getLogger("maximo.script."+scriptName);
    }
    
    public String getScriptName()
    {
        return scriptName;
    }
    
    public Mbo getMbo()
    {
        return mbo;
    }
    
    public String getMboName()
    {
        return mbo == null ? null : mbo.getName();
    }
    
    /**
     * Returns the current UI context's web client session as a plain Object, or null when there is
     * no current UI context.
     */
    public Object webclientsession()
    {
        UIContext uiContext = null;
        if ((uiContext = UIContext.getCurrentContext()) != null)
        {
            return uiContext.getWebClientSession();
        }
        return null;
    }
    
    /**
     * Pops the current page of the current application by reflection: session, then current app,
     * then current page, then popPage. Any failure is logged and swallowed. Without a UI context
     * nothing happens.
     */
    public void closeDialog()
    {
        try {
            UIContext uiContext = null;
            if ((uiContext = UIContext.getCurrentContext()) != null)
            {
                Object wcs = uiContext.getWebClientSession();
                Method m = wcs.getClass().getMethod("getCurrentApp", new Class[0]);
                Object app = m.invoke(wcs, new Object[] {});
                Method getCurrPage = app.getClass().getMethod("getCurrentPage", new Class[0]);
                Object currPage = getCurrPage.invoke(app,new Object[]{});
                // getMethod needs the exact declared parameter type, so popPage is looked up with
                // the PageInstance class found by walking up from the page's runtime class.
                Method getCurrentApp = app.getClass().getMethod("popPage", new Class[] {getPageInstanceClass(currPage.getClass())});
                getCurrentApp.invoke(app, new Object[] { currPage });
            }
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
        }
    }
    
    /**
     * Climbs superclasses recursively until it reaches the class named
     * psdi.webclient.system.controller.PageInstance. If no ancestor has that name, the walk
     * reaches null and the resulting exception is caught by closeDialog.
     */
    private Class getPageInstanceClass(Class c)
    {
        if (c.getName().equals("psdi.webclient.system.controller.PageInstance"))
            return c;
        else
            return getPageInstanceClass(c.getSuperclass());
    }
    
    /**
     * Response bytes are decoded with the platform default charset, whereas httppost decodes as
     * UTF-8.
     */
    public String httpget(String url) throws MXException {
        return new String(httpgetasbytes(url, null, null));
    }

    public String httppost(String url, String data) throws MXException {
        return httppost(url, null, null, data);
    }
    
    public String httpget(String url, String user, String pass) throws MXException {
        return new String(httpgetasbytes(url, user, pass));
    }

    /**
     * Encodes the body as UTF-8 and decodes the reply as UTF-8. An UnsupportedEncodingException is
     * wrapped as script/posterror.
     */
    public String httppost(String url, String user, String pass, String data) throws MXException {
        try {
            return new String(httppostasbytes(url, user, pass, data.getBytes("utf-8")), "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new MXApplicationException("script","posterror",e);
        }
    }
    
    /**
     * Credentials go into the handler metadata only when user is non-null, so pass is ignored
     * without a user.
     */
    public byte[] httppostasbytes(String url, String user, String pass, byte[] data) throws MXException {
        HTTPHandler handler = new HTTPHandler();
        Map metaData = new HashMap();
        metaData.put("URL", url);
        metaData.put("HTTPMETHOD", "POST");
        if (user != null) {
            metaData.put("USERNAME",user);
            metaData.put("PASSWORD",pass);
        }
        return handler.invoke(metaData, data);
    }

    public byte[] httpgetasbytes(String url, String user, String pass) throws MXException {
        HTTPHandler handler = new HTTPHandler();
        Map metaData = new HashMap();
        metaData.put("URL", url);
        metaData.put("HTTPMETHOD", "GET");
        if (user != null) {
            metaData.put("USERNAME",user);
            metaData.put("PASSWORD",pass);
        }
        // A GET sends no body, so the data argument is null.
        return handler.invoke(metaData, null);
    }
    
    /**
     * Resolves a configured router endpoint by name and sends the string body as UTF-8. A null
     * reply is returned as null rather than as an empty string.
     */
    public String invokeEndpoint(String endPointName, Map<String,String> metaData, String data) throws MXException
    {
        RouterHandler rh = Router.getHandler(endPointName);
        try {
            byte[] dataFromEp = rh.invoke(metaData, data.getBytes("utf-8"));
            if (dataFromEp == null) {
                return null;
            } else {
                return new String(dataFromEp, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            throw new MXApplicationException("script","endpointerror",e);
        }
    }
    
    /**
     * Byte-array variant with no encoding step; the endpoint's reply is returned as is.
     */
    public byte[] invokeEndpoint(String endPointName, Map<String,String> metaData, byte[] data) throws MXException
    {
        RouterHandler rh = Router.getHandler(endPointName);
        return rh.invoke(metaData, data);
    }
    
    /**
     * During a script test run the message goes to the test context instead of the logger.
     * Otherwise the script's debug flag chooses debug or info level.
     */
    public void log(String logMsg)
    {
        if (AutoScriptTestContext.getCurrentContext() != null)
        {
            AutoScriptTestContext.getCurrentContext().setLog(logMsg);
        }
        else
        {
            if (scriptInfo.isLogLevelDebug())
                logger.debug(logMsg);
            else
                logger.info(logMsg);
        }
    }
    
    public void log_debug(String logMsg)
    {
        logger.debug(logMsg);
    }

    public void log_debug(String logMsg, Throwable t)
    {
        logger.debug(logMsg,t);
    }

    public void log_info(String logMsg)
    {
        logger.info(logMsg);
    }

    public void log_info(String logMsg, Throwable t)
    {
        logger.info(logMsg,t);
    }

    public void log_warn(String logMsg)
    {
        logger.warn(logMsg);
    }

    public void log_warn(String logMsg, Throwable t)
    {
        logger.warn(logMsg,t);
    }

    public void log_error(String logMsg)
    {
        logger.warn(logMsg);
    }

    public void log_error(String logMsg, Throwable t)
    {
        logger.error(logMsg,t);
    }

    public void log_fatal(String logMsg)
    {
        logger.warn(logMsg);
    }

    public void log_fatal(String logMsg, Throwable t)
    {
        logger.fatal(logMsg,t);
    }
    
    /**
     * Runs the named web service interaction against the stored Mbo through the MIC service.
     */
    public void wsinteraction(String interactionName) throws RemoteException, MXException
    {
        MicService srv = (MicService) MXServer.getMXServer().lookup("MIC");
        srv.wsinteraction(interactionName,mbo);
    }

    /**
     * Works like log, but writes at error level outside a test run.
     */
    public void logError(String logMsg)
    {
        if (AutoScriptTestContext.getCurrentContext() != null)
        {
            AutoScriptTestContext.getCurrentContext().setLog(logMsg);
        }
        else
        {
            logger.error(logMsg);
        }
    }

    /**
     * Always throws. The instance id tags the exception so a later yncuserinput on a service with
     * the same id can read the answer.
     */
    public void yncerror(String grp, String key, String[] params)
            throws MXException {
        throw new MXApplicationYesNoCancelException(instanceId, grp, key, params);
    }

    public void yncerror(String grp, String key)
            throws MXException 
    {
        throw new MXApplicationYesNoCancelException(instanceId, grp, key);
    }

    /**
     * Throws the iface SKIP_TRANSACTION application error.
     */
    public void raiseSkipTransaction() throws MXException 
    {
        throw new MXApplicationException("iface","SKIP_TRANSACTION");
    }

    /**
     * Reads the answer recorded for this instance id, passing the Mbo's user info when there is an
     * Mbo and null otherwise. A RemoteException prints its stack trace and returns -1, the same
     * value as YNC_NULL.
     */
    public int yncuserinput() {
        try {
            return MXApplicationYesNoCancelException.getUserInput(instanceId, MXServer.getMXServer(), mbo != null ? mbo.getUserInfo() : null);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }
    
    public String getProperty(String propName)
    {
        return MicUtil.getProperty(propName);
    }
    
    public MXLogger getLogger(String loggerName)
    {
        return MXLoggerFactory.getLogger(loggerName);
    }
    
    
    public void error(String grp, String key, String[] params)
            throws MXException {
        throw new MXApplicationException(grp, key, params);
    }

    /**
     * Adds a warning to the stored Mbo's set. The constructor without parameters is used when
     * warnparams is null or empty. This needs a non-null Mbo.
     */
    public void setWarning(String warnGrpVal, String warnKeyVal, String[] warnparams) {
        try {
            if(warnparams ==null || warnparams.length == 0) {
                mbo.getThisMboSet().addWarning(new MXApplicationException(warnGrpVal, warnKeyVal));
            } else {
                mbo.getThisMboSet().addWarning(new MXApplicationException(warnGrpVal, warnKeyVal, warnparams));
            }
        } catch (RemoteException re) {
            logger.error(re.getMessage(),re);
        }
    }

    public void error(String grp, String key)
            throws MXException {
        throw new MXApplicationException(grp, key);
    }

    public void invokeChannel(String channelName) throws MXException,
            RemoteException {
        MicService srv = (MicService) MXServer.getMXServer().lookup("MIC");
        srv.invokeChannel(channelName,mbo);
    }

    /**
     * Starts the named workflow, upper-cased, on the stored Mbo.
     */
    public void invokeWorkflow(String wfName) throws MXException,
            RemoteException {
        WorkFlowService wfs = (WorkFlowService) MXServer.getMXServer().lookup("WORKFLOW");
        
        try
        {					
            wfs.initiateWorkflow(wfName.toUpperCase(), mbo);			
        }
        catch (Exception e)
        {
            // Undo pending changes when the workflow cannot be started
            mbo.getThisMboSet().rollback();
            // After the rollback and the log entry, MXException and RemoteException are rethrown
            // as they are. Any other exception is wrapped in a RuntimeException.
            logger.error(e.getMessage(), e);
            if (e instanceof MXException)
                throw (MXException) e;
            if (e instanceof RemoteException)
                throw (RemoteException) e;
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Runs another script with a context supplied by the caller, which the script can change in
     * place. The name is used as given, unlike in the function-call variant.
     */
    public void invokeScript(String aScriptName, Map<String,Object> context) throws MXException, RemoteException
    {
        ScriptInfo scriptInfo = ScriptCache.getInstance().getScriptInfo(aScriptName);
        if (scriptInfo == null) {
            String[] params = new String[] { aScriptName };
            throw new MXApplicationException("script", "nosuchscript", params);
        }
        ScriptDriverFactory.getInstance().getScriptDriver(aScriptName).runScript(aScriptName,context);
    }

    public Object invokeScript(String aScriptName, String functionName, Object[] args) throws MXException, RemoteException
    {
    	// Upper-cased before lookup, e.g. "myscript" finds "MYSCRIPT".
    	aScriptName = aScriptName.toUpperCase();
        ScriptInfo scriptInfo = ScriptCache.getInstance().getScriptInfo(aScriptName);
        if (scriptInfo == null) {
            String[] params = new String[] { aScriptName };
            throw new MXApplicationException("script", "nosuchscript", params);
        }
        Map<String,Object> context = new HashMap<String,Object>();
        context.put("invokeFunction",functionName);
        context.put("invokeArgs",args);
        ScriptDriverFactory.getInstance().getScriptDriver(aScriptName).runScript(aScriptName,context);
        // The result is read from "invokeResponse" and is null if the script left that key unset.
        return context.get("invokeResponse");
    }

    /**
     * Runs a script with only the stored Mbo in a new context and returns the whole map. The
     * caller can read any variables the script put in it, and the map is not cleared here.
     */
    public Map<String,Object> invokeScript(
        String aScriptName)
        throws MXException, RemoteException 
    {
        ScriptInfo scriptInfo = ScriptCache.getInstance().getScriptInfo(aScriptName);
        if (scriptInfo == null) {
            String[] params = new String[] { aScriptName };
            throw new MXApplicationException("script", "nosuchscript", params);
        }
        Map<String,Object> context = new HashMap<String,Object>();
        context.put("mbo", mbo);
        ScriptDriverFactory.getInstance().getScriptDriver(aScriptName).runScript(aScriptName,context);
        return context;
    }

}
