// Stand-in for the Gantt core: a start and an end date.
package ilog.views.gantt;

import java.io.Serializable;
import java.util.Date;

public class IlvTimeInterval implements Serializable, Cloneable {
    private Date start;
    private Date end;

    public IlvTimeInterval(Date start, Date end) {
        if (start == null || end == null) {
            throw new IllegalArgumentException("start and end must not be null");
        }
        this.start = start;
        this.end = end;
    }

    public IlvTimeInterval(Date start, IlvDuration duration) {
        this(start, IlvTimeUtil.add(start, duration));
    }

    public Date getStart() { return start; }

    public void setStart(Date start) { this.start = start; }

    public Date getEnd() { return end; }

    public void setEnd(Date end) { this.end = end; }

    public void setInterval(Date start, Date end) {
        this.start = start;
        this.end = end;
    }

    public IlvDuration getDuration() { return new IlvDuration(end.getTime() - start.getTime()); }

    public void setDuration(IlvDuration duration) { end = IlvTimeUtil.add(start, duration); }

    // the length in milliseconds
    public long getDurationInMillis() { return end.getTime() - start.getTime(); }

    public boolean contains(Date time) { return !time.before(start) && !time.after(end); }

    public boolean intersects(IlvTimeInterval other) {
        return !other.end.before(start) && !other.start.after(end);
    }

    /** True when the two intervals share more than an end point. */
    public boolean overlaps(IlvTimeInterval other) {
        return other.start.before(end) && start.before(other.end);
    }

    public boolean intersects(Date from, Date to) { return intersects(new IlvTimeInterval(from, to)); }

    @Override public Object clone() {
        return new IlvTimeInterval(new Date(start.getTime()), new Date(end.getTime()));
    }

    @Override public boolean equals(Object o) {
        return o instanceof IlvTimeInterval && ((IlvTimeInterval) o).start.equals(start) && ((IlvTimeInterval) o).end.equals(end);
    }

    @Override public int hashCode() { return start.hashCode() * 31 + end.hashCode(); }

    @Override public String toString() { return "[" + start + " - " + end + "]"; }
}
