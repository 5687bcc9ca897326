package psdi.tools;

import com.ibm.tivoli.maximo.dbmanage.MXExceptionWithDefault;
import com.ibm.tivoli.maximo.dbmanage.SQLUtility;
import com.ibm.tivoli.maximo.dbmanage.ScriptDBConnect;
import com.ibm.tivoli.maximo.dbmanage.connection.MaximoIndex;
import com.ibm.tivoli.maximo.dbmanage.log.DBScriptTimingAppender;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeClass;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorage;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorageDefinition;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.jdom.Comment;
import org.jdom.Element;

import psdi.dbmanage.ScriptRun;
import psdi.dbmanage.log.DBChangeLogAppender;
import psdi.dbmanage.statement.Script;
import psdi.util.DoubleUcaseKey;
import psdi.util.MXProperties;
import psdi.util.StringUtility;

/**
 * Process for filling the LogicalRelationship table.
 */
public class ERDWithLogicalRelationships extends CommandLineApp {
	/** The database connection. */
	private Connection dc;
	/** The database connection properties. */
	private Properties properties;
	/** Nulls or not of object attributes */
	private HashMap<DoubleUcaseKey, Boolean> requiredCache = new HashMap<DoubleUcaseKey, Boolean>();
	/** The set of relationships the process has found. */
	private TreeSet<EntityData> objRelData = new TreeSet<EntityData>();
	/** Set when the process should generate scripts for review. */
	private boolean generateScripts = false;
	/** Directory to place generated scripts */
	private String scriptsDir;
	/** Package sub directory and object pairs of the generated worksheets */
	private TreeSet<DoubleUcaseKey> packageObjectList = new TreeSet<DoubleUcaseKey>();

	/**
	 * Constructor
	 * 
	 * @throws Exception
	 *             - on error
	 */
	public ERDWithLogicalRelationships() throws Exception {
		// The properties file (-f, -k) is read and the connection opened at first use, after the arguments.
	}

	/**
	 * Main entry point.
	 * 
	 * @param argv
	 *            - Command line parameters
	 */
	public static void main(String[] argv) {
		int exitValue = 0;
		try {
			ERDWithLogicalRelationships it = new ERDWithLogicalRelationships();
			it.processArguements(argv);

			// Logging is set up after the arguments are parsed, so the log file goes to the output
			// directory given by -o.
			it.setUpLogging();
			it.fillTable();
		} catch (Exception e) {
			e.printStackTrace();
			exitValue = 1;
		}

		// If the scriptAppender was used then we must close it down.
		Logger.getLogger("scriptapp.close").info("close");
		
		// Exit code is 0 on success and 1 if anything threw.
		System.exit(exitValue);
	}

	/**
	 * Process the command line arguments
	 * 
	 * @param argv
	 *            Argument values
	 * @throws Exception
	 *             Execution exception
	 */
	@Override
	protected void processArguements(String[] argv) throws Exception {
		for (int i = 0; i < argv.length; i++) {
			// Each argument is split into a two-character flag and the rest as its value. An
			// argument shorter than two characters throws from substring.
			String paramName = argv[i].substring(0, 2).toLowerCase();
			String paramValue = argv[i].substring(2);
			if (paramValue == null || paramValue.length() <= 0) {
				paramValue = "";
			}
			if (paramName.equals("-h")) {
				System.out.println("Usage : -f<properties filename> -k<properties directory> -o<log directory>"
						+ " -s<scripts directory> -h<help> -d");
				System.out.println("\toutput directory defaults to the tools/maximo/log directory.");
				System.out.println("\tscripts directory defaults to the output directory.");
				System.out.println();

				// Help prints the usage and exits at once, so later arguments are not read.
				System.exit(0);
			} else if (paramName.equals("-f")) {
				paramMustHaveValue("-f", paramValue, "properties filename");
				setTargetFile(paramValue);
			} else if (paramName.equals("-k")) {
				paramMustHaveValue("-k", paramValue, "properties directory");
				setTargetDirectory(paramValue);
			} else if (paramName.equals("-o")) {
				paramMustHaveValue("-o", paramValue, "output directory");
				setOutdir(paramValue);
			} else if (paramName.equals("-s")) { // -s is for save (scripts)
				paramMustHaveValue("-s", paramValue, "scripts directory");
				setScriptsDirectory(paramValue);
			} else if (paramName.equals("-d")) {
				// -d takes no value; anything after the flag is ignored.
				setGenerateScripts(true);
			}
		}
	}

