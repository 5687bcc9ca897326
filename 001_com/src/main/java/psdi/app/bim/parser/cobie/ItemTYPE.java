package psdi.app.bim.parser.cobie;

import java.util.Enumeration;
import java.util.Vector;

/** The TYPE page's item: a product (make and model) that components are of, with its warranty and spare parts. */
public class ItemTYPE extends ItemBase {
	private String manufacturer;
	private ItemCONTACT manufacturerReference;
	private String modelNumber;
	private String modelReference;
	private String replacementCost;
	private String durationUnit;
	private String warrantyDurationParts;
	private String warrantyDurationLabor;
	private String warrantyGuarantorParts;
	private ItemCONTACT warrantyGuarantorPartsRef;
	private String warrantyGuarantorLabor;
	private ItemCONTACT warrantyGuarantorLaborRef;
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

	public Enumeration<ItemSPARE> spares() {
		return spares.elements();
	}
}
