/*
 * Implements an expression function that counts the calendar days on which a named weather
 * attribute was strictly above or strictly below a threshold, across historical weather records of
 * the service address linked to the expression's record. eval unpacks four parameters and caches
 * the count, and exceeds sets the date window on the integration context, scans the histweather
 * set and collects distinct days.
 */
package com.ibm.tivoli.maximo.expression;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import psdi.iface.mic.IntegrationContext;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

public class WeatherHistThreshold  extends Function {
	
	private MboRemote mbo = null;

	public WeatherHistThreshold(Expression exp, String name, int numParams) {
		super(exp, name, numParams);
		this.mbo = exp.getVariables().getMbo();
	}
	
	/**
	 *  Returns the number of distinct days in the given period on which an
	 *  attribute was above (flag 1) or below (otherwise) a threshold value.
	 */
	@Override
	public BigDecimal eval(List<BigDecimal> parameters) {
		// A stored result flagged through hasCachedValue is returned without querying.
		final BigDecimal cv = super.eval(parameters);
		if (hasCachedValue) {
			return cv;
		}
		final BigDecimal attrKey = parameters.get(0);
		final BigDecimal days = parameters.get(1);
		final BigDecimal value = parameters.get(2);
		final BigDecimal flag = parameters.get(3);

		Map<String, Object> cMap = getExpression().getCalculatedValue();
		try {
			// The first parameter's plain string form is the key for the attribute name in the
			// calculated-value map.
			final String attrName = (String) cMap.get(attrKey.toPlainString());
		
			// BigDecimal.equals compares scale, so only a flag of exactly 1 selects above; 1.0, 0
			// or 2 all select below.
			final BigDecimal bd = exceeds(mbo, attrName, days, value, flag.equals(BigDecimal.ONE));
			
			// cache value
			cacheFuncValue(funcKey, bd == null ? null : new Double(bd.doubleValue()));
			return bd;
		} catch (RemoteException | MXException e) {
			e.printStackTrace();
			throw new ExpressionException(e.getMessage());
		}
	}

	public BigDecimal exceeds(MboRemote mbo, String attrName, BigDecimal days, BigDecimal val, boolean exceeds) throws RemoteException, MXException {
		IntegrationContext ic = IntegrationContext.getCurrentContext();
		boolean icOwner = false;
		// A context created here is destroyed in finally; a caller's context is reused and keeps
		// the start and end properties.
		if (ic == null) {
			ic = IntegrationContext.createCurrentContext();
			icOwner = true;
		}
		try {
			MboSetRemote msr = null;
			// Assets use SERVICEADDRESSLOGIC, other records SERVICEADDRESSHIERARCHY, and only the
			// first address is used.
			if (mbo.getName().equals("ASSET")) {
				msr = mbo.getMboSet("SERVICEADDRESSLOGIC");
			} else {
				msr = mbo.getMboSet("SERVICEADDRESSHIERARCHY");
			}
			MboRemote srvAddr = msr.getMbo(0);
			if (srvAddr == null) {
				return null;
			}
			final Date d = MXServer.getMXServer().getDate();
			Calendar cal = GregorianCalendar.getInstance();
			cal.setTime(d);
			// Subtracting days - 1 makes the window include the server date: days 7 starts six
			// days earlier, covering seven dates.
			cal.add(Calendar.DAY_OF_YEAR, -1 * (days.intValue() - 1));
			final Date nDaysAgo = cal.getTime();
	
			SimpleDateFormat sd = new SimpleDateFormat("yyyyMMdd");
			final String ndaysAgoDate = sd.format(nDaysAgo);	
			final String sysDate = sd.format(d);
			
			// date range read by the histweather relationship
			ic.setProperty("start", ndaysAgoDate);
			ic.setProperty("end", sysDate);
	
			final MboSetRemote histWeatherSet = srvAddr.getMboSet("histweather");
			MboRemote histWeather = histWeatherSet.moveFirst();
			if (histWeather == null) {
				// An empty record set yields null rather than a zero count.
				return null;
			}
			int i = 0;
			// Holds the threshold; both comparisons are strict, so a value equal to it never
			// counts.
			double maxVal = val.doubleValue();
			long count = 0;
			Set<String> daySet = new HashSet<String>();
			while (histWeather != null) {
				final double wattrVal = histWeather.getDouble(attrName);
				
				// Each record's day comes from valid_time_gmt split in the default time zone; the
				// month is zero-based, which only matters for key uniqueness.
				final Date time = histWeather.getDate("valid_time_gmt");
				cal = Calendar.getInstance();
				cal.setTime(time);
				int year = cal.get(Calendar.YEAR);
		        int month = cal.get(Calendar.MONTH);
		        int day = cal.get(Calendar.DAY_OF_MONTH);
		        final boolean condMet = (exceeds ? maxVal < wattrVal : maxVal > wattrVal);
				if (condMet) {
					// count each day only once
					final String key = day+"-"+month+"-"+year;
					// Example: three readings above the threshold, two on the same day, give a
					// count of 2.
					if (!daySet.contains(key)) {
						count++;
						daySet.add(key);
					}
				}
				histWeather = histWeatherSet.moveNext(); 
			}
			// Records that exist but never meet the condition give zero, not null.
			return new BigDecimal(count, getExpression().getMathContext());
		} finally {
			if (icOwner) {
				IntegrationContext.destroyCurrentContext();
			}
		}
	}
}