	private void setScriptsDirectory(String sDir) {
		scriptsDir = sDir;
	}

	private void setGenerateScripts(boolean b) {
		generateScripts = b;
	}

	/**
	 * Execute the command line application.
	 * 
	 * @throws Exception
	 *             Error executing the program.
	 */
	private void execute() throws Exception {
		// The table is filled before scripts are generated because the worksheet queries read back
		// the LOGICALRELATIONSHIP rows just written.
		fillLogicalRelationshipTable();

		if (generateScripts) {
			// Old worksheets are removed first so that objects whose relationships are no longer
			// unverified leave no stale scripts behind.
			deleteExistingScripts();
			generateScripts();
		}

		Logger.getLogger("scriptapp").info("Execution Complete");
	}

	private void deleteExistingScripts() {
		// Wipe the directory recursively of all files and directories
		Stack<File> visitList = new Stack<File>();
		visitList.push(new File(getScriptsDirectory())); // Directory to start with
		while (!visitList.isEmpty()) {
			File v = visitList.pop();

			// Only directories and the entries the filter accepts are returned, so other files in
			// the scripts directory are kept.
			File[] toCheck = v.listFiles(new DirAndDBCFilter(this));
			// The directory may not exist yet
			if (toCheck == null) {
				continue;
			}
			for (File f : toCheck) {
				if (f.isDirectory()) {
					// A stack is used in place of recursion; subdirectories are emptied of
					// matching files but not deleted.
					visitList.push(f);
				} else {
					f.delete();
				}
			}
		}
	}

	private void generateResponsibilityList() {
		System.out.println("<table border=\"1\" dir=\"ltr\" style=\"width: 500px;\">");
		System.out.println("<tbody>");
		for (DoubleUcaseKey pair : packageObjectList) {
			System.out.println("<tr>");
			System.out.println("<td>" + pair.getFirstKey() + "</td>");
			System.out.println("<td>" + pair.getSecondKey() + "</td>");
			System.out.println("<td>unassigned</td>");
			System.out.println("</tr>");
		}
		System.out.println("</tbody>");
		System.out.println("</table>");
	}

	private void setUpLogging() throws Exception {
		Logger root = Logger.getRootLogger();
		String f = generateScriptName("ERD_", ".log"); // Generate a name with a date and time
		Appender updba = new DBChangeLogAppender(new File(getOutdir(), f));
		root.addAppender(updba);
		DBScriptTimingAppender.setup();
		root.addAppender(new ScriptAppConsoleAppender());
	}

	private void fillLogicalRelationshipTable() throws Exception {
		Logger.getLogger("scriptapp").info("Filling the Logical Relationship table");

		// The run stops before anything is written if LOGICALRELATIONSHIP is not a defined object.
		if (!SQLUtility.exists(getConnection(), "select 1 from maxobject where objectname = 'LOGICALRELATIONSHIP'")) {
			throw new MXExceptionWithDefault("lr", "lrTableMissing", "LogicalRelationship table not found");
		}

		List<String> mainObjects = SQLUtility.listAllStrings(dc,
				"select objectname from maxobject where persistent = 1 order by objectname");
		for (String obj : mainObjects) {
			// Key columns are read in primarykeycolseq order; that order is the order of the
			// enumerated sets and of the keys text.
			List<String> keys = SQLUtility.listAllStrings(dc, "select attributename from maxattribute where objectname = '" + obj + "' and primarykeycolseq is not null order by primarykeycolseq");
			if (keys.isEmpty()) {
				continue;
			}
			newWaySameAs(obj, keys);
		}

		// The unique-id pass runs after the key pass for every object, so an object can get
		// entries from both passes.
		for (String obj : mainObjects) {
			newWayUniqueID(obj);
		}

		// Now save the changes to the database
		Element scriptRootElement = new Element("script");
		scriptRootElement.setAttribute("author", "NAME?");
		scriptRootElement.setAttribute("scriptname", "test"); // TODO: Make this a date time thing
		Element description = new Element("description");
		scriptRootElement.addContent(description);
		description.addContent("This is a test");
		Element statements = new Element("statements");
		scriptRootElement.addContent(statements);
		// One logical_relationship statement is written per relationship, each with status
		// UNVERIFIED.
		for (EntityData e : objRelData) {
			for (RelationshipData r : e.getRelationships()) {
				Element lrstat = new Element("logical_relationship");
				statements.addContent(lrstat);

				lrstat.setAttribute("object", e.getObjectName());
				lrstat.setAttribute("keys", e.getKeys());
				lrstat.setAttribute("targetobj", r.getObjectName());
				lrstat.setAttribute("targetkeys", r.getKeys());
				lrstat.setAttribute("status", "UNVERIFIED");
				lrstat.setAttribute("description", r.getDescription());
				lrstat.setAttribute("relnum", r.getNumber());
			}
		}

		Script script = new Script(scriptRootElement);

		ScriptRun run = new ScriptRun();
		run.setScript(script);
		run.setConnection(dc);
		// The collected statements are applied to the database only here, as one script run on the
		// shared connection.
		run.run();
	}

