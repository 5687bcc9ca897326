/*
 * Keeps an in-memory map of insight definitions keyed by insight name, filled from the insight and
 * insightfactor tables through a system-user database connection. init and reload() clear the map
 * and reread every insight, while reload(key) drops and rereads just one. Each load reads the
 * insight rows first and then attaches factor rows to the matching cached insight, so an insight
 * must already be present before its factors are read. Loading and lookup by name are synchronized
 * on the instance.
 */
package psdi.app.insight;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import psdi.mbo.MaximoCache;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.FixedLoggers;

public class InsightCacheImpl implements MaximoCache, FixedLoggers
{
    /**
     * Keyed by the name column; a later row with the same name replaces the earlier entry.
     */
    private Map<String, InsightInfo> insightInfoMap = new HashMap<String, InsightInfo>();

    @Override
    public synchronized void init() throws MXException
    {
        insightInfoMap.clear();
        this.loadInsights(null);
    }

    /**
     * A null name loads every insight row; otherwise only the row with that name is added, and
     * other entries stay in place.
     */
    private synchronized void loadInsights(String nameofInsight) throws MXException
	{
		PreparedStatement statement = null;
		UserInfo systemUserInfo = null;
		try
		{
			// Get system user Information
			SecurityService secServ = (SecurityService)MXServer.getMXServer().lookup("SECURITY");
			systemUserInfo = secServ.getSystemUserInfo();

			// Get connection handle
			Connection connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());

			String querySql = "select name, description, objectname, formula, lowerthreshold, upperthreshold from insight" ;
			// The same null test decides both the where clause and the binding, so the placeholder
			// count always matches the bound parameters.
			if (nameofInsight != null)
			{
				querySql += " where name=?";
			}
			statement = connection.prepareStatement(querySql);
			if (nameofInsight != null)
			{
				statement.setString(1, nameofInsight);
			}
				
			statement.execute();
			ResultSet insightrs = statement.getResultSet();
				
			while (insightrs.next())
			{
				String name = insightrs.getString(1);
				String description = insightrs.getString(2);
				String objectName = insightrs.getString(3);
				String formula = insightrs.getString(4);
				Double lowerThreshold = null;
				// getDouble returns 0 for SQL NULL, so the column is checked first to keep a
				// missing threshold as null rather than 0.0.
				if (insightrs.getObject(5) != null)
				{
					lowerThreshold = insightrs.getDouble(5);
				}
				Double upperThreshold = null;
				if (insightrs.getObject(6) != null)
				{
					upperThreshold = insightrs.getDouble(6);
				}
				InsightInfo insightInfo = new InsightInfo(name, description, objectName, formula, lowerThreshold, upperThreshold);
				insightInfoMap.put(name, insightInfo);
			}
			
			//load insight factors
			this.loadInsightFactors(null);
			
		}
		catch (Exception e)
		{
			// MXExceptions pass through unchanged; anything else, such as an SQLException, is
			// wrapped in an MXApplicationException.
			if (e instanceof MXException)
				throw (MXException)e;
			throw new MXApplicationException("iface", "loaderr", e);
		}
		finally
		{
			// The connection is released only when the system user was obtained, since its key is
			// needed to free it; a failed release is logged, not thrown.
			if (systemUserInfo != null)
			{
				try
				{
					MXServer.getMXServer().getDBManager().freeConnection(systemUserInfo.getConnectionKey());
				}
				catch (RemoteException re)
				{

                    MAXIMOLOGGER.error(re.getMessage(), re);
				}
			}

			try
			{
				if (statement != null)
					statement.close();
			}
			catch (Exception e)
			{

				MAXIMOLOGGER.error(e);
			}
		}
	}

	@Override
	public void reload() throws MXException //reload all
	{
		this.init();
	}

	@Override
	public synchronized void reload(String key) throws MXException
	{
		// Removing first means an insight deleted from the table leaves the cache, because the
		// reload query then finds no row to put back.
		insightInfoMap.remove(key);
		this.loadInsights(key);
	}

	@Override
	public String getName() 
	{
		return "INSIGHT";
	}

	/**
	 * Returns the cache's own map, not a copy, so callers see entries changed by later reloads.
	 */
	public Map<String, InsightInfo> getAllInsights() throws MXException
	{
		return insightInfoMap;
	}

	public synchronized InsightInfo getInsightByName(String name) throws MXException
	{
		// Unknown names give null.
		if (!insightInfoMap.containsKey(name))
		{
			return null;
		}
		InsightInfo insightInfo = insightInfoMap.get(name);
		return insightInfo;		
	}

	/**
	 * As in loadInsights, a null filter reads every factor row.
	 */
	private synchronized void loadInsightFactors(String insightnameFilter) throws MXException
	{
		PreparedStatement factorStatement = null;
		UserInfo systemUserInfo = null;
		try
		{
			// Get system user Information
			SecurityService secServ = (SecurityService)MXServer.getMXServer().lookup("SECURITY");
			systemUserInfo = secServ.getSystemUserInfo();

			// Get connection handle
			Connection connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());

			String querySql = "select factorname, insightname, aggrfunction, aggrattribute, filter from insightfactor";
			if (insightnameFilter != null)
				querySql += " where insightname=?";
			factorStatement = connection.prepareStatement(querySql);
			if (insightnameFilter != null)
				factorStatement.setString(1, insightnameFilter);
			
			factorStatement.execute();
			ResultSet factorrs = factorStatement.getResultSet();
			
			while (factorrs.next())
			{
				String factorname = factorrs.getString(1);
				String insightname = factorrs.getString(2);
				String aggrfunction = factorrs.getString(3);
				String aggrattribute = factorrs.getString(4);
				String filter = factorrs.getString(5);
				InsightFactorInfo insightFactorInfo = new InsightFactorInfo(factorname, insightname, aggrfunction, aggrattribute, filter);
				
				// Factor rows whose insight is not in the map are skipped, so this must run after
				// the insight rows are loaded.
				if (!insightInfoMap.containsKey(insightname))
				{
					continue;
				}
				InsightInfo insightInfo = insightInfoMap.get(insightname);
				insightInfo.addInsightFactor(factorname, insightFactorInfo);
				
			}
		}
		catch (Exception e)
		{
			if (e instanceof MXException)
				throw (MXException)e;
			throw new MXApplicationException("iface", "loaderr", e);
		}
		finally
		{
			if (systemUserInfo != null)
			{
				try
				{
					MXServer.getMXServer().getDBManager().freeConnection(systemUserInfo.getConnectionKey());
				}
				catch (RemoteException re)
				{

                    MAXIMOLOGGER.error(re.getMessage(), re);
				}
			}

			try
			{
				if (factorStatement != null)
				{
					factorStatement.close();
				}
			}
			catch (Exception e)
			{

				MAXIMOLOGGER.error(e);
			}
		}
	}
	
	/**
	 * Returns the same live map as getAllInsights.
	 */
	public Map<String, InsightInfo> getAllInsightInfo() throws MXException
	{
		return insightInfoMap;
	}
}
