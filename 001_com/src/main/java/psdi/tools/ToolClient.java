/*
 * Runs one tool command on a remote server from the command line and prints the answer after a
 * pluggable handler formats it. main hands the arguments to execute, which reads the dash options
 * into fields, checks the required ones and strips them so only the command's own parameters
 * remain. It then calls performOperation, which POSTs a serialized request, retries once with
 * Basic authentication on a 401 and reads the reply through a filtered ObjectInputStream. Finally
 * processResponse formats that reply. The connection field is shared by every step: it must be
 * opened before any stream is used and is closed in a finally block, while the cookie table
 * outlives connections of the same instance.
 */
package psdi.tools;

import com.ibm.tivoli.maximo.report.birt.ant.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

import psdi.util.ToolClientHandler;

public class ToolClient {
	
    private String username = null;
    private String password = null;
    private String hostname = null;
    private String tenant = null;
    /**
     * Loaded by reflection in getToolClientHandler and also sent to the server by writeRequest;
     * this default applies when no -handlerclass option is given.
     */
    private String handlerClass = "psdi.util.DefaultToolClientHandler";
    
    /**
     * -1 means the port is not set, and checkRequiredArgs refuses to run while it is still -1.
     */
    private int port = -1;
    private boolean ssl = false;

    /**
     * getURLString appends this right after the port, so it has to begin with a slash.
     */
    private String contextName = "/mbo/toolclient";

    /**
     * Created lazily on first use and then reused, so a later setHandlerClass does not replace an
     * instance that already exists.
     */
    private ToolClientHandler tch = null;
    
    private String log = null;
    
    private String command;
    private String[] args;
    /**
     * Filled only when the server signals that a value follows; processResponse passes it,
     * possibly null, to the handler.
     */
    private Object returnObject;
    
    public String getHandlerClass()
    {
    	return handlerClass;
    }
    
    public void setHandlerClass(String h)
    {
    	handlerClass = h;
    }
    
    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
    
    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    public void setSsl(boolean ssl) {
        this.ssl = ssl;
    }

    public boolean getSsl() {
        return ssl;
    }
    
    public void setContextname(String contextName) {
        this.contextName = contextName;
    }

