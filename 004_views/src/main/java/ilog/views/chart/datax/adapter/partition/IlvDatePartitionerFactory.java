package ilog.views.chart.datax.adapter.partition;

import com.ibm.icu.util.ULocale;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvObjectModelWithColumns;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.time.IlvCalendarFactory;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;

/**
 * This class creates all instances of {@link IlvDatePartitioner}
 * based on a single column of a data model.
 */
public class IlvDatePartitionerFactory
       implements IlvPartitionerFactory<IlvDateClusterId>, Serializable
{
    /**
     * Creates a new {@link IlvDatePartitioner} based on a data view model.
     * @param model the data view model
     */
    public IlvPartitioner<IlvDateClusterId> createPartitioner(IlvObjectModelWithColumns model)
    {
        // Every partitioner gets the same calendarFields array and Calendar instance; the
        // partitioner synchronizes on that calendar while using it.
        return new IlvDatePartitioner(model, columnInfo, calendarFields, uLocale, calendar);
    }

    /**
     * Tests whether 2 <code>IlvDatePartitionerFactory</code> are the same.
     * @param o object to test
     * @return <code>true</code> if <code>o</code> is an equivalent factory
     */
    public boolean equals(Object o)
    {
        if (o == null || (o.getClass() != this.getClass())) return false;
        IlvDatePartitionerFactory f = (IlvDatePartitionerFactory) o;
        // Columns are compared by identity; hashCode also uses the identity hash of the column.
        if (columnInfo != f.columnInfo) return false;
        if (calendarFields.length != f.calendarFields.length) return false;
        int nb = calendarFields.length;
        for (int i=0; i<nb; i++) {
            if (calendarFields[i] != f.calendarFields[i]) return false;
        }
        if (!uLocale.equals(f.uLocale)) return false;
        // Calendars count as equal by class alone, so two calendars of the same class but with
        // different settings still give equal factories.
        if (calendar.getClass() != f.calendar.getClass()) return false;
        return true;
    }

    /**
     * Computes a hash code designed to be consistent with the equals() method.
     * @return a hash code for this object
     */
    public int hashCode()
    {
        int result = getClass().hashCode() + (int)(0.723492843*System.identityHashCode(columnInfo));
        int nb = calendarFields.length;
        for (int i=0; i<nb; i++) {
            // Weighting by position makes the order matter, so {YEAR, MONTH} and {MONTH, YEAR}
            // differ.
            result += (i+1)*calendarFields[i];
        }
        return result + (int)(0.65438965*uLocale.hashCode())
               + (int)(0.893417407*System.identityHashCode(calendar.getClass()));
    }

    /**
     * Creates a new <code>IlvDatePartitionerFactory</code> for the given column
     * of a data model and the given <code>calendarFields</code>.
     *
     * @param columnInfo column to analyze
     * @param calendarFields the field to partition the column
     *
     * @see java.util.Calendar
     */
    public IlvDatePartitionerFactory(IlvDataColumnInfo columnInfo, int[] calendarFields)
    {
        this(columnInfo, calendarFields, IlvLocaleUtil.getCurrentULocale());
    }

    /**
     * Creates a new <code>IlvDatePartitionerFactory</code> for the given column
     * of a data model and the given <code>calendarFields</code>.
     *
     * @param columnInfo column to analyze
     * @param calendarFields the field to partition the column
     * @param locale the locale used to build the calendar.
     *
     * @see java.util.Calendar
     */
    public IlvDatePartitionerFactory(IlvDataColumnInfo columnInfo, int[] calendarFields, Locale locale)
    {
        this(columnInfo, calendarFields, locale, IlvCalendarFactory.createInstance(ULocale.forLocale(locale)));
    }

    /**
     * Creates a new <code>IlvDatePartitionerFactory</code> for the given column
     * of a data model and the given <code>calendarFields</code>.
     *
     * @param columnInfo column to analyze
     * @param calendarFields the field to partition the column
     *
     * @see java.util.Calendar
     */
    public IlvDatePartitionerFactory(IlvDataColumnInfo columnInfo, int[] calendarFields, ULocale locale)
    {
        this(columnInfo, calendarFields, locale, IlvCalendarFactory.createInstance(locale));
    }

   /**
    * Creates a new <code>IlvDatePartitionerFactory</code> for the given column
    * of a data model and the given <code>calendarFields</code>.
    *
    * @param columnInfo column to analyze
    * @param calendarFields the field to partition the column
    * @param uLocale the ULocale used to build the calendar.
    * @param calendar the calendar.
    *
    * @see java.util.Calendar
    */
   public IlvDatePartitionerFactory(IlvDataColumnInfo columnInfo, int[] calendarFields,
      ULocale uLocale, Calendar calendar)
   {
      this.columnInfo = columnInfo;
      this.calendarFields = calendarFields;
      this.uLocale = uLocale;
      this.calendar = calendar;
   }
   /**
    * Creates a new <code>IlvDatePartitionerFactory</code> for the given column
    * of a data model and the given <code>calendarFields</code>.
    *
    * @param columnInfo column to analyze
    * @param calendarFields the field to partition the column
    * @param locale the locale used to build the calendar.
    * @param calendar the calendar.
    *
    * @see java.util.Calendar
    */
   public IlvDatePartitionerFactory(IlvDataColumnInfo columnInfo, int[] calendarFields,
                            Locale locale, Calendar calendar)
   {
      this.columnInfo = columnInfo;
      this.calendarFields = calendarFields;
      this.uLocale = ULocale.forLocale(locale);
      this.calendar = calendar;
   }

    /**
     * Recognizes a subset of the SimpleDateFormat pattern letters; every other character, such as
     * separators or quotes, is skipped.
     */
    private static boolean isFieldLetter(char c)
    {
        switch (c)
        {    
            case 'G':
            case 'y':
            case 'F':
            case 'M':
            case 'd':
            case 'D':
            case 'w':
            case 'W':
            case 'E':
            case 'H':
            case 'k':
            case 'm':
            case 's':
            case 'S':
                return true;
            default:
                return false;
        }
    }

    private static int toCalendarField(char c)
    {
        switch (c)
        {    
            case 'G':
                return Calendar.ERA;
            case 'y':
                return Calendar.YEAR;
            case 'F':
                // 'F' maps to DAY_OF_WEEK_IN_MONTH.
                return Calendar.DAY_OF_WEEK_IN_MONTH;
            case 'M':
                return Calendar.MONTH;
            case 'd':
                return Calendar.DAY_OF_MONTH;
            case 'D':
                return Calendar.DAY_OF_YEAR;
            case 'w':
                return Calendar.WEEK_OF_YEAR;
            case 'W':
                return Calendar.WEEK_OF_MONTH;
            case 'E':
                return Calendar.DAY_OF_WEEK;
            case 'H':
                return Calendar.HOUR_OF_DAY;
            case 'k':
                // 'k' and 'H' both map to HOUR_OF_DAY.
                return Calendar.HOUR_OF_DAY;
            case 'm':
                return Calendar.MINUTE;
            case 's':
                return Calendar.SECOND;
            case 'S':
                return Calendar.MILLISECOND;
        };
        // Reached only for letters isFieldLetter rejects, which parseFieldPattern never passes in.
        return -77;
    }

    /**
     * Makes two passes, the first counting to size the array and the second filling it, so
     * "yyyy-MM" gives two fields: YEAR and then MONTH, one per run of the same letter.
     * A pattern with no field letters gives an empty array.
     */
    private static int[] parseFieldPattern(String pattern)
    {
        int nb = 0;
        int len = pattern.length();
        for (int i=0; i<len; i++) {
            if (isFieldLetter(pattern.charAt(i))
                && (i == 0 || pattern.charAt(i-1) != pattern.charAt(i))) nb++;
        }
        int[] calendarFields = new int[nb];
        nb = 0;
        for (int i=0; i<len; i++) {
            if (isFieldLetter(pattern.charAt(i))
                && (i == 0 || pattern.charAt(i-1) != pattern.charAt(i))) {
                calendarFields[nb++] = toCalendarField(pattern.charAt(i));
            }
        }
        return calendarFields;
    }

    /**
     * Creates a new <code>IlvDatePartitionerFactory</code> for the given column
     * of a data model and the given pattern.
     *
     * @param columnInfo column to analyze
     * @param pattern string containing one or more letters
     *
     * @see java.util.Calendar
     * @see java.text.SimpleDateFormat
     */
    public IlvDatePartitionerFactory(IlvDataColumnInfo columnInfo, String pattern)
    {
        this(columnInfo, parseFieldPattern(pattern));
    }

    /**
     * Creates a new <code>IlvDatePartitionerFactory</code> for the given column
     * of a data model, partitioning by year, month and day of month.
     *
     * @param columnInfo column to analyze
     *
     * @see java.util.Calendar
     */
    public IlvDatePartitionerFactory(IlvDataColumnInfo columnInfo)
    {
        this(columnInfo, new int[] {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH});
    }

    private IlvDataColumnInfo columnInfo;

    private int[] calendarFields;
    private ULocale uLocale;
    private Calendar calendar;
}
