package psdi.dm.pkg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.jdom.Document;
import org.jdom.Element;

import psdi.app.configure.ConfigureService;
import psdi.app.configure.ConfigureServiceRemote;
import psdi.app.configure.virtual.ProcessMonitor;
import psdi.dm.DMPackageDefRemote;
import psdi.dm.distribution.DMFileHandler;
import psdi.dm.distribution.DMStagingHandler;
import psdi.dm.util.DMDirStructure;
import psdi.dm.util.DMManifest;
import psdi.dm.util.DMUtil;
import psdi.dm.util.DMXMLSplitter;
import psdi.dm.util.MXMMPreviewAppender;
import psdi.iface.mic.IntegrationContext;
import psdi.iface.mic.MicServiceRemote;
import psdi.iface.mic.XPathBuilder;
import psdi.iface.mos.MOSStAXStructure;
import psdi.iface.mos.ObjectStructureCache;
import psdi.iface.stax.EventStAXSplitter;
import psdi.iface.stax.XPathExpression;
import psdi.iface.util.XMLUtils;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetEnumeration;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMbo;
import psdi.mbo.StatusHandler;
import psdi.mbo.Translate;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.BidiUtils;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.Resolver;
import psdi.util.logging.FixedLoggers;
import psdi.util.logging.Log4jLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * Deployment package business object instance
 */
public class DMPackage extends StatefulMbo implements DMPackageRemote, FixedLoggers {

	// cfgdataorder field for DMPacakgeStaging records
	int cfgDataOrder = 1;
	
	/**
	 * Set by getRedistribute or setRedistribute before distributePackage runs; it makes
	 * distributePackage record REDISTRIBUTED or REDISTRIBUTE_ERROR, and distributePackage clears
	 * it in its finally block.
	 */
	boolean isRedistribute = false;
	/**
	 * Set when a configuration or data load fails in continue-on-error mode; deployPackage checks
	 * it after the data phases and then throws, so the package ends in an error status instead of
	 * DEPLOYED.
	 */
	boolean anyError = false;
	
	/**
	 * Set to true only by processPreviewXML when the splitter reports a failure, and reset at the
	 * start of each deployPackage; getLongopPreviewOKMsg uses it to choose between the
	 * previewerrortrue and previewerrorfalse messages.
	 */
	boolean anyPreviewError=false;
	
	/**
	 * Makes sure the preview log is opened and its header written only once per deployment, even
	 * though deployStagingData runs twice (DDMETADATA and CFGDATA); cleared at the end of a
	 * deployPackage that does not throw.
	 */
	boolean previwLogStarted =false;
	
	/**
	 * Set when the free memory percentage falls below memoryThreshold or when the splitter reports
	 * that memory ran out. It stops the preview loop in deployStagingData, makes deployPackage
	 * throw previewmemexceed, and switches the summary message to previewstop.
	 */
	boolean memoryExceed=false;
	
	/**
	 * Free-memory percentage below which a preview stops, read from
	 * mxe.dm.previewfreememorythreshold only in preview. At the default of 0 the check never
	 * trips, because the measured percentage cannot be negative. With 20, a reading of 15.0 stops
	 * the preview.
	 */
	int memoryThreshold =0; 
	
	/**
	 * Rebuilt at the start of every deployPackage; deployStagingData asks it whether to skip a
	 * whole staging type or a single staging position when resuming.
	 */
	private ErrorResume resumeCheck;
	
	/**
	 * Transaction shared across calls of runPreviewForStagingRecord at rollback levels 3 and 4. It
	 * is created at an object structure or group start record, reused by the records that follow,
	 * and rolled back at the matching end record.
	 */
	private MXTransaction previewTrans;

	public DMPackage(MboSet ms) throws RemoteException {
		super(ms);
	}

	public void init() throws MXException {
		super.init();
		
		//don't make readme unmodifiable if this is a
		//new record
		if (!toBeAdded() ) {
			// Only existing records get this flag on readme, so a package being added can still
			// have its readme typed in.
			setFieldFlag("readme", 7L, true);
		}
		

		try {
			Translate tr =getTranslator();
			// A package whose source equals this system's source name (compared ignoring case) is
			// outbound; any other source is inbound. The value is stored as the external value of
			// the DMPKGDIRECTION domain.
			boolean isOutbound = getString("source").equalsIgnoreCase(DMUtil.getSourceName());
			setValue("direction",tr.toExternalDefaultValue("DMPKGDIRECTION", isOutbound?"OUTBOUND":"INBOUND",this), 11L);
		} catch (RemoteException e) {
			// A RemoteException from the translator or field access is rethrown as a generic
			// application exception; the original exception is not attached.
			throw new MXApplicationException("system", "remoteexception");
		}
	}
	public void add() throws MXException, RemoteException {
		super.add();
		
		Translate tr = getTranslator();
		
		// When the record is created inside an integration framework transaction, the incoming
		// message supplies these values, so none of the defaults below are set.
		boolean fromMEA = DMUtil.inMEATransaction(getMXTransaction());
		//if we are doing this via the integration framework don't set the defaults
		if (! fromMEA) {
			MboRemote owner = getOwner();
			
			// The owner is the package definition. It is marked inactive, and its pkgDefName and
			// source are copied here. The package name is built from those two values, and the
			// owner's xmlaction is copied to np_xmlaction, which writeMosToXML reads when choosing
			// how to serialize.
			if(owner!=null){
				owner.setValue("active", false, 11L);
				setValue("pkgDefName", owner.getString("pkgDefName"),11L  );
				setValue("source", owner.getString("source"), 11L );
				setValue("package", 
					DMUtil.getPackageName(owner.getString("source"), owner.getString("pkgDefName")),
					11L);
				owner.setValue("np_xmlaction", owner.getString("xmlaction"), 11L);
			}
			
			// Status and progress status both start at the external value of CREATE_NEW;
			// createdate and statusdate both come from the server date, not the client clock.
			setValue("status", tr.toExternalDefaultValue("DMPACKAGESTATUS", "CREATE_NEW",this), 11L);
			setValue("progressstatus", tr.toExternalDefaultValue("DMPKGPRGSTATUS", "CREATE_NEW",this), 11L);
			setValue("createby",  this.getUserInfo().getUserName(), 11L);
			setValue("createdate",  ((AppService)getMboServer()).getMXServer().getDate(), 11L);
			setValue("changeby",  this.getUserInfo().getUserName(), 11L);
			setValue("statusdate",  ((AppService)getMboServer()).getMXServer().getDate(), 11L);
			
			//set a unique contentid
			UUID id = UUID.randomUUID();
			// The contentid is a random UUID string, which is 36 characters long, so it passes the
			// 50-character check below and is stored whole.
			if(id!=null){
				String idStr = id.toString();
				if (idStr != null && idStr.trim().length() > 50) {
					idStr = idStr.substring(0, 49);
				}
				setValue("contentid", idStr, 11L);
			}
		}
	}
	
	public void canDelete() throws MXException, RemoteException {
		super.canDelete();
		
		Translate tr= getTranslator();
		// The status is compared in its internal form, so the check does not depend on the synonym
		// value shown to the user.
		String status = tr.toInternalString("DMPACKAGESTATUS", getString("STATUS"));
		
        // Deletion is refused only while creation or deployment is in progress; the CantDelPkg
        // error carries the package name and the internal status.
        if (!status.equalsIgnoreCase("CREATE_INPROGRESS") &&
            !status.equalsIgnoreCase("DEPLOY_INPROGRESS"))
			return;
        throw new MXApplicationException("dm", "CantDelPkg", new String[] {getString("package"), status});
	}
	
	/**
	 * Child records are deleted first: staging data, messages, compiled source list, distribution
	 * tracking, status history and errors. The package row itself is deleted last.
	 */
	public void delete(long accessModifier) throws MXException, RemoteException {
                getMboSet("DMPKGSTAGING").deleteAll(accessModifier);
        getMboSet("DMMESSAGE").deleteAll(accessModifier);
        getMboSet("DMPKGCMPSRC").deleteAll(accessModifier);
		getMboSet("DMPKGDISTTRACK").deleteAll(accessModifier);
		getMboSet("DMPKGSTATUS").deleteAll(accessModifier);
        getMboSet("DMERROR").deleteAll(accessModifier);
		        super.delete(accessModifier);
	}
	
	/**
	 * Unlike delete, this keeps the DMPKGSTAGING and DMERROR children, so the package content and
	 * recorded load errors stay available.
	 */
	public void deleteForPreview(long accessModifier) throws MXException, RemoteException {        
        getMboSet("DMMESSAGE").deleteAll(accessModifier);
        getMboSet("DMPKGCMPSRC").deleteAll(accessModifier);
		getMboSet("DMPKGDISTTRACK").deleteAll(accessModifier);
		getMboSet("DMPKGSTATUS").deleteAll(accessModifier);
		super.delete(accessModifier);
	}
	
	/**
	 * Serializes an object structure's mbo set in batches of batchSize. Each batch that yields at
	 * least one serialized mbo becomes a new DMPKGSTAGING record, numbered by the shared
	 * cfgDataOrder counter. Returns true if at least one staging record was created.
	 */
	public boolean writeMosToXML(String type, String defClassName, String mosName, MboSetRemote mosMboSet, boolean isChange, int batchSize, boolean useDefaultXMLAction)
	throws MXException, RemoteException {
		int recordCount = 0; // count of generated meas per mos
		int processedRecordCount = 0;

		boolean recordExist = false;
		int count = mosMboSet.count(); // number of records in mos


		if (DMLOGGER.isDebugEnabled()) DMLOGGER.debug("Writing Mos " + mosName + " MboSet " + mosMboSet.getName() + " count=" + count);

		// The batch loop runs only while processedRecordCount is below count, so when count is 0
		// no batch is written even if the second count is positive.
		if (count > 0 || mosMboSet.count(4) > 0) {
			MboSetRemote pkgStagingSet = getMboSet("DMPKGSTAGING");
			while (processedRecordCount < count) {
				boolean created = false;
				//set the context to the dm sourcetype
				if (IntegrationContext.getCurrentContext() == null) {
					IntegrationContext.createCurrentContext(); 
					created = true;
				}
				IntegrationContext.getCurrentContext().setProperty("sourcetype", "Deployment Manager");

				try {
					MOSStAXStructure st=null;
                    String xmlAction = null;
                    
                    // With useDefaultXMLAction true, xmlAction stays null and the REPLACE-style
                    // constructor below is used; otherwise the owner's np_xmlaction is translated
                    // to its internal dmxmlaction value.
                    if (!useDefaultXMLAction){
                        xmlAction = getTranslator().toInternalString("dmxmlaction",getOwner().getString("np_xmlaction"));
                    }
                    
					// Any action other than REPLACE uses the constructor with the extra
					// "AddChange" argument. REPLACE and the default action use the other one,
					// where the sixth argument is the negation of isChange.
					if (xmlAction!= null && !xmlAction.equals("REPLACE")){
	                    st = new MOSStAXStructure(defClassName,
	                                              null,
	                                              mosName,
	                                              false,
	                                              isChange,
	                                              true,
	                                              "Sync",
	                                              false,
	                                              isChange,
	                                              "AddChange");
	                }else{
	                    // now, exclude adds if isChange is false (!add)
	                    st = new MOSStAXStructure(defClassName,
	                                              null,
	                                              mosName,
	                                              false,
	                                              isChange,
	                                              !isChange,
	                                              "Sync",
	                                              false,
	                                              isChange);
	                }
	                // Example: count 250 and batchSize 100 give batches of 100, 100 and 50;
	                // processedRecordCount goes 0, 100, 200, 250 and the loop ends exactly at
	                // count.
	                int thisBatchCount = (processedRecordCount + batchSize < count) ? batchSize : (count - processedRecordCount);
	
					if (DMLOGGER.isDebugEnabled())	DMLOGGER.debug("Writing mbo index " + processedRecordCount + " to " + (processedRecordCount + thisBatchCount - 1));
	
					st.setAllowEmptyXML(true);
					st.setAllowBinaryText(true);
					st.setAllowSkipRows(false);
					byte[] data = st.serializeMboSet(mosMboSet, processedRecordCount, batchSize);
	
					// The number actually serialized can be lower than the batch size. A batch
					// that serializes nothing creates no staging record and does not advance
					// cfgDataOrder, so staging orders stay consecutive.
					recordCount = st.getSerializedMboCount();
	
					processedRecordCount += thisBatchCount;
	
					if (recordCount > 0) {
						recordExist = true;
						DMPkgStagingRemote pkgStaging = (DMPkgStagingRemote) pkgStagingSet.add();
						// The staging record receives the type, the current order number, the XML
						// bytes, no second byte array, the object structure name and the
						// serialized record count.
						pkgStaging.fillRecord( 
								type, 
								cfgDataOrder, 
								data, 
								(byte[]) null, 
								mosName, 
								recordCount);
						// increment cfgDataOrder
						cfgDataOrder++;
					}
				} catch (Exception ee) {
					// failed to serialize the mos into the staging records
					Object[] par = { mosName, getString("package") }; 
					// Any failure while serializing or adding staging data is logged with the
					// object structure and package names, then rethrown as writemostoxml; the
					// finally block still destroys a context this method created.
					if (DMLOGGER.isErrorEnabled()) DMLOGGER.error(Resolver.getResolver().getMessage("dm","writemostoxml").getMessage(par), ee);
					throw new MXApplicationException("dm", "writemostoxml", par, ee);
				} finally {
					if (created) {
						IntegrationContext.destroyCurrentContext();
					}
				}
			}
		}
		return recordExist;
	}

