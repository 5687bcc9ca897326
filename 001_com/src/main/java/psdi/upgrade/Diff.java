/*
 * Produces a text report of schema and system-data differences from an XML comparison document
 * whose elements each carry a status of OLDONLY, OLDANDNEW or NEWONLY. main turns two-character
 * command-line options into a parameter map, setup resolves the tool's root path, the document
 * subdirectory and a timestamped .log file plus a matching .lis file, and process then calls
 * validationChecks, which loads the document and walks tables, indexes and system data table keys
 * in that order. Each per-element validate method sorts names into list fields, and its section
 * method prints those lists under headings through showMsg. endProcess closes the .lis stream,
 * releases or closes the database connection and closes the output file.
 */
package psdi.upgrade;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import psdi.configure.ColumnElement;
import psdi.configure.CommonShell;
import psdi.configure.ConfigXMLFactory;
import psdi.configure.IndexElement;
import psdi.configure.TableElement;
import psdi.configure.UpgConstants;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;

/**
 * Runs as a standalone command-line tool through main or with an MXServer handed to the second
 * constructor; the server affects only where the log directory goes and how endProcess releases
 * the connection.
 */
public class Diff extends CommonShell implements UpgConstants {

    /**
     * Parsed comparison document and its root element; every section method reads root, so it must
     * be set by openXML, validationChecks or setRoot before any of them run.
     */
    Document doc = null;
    Element root = null;
    Document msgdoc = null;
    Element msgroot = null;
    boolean upgrade = false;
    /**
     * Set from the -s option; it names the directory level between the upgrade directory and the
     * language directory, and is passed to ConfigXMLFactory when the document is parsed.
     */
    String calloutSubdir = null;
    /**
     * Last path segment of the metadata directory built in validationChecks.
     */
    String langSubdir = "en";  //Only English is used.

    protected String inFileNameDefault = "MetaDoc.xml";

    protected File inputFile = null;
    /**
     * Document file name from the -n option; validationChecks falls back to "metadoc.xml" when it
     * is null or empty.
     */
    protected String xmlfile = null;
    
    protected File msgFile = null;
    protected File inputMetaFile = null;
    
    /**
     * Directory the tool's class files were loaded from, filled in by setup through getRootPath;
     * it stays empty if process runs without setup.
     */
    private String rootPath = "";

    public Diff() { }

    public Diff(MXServer mxs) { super(mxs); }

    /**
     * Writes a banner with the current time and then runs the whole comparison; setup must have
     * run first so that rootPath, calloutSubdir and the output streams are ready.
     */
    public void process() throws Exception {
        Date now = new Date();
        showMsg("--- Difference Report Starting ----");
        showMsg("---");
        showMsg("--- Created On: " + now.toString());
        showMsg("---");

        validationChecks();
    }
    
    /**
     * Prints the formatted "valerror" message for msg and then the object text on its own
     * tab-indented line.
     */
    public void logError(String msg, String obj){
        showMsg(getDisplayMessage("valerror", new String [] { msg }));
        showMsg("\t" + obj);
    }

  /**
   * Every report line passes through here, so the logger or console, the output file and the .lis
   * file all receive the same text.
   */
  @Override
  public void showMsg(String str) {
    // A null message is not reported; instead a stack trace shows which caller passed it, and
    // nothing reaches the output files.
    if (str == null)
    {
        System.out.println("null passed to showMsg " + new Date());
        new Exception().printStackTrace();
        return;
    }
    // Turns the XML character entity for tab back into a real tab, so tab-aligned text read from
    // the document lines up in the report.
    str = str.replaceAll("&#9;","\t");
    str += " ";
    // Output goes to the logger only when it accepts info messages; otherwise it goes to standard
    // output. The out and listStream copies are written either way.
    if (myLogger != null && myLogger.isInfoEnabled())
      myLogger.info(str);
    else System.out.println(str);
    if (out != null)
        out.println(str);
    if ( listStream!=null )   
        listStream.println(str);
    }
  
  /**
   * Prints only the list entries, each tab-indented and each assumed to be a String; msg is never
   * printed, which is why the section methods pass "" and print their heading separately.
   */
  public void logError(String msg, AbstractList list){
    for (int i=0; i< list.size(); i++) {
        showMsg("\t" + (String) list.get(i));
    }
}

    /**
     * The first array entry goes through the "valerror" message format; the rest are printed
     * unchanged on following lines.
     */
    public void logError(String[] msg) {
        logError(msg[0]);
        for (int i = 1; i < msg.length; i++)
            showMsg(msg[i]);
    }

    /**
     * Prints only the current time; str does not appear in the output.
     */
    public void showTime(String str) {
        Date now = new Date();
        showMsg(now.toString());
    }
    
    /**
     * Prefixes the text with the current time and sends it to logSql instead of showMsg.
     */
    public void logTime(String str) {
        Date now = new Date();
        logSql(now + " " + str); 
    }

