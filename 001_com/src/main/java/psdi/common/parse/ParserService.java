package psdi.common.parse;

import java.io.Reader;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Level;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboUtils;
import psdi.mbo.SqlFormat;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.server.Service;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * Title: Expression Parser Description: Parses string expressions and evaluates them.
 */

public class ParserService extends AppService implements Service, ParserServiceRemote {
	protected String url = null;

	/**
	 * This is the constructor for an application service.
	 */
	public ParserService(MXServer mxServer) throws java.rmi.RemoteException {
		// We tie the service to the server.
		this.mxServer = mxServer;
	}

	public ParserService(String url, MXServer mxServer) throws RemoteException {
		this.mxServer = mxServer;
	}


	public void configure(Properties props) {
	}


	/**
	 * Parse an expression and execute it
	 *
	 * @param expression The expression to parse
	 */
	public void parse(String expression, MboRemote mbo) throws MXException, RemoteException {
		try {
			TreeNode treeNode = parseExpression(expression);
			int tnDataType = treeNode.getNodeDataType(mbo);

				// -1 unknown, 0 boolean, 1 string, 2 double, 3 date
				switch (tnDataType) {
					case -1:
						// This exception is caught by the Throwable handler below, so an
						// expression of unknown type still goes through the SQL where clause
						// check.
						throw new ParseException("parse", "unknownType");

					case 0:
						treeNode.getBoolean(mbo);
						break;

					case 1:
						treeNode.getString(mbo);
						break;

					case 2:
						treeNode.getDouble(mbo);
						break;

					case 3:
						treeNode.getDate(mbo);
						break;

					default:
						break;
				}
		}
		catch (Throwable t) {
			// Any failure to parse or evaluate lands here, including the unknownType case, and the
			// expression is then checked as an SQL where clause instead: first against
			// DUMMY_TABLE, then against the mbo's own table, and parseError is thrown only if both
			// fail.
			if (expression.indexOf(":&OWNER&") > -1) {
				// The :&OWNER& placeholder becomes a quoted literal so the where clause can be
				// formatted and run in this validation-only path.
				expression = expression.replaceAll(":&OWNER&", "'TESTUSER'");
			}
			SqlFormat sqf = new SqlFormat(mbo, expression);
			MXLogger dummyTableLogger = MXLoggerFactory.getLogger("maximo.sql.SYSTEM.DUMMY_TABLE");
			Level logLevel = dummyTableLogger.getLevel();
			String where = sqf.validateFormat();
			MboSetRemote mboSet = null;
			MboSetRemote existsMboSet = null;
			MboSetRemote mboSet2 = null;
			MboSetRemote existsMboSet2 = null;
			// The check runs only when the property is exactly "1" or "true", and it runs before
			// any set is built from the clause.
			String enableSqlCheck = MXServer.getMXServer().getProperty("mxe.condition.checksqlinjection");
			if (enableSqlCheck != null && (enableSqlCheck.equals("1") || enableSqlCheck.equals("true"))) checkSqlInjection(where);
			try {
				mboSet = mbo.getMboSet("$SqlStmt", "DUMMY_TABLE", where);
				// This is set only after the set is built, so that a failing query against
				// DUMMY_TABLE does not log SQL errors. The finally block always restores the
				// earlier level.
				dummyTableLogger.setLevel(Level.FATAL);
				if (enableSqlCheck != null && (enableSqlCheck.equals("1") || enableSqlCheck.equals("true"))) {
					// With the check enabled, the set's select statement is run nested inside an
					// exists subquery, and only that outer query is counted.
					String warppedWhere = "exists (" + MboUtils.getSelectStatementForMboSet((MboSet) mboSet, Boolean.valueOf(false)) + ")";
					existsMboSet = mbo.getMboSet("$SqlStmt", "DUMMY_TABLE", warppedWhere);
					existsMboSet.count();
				} else {
					mboSet.count();
				}
			}
			catch (Exception e) {
				try {
					// The set name carries the current time, so it differs from the DUMMY_TABLE
					// set name.
					mboSet2 = mbo.getMboSet("$SqlStmt_" + new Date(), mbo.getName(), where);
					if (enableSqlCheck != null && (enableSqlCheck.equals("1") || enableSqlCheck.equals("true"))) {
						String warppedWhere = "exists (" + MboUtils.getSelectStatementForMboSet((MboSet) mboSet2, Boolean.valueOf(false)) + ")";
						existsMboSet2 = mbo.getMboSet("$SqlStmt", "DUMMY_TABLE", warppedWhere);
						existsMboSet2.count();
					} else {
						// The result is discarded. All that matters is whether running the query
						// throws.
						mboSet2.isEmpty();
					}

					MXLogger myLogger = getServiceLogger();
					myLogger.error(new MXApplicationException("parse", "RewriteExpression", new Object[] { expression }).getMessage());
					// The second entry repeats the message with a fresh exception so that the call
					// stack is logged.
					myLogger.info(new MXApplicationException("parse", "RewriteExpression", new Object[] { expression }).getMessage(), new Exception());
				} catch (Exception ee) {
					// The cause reported is the DUMMY_TABLE failure (e). The error from the mbo's
					// own table (ee) is dropped.
					throw new MXSystemException("parse", "parseError", e);
				}
			}
			finally {
				if (mboSet != null) {
					mboSet.close();
				}
				if (existsMboSet != null) {
					existsMboSet.close();
				}
				if (mboSet2 != null) {
					mboSet2.close();
				}
				if (existsMboSet2 != null) {
					existsMboSet2.close();
				}
				dummyTableLogger.setLevel(logLevel);
			}
		}
	}


