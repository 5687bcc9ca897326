/*
 * Backs an import/export dialog that moves records between an application's record set and an
 * uploaded or downloaded file through an interface-load record, the bean's own current record.
 * initialize works out which application and record set the dialog targets and passes them to that
 * record before the standard set-up runs. export writes the chosen records to a file and opens a
 * download link to it. importdata or loadData hand an uploaded file to loadImport, which runs the
 * import and reports counts or errors. showPreview then either shows preview results or refreshes
 * the application. The ispreview flag, set during loadImport, decides how importdata and
 * showPreview end the dialog.
 */
package com.ibm.tivoli.maximo.skd.beans;

import com.ibm.tivoli.maximo.log.LogInfo;
import com.ibm.tivoli.maximo.log.MaxLoggerContext;
import com.ibm.tivoli.maximo.log.ThreadLoggerCache;
import com.ibm.tivoli.maximo.oslc.OslcUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.rmi.RemoteException;

import javax.servlet.http.HttpServletRequest;

import psdi.iface.app.common.MaxIfaceLoadRemote;
import psdi.iface.app.common.MaxIfaceLoadSetRemote;
import psdi.iface.mic.MicUtil;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.logging.MXLogger;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.MPFormData;
import psdi.webclient.system.controller.UploadFile;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

/**
 * Dialog bean whose record set is cast to the interface-load set and record types, so its current
 * record carries the import settings (filename, filetype, delimiter, textqualifier, maxcount,
 * ispreview, warningmsg) that loadImport reads and writes.
 */
public class ImportSchedulingAlternateResourcesBean extends DataBean
{
    /**
     * Shared integration logger; the single-letter info lines in loadImport only mark which
     * reporting branch an import took.
     */
    private static final MXLogger integrationLogger = MicUtil.INTEGRATIONLOGGER;
    /**
     * Copied from the current record's ispreview attribute inside loadImport and kept on the bean,
     * so importdata and showPreview, which run after it, see the value of the latest import.
     */
    boolean ispreview = false;
    
