/*
 * Tests the GET routes of the dispatcher against a single server shared by the whole class.
 * startServer starts it with the MXASSET touch log on, seeds two BEDFORD assets with different
 * statuses, ties the structure to the ASSET application, and starts the dispatcher. stopServer
 * shuts both down again. Tests send requests through get, which prefixes the base address and
 * returns the status and the body, and they read error codes with reason. No test deletes the rows
 * it inserts, such as bookmarks, group rights or templates, so those rows remain visible to every
 * test that runs later.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.json.java.JSONObject;

import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/** GET /oslc/os/<structure> through the dispatcher on the started server. */
public class OSGETRouteHandlerTest {
	/**
	 * The base address returned by DispatcherJetty.start. It stays null until startServer has run.
	 */
	private static String base;

	@BeforeClass
	public static void startServer() throws Exception {
		// The touchlog property is set at start-up so that recordServedIsLoggedAsTouched finds
		// logging switched on.
		MXServer server = FreshServer.start("mxe.oslc.mxasset.touchlog=1");
		DBManager db = server.getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		try (Statement s = con.createStatement()) {
			s.execute("insert into asset (assetid, assetnum, siteid, description, status) values (11, 'PUMP-1', 'BEDFORD', 'Pump', 'OPERATING')");
			s.execute("insert into asset (assetid, assetnum, siteid, description, status) values (12, 'PUMP-2', 'BEDFORD', 'Spare pump', 'BROKEN')");
			// authapp ties access to the structure to the ASSET application, which is the
			// application named in the applicationauth rows that later tests insert.
			s.execute("update maxintobject set authapp = 'ASSET' where intobjectname = 'MXASSET'");
		}
		base = DispatcherJetty.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// The dispatcher is stopped before the server it sends requests to.
		DispatcherJetty.stop();
		FreshServer.stop();
	}

	private static Object[] get(String path) throws Exception {
		return DispatcherJetty.get(base + path);
	}

	/**
	 * Parses the body as JSON and returns Error.reasonCode. A body with no Error object makes the
	 * chained get fail with a NullPointerException, so call this only on error responses.
	 */
	private static String reason(Object[] r) throws Exception {
		return (String) ((JSONObject) ((JSONObject) JSONObject.parse((String) r[1])).get("Error")).get("reasonCode");
	}

	@Test
	public void structureRowsStopAtTheLicenceCheck() throws Exception {
		// The where value is in double quotes. A JSON row request is expected to be refused with
		// 400.
		Object[] r = get("/os/mxasset?lean=1&oslc.select=assetnum,description&oslc.where=status=\"OPERATING\"");
		assertEquals(r[1].toString(), 400, r[0]);
		assertEquals("oslc#notlicense", reason(r));
	}

	@Test
	public void bookmarksOfTheCallerStopAtTheLicenceCheck() throws Exception {
		// With no bookmarks the route answers 200 and an empty member list. After a bookmark of
		// asset 11 is added for the caller, the same request answers 400.
		Object[] r = get("/bookmarks/mxasset?lean=1");
		assertEquals(r[1].toString(), 200, r[0]);
		assertEquals("{\"member\":[]}", r[1]);
		DBManager db = MXServer.getMXServer().getDBManager();
		try (Statement s = db.getConnection(db.getSystemConnectionKey()).createStatement()) {
			// keyvalue '11' matches the assetid 11 seeded in startServer, and app ASSET matches
			// the structure's authapp.
			s.execute("insert into bookmark (bookmarkid, app, keyvalue, userid) values (1, 'ASSET', '11', 'MAXADMIN')");
		}
		r = get("/bookmarks/mxasset?lean=1");
		assertEquals(r[1].toString(), 400, r[0]);
		assertEquals("oslc#notlicense", reason(r));
	}

	@Test
	public void unknownStructureOrBadQueryIsAnError() throws Exception {
		assertEquals("system#unknownobject", reason(get("/os/nosuchos?lean=1")));
		assertEquals("oslc#missingosnameinuri", reason(get("/os?lean=1")));
		// A where clause with no operator or value is reported as a parse error, not answered with
		// an empty result.
		assertEquals("oslc#queryparseerror", reason(get("/os/mxasset?lean=1&oslc.where=status")));
	}

