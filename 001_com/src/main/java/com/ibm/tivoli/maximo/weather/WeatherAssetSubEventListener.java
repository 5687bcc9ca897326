/*
 * Before a record is saved, this listener makes sure two rows exist for the record's product code
 * under the configured object structure name: an OSEVENT row and an active OSUSERSUBSCRIPTION row
 * for the current user's person ID. When the record is marked for deletion, it removes that user's
 * subscription instead, but only if the user still owns at least one weatherassetsub row. The
 * object structure name comes from the mxe.event.weatheralertosname property and falls back to
 * MXWEATHERALERT. The other event callbacks do nothing, and validation always passes.
 */
package com.ibm.tivoli.maximo.weather;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import psdi.iface.mic.MicUtil;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.server.event.EventListener;
import psdi.server.event.EventMessage;
import psdi.server.event.InternalEventListener;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class WeatherAssetSubEventListener implements EventListener, InternalEventListener{

	public WeatherAssetSubEventListener()
	{
	}

	@Override
	public void eventAction(EventMessage eventmessage) throws MXException
	{
		
	}

	@Override
	public boolean eventValidate(EventMessage eventmessage) throws MXException
	{
		return true;
	}

	@Override
	public void postCommitEventAction(EventMessage eventmessage)
			throws MXException
	{
	}
	
	/**
	 * Runs a plain JDBC count on a system-user connection, then deletes every OSUSERSUBSCRIPTION
	 * row matching the object structure, the product code and the person when that count is at
	 * least one.
	 */
	private void removeUserSub(MboRemote mbo) throws MXException {
		// Declared outside the try so the finally block can release the connection under the same
		// key it was borrowed with.
		UserInfo ui = null;
		try {
			int iCount = 0;
			SecurityService secServ = (SecurityService) MXServer.getMXServer().lookup("SECURITY");
			ui = secServ.getSystemUserInfo();
			Connection connection = MXServer.getMXServer().getDBManager().getConnection(ui.getConnectionKey());
			PreparedStatement pstmt = connection.prepareStatement("select count(*) from weatherassetsub where ownerid=?");
			try {
				pstmt.setString(1, mbo.getUserInfo().getPersonId());
				ResultSet rs = pstmt.executeQuery();
				try {
					// count(*) yields one row, and iCount stays 0 if none comes back, which skips
					// the delete.
					if(rs.next()) {
						iCount = rs.getInt(1);
					}
				}
				finally {
					rs.close();
				}
			}
			finally {
				pstmt.close();
			}
			String sOSName = MicUtil.getProperty("mxe.event.weatheralertosname");
		    if (sOSName == null) {
		      sOSName = "MXWEATHERALERT";
		    }
			String sProductCode = mbo.getString("productcode");
			
			//For user sub
	        if (iCount >= 1) {
	        	
				// The :1 to :3 placeholders are bound by SqlFormat using OSUSERSUBSCRIPTION
				// attribute types, so values are formatted by the framework rather than
				// concatenated.
				String sWhereClauseForUser = "intobjectname=:1 and eventname=:2 and eventforuser=:3";
				SqlFormat sqf = new SqlFormat(mbo.getUserInfo(),sWhereClauseForUser);
		        sqf.setObject(1, "OSUSERSUBSCRIPTION", "INTOBJECTNAME", sOSName);
		        sqf.setObject(2, "OSUSERSUBSCRIPTION", "EVENTNAME", sProductCode);
		        sqf.setObject(3, "OSUSERSUBSCRIPTION", "EVENTFORUSER", mbo.getUserInfo().getPersonId());
		        MboSetRemote mboSet = mbo.getMboSet("$weathersubscription","OSUSERSUBSCRIPTION", sqf.format());
		        mboSet.deleteAll();
	        }
		}
		catch(Exception ex) {
			// Any failure is only printed and not rethrown, so the delete of the owning record
			// still goes ahead.
			ex.printStackTrace();
		}
		finally {
			try {
				// ui stays null if the security lookup failed before a connection was taken, and
				// then there is nothing to free.
				if(ui != null) {
			        MXServer.getMXServer().getDBManager().freeConnection(ui.getConnectionKey());
				}
			}
			catch (RemoteException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Deletion takes the unsubscribe path, and every other save ensures the event and the
	 * subscription exist.
	 */
	@Override
	public void preSaveEventAction(EventMessage eventmessage) throws MXException
	{	
	    try {
	        Mbo mbo = (Mbo)eventmessage.getEventObject();
	        
	        if(mbo.toBeDeleted()) {
	        		removeUserSub(mbo);
	        }
	        else {
		        String sWhereClause = "";
		        String sOSName = MicUtil.getProperty("mxe.event.weatheralertosname");
		        String sTemplate = MicUtil.getProperty("mxe.event.weatheralerttemplate");
		        
		        if (sOSName == null) {
		          sOSName = "MXWEATHERALERT";
		        }
		        String sProductCode = mbo.getString("productcode");
		        sWhereClause = "intobjectname=:1 and eventname=:2";
		        SqlFormat sqf = new SqlFormat(mbo.getUserInfo(),sWhereClause);
		        sqf.setObject(1, "OSEVENT", "INTOBJECTNAME", sOSName);
		        sqf.setObject(2, "OSEVENT", "EVENTNAME", sProductCode);
		        
		        // getMbo(0) returns null when no OSEVENT row matches, and that null triggers
		        // creation of the event below.
		        MboSetRemote eventMboSet = mbo.getMboSet("$weatherevent","OSEVENT", sqf.format());
		        MboRemote eventMbo = eventMboSet.getMbo(0);

		        //For asset event
		        if(eventMbo == null) {
		            eventMbo = eventMboSet.add();
		            eventMbo.setValue("eventname", sProductCode);
		            eventMbo.setValue("intobjectname", sOSName);
		            // For product code P the filter becomes :productcode='P', so the event fires
		            // only for records carrying that code.
		            eventMbo.setValue("eventfilter", ":productcode='"+sProductCode+"'");
		            // The event fires on add and update but not on delete.
		            eventMbo.setValue("onadd", true);
		            eventMbo.setValue("onupdate", true);
		            eventMbo.setValue("ondelete", false);
		            eventMbo.setValue("msgtemplate", sTemplate);
		        }
		        
		        
		        sWhereClause = "intobjectname=:1 and eventname=:2 and eventforuser=:3";
		        sqf = new SqlFormat(mbo.getUserInfo(),sWhereClause);
		        sqf.setObject(1, "OSUSERSUBSCRIPTION", "INTOBJECTNAME", sOSName);
		        sqf.setObject(2, "OSUSERSUBSCRIPTION", "EVENTNAME", sProductCode);
		        sqf.setObject(3, "OSUSERSUBSCRIPTION", "EVENTFORUSER", mbo.getUserInfo().getPersonId());
		        MboSetRemote mboSet = mbo.getMboSet("$weathersubscription","OSUSERSUBSCRIPTION", sqf.format());
		        // An existing subscription is reused and just reactivated, and a new one copies
		        // usernotftype from the saved record and leaves objectid null.
		        MboRemote mb = mboSet.getMbo(0);

		        //For asset sub
		        if(mb == null)
		        {
		            mb = mboSet.add();
		            mb.setValue("eventname", sProductCode);
		            mb.setValue("intobjectname", sOSName);
		            mb.setValue("eventforuser", mbo.getUserInfo().getPersonId());

		            mb.setValueNull("objectid");
		            mb.setValue("usernotftype", mbo.getString("usernotftype"));
		            mb.setValue("active", true);
		        }
		        else
		        {
		            mb.setValue("active", true);
		        }
	        }
	    }
	    catch(RemoteException re) {
	    		// Only RemoteException is logged here, and MXException propagates to the caller.
	    		getLogger().error(re.getMessage(), re);
	    }
	}
	
	protected MXLogger getLogger()
	{
		return MXLoggerFactory.getLogger("maximo.script");
	}

	@Override
	public void preSaveInternalEventAction(EventMessage eventmessage) throws MXException
	{
		// Writes a debug log line only and changes no data.
		getLogger().debug("ScriptMboEventListener postSaveInternalEventAction");
	}

	@Override
	public void postSaveInternalEventAction(EventMessage eventmessage) throws MXException
	{
		
	}
}
