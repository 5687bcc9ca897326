package com.ibm.tivoli.maximo.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import psdi.util.MXApplicationException;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.PageInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.session.WebClientSession;

/**
 * The map tips dialog opened from a map control of the work order application: the loader binds the dialog to a
 * datasource made on the application's main page for the object and where clause, sends the dialog its events
 * with the map's parameters and the map's accessor; a dialog needing a licence key is refused (none is installed).
 */
public class MapDialogLoaderTest
{
	private WebClientSession session;
	private AppInstance app;
	private PageInstance dialog;
	private MapControl map;

	@Before
	public void setUp()
	{
		session = new WebClientSession();
		app = new AppInstance();
		app.setId("wotrack");
		app.setWebClientSession(session);
		session.setCurrentApp(app);
		session.setCurrentEvent(new WebClientEvent("click", "map_1", null, session));
		PageInstance main = new PageInstance(app);
		app.getPageStack().push(main);
		map = new MapControl();
		map.setId("map_1");
		main.addControlInstance(map);
		dialog = new PageInstance(app);
		dialog.setId("maptipsdialog");
		dialog.setProperty("savemode", "NONE");
		app.getPageStack().push(dialog);
	}

	@Test
	public void showDialogBindsTheDialogToTheMapsRecords() throws Exception
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mapid", "map_1");
		MapDialogLoader loader = new MapDialogLoader(session, dialog, "WORKORDER", "wonum in ('1001','1002')", params, map);
		assertEquals(1, loader.showDialog());

		ControlInstance source = app.getPageStack().get(0).getControlInstance("wotrack_fwm_maptip_custom");
		assertEquals("WORKORDER", source.getProperty("mboname"));
		assertEquals("wonum in ('1001','1002')", source.getProperty("whereclause"));
		assertEquals("MAPTIPSDIALOG", source.getProperty("datasrc"));
		List<WebClientEvent> events = dialog.getBroadcastEvents();
		assertEquals(2, events.size());
		assertEquals("instantiatedatasrc", events.get(0).getType());
		assertEquals("map_1", events.get(0).getParameter("mapid"));
		assertEquals("initialize", events.get(1).getType());
		assertEquals("map_1", dialog.get("MAP_CONTROL_ACCESSOR_ID"));
		// the custom bean is dropped again and the session's event restored
		assertEquals("", dialog.getElement().getAttribute("parentdatasrc"));
		assertNull(dialog.get("MAPTIPSDIALOG"));
		assertEquals("click", session.getCurrentEvent().getType());
	}

	@Test
	public void dialogNeedingALicenceIsRefused() throws Exception
	{
		dialog.setProperty("licensekey", "SPATIAL");
		MapDialogLoader loader = new MapDialogLoader(session, dialog, "WORKORDER", "", map);
		assertTrue(!loader.hasValidLicense());
		try
		{
			loader.hasAuthorizationForSigOptionInCurrentApp();
			fail("no licence is installed");
		}
		catch (MXApplicationException e)
		{
			assertEquals("nolicenseforaction", e.getErrorKey());
		}
	}

	/** A loader made without a creator opens and initializes the dialog on the application's own object. */
	@Test
	public void showDialogWithoutACreatorInitializesTheDialog() throws Exception
	{
		app.setDataBean(new AppBean() {
			@Override
			public String getMboName()
			{
				return "WORKORDER";
			}
		});
		MapDialogLoader loader = new MapDialogLoader(session, dialog);
		assertEquals(1, loader.showDialog());

		assertEquals("WORKORDER", app.getPageStack().get(0).getControlInstance("wotrack_fwm_maptip_custom").getProperty("mboname"));
		List<WebClientEvent> events = dialog.getBroadcastEvents();
		assertEquals("initialize", events.get(events.size() - 1).getType());
		assertNull(dialog.get("MAP_CONTROL_ACCESSOR_ID"));
	}
}
