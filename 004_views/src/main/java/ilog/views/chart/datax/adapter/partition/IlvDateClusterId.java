package ilog.views.chart.datax.adapter.partition;

import com.ibm.icu.util.ULocale;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvObjectModelWithColumns;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.text.internal.IlvDateFormatSymbolsFactory;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * This class represents cluster IDs that are used when partitioning
 * data based on a <code>java.util.Date</code> value.
 *
 * This data contains the resulting value computed
 * using <code>calendar.get(calendarField)</code>.
 *
 * Cluster IDs of this class can be compared using the <code>compareTo</code>
 * method.
 *
 * The following equality constraint is enforced.
 *
 * <code>e1.equals(e2)</code> implies
 * <code>e1.getCalendarField() == e2.getCalendarField()</code>
 *
 */
public class IlvDateClusterId
   extends IlvColumnValueClusterId
   implements Comparable
{
   /**
    * Returns the calendar field that will be used to partition data using this cluster ID.
    * @return the calendar field that will be used to partition data using this cluster ID.
    */
   public int getCalendarField()
   {
      return calendarField;
   }

   /**
    * Sets the calendar field.
    * @param calendarField the calendar field to set.
    */
   protected void setCalendarField(int calendarField)
   {
      this.calendarField = calendarField;
   }

   /**
    * Returns the calendar field value.
    * @return the calendar field value.
    */
   public int getCalendarFieldValue()
   {
      return calendarFieldValue;
   }

   /**
    * Sets the calendar field value.
    * @param calendarFieldValue the calendar field value to set.
    */
   protected void setCalendarFieldValue(int calendarFieldValue)
   {
      this.calendarFieldValue = calendarFieldValue;
   }

   /**
    * Tests whether <code>this</code> and <code>o</code> are equal.
    * @param o the object to compare with <code>this</code>.
    * @return <code>true</code> if <code>this</code> and <code>o</code> are considered equal, <code>false</code> otherwise.
    */
   public boolean equals(Object o)
   {
      // The superclass equality is expected to check the class, model and column; only after it
      // passes is the cast to this class reached.
      if (super.equals(o)) {
         IlvDateClusterId de = (IlvDateClusterId)o;
         // Per the class contract, equal IDs share their field and locale, so only the field value
         // is compared.
         assert(de.calendarField == this.calendarField);
         assert(de.locale.equals(this.locale));
         return de.calendarFieldValue == this.calendarFieldValue;
      } else {
         return false;
      }
   }

   /**
    * Computes a hash code designed to be consistent with the equals()
    * method.
    * @return a hash code for this object.
    */
   public int hashCode() {
      // Consistent with equals, because only calendarFieldValue is added to the superclass hash.
      return super.hashCode() + 23 * calendarFieldValue;
   }

   /**
    * Returns the calendar field value as a string.
    * @return the calendar field value as a string.
    */
   public String toString()
   {
      DateFormatSymbols symbols = IlvDateFormatSymbolsFactory.getDateFormatSymbolsInstance(locale);
      try {
         switch (calendarField) {

         case Calendar.ERA:
            // The value indexes the symbol arrays directly, because Calendar field values match
            // their array positions.
            return symbols.getEras()[calendarFieldValue];

         case Calendar.MONTH:
            try {
               // Some calendars have more months than the symbol table provides, such as the
               // thirteenth month in a lunar calendar; those months fall back to a 1-based number,
               // so a value of 12 gives "13".
               return symbols.getShortMonths()[calendarFieldValue];
            } catch (ArrayIndexOutOfBoundsException e) {
               return Integer.toString(calendarFieldValue-Calendar.JANUARY+1);
            }

         case Calendar.DAY_OF_WEEK:
            return symbols.getShortWeekdays()[calendarFieldValue];

         case Calendar.HOUR:
         case Calendar.HOUR_OF_DAY:
         case Calendar.MINUTE:
         case Calendar.SECOND:
            // Zero-padded to two digits, so 5 gives "05".
            if (calendarFieldValue < 10) return "0"+Integer.toString(calendarFieldValue);
            else return Integer.toString(calendarFieldValue);

         case Calendar.MILLISECOND:
            // Zero-padded to three digits, so 7 gives "007" and 42 gives "042".
            if (calendarFieldValue < 10) return "00"+Integer.toString(calendarFieldValue);
            if (calendarFieldValue < 100) return "0"+Integer.toString(calendarFieldValue);
            return Integer.toString(calendarFieldValue);
         }
      } catch (ArrayIndexOutOfBoundsException e) {}
      // Used for every field without a named case and for any value that could not be named.
      return Integer.toString(calendarFieldValue);
   }

   /**
    * Compares this <code>IlvDateClusterId</code> with another
    * one. Both must have the same model, the same column
    * and the same calendar field.
    * @param other the other <code>IlvDateClusterId</code>.
    * @return a negative number if <code>this</code> is inferior to <code>other</code>, <code>0</code> if <code>this</code> equals <code>other</code> and a positive number if <code>this</code> is superior to <code>other</code>.
    * @see Comparable
    */
   public int compareTo(Object other) {
      IlvDateClusterId o = (IlvDateClusterId)other;
      // Model and column are compared by identity; IDs that differ in any of the three throw
      // instead of being ordered.
      if (this.getModel() == o.getModel() &&
          this.getColumn() == o.getColumn() &&
          getCalendarField() == o.getCalendarField())
      {
         return calendarFieldValue < o.calendarFieldValue ? -1
            : (calendarFieldValue == o.calendarFieldValue) ? 0 : +1;
      }
      else throw new RuntimeException("incomparable IlvDateClusterIds: " + this + " " + o);
   }

   /**
    * Constructs a new <code>IlvDateClusterId</code> for the specified data view, column, calendar field and calendar field value.
    * The locale is the locale returned by {@link IlvLocaleUtil#getCurrentULocale()}.
    * @param model the data model.
    * @param column the column.
    * @param calendarField the calendar field.
    * @param calendarFieldValue the calendar field value.
    */
   public IlvDateClusterId(IlvObjectModelWithColumns model, IlvDataColumnInfo column, int calendarField, int calendarFieldValue)
   {
      this(model, column, calendarField, calendarFieldValue, IlvLocaleUtil.getCurrentULocale());
   }

   /**
    * Constructs a new {@link IlvDateClusterId} for the specified data view, column, calendar field, and calendar field value.
    * @param model the data model.
    * @param column the column.
    * @param calendarField the calendar field.
    * @param calendarFieldValue the calendar field value.
    * @param locale the locale used to format the value.
    */
   public IlvDateClusterId(IlvObjectModelWithColumns model, IlvDataColumnInfo column, int calendarField, int calendarFieldValue,
                           Locale locale)
   {
      super(model, column);
      this.calendarField = calendarField;
      this.calendarFieldValue = calendarFieldValue;
      this.locale = ULocale.forLocale(locale);
   }

   /**
    * Constructs a new <code>IlvDateClusterId</code> for the specified data view, column, calendar field and calendar field value.
    * @param model the data model.
    * @param column the column.
    * @param calendarField the calendar field.
    * @param calendarFieldValue the calendar field value.
    * @param locale the locale used to format the value.
    */
   public IlvDateClusterId(IlvObjectModelWithColumns model, IlvDataColumnInfo column, int calendarField, int calendarFieldValue,
                           ULocale locale)
   {
      super(model, column);
      this.calendarField = calendarField;
      this.calendarFieldValue = calendarFieldValue;
      this.locale = locale;
   }

   private int calendarField;
   private int calendarFieldValue;
   private ULocale locale;

}
