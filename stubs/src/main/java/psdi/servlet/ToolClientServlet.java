// Stand-in for the server framework's tool servlet: the server end of psdi.tools.ToolClient (signs the user in, runs the command on the started server).
package psdi.servlet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import psdi.mbo.MaximoCache;
import psdi.server.DBManager;
import psdi.server.MXServer;

/**
 * Reads what ToolClient writes (user, password, tenant, command, handler class, parameters) and answers
 * status 1, 1 and the result text, or status 0 and the error. Command: reloadcache &lt;cache name&gt;...
 */
public class ToolClientServlet extends HttpServlet {
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		ObjectInputStream in = new ObjectInputStream(req.getInputStream());
		String user = in.readUTF();
		String password = in.readUTF();
		in.readUTF();
		String command = in.readUTF();
		in.readUTF();
		Object[] params;
		try {
			params = (Object[]) in.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
		resp.setContentType("application/octet-stream");
		ObjectOutputStream out = new ObjectOutputStream(resp.getOutputStream());
		try {
			String result = run(user, password, command, params);
			out.writeInt(1);
			out.writeInt(1);
			out.writeObject(result);
		} catch (Exception e) {
			out.writeInt(0);
			out.writeUTF(String.valueOf(e.getMessage()));
		}
		out.flush();
	}

	private String run(String user, String password, String command, Object[] params) throws Exception {
		MXServer server = MXServer.getMXServer();
		if (server == null) {
			throw new Exception("The server is not started.");
		}
		signIn(server, user, password);
		if (!"reloadcache".equalsIgnoreCase(command)) {
			throw new Exception("Unknown command: " + command);
		}
		if (params == null || params.length == 0) {
			throw new Exception("reloadcache needs the name of a cache.");
		}
		StringBuilder done = new StringBuilder();
		for (Object p : params) {
			String name = String.valueOf(p).toUpperCase();
			MaximoCache cache = server.getFromMaximoCache(name);
			if (cache == null) {
				throw new Exception("No cache " + name + " is registered on server " + server.getName() + ".");
			}
			cache.reload();
			done.append(done.length() == 0 ? "" : ", ").append(name);
		}
		return "Cache " + done + " reloaded on server " + server.getName() + ".";
	}

	/** An active user whose password (kept as its SHA-256 hex) matches. */
	private static void signIn(MXServer server, String user, String password) throws Exception {
		DBManager db = server.getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		try (PreparedStatement ps = con.prepareStatement("select 1 from maxuser where upper(loginid) = upper(?) and password = ? and status = 'ACTIVE'")) {
			ps.setString(1, user);
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			ps.setString(2, hex.toString());
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					throw new Exception("User " + user + " could not be signed in: unknown user or wrong password.");
				}
			}
		} finally {
			db.freeConnection(db.getSystemConnectionKey());
		}
	}
}
