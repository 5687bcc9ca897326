package com.ibm.tivoli.maximo.skd.applet;

import com.ibm.tivoli.maximo.skd.dispatcher.applet.FWMModelLoader;
import com.ibm.tivoli.maximo.skd.dispatcher.applet.FWMModelLoaderArgs;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;

import psdi.security.UserInfo;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.util.MXSession;

/**
 * The window tests' project: SKDDEMO (101) on a fresh server, read by the window's own loader on a session of the
 * system user (a test resets it with SerializedDataManager.setSession(null)).
 */
public final class SKDDemoModel
{
	public static MXGanttModel load() throws Exception
	{
		FreshServer.start();
		final UserInfo user = MXServer.getMXServer().getSystemUserInfo();
		// The session reports the server's system user and does nothing on disconnect. Tests clear
		// it again with setSession(null), after FreshServer.stop is called.
		SerializedDataManager.setSession(new MXSession()
		{
			@Override
			public void disconnect()
			{
			}

			@Override
			public UserInfo getUserInfo()
			{
				return user;
			}
		});
		FWMModelLoaderArgs args = new FWMModelLoaderArgs();
		args.projectId = "101";
		// Blocks until project 101 is fetched. The cast assumes the loader returns an
		// MXGanttModel.
		return (MXGanttModel) new FWMModelLoader().fetchAndWait(args);
	}
}
