/*
 * Loads the optimization engine's jars into a separate class loader and forwards deploy and run
 * requests to it by reflection, while also recording optimization runs and their progress messages
 * for each scheduling project. The constructor builds the loader once from a list of jar names,
 * taken from classpath resources or, when an mxoptimization.zip resource is present, from files
 * extracted to a temporary setup location. init, deployOptimizationApp and runOptimization each
 * swap the thread context class loader, create a fresh ODMEOptimizationService instance, give it
 * the service logger and invoke the matching method, then restore the original loader. SKDODMERUN
 * rows record each run's start, end and status, while one skdodmemsg row per project collects
 * messages newest first through plain JDBC. Listener objects registered per project in an
 * in-memory map have their status attribute kept in step with those messages.
 */
package com.ibm.tivoli.maximo.optimization.service;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import psdi.app.configure.virtual.ProcessMonitor;
import psdi.mbo.MaxSequence;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.MXSystemException;
import psdi.util.logging.MXLogger;

/**
 * <p>
 * Class: OptimizationService
 * </p>
 * <p>
 * Description: Deploys and runs ODME based optimization models through a child-first class loader
 * </p>
 */

public class OptimizationService extends AppService implements OptimizationServiceRemote {

	/**
	 * Built once by the constructor and used by init, deploy and run; it stays null if anything in
	 * the constructor throws before the last step, because those exceptions are only printed.
	 */
	private ODMEChildFirstClassLoader odmeChildFirstClassLoader = null;

	// Constructor
	public OptimizationService(MXServer mxServer) throws RemoteException {
		super(mxServer);
		
		try {
			// These defaults are classpath resource paths, resolved later through getResource;
			// they are replaced by filesystem paths when the zip resource is found.
			String mxodmeLibFolder = "/mxodmelib/";
			String mxodmeClassFolder =  "/mxodme/classes";
			String optimizationPackagesFolder = "";

			ArrayList<String> jarFileNameList = new ArrayList<String>();

			// check for the librarylist.txt file and if that is not present then use hard coded library names.
			java.io.InputStream libraryListStream = this.getClass().getResourceAsStream("/mxodmelib/librarylist.txt");
			// Each line of librarylist.txt is taken as one jar file name, in file order.
			if (libraryListStream != null) {
				InputStreamReader libraryListStreamReader = new InputStreamReader(libraryListStream);
				BufferedReader libraryListBufReader = new BufferedReader(libraryListStreamReader);
				while(true) {
					String jarFileName = libraryListBufReader.readLine();
				    if (jarFileName == null) { break; }
				    jarFileNameList.add(jarFileName);
				}
			} 
			else {
				// Fallback list used only when librarylist.txt is absent; its order becomes the
				// order of the loader's search path.
				jarFileNameList.add("axis2-client.jar");
				jarFileNameList.add("commons-pool-1.5.4.jar");
				jarFileNameList.add("dom4j.jar");
				jarFileNameList.add("jaxen.jar");
				jarFileNameList.add("odmeall.jar");
				jarFileNameList.add("oplall.jar");
				jarFileNameList.add("org.eclipse.emf.common.jar");
				jarFileNameList.add("org.eclipse.emf.ecore.change.jar");
				jarFileNameList.add("org.eclipse.emf.ecore.jar");
				jarFileNameList.add("org.eclipse.emf.ecore.xmi.jar");
				jarFileNameList.add("org.eclipse.emf.edit.jar");
				jarFileNameList.add("org.eclipse.emf.transaction.jar");
				jarFileNameList.add("org.eclipse.emf.validation.jar");
				jarFileNameList.add("jtds-1.2.5.jar");
				jarFileNameList.add("docloud_api_java_client-1.0-STABLE-b277.jar");
				jarFileNameList.add("icu4j-57.1.jar");
				jarFileNameList.add("httpmime-4.5.2.jar");
				jarFileNameList.add("httpcore-4.4.4.jar");
				jarFileNameList.add("httpclient-4.5.2.jar");
			}

			// check for the presence of mxoptimization.zip in the class path; if found, extract it to the setup location
			String setupLocation = OptimizationTempLocation.getTemporarySetupLocation();
			// The setup directory is created even when no zip is found.
			new File(setupLocation).mkdirs();
			boolean deployedUsingEAR = false;
			// The presence of the zip alone decides the layout: with it, jars and classes are read
			// from the extracted files; without it, they are read from the classpath.
			URL optimizationZip = this.getClass().getResource("/mxoptimization" + "/mxoptimization.zip");
			if (optimizationZip != null) {
				extractMXOptimizationZip(optimizationZip.openStream());
				deployedUsingEAR = true;
				// These folder paths end with a separator, so jar names and nothing else can be
				// appended directly.
				mxodmeLibFolder = setupLocation + File.separator + "mxodmelib" + File.separator;
				mxodmeClassFolder = setupLocation + File.separator + "mxodme" + File.separator + "classes" + File.separator;
				// The setup root is added to the search path, so classes or resources extracted at
				// the top level of the zip are visible to the loader.
				optimizationPackagesFolder = setupLocation + File.separator;
			}
						
			URL[] urlArray = null;
			ArrayList<URL> urlList = new ArrayList<URL>(); 
			// Every listed jar must be found; in classpath mode a missing resource makes
			// getResource return null, and the resulting exception ends construction with the
			// loader left unset.
			for(int i = 0 ; i < jarFileNameList.size() ; i++)
			{
				if (deployedUsingEAR) {
					urlList.add(new File(mxodmeLibFolder + jarFileNameList.get(i)).toURI().toURL());
				}
				else {
					// The resource URL is turned into a File and back into a URL, giving a file
					// URL for the jar.
					urlList.add(new File(this.getClass().getResource(mxodmeLibFolder + jarFileNameList.get(i)).getFile()).toURI().toURL());
				}
			}		
			
			if (deployedUsingEAR) {
				urlList.add(new File(mxodmeClassFolder).toURI().toURL());
				urlList.add(new File(optimizationPackagesFolder).toURI().toURL());
			}
			else {
				// In classpath mode only the class folder is added; there is no packages folder.
				urlList.add(new File(this.getClass().getResource(mxodmeClassFolder).getFile()).toURI().toURL());
			}
			urlArray = new URL[urlList.size()];
			for (int i=0; i < urlList.size(); i++) {
				urlArray[i] = urlList.get(i);
			}
			// The engine classes are loaded from these URLs, with this class's own loader as
			// parent.
			odmeChildFirstClassLoader = new ODMEChildFirstClassLoader(urlArray, OptimizationService.class.getClassLoader());
		}
		catch (Exception ex) {
			// Construction still succeeds after a failure here; later calls then fail when they
			// use the unset loader.
			ex.printStackTrace();
		}
	}
	