	public String getStatusListName() {
		return "DMPACKAGESTATUS";
	}
	/**
	 * Gets the status handler
	 */
	protected StatusHandler getStatusHandler() {
		// A new PkgStatusHandler bound to this package is built on every call.
		return new PkgStatusHandler(this);
	}

	protected MboSetRemote getStatusHistory() throws MXException, RemoteException {
		return getMboSet("DMPKGSTATUS");
	}

	/**
	 * Wraps the inherited status change. Any Throwable, including an error, is rethrown as
	 * StatusChangeFailure with the package name, status and progress status. When bidi support is
	 * on, those three values are first passed through BidiUtils with the user's language code.
	 */
	public void changeStatus(String status, String progressStatus, Date date, String memo, long accessModifier) throws MXException, RemoteException {
		
		String packageName = null;
		try {
			packageName = this.getString("package");
			super.changeStatus(status,progressStatus, date, memo, accessModifier);
		} catch (Throwable thrownObject) {
			Object[] params = {packageName, status,progressStatus};
			if(BidiUtils.isBidiEnabled()){
				params[0] = BidiUtils.buildAndPush(getMboSetInfo(), "package", (String) params[0], this.getUserInfo().getLangCode());
				params[1] = BidiUtils.buildAndPush("", "", (String) params[1], this.getUserInfo().getLangCode());
				params[2] = BidiUtils.buildAndPush("", "", (String) params[2], this.getUserInfo().getLangCode());
			}
			if (this.getMboLogger().isErrorEnabled()) {
				getMboLogger().error(Resolver.getResolver().getMessage("dm","StatusChangeFailure").getMessage(params), thrownObject);
			}
			throw new MXApplicationException("dm", "StatusChangeFailure", params, thrownObject);
		}
	}

	public void canDistribute() throws MXException, RemoteException {
		Translate tr = getTranslator();
		// Distribution is allowed only when the internal status is CREATED or DEPLOYED; anything
		// else throws CantDistribute with the package name and status.
		String status = tr.toInternalString("DMPACKAGESTATUS", getString("STATUS"));
		if (status.equalsIgnoreCase("CREATED") || status.equalsIgnoreCase("DEPLOYED"))
			return;
		throw new MXApplicationException("dm", "CantDistribute", new String[] {getString("package"), status});

	}

	/**
	 * Distributes the package zip and returns every status message it produced, joined with
	 * newlines. Failures per target are recorded and logged rather than thrown, so one bad target
	 * does not stop the others.
	 */
	public String distributePackage() throws MXException, RemoteException {
		// fail if the package definition is locked
		((DMPackageDefRemote)getOwner()).cantPerformOnLocked();

		// Collects the messages that the method returns to the caller.
		StringBuffer allDistStatus = new StringBuffer();

		String pkg = null;
		
		boolean redistError = false;
		try {
			pkg = this.getString("package");
			MboRemote trackMbo = null;
			MboSetRemote trackSet = null;
	
			String fileName = "";
			String statusmsg = "";
	
			MboSetRemote distSet = getMboSet("DMPKGDIST");
			if (distSet.isEmpty() && MXServer.isMTEnabled()){
				System.out.println("TESTING");
			}
			
			int dbCount = 0;
				
			// Java binds && before ||, so this test passes whenever multitenancy is enabled, and
			// otherwise only when the distribution set has records. With neither, no file is
			// written and no status changes, but the finally block still saves and clears
			// isRedistribute.
			if (!distSet.isEmpty() &&  (!MXServer.isMTEnabled() ) || (MXServer.isMTEnabled()) ) {
				
				boolean fileDistributionExist = false;
				
				String jarFileName = "";
				String dmJarPath = "";
				
				// In multitenant mode the distribution target records are not read; the zip is
				// written to, or copied within, the outbound directory only.
				if(MXServer.isMTEnabled()){
					DMFileHandler dmFile = null;
					// fileDistributionExist is always false at this point, so the outbound path
					// and a file handler are always prepared in this branch.
					if(!fileDistributionExist){
						dmJarPath = DMDirStructure.getDirPath("outbound");
						dmFile = new DMFileHandler();
					}
					
					String jarName = pkg + ".zip";
					jarFileName = dmJarPath + File.separator + jarName;
					fileName = getString("filename");
					try {
						// If a file name was already recorded, the existing zip is copied with
						// copyToFileURL and a DISTPKG_PKGFILEOK message is written. Otherwise the
						// handler builds the file and the name it returns is stored in filename.
						if(fileName!=null && fileName.trim().length()>0){
							DMFileHandler.copyToFileURL(jarFileName, dmJarPath, jarName);
							Object[] params = {jarName};
							String msg = DMUtil.writeToDMMessage( getOwner(), getString("package"), "INFO", "DISTPKG_PKGFILEOK",null, null, params, true);
							DMUtil.writeLongOpMsg(getThisMboSet(), msg);							
						}else{
							if (dmFile != null)
								fileName = dmFile.action(dmJarPath, jarFileName, jarName, this, this);
							setValue("filename", fileName);
						}
						
					  	fileDistributionExist = true;
					}catch (Throwable thrownObject) {
						if(isRedistribute){
							redistError=true;
						}
						String newStatus = "DISTRIBUTE_ERROR";
						String errorKey = "dmdistfail";
						Object[] params = { dmJarPath };						
						statusmsg = Resolver.getResolver().getMessage("dm", errorKey).getMessage(params);
						if (trackMbo != null) {
							trackMbo.setValue("statusmsg", statusmsg);
						}
						
						String msg = DMUtil.writeToDMMessage( this, getString("package"), "ERROR", errorKey,thrownObject,null, new String[] { dmJarPath }, true);
						DMUtil.writeLongOpMsg(getThisMboSet(), msg);
						allDistStatus.append(statusmsg + "\n");
						
						//log the stack trace
						Object[] params2 = { pkg, dmJarPath };
						if (DMLOGGER.isErrorEnabled()) {
							DMLOGGER.error(Resolver.getResolver().getMessage("dm", "dmdisttargetFail").getMessage(params2), thrownObject);
						}
					}
				}else{
					for (int i = 0; i < distSet.count(); i++) {
						MboRemote distMbo = distSet.getMbo(i);
						// Outside multitenant mode only the distribution records the user selected
						// are processed.
						if (distMbo.isSelected() || MXServer.isMTEnabled()) {
	
							String targetName = distMbo.getString("targetname");
							try {
								//distribute to target
								//5. get the target object and type
								MboSetRemote targetInfoSet = distMbo.getMboSet("DMPKGDISTTARGET");
								MboRemote infoMbo = null;
								if(!targetInfoSet.isEmpty()){
									infoMbo = targetInfoSet.getMbo(0);
								}
								//6. if there is such a record (which should be)
								if (infoMbo != null) {								
									String type = ((Mbo) infoMbo).getTranslator().toInternalString("DMPKGTRGTTYPE",infoMbo.getString("type"));
									//7. if type is file then
									if (type != null && type.equalsIgnoreCase("FILE")) {
										DMFileHandler dmFile = null;
										if(!fileDistributionExist){
											dmJarPath = DMDirStructure.getDirPath("outbound");
											dmFile = new DMFileHandler();
										}
										
										String jarName = pkg + ".zip";
										jarFileName = dmJarPath + File.separator + jarName;
										fileName = getString("filename");
										if(fileName!=null && fileName.trim().length()>0){
											DMFileHandler.copyToFileURL(jarFileName,infoMbo,jarName);
										}else{
											if (dmFile != null)
												fileName = dmFile.action(dmJarPath, jarFileName, jarName, this, infoMbo);
											setValue("filename", fileName);
										}
										fileDistributionExist = true;
									}
									else if (type != null && type.equalsIgnoreCase("DATABASE")) {
										
										// Database targets hand this package and the target record
										// to a new DMStagingHandler.
										DMStagingHandler dmStage = new DMStagingHandler();
										dbCount++;
										if (dmStage != null)
											dmStage.action(this,infoMbo);
									}
			
									//record distribution activity 
									trackSet = distMbo.getMboSet("DMPKGDISTTRACK");
									if (trackSet != null) {
										trackMbo = trackSet.add();
										trackMbo.setValue("package", pkg);
										String distStatus = ((Mbo) trackMbo).getTranslator().toExternalDefaultValue("DMPKGDISTSTATUS", "DISTRIBUTED", trackMbo);
										trackMbo.setValue("status", distStatus);
										Object[] params = { fileName, targetName };
										
										String msg = DMUtil.writeToDMMessage( this, getString("package"), "INFO", "dmdistok",null, null, params, true);
										trackMbo.setValue("statusmsg", msg);
										DMUtil.writeLongOpMsg(getThisMboSet(), msg);											
										allDistStatus.append(msg + "\n");								
									}
								}
							} catch (Throwable thrownObject) {
								// A failing target gets a DISTRIBUTE_ERROR tracking record and a
								// dmdistfail message naming it; the loop then moves on to the next
								// selected distribution.
								if(isRedistribute){
									redistError=true;
								}
								trackSet = distMbo.getMboSet("DMPKGDISTTRACK");
								if (trackSet != null) {
									trackMbo = trackSet.add();
									trackMbo.setValue("package", pkg);
			
									String newStatus = "DISTRIBUTE_ERROR";
									String distStatus = ((Mbo) trackMbo).getTranslator().toExternalDefaultValue("DMPKGDISTSTATUS", newStatus, trackMbo);
									trackMbo.setValue("status", distStatus);
			
									String errorKey = "dmdistfail";
									Object[] params = { targetName };		
									
									statusmsg = Resolver.getResolver().getMessage("dm", errorKey).getMessage(params);
									
									trackMbo.setValue("statusmsg", statusmsg);
									
									String msg = DMUtil.writeToDMMessage( this, getString("package"), "ERROR", errorKey,thrownObject,null, new String[] { targetName }, true);
									DMUtil.writeLongOpMsg(getThisMboSet(), msg);
									allDistStatus.append(statusmsg + "\n");
		
								}
								//log the stack trace
								Object[] params2 = { pkg, targetName };
								if (DMLOGGER.isErrorEnabled()) {
									DMLOGGER.error(Resolver.getResolver().getMessage("dm", "dmdisttargetFail").getMessage(params2), thrownObject);
								}
							}
						}
	
					}
				}
				//depending on if we are redistributing forceably or not change status.
				if(isRedistribute){
					if(!redistError){
						String actionmsg = Resolver.getResolver().getMessage("dm","dmactionredist").getMessage();
						Object[] params = {DMUtil.getSourceName(),getString("progressstatus"), actionmsg};
						String statusMsg = Resolver.getResolver().getMessage("dm", "dmsuccessstatus").getMessage(params);
						changeMaxStatus("REDISTRIBUTED", "REDISTRIBUTED", null,statusMsg, 2L);
						String msg = DMUtil.writeToDMMessage( this, getString("package"), "INFO", "dmsuccessstatus",null, null, params, true);
						DMUtil.writeLongOpMsg(getThisMboSet(), msg);								
						allDistStatus.append(statusMsg + "\n");
					}else{
						String actionmsg = Resolver.getResolver().getMessage("dm","dmactionredist").getMessage();
						Object[] params = {DMUtil.getSourceName(),getString("progressstatus"), actionmsg};
						String statusMsg = Resolver.getResolver().getMessage("dm", "dmsuccessstatus").getMessage(params);
						changeMaxStatus("REDISTRIBUTE_ERROR", "REDISTRIBUTE_ERROR", null,statusMsg, 2L);
						String msg = DMUtil.writeToDMMessage( this, getString("package"), "ERROR", "dmsuccessstatus",null, null, params, true);
						DMUtil.writeLongOpMsg(getThisMboSet(), msg);								
						allDistStatus.append(statusMsg + "\n");
					}
				}
			}
		} finally {
			// Saving runs even when an exception escapes, so tracking records and the stored
			// filename are kept. Clearing isRedistribute makes the next call a normal distribution
			// unless the flag is set again.
			getThisMboSet().save();
			isRedistribute=false;
		}
		return allDistStatus.toString();
	}

