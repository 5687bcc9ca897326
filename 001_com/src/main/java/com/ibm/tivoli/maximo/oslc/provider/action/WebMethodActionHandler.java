/*
 * Exposes a Java service method as a REST action. The method named by the action's impl is looked
 * up either in the named service or in the app service that owns the current record or set. Each
 * Java parameter is bound from the JSON body or from query parameters. After a security check, the
 * method is invoked by reflection inside a transaction, which is committed on success and rolled
 * back on failure. The return value is serialized to JSON. action stores the request and sets the
 * cache and restrictPropNames flags, and later helpers read these fields, so an instance holds
 * state for one request. Lookups of SYSTEM properties get extra name filtering and a cacheable
 * response.
 */
package com.ibm.tivoli.maximo.oslc.provider.action;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tivoli.maximo.oslc.OslcUtils;
import com.ibm.tivoli.maximo.oslc.provider.OslcRequest;
import com.ibm.tivoli.maximo.oslc.provider.OslcResourceResponse;
import com.ibm.tivoli.maximo.oslc.provider.RESTActionHandler;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.DatatypeConverter;

import psdi.iface.mic.MicUtil;
import psdi.iface.mos.ConversionUtil;
import psdi.iface.util.XMLUtils;
import psdi.iface.webservices.action.MAXServiceDD;
import psdi.iface.webservices.action.MethodInfo;
import psdi.iface.webservices.action.ParamInfo;
import psdi.iface.webservices.action.ServiceInfo;
import psdi.iface.webservices.action.SimpleJavaTypeMapper;
import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.security.SecurityService;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;

public class WebMethodActionHandler extends RESTActionHandler{
	
	private OslcRequest oslcRequest = null;
	/**
	 * Set only for the SYSTEM getProperty and getProperties methods. When set, the response is
	 * given a max-age with Vary.
	 */
	private boolean cache = false;
	/**
	 * Set when BOTC is installed and the tenant is not the landlord. It makes invokeMethod pass
	 * every bound parameter value through checkPropNames.
	 */
	private boolean restrictPropNames = false;

	/**
	 * This method returns true if this action is invoked by a GET request.
	 */
	public boolean isGET()
	{
		return true;
	}

	/**
	 * There are two paths. A named service passes servAuth=true, so invokeMethod checks the
	 * caller's privilege on the service. The app-service path passes false and instead calls
	 * checkAuth when the method is auth-enabled and the action metadata has not already checked
	 * authorization. Both paths fail with methodnotfound if impl names no known method.
	 */
	public OslcResourceResponse action( OslcRequest request, byte[] actionData ) throws MXException, RemoteException
	{
		Object resp = null; //Response from server
		boolean voidRet = false;
		MethodInfo methodInfo = null;
		oslcRequest = request;
		if ( service != null )
		{
			ServiceInfo serviceInfo = MAXServiceDD.getServiceInfo(service.getName());
			methodInfo = (MethodInfo) serviceInfo.getOperationInfoMap().get(actionInfo.getImpl());

			if(methodInfo == null)
			{
				String[] params = { actionInfo.getImpl() };
				throw new MXApplicationException("oslc", "methodnotfound", params);
			}

			// system property lookups: reject sensitive properties for non-landlord tenants, cache the response
			if (service.getName().equalsIgnoreCase("SYSTEM") &&
					(methodInfo.getMethod().getName().equals("getProperty") ||
					methodInfo.getMethod().getName().equals("getProperties"))) {
				if (MXServer.isBotcInstalled()&&
						!SecurityService.isLandlord(MXServer.getTenantContext())) {
					// Only the propName query parameter is checked up front. Values coming from
					// the body are checked after binding, because restrictPropNames is set here.
					String propName = request.getQueryParam("propName");
					checkPropName(propName);
					restrictPropNames = true;
				}
				cache = true;
			}
			resp =  invokeMethod(service, methodInfo, request, actionData, (Mbo)mbo, true);

			voidRet = methodInfo.isVoidReturnType();
		}
		else
		{
			// The app service comes from the record's server, or from the set's server when there
			// is no record.
			AppService appService = mbo != null ? 
							(AppService)((Mbo)mbo).getMboServer() : (AppService)((MboSet)mboSet).getMboServer();
			ServiceInfo serviceInfo = MAXServiceDD.getServiceInfo(appService.getName());
			methodInfo = (MethodInfo) serviceInfo.getOperationInfoMap().get(actionInfo.getImpl());

			if(methodInfo == null)
			{
				String[] params = { actionInfo.getImpl() };
				throw new MXApplicationException("oslc", "methodnotfound", params);
			}

			//check for authentication entry on method
			if (!actionMetaAuthCheck && methodInfo.isAuthEnabled()) {
				OslcUtils.checkAuth(null, methodInfo.getSigOption(), request, mbo);
			}

			resp =  invokeMethod(appService, methodInfo, request, actionData, (Mbo)mbo, false);
			voidRet = methodInfo.isVoidReturnType();
		}


		// Methods with a void return type produce no response body at all, even when cache is set.
		if (!voidRet) {
			OslcResourceResponse oslcresp = serializeResponse(resp, methodInfo.getReturnTypeInfo(), request);
			if (cache)
				oslcresp.setMaxAgeWithVary(604800);
			return oslcresp;
		}
		else
			return null;
	}


