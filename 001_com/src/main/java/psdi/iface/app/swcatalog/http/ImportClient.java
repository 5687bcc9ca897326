/*
 * Talks to a catalog service over HTTPS, relative to a base URL. getGUID asks the service to
 * schedule a canonical export and returns its guid, and pollStatus calls getStatus for that guid
 * until it reports "ready". getCanonical downloads the result, saves it as a zip, unpacks it and
 * checks the unpacked file for an XML declaration and a supported schemaVersion. Every request
 * goes through send and connect, which build a POST connection using a URLStreamHandler that is
 * found once by class name and cached. Failures surface as MXSystemException with the "swkbt"
 * group and a message key; file names and response text go through BidiUtils first when bidi is
 * enabled. Nothing in the class enforces the order of these calls.
 */
package psdi.iface.app.swcatalog.http;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import psdi.iface.app.swcatalog.ImportConstants;
import psdi.iface.app.swcatalog.ImportUIConstants;
import psdi.util.BidiUtils;
import psdi.util.MXSystemException;

/**
 * An instance holds only the base URL and the lazily found handler; each request opens its own
 * connection.
 */
public final class ImportClient
{
    public ImportClient(String baseUrl)
        throws IllegalArgumentException
    {
        baseUrl_ = baseUrl;
    }

    public ImportClient(String hostname, int port)
        throws IllegalArgumentException
    {
        baseUrl_ = null;
        baseUrl_ =
            (new StringBuilder()).append("https://").append(hostname).append(":").append(port).append("/ibm/SwKBT/").toString();
    }

    /**
     * Joins each entry as name=value with '&' between pairs, percent-encoding only the value as
     * UTF-8; names are appended raw. For example {guid="a b"} gives "guid=a+b". The order follows
     * the HashMap's key iteration, so it is not fixed, and an empty map gives "".
     */
    public String getURLEncodedString(Map<String, String> params)
        throws MXSystemException
    {
        StringBuffer sb = new StringBuffer();
        Iterator<String> itr = params.keySet().iterator();
        while(itr.hasNext())
        {
            // Adds the separator before every pair except the first.
            if(sb.length() > 0)
                sb.append("&");
            String pname = itr.next();
            String pval = params.get(pname);
            try
            {
                sb.append(pname).append("=").append(URLEncoder.encode(pval, "UTF-8"));
            }
            catch(UnsupportedEncodingException e)
            {
                // Every Java platform must support UTF-8, so this branch is not expected to run.
                throw new MXSystemException("swkbt", "httpBadEncoding", e);
            }
        }

        return sb.toString();
    }

    /**
     * Sends an empty parameter map, so the request goes to base plus "scheduleCanonical" with no
     * query string. The response body is parsed as Java properties. The method returns the "guid"
     * value, or throws if nothing was parsed or "export_accepted" is "false".
     */
    public String getGUID()
        throws MXSystemException
    {
        Map<String, String> params = new HashMap<String, String>();
        String pstr = getURLEncodedString(params);
        String url = (new StringBuilder()).append(baseUrl_).append("scheduleCanonical").toString();
        // A query string is added only when some parameter exists; with the empty map used here,
        // nothing is added.
        if(pstr != null && pstr.length() != 0)
            url = (new StringBuilder()).append(url).append("?").append(pstr).toString();
        InputStream is = send(url);
        Properties props = new Properties();
        try
        {
            // Properties.load expects key=value lines in ISO 8859-1, so the body must be in that
            // form.
            props.load(is);
        }
        catch(IOException e)
        {
            // When parsing fails, up to 1028 further bytes are read from the stream and put into
            // the error message, decoded with the platform default charset.
            byte b[] = new byte[1028];
            try
            {
                is.read(b, 0, 1028);
            }
            catch(IOException e1)
            {
                e1.printStackTrace();
            }
            String excParams[] = {
                new String(b)
            };
            if(BidiUtils.isBidiEnabled())
                excParams[0] = BidiUtils.buildAndPush("", "", excParams[0], "");
            throw new MXSystemException("swkbt", "cantLoadProperties", excParams, e);
        }
        // Either test is true only when the body produced no keys at all.
        if(props.isEmpty() || props.size() == 0)
            throw new MXSystemException("swkbt", "emptyProperties");
        // Logging happens when debug is on or when the service refused the export, so a refusal
        // always leaves the returned properties in the log before msgNotAccepted is thrown.
        if(ImportUIConstants.LOGGER.isDebugEnabled() || props.getProperty("export_accepted").equals("false"))
        {
            logProperties(props);
            if(props.getProperty("export_accepted").equals("false"))
                throw new MXSystemException("swkbt", "msgNotAccepted");
        }
        return props.getProperty("guid");
    }

