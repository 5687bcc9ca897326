package psdi.app.bim.parser.cobie;

import java.util.Enumeration;
import java.util.Vector;

/** Base of the SYSTEM and ZONE pages' items: a named group of member items (components, spaces). */
public abstract class ItemSystemBase<MemberType extends ItemBase> extends ItemBase {
	/**
	 * Set from the sheet or built by addComponent/addSpace. It stays null when neither has
	 * happened.
	 */
	private String memberNames;
	/**
	 * A Vector, so members() can hand out an Enumeration over it. Members are kept in the order
	 * added and are not checked for duplicates.
	 */
	private final Vector<MemberType> members = new Vector<MemberType>();

	protected ItemSystemBase(String pageId, String name) {
		super(pageId, name);
	}

	/** The members' names as the sheet gives them (comma-separated). */
	public String getMemberNames() {
		return memberNames;
	}

	public void setMemberNames(String memberNames) {
		this.memberNames = memberNames;
	}

	public void addMember(MemberType member) {
		members.add(member);
	}

	/** The members (a raw enumeration: the loaders read it with the member type of the system they load). */
	@SuppressWarnings("rawtypes")
	public Enumeration members() {
		// Not a copy: the enumeration reads the live member vector.
		return members.elements();
	}

	public int getMemberCount() {
		return members.size();
	}

	public String getExtIdentifier() {
		return getExternalIdentifier();
	}
}
