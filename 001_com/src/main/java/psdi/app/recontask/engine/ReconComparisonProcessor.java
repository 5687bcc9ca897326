/*
 * Compares every linked record pair against each comparison rule configured on the reconciliation
 * task and stores the outcomes as result rows. compare() drives the work. It returns early when
 * there are no pairs or no rules, and it turns the task's result option into the two write flags.
 * It then builds one comparator context for all comparators and buffers results, flushing them in
 * batches through writeResults. retrieveComparisonRules loads the rules, and removeDuplicated
 * trims each comparator's output. Every writeResults call opens its own connection, writes one row
 * per result, commits once and closes.
 */
package psdi.app.recontask.engine;

import java.rmi.RemoteException;
import java.security.InvalidParameterException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import psdi.app.recontask.engine.compare.ComparatorContext;
import psdi.app.recontask.engine.compare.ReconComparatorFactory;
import psdi.app.recontask.engine.compare.ReconComparatorI;
import psdi.app.recontask.engine.write.ResultWriter;
import psdi.app.recontask.engine.write.ResultWriterFactory;
import psdi.mbo.DBShortcut;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public class ReconComparisonProcessor {

	/**
	 * Supplies the task record, the user's connection key and both data set definitions to every
	 * method here.
	 */
	private ReconInfo reconInfo = null;
	/**
	 * List of linked mapping attribute pairs to compare.
	 */
	protected Map[][] linkedPairs;

	/**
	 * Controls how comparison results are saved.
	 */
	protected boolean writeSuccesses;
	/**
	 * Both flags are set by calculateResultOption, which compare() calls before any comparator is
	 * created.
	 */
	protected boolean writeFailures;

	/**
	 * 
	 * @param theInfo
	 * @param lmas
	 */
	public ReconComparisonProcessor(ReconInfo theInfo, Map[][] lmas) throws MXException, RemoteException {
		// In each row, element 0 is passed as the first side and element 1 as the second side of
		// every comparison.
		linkedPairs = lmas;
		reconInfo = theInfo;
	}

	/**
	 * Read the Result Option field.
	 */
	public void calculateResultOption() throws MXException, RemoteException {
		// Both flags are cleared first, so a call that throws leaves neither flag set.
		this.writeSuccesses = false;
		this.writeFailures = false;
		MboRemote task = this.reconInfo.getTaskMbo();

		String resultOption = null;
		String retResultOption = null;
		if ((task == null) || task.isNull("resultoption")) {
			throw new InvalidParameterException("UNKNOWN RESULT OPTION " + resultOption);
		}

		resultOption = task.getString("resultoption");
		// translate to the internal value
		retResultOption = ((Mbo) task).getTranslator().toInternalString("RECONRSLTOPTION", resultOption);

		// A null here means the stored value has no internal match in the RECONRSLTOPTION value
		// list.
		if (retResultOption == null) {
			throw new InvalidParameterException("UNKNOWN RESULT OPTION " + resultOption);
		}

		// Lowercasing makes the checks below case-insensitive.
		retResultOption = retResultOption.toLowerCase();

		// For example, "ALL" sets both flags, while "FAILED" sets only writeFailures.
		if (retResultOption.equals("all")) {
			this.writeSuccesses = true;
			this.writeFailures = true;
		}
		else if (retResultOption.equals("successful")) {
			this.writeSuccesses = true;
		}
		else if (retResultOption.equals("failed")) {
			this.writeFailures = true;
		}
		else {
			throw new InvalidParameterException("UNKNOWN RESULT OPTION " + resultOption);
		}
	}

	/**
	 * performs the comparison for the whole set of objects.
	 * 
	 * @throws SQLException
	 */
	public void compare() throws RemoteException, MXException, SQLException {
		ComparatorContext context;
		ReconComparatorFactory factory;
		ReconComparatorI comparator;

		int comparisonRuleCount;
		int comparisonRuleIdx;
		ComparisonRule cr = null;
		int idxLinkPair = 0;
		List results;
		List newResults;

		// nothing to compare without links
		if (linkedPairs.length == 0) {
			return;
		}

		List<ComparisonRule> crs = this.retrieveComparisonRules();
		// no comparison
		if (crs.isEmpty()) {
			return;
		}

		this.calculateResultOption();

		factory = new ReconComparatorFactory();

		// context shared between all comparators
		context = new ComparatorContext(this.reconInfo);
		context.setWriteFailures(this.writeFailures);
		context.setWriteSuccesses(this.writeSuccesses);

		results = new ArrayList(1024);

		// The loop is pair-major: every linked pair is run through every rule in the order the
		// rules were loaded.
		for (idxLinkPair = 0; idxLinkPair < linkedPairs.length; idxLinkPair++) {
			comparisonRuleCount = crs.size();
			for (comparisonRuleIdx = 0; comparisonRuleIdx < comparisonRuleCount; comparisonRuleIdx++) {
				cr = crs.get(comparisonRuleIdx);
				// A comparator is requested for each rule on each pair, and all of them share the
				// same context and write flags.
				comparator = factory.getComparator(context, cr);

				newResults = comparator.compare(linkedPairs[idxLinkPair][0], linkedPairs[idxLinkPair][1]);

				// Duplicates are removed only inside this comparator's output, not against results
				// already buffered.
				if (newResults != null) {
					// remove duplicates within the new results
					removeDuplicated(newResults);
					results.addAll(newResults);
				}

				// write out in batches of 1024 results
				if (results.size() >= 1024) {
					this.writeResults(results);
					results.clear();
				}
			}
		}

		// This flushes the remainder, which may be empty; an empty list still opens a connection,
		// commits and closes.
		this.writeResults(results);
	}

	/**
	 * remove a result if an equal result is already in the list.
	 * 
	 * @param results
	 */
	protected void removeDuplicated(List<ReconCompResult> results) {

		// The list is changed in place, and each kept element keeps its relative order.
		if (results == null) {
			return;
		}

		int n, m;
		ReconCompResult aResult, anotherResult;

		// The walk goes from the end toward the front, so removing index n never shifts the
		// unvisited indices below it. For example, with [A, B, A2] where A2 is the same as A, n=2
		// matches A at m=0 and drops A2, then B is kept.
		for (n = results.size() - 1; n >= 0; n--) {
			aResult = results.get(n);

			// Keep the first occurrence...
			for (m = n - 1; m >= 0; m--) {
				anotherResult = results.get(m);

				if (aResult.isSameAs(anotherResult)) {
					results.remove(n);
					break;
				}
			}
		}
	}

	/**
	 * Retrieves the comparison rules for this task.
	 * 
	 * @return List of ComparisonRule objects.
	 */
	protected List<ComparisonRule> retrieveComparisonRules() throws MXException, RemoteException, SQLException {
		int i;

		MboRemote taskComparison;
		MboRemote comparisonRule;
		int numTaskComparisons;
		MboSetRemote taskComparisonSet;
		MboSetRemote comparisonRuleSet;

		List<ComparisonRule> rules = new ArrayList<ComparisonRule>();
		ComparisonRule rule = null;

		// Rules follow the order of the task's comparison rows, one rule per row.
		taskComparisonSet = this.reconInfo.getTaskMbo().getMboSet("RECONTASK_RECONTASKCOMP");

		numTaskComparisons = taskComparisonSet.count();
		for (i = 0; i < numTaskComparisons; i++) {
			taskComparison = taskComparisonSet.getMbo(i);
			comparisonRuleSet = taskComparison.getMboSet("RECONTASKCOMP_RECONCOMPRULE");
			// Only the first rule linked to each task comparison row is used.
			comparisonRule = comparisonRuleSet.getMbo(0);
			rule = new ComparisonRule(this.reconInfo, comparisonRule);
			rules.add(rule);
		}

		return rules;
	}

	/**
	 * store the results
	 * 
	 * @param results
	 *            the results
	 */
	protected void writeResults(List results) throws RemoteException, MXException, SQLException {
		DBShortcut dbShortcut = new DBShortcut();
		// Each call gets its own connection from the user's connection key, so every batch is
		// committed on its own.
		dbShortcut.connect(this.reconInfo.getUserInfo().getConnectionKey());

		try {
			ResultWriter resultWriter;
			ReconCompResult result;
			Iterator resultIterator;

			resultIterator = results.iterator();
			while (resultIterator.hasNext()) {
				// A new writer is obtained and initialised for each result, so no values carry
				// over between rows.
				resultWriter = ResultWriterFactory.getReconResultWriter();
				resultWriter.init(this.reconInfo);

				result = (ReconCompResult) resultIterator.next();
				resultWriter.setValue("code", result.getCode());
				resultWriter.setValue("rulename", result.getRuleName());

				// ancestor attributes of data set 1 are always written
				ResultTableAttributes dataSet1Attributes = this.reconInfo.getDataSet1().getReconResultAttributeNamesForComparison(true);
				for (int n = 0; n < dataSet1Attributes.getAttributeCount(); n++) {
					String resultTableAttr = dataSet1Attributes.getResultTableAttributeName(n);
					if (resultTableAttr.equalsIgnoreCase("ancestorassetnum") || resultTableAttr.equalsIgnoreCase("ancestorsiteid")){
						String objectTableAttr = dataSet1Attributes.getObjectTableAttributeName(n);
						// Attributes outside the root are read from the result's data set 1 values
						// by result-table name. Root attributes come from the root value map,
						// keyed by the lowercased object attribute name, and are skipped when that
						// map is null.
						if (!dataSet1Attributes.isObjectTableAttributeInRoot(n)) {
							resultWriter.setValue(resultTableAttr, result.getDataSet1Attribute(resultTableAttr));
						} else {
							Map rootLinkValue = result.getRootValue1();
							if (rootLinkValue != null) {
								Object rootAttributeValue = rootLinkValue.get(objectTableAttr.toLowerCase());
								resultWriter.setValue(resultTableAttr, rootAttributeValue);
							}
						}
						
					}
				}

				// Type 2 skips the data set 1 block and type 1 skips the data set 2 block; any
				// other type fills both.
				if (result.getResultType() != 2) {
					resultWriter.setValue("authobject", result.getDataSet1Attribute("_Object Name"));
					resultWriter.setValue("authattribute", result.getDataSet1Attribute("_Attribute Name"));
					resultWriter.setValue("assetvalue", result.getDataSet1Attribute("_Attribute Value"));
					resultWriter.setValue("assetdatetimevalue", result.getDataSet1Attribute("_Attribute Datetime Value"));
					resultWriter.setValue("assetmeasureunitid", result.getDataSet1Attribute("_Attribute Measure Unit"));
					//Handle for dataset 1
					ResultTableAttributes attributes = this.reconInfo.getDataSet1().getReconResultAttributeNamesForComparison(true);
					for (int n = 0; n < attributes.getAttributeCount(); n++) {
						String resultTableAttr = attributes.getResultTableAttributeName(n);
						String objectTableAttr = attributes.getObjectTableAttributeName(n);
						if (!attributes.isObjectTableAttributeInRoot(n)) {
							resultWriter.setValue(resultTableAttr, result.getDataSet1Attribute(resultTableAttr));
						} else {
							Map rootLinkValue = result.getRootValue1();
							if (rootLinkValue != null) {
								Object rootAttributeValue = rootLinkValue.get(objectTableAttr.toLowerCase());
								resultWriter.setValue(resultTableAttr, rootAttributeValue);
							}
						}
					}
				}

				if (result.getResultType() != 1) {
					resultWriter.setValue("dpaobject", result.getDataSet2Attribute("_Object Name"));
					resultWriter.setValue("dpaattribute", result.getDataSet2Attribute("_Attribute Name"));
					resultWriter.setValue("dpavalue", result.getDataSet2Attribute("_Attribute Value"));
					resultWriter.setValue("dpadatetimevalue", result.getDataSet2Attribute("_Attribute Datetime Value"));
					resultWriter.setValue("dpameasureunitid", result.getDataSet2Attribute("_Attribute Measure Unit"));

					resultWriter.setValue("dpakeyfield", result.getDataSet2Attribute("dpakeyname"));
					resultWriter.setValue("dpakeyvalue", result.getDataSet2Attribute("dpakeyvalue"));

					// Dataset2
					ResultTableAttributes attributes = this.reconInfo.getDataSet2().getReconResultAttributeNamesForComparison(false);
					for (int n = 0; n < attributes.getAttributeCount(); n++) {
						String resultTableAttr = attributes.getResultTableAttributeName(n);
						String objectTableAttr = attributes.getObjectTableAttributeName(n);
						if (!attributes.isObjectTableAttributeInRoot(n)) {
							resultWriter.setValue(resultTableAttr, result.getDataSet2Attribute(resultTableAttr));
						} else {
							Map rootLinkValue = result.getRootValue2();
							if (rootLinkValue != null) {
								Object rootAttributeValue = rootLinkValue.get(objectTableAttr.toLowerCase());
								resultWriter.setValue(resultTableAttr, rootAttributeValue);
							}
						}
					}
				}

				// All rows go through the one shared connection.
				resultWriter.write(dbShortcut);
			}

			// The commit runs once, after every row in the batch has been written.
			dbShortcut.commit();
		}
		finally {
			// The connection is closed even when a write throws, in which case the commit above is
			// never reached.
			dbShortcut.close();
		}
	}

}
