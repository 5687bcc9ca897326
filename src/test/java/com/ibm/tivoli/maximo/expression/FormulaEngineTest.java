/*
 * Tests the formula engine through saved assets and through direct evaluation. startWithAsset
 * seeds meters, a variable, a condition and asset A1. formula() stores a TOTALCOST formula and
 * reloads its cache, and savePrice saves a purchase price so the stored total can be read back by
 * SQL. The eval helper runs formulas over plain variables a=6 and b=4 to cover operators,
 * short-circuiting, error reporting and attribute discovery. Each test starts a server, and @After
 * stops it.
 */
package com.ibm.tivoli.maximo.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/** Formula engine: attribute formulas recomputed on save, the meter functions, and the evaluator's rules. */
public class FormulaEngineTest {

	@After
	public void stop() {
		FreshServer.stop();
	}

	/**
	 * All statements run in order on one Statement of the system connection.
	 */
	private static void sql(String... statements) throws Exception {
		DBManager db = MXServer.getMXServer().getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		try (Statement s = con.createStatement()) {
			for (String st : statements) {
				s.execute(st);
			}
		}
	}

	private static double totalCost() throws Exception {
		DBManager db = MXServer.getMXServer().getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery("select totalcost from asset where assetnum = 'A1'")) {
			rs.next();
			return rs.getDouble(1);
		}
	}

	/**
	 * Seeded values the tests depend on: FACTOR is 2, TEMP's last reading is 40, RUNHOURS readings
	 * are 30, 70 and 90, and A1 starts OPERATING with price 10.
	 */
	private static void startWithAsset() throws Exception {
		FreshServer.start();
		sql("insert into meter (meterid, metername, metertype) values (1, 'TEMP', 'GAUGE')",
				"insert into meter (meterid, metername, metertype) values (2, 'RUNHOURS', 'CONTINUOUS')",
				"insert into maxvars (varname, varvalue) values ('FACTOR', '2')",
				"insert into maxcondition (conditionnum, expression) values ('SPARE', 'status = ''SPARE''')",
				"insert into asset (assetid, assetnum, siteid, orgid, status, purchaseprice) values (1, 'A1', 'S1', 'O1', 'OPERATING', 10)",
				"insert into assetmeter (assetmeterid, assetnum, siteid, metername, lastreading) values (1, 'A1', 'S1', 'TEMP', '40')",
				"insert into meterreading (meterreadingid, assetnum, siteid, metername, reading) values (1, 'A1', 'S1', 'RUNHOURS', 30)",
				"insert into meterreading (meterreadingid, assetnum, siteid, metername, reading) values (2, 'A1', 'S1', 'RUNHOURS', 70)",
				"insert into meterreading (meterreadingid, assetnum, siteid, metername, reading) values (3, 'A1', 'S1', 'RUNHOURS', 90)");
	}

	private static void formula(String formula) throws Exception {
		// Single quotes are doubled so the formula fits inside an SQL string literal.
		sql("insert into attrformula (objectname, attributename, formula, async) values ('ASSET', 'TOTALCOST', '" + formula.replace("'", "''") + "', 0)");
		// The cache is reloaded after the insert so the new formula row is read.
		MXServer.getMXServer().getFromMaximoCache("ATTRFORM").reload();
	}

	private static void savePrice(double price) throws Exception {
		MboSetRemote set = MXServer.getMXServer().getMboSet("ASSET", MXServer.getMXServer().getSystemUserInfo());
		set.setWhere("assetnum = 'A1'");
		MboRemote asset = set.moveFirst();
		// The save is what makes TOTALCOST recompute, and the new total is then read by SQL.
		asset.setValue("purchaseprice", price);
		set.save();
	}

	@Test
	public void savingARecordRecomputesItsFormulaAttribute() throws Exception {
		startWithAsset();
		formula("purchaseprice * var$FACTOR + METERVALUE(\"TEMP\") + count$ASSETMETER");
		savePrice(100);
		// 100 times FACTOR 2 gives 200, plus TEMP's 40, plus 1 ASSETMETER row, for 241.
		assertEquals(100 * 2 + 40 + 1, totalCost(), 0.001);
	}

	@Test
	public void conditionalFormulaAppliesWhenTheRecordMeetsItsCondition() throws Exception {
		startWithAsset();
		// Under condition SPARE the total becomes half the price; otherwise the plain formula
		// below applies.
		sql("insert into attrformulacond (objectname, attributename, condition, formula, evalorder) values ('ASSET', 'TOTALCOST', 'SPARE', 'purchaseprice / 2', 1)");
		formula("purchaseprice");
		savePrice(100);
		// The asset is OPERATING, so the plain formula gives 100; after the status change, 300
		// halved gives 150.
		assertEquals(100, totalCost(), 0.001);
		// savePrice opens a new set, so it sees the status changed by this SQL.
		sql("update asset set status = 'SPARE' where assetnum = 'A1'");
		savePrice(300);
		assertEquals(150, totalCost(), 0.001);
	}

	/** An attribute formula reads an object formula of the OBJFORM cache through exp$, its conditional form included. */
	@Test
	public void objectFormulaFromTheCacheRunsInsideAnAttributeFormula() throws Exception {
		startWithAsset();
		sql("insert into objectformula (objectname, formulaname, formula) values ('ASSET', 'DOUBLED', 'purchaseprice * 2')",
				"insert into objectformulacond (objectname, formulaname, condition, formula, evalorder) values ('ASSET', 'DOUBLED', 'SPARE', 'purchaseprice * 3', 1)");
		MXServer.getMXServer().getFromMaximoCache("OBJFORM").reload();
		formula("exp$DOUBLED + 1");
		savePrice(100);
		// 100 times 2 plus 1 gives 201; once the asset is SPARE, 50 times 3 plus 1 gives 151.
		assertEquals(201, totalCost(), 0.001);
		sql("update asset set status = 'SPARE' where assetnum = 'A1'");
		savePrice(50);
		assertEquals(151, totalCost(), 0.001);
	}

	/** exp$rel$FML evaluates the related record's object formula against that related record. */
	@Test
	public void relatedObjectFormulaRunsOnTheRelatedRecord() throws Exception {
		startWithAsset();
		sql("insert into objectformula (objectname, formulaname, formula) values ('ASSETMETER', 'HALF', 'lastreading / 2')");
		MXServer.getMXServer().getFromMaximoCache("OBJFORM").reload();
		MboRemote asset = MXServer.getMXServer().getMboSet("ASSET", MXServer.getMXServer().getSystemUserInfo()).moveFirst();
		// ASSETMETER names the relationship and HALF the formula, evaluated on the related row: 40
		// halved is 20.
		BigDecimal v = new Expression("exp$ASSETMETER$HALF", new ExpressionContext<String, Object>(asset)).eval();
		assertEquals(0, new BigDecimal(20).compareTo(v));
	}

	@Test
	public void meterThresholdCountCountsReadingsAboveOrBelow() throws Exception {
		startWithAsset();
		// Of readings 30, 70 and 90 against 50, flag 1 counts 2 and flag 0 counts 1, so 2 times 10
		// plus 1 is 21.
		formula("METERTHRESHOLDCOUNT(\"RUNHOURS\", 0, 50, 1) * 10 + METERTHRESHOLDCOUNT(\"RUNHOURS\", 0, 50, 0)");
		savePrice(1);
		assertEquals(2 * 10 + 1, totalCost(), 0.001);
	}

	/** The meter functions answer from the asset's meters; the weather functions reach the shipped CURWEATHER / HISTWEATHER
	 * resources of the asset's service address, where the weather licence check (no key installed) leaves them no value. */
	@Test
	public void everyMeterAndWeatherFunctionRunsInAFormula() throws Exception {
		startWithAsset();
		// The measure point columns give the limits expected below: 90 and 80 upper, 10 and 20
		// lower; the two measurements are 15 and 85.
		sql("insert into serviceaddress (serviceaddressid, addresscode, latitudey, longitudex) values (1, 'SA1', 33.5, -84.25)",
				"update asset set saddresscode = 'SA1' where assetnum = 'A1'",
				"insert into measurepoint values (1, 'A1', 'S1', 'TEMP', 90, 80, 10, 20)",
				"insert into measurement values (1, 'A1', 'S1', 'TEMP', 15, current_timestamp)",
				"insert into measurement values (2, 'A1', 'S1', 'TEMP', 85, current_timestamp)");
		MboRemote asset = MXServer.getMXServer().getMboSet("ASSET", MXServer.getMXServer().getSystemUserInfo()).moveFirst();
		// 85 is the larger of the two TEMP measurements, 30 the lowest RUNHOURS reading, and 2 the
		// RUNHOURS readings over 50; the weather functions are expected to give null.
		String[][] cases = { { "METERVALUE(\"TEMP\")", "40" }, { "METERMAXVALUE(\"TEMP\", 3600000)", "85" },
				{ "METERMINVALUE(\"RUNHOURS\", 0)", "30" }, { "METEREXCEEDCOUNT(\"RUNHOURS\", 0, 50)", "2" },
				{ "METERTHRESHOLDCOUNT(\"TEMP\", 0, 50, 0)", "1" }, { "METERUPPERACTION(\"TEMP\")", "90" },
				{ "METERUPPERWARNING(\"TEMP\")", "80" }, { "METERLOWERACTION(\"TEMP\")", "10" },
				{ "METERLOWERWARNING(\"TEMP\")", "20" }, { "WEATHERCURRENTVAL(\"temperature\")", null },
				{ "WEATHERHISTAVG(\"temperature\", 7)", null }, { "WEATHERHISTMAX(\"temperature\", 7)", null },
				{ "WEATHERHISTMIN(\"temperature\", 7)", null }, { "WEATHERHISTTHRESHOLD(\"temperature\", 7, 15, 1)", null } };
		for (String[] c : cases) {
			// A new context per case keeps one case's errors out of the next.
			ExpressionContext<String, Object> ctx = new ExpressionContext<String, Object>(asset);
			BigDecimal v = new Expression(c[0], ctx).eval();
			// A null from a weather function must come without an error entry.
			assertTrue(c[0] + " " + ctx.getErrorDataMap(), ctx.getErrorDataMap().isEmpty());
			if (c[1] == null)
				assertNull(c[0], v);
			else
				assertEquals(c[0], 0, new BigDecimal(c[1]).compareTo(v));
		}
	}

	@Test
	public void meterFunctionErrorIsRecordedAndGivesNull() throws Exception {
		startWithAsset();
		MboSetRemote set = MXServer.getMXServer().getMboSet("ASSET", MXServer.getMXServer().getSystemUserInfo());
		MboRemote asset = set.moveFirst();
		ExpressionContext<String, Object> ctx = new ExpressionContext<String, Object>(asset);
		// The unknown meter yields null for the whole sum instead of throwing, and leaves exactly
		// one error entry.
		assertNull(new Expression("METERVALUE(\"NOSUCH\") + 1", ctx).eval());
		assertEquals(1, ctx.getErrorDataMap().size());
	}

	private static BigDecimal eval(String formula) throws Exception {
		ExpressionContext<String, Object> ctx = new ExpressionContext<String, Object>();
		ctx.put("a", new BigDecimal(6));
		ctx.put("b", new BigDecimal(4));
		return new Expression(formula, ctx).eval();
	}

	@Test
	public void operatorsFollowPrecedenceAndBooleansAreOneAndZero() throws Exception {
		// 6 + 4 × 4 = 22, so multiplication binds tighter than addition.
		assertEquals(0, new BigDecimal(22).compareTo(eval("a + b * 4")));
		// -(10) × 2^2 = -40, so ^ binds tighter than ×; applying × first would give 400.
		assertEquals(0, new BigDecimal(-40).compareTo(eval("-(a + b) * 2 ^ 2")));
		// Both sides of && are true, so || returns 1 without evaluating a / 0.
		assertEquals(BigDecimal.ONE, eval("a > b && !(a = b) || a / 0"));
		// a < b is false, so only MIN(6, 4, 9) = 4 runs and the division by zero is never reached.
		assertEquals(0, new BigDecimal(4).compareTo(eval("IF(a < b, a / 0, MIN(a, b, 9))")));
		// Comparing equal strings yields 1.
		assertEquals(BigDecimal.ONE, eval("\"x\" == \"x\""));
	}

	@Test
	public void badFormulasAreRefused() throws Exception {
		// These cover a dangling operator, division by zero (4 − 4), an unknown variable, a wrong
		// argument count and an unknown operator.
		for (String bad : new String[] { "a +", "a / (b - 4)", "nosuch * 2", "ABS(a, b)", "a # b" }) {
			try {
				eval(bad);
				fail(bad);
			} catch (ExpressionException expected) {
				assertTrue(expected.getMessage(), expected.getMessage().startsWith("formula#"));
			}
		}
	}

	@Test
	public void findsTheAttributesAFormulaReads() throws Exception {
		// Only attribute references are reported; the string "T" and $sysdate$ are not.
		Set<String> names = new Expression("IF(isnull$location, 0, count$ASSETMETER + asset$location$x) + \"T\" + $sysdate$",
				new ExpressionContext<String, Object>()).findAttributesInExpression();
		// Each $ becomes a dot, and names appear in the order they occur in the formula.
		assertEquals("[isnull.location, count.ASSETMETER, asset.location.x]", names.toString());
	}
}