    /**
     * Picks the data set the dialog works on and registers it with setImportExport before
     * super.initialize, so the load set knows the page, application, object name, whether a list
     * or a single record is targeted, and the record count before its records are created.
     */
    protected void initialize()
    throws MXException, RemoteException
    {       
    	String appName = null;
        // On the list tab the target is either the search results bean or, with no results bean,
        // the application bean one level up.
        if(app.onListTab())
        {
            //this is a search
            if(app.getResultsBean() != null)
            {
                DataBean resultsBean = app.getResultsBean();
                // An empty result set is rejected only on the IFEXPORT page; on an import page an
                // empty list is still registered with a count of zero.
                if(resultsBean.isEmpty() && clientSession.getCurrentPageId().equalsIgnoreCase("IFEXPORT"))
                    throw new MXApplicationException("iface", "nothing_to_export");
                // Falls back to the upper-cased application id when the set reports no application
                // name, so setImportExport always receives a non-empty name on this path.
                appName = resultsBean.getMboSet().getApp();
                if(appName == null || appName.equals(""))
                    appName = app.getId().toUpperCase();
                ((MaxIfaceLoadSetRemote)getMboSet()).setImportExport( clientSession.getCurrentPageId(), appName, 
                        resultsBean.getMboSet().getName(), true, resultsBean.getMboSet().count());
            }
            else //this is list all listtabs click
            {
            	// With neither a results bean nor an application bean, nothing is registered and
            	// the dialog initializes without a target.
            	DataBean appBean = app.getAppBean();
                //have to go back one level to actual application bean
                if(appBean != null)
                {
                    MboSetRemote appSet  = appBean.getMboSet();
                    appName = appSet.getApp();
                    if(appName == null || appName.equals(""))
                        appName = app.getId().toUpperCase();
                    // This check cannot fail after the fallback just above it, so registration
                    // happens whenever an application bean exists.
                    if(appName!=null && !appName.equals(""))
                        ((MaxIfaceLoadSetRemote)getMboSet()).setImportExport( clientSession.getCurrentPageId(), appName, 
                                appSet.getName(), true, appSet.count());
                }
            }
        }
        else // select action result 
            if(app.getResultsBean() != null)
            {
                // Outside the list tab, a results bean from a select-action takes the same path as
                // a list-tab search: the whole result set is the target and the list flag is true.
                DataBean resultsBean = app.getResultsBean();
                if(resultsBean.isEmpty() && clientSession.getCurrentPageId().equalsIgnoreCase("IFEXPORT"))
                    throw new MXApplicationException("iface", "nothing_to_export");
                appName = resultsBean.getMboSet().getApp();
                if(appName == null || appName.equals(""))
                    appName = app.getId().toUpperCase();
                ((MaxIfaceLoadSetRemote)getMboSet()).setImportExport( clientSession.getCurrentPageId(), appName, 
                        resultsBean.getMboSet().getName(), true, resultsBean.getMboSet().count());
            }
            else //import export case
            {
                //I am on an app detail page
                MboRemote mbo = creatingEvent.getSourceControlInstance().getDataBean().getMbo();
                // On a detail page the target is the record behind the control that opened the
                // dialog; with no such record export fails with nothing_to_export and import with
                // no_import_target.
                if(mbo == null && clientSession.getCurrentPageId().equalsIgnoreCase("IFEXPORT"))
                    throw new MXApplicationException("iface", "nothing_to_export");
                // The application name comes from the application bean's set even though the
                // registered object name and count come from the source record and its own set,
                // with the list flag false.
                appName =  app.getAppBean().getMboSet().getApp();
                if(appName == null || appName.equals(""))
                    appName = app.getId().toUpperCase();
                // Checked after the application name is resolved but before the record is
                // dereferenced, so an import with no target record stops here with a message.
                if(mbo == null && clientSession.getCurrentPageId().equalsIgnoreCase("IFIMPORT"))
                    throw new MXApplicationException("iface", "no_import_target");
                ((MaxIfaceLoadSetRemote)getMboSet()).setImportExport(clientSession.getCurrentPageId(), appName, 
                        mbo.getName(),false, mbo.getThisMboSet().count());
            }

        // Must run last: the base initialization loads the bean's records after the load set has
        // been told its import/export target.
        super.initialize();
    }

    /**
     * Chooses the export source with the same branches as initialize, exports it through the
     * current load record, then opens the produced file for download and closes the dialog.
     * Returns 1.
     */
    public int export()
    throws MXException, RemoteException
    {
        String fileName = null;
        String appName = null;
        // Unlike initialize, no upper-cased application-id fallback is applied here; the list-all
        // branch exports only when the set reports a non-empty application name, otherwise
        // fileName stays null.
        if(app.onListTab())
        {
            //this is a search
            if(app.getResultsBean() != null)
            {
                DataBean resultsBean = app.getResultsBean();
                appName = resultsBean.getMboSet().getApp();
                fileName = ((MaxIfaceLoadRemote)getMbo()).exportData(resultsBean.getMboSet(), appName);
            }
            else //this is list all listtabs click
            {
            	DataBean appBean = app.getAppBean();
                //have to go back one level to actual application bean
                if(appBean != null)
                {
                    MboSetRemote appSet  = appBean.getMboSet();
                    appName = appSet.getApp();
                    if(appName!=null && !appName.equals(""))
                        fileName = ((MaxIfaceLoadRemote)getMbo()).exportData(appSet, appName);
                }
            }
        }
        else // select action result 
            if(app.getResultsBean() != null)
            {
                DataBean resultsBean = app.getResultsBean();
                appName = resultsBean.getMboSet().getApp();
                fileName = ((MaxIfaceLoadRemote)getMbo()).exportData(resultsBean.getMboSet(), appName);
            }
            else //export case
            {
                //I am on an app detail page
                MboRemote mbo = creatingEvent.getSourceControlInstance().getDataBean().getMbo();
                appName =  app.getAppBean().getMboSet().getApp();
                fileName = ((MaxIfaceLoadRemote)getMbo()).exportData(mbo, appName);
            }
        // The lower-cased file type selects the download folder; for example a type of XML with
        // file name a.xml gives /intdownload/appexport/xmlfiles/a.xml followed by the session
        // parameter.
        String type = getMbo().getString("filetype").toLowerCase();
        String path = "appexport";
        // The UI session parameter is appended so the download request is tied to the current web
        // session.
        String url = WebClientRuntime.getMaximoRequestContextURL(app.getWebClientSession().getRequest()) + "/intdownload/" + path + "/" + type + "files/" + fileName + "?" + app.getWebClientSession().getUISessionUrlParameter();
        // The download is opened before the dialog is closed, so the URL is built while the
        // dialog's record and session are still current.
        clientSession.getCurrentApp().openURL(url, true);
        WebClientRuntime.sendEvent( new WebClientEvent("dialogclose", app.getCurrentPageId(), null, clientSession));
        return 1;
    }
    
