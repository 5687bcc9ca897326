/*
 * Builds per-resource availability and load chart data for a scheduler project. calculateLaborHrs
 * asks the SCHEDULER service for a model future, deletes the project's skdlaborhrs rows, waits for
 * the model, then walks its resource tree. Each leaf outside COSTTYPE groups gets the project's
 * display settings copied onto the model and is turned into a ListDataSets through its cached
 * ResourceData. loadProject fills the projectId and userInfo fields that deleteSKDLaborHours and
 * the leaf processing read, so it must run first. Most failures are printed and turned into a null
 * result.
 */
package com.ibm.tivoli.maximo.skd.resources;

import com.ibm.tivoli.maximo.miniapps.scheduler.resourceviews.data.AlternateAvailHashMap;
import com.ibm.tivoli.maximo.miniapps.scheduler.resourceviews.data.ResourceData;
import com.ibm.tivoli.maximo.skd.app.SKDProject;
import com.ibm.tivoli.maximo.skd.applet.util.DateTimeUtility;
import com.ibm.tivoli.maximo.skd.model.IMXResource;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.service.SKDAppServiceCache;
import com.ibm.tivoli.maximo.skd.util.Log;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import ilog.views.gantt.IlvResource;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import psdi.iface.mic.MicUtil;
import psdi.mbo.DBShortcut;
import psdi.mbo.MboValueData;
import psdi.mbo.SqlFormat;
import psdi.security.ConnectionKey;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class SKDResourceLoadCalculator {
	private SKDProject skdProject = null;
 	private String projectId = null;
 	private UserInfo userInfo = null;
 	
	/**
	 * Only stores the project; nothing is loaded until calculateLaborHrs runs.
	 */
	public SKDResourceLoadCalculator (SKDProject skdProject) {
		this.skdProject = skdProject;
	}
	
	/**
	 * Reads skdprojectid as a long and returns its decimal text, e.g. 1024 becomes "1024". A
	 * missing value or a remote or Maximo error yields null.
	 */
	private String getCurrentProjectId(SKDProject skdProject) {
        try {
            MboValueData mvd = skdProject.getMboValueData("skdprojectid");
            if (mvd != null) {
            	return String.valueOf(mvd.getDataAsLong());
            } 
        }
        catch (RemoteException e){
            e.printStackTrace();
        }
        catch (MXException e) {  
            e.printStackTrace();
        }
        return null;
    }
	
	/**
	 * Sets the userInfo and projectId fields as a side effect. The future comes from the SCHEDULER
	 * service using the project id read with getString, and the cache is keyed by that same
	 * string. Any error is printed and null is returned.
	 */
	private Future <MXGanttModel> loadProject() {
		try {
			SKDAppService skdService = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
			String projectId = skdProject.getString("SKDPROJECTID");
			userInfo = skdProject.getUserInfo();
			this.projectId = getCurrentProjectId(skdProject);
			
			SKDAppServiceCache appCache = new SKDAppServiceCache(projectId);
			Future <MXGanttModel>  model = skdService.getFutureModel(userInfo, projectId, appCache);
			
			return model;
		} catch (RemoteException | MXException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Depth-first walk that appends one entry per leaf to the list passed in and returns it, so
	 * results follow tree order. A resource with no children counts as a leaf. On a settings read
	 * error it returns null instead of the list.
	 */
	private List<ListDataSets> processChildResoures(MXResource parentResource, MXGanttModel model, SKDProject skdProject, List<ListDataSets> result){		
		//skip cost type groups
		if ("COSTTYPE".equals((parentResource.getProperty("_DATAGROUPNAME")))) {
			return result;
		}
		
		// Recursion stops at childless resources; group resources contribute nothing themselves.
		int count = model.getChildCount(parentResource);
		if(count > 0) {
			for(int i = 0; i < count; i++) {
				result = processChildResoures((MXResource)model.getChildResource(parentResource, i), model, skdProject, result);
		    }
		} else {
			
			try {
				// The same project settings are written to the model before every leaf, so the
				// data builders below see current display, weekday and availability options.
				model.setResourceDisplay(this.skdProject.getString("RESOURCEDISPLAY"));
				model.setWeekday(this.skdProject.getString("STARTWEEKDAY"));
				model.setAlternateAvail(this.skdProject.getBoolean("alternateavail"));
				model.setAllowPastLoad(this.skdProject.getBoolean("allowpastload"));
			} catch (RemoteException | MXException e) {
				e.printStackTrace();
				return null;
			}
			result.add(applyLoadAndAvail(parentResource, model, userInfo, skdProject));
		}
		return result;
	}
	
	private ResourceData getResourceChartData(IMXResource res) {
        // The ResourceData is cached on the resource under "CHARTDATA", so repeated calls for one
        // resource share a single instance.
        ResourceData chartData = (ResourceData) res.getUserData("CHARTDATA");
        if (chartData == null) {
            chartData = new ResourceData();
            res.setUserData("CHARTDATA", chartData);
        }
        return chartData;
    }
	
	/**
	 * When enabled, the map is filled from the database; if that load fails it is switched off and
	 * a warning logged, so the caller still receives a usable, disabled map.
	 */
	private AlternateAvailHashMap getAlternateAvailHashMap(String projectId, ConnectionKey connectionKey, boolean isEnabled) {
        AlternateAvailHashMap alternateAvailHashMap = new AlternateAvailHashMap(projectId);
        alternateAvailHashMap.setEnabled(isEnabled);
        if (alternateAvailHashMap.isEnabled()) {
            try {
                alternateAvailHashMap.populateFromDd(connectionKey);
            } catch (MXApplicationException | SQLException | RemoteException e) {
                alternateAvailHashMap.setEnabled(false);
                Log.warn("Could not load alternate availability information", new Object[] { e });
            }
        }
        return alternateAvailHashMap;
    }
	
	private boolean useOverlappingAvails() {
        try {
            // Reads the skd.avail.overlap property, defaulting to false both when unset and when
            // reading fails.
            return MicUtil.getBooleanProperty("skd.avail.overlap", false);
        } catch (MXApplicationException e) {
        }
        return false;
    }

	/**
	 * Runs one update on a pooled connection, prints the SQL with its elapsed milliseconds and
	 * commits. Any failure triggers a rollback and is rethrown as SchedulerException; the
	 * connection is always returned to DBManager through the same key.
	 */
	private void executeStatement(String sqlStatement, ConnectionKey connectionKey) throws MXException,RemoteException {
		MXServer mxServer = MXServer.getMXServer();
		DBManager dbManager = mxServer.getDBManager();
		Connection connection = dbManager.getConnection(connectionKey);
		Statement stmt = null;

		try {
			stmt = connection.createStatement();
			long initTime = System.currentTimeMillis();
			stmt.executeUpdate(sqlStatement);
			System.out.println("[SQL] " + sqlStatement + " - Time: " + (System.currentTimeMillis() - initTime));
			stmt.close();
			stmt = null;
			connection.commit();
		} catch (Exception ex) {
			try {
				if (connection != null)
					connection.rollback();
			} catch (Exception ignore) {
			}
			throw new SchedulerException("failedtopopulateactivities", ex);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ignore) {
			}
			if (connection != null)
				dbManager.freeConnection(connectionKey);
		}
	}

	
	public void deleteSKDLaborHrs(long SKDProjectId, ConnectionKey connectionKey) throws MXException,RemoteException
	{
		// The numeric id is concatenated directly, e.g. 7 gives "delete from skdlaborhrs where
		// skdprojectid=7".
		String deleteSKDCost="delete from skdlaborhrs where skdprojectid=" + SKDProjectId;
		executeStatement(deleteSKDCost, connectionKey);
	}
	
	/**
	 * Combines the resource's available-hours sets, shift dates and load-hours sets into one
	 * ListDataSets, named after the CRAFT property when present. Returns null if the server date
	 * cannot be read.
	 */
	private ListDataSets applyLoadAndAvail(MXResource res,MXGanttModel m, UserInfo userInfo, SKDProject skdProject) {
		Map<String, Object> insertParams = new HashMap<String, Object>();
		Map<String, Object> updateParams = new HashMap<String, Object>();
		ResourceData chartData = getResourceChartData(res);
		Date now = null;
		try {
			now = MXServer.getMXServer().getDate(userInfo.getLocale(),userInfo.getTimeZone());
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
		now = DateTimeUtility.trimToDay(now);
		String group = "common";
		
		// Alternate availability is keyed by the model's project name and only queried when the
		// model has it enabled.
		AlternateAvailHashMap alternateAvailHashMap = getAlternateAvailHashMap(m.getProjectName(), userInfo.getConnectionKey(),m.isAlternateAvailEnabled());

		
		ListAvailDataSets listAvailDataSets = chartData.getAvailableHoursData(m, res,
                userInfo, alternateAvailHashMap);
		ListLoadDataSets loadDataSet =  chartData.getLoadHoursData(m, res,userInfo);
		
		ListDataSets result = new ListDataSets();
		result.listAvailDataSets = listAvailDataSets;
		result.shiftDatesList = chartData.shiftDatesList;
		result.listLoadDataSets = loadDataSet;
		if (res.getProperty("CRAFT") != null) {
			result.resourceName = res.getProperty("CRAFT").toString();
		}
		
		return result;
	}
	
	/**
	 * Returns one ListDataSets per leaf resource in tree order, or null if loading or deletion
	 * fails.
	 */
	public  List<ListDataSets> calculateLaborHrs() {	
		Future <MXGanttModel> model = loadProject();
		MXGanttModel m = null;
		try {
			// Deletion runs while the model loads in the background; it depends on projectId set
			// by loadProject above.
			deleteSKDLaborHours();
			m = model.get();
		} catch (InterruptedException | ExecutionException | RemoteException | MXException e) {
			e.printStackTrace();
			return null;
		}
		IlvResource res = m.getRootResource();
		List<ListDataSets> result = new ArrayList<ListDataSets>();
        result = processChildResoures((MXResource)res, m, skdProject, result);
        
		return result;
	}
	
	public void deleteSKDLaborHours() throws MXException, RemoteException {
	        // projectId is the string form of the long id, e.g. "1024", inserted directly into the
	        // statement.
	        String deleteSKDCost = String.format("delete from skdlaborhrs where skdprojectid=%s", this.projectId);
	
	        DBShortcut dbs = new DBShortcut();
	        try {
	            dbs.connect(userInfo.getConnectionKey());
	            dbs.execute(new SqlFormat(deleteSKDCost));
	            dbs.commit();
	        } catch (SQLException e) {
	            throw new MXSystemException("system", "sql", e);
	        } finally {
	            // The shortcut is closed even when the delete fails, after the SQLException has
	            // been wrapped as MXSystemException.
	            dbs.close();
	        }
	}
	
}
