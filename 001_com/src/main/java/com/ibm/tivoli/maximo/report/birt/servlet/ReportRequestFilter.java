package com.ibm.tivoli.maximo.report.birt.servlet;

import com.ibm.tivoli.maximo.report.birt.logging.ReportLogger;
import com.ibm.tivoli.maximo.report.birt.logging.ReportLoggerFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.text.MessageFormat;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import psdi.app.report.ReportUtil;
import psdi.mbo.MaxMessage;
import psdi.mbo.MaxMessageCache;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSession;

/**
 * Servlet Filter used for error trapping.
 */
public class ReportRequestFilter implements Filter {

	public static final String ATTR_REPORT_CANCELLED = "__CANCELLED__";
	public static final String REPORT_CANCELLED_REASON_EXCEEDED_RECORD_LIMITS = "1";
	public static final String REPORT_CANCELLED_REASON_USER_INITIATED = "2";

	public static final String ATTR_REPORT_CANCELLED_STOP_LIMIT = "__REPORT_STOP_LIMIT__";

	public static final String PARAM_FORMAT = "__format";

	ReportLogger reportLogger = null;

	/**
	 * Filter method
	 */
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {

		// The logger is created lazily on first use, so every helper assumes doFilter has already
		// run.
		if (reportLogger == null) {
			reportLogger = ReportLoggerFactory.getLogger("maximo.report.birt");
		}
		
		String format = req.getParameter(PARAM_FORMAT);
		// A request with __format passes straight through and its output is never buffered. Only
		// requests without it get error trapping and rewriting.
		if (format != null) {
			reportLogger.debug("Doing normal filter");
			chain.doFilter(req, res);
			return;
		}

		// Create a wrapper around our response object, pass it up the filter
		// chain so that we can look at what the Report returns to us and
		// process the response if necessary.
		ReportResponseWrapper response = createWrapper(res);
		// The chain writes into the wrapper's buffer. Nothing reaches the client until the code
		// below copies output to the original stream or writer.
		chain.doFilter(req, response);

		boolean needToClearContext = false;
		UserInfo ui = null;
		try {
			// Set the tenant context when multi-tenancy is enabled and none is set yet
			if (MXServer.isMTEnabled() && MXServer.getTenantContext(false) == -1) {
				needToClearContext = true;
				ui = getUserInfo(req);
				if (ui != null) {
					MXServer.setTenantContext(ui);
				}
			}

			// Cancellation is checked before the status code, so a cancelled report always gets
			// the cancel fault, even if it also failed.
			if (isCancelled(req)) {
				cancelReport(reportLogger, req, response);
			} else if (hasError(response)) {
				

				byte[] reportReply = response.getOutput();
				String errorString= new String(reportReply);
				
				reportLogger.error("ReportRequestFilter,  Errorcode:"+ response.getStatus() +"Error Description:" + errorString);

				String msg = getMessageString(req, "reports", "exceptionOnServer");

				// Replace the error output with our own message
				if (response.getOutputStreamCalled()) {
					ServletOutputStream sos = response.getOriginalOutputStream();
					sos.print(generateError(msg));
					sos.flush();
				}
				if (response.getWriterCalled()) {
					PrintWriter pw = response.getOriginalWriter();
					pw.print(msg);
					pw.flush();
				}
				

			} else {

				byte[] reportReply = response.getOutput();
				if (reportReply != null) {
					
					reportReply = findAndReplaceError(reportReply, req);
					
					String hideHyperlinkString = MXServer.getMXServer().getProperty("mxe.report.birt.hideHyperlinkParams");
					// Hyperlink rewriting is enabled by the property value "1" or "true", in any
					// case.
					if (hideHyperlinkString != null && (hideHyperlinkString.equals("1") || hideHyperlinkString.equalsIgnoreCase("true"))) {
						reportReply = findAndReplaceHyperlink(reportReply, ((HttpServletRequest)req).getSession().getId());
					}
					
					ServletOutputStream sos = response.getOriginalOutputStream();
					sos.write(reportReply);
					
				}
			}
		} finally {
			if (needToClearContext) {
				MXServer.clearTenantContext();
			}
		}
	}

