package psdi.upgrade.V600;

/**
 * The kept record of one interface control while duplicates are resolved: its type, domain,
 * adapter type and user-defined flag.
 */
public class IfaceControlData
{
	private String controlType;
	private String domain;
	private String ifaceType;
	private int userDef;

	/**
	 * The values are fixed once built; there are no setters.
	 */
	public IfaceControlData(Object owner, String controlType, String domain, String ifaceType, int userDef)
	{
		this.controlType = controlType;
		this.domain = domain;
		this.ifaceType = ifaceType;
		this.userDef = userDef;
	}

	public String getControlType()
	{
		return controlType;
	}

	public String getDomain()
	{
		return domain;
	}

	public String getIfaceType()
	{
		return ifaceType;
	}

	public int getUserDef()
	{
		return userDef;
	}
}
