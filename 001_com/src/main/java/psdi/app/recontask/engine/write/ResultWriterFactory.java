package psdi.app.recontask.engine.write;

/** The writer of reconciliation results (table RECONRESULT). */
public class ResultWriterFactory {
	public static ResultWriter getReconResultWriter() {
		// Returns a new writer on every call, since a writer holds one row's values.
		return new ResultWriter();
	}
}
