/*
 * Static helpers that move XML between files, byte arrays, strings, classpath resources and JDOM
 * documents. Every parse goes through createBuilder, which gives each external entity empty input,
 * and every parse also applies the mxe.int.resolvexmlextentity property. The file, string and
 * pretty-print paths all pass through convertBytesToDocument. Output uses XMLOutputter with the
 * pretty format, either into a byte array or straight to a file. Most failures are logged through
 * MicUtil.INTEGRATIONLOGGER and rethrown as MXSystemException with the system/major key.
 */
package psdi.iface.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.CDATA;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.EntityRef;
import org.jdom.ProcessingInstruction;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import psdi.iface.mic.MicUtil;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.MXSystemException;

public class XMLUtils
{

    /**
     * Detaches each child that is CDATA, an Element, a Comment, an EntityRef or a
     * ProcessingInstruction, and returns them in their original order. Each returned node has no
     * parent afterwards, so the list can be added to another element; JDOM refuses content that is
     * still attached elsewhere.
     */
    public static List copyContent(Element parentElem)
    {
        // iterate over a snapshot, the live content list shrinks as content is removed
        List contentList = new ArrayList(parentElem.getContent());
        int size = contentList.size();
        List clonedList = new ArrayList(size);
        for (int i = 0; i < size; i++)
        {
            Object content = contentList.get(i);
            boolean removed = false;
            // Each branch removes the node from the parent and keeps that same object, not a copy.
            // Plain Text nodes match none of the branches and stay in the parent.
            if (content instanceof CDATA)
            {
                parentElem.removeContent((CDATA) content);
                clonedList.add(content);
            }
            else if (content instanceof Element)
            {
                System.out.println("got element" + ((Element) content).getName());
                parentElem.removeContent((Element) content);
                clonedList.add(content);
            }
            else if (content instanceof Comment)
            {
                parentElem.removeContent((Comment) content);
                clonedList.add(content);
            }
            else if (content instanceof EntityRef)
            {
                parentElem.removeContent((EntityRef) content);
                clonedList.add(content);
            }
            else if (content instanceof ProcessingInstruction)
            {
                parentElem.removeContent((ProcessingInstruction) content);
                clonedList.add(content);
            }
        }

        return clonedList;
    }

    public static final String XML_INDENT_CHAR = "  ";

    /**
     * Builds the parser used for every parse in this class. The resolver answers each external
     * entity or DTD request with an empty reader, so parsing never reads the referenced publicId
     * or systemId, and nothing declared in an external DTD is applied.
     */
    private static SAXBuilder createBuilder()
    {
        SAXBuilder builder = new SAXBuilder();
        builder.setEntityResolver(new EntityResolver()
        {
            public InputSource resolveEntity(String publicId, String systemId)
            {
                return new InputSource(new StringReader(""));
            }
        });
        return builder;
    }

   /**
    * Read xml file from disk.
    *
    * @param filepath file path.
    *
    * @return byte[].
    */
    public static byte[] readXMLFileToBytes(String filepath) throws MXException
    {
        FileInputStream fis = null;
        byte[] byteData = null;

        try
        {
            File file = new File(filepath);
            // A missing file is not an error: byteData stays null and the caller gets null, which
            // readXMLFileToDocument turns into a null document.
            if (file.exists())
            {
                fis = new FileInputStream(file);
                // The buffer is sized from file.length() cast to int and filled by a single read
                // call. The stream is closed here and, if set, again in the finally block.
                byteData = new byte[(int) file.length()];
                fis.read(byteData);
                fis.close();
            }
        }
        catch (FileNotFoundException e)
        {
            // FileNotFoundException has to be caught before IOException, its superclass. It maps
            // to the iface/nofile key without the cause, while other I/O failures map to
            // iface/ioerror with it.
            MicUtil.INTEGRATIONLOGGER.error("File is not found: " + filepath, e);
            throw new MXSystemException("iface", "nofile");
        }
        catch (IOException e)
        {
            MicUtil.INTEGRATIONLOGGER.error("IO Exception Reading file: " + filepath, e);
            throw new MXSystemException("iface", "ioerror", e);
        }
        catch (Exception e)
        {
            // Any other failure, such as a SecurityException from File.exists, becomes
            // system/major.
            MicUtil.INTEGRATIONLOGGER.error("Exception Reading file: " + filepath, e);
            throw new MXSystemException("system", "major", e);
        }
        finally
        {
            try
            {
                if (fis != null)
                {
                    fis.close();
                }
            }
            catch (Exception e)
            {
                throw new MXSystemException("system", "major", e);
            }
        }

        return byteData;
    }

