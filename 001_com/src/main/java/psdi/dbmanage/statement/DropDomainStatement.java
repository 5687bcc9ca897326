/*
 * Removes a domain by upper-cased domainid from each domain table and then clears every domainid
 * reference to it in maxattribute and maxattributecfg. validate rejects a statement without
 * domainid before run is used.
 */
package psdi.dbmanage.statement;

import java.sql.PreparedStatement;

import org.jdom.Element;

import psdi.util.StringUtility;

public class DropDomainStatement extends ChangeStatement {

	public static final String NODENAME = "drop_domain";

	public DropDomainStatement(
			Script script,
			Element fromElement)
			throws java.lang.Exception {
		super(NODENAME, script, fromElement);
	}

	public String toString() {
		return "drop_domain " + getString("domainid");
	}

	public void validate() throws Exception {
		if(isNull("domainid"))
			throw new Exception("drop_domain: domainid is required.");
	}

	public void run() throws Exception {
		String domainid = getString("domainid").toUpperCase();
		String sqlTmp = "delete from <table> where domainid = '<domainid>' ";
		// <domainid> is substituted once, leaving <table> to be filled per call. For example, the
		// first call runs "delete from maxdomain where domainid = 'X' ".
		sqlTmp = StringUtility.replaceAll(sqlTmp, new Object[]{
			"<domainid>", domainid
		});
		doSql(StringUtility.replaceAll(sqlTmp, new Object[]{
			"<table>", "maxdomain"
		}));
		doSql(StringUtility.replaceAll(sqlTmp, new Object[]{
			"<table>", "maxtabledomain"
		}));
		doSql(StringUtility.replaceAll(sqlTmp, new Object[]{
			"<table>", "crossoverdomain"
		}));
		doSql(StringUtility.replaceAll(sqlTmp, new Object[]{
			"<table>", "synonymdomain"
		}));
		doSql(StringUtility.replaceAll(sqlTmp, new Object[]{
			"<table>", "numericdomain"
		}));
		doSql(StringUtility.replaceAll(sqlTmp, new Object[]{
			"<table>", "alndomain"
		}));
		// maxdomainlink is cleared only when MAXDOMAINLINK is registered in maxobject.
		if(getConnection().getFrameworkData().exists("select 1 from maxobject where objectname = 'MAXDOMAINLINK' ")) 
			doSql(StringUtility.replaceAll(sqlTmp, new Object[] {
					"<table>", "maxdomainlink"
			}));
		PreparedStatement ps = null;
		PreparedStatement psc = null;
		// Both statements are closed in finally, even when one of the executes throws.
		try {
			ps = getConnection().prepareStatement("update maxattribute set domainid = null where domainid = ? ");
			ps.setString(1, domainid);
			ps.execute();
			psc = getConnection().prepareStatement("update maxattributecfg set domainid = null where domainid = ? ");
			psc.setString(1, domainid);
			psc.execute();
		} finally {
			if(ps != null)
				ps.close();
			if(psc != null)
				psc.close();
		}
	}

}