    /**
     * Entry point for the import button, run as a long operation: the uploaded file stored in the
     * application under importfile is imported inside runLongOp, and once the long operation
     * reports completion the dialog ends through showPreview. Returns 1 while nothing is uploaded
     * or the operation is still running.
     */
    public int importdata()
    throws MXException, RemoteException
    {
    	if (integrationLogger.isInfoEnabled())
    	{
    		integrationLogger.info( "==>> ImportBean:importdata() Entered.." );
    	}
    	
    	// A null file means no upload was stored yet, and the method simply logs and returns 1
    	// without starting a long operation.
    	UploadFile file = (UploadFile)app.get("importfile");
    	
    	if (file != null)
    	{
            // Only logs that no long operation has started yet; runLongOp below is what starts or
            // continues it.
            if (!clientSession.hasLongOpStarted())
            {
            	if (integrationLogger.isInfoEnabled())
            	{
            		integrationLogger.info( "==>> ImportBean:importdata() NO LongOp.." );
            	}
            }
            // runLongOp is given this bean and this method's own name, so the framework can call
            // importdata again; loadImport runs only on the call for which runLongOp returns true.
            if(clientSession.runLongOp(this, "importdata"))
            {
            	if (integrationLogger.isInfoEnabled())
            	{
            		integrationLogger.info( "==>> ImportBean:importdata() running LongOp.." );
            	}            	
            	loadImport(file);
            }
	        // Completion is checked separately from runLongOp, so the dialog is closed and
	        // showPreview called on the call that sees the finished operation.
	        if(clientSession.hasLongOpCompleted()) {
	            // A preview keeps the dialog open here because showPreview sends its own
	            // preview-results and close events.
	            if(!ispreview)
	                WebClientRuntime.sendEvent( new WebClientEvent("dialogclose", app.getCurrentPageId(), null, clientSession));
	            return showPreview();
	        }
    	}
    	
    	if (integrationLogger.isInfoEnabled())
    	{
    		integrationLogger.info( "==>> ImportBean:importdata() Exit.." );
    	}
        // Reached while the long operation is still running or when no file was uploaded.
        return 1;
    }
    
    /**
     * Import path for a direct multipart upload: builds an UploadFile from the posted form data,
     * imports it at once without a long operation, and then ends through showPreview.
     */
    public int loadData()
    throws MXException
    { 
    	
    	if (integrationLogger.isInfoEnabled())
    	{
    		integrationLogger.info( "==>> ImportBean:loadData() Entered.." );
    	}   	
    	
        HttpServletRequest request = clientSession.getRequest();
        UploadFile file;
        // For a request that is not multipart no file is read, but showPreview still runs using
        // the ispreview value left by any earlier import.
        if(MPFormData.isRequestMultipart(request))
        {
            WebClientEvent wce = clientSession.getCurrentEvent();
            ControlInstance uploadfileControl = wce.getSourceControlInstance();
            String maxfilesize = uploadfileControl.getProperty("maxfilesize");
            // The size limit comes from the uploading control's maxfilesize property;
            // Integer.parseInt throws NumberFormatException if that property is missing or not a
            // number.
            MPFormData mpData = new MPFormData(request, Integer.parseInt(maxfilesize));
            // Wraps the parsed name, full path, content type and content stream so loadImport can
            // treat this upload like one stored by the upload control.
            file = new UploadFile(mpData.getFileName(), mpData.getFullFileName(), mpData.getFileContentType(), mpData.getFileOutputStream());
            loadImport(file);
        }
        
    	if (integrationLogger.isInfoEnabled())
    	{
    		integrationLogger.info( "==>> ImportBean:loadImport() Exit.." );
    	}        
        
        // The return value of showPreview becomes the event result: 1 for a preview, 2 otherwise.
        return showPreview();
    }
    
