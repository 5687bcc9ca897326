/*
 * Builds a portlet deployment descriptor and the message bundle files for its portlets. Each call
 * to generatePortletMappingBody adds one <portlet> element to portletBody for a new module/content
 * pair and writes that portlet's .properties files at once. getPortletFile then joins the header,
 * two fixed portlets, the collected body and the footer into portletFileBuffer. createPortletFile
 * instead writes a fixed two-portlet descriptor straight to the writer given to the constructor
 * and ignores any collected body. The portletTracking map is the shared state that keeps a pair
 * from being emitted twice.
 */
package com.bralaria.packaging;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

public class PortletFileGenerator {
	/**
	 * Only createPortletFile uses this writer; nothing in this class flushes or closes it, so the
	 * caller that supplied it must do both.
	 */
	BufferedWriter fileWriter = null;
	/**
	 * Output of getPortletFile. It is never cleared, so a second call appends a second full
	 * document after the first.
	 */
	StringBuffer  portletFileBuffer = new StringBuffer();
	/**
	 * Collects the generated <portlet> elements in call order until getPortletFile copies them
	 * into the output.
	 */
	StringBuffer  portletBody = new StringBuffer();
	/**
	 * These static fields are public and not final, so a change affects every instance; they are
	 * read each time an element is built, not at construction.
	 */
	public static String portletClass = "com.integration.maximointegrationiframe.MaximoIntegrationIframePortlet";
	public static String portletClassPortalServer = "com.integration.maximointegrationiframe.MaximoIntegrationPortalServer";
	public static String resourceBundle = "com.integration.maximointegrationiframe.nl.MaximoIntegrationIframePortletResource";
	/**
	 * Used as the id attribute of the root element built by getPortletAppHeaders;
	 * createPortletFile writes its own literal id instead.
	 */
	public static String mxAppId = "maximoiframe";
	/**
	 * Keys are portlet names already emitted and values equal the keys; only presence is tested.
	 * Generated keys have the form moduleName + "_" + content.
	 */
	HashMap portletTracking = new HashMap();
	
	
	public PortletFileGenerator(BufferedWriter fileWriter){
	  this.fileWriter = fileWriter;	
	}

	/**
	 * Returns a new buffer with the XML declaration and the opening portlet-app tag. The matching
	 * close tag comes only from getPortletAppFooter, so the two must be used together for
	 * well-formed output.
	 */
	private StringBuffer getPortletAppHeaders(){
		StringBuffer portletApp = new StringBuffer();
		portletApp.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		portletApp.append("\t\t<portlet-app xmlns=\"http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd\" version=\"1.0\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd\" id=\""+mxAppId+"\">\n");
		
		return portletApp;
	}
	
	private StringBuffer getPortletAppFooter(){
		StringBuffer portletApp = new StringBuffer();
		portletApp.append("\t\t</portlet-app>\n");
		
		return portletApp;
	}
	
