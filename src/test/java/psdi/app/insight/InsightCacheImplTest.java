/*
 * Loads an insight and its factors into the shared insight cache and evaluates the insight's
 * formula with factor values. The rows are written with SQL after the server starts, so the cache
 * holds RISK only after reload is called for it. The factor of the unknown insight GONE is never
 * attached to RISK.
 */
package psdi.app.insight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

import com.ibm.tivoli.maximo.expression.Expression;
import com.ibm.tivoli.maximo.expression.ExpressionContext;

import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/** The INSIGHT cache: insights with their factors, whose formula scores factor values. */
public class InsightCacheImplTest {

	@After
	public void stop() {
		FreshServer.stop();
	}

	@Test
	public void insightsComeWithTheirFactorsAndScoreByFormula() throws Exception {
		FreshServer.start();
		DBManager db = MXServer.getMXServer().getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		try (Statement s = con.createStatement()) {
			// The formula uses the factor names cost and count, and RISK has only a lower
			// threshold.
			s.execute("insert into insight (name, objectname, formula, lowerthreshold) values ('RISK', 'ASSET', 'cost / count * 2', 1)");
			s.execute("insert into insightfactor (factorname, insightname, aggrfunction, aggrattribute, filter) values ('cost', 'RISK', 'sum', 'purchaseprice', null)");
			s.execute("insert into insightfactor (factorname, insightname, aggrfunction, aggrattribute, filter) values ('count', 'RISK', 'count', 'assetid', 'status = ''OPERATING''')");
			// A factor whose insight has no row.
			s.execute("insert into insightfactor (factorname, insightname, aggrfunction, aggrattribute) values ('x', 'GONE', 'max', 'assetid')");
		}
		InsightCacheImpl cache = InsightCache.getInstance();
		// Before reload the cache holds no RISK, because the rows were added after the server
		// started.
		assertNull(cache.getInsightByName("RISK"));
		cache.reload("RISK");
		InsightInfo risk = cache.getInsightByName("RISK");
		// Factors are keyed by factorname, and the factor belonging to GONE is absent.
		assertEquals("[cost, count]", risk.getAllInsightFactors().keySet().toString());
		assertEquals("status = 'OPERATING'", risk.getAllInsightFactors().get("count").getFilter());
		assertEquals(Double.valueOf(1), risk.getLowerThreshold());
		// The null upperthreshold column stays null instead of becoming 0.
		assertNull(risk.getUpperThreshold());
		// GONE has no insight row, so RISK is the only insight.
		assertEquals(1, cache.getAllInsights().size());

		ExpressionContext<String, Object> ctx = new ExpressionContext<String, Object>();
		ctx.put("cost", new BigDecimal(300));
		ctx.put("count", new BigDecimal(4));
		// cost / count * 2 gives 300 / 4 * 2 = 150. compareTo ignores BigDecimal scale, whereas
		// equals would not.
		assertEquals(0, new BigDecimal(150).compareTo(new Expression(risk.getFormula(), ctx).eval()));
	}
}
