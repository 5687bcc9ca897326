// Stand-in for the framework's record helpers: the domain of a field.
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

public class MboUtils {
	public static String getDomainIdFromMbo(MboValue mv) throws MXException, RemoteException {
		// Always null in this stub, since every attribute described here reports no domain.
		return mv.getMboValueInfo() == null ? null : mv.getMboValueInfo().getDomainId();
	}

	public static String getSynonymDomainIdFromMbo(MboRemote mbo, String attrName) throws MXException, RemoteException {
		MboValueInfo mvi = mbo.getThisMboSet().getMboSetInfo().getMboValueInfo(attrName);
		return mvi == null ? null : mvi.getDomainId();
	}

	// the select statement the set runs: its table and complete where clause (order by when asked)
	public static String getSelectStatementForMboSet(MboSet set, Boolean withOrderBy) {
		String w = set.getCompleteWhere();
		String sql = "select * from " + set.getMboSetInfo().getEntityName() + (w.isEmpty() ? "" : " where " + w);
		return withOrderBy != null && withOrderBy.booleanValue() && !set.getOrderBy().trim().isEmpty() ? sql + " order by " + set.getOrderBy() : sql;
	}
}