	/**
	 * Builds the two fixed portlets that lead every generated descriptor. As a side effect it
	 * records their names in portletTracking; repeat calls put the same keys again, which changes
	 * nothing.
	 */
	private StringBuffer getISCPortletMapping(){
		StringBuffer portletISC = new StringBuffer();
		
		
		portletISC.append("<!-- Researve for isc integration portlet-->\n");
		portletISC.append("\t\t\t<portlet>\n");
		portletISC.append("\t\t\t\t<portlet-name>MaximoIntegrationIframe</portlet-name>\n");
		portletISC.append("\t\t\t\t<display-name>MaximoIntegrationIframe</display-name>\n");
		portletISC.append("\t\t\t\t<display-name xml:lang=\"en\">MaximoIntegrationIframe</display-name>\n");
		portletISC.append("\t\t\t\t<portlet-class>"+portletClass+"</portlet-class>\n");
		portletISC.append("\t\t\t\t<expiration-cache>0</expiration-cache>\n");
		portletISC.append("\t\t\t\t<supports>\n");
		portletISC.append("\t\t\t\t\t<mime-type>text/html</mime-type>\n");
		portletISC.append("\t\t\t\t\t<portlet-mode>view</portlet-mode>\n");
		portletISC.append("\t\t\t\t</supports>\n");
		// The same nine locale codes appear in each of the five portlet definitions in this class,
		// so adding a locale means editing every copy.
		portletISC.append("\t\t\t\t\t\t<supported-locale>en</supported-locale>\n");
		portletISC.append("\t\t\t\t\t\t<supported-locale>de</supported-locale>\n");
		portletISC.append("\t\t\t\t\t\t<supported-locale>es</supported-locale>\n");
		portletISC.append("\t\t\t\t\t\t<supported-locale>it</supported-locale>\n");
		portletISC.append("\t\t\t\t\t\t<supported-locale>fr</supported-locale>\n");
		portletISC.append("\t\t\t\t\t\t<supported-locale>ja</supported-locale>\n");
		portletISC.append("\t\t\t\t\t\t<supported-locale>pt</supported-locale>\n");
		portletISC.append("\t\t\t\t\t\t<supported-locale>zh_CN</supported-locale>\n");
		portletISC.append("\t\t\t\t\t\t<supported-locale>zh_TW</supported-locale>\n");
		// This literal repeats the value of the resourceBundle field rather than reading it, so
		// changing the field does not change this line.
		portletISC.append("\t\t\t\t<resource-bundle>com.integration.maximointegrationiframe.nl.MaximoIntegrationIframePortletResource</resource-bundle>\n");
		portletISC.append("\t\t\t\t<portlet-info>\n");
		portletISC.append("\t\t\t\t\t<title>MaximoIntegrationIframe</title>\n");
		portletISC.append("\t\t\t\t\t<short-title>MaximoIntegrationIframe</short-title>\n");
		portletISC.append("\t\t\t\t\t<keywords>MaximoIntegrationIframe</keywords>\n");
		portletISC.append("\t\t\t\t</portlet-info>\n");
		portletISC.append("\t\t\t    <portlet-preferences>\n");
		portletISC.append("\t\t\t    \t<preference>\n");
		portletISC.append("\t\t\t    \t\t<name>com.ibm.portal.pagecontext.enable</name>\n");
		portletISC.append("\t\t\t    \t\t<value>true</value>\n");
		portletISC.append("\t\t\t    \t</preference>\n");
		portletISC.append("\t\t\t    </portlet-preferences>\n");
		portletISC.append("\t\t\t</portlet>\n");	
		
		portletISC.append("\t\t\t<portlet>\n");
		portletISC.append("\t\t\t  <portlet-name>aboutPagePortlet</portlet-name>\n");
		portletISC.append("\t\t\t    <display-name>aboutPagePortlet</display-name>\n");
		portletISC.append("\t\t\t    \t\t<display-name xml:lang=\"en\">aboutPagePortlet</display-name>\n");
		portletISC.append("\t\t\t    \t\t<portlet-class>com.integration.maximointegrationiframe.AboutPagePortlet</portlet-class>\n");
		portletISC.append("\t\t\t    \t\t<expiration-cache>0</expiration-cache>\n");
		portletISC.append("\t\t\t    \t\t<supports>\n");
		portletISC.append("\t\t\t    \t\t\t<mime-type>text/html</mime-type>\n");
		portletISC.append("\t\t\t    \t\t\t<portlet-mode>view</portlet-mode>\n");
		portletISC.append("\t\t\t    \t\t</supports>\n");
		portletISC.append("\t\t\t\t\t\t<supported-locale>en</supported-locale>\n");
		portletISC.append("\t\t\t\t\t\t<supported-locale>de</supported-locale>\n");
		portletISC.append("\t\t\t\t\t\t<supported-locale>es</supported-locale>\n");
		portletISC.append("\t\t\t\t\t\t<supported-locale>it</supported-locale>\n");
		portletISC.append("\t\t\t\t\t\t<supported-locale>fr</supported-locale>\n");
		portletISC.append("\t\t\t\t\t\t<supported-locale>ja</supported-locale>\n");
		portletISC.append("\t\t\t\t\t\t<supported-locale>pt</supported-locale>\n");
		portletISC.append("\t\t\t\t\t\t<supported-locale>zh_CN</supported-locale>\n");
		portletISC.append("\t\t\t\t\t\t<supported-locale>zh_TW</supported-locale>\n");
		portletISC.append("\t\t\t    \t\t<resource-bundle>com.integration.maximointegrationiframe.nl.MaximoIntegrationIframeAboutPortletResource</resource-bundle>\n");
		portletISC.append("\t\t\t    \t\t<portlet-info>\n");
		portletISC.append("\t\t\t    \t\t\t<title>Welcome</title>\n");
		portletISC.append("\t\t\t    \t\t\t<short-title>Welcome</short-title>\n");
		portletISC.append("\t\t\t    \t\t\t<keywords>Welcome</keywords>\n");
		portletISC.append("\t\t\t    \t\t</portlet-info>\n");
		portletISC.append("\t\t\t\t\t    <portlet-preferences>\n");
		portletISC.append("\t\t\t    \t\t\t<preference>\n");
		portletISC.append("\t\t\t    \t\t\t\t<name>com.ibm.portal.pagecontext.enable</name>\n");
		portletISC.append("\t\t\t    \t\t\t\t<value>true</value>\n");
		portletISC.append("\t\t\t\t\t    \t</preference>\n");
		portletISC.append("\t\t\t\t\t    </portlet-preferences>\n");
		portletISC.append("\t\t\t    </portlet>\n");

		
		portletISC.append("<!-- End -->\n");
	
		// Only here does portletTracking gain these names, so they are recorded only once
		// getPortletFile has run.
		portletTracking.put("MaximoIntegrationIframe", "MaximoIntegrationIframe");
		portletTracking.put("aboutPagePortlet", "aboutPagePortlet");

		// The marker ends the fixed part, because getPortletFile appends portletBody directly
		// after this buffer.
		portletISC.append("<!-- Researve for Portal Server integrations-->\n");
		
		return portletISC;
	}
	
