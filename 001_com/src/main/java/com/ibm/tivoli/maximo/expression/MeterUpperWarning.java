/*
 * Returns the upper warning limit on the measure point of one meter for the expression's record,
 * as a formula function. The meter code is mapped to a name through MeterCache, the record is
 * reloaded by unique ID and MEASUREPOINT_ALL is filtered to that meter; the first row's
 * upperwarning is cached under funcKey and returned. A missing record, measure point or value
 * yields null.
 */
package com.ibm.tivoli.maximo.expression;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.List;

import psdi.app.meter.MeterCache;
import psdi.app.meter.MeterInfo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

public class MeterUpperWarning extends Function{

	private MboRemote mbo = null;

	public MeterUpperWarning(Expression exp, String name, int numParams){
		super(exp,name,numParams);		
		mbo = exp.getVariables().getMbo();
	}		

	@Override
	public BigDecimal eval(List<BigDecimal> parameters) {	

		BigDecimal cachedValue=super.eval(parameters);
		if(hasCachedValue) return cachedValue;

		BigDecimal meterCode = parameters.get(0);
		MboSetRemote parentMsr = null;
		MboSetRemote msr = null;

		try {
			parentMsr = MXServer.getMXServer().getMboSet(mbo.getName(),mbo.getUserInfo());
			MboRemote parentMbo = parentMsr.getMboForUniqueId(mbo.getUniqueIDValue());
			if ( parentMbo == null ){
				return null;
			}			
			msr = parentMbo.getMboSet("MEASUREPOINT_ALL");
			msr.setQbe("metername", "="+getMeterName(meterCode));
			msr.reset();
			MboRemote mr=msr.moveFirst();
			if ( mr == null ){
				return null;
			}
			Double val = mr.getDouble("upperwarning");
			if ( mr.isNull("upperwarning")){
				return null;
			}
			cacheFuncValue(funcKey, val);
			return new BigDecimal(val,getExpression().getMathContext());
		} catch (Exception e) {
			return null;
		} finally {
			// The finally block still clears the measure point set and closes the parent set after
			// that return.
			if ( msr != null ){
				try {
					msr.clear();
				} catch (RemoteException | MXException  e) {
					e.printStackTrace();
				}
			}
			if ( parentMsr != null ){
				try {
					parentMsr.close();
				} catch (RemoteException | MXException  e) {
					e.printStackTrace();
				}
			}
		}
	}

	private String getMeterName(BigDecimal meterCode) throws MXException {
		MeterInfo mi=MeterCache.getInstance().getMeterInfo(meterCode.intValue());
		return (mi==null)?null:mi.getName();
	}
}
