package psdi.dbmanage.statement;

import com.ibm.tivoli.maximo.dbmanage.MXExceptionWithDefault;
import com.ibm.tivoli.maximo.dbmanage.ServerType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import psdi.dbmanage.connection.DatabaseConnection;

/**
 *  Helper for date, datetime and time column values, including sysdate values
 *  and day/hour/minute offsets.
 */
public class DateColumnType {

  /**
   * These patterns are shown to the user in the invalid-format message, so changing them changes
   * the expected input format.
   */
  public final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd-yyyy");

  public static final SimpleDateFormat DATETIME_FORMAT = new SimpleDateFormat("MM-dd-yyyy:HH:mm:ss");

  public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
  
  //Stores current DB time. Value is retrieved once and cached until reset. 
  private static Date currentDBTime = null;

  boolean isNull = false;
  private String dateStr = null;
  private Date date = null;
  private Date dtFromStr = null;
  private boolean isSysdate = false;
  private int offsetDays = 0;
  private int offsetHours = 0;
  private int offsetMinutes = 0;

  private boolean isDB2 = false;
  
  private boolean isDB2MaxtypeTIME = false;

  
public boolean isDB2MaxtypeTIME() {
	return isDB2MaxtypeTIME;
}

public void setDB2MaxtypeTIME() {
	if(this.isDB2)
		this.isDB2MaxtypeTIME = true;
}

  /**
   * Clears the cached current DB time so that it is retrieved again on the next use.
   */
  public static void resetCurrentDBTime(){
    currentDBTime = null;
  }
  
  /**
   * Builds an instance of DateColumnType from the date string and the optional offsets.
   * Empty date strings produce a null value; strings containing sysdate use the current DB time.
   */
  public static DateColumnType buildDateObject(DatabaseConnection dc, String maxType, String dateStr, String daysOffset, String hoursMinsOffset) throws Exception{
    boolean isSysdate = false;
    boolean isNull = false;

    if(dateStr.equals("")){
      isNull = true;
      // check offset values are null when the value of date is empty
      if((daysOffset != null) || (hoursMinsOffset != null)){
        throw new MXExceptionWithDefault("scriptrun", "invalidDateOffSet", "Offset values for days and hours should not be provided for null Date value");
      }
      
      // A null value has no string and no offsets. processDateValue still runs so the TIME flag is
      // set on DB2.
      DateColumnType ret = new DateColumnType(dc, true, false, null, 0, 0, 0);
      ret.processDateValue(maxType);
      return ret;
    }
    
    // get the current db timestamp if it has not been already retrieved
    if (currentDBTime == null){
      // The DB time is fetched once and shared by every instance until resetCurrentDBTime is
      // called, so all sysdate values built in between get the same timestamp. A null date returns
      // before this, so a null-only run never queries the database.
      currentDBTime =  retrieveCurrentTime(dc);
    }

    // Any case of "sysdate" anywhere in the string, such as "SYSDATE+1", makes it a sysdate value.
    // The rest of the string is ignored, and only the offsets apply.
    if(dateStr.toLowerCase().contains("sysdate")){
      isSysdate = true;
    }

    int offsetDays = 0;
    int offsetHours = 0;
    int offsetMinutes = 0;
    if(daysOffset != null){
      try{
        // A leading sign is accepted, so "-3" moves the date three days back.
        offsetDays = Integer.valueOf(daysOffset);
      }
      catch(NumberFormatException nf){
        throw new MXExceptionWithDefault("scriptrun", "invalidOffSetDays", "Invalid off set days format {0} for date {1}. Value should be a number", new Object[] { daysOffset, dateStr} );
      }
    }

    if(hoursMinsOffset != null){
      boolean positive = true;
      // Only minutes take their sign from a "-" anywhere in the field, while hours keep the sign
      // parsed from their own digits. For example, "-02:30" gives -2 hours and -30 minutes, a
      // total of -2h30m.
      if(hoursMinsOffset.contains("-")){
        positive = false;
      }

      // Format of this field should be HH:MM
      int colonPos = hoursMinsOffset.indexOf(":");

      // Everything before the first colon is the hours part, and everything after it is the
      // minutes.
      String hoursStr = hoursMinsOffset.substring(0, colonPos);
      try{
        offsetHours = Integer.valueOf(hoursStr);
      }
      catch(NumberFormatException nf){
        throw new MXExceptionWithDefault("scriptrun", "invalidOffSetHours", "Invalid off set hours format {0} for date {1}. " +
            "Offset hours should follow the pattern HH:MM. HH and MM should be valid numbers", new Object[]{hoursMinsOffset, dateStr});        
      }

      String mins = hoursMinsOffset.substring(colonPos+1);
      int numberOfMins = 0;
      try{
        numberOfMins = Integer.valueOf(mins);
      }
      catch(NumberFormatException nf){
        throw new MXExceptionWithDefault("scriptrun", "invalidOffSetHours", "Invalid off set hours format {0} for date {1}. " +
            "Offset hours should follow the pattern HH:MM. HH and MM should be valid numbers", new Object[]{hoursMinsOffset, dateStr});        
      }

      if(positive){
        offsetMinutes = numberOfMins;
      }
      else{
        offsetMinutes = -1 * numberOfMins;
      }
    }


    DateColumnType ret = new DateColumnType(dc, isNull, isSysdate, dateStr, offsetDays, offsetHours, offsetMinutes);
    ret.processDateValue(maxType);
    return ret;
  }

