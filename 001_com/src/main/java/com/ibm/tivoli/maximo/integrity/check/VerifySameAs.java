/*
 * Runs four queries on maxattribute over one connection and reports same-as problems. These are
 * references to an attribute that does not exist, attributes that point at a root while also being
 * the target of another link, and same-as pairs whose type, length, scale or mustbe disagree. The
 * nested and type cases carry multi-step SQL repairs, and pre-Merlin systems get no type repair.
 * The missing-reference and mustbe cases are reported without a repair. checkPerConnection
 * overrides the CheckTenantData hook, and on multitenant systems currentTenant supplies the tenant
 * filter.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.dbmanage.SQLUtility;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeClass;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorage;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorageDefinition;
import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ICMessage;
import com.ibm.tivoli.maximo.integrity.Report;
import com.ibm.tivoli.maximo.integrity.ReportCollector;
import com.ibm.tivoli.maximo.integrity.repair.MultiStepRepair;
import com.ibm.tivoli.maximo.integrity.repair.RepairSQL;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.StringUtility;

/**
 * <p>Validates that the same-as pairs are correct and the mustbe values match the related columns.</p>
 *
 */

public class VerifySameAs extends CheckTenantData
{
	public VerifySameAs(DatabaseInformation mdi, ReportCollector ic)
	{
		super(mdi, ic);
	}