	/**
	 * Each value goes through jsonValue with the user's locale. Nested maps and lists are
	 * therefore converted recursively.
	 */
	private JSONObject mapToJSON(Map map) throws RemoteException, MXException
	{
		JSONObject jo = new JSONObject();
		Set<Map.Entry<String, Object>> set = map.entrySet();
		Locale l = oslcRequest.getUserInfo().getLocale();
		for (Map.Entry<String, Object> entry : set) {
			String key = entry.getKey();
			Object value = entry.getValue();
			jo.put(key, jsonValue(value, l));
		}
		return jo;
	}


	/**
	 * Dates always become strings: a fixed format when content is not localized, otherwise the
	 * user's locale and time zone. Other scalars are turned into locale strings only when content
	 * is localized. For example, Double 1234.5 becomes a two-decimal string in the user's locale.
	 * Byte arrays are always Base64-encoded. Any non-simple type that is not handled throws
	 * unsupportedreturntype.
	 */
	private Object jsonValue(Object value, Locale l)
	  throws RemoteException, MXException
	{
		if (value == null) {
			return null;
		}

	  if ((value instanceof Date))
	  {
	    if (!this.contentLocalized) {
	      value = ConversionUtil.dateToString((Date)value);
	    }
	    else {
	      value = MXFormat.dateTimeToString((Date)value,
	        this.oslcRequest.getUserInfo().getLocale(), this.oslcRequest.getUserInfo().getTimeZone());
	    }

	  }
	  else if (((value instanceof Boolean)) && (this.contentLocalized)) {
	    value = MXFormat.booleanToString(((Boolean)value).booleanValue(), 
	    		l);
	  }
	  else if (((value instanceof Integer)) && (this.contentLocalized)) {
	    value = MXFormat.intToString(
	      ((Integer)value).intValue(), l);
	  }
	  else if (((value instanceof Double)) && (this.contentLocalized)) {
	    value = MXFormat.doubleToString(
	      ((Double)value).doubleValue(), 2, 
	      l);
	  }
	  else if (((value instanceof Float)) && (this.contentLocalized)) {
	    value = MXFormat.doubleToString(
	      ((Float)value).floatValue(), 2, 
	      l);
	  }
	  else if (((value instanceof Long)) && (this.contentLocalized)) {
	    value = MXFormat.longToString(((Long)value).longValue(), l);
	  }
	  else if (SimpleJavaTypeMapper.isByteArrayType(value.getClass())) {
	    value = DatatypeConverter.printBase64Binary((byte[])(byte[])value);
	  }
	  else if ((value instanceof Map)) {
	    value = mapToJSON((Map)value);
	  }
	  else if ((value instanceof List)) {
	    value = listToJSON((List)value);
	  }
	  else if ((value instanceof Mbo)) {
	    // Any Mbo value serializes the returned object itself.
	    byte[] val = oslcSer((Mbo)value, null).getResourceData();
	    value = OslcUtils.bytesToJSON(val);
	  }
	  else if (!SimpleJavaTypeMapper.isSimpleJavaType(value.getClass())) {
	    throw new MXApplicationException("oslc", 
	      "unsupportedreturntype");
	  }
	  return value;
	}
	