    public void showMsg(AbstractList list) {
        for (int i = 0; i < list.size(); i++)
            showMsg((String) list.get(i));
    }

    
      /**
   * formats message using MessageFormat class
   * @param message - message to be formatted
   * @param params - parameters for above message
   * @return formatted message
   */
  public String getMessage(String message, Object[] params)
  {
  // If the pattern is malformed or formatting fails, the stack trace is printed and the empty
  // string is returned instead of throwing.
  String msg = "";

    try {
        MessageFormat rawMsg = new MessageFormat(message);
        msg = rawMsg.format(params);
    } catch (Throwable t) {
        t.printStackTrace();
    }

        return msg;
    }

    /**
     * Parses inputFile without DTD validation, using ConfigXMLFactory so the built elements are
     * the typed TableElement, IndexElement and ColumnElement classes the section methods cast to;
     * it sets both doc and root.
     */
    public void openXML() throws Exception {
        SAXBuilder builder = new SAXBuilder(false);
        builder.setFactory(new ConfigXMLFactory(calloutSubdir));
        doc = builder.build(inputFile);
        root = doc.getRootElement();
    }

    /**
     * Releases the parsed tree; any section method called afterwards fails on the null root.
     */
    public void closeXML() throws Exception {
        root = null;
        doc = null;
    }
  
  /** 
    * Method for validating the table element
    * 
    * @param table
    * @throws Exception
    */
    public void validateTable(TableElement table) throws Exception {
        // The status attribute must be present: a missing one gives null and the equals calls
        // throw a NullPointerException.
        String tbname = table.getAttributeValue("tbname");  
        String tableStatus = table.getAttributeValue("status");
        
        // A table absent from the new side is recorded by name only; its columns are not examined.
        if (tableStatus.equals("OLDONLY")) {
            droppedTables.add(tbname);
        }
        if (tableStatus.equals("OLDANDNEW")) {
         // Only tables on both sides have their columns compared, which fills the dropped, added
         // and modified-attribute lists.
         validateColumns(table);
        }
        if (tableStatus.equals("NEWONLY")) {
            newTables.add(tbname);
        }
    }
    
    /** 
    * Method for validating a KEY element of a system data table
    * 
    * @param element
    * @throws Exception
    */
    public void validateElement(Element element, String elementName, String tableName) throws Exception {
        // elementName names the attribute that holds the key's display name, and tableName is the
        // enclosing system data table name, used to skip its generated ID column.
        String name = element.getAttributeValue(elementName);
        String status = element.getAttributeValue("status");
        String changedAttributeName = "";
        // The status checks are independent ifs, but a status can match only one of them, so each
        // key lands in at most one branch.
        if (status.equals("OLDONLY")) {
            droppedElements.add(name);
        }
        if (status.equals("OLDANDNEW")) {
            List list1 = element.getChildren("ATTRIBUTE");
            Iterator j = list1.iterator();
            // Each changed ATTRIBUTE child counts separately, so a key with two reportable changes
            // is added to changedElements twice.
            while (j.hasNext()) {
                changedAttributeName = ((Element) j.next()).getAttributeValue("name");
                // Change and creation dates, the row ID and the reload time are ignored because
                // they differ between databases without a real content change; for a table named
                // MYTABLE the ignored ID attribute is MYTABLEID, matched in any case.
                if((!changedAttributeName.equalsIgnoreCase("changedate")) && 
                   (!changedAttributeName.equalsIgnoreCase("createdate")) && 
                   (!changedAttributeName.equalsIgnoreCase(tableName + "ID")) && 
                   (!changedAttributeName.equalsIgnoreCase("RELOADREQTIME"))){
                    changedElements.add(name);}
            }
        }
        if (status.equals("NEWONLY")) {
            newElements.add(name);
        }
    }
    
    /**
     * Sorts one ALN domain key by its status into the dropped, changed or new domain lists, using
     * its DOMAINID attribute as the reported name.
     */
    public void validateALNDomain(Element alndomain) throws Exception {
        String domainname = alndomain.getAttributeValue("DOMAINID");  
        String domainStatus = alndomain.getAttributeValue("status");
        if (domainStatus.equals("OLDONLY")) {
            droppedALNDomains.add(domainname);
        }
        if (domainStatus.equals("OLDANDNEW")) {
            changedALNDomains.add(domainname);
        }
        if (domainStatus.equals("NEWONLY")) {
            newALNDomains.add(domainname);
        }
    }
  

    /**
     * Sorts one index into the dropped, changed or new index lists by status, reporting it by its
     * ixname attribute.
     */
    public void validateIndex(IndexElement index) throws Exception {
        String indxname = index.getAttributeValue("ixname");  
        String indxStatus = index.getAttributeValue("status");
        if (indxStatus.equals("OLDONLY")) {
            droppedIndexes.add(indxname);
        }
        if (indxStatus.equals("OLDANDNEW")) {
            changedIndexes.add(indxname);
        }
        if (indxStatus.equals("NEWONLY")) {
            newIndexes.add(indxname);
        }
    }