	@Test
	public void csvAndXmlFormatsAnswerTheSelectedRows() throws Exception {
		// Asked for as CSV, the same kind of row request answers 200, unlike the JSON request in
		// structureRowsStopAtTheLicenceCheck.
		Object[] r = get("/os/mxasset?lean=1&_format=csv&oslc.select=assetnum,description&oslc.where=status=\"OPERATING\"");
		assertEquals(r[1].toString(), 200, r[0]);
		// The split accepts both CRLF and LF line endings before the header row is checked.
		assertEquals("ASSETNUM,DESCRIPTION", r[1].toString().split("\\r?\\n")[0]);
		assertTrue(r[1].toString(), r[1].toString().contains("PUMP-1,Pump"));
		// PUMP-2 has status BROKEN, so its absence shows that the where clause filtered the rows.
		assertFalse(r[1].toString().contains("PUMP-2"));
		r = get("/os/mxasset?lean=1&_format=xml&oslc.select=assetnum&oslc.where=status=\"OPERATING\"");
		assertEquals(200, r[0]);
		// Each ASSET element is wrapped in a set element named after the structure.
		assertTrue(r[1].toString(), r[1].toString().contains("<MXASSETSet><ASSET><ASSETNUM>PUMP-1</ASSETNUM></ASSET></MXASSETSet>"));
	}

	/**
	 * Returns the whole result of a query as text, with columns joined by | and each row ended by
	 * ;, so it can be compared against one string.
	 */
	private static String rows(String sql) throws Exception {
		DBManager db = MXServer.getMXServer().getDBManager();
		StringBuilder sb = new StringBuilder();
		try (Statement s = db.getConnection(db.getSystemConnectionKey()).createStatement(); java.sql.ResultSet rs = s.executeQuery(sql)) {
			while (rs.next()) {
				// JDBC columns are numbered from 1, and the separator is put only before the
				// second and later columns.
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					sb.append(i == 1 ? "" : "|").append(rs.getString(i));
				sb.append(';');
			}
		}
		return sb.toString();
	}

	/**
	 * Runs the statements in order on one Statement and stops at the first one that throws.
	 */
	private static void execute(String... sql) throws Exception {
		DBManager db = MXServer.getMXServer().getDBManager();
		try (Statement s = db.getConnection(db.getSystemConnectionKey()).createStatement()) {
			for (String q : sql)
				s.execute(q);
		}
	}

	/** With the structure's touch log on (mxe.oslc.mxasset.touchlog), a GET of one record logs it as touched by the caller, once. */
	@Test
	public void recordServedIsLoggedAsTouched() throws Exception {
		// The record path is an underscore followed by the URL-safe Base64 of the key "11", which
		// addresses asset 11.
		String one = "/os/mxasset/_" + java.util.Base64.getUrlEncoder().encodeToString("11".getBytes("UTF-8")) + "?_format=csv&oslc.select=assetnum";
		assertEquals(200, get(one)[0]);
		get(one);
		assertEquals("MXASSET|11|MAXADMIN;", rows("select intobjectname, objectid, touchedby from osrecordtouchlog"));
	}

	/** lt=1: the caller's list template of the structure (ostemplate, ostemplatecols). */
	@Test
	public void listTemplateOfTheCaller() throws Exception {
		// attrnum sets the column order: assetnum is 1 and description is 2. They are inserted in
		// reverse, so the expected order can only come from attrnum.
		execute("insert into ostemplate (intobjectname, templatename, userid, islist, pagesize) values ('MXASSET', 'MYLIST', 'MAXADMIN', 1, 20)",
				"insert into ostemplatecols (intobjectname, templatename, attribute, attrnum) values ('MXASSET', 'MYLIST', 'description', 2)",
				"insert into ostemplatecols (intobjectname, templatename, attribute, attrnum) values ('MXASSET', 'MYLIST', 'assetnum', 1)");
		// OSTemplateCache reads its tables only on reload.
		OSTemplateCache.getInstance().reload();
		JSONObject o = (JSONObject) JSONObject.parse((String) get("/os/mxasset?lt=1&lean=1")[1]);
		assertEquals("MYLIST", o.get("templatename"));
		// The attributes come back in attrnum order, not in insert order.
		assertEquals("[\"assetnum\",\"description\"]", o.get("attributes").toString());
	}

	/** gbcols=month$attr groups by the month of a date; an interval the server does not know is refused, not put into the SQL. */
	@Test
	public void groupByMonthOfADate() throws Exception {
		// Both assets get the same pmnextfaildt, so they fall into one month group. The group and
		// applicationauth rows grant the caller READ on ASSET.
		execute("update asset set pmnextfaildt = timestamp '2026-03-05 10:00:00'", "insert into groupuser (userid, groupname) values ('MAXADMIN', 'ADMINS')",
				"insert into applicationauth (groupname, app, optionname, applicationauthid) values ('ADMINS', 'ASSET', 'READ', 90)");
		Object[] r = get("/os/mxasset?lean=1&gbcols=month$pmnextfaildt,count.*");
		// The group key is reported as the start of its month at midnight UTC, and count covers
		// both assets.
		assertTrue(r[1].toString(), r[1].toString().contains("\"count\":2") && r[1].toString().contains("\"month_pmnextfaildt\":\"2026-03-01T00:00:00Z\""));
		// The reason code, rather than a database error, shows that the interval was rejected
		// before any SQL was built.
		assertEquals("oslc#invalidgbcols", reason(get("/os/mxasset?lean=1&gbcols=mm')or('$pmnextfaildt,count.*")));
	}

