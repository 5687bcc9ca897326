// Stand-in for the Gantt core: a date property of rows shown through a date format.
package ilog.views.gantt.property;

import java.text.DateFormat;

public class IlvFormattedTimeProperty {
    private DateFormat format = DateFormat.getDateTimeInstance();

    public IlvFormattedTimeProperty() { }

    public DateFormat getFormat() { return format; }

    public void setFormat(DateFormat format) { this.format = format; }
}
