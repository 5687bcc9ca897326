/*
 * Rewrites log files so that each line whose message ID is known carries the English source text
 * instead of the database's message text, while keeping the values that filled its placeholders.
 * translateAllLogFiles first fills two maps keyed by message ID. One holds the database message
 * texts, read over the connection from getConnection. The other holds the source strings from
 * MAXMESSAGES.xliff files under the base language's import directory. It then sends each plain
 * file in the input directory through translateLogFile, which finds a BMX message ID on each line
 * and passes known lines to translateLine. The setters called in main must run before
 * translateAllLogFiles, since it reads the directories and encodings they set.
 */
package psdi.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import psdi.util.DBConnect;
import psdi.util.MXProperties;
import psdi.xlate.TDTConstants;
import psdi.xlate.TDTDBHandler;
import psdi.xlate.TDTXLIFFData;

public class LogTranslator
{
	/**
	 * Any line containing one of these prefixes is written out unchanged by translateLine, even
	 * when its ID is in the database map.
	 */
	String[] hardcodedMessages = { "BMXAA6450I - Property ", "BMXAA6451I - The database manager is ", "BMXAA6385I - Connecting to the database at:", "BMXAA6388I - Database product:", "BMXAA6389I - Database product version:", "BMXAA6390I - Database driver:",
									"BMXAA6391I - Database driver version:", "BMXAA6453I - The server is connecting to database version:", "BMXAA6471I - " };

	Properties            properties           = null;

	String                inDir                = null;
	String                outDir               = null;
	String                inputEncoding        = null;
	String                outputEncoding       = null;
	/**
	 * Each output line ends with the platform separator, whatever line ending the input file used.
	 */
	String                newLine              = System.getProperty("line.separator");

	/**
	 * Maps each message ID to its database text, with doubled single quotes collapsed; its {n}
	 * placeholders are what translateLine lines up against the log line, and only IDs present here
	 * are translated.
	 */
	HashMap<String,String> messageBuff        = new HashMap<String,String>();
	/**
	 * Maps each message ID to its XLIFF source string; files in subdirectories are read after the
	 * baseline file, so their entries overwrite it for the same ID.
	 */
	HashMap<String,String> engMessageBuff     = new HashMap<String,String>();


	/**
	 * @param InputEnc the inputEncoding to set
	 */
	public void setInputEncoding(String InputEnc)
	{
		inputEncoding = InputEnc;
	}

	/**
	 * @param OutputEnc the outputEncoding to set
	 */
	public void setOutputEncoding(String OutputEnc)
	{
		outputEncoding = OutputEnc;
	}

	/**
	 * @param dirName the inputDir to set
	 */
	public void setInputDir(String dirName)
	{
		inDir = dirName;
	}

	/**
	 * @param dirName the outputDir to set
	 */
	public void setOutputDir(String dirName)
	{
		outDir = dirName;
	}


	public LogTranslator()
	{

	}

