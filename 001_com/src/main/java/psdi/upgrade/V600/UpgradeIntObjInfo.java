package psdi.upgrade.V600;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One integration object being upgraded: its detail rows in process order, its primary detail,
 * the alias names already used, and whether a user-defined detail marks it for processing.
 */
public class UpgradeIntObjInfo
{
	private String intObjectName;
	/**
	 * INTEGRATION until setUseWithApp is called.
	 */
	private String useWithApp = "INTEGRATION";
	private int userDefined = 0;
	private int markedForProcess = 0;
	/**
	 * Kept in the order added; getMosDetailList answers this list itself, not a copy.
	 */
	private List mosDetailList = new ArrayList();
	private UpgradeIntObjDetInfo primaryMosDetailInfo = null;
	/**
	 * A set, so an alias added twice is kept once.
	 */
	private Set aliasNameSet = new HashSet();
	private int lastProcessOrder = 0;

	public UpgradeIntObjInfo(String intObjectName)
	{
		this.intObjectName = intObjectName;
	}

	public void setUseWithApp(String useWithApp)
	{
		this.useWithApp = useWithApp;
	}

	public void setUserDefined(int userDefined)
	{
		this.userDefined = userDefined;
	}

	public boolean isUserDefined()
	{
		return userDefined != 0;
	}

	public void setMarkedForProcess(int marked)
	{
		markedForProcess = marked;
	}

	public boolean isMarkedForProcess()
	{
		return markedForProcess != 0;
	}

	public void addToMosDetailList(UpgradeIntObjDetInfo info)
	{
		mosDetailList.add(info);
	}

	public List getMosDetailList()
	{
		return mosDetailList;
	}

	public void setPrimaryMosDetailInfo(UpgradeIntObjDetInfo info)
	{
		primaryMosDetailInfo = info;
	}

	public UpgradeIntObjDetInfo getPrimaryMosDetailInfo()
	{
		return primaryMosDetailInfo;
	}

	/** Process orders are handed out from 1 upwards, one per call. */
	public int getNextProcessOrder()
	{
		return ++lastProcessOrder;
	}

	/** Adds one alias name to the set. */
	public void setAliasNameSet(String aliasName)
	{
		aliasNameSet.add(aliasName);
	}

	public Set getAliasNameSet()
	{
		return aliasNameSet;
	}
}