	private void newWaySameAs(String obj, List<String> keys) throws Exception {
		// For non-unique-id objects' keys
		boolean acceptable = false;
		List<DoubleUcaseKey> keyRoots = new LinkedList<DoubleUcaseKey>();

		//First find the same as roots for every key
		for (String attr : keys) {
			DoubleUcaseKey k = new DoubleUcaseKey(obj, attr);
			
			// A null result means the column has no same-as entry of its own and is treated as its
			// own root.
			DoubleUcaseKey sa = getSameAsRoot(k);
			if (sa == null) {
				// doesn't have a same as root, it must be the root
				sa = k; // So set the root to be k itself
				// It must be acceptable, because it is unique!
				acceptable = true;
			}

			keyRoots.add(sa); // Add whatever the root was
		}

		// A key set of ten or more roots is skipped, which bounds the number of combinations
		// enumerated below.
		acceptable = acceptable && (keyRoots.size() < 10);

		if (!acceptable) {
			return;
		}
		
		//If the object had no keys, we can't do anything
		if (keyRoots.size() == 0) {
			return;
		}

		// Find all related primary keys first
		// This is used to know what tables we should even look at
		// So if any ONE thing fails here, we can bail
		LinkedList<SameAsColumns> primaryKeySets = new LinkedList<SameAsColumns>();
		for (DoubleUcaseKey key : keyRoots) {
			// Each SameAsColumns holds the tables and columns that share one key root; every key
			// root needs one before the table sets can be intersected.
			SameAsColumns sameasSet = new SameAsColumns(dc, key);
			primaryKeySets.add(sameasSet); // Keep track of it
		}
		
		// Lets do an intersection of all the sets.
		// In java, retainAll is intersection!! 
		int cur = 0; // Just keeping track of what set looking at
		// The first key's table set is narrowed in place by retainAll, so that SameAsColumns
		// instance ends up holding the intersection. With key roots over tables {A,B,C} and
		// {B,C,D}, tables becomes {B,C}.
		Set<String> tables = primaryKeySets.get(cur).getTableSet(); // Get this for later on
		cur++;
		for (; cur < primaryKeySets.size(); cur++) {
			Set<String> jtables = primaryKeySets.get(cur).getTableSet();
			tables.retainAll(jtables); // = intersection
		}
		if (tables.isEmpty()) { // Tables is our intersection, so if its empty we know its not all the same
			return;
		}

		// For later on, when we enumerate the related keys
		List<Set<DoubleUcaseKey>> linkedToPrimaryKeys = new LinkedList<Set<DoubleUcaseKey>>();
		
		// Prune down each table, seeing if any come up empty
		for (SameAsColumns sac : primaryKeySets) {
			// Every key set is cut down to the shared tables, so each later combination only pairs
			// columns from a table that carries all of the keys.
			sac.pruneTables(tables);
			// If any key has no column left in the shared tables, no target can match the whole
			// key, and the object is skipped.
			if (sac.isEmpty()) {
				return;
			}
			
			//Add it to our list of sets for the next step
			linkedToPrimaryKeys.add(sac.getColumnSet());
		}

		EntityData lrd = new EntityData(obj, StringUtility.delimit(keys, ", "));
		// Now EnumerateChildRelationships will give us all the different combinations
		// that a single set can be

		CombinationVistor<DoubleUcaseKey> cv = (CombinationVistor) new EnumerateChildRelationships(lrd);
		Combination<DoubleUcaseKey> c = new Combination<DoubleUcaseKey>();
		//This will actually populate our lrd object
		c.enumerateCombinations(linkedToPrimaryKeys, cv);
		// objRelData is a TreeSet, so an EntityData that compares equal to one already present is
		// not added a second time.
		objRelData.add(lrd);
	}