    public String getContextname() {
        return contextName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
    
    public void setTenant(String tenantCode) {
        tenant = tenantCode;
    }

    public String getTenant() {
        return tenant;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }
    
    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String[] getArgs() {
        return args;
    }

    public void setArgs(String[] arg) {
        this.args = arg;
    }

    /**
     * A non-null value makes openConnection return at once; closeConnection sets it back to null
     * so the next open builds a new connection.
     */
    HttpURLConnection connection = null;

    // The server answers with strings, numbers and arrays or collections of them.
    private static final ObjectInputFilter ANSWER_FILTER = ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;!*");

    protected String getURLString() {
        String urlString = "";
        if (ssl) {
            urlString = "https://" + hostname + ":" + port + contextName;
        }
        else {
            urlString = "http://" + hostname + ":" + port + contextName;
        }
        return urlString;
    }

    /**
     * Keyed by "Cookie" and holding the last Set-Cookie value received; it is kept across
     * connections so later requests from this instance carry the same session.
     */
    private Hashtable<String, String> cookies = new Hashtable<String, String>(1); 

    /**
     * Only sets up the connection object and its headers; the request goes out once writeRequest
     * writes the body and the response code is read.
     */
    protected void openConnection() throws IOException {
        if (connection != null)
            return;

        try {
        	
            String serverurl = getURLString();
            
            System.out.println("Invoking " + command + " through " + serverurl);
            
            URL url = new URL (serverurl);
            
            connection = (HttpURLConnection) url.openConnection();
            
            connection.setDoOutput(true);	//write to connection stream (POST req)

            connection.setRequestProperty("Content-Type",
                    "application/octet-stream");    //binary data

            connection.setRequestMethod("POST");
            
            // openInputStream clears the table before storing, so at most one entry exists and at
            // most one Cookie header is sent.
            Enumeration enm = cookies.keys();
            
            while ( enm.hasMoreElements() ) {
                String key = (String) enm.nextElement();
                String value = (String) cookies.get(key);
                connection.setRequestProperty("Cookie", value);
            }
            
        }
        catch (IOException ex) {
            throw ex;
        }

    }
    
    /**
     * Needs openConnection to have run first, because it uses the connection field directly.
     */
    protected OutputStream openOutputStream() throws IOException {
       
    	return connection.getOutputStream();
    	
    }
    
    /**
     * Reading the response code finishes the exchange. The cookie is stored before the status
     * check, so even an error reply updates it. Only 200 and 201 return a stream; any other code
     * raises an IOException.
     */
    protected InputStream openInputStream() throws IOException {
    	
    	int responseCode = connection.getResponseCode();
    	
    	if ( connection.getHeaderField("set-cookie") != null ) {
            String headervalue = (String) connection.getHeaderField("set-cookie");
            // Clearing first keeps only the newest cookie for the next connection.
            cookies.clear();
            cookies.put("Cookie", headervalue);
        }
    	
        if ( (responseCode == HttpURLConnection.HTTP_OK) ||
        		(responseCode == HttpURLConnection.HTTP_CREATED) ) {
        	
            InputStream inputStream = connection.getInputStream();
            
            return inputStream;	//object input stream
        }
        else {
        	throw new IOException("Faield to Open Input Stream");
        	
        } 
    }
    
    /**
     * On HttpURLConnection this sends the request if it has not gone out yet and blocks until the
     * server answers.
     */
    protected int getResponseCode() throws IOException{
    	
    	return connection.getResponseCode();
    }
    
    protected long getContentLength() {
        return connection.getContentLength();
    }
    
    protected String getHeaderField(String name) throws IOException {
    	
        return connection.getHeaderField(name);
    }
    
    protected void setRequestProperty(String name, String value) throws IOException {
    	
       connection.setRequestProperty(name, value);
    }
    
    protected boolean isHTTPUnauthorized(int responseCode) {
    	
        if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            return true;
        }
        else {
            return false;
        }
    }
    
    protected boolean isHTTPOK(int responseCode) {
    	
    	if (responseCode == HttpURLConnection.HTTP_OK) {
    		return true;
    	}
    	else {
    		return false;
    	}
    }
    
    /**
     * The ObjectOutputStream constructor writes the serialization header immediately, so it is
     * called once per request body.
     */
    protected ObjectOutputStream openObjectOutputStream() throws IOException {
    	
    	OutputStream os = openOutputStream();
    	
    	return new ObjectOutputStream(os);
    }
    
    protected ObjectInputStream openObjectInputStream() throws IOException {
    	
    	// openInputStream throws unless the code was 200 or 201, so a stream is only built for a
    	// successful reply.
    	InputStream os = openInputStream();
    	
    	ObjectInputStream ois = new ObjectInputStream(os);
    	// The filter admits only java.lang and java.util classes and rejects everything else; a
    	// rejected class makes readObject throw InvalidClassException, an IOException that
    	// performOperation wraps. The filter has to be set before the first read.
    	ois.setObjectInputFilter(ANSWER_FILTER);
    	return ois;
    }
    
    
    
