/*
 * Turns flat interface-table rows into one object structure XML message, streamed with StAX into a
 * byte buffer. convert writes the root and set elements, then feeds every row of every row set
 * through prepareObjectXML, which walks the hierarchy from the primary object down and writes one
 * element per object with its columns as child elements. Consecutive rows sharing a non-leaf
 * object's key reuse its still-open element, tracked in openTagsList as a stack whose head is the
 * deepest open object. The writer is closed at the end of convert, so one instance yields one
 * message.
 */
package psdi.iface.intertables;

import java.io.ByteArrayOutputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.jdom.Verifier;

import psdi.iface.mic.MicUtil;
import psdi.iface.mos.IfaceColumnInfo;
import psdi.iface.mos.MosDetailInfo;
import psdi.iface.mos.MosInfo;
import psdi.iface.mos.ObjectStructureCache;
import psdi.iface.mos.StAXUtil;
import psdi.iface.webservices.MOSSchemaGenerator;
import psdi.iface.webservices.MOSServiceSchemaGenerator;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboValueInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.logging.MXLogger;

public class BaseFlatToXMLConverter
{	
	/**
	 * Cursor over the row set being converted; convert sets it and the recursive methods read key
	 * and field values from it.
	 */
	private FlatRowSet currRowSet = null;
	private List<FlatRowSet> rowSetList = null;
	private XMLStreamWriter writer=null;
	private ByteArrayOutputStream bo=null;
	private static final MXLogger integrationLogger = MicUtil.INTEGRATIONLOGGER;
	private String action=null;
	protected String mosName=null;
	protected String messageType=null;
	private static ObjectStructureCache interDD= null;
	/**
	 * True when the primary object has no children; prepareObjectXML then skips the key and
	 * level-existence checks.
	 */
	private boolean singleLevel = false;

	/**
	 * Private inner class which used as a data structure
	 * to hold the Object Name and Value for the open tags
	 */
	private static class OpenObject
	{
		String objectName;
		String keyVal;
	}

	/**
	 * Set contains unique object name and primary Keys.
	 * This used to track the objects for which XML is prepared
	 * which avoids the duplicates in the XML
	 * 
	 */
	private Set<String>  preparedObjectsSet=new HashSet<String>();

	/**
	 *  This list maintains the level of the Object closing 
	 */
	private List<OpenObject> openTagsList =  new ArrayList<OpenObject>(5);
	private String transLanguage = null;

	/**
	 * Only the property value 1 turns on the XML character check in createObjectAttrElement.
	 */
	private boolean validateXMLText = false;

	private static XMLOutputFactory outputFactory=XMLOutputFactory.newInstance();

	/**
	 * Marker field value: the column element is still written but without text, whereas a blank
	 * value writes nothing for non-key columns.
	 */
	public final static String NULL_VALUE="~NULL~";

	public BaseFlatToXMLConverter(List<FlatRowSet> rowSetList,String mosName, String action, String transLanguage, String messageType) throws MXException, RemoteException
	{	
		interDD = ObjectStructureCache.getInstance();
		this.rowSetList = rowSetList;
		this.mosName=mosName;
		this.messageType=messageType;
		// A null action becomes empty, so primary elements always get an action attribute, empty
		// when none was supplied.
		this.action = action==null?"":action;
		this.transLanguage = transLanguage;
		initalizeStAX();	
		String prop = MXServer.getMXServer().getProperty("mxe.int.validatexmltext");
		this.validateXMLText  = (prop != null && prop.equals("1"));
	}

	/**
	 * This will initialize the StAX writer
	 * @throws MXException 
	 */
	private void initalizeStAX() throws MXException
	{

		try
		{	
			bo=new ByteArrayOutputStream();
			writer= outputFactory.createXMLStreamWriter(bo, "UTF-8");		
		}catch (Exception e)
		{		
			throw new MXSystemException("iface","xmlstrm",e);
		}

	}

	/**
	 * Reports whether the object at depth parentCount is already open with the same name and key;
	 * openTagsList is deepest-first, so depth d sits at index size-1-d, e.g. tags [B, A] with
	 * parentCount 0 gives index 2-0-1 = 1, which is A.
	 */
	private boolean isObjectPrepared(String objectName,String key,int parentCount)
	{
		int currOpenTagCount=openTagsList.size();
		if(currOpenTagCount == 0 || currOpenTagCount == parentCount)
		{
			return false;
		} else if(key != null){
			OpenObject openObject=openTagsList.get(currOpenTagCount-parentCount-1);
			return openObject.objectName.equals(objectName) && openObject.keyVal.equals(key);
		}
		return false;
	}

