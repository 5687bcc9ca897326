/*
 * Cron task that deletes OSUSERNOTIFICATION rows older than the PURGETIME parameter, together with
 * the matching OSRECORDTOUCHLOG rows for the NOTFOSNAME structure. cronActionMT scans every
 * notification row on one connection and passes each row to processDelete. processDelete compares
 * the row's time with a cutoff and deletes and commits that row on its own. The two parameters are
 * defined once in a static block, with NOTFOSNAME defaulting to MXNOTIFICATION.
 */
package com.ibm.tivoli.maximo.notification;

import com.ibm.tivoli.maximo.oslc.OslcUtils;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import psdi.app.system.CrontaskInstanceRemote;
import psdi.app.system.CrontaskParamInfo;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.server.SimpleMTCronTask;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * This crontask is capable of purging old notification messages in OSUSERNOTIFICATION table.
 *
 */
public class NotfCleanupCronTask extends SimpleMTCronTask
{
    /**
     * Filled once by the static block and shared by every instance; getParameters returns this
     * same array.
     */
    private static CrontaskParamInfo[] params = null;
    protected static final MXLogger integrationLogger = MXLoggerFactory.getLogger("maximo.integration");
    boolean stopOnError = true;
    /**
     * Set to "crontaskname.instancename" by setCrontaskInstance and used only in the end-of-run
     * debug message. It stays null if building it fails.
     */
    private String qualifiedInstanceName = null;
    static {
        params = new CrontaskParamInfo[2];
        params[0] = new CrontaskParamInfo();
        params[0].setName("PURGETIME");
        params[1] = new CrontaskParamInfo();
        params[1].setName("NOTFOSNAME");
        //default notification object structure
        params[1].setDefault("MXNOTIFICATION");
    }

    public NotfCleanupCronTask()
    {

    }

    @Override
    public void start()
    {
        try {
            // A failure to set the sleep time is logged, not thrown.
            setSleepTime(0L);
        } catch (Exception e) {
            if (integrationLogger.isErrorEnabled()) {
                integrationLogger.error(e.getMessage(), e);
            }
       }
    }

    /**
     * Rows whose time is not before the cutoff are left alone. The parameters and the cutoff are
     * read again on each call. Any exception is logged and the connection rolled back, and nothing
     * is rethrown, so the caller's loop goes on to the next row.
     */
    public void processDelete(Date notfTime, long id, Connection conn, UserInfo userInfo) throws MXException, RemoteException{
        String time = getParamAsString("PURGETIME");
        Date daysOlddate = getDate(time);
        String notfOsName = getParamAsString("NOTFOSNAME");
        try{
            if (notfTime.before(daysOlddate)) {
                PreparedStatement ps = null;
                try {
                    // Each row is deleted and committed separately, so a failure on a later row
                    // does not undo earlier deletions.
                    ps = conn.prepareStatement("delete osusernotification where osusernotificationid=?");
                    ps.setLong(1, id);
                    int i = ps.executeUpdate();
                    if (i > 0) {
                        integrationLogger.debug("deleted notification with id " + id);
                    }
                    // final commit to persist the update.
                    conn.commit();

                    // also need to delete osrecordtouchlog entries.
                    boolean recTouched = RecordTouchedCache.getInstance().isRecordInTouchLog(notfOsName, id);
                    // The touch-log mbo set is queried only when the cache reports an entry for
                    // this structure and id.
                    if (recTouched) {
                        MboSetRemote msr = null;
                        try {

                            msr = MXServer.getMXServer().getMboSet("OSRECORDTOUCHLOG", userInfo);
                            msr.setQbeExactMatch(true);
                            msr.setQbe("INTOBJECTNAME", notfOsName);
                            // The id is formatted with the user's locale because the QBE value is
                            // a string.
                            msr.setQbe("OBJECTID", MXFormat.longToString(id, userInfo.getLocale()));
                            // deleteAll is followed by save so the deletions are persisted. The
                            // set is closed in the finally block even if either step fails.
                            msr.deleteAll(2L);
                            msr.save();
                        } finally {
                            if (msr != null) {
                                msr.close();
                            }
                        }
                    }
                }finally{
                    if (ps != null){
                        ps.close();
                    }
                }                               
            }
        } catch (Exception e) {
            integrationLogger.error(e.getMessage(), e);
            try {
                conn.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        }
    }

    private Date getDate(String time) throws RemoteException
    {
        // PURGETIME is prefixed with a minus sign to ask for a range reaching back from the
        // current server date, and the start of that range is used as the cutoff.
        Date[] dates = OslcUtils.startAndEnd(MXServer.getMXServer().getDate(), "-" + time);
        return dates[0];
    }

    @Override
    public void cronActionMT(UserInfo userInfo)
    {
        Statement stmt = null;
        try {
            Connection conn = MXServer.getMXServer().getDBManager().getConnection(userInfo.getConnectionKey());
            stmt = conn.createStatement();
            // Every row is read, and the age filter is applied in Java for each row in
            // processDelete.
            ResultSet rs = stmt.executeQuery("select * from osusernotification");
            while (rs.next()) {
                Date notfTime = rs.getTimestamp("notificationtime");
                long id = rs.getLong("osusernotificationid");
                processDelete(notfTime, id, conn, userInfo);
            }
        } catch (Exception e) {
            integrationLogger.error(e.getMessage(), e);
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    integrationLogger.error(e.getMessage(), e);
                }
            }

            try {
                // The connection is freed after the scan whether or not it failed.
                MXServer.getMXServer().getDBManager().freeConnection(userInfo.getConnectionKey());
            } catch (RemoteException e) {
                integrationLogger.error(e.getMessage(), e);
            }

            try {
                if (integrationLogger.isDebugEnabled()) {
                    integrationLogger.debug("cronAction end for Integration crontask " + qualifiedInstanceName+ " for server " + MXServer.getMXServer().getName());
                }
            } catch (RemoteException e) {
                integrationLogger.error(e.getMessage(), e);
            }
        }
    }

    public CrontaskParamInfo[] getParameters() throws MXException, RemoteException
    {
        return params;
    }

    @Override
    public void setCrontaskInstance(CrontaskInstanceRemote inst) {
  	 	try{
  	 		super.setCrontaskInstance(inst);
  	 		this.qualifiedInstanceName = inst.getString("crontaskname") + "." + inst.getString("instancename");
  	 	}catch(Exception e){
  	 	    integrationLogger.error(e.getMessage(), e);
  	 	}
  	 }


}
