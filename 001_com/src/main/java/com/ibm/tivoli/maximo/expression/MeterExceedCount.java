/*
 * Implements a formula function that counts how many readings of one meter exceed a threshold for
 * the record the expression was built on. eval takes three parameters: the meter code, a look-back
 * span in milliseconds (zero or less means no time limit) and the threshold. It reloads the record
 * by unique ID, picks the reading relation from the meter type, filters it by meter name, date and
 * value, then caches and returns the row count. Any exception is recorded as a function error and
 * the result is null.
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

public class MeterExceedCount extends Function
{
	/**
	 * Record taken from the expression's variables; only its name, user and unique ID are used, to
	 * load a fresh copy on each evaluation.
	 */
	private MboRemote mbo = null;

    public MeterExceedCount(Expression exp,String name,int numParams) {
        super(exp, name, numParams);
        mbo = exp.getVariables().getMbo();
    }

	@Override
	public BigDecimal eval(List<BigDecimal> parameters) {
		// check the cache for the value to return
        BigDecimal cv = super.eval(parameters);
        // A cached result for these parameters is returned without running any query.
        if (hasCachedValue) {
            return cv;
        }
        
        MboRemote parentMbo;
  
        BigDecimal meterCode = parameters.get(0);
        BigDecimal dt = parameters.get(1);
        BigDecimal exceedValue = parameters.get(2);
        
        MboSetRemote parentMsr = null;
        MboSetRemote msr = null;
		try {    	
	        // This set is opened here under the record's own user, whose locale and time zone
	        // format the QBE values below; it is cleared and closed in the finally block.
	        parentMsr = MXServer.getMXServer().getMboSet(mbo.getName(), mbo.getUserInfo());
	        parentMbo = parentMsr.getMboForUniqueId(mbo.getUniqueIDValue());
	        // If no record has that unique ID, the result is null and no error is recorded.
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
	        // Comparing the internal value lets a meter type stored as a synonym still match
	        // CONTINUOUS or GAUGE.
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
	            // Other meter types land in the catch block, which records this error and returns
	            // null.
	            throw new MXApplicationException("formula", "numericmetersonly", params);
	        }
	        msr = parentMbo.getMboSet(relName);
	        msr.setQbe("metername","=" + name);
	        // Example: with dt = 86400000 and server time T, only readings dated at or after T
	        // minus one day are kept.
	        if (dt.longValue() > 0) {
	            Date sysDate = MXServer.getMXServer().getDate();
	            long dur = sysDate.getTime() - dt.longValue();
	            msr.setQbe(dtAttr, ">="+ MXFormat.dateTimeToString(new Date(dur), parentMbo.getUserInfo().getLocale(), 
	            		parentMbo.getUserInfo().getTimeZone()));
	        }
	        // The comparison is strict: with a threshold of 100, readings 90, 100 and 120 give a
	        // count of 1.
	        msr.setQbe(attributeName, ">" + MXFormat.doubleToString(exceedValue.doubleValue(),
	        		parentMbo.getUserInfo().getLocale()));
	        // reset runs the query with the QBE filters before count reads it.
	        msr.reset();
	        													
	        int val = msr.count();
	        cacheFuncValue(funcKey, (double) val);
	        return new BigDecimal(val,getExpression().getMathContext());        

		}
		catch(Exception e) {
	        setFuncError(e);
	        return null;
	    }
        finally {

            if (msr != null) {
                try {
                    // Exceptions during cleanup are printed and swallowed so they cannot replace
                    // the value already returned.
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
	 * An unknown code gives null here, and the getType call in eval then throws into its catch
	 * block.
	 */
	private MeterInfo getMeterInfo(BigDecimal meterCode) throws MXException {
		MeterInfo mi = MeterCache.getInstance().getMeterInfo(meterCode.intValue());
		return mi;
	}
	
}