    /**
     * Result lists filled while walking the document and printed by the section methods. Apart
     * from the three element lists, which validateElements clears, nothing empties them, so each
     * Diff instance is meant for a single run.
     */
    ArrayList modifiedMustbeAttributes = new ArrayList();
    ArrayList modifiedRequiredAttributes = new ArrayList();
    ArrayList modifiedLengthAttributes = new ArrayList();
    ArrayList modifiedScaleAttributes = new ArrayList();
    ArrayList modifiedMaxtypeAttributes = new ArrayList();
    ArrayList droppedTables = new ArrayList();
    ArrayList droppedColumns = new ArrayList();
    ArrayList addedColumns = new ArrayList();
    ArrayList newTables = new ArrayList();
    ArrayList droppedIndexes = new ArrayList();
    ArrayList changedIndexes = new ArrayList();
    ArrayList newIndexes = new ArrayList();
    ArrayList droppedALNDomains = new ArrayList();
    ArrayList changedALNDomains = new ArrayList();
    ArrayList newALNDomains = new ArrayList();
    /**
     * Shared by every system data table pass; validateElements clears these before each table so
     * that each section lists only its own keys.
     */
    ArrayList droppedElements = new ArrayList();
    ArrayList changedElements = new ArrayList();
    ArrayList newElements = new ArrayList();