	/**
	 * Internal method used to parse an expression and return the tree node represented by that expression
	 *
	 * @param expression The expression to build the parse tree for
	 */
	private TreeNode parseExpression(String expression) throws MXException, RemoteException {
		getServiceLogger().info(new MXApplicationException("parse", "TestingExpression", new Object[] { expression }).getMessage());
		Reader r = new StringReader(expression);
		ParseExpression e = new ParseExpression(r);
		TreeNode parseTreeTop = e.input();
		return parseTreeTop;
	}


	/**
	 * Parse the expression and return the datatype of the parse tree -- datatypes are defined in TreeNode
	 *
	 * @param expression The expression to parse
	 */
	public int getNodeDataType(String expression) throws MXException, RemoteException {
		TreeNode top = parseExpression(expression);
		return top.getNodeDataType();
	}


	/**
	 * Parse the expression and return the datatype of the parse tree -- datatypes are defined in TreeNode
	 *
	 * @param expression The expression to parse
	 * @param mbo The MboRemote of the object on which the expression is to be evaluated
	 */
	public int getNodeDataType(String expression, MboRemote mbo) throws MXException, RemoteException {
		TreeNode top = parseExpression(expression);
		return top.getNodeDataType(mbo);
	}


	/**
	 * Parses the expression and evaluates it as a boolean expression. If the expression cannot be evaluated
	 * by the parser, it is evaluated as a SQL where clause.
	 *
	 * @param mbo The MboRemote of the object on which the expression is to be evaluated
	 * @param expression The expression to parse
	 * @return The boolean result of the parsed expression
	 */
	public boolean getBoolean(String expression, MboRemote mbo) throws MXException, RemoteException {
		boolean retVal = false;
		TreeNode top = null;
		try {
			top = parseExpression(expression);
			retVal = top.getBoolean(mbo);
		}
		catch (Throwable t) {
			SqlFormat sqf = new SqlFormat(mbo, expression);
			// Real numeric nulls are enabled only for a non-zombie mbo.
			if (!mbo.isZombie()) {
				sqf.setRealNumericNulls(true);
			}
			String where = sqf.format();
			String enableSqlCheck = MXServer.getMXServer().getProperty("mxe.condition.checksqlinjection");
			if (enableSqlCheck != null && (enableSqlCheck.equals("1") || enableSqlCheck.equals("true"))) checkSqlInjection(where);
			// SqlFormat records formatting errors rather than throwing them, so they are checked
			// after format() and before any query runs.
			Exception ex = sqf.getEncounteredError();
			if (ex != null) {
				throw new MXSystemException("parse", "parseError", ex);
			}
			MboSetRemote dummySet = null;
			MboSetRemote mboSet = null;
			MboSetRemote existsMboSet = null;
			MXLogger dummyTableLogger = MXLoggerFactory.getLogger("maximo.sql.SYSTEM.DUMMY_TABLE");
			Level logLevel = dummyTableLogger.getLevel();
			try {
				// The millisecond suffix makes the set name differ on each call.
				dummySet = mbo.getMboSet("$SqlStmt" + new Date().getTime(), "DUMMY_TABLE", where);
				dummyTableLogger.setLevel(Level.FATAL);
				if (enableSqlCheck != null && (enableSqlCheck.equals("1") || enableSqlCheck.equals("true"))) {
					String warppedWhere = "exists (" + MboUtils.getSelectStatementForMboSet((MboSet) dummySet, Boolean.valueOf(false)) + ")";
					existsMboSet = mbo.getMboSet("$SqlStmt", "DUMMY_TABLE", warppedWhere);
					// The finally block still runs after this return, so sets are closed and the
					// log level is restored.
					return (existsMboSet.count() > 0);
				}
				return (dummySet.count() > 0);
			} catch (Exception e) {
				// The fallback result becomes the return value. Unlike parse, an exception thrown
				// here is not caught and reaches the caller.
				mboSet = mbo.getMboSet("$SqlStmt_" + new Date(), mbo.getName(), sqf.format());
				if (enableSqlCheck != null && (enableSqlCheck.equals("1") || enableSqlCheck.equals("true"))) {
					String warppedWhere = "exists (" + MboUtils.getSelectStatementForMboSet((MboSet) mboSet, Boolean.valueOf(false)) + ")";
					existsMboSet = mbo.getMboSet("$SqlStmt", "DUMMY_TABLE", warppedWhere);
					retVal = (existsMboSet.count() > 0);
				} else {
					retVal = !(mboSet.isEmpty());
				}
				MXLogger myLogger = getServiceLogger();
				// A rewrite message is logged whenever an expression only evaluates against the
				// mbo's own table.
				myLogger.error(new MXApplicationException("parse", "RewriteExpression", new Object[] { expression }).getMessage());
				myLogger.info(new MXApplicationException("parse", "RewriteExpression", new Object[] { expression }).getMessage(), new Exception());
			}
			finally {
				dummyTableLogger.setLevel(logLevel);
				if (dummySet != null) {
					dummySet.close();
				}
				if (mboSet != null) {
					mboSet.close();
				}
				if (existsMboSet != null) {
					existsMboSet.close();
				}
			}
		}
		return retVal;
	}


