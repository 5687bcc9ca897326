/*
 * Computes an insight score over records of the insight's object, optionally split by group-by
 * attributes. handleRequest resolves the insight from the path and applies the request's query
 * clause to get a where clause. It then runs one aggregate SQL query per insight factor, each
 * adding that factor's own filter, and collects the results as group key to factor values.
 * prepareInsightsResponse evaluates the insight formula per group, drops out-of-bounds scores
 * through sift, and optionally orders them through sort. The connection taken for the record set's
 * user is freed, and the set closed, when the request ends.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tivoli.maximo.expression.Expression;
import com.ibm.tivoli.maximo.expression.ExpressionContext;
import com.ibm.tivoli.maximo.oslc.OslcUtils;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import psdi.app.insight.InsightCache;
import psdi.app.insight.InsightFactorInfo;
import psdi.app.insight.InsightInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;

public class InsightsRouteHandler extends AbstractRouteHandler {

	@Override
	public OslcResourceResponse handleRequest(OslcRequest request)
			throws MXException, RemoteException {
		// The path's second segment names the insight; a path with only one segment has none.
		if (resPath.size() == 1) {
			throw new MXApplicationException("oslc", "missinginsightname");
		}
		String insightName = resPath.get(1);
		InsightInfo insightInfo = InsightCache.getInstance().getInsightByName(
				insightName);
		String objectName = insightInfo.getObjectName();
		String exp = insightInfo.getFormula();
		Double lowerBound = insightInfo.getLowerThreshold();
		Double upperBound = insightInfo.getUpperThreshold();
		Map<String, InsightFactorInfo> insightFactorMap = insightInfo
				.getAllInsightFactors();

		// process any valuefilter or valuesort parameters
		String valuefilter = request.getQueryParam("valuefilter");
		String valuesort = request.getQueryParam("valuesort");
		int sort = 0;
		if (valuesort != null && !valuesort.isEmpty()) {
			sort = Integer.parseInt(valuesort);
		}

		// A valuefilter wraps two comma-separated bounds in one bracket character on each side. A
		// leading '(' makes the bounds exclusive; any other leading character keeps them
		// inclusive.
		boolean exclude = false;
		if (valuefilter != null) {
			if (valuefilter.startsWith("(")) {
				exclude = true;
			}
			valuefilter = valuefilter.substring(1, valuefilter.length() - 1);
			String[] filters = valuefilter.split(",");
			// The request bounds replace the insight's thresholds only when the split yields
			// exactly two parts, and an empty part clears that bound. Java split drops trailing
			// empty strings, so '[,50]' gives two parts with no lower bound, while '[10,]' gives
			// one part and the insight's own thresholds stay in force.
			if (filters.length == 2) {
				lowerBound = (filters[0] == null || filters[0].isEmpty()) ? null
						: Double.valueOf(MXFormat.stringToDouble(filters[0],
								request.getUserInfo().getLocale()));
				upperBound = (filters[1] == null || filters[1].isEmpty()) ? null
						: Double.valueOf(MXFormat.stringToDouble(filters[1],
								request.getUserInfo().getLocale()));
			}
		}

		MboSetRemote mboSet = MXServer.getMXServer().getMboSet(objectName,
				request.getUserInfo());
		OslcChildQueryHandler cqh = new OslcChildQueryHandler(mboSet, request);
		// The query clause is applied to the set so its complete where clause can be reused in the
		// SQL built below.
		cqh.handleQueryClause();
		String completeWhere = mboSet.getCompleteWhere();

		String[] factors = null;
		// process groupbyattributes to enable date histogram
		String gbAttrText = request.getGroupByAttributes();
		String[] gbAttrs = (gbAttrText == null) ? null : gbAttrText.split(",");
		if (gbAttrs != null) {
			StringBuilder gbAttrBuilder = new StringBuilder();
			for (int i = 0; i < gbAttrs.length; i++) {
				String gbAttr = gbAttrs[i];
				// An entry like func$attr becomes a date histogram expression over attr. A '$' at
				// position 0 does not count, and the whole entry is checked as an attribute name.
				if (gbAttr.indexOf('$') > 0) {
					String[] tokens = gbAttr.split("\\$");
					String func = tokens[0];
					String fattr = tokens[1];
					checkGroupByAttribute(objectName, fattr);
					gbAttr = SqlFormat.getDateHistogramFunction(func, fattr);
					gbAttrs[i] = gbAttr;
				} else {
					checkGroupByAttribute(objectName, gbAttr);
				}
				gbAttrBuilder.append(gbAttr + ",");
			}
			// Dropping the trailing comma gives a list used both as select columns and as the
			// group by clause.
			gbAttrText = gbAttrBuilder.substring(0, gbAttrBuilder.length() - 1);
		}

		Map<String, Map<String, Double>> insightDataSet = new HashMap<String, Map<String, Double>>();
		Connection conn = null;
		try {
			conn = MXServer.getMXServer().getDBManager()
					.getConnection(mboSet.getUserInfo().getConnectionKey());
			// Stays null without group-by, which tells prepareInsightsResponse to produce a single
			// score.
			Set<String> allGBKeys = null;
			if (gbAttrText != null) {
				try {
					allGBKeys = getAllGBKeys(conn, gbAttrText, gbAttrs,
							objectName, completeWhere);
				} catch (SQLException e) {
					e.printStackTrace();
					throw new MXApplicationException("system", "major", e);
				}
			}

			String factorCompleteWhere = completeWhere;
			Iterator iter = insightFactorMap.keySet().iterator();
			// Factor names are recorded in iteration order so that every factor can be bound when
			// the formula is evaluated.
			factors = new String[insightFactorMap.keySet().size()];
			int index = 0;
			while (iter.hasNext()) {
				String factorName = (String) iter.next();
				factors[index++] = factorName;
				InsightFactorInfo insightFactorInfo = insightFactorMap
						.get(factorName);
				String subWhere = insightFactorInfo.getFilter();
				String formulaForFactor = insightFactorInfo.getAggrFunction()
						+ "(" + insightFactorInfo.getAggrAttribute() + ")";

				// Each factor query joins the common where clause with the factor filter; for
				// example 'status=1' and 'priority>2' become 'status=1 and (priority>2)'. The
				// clause is rebuilt from completeWhere for each factor, so factor filters never
				// accumulate.
				factorCompleteWhere = (completeWhere == null || completeWhere
						.isEmpty()) ? subWhere : completeWhere + " and ("
						+ subWhere + ")";

				String groupByClauseForF1 = (gbAttrText != null) ? "select "
						+ gbAttrText + "," + formulaForFactor + " from "
						+ objectName + " where " + factorCompleteWhere
						+ " group by " + gbAttrText : "select "
						+ formulaForFactor + " from " + objectName + " where "
						+ factorCompleteWhere;

				Statement stmt = null;
				try {
					stmt = conn.createStatement();
					String gbstmt = groupByClauseForF1;
					OslcUtils.getLogger().info(
							"Group by statement for insight " + insightName
									+ " factor " + factorName + ": " + gbstmt);
					ResultSet rs = stmt.executeQuery(gbstmt);
					// Each row holds the group values followed by the aggregate. The group values
					// are joined with '~' into a key, such as 'X~Y' for two attributes; without
					// grouping the key is null.
					while (rs.next()) {
						int i = 1;
						String gbKey = null;
						if (gbAttrText != null) {
							StringBuilder strb = new StringBuilder();
							String gbVar;
							for (String gbattr : gbAttrs) {
								gbVar = rs.getString(i++);
								strb.append(gbVar + "~");
							}
							gbKey = strb.toString();
							gbKey = gbKey.substring(0, gbKey.length() - 1);
						}
						double factorVal = rs.getDouble(i);
						Map<String, Double> factorDataSet = insightDataSet
								.get(gbKey);
						if (factorDataSet == null) {
							factorDataSet = new HashMap<String, Double>();
							insightDataSet.put(gbKey, factorDataSet);
						}
						// insightDataSet maps group key to factor name to value. A group that a
						// factor query did not return has no entry for that factor.
						factorDataSet.put(factorName, Double.valueOf(factorVal));
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw new MXApplicationException("system", "major", e);
				} finally {
					if (stmt != null) {
						try {
							stmt.close();
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			} // all factors
			return okJSONResponse(prepareInsightsResponse(insightDataSet,
					allGBKeys, factors, exp, exclude, lowerBound, upperBound,
					sort));

		} finally {
			// The nested finally closes the record set even if freeing the connection throws.
			try {
				MXServer.getMXServer().getDBManager()
						.freeConnection(mboSet.getUserInfo().getConnectionKey());
			} finally {
				mboSet.close();
			}
		}

	}

	/**
	 * Accepts only attributes of the object that exist in the data dictionary, looked up in upper
	 * case. Anything else, including null, is rejected with a generic error before it reaches the
	 * SQL text.
	 */
	private void checkGroupByAttribute(String objectName, String attrName)
			throws MXException, RemoteException {
		if (attrName == null
				|| MXServer.getMXServer().getMaximoDD()
						.getMboSetInfo(objectName)
						.getAttribute(attrName.toUpperCase()) == null) {
			throw new MXApplicationException("system", "major");
		}
	}

	/**
	 * Collects every group key that matches the common where clause without any factor filter.
	 * Groups that no factor query returns can then still be reported. The constant 1 column is
	 * ignored, and keys are built the same way as in handleRequest.
	 */
	private Set<String> getAllGBKeys(Connection conn, String gbAttrText,
			String[] gbAttrs, String objectName, String completeWhere)
			throws SQLException {
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			String gbstmt = "select " + gbAttrText + ",1 from " + objectName
					+ ((completeWhere == null || completeWhere.isEmpty()) ? " "
							: (" where " + completeWhere + " "))
					+ "group by " + gbAttrText;
			OslcUtils.getLogger().info("All Groupby statement: " + gbstmt);
			ResultSet rs = stmt.executeQuery(gbstmt);
			Set<String> set = new HashSet<String>();
			while (rs.next()) {
				int i = 1;
				String gbKey = null;
				if (gbAttrText != null) {
					StringBuilder strb = new StringBuilder();
					String gbVar;
					for (String gbattr : gbAttrs) {
						gbVar = rs.getString(i++);
						strb.append(gbVar + "~");
					}
					gbKey = strb.toString();
					gbKey = gbKey.substring(0, gbKey.length() - 1);
					set.add(gbKey);
				}
			}
			return set;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private JSONObject prepareInsightsResponse(
			Map<String, Map<String, Double>> insightDataSet,
			Set<String> allGBKeys, String[] factors, String exp,
			boolean exclude, Double lowerBound, Double upperBound, int sort)
			throws MXException {
		JSONObject jo = new JSONObject();
		// Without grouping, the ungrouped aggregates are stored under the null key and one score
		// is computed.
		if (allGBKeys == null) {
			Map<String, Double> factorDataSet = insightDataSet.get(null);
			ExpressionContext expc = new ExpressionContext();
			Double facVal;
			for (String factor : factors) {
				facVal = factorDataSet.get(factor);
				if (facVal != null) {
					// A factor missing from the results counts as zero in the formula.
					expc.put(factor, new BigDecimal(facVal.doubleValue()));
				} else {
					expc.put(factor, new BigDecimal(0));
				}
			}
			BigDecimal bd = new Expression(exp, expc).eval();
			jo.put("score", bd.doubleValue());
		} else {
			Map<String, Double> factorDataSet;
			Double facVal;
			List<KeyValuePair<String, Double>> list = new ArrayList<KeyValuePair<String, Double>>();
			for (String gbKey : allGBKeys) {
				factorDataSet = insightDataSet.get(gbKey);
				if (factorDataSet == null) {
					// A group returned by no factor query scores -1 and is kept only if -1 passes
					// the bounds.
					if (!sift(Double.valueOf(-1), exclude, lowerBound,
							upperBound)) {
						jo.put(gbKey, -1);
					}
				} else {
					ExpressionContext expc = new ExpressionContext();
					for (String factor : factors) {
						facVal = factorDataSet.get(factor);
						if (facVal != null) {
							expc.put(factor,
									new BigDecimal(facVal.doubleValue()));
						} else {
							expc.put(factor, new BigDecimal(0));
						}
					}
					BigDecimal bd = new Expression(exp, expc).eval();

					if (!sift(Double.valueOf(bd.doubleValue()), exclude,
							lowerBound, upperBound)) {
						// With sort 0, groups go straight into jo in set order; otherwise they are
						// collected for sorting.
						if (sort == 0) {
							jo.put(gbKey, bd.doubleValue());
						} else {
							list.add(new KeyValuePair<String, Double>(gbKey,
									Double.valueOf(bd.doubleValue())));
						}
					}
				}
			}
			// Sorting builds a new object from the list alone, so groups given -1 above do not
			// appear in a sorted result.
			if (sort == 1 || sort == 2) {
				jo = sort(sort == 1, list);
			}
		}
		return jo;
	}

	/**
	 * Returns true when the value should be dropped. With bounds 10 and 50, a value of 10 is
	 * dropped when exclude is set but kept otherwise. A null bound never drops anything.
	 */
	private boolean sift(Double value, boolean exclude, Double lowerBound,
			Double upperBound) {
		if (exclude) {
			if (lowerBound != null && value <= lowerBound) {
				return true;
			}
			if (upperBound != null && value >= upperBound) {
				return true;
			}
		} else {
			if (lowerBound != null && value < lowerBound) {
				return true;
			}
			if (upperBound != null && value > upperBound) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Orders entries by value, ascending when asc is true and descending otherwise, and keeps that
	 * order in an OrderedJSONObject.
	 */
	private JSONObject sort(boolean asc,
			List<KeyValuePair<String, Double>> listOfEntries) {
		Comparator<KeyValuePair<String, Double>> valueComparator = new Comparator<KeyValuePair<String, Double>>() {
			@Override
			public int compare(KeyValuePair<String, Double> pair1,
					KeyValuePair<String, Double> pair2) {
				Double double1 = pair1.getValue();
				Double double2 = pair2.getValue();
				if (asc)
					return double1.compareTo(double2);
				else
					return double2.compareTo(double1);
			}
		};
		Collections.sort(listOfEntries, valueComparator);
		OrderedJSONObject ojo = new OrderedJSONObject();
		for (KeyValuePair<String, Double> entry : listOfEntries) {
			ojo.put(entry.getKey(), entry.getValue());
		}
		return ojo;
	}
}
