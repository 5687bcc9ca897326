// Stand-in for the server framework's multi-tenant cron task base: runs the action for the run-as user.
package psdi.server;

import psdi.security.UserInfo;
import psdi.util.logging.FixedLoggers;

public abstract class SimpleMTCronTask extends SimpleCronTask {
	public abstract void cronActionMT(UserInfo userInfo);

	public void cronAction() {
		try {
			cronActionMT(getRunasUserInfo());
		} catch (Exception e) {
			FixedLoggers.CRONTASKMGRLOGGER.error(e.getMessage(), e);
		}
	}
}