	/**
	 * Parses the expression and evaluates it as an string expression. A string expression is one in which
	 * string operations, string constants and string functions are outputted.
	 *
	 * @param mbo The MboRemote of the object on which the expression is to be evaluated
	 * @param expression The expression to parse
	 * @return The string result of the parsed expression
	 */
	public String getString(String expression, MboRemote mbo) throws MXException, RemoteException {
		TreeNode top = parseExpression(expression);
		return top.getString(mbo);
	}


	/**
	 * Parses the expression and evaluates it as an double expression. A double expression is one in which
	 * mathematical operations, string constants and functions are outputted.
	 *
	 * @param mbo The MboRemote of the object on which the expression is to be evaluated
	 * @param expression The expression to parse
	 * @return The double result of the parsed expression
	 */
	public double getDouble(String expression, MboRemote mbo) throws MXException, RemoteException {
		TreeNode top = parseExpression(expression);
		return top.getDouble(mbo);
	}


	/**
	 * Parses the expression and evaluates it as an int expression. An int
	 * expression is one in which integer operations, ints, and int functions are outputted.
	 *
	 * @param mbo The MboRemote of the object on which the expression is to be evaluated
	 * @param expression The expression to parse
	 * @return The int result of the parsed expression
	 */
	public int getInt(String expression, MboRemote mbo) throws MXException, RemoteException {
		TreeNode top = parseExpression(expression);
		return top.getInt(mbo);
	}


