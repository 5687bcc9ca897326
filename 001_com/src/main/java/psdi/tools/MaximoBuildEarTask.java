/*
 * Merges product-specific fragments into a build description held in the deploy directory. It
 * first copies buildmaximoear.xml to buildmaximoear-build.xml, then parses the original into one
 * DOM and applies every file in the product subdirectory to it. Each product file can carry
 * targetadd blocks, which append whole target elements, and targetupdate blocks, which change
 * target attributes and add or update nested elements. The merged DOM is finally serialized over
 * the copy. setDeploydir must run before execute, and the log stream that the processing methods
 * print to exists only after setupLogfile has run.
 */
package psdi.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MaximoBuildEarTask
{
	/**
	 * Base directory for every file read or written. It is empty by default, so without a value
	 * all derived paths begin with the separator itself.
	 */
	String deploydir = "";
	/**
	 * Log stream opened by setupLogfile. The merge methods print to it without checking for null,
	 * so they rely on execute having opened it first.
	 */
	PrintStream out = null;
	/**
	 * File stream beneath out; execute closes both in its finally block.
	 */
	FileOutputStream fo =null;
	
    public MaximoBuildEarTask()
    {
    	
    }
    
    /**
     * Runs the whole merge: copy, product check, log setup, merge and write. When the product
     * directory is absent or not a directory it returns without merging or logging, but the plain
     * copy has already been made. On failure it writes the stack trace to the log if one is open,
     * closes the streams, prints an error notice and rethrows.
     */
    public void execute() throws Exception
    {	
    	boolean isError = false;
    	// get product directory 
    	try {
    	    // Every entry in this subdirectory is treated as a product file, with no filter on
    	    // name or type, so each entry is handed to the XML parser.
    	    String productDir = deploydir + File.separator + "product";
    	    File f = null;
    	    f = new File(productDir);
    	    
    	    // create build file buildmaximoear-build.xml
    	    createBuildFile();

    	    // The copy is made before this check, so buildmaximoear-build.xml exists even when
    	    // there is nothing to merge; it then matches the original byte for byte.
    	    if ( f.isDirectory() ) {
    	        File[] files = f.listFiles();
    	        // listFiles returns null only on an I/O error. An empty directory still passes
    	        // this test, so the log is created and the original is reparsed and rewritten with
    	        // no changes.
    	        if (files != null && files.length >= 0) {    	            

    	            System.out.println("BuildMaximoEarTask process starts");
    	            
                    // create log file 
                    setupLogfile();
    	            // get xml files from product directory
                    readXMLFileAndApplyChanges(files);
    	        }
    	    }
    	} catch ( Exception e ) {    
    		isError = true;
    		// The trace is captured in memory so it can go to the log file. out is still null when
    		// the failure happened before setupLogfile, for example while copying, and then the
    		// trace is not written anywhere.
    		ByteArrayOutputStream stackOut = new ByteArrayOutputStream();
			e.printStackTrace(new PrintWriter(stackOut, true));
			if (out != null) {
				out.println(stackOut.toString());
			}
    	    // Rethrown after logging; main turns any exception into exit status 1.
    	    throw e;
    	} finally {
    		// Closing runs on success and failure alike, so the log is complete once execute
    		// returns.
    		if(fo != null){
    			fo.flush();
    			fo.close();
    		}
    		if(out != null){
    			out.flush();
    			out.close();
    		}
    		// Only the error path prints a closing message; a successful run prints nothing here.
    		if ( isError ) {
    			System.out.println("buildear process ends: ERROR");
    			System.out.println("Please check the log file.");
    		}
    	}
    }

    /**
     * Makes the working copy that writeXmlFile later overwrites with the merged document. A
     * missing original is not an error here, because CopyFile only prints a message; the failure
     * surfaces later when the original is parsed.
     */
    public void createBuildFile() throws Exception
    {
        try {
        	String fileName = deploydir + File.separator + "buildmaximoear-build.xml";
        	String orgFileName = deploydir + File.separator + "buildmaximoear.xml";
        	CopyFile(orgFileName, fileName);
        } catch ( Exception e ) {
            throw e;    	        	    	
        }
    }
    
    /* Copies a file */
    public void CopyFile(String inFileName, String outFileName) throws Exception
    {
        // A missing source file is reported on the console and swallowed, so callers cannot tell
        // from a return value whether a copy was made.
        InputStream source;
        try { 
            source = new FileInputStream(inFileName); 
            } catch (FileNotFoundException e) { 
                System.out.println("Can't find file \"" + inFileName + "\".");
                return; 
            }
        // The target is created or truncated, then filled in 1024-byte chunks until read returns
        // -1.
        OutputStream copy = new FileOutputStream(outFileName); 
        byte[] buffer = new byte[1024]; 
        while (true) { 
            int bytes_read = source.read(buffer); 
            if (bytes_read == -1) break; 
            copy.write(buffer, 0, bytes_read);    
        } 
        copy.close();
    }
	
    /**
     * get error file name
     * @return
     */
    public String getErrorFileName() throws Exception
    {
    	// Builds "buildmaximoear" plus year, month, day, hour, minute and second plus ".log" from
    	// the local clock, each field after the year padded to two digits. Calendar.MONTH counts
    	// from zero, so 1 is added: a MONTH of 2 becomes "03". An HOUR_OF_DAY of 9 becomes "09",
    	// and 14 stays "14". The resolution is one second, so two runs in the same second produce
    	// the same name, and setupLogfile opens that file without append.
    	String newFileName = null;
    	
    	try { 	    
	        GregorianCalendar cal = new GregorianCalendar(); 
	        newFileName = "buildmaximoear" +	cal.get(Calendar.YEAR) + 
    	                    ((new Integer(cal.get(Calendar.MONTH))).intValue() + 1 < 10 ? 
	        		         "0" + (new Integer(cal.get(Calendar.MONTH) + 1)) : "" + (new Integer(cal.get(Calendar.MONTH) + 1))) +
	            (((new Integer(cal.get(Calendar.DAY_OF_MONTH))).intValue() < 10) ? "0" + cal.get(Calendar.DAY_OF_MONTH) : "" + cal.get(Calendar.DAY_OF_MONTH)) +
	            (((new Integer(cal.get(Calendar.HOUR_OF_DAY))).intValue() < 10) ? "0" + cal.get(Calendar.HOUR_OF_DAY) : "" + cal.get(Calendar.HOUR_OF_DAY)) +
	            (((new Integer(cal.get(Calendar.MINUTE))).intValue() < 10) ? "0" + cal.get(Calendar.MINUTE) : "" + cal.get(Calendar.MINUTE)) +
	            (((new Integer(cal.get(Calendar.SECOND))).intValue() < 10) ? "0" + cal.get(Calendar.SECOND) : "" + cal.get(Calendar.SECOND))
	            + ".log";
	    } catch (Exception e) {
	    	throw e;	    	
	    }									
	    return newFileName;    
    }
    
    /**
     * Must be called before execute; main calls it for the -k argument.
     */
    public void setDeploydir(String dir)
    {
    	this.deploydir = dir;
    }
    
    
    /**
     * read xml file one by one and apply changes
     * @param files
     * @throws Exception
     */
    public void readXMLFileAndApplyChanges(File[] files) throws Exception
    {
	    // Every product file is applied to a single DOM parsed from the original, not from the
	    // copy, in whatever order listFiles returned them. That order is not specified by the
	    // platform. The file is written once at the end, so a parse error in any product file
	    // aborts before writing and leaves the build file as the plain copy.
	    try {	        
	        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
	        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
	        String fileName = deploydir + File.separator + "buildmaximoear.xml";
	        
	        // get original document first ( read from buildmaximoear.xml )
	        Document orgDoc = docBuilder.parse (new File(fileName));
	        // The doctype is kept so writeXmlFile can set its public and system IDs as output
	        // properties; without them the serializer writes no DOCTYPE.
	        DocumentType docType = orgDoc.getDoctype();
	        
	        for ( int i = 0; i < files.length; i ++ ) {
	            File xmlFile = files[i];
	            FileInputStream fis = new FileInputStream(xmlFile);
	            
	            // out must already be open here, which execute ensures by calling setupLogfile
	            // first.
	            out.println("Processing product xml file " + xmlFile.getName());
	            // get product document
	            Document doc = docBuilder.parse (fis);
	            
	            // update original document
	            updateOriginalDocument(orgDoc, doc);
		        out.println("Successful");

	        }
		    
	        // write buildmaximoear-build.xml
	        writeXmlFile(orgDoc, docType);           	        
	        
	    } catch ( Exception e ) {
	        throw e;	    	
	    }		
    }
    
    /**
     * update original document
     * @param orgDoc
     * @param productDoc
     * @throws Exception
     */
    public void updateOriginalDocument(Document orgDoc, Document productDoc) throws Exception
    {
        // Adds run before updates, and updates look targets up by name in orgDoc. A targetupdate
        // can therefore change a target that a targetadd in the same product file has just
        // appended.
        try {
        	// if the targets do not exist in the original document, then add them in the 
        	// orginal document
        	addNewTargets(orgDoc, productDoc);
        	
        	// if the targets exist in the original document, then update them in the 
        	// orginal document
        	updateOldTargets(orgDoc, productDoc);
        	
        } catch ( Exception e ) {
            throw e;	    	
        }	
    }
    
    /**
     * add new targets to original xml file
     * @param orgDoc
     * @param productDoc
     * @throws Exception
     */
    public void addNewTargets(Document orgDoc, Document productDoc) throws Exception
    {
        try {
            // The map is keyed by target name and iterated in HashMap order, so appended targets
            // need not follow their order in the product file. Each is deep-imported into orgDoc
            // and appended as the last child of the root, without looking for an existing target
            // of that name.
            HashMap<String, Element> map = getAddTargetsFromProduct(productDoc);
        	Iterator<String> iter = map.keySet().iterator();
        	while ( iter != null && iter.hasNext() ) {
        		String targetName = iter.next();  
        		out.println("Adding new target " + targetName + " to buildmaximoear.xml");
	        	Element newTargetElement = map.get(targetName);
	        	Element dup = (Element) orgDoc.importNode(newTargetElement, true);
	            orgDoc.getDocumentElement().appendChild(dup);
        	}
        	
        } catch ( Exception e ) {
        	throw e;
        }
    }
    
    public void updateOldTargets(Document orgDoc, Document productDoc) throws Exception
    {
        try {
        	// Three passes in a fixed order: target attributes, then add blocks, then update
        	// blocks. Each pass finds targets in orgDoc by name, ignoring case.
        	HashMap<String, Element> map = getUpdateTargetsFromProduct(productDoc);        	
        	
        	// update target element attributes
        	updateAttributes(orgDoc, map);
        	
        	// update tag <add> in target tags
    	    addTargetUpdateNodes(orgDoc, map);
    	    
    	    // update tag <update> in target tags
    	    updateTargetUpdateNodes(orgDoc, map);
        	
        } catch ( Exception e ) {
        	throw e;
        }
    }
    
    /**
     * update tag <add> in original xml file
     * @param orgDoc
     * @param map
     * @throws Exception
     */
   public void addTargetUpdateNodes(Document orgDoc, HashMap<String, Element> map) throws Exception
   {
	   Iterator<String> iter = map.keySet().iterator();
   	   while ( iter != null && iter.hasNext() ) {
   		   String targetName = iter.next();  
   	       Element targetElement = map.get(targetName);
   	       // getElementsByTagName searches all descendants, so add elements nested at any depth
   	       // under the content element are used, not only direct children.
   	       NodeList addList = targetElement.getElementsByTagName("add");
           if ( addList == null )
        	   continue;
           
           for ( int i = 0; i < addList.getLength(); i ++ ) {
           	   out.println("Updating target " + targetName + " for adding new node");
               Element addElement = (Element) addList.item(i);  
               if ( addElement != null ) {
                   updateOriginalDocByAddTag(orgDoc, targetName, addElement);                      	
               }
           }
   	   }
   }

   /**
    * update tag <update> of original xml file
    * @param orgDoc
    * @param map
    * @throws Exception
    */
   public void updateTargetUpdateNodes(Document orgDoc, HashMap<String, Element> map) throws Exception
   {
	   // As in addTargetUpdateNodes, update elements are collected from every depth under the
	   // content element.
	   Iterator<String> iter = map.keySet().iterator();
   	   while ( iter != null && iter.hasNext() ) {
   		   String targetName = iter.next();  
   	       Element targetElement = map.get(targetName);
   	       NodeList updateList = targetElement.getElementsByTagName("update");
           if ( updateList == null )
        	   continue;
           
           for ( int i = 0; i < updateList.getLength(); i ++ ) {
           	   out.println("Updating target " + targetName + " for updating existing node");
               Element updateElement = (Element) updateList.item(i);  
               if ( updateElement != null ) {
                   updateOriginalDocByUpdateTag(orgDoc, targetName, updateElement);                      	
               }
           }
   	   }

   }

   /**
    * update tag <update> of original xml file
    * @param orgDoc
    * @param name
    * @param updateElement
    * @throws Exception
    */
   public void updateOriginalDocByUpdateTag(Document orgDoc, String name, Element updateElement ) throws Exception
   {
       // Every target whose name matches, ignoring case, receives the update, so targets that
       // share a name are all changed.
       NodeList targetList = orgDoc.getElementsByTagName("target");
       for ( int i = 0; i < targetList.getLength(); i ++ ) {
       	   Element targetElement = (Element) targetList.item(i); 
       	   if ( targetElement != null ) {
       	       String targetName = targetElement.getAttribute("name");
       	       if ( targetName.equalsIgnoreCase(name) ) {
           		   // found where node needs to be updated. loop through all children of updateElement
           		   // check if the child exist in targetElement
           		   NodeList updateList = updateElement.getChildNodes();
           		   // Only element children of the update element are used. A leaf is applied as a
           		   // one-node path. An element with children is flattened by getChildrenNodeVector
           		   // into one path per leaf: for <a><b/><c/></a> the paths are [a,b] and [a,c],
           		   // each applied separately. An element whose only children are text, including
           		   // whitespace, yields no path and changes nothing.
           		   for ( int j = 0; j < updateList.getLength(); j ++ ) {
           			   Node childNode = updateList.item(j);
           			   if ( childNode != null 
           				    && childNode.getNodeType() == Node.ELEMENT_NODE ) {
               		       if (!childNode.hasChildNodes()) {
               		           Vector<Node> v = new Vector<Node>();
               		    	   v.add(childNode);
               		    	   updateChildNode(orgDoc, targetElement, v);        		    	       
               		       } else {
               		    	   Vector<Vector<Node>> childVector = new Vector<Vector<Node>>();
               		    	   Vector<Node> nodeVector = new Vector<Node>();
               		    	   nodeVector.add(childNode);
               		    	   this.getChildrenNodeVector(childNode, childVector, nodeVector);
               		    	   for ( int k = 0; k < childVector.size(); k ++ ) {
               		    	       Vector<Node> v = new Vector<Node>();
               		    	       v = childVector.get(k);
               		    	       updateChildNode(orgDoc, targetElement, v);               		    	    	
               		    	   }
               		       }	                    	   					
           			   }
           		   }
       	       }	
       	   }
       }
   }

   /**
    * update the target node based on child node (document content)
    * @param orgDoc
    * @param orgElement
    * @param childVector
    * @throws Exception
    */
   public void updateChildNode(Document orgDoc, Element orgElement, Vector<Node> childVector) throws Exception
   {
	   // Walks the path from the target element downward, looking for a matching element child at
	   // each level and descending into it when found. After the loop, childNode is the last node
	   // of the path, and its attributes are merged into the element the walk reached.
	   boolean nodeExist = false;
  	   Node childNode = null;
  	   for ( int m = 0; m < childVector.size(); m ++ ) {
      	   childNode = childVector.get(m);
      	   // get all child nodes of targetElement
      	   NodeList list = orgElement.getChildNodes();
      	   // The child count is read once per level, before any changes, since the walk itself
      	   // only reads.
      	   for ( int k = 0, len = list.getLength(); k < len; k ++ ) {
      	       Node node = list.item(k);
      	       if (node.getNodeType() == Node.ELEMENT_NODE) {
      	           NamedNodeMap orgNodeMap = node.getAttributes();
      	           NamedNodeMap childNodeMap = childNode.getAttributes();
      	           if ( orgNodeMap == null || childNodeMap == null) {
      	        	   if ( node.getNodeName() == childNode.getNodeName()) {
      	        	       orgElement = (Element) node;
      	        	       nodeExist = true;
      	        	       break;
      	        	   }
      	           }
      	           // An existing element with the same tag name matches when each of its attributes
      	           // is also present on the product node, and its first attribute has the same
      	           // value ignoring case. Attributes only on the product node do not prevent a match.
      	           boolean sameNode = node.getNodeName().equals(childNode.getNodeName());
      	           // This loop runs over the original's attributes only, so an original element
      	           // with no attributes matches any product element with the same tag name.
      	           // Example: original <fileset dir="lib"/> and product <fileset dir="LIB"
      	           // includes="x"/> match, since dir exists on both and the values agree ignoring
      	           // case. "First" means item 0 of the map, whose order the DOM does not specify.
      	           for ( int i = 0; i < orgNodeMap.getLength(); i ++ ) {
      	               Node n1 = orgNodeMap.item(i);
      	               String orgAttName = n1.getNodeName();
      	               Node childN = childNodeMap.getNamedItem(orgAttName);
      	               if ( childN == null ) {
      	                   sameNode = false;
      	               }
      	               if ( i == 0 && childN != null ) {
      	            	   String orgNodeVal = n1.getNodeValue();
                		   String productNodeVal = childN.getNodeValue();
                		   if ( orgNodeVal != null && productNodeVal != null ) {
                		       if ( !orgNodeVal.equalsIgnoreCase(productNodeVal)) {
                		           sameNode = false;
                		       }        		    	   
                		   }        		    	   
      	               }
      	           }
      	           if (sameNode) {
      	        	   nodeExist = true;
      	        	   orgElement = (Element) node;
      	        	   break;
      	           }        	        	
      	       }
      	   }
  	   }
  	   
  	   // Merges the leaf's attributes. When both values are non-blank, the product value is
  	   // appended after a space unless it already occurs inside the original. For example,
  	   // includes="a.jar" plus "b.jar" gives "a.jar b.jar", while plus "a" leaves it unchanged
  	   // because "a" is a substring. Attributes absent from the original are copied. A blank value
  	   // on either side leaves the original as it is.
  	   if(nodeExist) {
  	       // child node exists. do update based on node content
          NamedNodeMap orgNodeMap = orgElement.getAttributes();
          NamedNodeMap childNodeMap = childNode.getAttributes();
          if ( orgNodeMap == null && childNodeMap == null) {
       	    return;  
          }
          
    	  for ( int x = 0, len = childNodeMap.getLength(); x < len; x ++ ) {
              Node childN = childNodeMap.item(x);
              if ( childN == null ) {
          	      continue;
              }
              String attName = childN.getNodeName();
              Node orgN = orgNodeMap.getNamedItem(attName);
              if ( orgN != null ) {
                  String orgValue = orgN.getNodeValue();
                  String childValue = childN.getNodeValue();
                  if ( orgValue != null && orgValue.trim().length() > 0 && 
                		childValue != null && childValue.trim().length() > 0) {
        		      if ( orgValue.indexOf(childValue) < 0 ) {
        		          orgN.setNodeValue(orgValue + " " + childValue);
        		      }
                  }
              } else {
            	  orgElement.setAttribute(attName, childN.getNodeValue());
              }
          }      	    
  	   }
  	   
    }
   
    /**
     * Same structure as updateOriginalDocByUpdateTag, with the same handling of leaves, nested
     * elements and text-only elements. Each resulting path goes to addChildNode, which inserts
     * missing elements instead of merging attributes.
     */
    public void updateOriginalDocByAddTag(Document orgDoc, String name, Element updateElement ) throws Exception
    {
        NodeList targetList = orgDoc.getElementsByTagName("target");
        for ( int i = 0; i < targetList.getLength(); i ++ ) {
        	Element targetElement = (Element) targetList.item(i); 
        	if ( targetElement != null ) {
        	    String targetName = targetElement.getAttribute("name");
        	    if ( targetName.equalsIgnoreCase(name) ) {
            	    // found where node needs to be added. loop through all children of updateElement
            	    // check if the child exist in targetElement
            	    NodeList addList = updateElement.getChildNodes();
            	    for ( int j = 0; j < addList.getLength(); j ++ ) {
            		    Node childNode = addList.item(j);
            		    if ( childNode != null 
            				 && childNode.getNodeType() == Node.ELEMENT_NODE ) {
                	        if (!childNode.hasChildNodes()) {
                	    	    Vector<Node> v = new Vector<Node>();
                	    	    v.add(childNode);
                	    	    addChildNode(orgDoc, targetElement, v);        		    	       
                	        } else {
                	    	    Vector<Vector<Node>> childVector = new Vector<Vector<Node>>();
                	    	    Vector<Node> nodeVector = new Vector<Node>();
                	    	    nodeVector.add(childNode);
                	    	    getChildrenNodeVector(childNode, childVector, nodeVector);
                	    	    for ( int k = 0; k < childVector.size(); k ++ ) {
                	    	        Vector<Node> v = new Vector<Node>();
                	    	        v = childVector.get(k);
                	    	        addChildNode(orgDoc, targetElement, v);               		    	    	
                	    	    }
                	        }	                    	   					
            		    }
            	    }        	    	
        	    }
        	}
        }
    }
	   
     /**
     * add new node based on node content (document content)
     * @param orgDoc
     * @param orgElement
     * @param childVector
     * @throws Exception
     */
    public void addChildNode(Document orgDoc, Element orgElement, Vector<Node> childVector) throws Exception
    {
    	// Walks the path like updateChildNode, but with the stricter match rule described below.
    	// At the first level with no match, a deep copy of that path node, with all its
    	// descendants, is appended to the current element and the method returns. The deeper path
    	// entries are therefore carried by that copy. If every level matches, nothing is added, so
    	// applying the same add twice does not duplicate it. Example: for path [copy, fileset], an
    	// existing matching <copy> with no matching <fileset> gets the fileset imported under it.
    	for ( int m = 0; m < childVector.size(); m ++ ) {      		
            Node childNode = childVector.get(m);        		
            // get all child nodes of targetElement
            NodeList list = orgElement.getChildNodes();

            // Reset at each level, so a match at one level does not carry over to the next.
            boolean nodeExist = false;
            for ( int k = 0, len = list.getLength(); k < len; k ++ ) {
        	    Node node = list.item(k);
        	    if (node.getNodeType() == Node.ELEMENT_NODE) {
                    NamedNodeMap orgNodeMap = node.getAttributes();
                    NamedNodeMap childNodeMap = childNode.getAttributes();
                    if ( orgNodeMap == null || childNodeMap == null) {
                 	    if ( node.getNodeName() == childNode.getNodeName()) {
                 	        orgElement = (Element) node;
                 	        nodeExist = true;
                 	        break;
                 	    }
                    }
                    // For <add>, a match needs the same tag name and number of attributes, and
                    // each attribute must equal its counterpart at the same index in name and
                    // value, ignoring case.
                    if ( orgNodeMap.getLength() == childNodeMap.getLength()
                         && node.getNodeName().equals(childNode.getNodeName()) ) {
                	    boolean sameNode = true;
                	    // Attributes are paired by index, so the same attributes in a different
                	    // map order do not count as a match.
                	    for ( int i = 0; i < orgNodeMap.getLength(); i ++ ) {
                	        Node n1 = orgNodeMap.item(i);
                	        Node n2 = childNodeMap.item(i);
                	        if ( !n1.getNodeName().equalsIgnoreCase(n2.getNodeName())
                			  || !n1.getNodeValue().equalsIgnoreCase(n2.getNodeValue() )) {
                			  sameNode = false;	
                		    }
                	    }
                	    if (sameNode) {
                		    nodeExist = true;
            	            orgElement = (Element) node;
                		    break;                		    
                	    }                		    
                    } 
        	    }
            }
      	   
            if ( !nodeExist) {
           	    // child node does not exist. add this child node to the document
        	    Element dup = (Element) orgDoc.importNode(childNode, true);
             	orgElement.appendChild(dup);
               	return;
            }      		
    	}
   }
    
	   /**
	 * read xml nodes 
	 * @param childNode
	 * @param retVector
	 * @param nodeVector
	 * @return
	 * @throws Exception
	 */
	public Vector<Vector<Node>> getChildrenNodeVector(Node childNode, Vector<Vector<Node>> retVector, Vector<Node> nodeVector) throws Exception
	{  
		// get all child nodes of targetElement
        NodeList list = childNode.getChildNodes();
        // Depth-first collection of root-to-leaf paths. Each element child gets a copy of the path
        // so far plus itself. A node with no child nodes of any kind ends a path, which is added
        // to retVector. Any other element recurses, and non-element nodes are skipped. An element
        // whose children are only text therefore contributes no path. The returned vector is the
        // same object passed in, and the callers read that object directly.
        for ( int k = 0, len = list.getLength(); k < len; k ++ ) {
      	    Node node = list.item(k);
      	    if (node.getNodeType() == Node.ELEMENT_NODE) {     	    	
      		    // if node doesn't have children, add the node to vector
      		    // else call getChildrenNodeVector
      	        Vector<Node> orgNodeVector = new Vector<Node>();
      	        // Copying the prefix gives each sibling its own path instead of one shared,
      	        // growing vector.
      	        orgNodeVector.addAll(nodeVector);
      	        
        	    if (!node.hasChildNodes()) {
        	    	orgNodeVector.add(node);
        	    	retVector.add(orgNodeVector); 
        	    } else {
        	    	orgNodeVector.add(node);
        	    	getChildrenNodeVector(node, retVector, orgNodeVector);
        	    }		
			}
		}
       
		return retVector;
	}
	  
    /**
     * update target elements' attributes
     * @param orgDoc
     * @param map
     * @throws Exception
     */
    public void updateAttributes(Document orgDoc, HashMap<String, Element> map) throws Exception
    {
    	// For each updated target, collects its targetattribute elements at any depth into an
    	// attributename-to-attributevalue map. A later entry with the same name replaces an
    	// earlier one, and an entry without attributename is stored under a null key.
    	Iterator<String> iter = map.keySet().iterator();
    	while ( iter != null && iter.hasNext() ) {
    		String targetName = iter.next();  
	        Element updateElement = map.get(targetName);
	        NodeList attrList = updateElement.getElementsByTagName("targetattribute");
            if ( attrList == null )
            	continue;
            
            HashMap<String, String> attrMap = new HashMap<String, String>();
            for ( int i = 0; i < attrList.getLength(); i ++ ) {
            	out.println("Updating target " + targetName + " for target attributes");
	            Element attrElement = (Element) attrList.item(i);  
	            if ( attrElement != null ) {
	            	NamedNodeMap attrs = attrElement.getAttributes();
	            	String attrName = null;
	            	String attrValue = null;
	            	if ( attrs != null ) {
	            		Node attrn = attrs.getNamedItem("attributename");
	            		if ( attrn != null ) {
	            			attrName = attrn.getNodeValue();
	            		}
	            		Node attrVal = attrs.getNamedItem("attributevalue");
	            		if ( attrVal != null ) {
	            			attrValue = attrVal.getNodeValue();
	            		}
	                	attrMap.put(attrName, attrValue);
	            	}
	            }
            }
            // Targets without any targetattribute entries are skipped.
            if ( attrMap.size() > 0 ) {
            	updateOriginalAttributes(orgDoc, targetName, attrMap);
            }
    	}    	
    }

    /**
     * For each target whose name matches, ignoring case, it appends each value with a comma unless
     * the value already occurs in the current one. For example, depends="init" plus "compile"
     * gives "init,compile", and plus "ini" leaves it unchanged. getAttribute returns an empty
     * string for a missing attribute, so the value is then set alone. With a blank value, the
     * current value is written back, which creates an empty attribute if it was absent.
     */
    public void updateOriginalAttributes(Document orgDoc, String name, HashMap<String, String> attrMap) throws Exception
    {
        NodeList targetList = orgDoc.getElementsByTagName("target");
        for ( int i = 0; i < targetList.getLength(); i ++ ) {
    	    Element targetElement = (Element) targetList.item(i); 
    	    if ( targetElement != null ) {
    	        String targetName = targetElement.getAttribute("name");
    	        if ( targetName.equalsIgnoreCase(name) ) {
    	        	Iterator<String> iter = attrMap.keySet().iterator();
    	        	while ( iter!=null && iter.hasNext() ) {
    	        		String attrName = 	iter.next();
    	        		String value = attrMap.get(attrName);
	        		    String orgAttrValue = targetElement.getAttribute(attrName);
	        		    if ( value != null && value.trim().length() > 0 && orgAttrValue != null) {
	        		    	if ( orgAttrValue.indexOf(value) < 0 ) {
	        		    		orgAttrValue = orgAttrValue.length() > 0 ? orgAttrValue + "," + value : value;
	        		    	}
	        		    	targetElement.setAttribute(attrName, orgAttrValue);
	        		    } else {
	        		    	targetElement.setAttribute(attrName, orgAttrValue);	        				        		    	
	        		    }	        		    	        		
    	        	}
    	        }    			
    	    }
        }    	
    }
    
    /**
     * get all targets that need to be added from xml file
     * @param productDoc
     * @return
     * @throws Exception
     */
    public HashMap<String, Element> getAddTargetsFromProduct(Document productDoc) throws Exception
    {
        // For each targetadd, the name is the text of the last targetname found beneath it, and
        // the element is the first target inside the last content element. A targetname must start
        // with a text node, since its first child's value is read directly. Keys are
        // case-sensitive, and a later targetadd with the same name replaces the earlier one in the
        // map.
        HashMap<String, Element> map = new HashMap<String, Element>();
        
        NodeList targetAddList = productDoc.getElementsByTagName("targetadd");
        for ( int i = 0; i < targetAddList.getLength(); i ++ ) {
    	    Element newTargetElement = (Element) targetAddList.item(i); 
    	    NodeList nameList = newTargetElement.getElementsByTagName("targetname");
    	    NodeList contentList = newTargetElement.getElementsByTagName("content");

    	    String targetName = null;
    	    Element newElement = null;

    	    if ( nameList != null || contentList != null ) {
        	    for ( int j = 0; j < nameList.getLength(); j ++ ) {
            	    Node nameElement = nameList.item(j);
            	    if (nameElement.getNodeType() == Node.ELEMENT_NODE ) {
            		   targetName = nameElement.getFirstChild().getNodeValue();
            	    }    		
        	    }
        	    
        	    for ( int k = 0; k < contentList.getLength(); k ++ ) {
            	    Node contentElement = contentList.item(k);
            	    if (contentElement.getNodeType() == Node.ELEMENT_NODE ) {
            		    NodeList newList = ((Element)contentElement).getElementsByTagName("target");
            		    newElement = (Element) newList.item(0);
            	    }   		
        	    }

        	    map.put(targetName, newElement);
    	    }      	
        }
        
        return map;
    }
    
    /**
     * get all targets that need to be updated from xml file
     * @param productDoc
     * @return
     * @throws Exception
     */
    public HashMap<String, Element> getUpdateTargetsFromProduct(Document productDoc) throws Exception
    {
        // Unlike the add case, the stored value is the first content element itself, not a target
        // inside it. Later passes therefore search for add, update and targetattribute beneath
        // content. The value is null when there is no content element.
        HashMap<String, Element> map = new HashMap<String, Element>();
        
        NodeList targetAddList = productDoc.getElementsByTagName("targetupdate");
        for ( int i = 0; i < targetAddList.getLength(); i ++ ) {
    	    Element newTargetElement = (Element) targetAddList.item(i); 
    	    NodeList nameList = newTargetElement.getElementsByTagName("targetname");
    	    NodeList contentList = newTargetElement.getElementsByTagName("content");

    	    String targetName = null;
    	    Element newElement = null;
    	    
    	    if ( nameList != null || contentList != null ) {
        	    for ( int j = 0; j < nameList.getLength(); j ++ ) {
            	    Node nameElement = nameList.item(j);
            	    if (nameElement.getNodeType() == Node.ELEMENT_NODE ) {
            		   targetName = nameElement.getFirstChild().getNodeValue();
            	    }    		
        	    }
        	    
        	    newElement = (Element) contentList.item(0);
        	    map.put(targetName, newElement);          	    
    	    }
        }
           
        return map;
    }    
    
    /**
     * write xml document to buildmaximoear-build.xml 
     * @param doc
     * @param docType
     * @throws Exception
     */
    public void writeXmlFile(Document doc, DocumentType docType) throws Exception 
    {
	    try {
	        // Overwrites the copy made by createBuildFile with the merged document. The
	        // transformer uses its default settings apart from the DOCTYPE, so no indentation is
	        // added.
	        String fileName = deploydir + File.separator + "buildmaximoear-build.xml";
	        // Prepare the DOM document
	        Source source = new DOMSource(doc);
	  
	        // Prepare the output file
	        File file = new File(fileName);
	        Result result = new StreamResult(file);
	  
	        // Write the DOM document to the file
	        Transformer xformer = TransformerFactory.newInstance().newTransformer();
	        
	        if ( docType != null ) {
		        xformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC,docType.getPublicId());
		        xformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM,docType.getSystemId()    );        	
	        }
	        
	        xformer.transform(source, result);
	    } catch ( Exception e ) {
	        throw e;	    	
	    }
    }    
    
    
    /**
     * setup log file. the log file name is based on the current time.
     * @throws Exception
     */
    public void setupLogfile() throws Exception
    {
    	try {
        	// The log goes into a log directory under the root returned by getRootDirectory. mkdir
        	// creates only the last directory level. If the directory still does not exist, a
        	// message is printed and opening the file then fails with an exception that propagates
        	// to execute.
        	String filename = getErrorFileName();

            String rootDir = getRootDirectory();
        	String outdir = rootDir + File.separator + "log";
            
            File testdir = new File(outdir);
            
            // if the directory does not exist, create it
            if (!(testdir.exists() && testdir.isDirectory()))
                testdir.mkdir();
            
            if (!(testdir.exists() && testdir.isDirectory()))
            	System.out.println("Could not create log directory " + outdir);
            
            outdir += File.separator + filename;
            
        	// Opened without append, so a file with the same timestamp name is replaced.
        	fo = new FileOutputStream(outdir, false); 
        	out = new PrintStream(fo);  
        	
        	System.out.println("Log File: "+filename);

    	} catch ( Exception e ) {
    		throw e;    		
    	}
    }
	
    public String getRootDirectory() throws Exception
	{
	    String rootDirName = null;
	    try
	    {
	        // The class-path root is used as the base. When no resource is found, or its path is
	        // one character or shorter such as "/", the working directory is used instead.
	        URL u = getClass().getResource("/");
	        if (u != null)
	        {
	            String s = u.getFile();
		    if (s != null && s.length() > 1)
		    {
		        // The first character is dropped. For a Unix-style "/opt/app/classes/" this gives
		        // "opt/app/classes/", which the block below turns back into "/opt/app/classes".
		        rootDirName = s.substring(1);
		    }
	        }
	        if (rootDirName == null)
                    rootDirName = System.getProperty("user.dir");
	    } catch (Exception e) {
            throw e;            
	    }
	    // For slash-style paths, a leading separator is added back to a path that is not absolute
	    // and a trailing one removed, so appending separator plus "log" gives exactly one separator.
	    if  (rootDirName.indexOf("/") > -1)
	    {
		if (!rootDirName.startsWith(File.separator) && !new File(rootDirName).isAbsolute())
		    rootDirName = File.separator + rootDirName;
		if (rootDirName.endsWith(File.separator))
		    rootDirName = rootDirName.substring(0, rootDirName.length()-1);
	    }
	    return rootDirName;
	}
	
	/**
	 * Each argument's first two characters are the flag and the rest is its value: "-k/opt/deploy"
	 * sets the deploy directory to "/opt/deploy". Unrecognised flags are ignored, and without -k
	 * the deploy directory stays empty. An argument shorter than two characters makes substring
	 * throw, which ends in exit status 1.
	 */
	public static void main(String[] argv)
	{
		MaximoBuildEarTask task = new MaximoBuildEarTask();

		try {
    	    for ( int i = 0; i < argv.length; i ++ ) {  
        	    String paramName = argv[i].substring(0,2);
        	
           	    String paramValue = argv[i].substring(2);
        	
    	        if ((paramValue==null) || paramValue.length()<=0) {
    	            paramValue = "";
    	        }   	    	
    	                	      
        	    if (paramName.equalsIgnoreCase("-k")) {
        	        if (paramValue.equals("")) {
        	    	    throw new Exception("-k parameter was specified but no deployment directory was provided.");
        	        }
        	        task.setDeploydir(paramValue);
                }
            }	
    	
    		task.execute();
		} catch ( Exception e ) {
        	// Any failure, including one rethrown by execute, ends the process with status 1 and
        	// prints nothing further here.
        	System.exit(1);		
		}
    	// Reached only when execute returns normally, including the case where there was no
    	// product directory to merge.
    	System.exit(0);		
	}
}
