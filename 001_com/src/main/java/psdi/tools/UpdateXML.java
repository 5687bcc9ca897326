package psdi.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Text;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * To Execute: java psdi.tools.UpdateXML [-o<oldDir>] [-d<directory>] [-f<filePath>].
 * -o(required) The directory containing the original file.
 * -d(optional) The input directory for the difference files (relative to the current directory). Default is "UpdateXML".
 * -f (optional) The relative path to an original file and the .diff file in the directory argument.
 * This is the path below the -o parameter.  If no -f parameter is provided, the program will search for all
 * difference files and implement them.  If ran individually the placement of the files is as follows:
 *  Original file in specified -o<oldDir> location.
 *  Difference file in -d<directory> \UpdateXML\ same path structure as the original file plus .diff extension.
 *  updatexml.properties file in the current directory.
 *
 * The merged file is written to the directory of its difference file.
 */
public class UpdateXML extends ProcessXML
{
	private Logger logger = new Logger("UpdateXML");

  
	private void close() {
        logger.showMsg("UpdateXML Finished.");
        logger.close();
    }

	/**
	 * Is this the element in property file we are looking for in the Maximo xml file?
	 * Scenarios:
	 * 		Not found at all:  Make sure we are at the base
	 * 	    nodeToFind Has a table path to it with no where clause: Make sure we are at base
	 *      nodeToFind Has a table path to it with a where clause:  compare element structure to nodeToFind
	 * Note: assumes the first segment of the Path equals the trimmed-down tag name of the root element node
	 */
	private Element seekElement(Element node, Path nodeToFind) {
		// Does nodeToFind have multiple segments?
		int segmentCount = nodeToFind.segmentCount();
		// A one-segment path names the root element itself, so the root is returned without
		// looking at its children.
		if (segmentCount == 1)					// Then we are comparing the base object
			return node;
		Element currentNode = node;
		for (int i = 1; i < segmentCount; i++) {
			Path.Segment s = nodeToFind.getSegment(i);
			String typeToFind = s.getValue();
			// The key mapping from updatexml.properties says whether a segment's key is held in a
			// child element or in an attribute. A type with no mapping is matched by name alone.
			String keyMappingType = getKeyMappingType(typeToFind);
			Path where = ((psdi.tools.Path.Element)s).getWhere();
		    String nameToFind = null;
		    String textToFind = null;
		    if (where != null){
		        int whereSegmentCount = where.segmentCount();
				// The last two segments of the where clause are the key element name and the key
				// text. A where path ending in NAME then ABC gives nameToFind NAME and textToFind
				// ABC.
				nameToFind = where.getSegment(whereSegmentCount -2).getValue();
				textToFind = where.getSegment(whereSegmentCount -1).getValue();
			}
			List<Element> children = currentNode.getChildren();
			Iterator<Element> c = children.iterator();
			while (c.hasNext()) {
				Element child = c.next();
				// Does this child node equal the node we are looking for?
				String childType = child.getName();
				String childText = null;
	            // If there is a table path to it with a where clause, compare element structure to nodeToFind.
	            // The key mapping tells whether the key is an element or an attribute.
				if (keyMappingType != null && where != null && typeToFind.equals(childType)) {
					if (keyMappingType.equals("attribute")) {
						childText = getAssociatedNodeAttributeValue(child, typeToFind);
						if (childText.equals(textToFind)) {
							if (i == segmentCount -1) {
								return child;
							}
							currentNode = child;
						}
					} else if (keyMappingType.equals("element")) {
						childText = getAssociatedNodeElementText(child, typeToFind);
						if (childText.equals(textToFind)) {
							List<Element> grandChildren = child.getChildren();
							Iterator<Element> g = grandChildren.iterator();
							while (g.hasNext()) {
								Element grandChild = g.next();
								if (grandChild.getName().equals(nameToFind)) {
									if (grandChild.getTextTrim().equals(textToFind)) {
										// A keyed match only counts on the last segment. On
										// earlier segments the search descends into the matching
										// child and carries on.
										if (i == segmentCount -1) {
											return child;
										}
									}
								}
								currentNode = child;
							}
						}
					}
					// A child of the sought type with a where clause is never tried against the
					// name-only branches below.
					continue;
				}
				// If no table path to it was given
				if (where == null) {
					// On an intermediate segment with no where clause, the search descends into
					// the last child whose name matches, because the loop keeps overwriting
					// currentNode.
					if (i < segmentCount -1) {
						List<Element> list = currentNode.getChildren();
						Iterator<Element> l = list.iterator();
						while (l.hasNext()) {
							Element e = l.next();
							if (e.getName().equals(typeToFind)) {
								currentNode = e;	
							}		
						}
						continue;
					} else {
						// On the last segment, the first child whose name matches is returned.
						Iterator<Element> u = children.iterator();
						while (u.hasNext()) {
							child = u.next();
							childType = child.getName();					
							if (typeToFind.equals(childType)) {
								return child;
							}
						}
					}
				}
			}
		}
		// Null means the path could not be resolved. Callers log this and skip the change.
		return null;
	}