	/**
	 * Writes each zip entry under the setup location at its entry path, creating folders for
	 * directory entries, and reads the stream to the end before closing it.
	 */
	protected void extractMXOptimizationZip(InputStream is) throws IOException {

		String setupLocation = OptimizationTempLocation.getTemporarySetupLocation();
		ZipInputStream zis = new ZipInputStream(is);

		while (true) {
			// getNextEntry positions the stream at the start of this entry's data, so
			// createFileFromStream reading from zis sees only that entry's bytes.
			ZipEntry zipEntry = zis.getNextEntry();
			if (zipEntry == null) {
				break;
			}
			String zipEntryName = zipEntry.getName();
			boolean isDir = zipEntry.isDirectory();
			if(isDir) {
				File f = new File(setupLocation + File.separator + zipEntryName);
				f.mkdirs();
			} 
			else {
				File f = new File(setupLocation + File.separator + zipEntryName);
				// Parent folders are created here because a file entry can come before its
				// directory entry, or have none at all.
				f.getParentFile().mkdirs();
				createFileFromStream(f, zis);
			}
		}
		zis.close();
	}
	
	/**
	 * Copies the stream into the file in 1024-byte chunks; the input stream is left open, so the
	 * zip loop can move on to the next entry.
	 */
	private void createFileFromStream(File file, InputStream inputStream) throws IOException {
		   FileOutputStream fos = null;
		   try {
		     fos = new FileOutputStream(file);
		     byte[] buf = new byte[1024];
		     int bytesRead;
		     // The loop ends when read returns -1 at the end of the current entry.
		     while (0 < (bytesRead = inputStream.read(buf))) {
		       fos.write(buf, 0, bytesRead);
		     }
		     fos.flush();
		     fos.close();
		   } finally {
		     fos.flush();
		     fos.close();
		   }
	}

