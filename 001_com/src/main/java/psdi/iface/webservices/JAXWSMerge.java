/*
 * Merges a deployment module archive, deplmodule.dar in a given directory, into the web service
 * deployment files of a target directory. merge walks the archive entries and sends each one to a
 * handler. WEB-INF/mergewebservices.xml goes to the webservices.xml merge, WEB-INF/mergeweb.xml
 * goes to the web.xml merge, and entries under WEB-INF/wsdl/ are copied into the target wsdl
 * folder. Each descriptor merge backs up the existing target file, removes the definitions listed
 * under undeploy, adds the deploy definitions whose name is not yet present, and rewrites the file
 * in pretty format. After every entry is handled, the archive is renamed to deplmodule_backup.dar,
 * so a later run finds nothing to merge.
 */
package psdi.iface.webservices;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import psdi.util.MXApplicationException;

public class JAXWSMerge
{

    /**
     * The name the archive takes after a completed merge; any earlier file with this name is
     * deleted first.
     */
    public static final String DEPLOYMENT_MODULE_BACKUP = "deplmodule_backup.dar";

    /**
     * The same parser setup as in XMLUtils: every external entity or DTD resolves to empty input,
     * so parsing reads no referenced file or URL.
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
     * Reads the stream to its end in 1024-byte chunks. The entry stream is not closed here;
     * closing the ZipFile closes it.
     */
    private static byte[] readAllBytes(InputStream in) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1)
        {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public void merge(String depModuleDir, String targetDir) throws Exception
    {
        String deplModuleFile = null;
        String backupFile = null;
        boolean isError = false;
        // Both paths are built under depModuleDir, and the module must carry the fixed name
        // deplmodule.dar.
        deplModuleFile = depModuleDir + File.separator + "deplmodule.dar";
        backupFile = depModuleDir + File.separator + DEPLOYMENT_MODULE_BACKUP;

        File deployModule = new File(deplModuleFile);
        System.out.println("Starting merge of deployment module " + deployModule.getCanonicalPath());
        // Without the archive the method returns quietly, so calling it when there is nothing to
        // deploy is not an error.
        if (deployModule.exists() == false)
        {
            System.out.println("No deployment module to merge. Exiting merge ");
            return;
        }
        ZipEntry zipEntry = null;
        ZipFile zipFile = null;
        try
        {
            zipFile = new ZipFile(deplModuleFile);
            Enumeration entries = zipFile.entries();
            InputStream inputStream = null;
            // Entries are visited in the archive's own order, one handler per entry.
            while (entries.hasMoreElements())
            {
                zipEntry = (ZipEntry) entries.nextElement();
                // Directory entries carry no data and are skipped. Entries matching none of the
                // names below are opened but otherwise ignored.
                if (zipEntry.isDirectory())
                {
                    continue;
                }
                String zipEntryName = zipEntry.getName();
                inputStream = zipFile.getInputStream(zipEntry);
                // Names are matched exactly, with forward slashes, as zip entry names use them.
                // Each branch ends with continue so an entry reaches only one handler.
                if (zipEntryName.equals("WEB-INF/mergewebservices.xml"))
                {
                    // merge web service definition. use info as well as backup to remove existing web services
                    byte data[] = readAllBytes(inputStream);
                    mergeWebServiceDefinition(data, targetDir);
                    continue;
                }
                if (zipEntryName.equals("WEB-INF/mergeweb.xml"))
                {
                    // merge web service definition in web.xml
                    byte data[] = readAllBytes(inputStream);
                    mergeWebDefinition(data, targetDir);
                    continue;
                }
                // Every file anywhere under WEB-INF/wsdl/, subfolders included, is copied into the
                // single target wsdl folder under its last path segment.
                if (zipEntryName.startsWith("WEB-INF/wsdl/"))
                {
                    // add the WSDL into target location
                    addWSDL(inputStream, zipEntryName, targetDir);
                    continue;
                }
            }
            // remove the backup file
            File deployModuleBackup = new File(backupFile);
            // delete returns false when no backup exists yet, so the first run needs no special
            // case.
            if (deployModuleBackup != null)
            {
                deployModuleBackup.delete();
            }
            // close the deployment module and rename it to the backup file
            if (zipFile != null)
            {
                // The archive is closed before renameTo, because an open ZipFile can keep the file
                // locked on some platforms and the rename would then fail.
                zipFile.close();
            }
            File backup = new File(backupFile);
            deployModule.renameTo(backup);
            System.out.println("Merge is completed ");
        }
        catch (Exception e)
        {
            // isError only drives the error line printed in finally; the original exception is
            // rethrown unchanged.
            isError = true;
            ByteArrayOutputStream stackOut = new ByteArrayOutputStream();
            e.printStackTrace(new PrintWriter(stackOut, true));
            throw e;
        }
        finally
        {
            // Runs on both paths; closing a ZipFile that was already closed above has no effect.
            if (zipFile != null)
            {
                zipFile.close();
            }
            // write to log that the run ends with error.
            if (isError)
            {
                System.out.println("buildear process ends: ERROR");
            }
        }
    }

    /**
     * merge web service info into target webservice.xml
     */
    private void mergeWebServiceDefinition(byte data[], String targetDir) throws Exception
    {
        // The module document must have both an undeploy and a deploy child under its root, each
        // holding webservice-description elements identified by webservice-description-name.
        // Without one of them, getChild returns null and the loop below fails.
        Document targetDoc = null;
        String wsFileName = targetDir + File.separator + "webservices.xml";
        String wsBackupFileName = targetDir + File.separator + "webservices.bak";
        byte[] targetData = readXMLFile(wsFileName);
        // back up the existing web services.
        if (targetData != null)
        {
            // The current webservices.xml is copied to webservices.bak before any change. When the
            // file is missing, a new webservices root in the Java EE namespace, with the
            // JAXWSDeployer.XSI_NAMESPACE declaration, is started instead, and no backup is
            // written.
            writeBytesToXMLFile(targetData, wsBackupFileName);
            SAXBuilder builder = createBuilder();
            targetDoc = builder.build(new ByteArrayInputStream(targetData));
        }
        else
        {
            Element top = new Element("webservices", "http://java.sun.com/xml/ns/javaee");
            top.addNamespaceDeclaration(JAXWSDeployer.XSI_NAMESPACE);
            targetDoc = new Document(top);
        }
        // read in data from the deployment module
        Element targetTop = targetDoc.getRootElement();
        // The target and module documents may use different namespaces, so names are looked up
        // with targetNs in the target and with ns in the module.
        Namespace targetNs = targetTop.getNamespace();
        SAXBuilder builder1 = createBuilder();
        Document moduleDoc = builder1.build(new ByteArrayInputStream(data));
        Element top = moduleDoc.getRootElement();
        Namespace ns = top.getNamespace();

        List undeployList = top.getChild("undeploy", ns).getChildren("webservice-description", ns);
        // remove from  web service definition if the web service already exit in there.
        for (int j = 0; j < undeployList.size(); j++)
        {
            Element el = (Element) undeployList.get(j);
            String wsName = el.getChildText("webservice-description-name", ns);
            // Removal runs before any addition, so a service listed under both undeploy and deploy
            // is replaced by the module's version instead of being kept.
            removeDefinition(targetTop, "webservice-description", wsName, "webservice-description-name", targetNs);
            // remove the wsdl file related to that web service from target.
            String wsdlFileName = targetDir + File.separator + "wsdl" + File.separator + wsName + ".wsdl";
            File wsdlFile = new File(wsdlFileName);
            wsdlFile.delete();
            System.out.println("Remove WSDL " + wsdlFileName);
        }

        List deployList = top.getChild("deploy", ns).getChildren("webservice-description", ns);
        for (int j = 0; j < deployList.size(); j++)
        {
            Element el = (Element) deployList.get(j);
            String wsName = el.getChildText("webservice-description-name", ns);
            // A service that is already present is left as it is. New ones are cloned, because el
            // still belongs to the module document, and appended after the existing children.
            if (!findDefinition(targetTop, "webservice-description", wsName, "webservice-description-name", targetNs))
            {
                targetTop.addContent((Element) el.clone());

            }
        }
        writeDocumentToXMLFile(targetDoc, wsFileName);
        System.out.println("Merged Web Service Definition");
    }

    private void mergeWebDefinition(byte data[], String targetDir) throws Exception
    {
        String wsFileName = targetDir + File.separator + "web.xml";
        String wsBackupFileName = targetDir + File.separator + "web.bak";
        // Unlike webservices.xml, web.xml must already exist: its bytes are backed up to web.bak
        // and then parsed.
        byte targetData[] = readXMLFile(wsFileName);
        // back up web.xml.
        writeBytesToXMLFile(targetData, wsBackupFileName);
        SAXBuilder builder = createBuilder();
        Document targetDoc = builder.build(new ByteArrayInputStream(targetData));
        Element targetTop = targetDoc.getRootElement();
        Namespace targetNs = targetTop.getNamespace();
        SAXBuilder builder1 = createBuilder();
        Document moduleDoc = builder1.build(new ByteArrayInputStream(data));
        Element top = moduleDoc.getRootElement();
        Namespace ns = top.getNamespace();

        // Undeploying a servlet removes the first servlet element and the first servlet-mapping
        // with that servlet-name.
        List undeployServletList = top.getChild("undeploy", ns).getChildren("servlet", ns);
        for (int j = 0; j < undeployServletList.size(); j++)
        {
            Element el = (Element) undeployServletList.get(j);
            String wsName = el.getChildText("servlet-name", ns);
            removeDefinition(targetTop, "servlet", wsName, "servlet-name", targetNs);
            removeDefinition(targetTop, "servlet-mapping", wsName, "servlet-name", targetNs);
        }
        List undeployParamList = top.getChild("undeploy", ns).getChildren("context-param", ns);
        for (int j = 0; j < undeployParamList.size(); j++)
        {
            Element el = (Element) undeployParamList.get(j);
            String wsName = el.getChildText("param-name", ns);
            removeDefinition(targetTop, "context-param", wsName, "param-name", targetNs);
        }
        // Insert positions are found after the removals and recomputed for each kind, so earlier
        // insertions never leave a stale index. findIndexOf gives the position of the last
        // context-param among all child elements, and each insert moves the index up by one. For
        // example, with children display-name, A, B, servlet, where A and B are params, the index
        // is 2. New params C and D land at 2 and 3, giving display-name, A, C, D, B, servlet.
        int paramIndex = findIndexOf(targetTop, "context-param");
        List deployParamtList = top.getChild("deploy", ns).getChildren("context-param", ns);
        for (int j = 0; j < deployParamtList.size(); j++)
        {
            Element el = (Element) deployParamtList.get(j);
            String wsName = el.getChildText("param-name", ns);
            if (!findDefinition(targetTop, "context-param", wsName, "param-name", targetNs))
            {
                int currentIndex = paramIndex++;
                // getChildren() is JDOM's live list of child elements, so adding to it inserts the
                // clone into the target document itself.
                targetTop.getChildren().add(currentIndex, (Element) el.clone());
            }
        }
        int servletIndex = findIndexOf(targetTop, "servlet");
        List deployServletList = top.getChild("deploy", ns).getChildren("servlet", ns);
        for (int j = 0; j < deployServletList.size(); j++)
        {
            Element el = (Element) deployServletList.get(j);
            String wsName = el.getChildText("servlet-name", ns);
            if (!findDefinition(targetTop, "servlet", wsName, "servlet-name", targetNs))
            {
                int currentIndex = servletIndex++;
                targetTop.getChildren().add(currentIndex, (Element) el.clone());
            }
        }

        // Mappings follow the same scheme. If the target has no servlet-mapping yet, they go after
        // all existing children.
        int servletMappingIndex = findIndexOf(targetTop, "servlet-mapping");
        List deployServletMappingList = top.getChild("deploy", ns).getChildren("servlet-mapping", ns);
        for (int j = 0; j < deployServletMappingList.size(); j++)
        {
            Element el = (Element) deployServletMappingList.get(j);
            String wsName = el.getChildText("servlet-name", ns);
            if (!findDefinition(targetTop, "servlet-mapping", wsName, "servlet-name", targetNs))
            {
                int currentIndex = servletMappingIndex++;
                targetTop.getChildren().add(currentIndex, (Element) el.clone());
            }
        }

        writeDocumentToXMLFile(targetDoc, wsFileName);
        System.out.println("Merged Web Definition");
    }

    private void addWSDL(InputStream inputStream, String wsdlPath, String targetDir) throws Exception
    {
        // Only the text after the last '/' is kept: WEB-INF/wsdl/Foo.wsdl becomes
        // targetDir/wsdl/Foo.wsdl, and WEB-INF/wsdl/xsd/Bar.xsd becomes targetDir/wsdl/Bar.xsd.
        String wsdlFileName = wsdlPath.substring(wsdlPath.lastIndexOf("/") + 1);
        String wsdlDirPath = targetDir + File.separator + "wsdl";
        File wsdlDir = new File(wsdlDirPath);
        if (!wsdlDir.exists())
        {
            // make sure if we can make folders
            if (!wsdlDir.mkdirs())
            {
                // If the wsdl folder cannot be created, the iface/cannotcreatedir application
                // error is raised.
                throw new MXApplicationException("iface", "cannotcreatedir");
            }
        }
        String fileName = wsdlDirPath + File.separator + wsdlFileName;
        File wsdlFile = new File(fileName);
        // An existing file with that name is left untouched, and the entry's data is not read.
        if (!wsdlFile.exists())
        {
            writeStreamToXMLFile(inputStream, fileName);
            System.out.println("Add WSDL " + fileName);
        }
    }

    /**
     * Function to remove web service from definition
     */
    private void removeDefinition(Element parent, String childName, String wsName, String elName, Namespace ns)
    {
        // Only the first child whose name element matches is detached, and returning at once means
        // the live list is never stepped through after it shrinks. Each child of that kind needs
        // the name element: otherwise getChildText gives null and the equals call throws.
        List defList = parent.getChildren(childName, ns);
        for (int j = 0; j < defList.size(); j++)
        {
            Element el = (Element) defList.get(j);
            String contName = el.getChildText(elName, ns);
            if (contName.equals(wsName))
            {
                el.detach();
                return;
            }
        }
    }

    private boolean findDefinition(Element parent, String childName, String wsName, String elName, Namespace ns)
    {
        // Compares the name element's text with wsName exactly and case-sensitively; the first
        // match ends the search.
        List defList = parent.getChildren(childName, ns);
        for (int j = 0; j < defList.size(); j++)
        {
            Element el = (Element) defList.get(j);
            String contName = el.getChildText(elName, ns);
            if (contName.equals(wsName))
            {
                return true;
            }
        }
        return false;
    }

    private int findIndexOf(Element parent, String childName)
    {
        // Compares local names only, ignoring namespace, across all child elements. Returns the
        // position of the last match, or the element count when there is none.
        int lastIndex = -1;
        List defList = parent.getChildren();
        for (int j = 0; j < defList.size(); j++)
        {
            Element el = (Element) defList.get(j);
            String contName = el.getName();
            if (contName.equals(childName))
            {
                lastIndex = j;
            }
        }
        if (lastIndex == -1)
        {
            return defList.size();
        }
        else
        {
            return lastIndex;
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
    public void writeBytesToXMLFile(byte[] in, String filepath) throws Exception
    {
        // Null input returns without creating the file. Otherwise an existing file is truncated
        // and replaced by the bytes.
        if (in == null)
        {
            return;
        }

        FileOutputStream fo = null;
        try
        {
            fo = new FileOutputStream(filepath);
            fo.write(in);
        }
        finally
        {
            if (fo != null)
            {
                fo.flush();
                fo.close();
            }

        }
    }

    public void writeStreamToXMLFile(InputStream inputStream, String filepath) throws Exception
    {
        // Copies in 1024-byte chunks until the stream yields no more bytes. inputStream itself is
        // left open for the caller.
        if (inputStream == null)
        {
            return;
        }
        FileOutputStream fo = null;
        try
        {
            fo = new FileOutputStream(filepath);
            byte[] buf = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(buf)) > 0)
            {
                fo.write(buf, 0, bytesRead);
            }
        }
        finally
        {
            if (fo != null)
            {
                fo.flush();
                fo.close();
            }

        }
    }

    /**
     * Write JDOM xml document to disk.
     *
     * @param doc JDOM xml document.
     * @param filepath a path for output file.
     *
     * @return void.
     */
    public static void writeDocumentToXMLFile(final Document doc, String filepath) throws Exception
    {
        FileOutputStream fos = null;

        // Deletes any existing file first. Unlike the XMLUtils version, failures propagate as raw
        // exceptions without logging, and a close failure rethrown from finally replaces any
        // exception raised while writing.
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
                throw e;
            }
        }
    }

    /**
     * Read xml file from disk.
     *
     * @param filepath file path.
     *
     * @return byte[].
     */
    public byte[] readXMLFile(String filepath) throws Exception
    {
        FileInputStream fis = null;
        byte[] byteData = null;
        try
        {
            File file = new File(filepath);
            // Returns null when the file is missing, which mergeWebServiceDefinition treats as
            // having no existing definitions. The buffer is sized from the file length and filled
            // by a single read.
            if (file.exists())
            {
                fis = new FileInputStream(file);
                byteData = new byte[(int) file.length()];
                fis.read(byteData);
                fis.close();
            }
        }
        finally
        {
            if (fis != null)
            {
                fis.close();
            }
        }

        return byteData;
    }
}
