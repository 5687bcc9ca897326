/*
 * Exports the rows of the maxtestfix database table to a timestamped UTF-8 CSV file in a "log"
 * directory beside the class path root. main reads the -f option naming a properties file and
 * opens a JDBC connection from its mxe.db settings. It then creates the CSV writer and passes both
 * to an instance through the setters before calling writeReport. writeReport writes every row
 * through write and writeln, while logMessage opens a separate timestamped log file on its first
 * call. The finally block of writeReport closes the log streams, the CSV writer, the statement and
 * the connection, so an instance can produce one report only.
 */
package psdi.tools;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;

import psdi.util.DBConnect;
import psdi.util.MXProperties;

public class TestFixReportWriter {
	/**
	 * The log file streams, created together by setupLogfile and closed when writeReport finishes.
	 */
	FileOutputStream fo = null;
	PrintStream out = null;
	private Connection con = null;
	private BufferedWriter fileWriter = null;

	private static final String QUOTE_COMMA = "\",";
	private static final String QUOTE_SPACE = "\" ";
	private static final String QUOTE = "\"";
	private static final String REPORTNAME = "LATestFix";
	private static final String LOGNAME = "LATestFixReportWriter";
	private static final String CSV = ".csv";
	private static final String LOG = ".log";
	
	/**
	 * Set only by setupLogfile; logMessage checks it together with out so the log file is opened
	 * at most once.
	 */
	File msFile = null;
	
