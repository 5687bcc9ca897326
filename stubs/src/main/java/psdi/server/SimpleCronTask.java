// Stand-in for the server framework's cron task base: the server hands it its instance name and parameters, then runs it.
package psdi.server;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import psdi.app.system.CrontaskInstanceRemote;
import psdi.app.system.CrontaskParamInfo;
import psdi.mbo.MboRemote;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.util.MXException;
import psdi.util.logging.FixedLoggers;
import psdi.util.logging.MXLogger;

public class SimpleCronTask {
	protected String qualifiedInstanceName;
	private String name;
	private String instanceName;
	private CrontaskInstanceRemote instance;
	private final Map<String, String> paramValues = new HashMap<String, String>();

	void setup(String cronTaskName, String instanceName, Map<String, String> params) {
		this.name = cronTaskName;
		this.instanceName = instanceName;
		this.qualifiedInstanceName = cronTaskName + "." + instanceName;
		paramValues.putAll(params);
	}

	public void setCrontaskInstance(CrontaskInstanceRemote inst) {
		this.instance = inst;
	}

	public CrontaskInstanceRemote getCrontaskInstance() {
		return instance;
	}

	public String getName() {
		return name;
	}

	public String getInstanceName() {
		return instanceName;
	}

	private volatile boolean shutdown;

	/** Whether the server has asked the task to stop. */
	public boolean isShutdown() {
		return shutdown;
	}

	public void init() throws MXException {
	}

	public void start() {
	}

	public void stop() {
		shutdown = true;
	}

	/** When the task last ran (not recorded by this server: null). */
	public java.util.Date getLastRunDate() {
		return null;
	}

	public void cronAction() {
	}

	public CrontaskParamInfo[] getParameters() throws MXException, RemoteException {
		return null;
	}

	public MboRemote getParameterValidationMbo(CrontaskInstanceRemote instance) throws MXException, RemoteException {
		return null;
	}

	/** The parameter's value, or its declared default when the instance has none. */
	public String getParamAsString(String paramName) throws MXException, RemoteException {
		String value = paramValues.get(paramName.toUpperCase());
		if (value == null) {
			CrontaskParamInfo[] infos = getParameters();
			if (infos != null) {
				for (CrontaskParamInfo info : infos) {
					if (info != null && paramName.equalsIgnoreCase(info.getName())) {
						value = info.getDefault();
					}
				}
			}
		}
		return value;
	}

	public int getParamAsInt(String paramName) throws MXException, RemoteException {
		return Integer.parseInt(getParamAsString(paramName).trim());
	}

	public UserInfo getRunasUserInfo() throws MXException, RemoteException {
		return ((SecurityService) MXServer.getMXServer().lookup("SECURITY")).getSystemUserInfo();
	}

	public MXLogger getCronTaskLogger() {
		return FixedLoggers.CRONTASKMGRLOGGER;
	}

	// the pause the task asks for between its runs (the server's schedule decides here)
	public void setSleepTime(long millis) {
	}
}
