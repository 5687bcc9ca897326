/*
 * Builds the JSON bodies for the system-level OSLC resources: a root document linking to its
 * sub-resources, the current user's details, per-tenant seat usage and NPS survey rows. Resource
 * objects start from createResource and links come from createResourceRef, and both pick key names
 * from request.isLeanJSON(). Lean output uses plain keys and href. Otherwise keys carry spi: or
 * rdf: prefixes, use rdf:about or rdf:resource, and gain a prefixes map and rdf:type. whoami
 * either hands off to personUser(String) when a responseos query parameter is present, or builds
 * its own object and adds NPS info through addNPSInfo when BOTC is installed.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.oslc.OslcUtils;
import com.ibm.tivoli.maximo.oslc.consumer.OslcConstants;
import com.ibm.tivoli.oslc.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import psdi.iface.mos.ConversionUtil;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.MXSystemException;

public class JSONSystemResourceGenerator  {
	
	/**
	 * Supplies the lean-JSON flag, query parameters, headers and user info to every method;
	 * personUser(String) also writes its resource path.
	 */
	private OslcRequest request = null;
	private static final String HEADER_X_FORWARDED_FOR = "X-Forwarded-For";
	
	
	public JSONSystemResourceGenerator(OslcRequest request) {
		this.request = request;
	}
	
	/**
	 * Returns the serialized root document. The object's own URI is the base URL with its last
	 * character cut, but sub-resource links append names to the whole base, so a base ending in
	 * '/' yields base + 'sp', base + 'whoami' and so on. The apis, thisserver, systeminfo and
	 * tenantusage entries use unprefixed keys in both modes.
	 */
	public byte[] generateResource() throws MXException, RemoteException {
		String publicURI = OslcUtils.getOslcWebAppURL();
    	//this will trim off the trailing slash
		JSONObject jsonObject = createResource(publicURI.substring(0,publicURI.length() -1));
		
		// Namespace prefixes for OSLC, RDF and SPI are declared only in non-lean mode, the only
		// mode whose keys are prefixed.
		if (!request.isLeanJSON()) {
			JSONObject prefixesOjo = new JSONObject();
			jsonObject.put("prefixes", prefixesOjo);

			prefixesOjo.put(OslcConstants.OSLC_NS.getPrefix(), OslcConstants.OSLC_NS.getURI());
			prefixesOjo.put(OslcConstants.RDF_NS.getPrefix(), OslcConstants.RDF_NS.getURI());
			prefixesOjo.put(OslcConstants.SPI_NS.getPrefix(), OslcConstants.SPI_NS.getURI());
		}
		
		jsonObject.put(request.isLeanJSON() ? "currentDate" : "spi:currentDate", ConversionUtil.dateToString(MXServer.getMXServer().getDate()));
		jsonObject.put(request.isLeanJSON() ? "language" : "spi:language", MXServer.getMXServer().getBaseLang());
		jsonObject.put(request.isLeanJSON() ? "calendar" : "spi:calendar", MXServer.getMXServer().getBaseCalendar());
		jsonObject.put(request.isLeanJSON() ? "maxupg" : "spi:maxupg", MXServer.getMXServer().getMaxupgValue());
    	//add link to the api metadata
		String apiURI = publicURI + "apimeta";
		jsonObject.put("apis", apiURI);
		
		jsonObject.put(request.isLeanJSON() ? "isPermanentLicense" : "spi:isPermanentLicense", MXServer.getMXServer().isPermanentLicense());
		// evalDaysLeft is written only when the license is not permanent, so clients must treat it
		// as optional.
		if (!MXServer.getMXServer().isPermanentLicense()) {
			jsonObject.put(request.isLeanJSON() ? "evalDaysLeft" : "spi:evalDaysLeft", MXServer.getMXServer().getEvalDaysRemaining());
		}

    	//add link to service providers
		String spListURI = publicURI + "sp";
		jsonObject.put(request.isLeanJSON() ? "serviceProviders" : "spi:serviceProviders", createResourceRef(spListURI));

    	//add link to whoami
		jsonObject.put(request.isLeanJSON() ? "whoami" : "spi:whoami" , createResourceRef(publicURI + "whoami"));
    	
		// Adds nothing in lean mode.
		addRDFType(jsonObject, Constants.SPI_NS.getURI() + "System");

        //add link to the server members only if BOTC is not installed
    	if (!MXServer.isBotcInstalled()) {
    		// serverMembers and tenantusage never appear together: the first is written only
    		// without BOTC, the second only with it.
    		String membersURI = publicURI + "members";
    		jsonObject.put(request.isLeanJSON() ? "serverMembers" : "spi:serverMembers", createResourceRef(membersURI));
    	}
    	String thisServerURI = publicURI + "members/thisserver";
		jsonObject.put("thisserver", createResourceRef(thisServerURI));
		
		//add a link to the licensekeys
		String licenseURI = publicURI + "license";
		jsonObject.put(request.isLeanJSON() ? "licenseKeys" : "spi:licenseKeys", createResourceRef(licenseURI));

    	//add link to installed products
		String productsURI = publicURI + "products";
		jsonObject.put(request.isLeanJSON() ? "installedProducts" : "spi:installedProducts", createResourceRef(productsURI));

		//add link to system info
		String systemInfoURI = publicURI + "systeminfo";
		jsonObject.put("systeminfo", createResourceRef(systemInfoURI));
		
		String verURI = publicURI + "version";
		jsonObject.put(request.isLeanJSON() ? "version" : "spi:version", createResourceRef(verURI));

		if (MXServer.isBotcInstalled()) {
    		String tenantusageURI = publicURI + "tenantusage";
    		jsonObject.put("tenantusage", createResourceRef(tenantusageURI));
		}

		return convertJSONObjectToBytes(jsonObject);
	}
	
    /**
     * Returns null when BOTC is not installed; otherwise returns one object per tenant found in
     * maxusermt. Seat limits from tenantreg are loaded first into a map keyed by tenant id, so
     * each usage row can look up its maxallowed. A tenant with no tenantreg row gets a null
     * maxallowed. Any failure, SQL or otherwise, is rethrown as MXApplicationException system/sql.
     */
    public JSONArray tenantUsage(UserInfo userInfo) throws MXException, RemoteException
    {
        if (MXServer.isBotcInstalled())
        {
            JSONArray ja = new JSONArray();
            Connection conn = null;
            try
            {
                // The connection is freed in the outer finally only if this call returned one.
                conn = MXServer.getMXServer().getDBManager().getConnection(request.getUserInfo().getConnectionKey());
                Map<Long, Integer> treg = new HashMap<Long, Integer>();
                PreparedStatement tregPs = null;
                try
                {
                    tregPs = conn.prepareStatement("select tenantid,numberofseats from tenantreg");
                    ResultSet tregRs = tregPs.executeQuery();
                    while(tregRs.next())
                    {
                        treg.put(tregRs.getLong(1),tregRs.getInt(2));
                    }
                }
                finally
                {
                    if (tregPs != null)
                    {
                        tregPs.close();
                    }
                }
                PreparedStatement ps = null;
                try
                {
                    ps = conn.prepareStatement("select count(*),tenantid from maxusermt group by tenantid");
                    ResultSet rs = ps.executeQuery();
                    while(rs.next())
                    {
                        long tid = rs.getLong(2);
                        // Rows for tenant ids 0 and 2 are left out of the result.
                        if (tid != 0 && tid != 2)
                        {
                            JSONObject jo = new JSONObject();
                            ja.add(jo);
                            // Reported usage is the user count minus four, floored at one: 10
                            // users give 6, while 3 users give -1, which is reported as 1.
                            long usage = rs.getLong(1) - 4;
                            if (usage <= 0)
                            {
                                usage = 1;
                            }
                            jo.put("tenantid", tid);
                            jo.put("currentusage", usage);
                            jo.put("maxallowed", treg.get(tid));
                        }
                    }
                }
                finally
                {
                    if (ps != null)
                    {
                        ps.close();
                    }
                }
            }
            catch (Exception e)
            {
                throw new MXApplicationException("system","sql",e);
            }
            finally
            {
                if (conn != null)
                {
                    MXServer.getMXServer().getDBManager().freeConnection(request.getUserInfo().getConnectionKey());
                }
            }
            return ja;
        }
        return null;
    }
    
	/**
	 * When a responseos query parameter is present, the caller's person record is returned
	 * serialized through that object structure, and none of the fields below are added. Otherwise
	 * the user fields come from UserInfo.toJSON, followed by the client address, the BOTC flag
	 * and, with BOTC, npsinfo.
	 */
	public JSONObject whoami(UserInfo userInfo) throws MXException, RemoteException {

		String publicURI = OslcUtils.getOslcWebAppURL();

		String responseOs = request.getQueryParam("responseos");
		
		if (responseOs != null) {
			return personUser(responseOs);
		}
		JSONObject jsonObject = createResource(publicURI+"whoami");
		userInfo.toJSON(jsonObject,request.isLeanJSON());

		boolean loadBalancerUsed = false;
		// If stringToBoolean throws MXApplicationException, the flag stays false and no client
		// address is added.
		try {
			loadBalancerUsed = MXFormat.stringToBoolean(MXServer.getMXServer().getProperty("mxe.system.usingLoadBalancer"));
		}
		catch (MXApplicationException e) {
		}
		String clientAddr = request.getHeader(HEADER_X_FORWARDED_FOR);
		if (loadBalancerUsed && clientAddr != null) {
			// X-Forwarded-For may list several hops separated by commas; only the leftmost entry
			// is kept, so 'a, b, c' becomes 'a'.
			int index = clientAddr.indexOf(",");
			if (index > -1) {
				clientAddr = clientAddr.substring(0, index);
			}
			jsonObject.put(request.isLeanJSON() ? "clientAddress" : "spi:clientAddress", clientAddr);
		}
		
		jsonObject.put("botcinstall", MXServer.isBotcInstalled());
		if (MXServer.isBotcInstalled()) {
			// An SQL failure while reading NPS rows is only printed, and the response is returned
			// without npsinfo.
			try {
				jsonObject.put("npsinfo", addNPSInfo(userInfo));
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return jsonObject; 
	}
	
	/**
	 * Returns one object per maxusernps row for the user's name. app is always set; lastused and
	 * lastsurveyed are set only when the column is non-null, which wasNull reports right after
	 * each getDate. The connection is borrowed with the user's connection key and freed in
	 * finally, while SQLException propagates to the caller.
	 */
	public JSONArray addNPSInfo(UserInfo userInfo) throws RemoteException, SQLException {
		String userid = userInfo.getUserName();
		Connection conn = null;
		PreparedStatement ps = null;
		
		JSONArray ja = null;
		
		try {
			conn = MXServer.getMXServer().getDBManager().getConnection(userInfo.getConnectionKey()); 
			ps = conn.prepareStatement("select * from maxusernps where userid=?");
			ps.setString(1, userid);
			
			ResultSet rs = ps.executeQuery();
			ja = new JSONArray();
			while (rs.next()) {
				JSONObject jo = new JSONObject();
				ja.add(jo);
				jo.put("app", rs.getString("app"));
				
				java.sql.Date lastUsed = rs.getDate("lastused");
				if (rs.wasNull() == false) {
					jo.put("lastused", ConversionUtil.dateToString(lastUsed));
				}

				java.sql.Date lastSurv = rs.getDate("lastsurveyed");
				if (rs.wasNull() == false) {
					jo.put("lastsurveyed", ConversionUtil.dateToString(lastSurv));
				}
			}
		}
		
		finally {
			if (ps != null) {
				ps.close();
			}
			if (conn != null) {
				MXServer.getMXServer().getDBManager().freeConnection(userInfo.getConnectionKey());
			}
		}
			
		return ja;
	}

	/**
	 * Finds the caller's person record by personid and builds the resource path os/<lowercased
	 * name>/<encoded id>. It stores that path on the request before the serializer is created with
	 * that request.
	 */
	public JSONObject personUser(String osName) throws MXException, RemoteException {
		
		UserInfo user = request.getUserInfo();
		String personId = user.getPersonId();
		MboSetRemote mboSet = MXServer.getMXServer().getMboSet("person", user);
		mboSet.setQbe("personid", "=" + personId);
		
		MboRemote pmbo = mboSet.moveFirst();
		
		List<String> resPath = new ArrayList<String>();
		
		LocalURIGenerator lug = new LocalURIGenerator();
		resPath.add("os");
		resPath.add(osName.toLowerCase());
		resPath.add(lug.getEncodedMboID((Mbo) pmbo, OslcResourceCache.getInstance().getOslcResourceInfo(osName)));

		request.setResourcePath(resPath);
        
		OSOslcJsonSerializer osJson = new OSOslcJsonSerializer(osName, request, null);
    	return osJson.serializeResourceAsObject((Mbo) pmbo);
	}
	
	/**
	 * Byte form for the personuser resource: it holds only the URI and the UserInfo.toJSON fields,
	 * with no person-record lookup.
	 */
	public byte[] personUser(UserInfo userInfo) throws MXException, RemoteException {

		String publicURI = OslcUtils.getOslcWebAppURL();
		JSONObject jsonObject = createResource(publicURI+"personuser");
		userInfo.toJSON(jsonObject,request.isLeanJSON());
		return convertJSONObjectToBytes(jsonObject); 
	}
	
	/**
	 * Writes rdf:type as a one-element array holding {rdf:resource: uri}; in lean mode nothing is
	 * written.
	 */
	protected void addRDFType(JSONObject ojo, String uri) {
		if (request.isLeanJSON()) return;

		//create new jsonarray to add URI to RDFType array
		JSONArray jsonArray = new JSONArray();
		JSONObject rdfTypeArrayOjo = new JSONObject();
		//add URI to new object
		rdfTypeArrayOjo.put("rdf:resource", uri);
		//add the new object to the array
		jsonArray.add(rdfTypeArrayOjo);
		//add new array to original object
		ojo.put("rdf:type", jsonArray);
	}
	
    /**
     * Link to another resource: href in lean mode, rdf:resource otherwise.
     */
    private JSONObject createResourceRef(String resourceURI) {
    	JSONObject ojo = new JSONObject();
    	ojo.put(request.isLeanJSON() ? "href" : "rdf:resource", resourceURI);
    	return ojo;
    }

    /**
     * Object naming itself: href in lean mode, rdf:about otherwise, so lean output uses href for
     * both self URIs and links.
     */
    private JSONObject createResource(String resourceURI) {
    	JSONObject ojo = new JSONObject();
    	ojo.put(request.isLeanJSON() ? "href" : "rdf:about", resourceURI);
    	return ojo;
    }

    /**
     * Serializes into memory. Any serialization error becomes MXSystemException
     * iface/mbojsonerror, and a failure closing the stream is only logged.
     */
    protected byte[] convertJSONObjectToBytes(JSONObject ojo) throws MXException {
		ByteArrayOutputStream bo = null;
		try {
			bo = new ByteArrayOutputStream();
			ojo.serialize(bo);
        	return bo.toByteArray();
		} catch (Exception e) {
            throw new MXSystemException("iface", "mbojsonerror", e);
		} finally {
			if (bo != null) {
				try {
		            bo.close();
				}
				catch (IOException e) {
					OslcUtils.getLogger().warn(e.getMessage(), e);
				}
			}
		}
    }
}