	public byte[] convert() throws MXException, RemoteException 
	{
		try
		{
			this.createHeaderElements();

			MosInfo mosInfo=interDD.getMosInfo(mosName);

			//One Root..
			MosDetailInfo primaryInfo=mosInfo.getPrimaryMosDetailInfo();
			int rowNum;

			List<MosDetailInfo> children = primaryInfo.getChildren();
			if (children == null || children.size() == 0)
			{
				this.singleLevel = true;
			}
			// Each row set is converted on its own; its rows run in order and each starts the
			// hierarchy walk at depth 0.
			for(FlatRowSet rowSet : rowSetList)
			{
				this.currRowSet = rowSet;
				rowNum = 1;
				while(currRowSet.next())
				{
					if (integrationLogger.isDebugEnabled())
					{
						integrationLogger.debug(rowNum + " openTagsList size "+ this.openTagsList.size());
					}

					prepareObjectXML(primaryInfo, 0);
					rowNum++;
				}
				// Closes every object still open after the last row; the list is cleared below
				// rather than shrunk here.
				for (int i = 0; i < this.openTagsList.size(); i++)
				{
					try
					{
						this.writer.writeEndElement();
					}
					catch(Exception e)
					{
						integrationLogger.error(e.getMessage()+" Error while closing end tags ");
						if (integrationLogger.isDebugEnabled())
							integrationLogger.debug("nothing to close");
					}
				}
				// reset the tracking state before the next row set
				this.preparedObjectsSet.clear();
				// Clearing lets the next row set reopen objects with the same keys instead of
				// matching tags that were already closed.
				this.openTagsList.clear();
			}

			//XML Closing Elements
			this.createTailElements();


		}catch( Exception stex)
		{				
			integrationLogger.error(stex.getMessage(),stex);
			if (stex instanceof MXException)
				throw (MXException)stex;
			throw new MXSystemException("iface", "xmlstrm", stex);
		}

		return bo.toByteArray();
	}

	private void createHeaderElements() throws MXException, RemoteException
	{
		try{
			
			MOSServiceSchemaGenerator serviceSchemaGen = new MOSServiceSchemaGenerator(this.mosName);
			MOSSchemaGenerator mosSchemaGen = new MOSSchemaGenerator(this.mosName);
			
			// The root element name depends on the message type; the set element opened below
			// stays open until createTailElements.
			String rootElemName = serviceSchemaGen.getSchemaElementFor(this.messageType);
			
			writer.writeStartDocument();
			
			StAXUtil.setDefaultNS(writer);
			StAXUtil.setXSINS(writer);
			writer.writeStartElement(rootElemName);
			StAXUtil.writeDefaultNS(writer);
			StAXUtil.writeXSINS(writer);
			StAXUtil.setCommonContentAttributes(writer, this.transLanguage);
			
			writer.writeStartElement(mosSchemaGen.getMosSetElementName());
		}catch(XMLStreamException stre)
		{
			throw new MXSystemException("iface","createxmlerror",stre);
		}
	}

	private void createTailElements() throws MXException 
	{

		try{	

			// Closes the set and root elements opened in createHeaderElements; a failure here is
			// logged and writing the document end is still attempted.
			try
			{
				//closing ObjectNameSet element
				writer.writeEndElement();

				//closing root element
				writer.writeEndElement();
			}
			catch(Exception e)
			{
				integrationLogger.error(e.getMessage()+" Error while closing end tags ");
				if (integrationLogger.isDebugEnabled())
					integrationLogger.debug("nothing to close");
			}

			writer.writeEndDocument();			
		}catch(XMLStreamException stre)
		{
			throw new MXSystemException("iface","createxmlerror",stre);
		}finally
		{
			if(writer!=null)
			{
				try {
					writer.close();
				} catch (XMLStreamException stre) {
					integrationLogger.error(stre.getMessage(), stre);
				}
			}
		}
	}