	private void newWayUniqueID(String obj) throws SQLException {
		// Check to see if uid is not null
		String uniqueIDcol = SQLUtility.selectFirstString(dc, "select uniquecolumnname from maxtable where tablename = '" + obj + "' ");
		if (StringUtility.isEmpty(uniqueIDcol)) {
			return;
		}

		DoubleUcaseKey uid = new DoubleUcaseKey(obj, uniqueIDcol);
		EntityData lrd = new EntityData(obj, uniqueIDcol); //Add uid to be the keys

		LinkedList<SameAsColumns> uniqueIDSet = new LinkedList<SameAsColumns>();
		
		// Find all related uids first
		// This is used to know what tables we should even look at
		// So if any ONE thing fails here, we can bail
		SameAsColumns sameAsUid = new SameAsColumns(dc, uid);
		// A unique id with no same-as columns yields no relationships, so the object is left out
		// of objRelData.
		if (sameAsUid.isEmpty()) {
			return;
		}
		uniqueIDSet.add(sameAsUid); // Keep track of it

		// A unique id is a single column, so only one set is enumerated and each column in it
		// becomes a separate one-column relationship.
		Set<DoubleUcaseKey> uidSameAsList = uniqueIDSet.get(0).getColumnSet();
		List<Set<DoubleUcaseKey>> linkedToUnique = new LinkedList<Set<DoubleUcaseKey>>();
		linkedToUnique.add(uidSameAsList);

		CombinationVistor<DoubleUcaseKey> cv = (CombinationVistor) new EnumerateChildRelationships(lrd);
		Combination<DoubleUcaseKey> c = new Combination<DoubleUcaseKey>();
		//This will actually populate our lrd object
		c.enumerateCombinations(linkedToUnique, cv);
		objRelData.add(lrd);
	}

	/*
	 * Maps each column to the root column of its same as chain
	 */
	private TreeMap<DoubleUcaseKey, DoubleUcaseKey> sameAsMap = null;

	private DoubleUcaseKey getSameAsRoot(DoubleUcaseKey k) throws Exception {
		// Make sure our map is populated
		if (sameAsMap == null) {
			sameAsMap = new TreeMap<DoubleUcaseKey, DoubleUcaseKey>();

			AttributeStorageDefinition asd = new AttributeStorageDefinition(
					new String[] { "objectname", "attributename", "sameasobject", "sameasattribute" });

			String query = "select " + asd.getSelectColumns()
					+ " from maxattribute where persistent = 1 and sameasobject is not null ";
			List<AttributeStorage> links = SQLUtility.selectAll(getConnection(), query, asd);
			for (AttributeStorage as : links) {
				DoubleUcaseKey key = new DoubleUcaseKey(as.getString("objectname"), as.getString("attributename"));
				DoubleUcaseKey value = new DoubleUcaseKey(as.getString("sameasobject"), as.getString("sameasattribute"));

				sameAsMap.put(key, value);
			}

			// Recheck all of the same as's for having same as's
			// As in, link A -> B, but B doesn't end at the same root but C instead
			boolean madeFix;
			// This repeats until a full pass changes nothing. A chain A -> B -> C needs one pass
			// to make A point to C, and longer chains need more passes.
			do {
				madeFix = false;
				// Need to make a copy so that the iteration is not affected by changes to the
				// sameAsMap
				Set<Map.Entry<DoubleUcaseKey, DoubleUcaseKey>> iternary = new HashSet<Map.Entry<DoubleUcaseKey, DoubleUcaseKey>>(
						sameAsMap.entrySet());
				for (Map.Entry<DoubleUcaseKey, DoubleUcaseKey> stop : iternary) {
					DoubleUcaseKey column = stop.getKey();

					DoubleUcaseKey sameAs = stop.getValue();

					if (sameAsMap.containsKey(sameAs)) {
						DoubleUcaseKey newSameAs = sameAsMap.get(sameAs);

						// Catch a same as that points back to itself
						if (sameAs.equals(newSameAs)) {
							// Just get rid of it, it is the top of the
							// correct tree
							sameAsMap.remove(sameAs);
							continue;
						}

						ScriptAppConsoleAppender.ScriptAppLogger
								.warn("Column: " + column + " replacing same as: " + sameAs + " with: " + newSameAs);
						// Replace one of the same as's w/ the same as a level up
						sameAsMap.put(column, newSameAs);
						madeFix = true; // Need to recheck everything again
					}
				}
			} while (madeFix);
		} // This should generate the same as map

		// Returns null for a column that is a root or has no same-as link.
		return sameAsMap.get(k);
	}

