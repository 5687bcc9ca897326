package com.ibm.tivoli.maximo.oslc.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;

/** ?action=NAME on a record, through the action processor and the restsysaction table. */
public class OslcActionProcessorTest {
	@After
	public void tearDown() {
		FreshServer.stop();
	}

	private static OslcRequest request(String action) throws Exception {
		Map<String, String[]> params = new HashMap<String, String[]>();
		params.put("action", new String[] { action });
		HttpServletRequest http = (HttpServletRequest) Proxy.newProxyInstance(OslcActionProcessorTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getMethod":
						return "POST";
					case "getParameterMap":
						return params;
					case "getHeaderNames":
					case "getHeaders":
						return Collections.emptyEnumeration();
					default:
						return null;
					}
				});
		OslcRequest request = new OslcRequest(http, null, "/os/mxqta/1", null, null);
		request.setUserInfo(MXServer.getMXServer().getSystemUserInfo());
		return request;
	}

	@Test
	public void deleteImageActionRemovesTheRecordsImage() throws Exception {
		MXServer server = FreshServer.start();
		Connection con = server.getDBManager().getConnection(server.getDBManager().getSystemConnectionKey());
		MboSetRemote set = server.getMboSet("QUERYTEMPLATEATTR", server.getSystemUserInfo());
		MboRemote attr = set.add();
		attr.setValue("INTOBJECTNAME", "MXASSET");
		attr.setValue("TEMPLATENAME", "T1");
		attr.setValue("SELECTATTRNAME", "ASSETNUM");
		set.save();
		long id = attr.getUniqueIDValue();
		try (Statement s = con.createStatement()) {
			s.execute("insert into imglib (imglibid, refobject, refobjectid) values (5, 'QUERYTEMPLATEATTR', " + id + ")");
			s.execute("insert into imglib (imglibid, refobject, refobjectid) values (6, 'QUERYTEMPLATEATTR', " + (id + 1) + ")");
		}

		assertNull(new OslcActionProcessor("MXQTA", attr, new MaximoAuthenticator()).invoke(request("deleteimage"), null));

		try (ResultSet rs = con.createStatement().executeQuery("select imglibid from imglib")) {
			rs.next();
			assertEquals(6, rs.getInt(1));
			assertEquals(false, rs.next());
		}
	}

	@Test
	public void removeBookmarkActionDeletesTheUsersBookmarkOfTheRecord() throws Exception {
		MXServer server = FreshServer.start();
		Connection con = server.getDBManager().getConnection(server.getDBManager().getSystemConnectionKey());
		MboSetRemote set = server.getMboSet("QUERYTEMPLATEATTR", server.getSystemUserInfo());
		set.setApp("QTA");
		MboRemote attr = set.add();
		attr.setValue("INTOBJECTNAME", "MXASSET");
		attr.setValue("TEMPLATENAME", "T1");
		attr.setValue("SELECTATTRNAME", "ASSETNUM");
		set.save();
		try (Statement s = con.createStatement()) {
			s.execute("insert into bookmark (bookmarkid, app, keyvalue, userid) values (1, 'QTA', '" + attr.getUniqueIDValue() + "', 'MAXADMIN')");
			s.execute("insert into bookmark (bookmarkid, app, keyvalue, userid) values (2, 'QTA', '" + attr.getUniqueIDValue() + "', 'WILSON')");
		}

		new OslcActionProcessor("MXQTA", attr, new MaximoAuthenticator()).invoke(request("removebookmark"), null);

		try (ResultSet rs = con.createStatement().executeQuery("select userid from bookmark")) {
			rs.next();
			assertEquals("WILSON", rs.getString(1));
			assertEquals(false, rs.next());
		}
	}

	@Test
	public void unknownActionIsRefused() throws Exception {
		MXServer server = FreshServer.start();
		MboSetRemote set = server.getMboSet("QUERYTEMPLATEATTR", server.getSystemUserInfo());
		try {
			new OslcActionProcessor("MXQTA", set, new MaximoAuthenticator()).invoke(request("nosuchaction"), null);
			fail("an action missing from restsysaction must be refused");
		} catch (MXApplicationException e) {
			assertEquals("invalidaction", e.getErrorKey());
		}
	}
}
