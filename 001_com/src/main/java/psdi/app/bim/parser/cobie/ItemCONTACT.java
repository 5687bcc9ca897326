/*
 * Holds one CONTACT row, keyed by its e-mail, which is the item's name. Its text fields start as
 * "" and each of their setters trims the value and turns null into "", so getters and the checks
 * built on them never see null. getDisplayName and isAddressValid are derived from those fields.
 * The no-argument constructor and setCompany, setDepartment and setEmail fill export cells rather
 * than fields.
 */
package psdi.app.bim.parser.cobie;

/** The CONTACT page's item: a person (by e-mail) of a company, with an address. */
public class ItemCONTACT extends ItemBase {
	private String companyName = "";
	private ItemCompany companyReference;
	private String phone = "";
	private String givenName = "";
	private String familyName = "";
	private String street = "";
	private String postalBox = "";
	private String town = "";
	private String stateRegion = "";
	private String postalCode = "";
	private String country = "";

	public ItemCONTACT(String email) {
		super("CONTACT", email);
	}

	public String getEmail() {
		return getName();
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = nz(companyName);
	}

	public ItemCompany getCompanyReference() {
		return companyReference;
	}

	public void setCompanyReference(ItemCompany company) {
		this.companyReference = company;
	}

	public String getDisplayName() {
		// Given and family names are joined and trimmed, so "Ann" with an empty family name gives
		// "Ann", and with both names empty the e-mail is returned.
		String n = (givenName + " " + familyName).trim();
		return n.length() > 0 ? n : getEmail();
	}

	public String getGivenName() {
		return givenName;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setGivenName(String givenName) {
		this.givenName = nz(givenName);
	}

	public void setFamilyName(String familyName) {
		this.familyName = nz(familyName);
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = nz(phone);
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = nz(street);
	}

	public String getPostalBox() {
		return postalBox;
	}

	public void setPostalBox(String postalBox) {
		this.postalBox = nz(postalBox);
	}

	public String getTown() {
		return town;
	}

	public void setTown(String town) {
		this.town = nz(town);
	}

	public String getStateRegion() {
		return stateRegion;
	}

	public void setStateRegion(String stateRegion) {
		this.stateRegion = nz(stateRegion);
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = nz(postalCode);
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = nz(country);
	}

	/** An address needs a street or a postal box, and a town. */
	public boolean isAddressValid() {
		// No null check is needed because the fields start as "" and change only through nz; a
		// postal box "12" with town "Oslo" and no street passes, while a street with an empty town
		// fails.
		return (street.length() > 0 || postalBox.length() > 0) && town.length() > 0;
	}

	private static String nz(String s) {
		return s == null ? "" : s.trim();
	}

	/** An item the export fills (named later). */
	public ItemCONTACT() {
		this("");
	}

	public void setCompany(String value) {
		cell("COMPANY", value);
	}

	public void setDepartment(String value) {
		cell("DEPARTMENT", value);
	}

	/**
	 * Sets only the export cell; getEmail still returns the item's name, which the no-argument
	 * constructor leaves empty.
	 */
	public void setEmail(String value) {
		cell("EMAIL", value);
	}
}