    /**
     * Executes the command
     * @throws Exception
     */
    public void performOperation() throws Exception {
    	
        try {
        	
        	// The handler is checked first because writeRequest needs it to package the
        	// parameters.
        	ToolClientHandler tch = getToolClientHandler();
        	
        	if (tch == null) {
        		throw new Exception("ToolClientHandler " + getHandlerClass() + " cannot be instantiated.");
       		}
       	
        	openConnection();
            
            writeRequest();
            
            int responseCode = getResponseCode();
            
            // A 401 gets exactly one retry; handleHTTPBasicAuthentication either returns a 200
            // code or throws.
            if (isHTTPUnauthorized(responseCode)) {
                responseCode = handleHTTPBasicAuthentication();
            }
            
            //if everything is OK run command
            if (isHTTPOK(responseCode)) {
            	ObjectInputStream dis = openObjectInputStream();
            	
            	// Reply layout: an int status, where 0 is followed by a UTF error message.
            	// Otherwise an int flag follows, and 1 means one object comes after it. Example:
            	// 1, 1, "done" sets returnObject to "done"; 1, 0 leaves returnObject unchanged.
            	int status = dis.readInt();
            	
            	if (status == 0) {	
            		
            		String exceptionMessage = dis.readUTF();
            		
            		throw new Exception("Failed to perform: details:" + exceptionMessage);
            	}
            	
            	int returnVal = dis.readInt();
            	
            	if (returnVal ==1) {
            		returnObject = dis.readObject();
            	}
                	
            	
            }
            else {
                throw new Exception("Failed to run " + command + ": response code = " + responseCode);
            }
        }
        catch (ClassNotFoundException e) {
        	
            e.printStackTrace();
            
            throw new Exception("Failed to perform run " + command , e);
        }
        catch (IOException e) {
        	
            e.printStackTrace();
            
            throw new Exception("Failed to run " + command , e);
        }
        catch (Exception e) {
        	
            e.printStackTrace();
            
            throw e;
        }
        finally {
            try {
                // Runs on success and failure alike, so every call to performOperation ends with
                // no open connection.
                closeConnection();
            }
            catch (Exception e) {
                //if failed to close connection just continue
            }
        }
    }

    protected String processResponse() throws Exception {
    	
    	// Valid only after performOperation has run, because returnObject is set there.
    	return getToolClientHandler().processReturn(getCommand(), returnObject);
    	
    }
    
    protected void logMessage(String message) {
        System.out.println(message);
    }
    
    /**
     * Wire order: username, password, tenant (or "-1"), command and handler class, each as a UTF
     * string, then the parameter array as one object. The server must read the fields in this same
     * order. writeUTF throws NullPointerException on a null string, so the required fields must be
     * set first. Closing the stream completes the request body.
     */
    protected void writeRequest() throws IOException {
    	
        ObjectOutputStream dos = openObjectOutputStream();   
            
        dos.writeUTF(getUsername());
        dos.writeUTF(getPassword());
        
        if (getTenant() != null)
        	dos.writeUTF(getTenant());
        else
        	dos.writeUTF("-1");	//no tenant given, use -1
        
        dos.writeUTF(getCommand());
        dos.writeUTF(getHandlerClass());
       
        dos.writeObject(getparamObjects());
        
        dos.flush();
        dos.close();
    }
    
    /**
     * The class needs an accessible no-argument constructor. Any failure, including a failed cast,
     * returns null and leaves tch null, so the next call tries again.
     */
    protected ToolClientHandler getToolClientHandler() {
    	
    	if (tch == null) {
    		Class theClass = null;
    		try {
    			theClass = Class.forName(getHandlerClass());
    			tch = (ToolClientHandler) theClass.newInstance();
    			
    		} 
    		catch (Exception e) {
    			return null;
    		}
    	}
    	
    	return tch;
    }
    
    protected Object[] getparamObjects() {
    	
    	// The handler turns the raw string parameters into the objects sent to the server for this
    	// command.
    	return getToolClientHandler().packageParam(command, args);
    }
    
    protected void closeConnection() throws IOException {
        if (connection != null) {
            // disconnect releases the connection; clearing the field lets openConnection build a
            // new one.
            connection.disconnect();
        }
        connection = null;
    }

    /**
     * After a 401 the existing connection already holds its response and cannot carry a second
     * request, so a new one is needed.
     */
    private void reopenConnection() throws IOException {
        closeConnection();
        openConnection();
    }

