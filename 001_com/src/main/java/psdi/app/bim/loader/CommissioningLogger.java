package psdi.app.bim.loader;

/** Progress of a commissioning run (status changes of a facility's records). */
public class CommissioningLogger extends ProgressLoggerBase<Object> {
	public CommissioningLogger(String messageBundleName) {
		super(messageBundleName);
	}

	public void setItemCount(long count) {
		// Counts above Integer.MAX_VALUE wrap in the cast, e.g. 3000000000 turns negative.
		setItemCount((int) count);
	}
}
