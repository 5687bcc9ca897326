/*
 * Holds all object formulas from the database in memory, grouped by object name and then formula
 * name, as a named Maximo cache. init empties the map and rebuilds it from one joined query of
 * objectformula and objectformulacond, run on a system-user connection; both reload methods just
 * rerun init. init and the lookup methods synchronize on the instance, so lookups wait while a
 * reload rebuilds the map; getAllFormulas returns the map object itself rather than a copy.
 */
package com.ibm.tivoli.maximo.expression;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import psdi.iface.mic.MicUtil;
import psdi.mbo.MaximoCache;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * MaximoCache of object formulas and their conditional formulas,
 * keyed by object name and formula name.
 */
public class ObjectFormulaCacheImpl implements MaximoCache {
	
	/**
	 * Outer key is the object name, inner key the formula name.
	 */
	private Map<String, Map<String, ObjectFormulaInfo>> objFormulaMap = new HashMap<String, Map<String, ObjectFormulaInfo>>();
	
	@Override
	public synchronized void init() throws MXException {
		objFormulaMap.clear();
		loadObjectFormulaMap();
	}
	
	private void loadObjectFormulaMap() throws MXException {
		
		Statement s=null;
		UserInfo systemUserInfo = null;
		try{
			SecurityService secServ = (SecurityService)MXServer.getMXServer().lookup("SECURITY");
			systemUserInfo=secServ.getSystemUserInfo();
			Connection connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());
			s = connection.createStatement();
			// The left outer join gives one row per condition, or one row with null condition
			// columns for a formula without conditions; ordering by evalorder adds conditions in
			// evaluation order.
			s.execute("select af.objectname, af.formulaname, af.formula,afc.condition, afc.formula, af.classname from objectformula af left outer join objectformulacond afc on af.objectname=afc.objectname and af.formulaname = afc.formulaname order by afc.evalorder");

			ResultSet rs = s.getResultSet();
			while(rs.next()){
				String objectname = rs.getString(1);
				String classname = rs.getString(6);
				Map<String, ObjectFormulaInfo> objInfoMap =objFormulaMap.get(objectname);
				if(objInfoMap == null){
					objInfoMap=new HashMap<String, ObjectFormulaInfo>();
					objFormulaMap.put(objectname, objInfoMap);
				}
				String fname = rs.getString(2);
				String formula = rs.getString(3);
				// Only the first row for a formula creates its ObjectFormulaInfo, so the base
				// formula and class name come from that row and later rows only add conditions.
				ObjectFormulaInfo ofInfo =objInfoMap.get(fname);
				if(ofInfo == null){
					ofInfo = new ObjectFormulaInfo(fname,formula, classname);
					objInfoMap.put(fname, ofInfo);
				}

				String cond = rs.getString(4);
				String cndformula = rs.getString(5);

				if(cond != null){
					ofInfo.addConditionalFormula(cond, cndformula);
				}
			}
		}catch(Exception e){
			// MXExceptions pass through unchanged; any other failure is wrapped in a message-keyed
			// application error.
			if ( e instanceof MXException ){
				throw (MXException)e;
			}
			throw new MXApplicationException("iface", "oslcloaderr", e);
		}finally{
			// The connection is freed by the system user's connection key whenever that user was
			// obtained, and the statement is closed; cleanup errors are only logged.
			if ( systemUserInfo != null ) {
				try {
					MXServer.getMXServer().getDBManager().freeConnection(systemUserInfo.getConnectionKey());
				} catch (RemoteException re){
					MicUtil.INTEGRATIONLOGGER.error(re.getMessage(), re);
				}
			}
			try{
				if(s != null){
					s.close();
				}
			}catch(Exception e){
				MicUtil.INTEGRATIONLOGGER.error(e);
			}
		}
	}

	@Override
	public void reload() throws MXException {
		init();
	}
	
	@Override
	public void reload(String key) throws MXException {
		// The key is ignored: reloading one key rebuilds the whole cache.
		reload();		
	}
	

	@Override
	public String getName() {
		return "OBJFORM";
	}
	
	public synchronized ObjectFormulaInfo getFormula(String objectName, String formulaName){
		Map<String, ObjectFormulaInfo> objInfoMap = objFormulaMap.get(objectName);
		if(objInfoMap != null){
			return objInfoMap.get(formulaName);
		}
		return null;
	}
	/**
	 * Returns null for an object with no formulas.
	 */
	public synchronized Map<String, ObjectFormulaInfo> getAllFormulasForObject(String objectName){
		if(objFormulaMap == null){
			return null;
		}
		Map<String, ObjectFormulaInfo> objMap =objFormulaMap.get(objectName);
		return objMap;
	}
	
	public synchronized Map<String, Map<String,ObjectFormulaInfo>> getAllFormulas(){
		return objFormulaMap;
	}
	
	
}