	private void generateScripts() throws Exception {
		Logger.getLogger("scriptapp").info("Generating scripts.");
		File sDir = new File(getScriptsDirectory());
		if (!sDir.exists()) {
			sDir.mkdirs();
		}

		// Find all objects without documentation or logical relationships
		String noRelObjQuery = "select objectname from maxobject where persistent = 1 and objectname not in (select tablename from maxtable where islangtable = 1 or isaudittable = 1) and objectname not in (select objectname from logicalrelationship) and objectname not in (select targetobj from logicalrelationship) and not exists (select 1 from longdescription where ldownertable = 'MAXOBJECT' and ldownercol = 'DESCRIPTION' and ldkey = maxobjectid) order by objectname ";
		List<String> noRelObjList = SQLUtility.listAllStrings(getConnection(), noRelObjQuery);
		if (!noRelObjList.isEmpty()) {
			// There are objects to output
			createNotDocumentedObjectsScript(noRelObjList);
		}

		// Fetch all of the unverifield logical relationships
		// ie find what objects have unverified relationships
		String unverifQuery = "select objectname, classname from maxobject where objectname in (select objectname from logicalrelationship where status = 'UNVERIFIED') or objectname in (select targetobj from logicalrelationship where status = 'UNVERIFIED') order by objectname";
		AttributeStorageDefinition asd = new AttributeStorageDefinition(new String[] { "objectname", "classname" });
		List<AttributeStorage> unverifList = SQLUtility.selectAll(dc, unverifQuery, asd); 
		for (AttributeStorage obj : unverifList) {
			//Create ER scripts for them
			createLRworksheet(obj.getString("objectname"), obj.getString("classname"));
		}
	}

	private static final AttributeStorageDefinition LR_STORAGE = new AttributeStorageDefinition(
			new String[] { "status", "objectname", "targetobj", "relnum", "description", "ldtext", "logicalrelationshipid" },
			new AttributeClass[] { AttributeClass.String, AttributeClass.String, AttributeClass.String,
					AttributeClass.String, AttributeClass.String, AttributeClass.String,
					AttributeClass.Long });
	private static final String FETCH_LR_TEMPLATE = "select status, objectname, targetobj, relnum, description, d.ldtext, logicalrelationshipid from logicalrelationship r left join longdescription d on (d.ldkey = r.logicalrelationshipid and d.ldownertable = 'LOGICALRELATIONSHIP' and d.ldownercol = 'DESCRIPTION') where r.<key> = '<object>' and r.status = '<status>' order by targetobj ";
	
