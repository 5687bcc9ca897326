package com.ibm.tivoli.maximo.oslc.provider.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Base64;

import javax.jws.WebMethod;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.oslc.provider.DispatcherJetty;

import psdi.iface.webservices.action.GET;
import psdi.mbo.MboRemote;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/**
 * GET /oslc/os/mxasset/<id>?action=wsmethod:NAME through the dispatcher, the structure's GET handler, the action
 * processor (restsysaction row "wsmethod") and WebMethodActionHandler, which calls the web method of the service that owns
 * the record's object (maxobject.servicename).
 */
public class WebMethodActionHandlerTest {
	/** The service that owns ASSET in this test, with two web methods. */
	public static class AssetWSService extends AppService {
		/**
		 * The server builds this service from its maxservice row, passing itself to the
		 * constructor.
		 */
		public AssetWSService(MXServer server) throws java.rmi.RemoteException {
			super(server);
		}

		/**
		 * Marked GET, so a GET request may call it. The result is asserted as "PUMP-1 Pump for
		 * MAXADMIN", so the record and the caller's login are both passed in.
		 */
		@WebMethod
		@GET
		public String describe(MboRemote asset, UserInfo userInfo) throws Exception {
			return asset.getString("assetnum") + " " + asset.getString("description") + " for " + userInfo.getLoginID();
		}

		/**
		 * Neither marked GET nor named get/is/can/has, so a GET request is refused with
		 * oslc#postonly.
		 */
		@WebMethod
		public void retire(MboRemote asset) {
		}
	}

	private static String base;
	/**
	 * The record id in the path is "_" followed by the URL-safe Base64 of the assetid "11", which
	 * is the asset inserted below.
	 */
	private static final String ID = "_" + Base64.getUrlEncoder().encodeToString("11".getBytes(StandardCharsets.UTF_8));

	@BeforeClass
	public static void startServer() throws Exception {
		DBManager db = FreshServer.start().getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		try (Statement s = con.createStatement()) {
			s.execute("insert into asset (assetid, assetnum, siteid, description, status) values (11, 'PUMP-1', 'BEDFORD', 'Pump', 'OPERATING')");
			s.execute("insert into maxservice (servicename, classname, active, initorder) values ('ASSETWS', '" + AssetWSService.class.getName() + "', 1, 90)");
			// Merge on objectname updates ASSET's row if it exists, otherwise inserts it, and
			// points ASSET at ASSETWS.
			s.execute("merge into maxobject (objectname, servicename) key (objectname) values ('ASSET', 'ASSETWS')");
		}
		// the services start with the server: start it again on this database
		FreshServer.stop();
		// MXServer.start is used rather than FreshServer.start, so the server comes back on the
		// database that holds the rows above.
		MXServer.start(FreshServer.shippedProperties());
		base = DispatcherJetty.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		DispatcherJetty.stop();
		FreshServer.stop();
	}

	private static Object[] get(String path) throws Exception {
		return DispatcherJetty.get(base + path);
	}

	@Test
	public void webMethodOfTheRecordsService() throws Exception {
		Object[] r = get("/os/mxasset/" + ID + "?action=wsmethod:describe");
		assertEquals((String) r[1], 200, r[0]);
		// The method's return value is under "return".
		assertEquals("PUMP-1 Pump for MAXADMIN", ((JSONObject) JSONObject.parse((String) r[1])).get("return"));
	}

	/** A GET may call only a method marked GET or named get/is/can/has. */
	@Test
	public void writeMethodRefusedByGet() throws Exception {
		Object[] r = get("/os/mxasset/" + ID + "?action=wsmethod:retire");
		assertEquals((String) r[1], 400, r[0]);
		assertTrue((String) r[1], ((String) r[1]).contains("oslc#postonly"));
	}
}