    private int handleHTTPBasicAuthentication() throws IOException {
        // Only a challenge that starts with "Basic" is answered; a missing header or any other
        // scheme fails straight away.
        String authenticationHeader = getHeaderField("WWW-Authenticate");
        
       
        if (authenticationHeader != null &&
                authenticationHeader.startsWith("Basic")) {
            //close current connection
            //need to restart a new connection, can't reuse old connection
            //because it has already get a 401
            reopenConnection();

            // The credentials are joined as "user:password" and Base64-encoded for the
            // Authorization header. getBytes uses the platform default charset.
            String userNameAndPassword = username + ":" + password;
            String base64EncodedUserNameAndPassword =
                    Base64.encode(userNameAndPassword.getBytes());
            
            setRequestProperty("Authorization",
                    "Basic " + base64EncodedUserNameAndPassword);
            
            writeRequest();
            
            int responseCodeBasicAuth = getResponseCode();
            
            // Both branches throw, so the method returns only a 200 code, which performOperation
            // then treats as success.
            if (isHTTPUnauthorized(responseCodeBasicAuth)) {
                throw new IOException("Failed to authenticate user " + username);
            }
            else if (!isHTTPOK(responseCodeBasicAuth)) {
                throw new IOException("Failed to authenticate user " + username);
            }
            
            return responseCodeBasicAuth;
           
        }
        else {
            throw new IOException("Authentication failure.");
        }
    }
    
    /**
     * Main method
     * @param args
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {
        ToolClient toolClient = new ToolClient();
        
        //parse args to retrieve hostname, port, username, password, command name and other info
        toolClient.execute(args);
        
        // execute catches its own exceptions, so this line is reached after success and failure
        // alike.
        System.exit(0);	//complete execution after all operations have completed
    }
    
    protected void execute(String[] args){
    	
        try {
        	
        	// Each option matches by prefix in all lower or all upper case. Its value may be
        	// attached, as in "-port9080", or be the next argument, as in "-port 9080".
        	for (int i = 0; i < args.length; i++) {
                
            	if (args[i].startsWith("-username") || 
                	args[i].startsWith("-USERNAME")) {
                	
                	setUsername(getParam(args, i, "-username"));
                 
                	
                }
                else if (args[i].startsWith("-password")|| 
                		args[i].startsWith("-PASSWORD")) {
            
                    setPassword(getParam(args, i, "-password"));
                   
                	
                }
            	else if (args[i].startsWith("-hostname")|| 
                		args[i].startsWith("-HOSTNAME")) {
        
            		setHostname(getParam(args, i, "-hostname"));
                	
                	
                	
                }
            	else if (args[i].startsWith("-tenant")|| 
                		args[i].startsWith("-TENANT")) {
        
            		// getParam uses the option string only for its length, so "-TENANT" behaves
            		// the same as "-tenant".
            		setTenant(getParam(args, i, "-TENANT"));
                	
                	
                	
                }
            	else if (args[i].startsWith("-command")|| 
                		args[i].startsWith("-COMMAND")) {
            	
            		setCommand(getParam(args, i, "-command"));
                	
                }            
            	else if (args[i].startsWith("-port")|| 
                		args[i].startsWith("-PORT")) {
                	
                	// A non-numeric value throws NumberFormatException, which reaches the catch
                	// below and prints the options.
                	setPort(new Integer(getParam(args, i, "-port")).intValue());
                	
                }
            	else if (args[i].startsWith("-handlerclass")|| 
                		args[i].startsWith("-HANDLERCLASS")) {
                	
                	setHandlerClass(getParam(args, i, "-handlerclass"));
                	
                }
            	else if (args[i].startsWith("-ssl")|| 
                		args[i].startsWith("-SSL")) {
                	
                	// Boolean.valueOf returns true only for "true" in any case; every other value
                	// turns SSL off.
                	setSsl(Boolean.valueOf(getParam(args, i, "-ssl")).booleanValue());
                	
                }
            }

            
            // Runs after all options are read, so the order of options on the command line does
            // not matter.
            if (!checkRequiredArgs()) {
                printOptions();
                return;
            }
            
            // Exact option spellings that strip removes together with the argument after them.
            // Example: "-hostname h -port 9080 -command x a b" leaves {"a", "b"} as the command's
            // parameters.
            HashSet<String> hs = new HashSet<String>();
            
            hs.add("-hostname"); hs.add("-HOSTNAME"); hs.add("-PORT"); hs.add("-port");
            hs.add("-command"); 
            hs.add("-username"); hs.add("-password"); hs.add("-tenant"); hs.add("-handlerclass");
            hs.add("-COMMAND"); hs.add("-USERNAME"); hs.add("-PASSWORD"); hs.add("-HANDLERCLASS");
            hs.add("-TENANT");
            hs.add("-ssl"); hs.add("-SSL");
                        
            String[] params = strip(args, hs);
            setArgs(params);	
            
            // The handler formats the result only if performOperation returns without throwing.
            performOperation();
            
            System.out.println(processResponse());
            
			
        }
        catch (Exception e) {
        	
            e.printStackTrace();
            printOptions();
        }
    }

    
    /**
     * Validate the arguments provided
     * We will always need the following be valid arguments (command, hostname, port, username, password)
     */
    protected boolean checkRequiredArgs() throws Exception {
 
        // Tenant, handler class and ssl can be left out; the other five are required because
        // writeRequest and getURLString need them.
        if (getCommand() == null ||
            getHostname() == null || 
            getUsername() == null ||
            getPassword() == null ||
            getPort() == -1)
        {
        	System.out.println("Missing required arguments.");
            return false;
        }
        return true;
    }
    
    
    //removes lhs options and their parameters from the args array and returns a new array of only the command's parameters
    private static String[] strip(String[] args, HashSet<String> hs) {
    	
    	ArrayList<String> ret = new ArrayList<String>();
		
		// On an exact match, i is advanced once more so the option's value is skipped as well.
		for (int i = 0; i < args.length; i++){
			
			if ( hs.contains( args[i] )) {
				
				i++;
				//do not add to updated array
			}
			else {	//so commands options
				
				ret.add( args[i] );	//add the options and the arguments to the new array
			}
				
		}
		
		return ret.toArray( new String[ ret.size() ]);
    }
    
    
    /**
     * If the trimmed argument is longer than the option, the rest after the option's length is the
     * value, as in "-port9080" giving "9080". Otherwise the next argument is the value unless it
     * starts with "-", in which case an exception is thrown.
     */
    private static String getParam(String[] args, int index, String option) throws Exception {
    	if (args[index].trim().length() > option.length()) {
            return args[index].substring(option.length());
        }
        else if (!args[index + 1].startsWith("-")) {
            return args[index + 1];
        }
        else {	//param missing
            throw new Exception("Parameter error.");
        }
    }
   