	/**
	 * Add a list of child nodes for a parent node
	 */
	// loop through candidate parent children for matching name only - not recursive
	private boolean addNode(Element node, Element parent) {
		List<Element> list = node.getChildren();
		Iterator<Element> i = list.iterator();
		while (i.hasNext()) {
			// Check each child node of the addNode xml for possible match in the current list of child nodes
			Element child = i.next();
			String elementType = child.getName();
			String elementText = null;
            // The key text is only used to detect duplicates and to write log messages. Unmapped
            // types use the element's trimmed text.
            String keyMappingType = getKeyMappingType(elementType); 
            if (keyMappingType != null){
                if (keyMappingType.equals("element")) {
                    elementText = getAssociatedNodeElementText(child, elementType);
                } else if (keyMappingType.equals("attribute")) {
                    elementText = getAssociatedNodeAttributeValue(child, elementType);
                }
			} else {
                // Default key value is the trimmed text of an element type
				elementText = getAssociatedNodeElementText(child, elementType);
                if (keyMappingType == null) {
                    elementText = child.getTextTrim();
                }
			}
			// Check if already existing the full nodeset, not just the current childList of parent
			Element addNode = seekElement(parent, child);
			if (addNode != null) {
				logger.showMsg("Cannot add " + elementType + " " + elementText + " because it already exists");
				return false;
			}
			List<Element> list2 = parent.getChildren();
			Iterator<Element> j = list2.iterator();
			while (j.hasNext()) {
				Element e = j.next();
				String childType = e.getName();
				String childText = null;
				// Only siblings of the same name are compared, by the same key rule as the new
				// node.
				if (childType.equals(elementType)) {
    	            // Check for key mapping here
                    if (keyMappingType != null) {
       				    if (keyMappingType.equals("element")) {
       				    	childText = getAssociatedNodeElementText(e, childType);
       				    } else if (keyMappingType.equals("attribute")) {
       				    	childText = getAssociatedNodeAttributeValue(e, childType);
       				    }
                    } else {
    		    		childText = getAssociatedNodeElementText(e, childType);
		    		    if (keyMappingType == null) {
			    		    childText = e.getTextTrim();
			    		}
                    }
		   		   	// Note if it has a nested parent path to the element, then this wont work
		   		   	if (childText.equals(elementText)) {
		   			   	logger.showMsg("Cannot add " + elementType + " " + childText + " because it already exists");
		   			   	return false;  
		   		   	}
				}
			}
			// Each child of the change node is added on its own. The first duplicate stops the
			// rest and makes the method return false.
			logger.showMsg("Adding " + elementType + " " + elementText);
			// Added to handle namespace
			setNamespace(child, parent.getNamespace());
			//  Added to handle carriage return and indent levels
			Content content = parent.getContentSize() > 0 ? parent.getContent(parent.getContentSize() - 1) : null;
			if (content instanceof Text) {
				parent.removeContent(content);
			} else {
				content = null;
			}
			parent.addContent("\n" + getIndentFromContent(child));
			// Clone so nested parents wont be part of the original xml
			parent.addContent((Content)child.clone());
			if (content != null) {
				parent.addContent(content);
			}
			logger.showMsg("Node " + elementType + " " + getQualifiedElementText(child) + " added to " + getElementPath(parent));
		}	
		return true;
	}
	
