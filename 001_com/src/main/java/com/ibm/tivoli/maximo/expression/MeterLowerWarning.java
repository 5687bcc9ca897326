/*
 * Implements a formula function that returns the lower warning limit of a measure point on the
 * expression's record. The first parameter is a meter code, turned into a meter name through the
 * meter cache. The record is reloaded by unique ID, its MEASUREPOINT_ALL relation is filtered by
 * that name, and the first row's lowerwarning is cached and returned. No record, no row or an
 * empty field gives null, and exceptions are recorded as function errors before returning null.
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

public class MeterLowerWarning extends Function
{
	private MboRemote mbo = null;

    public MeterLowerWarning(Expression exp,String name,int numParams) {
        super(exp, name, numParams);
        mbo = exp.getVariables().getMbo();
    }

	@Override
	public BigDecimal eval(List<BigDecimal> parameters) {
		// check the cache for the value to return
        BigDecimal cv = super.eval(parameters);
        // When the superclass already holds a value for these parameters it is returned directly.
        if (hasCachedValue) {
            return cv;
        }
        
        MboRemote parentMbo;
  
        BigDecimal meterCode = parameters.get(0);
        
        MboSetRemote parentMsr = null;
        MboSetRemote msr = null;
		try {    	
	        // A fresh set under the record's user; this method owns it and clears and closes it at
	        // the end.
	        parentMsr = MXServer.getMXServer().getMboSet(mbo.getName(), mbo.getUserInfo());
	        parentMbo = parentMsr.getMboForUniqueId(mbo.getUniqueIDValue());
	        if (parentMbo == null) {
	            return null;
	        }
	        msr = parentMbo.getMboSet("MEASUREPOINT_ALL");
	        msr.setQbe("metername",getMeterName(meterCode));
	        msr.reset();
	        // Any measure points after the first one are not consulted.
	        MboRemote mr = msr.moveFirst();
	        if(mr == null) {
	            return null;
	        }
	        else{
	            Double val = mr.getDouble("lowerwarning");
	            // Checking isNull after the read makes an empty lowerwarning return null instead
	            // of a number.
	            if (mr.isNull("lowerwarning")) {
	                return null;
	            }
	            cacheFuncValue(funcKey, val);
	            return new BigDecimal(val.doubleValue(),getExpression().getMathContext());        
	        }   
		}
		catch(Exception e) {
	        setFuncError(e); 
	        return null;
	    }
        finally {
            // Exceptions thrown while clearing or closing are printed and dropped, leaving the
            // returned result unchanged.
            if (msr != null) {
                try {
                    msr.clear();
                } catch (RemoteException | MXException e) {
                    e.printStackTrace();
                }
            }
            if (parentMsr != null) {
                try {
                    parentMsr.clear();
                    parentMsr.close();
                } catch (RemoteException | MXException e) {
                    e.printStackTrace();
                }
            }
        }
	             
	}
	
	/**
	 * Returns null when the cache has no meter for the code.
	 */
	private String getMeterName(BigDecimal meterCode) throws MXException {
		MeterInfo mi = MeterCache.getInstance().getMeterInfo(meterCode.intValue());
		return mi==null ? null : mi.getName();
	}
	
}
