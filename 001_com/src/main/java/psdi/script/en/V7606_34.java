/*
 * Reads every row of ahblthresholdrange, prints to standard output where the ranges overlap or
 * leave a gap, and then inserts extra rows. process() loads the rows into a map keyed by lower
 * bound and into sorted lists of lower and upper bounds. It picks each nonzero lower bound that is
 * not also some row's upper bound. insertIntoDB() then writes one new row for each of these,
 * copying that row's title, color and symbol and giving it a range name that differs from every
 * name already read.
 */
package psdi.script.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import psdi.script.AutoUpgradeTemplate;

public class V7606_34 extends AutoUpgradeTemplate {

	public V7606_34(Connection con, HashMap<String, String> params, PrintStream ps) throws Exception {
		super(con, params, ps);
	}
	@Override
	public void init() throws Exception
	{
		scriptFileName = "V7606_34";
	}

	

	@Override
	protected void process() throws Exception {
		super.process();
		// Keyed by lower bound. When two rows share a lower value, the later row replaces the
		// earlier one here, while lowerList keeps both entries.
		Map<Double, Map<String, Object>> lowerMap = new HashMap<Double, Map<String, Object>>();
		List<String> keyList = new ArrayList<String>();
		List<Double> upperList = new ArrayList<Double>();
		List<Double> lowerList = new ArrayList<Double>();
		String select = "select title, rangename, lower, upper, color, symbol from ahblthresholdrange";
		Statement statement = null;
		try {
			statement = con.createStatement();
			statement.executeQuery(select);
			ResultSet resultSet = statement.getResultSet();
			while (resultSet.next()) {
				String title = resultSet.getString(1);
				String rangename = resultSet.getString(2);
				// getDouble returns 0 for SQL NULL, so a missing bound is read as 0.0.
				Double lower = resultSet.getDouble(3);
				Double upper = resultSet.getDouble(4);
				String color = resultSet.getString(5);
				String symbol = resultSet.getString(6);
				Map<String, Object> detailMap = new HashMap<String, Object>();
				detailMap.put("title", title);
				detailMap.put("rangename", rangename);
				detailMap.put("color", color);
				detailMap.put("symbol", symbol);
				detailMap.put("upper", upper);
				lowerMap.put(lower, detailMap);
				upperList.add(upper);
				lowerList.add(lower);
				keyList.add(rangename);
			}
			if (!upperList.isEmpty() && !lowerList.isEmpty()) {
				Collections.sort(upperList);
				Collections.sort(lowerList);
				Map<String, Object> preLowerDetail = null;
				Double preLower = null;
				Map<Double, Map<String, Object>> insertMap = new HashMap<Double, Map<String, Object>>();
				// preLowerDetail is filled only from the smallest lower bound and is never
				// replaced, so every later range is compared with that first range's upper.
				// Example: rows [0,10], [10,20] and [25,30] print nothing for lower 10, because it
				// equals 10, and print a gap between 10.0 and 25.0 for lower 25.
				for (Double lower : lowerList) {
					if (lowerMap.containsKey(lower)) {
						Map<String, Object> lowerDetail = lowerMap.get(lower);
						if (preLowerDetail == null) {

							preLowerDetail = new HashMap<String, Object>();
							preLowerDetail.putAll(lowerDetail);
							preLower = lower;

						} else {
							Double upper = Double.valueOf(lowerDetail.get("upper").toString());
							Double preUpper = Double.valueOf(preLowerDetail.get("upper").toString());
							if (lower != null && preLower != null && upper != null && preUpper != null
									&& !lower.isNaN() && !preLower.isNaN() && !upper.isNaN() && !preUpper.isNaN()) {
								// A lower bound below preUpper is an overlap, and the message ends
								// at whichever of the two uppers is smaller.
								if (lower < preUpper) {
									if (upper <= preUpper) {
										System.out.println("There is an overlap between " + lower + " and " + upper
												+ " in Scoring Baseline.");
									} else {
										System.out.println("There is an overlap between " + lower + " and " + preUpper
												+ " in Scoring Baseline.");
									}

								} else if (lower > preUpper) {
									System.out.println("There is a gap between " + preUpper + " and " + lower
											+ " in Scoring Baseline.");
								}
							}
						}
					}
					// Selects lower bounds at which no row ends, skipping 0. In the example above
					// only 25 qualifies, since 0 is zero and 10 is an upper bound.
					if (!upperList.contains(lower) && lower.doubleValue() != 0) {
						if (lowerMap != null) {
							Map<String, Object> insert = lowerMap.get(lower);
							insertMap.put(lower, insert);
						}
					}

				}
				if (insertMap.size() > 0) {
					// keyList carries every range name read, so the new rows can be given names
					// that don't clash with them.
					insertIntoDB(insertMap, keyList);
				}

			}
		} finally {

			if (statement != null) {
				statement.close();
			}

		}

	}

	/**
	 * Inserts one row per map entry and commits after each one. The key is written to both the
	 * lower and upper columns, so each new row covers a single point.
	 */
	public void insertIntoDB(Map<Double, Map<String, Object>> insertMap, List<String> rangeName) throws Exception {
		PreparedStatement ins = null;
		try {
			Set<Map.Entry<Double, Map<String, Object>>> entrySet = insertMap.entrySet();
			for (Map.Entry<Double, Map<String, Object>> entry : entrySet) {
				Double lower = entry.getKey();
				Map<String, Object> detail = entry.getValue();
				if (detail != null) {
					// The id comes from ahblthresholdrangeseq. DB2 uses the "nextval for" form and
					// other databases the ".nextval" form. On SQL Server a value is fetched first
					// and placed straight into the SQL text.
					String nextval = util.dbOut != dbDB2 ? "ahblthresholdrangeseq.nextval"
							: "nextval for ahblthresholdrangeseq";
					if (dbIn == dbMSS) {
						nextval = util.getNextSequenceValueForSqlServer("ahblthresholdrangeseq");
					}
					ins = con.prepareStatement(
							"insert into ahblthresholdrange(title, rangename, lower, upper, color, symbol, ahblthresholdrangeid) values (?,?,?,?,?,?,"
									+ nextval + ")");
					// String.valueOf turns a null stored value into the text "null".
					String title = String.valueOf(detail.get("title"));
					String rangename = String.valueOf(detail.get("rangename"));
					String color = String.valueOf(detail.get("color"));
					String symbol = String.valueOf(detail.get("symbol"));
					ins.setString(1, title);
					// Appends _1, _2 and so on until the name differs from every name read. For
					// example, with A and A_1 present, A becomes A_2.
					if (rangeName != null) {
						int count = 1;
						String newRangeName = rangename;
						while (rangeName.contains(newRangeName)) {
							newRangeName = rangename + '_' + String.valueOf(count);
							count++;
						}
						rangename = newRangeName;
					}
					ins.setString(2, rangename);
					ins.setDouble(3, lower);
					ins.setDouble(4, lower);
					ins.setString(5, color);
					ins.setString(6, symbol);
					ins.executeUpdate();
					con.commit();
				}
			}
		} finally {
			try {
				if (ins != null) {
					ins.close();

				}

			} catch (SQLException e1) {
				// A close failure is only printed, so it does not replace an exception thrown from
				// the try block.
				e1.printStackTrace();
			}

		}

	}
}
