package psdi.app.recontask.engine;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/** A comparison rule (RECONCOMPRULE): the attribute of data set 1 that must equal the attribute of data set 2. */
public class ComparisonRule {
	private final String ruleName;
	private final String dataSet1Attribute;
	private final String dataSet2Attribute;

	/**
	 * The three names are read once here, so later edits to the rule record are not seen.
	 */
	public ComparisonRule(ReconInfo reconInfo, MboRemote rule) throws MXException, RemoteException {
		ruleName = rule.getString("comprulename");
		dataSet1Attribute = rule.getString("ds1attribute");
		dataSet2Attribute = rule.getString("ds2attribute");
	}

	public String getRuleName() {
		return ruleName;
	}

	public String getDataSet1Attribute() {
		return dataSet1Attribute;
	}

	public String getDataSet2Attribute() {
		return dataSet2Attribute;
	}
}
