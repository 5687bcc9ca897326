/*
 * Runs the upgrade callouts listed for one release. main turns each argument into a two-character
 * flag and its remainder; setupInstance takes the release from -v and an optional callout list
 * from -c. process then walks the matching row of CALLOUTS in order, loading each class by
 * reflection and calling its process(). A class not on the classpath is skipped with a message, a
 * callout answering false stops the run with an exception, and a run in which no callout ran is an
 * error.
 */
package psdi.upgrade;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import psdi.configure.CommonShell;
import psdi.configure.UpgTemplate;

/**
 * The upgrade tool: runs the upgrade callouts of the chosen release (-v&lt;release&gt;, the
 * psdi.upgrade.&lt;release&gt; package), or only the ones named by -c&lt;name&gt;[,&lt;name&gt;...],
 * each through its (CommonShell) constructor and process().
 * Usage: Upgrade -v&lt;release&gt; [-c&lt;callouts&gt;] [-f&lt;propfile&gt;] [-k&lt;propdir&gt;] [-d&lt;logdir&gt;] [-l] [-e]
 */
public class Upgrade extends CommonShell
{
	/** The callouts of each release, in the order they run. */
	static final String[][] CALLOUTS = {
		{"V600", "UpgradeLoadMetaData01", "UpgradeLoadMetaData03LOGINTRACKING", "UpgradeLoadMetaData08",
			"UpgradeIntIfaceControl", "UpgradeIntMergedObject", "UpgradeIntMaxIntObject", "UpgradeIntOSCols",
			"UpgradeIntPublishChannel", "UpgradeIntEnterpriseService", "UpgradeEmailListener",
			"UpgradeEmailListenerCommTmp", "UpgradeEmailListenerLSNRBP"}
	};

	private String release = null;
	private String[] chosen = null;
	/**
	 * Counts callouts that completed; stays 0 for an unknown release, a -c list naming none of its
	 * callouts, or when every class is missing.
	 */
	private int run = 0;

	/** The release part of an upgrade version label: "V600-740" gives "V600". */
	public static String getMajorVersion(String maxupg)
	{
		if (maxupg == null)
			return "";
		String v = maxupg.trim();
		int dash = v.indexOf('-');
		// Example: " v600-740 " trims to "v600-740", is cut at the dash to "v600" and upper-cased
		// to "V600"; a value without a dash is only trimmed and upper-cased.
		return (dash >= 0 ? v.substring(0, dash) : v).toUpperCase();
	}

	public void setupInstance(HashMap params) throws Exception
	{
		Object v = params.get("-v");
		if (v == null || v.toString().length() == 0)
			throw new Exception("-v parameter missing: the release whose callouts run, e.g. -vV600.");
		release = getMajorVersion(v.toString());
		Object c = params.get("-c");
		// Names are kept untrimmed here; isChosen trims and ignores case, so
		// "-cUpgradeEmailListener, upgradeintoscols" selects both callouts.
		if (c != null && c.toString().length() > 0)
			chosen = c.toString().split(",");
	}

	public void process() throws Exception
	{
		for (int i = 0; i < CALLOUTS.length; i++)
		{
			if (!CALLOUTS[i][0].equalsIgnoreCase(release))
				continue;
			for (int j = 1; j < CALLOUTS[i].length; j++)
			{
				if (chosen != null && !isChosen(CALLOUTS[i][j]))
					continue;
				// The class name uses the table's spelling of the release, e.g.
				// psdi.upgrade.V600.UpgradeIntOSCols, whatever case was given on the command line.
				runCallout("psdi.upgrade." + CALLOUTS[i][0] + "." + CALLOUTS[i][j]);
			}
		}
		if (run == 0)
			throw new Exception("No upgrade callout found for release " + release + ".");
	}

	private boolean isChosen(String name)
	{
		for (int k = 0; k < chosen.length; k++)
			if (chosen[k].trim().equalsIgnoreCase(name))
				return true;
		return false;
	}

	private void runCallout(String className) throws Exception
	{
		showMsg("Running upgrade callout " + className);
		Class c;
		try
		{
			c = Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			showMsg("Upgrade callout " + className + " is not in this build: not run.");
			return;
		}
		// The callout needs a public constructor taking exactly a CommonShell, and it must be an
		// UpgTemplate. Otherwise an exception ends the run.
		Constructor ctor = c.getConstructor(new Class[] {CommonShell.class});
		UpgTemplate callout = (UpgTemplate) ctor.newInstance(new Object[] {this});
		if (!callout.process())
			throw new Exception("Upgrade callout " + className + " failed.");
		run++;
	}

	public static void main(String[] args)
	{
		HashMap params = new HashMap();
		for (int i = 0; i < args.length; i++)
		{
			// "-cA,B" becomes key "-c" with value "A,B"; arguments shorter than two characters are
			// dropped, and a repeated flag keeps its last value.
			if (args[i].length() >= 2)
				params.put(args[i].substring(0, 2), args[i].substring(2));
		}
		Upgrade upgrade = new Upgrade();
		try
		{
			upgrade.setup(params);
			upgrade.process();
			upgrade.endProcess(false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure in setup, process or endProcess gives exit code 1; a full run gives 0.
			System.exit(1);
		}
		System.exit(0);
	}
}
