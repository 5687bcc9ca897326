package psdi.upgrade.V600;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import psdi.configure.CommonShell;
import psdi.configure.UpgTemplate;
import psdi.configure.Validate;

/**
 * Base of the integration validation rules run by psdi.configure.Validate. execute() returns
 * true when the rule found an error; errors and warnings go to the validating shell.
 */
public abstract class ValidationRule extends UpgTemplate
{
	/** The adapter type of the release 5 integration adapter. */
	public static final String MX5XAdapter = "MX5X";

	/** The integration objects of the release 5 adapter. */
	protected TreeSet<String> mX5XIntObjectList = new TreeSet<String>();

	protected boolean error = false;
	protected boolean warnFlag = false;

	public ValidationRule(CommonShell shell) throws Exception
	{
		super(shell);
		// These names fill a TreeSet, so they iterate in sorted order.
		String[] mx5x = {"MX5XPR", "MX5XSRL", "MX5XPO", "MX5XITM", "MX5XCOM", "MX5XCOA", "MX5XGLCOMP",
			"MX5XJRNL", "MX5XRCV", "MX5XFC", "MX5XWO", "MX5XRSV", "MX5XAP", "MX5XISU", "MX5XLPY"};
		for (int i = 0; i < mx5x.length; i++)
			mX5XIntObjectList.add(mx5x[i]);
	}

	/** Runs the rule; true when it found an error. */
	public abstract boolean execute() throws Exception;

	/** As an upgrade step the rule passes when it finds no error. */
	public boolean process() throws Exception
	{
		return !execute();
	}

	protected void logWarning(String s)
	{
		// Warnings are dropped when the shell is not a Validate.
		if (shell instanceof Validate)
			((Validate) shell).logWarning(s);
	}

	protected Object[] constParams(String... values)
	{
		// The varargs array itself is answered as the message parameters.
		return values;
	}

	protected String constructStringFromSet(Set<String> set)
	{
		// Items are joined with ", " in the set's iteration order, sorted for a TreeSet; an empty
		// set gives an empty string.
		StringBuffer sb = new StringBuffer();
		for (Iterator<String> it = set.iterator(); it.hasNext();)
		{
			sb.append(it.next());
			if (it.hasNext())
				sb.append(", ");
		}
		return sb.toString();
	}
}