	/**
	 * This method generate portlet mapping body for each goto from portal server
	 */
	public void generatePortletMappingBody(String content,String Desc, String moduleName){
		// Example: moduleName "asset" with content "WOTRACK" gives "asset_WOTRACK", which becomes
		// the portlet name MaximoIntegrationPortlet_asset_WOTRACK.
		String ncontentName = moduleName+"_"+content;
		// A repeated pair does nothing at all, not even rewriting the bundle files, so the Desc
		// from the first call for a pair is the one kept.
		if(portletTracking.get(ncontentName)==null){
		portletBody.append("\t\t\t<portlet>\n");
		portletBody.append("\t\t\t\t<portlet-name>MaximoIntegrationPortlet_"+ncontentName+"</portlet-name>\n");
		portletBody.append("\t\t\t\t<display-name>MaximoIntegrationPortlet_"+ncontentName+"</display-name>\n");
		// Desc and content are escaped before they are placed into the XML element text.
		portletBody.append("\t\t\t\t<display-name xml:lang=\"en\">"+escapeXml(Desc)+"</display-name>\n");
		portletBody.append("\t\t\t\t<portlet-class>"+portletClassPortalServer+"</portlet-class>\n");

		portletBody.append("  \t\t\t\t<init-param>\n");
		portletBody.append("  \t\t\t\t<name>maximogoto_id</name>\n");
		portletBody.append("  \t\t\t\t<value>"+escapeXml(content)+"</value>\n");
		portletBody.append("  \t\t\t\t</init-param>\n");			
		portletBody.append("\t\t\t\t<expiration-cache>0</expiration-cache>\n");
		portletBody.append("\t\t\t\t<supports>\n");
		portletBody.append("\t\t\t\t\t<mime-type>text/html</mime-type>\n");
		portletBody.append("\t\t\t\t\t<portlet-mode>view</portlet-mode>\n");
		portletBody.append("\t\t\t\t</supports>\n");
		portletBody.append("\t\t\t\t<supported-locale>en</supported-locale>\n");
		portletBody.append("\t\t\t\t<supported-locale>de</supported-locale>\n");
		portletBody.append("\t\t\t\t<supported-locale>es</supported-locale>\n");
		portletBody.append("\t\t\t\t<supported-locale>it</supported-locale>\n");
		portletBody.append("\t\t\t\t<supported-locale>fr</supported-locale>\n");
		portletBody.append("\t\t\t\t<supported-locale>ja</supported-locale>\n");
		portletBody.append("\t\t\t\t<supported-locale>pt</supported-locale>\n");
		portletBody.append("\t\t\t\t<supported-locale>zh_CN</supported-locale>\n");
		portletBody.append("\t\t\t\t<supported-locale>zh_TW</supported-locale>\n");			
		// The bundle base name is moduleName unchanged followed by content in lower case, with no
		// separator: "asset" and "WOTRACK" give assetwotrackPortletResource. content must not be
		// null here, or toLowerCase throws a NullPointerException.
		portletBody.append("\t\t\t\t<resource-bundle>com.integration.maximointegrationiframe.nl."+moduleName+""+content.toLowerCase()+"PortletResource</resource-bundle>\n");
		portletBody.append("\t\t\t\t<portlet-info>\n");
		portletBody.append("\t\t\t\t\t<title>"+escapeXml(Desc)+"</title>\n");
		portletBody.append("\t\t\t\t\t<short-title>"+escapeXml(content)+"</short-title>\n");
		portletBody.append("\t\t\t\t\t<keywords>"+escapeXml(content)+"</keywords>\n");
		portletBody.append("\t\t\t\t</portlet-info>\n");
		portletBody.append("\t\t\t\t    <portlet-preferences>\n");
		portletBody.append("\t\t\t\t    \t<preference>\n");
		portletBody.append("\t\t\t    \t\t\t<name>com.ibm.portal.pagecontext.enable</name>\n");
		portletBody.append("\t\t\t    \t\t\t<value>true</value>\n");
		portletBody.append("\t\t\t\t    \t\t</preference>\n");	
		portletBody.append("\t\t\t\t\t    </portlet-preferences>\n");		
		portletBody.append("\t\t\t\t\t</portlet>\n");
		// Writes two files with the same text, the base bundle and its _en variant. Their names
		// must match the base name on the resource-bundle line above, or the bundle named in the
		// descriptor will not match the files.
		createResourceBundle(content, Desc, moduleName, moduleName+""+content.toLowerCase()+"PortletResource.properties");
	    createResourceBundle(content, Desc, moduleName, moduleName+""+content.toLowerCase()+"PortletResource_en.properties");
		// The pair is recorded even when a bundle write failed, because createResourceBundle
		// catches its own IOException; a retry with the same pair is then skipped.
		portletTracking.put(ncontentName, ncontentName);
		}

	}
	
