// Stand-in for the Gantt core: a length of time in milliseconds.
package ilog.views.gantt;

import java.io.Serializable;

public final class IlvDuration implements Serializable, Comparable<IlvDuration> {
    public static final IlvDuration ZERO = new IlvDuration(0L);
    public static final IlvDuration ONE_SECOND = new IlvDuration(1000L);
    public static final IlvDuration ONE_MINUTE = new IlvDuration(60000L);
    public static final IlvDuration ONE_HOUR = new IlvDuration(3600000L);
    public static final IlvDuration ONE_DAY = new IlvDuration(86400000L);
    public static final IlvDuration ONE_WEEK = new IlvDuration(7 * 86400000L);

    private final long millis;

    public IlvDuration(long millis) { this.millis = millis; }

    public long getMillis() { return millis; }

    public IlvDuration add(IlvDuration d) { return new IlvDuration(millis + d.millis); }

    /** The date this duration later. */
    public java.util.Date add(java.util.Date date) { return new java.util.Date(date.getTime() + millis); }

    public IlvDuration subtract(IlvDuration d) { return new IlvDuration(millis - d.millis); }

    public IlvDuration multiply(double factor) { return new IlvDuration(Math.round(millis * factor)); }

    public int compareTo(IlvDuration o) { return Long.compare(millis, o.millis); }

    @Override public boolean equals(Object o) { return o instanceof IlvDuration && ((IlvDuration) o).millis == millis; }

    @Override public int hashCode() { return Long.hashCode(millis); }

    // the text is the length in hours, a plain number: the large schedule's save writes it into the hours column
    // skdactivity.duration (ActivityMaxDataManager.processChanges appends activity.getDuration() to its UPDATE)
    @Override public String toString() { return Double.toString(millis / 3600000d); }
}