	/**
	 * Add a list of keyless child nodes for a parent node
	 * Duplicates are detected by comparing against the parent's keyless nodes
	 */
	// loop through candidate parent children for matching name only - not recursive
	private boolean addKeylessNode(Element node, Element parent) {
		boolean match = false;
		List<Element> list = node.getChildren();
		Iterator<Element> i = list.iterator();
		while (i.hasNext()) {
			// Get child node from xml file change element list
			Element child = i.next();
			String childName = child.getName();
			// The list is rebuilt for every child, so a node added earlier in this loop counts as
			// a duplicate of a later identical one.
			List<Element> keylessNodeList = generateKeylessNodeList(parent);
			Iterator<Element> j = keylessNodeList.iterator();
			while (j.hasNext()) {
				Element keylessNode = j.next();
				// Keyless nodes have no key, so a duplicate is found by comparing the whole node.
				match = nodeComparator(child, keylessNode);
				if (match) {
					logger.showMsg("Cannot add keyless node " + childName + " because it already exists.");
					return false;
				}
			}
			// Added to handle namespace
			setNamespace(child, parent.getNamespace());
			//  Added to handle carriage return and indent levels
			Content content = parent.getContentSize() > 0 ? parent.getContent(parent.getContentSize() - 1) : null;
			if (content instanceof Text) {
				parent.removeContent(content);
			} else {
				content = null;
			}
			parent.addContent("\n" + getIndentFromContent(child));
			// Clone so nested parents wont be part of the original xml
			parent.addContent((Content)child.clone());
			if (content != null) {
				parent.addContent(content);
			}
			logger.showMsg("Keyless node " + child.getName() + " added to " + getElementPath(parent));
		}	
		return true;
	}
		
	/*
	 * Delete a node
	 */
	private boolean deleteNode(Element child, Element parent) {
		List<Content> children = parent.getContent();
		boolean removed = false;
		Iterator<Content> iterator = children.iterator();
		// Determine if child in original xml enclosing node still exists
		// If it does, remove it
		//   together with the text content right before it
		Content previous = null;
		while (iterator.hasNext()) {
			Content content = iterator.next();
			// Identity comparison is used: only the exact node that seekElement found is removed,
			// not an equal-looking sibling.
			if (content == child) {
				removed = parent.removeContent(child);
				// The whitespace text before the node goes with it, so no blank line is left
				// behind.
				if (previous instanceof Text) {
					parent.removeContent(previous);
				}
				break;
			}
			previous = content;
		}
		return removed;
	}
	
	/*
	 * Delete a Keyless node
	 */
	private boolean deleteKeylessNode(Element node, Element parent) {
		boolean match = false;
		boolean removed = false;
		List<Element> list = node.getChildren();
		Iterator<Element> i = list.iterator();
		while (i.hasNext()) {
			Element child = i.next();
			List<Element> keylessNodeList = generateKeylessNodeList(parent);
			Iterator<Element> j = keylessNodeList.iterator();
			while (j.hasNext()) {
				Element keylessNode = j.next();
				match = nodeComparator(child, keylessNode);
				if (match) {
					// Every keyless node in the parent that matches any child of the change node
					// is removed, not just the first.
					removed = parent.removeContent(keylessNode);
				}
			}
		}
		return removed;
	}
	
	/**
	 * Updates an element
	 * Note: No attributes or child elements can be added/removed from the node
	 */
	private boolean updateNode(Element node, Element parent, String oldValue, String newValue) {
		String currentValue = node.getTextTrim();
		// Added to handle namespaces
		setNamespace(node, parent.getNamespace());
		// False means the node already holds the new value. The text is replaced only while it
		// still equals oldValue, so a value that differs from both is left as it is.
		if (currentValue.equals(newValue)) {
			return false;
		} else {
			if (currentValue.equals(oldValue)) {
				node.setText(newValue);
			}
			return true;
		}
	}
	