	/**
	 * Deploys this package onto the database by processing its staging
	 * records. In preview mode the changes are rolled back at the chosen
	 * rollback point.
	 * 
	 * @param pkgDefSet -
	 *            the package definition set that receives the long operation
	 *            messages
	 */
	public void deployPackage(MboSetRemote pkgDefSet)
			throws MXException, RemoteException {
		// Each deployment gets a new resume checker, which deployStagingData consults to skip
		// staging types or positions.
		resumeCheck = new ErrorResume(this);
		String pkgName=null;
		UserInfo ui=null;
		long uId=0;
		
		UserInfo msgUserInfo=null;
		String userLangCode=null;
		
		//checks if this is a preview run
		boolean isPreview = false;
		
		try {
			// These preview flags are reset per deployment; later steps only ever set them to
			// true.
			anyPreviewError = false;
			memoryExceed = false;
			
			DMUtil.getNewDeployValues();
			//keep track of the unique id of the main pkg - in case it is modified in this transaction
			//we can get back to this record
			uId = getUniqueIDValue();
			// pkgMbo starts as this record but is replaced by the record re-read after each
			// intermediate save, so later status changes go to the freshly loaded instance.
			DMPackageRemote pkgMbo=this;
	
			//continue after errors only when mxe.dm.continueonerror is 1
			boolean canContinue = false; 
			
			isPreview = getBoolean("ispreview");
			//if true, then the package has sql statements
			boolean previewSql = getBoolean("previewsql");
			
			// Only a value of exactly "1" turns on continue-on-error for a real deployment. In
			// preview the memory threshold is read instead; a non-numeric value makes parseInt
			// throw, which ends in handleErrorsFromDeploy.
			if(!isPreview){
				String canStr = MXServer.getMXServer().getProperty("mxe.dm.continueonerror");
				if(canStr!=null && canStr.equalsIgnoreCase("1"))
					canContinue = true;	
			} else {
				String memStr = MXServer.getMXServer().getProperty("mxe.dm.previewfreememorythreshold");
				if (memStr != null && memStr.trim().length() > 0) {
					memoryThreshold = Integer.parseInt(memStr);
				}
			}
			
			//rollback level: 1 record, 2 xml, 3 object structure, 4 migration group
			int rollbackLevel = 1;
			//the transaction to use if rollback level is as MAXOBJECTCFG
			MXTransaction maxobjcfgTrans = null;
			
			// The manifest may be null; the text search check and the object list checks below are
			// then skipped.
			byte[] manifest = DMUtil.getManifestFromStaging(this.getUserInfo(),pkgMbo.getString("package"));
			//previewMaxObjCfgUI has a property "isPreview" that is set to true, and since MaxObjectCfg can edit Manifest, so we need
			//disable it.
			UserInfo previewMaxObjCfgUI = null; 
			
			//check whether text search was configured in the source database
			if (manifest!= null)
				 DMManifest.findTextSearchEnabledInSource(manifest);
			
			pkgName = this.getString("package");
			
			Translate tr = getTranslator();
			String progStatus = tr.toInternalString("DMPKGPRGSTATUS", getString("PROGRESSSTATUS"));
			
			//1. check 
			if (progStatus.equals("DEPLOYED_PKGMETADATA") || progStatus.equals("DEPLOYED_CMPSRC")) {

				// change locale for deploy reason based on user langcode - check if user language is base language.			
				userLangCode = getUserInfo().getLangCode();
				String baselang = getMboServer().getMaxVar().getString("BASELANGUAGE","");
				
				ui = this.getUserInfo();
				//get the system base language code, to see if user language is the base language.
				
				if (!baselang.equalsIgnoreCase(userLangCode) && baselang.trim().length() > 0) {
					msgUserInfo = (UserInfo) ui.clone();					
					ui.setLangCode(baselang);
				}
				
				//set information subsequent save is done through the application
				this.getUserInfo().setInteractive(false);
				
				if(isPreview){
					this.getUserInfo().setPreview(true);
					// The rollback point maps XML to 2, OBJSTRUCT to 3 and MIGGROUP to 4; any
					// other value keeps level 1, the per-record rollback.
					String rollbackpoint = tr.toInternalString("MMROLLBACK", this.getString("rollbackpoint"));
					if (rollbackpoint.equalsIgnoreCase("XML")){
						rollbackLevel = 2;
					}else if (rollbackpoint.equalsIgnoreCase("OBJSTRUCT")){
						rollbackLevel = 3;
					}else if (rollbackpoint.equalsIgnoreCase("MIGGROUP")){
						rollbackLevel = 4;
					}
					
					if(manifest!= null){
						List<String> objList = DMManifest.getDMObjectList(manifest);
						// When the manifest lists DMMAXOBJECTCFG, preview gets a separate
						// transaction and a cloned user info in the base language, non-interactive
						// and in preview mode. The transaction is rolled back in the finally block
						// of the configuration step.
						if(objList != null && objList.contains("DMMAXOBJECTCFG")){
								//if preview includes maxobjectcfg, pass a transaction which always roll back
								maxobjcfgTrans  = MXServer.getMXServer().createMXTransaction();
								//if preview maxobjectcfg is included, apply this transaction to DMMaxObjectCfg 
								//for save method to work
								previewMaxObjCfgUI = (UserInfo)ui.clone();
								previewMaxObjCfgUI.setLangCode(baselang);
								previewMaxObjCfgUI.setInteractive(false);
								previewMaxObjCfgUI.setPreview(true);
						}
					}
				}
				
				//deploy the data dictionary 
				pkgMbo = deployStagingData(pkgDefSet, this, "DDMETADATA", canContinue,
						msgUserInfo, isPreview, rollbackLevel, maxobjcfgTrans,manifest,previewMaxObjCfgUI);
					
				// Running out of memory during the DDMETADATA preview is reported and thrown here,
				// so the outer handler records DEPLOY_PREVIEW_ERROR.
				if(this.memoryExceed){
					Object[] memParam = {this.memoryThreshold};
					String msg = DMUtil.writeToDMMessage(pkgMbo, this.getString("package"), "ERROR", "previewmemexceed",null, null, memParam, true,msgUserInfo);
					DMUtil.writeLongOpMsg(msgUserInfo, pkgDefSet, msg);
					DMUtil.getDMLogger(this.getUserInfo()).error(msg);
					throw new MXApplicationException("dm","previewmemexceed",memParam);
				}
			}
	
			String oldPrgStatus = pkgMbo.getString("progressstatus");
			String statusMsg = "";
			String actionmsg = DMUtil.getMessageText(msgUserInfo, "dmactiondeploy",null);
			Object[] params = { DMUtil.getSourceName(), oldPrgStatus, actionmsg };
			Object[] parPkg = { pkgName };
			String currentStatus = tr.toInternalString("DMPKGPRGSTATUS", oldPrgStatus);
							
			//if in preview mode, don't check if the proloading is successful or not.
			if (isPreview||currentStatus.equals("DEPLOYED_DDMETADATA")
					|| (canContinue && currentStatus.equals("DEPLOY_DDMETADATAERROR"))) {
				//run config db and perform preload
				try {
					MboSetRemote processMonitorSet = null;
					if(isPreview){
						// In preview the process monitor set is opened with the preview user info
						// built for DMMAXOBJECTCFG.
						processMonitorSet = MXServer.getMXServer().getMboSet("PROCESSMONITOR", previewMaxObjCfgUI);
					}else{
						processMonitorSet = MXServer.getMXServer().getMboSet("PROCESSMONITOR", this.getUserInfo());
					}
					
					if (processMonitorSet != null) {
						ConfigureServiceRemote configService = (ConfigureServiceRemote) MXServer.getMXServer().lookup("CONFIGURE");
						//add a record to process monitor
						MboRemote processMonitorMbo = processMonitorSet.add();
						if (processMonitorMbo != null) {
							try {
								//pass information on path and sql file name
								if(isPreview){
									HashMap<String,String> configparam = new HashMap<String,String>();
									// With previewsql set, configuration also writes its script to
									// the preview directory as <package>_script.log, the same name
									// that canDownloadScriptLog and getLongopPreviewOKMsg look
									// for.
									if(previewSql){
										configparam.put("-l", "");
										configparam.put("-d", DMDirStructure.getPreviewDirPath());
										configparam.put("-o", pkgName+"_"+"script"+".log");
									}
									// For a tenant context above 0 in multitenant mode, tenant
									// changes are applied instead of running the configuration;
									// this holds in both preview and real mode.
									if(MXServer.isMTEnabled() && MXServer.getTenantContext()>0){
										ConfigureService cfgServ = (ConfigureService) MXServer.getMXServer().lookup("CONFIGURE");
										cfgServ.applyTenantChanges(getUserInfo(), MXServer.getTenantContext());
									}else{
										configService.runConfigDB(processMonitorMbo,configparam);
									}
								}	else {
									if(MXServer.isMTEnabled() && MXServer.getTenantContext()>0){
										ConfigureService cfgServ = (ConfigureService) MXServer.getMXServer().lookup("CONFIGURE");
										cfgServ.applyTenantChanges(getUserInfo(), MXServer.getTenantContext());
									}else{
										configService.runConfigDB(processMonitorMbo);
									}
								}
								
							} catch (Throwable ce) {
								// NothingToConfigure is logged at info level and ignored.
								// AdminModeRequired is logged and rethrown. Other keyed
								// application errors become DEPPKG_CONFIGDB. Other throwables, and
								// application errors without a key, are swallowed, and the
								// completion status is then polled.
								if(ce instanceof MXApplicationException){
									String errKey = ((MXApplicationException)ce).getErrorKey();
									if(errKey!=null){
										if(errKey.equalsIgnoreCase("NothingToConfigure") ||
											errKey.equalsIgnoreCase("AdminModeRequired")){
											//don't process this exception
											if (DMUtil.getDMLogger(ui).isInfoEnabled()) {
												String msg = DMUtil.getMessageText(msgUserInfo, errKey,null);												
												DMUtil.getDMLogger(ui).info(msg);
											}
											if(errKey.equalsIgnoreCase("AdminModeRequired")){
												throw ce;
											}
										}else{
											Object[] param = {pkgName};
											throw new MXApplicationException("dm","DEPPKG_CONFIGDB",param, ce);
										}
									}
								}
							}
	
							//verify process monitor completion status
							int configStatus = processMonitorMbo.getInt("completionstatus");
							while (configStatus == ProcessMonitor.PROCESS_RUNNING) {
								//wait for 1 minute till the configuration completes
								synchronized (this){
									this.wait(60000L);
								}
								configStatus = processMonitorMbo.getInt("completionstatus");
							}
							//if config db was successful
							if (configStatus == ProcessMonitor.PROCESS_SUCCESS) {
								//give it a little time to really finalize database
								synchronized (this){
									this.wait(60000L);
								}
								if(isPreview){
									//keep say configdb is success
									String msg = DMUtil.writeToDMMessage(pkgMbo, this.getString("package"), "INFO", "PREVIEW_CONFIGDBOK", null, null, parPkg, true,msgUserInfo);
									DMUtil.writeLongOpMsg(msgUserInfo, pkgDefSet, msg);	
									
								}else {
									statusMsg = DMUtil.getMessageText(msgUserInfo, "dmsuccessstatus", params);
									// A real deployment records DEPLOYED_CONFIGDB, saves, and
									// re-reads the package by unique id so later steps work on the
									// stored record.
									pkgMbo.changeMaxStatus("DEPLOY_INPROGRESS", "DEPLOYED_CONFIGDB", null,statusMsg, 2L);
									String msg = DMUtil.writeToDMMessage(pkgMbo, this.getString("package"), "INFO",
											"DEPPKG_CONFIGDBOK", null, null, parPkg, true,msgUserInfo);
									DMUtil.writeLongOpMsg(msgUserInfo, pkgDefSet, msg);	
	
									//save the state of the package
									pkgMbo.getThisMboSet().save(1L);
									pkgMbo = (DMPackageRemote) pkgMbo.getThisMboSet().getMboForUniqueId(uId);
									
								}
							} else if (configStatus == ProcessMonitor.PROCESS_ERROR) {
								Object[] param = {pkgName};
								// A configuration that ends in PROCESS_ERROR is thrown as
								// DEPPKG_CONFIGDB and handled by the outer catch below.
								throw new MXApplicationException("dm","DEPPKG_CONFIGDB",param);									
							}
						}
					}
				} catch (Throwable ce) {
					//don't process the error in preview mode
					if(!isPreview){
						//if acceess to config denied then don't throw error during preupdate, let the user
						//login to Maximo and deploy package manually.
						if (ce instanceof MXApplicationException) {
							String errKey = ((MXApplicationException) ce).getErrorKey();
							if (errKey!=null &&errKey.equalsIgnoreCase("AdminModeRequired")) {
								throw ce;
							}
						}
	
						statusMsg = DMUtil.getMessageText(msgUserInfo, "dmsuccessstatus", params);
						pkgMbo.changeMaxStatus("DEPLOY_ERROR","DEPLOY_CONFIGDBERROR", null, statusMsg, 2L);
	
						//update the status history log
						Object[] param = {pkgName};
						
						String detailMsg = DMUtil.getMessageText(msgUserInfo, "logdetailmsg", null);
						String msg = DMUtil.writeToDMMessage(pkgMbo, this.getString("package"), "ERROR", "DEPPKG_CONFIGDB",
																ce, detailMsg, param, true, msgUserInfo);
						DMUtil.writeLongOpMsg(msgUserInfo, pkgDefSet, msg);	
	
						pkgMbo.getThisMboSet().save();
	
						//if in continue on error mode - log error, but continue next step
						if (!canContinue) {
							throw ce;
						}
						msg = DMUtil.getMessageText(msgUserInfo, "DEPPKG_CONFIGDB", param);
						DMUtil.getDMLogger(ui).error(msg, ce);
						anyError = true;
					}
				} finally {
					// The DMMAXOBJECTCFG preview transaction is always rolled back here, so
					// preview changes made through it are never kept.
					if(isPreview){
						if(previewMaxObjCfgUI!=null)
							previewMaxObjCfgUI.setPreview(false);
						if(maxobjcfgTrans!=null)
							maxobjcfgTrans.rollback();						
					}
				}
			}
	
			// A real deployment reloads the object structure cache before the configuration data
			// is loaded.
			if(!isPreview){
				((AppService) this.getMboServer()).getMXServer().reloadMaximoCache(ObjectStructureCache.getInstance().getName(), true);				
			}
			
			//deploy mos
			pkgMbo = deployStagingData(pkgDefSet, pkgMbo, "CFGDATA",
					canContinue, msgUserInfo, isPreview, rollbackLevel, maxobjcfgTrans,manifest,previewMaxObjCfgUI);		
			
			if(this.memoryExceed){
				Object[] memParam = {this.memoryThreshold};
				String msg = DMUtil.writeToDMMessage(pkgMbo, this.getString("package"), "ERROR", "previewmemexceed",null, null, memParam, true,msgUserInfo);
				DMUtil.writeLongOpMsg(msgUserInfo, pkgDefSet, msg);
				DMUtil.getDMLogger(this.getUserInfo()).error(msg);
				throw new MXApplicationException("dm","previewmemexceed",memParam);
			}
	
			if(!isPreview){
				List<String> objList = null;
				
				if(manifest!= null){ 
					objList = DMManifest.getDMObjectList(manifest);
				}
				
				// The signature cache is reloaded only when the manifest lists at least one of
				// these five objects.
				if(objList !=null &&
						(objList.contains("DMMAXAPPS") ||
							objList.contains("DMSIGOPTION") ||
								objList.contains("DMSIGOPTFLAG") ||	
								objList.contains("DMMAXMODULES") ||
								objList.contains("DMMAXMENU"))){
				
					//reload the signature application cache if signoption, signoptflags or maxapps is deployed.
					((AppService) this.getMboServer()).getMXServer().reloadMaximoCache( "SIGNATURE", true);
				}
			}
			if(!isPreview){
				((AppService) this.getMboServer()).getMXServer().reloadMaximoCache( "MAXMESSAGECACHE", true);
				
			}else{
				this.getUserInfo().setPreview(false);
			}
			// if errors occurred while loading the data
			if (canContinue && anyError) {
				Object[] param = { pkgName };
				
				String msg = DMUtil.getMessageText(msgUserInfo, "errorxml",param);
				throw new Exception(msg);
			}
			
			oldPrgStatus = this.getString("progressstatus");
			Object[] par = { DMUtil.getSourceName(), oldPrgStatus, actionmsg };
			String msg;
			try {	
				statusMsg = DMUtil.getMessageText(msgUserInfo, "dmsuccessstatus", par);
				// Preview ends in DEPLOY_PREVIEW_COMPLETE and writes the preview summary; a real
				// deployment ends in DEPLOYED. If either throws, the catch below records the
				// matching error status instead.
				if(isPreview){
					pkgMbo.changeMaxStatus("DEPLOY_PREVIEW_COMPLETE", "DEPLOY_PREVIEW_COMPLETE", null, statusMsg, 2L);							
					msg = DMUtil.writeToDMMessage(pkgMbo, this.getString("package"), "INFO", "previewcomplete", null, null, parPkg, true,msgUserInfo);	
					getLongopPreviewOKMsg(pkgName, msgUserInfo, pkgDefSet);
				} else{
					pkgMbo.changeMaxStatus("DEPLOYED", "DEPLOYED", null, statusMsg, 2L);
					msg = DMUtil.writeToDMMessage(pkgMbo, this.getString("package"), "INFO", "dmdeploypkgok", null, null, parPkg, true,msgUserInfo);											
					DMUtil.writeLongOpMsg(msgUserInfo, pkgDefSet, msg);
				}
			} catch (Exception e) {
				statusMsg = DMUtil.getMessageText(msgUserInfo, "dmsuccessstatus", par);
				if(isPreview){
					pkgMbo.changeMaxStatus("DEPLOY_PREVIEW_ERROR", "DEPLOY_PREVIEW_ERROR", null, statusMsg, 2L);				
					msg = DMUtil.writeToDMMessage(pkgMbo, this.getString("package"), "ERROR", "previewfail", null, null, parPkg, true,msgUserInfo);
					getLongopPreviewOKMsg(pkgName, msgUserInfo, pkgDefSet);
				} else {
					pkgMbo.changeMaxStatus("DEPLOY_ERROR", "DEPLOY_ERROR", null, statusMsg, 2L);											
					msg = DMUtil.writeToDMMessage(pkgMbo, this.getString("package"), "ERROR", "dmdeploypkgfail", null, null, parPkg, true,msgUserInfo);
					DMUtil.writeLongOpMsg(msgUserInfo, pkgDefSet, msg);						
				}
			}
			pkgMbo.getThisMboSet().save();
			this.getUserInfo().setInteractive(true);
			
			// After a real deployment, the inbound zip, when present, is moved to the processed
			// inbound directory.
			if(!isPreview){
				// move the file to processed directory
				String fileName = this.getString("package")+ ".zip";
				String filePath = DMDirStructure.getDirPath("inbound")+ File.separator + fileName;
				File f = new File(filePath);
				if (f.exists()) {
					f.renameTo(new File(DMDirStructure.getProcessedDirPath("inbound")	+ File.separator + fileName));
				}
			}
			previwLogStarted=false;
		} catch (Throwable e) {
			// Every failure ends in handleErrorsFromDeploy, which always throws, so deployPackage
			// returns normally only on success.
			handleErrorsFromDeploy(isPreview, e, pkgName, uId, ui, msgUserInfo, pkgDefSet,userLangCode);
		} finally {			
			// The preview flag is cleared and previewend is logged to the session preview logger
			// before its appender is removed; the user language is restored in every case.
			if(isPreview){
				this.getUserInfo().setPreview(false);
				String infomsg = DMUtil.getMessageText(msgUserInfo, "previewend", null);
				MXLoggerFactory.getLogger("maximo.dm.preview"+this.getUserInfo().getMaxSessionID()).info(infomsg);
				previewLogger(pkgName, false);		
			}			
			if(ui!=null){				
				ui.setLangCode(userLangCode);
			}                        
		}
	}
	