	@Override
	public void init() {
		super.init();
		
		// Pass the server logger to odmeservice
		ClassLoader original = Thread.currentThread().getContextClassLoader();
		// The original context loader is saved first so the finally block can always restore it,
		// even after a failure.
		try {
			Thread.currentThread().setContextClassLoader(odmeChildFirstClassLoader);
			// A new instance is created on every call; nothing from the engine is kept between
			// calls.
			Class odmeServiceClass = odmeChildFirstClassLoader.loadClass("com.ibm.tivoli.maximo.optimization.service.ODMEOptimizationService");	
			Object odmeOptimizationService = odmeServiceClass.newInstance();
			// getMethod matches parameter types by Class identity, so the engine class must
			// resolve MXLogger to the same class this service uses. The logger is set before the
			// target method on every call.
			Method setServiceLoggerMethod = odmeServiceClass.getMethod("setServiceLogger", new Class[] { MXLogger.class });
			setServiceLoggerMethod.invoke(odmeOptimizationService, new Object[] { getServiceLogger() });
			Method initMethod = odmeServiceClass.getMethod("init");
			initMethod.invoke(odmeOptimizationService);
		}
		catch (Exception ex) {
			// init failures are only printed; the service stays registered and each later call
			// loads the class again.
			ex.printStackTrace();
		}
		finally {
			Thread.currentThread().setContextClassLoader(original);
		}
	}
	
