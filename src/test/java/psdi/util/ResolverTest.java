/*
 * Inserts one message row through the server's own system connection and checks the tagged message
 * the resolver builds from it. The message is the row's msgid, a spaced hyphen and then the text,
 * so group foo and key bar give "BMXZZ0001I - Hello bar".
 */
package psdi.util;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.After;
import org.junit.Test;

import psdi.server.FreshServer;
import psdi.server.MXServer;

/** The resolver's tagged message: the row's message id before its text. */
public class ResolverTest {
	@After
	public void tearDown() {
		FreshServer.stop();
	}

	@Test
	public void taggedMessageStartsWithTheMessageIdOfItsRow() throws Exception {
		MXServer server = FreshServer.start("mxe.server.caches=");
		// The row goes in through the DBManager's system connection rather than a separate JDBC
		// connection, and nothing in this test closes that connection.
		Connection con = server.getDBManager().getConnection(server.getDBManager().getSystemConnectionKey());
		try (PreparedStatement ps = con.prepareStatement("insert into maxmessages (msgkey, msggroup, value, msgid) values (?, ?, ?, ?)")) {
			ps.setString(1, "bar");
			ps.setString(2, "foo");
			ps.setString(3, "Hello bar");
			ps.setString(4, "BMXZZ0001I");
			ps.executeUpdate();
		}
		assertEquals("BMXZZ0001I - Hello bar", Resolver.getResolver().getTaggedMessage("foo", "bar").getMessage());
	}
}
