/*
 * Sends text to a text-to-speech REST service set up on the endpoint and returns the audio bytes
 * the service sends back. invoke reads "text" and "langcode" from the message metadata and stores
 * langcode in a field, which getVOICE then reads to pick the voice property. It builds a POST with
 * voice and accept query parameters, a Basic Authorization header from the USERNAME and PASSWORD
 * properties, and a JSON body holding the text. A non-200 status or any other failure becomes an
 * MXApplicationException. The static property list tells the endpoint which keys can be
 * configured.
 */
package com.ibm.tivoli.maximo.watson.texttospeech;

import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.watson.analytics.util.CloudEnv;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.soap.encoding.soapenc.Base64;

import psdi.iface.mic.MaxEndPointInfo;
import psdi.iface.router.BaseRouterHandler;
import psdi.iface.router.RouterPropsInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class TTSHandler extends BaseRouterHandler 
{
    /**
     * One list shared by every instance, filled once by the static block below and handed out as
     * is by getProperties.
     */
    private static List<RouterPropsInfo> props = new ArrayList(7) ;
     
    public static final String URL = "URL";
    /**
     * Set on each invoke call and read by getVOICE, so it must be assigned before getVOICE runs.
     */
    public String langcode = null;
    public static final String USERNAME = "USERNAME";
    public static final String PASSWORD = "PASSWORD";
    public static final String AUDIOFORMAT = "AUDIOFORMAT";
    public static final String VOICE_EN = "VOICE_EN";
    public static final String VOICE_DE = "VOICE_DE";
    public static final String VOICE_ES = "VOICE_ES";
    public static final String VOICE_FR = "VOICE_FR";
    public static final String VOICE_IT = "VOICE_IT";
    public static final String VOICE_JA = "VOICE_JA";
    public static final String VOICE_PT = "VOICE_PT";
    
    
    // Properties configurable on the endpoint
    static
    {
        props.add(new RouterPropsInfo(URL));
        props.add(new RouterPropsInfo(USERNAME));
        props.add(new RouterPropsInfo(PASSWORD));
        props.add(new RouterPropsInfo(AUDIOFORMAT));
        props.add(new RouterPropsInfo(VOICE_EN));
        props.add(new RouterPropsInfo(VOICE_DE));
        props.add(new RouterPropsInfo(VOICE_ES));
        props.add(new RouterPropsInfo(VOICE_FR));
        props.add(new RouterPropsInfo(VOICE_IT));
        props.add(new RouterPropsInfo(VOICE_JA));
        props.add(new RouterPropsInfo(VOICE_PT));
       
    }
    
	
	public TTSHandler(MaxEndPointInfo endPointInfo) {	
		super(endPointInfo);
	}
	
	public TTSHandler() {	
	}
    
    /**
     * Joins the two values with a colon and Base64-encodes the platform-default bytes, e.g. "a"
     * and "b" give "a:b" and then "Basic YTpi".
     */
    private static String getAuthHeader(String username, String password)
    {
    	String authString = username + ":" + password;
    	return "Basic " + new String(Base64.encode(authString.getBytes()));
    }


    /**
     * Invoked by the runtime to handle an outbound message
     */
    public byte[] invoke(Map metaData, byte[] data) throws MXException
    {	
    	data = super.invoke(metaData, data);
    	
    	String text = (String) metaData.get("text");
    	langcode = (String) metaData.get("langcode");
		
		//Build rest message
		HttpClient httpclient = CloudEnv.createHTTPSSLClient(CloudEnv.createHTTPClient());
	    // The parts are joined as plain strings, e.g. URL U, voice V and format F give
	    // "U?voice=V&accept=F".
	    HttpPost httppost = new HttpPost(getUrl() + "?voice=" + getVOICE() + "&accept=" + getAUDIOFORMAT());
	    httppost.addHeader("Authorization", getAuthHeader(getAPIUSERNAME(), getAPIPASSWORD()));
	    httppost.addHeader("Content-Type", "application/json");
	    
        @SuppressWarnings("unchecked")
		JSONObject jsonString = new JSONObject();
        // The body is a one-key JSON object, e.g. text Hello gives {"text":"Hello"}.
        jsonString.put("text", text);
		
		String bodyJson = jsonString.toString();

		HttpEntity respEntity = null;
		InputStream in = null;
		// This starting array is never returned: on success the full response replaces it, and on
		// failure the method throws.
		byte[] buffer = new byte[1024];
		
		//Add the body to the request
		StringEntity entity = new StringEntity(bodyJson, "UTF-8");
		httppost.setEntity(entity);

	    try {
	    	//EXECUTE
	    	HttpResponse resp = httpclient.execute(httppost);
        	// Any status other than 200, including other 2xx codes, is raised with the reason
        	// phrase and wrapped by the catch below.
        	if (resp.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK)
        		throw new Exception(resp.getStatusLine().getReasonPhrase());
        	respEntity = resp.getEntity();

	        //Read the content
	        
	        in = respEntity.getContent();
	           
	        // The read helper throws on read errors, so a partial body is not returned as audio.
	        buffer = writeInputStreamToOutputStream(in);
	    }
	    catch(Exception e) {  	e.printStackTrace();
			// Every failure, including the status check and the RuntimeException from the read
			// helper, reaches the caller as this exception with the cause attached.
			throw new MXApplicationException("BlankMsg", "configure", e); }
	    
	    return buffer;
    
    }
    
    public List<RouterPropsInfo> getProperties() {
        return props;
    }
    
    public String getUrl()
    { 
        return getPropertyValue(URL);
    }

	   public String getAPIUSERNAME()
	    { 
	        return getPropertyValue(USERNAME);
	    }
	   
	   public String getAUDIOFORMAT()
	    { 
	        return getPropertyValue(AUDIOFORMAT);
	    }
	   /**
	    * Compares langcode case-insensitively with seven codes in separate ifs, and at most one of
	    * them can match. A code matching none leaves null, which then appears in the query as the
	    * text "null".
	    */
	   public String getVOICE()
	    { 
		   String response = null;
		   if (langcode.equalsIgnoreCase("DE")){
			   response = getPropertyValue(VOICE_DE);
		   }
		   if (langcode.equalsIgnoreCase("ES")){
			   response = getPropertyValue(VOICE_ES);
		   }
		   if (langcode.equalsIgnoreCase("FR")){
			   response = getPropertyValue(VOICE_FR);
		   }		   
		   if (langcode.equalsIgnoreCase("IT")){
			   response = getPropertyValue(VOICE_IT);
		   }
		   if (langcode.equalsIgnoreCase("JA")){
			   response = getPropertyValue(VOICE_JA);
		   }
		   if (langcode.equalsIgnoreCase("PT")){
			   response = getPropertyValue(VOICE_PT);
		   }
		   if (langcode.equalsIgnoreCase("EN")){
			   response = getPropertyValue(VOICE_EN);
		   }
	        return response;
	    }
   
	   public String getAPIPASSWORD()
	    { 
	        return getPropertyValue(PASSWORD);
	    }

	   /**
	    * Always closes the stream. Errors while closing are only printed; errors while reading are
	    * printed and rethrown as a RuntimeException.
	    */
	   private static byte[] writeInputStreamToOutputStream(InputStream is)
		{
			// Reads up to 1024 bytes per call into a growing in-memory array, e.g. a 2500-byte
			// body arrives as 1024, 1024 and 452 bytes before read returns -1.
			byte[] buffer = new byte[1024];
			int bytes_read;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Exception readError = null;
			try
			{
				try {
					while ((bytes_read = is.read(buffer)) != -1)
						baos.write(buffer, 0, bytes_read);
				} catch (Exception e) {	e.printStackTrace(); readError = e;} 
				finally {
					is.close();
				}
			} 
			catch (Exception e) {e.printStackTrace();	}

			// Checked only after the stream is closed. An error on close alone does not stop the
			// bytes from being returned.
			if (readError != null)
				throw new RuntimeException(readError);
			return baos.toByteArray();
			}
   
}