	public void translateAllLogFiles() throws Exception
	{

		String sqlgetMessages       = "select msgid, value from maxmessages";
		String sqlBaseLang    = "select varvalue from maxvars where varname = 'BASELANGUAGE'";

		Connection con        = null;
		Statement stmt        = null;
		ResultSet rs          = null;
		String baseLang       = "en";

		try 
		{
			// getConnection prints and swallows its own errors, so a null connection leaves
			// messageBuff empty and baseLang at "en"; no line then matches and every file is
			// copied unchanged.
			con = getConnection();	

			if (con != null)
			{
				stmt = con.createStatement();

				rs = stmt.executeQuery(sqlgetMessages);
				while (rs.next())
				{
					messageBuff.put(rs.getString("msgid"), fixDoubleSingleQuotes(rs.getString("value")));		            		
				}

				// If several rows come back the last one wins; with none, baseLang stays "en". It
				// is lowercased before it selects the import directory.
				rs = stmt.executeQuery(sqlBaseLang);
				while (rs.next())
				{
					baseLang = rs.getString("varvalue").toLowerCase();
				}

				rs.close();
				stmt.close();

			}

		} catch (SQLException e) {
			System.out.println("Error: " + e.getMessage());

			throw new Exception("Error: " + e.getMessage());
		}

		//Read the baseline file into the buffer
		String xliffFileName = TDTConstants.getDefaultImportDir(baseLang) + File.separator + "MAXMESSAGES.xliff";
		HashMap<String,TDTXLIFFData> xliffFile = TDTDBHandler.readXLIFF(xliffFileName, false);
		TDTXLIFFData xliffRecord = null;

		if (xliffFile != null)
		{
			// The HEADER entry is removed so that only message records are scanned.
			xliffFile.remove("HEADER");

			Iterator<TDTXLIFFData> xliffRecords = xliffFile.values().iterator();
			while (xliffRecords.hasNext())
			{
				xliffRecord = xliffRecords.next();
				if (!xliffRecord.isDeleted())
				{
					// Only records for the VALUE column feed the English map; deleted records are
					// skipped.
					if (xliffRecord.getDatabaseColumn().equals("VALUE"))
					{
						engMessageBuff.put(xliffRecord.getDatabaseMessageID(), xliffRecord.getSourceString());
					}
				}
			} 
		} 

		//Read additional messages from the subdirectories of the import directory
		File [] pmpDirList = (new File(TDTConstants.getDefaultImportDir(baseLang))).listFiles();
		for (int i=0; i<pmpDirList.length; i++)
		{
			if (pmpDirList[i].isDirectory())
			{
				File checkFile = new File(pmpDirList[i].getPath() + File.separator + "MAXMESSAGES.xliff");
				if (checkFile.exists())
				{
					// A subdirectory file that fails to read is skipped instead of ending the run.
					try{xliffFile = TDTDBHandler.readXLIFF(checkFile.getCanonicalPath(), false);} catch (IOException e){xliffFile=null;}
					xliffRecord = null;

					if (xliffFile != null)
					{
						xliffFile.remove("HEADER");

						Iterator<TDTXLIFFData> xliffRecords = xliffFile.values().iterator();
						while (xliffRecords.hasNext())
						{
							xliffRecord = xliffRecords.next();
							if (!xliffRecord.isDeleted())
							{
								if (xliffRecord.getDatabaseColumn().equals("VALUE"))
								{
									engMessageBuff.put(xliffRecord.getDatabaseMessageID(), xliffRecord.getSourceString());
								}
							}
						} 
					} 
				}
			}
		}

		//Translate the log files
		File [] inDirList = (new File(inDir)).listFiles();

		// Both null and "DEFAULT" mean the platform default charset, matching how translateLogFile
		// builds its reader and writer.
		if ((inputEncoding != null) && (!inputEncoding.equals("DEFAULT")))
		{
			System.out.println("Using encoding " + inputEncoding + " to read log files.");
		}
		else
		{
			System.out.println("Using system encoding to read log files.");
		}

		if ((outputEncoding != null) && (!outputEncoding.equals("DEFAULT")))
		{
			System.out.println("Using encoding " + outputEncoding + " to write translated log files.");
		}
		else
		{
			System.out.println("Using system encoding to write translated log files.");
		}


		// Only plain files are translated and subdirectories are ignored; each result goes to the
		// output directory under the same name, overwriting any file already there.
		for (int i=0; i<inDirList.length; i++)
		{
			if (inDirList[i].isFile())
			{
				translateLogFile(inDirList[i]);
			}
		}

	}

