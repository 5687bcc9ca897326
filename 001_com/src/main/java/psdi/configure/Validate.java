package psdi.configure;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import psdi.upgrade.Upgrade;
import psdi.upgrade.V600.ValidationRule;

/**
 * Pre-upgrade validation tool. Runs the validation rules of the chosen release
 * (-v&lt;release&gt;, the psdi.upgrade.&lt;release&gt; package; every release when not given) and
 * reports their errors and warnings; -r lets the rules that can repair what they find do so.
 * Usage: Validate [-f&lt;propfile&gt;] [-k&lt;propdir&gt;] [-d&lt;logdir&gt;] [-v&lt;release&gt;] [-r]
 */
public class Validate extends CommonShell
{
	/** The rules of each release, in the order they run. */
	static final String[][] RULES = {
		{"V600", "ValidateIntDuplicateControls", "ValidateIntExtSysHandler", "ValidateIntIfIntObjNameSimilar",
			"ValidateIntIfQueryResponseIntSimilar", "ValidateIntInboundIntPoints", "ValidateIntInterfaceName",
			"ValidateIntMergedObjects", "ValidateIntMultOutIntPoints", "ValidateIntPoint",
			"ValidateIntSettingRestrictions", "ValidateIntTableData"},
		{"V7100", "ValidCustomApps", "ValidLongDescription"}
	};

	/**
	 * Set from the presence of -r alone; any text after it is ignored.
	 */
	private boolean intRepair = false;
	private String release = null;
	private int errorCount = 0;
	private int warningCount = 0;

	public Validate()
	{
	}

	/** True when both upgrade version labels are of the same release ("V600-740", "V600-12"). */
	public static boolean sameVersion(String v1, String v2)
	{
		// A null label on either side gives false without calling getMajorVersion.
		return v1 != null && v2 != null && Upgrade.getMajorVersion(v1).equals(Upgrade.getMajorVersion(v2));
	}

	/**
	 * A -v given with no text, as "-v", leaves release null, so every release runs.
	 */
	public void setupInstance(HashMap params) throws Exception
	{
		intRepair = params.containsKey("-r");
		Object v = params.get("-v");
		if (v != null && v.toString().length() > 0)
			release = v.toString();
	}

	/** True when the rules may repair what they find (-r). */
	public boolean getIntRepair()
	{
		return intRepair;
	}

	public int getErrorCount()
	{
		return errorCount;
	}

	public int getWarningCount()
	{
		return warningCount;
	}

	public void process() throws Exception
	{
		for (int i = 0; i < RULES.length; i++)
		{
			// The match ignores case, so -vv600 runs the V600 rules; a release not in RULES runs
			// nothing and reports 0 errors and 0 warnings.
			if (release != null && !RULES[i][0].equalsIgnoreCase(release))
				continue;
			// Starts at 1 because column 0 holds the release package name, not a rule.
			for (int j = 1; j < RULES[i].length; j++)
				runRule("psdi.upgrade." + RULES[i][0] + "." + RULES[i][j]);
		}
		showMsg("Validation: " + errorCount + " error(s), " + warningCount + " warning(s).");
	}

	private void runRule(String className) throws Exception
	{
		showMsg("Running " + className);
		Class c;
		try
		{
			// A rule class absent from the classpath is reported and skipped without changing
			// either count.
			c = Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			showMsg("Validation rule " + className + " is not in this build: not run.");
			return;
		}
		// Every rule needs a public constructor taking a CommonShell; without one an exception
		// ends process and main exits with 1.
		Constructor ctor = c.getConstructor(new Class[] {CommonShell.class});
		Object rule = ctor.newInstance(new Object[] {this});
		// A rule that is not a ValidationRule is cast to UpgTemplate; any other type throws
		// ClassCastException.
		if (rule instanceof ValidationRule)
		{
			// A true result marks errors found even when the rule logged none, so the exit status
			// is 1 while errorCount can stay 0.
			if (((ValidationRule) rule).execute())
				errorsFound = true;
		}
		else
			((UpgTemplate) rule).process();
	}

	public void logError(String msg)
	{
		// errorsFound decides the exit status of main.
		errorsFound = true;
		errorCount++;
		showMsg("ERROR: " + msg);
	}

	public void logError(String msg, List items)
	{
		logError(msg + " " + join(items));
	}

	public void logWarning(String msg)
	{
		warningsFound = true;
		warningCount++;
		showMsg("WARNING: " + msg);
	}

	public void logWarning(String msg, List items)
	{
		logWarning(msg + " " + join(items));
	}

	private static String join(List items)
	{
		// An empty list gives an empty string, so the message ends in a space.
		StringBuffer sb = new StringBuffer();
		for (Iterator it = items.iterator(); it.hasNext();)
		{
			sb.append(it.next());
			if (it.hasNext())
				sb.append(", ");
		}
		return sb.toString();
	}

	public static void main(String[] args)
	{
		HashMap params = new HashMap();
		for (int i = 0; i < args.length; i++)
		{
			// Each argument is split after two characters: "-fmaximo.properties" gives key "-f"
			// and value "maximo.properties". Shorter arguments are dropped, and a repeated switch
			// keeps its last value.
			if (args[i].length() >= 2)
				params.put(args[i].substring(0, 2), args[i].substring(2));
		}
		// The checks only read unless a repair is asked for.
		params.put("-e", "");
		Validate validate = new Validate();
		try
		{
			validate.setup(params);
			validate.process();
			validate.endProcess(validate.errorsFound);
		}
		catch (Exception e)
		{
			// Any exception exits with 1. Otherwise the exit is 1 only when errors were found;
			// warnings alone exit 0.
			e.printStackTrace();
			System.exit(1);
		}
		System.exit(validate.errorsFound ? 1 : 0);
	}
}