   /**
    * Convert xml document to byte array.
    *
    * @param doc a document to be converted.
    *
    * @return byte[].
    */
    public static byte[] convertDocumentToBytes(final Document doc) throws MXException
    {
        ByteArrayOutputStream bo = null;
        try
        {
            bo = new ByteArrayOutputStream();
            // The pretty format indents nested elements and trims whitespace-only text, so the
            // whitespace of the source document is not kept byte for byte.
            XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
            outputter.output(doc, bo);
            return bo.toByteArray();
        }
        catch (Throwable th)
        {
            // Every Throwable, errors included, is logged when error logging is enabled and
            // rethrown as system/major.
            if (MicUtil.INTEGRATIONLOGGER.isErrorEnabled())
            {
                MicUtil.INTEGRATIONLOGGER.error("Critical error encountered in convertDocumentToBytes", th);
            }
            throw new MXSystemException("system", "major", th);
        }
        finally
        {
            try
            {
                // bo is always set before the try body can fail, and closing a
                // ByteArrayOutputStream has no effect, so this close only releases nothing.
                bo.close();
            }
            catch (Exception e)
            {
                throw new MXSystemException("system", "major", e);
            }
        }
    }

    /**
     * Return xml resource as a JDOM Document object
     *
     * @param resource a xml resource
     * @return XML JDOM Document, null if not found
     */
    public static Document getResourceAsDocument(String resource) throws Exception
    {
        // The name is resolved through XMLUtils.class. A leading slash means the classpath root,
        // and a name without one is looked up relative to the psdi.iface.util package. A missing
        // resource returns null rather than throwing.
        InputStream ip = XMLUtils.class.getResourceAsStream(resource);
        if (ip == null)
        {
            return null;
        }
        SAXBuilder builder = createBuilder();

        // When mxe.int.resolvexmlextentity converts to false, entity references stay as EntityRef
        // nodes instead of being replaced by their text. Parse errors from build propagate
        // unwrapped here, unlike in convertBytesToDocument.
        String prop = MicUtil.getProperty("mxe.int.resolvexmlextentity");

        // if the property is not set, then the default behaviour is used. that is the entities are expanded
        if (prop != null)
        {
            if (!MXFormat.stringToBoolean(prop))
            {
                // when the property is set to false, then entities are not expanded
                builder.setExpandEntities(false);
            }
        }

        Document doc = builder.build(ip);
        return doc;
    }

    public static Document readXMLFileToDocument(String filepath) throws MXException
    {
        // Only an existing file is parsed; a missing one yields null rather than an exception.
        byte[] byteData = readXMLFileToBytes(filepath);
        return byteData == null ? null : convertBytesToDocument(byteData);
    }

    public static Document convertBytesToDocument(byte[] byteData) throws MXException
    {
        try
        {
            // Applies the same entity settings as getResourceAsDocument. Any parser or property
            // failure is logged and wrapped as system/major.
            SAXBuilder builder = createBuilder();
            String prop = MicUtil.getProperty("mxe.int.resolvexmlextentity");

            // if the property is not set, then the default behaviour is used. that is the entities are expanded
            if (prop != null)
            {
                if (!MXFormat.stringToBoolean(prop))
                {
                    // when the property is set to false, then entities are not expanded
                    builder.setExpandEntities(false);
                }
            }

            Document doc = builder.build(new ByteArrayInputStream(byteData));

            return doc;
        }
        catch (Exception e)
        {
            if (MicUtil.INTEGRATIONLOGGER.isErrorEnabled())
            {
                MicUtil.INTEGRATIONLOGGER.error("Problem converting bytes to document", e);
            }
            throw new MXSystemException("system", "major", e);
        }
    }

