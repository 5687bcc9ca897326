package psdi.app.bim.parser.cobie;

/** The FACILITY page's item: the building, with the units its values are given in. */
public class ItemFACILITY extends ItemSpaces {
	private String areaUnits;
	private String linearUnits;
	private String volumeUnits;
	private String currencyUnit;

	public ItemFACILITY(String name) {
		super("FACILITY", name);
	}

	public ItemSpaces getParentSpace() {
		// The facility is the top of the space tree, so it has no parent space.
		return null;
	}

	public String getAreaUnits() {
		return areaUnits;
	}

	public void setAreaUnits(String areaUnits) {
		this.areaUnits = areaUnits;
	}

	public String getLinearUnits() {
		return linearUnits;
	}

	public void setLinearUnits(String linearUnits) {
		this.linearUnits = linearUnits;
	}

	public String getVolumeUnits() {
		return volumeUnits;
	}

	public void setVolumeUnits(String volumeUnits) {
		this.volumeUnits = volumeUnits;
	}

	public String getCurrencyUnit() {
		return currencyUnit;
	}

	public void setCurrencyUnit(String currencyUnit) {
		this.currencyUnit = currencyUnit;
	}

	/** A currency code is three letters. */
	public boolean isCurrencyCodeValid() {
		// The value is trimmed first, so " usd " passes while "US$" or "EURO" fail. Null gives
		// false.
		return currencyUnit != null && currencyUnit.trim().matches("[A-Za-z]{3}");
	}

	/** When the model was written (the time stamp an export sets, else the facility's CreatedOn). */
	public String getDateTimeStamp() {
		// A set cell wins even when its value is null.
		return hasCell("DATETIMESTAMP") ? getCell("DATETIMESTAMP") : getCreatedOn();
	}

	/** An item the export fills (named later). */
	public ItemFACILITY() {
		this("");
	}

	public void setAreaMeasurement(String value) {
		cell("AREAMEASUREMENT", value);
	}

	public void setDateTimeStamp(String value) {
		cell("DATETIMESTAMP", value);
	}

	public void setPhase(String value) {
		cell("PHASE", value);
	}

	public void setProjectDescription(String value) {
		cell("PROJECTDESCRIPTION", value);
	}

	public void setProjectName(String value) {
		cell("PROJECTNAME", value);
	}

	public void setSiteDescription(String value) {
		cell("SITEDESCRIPTION", value);
	}

	public void setSiteName(String value) {
		cell("SITENAME", value);
	}
}
