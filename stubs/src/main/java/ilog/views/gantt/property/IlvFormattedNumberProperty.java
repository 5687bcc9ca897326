// Stand-in for the Gantt core: a number property of rows shown through a number format.
package ilog.views.gantt.property;

import java.text.NumberFormat;

public class IlvFormattedNumberProperty {
    private NumberFormat format = NumberFormat.getInstance();

    public IlvFormattedNumberProperty() { }

    public NumberFormat getFormat() { return format; }

    public void setFormat(NumberFormat format) { this.format = format; }
}