    /**
     * Compares one table's columns, writing "table.column" names for dropped columns, formatted
     * old/new lines for changed attributes, and a summary line for new columns that are both
     * persistent and required.
     */
    public void validateColumns(TableElement table) throws Exception {
        String tableName = table.getAttributeValue("tbname");
        List columns = new ArrayList();
        // A table without a COLUMNS child yields an empty list, so it contributes nothing instead
        // of failing.
        if (table.getChild("COLUMNS") != null)
        {
            columns = table.getColumns();
        }
        Iterator c = columns.iterator();
        while (c.hasNext()) {
            ColumnElement column = (ColumnElement) c.next();
            String columnName = column.getAttributeValue("name");
            //look for dropped columns
            if (column.getStatus().equals("OLDONLY")) {   //if attribute/column no longer exists (dropped)
                droppedColumns.add(tableName + "." + columnName);
            } else //check for modified column
            if (column.getStatus().equals("OLDANDNEW")) { //if attribute/column exists in both old and new
                List columnattr = column.getColumnAttributes();
                Iterator i = columnattr.iterator();
                while (i.hasNext()) { //for each of list of columns and attributes
                    Element columnAttribute = (Element) i.next(); //columnAttribute = Attribute Element
                    //for formatting purposes
                    //table tab = how many tabs required dependant on string length
                    String tableTab = "\t"; 
                    String columnTab = "\t";
                    // Pads the table name to a common column: names of 17 to 24 characters get one
                    // tab, 9 to 16 get two and shorter ones three; for example, a 12-character
                    // name gets two tabs. Names of 25 or more keep the single default tab.
                    if (tableName.length()<25 && tableName.length()>= 17) 
                    {
                         tableTab = "\t";   
                    }
                    else if (tableName.length()<25 && tableName.length()>= 9) 
                    {
                         tableTab = "\t\t";   
                    }
                    else if (tableName.length()< 9 ) 
                    {
                         tableTab = "\t\t\t";   
                    }
   
                    //column tab formatting
                    //if else determines whether 2, 3 or 4 tabs are required: to improve readability of output
                    if (columnName.length()<21 && columnName.length()>= 13) 
                    {
                         columnTab = "\t\t";   
                    }
                    else if (columnName.length()< 13 && columnName.length()>= 5) 
                    {
                         columnTab = "\t\t\t";   
                    }
                    else if (columnName.length()< 5) 
                    {
                         columnTab = "\t\t\t\t";   
                    }
                    //if in columnattr list we find the 'MUSTBE' Attribute. Check the old and new value
                    if (columnAttribute.getAttributeValue("name").equals("MUSTBE")) {
                        modifiedMustbeAttributes.add("Table: " + tableName + tableTab + "Attribute: " + columnName + columnTab 
                          + "OLD VALUE:" + columnAttribute.getAttributeValue("old") 
                          + "    \tNEW VALUE: " + columnAttribute.getAttributeValue("new"));
                    } else if (columnAttribute.getAttributeValue("name").equals("REQUIRED")) {
                        modifiedRequiredAttributes.add("Table: " + tableName + tableTab + "Attribute: " + columnName + columnTab 
                          + "OLD VALUE:" + columnAttribute.getAttributeValue("old") 
                          + "    \tNEW VALUE: " + columnAttribute.getAttributeValue("new"));
                    } else if (columnAttribute.getAttributeValue("name").equals("LENGTH")) {
                        modifiedLengthAttributes.add("Table: " + tableName + tableTab + "Attribute: " + columnName + columnTab 
                          + "OLD LENGTH:" + columnAttribute.getAttributeValue("old") 
                          + "    \tNEW LENGTH: " + columnAttribute.getAttributeValue("new"));
                    } else if (columnAttribute.getAttributeValue("name").equals("SCALE")) {
                        modifiedScaleAttributes.add("Table: " + tableName + tableTab + "Attribute: " + columnName + columnTab 
                          + "OLD SCALE: " + columnAttribute.getAttributeValue("old") 
                          + "    \tNEW SCALE: " + columnAttribute.getAttributeValue("new"));
                    } else if (columnAttribute.getAttributeValue("name").equals("MAXTYPE")) {
                        modifiedMaxtypeAttributes.add("Table: " + tableName + tableTab + "Attribute: " + columnName + columnTab 
                          + "OLD MAXTYPE:" + columnAttribute.getAttributeValue("old") 
                          + "   \tNEW MAXTYPE: " + columnAttribute.getAttributeValue("new"));
                    } else if (columnAttribute.getAttributeValue("name").equals("TITLE")) {
                        modifiedMaxtypeAttributes.add("Table: " + tableName + tableTab + "Attribute: " + columnName + columnTab 
                          + "OLD TITLE:" + columnAttribute.getAttributeValue("old") 
                          + "   \tNEW TITLE: " + columnAttribute.getAttributeValue("new"));
                    } else if (columnAttribute.getAttributeValue("name").equals("REMARKS")) {
                        modifiedMaxtypeAttributes.add("Table: " + tableName + tableTab + "Attribute: " + columnName + columnTab 
                          + "OLD REMARKS:" + columnAttribute.getAttributeValue("old") 
                          + "   \tNEW REMARKS: " + columnAttribute.getAttributeValue("new"));
                    }



            }

        } else if (column.getStatus().equals("NEWONLY")) { //if attribute/column is new in new metadoc
            //check for REQUIRED = 1 && PERSISTENT = 1
            
            List columnattr = column.getColumnAttributes();
            // A new column is reported only if its PERSISTENT and its REQUIRED attribute each have
            // a new value of exactly "1"; other new columns are left out of the report.
            boolean persistent = false;
            boolean required = false;
            Iterator i = columnattr.iterator();

            while (i.hasNext()) { //for each of list of columns and attributes
                Element columnAttribute = (Element) i.next(); //columnAttribute = Attribute Element

                //we are looking for PERSISTENT = 1, so look for PERSISTENT Attribute first
                if (columnAttribute.getAttributeValue("name").equals("PERSISTENT")) {
                    // An attribute named PERSISTENT but with no new value would throw here, since
                    // equals is called on the attribute value.
                    if (columnAttribute.getAttributeValue("new").equals("1")) {
                        persistent = true;
                    }
                }
            }
            if (persistent) { //if is Persistent
                // A fresh iterator is needed because the first pass used up the previous one.
                i = columnattr.iterator();
                while (i.hasNext()) { //for each of list of columns and attributes
                    Element columnAttribute = (Element) i.next(); //columnAttribute = Attribute Element
                    //we are looking for Required = 1, so look for REQUIRED Attribute
                    if (columnAttribute.getAttributeValue("name").equals("REQUIRED")) {
                        if (columnAttribute.getAttributeValue("new").equals("1")) {
                                required = true;
                        }
                    }
                }
            }
            if (persistent) // if persistent then check if required
            {
              if (required) //if REQUIRED (in new metadoc)
              {
                  // Values stay empty when the new column lacks that attribute, so the report line
                  // still shows every label.
                  String mustbeString = "";
                  String requiredString = "";
                  String lengthString = "";
                  String scaleString = "";
                  String maxtypeString = "";
                  String titleString = "";
                  String remarksString = "";
                  //for formatting purposes
                  //table tab = how many tabs required dependant on string length
                  String tableTab = "\t";
                  String columnTab = "\t";
                  i = columnattr.iterator();
                  while (i.hasNext()) { //for each of list of columns and attributes
                      Element columnAttribute = (Element) i.next(); //columnAttribute = Attribute Element

                        
                        // Here the padding depends on the combined "table.column" width, the +1
                        // being the dot: for example, a 5-character table and a 6-character column
                        // give 12, which is under 16 and gets four tabs, while 31 or more get one.
                        if ((tableName.length() + columnName.length() + 1) >= 31)
                        {
                              tableTab = "\t";    
                        }
                        else if ((tableName.length() + columnName.length() + 1) >= 24)
                        {
                              tableTab = "\t\t";    
                        }
                        else if (((tableName.length() + columnName.length() + 1) < 24) && ((tableName.length() + columnName.length() + 1) >= 16))
                        {
                              tableTab = "\t\t\t";    
                        }
                        else if ((tableName.length() + columnName.length() + 1) < 16)
                        {
                              tableTab = "\t\t\t\t";    
                        }
                        //column tab formatting
                        //if else determines whether 2, 3 or 4 tabs are required: to improve readability of output
                        if (columnName.length()<21 && columnName.length()>= 13) 
                        {
                             columnTab = "\t\t";   
                        }
                        else if (columnName.length()< 13 && columnName.length()>= 5) 
                        {
                             columnTab = "\t\t\t";   
                        }
                        else if (columnName.length()< 5) 
                        {
                             columnTab = "\t\t\t\t";   
                        }
                        if (columnAttribute.getAttributeValue("name").equals("MUSTBE")) {
                            mustbeString = columnAttribute.getAttributeValue("new");
                        } else if (columnAttribute.getAttributeValue("name").equals("REQUIRED")) {
                            requiredString = columnAttribute.getAttributeValue("new");
                        } else if (columnAttribute.getAttributeValue("name").equals("LENGTH")) {
                            lengthString = columnAttribute.getAttributeValue("new");
                        } else if (columnAttribute.getAttributeValue("name").equals("SCALE")) {
                            scaleString = columnAttribute.getAttributeValue("new");
                        } else if (columnAttribute.getAttributeValue("name").equals("MAXTYPE")) {
                            maxtypeString = columnAttribute.getAttributeValue("new");
                        } else if (columnAttribute.getAttributeValue("name").equals("TITLE")) {
                            titleString = columnAttribute.getAttributeValue("new");
                        } else if (columnAttribute.getAttributeValue("name").equals("REMARKS")) {
                            remarksString = columnAttribute.getAttributeValue("new");
                        }

                      }  //while

                // One tab-separated line per new required column, in a fixed order from MUSTBE to
                // REMARKS.
                addedColumns.add(tableName + "." + columnName + tableTab                             
                             + "MUSTBE VALUE: "  + mustbeString + "\t\t\t"
                             + "REQUIRED VALUE: " + requiredString + "\t\t"
                             + "LENGTH VALUE:  " + lengthString + "\t\t"
                             + "SCALE VALUE: " + scaleString + "\t\t\t"
                             + "MAXTYPE VALUE: " + maxtypeString + "\t\t\t"
                             + "TITLE VALUE: " + titleString + "\t\t\t"
                             + "REMARKS VALUE: " + remarksString + "");
              }  //if required
                
            } //if persistent  
          } //else if newonly
        } //while (c.hasNext())
    } 

