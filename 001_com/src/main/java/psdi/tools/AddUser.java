/*
 * Adds user accounts listed in an XML file by driving a remote non-persistent ADDUSER record set
 * under the admin login. endSetupInstance reads the -i option, parses the XML into xmlRoot and
 * opens the RMI session; process depends on both, so it must run afterwards. process walks every
 * USER child element and hands each one to addUser. addUser fills one new record from the
 * element's attributes and executes it. A failure on one user is reported and does not stop the
 * others.
 */
package psdi.tools;

import java.io.File;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import psdi.configure.CommonShell;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.RMISession;

/**
 * This tool adds the users described in an xml file through a remote session
 * opened with the admin login.
 *
 * Options <br>
 * -i must be in the format -ifilename where there is no space between -i and the value for filename<br>
 *
 * filename must point to an xml file.  If not specified, the filename AddUser.xml is assumed in the current directory.<br>
 * <br>
 * Refer to the javadocs for additional details.<br>
 */
public class AddUser extends CommonShell {

    /**
     * Taken from the -i option in endSetupInstance; when it is absent or empty, AddUser.xml in the
     * working directory is used.
     */
    String inFilename = null;
	/**
	 * Root of the parsed input document, set in endSetupInstance; process reads its USER children.
	 */
	Element xmlRoot = null;
    /**
     * Single set reused for every user: addUser resets it before adding each new record, so only
     * one record is pending per execute.
     */
    MboSetRemote addUserSet=null;
    /**
     * Labels read from the database in process and used only to build console messages.
     */
    String usernameTitle = null;
    String errorTag = null;
    String okTag = null;

	public AddUser() {}
	public AddUser(MXServer inmxs) {
		super(inmxs);
	}
	/**********************
	 * The main processing method
	 * @throws Exception
	 */
    public void process() throws Exception {
        // Stays false when the document has no USER elements, which triggers the error message
        // after the loop.
        boolean foundOne = false;
        String temp = null;
        addUserSet = session.getMboSet("ADDUSER");
        addUserSet.setApp("USER");

        List userList = xmlRoot.getChildren("USER");

        usernameTitle = util.selectString("select title from maxattribute where objectname = 'ADDUSER' and attributename = 'USERNAME'");
        errorTag = util.selectString("select value from maxmessages where msggroup = 'configdb' and msgkey = 'error'");
        okTag = util.selectString("select value from maxmessages where msggroup = 'messagebox' and msgkey = 'MSG_BTNOK'");

        // Each user is handled inside its own try, so one rejected user is reported and the loop
        // goes on to the next.
        for (Iterator i=userList.iterator(); i.hasNext();) {
            Element userElement = (Element) i.next();
            foundOne = true;
            try {
                addUser(userElement);
            }
            catch(Exception e) {
                temp = e.getMessage();
                // A message of the form group#key, with the '#' after position 0 and no ']', is
                // treated as a message-table lookup key; for example "grp#key" looks up group
                // "grp", key "key", and any text found is appended to the raw message.
                int idx = temp.indexOf("#");
                if (idx > 0 && temp.indexOf("]") < 0) {
                    temp = util.selectString("select value from maxmessages where msggroup = '" + temp.substring(0, idx) + "' and msgkey = '" + temp.substring(idx + 1) + "'");
                    if(temp != null && !temp.equals("")) {
                        temp = e.getMessage() + " : " + temp;
                    }
                    else {
                        temp = e.getMessage();
                    }
                }
                showMsg("     " + errorTag + " : " + temp);
            }
        }


        // With no USER elements, the session is disconnected and a "username ... " error built
        // from the lookups above is printed.
        if (!foundOne) {
            session.disconnect();
            temp = util.selectString("select value from maxmessages where msggroup = 'system' and msgkey = 'null'");
            showMsg(errorTag + " : " + usernameTitle + " " + temp);
        }
        session.disconnect();
	}

