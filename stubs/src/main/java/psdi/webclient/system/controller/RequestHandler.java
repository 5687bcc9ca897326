// Stand-in for the web UI framework's request handler (psdi.webclient.system.controller): opening a dialog.
package psdi.webclient.system.controller;

import psdi.webclient.system.session.WebClientSession;

public class RequestHandler
{
	public static void showDialog(WebClientSession session, String dialogId)
	{
		session.loadDialog(dialogId);
	}
}
