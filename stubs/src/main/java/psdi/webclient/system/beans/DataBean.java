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

	// the unique id attribute of the bean's records (null without a record)
	public String getUniqueIdName() throws psdi.util.MXException, java.rmi.RemoteException
	{
		psdi.mbo.MboRemote m = getMbo();
		return m == null ? null : m.getUniqueIDName();
	}

	// a listener of another kind (a mini-app's reset listener) is kept with the bean too
	private final List<Object> otherListeners = new ArrayList<Object>();

	public void addListener(Object listener)
	{
		otherListeners.add(listener);
	}

	/** Calls the bean's public no-argument method of that name; an unknown name throws NoSuchMethodException. */
	public int callBeanMethod(String methodName, WebClientEvent event) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
	{
		Object r = getClass().getMethod(methodName).invoke(this);
		return r instanceof Integer ? (Integer) r : 1;
	}

	// the bean's application, sessions, the event that opened it, its parent bean and its record set (current row)
	protected psdi.webclient.system.controller.AppInstance app;
	protected psdi.webclient.system.session.WebClientSession sessionContext;
	protected psdi.webclient.system.session.WebClientSession clientSession;
	protected WebClientEvent creatingEvent;
	protected DataBean parent;
	protected psdi.mbo.MboSetRemote mboSetRemote;
	protected int currentRow = 0; // protected, as the framework's beans read it

	public DataBean getParent()
	{
		return parent;
	}

	// protected, as the framework declares it: the parts' beans override it as protected (no caller outside a bean)
	protected psdi.mbo.MboSetRemote getMboSetRemote() throws psdi.util.MXException, java.rmi.RemoteException
	{
		return mboSetRemote;
	}

	public psdi.mbo.MboSetRemote getMboSet() throws psdi.util.MXException, java.rmi.RemoteException
	{
		// the bean fetches its set once, as the framework does; later calls reuse it
		if (mboSetRemote == null)
			mboSetRemote = getMboSetRemote();
		return mboSetRemote;
	}

	/** The record of the current row (null when there is none). */
	public psdi.mbo.MboRemote getMbo() throws psdi.util.MXException, java.rmi.RemoteException
	{
		psdi.mbo.MboSetRemote set = getMboSet(); // the bean's set, fetched once
		return set == null || currentRow < 0 ? null : set.getMbo(currentRow);
	}

	public int getCurrentRow()
	{
		return currentRow;
	}

	public void setCurrentRow(int row)
	{
		currentRow = row;
	}

	public void reset() throws psdi.util.MXException, java.rmi.RemoteException
	{
		if (mboSetRemote != null)
			mboSetRemote.reset();
	}

	public void save() throws psdi.util.MXException, java.rmi.RemoteException
	{
		if (mboSetRemote != null)
			mboSetRemote.save();
	}

	/** Nothing is drawn here: the table, data and structure events change no view. */
	public void refreshTable() throws psdi.util.MXException, java.rmi.RemoteException
	{
	}

	public void fireDataChangedEvent()
	{
	}

	public void structureChangedEvent(DataBean bean)
	{
	}

	public int cancelDialog() throws psdi.util.MXException, java.rmi.RemoteException
	{
		return 1;
	}

	// whether the bean's records have changes not saved yet
	public boolean toBeSaved() throws psdi.util.MXException // MXException only, as the framework's (beans override it so)
	{
		try
		{
			return mboSetRemote != null && mboSetRemote.toBeSaved();
		}
		catch (java.rmi.RemoteException e)
		{
			throw new psdi.util.MXSystemException("system", "remoteexception", e);
		}
	}

	// event results of a bean method, the user's session, and the current record's values (empty when there is none)
	public static final int EVENT_UNHANDLED = 0;
	public static final int EVENT_HANDLED = 1;

	// the user's server session, as the framework answers it (an MXSession, not the web session)
	public psdi.util.MXSession getMXSession()
	{
		psdi.webclient.system.session.WebClientSession s = clientSession != null ? clientSession : sessionContext;
		return s == null ? null : s.getMXSession();
	}

	public String getString(String attribute) throws psdi.util.MXException, java.rmi.RemoteException
	{
		psdi.mbo.MboRemote mbo = getMbo();
		return mbo == null ? "" : mbo.getString(attribute);
	}

	public boolean getBoolean(String attribute) throws psdi.util.MXException, java.rmi.RemoteException
	{
		psdi.mbo.MboRemote mbo = getMbo();
		return mbo != null && mbo.getBoolean(attribute);
	}

	public void fireStructureChangedEvent()
	{
	}

	// set-up when the bean is created, whether its set has no rows, a record change (no view here)
	protected void initialize() throws psdi.util.MXException, java.rmi.RemoteException
	{
	}

	public boolean isEmpty() throws psdi.util.MXException, java.rmi.RemoteException
	{
		psdi.mbo.MboSetRemote set = getMboSet();
		return set == null || set.isEmpty();
	}

	public void recHasChanged()
	{
	}

	// id, creating control, set-up for a session, the bean's object name (its creator's "mboname")
	protected String id; // protected, as the framework's beans read it

	// the bean's session, as the views' serializers ask for it
	public psdi.webclient.system.session.WebClientSession getClientSession()
	{
		return clientSession;
	}
	protected psdi.webclient.system.controller.ControlInstance creator;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setCreator(psdi.webclient.system.controller.ControlInstance creator)
	{
		this.creator = creator;
	}

	public void setupBean(psdi.webclient.system.session.WebClientSession wcs)
	{
		this.clientSession = wcs;
		this.sessionContext = wcs;
		if (wcs != null && app == null)
			app = wcs.getCurrentApp();
	}

	public String getMboName()
	{
		return creator != null ? creator.getProperty("mboname") : null;
	}

	// the record of a row, the row an event names (its value; else the current row), the value list of a row's attribute
	public psdi.mbo.MboRemote getMbo(int row) throws psdi.util.MXException, java.rmi.RemoteException
	{
		psdi.mbo.MboSetRemote set = getMboSet();
		return set == null || row < 0 ? null : set.getMbo(row);
	}

	public int getRowIndexFromEvent(WebClientEvent event)
	{
		Object v = event == null ? null : event.getValue();
		try
		{
			return v == null ? currentRow : Integer.parseInt(String.valueOf(v).trim());
		}
		catch (NumberFormatException e)
		{
			return currentRow;
		}
	}

	public psdi.mbo.MboSetRemote getList(int row, String attribute) throws psdi.util.MXException, java.rmi.RemoteException
	{
		psdi.mbo.MboRemote mbo = getMbo(row);
		return mbo == null ? null : mbo.getList(attribute);
	}

	// the record of a unique id (made the current row), a value set on the current record, app errors (none kept here),
	// a table reloaded from the database, the current record's value data; set when the set must be fetched again
	protected boolean resetRemote;

	public psdi.mbo.MboRemote getMboForUniqueId(long uid) throws psdi.util.MXException, java.rmi.RemoteException
	{
		psdi.mbo.MboSetRemote set = getMboSet();
		if (set == null)
			return null;
		for (int i = 0;; i++)
		{
			psdi.mbo.MboRemote m = set.getMbo(i);
			if (m == null)
				return set.getMboForUniqueId(uid);
			if (m.getUniqueIDValue() == uid)
			{
				setCurrentRow(i);
				return m;
			}
		}
	}

	public void setValue(String attribute, String value) throws psdi.util.MXException, java.rmi.RemoteException
	{
		psdi.mbo.MboRemote mbo = getMbo();
		if (mbo != null)
			mbo.setValue(attribute, value);
	}

	public void checkForAppError() throws psdi.util.MXException, java.rmi.RemoteException
	{
	}

	public void reloadTable() throws psdi.util.MXException, java.rmi.RemoteException
	{
		reset();
	}

	public psdi.mbo.MboValueData getMboValueData(String attribute) throws psdi.util.MXException, java.rmi.RemoteException
	{
		psdi.mbo.MboRemote mbo = getMbo();
		return mbo == null ? null : mbo.getMboValueData(attribute);
	}

	// a query-by-example value of the bean's set
	public void setQbe(String attribute, String value) throws psdi.util.MXException, java.rmi.RemoteException
	{
		psdi.mbo.MboSetRemote set = getMboSet();
		if (set != null)
			set.setQbe(attribute, value);
	}
}
