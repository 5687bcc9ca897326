/*
 * Tests that a link data loader for assets fills a specification attribute, written as
 * class.attribute, from ASSETSPEC only for assets of that class. Two assets of classes MOTORS and
 * PUMPS each get a RATING spec row. The loader asks for MOTORS.RATING alongside two plain columns
 * and loads under a filter with no conditions. Its value set is then read back by row and
 * attribute index.
 */
package psdi.app.recontask.engine.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

import psdi.app.recontask.engine.ReconInfo;
import psdi.app.recontask.engine.ReconValueSet;
import psdi.app.recontask.engine.TaskFilter;
import psdi.app.recontask.engine.dataset.DataSet;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/** A link load with spec attributes reads them from the main object's spec table (ASSET -> ASSETSPEC). */
public class LinkDataLoaderTest {

	@After
	public void stop() {
		FreshServer.stop();
	}

	@Test
	public void specAttributeValueAndUnitOnlyForRecordsOfItsClass() throws Exception {
		MXServer server = FreshServer.start();
		String asset = "insert into asset (assetid, assetnum, siteid, classstructureid) values (?, ?, 'BEDFORD', ?)";
		// FreshServer.sql binds the trailing arguments to the question marks in order.
		FreshServer.sql(asset, 1L, "M1", "MOTORS");
		FreshServer.sql(asset, 2L, "P1", "PUMPS");
		String spec = "insert into assetspec (assetid, classstructureid, assetattrid, numvalue, measureunitid) values (?, ?, 'RATING', ?, ?)";
		FreshServer.sql(spec, 1L, "MOTORS", new BigDecimal("7.5"), "KW");
		FreshServer.sql(spec, 2L, "PUMPS", new BigDecimal("3"), "HP");

		DataSet assets = new DataSet("ASSET", "assetid", "assetnum", "siteid");
		// The task record is added but never saved; the constructor only needs it alongside the
		// two data sets.
		ReconInfo info = new ReconInfo(server.getMboSet("RECONTASK", server.getSystemUserInfo()).add(), assets, new DataSet("COMPUTER", "computerid", "computerguid"));
		LinkDataLoader loader = new LinkDataLoader(info, assets);
		loader.setAttributes(Arrays.asList("ASSET.ASSETID", "ASSET.ASSETNUM"));
		loader.setSpecAttributes(Arrays.asList("MOTORS.RATING"));
		loader.setTaskFilter(new TaskFilter(assets, Collections.emptyList(), null));
		loader.load();

		ReconValueSet values = loader.getReconValueSet();
		int rating = values.getIndexOfAttribute("MOTORS.RATING");
		assertEquals("M1", values.getValue(0).getValue("assetnum"));
		// The numeric value 7.5 comes back as the string "7.5", with its unit held apart.
		assertEquals("7.5", values.getValue(0).getValue(rating));
		assertEquals("KW", values.getValue(0).getUnit(rating));
		assertEquals("P1", values.getValue(1).getValue("assetnum"));
		// P1 has a RATING row too, but under class PUMPS, so the MOTORS attribute gives null for
		// both value and unit.
		assertNull(values.getValue(1).getValue(rating));
		assertNull(values.getValue(1).getUnit(rating));
	}
}