    /**
     * Sorts every TABLE child of the root and prints the non-empty table and column sections; an
     * empty list prints neither its heading nor any lines.
     */
    public void validateMetaData() throws Exception {
        List list = root.getChildren("TABLE");
        Iterator i = list.iterator();
        while (i.hasNext()) {
            validateTable((TableElement) i.next());
        }
        if (!droppedTables.isEmpty()){
          showMsg("The following tables do not exist in updated database: ");
          logError("", droppedTables);
        }
        if (!droppedColumns.isEmpty()){
          showMsg("\r\nThe following columns do not exist in updated database: ");
          logError("", droppedColumns);
        }
        if (!addedColumns.isEmpty()){
          showMsg("\r\nThe following columns do not exist in etalon database: ");
          logError("", addedColumns);
        }
        if (!newTables.isEmpty()){
          showMsg("The following tables do not exist in etalon database: ");
          logError("", newTables);
        }

        if (modifiedMustbeAttributes.size() > 0){
          showMsg("\r\nThe following MUSTBE attributes have changed: ");
          logError("", modifiedMustbeAttributes);
        } 
        if (modifiedRequiredAttributes.size() > 0){
          showMsg("\r\nThe following REQUIRED attributes have changed: ");
          logError("", modifiedRequiredAttributes);
        } 
        if (modifiedLengthAttributes.size() > 0){
          showMsg("\r\nThe following LENGTH attributes have changed: ");
          logError("", modifiedLengthAttributes);
        } 
        if (modifiedScaleAttributes.size() > 0){
          showMsg("\r\nThe following SCALE attributes have changed: ");
          logError("", modifiedScaleAttributes);
        } 
        if (modifiedMaxtypeAttributes.size() > 0){
          showMsg("\r\nThe following MAXTYPE attributes have changed: ");
          logError("", modifiedMaxtypeAttributes);
        } 

    }
    
    /**
     * Sorts every INDEX child of the root, then prints the dropped, changed and new index sections
     * in that order.
     */
    public void validateIndexes() throws Exception {
        List list = root.getChildren("INDEX");
        Iterator i = list.iterator();
        while (i.hasNext()) {
            validateIndex((IndexElement) i.next());
        }
        if (!droppedIndexes.isEmpty()){
          showMsg("The following indexes do not exist in updated database: ");
          logError("", droppedIndexes);
        }
        if (!changedIndexes.isEmpty()){
          showMsg("The following indexes are different in etalon and updated databases: ");
          logError("", changedIndexes);
        }
        if (!newIndexes.isEmpty()){
          showMsg("The following indexes do not exist in etalon database: ");
          logError("", newIndexes);
        }

    }
    
    /**
     * elementName is both the child element to read under the root and the name shown in the
     * headings; childElementName is the KEY attribute that holds the name to report.
     */
    public void validateElements(String elementName, String childElementName) throws Exception {
        droppedElements.clear();
        changedElements.clear();
        newElements.clear();
        List list = root.getChildren(elementName);
        Iterator i = list.iterator();
        
        while (i.hasNext()) {    
            // Each matching element groups its rows as KEY children, and each KEY carries its own
            // status.
            List list1 = ((Element) i.next()).getChildren("KEY");
            Iterator j = list1.iterator();
            while (j.hasNext()) {
                validateElement((Element)j.next(), childElementName, elementName);
            }  
        }   
        if (!droppedElements.isEmpty()){
          showMsg("The following " + elementName + " do not exist in updated database: ");
          logError("", droppedElements);
        }
        if (!changedElements.isEmpty()){
          showMsg("The following " + elementName + "  are different in etalon and updated databases: ");
          logError("", changedElements);
        }
        if (!newElements.isEmpty()){
          showMsg("The following " + elementName + "  do not exist in etalon database: ");
          logError("", newElements);
        }
    }