	  /**
	   * Element order is kept, and each element is converted through jsonValue.
	   */
	  private JSONArray listToJSON(List list) throws RemoteException, MXException {
		    JSONArray ja = new JSONArray();

		    Locale l = this.oslcRequest.getUserInfo().getLocale();
		    Iterator objects = list.iterator();

		    while (objects.hasNext()) {
		      Object value = objects.next();
		      ja.add(jsonValue(value, l));
		    }

		    return ja;
		  }
    /**
     * A null return gives an empty response. A byte array or simple value is wrapped as a
     * single-key ordered object named after the return parameter. A list becomes a top-level
     * array, and a map becomes an object. A record or set is serialized by oslcSer and returned
     * directly, without the JSON wrapping below.
     */
    private OslcResourceResponse serializeResponse(Object returnObj, ParamInfo returnTypeInfo, OslcRequest request) throws MXException, RemoteException {
 
      if(null == returnObj)
      {
          return new OslcResourceResponse();
      }

      Locale l = this.oslcRequest.getUserInfo().getLocale();

	String returnElementName = returnTypeInfo.getParamName();

	Class returnType = returnObj.getClass();

	JSONObject jo = null;
	JSONArray ja = null;

	// The byte array check comes before the simple-type check, so byte arrays are always
	// Base64-encoded.
	if (SimpleJavaTypeMapper.isByteArrayType(returnObj.getClass()))
	{
		jo = new OrderedJSONObject();
		jo.put(returnElementName, DatatypeConverter.printBase64Binary((byte[])returnObj));

	}
	else if(SimpleJavaTypeMapper.isSimpleJavaType(returnType))
	{
		jo = new OrderedJSONObject();
		
		jo.put(returnElementName, jsonValue(returnObj, l));
	
	}
	else if (returnTypeInfo.isParamList())
	{
		List list = (List) returnObj;
		ja = listToJSON(list);
	}
	else if (returnTypeInfo.isParamMap())
	{
		Map map = (Map)returnObj;
		jo = mapToJSON(map);
  
	}
	else if (returnTypeInfo.isParamMbo())
	{
		Mbo mbo = (Mbo)returnObj;
		return oslcSer(mbo, request);
	}
	else if (returnTypeInfo.isParamMboSet())
	{
		MboSet mboSet = (MboSet)returnObj;
		return oslcSer(mboSet, request );
	}
	else
	{
		throw new MXApplicationException("oslc", "unsupportedreturntype");
	}

    // Only the list branch sets ja. Every other branch that reaches this line has set jo.
    return new OslcResourceResponse(ja != null ? OslcUtils.jsonarrayToBytes(ja) : OslcUtils.jsonToBytes(jo), "application/json", null);
  }

	/**
	 * A null name passes. The name is trimmed and lower-cased with the English locale, so "
	 * MXE.Security.x " becomes "mxe.security.x", matches a blocked prefix, is logged and is
	 * rejected. Using a fixed locale keeps lower-casing the same on every server.
	 */
	private void checkPropName(String propName) throws MXException {
		if (propName == null)
			return;
		String name = propName.trim().toLowerCase(Locale.ENGLISH);
		if (name.startsWith("mxe.db") ||
				name.startsWith("mxe.security") ||
				name.startsWith("mxe.cos") ||
				name.startsWith("mxe.s2s") ||
				name.startsWith("mxe.ssm") ||
				name.startsWith("mxe.api")) {
			MicUtil.INTEGRATIONLOGGER.error("property value request rejected for property = " + propName);
			String[] params = { actionInfo.getImpl() };
			throw new MXApplicationException("oslc", "methodnotallowedbotc", params);
		}
	}

