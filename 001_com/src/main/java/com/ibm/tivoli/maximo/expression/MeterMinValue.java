/*
 * Implements a formula function that returns the lowest reading of a meter for the record the
 * expression was built on. The parameters are a meter code and a look-back span in milliseconds; a
 * span of zero or less applies no date limit. The meter's internal type selects either meter
 * readings or measurements, the set is filtered by meter name and optional start date, and the
 * minimum of the value attribute is cached and returned. Exceptions, including unsupported meter
 * types, are recorded as function errors and yield null.
 */
package com.ibm.tivoli.maximo.expression;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;

import psdi.app.meter.MeterCache;
import psdi.app.meter.MeterInfo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;

public class MeterMinValue extends Function
{
	private MboRemote mbo = null;

    public MeterMinValue(Expression exp,String name,int numParams) {
        super(exp, name, numParams);
        mbo = exp.getVariables().getMbo();
    }

	@Override
	public BigDecimal eval(List<BigDecimal> parameters) {
		// check the cache for the value to return
        BigDecimal cv = super.eval(parameters);
        // Returns the stored value when the superclass found one in the cache.
        if (hasCachedValue) {
            return cv;
        }
        
        MboRemote parentMbo;
  
        BigDecimal meterCode = parameters.get(0);
        BigDecimal dt = parameters.get(1);
        
        MboSetRemote parentMsr = null;
        MboSetRemote msr = null;
		try {    	
	        // This set belongs to this method and is released in the finally block; the user's
	        // locale and time zone format the date filter.
	        parentMsr = MXServer.getMXServer().getMboSet(mbo.getName(), mbo.getUserInfo());
	        parentMbo = parentMsr.getMboForUniqueId(mbo.getUniqueIDValue());
	        // A record that cannot be found by unique ID gives null and records no error.
	        if (parentMbo == null) {
	            return null;
	        }
	        
	        MeterInfo mi = getMeterInfo(meterCode);
	 
	        //Get the meter type
	        String type = mi.getType();
	        //Get the meter name
	        String name = mi.getName();
	        //Convert the type to internal value
	        String internalType = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("METERTYPE", type);
	        String relName;
	        String attributeName;
	        String dtAttr;
	        // Matching on the internal value lets synonyms of CONTINUOUS and GAUGE select the
	        // right relation.
	        if (internalType.equals("CONTINUOUS"))
	        {
	            relName = "METERREADINGS";
	            attributeName = "reading";
	            dtAttr = "enterdate";
	        }
	        else if (internalType.equals("GAUGE"))
	        {
	            relName = "MEASUREMENTS";
	            attributeName = "measurementvalue";
	            dtAttr = "measuredate";
	        }
	        else
	        {
	            // Can't calculate value for other types of meters
	            String[] params = {name,type};
	            // Any other meter type ends up in the catch block, which records this exception.
	            throw new MXApplicationException("formula", "numericmetersonly", params);
	        }
	        msr = parentMbo.getMboSet(relName);
	        msr.setQbe("metername","=" + name);
	        // Example: dt = 604800000 limits the minimum to readings from the seven days before
	        // the server's current time.
	        if (dt.longValue() > 0) {
	            Date sysDate = MXServer.getMXServer().getDate();
	            long dur = sysDate.getTime() - dt.longValue();
	            msr.setQbe(dtAttr, ">="+ MXFormat.dateTimeToString(new Date(dur), parentMbo.getUserInfo().getLocale(), 
	            		parentMbo.getUserInfo().getTimeZone()));
	        }
	        // reset re-queries with the filters before min is computed.
	        msr.reset();
	        													
	        // The cast reaches min on the concrete MboSet; a different set implementation makes it
	        // throw into the catch block.
	        Double val =  ((MboSet)msr).min(attributeName);
	        cacheFuncValue(funcKey, val);
	        return new BigDecimal(val.doubleValue(),getExpression().getMathContext());        

		}
		catch(Exception e) {
	        setFuncError(e);
	        return null;
	    }
        finally {

            // Cleanup exceptions are printed and ignored, so the result already chosen is still
            // returned.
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
	 * Null for an unknown meter code; eval then fails at getType and returns null through its
	 * catch block.
	 */
	private MeterInfo getMeterInfo(BigDecimal meterCode) throws MXException {
		MeterInfo mi = MeterCache.getInstance().getMeterInfo(meterCode.intValue());
		return mi;
	}
	
}