	/**
	 * Resets the shared set, adds one record, copies each XML attribute into the field of the same
	 * name, then executes the set. The cast requires the ADDUSER set to be a
	 * NonPersistentMboSetRemote; errors from setValue or execute go back to process.
	 */
	private void addUser(Element userElement) throws MXException, RemoteException {
        showMsg("------------");

        List attrs = userElement.getAttributes();

        Iterator i = attrs.iterator();
        Attribute attr = null;
        String attrName = null;

        addUserSet.reset();

        MboRemote auMbo = addUserSet.add();

        while(i.hasNext()) {
            attr = (Attribute) i.next();
            attrName = attr.getName();
            if (attrName.equalsIgnoreCase("username")) {
                showMsg("     " + usernameTitle + " = " + attr.getValue());
            }
            // Attribute names are used directly as field names, so an attribute the set does not
            // know makes setValue throw and the user is reported as failed.
            auMbo.setValue(attrName, attr.getValue());
            // The password is also copied into passwordcheck, so the input file needs only one
            // password attribute.
            if (attrName.equalsIgnoreCase("password")) {
                auMbo.setValue("passwordcheck", attr.getValue());
            }
        }
        ((NonPersistentMboSetRemote)addUserSet).execute();
        showMsg("     " + okTag);
	}

	/**
	 * The -i key is matched case-insensitively; an -i given with no value throws at once rather
	 * than falling back to the default file.
	 */
	public void endSetupInstance(String outdir, String configFilename, HashMap params) throws Exception {
        for (Iterator i = params.keySet().iterator(); i.hasNext();) {
            String paramName = (String) i.next();
            String paramValue = (String) params.get(paramName);
            if (paramName.equalsIgnoreCase("-i")) {
                if (paramValue.equals("")) {
                    throw new Exception("-i parameter was specified but no input filename was provided.");
                }
                inFilename = paramValue;
            }
        }

        if (inFilename == null || inFilename.equals("")) {
            inFilename = "AddUser.xml";
        }

        File xmlFile = new File(inFilename);

        Document xmlDoc = null;
        // Parses without validation, with external entities and external DTD loading turned off.
        SAXBuilder xmlBuilder = new SAXBuilder(false);
        // do not resolve external entities or load external DTDs
        xmlBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        xmlBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

        // Throws if the file is missing or is not well-formed XML, before any session is opened.
        xmlDoc = xmlBuilder.build(xmlFile);
        xmlRoot = xmlDoc.getRootElement();

        mxs = MXServer.getMXServer();
		// The session logs in with the admin login ID and password read through getProperty.
		String adminLoginID = getProperty("mxe.adminuserloginid");
		String adminPswd = getProperty("mxe.adminPasswd");

        session = new RMISession();
        session.setUserName(adminLoginID);
        session.setPassword(adminPswd);
        // Host string has the form hostname:port//servername, for example "host:1099//srv".
        session.setHost(hostname + ":" + port + "//" + servername);
        session.connect();

        showMsg(new MXApplicationException("admin",  "connected").getMessage() + " : " + adminLoginID);
	}

    /**********************
	 * Application starting point
	 * Parse the command line and run the process above
	 */
    public static void main(String[] argv) {

		HashMap<String, String> params = new HashMap<>();

        System.out.print(new Date() );
        System.out.println(" --- Starting ----");

        AddUser addUserTool = null;
        boolean errors = false;

        try {
            addUserTool = new AddUser();

			int i = 0;
			for (i=0; i < argv.length; i++) {
				// Each argument is split after its second character, so "-iusers.xml" gives key
				// "-i" and value "users.xml"; any argument starting with "-h", including "-help",
				// prints usage and exits.
				String paramName = argv[i].substring(0,2);
				String paramValue = argv[i].substring(2);

				if (paramValue == null || paramValue.length() <= 0) {
					paramValue = "";
				}

				if (paramName.equalsIgnoreCase("-h") || paramName.equalsIgnoreCase("-help")) {
					System.out.println("Usage : -d<output directory> -o<output filename> -l -e -h<help> -i<input filename> \n");
					System.out.println("Also see javadocs.");
					System.exit(0);
				}
				params.put(paramName, paramValue);
			}
			addUserTool.setup(params);
            addUserTool.process();
        }
        catch (Exception e) {
            // A system exception whose text contains "notboundexception" gets an extra hint before
            // the message itself is printed.
            if (e instanceof MXSystemException) {
                if (e.getMessage().indexOf("notboundexception") >= 0) {
                    addUserTool.showMsg("MXServer must be up to run AddUser");
                }
            }
            addUserTool.showMsg(e.getMessage());
            errors = true;
        }
        finally {
            try {
                addUserTool.endProcess(errors);
            }
            catch (Exception e) {}
        }

		// Exit status is 0 whether or not errors occurred.
		System.exit(0);
    }
}