	/*
	 * Create a worksheet script of the object's unverified relationships
	 */
	private void createLRworksheet(String obj, String classname) throws Exception {
		// Create a dbc for each object
		// Add all relationships
		Element scriptRootElement = new Element("script");
		scriptRootElement.setAttribute("author", "NAME?");
		scriptRootElement.setAttribute("scriptname", obj + "_ER"); // TODO: Make this a date time thing
		Element description = new Element("description");
		scriptRootElement.addContent(description);
		StringBuffer sb = new StringBuffer().append("This object has unverified entity relationships.").append("\n")
				.append("Either change the status to invalidated or fill in the description.");
		description.addContent(sb.toString());
		Element statements = new Element("statements");
		scriptRootElement.addContent(statements);

		// First we get all the rows where the object attribute is this object
		statements.addContent(new Comment("\n\nBelow are the relationships the object has to foreign objects\n"));
		String query = FETCH_LR_TEMPLATE;
		//Replace the status w/ specific values
		query = query.replaceFirst("<status>", "UNVERIFIED");
		query = query.replaceFirst("<object>", obj);
		// Choosing objectname lists the relationships where this object is the source; targetobj
		// on the second query lists those where it is the target.
		query = query.replaceFirst("<key>", "objectname");
		List<AttributeStorage> asList = SQLUtility.selectAll(getConnection(), query, LR_STORAGE);
		addLRStatements(statements, asList);
		
		// Then all the rows where the target object is this object
		statements.addContent(new Comment("\n\nBelow are the relationships where this object has a foreign key\n"));
		query = FETCH_LR_TEMPLATE;
		//Replace the status w/ specific values
		query = query.replaceFirst("<status>", "UNVERIFIED");
		query = query.replaceFirst("<object>", obj);
		query = query.replaceFirst("<key>", "targetobj");
		asList = SQLUtility.selectAll(getConnection(), query, LR_STORAGE);
		addLRStatements(statements, asList);
		
		statements.addContent(new Comment("\n\nBe sure to think about other relationships for this objects...\n"));

		Script script = new Script(scriptRootElement);
		String scriptText = script.saveToText();

		// Now write it to the disk
		// First determine the target directory to store the script
		String subDir = getObjectSubDir(classname);

		// Worksheets go in one folder per object; subDir only goes into packageObjectList and does
		// not pick the folder.
		File targetDir = new File(getScriptsDirectory(), obj);
		// Make sure directory exists
		if (!targetDir.exists()) {
			// mkdir creates just one level, so this depends on the scripts directory that
			// generateScripts creates first.
			targetDir.mkdir();
		}

		// Create the file based off of the object
		String scriptName = obj + "_ER.dbc";
		File f = new File(targetDir, scriptName);
		// Just delete it if it happens to already exist
		if (f.exists()) {
			f.delete();
		}

		BufferedWriter bw = new BufferedWriter(new FileWriter(f));
		bw.append(scriptText);

		bw.close();
		
		// Records the package and object pair, which generateResponsibilityList prints as one
		// table row.
		packageObjectList.add(new DoubleUcaseKey(subDir, obj));
	}

	private String getScriptsDirectory() {
		// The scripts directory defaults to the output directory when -s is not given, and that
		// choice is kept for the rest of the run.
		if (scriptsDir == null) {
			scriptsDir = getOutdir(); // put it in log folder
		}

		return scriptsDir;
	}


	private void addLRStatements(Element statements, List<AttributeStorage> asList) throws SQLException, Exception {
		for (AttributeStorage as : asList) {
			LinkedList<String> objKeys = new LinkedList<String>();
			LinkedList<String> targKeys = new LinkedList<String>();
			fillKeyLists(objKeys, targKeys, as.getLong("logicalrelationshipid"));

			Element lre = new Element("logical_relationship");
			lre.setAttribute("status", as.getString("status").toLowerCase());
			lre.setAttribute("object", as.getString("objectname"));
			lre.setAttribute("keys", StringUtility.delimit(objKeys, ", "));
			lre.setAttribute("targetobj", as.getString("targetobj"));
			lre.setAttribute("targetkeys", StringUtility.delimit(targKeys, ", "));
			String relnum = as.getString("relnum");
			// A relationship with no relnum is written as "1 to many".
			relnum = (relnum == null) ? "1 to many" : relnum;
			lre.setAttribute("number", relnum);
			lre.setAttribute("description", as.getString("description"));
			// Fetch the long description
			if (as.isSet("ldtext")) {
				Element ld = new Element("longdescription");
				ld.setText(as.getString("ldtext"));
				lre.addContent(ld);
			}

			statements.addContent(lre);
		}
	}

	private static final AttributeStorageDefinition LRKEY_STORAGE = new AttributeStorageDefinition(
			new String[] { "parentkey", "targetkey" });

	private static final String FETCH_LRKEYS_TEMPLATE = "select " + LRKEY_STORAGE.getSelectColumns()
			+ " from lrkeys where logicalrelationshipid = <lrid>";

	private void fillKeyLists(LinkedList<String> objKeys, LinkedList<String> targKeys, Long lrid)
			throws SQLException, Exception {
		String keyQuery = FETCH_LRKEYS_TEMPLATE;
		// The relationship id is a Long, so its text form is digits only and is inserted into the
		// query unquoted.
		keyQuery = keyQuery.replaceAll("<lrid>", lrid.toString());
		List<AttributeStorage> keyPairs = SQLUtility.selectAll(getConnection(), keyQuery, LRKEY_STORAGE);
		for (AttributeStorage kp : keyPairs) {
			// parentkey and targetkey are added in pairs, so both lists have the same length and
			// matching positions.
			objKeys.add(kp.getString("parentkey"));
			targKeys.add(kp.getString("targetkey"));
		}
	}