    /**
     * Sends the guid as the only query parameter; guid "abc" gives base plus "getStatus?guid=abc".
     * The status value comes back unchanged unless it is "not_found" (msgGuidNotRecognized, with
     * the guid as argument) or "error" (msgErrorStatusReported). pollStatus waits for "ready".
     */
    public String getStatus(String guid)
        throws MXSystemException
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("guid", guid);
        String pstr = getURLEncodedString(params);
        String url = (new StringBuilder()).append(baseUrl_).append("getStatus").toString();
        if(pstr != null && pstr.length() != 0)
            url = (new StringBuilder()).append(url).append("?").append(pstr).toString();
        InputStream is = send(url);
        Properties props = new Properties();
        try
        {
            // Same properties format as scheduleCanonical; a parse failure is reported with up to
            // 1028 following bytes of the body.
            props.load(is);
        }
        catch(IOException e)
        {
            byte b[] = new byte[1028];
            try
            {
                is.read(b, 0, 1028);
            }
            catch(IOException e1)
            {
                e1.printStackTrace();
            }
            String excParams[] = {
                new String(b)
            };
            throw new MXSystemException("swkbt", "cantLoadProperties", excParams, e);
        }
        if(ImportUIConstants.LOGGER.isDebugEnabled())
        {
            ImportUIConstants.LOGGER.debug("Properties returned from getStatus:");
            logProperties(props);
        }
        // Properties.get returns Object, hence the cast.
        String status = (String)props.get("status");
        if(status.equals("not_found"))
        {
            Object args[] = {
                guid
            };
            if(BidiUtils.isBidiEnabled())
                args[0] = BidiUtils.buildAndPush("", "", (String)args[0], "");
            throw new MXSystemException("swkbt", "msgGuidNotRecognized", args);
        }
        if(status.equals("error"))
            throw new MXSystemException("swkbt", "msgErrorStatusReported");
        else
            return status;
    }

    /**
     * Writes every key=value pair at info level, each indented four spaces, even though callers
     * decide whether to log by checking debug level.
     */
    public void logProperties(Properties props)
    {
        Enumeration<?> propsEnum = props.propertyNames();
        ImportUIConstants.LOGGER.info("Properties returned from scheduleCanonical():");
        while(propsEnum.hasMoreElements()) 
        {
            String key = (String)propsEnum.nextElement();
            String value = (String)props.get(key);
            ImportUIConstants.LOGGER.info((new StringBuilder()).append("    ").append(key).append("=").append(value).toString());
        }
    }

    /**
     * Calls getStatus up to maxAttempts + 1 times (t runs from 0 to maxAttempts inclusive) and
     * sleeps interval seconds after each answer that is not "ready". With interval 30 and
     * maxAttempts 4, that is at most 5 calls and 5 sleeps, about 150 seconds, before
     * statusPollingTimeout. Errors from getStatus, such as an unknown guid, propagate at once.
     */
    public void pollStatus(String guid, int interval, int maxAttempts)
        throws MXSystemException
    {
        String status = "";
        long starttime = System.currentTimeMillis();
        long waitTimeSecs = 0L;
        // interval is in seconds; the product is computed in int arithmetic and then widened to
        // long.
        long waitTimeMillis = interval * 1000;
        for(int t = 0; t <= maxAttempts; t++)
        {
            status = getStatus(guid);
            // Elapsed time is measured right after each status call, so the timeout and final log
            // report the time up to the last answer, not counting the sleep that follows it.
            waitTimeSecs = (System.currentTimeMillis() - starttime) / 1000L;
            if("ready".equals(status))
                break;
            if(ImportUIConstants.LOGGER.isDebugEnabled())
            {
                ImportUIConstants.LOGGER.debug((new StringBuilder()).append("Waiting ").append(interval).append(" seconds, according to 'interval' parameter.").toString());
                ImportUIConstants.LOGGER.debug((new StringBuilder()).append("Total wait for file: ").append(waitTimeSecs / 60L).append(" minutes (").append(waitTimeSecs).append(" seconds). ").append(t).append(" tries so far out of ").append(maxAttempts).append(" total.").toString());
            }
            try
            {
                // Catching InterruptedException clears the thread's interrupted status; the loop
                // only logs it and moves on to the next attempt.
                Thread.sleep(waitTimeMillis);
            }
            catch(InterruptedException e)
            {
                if(ImportUIConstants.LOGGER.isDebugEnabled())
                    ImportUIConstants.LOGGER.debug("Thread sleep interrupted during status polling.");
            }
        }

        // status is still "" only if the loop never ran, which happens when maxAttempts is
        // negative; the timeout is then thrown with 0 elapsed seconds.
        if(!"ready".equals(status))
        {
            Object excParams[] = {
                new Integer(maxAttempts), new Long(waitTimeSecs)
            };
            throw new MXSystemException("swkbt", "statusPollingTimeout", excParams);
        }
        if(ImportUIConstants.LOGGER.isInfoEnabled())
            ImportUIConstants.LOGGER.info((new StringBuilder()).append("Total wait for file: ").append(waitTimeSecs / 60L).append(" minutes (").append(waitTimeSecs).append(" seconds)").toString());
    }

    /**
     * POSTs to GetCanonical2Catalog and switches to GetCanonicalCatalog if the first answers with
     * a non-2xx code. The body is then saved and unpacked by writeFile and checked by
     * getFileSpecifics. sourceDir is concatenated directly, so it needs a trailing separator:
     * "/tmp/" and "cat.xml" give "/tmp/cat.xml", with the download kept at "/tmp/cat.xml.zip".
     */
    public void getCanonical(String filename, String sourceDir)
        throws MXSystemException
    {
        String primaryUri = (new StringBuilder()).append(baseUrl_).append("GetCanonical2Catalog").toString();
        String fallbackUri = (new StringBuilder()).append(baseUrl_).append("GetCanonicalCatalog").toString();
        InputStream is = send(primaryUri, fallbackUri);
        String filepath = (new StringBuilder()).append(sourceDir).append(filename).toString();
        writeFile(is, filepath);
        getFileSpecifics(filepath);
    }

    /**
     * Checks that the named file exists and is a regular file, logs its size
     * and then tests its contents.
     * @param fileName
     * @throws MXSystemException
     */
    private void getFileSpecifics(String fileName)
        throws MXSystemException
    {
        if(fileName == null)
            throw new MXSystemException("swkbt", "importFileNull");
        File file = new File(fileName);
        Object args[] = {
            fileName
        };
        // The argument array is built once, before the checks, so both the existence error and the
        // regular-file error carry the same name.
        if(BidiUtils.isBidiEnabled())
            args[0] = BidiUtils.buildAndPush("", "", (String)args[0], "");
        if(!file.exists())
            throw new MXSystemException("swkbt", "importFileNotExists", args);
        if(!file.isFile())
            throw new MXSystemException("swkbt", "importFileNotFile", args);
        // On the ZipException path in writeFile, this is the size of the downloaded .zip file
        // itself, although the message says unzipped.
        Long fileSizeLong = new Long(file.length());
        if(ImportUIConstants.LOGGER.isInfoEnabled())
            ImportUIConstants.LOGGER.info((new StringBuilder()).append("Total unzipped file size: ").append(fileSizeLong.toString()).append(" bytes.").toString());
        testFileContents(file);
    }

    /**
     * This method attempts to determine whether we've been sent a valid
     * Software Catalog canonical XML document or not.  It reads the first
     * lines of the file and checks them for an XML declaration and a
     * supported schema version.
     * @param file
     * @throws MXSystemException
     */
    private void testFileContents(File file)
        throws MXSystemException
    {
        BufferedReader in = null;
        boolean fileOpen = false;
        String fileName = file.getName();
        try {
            in = new BufferedReader(new FileReader(file));
            fileOpen = true;
            String inputLine = "";
            String line = "";
            int count = 0;
            // Reads at most 20 lines and concatenates them without separators, so an XML
            // declaration or schemaVersion attribute that spans lines is still found. An empty
            // file leaves inputLine "", which checkXmlTag then rejects as importFileNoTag.
            while((line = in.readLine()) != null)
            {
                inputLine = inputLine + line;
                if(++count == 20)
                    break;
            }
            if(inputLine == null)
            {
                Object args[] = {
                    fileName
                };
                if(BidiUtils.isBidiEnabled())
                    args[0] = BidiUtils.buildAndPush("", "", (String)args[0], "");
                throw new MXSystemException("swkbt", "importFileNoContent", args);
            }
            // The tag check runs first, so a non-XML reply such as "error=not_found" gets its own
            // message before any version parsing.
            checkXmlTag(inputLine, fileName);
            checkVersion(inputLine, fileName);
        }
        catch(IOException ioe)
        {
            Object args[] = {
                fileName
            };
            if(BidiUtils.isBidiEnabled())
                args[0] = BidiUtils.buildAndPush("", "", (String)args[0], "");
            throw new MXSystemException("swkbt", "importFileIO", args);
        }
        finally {
            try {
                // fileOpen is set only after the FileReader opens, so close runs only on a reader
                // that exists. A close failure thrown from this finally replaces any exception
                // already propagating from the try block.
                if(fileOpen && in != null)
                    in.close();
            } catch(Exception e1) {
            Object args[] = {
                fileName
            };
            if(BidiUtils.isBidiEnabled())
                args[0] = BidiUtils.buildAndPush("", "", (String)args[0], "");

            throw new MXSystemException("swkbt", "importFileClose", args, e1);
            }
        }
    }

    private void checkXmlTag(String inputLine, String fileName)
        throws MXSystemException
    {
        // "<?xml" anywhere in the first 20 joined lines passes. When it is absent, a body that
        // begins with "error=not_found" gets importFileStatusNotFound; anything else gets
        // importFileNoTag.
        if(inputLine.indexOf("<?xml") > -1)
        {
            if(ImportUIConstants.LOGGER.isDebugEnabled())
                ImportUIConstants.LOGGER.debug((new StringBuilder()).append("File has xml tag: ").append(fileName).toString());
        } else
        {
            Object args[] = {
                fileName
            };
            if(BidiUtils.isBidiEnabled())
                args[0] = BidiUtils.buildAndPush("", "", (String)args[0], "");
            if(inputLine.startsWith("error=not_found"))
                throw new MXSystemException("swkbt", "importFileStatusNotFound", args);
            throw new MXSystemException("swkbt", "importFileNoTag", args);
        }
    }

    /**
     * Takes the text between schemaVersion=" and the next quote; '<catalog schemaVersion="2.0.3">'
     * gives "2.0.3". The version is accepted if it starts with any entry of
     * ImportConstants.SUPPORTED_VERSIONS, so entries act as prefixes. Otherwise unsupportedVersion
     * is thrown with the found version and the fixed text "2.0.*".
     */
    private static void checkVersion(String inputLine, String fileName)
        throws MXSystemException
    {
        int substartIndex = inputLine.indexOf("schemaVersion=\"") + "schemaVersion=\"".length();
        int substopIndex = inputLine.indexOf("\"", substartIndex);
        String version = inputLine.substring(substartIndex, substopIndex);
        String supportedVersions[];
        // The assignment only keeps a local reference to the array and its length for the loop.
        int j = (supportedVersions = ImportConstants.SUPPORTED_VERSIONS).length;
        for(int i = 0; i < j; i++)
        {
            String startOfSupported = supportedVersions[i];
            if(!version.startsWith(startOfSupported))
                continue;
            if(ImportUIConstants.LOGGER.isDebugEnabled())
                ImportUIConstants.LOGGER.debug((new StringBuilder()).append("schemaVersion is supported: ").append(version).toString());
            return;
        }

        Object args[] = {
            version, "2.0.*"
        };
        if(BidiUtils.isBidiEnabled())
        {
            args[0] = BidiUtils.buildAndPush("", "", (String)args[0], "");
            args[1] = BidiUtils.buildAndPush("", "", (String)args[1], "");
        }
        throw new MXSystemException("swkbt", "unsupportedVersion", args);
    }

    /**
     * Works in two phases: it streams the HTTP body to filename plus ".zip", then opens that file
     * as a zip and writes entry content to filename itself. A download that is not a zip is routed
     * through getFileSpecifics, so a plain error reply gets a specific message.
     */
    private void writeFile(InputStream is, String filename)
        throws MXSystemException
    {
        String tempfileName = (new StringBuilder()).append(filename).append(".zip").toString();
        String origFileName = filename;
        File tempFile = new File(tempfileName);
        FileOutputStream out = null;
        boolean fileOpen = false;
        try {
            out = new FileOutputStream(tempFile);
            fileOpen = true;
            byte[] buffer = new byte[4096];
            // charRead starts at 0, so the first pass writes nothing and then reads; the loop ends
            // when read returns -1 at end of stream.
            for(int charRead = 0; charRead > -1; charRead = is.read(buffer, 0, 4096))
                if(charRead > -1)
                    out.write(buffer, 0, charRead);
        }
        catch(Exception e)
        {
            Object args[] = {
                tempfileName
            };
            if(BidiUtils.isBidiEnabled())
                args[0] = BidiUtils.buildAndPush("", "", (String)args[0], "");
            throw new MXSystemException("swkbt", "importFileIO", args, e);
        }
        finally
        {
            try
            {
                // The output is flushed and closed only if it was actually opened.
                if(fileOpen && out != null)
                {
                    out.flush();
                    out.close();
                }
            }
            catch(IOException ioe)
            {
                Object args[] = {
                    origFileName
                };
                if(BidiUtils.isBidiEnabled())
                    args[0] = BidiUtils.buildAndPush("", "", (String)args[0], "");
                throw new MXSystemException("swkbt", "importFileClose", args, ioe);
            }
        }
        if(ImportUIConstants.LOGGER.isInfoEnabled())
            ImportUIConstants.LOGGER.info((new StringBuilder()).append("Zip file received to: ").append(tempfileName).toString());
        InputStream is2 = null;
        FileOutputStream out2 = null;
        ZipFile zipFile = null;
        try {
            // ZipFile opens the saved download; a file that is not in zip format fails here with
            // ZipException.
            zipFile = new ZipFile(tempfileName);
            Enumeration<?> enumt = zipFile.entries();
            while(enumt.hasMoreElements())
            {
                ZipEntry zipEntry = (ZipEntry)enumt.nextElement();
                out2 = new FileOutputStream(origFileName);
                is2 = zipFile.getInputStream(zipEntry);
                byte bytes[] = new byte[1024];
                int len;
                // read returns -1 at the end of the entry; a 0-length read writes nothing.
                while((len = is2.read(bytes)) >= 0) 
                    out2.write(bytes, 0, len);
            }

            if(ImportUIConstants.LOGGER.isInfoEnabled())
                ImportUIConstants.LOGGER.info((new StringBuilder()).append("File unzipped to: ").append(origFileName).toString());
        }
        catch(ZipException e)
        {
            // The download was not a zip, so the saved file is checked as if it were the catalog.
            // A plain reply such as "error=not_found", or one with no XML tag, raises that more
            // specific error here. Only when the file passes those checks is importFileOpenZip
            // thrown.
            getFileSpecifics(tempfileName);
            Object args[] = {
                tempfileName
            };
            if(BidiUtils.isBidiEnabled())
                args[0] = BidiUtils.buildAndPush("", "", (String)args[0], "");
            throw new MXSystemException("swkbt", "importFileOpenZip", args, e);
        }
        catch(Exception e)
        {
            Object args[] = {
                tempfileName
            };
            if(BidiUtils.isBidiEnabled())
                args[0] = BidiUtils.buildAndPush("", "", (String)args[0], "");
            throw new MXSystemException("swkbt", "importFileOpenZip", args, e);
        }
        finally
        {
            // Closes the last entry stream, then the output file, then the zip, in that order.
            // Each close failure throws at once, so any later close in this block does not run.
            try
            {
                if(is2 != null)
                    is2.close();
            }
            catch(IOException e)
            {
                Object args[] = {
                    tempfileName
                };
                if(BidiUtils.isBidiEnabled())
                    args[0] = BidiUtils.buildAndPush("", "", (String)args[0], "");
                throw new MXSystemException("swkbt", "importFileClose", args, e);
            }
            try
            {
                if(out2 != null)
                {
                    out2.flush();
                    out2.close();
                }
            }
            catch(IOException ioe)
            {
                Object args[] = {
                    tempfileName
                };
                if(BidiUtils.isBidiEnabled())
                    args[0] = BidiUtils.buildAndPush("", "", (String)args[0], "");
                throw new MXSystemException("swkbt", "importFileClose", args, ioe);
            }
            try
            {
                if(zipFile != null)
                    zipFile.close();
            }
            catch(IOException e)
            {
                Object args[] = {
                    tempfileName
                };
                if(BidiUtils.isBidiEnabled())
                    args[0] = BidiUtils.buildAndPush("", "", (String)args[0], "");
                throw new MXSystemException("swkbt", "importFileClose", args, e);
            }
        }
    }

    /**
     * connect has already configured a POST, but it is sent only when getResponseCode is called.
     * Any 2xx code (rc / 100 == 2, for example 200 or 204) returns the body stream, which the
     * caller reads. Any other code, for example 302 (302 / 100 = 3), raises httpExceptionResponse
     * with the code and message.
     */
    public InputStream send(String uri)
        throws MXSystemException
    {
        if(ImportUIConstants.LOGGER.isInfoEnabled())
            ImportUIConstants.LOGGER.info((new StringBuilder()).append("ImportClient#send - Posting with URI: ").append(uri).toString());
        HttpURLConnection urlConn = connect(uri);
        InputStream result = null;
        try
        {
            int rc = urlConn.getResponseCode();
            String rt = urlConn.getResponseMessage();
            switch(rc / 100)
            {
            case 2:
                result = urlConn.getInputStream();
                if(ImportUIConstants.LOGGER.isInfoEnabled())
                    ImportUIConstants.LOGGER.info((new StringBuilder()).append("HTTPClient#send - HTTP OK Response Code: ").append(rc).append(" Response Text: ").append(rt).toString());
                break;
            default:
                Object args[] = {
                    new Integer(rc), rt
                };
                if(BidiUtils.isBidiEnabled())
                    args[1] = BidiUtils.buildAndPush("", "", (String)args[1], "");
                throw new MXSystemException("swkbt", "httpExceptionResponse", args);
            }
        }
        catch(ConnectException ce)
        {
            throw new MXSystemException("swkbt", "httpExceptionConnect", ce);
        }
        catch(SocketException se)
        {
            throw new MXSystemException("swkbt", "httpExceptionSocket", se);
        }
        catch(UnknownHostException uhe)
        {
            throw new MXSystemException("swkbt", "httpExceptionUnknownHost", uhe);
        }
        catch(IOException ioe)
        {
            throw new MXSystemException("swkbt", "httpExceptionIO", ioe);
        }
        return result;
    }

    /**
     * Same as send(String), except that a non-2xx code from the primary URI causes one retry on
     * the fallback URI through a fresh connect, and that response decides the result. Exceptions
     * such as a refused connection on the primary are not retried; they fall to the catch blocks
     * below.
     */
    public InputStream send(String primaryUri, String fallbackUri)
        throws MXSystemException
    {
        System.out.println((new StringBuilder()).append("ImportCLient class,send method (").append(primaryUri).append("entry").toString());
        if(ImportUIConstants.LOGGER.isInfoEnabled())
            ImportUIConstants.LOGGER.info((new StringBuilder()).append("ImportClient#send - Posting with URI: ").append(primaryUri).toString());
        HttpURLConnection urlConn = connect(primaryUri);
        InputStream result = null;
        try
        {
            int rc = urlConn.getResponseCode();
            String rt = urlConn.getResponseMessage();
            switch(rc / 100)
            {
            case 2:
                result = urlConn.getInputStream();
                if(ImportUIConstants.LOGGER.isInfoEnabled())
                    ImportUIConstants.LOGGER.info((new StringBuilder()).append("HTTPClient#send - HTTP OK Response Code: ").append(rc).append(" Response Text: ").append(rt).toString());
                break;
            default:
                // The fallback gets the same POST setup from connect; its request is sent by the
                // following getResponseCode call.
                urlConn = connect(fallbackUri);
                rc = urlConn.getResponseCode();
                switch(rc / 100)
                {
                case 2:
                    result = urlConn.getInputStream();
                    if(ImportUIConstants.LOGGER.isInfoEnabled())
                        ImportUIConstants.LOGGER.info((new StringBuilder()).append("HTTPClient#send - HTTP OK Response Code: ").append(rc).append(" Response Text: ").append(rt).toString());
                    break;
                default:
                    Object args[] = {
                        new Integer(rc), rt
                    };
                    if(BidiUtils.isBidiEnabled())
                        args[1] = BidiUtils.buildAndPush("", "", (String)args[1], "");
                    throw new MXSystemException("swkbt", "httpExceptionResponse", args);
                }
                break;
            }
        }
        catch(ConnectException ce)
        {
            throw new MXSystemException("swkbt", "httpExceptionConnect", ce);
        }
        catch(SocketException se)
        {
            throw new MXSystemException("swkbt", "httpExceptionSocket", se);
        }
        catch(UnknownHostException uhe)
        {
            throw new MXSystemException("swkbt", "httpExceptionUnknownHost", uhe);
        }
        catch(IOException ioe)
        {
            throw new MXSystemException("swkbt", "httpExceptionIO", ioe);
        }
        return result;
    }

    /**
     * Builds the URL with the handler from getHandler, so the protocol implementation comes from
     * that chosen class and not the default lookup. Only an HttpsURLConnection is accepted; any
     * other connection type raises httpExceptionConnect with its class name. The connection gets
     * the socket factory from SecureSocketFactory and a Verifier bound to this client, and is set
     * up as a POST.
     */
    private HttpURLConnection connect(String uri)
        throws MXSystemException
    {
        URL jsu;
        try
        {
            jsu = new URL(null, uri, getHandler());
        }
        catch(MalformedURLException mue)
        {
            Object args[] = {
                uri
            };
            if(BidiUtils.isBidiEnabled())
                args[0] = BidiUtils.buildAndPush("", "", (String)args[0], "");
            throw new MXSystemException("swkbt", "httpExceptionConnect", args, mue);
        }
        HttpURLConnection urlConn;
        try
        {
            urlConn = (HttpURLConnection)jsu.openConnection();
        }
        catch(IOException ie)
        {
            Object args[] = {
                uri
            };
            if(BidiUtils.isBidiEnabled())
                args[0] = BidiUtils.buildAndPush("", "", (String)args[0], "");
            throw new MXSystemException("swkbt", "httpExceptionConnect", args, ie);
        }
        if(urlConn instanceof HttpsURLConnection)
        {
            SSLSocketFactory sslSockFact = null;
            try
            {
                sslSockFact = SecureSocketFactory.getSSLSocketFactory();
            }
            catch(IOException e)
            {
                Object args[] = {
                    uri
                };
                if(BidiUtils.isBidiEnabled())
                    args[0] = BidiUtils.buildAndPush("", "", (String)args[0], "");
                throw new MXSystemException("swkbt", "httpExceptionConnect", args, e);
            }
            if(urlConn instanceof HttpsURLConnection)
            {
                HttpsURLConnection sslConn = (HttpsURLConnection)urlConn;
                sslConn.setSSLSocketFactory(sslSockFact);
                sslConn.setHostnameVerifier(new Verifier(this));
            }
            // These settings must be made before the connection is opened, which happens later in
            // send at getResponseCode. No request body is written in this class, so parameters
            // travel only in the query string.
            urlConn.setDoOutput(true);
            urlConn.setDoInput(true);
            urlConn.setUseCaches(false);
            urlConn.setRequestProperty("Content-Type", "multipart/form-data; charset=utf-8");
            urlConn.setRequestProperty("Connection", "Keep-Alive");
            try
            {
                urlConn.setRequestMethod("POST");
            }
            catch(ProtocolException e)
            {
                throw new MXSystemException("swkbt", "httpExceptionIO", e);
            }
        } else
        {
            Object args[] = {
                urlConn.getClass().getName()
            };
            if(BidiUtils.isBidiEnabled())
                args[0] = BidiUtils.buildAndPush("", "", (String)args[0], "");
            throw new MXSystemException("swkbt", "httpExceptionConnect", args);
        }
        return urlConn;
    }

    /**
     * Returns the cached handler if there is one. Otherwise it tries the names in
     * handlerClassNames in order, instantiates the first class that loads through its no-argument
     * constructor, and caches it. If no name loads, handlerClassNotFound is thrown; if
     * construction fails, errorConstructingHandler is thrown.
     */
    private URLStreamHandler getHandler()
        throws MXSystemException
    {
        if(handler != null)
            return handler;
        Class<?> h = null;
        String classNames[];
        int j = (classNames = handlerClassNames).length;
        for(int i = 0; i < j; i++)
        {
            String name = classNames[i];
            try
            {
                h = Class.forName(name);
            }
            catch(ClassNotFoundException e) {
				// A missing class moves on to the next name; the break below runs only after a
				// class has loaded, so the first loadable name wins.
				continue;
			}
            break;
        }

        if(h == null)
            throw new MXSystemException("swkbt", "handlerClassNotFound");
        if(ImportUIConstants.LOGGER.isDebugEnabled())
            ImportUIConstants.LOGGER.debug((new StringBuilder()).append("Using URLStreamHandler handler: ").append(h.getName()).toString());
        try
        {
            handler = (URLStreamHandler)h.newInstance();
        }
        catch(Exception e)
        {
            throw new MXSystemException("swkbt", "errorConstructingHandler", e);
        }
        return handler;
    }

    public String getBaseUrl()
    {
        return baseUrl_;
    }

    final String HTTPS_HANDLER_SUN = "sun.net.www.protocol.https.Handler";
    final String HTTPS_HANDLER_IBM61 = "com.ibm.net.ssl.www2.protocol.https.Handler";
    final String HTTPS_HANDLER_IBM51 = "com.ibm.net.ssl.www.protocol.https.Handler";
    /**
     * Lookup order for getHandler: the IBM www2 handler first, then the Sun handler, then the
     * older IBM www handler.
     */
    final String handlerClassNames[] = {
        "com.ibm.net.ssl.www2.protocol.https.Handler", "sun.net.www.protocol.https.Handler", "com.ibm.net.ssl.www.protocol.https.Handler"
    };
    /**
     * Null until getHandler first succeeds, then reused by every connect call on this instance.
     */
    private URLStreamHandler handler;
    /**
     * Every endpoint URL is this value with the endpoint name appended.
     */
    private String baseUrl_;
}