	/**
	 * Wrap the Response object with our own object so we can get a buffer with
	 * the content.
	 * 
	 * @param res
	 * @return
	 */
	ReportResponseWrapper createWrapper(ServletResponse res) {
		return new ReportResponseWrapper((HttpServletResponse) res);
	}

	/**
	 * Has an error occured as indicated by the Response of the request. Any
	 * response of 500 or greater is heralded as an error.
	 * 
	 * @param response
	 * @return
	 */
	boolean hasError(ReportResponseWrapper response) {
		// Only statuses of 500 and above count as errors, so 4xx responses are sent unchanged.
		return (response.getStatus() >= HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	}

	/**
	 * Cancel and report the reason for cancellation back to the calling client.
	 * 
	 * @param log
	 * @param req
	 * @param response
	 * @throws IOException
	 */
	void cancelReport(ReportLogger log, ServletRequest req, ReportResponseWrapper response) throws IOException {
		ServletOutputStream sos = response.getOriginalOutputStream();

		String cancelReason = (String) req.getAttribute(ATTR_REPORT_CANCELLED);
		
		String msg = null;
		if (REPORT_CANCELLED_REASON_EXCEEDED_RECORD_LIMITS.equals(cancelReason)) {
			msg = getMessageString(req, "reports", "GREATER_THAN_MAXROWS");

			Number limit = (Number) req.getAttribute(ATTR_REPORT_CANCELLED_STOP_LIMIT);
			if (limit == null) {
				// A missing limit is formatted as 0, so the message still has a value in its
				// placeholder.
				limit = 0;
			}
			// This assumes the GREATER_THAN_MAXROWS message uses {0} for the row limit.
			msg = MessageFormat.format(msg, limit.intValue());
		} else {
			msg = getMessageString(req, "reports", "canceledbyadmin");
		}
		
		if (log != null && log.isDebugEnabled()) {
			log.debug("Report Cancelled: " + msg);
		}
		
		sos.print(generateError(msg));
		sos.flush();
	}

	/**
	 * Is the request to be considered cancelled.
	 * 
	 * @param req
	 * @return
	 */
	boolean isCancelled(ServletRequest req) {
		return (req.getAttribute(ATTR_REPORT_CANCELLED) != null);
	}

	/**
	 * Create a soap envelope containing error message, SOAP fault formatted.
	 * 
	 * @param message
	 * @return
	 */
	public String generateError(String message) {
		// The message is placed inside CDATA without escaping, so text containing "]]>" would end
		// that section early.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body><soapenv:Fault><faultstring><![CDATA[" + message + "]]></faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>";
	}

	public void init(FilterConfig config) throws ServletException {
		// no need
	}

	public void destroy() {
		// no need
	}

	private int indexOf(byte[] source, String searchString, int fromIndex) {
		byte[] search = null;
		try {
			search = searchString.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			reportLogger.error("Error while conversing:" + searchString, e);
			return -1;
		}
		
		int i=fromIndex;
		// The bound excludes a match that ends exactly at the last byte. A search string longer
		// than the source returns -1 at once.
		for (; i < source.length-search.length; i++) {
			boolean found = true;
			for (int j=0; j < search.length; j++) {
				if (source[i+j] != search[j]) {
					found = false;
					break;
				}
			}
			if (found) {
				break;
			}
		}
		
		if (i < source.length -search.length) {
			return i;
		}
		return -1;
	}
	
	private int indexOfBackward(byte[] source, String searchString, int fromIndex) {
		byte[] search = null;
		try {
			search = searchString.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			reportLogger.error("Error while conversing:" + searchString, e);
			return -1;
		}
		
		// fromIndex is the start of a candidate match, and search.length bytes are read from it.
		// When nothing matches this returns -1, so the caller's distance check sees index+1, which
		// stays within 100 when index is small.
		int i=fromIndex;
		for (; i >= 0; i--) {
			boolean found = true;
			for (int j=0; j < search.length; j++) {
				if (source[i+j] != search[j]) {
					found = false;
					break;
				}
			}
			if (found) {
				return i;
			}			
		}
		return i;
	}	
	
	byte[] findAndReplaceError(byte[] source) {
		return findAndReplaceError(source, null);
	}
	
	byte[] findAndReplaceError(byte[] source, ServletRequest req) {
		int fromIndex = 0;
		int finalLength = source.length;
		while(true) {
			//need to replace "error_detail">
			int index = indexOf(source, "&lt;pre id=&quot;error_detail", fromIndex);
			// Bytes from finalLength on are left-over copies of content already shifted left.
			if (index < 0 || index >= finalLength) {
				break;
			}
			
			int indexOfGT  = indexOf(source, "&gt;", index+30);
			
			int removeStartIndex = indexOfGT+4;
			int removeEndIndex = indexOf(source, "&lt;/pre&gt", removeStartIndex);
			int removeLength = removeEndIndex - removeStartIndex;
			
			byte[] errorBytes = new byte[removeLength];
			for(int i=0; i < removeLength; i++) {
				errorBytes[i] = source[removeStartIndex+i];
			}
			
			reportLogger.error(new String(errorBytes));
			
			byte[] ourErrorMessage = getMessageBytes(req, "reports", "exceptionOnServer");
			if (ourErrorMessage != null) {
				int newErrorLength = ourErrorMessage.length;
				// The localized message is written only if it is shorter than the removed detail.
				// Otherwise the detail is dropped with no replacement text, because the buffer is
				// never grown.
				if (newErrorLength < removeLength) {
					for(int i=0; i < newErrorLength; i++) {
						source[removeStartIndex+i] = ourErrorMessage[i];
					}
					removeLength -= newErrorLength;
					removeStartIndex += newErrorLength;
				}
			}
			
			// This shifts the tail of the buffer left over the removed bytes, in place.
			// finalLength marks where the valid content ends, so it is the tail length that gets
			// moved, not source.length.
			for(int i=0; i < finalLength - removeEndIndex; i++) {
				source[removeStartIndex + i] = source[removeEndIndex+i];
			}
			
			finalLength -= removeLength;
			fromIndex = removeStartIndex;
		}
		
		if (source.length == finalLength) {
			return source;
		}
		
		byte[] returnvalue = new byte[finalLength];
		for(int i=0; i < finalLength; i++) {
			returnvalue[i] = source[i];
		}
		return returnvalue;
	}
	
	private byte[] findAndReplaceHyperlink(byte[] source, String sessionId) {
		int fromIndex = 0;
		int finalLength = source.length;
		byte[] newByteArray = null;
		int newByteArrayStartCopyIndex=0;
		int sourceStartCopyIndex=0;
		
		while(true) {

			int index = indexOf(source, "/bridge/frameset", fromIndex);
			if (index < 0) {
				break;
			}
			
			// verify this is really a hyperlink by looking backward for &lt;a href=&quot; 
			// if <a href ... is within 100 bytes then it is likely to be a hyperlink
			int indexOfAHref = indexOfBackward(source,"&lt;a href=&quot;",index);
			// The anchor text must start within 100 bytes before the match. For example, with the
			// frameset found at 250 and "&lt;a href=&quot;" at 180, the distance is 70 and the
			// link is rewritten.
			if ((index - indexOfAHref) > 100) { //bad guess - don't replace
				fromIndex = index+1;
				continue;
			}
			
			int removeEndIndex = indexOf(source, "&quot;", index+15);
			// The query part starts 17 bytes past "/bridge/frameset", which skips the 16-byte path
			// plus one separator character. Those bytes up to the next "&quot;" are replaced by a
			// single __maxhlparam key.
			int removeStartIndex = index + 17;
			int removeLength = removeEndIndex - removeStartIndex;
			
			// lazy allocation of new byte array
			if (newByteArray == null) {
				// create array with extra room in case we add more bytes than we replace
				newByteArray = new byte[source.length+5000];
			}

			byte[] queryByte = new byte[removeLength];
			for(int i=0; i < removeLength; i++) {
				queryByte[i] = source[removeStartIndex+i];
			}
			
			String key = null;
			byte[] paramKeyValue = null;
			try {
				key = ReportUtil.addToHyperlinkQueryUrl(sessionId,  new String(queryByte, "UTF-8"));
				paramKeyValue = ("__maxhlparam="+key).getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				reportLogger.error("Error while conversing: Check server log for error detail", e);
			}
		
			
			//updating the newByteArray you need to copy between old (sourceStartCopyIndex to removeStartIndex) and remaining from newByteArray
			for (;sourceStartCopyIndex < removeStartIndex;sourceStartCopyIndex++) {
				newByteArray[newByteArrayStartCopyIndex] = source[sourceStartCopyIndex];
				newByteArrayStartCopyIndex++;
			}
			
			// copy the key to the newByteArray
			int paramKeyValueLength = paramKeyValue.length;
			for(int i=0; i < paramKeyValueLength; i++) {
				newByteArray[newByteArrayStartCopyIndex] = paramKeyValue[i];
				newByteArrayStartCopyIndex++;
			}
		
			sourceStartCopyIndex = removeEndIndex;
			fromIndex = removeEndIndex;
		}
		
		if (newByteArray == null) {
			return source;
		}
		
		// copy remaining bytes from source
		for (;sourceStartCopyIndex < source.length;sourceStartCopyIndex++) {
			newByteArray[newByteArrayStartCopyIndex] = source[sourceStartCopyIndex];
			newByteArrayStartCopyIndex++;
		}
		
		byte[] returnvalue = new byte[newByteArrayStartCopyIndex];
		for(int i=0; i < newByteArrayStartCopyIndex; i++) {
			returnvalue[i] = newByteArray[i];
		}
		return returnvalue;
	}
	
	private UserInfo getUserInfo(ServletRequest req) {
		UserInfo ui = null;
		if (req instanceof HttpServletRequest) {
			HttpServletRequest reqCopy = (HttpServletRequest) req;
			// The interactive session attribute is tried first, then the report-specific one.
			MXSession session = (MXSession) reqCopy.getSession().getAttribute("MXSession");
			if (session == null) {
				session = (MXSession) reqCopy.getSession().getAttribute("MXSessionReport");
			}
			if (session != null) {
				ui = session.getUserInfo();
			}
		}
		
		if (ui == null && reportLogger.isWarnEnabled()) {
			reportLogger.warn("ReportRequestFilter: unable to get UserInfo from session.");
		}
		
		return ui;
	}

	private MaxMessage getMessage(ServletRequest req, String errorGroup, String errorKey) {
		MaxMessage message = null;
		try {
			MXServer server = MXServer.getMXServer();
			MaxMessageCache mmc = server.getMaxMessageCache();
			UserInfo ui = getUserInfo(req);
			// The lookup is localized when a user is known and falls back to the default
			// otherwise. Failures are printed and give null, so callers must handle a null
			// message.
			message = (ui != null ? mmc.getMaxMessage(errorGroup, errorKey, ui) : mmc.getMaxMessage(errorGroup,	errorKey));
		} catch (RemoteException e1) {
			e1.printStackTrace();
		} catch (MXException e2) {
			e2.printStackTrace();
		}
		return message;
	}

	private byte[] getMessageBytes(ServletRequest req, String errorGroup, String errorKey) {
		byte[] theMessage = null;
		MaxMessage message = getMessage(req, errorGroup, errorKey);
		if (message != null) {
			try {
				theMessage = message.getMessage().getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				reportLogger.error("Error while converting message to bytes", e);
			}
		}
		return theMessage;
	}

	private String getMessageString(ServletRequest req, String errorGroup, String errorKey) {
		MaxMessage message = getMessage(req, errorGroup, errorKey);
		if (message != null) {
			return message.getMessage();
		}
		return null;
	}
}
