package psdi.app.bim.loader;

import java.util.ArrayList;
import java.util.List;

import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * Keeps the progress of a load: status, item counts, and the lines logged (also written to the
 * "maximo.bim" log).
 */
public class ProgressLoggerBase<T> implements ProgressLogger<T> {
	private static final MXLogger LOG = MXLoggerFactory.getLogger("maximo.bim");

	private final List<String> lines = new ArrayList<String>();
	private int status;
	private int itemCount;
	private int processed;
	private int loaded;
	private int errors;
	private boolean complete;
	private final String messageBundleName;

	/** @param messageBundleName the message group of the keys logged */
	public ProgressLoggerBase(String messageBundleName) {
		this.messageBundleName = messageBundleName;
	}

	public void start(int status) {
		this.status = status;
	}

	public void setItemCount(int count) {
		itemCount = count;
	}

	public void itemProcessed() {
		processed++;
	}

	public void itemOfIntersetLoaded(T item) {
		loaded++;
	}

	protected void log(String level, String key, String[] params) {
		// For example "ERROR bimimport#parse-line a.txt, 12"; a null params array adds nothing
		// after the key.
		String line = level + " " + messageBundleName + "#" + key + (params == null ? "" : " " + String.join(", ", params));
		lines.add(line);
		// Any level other than ERROR or WARNING goes to the info log.
		if (level.equals("ERROR"))
			LOG.error(line);
		else if (level.equals("WARNING"))
			LOG.warn(line);
		else
			LOG.info(line);
	}

	public void message(String key, String[] params) {
		log("INFO", key, params);
	}

	public void message(String key) {
		log("INFO", key, null);
	}

	public void error(String key) {
		error(key, null);
	}

	public void progressMsg(String key) {
		log("INFO", key, null);
	}

	/** The lines are kept as they are logged. */
	public void flush() {
	}

	public void warning(String key, String[] params) {
		log("WARNING", key, params);
	}

	public void error(String key, String[] params) {
		// Each error is counted, and while writes are on it rewrites and saves the whole log.
		errors++;
		log("ERROR", key, params);
		if (writes)
			writeLog();
	}

	public void exception(Throwable t) {
		exceptionNoSave(t);
		if (writes)
			writeLog();
	}

	/** Logs the exception without writing the log to the record. */
	public void exceptionNoSave(Throwable t) {
		// Counts as an error like the other exception forms.
		errors++;
		log("ERROR", "exception", new String[] { LoaderUtils.messageFromException(t) });
	}

	public void exception(String objectType, String name, Throwable t) {
		errors++;
		log("ERROR", "exception", new String[] { objectType, name, LoaderUtils.messageFromException(t) });
		if (writes)
			writeLog();
	}

	/**
	 * Writes start on; disableWrites keeps errors in memory until enableWrites or loadComplete.
	 */
	private boolean writes = true;

	public void disableWrites() {
		writes = false;
	}

	public void enableWrites() {
		writes = true;
	}

	/** The record the log is written to (the first of the set), or null when the log is kept in memory only. */
	protected psdi.mbo.MboSetRemote getLogSet() throws java.rmi.RemoteException, psdi.util.MXException {
		return null;
	}

	/** The first line of a written log. */
	protected String getStartMsg() {
		return "";
	}

	/** Writes the lines logged so far to the LOGTEXT attribute of the log record and saves it. */
	public void writeLog() {
		try {
			psdi.mbo.MboSetRemote set = getLogSet();
			// With no log set or an empty set, nothing is written and the lines stay in memory.
			psdi.mbo.MboRemote mbo = set == null ? null : set.getMbo(0);
			if (mbo == null)
				return;
			StringBuilder text = new StringBuilder(getStartMsg());
			// A newline goes only between parts, so an empty start message leaves no blank first
			// line.
			for (String line : lines)
				text.append(text.length() == 0 ? "" : "\n").append(line);
			mbo.setValue("LOGTEXT", text.toString(), psdi.mbo.MboConstants.NOACCESSCHECK);
			set.save();
		} catch (Exception e) {
			// Write failures are logged and swallowed, so logging an error never throws into the
			// load.
			LOG.error("cannot write the load log", e);
		}
	}

	/** The text of an exception for a log line. */
	public static String messageFromException(Throwable t) {
		return LoaderUtils.messageFromException(t);
	}

	public String getMessageBundleName() {
		return messageBundleName;
	}

	public int getErrorCount() {
		return errors;
	}

	public void loadComplete() {
		complete = true;
		// For example "load-complete 40/57": processed items over the item count. The log is
		// written even when writes are off.
		log("INFO", "load-complete", new String[] { processed + "/" + itemCount });
		writeLog();
	}

	public void cleanup() {
	}

	public int getStatus() {
		return status;
	}

	public int getItemCount() {
		return itemCount;
	}

	public int getProcessedCount() {
		return processed;
	}

	public int getLoadedCount() {
		return loaded;
	}

	public boolean isComplete() {
		return complete;
	}

	/** The lines logged so far. */
	public List<String> getLines() {
		// Returns the list itself, so callers see later lines and can change it.
		return lines;
	}
}
