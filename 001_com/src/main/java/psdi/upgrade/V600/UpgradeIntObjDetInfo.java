package psdi.upgrade.V600;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One detail row (maxintobjdetail) of an integration object being upgraded. setChild walks the
 * object's detail list from the primary down and gives each child its object id, parent id,
 * hierarchy path and order numbers.
 */
public class UpgradeIntObjDetInfo
{
	private String intObjectName;
	private UpgradeIntObjInfo mosInfo;
	private int objectId = 0;
	private String objectName;
	private int parentObjId = 0;
	private String parentObjName;
	/**
	 * Orders start at 1; children count up from their parent's order.
	 */
	private int objectOrder = 1;
	private int processOrder = 1;
	private String objectPath;
	private int userDefined = 0;
	private String altKey;
	private Set columns = new HashSet();

	public UpgradeIntObjDetInfo(String intObjectName)
	{
		this.intObjectName = intObjectName;
	}

	public void setMosInfo(UpgradeIntObjInfo mosInfo)
	{
		this.mosInfo = mosInfo;
	}

	public int getObjectId()
	{
		return objectId;
	}

	public void setObjectId(int objectId)
	{
		this.objectId = objectId;
	}

	public String getObjectName()
	{
		return objectName;
	}

	public void setObjectName(String objectName)
	{
		this.objectName = objectName;
	}

	public int getParentObjId()
	{
		return parentObjId;
	}

	public void setParentObjId(int parentObjId)
	{
		this.parentObjId = parentObjId;
	}

	public void setParentObjName(String parentObjName)
	{
		this.parentObjName = parentObjName;
	}

	public int getObjectOrder()
	{
		return objectOrder;
	}

	public void setObjectOrder(int objectOrder)
	{
		this.objectOrder = objectOrder;
	}

	public int getProcessOrder()
	{
		return processOrder;
	}

	public void setProcessOrder(int processOrder)
	{
		this.processOrder = processOrder;
	}

	public String getObjectPath()
	{
		return objectPath;
	}

	public void setObjectPath(String objectPath)
	{
		this.objectPath = objectPath;
	}

	public boolean isUserDefined()
	{
		return userDefined != 0;
	}

	public void setUserDefined(int userDefined)
	{
		this.userDefined = userDefined;
	}

	public String getAltKey()
	{
		return altKey;
	}

	public void setAltKey(String altKey)
	{
		this.altKey = altKey;
	}

	/** The primary detail is the one with no parent object. */
	public boolean isPrimaryTable()
	{
		return parentObjName == null || parentObjName.trim().length() == 0;
	}

	/** Adds one column name to the detail's column set. */
	public void setColumns(String column)
	{
		columns.add(column);
	}

	public Set getColumns()
	{
		return columns;
	}

	/**
	 * Gives every detail of the list whose parent is this one the next free object id (when it has
	 * none), this detail's id as parent id, the path below this one, the next object order and
	 * process order, then does the same below each child.
	 */
	public void setChild(List details)
	{
		// Children take the orders after this detail's own: a parent at 1 with two children gives
		// them 2 and 3.
		int order = objectOrder;
		for (int i = 0; i < details.size(); i++)
		{
			UpgradeIntObjDetInfo child = (UpgradeIntObjDetInfo) details.get(i);
			// Parent names match ignoring case; a detail with no parent name is never anyone's
			// child.
			if (child == this || child.parentObjName == null || !child.parentObjName.equalsIgnoreCase(objectName))
				continue;
			if (child.objectId == 0)
			{
				// A new id is one above the highest id in the whole list, so ids stay distinct:
				// ids 1 and 3 give 4.
				int max = 0;
				for (int j = 0; j < details.size(); j++)
					max = Math.max(max, ((UpgradeIntObjDetInfo) details.get(j)).objectId);
				child.objectId = max + 1;
			}
			child.parentObjId = objectId;
			// This detail's path must be set first, since the child's path is built on it: A gives
			// A/B.
			child.objectPath = objectPath + "/" + child.objectName;
			child.objectOrder = ++order;
			// Process orders are handed out only when the object is not user-defined; otherwise
			// the child keeps its own.
			if (mosInfo != null && !mosInfo.isUserDefined())
				child.setProcessOrder(mosInfo.getNextProcessOrder());
			// Depth first: a child's whole subtree is numbered before its next sibling.
			child.setChild(details);
		}
	}
}
