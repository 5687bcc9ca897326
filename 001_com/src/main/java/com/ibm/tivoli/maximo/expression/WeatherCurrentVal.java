/*
 * Returns a current-weather field for the service address of the expression's record, as a formula
 * function. The single parameter is a key into the expression's calculated-value map, whose entry
 * gives the attribute name; val follows the record's service address relationship to CURWEATHER
 * and turns that field into a number. The result is cached under funcKey, and remote or Maximo
 * errors are rethrown as ExpressionException.
 */
package com.ibm.tivoli.maximo.expression;

import java.math.BigDecimal;
import java.math.MathContext;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import psdi.iface.mic.IntegrationContext;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.util.MXException;

public class WeatherCurrentVal extends Function{

	private MboRemote mbo = null;

	public WeatherCurrentVal(Expression exp, String name, int numParams){
		super(exp,name,numParams);		
		mbo = exp.getVariables().getMbo();
	}		

	@Override
	public BigDecimal eval(List<BigDecimal> parameters) {	

		BigDecimal cachedValue=super.eval(parameters);
		if(hasCachedValue) return cachedValue;

		BigDecimal keyParam = parameters.get(0);
		Map<String, Object> calculatedValues = getExpression().getCalculatedValue();
		try {
			// The key is matched by its plain decimal string, so a parameter of 12345 looks up
			// "12345".
			String attrName = (String)calculatedValues.get(keyParam.toPlainString());
			BigDecimal bd = val(mbo, attrName);
			cacheFuncValue(funcKey, bd==null?null:Double.valueOf(bd.doubleValue()));
			return bd;

		} catch (RemoteException |MXException  e) {			
			e.printStackTrace();
			throw new ExpressionException(e.getMessage());			
		}
	}

	//Object,ServiceAdress, then CurrentWeather and the value of the field specified
	public BigDecimal val(MboRemote mbo, String attrName) throws RemoteException, MXException{
		// An integration context is created only when none exists, and only then destroyed in the
		// finally block, so a caller's context is left in place.
		boolean icOwner = false;
		IntegrationContext ic=IntegrationContext.getCurrentContext();
		if(ic == null){
			ic=IntegrationContext.createCurrentContext();
			icOwner = true;
		}
		try {

			MboSetRemote msr=null;
			// Assets use SERVICEADDRESSLOGIC and every other object SERVICEADDRESSHIERARCHY; only
			// the first service address is read.
			if(mbo.getName().equals("ASSET")) {
				msr=mbo.getMboSet("SERVICEADDRESSLOGIC");
			} else {
				msr=mbo.getMboSet("SERVICEADDRESSHIERARCHY");
			}
			MboRemote srvAddr=msr.getMbo(0);
			if(srvAddr == null){
				return null;
			}
			MboSetRemote currWeatherSet=srvAddr.getMboSet("CURWEATHER");
			MboRemote currWeather=currWeatherSet.moveFirst();
			if(currWeather==null) return null;
			MboValueInfo mvi=currWeather.getThisMboSet().getMboSetInfo().getMboValueInfo(attrName);
			
			double wattrVal = 0;
			
			int maxType = mvi.getTypeAsInt();
			
			if( currWeather.isNull(attrName)) return null;

			// Numeric fields are returned as they are, dates as epoch milliseconds and strings by
			// hash code; any other type gives 0.
			if(mvi.isNumeric()){
				wattrVal = currWeather.getDouble(attrName);				
			} else {
				// 3, 4, 5: date and time types; 0, 1, 2: character types
				if(maxType == 3 || maxType == 4 || maxType == 5){
					wattrVal = currWeather.getDate(attrName).getTime();
				} else if(maxType == 0 || maxType == 1 || maxType == 2){
					wattrVal = currWeather.getString(attrName).hashCode();
				}
			}
			return new BigDecimal(wattrVal, MathContext.DECIMAL64); 
		}finally {
			if(icOwner){
				IntegrationContext.destroyCurrentContext();
			}
		}
	}
}