	/**
	 * Records a failed deployment and always ends by throwing. AdminModeRequired is rethrown as
	 * is; all other errors become previewfail or dmdeploypkgfail, without the original exception
	 * attached.
	 */
	private void handleErrorsFromDeploy(boolean isPreview, Throwable e, String pkgName, 
			long uId, UserInfo ui, UserInfo msgUserInfo, MboSetRemote pkgDefSet, String userLangCode ) throws MXException, RemoteException{
	
		if(isPreview){
			this.getUserInfo().setPreview(false);
		}
		
		if (e instanceof MXApplicationException) {
			String errKey = ((MXApplicationException) e).getErrorKey();
			if (errKey!=null &&errKey.equalsIgnoreCase("AdminModeRequired")) {
				throw (MXApplicationException)e;
			}
		}
		String[] params = { pkgName };
		// update status if no error thrown when saving                            
		try {
			//reselect the record to write in case of a rollback or 
			//greater changes to be written by the error corrector
			MboSetRemote tmpPkgSet = MXServer.getMXServer().getMboSet("DMPACKAGE", this.getUserInfo());
			tmpPkgSet.reset();
			MboRemote tmpPkg = tmpPkgSet.getMboForUniqueId(uId);
			String msg;
			if(isPreview){
				Translate tr =getTranslator();
				String status = tr.toInternalString("DMPACKAGESTATUS",tmpPkg.getString("STATUS"));
				// The error status is written only when the package is not already in it, and it
				// is set directly with setValue rather than through changeStatus.
				if(status!=null && !status.equalsIgnoreCase("DEPLOY_PREVIEW_ERROR")){
					tmpPkg.setValue("status","DEPLOY_PREVIEW_ERROR",2L);
				}
				getLongopPreviewOKMsg(pkgName, msgUserInfo,pkgDefSet);
			}else{
				msg = DMUtil.writeToDMMessage(tmpPkg, this.getString("package"), "ERROR", "dmdeploypkgfail", null, null, params, true, msgUserInfo);
				DMUtil.writeLongOpMsg(msgUserInfo, pkgDefSet, msg);
				Translate tr =getTranslator();
				String status = tr.toInternalString("DMPACKAGESTATUS",tmpPkg.getString("STATUS"));
				if(status!=null && !status.equalsIgnoreCase("DEPLOY_ERROR")){
					tmpPkg.setValue("status","DEPLOY_ERROR",2L);
				}
			}
			tmpPkg.getThisMboSet().save();}
		catch (Exception ee) {
			// If recording the failure itself fails, the original error is logged as
			// pkgdeployfailnoupd: at error level when that level is enabled, otherwise through
			// logDisregardLevel.
			if (DMUtil.getDMLogger(ui).isErrorEnabled()) {
				
				String msg = DMUtil.getMessageText(msgUserInfo, "pkgdeployfailnoupd", params);
				DMUtil.getDMLogger(ui).error(msg, e);
			}else{
				DMUtil.getDMLogger(ui).logDisregardLevel("dm", "pkgdeployfailnoupd", params);
			}
		}
		getUserInfo().setInteractive(true);
		if(ui!=null){
			ui.setLangCode(userLangCode);
		}
		
		if(isPreview){
			String msg = DMUtil.getMessageText(msgUserInfo, "previewfail", params);
			
			if (DMUtil.getDMLogger(ui).isErrorEnabled()) {
				DMUtil.getDMLogger(ui).error(msg, e);
			}
			throw new MXApplicationException("dm", "previewfail", params);
		}else{
			String msg = DMUtil.getMessageText(msgUserInfo, "dmdeploypkgfail", params);
			if(DMUtil.getDMLogger(ui).isErrorEnabled()){
				DMUtil.getDMLogger(ui).error(msg,e);
			}
			throw new MXApplicationException("dm", "dmdeploypkgfail",params);
		}
	}
	
