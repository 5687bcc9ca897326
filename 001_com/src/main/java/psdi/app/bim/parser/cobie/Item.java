package psdi.app.bim.parser.cobie;

/** An item read from a COBie page (sheet): its page and name. */
public interface Item {
	String getPageId();

	/**
	 * For a CONTACT item the name is its e-mail.
	 */
	String getName();

	String getUniqueId();

	String getDescription();

	/** True when the item matched a record already in the database. */
	boolean isMatch();
}
