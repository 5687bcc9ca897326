// Stand-in for the integration framework's message data: an XML document exchanged with an external system.
package psdi.iface.mic;

import org.jdom.Document;

public class StructureData {
	private Document data;

	public StructureData(Document data) {
		this.data = data;
	}

	public Document getData() {
		return data;
	}

	public void setData(Document data) {
		this.data = data;
	}

	// the current record of the message (default: the first record element, root/xxxSet/record) and its values
	private org.jdom.Element current;

	public org.jdom.Element getCurrentElement() {
		if (current == null && data != null) {
			org.jdom.Element set = data.getRootElement().getChildren().isEmpty() ? null : (org.jdom.Element) data.getRootElement().getChildren().get(0);
			current = set == null || set.getChildren().isEmpty() ? data.getRootElement() : (org.jdom.Element) set.getChildren().get(0);
		}
		return current;
	}

	public void setCurrentElement(org.jdom.Element element) {
		current = element;
	}

	static org.jdom.Element child(org.jdom.Element parent, String name) {
		for (Object o : parent.getChildren()) {
			if (((org.jdom.Element) o).getName().equalsIgnoreCase(name)) {
				return (org.jdom.Element) o;
			}
		}
		return null;
	}

	static String text(org.jdom.Element parent, String name) {
		org.jdom.Element e = child(parent, name);
		return e == null || e.getTextTrim().isEmpty() ? null : e.getTextTrim();
	}

	public String getAction() {
		return getCurrentElement().getAttributeValue("action");
	}

	public boolean isActionNull() {
		String a = getAction();
		return a == null || a.isEmpty();
	}

	public boolean isInCurrentData(String name) {
		return child(getCurrentElement(), name) != null;
	}

	public boolean isCurrentDataNull(String name) {
		return text(getCurrentElement(), name) == null;
	}

	public String getCurrentData(String name) {
		return text(getCurrentElement(), name);
	}

	public double getCurrentDataAsDouble(String name) {
		String v = getCurrentData(name);
		return v == null ? 0 : Double.parseDouble(v);
	}

	public long getCurrentDataAsLong(String name) {
		String v = getCurrentData(name);
		return v == null ? 0 : (long) Double.parseDouble(v);
	}

	public int getCurrentDataAsInt(String name) {
		return (int) getCurrentDataAsLong(name);
	}

	public boolean getCurrentDataAsBoolean(String name) {
		String v = getCurrentData(name);
		return v != null && (v.equals("1") || v.equalsIgnoreCase("true") || v.equalsIgnoreCase("Y"));
	}

	/** An ISO date and time (2026-12-12T10:00:00, with or without a zone), or null. */
	public java.util.Date getCurrentDataAsDate(String name) {
		String v = getCurrentData(name);
		if (v == null) {
			return null;
		}
		try {
			return java.util.Date.from(java.time.OffsetDateTime.parse(v).toInstant());
		} catch (java.time.format.DateTimeParseException e) {
			return java.sql.Timestamp.valueOf(java.time.LocalDateTime.parse(v));
		}
	}

	public void setCurrentData(String name, String value) {
		org.jdom.Element e = child(getCurrentElement(), name);
		if (e == null) {
			getCurrentElement().addContent(e = new org.jdom.Element(name));
		}
		e.setText(value == null ? "" : value);
	}

	public void setCurrentData(String name, double value) {
		setCurrentData(name, value == Math.rint(value) ? Long.toString((long) value) : Double.toString(value));
	}

	public void setCurrentData(String name, long value) {
		setCurrentData(name, Long.toString(value));
	}

	/** The child records of the current record with that name. */
	public java.util.List getChildrenData(String name) {
		java.util.List<StructureObject> list = new java.util.ArrayList<StructureObject>();
		for (Object o : getCurrentElement().getChildren()) {
			org.jdom.Element e = (org.jdom.Element) o;
			if (e.getName().equalsIgnoreCase(name) && !e.getChildren().isEmpty()) {
				list.add(new StructureObject(e));
			}
		}
		return list;
	}
}