	/**
	 * Writes the preview summary to the long-operation messages: completion or stop (depending on
	 * memoryExceed), then whether any preview error happened, then the names of any log files
	 * found in the preview directory. Example: if only the script log exists, the output is the
	 * previewfileexist header, the script file name, then previewdownload.
	 */
	public void getLongopPreviewOKMsg(String pkgName, UserInfo ui, MboSetRemote defSet) throws Exception{
		Object[] previewpar = { pkgName };
		String msg = "";
		
	    if(this.memoryExceed){
			msg = DMUtil.getMessageText(ui, "previewstop", previewpar);
		}else{	   
			msg = DMUtil.getMessageText(ui, "previewcomplete", previewpar);
		}
		DMUtil.writeLongOpMsg(ui, defSet, msg);			

		if(anyPreviewError){
			msg = DMUtil.getMessageText(ui, "previewerrortrue", null);			
		}else{
			msg = DMUtil.getMessageText(ui, "previewerrorfalse", null);
		}
		DMUtil.writeLongOpMsg(ui, defSet, msg);
		
		
		String fileName = this.getString("package") + "_" + "preview" + ".log";
		String filePath = DMDirStructure.getPreviewDirPath() + File.separator + fileName;
		File f = new File(filePath);
		boolean msgWritten = false;
		if (f.exists()){
			msg = DMUtil.getMessageText(ui, "previewfileexist", null);
			DMUtil.writeLongOpMsg(ui, defSet, msg);
			DMUtil.writeLongOpMsg(ui, defSet, fileName);
			msgWritten = true;
		}
		
		String scriptName = this.getString("package") + "_" + "script" + ".log";
		String scriptPath = DMDirStructure.getPreviewDirPath() + File.separator + scriptName;
		File scf = new File(scriptPath);
		if (scf.exists()){
			// The previewfileexist header is written only once, whether one or both log files
			// exist.
			if(!msgWritten){
				msg = DMUtil.getMessageText(ui, "previewfileexist", null);
				DMUtil.writeLongOpMsg(ui, defSet, msg);				
			}
			DMUtil.writeLongOpMsg(ui, defSet, scriptName);	
			msgWritten = true;
		}
		
		if(msgWritten){
			msg = DMUtil.getMessageText(ui, "previewdownload", null);
			DMUtil.writeLongOpMsg(ui, defSet, msg);	
		}
	}

