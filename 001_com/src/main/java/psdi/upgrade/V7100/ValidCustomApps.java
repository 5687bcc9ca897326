package psdi.upgrade.V7100;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import psdi.configure.CommonShell;
import psdi.configure.ConfigXMLFactory;
import psdi.configure.UpgConstants;
import psdi.configure.UpgTemplate;
import psdi.configure.Util;
import psdi.configure.Validate;

/**
 * CheckCustomApps
 *
 *
 */
public class ValidCustomApps extends UpgTemplate implements UpgConstants {

    private Util util = null;

    private Validate shell = null;

    public ValidCustomApps(CommonShell shell) throws Exception {
        super(shell);
        util = getUtil();
        this.shell = (Validate) shell;
    }

    /**
     * USed in conjunction with upgrade shell validate to open an xml document
     * given a specific file name.
     */
    public Element openXML(String directoryPath, String fileName)
            throws Exception {
        File xmlFile;

        xmlFile = new File(directoryPath, fileName);
        Element root = openXML(directoryPath, xmlFile);
        return root;
    }

    /**
     * USed in conjunction with upgrade shell validate to open an xml document
     * given a specific file name.
     */
    public Element openXML(String directoryPath, File file) throws Exception {
        SAXBuilder builder;
        Document document;

        builder = new SAXBuilder(false);
        builder.setFactory(new ConfigXMLFactory(directoryPath));
        document = builder.build(file);
        Element root = document.getRootElement();
        return root;
    }

    /**
     * Returns the directory of this class's package as a file path (without the "/" before a
     * drive letter); it is null when there is no resource or the path is one character or less.
     */
    private String getCalloutPath() throws Exception {
        try {
            String path = null;

            Class cl = getClass();
            URL u = cl.getResource(".");

            if (u != null) {
                String s = u.toURI().getPath();
                if (s != null && s.length() > 1) {
                    path = (s.indexOf(':') > 0) ? s.substring(1) : s;
                }
            }
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Reports apps in maxapps with no originalapp that are neither named in the AppNames files nor
     * prefixed PLUS. A missing AppNames.xml returns false right away; a missing UpgPoints.xml is
     * logged and the check goes on with the base list.
     */
    private boolean checkCustomApps() throws Exception {
        Statement s = null;
        ArrayList<String> errorList = new ArrayList();
        String calloutDir = getCalloutPath();
        // first read the callout file AppNames.xml
        String appFileName = "AppNames.xml";
        Element appRoot = null; // get the element
        try {
            appRoot = openXML(calloutDir, appFileName);
        } catch (FileNotFoundException e) {
            logError("Cannot validate applications");
            showMsg("File not found - " + calloutDir + appFileName);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        // read the file and populate an ArrayList
        ArrayList<String> appNames = new ArrayList();
        // Each APP element adds its name attribute; a missing attribute adds null.
        Iterator appIt = appRoot.getChildren("APP").iterator();
        while (appIt.hasNext()) {
            Element fileElement = (Element) appIt.next();
            String appname = fileElement.getAttributeValue("name");
            appNames.add(appname);
        }
        // get a list of industry solution xml files. must be read from UpgPoints.xml
        String upgPointsXmlFile = "UpgPoints.xml";
        Element upgpointroot = null; // get the upgrade points element
        try {
            upgpointroot = openXML(calloutDir, upgPointsXmlFile);
            Iterator upgIt = upgpointroot.getChildren("UPGPOINT").iterator();
            while (upgIt.hasNext()) {
                Element prElement = (Element) upgIt.next();
                String maxvar = prElement.getAttributeValue("maxvar");
                // Each upgrade point names an optional "<maxvar>_AppNames.xml" in the same
                // directory.
                appFileName = maxvar + "_AppNames.xml";
                appRoot = null;
                try {
                    appRoot = openXML(calloutDir, appFileName);
                } catch (FileNotFoundException e) {
                    // upg points file has extra entries - not a problem.
                    continue;
                }
                Iterator nestedIt = appRoot.getChildren("APP").iterator();
                while (nestedIt.hasNext()) {
                    Element fileElement = (Element) nestedIt.next();
                    String appname = fileElement.getAttributeValue("name");
                    if (!appNames.contains(appname)) {
                        appNames.add(appname);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            logError("Cannot validate industry solutions applications");
            showMsg("File not found - " + calloutDir + upgPointsXmlFile);
        }

        String sql = "Select app From maxapps Where originalapp Is Null";
        try {
            s = util.createStatement();
            ResultSet rs = s.executeQuery(sql);
            while (rs.next()) {
                String appname = rs.getString(1);
                // Apps whose names start with PLUS are never reported.
                if (!appNames.contains(appname) && !appname.startsWith("PLUS")) {
                    errorList.add(appname);
                }
            }
        } finally {
            if (s != null) {
                s.close();
            }
        }
        if (!errorList.isEmpty()) {
            shell.logError(shell.getDisplayMessage("BadCustomApp"), errorList);
        }
        return errorList.isEmpty();
    }

    /**
     * Returns true even when custom apps are reported, since the result of checkCustomApps is
     * ignored; only an exception fails the step.
     */
    public boolean process() throws Exception {
        showMsg("Checking custom applications");
        boolean canUpgrade = true; // assume pass
        try {
            checkCustomApps();
        } catch (Exception mxa) {
            showMsg(mxa.getMessage());
            mxa.printStackTrace();
            if (isLoggingSql()) {
                mxa.printStackTrace(getLogStream());
            }
            canUpgrade = false;
            throw mxa;
        }
        return canUpgrade;
    }

}