    /**
     * Reads the KEY children of every ALNDOMAIN element and prints the three domain sections.
     * Unlike validateElements it does not clear its lists first, so a second call reports the
     * earlier keys again.
     */
    public void validateALNDomains() throws Exception {
        List list = root.getChildren("ALNDOMAIN");
        Iterator i = list.iterator();

        while (i.hasNext()) {    
          List list1 = ((Element) i.next()).getChildren("KEY");
          Iterator j = list1.iterator();
          while (j.hasNext()) {
              validateALNDomain((Element)j.next()); 
          }  
        }   
        if (!droppedALNDomains.isEmpty()){
          showMsg("The following ALN Domains do not exist in updated database: ");
          logError("", droppedALNDomains);
        }
        if (!changedALNDomains.isEmpty()){
          showMsg("The following ALN Domains are different in etalon and updated databases: ");
          logError("", changedALNDomains);
        }
        if (!newALNDomains.isEmpty()){
          showMsg("The following ALN Domains do not exist in etalon database: ");
          logError("", newALNDomains);
        }
    }
    
    public void validationChecks() throws Exception
    {
      // Builds <rootPath>/tools/maximo/classes/psdi/upgrade as the base; the document is read from
      // <base>/<calloutSubdir>/en/<xmlfile>. Without -s, calloutSubdir is null and string
      // concatenation puts the text "null" into the path.
      String calloutDir = rootPath + File.separator +
      "tools" + File.separator +
      "maximo" + File.separator +
      "classes" + File.separator +
      "psdi" + File.separator  +
      "upgrade";
        SAXBuilder builder = new SAXBuilder(false);
        builder.setFactory(new ConfigXMLFactory(calloutDir));
        String metaDir = calloutDir + File.separator + calloutSubdir + File.separator + langSubdir;

        if (xmlfile == null || xmlfile.equals("" ))
        {
            xmlfile = "metadoc.xml";
        }
        inputFile = new File(metaDir, xmlfile);
        // This overload sets root but not doc, and the returned root is what every section below
        // reads.
        root = openXML(calloutSubdir, inputFile);
        // The two version labels are read from root attributes and appear only in the report
        // heading; if they are missing, "null" is printed.
        String oldMaxUpg = root.getAttributeValue("oldmaxupg");
        String newMaxUpg = root.getAttributeValue("newmaxupg"); 
        showMsg("--- Differences between " + oldMaxUpg + " and " + newMaxUpg + ".\n");
        showMsg("---");
          // Order sets the report layout: table and column sections first, then indexes, then one
          // section group per system data table name.
          validateMetaData();
          validateIndexes();
          for(int i=0;i<SYSDATATABLES.length;i++){
              validateElements(SYSDATATABLES[i], "key");
          }
          closeXML();
    }
    
    /**
     * Lets a caller supply an already parsed root instead of having it loaded from a file.
     */
    public void setRoot(Element root) throws Exception {
        this.root = root;
    }

    public final void logError(String msg) {
        this.showMsg(getDisplayMessage("valerror", new String [] { msg }));
    }

    public final void logWarning(String msg) {
        this.showMsg(getDisplayMessage("warning", new String [] { msg }));
    }

    /**
     * Method for handling params in the main method and preparing for validation
     *
     * @param outdir output directory.
     * @param outfile output file.
     * @param params HashMap of parameters.
     */
    public void endSetupInstance(String outdir, String outfile, HashMap params) throws Exception
    {
        String metafile = null;
        String metaDir = null;
        Iterator i = params.keySet().iterator();

        while (i.hasNext()) {
            String paramName = (String) i.next();
            String paramValue = (String) params.get(paramName);
            if (paramName.equalsIgnoreCase("-m")) {
                if (paramValue.equals("")) {
                    throw new Exception("-m parameter was specified but no filename for metadata structure changes was provided.");
                }
                metafile = paramValue;
            }
            else if (paramName.equalsIgnoreCase("-n")) {
                if (paramValue.equals("")) {
                    throw new Exception("-n parameter was specified but no XML filename was provided.");
                }
                if (paramValue.equals("" ))
                {
                    xmlfile = "metadoc.xml";
                }
                // The -n value becomes the document file name that validationChecks opens.
                xmlfile = paramValue;
            }
            else if (paramName.equalsIgnoreCase("-y")) {
                if (paramValue.equals("")) {
                    throw new Exception("-y parameter was specified but no directory name was specified for Meta file and xml file.");
                }
                metaDir = paramValue;
            }
            //else ignore
        }
        createLisFile();
    }
    
    /**
     * Flushes and closes the .lis stream; showMsg still tests listStream for null, so later
     * messages stop at the closed stream without a null error.
     */
    public void endProcessInstance() throws Exception
    {
        if ( listStream != null ) {
            listStream.flush();
            listStream.close();
        }
    }
    
