/*
 * Captures standard output while JSONSchema.main runs, then checks the printed text for the
 * Product and Product Set schemas and for where their keys appear.
 */
package com.ibm.tivoli.oslc;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** JSONSchema's main prints its sample schemas. */
public class JSONSchemaTest {
	@Test
	public void mainPrintsTheProductAndTheProductSetSchemas() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			JSONSchema.main(new String[0]);
		} finally {
			// System.out is put back in finally, so later tests print to the console even if main
			// throws.
			System.setOut(out);
		}
		String printed = buf.toString("UTF-8");
		assertTrue(printed, printed.contains("\"title\": \"Product\""));
		assertTrue(printed, printed.contains("\"title\": \"Product Set\""));
		assertTrue(printed, printed.contains("\"minItems\": 1"));
		// The key must appear after the Product Set title, spelled as the output prints it; if the
		// title were missing, indexOf would return -1 and any found key would pass, but the
		// earlier assertion already catches that case.
		assertTrue(printed, printed.indexOf("\"dimenstions\"") > printed.indexOf("\"Product Set\""));
	}
}