	public static void main(String[] argv) {
		BufferedWriter fileWriter = null;
		Connection con = null;
		try {
			System.out.println("\nMAXIMO TestFixReportWriter 1.0");
			System.out
					.println("Copyright (c) Acme Ltd. 2012.  All rights reserved.\n");
			java.lang.String propFileName = "";
			int i = 0;
			// Each argument is read as a flag whose second character is the option letter and
			// whose remainder is the value, so "-fmx.properties" gives option 'f' with value
			// "mx.properties".
			while (i < argv.length) {
				java.lang.String param = argv[i].substring(2);
				char opCh = argv[i].substring(1, 2).toLowerCase().charAt(0);
				switch (opCh) {
				case 'f':
					propFileName = param;
					i++;
					break;
				// An unknown option ends main at once, with no report and without calling
				// System.exit.
				default:
					// what should we do if we receive an invalid command line
					// option
					return;
				}
			}

			System.out.println("Initializing...");
			TestFixReportWriter reportWriter = new TestFixReportWriter();

			FileInputStream fis = new FileInputStream(propFileName);
			Properties properties = MXProperties.loadProperties(fis, false);

			// Set up connection
			String url = properties.getProperty("mxe.db.url", "");
			String user = properties.getProperty("mxe.db.user", "maximo");
			String password = properties.getProperty("mxe.db.password",
					"maximo");
			// The driver class named by mxe.db.driver is created by reflection and registered
			// before DBConnect is asked for the connection.
			Driver driver = (Driver) Class.forName(
					properties.getProperty("mxe.db.driver",
							"sun.jdbc.odbc.JdbcOdbcDriver")).newInstance();
			DriverManager.registerDriver(driver);
			con = DBConnect
					.getConnection(
							url,
							user,
							password,
							properties.getProperty("mxe.db.schemaowner",
									"MAXIMO"));
			String outputFileDir = reportWriter.getRootDirectory() + File.separator + "log";
			File dir = new File(outputFileDir);
						
			// The CSV goes to the same log directory that setupLogfile writes into, so creating it
			// here must come before writeReport logs anything.
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					System.out.println("Could not create "+outputFileDir);
					System.exit(1);
				}
			}
			String outputFilePath = outputFileDir + File.separator + getFileName(REPORTNAME, CSV);
			fileWriter = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(outputFilePath), "UTF-8"));

			reportWriter.setFileWriter(fileWriter);
			reportWriter.setDatabaseConnection(con);
			System.out.println("Writing to " + outputFilePath + "...");
			reportWriter.writeReport();
			System.out.println("Done writing report.\n");
		} catch (Throwable t) {
			System.out.println("Problem writing report, see log file.");
			t.printStackTrace();
			System.exit(1);
		}
		System.exit(0);
	}

	/**
	 * Writes the contents of the maxtestfix table as CSV.
	 * @throws Exception
	 */
	public void writeReport() throws Exception {
		// This first log call opens the log file, so out is set before the catch block below
		// writes to it.
		logMessage("Writing report.");
		Statement s = null;

		try {
			s = con.createStatement();

			// Now grab from the maxtestfix table
			String sqlQuery = "select product, version, hflevel, aparnum, filenames, remarks, fixeddate, applydate from maxtestfix order by product, version, aparnum, hflevel";
			logMessage(sqlQuery);

			ResultSet rs = s.executeQuery(sqlQuery);

			// Headers
			writeln("Product,Version,Hot Fix Level,APAR Number,Fixed Date (mm-dd-yyyy),Apply Date (mm-dd-yyyy),File Names,Remarks");

			// Each row becomes eight quoted fields in header order rather than select order. Every
			// field ends with a quote and comma except remarks, which ends the line. product,
			// version and aparnum skip escapeNull, so a null in them is written as the text null
			// by string concatenation.
			while (rs.next()) {
				// TABLE DATA
				String value = QUOTE + rs.getString("product") + QUOTE_COMMA;
				write(value);
				value = QUOTE + rs.getString("version") + QUOTE_COMMA;
				write(value);
				value = QUOTE + escapeNull(rs.getString("hflevel")) + QUOTE_COMMA;
				write(value);
				value = QUOTE + rs.getString("aparnum") + QUOTE_COMMA;
				write(value);
				// Date fields start with a quote and a space. fixeddate is written in the
				// database's string form, while applydate is formatted as month-day-year.
				value = QUOTE_SPACE + escapeNull(rs.getString("fixeddate")) + QUOTE_COMMA;
				write(value);
				SimpleDateFormat outputFormat = new SimpleDateFormat("MM-dd-yyyy");
				Date applyDate = rs.getTimestamp("applydate");
				value = QUOTE_SPACE + outputFormat.format(applyDate) + QUOTE_COMMA;
				write(value);
				value = QUOTE + escapeNull(rs.getString("filenames")) + QUOTE_COMMA;
				write(value);
				
				// Double quotes in remarks would break the CSV quoting
				String remarks = rs.getString("remarks");
				if (remarks != null) {
					// The regex matches each double quote and replaces it with a single quote, so
					// a remark a "b" is written as a 'b'.
					remarks = remarks.replaceAll("\\\"", "\'");
				} else {
					remarks = "";
				}
							
				value = QUOTE + remarks + QUOTE;
				writeln(value);
			}

			logMessage("Report complete.");

		} catch (Throwable t) {
			// The stack trace is collected in a buffer so it can be written to the log stream,
			// then the error is rethrown wrapped.
			ByteArrayOutputStream stackOut = new ByteArrayOutputStream();
			out.println("Error writing LA Test Fix report.");
			t.printStackTrace(new PrintWriter(stackOut, true));
			out.println(stackOut.toString());

			throw new Exception(t);
		} finally {
			// Log streams close first, then the CSV writer, which flushes its buffer. The
			// statement and connection follow, and errors from closing them are ignored.
			if (fo != null) {
				fo.close();
			}
			if (out != null) {
				out.close();
			}
			if (fileWriter != null) {
				fileWriter.close();
			}

			try {
				if (s != null) {
					s.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Columns may hold a null value in the db table.
	 * Change the value so CSV is written successfully
	 * @param value
	 * @return non-null string
	 */
	private String escapeNull(String value) {
		if (value == null) {
			return "";
		}
		
		return value;
	}

	public void write(String s) throws Exception {
		try {
			// A failure is announced on the console and rethrown unchanged.
			fileWriter.write(s);
		} catch (Exception e) {
			System.out.println("Failed to write report");
			throw e;
		}
	}

	public void writeln(String s) throws Exception {
		write(s);
		// newLine writes the platform line separator, so line endings depend on the operating
		// system.
		fileWriter.newLine();
	}

	public void setFileWriter(BufferedWriter fileWriter) {
		this.fileWriter = fileWriter;
	}

	public void setDatabaseConnection(Connection con) {
		this.con = con;
	}

	/**
	 * Get timestamped filename for report and log files
	 * @param prefix
	 * @param fileExtension
	 * @return timestamped filename
	 * @throws Exception
	 */
	public static String getFileName(String prefix, String fileExtension) throws Exception {
		String newFileName = null;

		try {
			GregorianCalendar cal = new GregorianCalendar();
			// Builds prefix + yyyyMMddHHmmss + extension from the current local time, padding each
			// field below 10 with a zero. Calendar.MONTH is zero-based, so one is added; month
			// index 0 becomes "01", and hour 9 becomes "09".
			newFileName = prefix
					+ cal.get(Calendar.YEAR)
					+ (new Integer(cal.get(Calendar.MONTH)).intValue() + 1 < 10 ? "0"
							+ new Integer(cal.get(Calendar.MONTH) + 1)
							: "" + new Integer(cal.get(Calendar.MONTH) + 1))
					+ (new Integer(cal.get(Calendar.DATE)).intValue() < 10 ? "0"
							+ cal.get(Calendar.DATE)
							: "" + cal.get(Calendar.DATE))
					+ (new Integer(cal.get(Calendar.HOUR_OF_DAY)).intValue() < 10 ? "0"
							+ cal.get(Calendar.HOUR_OF_DAY)
							: "" + cal.get(Calendar.HOUR_OF_DAY))
					+ (new Integer(cal.get(Calendar.MINUTE)).intValue() < 10 ? "0"
							+ cal.get(Calendar.MINUTE)
							: "" + cal.get(Calendar.MINUTE))
					+ (new Integer(cal.get(Calendar.SECOND)).intValue() < 10 ? "0"
							+ cal.get(Calendar.SECOND)
							: "" + cal.get(Calendar.SECOND))
					+ fileExtension;

		} catch (Exception e) {
			throw e;
		}

		return newFileName;
	}

	/**
	 * Gets the root directory of the executable
	 * @return root directory of the class path, or the working directory
	 * @throws Exception
	 */
	public String getRootDirectory() throws Exception {
		String rootDirName = null;
		// The class path root URL's path is URL-decoded after its first character is dropped,
		// which turns "/C:/app/classes/" into "C:/app/classes/". On Unix this strips the root
		// slash, which the check below puts back.
		java.net.URL u = getClass().getResource("/");
		if (u != null) {
			String s = u.getFile();
			if (s != null && s.length() > 1) {
				rootDirName = java.net.URLDecoder.decode(s.substring(1),
						"UTF-8");
				if (File.separatorChar != '/') {
					rootDirName = rootDirName.replace('/', File.separatorChar);
				}
			}
		}
		if (rootDirName == null) {
			rootDirName = System.getProperty("user.dir");
		}
		// On Unix this restores the leading slash removed above, e.g. "opt/app/classes" becomes
		// "/opt/app/classes".
		if (File.separatorChar == '/' // unix
				&& rootDirName.indexOf('/') > -1
				&& !rootDirName.startsWith(File.separator))
		{
			rootDirName = File.separator + rootDirName;
		}
		// The trailing separator is removed so callers can append File.separator without doubling
		// it.
		if (rootDirName.endsWith(File.separator)) {
			rootDirName = rootDirName.substring(0, rootDirName.length() - 1);
		}
		return rootDirName;

	}

	/**
	 * Facility used to write a message to the log file
	 * @param message to be logged
	 * @throws Exception
	 */
	public void logMessage(String message) throws Exception {
		// The log file is opened on the first message.
		if (out == null && msFile == null) {
			setupLogfile();
		}
		out.println(message);
	}

	/**
	 * createLogFile
	 * 
	 * @throws Exception
	 */
	public void setupLogfile() throws Exception {
		try {
			// The log directory must already exist, as main ensures, or FileOutputStream throws.
			// The false flag overwrites rather than appends.
			String outputFileDir = getRootDirectory() + File.separator + "log";
			String fileName = getFileName(LOGNAME, LOG);
			String logFile = outputFileDir + File.separator + fileName;
			msFile = new File(logFile);
			fo = new FileOutputStream(logFile, false);
			out = new PrintStream(fo);

			System.out.println("Log File: " + fileName);
		} catch (Exception e) {
			throw e;
		}
	}
}
