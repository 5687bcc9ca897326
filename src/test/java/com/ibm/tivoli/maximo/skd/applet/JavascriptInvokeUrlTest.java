package com.ibm.tivoli.maximo.skd.applet;

import static org.junit.Assert.assertEquals;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;

import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.dispatcher.applet.test.DummyJSObject;

/**
 * The window asks the page to fetch a URL (the page's SKDInvokeUrl function) and waits for the
 * page's reply on the window's event bus under the request's reply id.
 */
public class JavascriptInvokeUrlTest
{
	@After
	public void noPage()
	{
		// The page is held by the utility singleton, so the dummy is cleared to keep it out of
		// later tests.
		SKDUtility.getSKDUtility().setPage(null);
	}

	@Test
	public void theReplyOfThePageIsTheResponse() throws Exception
	{
		final SKDViewerApplet window = new SKDViewerApplet();
		final StringBuilder script = new StringBuilder();
		SKDUtility.getSKDUtility().setPage(new DummyJSObject()
		{
			@Override
			public Object eval(String s)
			{
				script.append(s);
				// Group 1 is the requested URL and group 2 is the reply ID the window waits on.
				Matcher m = Pattern.compile("SKDInvokeUrl\\('([^']*)', '([^']*)'\\)").matcher(s);
				if (m.matches())
				{
					// Posting under the reply ID is what gives the waiting request its result.
					window.getAppletEventBus().postMessage(m.group(2), "reply for " + m.group(1));
				}
				return null;
			}
		});
		String reply = new JavascriptInvokeUrl<String>("skdapplet?action=ping").get();
		assertEquals("reply for skdapplet?action=ping", reply);
		// Reply IDs are generated with the url_reply_ prefix.
		assertEquals(true, script.toString().startsWith("SKDInvokeUrl('skdapplet?action=ping', 'url_reply_"));
	}
}
