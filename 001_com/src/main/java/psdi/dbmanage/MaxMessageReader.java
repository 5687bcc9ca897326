/*
 * Parses a message XML file on a background thread and hands each message to consumers through a
 * blocking queue. setupReader resets state and starts the thread. The SAX callbacks build one
 * AttributeStorage per Message element using the eleven-field layout in MESSAGESTORAGE and queue
 * it when the element closes. next() returns records in file order from the queue. The queue is
 * closed at the end of the messages element, on a fatal parse error, and when run exits. hasError,
 * getError and getVersion first wait until the root element has been seen or the queue has
 * content.
 */
package psdi.dbmanage;

import com.ibm.tivoli.maximo.dbmanage.statement.AttributeClass;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorage;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorageDefinition;

import java.io.File;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class MaxMessageReader extends DefaultHandler implements Runnable
{
  
  static final String[] STORAGENAMES = { "msgid","msggroup","msgkey","prefix",
                                         "displaymethod","value","explanation",
                                         "adminresponse","operatorresponse","systemaction","options"};

  /**
   * Types line up with STORAGENAMES by position: prefix is Boolean, options is Integer, all the
   * others are String.
   */
  static final AttributeClass[] STORAGECLASS = { AttributeClass.String,AttributeClass.String,
                                                 AttributeClass.String,AttributeClass.Boolean,
                                                 AttributeClass.String,AttributeClass.String,
                                                 AttributeClass.String,AttributeClass.String,
                                                 AttributeClass.String,AttributeClass.String,
                                                 AttributeClass.Integer};

  public static final AttributeStorageDefinition MESSAGESTORAGE = new AttributeStorageDefinition(STORAGENAMES,STORAGECLASS);

  protected ObjectBlockingQueue<AttributeStorage> messages;
  private File messageFile;
  protected String version;
  protected Exception error;
  /**
   * Set when the root messages element opens, after version is read; waitForReady checks it.
   */
  protected boolean ready;
  protected StringBuffer contents;
  protected AttributeStorage as;
  
  public MaxMessageReader()
  {
  }

  public MaxMessageReader(File messageFile)
  {
    setupReader(messageFile);
  }

  public void setupReader(File messageFile)
  {
    this.messageFile = messageFile;
         
    // A fresh queue is made on each call, and each call starts one more parsing thread on this
    // object.
    messages = new ObjectBlockingQueue<AttributeStorage>();
    error = null;
    version = null;
    ready = false;

    new Thread(this).start();
  }


  public void run()
  {

    try
    {
      contents = new StringBuffer();
      SAXParserFactory parserFactory= SAXParserFactory.newInstance();
      // Do not resolve external entities or DTDs
      parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

      // Parse the document.
      SAXParser parser = parserFactory.newSAXParser();
      // parse drives startElement, characters and endElement on this same object.
      parser.parse(messageFile,this);
    }
    catch ( SAXException sx ) 
    {
      processSAXExp(sx);
    }
    catch ( Exception e )
    {
      error = e;
    }
    catch ( FactoryConfigurationError e )
    {
      error = new Exception("Unable to load parser", e);
    }
    finally
    {
      // Closing in finally makes sure the queue is closed on every exit path, parse errors
      // included.
      messages.close();
    }
  }

  protected void processSAXExp(SAXException sx)
  {
    error = new Exception("Unable to parse",sx);
  }

  public void characters(char[] ch, int start, int length)
  {
    // Text can arrive in several chunks for one element, so it is appended; startElement resets
    // the buffer.
    contents.append(ch,start,length);
  }

  public void startElement(String uri,
                           String localName,
                           String elementName,
                           Attributes attributes)
  throws SAXException
  {
    // Resetting at every start means endElement sees only the text after the last opened element,
    // such as MsgText's own text.
    contents = new StringBuffer();
    if ( elementName.equalsIgnoreCase("messages") )
    {
      version = attributes.getValue("version");
      ready = true;
    }
    else if ( elementName.equalsIgnoreCase("Message") )
    {
      as = new AttributeStorage(getMessageStorage());
      as.set("msgid", attributes.getValue("id") );
      as.set("msggroup",attributes.getValue("group"));
      as.set("msgkey", attributes.getValue("key"));
      // prefix is true only for YES in any case; a missing or different value gives false. options
      // starts at 0 so Option elements can add to it.
      as.set("prefix","YES".equalsIgnoreCase(attributes.getValue("prefix")));
      as.set("options", 0);
    }
    else if ( elementName.equalsIgnoreCase("Display") )
    {
      as.set("displaymethod", attributes.getValue("method"));
    }
  }

  public void endElement(String uri,
                         String localName,
                         String elementName)
  throws SAXException
  {
    String content = contents.toString();
    if ( elementName.equalsIgnoreCase("Option") )
    {
      int optionValue = as.getInt("options");
      // Each Option adds its value to the running total, so several Option elements combine into
      // one integer.
      optionValue += MessageButtonFlavors.getOptionValue(content);
      as.set("options",optionValue);
    }
    else if ( elementName.equalsIgnoreCase("MsgText") )
    {
      as.set("value",content);
    }
    else if ( elementName.equalsIgnoreCase("Explanation") )
    {
      as.set("explanation",content);
    }
    else if ( elementName.equalsIgnoreCase("AdminResponse") )
    {
      as.set("adminresponse",content);
    }
    else if ( elementName.equalsIgnoreCase("OperatorResponse") )
    {
      as.set("operatorresponse",content);
    }
    else if ( elementName.equalsIgnoreCase("SystemAction") )
    {
      as.set("systemaction",content);
    }
    else if ( elementName.equalsIgnoreCase("Message") )
    {
      // This record is queued as is; the next Message start makes a new AttributeStorage, so
      // queued records are not overwritten.
      messages.put(as); 
    }
    else if ( elementName.equalsIgnoreCase("messages") )
    {
      messages.close();
    }
  }

  public void fatalError(SAXParseException e)
  {
    error = e;
    messages.close();
  }

  public Object next()
  {
    return messages.get();
  }

  public void remove()
  {
    throw new UnsupportedOperationException("MaxMessageReader does not implement remove().");
  }

  public boolean hasError()
  {
    waitForReady();
    return error != null;    
  }

  public Exception getError()
  {
    waitForReady();
    return error;
  }

  private void waitForReady()
  {
    try
    {
      if ( !ready )
      {
        // If the root has not been seen yet, this waits until the queue has content; an exception
        // while waiting is stored as the error.
        messages.waitForNotEmpty();
      }
    }
    catch ( Exception e )
    {
      error = e;
    }
  }
      
  public String getVersion()
  {
    waitForReady();
    return version;
  }

  public AttributeStorageDefinition getMessageStorage()
  {
    return MESSAGESTORAGE;
  }

}
