// Stand-in for the web UI framework's data bean (psdi.webclient.system.beans): listeners and calls of its event methods by name.
package psdi.webclient.system.beans;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import psdi.webclient.system.controller.WebClientEvent;

public class DataBean
{
	private final List<DataBeanListener> listeners = new ArrayList<DataBeanListener>();

	public void addListener(DataBeanListener listener)
	{
		listeners.add(listener);
	}

	/** Calls the bean's public no-argument method of that name; an unknown name throws NoSuchMethodException. */
	public int callBeanMethod(String methodName, WebClientEvent event) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
	{
		Object r = getClass().getMethod(methodName).invoke(this);
		return r instanceof Integer ? (Integer) r : 1;
	}
}