	@Override
	public void checkPerConnection(Connection dc) throws Exception
	{
		String tenantClause = "";
		
		// On multitenant systems the tenant filter is appended to each of the first two queries,
		// where it restricts different aliases. In Case 1 it lands outside the subquery and
		// restricts a; in Case 2 it lands both inside the subquery, restricting b, and outside
		// it, restricting a.
		if (di.isMTEnabled())
			tenantClause = " and tenantid = " + currentTenant.getTenantID();
				
		// These labels double as select columns through getSelectColumns, so they must be real
		// maxattribute column names.
		AttributeStorageDefinition asd = new AttributeStorageDefinition(new String[] {"objectname", "attributename", "sameasobject", "sameasattribute"});

		// Case 1: Non-existent Same-Alike reference

		String query = "select " + asd.getSelectColumns() +
					   " from maxattribute a" +
					   "\twhere sameasobject is not null and sameasattribute is not null" +
					   "\tand not exists (select 1 from maxattribute b where b.objectname = a.sameasobject and b.attributename = a.sameasattribute)" + tenantClause;

		// Each row is an attribute whose sameasobject and sameasattribute name no existing
		// attribute; all are listed as OBJECT.ATTRIBUTE in one MISSINGSAMEAS report with no
		// repair.
		List<AttributeStorage> list = SQLUtility.selectAll(dc, query, asd);
		if (!list.isEmpty())
		{
			ICMessage icm = new ICMessage(new MXSystemException("configdb", "MISSINGSAMEAS"));

			for (AttributeStorage as : list)
			{
				String objName = as.getString("objectname");
				String attrName = as.getString("attributename");
				icm.addToList(objName + "." + attrName);
			}
			reportProblem(new Report(icm, di));
		}

		//The following query is used to look for root columns serving as nested same-as.

		// Case 2: Nested same-alikes

		AttributeStorageDefinition asd1 = new AttributeStorageDefinition(new String[] {"objectname", "attributename", "sameasobject", "sameasattribute"});

		// A row is a middle link: attribute a points to a root and some b points to a, e.g. with C
		// same as B and B same as A, the row is B with root A.
		String query1 = "select " + asd1.getSelectColumns() +
						" from maxattribute a" +
						"\twhere sameasobject is not null and sameasattribute is not null" +
						"\tand exists (select 1 from maxattribute b where a.objectname = b.sameasobject and a.attributename = b.sameasattribute" + tenantClause + ")" + tenantClause;

		List<AttributeStorage> list1 = SQLUtility.selectAll(dc, query1, asd1);
		if (!list1.isEmpty())
		{
			ICMessage icm = new ICMessage(new MXSystemException("configdb", "ROOTANDSAMEAS"));

			MultiStepRepair msr= new MultiStepRepair();
			// All rows share one MultiStepRepair. For the C to B to A chain, the first update
			// repoints C to A and marks it changed = 'Y'. The second reads the live table, where C
			// still refers to B, to mark C's object changed = 'A'.
			for (AttributeStorage as : list1)
			{
				String tableName = as.getString("objectname");
				String columnName = as.getString("attributename");
				icm.addToList(tableName + " " + columnName);

				String rootTable = as.getString("sameasobject");
				String rootColumn = as.getString("sameasattribute");

				if (di.isPreMerlin())
				{
					msr.add(new RepairSQL(dc, "Update maxsyscolscfg Set changed = 'Y', sameastable = '" + rootTable + "', sameascolumn = '" + rootColumn + "' Where " +
								 "sameastable = '" + tableName + "' And sameascolumn = '" + columnName + "'"));

					msr.add(new RepairSQL(dc, "Update maxtablescfg Set changed='A' Where tbname in (Select tbname From maxsyscolumns Where sameastable = '" +
								 tableName + "' And sameascolumn = '" + columnName + "')"));
				}
				else
				{
					msr.add(new RepairSQL(dc, "Update maxattributecfg Set changed = 'Y', sameasobject = '" + rootTable + "', sameasattribute = '" + rootColumn + "' Where " +
								 "sameasobject = '" + tableName + "' And sameasattribute = '" + columnName + "' "));
					msr.add(new RepairSQL(dc, "Update maxobjectcfg Set changed='A' Where objectname in (Select objectname From maxattribute Where sameasobject = '" +
								 tableName + "' And sameasattribute = '" + columnName + "')"));

				}
			}
			reportProblem(new Report(icm, di, msr));
		}

		// Case 3: Mismatched maxtypes on same-alikes

		String query2 = "select a.objectname as c_objectname, a.attributename as c_attributename, a.maxtype as c_maxtype, a.length as c_length, a.scale as c_scale, b.objectname as s_objectname, b.attributename as s_attributename, b.maxtype as s_maxtype, b.length as s_length, b.scale as s_scale " +
						"from maxattribute a, maxattribute b " +
						"where a.sameasobject = b.objectname and a.sameasattribute = b.attributename " +
						"and (a.maxtype != b.maxtype or a.length != b.length or a.scale != b.scale)";

		// Parallel arrays: each label is read as the AttributeClass at the same position.
		String names[] = {"c_objectname", "c_attributename", "c_maxtype", "c_length", "c_scale", "s_objectname", "s_attributename", "s_maxtype", "s_length", "s_scale"};
		AttributeClass storage[] = {AttributeClass.String, AttributeClass.String, AttributeClass.String, AttributeClass.Integer, AttributeClass.Integer, AttributeClass.String, AttributeClass.String, AttributeClass.String, AttributeClass.Integer, AttributeClass.Integer};
		AttributeStorageDefinition asd2 = new AttributeStorageDefinition(names,storage);

		List<AttributeStorage> list2 = SQLUtility.selectAll(dc, query2, asd2);
		if (!list2.isEmpty())
		{
			ICMessage icm = new ICMessage(new MXSystemException("configdb", "MISMATCHSAMEAS"));

			MultiStepRepair msr= new MultiStepRepair();
			for (AttributeStorage as : list2)
			{
				String line = as.getString("c_objectname") + "." + as.getString("c_attributename") + " same as " +
							  as.getString("s_objectname") + "." + as.getString("s_attributename");
				icm.addToList(line);

				// On pre-Merlin systems the mismatch is still listed, but no update is added for
				// that row.
				if (di.isPreMerlin())
					continue;

				// Copies the source attribute's type, length and scale onto the dependent
				// attribute in maxattribute, then reuses the statement with replaceFirst renaming
				// only the table, so maxattributecfg gets the identical update.
				String upd = "update <target> set maxtype = '<maxtype>', length = <length>, scale = <scale> where objectname = '<table>' and attributename = '<attr>' ";
				String updBase = StringUtility.replaceAll(upd, new Object[] {"<target>", "maxattribute", "<maxtype>", as.getString("s_maxtype"), "<length>", as.getInt("s_length"), "<scale>", as.getInt("s_scale"), "<table>", as.getString("c_objectname"), "<attr>", as.getString("c_attributename")});
				msr.add(new RepairSQL(dc, updBase));

				String updCfg = updBase.replaceFirst("maxattribute", "maxattributecfg");
				msr.add(new RepairSQL(dc, updCfg));

			}
			reportProblem(new Report(icm, di, msr));

		}

		// Case 4: Mismatched mustbe on same-alikes

		String query3 = "select a.objectname as c_objectname, a.attributename as c_attributename, a.mustbe as c_mustbe, b.objectname as s_objectname, b.attributename as s_attributename, b.mustbe as s_mustbe " +
						"from maxattribute a, maxattribute b " +
						"where a.sameasobject = b.objectname and a.sameasattribute = b.attributename " +
						"and (a.mustbe != b.mustbe)";

		String names1[] = {"c_objectname", "c_attributename", "c_mustbe", "s_objectname", "s_attributename", "s_mustbe"};
		AttributeClass storage1[] = {AttributeClass.String, AttributeClass.String, AttributeClass.Boolean, AttributeClass.String, AttributeClass.String, AttributeClass.Boolean};
		AttributeStorageDefinition asd3 = new AttributeStorageDefinition(names1,storage1);

		List<AttributeStorage> list3 = SQLUtility.selectAll(dc, query3, asd3);
		if (!list3.isEmpty())
		{
			ICMessage icm = new ICMessage(new MXSystemException("configdb", "MISMATCHMUSTBE"));

			for (AttributeStorage as : list3)
			{
				// The mustbe flags print as 1 or 0, e.g. "A.X Must-Be = 1 same as B.Y Must-Be =
				// 0".
				String line = as.getString("c_objectname") + "." + as.getString("c_attributename") + " Must-Be = " + (as.getBoolean("c_mustbe") ? "1" : "0") + " same as " +
							  as.getString("s_objectname") + "." + as.getString("s_attributename") + " Must-Be = " + (as.getBoolean("s_mustbe") ? "1" : "0");
				icm.addToList(line);
			}
			// Mustbe mismatches are only reported; this report carries no repair.
			reportProblem(new Report(icm, di));
		}
	}

	@Override
	public MXException getTitle()
	{
		return new MXSystemException("configdb", "verifysameas");
	}

	@Override
	public boolean conditionsCheck() throws SQLException
	{
		// Always true, so no condition gates this check.
		return true;
	}

	@Override
	public boolean prerequisitesCheck()
	{
		return true;
	}
}