	/** gbfilter keeps the groups whose count or column meets it; its values, numbers or quoted text, are bound. */
	@Test
	public void groupByFilterKeepsTheGroupsThatMeetIt() throws Exception {
		// A separate group, GBF, with its own applicationauthid avoids key clashes with the rows
		// of groupByMonthOfADate, which stay on the shared server.
		execute("insert into groupuser (userid, groupname) values ('MAXADMIN', 'GBF')",
				"insert into applicationauth (groupname, app, optionname, applicationauthid) values ('GBF', 'ASSET', 'READ', 91)");
		// %3E encodes >. Each status has exactly one asset, so count.*>1 keeps no group and the
		// answer is an empty array.
		assertEquals("[]", get("/os/mxasset?lean=1&gbcols=status,count.*&gbfilter=count.*%3E1")[1]);
		// %3D%22 encodes =", which filters the groups by a quoted text value.
		Object[] r = get("/os/mxasset?lean=1&gbcols=status,count.*&gbfilter=status%3D%22OPERATING%22");
		assertTrue(r[1].toString(), r[1].toString().contains("\"status\":\"OPERATING\"") && !r[1].toString().contains("BROKEN"));
	}

	/** Behind the JSON licence check: a record's exp. and maxvar. properties and image link; the structure's own action and query template. */
	@Test
	public void extendedPropertiesActionsAndTemplatesOfAStructure() throws Exception {
		// Seeds a formula on ASSET, an image for asset 11, an action named forget on MXASSET, and
		// a non-list query template QT1 with page size 5.
		execute("insert into objectformula (objectname, formulaname, formula) values ('ASSET', 'DOUBLEID', 'assetid * 2')",
				"insert into imglib (imglibid, refobject, refobjectid) values (7, 'ASSET', 11)",
				"insert into oslcaction (intobjectname, actionname, implclass) values ('MXASSET', 'forget', 'com.ibm.tivoli.maximo.oslc.provider.action.RemoveBookmarkActionHandler')",
				"insert into ostemplate (intobjectname, templatename, islist, pagesize) values ('MXASSET', 'QT1', 0, 5)",
				"insert into ostemplatecols (intobjectname, templatename, attribute, attrnum) values ('MXASSET', 'QT1', 'assetnum', 1)");
		// Each cache read below is reloaded so that it sees the rows just inserted.
		com.ibm.tivoli.maximo.expression.ObjectFormulaCache.getInstance().reload();
		ImageLibCache.getInstance().reload();
		OSTemplateCache.getInstance().reload();
		psdi.mbo.MboSetRemote assets = MXServer.getMXServer().getMboSet("ASSET", MXServer.getMXServer().getSystemUserInfo());
		// Narrowing the set to assetid 11 makes getMbo(0) the record that has the image and the
		// formula value.
		assets.setWhere("assetid = 11");

		JSONObject o = new JSONObject();
		ExtendedPropertyHandler h = new ExtendedPropertyHandler(false, true, true, null);
		h.handleFormulas(o, assets.getMbo(0), "doubleid");
		h.handleMaxvar(o, assets.getMbo(0), "BASELANGUAGE");
		h.setImageRef(o, assets.getMbo(0), "http://host/oslc/");
		// doubleid is assetid * 2, so 11 * 2 = 22. baselanguage comes from the BASELANGUAGE
		// variable, and the image link is the given base plus images/ and imglibid 7.
		assertEquals("http://host/oslc/images/7|EN|22", o.get("_imagelibref") + "|" + o.get("baselanguage") + "|" + ((Number) o.get("doubleid")).intValue());
		assertEquals("[forget]", OslcActionCache.getInstance().getActions("MXASSET").keySet().toString());
		assertEquals("ASSET", OslcActionCache.getInstance().getActions("MXASSET").get("forget").getApp());
		// The template is found by caller, structure and name. Its select clause comes from the
		// ostemplatecols attribute and its page size from ostemplate.
		OslcQueryTemplateInfo qt = OslcQueryTemplateCache.getInstance().getTemplateByOsAndTemplateName("MAXADMIN", "MXASSET", "QT1");
		assertEquals("assetnum|5", qt.getSelectClause() + "|" + qt.getPagesize());
	}
}
