/*
 * Averages a historical-weather field over the last given number of days for the service address
 * of the expression's record, as a formula function. The parameters are a calculated-value key
 * naming the attribute and a day count. avg sets start and end dates on the integration context,
 * then walks the histweather set and returns the mean. The result is cached under funcKey; remote
 * or Maximo errors become ExpressionException.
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

public class WeatherHistAvg extends Function{

	private MboRemote mbo = null;

	public WeatherHistAvg(Expression exp, String name, int numParams){
		super(exp,name,numParams);		
		mbo = exp.getVariables().getMbo();
	}		

	@Override
	public BigDecimal eval(List<BigDecimal> parameters) {	

		BigDecimal cachedValue=super.eval(parameters);
		if(hasCachedValue) return cachedValue;

		BigDecimal keyParam = parameters.get(0);
		BigDecimal days=parameters.get(1);
		Map<String, Object> calculatedValues = getExpression().getCalculatedValue();
		try {
			String attrName = (String)calculatedValues.get(keyParam.toPlainString());
			BigDecimal bd = avg(mbo, attrName, days);
			cacheFuncValue(funcKey, bd==null?null:Double.valueOf(bd.doubleValue()));
			return bd;

		} catch (RemoteException |MXException  e) {			
			e.printStackTrace();
			throw new ExpressionException(e.getMessage());			
		}
	}

	public BigDecimal avg(MboRemote mbo, String attrName,BigDecimal days) throws RemoteException, MXException{
		boolean icOwner = false;
		// The context is created and destroyed here only when none existed; otherwise the date
		// properties are set on the caller's context.
		IntegrationContext ic=IntegrationContext.getCurrentContext();
		if(ic == null){
			ic=IntegrationContext.createCurrentContext();
			icOwner = true;
		}
		try {

			MboSetRemote msr=null;
			if(mbo.getName().equals("ASSET")) {
				msr=mbo.getMboSet("SERVICEADDRESSLOGIC");
			} else {
				msr=mbo.getMboSet("SERVICEADDRESSHIERARCHY");
			}
			MboRemote srvAddr=msr.getMbo(0);
			if(srvAddr == null){
				return null;
			}
			Date now = MXServer.getMXServer().getDate();
			
			Calendar cal = GregorianCalendar.getInstance();

			cal.setTime(now);
			// The day count is truncated to an int; with 7 days the start is the same calendar day
			// one week earlier, and both ends are formatted as yyyyMMdd without time.
			cal.add(Calendar.DAY_OF_YEAR, -1*days.intValue());
			Date nDaysAgo = cal.getTime();
			
			SimpleDateFormat formatter;
			formatter = new SimpleDateFormat("yyyyMMdd");
			String ndaysAgoDate = formatter.format(nDaysAgo);
			String sysDate = formatter.format(now);

			// date range read by the historical weather relationship
			ic.setProperty("start", ndaysAgoDate);
			ic.setProperty("end", sysDate);

			MboSetRemote histWeatherSet=srvAddr.getMboSet("histweather");
			MboRemote histWeather=histWeatherSet.moveFirst();
			// An empty history returns null, so count is at least 1 at the division below.
			if(histWeather==null) return null;
			int count = 0;
			double tempSum = 0;
			while(histWeather!=null){
				// Every row is summed with getDouble, so the attribute is treated as numeric.
				double temp = histWeather.getDouble(attrName);
				tempSum+=temp;
				count++;
				histWeather=histWeatherSet.moveNext();
			}
			
			return  new BigDecimal(tempSum/count, getExpression().getMathContext()); 
		}finally {
			if(icOwner){
				IntegrationContext.destroyCurrentContext();
			}
		}
	}
}
