// Stand-in for the server framework's cron task instance record.
package psdi.app.system;

import psdi.mbo.MboRemote;

public interface CrontaskInstanceRemote extends MboRemote {
}
