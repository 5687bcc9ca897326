package psdi.iface.intertables;

import java.util.List;

/**
 * The key of an object structure member in its flat (interface table) form: the columns whose
 * values identify one record of the member in a flat row.
 */
public class IfaceTbKey
{
	private final List<String> columns;

	public IfaceTbKey(List<String> columns)
	{
		// The list is stored as given, not copied, so later changes to it change this key.
		this.columns = columns;
	}

	public List<String> getColumns()
	{
		return columns;
	}
}