    /**
     * Derives the .lis path by cutting the log path at its last ".log", so "Diff.log" becomes
     * "Diff.lis"; a path without ".log" makes substring throw StringIndexOutOfBoundsException.
     */
    public void createLisFile() throws Exception{
        String logFilePath = outputFile.getPath();
        String lisFilePath = logFilePath.substring(0,logFilePath.lastIndexOf(".log"))+ ".lis";
        FileOutputStream fo = new FileOutputStream(lisFilePath);
        listStream = new PrintStream ( fo );
    }
    
    
    /**
     * Method for validating the input parameters and outputs and prepare for processing.
     *
     * @param params
     */
    @Override
    public void setup(HashMap params) throws Exception
    {
        // The root path has to be known before validationChecks builds the document directory from
        // it.
        rootPath = getRootPath();
        String outfile = null;
        String outdir = null;
        Iterator i = params.keySet().iterator();

        while (i.hasNext()) {
            String paramName = (String) i.next();
            String paramValue = (String) params.get(paramName);
            // Only -o and -s are handled here; all other options pass through to setupInstance and
            // endSetupInstance.
            if (paramName.equalsIgnoreCase("-o")) {
                if (paramValue.equals("")) {
                    throw new Exception("-o parameter was specified but no output filename was provided.");
                }
                outfile = paramValue;
            }
            else if (paramName.equalsIgnoreCase("-s")) {
                if (paramValue.equals("")) {
                    throw new Exception("-s parameter was specified but no sub directory was provided.");
                }
                calloutSubdir = paramValue;
            }
           
        }
        String rootDirName = getRootDirName();
        // outdir is never filled from params in this method, so without a server the log directory
        // under the root directory is always used.
        if (mxs == null && (outdir == null || outdir.length() <= 0))
        {
            //If no output directory is given, use the log directory under the root directory
            String osName = System.getProperty("os.name");
            String temp = rootDirName + File.separator + "log";
            //On non-Windows systems make sure the path is absolute.
            if (!osName.toLowerCase().startsWith("windows"))
            {
                if (!rootDirName.startsWith(File.separator))
                    temp = File.separator + rootDirName;
                else
                    temp = rootDirName;
                if (!temp.endsWith(File.separator))
                    temp += File.separator;
                temp += "log";
            }
            File testdir = new File(temp);
            // mkdir creates only the last directory level, so a missing parent leaves the
            // directory absent and the check below throws.
            if (!testdir.exists() || !testdir.isDirectory())
            {
                testdir.mkdir();
            }
            if (!testdir.exists() || !testdir.isDirectory())
                throw new Exception("Could not create log directory " + temp);
            outdir = temp;
        }
        String classFullName = this.getClass().getName();
        // Strips the package so the default log name becomes "Diff.log".
        classShortName = classFullName.substring(classFullName.lastIndexOf(".") +1 );
        outFileNameDefault = classShortName + ".log";
        setupInstance(params);

        endSetup(outdir, outfile, params);
    }
    
    @Override
    public void endSetup(String outdir, String outfile, HashMap params) throws Exception
    {
        // Without -o the name gets a yyyyMMddHHmmss stamp before the extension, so "Diff.log"
        // becomes "Diff" followed by fourteen digits and ".log". Calendar.MONTH counts from 0,
        // hence the +1, and each part below 10 gets a leading "0", so month index 2 prints as
        // "03".
        if (outfile == null || outfile.length() <= 0)
        {
                //If the outfile is not specified, we create it
            String part1 = outFileNameDefault.substring(0, outFileNameDefault.lastIndexOf("."));
            String part2 = outFileNameDefault.substring(outFileNameDefault.lastIndexOf("."));
            // Timestamp the output file
            GregorianCalendar cal = new GregorianCalendar();
            outfile = part1 + cal.get(Calendar.YEAR) +
                (((new Integer(cal.get(Calendar.MONTH))).intValue() +1 < 10)?"0" + (new Integer (cal.get(Calendar.MONTH) +1 )):"" + (new Integer(cal.get(Calendar.MONTH) +1)))+
                (((new Integer(cal.get(Calendar.DAY_OF_MONTH))).intValue() < 10) ?"0" + cal.get(Calendar.DAY_OF_MONTH):"" + cal.get(Calendar.DAY_OF_MONTH))+
                (((new Integer(cal.get(Calendar.HOUR_OF_DAY))).intValue() < 10) ?"0" + cal.get(Calendar.HOUR_OF_DAY):"" + cal.get(Calendar.HOUR_OF_DAY))+
                (((new Integer(cal.get(Calendar.MINUTE))).intValue() < 10) ?"0" + cal.get(Calendar.MINUTE):"" + cal.get(Calendar.MINUTE))+
                (((new Integer(cal.get(Calendar.SECOND))).intValue() < 10) ?"0" + cal.get(Calendar.SECOND):"" +
                cal.get(Calendar.SECOND)) + part2;
        }
        // The output file is created only when no logger is configured or when it is forced, and
        // endSetupInstance then opens the .lis file from outputFile.
        if (myLogger == null || forceCreateOutfile)
            createOutfile(outdir, outfile);
        endSetupInstance(outdir, outfile, params);
    }
    
