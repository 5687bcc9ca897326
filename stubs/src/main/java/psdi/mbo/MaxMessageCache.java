// Stand-in for the framework's message cache: messages read from the MAXMESSAGES table, "group#key" when absent.
package psdi.mbo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import psdi.server.MXServer;

public class MaxMessageCache {
	public MaxMessage getMessage(String group, String key) {
		String text = null;
		String id = null;
		try {
			Connection c = MXServer.getMXServer().getDBManager().getConnection(MXServer.getMXServer().getDBManager().getSystemConnectionKey());
			{
				PreparedStatement ps = c.prepareStatement("select value, msgid from maxmessages where msggroup = ? and msgkey = ?");
				ps.setString(1, group);
				ps.setString(2, key);
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					text = rs.getString(1);
					id = rs.getString(2);
				}
				ps.close();
			}
		} catch (Exception e) {
			text = null;
		}
		return new MaxMessage(text == null ? group + "#" + key : text, id);
	}

	public MaxMessage getMaxMessage(String group, String key) throws psdi.util.MXException, java.rmi.RemoteException {
		return getMessage(group, key);
	}

	/**
	 * The user's language is ignored here, unlike the framework, which gives the message in that
	 * language.
	 */
	public MaxMessage getMaxMessage(String group, String key, psdi.security.UserInfo userInfo) throws psdi.util.MXException, java.rmi.RemoteException {
		return getMessage(group, key);
	}

	public MaxMessage getTaggedMessage(String group, String key, psdi.security.UserInfo userInfo) {
		return getTaggedMessage(group, key);
	}

	public MaxMessage getTaggedMessage(String group, String key) {
		return getMessage(group, key);
	}

	// the message as the user's resource message (its text from maxmessages)
	public psdi.util.Message getMessage(String group, String key, psdi.security.UserInfo userInfo) {
		return new psdi.util.Message(key + "=" + getMessage(group, key).getMessage());
	}
}
