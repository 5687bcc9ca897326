/*
 * Counts how many readings of one meter on the expression's record pass a threshold, for use as a
 * formula function. eval takes four parameters: a meter code resolved through MeterCache, a
 * look-back span in milliseconds, a threshold value and a flag choosing above or below. It reloads
 * the record by unique ID, picks the reading relationship from the meter's internal type, filters
 * it with query-by-example values and counts the matches. The count is cached under funcKey;
 * failures go to setFuncError and yield null.
 */
package com.ibm.tivoli.maximo.expression;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;

import psdi.app.meter.MeterCache;
import psdi.app.meter.MeterInfo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;

public class MeterThresholdCount extends Function{

	private MboRemote mbo = null;

	public MeterThresholdCount(Expression exp, String name, int numParams){
		super(exp,name,numParams);		
		mbo = exp.getVariables().getMbo();
	}		

	@Override
	public BigDecimal eval(List<BigDecimal> parameters) {	

		BigDecimal cachedValue=super.eval(parameters);
		// When the inherited hasCachedValue flag is set after the base evaluation, the cached
		// value is returned without any query.
		if(hasCachedValue) return cachedValue;

		BigDecimal meterCode = parameters.get(0);
		BigDecimal dt = parameters.get(1);
		BigDecimal exceedValue=parameters.get(2);
		// Exceeds is true when the fourth parameter is 1; any other value means "below".
		boolean exceeds=parameters.get(3).compareTo(BigDecimal.ONE)==0?true:false;

		MboSetRemote parentMsr = null;
		MboSetRemote msr = null;

		try {
			parentMsr = MXServer.getMXServer().getMboSet(mbo.getName(),mbo.getUserInfo());
			MboRemote parentMbo = parentMsr.getMboForUniqueId(mbo.getUniqueIDValue());
			if ( parentMbo == null ){
				return null;
			}
			MeterInfo mi = getMeterInfo(meterCode);
			String type = mi.getType();
			String name=mi.getName();
			
			String relName;
			String attributeName;
			String dtAttr;
			// Continuous meters keep readings in METERREADINGS and gauge meters in MEASUREMENTS;
			// any other internal type raises an error that ends up in setFuncError.
			String internalType=MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("METERTYPE", type);
			if (internalType.equals("CONTINUOUS")){
				relName="METERREADINGS";
				attributeName="reading";
				dtAttr="enterdate";
			}else if (internalType.equals("GAUGE")){
				relName="MEASUREMENTS";
				attributeName="measurementvalue";
				dtAttr="measuredate";
			}else{
				String[] params = {name,type};
				throw new MXApplicationException("formula","numericmetersonly", params);  
			}
			msr = parentMbo.getMboSet(relName);
			msr.setQbe("metername", "="+name);
			// A span of zero or less applies no date filter; otherwise the cutoff is now minus the
			// span, so a span of 86400000 keeps readings from the last day, formatted in the
			// user's locale and time zone.
			if(dt.longValue()>0){
				Date sysDate = MXServer.getMXServer().getDate();
				long dur = sysDate.getTime()-dt.longValue();
				msr.setQbe(dtAttr, ">="+MXFormat.dateTimeToString(new Date(dur),parentMbo.getUserInfo().getLocale(),parentMbo.getUserInfo().getTimeZone()));
			}			
			// With exceeds set and a threshold of 50 the filter is ">50", otherwise "<50", so a
			// reading equal to the threshold is not counted either way.
			msr.setQbe(attributeName,(exceeds?">":"<")+MXFormat.doubleToString(exceedValue.doubleValue(),parentMbo.getUserInfo().getLocale()));
			msr.reset();
			int val = msr.count();
			cacheFuncValue(funcKey, Double.valueOf(val));
			return new BigDecimal(val,getExpression().getMathContext());
		} catch (Exception e) {
			setFuncError(e);
		} finally {
			if ( msr != null ){
				try {
					msr.clear();
				} catch (RemoteException| MXException  e) {
					e.printStackTrace();
				}
			}
			if ( parentMsr != null ){
				try {
					parentMsr.clear();
					parentMsr.close();
				} catch (RemoteException| MXException  e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	private MeterInfo getMeterInfo(BigDecimal meterCode) throws MXException {
		MeterInfo mi=MeterCache.getInstance().getMeterInfo(meterCode.intValue());
		return mi;
	}
}