	/**
	 * A null argument is returned unchanged; string concatenation then writes the text "null" into
	 * the element.
	 */
	private static String escapeXml(String s){
		return s==null ? s : TopologyFileGenerator.xml(s);
	}
	
	/**
	 * Call this after every generatePortletMappingBody call, since portletBody is copied in its
	 * state at that moment. Portlets added later appear only in a further call, and that call also
	 * repeats everything already in the buffer.
	 */
	public StringBuffer getPortletFile(){
		portletFileBuffer.append(getPortletAppHeaders());
		portletFileBuffer.append(getISCPortletMapping());
		portletFileBuffer.append(portletBody);
		portletFileBuffer.append(getPortletAppFooter());
		
		return portletFileBuffer;
	}
	
	/**
	 * Writes a complete descriptor with only the two fixed portlets. Its root id and its leading
	 * comment differ from getPortletFile's output, and nothing is flushed here.
	 */
	public void createPortletFile() throws IOException{
		fileWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		fileWriter.write("<!-- Researve for isc integration portlet--> \n");
		fileWriter.write("\t\t<portlet-app xmlns=\"http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd\" version=\"1.0\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd\" id=\"MaximoIntegrationPortletWithIframe\">\n");
		fileWriter.write("\t\t\t<portlet>\n");
		fileWriter.write("\t\t\t\t<portlet-name>MaximoIntegrationIframe</portlet-name>\n");
		fileWriter.write("\t\t\t\t<display-name>MaximoIntegrationIframe</display-name>\n");
		fileWriter.write("\t\t\t\t<display-name xml:lang=\"en\">MaximoIntegrationIframe</display-name>\n");
		fileWriter.write("\t\t\t\t<portlet-class>"+portletClass+"</portlet-class>\n");
		fileWriter.write("\t\t\t\t<expiration-cache>0</expiration-cache>\n");
		fileWriter.write("\t\t\t\t<supports>\n");
		fileWriter.write("\t\t\t\t\t<mime-type>text/html</mime-type>\n");
		fileWriter.write("\t\t\t\t\t<portlet-mode>view</portlet-mode>\n");
		fileWriter.write("\t\t\t\t</supports>\n");		
		// On a Writer, append of a String writes the same characters as write, so mixing the two
		// calls has no effect on the output.
		fileWriter.append("\t\t\t\t\t\t<supported-locale>en</supported-locale>\n");
		fileWriter.append("\t\t\t\t\t\t<supported-locale>de</supported-locale>\n");
		fileWriter.append("\t\t\t\t\t\t<supported-locale>es</supported-locale>\n");
		fileWriter.append("\t\t\t\t\t\t<supported-locale>it</supported-locale>\n");
		fileWriter.append("\t\t\t\t\t\t<supported-locale>fr</supported-locale>\n");
		fileWriter.append("\t\t\t\t\t\t<supported-locale>ja</supported-locale>\n");
		fileWriter.append("\t\t\t\t\t\t<supported-locale>pt</supported-locale>\n");
		fileWriter.append("\t\t\t\t\t\t<supported-locale>zh_CN</supported-locale>\n");
		fileWriter.append("\t\t\t\t\t\t<supported-locale>zh_TW</supported-locale>\n");		
		fileWriter.write("\t\t\t\t<resource-bundle>com.integration.maximointegrationiframe.nl.MaximoIntegrationIframePortletResource</resource-bundle>\n");
		fileWriter.write("\t\t\t\t<portlet-info>\n");
		fileWriter.write("\t\t\t\t\t<title>MaximoIntegrationIframe</title>\n");
		fileWriter.write("\t\t\t\t\t<short-title>MaximoIntegrationIframe</short-title>\n");
		fileWriter.write("\t\t\t\t\t<keywords>MaximoIntegrationIframe</keywords>\n");
		fileWriter.write("\t\t\t\t</portlet-info>\n");
		fileWriter.append("\t\t\t\t<portlet-preferences>\n");
		fileWriter.append("\t\t\t    \t<preference>\n");
		fileWriter.append("\t\t\t    \t\t<name>com.ibm.portal.pagecontext.enable</name>\n");
		fileWriter.append("\t\t\t    \t\t<value>true</value>\n");
		fileWriter.append("\t\t\t\t   \t</preference>\n");
		fileWriter.append("\t\t\t\t</portlet-preferences>\n");
		fileWriter.write("\t\t\t</portlet>\n");
		
		fileWriter.write("\t\t\t<portlet>\n");
		fileWriter.write("\t\t\t  <portlet-name>aboutPagePortlet</portlet-name>\n");
		fileWriter.write("\t\t\t    <display-name>aboutPagePortlet</display-name>\n");
		fileWriter.write("\t\t\t    \t\t<display-name xml:lang=\"en\">aboutPagePortlet</display-name>\n");
		fileWriter.write("\t\t\t    \t\t<portlet-class>com.integration.maximointegrationiframe.AboutPagePortlet</portlet-class>\n");
		fileWriter.write("\t\t\t    \t\t<expiration-cache>0</expiration-cache>\n");
		fileWriter.write("\t\t\t    \t\t<supports>\n");
		fileWriter.write("\t\t\t    \t\t\t<mime-type>text/html</mime-type>\n");
		fileWriter.write("\t\t\t    \t\t\t<portlet-mode>view</portlet-mode>\n");
		fileWriter.write("\t\t\t    \t\t</supports>\n");
		fileWriter.append("\t\t\t\t\t\t<supported-locale>en</supported-locale>\n");
		fileWriter.append("\t\t\t\t\t\t<supported-locale>de</supported-locale>\n");
		fileWriter.append("\t\t\t\t\t\t<supported-locale>es</supported-locale>\n");
		fileWriter.append("\t\t\t\t\t\t<supported-locale>it</supported-locale>\n");
		fileWriter.append("\t\t\t\t\t\t<supported-locale>fr</supported-locale>\n");
		fileWriter.append("\t\t\t\t\t\t<supported-locale>ja</supported-locale>\n");
		fileWriter.append("\t\t\t\t\t\t<supported-locale>pt</supported-locale>\n");
		fileWriter.append("\t\t\t\t\t\t<supported-locale>zh_CN</supported-locale>\n");
		fileWriter.append("\t\t\t\t\t\t<supported-locale>zh_TW</supported-locale>\n");
		fileWriter.write("\t\t\t    \t\t<resource-bundle>com.integration.maximointegrationiframe.nl.MaximoIntegrationIframeAboutPortletResource</resource-bundle>\n");
		fileWriter.write("\t\t\t    \t\t<portlet-info>\n");
		fileWriter.write("\t\t\t    \t\t\t<title>Welcome</title>\n");
		fileWriter.write("\t\t\t    \t\t\t<short-title>Welcome</short-title>\n");
		fileWriter.write("\t\t\t    \t\t\t<keywords>Welcome</keywords>\n");
		fileWriter.write("\t\t\t    \t\t</portlet-info>\n");
		fileWriter.append("\t\t\t\t\t\t<portlet-preferences>\n");
		fileWriter.append("\t\t\t\t\t    \t<preference>\n");
		fileWriter.append("\t\t\t    \t\t\t\t<name>com.ibm.portal.pagecontext.enable</name>\n");
		fileWriter.append("\t\t\t    \t\t\t\t<value>true</value>\n");
		fileWriter.append("\t\t\t\t\t\t   \t</preference>\n");
		fileWriter.append("\t\t\t\t\t\t</portlet-preferences>\n");
		fileWriter.write("\t\t\t    </portlet>\n");
		
		

		fileWriter.write("\t\t</portlet-app>\n");
		
	}
	
	
	/**
	 * Writes the goto specific portlet message bundle resource file.
	 */
	public void createResourceBundle(String content,String Desc, String moduleName, String resourceFile){
		
		// The path is rooted at MaxPackage.createLocation and joined with the platform separator;
		// on Unix, the file name "assetwotrackPortletResource.properties" ends up in
		// createLocation/maximo/javasrc/com/integration/maximointegrationiframe/nl/.
		String resourceLocation = File.separator + "maximo" + File.separator
		+ "javasrc" + File.separator + "com" + File.separator
		+ "integration" + File.separator + "maximointegrationiframe" + File.separator
		+ "nl" + File.separator ;
	
		try{
			StringBuffer tmp = new StringBuffer();
			// The FileWriter constructor replaces any existing file and encodes with the platform
			// default charset. If the nl directory does not exist, it throws, and the catch below
			// handles that.
			BufferedWriter portletResourceWriter = new BufferedWriter(
					new FileWriter(MaxPackage.createLocation + resourceLocation
							+ resourceFile));
			
			// Values go in as given, one key per line. Desc "Work Order Tracking" and content
			// "WOTRACK" give title=Work Order Tracking and both short-title and keywords equal to
			// WOTRACK, the same texts used in the descriptor's portlet-info.
			tmp.append("javax.portlet.title="+Desc+"\n");
			tmp.append("javax.portlet.short-title="+content+"\n"); 
			tmp.append("javax.portlet.keywords="+content+"\n");					

			portletResourceWriter.write(tmp.toString());
			portletResourceWriter.close();
			
		}catch(IOException e){
			// Failures are only printed, so callers, including generatePortletMappingBody, cannot
			// tell that a bundle file was not written.
			e.printStackTrace();
		}
		
	}

}