	/*
	 * Root is the tag name from the diff file - currently coded as addNode, deleteNode, updateNode but can be any
	 * baseRoot is the root from the orginial file
	 */
	private void seekChanges(Element changeNode, Element baseRoot) throws Exception {
		
		String elementType = changeNode.getName();
		Element nodeFound = null;
		// Get the path relative to the baseRoot (typically a business object) that needs to be changed
		Attribute attribute = changeNode.getAttribute("path");
		if (attribute == null) {
			throw new Exception("No path specified for " + elementType);
		}
		String elementPath = attribute.getValue();
		// path is usually something like BUSINESSVIEW/NAME, QBE/FIELD[TOTXT], COLUMNS/COLNUM[1]
		logger.showMsg("---");
		logger.showMsg("Implementing " + elementType + " on " + elementPath);
		Path nodePath = null;
		
		// Three cases:  No child path so update the current child, Child Path to table.where, Child path to just a table
		if (elementType.equals("updateNode")) {
			nodePath = new Path(elementPath);
			nodeFound = seekElement(baseRoot, nodePath);
		} else {
			// Not an updateNode so seek changes in a child node
			nodePath = new Path(elementPath);
			nodeFound = seekElement(baseRoot, nodePath);
		}
        
		if (elementType.equals("addNode")) {
			if (nodeFound == null) {
				// With addNodes, the nodeFound is the parent
				logger.showMsg("Cannot add child node because parent does not exist");
			} else {
				if (addNode(changeNode, nodeFound)) {
					logger.showMsg("Node added to " + getElementPath(nodeFound));
				}
			}
		} else if (elementType.equals("addKeylessNode")) {
			if (nodeFound == null) {
				// With keyless addNodes, the nodeFound is the parent
				logger.showMsg("Cannot add keyless child node because parent does not exist");
			} else {
				if (addKeylessNode(changeNode, nodeFound)) {
					logger.showMsg("Node added to " + getElementPath(nodeFound));
				}
			}
		} else if (elementType.equals("deleteNode")) {
			if (nodeFound == null) {
				logger.showMsg("Cannot drop node " +  elementPath + " because it does not exist");
			} else {
				// For deleteNode the found node is the target, and it is removed from its own
				// parent.
				if (deleteNode(nodeFound, (Element) nodeFound.getParent())) {
					logger.showMsg("Node " + elementPath + " removed");
				}
			}
		} else if (elementType.equals("deleteKeylessNode")) {
			if (nodeFound == null) {
				logger.showMsg("Cannot drop keyless node " + elementPath + " because it does not exist");
			} else {
				// For deleteKeylessNode the found node is the parent, and the change node's
				// children describe what to remove.
				if (deleteKeylessNode(changeNode, nodeFound)) {
					logger.showMsg("Node " + elementPath + " removed");
				}
			}
		} else if (elementType.equals("updateNode")) {
			// Updates the xml element from the old value to the new value
			String oldValue = "";
			String newValue = "";
			List<Element> list = changeNode.getChildren();
			Iterator<Element> i = list.iterator();
			while (i.hasNext()) {
				Element nextElement = i.next();
				String name = nextElement.getName();
				String value = nextElement.getTextTrim();
				if (name.equals("oldValue")) {
					oldValue = value;
				} else if (name.equals("newValue")) {
					newValue = value;
				}
			}
			if (nodeFound == null) {
				logger.showMsg("Cannot update " +  elementPath + " because it does not exist");
			} else {
				if (updateNode(nodeFound, baseRoot, oldValue, newValue)) {
					logger.showMsg("Node " + elementPath + " updated");
				}
			}
		}
	}
	
	/*
	 * Given the roots of two application xml files, merge them
	 */
	private Document merge(Element baseRoot, Element deltaRoot) throws Exception {
		logger.showMsg("Merge differences into original file");
		// Traverse each element in the update list
		List<Element> list = deltaRoot.getChildren();
		Iterator<Element> i = list.iterator();
		// Changes are applied in document order, so a later change sees the effects of earlier
		// ones.
		while (i.hasNext()) {
			Element child = i.next();
			// Get each element from the update list
			seekChanges(child, baseRoot);
		}
		// The base tree is changed in place, and the merged document is the base document.
		return baseRoot.getDocument();
	}
	