	/**
	 * Copies one log file line by line, replacing known message lines with translateLine's result;
	 * IO failures are printed and rethrown as a plain Exception.
	 */
	private void translateLogFile(File filename) throws Exception
	{
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;

		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		try{
			System.out.println("Translating " + filename.getName());
			String msgID = "";
			int msgIDPos = 0;
			int msgIDPosEnd = 0;

			if ((inputEncoding != null) && (!inputEncoding.equals("DEFAULT")))
			{
				fis = new FileInputStream(filename);
				isr = new InputStreamReader(fis, inputEncoding);
				br = new BufferedReader(isr);
			}
			else
			{
				fis = new FileInputStream(filename);
				isr = new InputStreamReader(fis);
				br = new BufferedReader(isr);
			}

			if ((outputEncoding != null) && (!outputEncoding.equals("DEFAULT")))
			{
				fos = new FileOutputStream(outDir + File.separator + filename.getName());
				osw = new OutputStreamWriter(fos, outputEncoding);        
			}
			else
			{
				fos = new FileOutputStream(outDir + File.separator + filename.getName());
				osw = new OutputStreamWriter(fos);        
			}

			String line;
			line = br.readLine();

			while (line != null) 
			{
				// Only the first "BMX" on a line is examined; the ID runs to the next space or to
				// the line end, so "... BMXAA1234E - text" yields "BMXAA1234E".
				msgIDPos = line.indexOf("BMX");
				if (msgIDPos > -1)
				{
					msgIDPosEnd = line.indexOf(" ", msgIDPos);
					if (msgIDPosEnd == -1) msgIDPosEnd = line.length();

					msgID = line.substring(msgIDPos, msgIDPosEnd);
					if (messageBuff.containsKey(msgID))
					{
						line = translateLine(msgID, line);
					}
				}
				osw.write(line + newLine);
				// Flushing after every line keeps all text written so far in the output file even
				// if a later line fails.
				osw.flush();

				line = br.readLine();

			} 

		}catch (FileNotFoundException e){
			System.out.println("Error: " + e.getMessage());
			throw new Exception("Error: " + e.getMessage());
		} catch (IOException e) {
			System.out.println("Error: " + e.getMessage());
			throw new Exception("Error: " + e.getMessage());
		}
		finally

		{
			// Writers are closed before readers, and each close error is ignored so the remaining
			// streams still get closed.
			if (osw != null)
				try {osw.close();} catch (IOException e){}
			if (fos != null)            
				try {fos.close();} catch (IOException e){}
			if (br != null)
				try {br.close();  } catch (IOException e){}
			if (isr != null)
				try {isr.close();  } catch (IOException e){}
			if (fis != null)            
				try {fis.close();  } catch (IOException e){}
		} 		
	}

