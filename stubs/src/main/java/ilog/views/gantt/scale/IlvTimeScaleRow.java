// Stand-in for the Gantt core: one row of labels of a time scale (year, quarter, month, day, hour ...).
package ilog.views.gantt.scale;

import java.io.Serializable;

public class IlvTimeScaleRow implements Serializable {
    private int textPosition;
    private String formatString;
    private String prefix = "";
    private String additionalString = "";

    public IlvTimeScaleRow() { }

    public int getTextPosition() { return textPosition; }

    public void setTextPosition(int position) { textPosition = position; }

    public String getFormatString() { return formatString; }

    public void setFormatString(String format) { formatString = format; }

    public String getPrefix() { return prefix; }

    public void setPrefix(String prefix) { this.prefix = prefix; }

    public String getAdditionalString() { return additionalString; }

    public void setAdditionalString(String s) { additionalString = s; }
}
