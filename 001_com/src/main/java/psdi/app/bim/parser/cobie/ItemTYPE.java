/*
 * Holds one product type row in two ways: manufacturer, model, cost and warranty values as plain
 * fields with getters, and the remaining columns as cells written through cell by setters that
 * have no getters here. The text values keep what the sheet gave, while the matching ItemCONTACT
 * fields hold the contacts they were linked to, and all of them stay null until set. Spare parts
 * are attached with addSpare and read back with spares().
 */
package psdi.app.bim.parser.cobie;

import java.util.Enumeration;
import java.util.Vector;

/** The TYPE page's item: a product (make and model) that components are of, with its warranty and spare parts. */
public class ItemTYPE extends ItemBase {
	private String manufacturer;
	/**
	 * Contact linked to the manufacturer text; it stays null if no contact was linked, and
	 * manufacturer itself is unaffected.
	 */
	private ItemCONTACT manufacturerReference;
	private String modelNumber;
	private String modelReference;
	/**
	 * Kept as text, as read; nothing here parses it as a number.
	 */
	private String replacementCost;
	/**
	 * Separate from the WARRANTYDURATIONUNIT cell that setWarrantyDurationUnit writes;
	 * getDurationUnit returns only this field.
	 */
	private String durationUnit;
	private String warrantyDurationParts;
	private String warrantyDurationLabor;
	private String warrantyGuarantorParts;
	/**
	 * Each guarantor has a text value and a contact reference that are set independently, so
	 * either one can be set without the other.
	 */
	private ItemCONTACT warrantyGuarantorPartsRef;
	private String warrantyGuarantorLabor;
	private ItemCONTACT warrantyGuarantorLaborRef;
	/**
	 * Spares in the order they were added; addSpare does no duplicate check, so adding one spare
	 * twice lists it twice.
	 */
	private final Vector<ItemSPARE> spares = new Vector<ItemSPARE>();

	public ItemTYPE(String name) {
		super("TYPE", name);
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public ItemCONTACT getManufacturerReference() {
		return manufacturerReference;
	}

	public void setManufacturerReference(ItemCONTACT contact) {
		this.manufacturerReference = contact;
	}

	public String getModelNumber() {
		return modelNumber;
	}

	public void setModelNumber(String modelNumber) {
		this.modelNumber = modelNumber;
	}

	public String getModelReference() {
		return modelReference;
	}

	public void setModelReference(String modelReference) {
		this.modelReference = modelReference;
	}

	public String getReplacementCost() {
		return replacementCost;
	}

	public void setReplacementCost(String replacementCost) {
		this.replacementCost = replacementCost;
	}

	public String getDurationUnit() {
		return durationUnit;
	}

	public void setDurationUnit(String durationUnit) {
		this.durationUnit = durationUnit;
	}

	public String getWarrantyDurationParts() {
		return warrantyDurationParts;
	}

	public void setWarrantyDurationParts(String duration) {
		this.warrantyDurationParts = duration;
	}

	public String getWarrantyDurationLabor() {
		return warrantyDurationLabor;
	}

	public void setWarrantyDurationLabor(String duration) {
		this.warrantyDurationLabor = duration;
	}

	public String getWarrantyGuarantorParts() {
		return warrantyGuarantorParts;
	}

	public void setWarrantyGuarantorParts(String email) {
		this.warrantyGuarantorParts = email;
	}

	public ItemCONTACT getWarrantyGuarantorPartsRef() {
		return warrantyGuarantorPartsRef;
	}

	public void setWarrantyGuarantorPartsRef(ItemCONTACT contact) {
		this.warrantyGuarantorPartsRef = contact;
	}

	public String getWarrantyGuarantorLabor() {
		return warrantyGuarantorLabor;
	}

	public void setWarrantyGuarantorLabor(String email) {
		this.warrantyGuarantorLabor = email;
	}

	public ItemCONTACT getWarrantyGuarantorLaborRef() {
		return warrantyGuarantorLaborRef;
	}

	public void setWarrantyGuarantorLaborRef(ItemCONTACT contact) {
		this.warrantyGuarantorLaborRef = contact;
	}

	public void addSpare(ItemSPARE spare) {
		spares.add(spare);
	}

	/**
	 * The enumeration comes from Vector.elements over the stored vector itself, not over a copy.
	 */
	public Enumeration<ItemSPARE> spares() {
		return spares.elements();
	}

	/** An item the export fills (named later). */
	public ItemTYPE() {
		// Passes an empty name to the named constructor, so the page id is TYPE here too.
		this("");
	}

	/**
	 * From here on, setters write cells keyed by the upper-case column name; this class has no
	 * matching getters, so these values are read back through the inherited getCell.
	 */
	public void setAccessibilityPerformance(String value) {
		cell("ACCESSIBILITYPERFORMANCE", value);
	}

	public void setAssetType(String value) {
		cell("ASSETTYPE", value);
	}

	public void setCodePerformance(String value) {
		cell("CODEPERFORMANCE", value);
	}

	public void setColor(String value) {
		cell("COLOR", value);
	}

	public void setConstituents(String value) {
		cell("CONSTITUENTS", value);
	}

	public void setExpectedLife(String value) {
		cell("EXPECTEDLIFE", value);
	}

	public void setFeatures(String value) {
		cell("FEATURES", value);
	}

	public void setFinish(String value) {
		cell("FINISH", value);
	}

	public void setGrade(String value) {
		cell("GRADE", value);
	}

	public void setMaterial(String value) {
		cell("MATERIAL", value);
	}

	public void setNominalHeight(String value) {
		cell("NOMINALHEIGHT", value);
	}

	public void setNominalLength(String value) {
		cell("NOMINALLENGTH", value);
	}

	public void setNominalWidth(String value) {
		cell("NOMINALWIDTH", value);
	}

	public void setShape(String value) {
		cell("SHAPE", value);
	}

	public void setSize(String value) {
		cell("SIZE", value);
	}

	public void setSustainabilityPerformance(String value) {
		cell("SUSTAINABILITYPERFORMANCE", value);
	}

	public void setWarrantyDescription(String value) {
		cell("WARRANTYDESCRIPTION", value);
	}

	public void setWarrantyDurationUnit(String value) {
		cell("WARRANTYDURATIONUNIT", value);
	}
}