	private String getObjectSubDir(String classname) {
		String subDir = "misc";

		// Unknown class names fall back to "misc". A null classname throws here.
		if (classname.startsWith("psdi.app.")) {
			subDir = nextSection("psdi.app.", classname);
		} else if (classname.startsWith("com.ibm.ism.content.")) {
			subDir = "content";
		} else if (classname.startsWith("com.ibm.ism.script.autoscript")) {
			subDir = "autoscript";
		} else if (classname.startsWith("com.ibm.tivoli.maximo.")) {
			// Takes the package segment just after the prefix; com.ibm.tivoli.maximo.x.Y gives
			// "x".
			subDir = nextSection("com.ibm.tivoli.maximo.", classname);
		} else if (classname.startsWith("psdi.common")) {
			subDir = "common";
		} else if (classname.startsWith("psdi.dm.")) {
			subDir = "dm";
		} else if (classname.startsWith("psdi.iface.")) {
			subDir = "iface";
		} else if (classname.startsWith("psdi.security.")) {
			subDir = "security";
		}

		return subDir;
	}

	private String nextSection(String prefix, String classname) {
		int pfl = prefix.length();

		int dot = classname.indexOf(".", pfl);

		// With no dot after the prefix, the rest of the name is returned, which can be empty.
		if (dot < 0) { // No further package section
			return classname.substring(pfl);
		}

		return classname.substring(pfl, dot);
	}

	private void createNotDocumentedObjectsScript(List<String> noRelObjList) throws Exception {
		Element scriptRootElement = new Element("script");
		scriptRootElement.setAttribute("author", "NAME?");
		scriptRootElement.setAttribute("scriptname", "NoObjDocs"); // TODO: Make this a date time thing
		Element description = new Element("description");
		scriptRootElement.addContent(description);
		description.addContent(
				"These objects aren't involved with any entity relationships and do not have documentation.");
		Element statements = new Element("statements");
		scriptRootElement.addContent(statements);

		for (String obj : noRelObjList) {
			Element modify = new Element("modify_table");
			modify.setAttribute("name", obj);
			Element longDesc = new Element("longdescription");
			longDesc.addContent("(enter explanation here)");
			modify.addContent(longDesc);
			statements.addContent(modify);
		}

		Script script = new Script(scriptRootElement);
		String scriptText = script.saveToText();
		// The name comes from generateScriptName, so each run writes a new file instead of
		// replacing the last one.
		String scriptName = generateScriptName("ObjNoDocs", ".dbc");
		File f = new File(getScriptsDirectory(), scriptName);
		BufferedWriter bw = new BufferedWriter(new FileWriter(f));

		bw.append(scriptText);
		bw.close();
	}

	private boolean hasUniqueIndex(String relatedObj, LinkedList<String> targKeys) throws SQLException {
		// Check to see if there is a uniquerule on the keys
		// Generate the text of the query to find the index
		String query = MaximoIndex.findIndexQuery(relatedObj, "uniquerule = 'U'",
				targKeys.toArray(new String[targKeys.size()]));

		// True when some index flagged uniquerule 'U' on relatedObj covers the given target keys.
		return SQLUtility.exists(dc, query);
	}
	
	/*
	 * Cached check of whether an attribute is required
	 */
	private boolean isRequired(String object, String attr) throws SQLException {
		DoubleUcaseKey key = new DoubleUcaseKey(object, attr);
		Boolean ret = requiredCache.get(key);
		// The lookup result, true or false, is cached per object and attribute pair, so each pair
		// is queried at most once.
		if (ret == null) {
			ret = SQLUtility.exists(dc, "select 1 from maxattribute where objectname = '" + object
					+ "' and attributename = '" + attr + "' and required = 1");
			requiredCache.put(key, ret);
		}
		return ret;
	}

	/**
	 * Get a jdbc connection
	 * 
	 * @return A jdbc connection
	 * @throws Exception Database connection error
	 */
	public Connection getConnection() throws Exception {
		// The connection is opened once and the same one is returned on every later call.
		if (dc == null) {
			if (properties == null) {
				properties = MXProperties.loadProperties(new FileInputStream(getPropertiesFile()), false);
			}
			dc = ScriptDBConnect.getConnection(properties);
		}

		return dc;
	}

	/**
	 * Fill the LogicalRelationship table
	 * 
	 * @throws Exception Error filling the table
	 */
	public void fillTable() throws Exception {
		execute();
	}
}