	/**
	 * Recovers the value that filled each {n} placeholder of the database text in the log line,
	 * substitutes those values into the English text, and keeps the line's prefix through "ID - ".
	 */
	private String translateLine(String msgID, String line)
	{
		if (isHardcoded(line)) return line;

		String originalMessage  = messageBuff.get(msgID);
		String englishMessage  = engMessageBuff.get(msgID);

		//No English text is known for this message, keep the line as it is
		if (englishMessage == null) return line;

		HashMap<String,String> substitute =  new HashMap<String,String>();   

		int varStart = originalMessage.indexOf("{");
		int varEnd   = originalMessage.indexOf("}");
		int newVarStart = 0;
		int oldVarend = 0;
		String variable="";
		String startText="";
		String endText="";
		String variableText="";

		// Example: database text "Cannot find {0} in {1}." and line "x BMXAA1234E - Cannot find A
		// in B." give 0 = "A" (between "Cannot find " and " in ") and 1 = "B" (between " in " and
		// ".").
		if ((varStart > -1) && (varEnd > varStart))
		{
			// The loop stops when no further "{" exists or the next "}" does not follow it.
			while ((varStart > -1) &&  (varEnd > varStart))
			{
				variable = originalMessage.substring(varStart+1, varEnd);
				// startText runs from just after the previous placeholder, or from the message
				// start, up to this one; endText runs to the next placeholder or, after the last
				// placeholder, to the message end.
				startText = originalMessage.substring(oldVarend, varStart);
				newVarStart = originalMessage.indexOf("{", varEnd + 1);
				if (newVarStart > -1)
				{
					endText = originalMessage.substring(varEnd+1, newVarStart);
					varStart = newVarStart;
					oldVarend = varEnd + 1;
					varEnd = originalMessage.indexOf("}", varStart);

				}
				else
				{
					//if we have reached the end of the message then the entire bottom of the original message is our text
					if ((varEnd + 1) == originalMessage.length())
					{
						// A placeholder that ends the message takes everything after startText to
						// the end of the line; endText is set to null so the lookup below is
						// skipped.
						variableText = line.substring(line.indexOf(startText)+startText.length(), line.length());        					
						substitute.put(variable, variableText);
						endText = null;
					}
					else
					{
						endText = originalMessage.substring(varEnd+1, originalMessage.length());        			
					}
					varStart = newVarStart;
				}

				// A placeholder at the very start of the message has no leading text, so the "ID -
				// " separator printed in the log serves as the anchor.
				if (startText.equals(""))
				{
					startText = msgID + " - ";
				}

				if (endText != null)
				{
					// A value is taken only when both anchors are found in order; otherwise that
					// placeholder gets no entry.
					if (((line.indexOf(startText) > -1) && (line.indexOf(endText, line.indexOf(startText)+startText.length()))>0))
					{
						variableText = line.substring(line.indexOf(startText)+startText.length(), line.indexOf(endText, line.indexOf(startText)+startText.length()));
						substitute.put(variable, variableText);
					}
				}

			}

			// No value was recovered, so the whole English text is used; the part of the line
			// before the ID is kept only when the ID starts past index 1, otherwise the bare
			// English text is returned.
			if (substitute.size()<1)
			{
				varStart = line.indexOf(msgID);
				if (varStart > 1)
				{
					englishMessage = line.substring(0, varStart) + msgID + " - " + englishMessage;
				}

				return englishMessage;
			}

			String translatedToEnglish = englishMessage;

			Iterator<Map.Entry<String, String>> itVars = substitute.entrySet().iterator();
			while (itVars.hasNext())
			{
				Map.Entry<String, String> entry = itVars.next();
				variable = entry.getKey();
				variableText = entry.getValue();

				// Every occurrence of the placeholder is replaced, and placeholders with no
				// recovered value stay literal, for example "{1}".
				translatedToEnglish = translatedToEnglish.replace("{"+variable+"}", variableText);  	    		
			}

			startText = msgID + " - ";
			// The line up to and including "ID - ", for example "x BMXAA1234E - ", is kept ahead
			// of the English text.
			varStart = line.indexOf(startText) + startText.length();
			translatedToEnglish = line.substring(0, varStart) + translatedToEnglish;

			return translatedToEnglish;
		}
		else
		{
			// The database text has no placeholder, so the English message replaces the message
			// part of the line.
			varStart = line.indexOf(msgID);
			if (varStart > 1)
			{
				englishMessage = line.substring(0, varStart) + msgID + " - " + englishMessage;
			}
			return englishMessage;
		}
	}

	/**
	 * Returns true when the line contains any hardcodedMessages prefix anywhere in it.
	 */
	public boolean isHardcoded(String line)
	{
		for (String hardCoded : hardcodedMessages)
		{
			if (line.indexOf(hardCoded) > -1) return true;
		}
		return false;
	}

	/**
	 * Collapses each doubled single quote to one, so "It''s" becomes "It's". The search resumes
	 * one past the removal point, so "a''''" ends as "a''". A pair at index 0 keeps the loop from
	 * starting.
	 */
	public String fixDoubleSingleQuotes(String message)
	{
		int doublePos = 0;
		doublePos = message.indexOf("''");

		while (doublePos > 0)
		{
			message = message.substring(0, doublePos) + message.substring(doublePos+1, message.length());			    				

			doublePos = message.indexOf("''", doublePos+1);
		}                    

		return message;
	}

