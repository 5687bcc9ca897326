// Stand-in for the web UI framework's request for an electronic signature (psdi.webclient.system.controller): thrown to ask for it.
package psdi.webclient.system.controller;

import psdi.util.MXApplicationException;
import psdi.webclient.system.beans.DataBean;

public class ESigLoginException extends MXApplicationException
{
	public ESigLoginException(WebClientEvent event, String sigOption, DataBean bean)
	{
		super("signature", "esiglogin", new Object[] { sigOption });
	}
}
