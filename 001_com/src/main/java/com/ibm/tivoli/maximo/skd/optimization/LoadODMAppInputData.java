/*
 * Base for the loaders that fill optimization model input. It holds the project id, the database
 * connection, the input data context and a debug writer, which subclasses set and use. load
 * returns null here. getDebugFile builds a timestamped input file path and stores it, so
 * getInputFileName returns null until getDebugFile has run. Helpers turn server properties into
 * flags and a number, and read a work order's primary reploc start and finish dates, climbing the
 * parent chain when the work order has neither.
 */
package com.ibm.tivoli.maximo.skd.optimization;

import com.ibm.tivoli.maximo.optimization.adapter.OptimizationModelAdapterInputDataContext;
import com.ibm.tivoli.maximo.optimization.service.OptimizationInputProcessParameters;
import com.ibm.tivoli.maximo.optimization.service.OptimizationTempLocation;

import ilog.odm.datasvc.IloTable;

import java.io.File;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;


 public class LoadODMAppInputData {


	/**
	 * These contexts and the connection are never set in this class; getScenarioRepositoryTable
	 * needs inputDataContext to be non-null.
	 */
	protected OptimizationModelAdapterInputDataContext inputDataContext = null;
	protected OptimizationInputProcessParameters inputProcessParameters = null;

	protected Connection connection = null;
	
	
	protected  boolean debug = true;
	/**
	 * pw must be assigned before any debugPrint or debugPrintln call.
	 */
	protected PrintWriter pw = null;

	protected long projectId = -1L; // project info
	protected SKDInputParamInfo inputParamInfo = null; 
	protected boolean doCplexCloud = false;
	protected boolean useworkhours = true;	
	protected String inputfileName = null;
	protected int capnumsolution = 100;

	/**
	 * Fills the scenario tables from the database; returns the name of the input dump file. The
	 * loaders of the optimization models implement it.
	 */
	public String load() throws MXException {
		return null;
	}

	public Connection getConnection() {
		return connection;
	}

	public IloTable getScenarioRepositoryTable(String tableName) {
		return inputDataContext.getScenarioRepositoryTable(tableName);
	}

	
	public long getProjectId() {
		return projectId;
	}
	
	/**
	 * Get name of the scenario file used to collect scenario inputs
	 */
	
	public String getInputFileName() {
		return inputfileName;
	}

	public String getDebugFile() {
// Uses app name workplan, no tenant folder and the .txt extension.
return getDebugFile("workplan",null);
	}

	
	public String getDebugFile(String odmappname, String tenant) {
		return getDebugFile(odmappname, tenant,false);
	}	
	/**
	 * Creates a file name for the scenario inputs in a timestamped folder under
	 * the temporary debug location (per tenant when one is given) and remembers
	 * it as the input file name.
	 * 
	 * @return the full path of the input file
	 */
	public String getDebugFile(String odmappname, String tenant, boolean docplexcloud) {
		String tempDebugLocation = OptimizationTempLocation.getTemporaryDebugLocation();
		// The folder name is the app name plus the current milliseconds. With a tenant, a tenant
		// directory is inserted above it.
		String debugFileFolder = tempDebugLocation+File.separator+odmappname+"-"+System.currentTimeMillis();
		if (tenant!=null) {
			debugFileFolder = tempDebugLocation+File.separator+tenant+File.separator+odmappname+"-"+System.currentTimeMillis();			
		}
		File tempfile = new File(debugFileFolder);
		if (!tempfile.exists()){
			boolean foldercreated= tempfile.mkdirs();
			// If the folders cannot be created, the failure is only logged at info level, and the
			// path is still built and returned.
			if (!foldercreated) {
				MXLogger myLogger = MXLoggerFactory.getLogger("maximo.application.scheduler");
				myLogger.info ((new MXApplicationException ("scheduler", "failedtocreatedebugfile")).getMessage());
			}

		}
		String debugFileExt =  ".txt";
		if (docplexcloud) {
			debugFileExt =".dat";
		}


		// For project 42 under workplan this ends in workplaninput-42.txt. If projectId was never
		// set, the file name uses -1.
		String debugFile = debugFileFolder+File.separator+odmappname+"input-"+projectId+debugFileExt;
		inputfileName = debugFile;
		return debugFile;
	}

	public void debugPrintln() {
		pw.println();
	}

	public void debugPrintln(String message) {
		pw.println(message);
	}

	public void debugPrint(String message) {
		pw.print(message);
	}

	public void debugPrint(Integer message) {
		pw.print(message);
	}

	public void debugPrint(Double message) {
		pw.print(message);
	}
	public  MXLogger getSqlLogger()
	{
		MXLogger SqlLogger = MXLoggerFactory.getLogger(ADAPTER_SQLLOGGER);

		return SqlLogger;
	}

	public static final String ADAPTER_SQLLOGGER = "maximo.optimization.odmadapter.sql";

	protected boolean getDOcplexCloud (UserInfo userInfo) throws RemoteException
	{		
		String docplexcloud = MXServer.getMXServer().getProperty("docplexcloud", userInfo);
		// The value counts as true only when it ends with "1" or "true" (case-sensitive), so
		// "true" and "1" give true but "TRUE" gives false.
		if((docplexcloud != null) && (docplexcloud.endsWith("1") || docplexcloud.endsWith("true")))
			return true;
		else
			return false;
	}

	protected boolean getUseworkhours (UserInfo userInfo) throws RemoteException
	{		
		String useworkhours = MXServer.getMXServer().getProperty("skd.opt.shift.useworkhours", userInfo);
		if((useworkhours != null) && (useworkhours.endsWith("1") || useworkhours.endsWith("true")))
			return true;
		else
			return false;
	}

	/**
	 * Returns a two-element array holding the start date and then the finish date, either of which
	 * may be null.
	 */
	protected Date []populateReplocStartAndFinish(String wonum, String siteid)throws Exception
	{
		
		Date  []actDates = null;
		
		try {
		 actDates = new Date [2];
		Date esDate=null;
		Date lfDate = null;

		PreparedStatement  stmt1 = null; 
		ResultSet rs1 = null;
		
		String query1 = "select startdate,finishdate  from assignreploc where wonum = ?  and siteid = ?  and primaryflag =1";
				
		stmt1 = connection.prepareStatement(query1);
		try {
		stmt1.setString(1, wonum);
		stmt1.setString(2, siteid);
		rs1 =	stmt1.executeQuery();			
		
		if (rs1.next()) {
		  esDate = rs1.getTimestamp("STARTDATE");
		  lfDate = rs1.getTimestamp("FINISHDATE");
		}	
		
		} finally {
			if (rs1 != null) rs1.close();
			stmt1.close();
		}
		// The parent lookup happens only when both dates are missing; if just one is missing, it
		// stays null.
		if (esDate==null && lfDate ==null) {
			Date[] newDates = getReplocStartEAndFinishFromParent(wonum, siteid,esDate, lfDate);
			esDate = newDates[0];
			lfDate = newDates[1];
		}
		
		actDates [0] = esDate;
		actDates [1]= lfDate;
		}catch (Exception e) {
			// Any failure, including one during the parent walk, is replaced by
			// "failtopopulateesandlf" without the original cause.
			throw new MXApplicationException("scheduler", "failtopopulateesandlf");
		}

		return actDates;
		
	}
	
	
	protected Date[] getReplocStartEAndFinishFromParent (String wonum, String siteid, Date sneDate,Date fnlDate  ) throws Exception
	{
		Date  []actDates = new Date [2];
		String querywonum = wonum; // use the parent to derive start and finish
	// Each pass reads the current work order's parent and fills only the dates that are still
	// null, so nearer ancestors win. If the parent has a start date only and the grandparent has
	// both, the start comes from the parent and the finish from the grandparent. The loop stops
	// when there is no parent or when both dates are set.
	do{
		PreparedStatement  stmt1 = null; 

		ResultSet rs1 = null;
		String parent = null;
		String query1 = "select parent  from workorder where wonum = ?  and siteid = ? ";
		stmt1 = connection.prepareStatement(query1);
		try {
		stmt1.setString(1, querywonum);
		stmt1.setString(2, siteid);
		rs1 =	stmt1.executeQuery();
		if (rs1.next()) {

			parent = rs1.getString("parent");
		}

		} finally {
			if (rs1 != null) rs1.close();
			stmt1.close();
		}
		if (parent==null) {
			break;
		}
		
		Date parentSneDate= null;
		Date parentFnlDate= null;
		PreparedStatement  stmt2 = null; 
		
		ResultSet rs2 = null;

		 String query2 = "select startdate,finishdate  from assignreploc where wonum = ?  and siteid = ?  and primaryflag =1";

		stmt2 = connection.prepareStatement(query2);
		try {
		stmt2.setString(1, parent);
		stmt2.setString(2, siteid);
		rs2 =	stmt2.executeQuery();			
		
		if (rs2.next()) {
			parentSneDate = rs2.getTimestamp("STARTDATE");
			parentFnlDate = rs2.getTimestamp("FINISHDATE");
		}		
		
		} finally {
			if (rs2 != null) rs2.close();
			stmt2.close();
		}
		if (sneDate==null ) {
			sneDate= parentSneDate;
		}
		if (fnlDate==null) {
			fnlDate= parentFnlDate;
		}
		
		if (sneDate!=null && fnlDate!=null) {
			break;
		}
		
		querywonum = parent;
		

	}
	while (true);
		

		
		actDates [0] = sneDate;
		actDates [1]= fnlDate;
		
		return actDates;
		
	}
	
	
	protected int getCapnumsolution (UserInfo userInfo) throws RemoteException
	{		
		String capnumsolutionStr = MXServer.getMXServer().getProperty("skd.capnumsolution", userInfo);
		// The property text is parsed as an int, so a missing or non-numeric value throws instead
		// of returning a count.
		int capnumsolutionNum = (new Integer (capnumsolutionStr)).intValue();
		return capnumsolutionNum;
	}

}