	/**
	 * Parses the expression and evaluates it as an date expression. A date expression is one in which
	 * simple mathematical operations, string constants and functions are outputted as a date.
	 *
	 * @param mbo The MboRemote of the object on which the expression is to be evaluated
	 * @param expression The expression to parse
	 * @return The date result of the parsed expression
	 */
	public java.util.Date getDate(String expression, MboRemote mbo) throws MXException, RemoteException {
		TreeNode top = parseExpression(expression);
		return top.getDate(mbo);
	}


	/**
	 * Parses the expression and then returns the toString() method.
	 *
	 * @param expression The expression to be parsed and string-ified
	 * @return The string result of this operation.
	 */
	public String nodeString(String expression) throws MXException, RemoteException {
		TreeNode top = parseExpression(expression);
		return top.toString();
	}


	//////////////// Service Interface Implementation /////////////////

	public String getURL() {
		return url;
	}


	public void setURL(String url) {
		this.url = url;
	}


	// - Relevant only with AppServices, returns false
	public boolean isAppService() {
		return false;
	}


	public void restart() throws RemoteException {
	}


	// - Required method - Destroy after service pool does
	// not need the service anymore
	public void destroy() {
	}


	// - Required method - not a singleton service
	public boolean isSingletonService() {
		return false;
	}

	@Override
	public void checkSqlInjection(String where) throws MXApplicationException, RemoteException {
		List<String> list = new ArrayList<String>();
		list.add(";");
		list.add("--");
		list.add(")");
		boolean hasSqlInjectionChar = false;
		// This quick pass returns early when no token appears anywhere in the clause.
		for (String token : list) {
			if (where.contains(token)) {
				hasSqlInjectionChar = true;
			}
		}
		if (!hasSqlInjectionChar) {
			return;
		}
		for (String token : list) {
			int i = -1;
			while ((i = where.indexOf(token, i + 1)) != -1) {
				String subStr = where.substring(0, i);
				int count = 0;
				for (int j = 0; j < subStr.length(); j++) {
					// An even number of quotes before the token means it lies outside any string
					// literal. A doubled '' inside a literal adds two, so the parity is unchanged.
					if (subStr.charAt(j) == '\'') {
						count++;
					}
				}
				if (count % 2 == 0) {
					// An unquoted ";" or "--" is always rejected.
					if (!token.equals(")")) {
						throw new MXApplicationException("condition", "ConditionInvalid");
					} else {
						// Starting at -1, the count stays non-negative only if the prefix has more
						// unquoted "(" than ")". For "a in (1,2)" the prefix "a in (1,2" gives 0,
						// so it is accepted. For "x = 1) or (1=1" the prefix "x = 1" gives -1, so
						// it is rejected.
						int countNum = -1;
						boolean inQuote = false;
						for (int j = 0; j < subStr.length(); j++) {
							if (subStr.charAt(j) == '(') {
								if (!inQuote) {
									countNum++;
								}
							} else if (subStr.charAt(j) == ')') {
								if (!inQuote) {
									countNum--;
								}
							} else if (subStr.charAt(j) == '\'') {
								// Each quote flips the state, so a doubled '' leaves it unchanged.
								inQuote = !inQuote;
							}
						}
						if (countNum < 0) {
							throw new MXApplicationException("condition", "ConditionInvalid");
						}
					}
				}
			}
		}
	}
}
