package psdi.dbmanage;

import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Test;

import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorageDefinition;

/** A select run on its own thread: its error is there to ask for once the query has run. */
public class SelectThreadTest {
	@Test
	public void errorOfAQueryStillRunningIsReported() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:selectthread")) {
			SelectThread select = new SelectThread(con, "select cast('n' || sum(x) as int) from system_range(1, 10000000)",
				new AttributeStorageDefinition(new String[] { "N" }));
			Thread.sleep(200);
			assertTrue(select.hasError());
		}
	}
}