	/**
	 * This recursive method will get called for each
	 * hierarchy found in the MOS and constructs the XML
	 */
	private void prepareObjectXML(MosDetailInfo mic,int parentCount) throws MXException, RemoteException 
	{

		try
		{

			String objectName=mic.getObjectName();
			MboSetInfo msi=MXServer.getMXServer().getMaximoDD().getMboSetInfo(objectName);
			boolean persistent=msi.isPersistent();
			boolean isLeaf=true;
			if(mic.getChildren()!=null && mic.getChildren().size()>0)
				isLeaf=false;

			Map<String, IfaceColumnInfo> cols = mic.getColumns();
			String key = null;
			IfaceTbKey keys = mic.getIfaceTbKey();

			// A persistent object in a multi-level structure must have keys, since its key tells
			// which rows belong under the same element.
			if(!singleLevel && keys==null && persistent)
			{
				throw new MXApplicationException("iface","missingkeys");
			}

			// Rows lacking this level's columns skip the object and its whole subtree; only the
			// primary object must always be present.
			if(!singleLevel && !currRowSet.isLevelExist(keys, mic.getIfaceTbExclusiveCols(),isLeaf))
			{
				if (integrationLogger.isDebugEnabled())
				{
					integrationLogger.debug(mic.getObjectName()+ " level doesnt exist "+ parentCount );
				}
				if(mic.isPrimaryTable())
				{
					throw new MXApplicationException("iface","missingkeys");
				}
				return;
			}

			if(keys!=null)
			{
				key=currRowSet.getKeyValues(objectName, keys);
			}

			/* If a object is leaf, no need to check the prepared status
			 * For non-leaf if the Object is already prepared then no need
			 *  to prepare the Object Tag, instead directly go to child objects.
			 * */
			if(isLeaf || !isObjectPrepared(objectName,key,parentCount))
			{
				if (integrationLogger.isDebugEnabled())
				{
					integrationLogger.debug(mic.getObjectName()+" closing open tags for parent count==="+parentCount);
				}
				// Closes open tags at this depth or deeper so the new element becomes a sibling
				// under the current parent. Trace with parent P and leaf child L: row 1 opens P
				// with key K1 and writes L; row 2 with K1 finds P open and adds another L inside;
				// row 3 with K2 closes P and opens a new one.
				closeOpenTags(parentCount);
				this.writer.writeStartElement(objectName);
				if(mic.isPrimaryTable() && this.action!=null)
					this.writer.writeAttribute("action", this.action);
				if(key!=null && !isLeaf)
					this.preparedObjectsSet.add(key);

				Iterator<String> itr=cols.keySet().iterator();
				while(itr.hasNext())
				{
					IfaceColumnInfo colInfo = cols.get(itr.next());
					createObjectAttrElement(colInfo);
				}

				// Non-leaf elements stay open for later children and rows, pushed at the head of
				// the stack; leaf elements are closed at once.
				if(!isLeaf)
				{
					OpenObject openTag= new OpenObject();
					openTag.keyVal = key;
					openTag.objectName = objectName;
					this.openTagsList.add(0,openTag);
				}else{
					//Close the Tags  here instead of finish()
					this.writer.writeEndElement();

				}
			}
		
			List<MosDetailInfo> childInfos=mic.getChildren();
			if( childInfos== null || childInfos.size()==0)
				return;
			// Children sit one level deeper; a child with the same object name as this object is
			// not visited, which stops self-referencing structures from recursing.
			parentCount++;
			//Call its child objects prepare XML method
			for(int i=0;i<childInfos.size();i++)
			{
				MosDetailInfo childInfo=childInfos.get(i);
				if (childInfo.getObjectName().equals(mic.getObjectName()))
				{
					// self-referencing child is skipped
				}
				else
					prepareObjectXML(childInfo, parentCount);
			}
		}catch(XMLStreamException xmlste)
		{
			throw new MXSystemException("iface","xmlstrm",xmlste);
		}
	}

	/**
	 * Ends open elements deeper than parentCount levels, taking them from the head so end tags
	 * match the nesting; e.g. three open tags with parentCount 1 closes two and leaves the depth-0
	 * tag.
	 */
	private void closeOpenTags(int parentCount) throws XMLStreamException
	{
		//closing the open object tags below the parent level
		int toCloseTagsCount=  this.openTagsList.size()-parentCount;
		if (toCloseTagsCount < 0) 
			return;
		for(int i=0;i<toCloseTagsCount;i++)
		{
			writer.writeEndElement();
			this.openTagsList.remove(0);
		}
	}

	private void createObjectAttrElement(IfaceColumnInfo colInfo) throws MXException, XMLStreamException
	{		
		String actualColumn=colInfo.getName();
		String ifaceColName=colInfo.getIfaceTbColName();
		MboValueInfo mboValueInfo =  colInfo.getMboValueInfo();
		int maxtype=mboValueInfo.getTypeAsInt();
		String value=currRowSet.getFieldValue(ifaceColName, mboValueInfo);
		// Blank or null values produce no element, except for key columns, which get an empty
		// element.
		if(value!=null && value.trim().length()>0)
		{	
			writer.writeStartElement(actualColumn);
			
			// Values of type code 13 are wrapped in an inner VALUE element; other types write the
			// text directly.
			if(maxtype != 13)
			{
				
				// Verifier returns a reason string when the text holds characters XML does not
				// allow, which fails the message with the table and column names.
				if (this.validateXMLText && Verifier.checkCharacterData(value) != null)
				{
					String[] params = {colInfo.getTableName(), actualColumn};
					throw new MXApplicationException("iface", "invalidxmlchars", params);
				}
				
				if (!value.equals(NULL_VALUE))
					writer.writeCharacters(value);
			}
			else
			{	//type 13: value is wrapped in a VALUE element
				writer.writeStartElement("VALUE");
				if (this.validateXMLText && Verifier.checkCharacterData(value) != null)
				{
					String[] params = {colInfo.getTableName(), actualColumn};
					throw new MXApplicationException("iface", "invalidxmlchars", params);
				}
				if (!value.equals(NULL_VALUE))
					writer.writeCharacters(value);
				writer.writeEndElement();
			}
			writer.writeEndElement();
		}else if(colInfo.isKey()) //Empty Elements for Keys
			writer.writeEmptyElement(actualColumn);

	}

}
