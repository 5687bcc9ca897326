// Stand-in for the Gantt core: a vertical line of a Gantt sheet at a given time.
package ilog.views.gantt.graphic;

import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import java.util.Date;

public class IlvTimeIndicator extends ilog.views.IlvGraphic {
    private Date time;

    public IlvTimeIndicator() { this(new Date()); }

    public IlvTimeIndicator(Date time) { this.time = time; }

    public Date getTime() { return time; }

    public void setTime(Date time) { this.time = time; }

    /**
     * Unlike a JViews graphic, whose box is in view coordinates under t, this stub ignores the
     * transformer and returns hours since 1970 as x, with zero height.
     */
    @Override public IlvRect boundingBox(IlvTransformer t) {
        return new IlvRect((float) (time.getTime() / 3600000d), 0f, 1f, 0f);
    }
}