	public void merge(InputStream baseFile, InputStream deltaFile, OutputStream mergeFile) throws IOException, JDOMException, Exception {
		Element baseRoot = parse(baseFile);
		Element deltaRoot = parse(deltaFile);
		Document merged = merge(baseRoot, deltaRoot);
		logger.showMsg("Writing output file.");
		// Raw format writes the original whitespace unchanged. Only the line separator is set, to
		// the platform's.
		XMLOutputter outputter = new XMLOutputter(Format.getRawFormat().setLineSeparator(System.getProperty("line.separator")));
		outputter.output(merged, mergeFile);
	}
	
	/**
	 * The nested finally blocks close every stream already opened, even when a later open or the
	 * merge fails. Errors on close are printed, not thrown.
	 */
	private void merge(File baseFile, File deltaFile, File mergeFile) throws Exception {
		InputStream baseStream = new FileInputStream(baseFile);
		try {
			InputStream deltaStream = new FileInputStream(deltaFile);
			try {
				OutputStream mergeStream = new FileOutputStream(mergeFile);
				try {
					merge(baseStream, deltaStream, mergeStream);
				} finally {
					try {
						mergeStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} finally {
				try {
					deltaStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} finally {
			try {
				baseStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	

	private void process(String oldMxFileDir, String deltaFileDir, String mergeFileDir, String baseFileName) throws Exception {
	
		logger.showMsg("--- UpdateXML Starting ----");
		logger.showMsg("---");
		logger.showTime("--- Created On: ");
		logger.showMsg("---");

	  	File baseFile = new File(oldMxFileDir, baseFileName);
	   	File deltaFile = new File(deltaFileDir, baseFileName + ".diff");
	   	// The result is written beside the difference file with a .merge suffix. The original file
	   	// is never overwritten.
	   	File mergeFile = new File(mergeFileDir, baseFileName + ".merge");
	   	logger.showMsg("--- Merge " + deltaFile.getPath() + " into " + baseFile.getPath());
	   	logger.showMsg("---");
	   	
		merge(baseFile, deltaFile, mergeFile);
    }
	
	public static void main(String[] argv)
	{
		try
		{
			// A nonzero code exits the JVM: 2 for a usage error, 1 when the search directory is
			// missing.
			int rc = new UpdateXML().run(argv);
			if (rc != 0)
			{
				System.exit(rc);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	public int run(String[] argv) throws Exception
	{
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < argv.length; ++i)
		{
			// Each argument is read as a dash, one option letter and then the value with no space,
			// for example -oC:\old. An argument shorter than two characters throws. If an option
			// is repeated, the last one wins.
			String paramName = argv[i].substring(1, 2).toLowerCase();
			String paramValue = argv[i].substring(2);
			if (paramName.equals("h")) {
				return usage(null);
			}
			params.put(paramName, paramValue);
		}
		String baseFilePath = null;
        String oldMxHomeDir = null;
        String inputDirectory = null;
        boolean searchFlag = false;
		Iterator<String> i = params.keySet().iterator();
		while (i.hasNext())
		{
			String paramName = i.next();
			String paramValue = params.get(paramName);
			if (paramName.equals("o"))
			{
				if (paramValue.length() == 0)
				{
					return usage("-o parameter was specified but no output filename was provided.");
				}
                oldMxHomeDir = paramValue;
            }
            else if (paramName.equals("d")) {
				if (paramValue.length() == 0)
				{
					return usage("-d parameter was specified but no difference file input directory was provided.");
				}
				inputDirectory = paramValue;
			}
			else if (paramName.equals("f"))
			{
				if (paramValue.length() == 0)
				{
					return usage("-f parameter was specified but no file path was provided.");
				}
                baseFilePath = paramValue;
			}
			else
			{
				return usage("Unknown option: -" + paramName + paramValue);
			}
		}
        if (baseFilePath == null){
            System.out.println("No file path was specified.  UpdateXML will now search the input directory and merge all differences found.");
            searchFlag = true;
        }
        if (oldMxHomeDir == null)
		{
			return usage("-o<oldDir> is a required argument but was not provided.");
		}
        if (inputDirectory == null) {
            System.out.println("Using the default input directory.");
            inputDirectory = "UpdateXML";
        } else {
            System.out.println("The input directory is: " + inputDirectory);
        }
        String baseDir = ".";
        String baseFileName = null;
        String oldMxFileDir = ".";
        String deltaFileDir = ".";
        String mergeFileDir = ".";   // Always == deltaFileDir
        
        Properties properties = new Properties();
		// updatexml.properties must be in the current directory. If it is missing, opening it
		// throws before any file is processed.
		FileInputStream propertiesStream = new FileInputStream("updatexml.properties");
		try {
			properties.load(propertiesStream);
		} finally {
			propertiesStream.close();
		}

        if (searchFlag) {
            String searchInputDirectory = System.getProperty("user.dir") + File.separator + inputDirectory;
            if (checkFileObjectExistence(searchInputDirectory)) {
                System.out.println("Directory " + searchInputDirectory + " found.");
            } else {
                System.out.println("Directory " + searchInputDirectory + " does not exist.  Please specify a valid directory.");
                return 1;
            }
            List<File> diffFileList = getDiffFileListing(new File(searchInputDirectory));
            Iterator<File> i1 = diffFileList.iterator();
            while (i1.hasNext()){
                File file = i1.next();
                String fileStr = file.toString();
                // Strip the input directory prefix and the ".diff" extension
                baseFilePath = fileStr.substring(searchInputDirectory.length()+1, fileStr.length() - 5);
                baseFileName = (new File(baseFilePath)).getName();
                baseDir = (new File(baseFilePath)).getParent();
                if (baseDir == null) baseDir = ".";
                oldMxFileDir = oldMxHomeDir + File.separator + baseDir;
                deltaFileDir = System.getProperty("user.dir") + File.separator + inputDirectory + File.separator + baseDir;
                mergeFileDir = deltaFileDir;
        		// The key mappings and keyless node lists depend on the file name, so they are
        		// reloaded for every difference file.
        		keyMap = getKeyMap(properties, baseFileName);
        		keylessNodeList = getKeylessNodeList(properties, baseFileName);
        		System.out.print(new Date());
        		System.out.println(" --- UpdateXML Starting for " + baseFilePath + " ----");
                String oldBaseFilePath = oldMxFileDir + File.separator + baseFileName;
                // Stop when the original file for a difference file is missing
                if (!checkFileObjectExistence(oldBaseFilePath)) {
                	String msg = "Specified file not found:  " + oldBaseFilePath + "\nPlease check command usage and existence of the target file.";
            		logger.showMsg(msg);
                	usage(msg);
                	return 0;
                }
        		process(oldMxFileDir, deltaFileDir, mergeFileDir, baseFileName);
        		System.out.print(new Date());
        		System.out.println(" --- UpdateXML Complete for " + baseFilePath + " ----");
        		// The logger is closed after each file in the loop.
        		close();
            }
            return 0;
        } else {
            baseFileName = (new File(baseFilePath)).getName();
            baseDir = (new File(baseFilePath)).getParent();
            if (baseDir == null) baseDir = ".";
            oldMxFileDir = oldMxHomeDir + File.separator + baseDir;
            deltaFileDir = System.getProperty("user.dir") + File.separator + inputDirectory + File.separator + baseDir;
            mergeFileDir = deltaFileDir;
    		keyMap = getKeyMap(properties, baseFileName);
    		keylessNodeList = getKeylessNodeList(properties, baseFileName);
    		System.out.print(new Date());
    		System.out.println(" --- UpdateXML Starting for " + baseFilePath + " ----");
    		process(oldMxFileDir, deltaFileDir, mergeFileDir, baseFileName);
    		close();
    		System.out.print(new Date());
    		System.out.println(" --- UpdateXML Complete for " + baseFilePath + " ----");
            return 0;
        }

    }
	
	private int usage(String msg) {
		if (msg != null)
		{
			System.out.flush();
			System.err.println(msg);
			System.err.flush();
		}
		System.out.println("Usage: UpdateXML <options>\n" +
			"where possible options include:\n" +
			"  -o<oldDir>\tOld Maximo home directory\n" +
			"  -f<filePath>\tFile path relative to the Maximo home directory.\n" +
			"  -d<directory> relative to tools\\maximo>.\n "+
            "To search for and run all difference files, use -o<oldDir> with\n" +
			"  -d<directory relative to tools\\maximo>\n");
		// Usage errors return 2.
		return 2;
	}
}
