package com.ibm.tivoli.maximo.map;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

import psdi.util.BidiUtils;
import psdi.util.HTML;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * Utility class to help on parsing and formatting coordinates, parsing JSON parameters and writing data into the servlet response
 */
public class MapWebUtils {

	private static MXLogger logger = MXLoggerFactory.getLogger("maximo.map");

	public void writeResponse(HttpServletResponse response, String data, String contentType, String encoding) {
		PrintWriter writer = null;
		try {
			response.setContentType(contentType);
			response.setCharacterEncoding(encoding);
			writer = response.getWriter();
			writer.println(data);
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null)
				writer.close();
		}
	}

	public Double handlerStringCoords(String coord){
		if (coord != null && coord.length() > 0){
			// The parser reads only a leading minus, so in RTL as in LTR a trailing minus is moved
			// to the front, e.g. "12.5-" becomes "-12.5".
			if (BidiUtils.isBidiEnabled()){//RTL
				if (coord.endsWith("-"))	
					coord = "-" + coord.substring(0, coord.length() -1);
			}else{//LTR
				if(coord.endsWith("-"))
				coord = "-" + coord.substring(0, coord.length() -1);
			}
			return parseCoordString(coord);
		}else{
			return null;
		}
	}
	
	public String handlerStringCoords(String coord, String langcode){
		if (coord != null && coord.length() > 0){
			if (BidiUtils.isGUIMirrored(langcode)){//RTL
				if (coord.startsWith("-"))	
					coord = coord.substring(1, coord.length()) + "-";
			}else{//LTR
				if(coord.endsWith("-"))
				coord = "-" + coord.substring(0, coord.length() -1);
			}
			return parseCoordString(coord, langcode);
		}else{
			return null;
		}
	}
	
	private Double parseCoordString(String str) {
		NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
		Number n;
		// A comma switches to the French locale, whose decimal separator is a comma.
		if(str.contains(",")){
			nf = NumberFormat.getInstance(Locale.FRANCE); //grouping separator is set to empty space
		}
		nf.setGroupingUsed(false);
		nf.setMinimumFractionDigits(1);
		try{
			str = str.trim();
			n = nf.parse(str);
			return n.doubleValue();
		} catch (ParseException e) {
			// If parsing fails, the separators are swapped and the parse is retried. If every
			// attempt fails, the result is null.
			str = str.replace('.',',');
			try{
				n = nf.parse(str);
				return n.doubleValue();
			}catch(Exception e2){
				str = str.replace(',','.');			  						 
				try{
					n = nf.parse(str);	
					return n.doubleValue();
				} catch (Exception e1) {
				  logger.error("Could not convert coordinate string to double '"+ str +"'",e);
				}
			}
		}
		return null;
	}

	// transforms a coordinate string to the decimal separator used by the given language's locale.
	private String parseCoordString(String str, String langcode) {
		Locale currentLoc = new Locale(langcode);
		DecimalFormat nf = (DecimalFormat) DecimalFormat.getInstance(currentLoc);
		int commaLoc = -1;
		int decimalLoc = -1;
		nf.setGroupingUsed(false);
		nf.setMinimumFractionDigits(1);
		nf.setMaximumFractionDigits(15);
		try{
			str = str.trim();
			commaLoc = str.indexOf(",");
			decimalLoc = str.indexOf(".");
			
			String decimalSeparator = String.valueOf(nf.getDecimalFormatSymbols().getDecimalSeparator());
			
			// The swap happens only when the separator that is not the locale's appears first.
			// With no comma, commaLoc is -1, so "180.38" in a comma locale becomes "180,38".
			if(decimalSeparator.equals(",") && commaLoc < decimalLoc){
			  // swap dots and commas, e.g. 180.383877 to 180,383877
			  str = str.replaceAll("\\,","\\^"); //temporary replace with special character
			  str = str.replaceAll("\\.","\\,");
			  str = str.replaceAll("\\^","\\.");
			  }
			  else if(decimalSeparator.equals(".") && decimalLoc < commaLoc){
				  // swap commas and dots, e.g. 180,383877 to 180.383877
				str = str.replaceAll("\\.","\\^"); //temporary replace with special character
				str = str.replaceAll("\\,","\\.");
				str = str.replaceAll("\\^","\\,");
			}
	
			return str;
		}  catch(Exception e) {
				  logger.error("Could not format coordinate string to the locale pattern '"+ str +"'",e);
		}
		return null;
	}	
	
	/**
	 * @param jsonAsString a string corresponding to a stringified JSON
	 * @return the parsed object, or null if parsing failed
	 */
	public JSONObject getParamsAsJsonObject(String jsonAsString){	
		JSONObject params = null;
		try {
			// The input is HTML-decoded before parsing; on a parse failure the result is null.
			params = JSONObject.parse(HTML.decode(jsonAsString));
		}catch(IOException e1){
			logger.error("Failed to convert string to json '"+jsonAsString +"'", e1);
		}
		return params;
		
	}
	
	/**
	 * @param jsonAsString a string corresponding to a stringified JSON
	 * @return the parsed array, or null if parsing failed
	 */
	public JSONArray getParamsAsJsonArray(String jsonAsString){	
		JSONArray params = null;
		try {
			params = JSONArray.parse(HTML.decode(jsonAsString));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return params;
		
	}
}
