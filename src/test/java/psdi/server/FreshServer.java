package psdi.server;

import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

import psdi.util.MXProperties;

/** Test support: the shipped properties, and the server started on a fresh database. */
public final class FreshServer {
	/**
	 * Static helpers only; the class has no instances.
	 */
	private FreshServer() {
	}

	public static Properties shippedProperties() throws Exception {
		// Reads /maximo.properties from the classpath.
		try (InputStream in = FreshServer.class.getResourceAsStream("/maximo.properties")) {
			return MXProperties.loadProperties(in, true);
		}
	}

	/** The shipped properties with the database URL made absolute (below h2.baseDir), for a tool that runs from an install folder. */
	public static Properties toolProperties() throws Exception {
		Properties p = shippedProperties();
		// Only the text "./target" is replaced. For example, with h2.baseDir=/work,
		// "./target/db/x" becomes "/work/target/db/x".
		p.setProperty("mxe.db.url", p.getProperty("mxe.db.url").replace("./target", new File(System.getProperty("h2.baseDir"), "target").getAbsolutePath()));
		return p;
	}

	/** Stops a running server, deletes the database files under target/db (below h2.baseDir) and starts the server on the shipped properties
	 * with the given name=value overrides. */
	public static MXServer start(String... overrides) throws Exception {
		// The server is stopped before deletion, so it holds none of the database files.
		stop();
		deleteDatabase();
		Properties p = shippedProperties();
		for (String o : overrides) {
			// Each override is split at its first '=', so a value may contain '=' or be empty. An
			// override without '=' makes substring throw.
			int eq = o.indexOf('=');
			p.setProperty(o.substring(0, eq), o.substring(eq + 1));
		}
		MXServer.start(p);
		return MXServer.getMXServer();
	}

	public static void stop() {
		// Does nothing when no server is running.
		if (MXServer.getMXServer() != null) {
			MXServer.getMXServer().destroy();
		}
	}

	/** Runs a statement with the given values on the running server's system connection. */
	public static void sql(String q, Object... args) throws Exception {
		DBManager db = MXServer.getMXServer().getDBManager();
		// Parameters are 1-based. Only the statement is closed; the server keeps its connection.
		try (PreparedStatement ps = db.getConnection(db.getSystemConnectionKey()).prepareStatement(q)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			ps.execute();
		}
	}

	/** Closes the database for every connection still open on it in this JVM, then deletes its files. */
	public static void deleteDatabase() throws Exception {
		Properties p = shippedProperties();
		try (Connection con = DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"))) {
			// SHUTDOWN closes the database for all connections. Any SQLException is ignored so the
			// files are still deleted.
			con.createStatement().execute("SHUTDOWN");
		} catch (SQLException e) {
		}
		// listFiles gives null when the directory is missing. Failed deletes are ignored.
		File[] files = new File(System.getProperty("h2.baseDir"), "target/db").listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