  private DateColumnType(DatabaseConnection dc, boolean isNull, boolean isSysdate, String dateStr, int offsetDays, int offsetHours, int offsetMinutes) throws MXExceptionWithDefault {
    this.isNull = isNull;
    this.isSysdate = isSysdate;
    this.dateStr = dateStr;
    this.offsetDays = offsetDays;
    this.offsetHours = offsetHours;
    this.offsetMinutes = offsetMinutes;
    // isDB2 has to be set here because setDB2MaxtypeTIME checks it, and processDateValue runs
    // right after construction.
    if (dc.getServerType() == ServerType.DB2){
      this.isDB2 = true;
    }      
      
  }

  /**
   * Returns the date that this DateColumnObject represents. 
   * If a dateObject has NULL value, returns null.
   * If a dateObject has a sysdate value, returns corresponding value after effect of offsets are processed.
   * Otherwise, returns java.util.Date value after effect of off sets are processed. 
   */

  public Date getDate(){
    // The date is computed on the first call and cached for later calls.
    if(!isNull){
      if (date == null){
        processTime();
      }
      return date;
    }
    return null;
  }

  private void processTime(){
    if(isNull)
      return;
    

    Date processDate;

    // work on the current db time if sysdate
    if(isSysdate){
      // Sysdate reads the static cache when the date is first computed, not when the object is
      // built.
      processDate = currentDBTime;
    }
    // else work on the date that was created from the date string
    else{
      processDate = dtFromStr;
    }
    // Calendar.getInstance uses the JVM default time zone.
    Calendar calTime = Calendar.getInstance();
    calTime.setTime(processDate);
    boolean timeOffSet = false;

    // Days are applied before hours and minutes. Calendar.add carries over, so 01-31-2024 plus 1
    // day gives 02-01-2024, and 90 minutes adds 1h30.
    if(offsetDays != 0){
      timeOffSet = true;
      processOffSetDays(calTime);
    }

    if(offsetHours != 0 || offsetMinutes != 0){
      timeOffSet = true;
      processOffSetHours(calTime);
    }

    // With no offsets, the source Date object itself is returned, not a copy.
    if(!timeOffSet){
      date = processDate;
    }
    else{
      date = calTime.getTime();
    }    
  }

  private void processOffSetDays(Calendar cal){
    cal.add(Calendar.DATE, offsetDays);
  }

  private void processOffSetHours(Calendar cal){
    if(offsetHours != 0){
      cal.add(Calendar.HOUR_OF_DAY, offsetHours);
    }
    if(offsetMinutes != 0){
      cal.add(Calendar.MINUTE, offsetMinutes);
    }
  }


  public String toString(){
    String value = "";
    if(isNull){
      value = "null";
    }
    else{
      value += " isSysdate: " + isSysdate;
      value += " dtFromStr: " + dtFromStr;
      value += " offsetDays: " + offsetDays;
      value += " offseHours: " + offsetHours;
      value += " offsetMinutes: " + offsetMinutes;
    }
    return value;
  }

  // Process getting the current time from the target DB.
  private static Date retrieveCurrentTime(DatabaseConnection dc) throws SQLException{
    String sqlQuery = "";

    if(dc.getServerType() == ServerType.DB2){
      sqlQuery = "select current timestamp from dummy_table";      
    }
    else if(dc.getServerType() == ServerType.Oracle){
      sqlQuery = "select current_timestamp from dummy_table";            
    }
    else if(dc.getServerType() == ServerType.SQLServer){
      sqlQuery = "select CURRENT_TIMESTAMP as curtime;";      
    }

    Date currentDBTime = selectFirstTimestamp(dc, sqlQuery);

    //Will only print trace info if enableTrace is true in InsertSQLStatement 
    if(InsertSQLStatement.enableTrace){
      // debug info to check the date was processed as expected
      SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yy:HH:mm:SS");
      String currentTime = DATE_FORMAT.format(currentDBTime);
      InsertSQLStatement.trace("Current Time: " + currentTime);
    }

    return currentDBTime;
  }

  private static Date selectFirstTimestamp(DatabaseConnection dc, String query) throws SQLException {
    Statement stmt = dc.createStatement();
    try {
      ResultSet rs = dc.executeQuery(stmt, query);
      // Returns null when there is no row or the first column is SQL NULL.
      if (rs.next() && rs.getString(1) != null){
        return rs.getTimestamp(1);
      }
      return null;
    } finally {
      // Closing the statement also closes its ResultSet.
      stmt.close();
    }
  }

  private void processDateValue(String maxType) throws MXExceptionWithDefault {
	  // The TIME check comes before the sysdate/null test, so the DB2 flag is also set for null
	  // and sysdate values. The switch below matches case-sensitively, but this check ignores
	  // case.
	  if(maxType.equalsIgnoreCase("TIME"))
		  this.setDB2MaxtypeTIME();
	  
    // create date the date from string if the date is not sysdate
    if(!isSysdate && !isNull){
      // attempt to create the date
      SimpleDateFormat formatter = null; 

      boolean invalidFormat = false;

      switch (maxType) {
      case "DATETIME":
        formatter = DateColumnType.DATETIME_FORMAT;
        break;
      case "DATE":
        formatter = DateColumnType.DATE_FORMAT;
        break;
      case "TIME":
        formatter = DateColumnType.TIME_FORMAT;
        break;


      }
      // SimpleDateFormat is lenient by default, so "13-01-2024" rolls into January of the next
      // year instead of failing. parse reads only a leading match, so any text after it is
      // ignored.
      try{
        dtFromStr = formatter.parse(dateStr);
      }
      catch(ParseException pEx){
        invalidFormat = true;
      }

      if(invalidFormat){
        throw new MXExceptionWithDefault("scriptrun", "invalidDateForm", "Not valid Date format for Insert Statement script. Format {1} should be used for attributes with {2} maxtype. Current value is {0}.", new Object[]{dateStr, formatter.toPattern(), maxType});
      }
    }

  }

}