	/**
	 * Reads maximo.properties from ../../applications/maximo/properties, relative to the working
	 * directory. It also keeps the loaded properties in the field, registers the configured JDBC
	 * driver and opens the connection through DBConnect. Any exception is printed and null is
	 * returned.
	 */
	public Connection getConnection()
	{
		String propFileName = "maximo.properties";
		String propDir = ".." + File.separator + ".." + File.separator + "applications" + File.separator + "maximo" + File.separator + "properties";

		Connection conDB = null;
		try
		{
			FileInputStream fis    = new FileInputStream(propDir + File.separator + propFileName);
			properties            = MXProperties.loadProperties(fis, false);
			// Missing keys fall back to these defaults, and an empty URL is passed on as it is.
			String  url           = properties.getProperty("mxe.db.url", "");
			String  user          = properties.getProperty("mxe.db.user", "maximo");
			String  password      = properties.getProperty("mxe.db.password", "maximo");

			Driver driver = (Driver)Class.forName(properties.getProperty("mxe.db.driver", "sun.jdbc.odbc.JdbcOdbcDriver")).newInstance();
			DriverManager.registerDriver(driver);
			conDB = DBConnect.getConnection(url, user, password, properties.getProperty("mxe.db.schemaowner", "MAXIMO"), properties.getProperty("mxe.db.DB2sslConnection"), properties.getProperty("mxe.db.DB2sslTrustStoreLocation"), properties.getProperty("mxe.db.DB2sslTrustStorePassword"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return conDB;
	}

	public static void main(String[] argv)
	{
		LogTranslator ltrsl = null;

		String inputDir = "";
		String outputDir = "";
		String inputEnc = null;
		String outputEnc = null;

		try{
			if (argv.length == 0)
			{
				System.out.println("Usage : -i<input directory name> -o<output directory name> -h<help>");
				System.out.println("        -e<Character encoding of input log files>");
				System.out.println("        -t<Character encoding of translated log files>");
				System.exit(0);
			}

			for (int i=0; i<argv.length; i++)
			{
				// Each argument is a two-character flag followed directly by its value, so
				// "-ilogs" sets the input directory to "logs". An argument shorter than two
				// characters makes substring throw, which the catch reports before exiting with
				// status 1.
				String paramName =  argv[i].substring(0,2);
				String paramValue =  argv[i].substring(2);

				if ((paramValue ==  null) || (paramValue.length() <= 0)) paramValue = "";

				if (paramName.equalsIgnoreCase("-h") || paramName.equalsIgnoreCase("-help"))
				{
					System.out.println("Usage : -i<input directory name> -o<output directory name> -h<help>");
					System.out.println("        -e<Character encoding of input log files>");
					System.out.println("        -t<Character encoding of translated log files>");
					System.exit(0);
				}
				else if (paramName.equalsIgnoreCase("-i"))
				{
					if (paramValue.equals(""))
					{
						throw new Exception("-i parameter was specified but no input subdirectory was specified.");
					}
					else
					{
						inputDir = paramValue;
					}
				}
				else if (paramName.equalsIgnoreCase("-o"))
				{
					if (paramValue.equals(""))
					{
						throw new Exception("-o parameter was specified but no output subdirectory was specified.");
					}
					else
					{
						outputDir = paramValue;
					}
				}
				else if (paramName.equalsIgnoreCase("-e"))
				{
					if (paramValue.equals(""))
					{
						throw new Exception("-e parameter was specified but no Encoding was specified.");
					}
					else
					{
						inputEnc = paramValue;
					}
				}
				else if (paramName.equalsIgnoreCase("-t"))
				{
					if (paramValue.equals(""))
					{
						throw new Exception("-t parameter was specified but no Encoding was specified.");
					}
					else
					{
						outputEnc = paramValue;
					}
				}
				else
				{
					throw new Exception("Invalid parameter: " + paramName);
				}
			}

			// The input directory must already exist, while the output directory is created with
			// its parents when missing.
			File checkDir = new File(inputDir);
			if (!checkDir.exists())
			{
				throw new Exception("Unable to find directory " + inputDir);
			}

			checkDir = new File(outputDir);
			if (checkDir.exists() || checkDir.mkdirs())
			{
				//The output directory exists or it was successfully created.
			}
			else
			{
				throw new Exception("Unable to create directory " + outputDir);
			}

			ltrsl = new LogTranslator();

			ltrsl.setInputDir(inputDir);
			ltrsl.setOutputDir(outputDir);
			// If -e or -t is not given, the encoding stays null, which means the platform default
			// charset.
			ltrsl.setInputEncoding(inputEnc);
			ltrsl.setOutputEncoding(outputEnc);

			ltrsl.translateAllLogFiles();
		}
		catch (Exception e)
		{
			// Any failure, including a bad flag or a missing value, ends the process with status
			// 1; a finished run exits with 0.
			System.out.println("Error: " + e.getMessage());
			e.printStackTrace();
			System.exit(1);
		}

		System.exit(0);
	}

}
