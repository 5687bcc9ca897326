// Stand-in for the calendar work period's remote interface .
package psdi.app.calendar;

import psdi.mbo.MboRemote;

public interface WorkPeriodRemote extends MboRemote {
}
