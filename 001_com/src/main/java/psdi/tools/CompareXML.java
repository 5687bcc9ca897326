/*
 * Compares an old and a new XML file and writes an XML delta listing which nodes were deleted,
 * added or changed. run reads -b, -d, -f and -o options and resolves the old, new and output
 * directories against a base directory. It then loads updatexml.properties into the inherited
 * keyMap and keylessNodeList for the file name and calls process, which opens both files and the
 * delta stream. compare(Element, Element) builds one "diff" element from five passes: keyless
 * deletions, keyless additions, keyed updates, keyed deletions, keyed additions. The delta is
 * written only when that element ends up with at least one child element.
 */
package psdi.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class CompareXML extends ProcessXML {
	
	/**
	 * One logger per instance collects the messages of every pass; close() writes the final line
	 * and shuts it.
	 */
	Logger logger = new Logger("CompareXML");
	
	/**
	 * run calls this only on its normal path, after process returns, so the early returns in run
	 * leave the logger open.
	 */
	protected void close() {
		logger.showMsg("CompareXML Finished.");
		logger.close();
	}
	
	
	//
	// Return list of nodes in node0 list that don't match any of the nodes in node1 list.
	// Only keyless nodes will be processed.
	private List<Element> seekKeylessChanges(List node0List, List node1List) {
		// A node0 counts as a change only when nodeComparator is false against every node1, which
		// takes up to n*m comparisons. Matching is not one-to-one: for old [A, A, B] and new [A]
		// the result is just [B]. An empty node1List makes every node0 a change.
		List<Element> changes = new ArrayList<Element>();
		boolean match = false;
    	Iterator<Element> i = node0List.iterator();
        while (i.hasNext()) {
            // Resetting is needed because an empty node1List skips the inner loop, and a true left
            // over from the previous node0 would then hide this one.
            match = false;
            Element node0 = i.next();
        	Iterator<Element> j = node1List.iterator();
        	while (j.hasNext()) {
                Element node1 = j.next();
                match = nodeComparator(node0,node1);
                if (match) {
                	break;
                }
            }
            if (!match) {
                changes.add(node0);
            }
        }
		return changes;
	}
	
	
	//
	// Returns a map of updates for a node or set of nodes passed in with "child".
	// node is a key mapped node - Key mapping has been set using the properties file.
	// root is the element of the new file to search in.
	private Map<String,String[]> seekUpdates(Element child, Element root) {
		String elementType = child.getName();
		String elementText = getAssociatedNodeElementText(child,elementType);
		Map<String,String[]> updates = new HashMap<String,String[]>();
		// When the keyed node has no counterpart under root, an empty map is returned and no
		// children are searched; seekChanges reports the missing node as a deletion instead.
		Element newElement = seekElement(child,root);
		if (newElement == null) {
			// No point to search through children... the parent element is gone...
			return updates;
		}
		List<Element> list = child.getChildren();
		// Child texts of the counterpart in the new tree, looked up by child name, are what each
		// old child's text is compared with.
		Map<String,String> siblings = getAssociatedNodeSiblings(root,elementType,elementText);
		Iterator<Element> i = list.iterator();
		while (i.hasNext()) {
			Element e = i.next();
			String childName = e.getName();
			String childText = e.getTextTrim();
			
			//
			// Check the size of the content. If more than 1 we need to search the children of the children.
			int contentSize = e.getContentSize();
			if (contentSize > 1) {
				// The nested element is searched under the matched new element, not the whole
				// root, and its results merge into this map by path.
				updates.putAll(seekUpdates(e,newElement));
				continue;
			}
			
			//
			// Look for the child's value in the siblings list for the node root in newFile.
			String textValue = siblings.get(childName);
			// A name missing from the new siblings gives null and is not an update. For old text
			// "10" and new text "20" the entry becomes path -> {"10", "20"}.
			if (!childText.equals(textValue) && textValue != null) {
				logger.showMsg("Node " + childName + " text has changed from " + childText + " to " + textValue + ".");
				// The key is the path of the old element, so two children with the same path leave
				// only the last pair.
				String path = getElementPath(e);
				updates.put(path,new String[] {childText,textValue});
			}
		}
		return updates;
	}
	
	//
	// Returns the nodes under child (or child itself) that have no counterpart in root.
	private List<Element> seekChanges(Element child, Element root) {
		String elementType = child.getName();
		String elementText = getAssociatedNodeElementText(child,elementType);
		
		List<Element> changes = new ArrayList<Element>();
		
		// The message that follows logs whether the node was found before the result is built.
		Element newElement = seekElement(child,root);
		logger.showMsg(elementType + " " + elementText + ((newElement == null) ? " is NOT" : " is") + " in the file being searched.");
		// A missing node is reported once, as itself, and its subtree is not walked, so a removed
		// parent gives one entry rather than one per descendant. A found node has each child
		// searched under the matched element, giving results in depth-first document order.
		if (newElement == null) {
			changes.add(child);
		} else {
			List<Element> list = child.getChildren();
			Iterator<Element> i = list.iterator();
			while (i.hasNext()) {
				Element newChild = i.next();
				changes.addAll(seekChanges(newChild,newElement));
			}
		}
		return changes;
	}
	
	//
	// Used to add addKeylessNode to the difference file.
	private void addAddKeylessNode(Element root, List<Element> changes) {
		Iterator<Element> iter = changes.iterator();
		while (iter.hasNext()) {
			Element orphan = iter.next();
			Element addKeylessNode = new Element("addKeylessNode");
			String elementPath = getElementPath((Element) orphan.getParent());
			addKeylessNode.setAttribute(new Attribute("path",elementPath));
			addKeylessNode.addContent('\n' + getIndentFromContent(orphan));
			// A JDOM element can belong to only one parent, so a clone is added and the orphan
			// stays in its own tree.
			addKeylessNode.addContent((Element) orphan.clone());
			addKeylessNode.addContent("\n");
			// The wrapper is placed in the diff root's namespace, so it matches the element it is
			// added to.
			setNamespace(addKeylessNode,root.getNamespace());
			root.addContent(addKeylessNode);
			root.addContent("\n");
		}
	}
	
	//
	// Used to add the addNode node to the difference file.
	private void addAddNode(Element root, List<Element> changes) {
		Iterator<Element> iter = changes.iterator();
		while (iter.hasNext()) {
			Element orphan = iter.next();
			Element addNode = new Element("addNode");
			String elementPath = getElementPath(((Element) orphan.getParent()));
			addNode.setAttribute(new Attribute("path",elementPath));
			addNode.addContent('\n' + getIndentFromContent(orphan));
			addNode.addContent((Element) orphan.clone());
			addNode.addContent("\n");
			setNamespace(addNode,root.getNamespace());
			root.addContent(addNode);
			root.addContent("\n");
		}
	}
	
	//
	// Used to add the deleteKeylessNode node to the difference file.
	private void addDeleteKeylessNode(Element root, List<Element> changes) {
		Iterator<Element> iter = changes.iterator();
		while (iter.hasNext()) {
			Element orphan = iter.next();
			Element deleteKeylessNode = new Element("deleteKeylessNode");
			String elementPath = getElementPath(((Element) orphan.getParent()));
			deleteKeylessNode.setAttribute(new Attribute("path",elementPath));
			deleteKeylessNode.addContent('\n' + getIndentFromContent(orphan));
			deleteKeylessNode.addContent((Element) orphan.clone());
			deleteKeylessNode.addContent("\n");
			setNamespace(deleteKeylessNode,root.getNamespace());
			root.addContent(deleteKeylessNode);
			root.addContent("\n");
		}
	}
	
	//
	// Used to add deleteNode node to the difference delta.
	private void addDeleteNode(Element root, List<Element> changes) {
		Iterator<Element> iter = changes.iterator();
		while (iter.hasNext()) {
			Element orphan = iter.next();
			Element deleteNode = new Element("deleteNode");
			String elementPath = getElementPath(orphan);
			deleteNode.setAttribute(new Attribute("path",elementPath));
			root.addContent(deleteNode);
			root.addContent("\n");
		}
	}
	
	//
	// Used to add updateNodes to the difference delta.
	private void addUpdateNode(Element root, Map<String,String[]> updates) {
		Iterator<String> i = updates.keySet().iterator();
		while (i.hasNext()) {
			String path = i.next();
			String[] pair = updates.get(path);
			String oldText = pair[0];
			String newText = pair[1];
			Element updateNode = new Element("updateNode");
			updateNode.setAttribute(new Attribute("path",path));
			Element oldValue = new Element("oldValue");
			oldValue.addContent(oldText);
			// The tab and newline texts are the only layout, because the delta is written in raw
			// format, which adds no indentation.
			updateNode.addContent("\n\t");
			updateNode.addContent(oldValue);
			Element newValue = new Element("newValue");
			newValue.addContent(newText);
			updateNode.addContent("\n\t");
			updateNode.addContent(newValue);
			updateNode.addContent("\n");
			root.addContent(updateNode);
			root.addContent("\n");
		}
	}
	
	/**
	 * The five passes run in a fixed order, and each appends its entries to diffRoot in turn, so
	 * the delta lists keyless deletions, keyless additions, updates, deletions, then additions.
	 */
	private Element compare(Element oldRoot, Element newRoot) {
		
		logger.showMsg("");
		logger.showMsg("---");
		logger.showMsg("");
		
		Element diffRoot = new Element("diff");
		// Text nodes like this give line breaks in the raw output without counting as child
		// elements in the emptiness check.
		diffRoot.addContent("\n");
		
		//
		// Generate the Keyless Node Lists
		List<Element> oldKeylessNodes = generateKeylessNodeList(oldRoot);
		List<Element> newKeylessNodes = generateKeylessNodeList(newRoot);
 		
		//
		// Find Deleted Keyless Nodes
		logger.showMsg("Compare original file to new file looking for keyless nodes that have been deleted.");
		// Old against new yields keyless nodes gone from the new file; swapping the arguments
		// below yields the ones added.
		List<Element> keylessChanges = seekKeylessChanges(oldKeylessNodes,newKeylessNodes);
		addDeleteKeylessNode(diffRoot,keylessChanges);
		keylessChanges = null;

		//
		// Find added Keyless Nodes
		logger.showMsg("Compare new file to old file looking for keyless nodes that have added.");
		keylessChanges = seekKeylessChanges(newKeylessNodes,oldKeylessNodes);
		addAddKeylessNode(diffRoot,keylessChanges);	
		
		//
		// Find updated keyed nodes
		logger.showMsg("Compare original file to new file looking for nodes that have changed.");
		// Updates are sought down to three levels: root children, their children and their
		// grandchildren. Only at the first level does the key-mapping type decide; lower levels
		// rely on getAssociatedNodeElementText alone.
		List<Element> children = oldRoot.getChildren();
		Iterator<Element> i = children.iterator();
		while (i.hasNext()) {
        	Map<String,String[]> updates = null;
        	
        	// Seek updates to the children of root
            Element child = i.next();
            String elementType = child.getName();
            String elementText = null;
            String attributeValue = null;
            
            // Check to see if key mapping exists for this type of node.
            String keyMappingType = getKeyMappingType(elementType);
            // A null type means the name has no key mapping; "element" and "attribute" choose how
            // the key is read, and any other value leaves both keys null.
            if (keyMappingType != null) {
            	if (keyMappingType.equals("element")) {
                    elementText = getAssociatedNodeElementText(child,elementType);
            	} else if (keyMappingType.equals("attribute")) {
            		attributeValue = getAssociatedNodeAttributeValue(child,elementType);
            	}
            }
            
            // If elementText is not null then we know we must process it.   
            if (elementText != null) {
                logger.showMsg("Seek updates to " + elementType + " " + elementText);
                updates = seekUpdates(child,newRoot);
                if (!updates.isEmpty()) {
                    addUpdateNode(diffRoot,updates);
                }
        	} else {
        		// look at the child's children...
        		List<Element> grandchildren = child.getChildren();
                Iterator<Element> j = grandchildren.iterator();
                while (j.hasNext()) {
                	Element grandchild = j.next();
                    elementType = grandchild.getName();
                    elementText = getAssociatedNodeElementText(grandchild,elementType);
                    // The counterpart container in the new tree is found by the old child's
                    // element name, and the grandchild is searched under it rather than the whole
                    // new root.
                    Element newChildNode = shiftToNextNode(child.getName(),newRoot);
                    if (elementText != null) {
                        logger.showMsg("Seek updates to " + elementType + " " + elementText);
                        updates = seekUpdates(grandchild,newChildNode);
                        if (!updates.isEmpty()) {
                            addUpdateNode(diffRoot,updates);
                        }
                    } else {
                		List<Element> greatgrandchildren = grandchild.getChildren();
                        Iterator<Element> k = greatgrandchildren.iterator();
                        while (k.hasNext()) {
                        	Element greatgrandchild = k.next();
                            elementType = greatgrandchild.getName();
                            elementText = getAssociatedNodeElementText(greatgrandchild,elementType);
                            // The same narrowing one level lower: great-grandchildren are searched
                            // inside the new-side container found for their grandchild's name.
                            Element newGrandChildNode = shiftToNextNode(grandchild.getName(),newChildNode);
                            if (elementText != null) {
                                logger.showMsg("Seek updates to " + elementType + " " + elementText);
                                updates = seekUpdates(greatgrandchild,newGrandChildNode);
                                if (!updates.isEmpty()) {
                                    addUpdateNode(diffRoot,updates);
                                }
                            }
                        }
                    }
                }
        	}
            
        }

		//
		// Find deleted keyed nodes
		logger.showMsg("Compare original file to new file looking for nodes to delete.");
		// The deletion pass walks the same three levels, but at the first level it also accepts
		// attribute-keyed nodes. Each old node seekChanges cannot find becomes a deleteNode naming
		// its own path.
		children = oldRoot.getChildren();
		Iterator<Element> i1 = children.iterator();
		while (i1.hasNext()) {
            Element child = i1.next();
            String elementType = child.getName();
            String elementText = null;
            String attributeValue = null;
            
            // Check to see if key mapping exists for this type of node.
            String keyMappingType = getKeyMappingType(elementType);
            if (keyMappingType != null) {
            	if (keyMappingType.equals("element")) {
                    elementText = getAssociatedNodeElementText(child,elementType);
            	} else if (keyMappingType.equals("attribute")) {
            		attributeValue = getAssociatedNodeAttributeValue(child,elementType);
            	}
            }
            
            List<Element> changes = null;
            
            // If elementText or attributeValue is not null then we know we must process it.   
            if (elementText != null || attributeValue != null) {
                logger.showMsg("Seek changes to " + elementType + " " + elementText);
                // Old child against the new root: anything returned exists only in the old file.
                changes = seekChanges(child,newRoot);
                if (!changes.isEmpty()) {
                	logger.showMsg("Changes found for " + elementType + " " + elementText);
                    addDeleteNode(diffRoot,changes);
                }
        	} else {
        		// look at the child's children...
        		List<Element> grandchildren = child.getChildren();
                Iterator<Element> j = grandchildren.iterator();
                while (j.hasNext()) {
                	Element grandchild = j.next();
                    elementType = grandchild.getName();
                    elementText = getAssociatedNodeElementText(grandchild,elementType);
                    Element newChildNode = shiftToNextNode(child.getName(),newRoot);
                    if (elementText != null) {
                        logger.showMsg("Seek updates to " + elementType + " " + elementText);
                        changes = seekChanges(grandchild,newChildNode);
                        if (!changes.isEmpty()) {
                            addDeleteNode(diffRoot,changes);
                        }
                    } else {
                		List<Element> greatgrandchildren = grandchild.getChildren();
                        Iterator<Element> k = greatgrandchildren.iterator();
                        while (k.hasNext()) {
                        	Element greatgrandchild = k.next();
                            elementType = greatgrandchild.getName();
                            elementText = getAssociatedNodeElementText(greatgrandchild,elementType);
                            Element newGrandChildNode = shiftToNextNode(grandchild.getName(),newChildNode);
                            if (elementText != null) {
                                logger.showMsg("Seek updates to " + elementType + " " + elementText);
                                changes = seekChanges(greatgrandchild,newGrandChildNode);
                                if (!changes.isEmpty()) {
                                    addDeleteNode(diffRoot,changes);
                                }
                            }
                        }
                    }
                }
        	}
        }

		//
		// Find added keyed nodes.
		logger.showMsg("");
		logger.showMsg("---");
		logger.showMsg("");
		logger.showMsg("Compare new file to original file looking for nodes to add.");
		// Roles are swapped: new children are searched in oldRoot, and anything not found becomes
		// an addNode holding a copy of the new element.
		children = newRoot.getChildren();
		Iterator<Element> i2 = children.iterator();
		while (i2.hasNext()) {
            Element child = i2.next();
            String elementType = child.getName();
            String elementText = null;
            String attributeValue = null;
            
            // Check to see if key mapping exists for this type of node.
            String keyMappingType = getKeyMappingType(elementType);
            if (keyMappingType != null) {
            	if (keyMappingType.equals("element")) {
                    elementText = getAssociatedNodeElementText(child,elementType);
            	} else if (keyMappingType.equals("attribute")) {
            		attributeValue = getAssociatedNodeAttributeValue(child,elementType);
            	}
            }
            
            List<Element> changes = null;
            
            // If elementText or attributeValue is not null then we know we must process it.   
            if (elementText != null || attributeValue != null) {
            	logger.showMsg("Seek changes to " + elementType + " " + elementText);
                changes = seekChanges(child,oldRoot);
                if (!changes.isEmpty()) {
                	logger.showMsg("Changes found for " + elementType + " " + elementText);
                    addAddNode(diffRoot,changes);
                }
        	} else {
        		// look at the child's children...
        		List<Element> grandchildren = child.getChildren();
                Iterator<Element> j = grandchildren.iterator();
                while (j.hasNext()) {
                	Element grandchild = j.next();
                    elementType = grandchild.getName();
                    elementText = getAssociatedNodeElementText(grandchild,elementType);
                    // The old-side container is found by the new child's name, mirroring the
                    // deletion pass.
                    Element oldChildNode = shiftToNextNode(child.getName(),oldRoot);
                    if (elementText != null) {
                        logger.showMsg("Seek updates to " + elementType + " " + elementText);
                        changes = seekChanges(grandchild,oldChildNode);
                        if (!changes.isEmpty()) {
                            addAddNode(diffRoot,changes);
                        }
                    } else {
                		List<Element> greatgrandchildren = grandchild.getChildren();
                        Iterator<Element> k = greatgrandchildren.iterator();
                        while (k.hasNext()) {
                        	Element greatgrandchild = k.next();
                            elementType = greatgrandchild.getName();
                            elementText = getAssociatedNodeElementText(greatgrandchild,elementType);
                            Element oldGrandChildNode = shiftToNextNode(grandchild.getName(),oldChildNode);
                            if (elementText != null) {
                                logger.showMsg("Seek updates to " + elementType + " " + elementText);
                                changes = seekChanges(greatgrandchild,oldGrandChildNode);
                                if (!changes.isEmpty()) {
                                    addAddNode(diffRoot,changes);
                                }
                            }
                        }
                    }
                }
        	}		
        }
		
		// diffRoot may hold only line-break text when no differences were found; the public
		// compare checks for that.
		return diffRoot;
		
	}
		
	
	/**
	 * Old and new files share one name in different directories. The delta adds ".diff" to it, so
	 * web.xml gives web.xml.diff in deltaDirectory.
	 */
	private boolean process(String oldPath, String newPath, String filename, String deltaDirectory) throws IOException, JDOMException {
		logger.showMsg("--- CompareXML Starting ----");
		logger.showMsg("---");
		logger.showTime("--- Created On: ");
		logger.showMsg("---");
		File oldFile = new File(oldPath, filename);
		File newFile = new File(newPath, filename);
		File deltaFile = new File(deltaDirectory, filename + ".diff");
		logger.showMsg("--- Differences between " + oldFile.getPath() + " and " + newFile.getPath() + ".\n");
		logger.showMsg("---");

		return compare(oldFile, newFile, deltaFile);

	}

	/**
	 * Nested try/finally blocks close every stream already opened, in reverse order, even when a
	 * later open or the comparison throws. Close failures are printed rather than thrown, so they
	 * cannot replace the comparison's result or exception.
	 */
	private boolean compare(File oldFile, File newFile, File deltaFile) throws IOException, JDOMException {
		InputStream oldStream = new FileInputStream(oldFile);
		try {
			InputStream newStream = new FileInputStream(newFile);
			try {
				OutputStream deltaStream = new DeferredCreationFileOutputStream(this, deltaFile);
				try {
					return compare(oldStream, newStream, deltaStream);
				} finally {
					try {
						deltaStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} finally {
				try {
					newStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} finally {
			try {
				oldStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns true only when a delta was written. The streams are not closed here; the caller owns
	 * them.
	 */
	public boolean compare(InputStream oldFile, InputStream newFile, OutputStream deltaFile) throws IOException, JDOMException {
		
		//
		// Parse the original XML File
		Element oldRoot = parse(oldFile);
		
		//
		// Parse the new XML File
		Element newRoot = parse(newFile);
		
		//
		// Compare old to new...and create difference element.
		Element diffRoot = compare(oldRoot,newRoot);
		
		// getChildren counts only elements, so the line-break text added by the passes does not
		// make an empty diff look different.
		if (diffRoot.getChildren().size() == 0) {
			return false;
		}
		
		Document delta = new Document(diffRoot);
		
		// setAttributes replaces the diff element's attribute list with these two.
		List<Attribute> attributes = new ArrayList<Attribute>();
		attributes.add(new Attribute("docid","Differences"));
		attributes.add(new Attribute("version","1.0"));
		diffRoot.setAttributes(attributes);
		
		//
		// Write out the changes delta file.
		logger.showMsg("Writing output file");
		// Raw format keeps the whitespace the passes inserted and adds none of its own; the line
		// separator is the platform's.
		XMLOutputter outputter = new XMLOutputter(Format.getRawFormat().setLineSeparator(System.getProperty("line.separator")));
		outputter.output(delta,deltaFile);
		return true;

	}
	
	/**
	 * An exit code of 0 lets the JVM end normally; any exception prints its trace and exits with
	 * 1.
	 */
	public static void main(String[] argv) {
		try {
			int rc = new CompareXML().run(argv);
			if (rc != 0)
				System.exit(rc);
		} catch (Exception e) {
			e.printStackTrace();			
			System.exit(1);
		}
		
	}

	
	public int run(String[] argv) throws IOException, JDOMException {
		// Help is checked across all arguments before parsing, so -h wins wherever it appears and
		// no other option is validated.
		for (int i = 0; i < argv.length; i++) {
			// Only the character after the first is read, and the first is not checked, so option
			// letters are case-insensitive and "/f" acts like "-f".
			char paramName = Character.toLowerCase(argv[i].charAt(1));
			if (paramName == 'h') {
				return usage(null);
			}
		}

		String newFilePath = null;
		String oldDirectory = ".";
		String outputDirectory = "updateXML";
		String baseDirectory = System.getProperty("user.dir");

		for (int i = 0; i < argv.length; i++) {
			char paramName = Character.toLowerCase(argv[i].charAt(1));
			// The value is glued to the letter: "-fweb.xml" gives 'f' and "web.xml". A repeated
			// option keeps its last value.
			String paramValue = argv[i].substring(2);
			switch (paramName) {
			case 'b':
				if (paramValue.length() == 0)
					return usage("-b parameter was specified but no base directory was provided.");
				baseDirectory = paramValue;
				break;
			case 'd':
				if (paramValue.length() == 0)
					return usage("-d parameter was specified but no difference file output directory was provided.");
				outputDirectory = paramValue;
				break;
			case 'f':
				if (paramValue.length() == 0)
					return usage("-f parameter was specified but no file path was provided.");
				newFilePath = paramValue;
				break;
			case 'o':
				if (paramValue.length() == 0)
					return usage("-o parameter was specified but no original directory was provided.");
				oldDirectory = paramValue;
				break;
			default:
				return usage("Unknown option: -" + paramName + paramValue);
			}
		}

		if (newFilePath == null)
			return usage("-f<filename> is a required argument but was not provided.");

		
		// Only the last name is used as the file name, and its parent is reused under each of the
		// three directories. For -fapps/web/web.xml that gives "web.xml" and "apps/web".
		String filename = (new File(newFilePath)).getName();
		// getParent() returns null when -f holds a bare file name, and "." is then used as the
		// directory part in the string concatenations below.
		String newParentDir = (new File(newFilePath)).getParent();
		if (newParentDir == null) newParentDir = ".";
		// The new file lies two levels above the base. With base /x/y/z and parent apps/web this
		// gives /x/y/z/../../apps/web, which is /x/apps/web.
		String newRelativeDir = baseDirectory  + File.separator + ".." + File.separator + ".." + File.separator + newParentDir;
		
		// A relative old directory is taken under the base, so -o7118 with base /b becomes
		// /b/7118, and the old file directory becomes /b/7118/apps/web.
		if(! new File(oldDirectory).isAbsolute()) {
			oldDirectory = baseDirectory + File.separator + oldDirectory;				
		}
		String oldAbsoluteDir =  oldDirectory + File.separator + newParentDir;

		// The default output "updateXML" thus becomes base/updateXML, and the delta goes into its
		// apps/web subdirectory.
		if (!new File(outputDirectory).isAbsolute()) {
			outputDirectory = baseDirectory + File.separator + outputDirectory;	
		}
		String deltaDirectory = outputDirectory + File.separator + newParentDir;
		
		// The output directory and any missing parents are created before comparing; a failure
		// returns 1 without printing usage.
		File dir = new File(deltaDirectory);
		if(!dir.exists()) {
			boolean status = dir.mkdirs();
			if(! status){
				System.out.println("Could not create " + deltaDirectory);
				return 1;
			}
		}
		System.out.println( new Date() + " CompareXML starting for " + newFilePath );
		
		Properties properties = new Properties();
		// A missing properties file under the base makes FileInputStream throw, which leaves run
		// and makes main exit with 1.
		FileInputStream propertiesStream = new FileInputStream(new File(baseDirectory, "updatexml.properties"));
		try {
			properties.load(propertiesStream);
		} finally {
			propertiesStream.close();
		}
		
		// Both inherited fields are filled here from the entries for this file name, before
		// process runs.
		keyMap = getKeyMap(properties, filename);
		keylessNodeList = getKeylessNodeList(properties, filename);
		
		// A missing old directory ends the run with 0 and no delta, while a missing new one is
		// reported as a usage error with 2.
		if (!checkFileObjectExistence(oldAbsoluteDir)) {
			System.out.println("Warning: Old file '" + oldAbsoluteDir + "' doesn't exist.");
			return 0;
		}
		if (!checkFileObjectExistence(newRelativeDir)) {
			return usage("Check new file '" + newRelativeDir + "' doesn't exist.");
		}
		// process returns the result of the public compare, so false means nothing was written.
		boolean different = process(oldAbsoluteDir, newRelativeDir, filename, deltaDirectory);
		if (!different) {
			System.out.println(new Date() + "\tNo differences were found.");
		}
		else {
			System.out.println(new Date() + "\tDone");
		}
		close();
		
		return 0;
	}

	/**
	 * Standard output is flushed first so the error line appears after earlier output on a shared
	 * console. Every call returns 2, including plain help, and main passes that to System.exit.
	 */
	private int usage(String msg) {
		if (msg != null) {
			System.out.flush();
			System.err.println(msg);
			System.err.flush();
		}

		System.out.println("Usage: CompareXML <parameters>\n" + "where possible parameters include:\n"
				+ "  -o<olddir>\tOld Maximo home directory\n"
				+ "  -f<filename>\tFile name relative to Maximo home\n"
				+ "  -d<outputDirectory> optional, updateXML is the default\n"
				+ "  -b<baseDirectory> optional, if not specified processes working directory will be used\n\n"
				+ "Examples:\n"
				+ "CompareXML -oC:\\7118 -fapplications\\maximo\\maximouiweb\\webmodule\\WEB-INF\\web.xml -dUpdateXML\\base\n"
				+ "CompareXML -oC:\\7118 -fapplications\\maximo\\maximouiweb\\webmodule\\WEB-INF\\web.xml");
		return 2;
	}
	
}