	/**
	 * String values are split on commas. For "mxe.int.x,mxe.db.user", the second token is
	 * rejected. List items are checked only when they are strings, and values of other types are
	 * not checked.
	 */
	private void checkPropNames(Object[] paramVals) throws MXException {
		for (Object val : paramVals) {
			if (val instanceof String) {
				for (String token : ((String) val).split(","))
					checkPropName(token);
			}
			else if (val instanceof List) {
				for (Object item : (List) val) {
					if (item instanceof String)
						checkPropName((String) item);
				}
			}
		}
	}

	//validating that if method is a GET then when POST is used as a GET method, the method name should be get/is/can/has prefixed
	//otherwise throw an exception
	private void validateMethodForHttpMethod(MethodInfo methodInfo, OslcRequest request) throws MXException {
		// For example, a GET call to "getStatus" is allowed. A GET call to "deleteAll" fails with
		// postonly unless the method itself is marked HTTP GET.
		boolean getReq = request.isGET() || request.isGETByPOST();
		boolean httpGET = methodInfo.isHttpGET();

		if(getReq) {
			String methodName = methodInfo.getMethod().getName();
			if(!httpGET && !(methodName.startsWith("is") || methodName.startsWith("get")
				|| methodName.startsWith("can") || methodName.startsWith("has")) ) {
				throw new MXApplicationException("oslc", "postonly");
			}
		}
	}

