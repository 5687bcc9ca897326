package psdi.app.bim.parser.cobie;

import java.util.Enumeration;
import java.util.Vector;

/** A company named by CONTACT rows (their Company column), with those contacts; a manufacturer when a TYPE names one of them. */
public class ItemCompany extends ItemBase {
	/**
	 * Contacts come back in the order added, and one added twice appears twice.
	 */
	private final Vector<ItemCONTACT> contacts = new Vector<ItemCONTACT>();
	private boolean manufacture;

	public ItemCompany(String name) {
		super("COMPANY", name);
	}

	public void addContact(ItemCONTACT contact) {
		contacts.add(contact);
	}

	public Enumeration<ItemCONTACT> contacts() {
		return contacts.elements();
	}

	public boolean isManufacture() {
		return manufacture;
	}

	public void setManufacture(boolean manufacture) {
		this.manufacture = manufacture;
	}
}