    public static Document convertXMLStringToDocument(String xmlStr, String encoding) throws MXException
    {
        byte[] xmlBytes = null;
        // With an encoding, the string is encoded in that charset, and an unknown name raises
        // iface/bytetostringerror carrying the name. Without one, the platform default charset is
        // used. The parser then reads the bytes by the XML declaration's encoding, or UTF-8 when
        // there is none, so the charset chosen here has to agree with it.
        if (encoding != null)
        {
            try
            {
                xmlBytes = xmlStr.getBytes(encoding);
            }
            catch (Exception e)
            {
                Object[] param =
                    { encoding };
                throw new MXApplicationException("iface", "bytetostringerror", param);
            }
        }
        else
        {
            xmlBytes = xmlStr.getBytes();
        }

        return convertBytesToDocument(xmlBytes);
    }

    /**
     * Takes the same steps as the two-argument overload below.
     */
    @Deprecated
    public static void writeDocumentToXMLFile(Document doc, String filepath, String filebackup) throws MXException
    {
        FileOutputStream fos = null;

        File outFile = new File(filepath);
        if (outFile.exists())
        {
            outFile.delete();
        }

        try
        {
            fos = new FileOutputStream(filepath);
            XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
            outputter.output(doc, fos);
        }
        catch (Exception e)
        {
            if (MicUtil.INTEGRATIONLOGGER.isErrorEnabled())
            {
                MicUtil.INTEGRATIONLOGGER.error("IO Exception writing to file: " + filepath, e);
            }
            throw new MXSystemException("system", "major", e);
        }
        finally
        {
            try
            {
                if (fos != null)
                {
                    fos.close();
                }
            }
            catch (Exception e)
            {
                // A close failure is logged without its cause and thrown from finally, where it
                // replaces any exception already leaving the try block.
                MicUtil.INTEGRATIONLOGGER.error("IO Exception closing the file: " + filepath);
                throw new MXSystemException("system", "major", e);
            }
        }
    }

    public static void writeDocumentToXMLFile(final Document doc, String filepath) throws MXException
    {
        FileOutputStream fos = null;

        // An existing file is deleted before the stream creates it anew. The document is then
        // written in pretty format with XMLOutputter's default encoding.
        File outFile = new File(filepath);
        if (outFile.exists())
        {
            outFile.delete();
        }

        try
        {
            fos = new FileOutputStream(filepath);
            XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
            outputter.output(doc, fos);
        }
        catch (Exception e)
        {
            if (MicUtil.INTEGRATIONLOGGER.isErrorEnabled())
            {
                MicUtil.INTEGRATIONLOGGER.error("IO Exception writing to file: " + filepath, e);
            }
            throw new MXSystemException("system", "major", e);
        }
        finally
        {
            try
            {
                if (fos != null)
                {
                    fos.close();
                }
            }
            catch (Exception e)
            {
                // As in the overload above, a close failure thrown from finally replaces any
                // exception raised while writing.
                MicUtil.INTEGRATIONLOGGER.error("IO Exception closing the file: " + filepath);
                throw new MXSystemException("system", "major", e);
            }
        }
    }

    @Deprecated
    public static void writeBytesToXMLFile(byte[] in, String filepath, String top) throws MXException
    {
        // Delegates to the two-argument overload, which writes the bytes unformatted.
        writeBytesToXMLFile(in, filepath);
    }

    /**
     * Produce a pretty-printed version of the input XML.
     *
     * @param xml The raw XML
     *
     * @return prettyXML A pretty, aligned version of XML
     */
    public static byte[] prettyPrintXML(byte[] xml) throws MXException
    {
        // Round-trips the bytes through a JDOM document, so the input must be well-formed XML. A
        // parse failure surfaces as system/major from convertBytesToDocument.
        return convertDocumentToBytes(convertBytesToDocument(xml));
    }

