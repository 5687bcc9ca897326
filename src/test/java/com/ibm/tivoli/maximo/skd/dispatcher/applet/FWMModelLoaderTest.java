/*
 * Checks that the dispatcher's model loader fetches project 101's Gantt model through the session
 * held by SerializedDataManager. Setup starts a fresh server and installs an anonymous MXSession.
 * The session's lookup wraps the server's scheduler service in a dynamic proxy that exposes only
 * SKDAppServiceRemote, so the loader sees the service the way a client would. Teardown clears the
 * session before stopping the server. The second test clears it earlier to show fetchAndWait
 * throws IllegalStateException when no session is set.
 */
package com.ibm.tivoli.maximo.skd.dispatcher.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.tivoli.maximo.skd.applet.SerializedDataManager;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.service.SKDAppServiceRemote;

import ilog.views.gantt.model.IlvDefaultGanttModel;

import psdi.security.UserInfo;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.util.MXSession;

/**
 * In the browser the dispatcher window loads its project's model from the running server's
 * scheduler service through its session (here the shipped demonstration project SKDDEMO, 101).
 */
public class FWMModelLoaderTest
{
	@Before
	public void start() throws Exception
	{
		FreshServer.start();
		final UserInfo user = MXServer.getMXServer().getSystemUserInfo();
		final SKDAppServiceRemote service = (SKDAppServiceRemote) MXServer.getMXServer().lookup("SCHEDULER");
		SerializedDataManager.setSession(new MXSession()
		{
			// Disconnecting does nothing, because no real connection lies behind this session.
			@Override
			public void disconnect()
			{
			}

			@Override
			public UserInfo getUserInfo()
			{
				return user;
			}

			/** The service as a client of the server holds it: its remote interface only. */
			@Override
			@SuppressWarnings("unchecked")
			public <T> T lookup(String name)
			{
				// The name argument is ignored, so every lookup returns the same proxy. Each call
				// on the proxy is forwarded by reflection to the real service with the same method
				// and arguments.
				return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { SKDAppServiceRemote.class },
						(p, m, a) -> m.invoke(service, a));
			}
		});
	}

	@After
	public void stop()
	{
		// Clearing the static session keeps it from reaching a later test, where it would point at
		// a stopped server.
		SerializedDataManager.setSession(null);
		FreshServer.stop();
	}

	@Test
	public void loadsTheProjectModelFromTheSchedulerService() throws Exception
	{
		FWMModelLoaderArgs args = new FWMModelLoaderArgs();
		args.projectId = "101";
		IlvDefaultGanttModel model = new FWMModelLoader().fetchAndWait(args);
		assertTrue(model instanceof MXGanttModel);
		assertEquals("SKDDEMO", ((MXGanttModel) model).getProjectName());
		assertNotNull(((MXGanttModel) model).getActivityForId("WORKORDER_5000-20_BEDFORD_EAGLENA"));
	}

	@Test(expected = IllegalStateException.class)
	public void withoutASessionNothingIsFetched() throws Exception
	{
		// The session installed by @Before is removed here to reach the no-session path. The args
		// stay empty, since only the exception is checked.
		SerializedDataManager.setSession(null);
		new FWMModelLoader().fetchAndWait(new FWMModelLoaderArgs());
	}
}
