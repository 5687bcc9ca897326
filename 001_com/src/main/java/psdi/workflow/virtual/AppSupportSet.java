/*
 * Holds one non-persistent row per application whose main table is the owning workflow process's
 * object, and applies workflow support to those rows. setup() builds the rows from MAXAPPS,
 * marking each with a truncated full, none or partial support message and preselecting ADDSUPPORT
 * only in the none case. execute() first adds any missing MAXRELATIONSHIP records named
 * WFASSIGNMENT, WFTRANSACTION, WORKFLOWMAP or WFTOOLBAR for that object, then calls addSupport on
 * every row. During execute, flag 7L is cleared on both the owner and this set, and it is put back
 * as it was on either return path.
 */
package psdi.workflow.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetEnumeration;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMboSet;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.Resolver;
import psdi.workflow.WFProcess;
import psdi.workflow.WorkflowUtility;

public class AppSupportSet extends NonPersistentMboSet implements MboSetRemote
{
	public AppSupportSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

    /**
     * Rows are AppSupport instances, which lets execute and setup cast each row and call
     * addSupport.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
         return new AppSupport(ms);
    }

	public void execute() throws MXException, RemoteException {
		// The owner must be a WFProcess. Flag 7L is saved on the owner and on this set, cleared,
		// and restored at both exits below.
		WFProcess process = (WFProcess) getOwner();
		boolean isownerreadonly = process.isFlagSet(7L);
        process.setFlag(7L, false);
        boolean isreadonly = isFlagSet(7L);
        setFlag(7L, false);

		// Each query binds :objectname from the process and finds the relationship of one given
		// name whose parent is the process's object.
		MboSetRemote assignRelSet = process.getMboSet("$AssignRelSet", "MAXRELATIONSHIP", "name = 'WFASSIGNMENT' and parent = :objectname");
		MboSetRemote transRelSet = process.getMboSet("$TransRelSet", "MAXRELATIONSHIP", "name = 'WFTRANSACTION' and parent = :objectname");
		MboSetRemote mapRelSet = process.getMboSet("$MapRelSet", "MAXRELATIONSHIP", "name = 'WORKFLOWMAP' and parent = :objectname");
		MboSetRemote toolbarRelSet = process.getMboSet("$ToolRelSet", "MAXRELATIONSHIP", "name = 'WFTOOLBAR' and parent = :objectname");

        // When all four relationships already exist, support is applied to the rows, the flags are
        // restored and nothing is created.
        if (!assignRelSet.isEmpty() && !transRelSet.isEmpty() && !mapRelSet.isEmpty() && !toolbarRelSet.isEmpty()) {

        	MboSetEnumeration mse = new MboSetEnumeration(this);
			while (mse.hasMoreElements()) {
				AppSupport row = (AppSupport) mse.nextMbo();
				row.addSupport();
			}

			process.setFlag(7L, isownerreadonly);
	        setFlag(7L, isreadonly);
			return;
        }

		String objectName = process.getString("OBJECTNAME");

		// unique ID attribute of the process's object, used in the relationship where clauses
		String uniqueIdAttrName = MXServer.getMXServer().getMboSet(objectName, process.getUserInfo()).getMboSetInfo().getUniqueIDName();
		// The name is lowercased because it is used as a bind variable in the generated clauses.
		// Example: object "WORKORDER" with unique ID "WORKORDERID" gives "ownertable = 'WORKORDER'
		// and ownerid = :workorderid".
		uniqueIdAttrName = uniqueIdAttrName.toLowerCase();
		String objectOwnerClause = "ownertable = '" + objectName + "' and ownerid = :" + uniqueIdAttrName;

        if (assignRelSet.isEmpty()) {
			MboRemote newRel = assignRelSet.add();
			newRel.setValue("NAME", "WFASSIGNMENT", 2L);
			newRel.setValue("PARENT", objectName, 2L);
			newRel.setValue("CHILD", "WFASSIGNMENT", 2L);
			// ownerid is qualified with the wfassignment table. The subquery keeps only assignment
			// statuses whose internal value in WFASGNSTATUS is ACTIVE.
			String asgnOwnerClause = "ownertable = '" + objectName + "' and wfassignment.ownerid = :" + uniqueIdAttrName;
			String whereClause = asgnOwnerClause + " and assignstatus in (select value from synonymdomain where domainid='WFASGNSTATUS' and maxvalue='ACTIVE')";
			newRel.setValue("WHERECLAUSE", whereClause, 2L);

			Object param[] =
				{
					objectName,
					whereClause };
			// The remark text is a workflow message filled with the object name and the where
			// clause as its two arguments.
			String msg = Resolver.getResolver().getMessage("workflow", "RemarkWFAsgn").getMessage(param);
			newRel.setValue("REMARKS", msg, 2L);
		}

		if (transRelSet.isEmpty()) {
			MboRemote newRel = transRelSet.add();
			newRel.setValue("NAME", "WFTRANSACTION", 2L);
			newRel.setValue("PARENT", objectName, 2L);
			newRel.setValue("CHILD", "WFTRANSACTION", 2L);
			newRel.setValue("WHERECLAUSE", objectOwnerClause, 2L);

			Object param[] =
				{
					objectName,
					objectOwnerClause };
			String msg = Resolver.getResolver().getMessage("workflow", "RemarkWFTrans").getMessage(param);
			newRel.setValue("REMARKS", msg, 2L);
		}

		if (mapRelSet.isEmpty()) {
			MboRemote newRel = transRelSet.add();
			newRel.setValue("NAME", "WORKFLOWMAP", 2L);
			newRel.setValue("PARENT", objectName, 2L);
			newRel.setValue("CHILD", "WORKFLOWMAP", 2L);
			newRel.setValue("WHERECLAUSE", "", 2L);

			Object param[] =
				{
					objectName,
					objectOwnerClause };
			String msg = Resolver.getResolver().getMessage("workflow", "RemarkWFMap").getMessage(param);
			newRel.setValue("REMARKS", msg, 2L);
		}

		if (toolbarRelSet.isEmpty()) {
			MboRemote newRel = transRelSet.add();
			newRel.setValue("NAME", "WFTOOLBAR", 2L);
			newRel.setValue("PARENT", objectName, 2L);
			newRel.setValue("CHILD", "WFTOOLBAR", 2L);
			newRel.setValue("WHERECLAUSE", "", 2L);

			Object param[] =
				{
					objectName,
					objectOwnerClause };
			String msg = Resolver.getResolver().getMessage("workflow", "RemarkWFToolBar").getMessage(param);
			newRel.setValue("REMARKS", msg, 2L);
		}

		// This runs only after the missing relationships have been added, so addSupport sees them.
		MboSetEnumeration mse = new MboSetEnumeration(this);
		while (mse.hasMoreElements()) {
			AppSupport row = (AppSupport) mse.nextMbo();
			row.addSupport();
        }

		process.setFlag(7L, isownerreadonly);
	    setFlag(7L, isreadonly);
    }

	/**
	 * Throws NoApps when the object has no applications, so at least one row exists and getMbo(0)
	 * returns the first application's row.
	 */
	public MboRemote setup() throws MXException, RemoteException {
		WFProcess owner = (WFProcess) getOwner();

		// apps on the process's object, excluding self service apps
		MboSetRemote apps = owner.getMboSet("$Apps", "MAXAPPS", "maintbname = :objectname and app not in (" + WorkflowUtility.getSelfServiceApps() + ")" );  

		// Sorting by app name sets the order in which addAtEnd creates the rows.
		apps.setOrderBy("app");
		if (apps.isEmpty()) {
			Object param[] = { owner.getString("OBJECTNAME") };
			throw new MXApplicationException("workflow", "NoApps", param);
		}

		// Each status message is cut to the declared length of CURRENTSUPPORT, so the text always
		// fits the attribute.
		int csLength = getMboSetInfo().getMboValueInfo("CURRENTSUPPORT").getLength();
		String msgFull = subString(csLength, Resolver.getResolver().getMessage("workflow", "SupportFull").getMessage());
		String msgNone = subString(csLength, Resolver.getResolver().getMessage("workflow", "SupportNone").getMessage());
		String msgPart = subString(csLength, Resolver.getResolver().getMessage("workflow", "SupportPartial").getMessage());

		MboSetEnumeration mse = new MboSetEnumeration(apps);
		while (mse.hasMoreElements()) {
			MboRemote app = mse.nextMbo();
			MboRemote row = addAtEnd();
			row.setValue("APP", app.getString("APP"), 11L);

			// Full when all six workflow flags are true and none when all six are false. Any mix
			// counts as partial. Only the none case preselects ADDSUPPORT.
			boolean hasSupport = getBoolean("ROUTEWF") && getBoolean("STOPWF") && getBoolean("HISTORYWF") && getBoolean("ASSIGNWF") && getBoolean("VIEWWF") && getBoolean("HELPWF");
			boolean hasNoSupport = !getBoolean("ROUTEWF") && !getBoolean("STOPWF") && !getBoolean("HISTORYWF") && !getBoolean("ASSIGNWF") && !getBoolean("VIEWWF") && !getBoolean("HELPWF");
            if (hasSupport) {
				row.setValue("CURRENTSUPPORT", msgFull, 11L);
				row.setValue("ADDSUPPORT", false, 11L);
			} else if (hasNoSupport) {
				row.setValue("CURRENTSUPPORT", msgNone, 11L);
				row.setValue("ADDSUPPORT", true, 11L);
			} else {			
				row.setValue("CURRENTSUPPORT", msgPart, 11L);
				row.setValue("ADDSUPPORT", false, 11L);
			}
		}

		return getMbo(0);
	}

	/**
	 * substring throws IndexOutOfBoundsException when the text is shorter than subLength, and the
	 * catch then returns the whole text. For example, a length of 20 with "Full" returns "Full".
	 */
	private String subString(int subLength, String fullString) {
		try {
			return fullString.substring(0, subLength);
		} catch (IndexOutOfBoundsException e) {
			return fullString;
		}
	}
}