	// Delegates to the ODME OptimizationService, invoked through reflection in the child-first class loader
	public void deployOptimizationApp(String odmApplicationName, ODMAppDeployInfo appDeployInfo, UserInfo userInfo) throws RemoteException, MXException
	{
		ClassLoader original = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(odmeChildFirstClassLoader);
			Class odmeServiceClass = odmeChildFirstClassLoader.loadClass("com.ibm.tivoli.maximo.optimization.service.ODMEOptimizationService");	
			Object odmeOptimizationService = odmeServiceClass.newInstance();
			Method setServiceLoggerMethod = odmeServiceClass.getMethod("setServiceLogger", new Class[] { MXLogger.class });
			setServiceLoggerMethod.invoke(odmeOptimizationService, new Object[] { getServiceLogger() });
			Method deployMethod = odmeServiceClass.getMethod("deployOptimizationApp", new Class[] { String.class, ODMAppDeployInfo.class, UserInfo.class });
			deployMethod.invoke(odmeOptimizationService, new Object[] { odmApplicationName, appDeployInfo, userInfo });
		}
		catch (InvocationTargetException iex) {
			// Reflection wraps anything thrown by the target in InvocationTargetException. An
			// application exception is unwrapped and rethrown unchanged, so its original message
			// reaches the caller; any other failure becomes a generic deploymentfailed error
			// carrying the application name.
			if (iex.getTargetException() instanceof MXApplicationException) {
				MXApplicationException mxAppException = (MXApplicationException)iex.getTargetException();
				throw mxAppException;
			}
			else {
				Object params[] = { odmApplicationName };
				throw new MXSystemException("scheduler", "deploymentfailed", params);
			}
		}
		catch (Exception ex) {
			// Failures before the invoke, such as an unset loader or a missing method, are also
			// reported as deploymentfailed.
			Object params[] = { odmApplicationName };
			throw new MXSystemException("scheduler", "deploymentfailed", params);
		}
		finally {
			Thread.currentThread().setContextClassLoader(original);
		}
	}
	
	// Delegates to the ODME OptimizationService, invoked through reflection in the child-first class loader
	@Override
	public boolean runOptimization(UserInfo userInfo, String odmApplicationName, OptimizationInputProcessParameters inputProcessParameters, OptimizationOutputProcessParameters outputProcessParameters) 
			throws RemoteException, MXException
	{
		// Same call sequence as deploy, except that every failure, including one thrown inside the
		// engine, is logged when error logging is on and rethrown as failedaccessoptmzservices.
		ClassLoader original = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(odmeChildFirstClassLoader);
			Class odmeServiceClass = odmeChildFirstClassLoader.loadClass("com.ibm.tivoli.maximo.optimization.service.ODMEOptimizationService");	
			Object odmeOptimizationService = odmeServiceClass.newInstance();
			Method setServiceLoggerMethod = odmeServiceClass.getMethod("setServiceLogger", new Class[] { MXLogger.class });
			setServiceLoggerMethod.invoke(odmeOptimizationService, new Object[] { getServiceLogger() });
			Method runMethod = odmeServiceClass.getMethod("runOptimization", new Class[] { UserInfo.class,String.class,OptimizationInputProcessParameters.class, OptimizationOutputProcessParameters.class });
			Object object = runMethod.invoke(odmeOptimizationService, new Object[] { userInfo, odmApplicationName, inputProcessParameters, outputProcessParameters });
			// invoke returns the result as a boxed Boolean; the cast unboxes it.
			return (Boolean) object;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			if (getServiceLogger().isErrorEnabled()) {
				getServiceLogger().error(ex);
			}
			throw new MXApplicationException("scheduler", "failedaccessoptmzservices", ex);
		}
		finally {
			Thread.currentThread().setContextClassLoader(original);
		}
	}
	
	/**
	 * Maps a project id to its single listener; registering again for the same project replaces
	 * the earlier listener.
	 */
	HashMap<Long, MboRemote> ODMERunListeners= new HashMap<Long, MboRemote>(); 
	/**
	 * True when at least one SKDODMERUN row for the project has running set.
	 */
	public boolean ODMEIsRunning(long skdProjectId) throws MXException, RemoteException {

		boolean running = false;
		
		if (existSKDODMERUN(skdProjectId)) {
			running = true;
		}
		
		return running;
	}
	
	/**
	 * The set is opened as the system user, and reset runs the query with the new where clause.
	 */
	private boolean existSKDODMERUN(long skdProjectId) throws MXException, RemoteException {
		
		boolean running = false;
		
		MXServer mxServer = MXServer.getMXServer();
		UserInfo userInfo = mxServer.getSystemUserInfo();
		
		MboSetRemote SKDODMERunSet = mxServer.getMboSet("SKDODMERUN", userInfo);		
		SqlFormat sqf = new SqlFormat("skdprojectid=:1 and running=:2");
		sqf.setLong(1, skdProjectId);
		sqf.setBoolean(2, true);
		
		SKDODMERunSet.setWhere(sqf.format());
		SKDODMERunSet.reset();
		if (!SKDODMERunSet.isEmpty()) {
			running = true;
		}
		return running;
	}
	
	@Override
	public long startSKDODMERUN(long skdProjectId, String user, String status) throws MXException, RemoteException {
		
		// Adds one run row as the system user with running set, the start time from the server and
		// no end time. Returns its id.
		MXServer mxServer = MXServer.getMXServer();
		UserInfo userInfo = mxServer.getSystemUserInfo();
		
		Date startTime = mxServer.getDate();
		
		// The internal status is translated to its external value in the ODMESTATUS list before it
		// is stored.
		String externalStatusValue = getMXServer().getMaximoDD().getTranslator().toExternalDefaultValue("ODMESTATUS", status, null);
		
		MboRemote SKDODMERun = null;
		MboSetRemote SKDODMERunSet = mxServer.getMboSet("SKDODMERUN", userInfo);
		
		SKDODMERun = SKDODMERunSet.addAtEnd();
		
		SKDODMERun.setValue("skdprojectid", skdProjectId, 1L);
		SKDODMERun.setValue("running", true, 2L);
		SKDODMERun.setValue("starttime", startTime, 2L);
		SKDODMERun.setValueNull("endtime", 2L);
		SKDODMERun.setValue("odmeuser", user, 2L);
		SKDODMERun.setValue("status", externalStatusValue, 2L);
		
		// The id is read from the newly added row before it is saved.
		long skdOdmeRunId = SKDODMERun.getLong("SKDODMERUNID");
		
		SKDODMERunSet.save();
		
		return skdOdmeRunId;
	}
	
	/**
	 * Passes run id 0, so the first running row of the project is closed.
	 */
	public void finishSKDODMERUN(long skdProjectId, String status) throws MXException, RemoteException {
		
		finishSKDODMERUN(skdProjectId, status, 0);
	}
	
	@Override
	public void finishSKDODMERUN(long skdProjectId, String status, long skdOdmeRunId) throws MXException, RemoteException {
		
		// Example: (42, "FAILED", 7) matches skdprojectid=42 and skdodmerunid=7, while (42,
		// "FAILED", 0) matches skdprojectid=42 and running=true.
		MXServer mxServer = MXServer.getMXServer();
		UserInfo userInfo = mxServer.getSystemUserInfo();
		
		Date endTime = mxServer.getDate();
		
		String externalStatusValue = getMXServer().getMaximoDD().getTranslator().toExternalDefaultValue("ODMESTATUS", status, null);
		
		MboRemote SKDODMERun = null;
		MboSetRemote SKDODMERunSet = mxServer.getMboSet("SKDODMERUN", userInfo);
		
		SqlFormat sqf = new SqlFormat("skdprojectid=:1 and skdodmerunid=:2");
		// A run id of 0 means no run is named, and the first running row of the project is closed
		// instead.
		if (skdOdmeRunId == 0) {
			sqf = new SqlFormat("skdprojectid=:1 and running=:2");
			sqf.setBoolean(2, true);
		}
		sqf.setLong(1, skdProjectId);
		// The run id is bound as the second parameter only when one is given; the id-free query
		// binds the running flag there instead.
		if (skdOdmeRunId > 0) {
			sqf.setLong(2, skdOdmeRunId);
		}
		
		SKDODMERunSet.setWhere(sqf.format());
		SKDODMERunSet.reset();
		// If no row matches, nothing changes; if several match, only the first in the set is
		// closed.
		if (!SKDODMERunSet.isEmpty()) {
			SKDODMERun = SKDODMERunSet.getMbo(0);
			SKDODMERun.setValue("running", false, 2L);
			SKDODMERun.setValue("endtime", endTime, 2L);
			SKDODMERun.setValue("status", externalStatusValue, 2L);
			
			SKDODMERunSet.save();
		}
	}

	/**
	 * With listen set, the listener's status is filled from the stored messages, the listener is
	 * registered, and its completionstatus is marked running if a run is active; without it, the
	 * listener is removed. A null listener is ignored.
	 */
	public void listenToODMERun(MboRemote listenerMbo, boolean listen, long skdProjectId) throws MXException, RemoteException {

		if (listenerMbo != null && ODMERunListeners != null) {
			if (listen) {
				String status = getSKDODMEMSG(skdProjectId);
				// The no-record marker is turned into an empty string, so a listener never
				// displays it.
				if (status.equalsIgnoreCase(NORECORDS)) {
					status = "";
				}
				listenerMbo.setValue("status", status, 2L);
				ODMERunListeners.put(skdProjectId, listenerMbo);
				// completionstatus is set only when a run is active; otherwise it is left as it
				// was.
				if (ODMEIsRunning(skdProjectId)) {
					listenerMbo.setValue("completionstatus", ProcessMonitor.PROCESS_RUNNING, 2L);
				}
			}
			else {
				ODMERunListeners.remove(skdProjectId);
			}
		}
	}

	/**
	 * Marker returned by getSKDODMEMSG when there is no row, or when the stored message is null or
	 * blank.
	 */
	String NORECORDS = "NOODMEMSGRECORDFOUND";	
	@Override
	public synchronized void ODMEaddRunMsg(long skdProjectId, UserInfo userInfo, String message, boolean key) throws MXException, RemoteException {
		
				// With key set, the message is looked up as a key in the odme message group;
				// otherwise the text is used as is. The server date is appended in both cases.
				// Example: stored "Started t1\r\n" plus "Solving" gives "Solving t2\r\nStarted
				// t1\r\n". A blank result stores nothing. The method is synchronized, so callers
				// on this instance cannot interleave the read and the write.
				StringBuffer bufMsg = new StringBuffer("");
				String updMsg = "";
				String msg = "";
				String existMsgs = NORECORDS;
				
				if (key) {
					msg = getODMEMessage(userInfo, message);
				}
				else {
					msg = appendSysDateToMessage(userInfo, message);
				}
				
				if ((msg != null) && (msg.trim().length() != 0)) {
					
					existMsgs = getSKDODMEMSG(skdProjectId);
					
					// Newest message goes first, followed by the earlier ones
					bufMsg.append(msg);
					
					bufMsg.append('\r');
					bufMsg.append('\n');
					
					// The marker means there is no row yet, so one is inserted; otherwise the
					// existing row is updated with the combined text.
					if (existMsgs.equals(NORECORDS) || existMsgs == null) {
						updMsg = bufMsg.toString();
						putSKDODMEMSG(skdProjectId , updMsg, true);
					}
					else {
						bufMsg.append(existMsgs);
						updMsg = bufMsg.toString();
						putSKDODMEMSG(skdProjectId , updMsg, false);
					}
					
					if (ODMERunListeners != null && ODMERunListeners.get(skdProjectId) != null) {
						MboRemote mbo = ODMERunListeners.get(skdProjectId);
						mbo.setValue("status", updMsg.toString(), 2L);
					}
				}
				
				return ;
			
	}
	
	/**
	 * Resolves a message key with one empty parameter. A missing cache or any failure gives
	 * fallback text that names the key, and the date is appended either way.
	 */
	String getODMEMessage(UserInfo userInfo, String msgKey) throws RemoteException {
		
		String msg_from_maxmessages = null; 
		try {
			if (MXServer.getMXServer().getMaxMessageCache() != null) {
				Object[] params0_msg = {""};
				msg_from_maxmessages = MXServer.getMXServer().getMaxMessageCache().getTaggedMessage("odme", msgKey, userInfo).getMessage(params0_msg);
			}
		} catch(Exception e) {
			// ignore
		} finally {
			if (msg_from_maxmessages == null) {
				msg_from_maxmessages = "ODME message not found for msgkey - " + msgKey;
			}
		}
		
		return appendSysDateToMessage(userInfo, msg_from_maxmessages);
	}
	
	/**
	 * Formats the server date in the user's locale and time zone and appends it after a space
	 * using BidiUtils. Returns the message unchanged when the date is null, and returns it as
	 * built so far on any exception.
	 */
	String appendSysDateToMessage(UserInfo userInfo, String message) throws RemoteException {
		
		if (message == null) {
			return null;
		}
		try {
			String date = MXFormat.dateTimeToString(mxServer.getDate(), userInfo.getLocale(), userInfo.getTimeZone());
			if (date==null) {
				return message;
			}
			message=BidiUtils.appendBidiString(message, " ");
			message=BidiUtils.appendBidiString(message, date);
		} catch(Exception e) {
			// ignore
		}
		return message;
	}

	/**
	 * Reads the project's message over a raw connection taken under the system user's connection
	 * key and frees it in finally; errors trigger a rollback and are swallowed, giving the marker.
	 */
	private String getSKDODMEMSG(long skdProjectId) throws MXException, RemoteException {

		String msg = NORECORDS;

		Connection connection = null;

		DBManager dbManager = this.mxServer.getDBManager();
		
		MXServer mxServer = MXServer.getMXServer();
		UserInfo userInfo = mxServer.getSystemUserInfo();

		connection = dbManager.getConnection(userInfo.getConnectionKey());

		PreparedStatement stmt = null;
		ResultSet rs;

		try {
			stmt = connection.prepareStatement("select message from skdodmemsg where skdprojectid = ?");
			stmt.setLong(1, skdProjectId);
			rs = stmt.executeQuery();
			// Only the first row returned is read.
			if (rs.next()) {
				msg = rs.getString(1);
			}
		} catch (Exception ex) {
			try {
				if (connection != null)
					connection.rollback();
			} catch (Exception ex2) {
				;
			}
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception exc) {
				;
			}
			if (connection != null)
			{
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
		
		
		// Null or whitespace-only text is treated the same as no row.
		if (msg == null || msg.trim().length() == 0 ) {
			msg = NORECORDS;
		}

		return msg;
	}

	/**
	 * Inserts or updates the project's message row over a raw connection; errors are rolled back
	 * and swallowed, and msg is returned either way.
	 */
	private String putSKDODMEMSG(long skdProjectId , String msg, boolean insert) throws MXException, RemoteException {

		if (msg == null) {
			return null;
		}

		Connection connection = null;

		DBManager dbManager = this.mxServer.getDBManager();
		
		MXServer mxServer = MXServer.getMXServer();
		UserInfo userInfo = mxServer.getSystemUserInfo();

		connection = dbManager.getConnection(userInfo.getConnectionKey());

		PreparedStatement stmt = null ;
		int dbPlatform = getMaximoDD().getDBPlatform();
		try {
			if (insert) {
				String uniqueIDvalue;
				// For platform codes 1, 3 and any other, the key is a sequence expression placed
				// in the SQL text for the database to evaluate; for code 2 the key is generated in
				// Java before the insert.
				switch (dbPlatform) {
				case 1:
					// sequence referenced with .nextval
					uniqueIDvalue = "skdodmemsgseq.nextval";
					break;
				case 2:
					// key generated up front by MaxSequence
					long uiv = MaxSequence.generateKey(connection, "skdodmemsg", "skdodmemsgid");
					uniqueIDvalue = Long.toString(uiv);
					break;
				case 3:
					// sequence referenced with "nextval for"
					uniqueIDvalue = "nextval for skdodmemsgseq";
					break;
				default:
					uniqueIDvalue = "skdodmemsgseq.nextval";
					break;
				}
				
				stmt = connection.prepareStatement("insert into skdodmemsg(message, skdprojectid, skdodmemsgid) values (?, ?, " + uniqueIDvalue + ")");				
			} 
			else {
				stmt = connection.prepareStatement("update skdodmemsg set message = ? where skdprojectid = ?");
			}
			
			// Both statements take the message as parameter 1 and the project id as parameter 2,
			// so the same binding serves both.
			stmt.setString(1, msg);
			stmt.setLong(2, skdProjectId);
			stmt.executeUpdate();
		} catch (Exception ex) {
			try {
				if (connection != null)
					connection.rollback();
			} catch (Exception ex2) {
				;
			}
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception exc) {
				;
			}
			if (connection != null)
			{
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
		return msg;
	}

	/**
	 * Deletes the project's message row and blanks the registered listener's status, if there is
	 * one.
	 */
	public synchronized void ODMEclearRunMsg(long skdProjectId) throws MXException, RemoteException {
		
		removeSKDODMEMSG(skdProjectId);

		if (ODMERunListeners != null
				&& ODMERunListeners.get(skdProjectId) != null) {
			MboRemote mbo = ODMERunListeners.get(skdProjectId);
			mbo.setValue("status", "", 2L);
		}
		return;
	}
	
	/**
	 * Deletes run rows of every project whose status is PROCESSED, FAILED or ABORTED; rows with
	 * any other status are kept.
	 */
	public synchronized void ODMEclearCompleted() throws MXException, RemoteException {

		MXServer mxServer = MXServer.getMXServer();
		UserInfo userInfo = mxServer.getSystemUserInfo();
		
		String[] runStatuses = { "PROCESSED", "FAILED", "ABORTED" };
		// toExternalList converts the internal statuses into a list of external values, used here
		// in the IN clause.
		String externalStatusValueList = getMXServer().getMaximoDD().getTranslator().toExternalList("ODMESTATUS", runStatuses);
		
		MboSetRemote SKDODMERunSet = mxServer.getMboSet("SKDODMERUN", userInfo);		
		SKDODMERunSet.setWhere("status in (" + externalStatusValueList + ")");
		SKDODMERunSet.reset();
		if (!SKDODMERunSet.isEmpty()) {
		SKDODMERunSet.deleteAll(2L);
		}
		// save is called even when nothing was deleted.
		SKDODMERunSet.save();
	}	
	
	/**
	 * Deletes every skdodmemsg row for the project; errors are rolled back and swallowed, and the
	 * connection is always freed.
	 */
	private void removeSKDODMEMSG(long skdProjectId) throws MXException, RemoteException {

		Connection connection = null;

		DBManager dbManager = this.mxServer.getDBManager();
		
		MXServer mxServer = MXServer.getMXServer();
		UserInfo userInfo = mxServer.getSystemUserInfo();

		connection = dbManager.getConnection(userInfo.getConnectionKey());

		PreparedStatement stmt = null ;
		try {
			stmt = connection.prepareStatement("delete from skdodmemsg where skdprojectid = ?");
			stmt.setLong(1, skdProjectId);
			stmt.executeUpdate();
		} catch (Exception ex) {
			try {
				if (connection != null)
					connection.rollback();
			} catch (Exception ex2) {
				;
			}
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception exc) {
				;
			}
			if (connection != null)
			{
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
		return;
	}
}
