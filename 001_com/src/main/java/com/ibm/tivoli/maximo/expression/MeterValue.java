/*
 * Returns the last reading of one meter on the expression's asset or location, as a formula
 * function. The meter code becomes a meter name through MeterCache, the record is reloaded by
 * unique ID, and ASSETMETER or LOCATIONMETER is chosen by the record's entity name and filtered to
 * that meter. A reading is parsed as a number where possible; text readings are encoded by hash
 * code, and the text itself is stored in the expression's calculated-value map under that hash.
 * The value is cached under funcKey and errors go to setFuncError.
 */
package com.ibm.tivoli.maximo.expression;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import psdi.app.meter.MeterCache;
import psdi.app.meter.MeterInfo;
import psdi.iface.mic.MicUtil;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;

public class MeterValue extends Function {

	private MboRemote mbo = null;
	public MeterValue(Expression exp, String name, int numParams) {
		super(exp, name, numParams);
		mbo=exp.getVariables().getMbo();
	}

	@Override
	public BigDecimal eval(List<BigDecimal> parameters) {	

		BigDecimal cachedValue=super.eval(parameters);
		if(hasCachedValue) return cachedValue;

		BigDecimal meterCode = parameters.get(0);

		MboSetRemote parentMsr = null;
		MboSetRemote msr = null;

		try {
			String meterName=getMeterName(meterCode);
			parentMsr = MXServer.getMXServer().getMboSet(mbo.getName(),mbo.getUserInfo());
			MboRemote parentMbo = parentMsr.getMboForUniqueId(mbo.getUniqueIDValue());
			if("ASSET".equalsIgnoreCase(MicUtil.getEntityName(parentMbo.getName()))) {
				msr = parentMbo.getMboSet("ASSETMETER");
			}else if("LOCATIONS".equalsIgnoreCase(MicUtil.getEntityName(parentMbo.getName()))) {
				msr = parentMbo.getMboSet("LOCATIONMETER");
			}
			msr.setQbe("metername", "="+meterName);			
			msr.reset();
			MboRemote mr=msr.moveFirst();			
			// A missing meter row or an empty lastreading raises a message-keyed error that
			// setFuncError receives.
			if ( mr == null ){
				Object[] params = {meterName};
				throw new MXApplicationException("formula","nometerfoundforobject", params);  
			}
			String lastReading = mr.getString("lastreading");
			if ( mr.isNull("lastreading")){
				Object[] params = {meterName};
				throw new MXApplicationException("formula","noreadingformeter", params); 
			}	
			Double val =null;
			try {
				val = MXFormat.stringToDouble(lastReading);
			} catch (Exception e) {
				// non-numeric readings are represented by their hash code
				val=Double.valueOf(lastReading.hashCode());
			}

			cacheFuncValue(funcKey, val);
			Map<String,Object> map=getExpression().getCalculatedValue();
			// The entry is stored for every reading, numeric or not, keyed by the decimal string
			// of the text's hash code.
			map.put(String.valueOf(lastReading.hashCode()), lastReading);
			return new BigDecimal(val,getExpression().getMathContext());
		} catch (Exception e) {
			setFuncError(e);
		}
		finally {
			if ( msr != null ){
				try {
					msr.clear();
				} catch (RemoteException| MXException  e) {
					e.printStackTrace();
				}
			}
			if ( parentMsr != null ){
				try {
					// The parent set is cleared and closed, and the meter set cleared, on every
					// exit path; cleanup errors are only printed.
					parentMsr.clear();
					parentMsr.close();
				} catch (RemoteException| MXException  e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	private String getMeterName(BigDecimal meterCode) throws MXException {
		MeterInfo mi=MeterCache.getInstance().getMeterInfo(meterCode.intValue());
		return (mi==null)?null:mi.getName();
	}
}