    /**
     * Returns the root path this configure tool is running on. This is not 
     * MAXIMO_HOME(public String getRootDirName()). The difference is MAXIMO_HOME value comes from the 
     * environment variable, this root path is the actual location this configure
     * tool resides, derived from where the class files are loaded from.
     * @return String
     */
    private String getRootPath()
    {
    	// Stays empty when the class path has neither marker, in which case the document path in
    	// validationChecks starts from the file system root.
    	String path = "";
    	
    	Class tempClass = this.getClass();
    	ClassLoader tempLoader = tempClass.getClassLoader();
    	// Finds where the configure classes were loaded from by resolving a known class file as a
    	// resource.
    	URL tempURL = tempLoader.getResource("psdi/configure/Validate.class");
    	String temp = tempURL.getPath();
    	
    	// Both separator styles are checked, and the -1 drops the separator before "applications":
    	// "/C:/app/maximo/applications/maximo/businessobjects/classes/psdi/configure/Validate.class"
    	// gives "/C:/app/maximo".
    	if (temp
    			.indexOf("applications\\maximo\\businessobjects\\classes\\psdi\\configure") >= 0)
    		path = temp.
    			substring(0,
    			temp
    				.indexOf("applications\\maximo\\businessobjects\\classes\\psdi\\configure")
    				- 1);
    	else if (temp
    			.indexOf("applications/maximo/businessobjects/classes/psdi/configure") >= 0)
    		path = temp.
    			substring(0,
    			temp
    				.indexOf("applications/maximo/businessobjects/classes/psdi/configure")
    				- 1);

        String os = System.getProperty("os.name").toLowerCase();
        
        //on Windows, strip a leading slash or backslash off the path
        if ( os.indexOf("windows") >= 0 )
        {
        	if(path.startsWith("\\"))
        		path = path.substring(1);
        	else if(path.startsWith("/"))
        		path = path.substring(1);
        }

    	return path;
    	
    }
    
    /**
     * Method for wrapping up the process.
     *
     * @param errors
     */
    @Override
    public void endProcess(boolean errors) throws Exception
    {
        
        // The .lis stream is closed next, so this is the last message it receives.
        showMsg("Difference Report Finished.");

        endProcessInstance();
        try
        {
            // Without a server connection service the tool owns the JDBC connection and driver, so
            // it closes them itself; otherwise the connection key goes back to the AppService.
            if (mxs == null || conKey == null || conService == null)
            {
                if (con != null)
                    con.close();
                if (driver != null)
                    DriverManager.deregisterDriver(driver);
            }
            else
            {
                ((AppService) conService).freeDBConnection(conKey);
            }
        if (session != null)
            session.disconnect();
            
        if ( out != null ){
            out.flush();
            out.close();
        }
        }
	    catch (SQLException e)
        {
            // Only SQLExceptions are mapped to an MXApplicationException; other failures pass
            // through unchanged.
            throw new MXApplicationException("configdb", "DriverCloseError");
        }
    }
    
    /**
     * Method for when calling this tool from the commandline.
     *
     * @param argv
     */
    public static void main(String argv[]) throws FileNotFoundException
    {
        // Each argument is split after its second character, so "-oreport.log" becomes option "-o"
        // with value "report.log"; an argument shorter than two characters makes substring throw,
        // which the catch below handles.
        HashMap params = new HashMap();
        Diff DifferenceReport = null;

        //Write out a startup info without using the log facilities
        System.out.print(new Date());
        System.out.println( " --- Difference Report Starting ----");
        try
        {
            DifferenceReport = new Diff();
            for (int i=0; i < argv.length; i++) {
                String paramName = argv[i].substring(0,2);
                String paramValue = argv[i].substring(2);
                if ((paramValue==null) || (paramValue.length() <=0))
                {
                    // substring never returns null, so this only catches an empty remainder, as
                    // when a bare "-s" was given.
                    paramValue = "";
                }
                // Prints usage and exits right away, before setup creates any output files.
                if (paramName.equalsIgnoreCase("-h") || paramName.equalsIgnoreCase("-help"))
                {
                    System.out.println("Usage: DiffReport <options>\nwhere possible options include:\n  -d<output directory>\tName of directory for output log\n  -o<output filename>\tName of file for output log\n  -n<meta doc file>\tName of file containing meta doc changes\n  -s<subdirectory>\tName of subdirectory where metadoc is located\n");
                    System.out.println("Also see javadocs.");
                    System.exit(0);
                }
                else
                {
                    // A repeated option keeps only its last value, because the map holds one value
                    // per key.
                    params.put(paramName, paramValue);
                }
            }
            
            DifferenceReport.setup(params);
            DifferenceReport.process();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Cleanup failures are swallowed so the stack trace of the first error stays the last
            // thing printed.
            try
            {
                DifferenceReport.endProcess(true);
            }
            catch (Exception e1)
            {
            }
        }
        finally
        {
            try
            {
                // Runs after either path; if the constructor itself failed, DifferenceReport is
                // null and the resulting exception is swallowed here.
                DifferenceReport.endProcess(false);
            }
            catch (Exception e)
            {
            }
        }

        // Exits with status 0 even when the report failed.
        System.exit(0);
    }
    
    /**
     * Resolves fileName against directoryPath and delegates, so the same directory also serves as
     * the ConfigXMLFactory argument.
     */
    public Element openXML(String directoryPath, String fileName) throws Exception{
        File xmlFile = new File(directoryPath, fileName);
        Element root = openXML(directoryPath, xmlFile);
        return root;
      }
    /**
     * Unlike the no-argument openXML, this only returns the root and leaves the doc and root
     * fields as they were.
     */
    public Element openXML(String directoryPath, File file) throws Exception{
        SAXBuilder builder = new SAXBuilder(false);
        builder.setFactory(new ConfigXMLFactory(directoryPath));
        Document document = builder.build(file);
        Element root = document.getRootElement();
        return root;
      }
}
