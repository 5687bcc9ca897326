package psdi.app.bim.parser.cobie;

/** Ids for a parse that creates nothing (validation): the page name and a running number. */
public class BasicIdFactory implements IdFactory {
	private int next = 1;

	public String getUniqueId(String pageName) {
		// One counter serves all pages, so COMPONENT1 may be followed by SPACE2.
		return pageName + (next++);
	}
}