    private Object invokeMethod(AppService maxService, MethodInfo methodInfo, OslcRequest request, byte[] actionData, Mbo mbo, boolean servAuth) throws MXException {

        ParamInfo[] paramsInfo = methodInfo.getParameters();

		boolean httpGET = methodInfo.isHttpGET();

		JSONObject resJO = null;

		validateMethodForHttpMethod(methodInfo, request);
		
		// The body is read from the stream only for requests that are not GET, GET-by-POST or
		// DELETE, when no data was passed in. Methods flagged as requiring the REST request leave
		// the stream unread here.
		if (actionData == null && !(request.isGET() || request.isGETByPOST() || request.isDELETE()) &&
									!methodInfo.isRequiresRESTRequest())
		{
			try {
				actionData = XMLUtils.readBinaryData(request.getInputStream());
			} catch (IOException e) {
				throw new MXApplicationException("oslc", "errreadingreqbody");
			}
		}

		//if actionData is passed, then request body is json, then bytestojsonobject is invoked
		if (actionData != null && actionData.length > 0)
		{
			resJO = OslcUtils.bytesToJSONObject(actionData);
		}

		Object[] paramVals = null;

		Object response = null;
		try {
			// A transaction is created or reused only when the method takes parameters. The
			// record's set joins it so that its changes share the commit. A parameterless method
			// is invoked with null arguments and no transaction.
			if((paramsInfo != null) && (paramsInfo.length > 0)) {
				mxTrans = mxTrans != null ? mxTrans :MXServer.getMXServer().createMXTransaction();
				if (mbo != null)
					mbo.getThisMboSet().setMXTransaction(mxTrans);
				paramVals = new Object[paramsInfo.length];

				// Once a body is present, every parameter is taken from the JSON body, and query
				// parameters are ignored.
				for(int i = 0; i < paramsInfo.length; i++)
				{
					String paramName = paramsInfo[i].getParamName();
					if ( paramsInfo[i].isParamUserInfo() )
					{
						paramVals[i] = request.getUserInfo();
					}
					else if ( paramsInfo[i].isParamMXTransaction() )
					{
						paramVals[i] = mxTrans;
					}
					else if ( paramsInfo[i].isParamHttpRequest() )
					{
						paramVals[i] = request;
					}
					else if (paramsInfo[i].isParamByteArray())
					{
						// The value must be a Base64 string, whether it comes from the query or
						// from the body.
						String base64EncData = (resJO == null) ? request.getQueryParam(paramName) : (String)resJO.get(paramName);

						paramVals[i] = DatatypeConverter.parseBase64Binary(base64EncData);
					}
					else if (paramsInfo[i].isParamMbo())
					{
						paramVals[i] = mbo;
					}
					else if (paramsInfo[i].isParamList())
					{
						// From the query, "1,2,3" with an Integer component type becomes [1, 2,
						// 3], and an empty value binds null. From the body, the value must be a
						// JSON array and is passed as is.
						if (resJO == null)
						{
							Class clazz = paramsInfo[i].getParamCompType();
							String paramValue = request.getQueryParam(paramName);
							if (paramValue == null || paramValue.isEmpty())
								paramVals[i] = null;
							else
							{
								List list = new ArrayList();

								String[] paramValArray = paramValue.split(",");
								for (String paramToken : paramValArray) {
									Object obj = SimpleJavaTypeMapper.createObject(clazz, paramToken);
									list.add(obj);
									paramVals[i] = list;
								}
							}
						}
						else {
							Object paramVal = resJO.get(paramName);
							if (paramVal != null && !(paramVal instanceof JSONArray)) {
								String[] params = { paramName };
								throw new MXApplicationException("oslc", "not_jsonarray", params);
							}
							paramVals[i] = paramVal;
						}
					}
					else if (paramsInfo[i].isParamMap())
					{
						Object paramVal = null;
						if (resJO == null)
						{
							String paramValue = request.getQueryParam(paramName);
							if (paramValue == null || paramValue.isEmpty())
								paramVals[i] = null;
							else
							{
								// For example, "a:1,b:2" becomes {a:"1", b:"2"}, with values kept
								// as strings. A token without a colon maps its key to null, and
								// "a:1:2" keeps only "1".
								Map map = new HashMap();
								String[] paramValArray = paramValue.split(",");
								for (String paramToken : paramValArray) {
									String[] tokens = paramToken.split(":");
									map.put(tokens[0], tokens.length > 1 ? tokens[1] : null);
									paramVals[i] = map;
								}
							}
						}
						else {
							paramVal = resJO.get(paramName);
							if (paramVal != null && !(paramVal instanceof JSONObject)) {
								String[] params = { paramName };
								throw new MXApplicationException("oslc", "not_jsonobject", params);
							}
							paramVals[i] = paramVal;
						}

					}
					else
					{
						Class parameterType = paramsInfo[i].getParamType();

						Object paramVal = (resJO == null) ? request.getQueryParam(paramName) : resJO.get(paramName);

						if(paramVal != null)
						{
							// JSON integers arrive as Long and are narrowed for int or short
							// parameters. For example, 70000 passed to a short becomes 4464. For
							// any other parameter type, the Long is passed unchanged.
							if(paramVal instanceof Long)
							{
								if(parameterType.getName().equals("java.lang.Integer") || (parameterType.getName().equals("int")))
								{
									paramVal = new Integer(((Long)paramVal).intValue());
								}
								else if(parameterType.getName().equals("java.lang.Short") || (parameterType.getName().equals("short")))
								{
									paramVal = new Short(((Long)paramVal).shortValue());
								}

								paramVals[i] = paramVal;
							}
							else if(parameterType.getName().equals("java.util.Calendar"))
							{
								Calendar cal = Calendar.getInstance();
								if (contentLocalized) {
									cal.setTime(MXFormat.stringToDateTime((String) paramVal, request.getUserInfo().getLocale(),
											request.getUserInfo().getTimeZone()));
								}
								else  {
									cal.setTime(MXFormat.jmigStringToDateTime((String) paramVal));
								}
								paramVals[i] = cal;
							}
							else if(parameterType.getName().equals("java.util.Date"))
							{
								if (contentLocalized) {
									paramVals[i] = MXFormat.stringToDateTime((String) paramVal, request.getUserInfo().getLocale(),
											request.getUserInfo().getTimeZone());
								}
								else  {
									paramVals[i] = MXFormat.jmigStringToDateTime((String) paramVal);
								}
							}
							else if(paramVal instanceof String && !parameterType.equals(String.class))
							{
								// Any other string is converted with the user's locale when the
								// parameter type is not String, for example "true" for a boolean
								// parameter.
								paramVals[i] = SimpleJavaTypeMapper.createObject( parameterType, (String) paramVal, request.getUserInfo().getLocale());
							}
							else
							{
								paramVals[i] = paramVal;
							}
						}
						else
						{
							// A missing value cannot be passed to a primitive parameter by
							// reflection, so it is rejected with nullprimitive.
							if(parameterType.isPrimitive())
							{
								throw new MXApplicationException("iface", "nullprimitive");
							}
							else
							{
								paramVals[i] = null;
							}
						}
					}
				}
			}

		// The check runs after binding, so property names from both the body and the query are
		// checked.
		if (restrictPropNames && paramVals != null)
			checkPropNames(paramVals);

		Method serviceImplMethod = methodInfo.getMethod();

		long ts0 = System.currentTimeMillis();

		if (servAuth) {
			boolean hasPriv = maxService.checkSecurity(serviceImplMethod.getName(), request.getUserInfo());
			if(!hasPriv)
			{
				String[] params = { serviceImplMethod.getName(), maxService.getName(), request.getUserInfo().getLoginID() };
				throw new MXApplicationException("iface", "ssmethodnopriv", params);
			}
		}
		long ts1 = System.currentTimeMillis();
		OslcUtils.getLogger().debug("service method security check time " + Long.toString(ts1 - ts0));

		// The call is made with the transaction still open. Any failure is caught below and rolled
		// back.
		response = serviceImplMethod.invoke(maxService, paramVals);

			// Only methods not marked HTTP GET commit. In a bulk request with allornothing=1,
			// save() is called instead of commit().
			if (mxTrans != null && !httpGET)
			{
				if (request.getTransactionId() != null)
					OslcUtils.logTransaction(request, (mbo != null && mbo.getUniqueIDName() != null) ? mbo.getUniqueIDValue() : null, mxTrans);
				if (request.isBulkOperation()) {
					String bulkMode = request.getHeader("allornothing");
					if (bulkMode!= null && bulkMode.equals("1")) {
					 OslcUtils.getLogger().debug("*******Calling mxTrans(id:" + mxTrans.getID()
					 			+ ").save()  from webmethodhandler for mbo: " + mbo.getUniqueIDValue());
					 mxTrans.save();
					}
					else 
						mxTrans.commit();
				}
				else {
					mxTrans.commit();
				}
			}

		long ts2= System.currentTimeMillis();
		OslcUtils.getLogger().debug("service method invocation time " + Long.toString(ts2 - ts0));

		return response;
		}
		catch (Exception e)
		{
			// A failed rollback is only logged, so the original error still propagates.
			try {
				if (mxTrans != null && !httpGET)
					mxTrans.rollback();
			} catch (Exception re) {
				MicUtil.INTEGRATIONLOGGER.error(re.getMessage(), re);
			}

			// For an InvocationTargetException, the cause is unwrapped. An MXException cause is
			// rethrown as is, and other Exception causes are wrapped below. A non-Exception cause
			// is only logged. Runtime and MXException failures raised outside the invoked method
			// are rethrown unchanged.
			Exception actualExc = e;
			if(e instanceof InvocationTargetException)
			{
				Throwable t = e.getCause();
				if(t != null) {
					if(t instanceof MXException) {
						throw (MXException) t;
					}
					else if (t instanceof Exception)
						actualExc = (Exception)t;
					else
						MicUtil.INTEGRATIONLOGGER.error(t.getMessage(), t);
				}
			}
			else
			{
				if(e instanceof RuntimeException)
				{
					throw (RuntimeException) e;
				}

				if(e instanceof MXException)
				{
					throw (MXException) e;
				}

				if(actualExc instanceof MXException)
				{
					throw (MXException) actualExc;
				}
			}

			// Any remaining failure is wrapped in servicemethoderr.
			throw new MXApplicationException("rest","servicemethoderr", actualExc);
		}
	}



}
