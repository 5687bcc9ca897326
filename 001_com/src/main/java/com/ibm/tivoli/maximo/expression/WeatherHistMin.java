/*
 * Implements an expression function returning the smallest value of a named weather attribute
 * across the historical weather records of the service address linked to the expression's record.
 * eval resolves the attribute name and caches the result, and min sets the date window on the
 * integration context before scanning the histweather set.
 */
package com.ibm.tivoli.maximo.expression;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import psdi.iface.mic.IntegrationContext;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

public class WeatherHistMin extends Function {
	
	/**
	 * Record bound to the expression's variables, captured once at construction and passed to min
	 * on every evaluation.
	 */
	private MboRemote mbo = null;

	public WeatherHistMin(Expression exp, String name, int numParams) {
		super(exp, name, numParams);
		this.mbo = exp.getVariables().getMbo();
	}
	
	/**
	 *  Returns the minimum of an attribute over the historical weather
	 *  records of the last given number of days.
	 */
	@Override
	public BigDecimal eval(List<BigDecimal> parameters) {
		// When the base evaluation finds a stored result it sets hasCachedValue, and no query is
		// run.
		final BigDecimal cv = super.eval(parameters);
		if (hasCachedValue) {
			return cv;
		}
		final BigDecimal attrKey = parameters.get(0);
		final BigDecimal days = parameters.get(1);
		Map<String, Object> cMap = getExpression().getCalculatedValue();
		try {
			// The first parameter's plain string form, for example 2 giving "2", is the key under
			// which the calculated-value map holds the attribute name.
			final String attrName = (String) cMap.get(attrKey.toPlainString());
		
			// Missing service addresses and empty record sets both give null, which is cached too.
			final BigDecimal bd = min(mbo, attrName, days);
			
			// cache value
			cacheFuncValue(funcKey, bd == null ? null : new Double(bd.doubleValue()));
			return bd;
		} catch (RemoteException | MXException e) {
			e.printStackTrace();
			throw new ExpressionException(e.getMessage());
		}
	}

	public BigDecimal min(MboRemote mbo, String attrName, BigDecimal days) throws RemoteException, MXException {
		// A caller's context is reused and keeps the start and end properties afterwards; only a
		// context created here is destroyed in the finally block.
		IntegrationContext ic = IntegrationContext.getCurrentContext();
		boolean icOwner = false;
		if (ic == null) {
			ic = IntegrationContext.createCurrentContext();
			icOwner = true;
		}
		try {
			MboSetRemote msr = null;
			// Assets use SERVICEADDRESSLOGIC and other records SERVICEADDRESSHIERARCHY; only the
			// first service address counts.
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
			// days is truncated to an int, so 3.5 starts the window three days before the server
			// date.
			cal.add(Calendar.DAY_OF_YEAR, -1 * days.intValue());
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
				return null;
			}
			int i = 0;
			// Starts above any real value; at least one record is guaranteed by the earlier null
			// check.
			double minVal = Double.POSITIVE_INFINITY;
			while (histWeather != null) {
				final double wattrVal = histWeather.getDouble(attrName);
				if (minVal > wattrVal) {
					minVal = wattrVal;
				}
				i++;
				histWeather = histWeatherSet.moveNext(); 
			}
			// Rounds the double to the expression's precision.
			return new BigDecimal(minVal, getExpression().getMathContext());
		} finally {
			if (icOwner) {
				IntegrationContext.destroyCurrentContext();
			}
		}
	}
	

}
