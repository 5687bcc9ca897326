package ilog.views.chart.datax.adapter.partition;

import com.ibm.icu.util.ULocale;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvObjectModelWithColumns;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.time.IlvCalendarFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * This class partitions the contents of a data view based on the calendar
 * fields of the date contained in a column of type java.util.Date.
 *
 * For example, suppose that the <code>calendarFields</code> array
 * contains the values <code>{Calendar.YEAR, Calendar.MONTH}</code>.
 *
 * In this case, the underlying data will be split into different classes
 * corresponding to the <code>Calendar.YEAR</code> values.
 * Then, for each value of <code>Calendar.YEAR</code>, the data will be
 * split again into classes corresponding to the <code>Calendar.MONTH</code> values.
 */
public class IlvDatePartitioner
   extends IlvColumnValuePartitioner<IlvDateClusterId>
{
   /**
    * Returns the value of the specified calendar field to the specified date.
    */
   private int getFieldValue(Date date, int calendarField)
   {
      // The one Calendar is shared by every classifier of this partitioner, so setTime followed by
      // get must not interleave between threads.
      synchronized(calendar) {
         calendar.setTime(date);
         return calendar.get(calendarField);
      }
   }

   /**
    * Creates a classifier of this partitioner.
    *
    * @param dataItem a reference data item. Not used here.
    * @param previousClassifier the previous classifier in the hierarchy. If
    *        not <code>null</code>, has to be a {@link Classifier}.
    * @param previousClusterId the cluster ID receiving this classifier. Not used
    *        here.
    * @return a new <code>Classifier</code> instance or <code>null</code> if
    *         no more hierarchical levels should be considered.
    */
   public IlvClassifier<IlvDateClusterId>
   createClassifier(Object dataItem,
                    IlvClassifier previousClassifier,
                    IlvClusterId previousClusterId)
   {
      // Each classifier stores the index of the next field, so the depth in the hierarchy selects
      // calendarFields[ordinal]. With {YEAR, MONTH}, the first level uses YEAR and the second uses
      // MONTH; a third request returns null.
      int ordinal = previousClassifier!=null ? ((Classifier)previousClassifier).getOrdinal() : 0;
      if (ordinal >= calendarFields.length) {
         return null;
      } else {
         return new Classifier(calendarFields[ordinal],
                               ordinal+1);
      }
   }

   private int[] calendarFields;
   private ULocale uLocale;
   private Calendar calendar;

   /**
    * Internal private classifier.
    */
   private class Classifier
      implements IlvClassifier<IlvDateClusterId>
   {
      public IlvDateClusterId classify(Object data)
      {
         // Values that are not a Date, null included, make classification fail instead of falling
         // into a cluster.
         Object value = getModel().getValueAt(data, getColumnIndex());
         if (value instanceof Date) {
            return new IlvDateClusterId(getModel(), getColumn(),
                                        calendarField,
                                        getFieldValue((Date)value,
                                                      calendarField),
                                        uLocale);
         } else {
            throw new RuntimeException("value of column \"" + getColumn().getName() +
                                       "\" is not a Date");
         }
      }

      public void dispose()
      {
      }

      int getOrdinal() {
         return ordinal;
      }

      /**
       * ordinal is one past the field this classifier uses, ready for the next level.
       */
      Classifier(int calendarField, int ordinal)
      {
         this.calendarField = calendarField;
         this.ordinal = ordinal;
      }

      private int calendarField;
      private int ordinal;
   }

   /**
    * Constructs an <code>IlvDatePartitioner</code>.
    * The calendar used is the value returned by the static {@link IlvCalendarFactory#createInstance(ULocale)} method for the current locale.
    * @param model the data view model.
    * @param column the column to partition.
    * @param calendarFields the array of calendar fields.
    *                       (see {@link Calendar Calendar constants})
    */
   public IlvDatePartitioner(IlvObjectModelWithColumns model,
                             IlvDataColumnInfo column,
                             int[] calendarFields)
   {
      this(model, column, calendarFields, IlvLocaleUtil.getCurrentULocale());
   }

   /**
    * Constructs an <code>IlvDatePartitioner</code>.
    * The calendar used is the value returned by the static {@link IlvCalendarFactory#createInstance(ULocale)} method.
    * @param model the data view model.
    * @param column the column to partition.
    * @param calendarFields the array of calendar fields.
    *                       (see {@link Calendar Calendar constants})
    * @param locale the locale used to build the calendar
    */
   public IlvDatePartitioner(IlvObjectModelWithColumns model,
                             IlvDataColumnInfo column,
                             int[] calendarFields,
                             Locale locale)
   {
      this(model, column, calendarFields, locale, IlvCalendarFactory.createInstance(ULocale.forLocale(locale)));
   }

   /**
    * Constructs an <code>IlvDatePartitioner</code>
    * The calendar used is the value returned by the static {@link IlvCalendarFactory#createInstance(ULocale)} method.
    * @param model the data view model.
    * @param column the column to partition.
    * @param calendarFields the array of calendar fields.
    *                       (see {@link Calendar Calendar constants})
    * @param locale the locale used to build the calendar.
    */
   public IlvDatePartitioner(IlvObjectModelWithColumns model,
                             IlvDataColumnInfo column,
                             int[] calendarFields,
                             ULocale locale)
   {
      this(model, column, calendarFields, locale, IlvCalendarFactory.createInstance(locale));
   }

   /**
    * Constructs an <code>IlvDatePartitioner</code>.
    * @param model the data view model.
    * @param column the column to partition.
    * @param calendarFields the array of calendar fields.
    * @param uLocale the locale used to build the calendar.
    * @param calendar the calendar.
    */
   public IlvDatePartitioner(IlvObjectModelWithColumns model,
                             IlvDataColumnInfo column,
                             int[] calendarFields,
                             ULocale uLocale,
                             Calendar calendar)
   {
      super(model, column);
      this.calendarFields = calendarFields;
      this.uLocale = uLocale;
      this.calendar = calendar;
   }

   /**
    * Constructs an <code>IlvDatePartitioner</code>.
    * @param model the data view model.
    * @param column the column to partition.
    * @param calendarFields the array of calendar fields.
    * @param locale the locale used to build the calendar.
    * @param calendar the calendar.
    */
   public IlvDatePartitioner(IlvObjectModelWithColumns model,
                             IlvDataColumnInfo column,
                             int[] calendarFields,
                             Locale locale,
                             Calendar calendar)
   {
      super(model, column);
      this.calendarFields = calendarFields;
      this.uLocale = ULocale.forLocale(locale);
      this.calendar = calendar;
   }
}
