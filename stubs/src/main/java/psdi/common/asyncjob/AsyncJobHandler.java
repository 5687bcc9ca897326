// Stand-in for the server framework's background-job handler base: a job's messages go to the ASYNCJOBMSG table (and by mail when asked).
package psdi.common.asyncjob;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;

import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.MaxType;
import psdi.util.logging.FixedLoggers;
import psdi.util.logging.MXLogger;

public abstract class AsyncJobHandler {
	protected static final MXLogger CRONTASKMGRLOGGER = FixedLoggers.CRONTASKMGRLOGGER;

	public abstract void asyncProcess(MXServer server, String jobName, String jobQueueNum, String objectName, UserInfo ui,
			String whereClause, HashMap<String, MaxType> params);

	/** Keeps a message of the job run; with sendEmail, also mails it to emailTo. */
	public static void writeAsyncJobMsg(MXServer server, boolean sendEmail, String emailTo, UserInfo ui, String msgType,
			String jobName, String jobQueueNum, String message) throws MXException {
		String sql = "insert into asyncjobmsg (jobname, jobqueuenum, msgtype, message, emailto, userid) values (?, ?, ?, ?, ?, ?)";
		try {
			Connection con = server.getDBManager().getConnection(server.getDBManager().getSystemConnectionKey());
			try (PreparedStatement ps = con.prepareStatement(sql)) {
				ps.setString(1, jobName);
				ps.setString(2, jobQueueNum);
				ps.setString(3, msgType);
				ps.setString(4, message);
				ps.setString(5, sendEmail ? emailTo : null);
				ps.setString(6, ui == null ? null : ui.getUserName());
				ps.executeUpdate();
			}
		} catch (SQLException | java.rmi.RemoteException e) {
			throw new MXSystemException("system", "sql", new Object[] { sql }, e);
		}
		if (sendEmail && emailTo != null) {
			try {
				MXServer.sendEMail(emailTo, server.getProperty("mxe.adminEmail"), jobName, message);
			} catch (java.rmi.RemoteException e) {
				throw new MXSystemException("system", "remote", e);
			}
		}
	}
}