	private DMPackageRemote deployStagingData( MboSetRemote pkgDefSet, 
			DMPackageRemote pkgMbo, String type,boolean canContinue, UserInfo msgUI, boolean isPreview, int rollbackLevel,
			MXTransaction maxobjcfgTrans, byte[] manifest, UserInfo previewMaxObjCfgUI	) throws Exception {
		//for resuming 
		if (resumeCheck.skipType(type))
			return pkgMbo;
	
		// Loads every staging record of one type, DDMETADATA or CFGDATA, in order. The method
		// returns the package record, which may be a freshly re-read instance after a save. The
		// unique id is kept so the record can be re-read after saves and error handling.
		long uId = pkgMbo.getUniqueIDValue();
		String oldPrgStatus = pkgMbo.getString("progressstatus");
		String statusMsg = "";
		String actionmsg = DMUtil.getMessageText(msgUI,"dmactiondeploy", null);
		Object[] params = { DMUtil.getSourceName(), oldPrgStatus, actionmsg };
		String typeMsg = "";
		String typeName = "";
		// DDMETADATA and CFGDATA map to the message keys DMDD_METADATA and DMCFG_METADATA. Any
		// other type throws UnrecStage inside the try below, which leads to handleStagingError in
		// a real deployment.
		if (type.equalsIgnoreCase("DDMETADATA"))
			typeName = "DMDD_METADATA";
		else if (type.equalsIgnoreCase("CFGDATA"))
			typeName = "DMCFG_METADATA";
		typeMsg = DMUtil.getMessageText(msgUI, typeName, null);
		Object[] parType = { typeMsg, pkgMbo.getString("package") };
		int cfgDataCursor = 0;
		Map<String, Object> dataErrorMap = null;			
		//record the error information at the record rollback level only
		boolean recordLevel = false;
		// Only rollback level 1 asks processPreviewXML for per-record rollback.
		if(rollbackLevel == 1){
			recordLevel = true;
		}

		try {
			MboSetRemote stageSet = getStageSet(type);
			//force the records to be loaded in the order they were declared
			//which is the order they are serialized to disk
			stageSet.setOrderBy("cfgdataorder");

			if (!stageSet.isEmpty()) {
				boolean errorXML = false;
									
				 // deploy xml with maximo application
				MicServiceRemote micService = (MicServiceRemote) MXServer.getMXServer().lookup("MIC");
				stageSet.setFlag(39L,true);
				MXTransaction mxTrans =null;
				//get the preview information
			 	HashMap<String, String> pInfo = DMManifest.getPreviewInfo(manifest);
			 	
			 	// The preview log is created and given its header (package name and rollback
			 	// point) only once per deployment.
			 	if ( isPreview && !previwLogStarted){
			 		//create a log for the preview result
			 		previewLogger(pkgMbo.getString("package"), true);
			 		String previewpkg = pkgMbo.getString("package");
					String lineSeparator = System.getProperty("line.separator", "\n");
					String infomsg = null;
					infomsg = DMUtil.getMessageText(msgUI, "previewinfo", null);
					DMUtil.getDMLogger(this.getUserInfo()).info(infomsg+previewpkg+lineSeparator);
					
					String rollbackpt = this.getString("rollbackpoint");
					infomsg = DMUtil.getMessageText(msgUI, "rollbacklevel", null);
					DMUtil.getDMLogger(this.getUserInfo()).info(infomsg+rollbackpt+lineSeparator);
					previwLogStarted=true;
			 	}
			 	//for each staging record get the mos and load into memory, also the mos
			 	//are put into a map to easily resolve the mos group 
			 	HashMap<Integer,String> objMap = new HashMap<Integer,String>();
			 	LinkedHashMap<Integer,byte[]> stageMap = new LinkedHashMap<Integer,byte[]>();
			 	
			 	MboSetEnumeration mse = new MboSetEnumeration(stageSet);		 	
			 	
			 	int i =0;
			 	while(mse.hasMoreElements()){
			 		MboRemote stageMbo = mse.nextMbo();
			 		stageMap.put(i,stageMbo.getBytes("content"));
			 		String fileName = DMUtil.getPkgFileName(stageMbo);			 		
			 		if (manifest != null){
				 		String cfgObj =  pInfo.get(fileName);	
				 		objMap.put(i,cfgObj);						
			 		}
			 		i++;
			 	}
			 	// mosGrpResolver marks, for each position, the object structure and group names
			 	// and whether that position starts or ends an object structure or a group.
			 	HashMap<Integer,MosPreviewInfo> pInfoMap = mosGrpResolver(objMap);
				
			 	for (cfgDataCursor = 0; cfgDataCursor < stageMap.size(); cfgDataCursor++) {
					// Positions the resume checker reports as done are skipped, and nothing is
					// loaded if the integration service lookup returns null.
					if (!resumeCheck.skipCfgData(cfgDataCursor) && micService != null) {
						try {
							// The deployinfo log line uses a 1-based position; any failure while
							// logging it is ignored.
							Object[] param = { pkgMbo.getString("package"), type, cfgDataCursor + 1 };
							String msg;
							msg = DMUtil.getMessageText(msgUI, "deployinfo", param);
							if (DMUtil.getDMLogger(pkgMbo.getUserInfo()).isInfoEnabled()) {
								DMUtil.getDMLogger(pkgMbo.getUserInfo()).info(msg);
							}
						} catch (Exception e) {
							//nothing needs to be done.
						}
						//get the mos and group from the map
						MosPreviewInfo mosPreviewInfo = null;
						if(pInfoMap != null)
							mosPreviewInfo = pInfoMap.get(cfgDataCursor);
						
						
						//if integration is included in the list and type is config data, then refresh cache
						boolean integrationMos = false;
						// A staging file with no preview information is not treated as the
						// integration object structure.
						if ( type.equalsIgnoreCase("CFGDATA") && mosPreviewInfo != null &&
								mosPreviewInfo.getMosName() != null && mosPreviewInfo.getMosName().equalsIgnoreCase("DMMAXINTOBJECT")  ) {				
							// Loading the integration object structure sets INTCACHEREFRESHNEEDED
							// in the integration context.
							integrationMos = true;
						}
						
						
						if (isPreview) {
							// In preview, free memory is measured before each record. With
							// threshold 20, a reading of 15.0 sets memoryExceed and stops the
							// loop, while 35.0 lets the record be previewed.
							double percentage = logMemoryInfo(pkgMbo, msgUI);
							
							if(percentage < this.memoryThreshold){
								memoryExceed=true;
								break;
							} else {
								runPreviewForStagingRecord(percentage, cfgDataCursor, objMap, stageMap, rollbackLevel,
															previewMaxObjCfgUI, recordLevel, maxobjcfgTrans,
															mosPreviewInfo, mxTrans);
							}
						} else {
							// With continue-on-error, a failed record is logged (the
							// deployfaildebug and errorxml messages plus the stack trace) and
							// loading moves on. errorXML then makes this method throw after the
							// loop. A context is created here only for the integration object
							// structure.
							if (canContinue) {
								try {
									if (integrationMos ) {
										IntegrationContext.createCurrentContext();
										IntegrationContext.getCurrentContext().setProperty("INTCACHEREFRESHNEEDED", "1");
									}
									micService.loadData(stageMap.get(cfgDataCursor), getUserInfo(), null, DMUtil.getDeployDefaultValueSet());
								} catch (Throwable e) {
									anyError = true;
									errorXML = true;
									Object[] par = {getString("package"), type, cfgDataCursor + 1};
									DMLOGGER.error(Resolver.getResolver().getMessage("dm","deployfaildebug").getMessage(par));
									
									Object[] xmlParam = {pkgMbo.getString("package"),typeMsg};
									DMLOGGER.error(Resolver.getResolver().getMessage("dm","errorxml").getMessage(xmlParam),e);
									
									ByteArrayOutputStream stackOut= new ByteArrayOutputStream();
									e.printStackTrace(new PrintWriter(stackOut, true));
									DMLOGGER.error(stackOut.toString());
								} finally {
									if (integrationMos ) {
										IntegrationContext.destroyCurrentContext();									
									}
								}
							} else {
								// Without continue-on-error, every record gets its own context so
								// the catch can read currentdisplaykey and currentobjnum. The
								// finally block destroys the context only after the catch has
								// copied them.
								byte[] inXML = stageMap.get(cfgDataCursor);
								
								try {
									IntegrationContext.createCurrentContext();
									if (integrationMos) {
										IntegrationContext.getCurrentContext().setProperty("INTCACHEREFRESHNEEDED", "1");
									}
									micService.loadData(inXML, getUserInfo(), null, DMUtil.getDeployDefaultValueSet());
								} catch (Throwable tt) {
									IntegrationContext cntx = IntegrationContext.getCurrentContext();
									//log these to DMERROR if they exist,  and throw back exception
									dataErrorMap = new HashMap<String, Object>();
									dataErrorMap.put("XML", inXML);
									dataErrorMap.put("KEYS", cntx.getStringProperty("currentdisplaykey"));
									dataErrorMap.put("MOS",  mosPreviewInfo.getMosName());
									dataErrorMap.put("GROUP",  mosPreviewInfo.getGroupName());
									
									// Both numbers are stored 1-based. Example: the third staging
									// record (cursor 2) failing at currentobjnum 4 gives
									// CFGDATAORDER 3 and CURROBJNUM 5, which applyFix turns back
									// into staging index 2 and child index 4.
									dataErrorMap.put("CFGDATAORDER", new Integer(cfgDataCursor+1));
									Integer curObjNum = cntx.getIntegerProperty("currentobjnum");
									// A missing object number counts as 0, so it is recorded as 1.
									if ( curObjNum == null )
										curObjNum = 0;	
									dataErrorMap.put("CURROBJNUM", new Integer(curObjNum.intValue() + 1));
									
									throw tt;
								} finally  {
									IntegrationContext.destroyCurrentContext();
								}
							}
						}
						//exit on preview mode when memory exceed
						if(isPreview && memoryExceed){
							break;
						}
	
					}
				}
	
				// The collected continue-on-error failure is thrown here and handled by the catch
				// below, where handleStagingError records the error status and returns the re-read
				// package.
				if (canContinue && errorXML) {
					Object[] xmlParam = {pkgMbo.getString("package")};
					String msg = DMUtil.getMessageText(msgUI,"errorxml",xmlParam);
					throw new Exception(msg);
				}
	
				statusMsg = DMUtil.getMessageText(msgUI,"dmsuccessstatus",params);
				
				//if not in preview mode, update the status of each package 
				if(!isPreview){
					if (type.equalsIgnoreCase("DDMETADATA")) {
						pkgMbo.changeMaxStatus("DEPLOY_INPROGRESS", "DEPLOYED_DDMETADATA", null, statusMsg, 2L);
					} else if(type.equalsIgnoreCase("CFGDATA")) {
						pkgMbo.changeMaxStatus("DEPLOY_INPROGRESS", "DEPLOYED_CFGDATA", null, statusMsg, 2L);
					}
					String msg = DMUtil.writeToDMMessage(pkgMbo, pkgMbo.getString("package"), "INFO", "DEPPKG_TYPESUCCESS", null, null, parType, true, msgUI);
					DMUtil.writeLongOpMsg(msgUI, pkgDefSet, msg);
				}
				else if (!memoryExceed){
					String msg = DMUtil.writeToDMMessage(pkgMbo, pkgMbo.getString("package"), "INFO", "PREVIEW_TYPESUCCESS", null, null, parType, true, msgUI);					
					DMUtil.writeLongOpMsg(msgUI, pkgDefSet, msg);	
				}
				
				// can only save if you are not in preview mode
				if(!isPreview){
					pkgMbo.getThisMboSet().save(1L);
					pkgMbo = (DMPackageRemote) pkgMbo.getThisMboSet().getMboForUniqueId(uId);
				}
			
			}
		} catch (Throwable e) { 
			// Every failure is logged as dmdeploymetafail. Preview rethrows it wrapped; a real
			// deployment passes it to handleStagingError, which either throws or returns the
			// re-read package when continue-on-error is on.
			Object[] errorParam = {typeMsg,pkgMbo.getString("package")};
			String msgp = DMUtil.getMessageText(msgUI, "dmdeploymetafail",errorParam);
			DMUtil.getDMLogger(pkgMbo.getUserInfo()).error(msgp, e);
			statusMsg = DMUtil.getMessageText(msgUI, "dmsuccessstatus", params);
			//update the status history log
			String detailMsg = DMUtil.getMessageText(msgUI, "logdetailmsg", null);
			
			if(isPreview){
				//don't handle the error for preview mode
				throw new Exception(e);
			}	
			
			Object[] param = {getString("package")};
			pkgMbo = (DMPackageRemote) handleStagingError(type,
				msgUI, pkgDefSet, uId, statusMsg, e,
				detailMsg, param, dataErrorMap,
				 canContinue,msgp,pkgMbo,cfgDataCursor);
		}
		return pkgMbo;
	}


	private void runPreviewForStagingRecord(double percentage, int cfgDataCursor,
			HashMap<Integer, String> objMap, LinkedHashMap<Integer, byte[]> stageMap,
			int rollbackLevel, UserInfo previewMaxObjCfgUI, boolean recordLevel,
			MXTransaction maxobjcfgTrans, MosPreviewInfo mosPreviewInfo, MXTransaction mxTrans)
			throws Exception {
		// Previews one staging record. Records without an object structure name are skipped.
		// DMMAXOBJECTCFG records use their own transaction and user info and never get per-record
		// rollback.
		String mos = objMap.get(cfgDataCursor);
		if(mos != null && mos.trim().length() > 0 ){
			//maxobjectcfg uses its own transaction and user info, without
			//record level rollback
			if(mos.equalsIgnoreCase("DMMAXOBJECTCFG")){
				processPreviewXML(maxobjcfgTrans, previewMaxObjCfgUI, mos, stageMap.get(cfgDataCursor), false);
			} else {
				//if it is roll back at the xml level
				if(rollbackLevel == 2){
					// A transaction opened at an object structure or group start record is kept
					// in previewTrans for the records that follow, up to the end record.
					mxTrans = MXServer.getMXServer().createMXTransaction();
				//if it is at the group level and group has begun
				}else if(rollbackLevel == 4){
					if(mosPreviewInfo != null && mosPreviewInfo.isGroupStarted())
						previewTrans = MXServer.getMXServer().createMXTransaction();
					mxTrans = previewTrans;
				}else if (rollbackLevel == 3) {
					if(mosPreviewInfo != null && mosPreviewInfo.isMosStarted())
						previewTrans = MXServer.getMXServer().createMXTransaction();
					mxTrans = previewTrans;
				}
				
				processPreviewXML(mxTrans, this.getUserInfo(), mos, stageMap.get(cfgDataCursor),recordLevel);
				
				// The MXTransaction contains the transaction of changes to DB, if rollback is needed, 
				// data will be rolled back.
				if(mxTrans != null && rollbackLevel == 2){
					mxTrans.rollback();
				}else if(mxTrans != null && rollbackLevel == 3){
					if(mosPreviewInfo != null && mosPreviewInfo.isMosEnded())
						mxTrans.rollback();					
				}else if(mxTrans != null && rollbackLevel == 4){
					if(mosPreviewInfo != null && mosPreviewInfo.isGroupEnded())
						mxTrans.rollback();					
				}
			}
		}
	}
	
	/**
	 * Records a staging failure on a freshly reset copy of the package, because the in-memory
	 * record may have been changed during the failed load. It sets an error status for the type,
	 * adds a DMERROR row when load details exist, and saves. It returns the re-read package in
	 * continue-on-error mode and throws otherwise.
	 */
	private MboRemote handleStagingError(String type, UserInfo msgUI,
			MboSetRemote pkgDefSet, long uId, String statusMsg, Throwable e,
			String detailMsg, Object[] param, Map<String, Object> dataErrorMap,
			boolean canContinue, String msgp, MboRemote pkgMbo, int cfgDataCursor
			)
			throws Exception {
		// force reset as this mbo might be updated during the error handling
		MboSetRemote newPkgSet = MXServer.getMXServer().getMboSet("DMPACKAGE", getUserInfo());
		newPkgSet.reset();
		DMPackage newPkg = (DMPackage) newPkgSet.getMboForUniqueId(uId);
		Date errorDate = MXServer.getMXServer().getDate(); 
		

		// The error date is shared by the status change and the DMERROR row; an unknown type
		// changes no status.
		if (type.equalsIgnoreCase("DDMETADATA")) {
			newPkg.changeMaxStatus("DEPLOY_ERROR",
					"DEPLOY_DDMETADATAERROR", errorDate, statusMsg, 2L);
			String msg = DMUtil.writeToDMMessage(newPkg, newPkg
					.getString("package"), "ERROR",
					"DEPPKG_DDMETADATAIMPORT", e, detailMsg, param, true,
					msgUI);
			DMUtil.writeLongOpMsg(msgUI, pkgDefSet, msg);
		} else if (type
				.equalsIgnoreCase("CFGDATA")) {
			newPkg.changeMaxStatus("DEPLOY_ERROR", "DEPLOY_CFGDATAERROR",
					errorDate, statusMsg, 2L);
			String msg = DMUtil.writeToDMMessage(newPkg, newPkg
					.getString("package"), "ERROR",
					"DEPPKG_CFGDATAIMPORT", e, detailMsg, param, true,
					msgUI);
			DMUtil.writeLongOpMsg(msgUI, pkgDefSet, msg);
		}
		// Only the stop-on-error path fills dataErrorMap, so only that path writes a DMERROR row.
		// Its CFGDATAORDER and RECORDNUM are the 1-based values that applyFix later reads.
		if (dataErrorMap != null) {
			// Integration context errors, record failure information to
			// DMERROR
			DMError dmError = (DMError) newPkg.getMboSet("DMERROR").add(
					2L);
			dmError.setValue("ERRORDATE", errorDate,
					11L);
			dmError.setValue("KEYS", (String) dataErrorMap.get("KEYS"),
					11L);
			dmError.setValue("CFGOBJECT", (String) dataErrorMap
					.get("MOS"), 11L);
			dmError.setValue("CFGOBJGROUP", (String) dataErrorMap
					.get("GROUP"), 11L);
			dmError.setValue("TYPE", type, 11L);
			dmError.setValue("CFGDATAORDER",((Integer) dataErrorMap
					.get("CFGDATAORDER")).intValue(),
					11L);
			dmError.setValue("RECORDNUM",
					((Integer) dataErrorMap.get("CURROBJNUM"))
							.intValue(), 11L);
				byte[] xml= (byte[])dataErrorMap.get("XML");
				dmError.setXML(xml);
										
			dmError.setMessage(e);

		}
		// In stop-on-error mode the failing position is also logged (1-based) before the exception
		// is rethrown below.
		if (!canContinue) {
			/*
			 * if preference is not to continue on error log the failing
			 * record and throw exception, otherwise continue deploying
			 */
			Object[] par = {getString("package"), type, cfgDataCursor + 1};
			msgp = DMUtil.getMessageText(msgUI, "deployfaildebug", par);
			DMUtil.getDMLogger(pkgMbo.getUserInfo()).error(msgp);
		}

		newPkg.getThisMboSet().save(1L);
		if (canContinue) {
			// reget the record from the newpkg
			pkgMbo = (MboRemote) newPkg.getThisMboSet()
					.getMboForUniqueId(uId);
			return pkgMbo;
		} else {
			throw new Exception(e);
		}
	}

