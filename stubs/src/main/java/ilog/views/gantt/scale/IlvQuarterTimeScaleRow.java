// Stand-in for the Gantt core: the quarter row of a time scale.
package ilog.views.gantt.scale;

public class IlvQuarterTimeScaleRow extends IlvTimeScaleRow {
    private String quarterShortString = "Q";
    private String quarterLongString = "Quarter";

    public IlvQuarterTimeScaleRow() { }

    public String getQuarterShortString() { return quarterShortString; }

    public void setQuarterShortString(String s) { quarterShortString = s; }

    public String getQuarterLongString() { return quarterLongString; }

    public void setQuarterLongString(String s) { quarterLongString = s; }
}
