package psdi.app.bim.loader;

/**
 * Progress and problems of a BIM load: the loaders report each item processed, messages, warnings
 * and errors by message key (group "bimimport"), and read the error count to stop.
 */
public interface ProgressLogger<T> {
	void start(int status);

	void setItemCount(int count);

	/** The number of items to process (an export's count). */
	default void setItemCount(long count) {
		// Counts above Integer.MAX_VALUE are capped, not wrapped: 3000000000 becomes 2147483647.
		setItemCount((int) Math.min(count, Integer.MAX_VALUE));
	}

	void itemProcessed();

	/**
	 * Counts items separately from itemProcessed.
	 */
	void itemOfIntersetLoaded(T item);

	void message(String key, String[] params);

	void message(String key);

	/** A step of the load (no parameters). */
	void progressMsg(String key);

	/** A step of the process with parameters (logged as a message). */
	default void progressMsg(String key, String[] params) {
		message(key, params);
	}

	/** Writes what is logged so far. */
	void flush();

	void warning(String key, String[] params);

	void error(String key, String[] params);

	void error(String key);

	void exception(Throwable t);

	void exception(String objectType, String name, Throwable t);

	int getErrorCount();

	void loadComplete();

	void cleanup();
}