    /**
     * Turns on per-user thread logging when a log configuration is cached under OSMIF followed by
     * the user name; the created context is destroyed in loadImport's finally block.
     */
    private void setThreadLogging(UserInfo userInfo)
    {
    	// With no cached configuration nothing is created, and the later destroyCurrentContext
    	// call runs anyway.
    	LogInfo logInfo =  ThreadLoggerCache.getInstance().getLogInfo("OSMIF." + userInfo.getUserName());
    	if (logInfo != null)
    	{
    		 MaxLoggerContext.createCurrentContext (
    				logInfo,
    				 "" + OslcUtils.generateUniqueID(),
    				 userInfo
    			);
    	}
    }
    
    /**
     * Runs one import of the uploaded file into the current load record and reports the outcome as
     * record-set warnings, session warnings or the warningmsg attribute in preview mode. It may
     * switch the user to non-interactive for the import and restores that, closes the stream and
     * clears thread logging in its finally block.
     */
    public void loadImport(UploadFile file)
    throws MXException
    {
        String message = "";
        String fName = file.getFileName();
    	ByteArrayInputStream btIn = null;
    	UserInfo user = null;
    	
    	String interactiveImportPropValue = null;
    	boolean importChanged = false;
    	
    	int csvLinesRead = 0;
    	
    	try
    	{
            // The whole upload is copied into a byte array so the same bytes can be scanned and
            // then imported from one in-memory stream.
            byte[] fileBytes = file.getFileOutputStream().toByteArray();
            btIn = new ByteArrayInputStream(fileBytes);
            
            // The scan reads from btIn before importData does; importData is given that same
            // stream afterwards.
            OslcUtils.fileVirusScanner(fName, btIn);
        	
        	// Thread logging is set up after the scan and before the first log line, so the
        	// import's log output can go to the per-user context.
        	setThreadLogging(getMbo().getUserInfo());
            
        	if (integrationLogger.isInfoEnabled())
        	{
        		integrationLogger.info( "==>> ImportBean:loadImport() Entered.." );
        	}
        	
            interactiveImportPropValue = MXServer.getMXServer().getProperty("mxe.int.interactiveimport");
        	
        	if (integrationLogger.isDebugEnabled())
        	{
        		integrationLogger.debug( "DEBUG: ImportBean.java: loadData(): mxe.int.interactiveimport = " + interactiveImportPropValue );
        	}
        	
        	// A property value of false, in any case, or 0 makes the import run with the user
        	// marked non-interactive; importChanged records this so the finally block sets it back
        	// to true, even when the import fails.
        	if(interactiveImportPropValue != null && (interactiveImportPropValue.equalsIgnoreCase("false") || interactiveImportPropValue.equals("0")))
        	{
        		user = getMbo().getUserInfo();
        		
            	if (integrationLogger.isDebugEnabled())
            	{
            		integrationLogger.debug( "DEBUG: ImportBean.java: loadData(): user.setInteractive is being set to 'false'" );
            	}        		
        		
        		user.setInteractive(false);
        		importChanged = true;
        	}
    	
	    	if (integrationLogger.isDebugEnabled())
	    	{
	    		integrationLogger.debug( "DEBUG: ImportBean.java: loadData(): fName = " + fName );
	    	}
	    	
	    	MXException inException = null;
	    	// The literal file name unknown is refused; the exception is caught by the catch block
	    	// below, which, because the name is non-empty, reports it as fileimport_process_error
	    	// with the file name.
	    	if(fName.equalsIgnoreCase("unknown"))
	    		{ 
	    		    inException = new MXApplicationException("iface", "import_process_error");
	                message = message + '\n' + clientSession.getMessage(inException);
	                throw inException;  
	            }
	            getMbo().setValue("filename", fName);
	    		String fileType = getMbo().getString("filetype");
	            // ispreview is set here, before any failure can occur further on, so the catch
	            // block and later showPreview see the preview setting of this import.
	            ispreview = getMbo().getBoolean("ispreview");
	            
	        	if (integrationLogger.isInfoEnabled())
	        	{
	        		integrationLogger.info( "==>> ImportBean:loadImport() ispreview.." + ispreview );
	        	}            
	            
	            // A FLAT (delimited) file requires both a delimiter and a text qualifier; other
	            // file types skip this check.
	            if(fileType.equalsIgnoreCase("FLAT"))
	            {
	                if(getMbo().isNull("delimiter"))
	                    throw new MXApplicationException("iface", "enterdelimiter");
	                if(getMbo().isNull("textqualifier"))
	                    throw new MXApplicationException("iface", "entertextqualifier");
	            }
	            
	            String delimiter = getMbo().getString("delimiter");
	            String textQualifier = getMbo().getString("textqualifier");
	            String maxCount = null;
	            // A null maxcount means no limit: size stays 0 below, which turns off the limit
	            // messages.
	            if(!getMbo().isNull("maxcount")) {
	                maxCount = getMbo().getString("maxcount");
	            }

	        	if (integrationLogger.isInfoEnabled())
	        	{
	        		integrationLogger.info( "==>> ImportBean:loadImport() fileName.." + fName );
	        		integrationLogger.info( "==>> ImportBean:loadImport() fileType.." + fileType );
	        		integrationLogger.info( "==>> ImportBean:loadImport() delimiter.." + delimiter );
	        		integrationLogger.info( "==>> ImportBean:loadImport() qualifier.." + textQualifier );
	        		if (maxCount != null)
	        		{
	        			integrationLogger.info( "==>> ImportBean:loadImport() import Limit.." + maxCount );
	        		}
	        	}        
	                   
	            MaxIfaceLoadRemote ifaceIn = (MaxIfaceLoadRemote)getMbo();
	            // importData returns a record count used in the limit test below; its exact
	            // meaning is set by the load record's implementation.
	            int count = ifaceIn.importData(btIn);
	            
	        	if (integrationLogger.isInfoEnabled())
	        	{
	        		integrationLogger.info( "==>> ImportBean:loadImport() count.." + count );
	        	}
	        	
	        	if (integrationLogger.isInfoEnabled())
	        	{
	        		integrationLogger.info( "==>> ImportBean:loadImport() calling readCountFile().." );
	        	}
	        	
	    	    //Read the count file and determine the number of lines that were read and imported 
	    	    csvLinesRead = readCountFile(); 
	    	    
	    	    // A value of -1 means the count file could not be read or parsed; later, for flat
	    	    // files, -1 and 0 both fall back to count + 1.
	    	    if(csvLinesRead == -1)
	            {
	            	if (integrationLogger.isInfoEnabled())
	            	{
	            		integrationLogger.info( "==>> ImportBean:loadImport() csvLinesRead set to: " + csvLinesRead  );
	            	}
	            }
	            else
	            {
	            	if (integrationLogger.isInfoEnabled())
	            	{
	            		integrationLogger.info( "==>> ImportBean:loadImport() lines read from count file is: " + csvLinesRead );
	            	}
	            }
	        	
	        	int size = 0;
	        	Integer mc = 0;
	            if(maxCount != null)
	            {
	            	// The limit is parsed with the user's locale, so a grouped number such as
	            	// 1,000 is read according to that locale's separators.
	            	mc = MXFormat.stringToInt(maxCount, getMbo().getUserInfo().getLocale());
	            	size = mc.intValue();
	            	integrationLogger.info( "==>> ImportBean:loadImport() maxCount.." + size );
	            }
	            
	        	// The limit counts as reached when count + 1 equals the limit; for example
	        	// maxcount 100 and a returned count of 99 give 99 + 1 = 100, so the log notes that
	        	// more records may remain in the file.
	        	if(size != 0 && (count+1) == size)
	        	{
	        		integrationLogger.info( "==>> ImportBean:loadImport() Records up to the limit have been imported." );
	        		integrationLogger.info( "==>> ImportBean:loadImport() There may be more records in the import file." );
	        	}

	            btIn.close();
	    // Success messages are built only when the import left no warnings on the record set;
	    // otherwise the warnings themselves are reported in the else branch below.
	    if(!getMbo().getThisMboSet().hasWarnings())
	    {
	    	integrationLogger.info( "AA" );
	        // Same limit test as above, choosing the limit-reached messages over the plain success
	        // message.
	        if(size != 0 && size==(count+1))
	        {
	        	integrationLogger.info( "BB" );
	                // A preview puts its message in the warningmsg attribute for the preview page
	                // instead of adding a session warning.
	                if(ispreview)
	                {
	                	integrationLogger.info( "CC" );
	                    String params[] = {
	                        fName
	                    };
	                    if(BidiUtils.isBidiEnabled())
	                        params[0] = BidiUtils.buildAndPush(getMbo().getName(), "filename", fName,getMbo().getUserInfo().getLangCode());
	                    inException = new MXApplicationException("iface", "preview_successful", params);
	                        message = message + clientSession.getMessage(inException);
	                        if(integrationLogger.isInfoEnabled())
	                        {
	                            	integrationLogger.info(message);
	                        }
	                    
	                        getMbo().setValue("warningmsg", message);
	                }
	                else
	                {
	                	integrationLogger.info( "DD" );
	                    // params[0] is the imported count and params[1] the total shown to the
	                    // user; with BiDi enabled params[0] becomes the formatted file name and
	                    // params[1] stays count + 1.
	                    String params[] = new String[2];
	                    params[0] = new Integer(count).toString();
	                    params[1] = new Integer(count+1).toString();
	                    if(BidiUtils.isBidiEnabled())
	                        params[0] = BidiUtils.buildAndPush(getMbo().getName(), "filename", fName,getMbo().getUserInfo().getLangCode());
	                    else
	                    {
	                    	integrationLogger.info( "EE.. fileType is: " + fileType );
	                        params[0] = String.valueOf(count);
	                        
	                        // The total comes from the count file only for flat files: for example
	                        // count 99, limit 100 and a count file reading 150 give 99 and 150,
	                        // while a count-file value of 0 or -1 gives 99 and 100; XML imports
	                        // use the limit itself.
	                        if(fileType.equalsIgnoreCase("FLAT"))
	                        {
	                        	integrationLogger.info("Inside PARAMS[1]...for FLAT <<==");
	                        	
	                            if(csvLinesRead == 0 || csvLinesRead == -1)
	                        	{
	                            	integrationLogger.debug("Using value of count var + 1");
	                                params[1] = String.valueOf(count+1);
	                            }
	                        	else
                            	{
	                        		integrationLogger.debug("Using value of csvLinesRead var");
	                        		params[1] = String.valueOf(csvLinesRead);	
                            	}
	                        }
	                        else
	                        {
	                        	integrationLogger.info("Inside PARAMS[1]..for XML <<==");
	                        	params[1] = String.valueOf(size);
	                        }	                        
	                        
	                        integrationLogger.info( "params[0] is: " + params[0]);
                            integrationLogger.info( "params[1] is: " + params[1]);
	                    }
	                        // The message key differs by file type, so flat and XML imports that
	                        // hit the limit get separate wording.
	                        MXException caughtException = null;
	                        if(fileType.equalsIgnoreCase("FLAT"))
	                            caughtException = new MXApplicationException("iface", "successful_app_import_limit_file", params);
	                        else
	                            caughtException = new MXApplicationException("iface", "successful_app_import_limit_xml", params);
	                        if(integrationLogger.isInfoEnabled())
	                        {
	                                integrationLogger.info(caughtException.getMessage());
	                        }
	                        // The message is added as a session warning, shown when showPreview
	                        // handles the session's warnings.
	                        clientSession.addWarning(caughtException);
	                }
	    	    }
	            else
	            {
	            	// Below the limit, or with no limit, a single parameter holding the count, or
	            	// the BiDi-formatted file name, feeds the successful_app_import message.
	            	integrationLogger.info( "FF" );
	                if(ispreview)
	                {
	                	integrationLogger.info( "GG" );
	                    String params[] = {
	                        fName
	                    };
	                    if(BidiUtils.isBidiEnabled())
	                        params[0] = BidiUtils.buildAndPush(getMbo().getName(), "filename", fName,getMbo().getUserInfo().getLangCode());
	                    inException = new MXApplicationException("iface", "preview_successful", params);
	                        message = message + clientSession.getMessage(inException);
	                        if(integrationLogger.isInfoEnabled())
	                        {
	                                integrationLogger.info(message);
	                        }
	                        
	                        getMbo().setValue("warningmsg", message);
	                }
	                else
	                {
	                	integrationLogger.info( "HH" );
	                    // Only one parameter is passed here, so the BiDi branch replaces the count
	                    // with the file name.
	                    String params[] = new String[1];
	                    params[0] = new Integer(count).toString();
	                    if(BidiUtils.isBidiEnabled())
	                        params[0] = BidiUtils.buildAndPush(getMbo().getName(), "filename", fName,getMbo().getUserInfo().getLangCode());
	                    MXException caughtException = new MXApplicationException("iface", "successful_app_import", params);
	                    if(integrationLogger.isInfoEnabled())
	                    {
	                            integrationLogger.info(caughtException.getMessage());
	                    }
	                    clientSession.addWarning(caughtException);
	                }
	            }
	    }
	    else
	    {
	    	integrationLogger.info( "II" );
	        // When the record set carries warnings, a preview turns them into status text in
	        // warningmsg, while a real import passes them on to the session.
	        if(ispreview)
	        {
	        	integrationLogger.info( "JJ" );
	            
	            message =  WebClientRuntime.createStatusText(getMbo().getThisMboSet().getWarnings(), clientSession);                
	            if(integrationLogger.isInfoEnabled())
	            {
	                    integrationLogger.info(message);
	            }
	            
	            getMbo().setValue("warningmsg", message);
	        }
	        else
	            clientSession.addMXWarnings(((MboSet)getMbo().getThisMboSet()).getWarnings());
	    }

    	} catch(Exception e) {
	        // Any failure, including the MXExceptions thrown above, lands here and is turned into
	        // an interface error that names the file when one is known.
	        try
	        {
	        // In preview mode existing record-set warnings are placed ahead of the error text, so
	        // the preview shows both.
	        if(ispreview && getMbo().getThisMboSet().hasWarnings())
	            message =  WebClientRuntime.createStatusText(getMbo().getThisMboSet().getWarnings(), clientSession);
	        MXException inException = null;
	        // An empty or blank name gives the generic import_process_error; any other name gives
	        // fileimport_process_error with the name, BiDi-formatted when enabled.
	        if(fName == null || fName.trim().equalsIgnoreCase(""))
	        {
	            inException = new MXApplicationException("iface", "import_process_error", e);
	            message = message + '\n' + clientSession.getMessage(inException);             
	        } else
	        if(fName != null && !fName.trim().equalsIgnoreCase("")){
	            String params[] = {
	                fName
	            };
	            if(BidiUtils.isBidiEnabled())
	                params[0] = BidiUtils.buildAndPush(getMbo().getName(), "filename", fName,getMbo().getUserInfo().getLangCode());
	            inException = new MXApplicationException("iface", "fileimport_process_error", params, e);
	            message = message + '\n' + clientSession.getMessage(inException);             
	        }
	        // A preview swallows the failure and shows the message in warningmsg; a real import
	        // throws the built exception to the caller.
	        if(ispreview)
	            getMbo().setValue("warningmsg", message);
	        else
	        throw inException;
	        } catch(Exception ee) {
	            // MXExceptions pass through to the caller; any other failure while building the
	            // error is printed and reported as an import process error.
	            if(ee instanceof MXException)
	                throw (MXException)ee;
	            else
	            {
	                e.printStackTrace();
	                throw new MXApplicationException("iface", "import_process_error", e);
	            }
	        }
    	} finally {
    		// Cleanup errors are printed and not rethrown, so they cannot replace the import's own
    		// outcome.
    		try
    		{
     	   		if (integrationLogger.isDebugEnabled())
        		{
        			integrationLogger.debug( "DEBUG: ImportBean.java: loadData(): importChanged = " + importChanged );
        		}       		
    			
    			// user is set only on the path that also sets importChanged, so it is non-null
    			// whenever this branch runs.
    			if(importChanged)
    			{
    	        	if (integrationLogger.isDebugEnabled())
    	        	{
    	        		integrationLogger.debug( "DEBUG: ImportBean.java: loadData(): user.setInteractive being set back to 'true'" );
    	        	}    				
    				
    				user.setInteractive(true);
    			}  			
    			
    			// btIn is null when the failure happened before the stream was created.
    			if (btIn != null)
    			{
    				btIn.close();
    			}
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
    		
    	    // Runs after the inner try, so the logging context is cleared even if cleanup itself
    	    // failed.
    	    MaxLoggerContext.destroyCurrentContext();	
    	}	
    }
    
    /**
     * Ends an import. A preview returns 1 after sending the preview-results and dialog-close
     * events; any other import returns 2 after refreshing this bean and the results list.
     */
    public int showPreview()
    throws MXException
    {
        // Relies on ispreview from the latest loadImport, so it must be called after an import has
        // run.
        if(ispreview)
        {
            String pageid = app.getCurrentPageId();
            WebClientRuntime.sendEvent( new WebClientEvent("ifimportpreviewresults", pageid, null, clientSession));
            WebClientRuntime.sendEvent( new WebClientEvent("dialogclose", pageid, null, clientSession));
            // Session warnings are handled before the method returns, so messages added by
            // loadImport are shown in both branches.
            clientSession.handleMXWarnings(false);
            
        	if (integrationLogger.isInfoEnabled())
        	{
        		integrationLogger.info( "==>> ImportBean:showPreview() Exit..preview" );
        	}
            
            return 1;
        }
        else
        {
            // Warnings from the real import are shown, then the structure-changed event and
            // recHasChanged make this bean and any results list show the imported data.
            clientSession.handleMXWarnings(false);
            structureChangedEvent(this);
            if(app.getResultsBean() != null)
                ((DataBean)app.getResultsBean()).recHasChanged();
            
           	if (integrationLogger.isInfoEnabled())
        	{
        		integrationLogger.info( "==>> ImportBean:showPreview() Exit.." );
        	}
            
            // The 2 is returned to loadData and importdata, which pass it on as their own result.
            return 2;
        }
    }
       
    /**
     * Returns the number stored on the first line of importCountFile.txt in the server's working
     * directory, for loadImport to use as the total line count of a flat file.
     */
    public int readCountFile() throws MXException {
    	
    	if (integrationLogger.isDebugEnabled())
    	{
    		integrationLogger.debug( "==>> ImportBean:readCountFile() Entered." );
    	}
    	
    	// The path is built from the JVM's user.dir property, so the file is looked up in the
    	// directory the server process was started from.
    	String fileToRead = System.getProperty("user.dir") + File.separator + "importCountFile.txt";
    	
    	if (integrationLogger.isDebugEnabled())
    	{
    		integrationLogger.debug( "==>> ImportBean:readCountFile() Reading from file: " + fileToRead );
    	}
    	
        String line = null;
        
		BufferedReader br = null;
		
        try {
            // Only one line is read; the reader is closed in the finally block whether or not the
            // read succeeds.
            br = new BufferedReader(new FileReader(fileToRead));
            line = br.readLine();
            }
        catch (IOException e) {
            e.printStackTrace();
            // Returning -1 from the catch still runs the finally block, so the reader is closed
            // before the method returns.
            return -1;
            }
        finally  {
            if (br != null) {
                try {
                    br.close();
                    }
                catch (IOException e) {  
                	e.printStackTrace();
                    }
                }
            }
        
    	if (integrationLogger.isDebugEnabled())
    	{
    		integrationLogger.debug( "==>> ImportBean:readCountFile() line count read is: " + line );
    	}
        
        // Only the first line is used. An empty file, a non-numeric line, or a missing or
        // unreadable file returns -1.
        try {
            return Integer.valueOf(line).intValue();
        }
        catch (NumberFormatException e) {
            return -1;
        }
    }
        
}