    /**
     * display options
     */
    protected void printOptions() {
        // Printed when required options are missing or when any exception reaches execute.
        System.out.println("Tool client\n");
        System.out.println("For use with Java JDK 1.5 or higher");
        System.out.println("Copyright (c) Acme Ltd. 2006.  All rights reserved.\n");
        System.out.println();
        System.out.println("options                           |");
        System.out.println("----------------------------------+--------------------------------------------");
        System.out.println("-hostname <hostname>              |The mxserver host name, no default.");
        System.out.println("----------------------------------+--------------------------------------------");
        System.out.println("-port <port number >              |The mxserver port number, no default. ");
        System.out.println("----------------------------------+--------------------------------------------");
        System.out.println("-username <user name>             |The user login name, no default.");
        System.out.println("----------------------------------+--------------------------------------------");
        System.out.println("-password <password>              |The login password, no default.");
        System.out.println("----------------------------------+--------------------------------------------");
        System.out.println("-command <command>                |The name of the command");
        System.out.println("----------------------------------+--------------------------------------------");
        System.out.println("-handlerclass <class name>        |The handler class, default is               ");
        System.out.println("                                  |psdi.util.DefaultToolClientHandler          ");
        System.out.println("----------------------------------+--------------------------------------------");
        System.out.println("-ssl <true|false>                 |Use HTTPS to connect, default is false.");
        System.out.println("----------------------------------+--------------------------------------------");
        System.out.println("followed by other parameters specific to the command.");
        System.out.println("");
    }

}