	/**
	 * change package status
	 */
	public void changeMaxStatus(String status, String progressStatus, Date asOfDate, String memo,long accessModifier) throws MXException, RemoteException {
		// convert status from internal to external value
		String statusStr = getTranslator().toExternalDefaultValue("DMPACKAGESTATUS", status, this); 
		// Both values are converted from internal to external domain values before changeStatus,
		// which wraps any failure as StatusChangeFailure.
		String prgStatusStr = getTranslator().toExternalDefaultValue("DMPKGPRGSTATUS", progressStatus, this);
		changeStatus(statusStr, prgStatusStr, asOfDate, memo, accessModifier);
	}

	/**
	 * Logs the free memory percentage to the maximo.dm logger at the info level
	 * and returns it
	 */
	private double logMemoryInfo(MboRemote pkgMbo, UserInfo ui) throws MXException, RemoteException {
		//get jvm memory information, which is different from MXServer information.
		Runtime runtime = Runtime.getRuntime();
		// This is free heap as a share of the heap currently allocated, not of the maximum heap.
		// Example: 200 MB free of 800 MB total gives 25.0.
		double percentage = (runtime.freeMemory()*100.0)/(runtime.totalMemory());
		Object[] memp = { new Double(percentage).toString()};
		String msgp = DMUtil.getMessageText(ui, "memoryinfo", memp);
		DMUtil.getDMLogger(pkgMbo.getUserInfo()).info(msgp);
		return percentage;
	}
	
	/**
	 * Create/Remove the preview log appender and logger
	 * 
	 * @param pkgName
	 * @param load - true to create the logger, false to remove it
	 * @throws RemoteException
	 * @throws MXException
	 */
	public void previewLogger(String pkgName, boolean load) throws MXException,
			RemoteException {

		// The logger name includes the session id, so previews in different sessions use separate
		// loggers; the file name <package>_preview.log is the one that canDownloadPreviewLog and
		// getLongopPreviewOKMsg check.
		if (load) {
			// create a new loggerName
			String fileName = pkgName + "_" + "preview" + ".log";

			// create a pattern layout
			PatternLayout pl = new PatternLayout();
			pl.setConversionPattern("%d{dd MMM yyyy HH:mm:ss:SSS} [%-2p] %m%n");

			// create a new preview appender
			MXMMPreviewAppender appender = new MXMMPreviewAppender();
			appender.setName("MMPREVIEW");
			appender.setFile(fileName);
			appender.setLayout(pl);
			appender.setMaxFileSize("100MB");
			appender.activateOptions();

			// create a new Log4jLogger and configure
			Log4jLogger l = new Log4jLogger("maximo.dm.preview"+ getUserInfo().getMaxSessionID());
			l.addAppender(appender);
			l.setLevel(Level.DEBUG);

			// register the logger
			MXLoggerFactory loggerFactory = MXLoggerFactory.getFactory();
			loggerFactory.addLogger("maximo.dm.preview"+ getUserInfo().getMaxSessionID(), l);
		} else {
			// remove the loggerName
			Logger l = LogManager.getLogger("maximo.dm.preview"+ getUserInfo().getMaxSessionID());
			Appender a = l.getAppender("MMPREVIEW");
			if (a != null) {
				a.close();
			}

			l.removeAppender("MMPREVIEW");

			MXLoggerFactory loggerFactory = MXLoggerFactory.getFactory();
			loggerFactory.reload("maximo.dm.preview"+ getUserInfo().getMaxSessionID());
		}
	}
	
	public void processPreviewXML(MXTransaction mxTrans, UserInfo ui, String mos, byte[] content,boolean recordRollback) throws MXException, RemoteException{
		XPathBuilder path = null;
		// The split path comes from the Sync root and the object structure name, so each matching
		// element of the staging XML is handed to the DMXMLSplitter. The splitter is given the
		// transaction, user info, record rollback flag and memory threshold.
		path =  new XPathBuilder("Sync", mos);
		Map<String,String> namespaces = path.getNamespaces();
		String splitTag = path.getPath();		
		XPathExpression xp = new XPathExpression(splitTag, namespaces);

		EventStAXSplitter xmlSplitter = null;
		DMXMLSplitter dfltSplitter=null;
		dfltSplitter = new DMXMLSplitter(mxTrans, ui, recordRollback, this.memoryThreshold);
		xmlSplitter = new EventStAXSplitter(dfltSplitter);

		ByteArrayInputStream btIn = new ByteArrayInputStream(content);
		xmlSplitter.split(btIn, xp);
		
		// detect error
		if(dfltSplitter!=null && dfltSplitter.anyFailure()){
			this.anyPreviewError = true;
		}
		if(dfltSplitter != null && dfltSplitter.memoryExceeded()){
			this.memoryExceed = true;
		}
	}
	
	public MboRemote confirmCompSrcDeployed() throws MXException, RemoteException{
		// Records DEPLOYED_CMPSRC, one of the two progress values that let deployPackage run its
		// DDMETADATA phase, then saves and returns the re-read record.
		long uId = getUniqueIDValue();
		changeMaxStatus("DEPLOY_INPROGRESS", "DEPLOYED_CMPSRC", null, null, 2L);
		this.getThisMboSet().save(1L);
		return this.getThisMboSet().getMboForUniqueId(uId);
	}

	/**
	 * removes the package staging records and moves the package
	 * file into the processed directory
	 */
	public void closePkg() throws  MXException, RemoteException {
		// Staging records are deleted before the zip is archived. The zip is looked up in the
		// outbound or inbound directory according to the source, moved into the matching processed
		// directory, and then the package is closed.
		boolean outbound = this.getString("source").equalsIgnoreCase(DMUtil.getSourceName());		
		
		this.getMboSet("DMPKGSTAGING").deleteAll();

		String fileName = this.getString("package") + ".zip";
		String srcFolder = DMDirStructure.getDirPath(outbound?"outbound":"inbound");
		File file = new File(srcFolder + File.separator + fileName);
	
		if (file.exists()) {
			String destFolder = DMDirStructure.getProcessedDirPath(outbound?"outbound":"inbound");
			File dir = new File(destFolder);
			
			try {
                boolean moved = file.renameTo(new File(dir, file.getName()));
                // A rename that returns false is treated like an exception. The ArchiveError
                // message is saved with the package before the error is thrown, so the CLOSED
                // status is not reached.
                if(!moved){
                	throw new IOException();
                }
			} catch (Exception e) {
				//log to the user that the file could not be moved
				DMUtil.writeToDMMessage( this, getString("package"), "ERROR", "ArchiveError", e, null, new String[] { getString("package"),dir.getAbsolutePath()+File.separator+file.getName() }, false);
				this.getThisMboSet().save();
				throw new MXApplicationException("dm", "ArchiveError",	new String[] { getString("package"),dir.getAbsolutePath()+File.separator+file.getName() });
			}
		}
		
		// The CLOSED status memo uses the archive action text with the source name and the
		// previous progress status.
		String actionmsg = Resolver.getResolver().getMessage("dm","dmactionarchive").getMessage();
		String oldPrgStatus = this.getString("progressstatus");
		Object[] params = { DMUtil.getSourceName(), oldPrgStatus, actionmsg };
		String statusMsg = Resolver.getResolver().getMessage("dm", "dmsuccessstatus").getMessage(params);
		changeMaxStatus("CLOSED", "CLOSED", null, statusMsg, 2L);
		//save the state of the package
		long uniqueId = this.getUniqueIDValue();
		this.getThisMboSet().save(1L);
		this.getThisMboSet().getMboForUniqueId(uniqueId);
	}
	
	public void uploadCompiledSrcFile(String fileName, byte[] content) throws MXException, RemoteException{
		try{
			//tenants other than the first ones may not upload compiled source
			if ( MXServer.isMTEnabled() && this.getUserInfo().getTenantID() >2){
				throw new MXApplicationException("dm","tenantcmpsrc");
			}
			MboSetRemote pkgStagingSet = this.getMboSet("DMCMPSRCSTAGE");
			MboRemote pkgStaging = pkgStagingSet.addAtEnd();
			
			pkgStaging.setValue("type","CMPSRC");
			// The order is taken from the set count after the new record is added; only the bare
			// file name is stored, while DMPKGCMPSRC keeps the path as given.
			pkgStaging.setValue("CFGDATAORDER", pkgStagingSet.count());
			//store only the file name
			pkgStaging.setValue("cmpsrcfilename",extractFileName(fileName));
			pkgStaging.setValue("content", content);
			
			//add to pkgcmpsrc record for display purposes
			MboSetRemote pkgCmpSrcSet = this.getMboSet("DMPKGCMPSRC");
			MboRemote pkgCmpSrc = pkgCmpSrcSet.addAtEnd();
			pkgCmpSrc.setValue("cmpsrcfile", fileName); 
			
		}catch(Exception e){
			//remove the package in this case
			this.delete(2L);
			this.save();
			MXException me= new MXApplicationException("dm","UploadCmpSrcError",new String[]{fileName,this.getString("package")},e);
			if(DMLOGGER.isErrorEnabled())
				DMLOGGER.error("Error in uploading compiled source file",e);
			throw me;
		}		
	}
	
	public String canDownloadPkg() throws MXException, RemoteException{
		
		String fileName = this.getString("package") + ".zip";
		String pkgFile = DMDirStructure.getDirPath("outbound") + File.separator + fileName; 
		// The returned path is relative to the web application. Example: package P1 in tenant
		// context 3 gives ../migration/3/outbound/P1.zip, and ../migration/outbound/P1.zip outside
		// multitenant mode.
		if(!new File(pkgFile).exists()){
			throw new MXApplicationException("dm", "PkgFileNotExists", new String[]{fileName,this.getString("package")});
		}
		if ( MXServer.isMTEnabled()){
			return "../migration/"+ MXServer.getTenantContext()+"/"+"outbound"+"/"+fileName;
		}else{
			return "../migration/"+"outbound"+"/"+fileName;
		}
	}
	
