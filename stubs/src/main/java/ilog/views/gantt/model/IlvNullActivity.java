// Stand-in for the Gantt core: the hidden root placed above several top-level activities.
package ilog.views.gantt.model;

import ilog.views.gantt.IlvTimeInterval;
import java.util.Date;

public class IlvNullActivity extends IlvAbstractActivity {
    private static final String NULL_ID = "__ilvNullActivity";

    public IlvNullActivity() { }

    public String getID() { return NULL_ID; }

    public void setID(String id) { }

    public String getName() { return ""; }

    public void setName(String name) { }

    public Date getStartTime() { return new Date(0L); }

    public Date getEndTime() { return new Date(0L); }

    @Override public void setTimeInterval(IlvTimeInterval interval) { }
}