    /**
     * Write xml file to disk.
     *
     * @param in a bytes array to be written.
     * @param filepath a path for output file.
     *
     * @return void.
     */
    public static void writeBytesToXMLFile(byte[] in, String filepath) throws MXException
    {
        // Writes the bytes exactly as given, with no parsing.
        writeBytesToXMLFile(in, filepath, false);
    }

    /**
     * Write xml file to disk.
     *
     * @param in a bytes array to be written.
     * @param filepath a path for output file.
     *
     * @return void.
     */
    public static void writeBytesToXMLFile(byte[] in, File filepath, boolean prettyPrint) throws MXException
    {
        // Null input returns before any stream is opened, so no file is created or truncated.
        if (in == null)
        {
            return;
        }
        FileOutputStream fo = null;
        // Pretty printing parses and reserializes the bytes first, so malformed XML fails here,
        // before the file is touched.
        if (prettyPrint)
        {
            Document doc = XMLUtils.convertBytesToDocument(in);
            in = XMLUtils.convertDocumentToBytes(doc);
        }
        try
        {
            // FileOutputStream truncates an existing file, and the bytes are then written in one
            // call.
            fo = new FileOutputStream(filepath);
            fo.write(in);
        }
        catch (Exception e)
        {
            if (MicUtil.INTEGRATIONLOGGER.isErrorEnabled())
            {
                MicUtil.INTEGRATIONLOGGER.error("IO Exception writing to file: " + filepath, e);
            }
            throw new MXSystemException("system", "major", e);
        }
        finally
        {
            try
            {
                if (fo != null)
                {
                    fo.close();
                }
            }
            catch (Exception e)
            {
                MicUtil.INTEGRATIONLOGGER.error("IO Exception closing the file: " + filepath);
                throw new MXSystemException("system", "major", e);
            }
        }
    }

    /**
     * Write xml file to disk.
     *
     * @param in a bytes array to be written.
     * @param filepath a path for output file.
     *
     * @return void.
     */
    public static void writeBytesToXMLFile(byte[] in, String filepath, boolean prettyPrint) throws MXException
    {
        File file = null;
        // Only wraps the path; null input and pretty printing are handled by the File overload.
        file = new File(filepath);
        writeBytesToXMLFile(in, file, prettyPrint);
    }

    /**
     * Produce a pretty-printed version of the input XML element.
     *
     * @param element The raw XML Element
     *
     * @return prettyXML A pretty, aligned version of XML
     */
    public static String prettyPrintXML(Element element) throws MXException
    {
        ByteArrayOutputStream bo = null;
        try
        {
            bo = new ByteArrayOutputStream();
            // Serializes only this element and its descendants, with no XML declaration. The bytes
            // are decoded with the platform default charset, and any failure becomes the
            // dm/ParseXMLError application error.
            XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
            outputter.output(element, bo);
            return new String(bo.toByteArray());
        }
        catch (Throwable e)
        {
            throw new MXApplicationException("dm", "ParseXMLError", e);
        }
        finally
        {
            try
            {
                bo.close();
            }
            catch (Exception e)
            {
                throw new MXSystemException("system", "major", e);
            }
        }
    }

    /**
     * Read Bytes stream and generate data accordingly
     *
     * @param    in the stream to read
     * @return   byte code
     *
     */
    public static byte[] readBinaryData(InputStream in) throws java.io.IOException
    {
        BufferedInputStream bis = null;
        // Copies the stream to its end in 2048-byte chunks; an empty stream yields an empty array,
        // not null. Closing the BufferedInputStream also closes the caller's stream, so that
        // stream cannot be used after this call. Read failures propagate as IOException.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);
        byte[] buf = new byte[2048];
        try
        {
            bis = new BufferedInputStream(in);
            int len;
            while ((len = bis.read(buf, 0, buf.length)) != -1)
            {
                baos.write(buf, 0, len);
            }
            return baos.toByteArray();
        }
        finally
        {
            if (bis != null)
            {
                bis.close();
            }
        }
    }

}