	public String canDownloadFile(MboRemote cmpSrc) throws MXException, RemoteException{
		String cmpSrcFile = cmpSrc.getString("CMPSRCFILE");
		String fileName = extractFileName(cmpSrcFile);
		
		MboSetRemote pkgStagingSet = cmpSrc.getMboSet("DMPKGSTAGING");
		// Single quotes in the file name are doubled to keep the SQL literal intact; for example,
		// O'Neil.jar becomes 'O''Neil.jar'.
		String whereClause="type ='CMPSRC' and CMPSRCFILENAME='"+fileName.replace("'", "''")+"'";
		pkgStagingSet.setWhere(whereClause);
		if(pkgStagingSet.isEmpty()){
			throw new MXApplicationException("dm","NoCmpSrcInStaging",new String[]{cmpSrcFile});
		}
		
		String tempDir = DMDirStructure.getDirPath("inbound") + File.separator + cmpSrc.getString("package");
		String tempFileName = tempDir + File.separator + fileName;
		try{
			//create a temporary inbound directory for package
			File fTempDir = new File(tempDir);
			if(!fTempDir.exists()){
				fTempDir.mkdir();
			}
			FileOutputStream tempFile = new FileOutputStream(tempFileName);
			//write the contents of the record to the file
			tempFile.write(pkgStagingSet.getMbo(0).getBytes("content"));
			tempFile.close();
		}catch(IOException e){
			throw new MXApplicationException("dm","FailedWriteTempFile",e);
		}
		
		return "../migration/"+"inbound"+"/"+cmpSrc.getString("package")+"/"+fileName;
	}
	
	public boolean getRedistribute() throws MXException, RemoteException{
		// A DEPLOYED package turns the flag on, and this method never turns it off; a true value
		// set earlier stays until distributePackage clears it.
		String pkgStatus = getTranslator().toInternalString("DMPACKAGESTATUS", 
				this.getString("status"));
		if(pkgStatus!= null && pkgStatus.equalsIgnoreCase("DEPLOYED"))
			isRedistribute = true;
			
		return isRedistribute;
	}
	
	public void setRedistribute(boolean isRedistribute){
		this.isRedistribute = isRedistribute;
	}
	
	//returns the package definition through the DMPACKAGEDEF relationship
	public MboRemote getPackageDef() throws MXException, RemoteException{
		// Returns the first record of the DMPACKAGEDEF relationship; mosGrpResolver reads the
		// group definitions from it.
		return this.getMboSet("DMPACKAGEDEF").getMbo(0);
	}

	private String extractFileName(String path){
		// Both backslash and slash are treated as separators, and a path with neither is returned
		// whole.
		String fileName = path.substring(Math.max(path.lastIndexOf('\\'), path.lastIndexOf('/'))+1, path.length());		
		return fileName;
	}
	
	public String canDownloadPreviewLog() throws MXException, RemoteException{
		
		String fileName = this.getString("package") + "_" + "preview" + ".log";
		// The name matches the log file that previewLogger creates for the package.
		String previewFile = DMDirStructure.getPreviewDirPath() + File.separator + fileName; 
		if(!new File(previewFile).exists()){
			throw new MXApplicationException("dm", "previewlognotexist", new String[]{fileName,this.getString("package")});
		}
		return "../migration/"+"preview"+"/"+fileName;
	}
	
	public String canDownloadScriptLog() throws MXException, RemoteException{
		
		String fileName = this.getString("package") + "_" + "script"+ ".log";
		// The name matches the -o file name passed to runConfigDB during a preview with SQL.
		String previewFile = DMDirStructure.getPreviewDirPath() + File.separator + fileName; 
		if(!new File(previewFile).exists()){
			throw new MXApplicationException("dm", "scriptlognotexist", new String[]{fileName,this.getString("package")});
		}
		return "../migration/"+"preview"+"/"+fileName;
	}
	
	protected void save() throws MXException, RemoteException{
		// Preview logs are removed when the package is marked for deletion, before the inherited
		// save runs.
		if(this.toBeDeleted()){
			DMUtil.deletePreviewLogs(this.getString("package"));
		}
		super.save();
		
	}
	
	/**
	 * Scans staging positions in order. A position starts an object structure when its name is
	 * non-null and differs, ignoring case, from the previous name; the previous position then ends
	 * it. The first group whose list contains the name is recorded, and a group not met before
	 * gets a start there and an end at the previous position. The last position ends both.
	 */
	public HashMap<Integer, MosPreviewInfo> mosGrpResolver(HashMap<Integer,String> objMap) throws MXException, RemoteException{
		LinkedHashMap<String,LinkedList<String>> grpMosMap =null;
		ArrayList<Integer> mosStartList = new ArrayList<Integer>();	
		ArrayList<Integer> mosEndList = new ArrayList<Integer>();
		ArrayList<Integer> grpStartList = new ArrayList<Integer>();
		ArrayList<Integer> grpEndList = new ArrayList<Integer>();
		ArrayList<String> grpProcessedList = new ArrayList<String>();
		HashMap<Integer, MosPreviewInfo> pInfoMap = new HashMap<Integer, MosPreviewInfo>();
		HashMap<Integer,String> groupMap = new HashMap<Integer,String>();
		
		MboRemote defMbo = this.getPackageDef();
		//the map returned is in the order in which the objects appear in the group's 
		//definition
		grpMosMap = DMUtil.getCfgObjsForGrp(defMbo);
		
		String oldMos ="";
		for (int m=0; m<objMap.size();m++){
			String mos = objMap.get(m);
			if(mos !=null && !mos.equalsIgnoreCase(oldMos)){
				mosStartList.add(m);
				if(oldMos != null && oldMos.trim().length()>0)
					mosEndList.add(m-1);
				
				// Each group checked without a match is added to grpProcessedList. If no group
				// contains the name, grp is left as the last group key, which was just added, so
				// no group start is recorded.
				Iterator<String> it = grpMosMap.keySet().iterator();
				String grp="";
				while(it.hasNext()){
					grp = it.next();
					LinkedList<String> mosList =grpMosMap.get(grp);
					if(mosList.contains(mos)){
						groupMap.put(m, grp);
						break;
					}
					//the iterator for loop breaks when the mos is in this group
					grpProcessedList.add(grp);
				}
				//if the list did not contain the group yet then add that it started
				if(!grpProcessedList.contains(grp)){
					grpStartList.add(m);
					grpProcessedList.add(grp);
					if(oldMos != null && oldMos.trim().length()>0)
						grpEndList.add(m-1);
				}
			}
			oldMos = mos;
			// Example with groups G1=[A] and G2=[B] and positions A, A, B: position 0 starts A and
			// G1, position 1 ends A and G1, and position 2 starts and ends both B and G2.
			if(m==objMap.size()-1){
				mosEndList.add(m);
				grpEndList.add(m);
			}
		}

		//group was null for the first position so assign it the current group
		String prevGrp=null;
		for (int m=0; m<objMap.size();m++){
			String mos = objMap.get(m);
			String grp = groupMap.get(m);
			// Positions without a group of their own, such as repeated names, inherit the group of
			// the previous position.
			if(grp==null)
				grp = prevGrp;
			prevGrp=grp;
			
			MosPreviewInfo pInfo = new MosPreviewInfo(this);
			pInfo.setMosName(mos);
			pInfo.setGroupName(grp);
			
			//place starts and ends in the mos preview object
			if(mosStartList.contains(m)){
				pInfo.setMosStarted(true);
			}
			if(mosEndList.contains(m)){
				pInfo.setMosEnded(true);
			}
			if(grpStartList.contains(m)){
				pInfo.setGroupStarted(true);
			}
			if(grpEndList.contains(m)){
				pInfo.setGroupEnded(true);
			}
			
			pInfoMap.put(m, pInfo);				
		}
		return pInfoMap;
	}
	
	Date getLatestErrorDate() throws RemoteException, MXException {

		// The named $ERRORS set selects DMERROR rows with this package's definition name, source
		// and package; the latest ERRORDATE among them is returned.
		MboSetRemote errorSet = getMboSet("$ERRORS", "DMERROR", "pkgdefname = :pkgdefname and source = :source and package = :package");
		
		return errorSet.latestDate("ERRORDATE");
	}
	
	/**
	 * Replaces the failing record in a staging record with the corrected XML from the latest
	 * DMERROR row, then undoes the last status change. Any failure, including missing data, is
	 * rethrown as ApplyFixFail.
	 */
	public void applyFix() throws MXException, RemoteException {
		
		try {
			
			DMErrorSet errorSet = (DMErrorSet)getMboSet("DMERROR"); 
			MboRemote latestError =errorSet.getLatestError(); 

			String type = latestError.getString("TYPE");
			MboSetRemote stageSet = getStageSet(type);
			// CFGDATAORDER and RECORDNUM are 1-based. Example: order 3 and record 5 replace child
			// index 4 of the first child element under the root, in staging record index 2.
			MboRemote stage = stageSet.getMbo(latestError.getInt("CFGDATAORDER") - 1);
			byte[] content = stage.getBytes("CONTENT");

			Document d = XMLUtils.convertBytesToDocument(content);
			Element syncElement = d.getRootElement();
			Element setElement = (Element) syncElement.getChildren().get(0);
			List data = setElement.getChildren();
			int childPos = latestError.getInt("RECORDNUM") - 1;
			String text = latestError.getString("ERRORDATA");
			byte[] ba = text.getBytes();
			Document ed = XMLUtils.convertBytesToDocument(ba);
			Element editedElement = ed.getRootElement();
			data.remove(childPos);
			data.add(childPos, editedElement.clone());

			stage.setValue("CONTENT", XMLUtils.convertDocumentToBytes(d));

			MboSetRemote pkgStatuses = getMboSet("DMPKGSTATUS");
			pkgStatuses.setOrderBy("rowstamp asc");
			// History rows are keyed by CHANGEDATE, so rows with equal dates collapse to the one
			// read last. With fewer than two distinct dates, lowerEntry finds nothing and the
			// method ends in ApplyFixFail.
			TreeMap<Date, MboRemote> ts = new TreeMap<Date, MboRemote>();
			MboSetEnumeration mse = new MboSetEnumeration(pkgStatuses);
			while (mse.hasMoreElements()) {
				MboRemote statusMbo = mse.nextMbo();
				ts.put(statusMbo.getDate("CHANGEDATE"), statusMbo);
			}

			MboRemote lastStatus = ts.lastEntry().getValue();
			lastStatus.delete();
			MboRemote nextToLastStatus = ts.lowerEntry(ts.lastKey()).getValue();

			// The package takes back the status and progress status of the entry before the
			// deleted one, so a rerun of deployPackage resumes from that progress point.
			setValue("STATUS", nextToLastStatus.getString("STATUS"), 11L);
			setValue("PROGRESSSTATUS", 
					nextToLastStatus.getString("PROGRESSSTATUS"), 
					11L);
		} catch (Throwable t) {
			throw new MXApplicationException("dm", "ApplyFixFail", t);
		}

	}
	
	private MboSetRemote getStageSet(String type) throws RemoteException, MXException {
		// DDMETADATA and CFGDATA map to their staging relationships; any other type throws
		// UnrecStage.
		if (type.equalsIgnoreCase("DDMETADATA")) {
			return getMboSet("DMDDMETASTAGE");
		} else if (type.equalsIgnoreCase("CFGDATA")) {
			return getMboSet("DMCFGMETASTAGE");
		} else throw new MXApplicationException("dm", "UnrecStage", new Object[] { type });
	}
}
