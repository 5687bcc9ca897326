package ilog.views.gantt.faces.dhtml.taglib;

import ilog.views.faces.taglib.IlvBaseTag;
import ilog.views.gantt.faces.dhtml.IlvFacesDHTMLGanttConstants;

import javax.faces.component.UIComponent;

/**
 * Renders a Gantt chart view component with its sheet as a tree.
 */
public abstract class IlvFacesDHTMLHierarchyChartViewTag
		extends IlvFacesHierarchyChartViewTag
		implements IlvFacesDHTMLGanttConstants {

	/**
	 * Every tag attribute is held as a String so it can carry either a literal or a value-binding
	 * expression; setProperties converts literals to their typed form.
	 */
	private String resizable;
	private String accessible;
	private String updateInterval;
	private String errorMessage;
	private String autoUpdateCapabilities;
	private String columnResizeMessage;
	private String editable;
	private String beforeSessionExpirationHandler;
	private String sheetHScrollable;
	private String sheetVScrollable;
	private String splitterArrowsVisible;
	private String hotkeys;

	/**
	 * Constructor.
	 */
	public IlvFacesDHTMLHierarchyChartViewTag() {
		super();
	}

	/**
	 * Initializes the component with the values set on the tag.
	 * 
	 * @param component The component to initialize.
	 */
	@Override
	protected void setProperties(UIComponent component) {
		super.setProperties(component);

		// When the value is not a binding expression, the literal is stored as an Integer; a null
		// or non-numeric string makes the Integer constructor throw NumberFormatException.
		if (!setVBProperty(component,
		                "updateInterval",
				getUpdateInterval())) {
			component.getAttributes().put("updateInterval",
					new Integer(getUpdateInterval()));
		}
		// Plain string attributes go through setProperty with no conversion to another type.
		setProperty(component, "columnResizeMessage", getColumnResizeMessage());
		setProperty(component, "errorMessage", getErrorMessage());
		// Boolean literals go through Boolean.valueOf, so any text other than "true" (ignoring
		// case), including null, stores FALSE rather than failing.
		if (!setVBProperty(component,
		                "autoUpdateCapabilities",
				getAutoUpdateCapabilities())) {
			component.getAttributes().put("autoUpdateCapabilities",
					Boolean.valueOf(getAutoUpdateCapabilities()));
		}
		if (!setVBProperty(component,
		                "resizable",
				getResizable())) {
			component.getAttributes().put("resizable",
					Boolean.valueOf(getResizable()));
		}
		if (!setVBProperty(component,
		                "accessible",
				getAccessible())) {
			component.getAttributes().put("accessible",
					Boolean.valueOf(getAccessible()));
		}
		setProperty(component, "hotkeys", getHotkeys());
		if (!setVBProperty(component,
		                "editable",
				getEditable())) {
			component.getAttributes().put("editable",
					Boolean.valueOf(getEditable()));
		}
		if (!setVBProperty(component,
		                "sheetHScrollable",
				getSheetHScrollable())) {
			component.getAttributes().put("sheetHScrollable",
					Boolean.valueOf(getSheetHScrollable()));
		}
		if (!setVBProperty(component,
		                "sheetVScrollable",
				getSheetVScrollable())) {
			component.getAttributes().put("sheetVScrollable",
					Boolean.valueOf(getSheetVScrollable()));
		}
		if (!setVBProperty(component,
		                "splitterArrowsVisible",
				getSplitterArrowsVisible())) {
			component.getAttributes().put("splitterArrowsVisible",
					Boolean.valueOf(getSplitterArrowsVisible()));
		}
		// The handler is passed on as text, as the name of a client-side function.
		setProperty(component,
			    "beforeSessionExpirationHandler",
			    getBeforeSessionExpirationHandler());	
	}

	/**
	 * Returns the time interval after which this component will check for
	 * updates of its data.
	 * 
	 * @return The time interval.
	 */
	public String getUpdateInterval() {
		// Holds the raw tag text; it is only parsed to an Integer in setProperties.
		return updateInterval;
	}

	/**
	 * Sets the interval after which this component will check for updates of
	 * its data.
	 * 
	 * @param updateInterval The interval.
	 */
	public void setUpdateInterval(String updateInterval) {
		this.updateInterval = updateInterval;
	}

	/**
	 * Returns the message that is displayed when an error occurs on the
	 * client side.
	 * 
	 * @return The message.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Sets the message that is displayed when an error occurs on the client
	 * side of the application.
	 * 
	 * @param errorMessage The message.
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * Returns the "enable/disable" status of the auto update capability.
	 * 
	 * @return <code>true</code> if the auto updated process has to be
	 *         activated
	 */
	public String getAutoUpdateCapabilities() {
		// Holds the raw tag text; it is converted with Boolean.valueOf in setProperties unless it
		// is a binding expression.
		return autoUpdateCapabilities;
	}

	/**
	 * Enables/disables the auto update capability for the chart.
	 * 
	 * @param autoUpdateCapabilities Set to <code>true</code> to enable the
	 *            auto update capability.
	 */
	public void setAutoUpdateCapabilities(String autoUpdateCapabilities) {
		this.autoUpdateCapabilities = autoUpdateCapabilities;
	}

	/**
	 * Returns the message that is displayed when the client attempts to resize
	 * a column.
	 * 
	 * @return The message.
	 */
	public String getColumnResizeMessage() {
		return columnResizeMessage;
	}

	/**
	 * Sets the message that is displayed when the client attempts to resize a
	 * column.
	 * 
	 * @param columnResizeMessage The message.
	 */
	public void setColumnResizeMessage(String columnResizeMessage) {
		this.columnResizeMessage = columnResizeMessage;
	}

	/**
	 * Returns whether to allow the user to resize the columns.
	 * 
	 * @return <code>true</code>if the user can resize the columns.
	 */
	public String getResizable() {
		// Raw text, either "true"/"false" or a binding expression.
		return resizable;
	}

	/**
	 * Defines whether to allow the user to resize the columns of the tree.
	 * 
	 * @param resizable Set to <code>true</code> to allow column resizing by
	 *            the user.
	 */
	public void setResizable(String resizable) {
		this.resizable = resizable;
	}

	/**
	 * Returns whether to enable accessibility for the gantt view.
	 * 
	 * @return <code>true</code>if the gantt view is accessible.
	 */
	public String getAccessible() {
		return accessible;
	}

	/**
	 * Defines whether to enable accessibility for the gantt view.
	 * 
	 * @param accessible Set to <code>true</code> to allow accessibility for
	 *            the gantt view.
	 */
	public void setAccessible(String accessible) {
		this.accessible = accessible;
	}

	/**
	 * Returns hotkeys behavior.
	 * 
	 * @return The hotkey behavior.
	 */
	public String getHotkeys() {
		return hotkeys;
	}

	/**
	 * Defines the hotkey behavior.
	 * 
	 * @param hotkeys The hotkey behavior.
	 */
	public void setHotkeys(String hotkeys) {
		this.hotkeys = hotkeys;
	}

	/**
	 * Returns whether the user can edit the content of the table.
	 * 
	 * @return <code>true</code> if the user can edit the content of the table.
	 */
	public String getEditable() {
		return editable;
	}

	/**
	 * Defines whether the user can edit the content of the table.
	 * 
	 * @param editable Set to <code>true</code> to allow editing in the
	 *            table.
	 */
	public void setEditable(String editable) {
		this.editable = editable;
	}

	/**
	 * Returns the function to call on the client side before the session
	 * expiration message is displayed.
	 * 
	 * @return The session expiration JavaScript function.
	 */
	public String getBeforeSessionExpirationHandler() {
		return beforeSessionExpirationHandler;
	}

	/**
	 * Sets the function to call on the client side before the session
	 * expiration message is displayed.
	 * 
	 * @param beforeSessionExpirationHandler The session expiration JavaScript
	 *            function.
	 */
	public void setBeforeSessionExpirationHandler(String beforeSessionExpirationHandler) {
		this.beforeSessionExpirationHandler = beforeSessionExpirationHandler;
	}

	/**
	 * Activates or deactivates the ability to scroll by using the horizontal
	 * scroll bar of the sheet pane.
	 * 
	 * @param sheetHScrollable If <code>true</code>, you can use the horizontal
	 *            scroll bar.
	 */
	public void setSheetHScrollable(String sheetHScrollable) {
		this.sheetHScrollable = sheetHScrollable;
	}

	/**
	 * Returns whether the Gantt sheet can be scrolled horizontally.
	 * 
	 * @return <code>true</code> if you can scroll horizontally in the Gantt
	 *         sheet.
	 */
	public String getSheetHScrollable() {
		return sheetHScrollable;
	}

	/**
	 * Activates or deactivates the ability to scroll by using the vertical
	 * scroll bar of the sheet pane.
	 * 
	 * @param sheetVScrollable If <code>true</code>, you can use the vertical
	 *            scroll bar.
	 */
	public void setSheetVScrollable(String sheetVScrollable) {
		this.sheetVScrollable = sheetVScrollable;
	}

	/**
	 * Returns whether the Gantt sheet can be scrolled vertically.
	 * 
	 * @return <code>true</code> if you can scroll vertically in the Gantt
	 *         sheet.
	 */
	public String getSheetVScrollable() {
		return sheetVScrollable;
	}

	/**
	 * Returns whether the splitter pane arrows are visible.
	 * 
	 * @return <code>true</code> if the splitter pane arrows are visible.
	 */
	public String getSplitterArrowsVisible() {
		return splitterArrowsVisible;
	}

	/**
	 * Defines whether the arrows are visible in the splitter pane.
	 * 
	 * @param splitterArrowsVisible Set to <code>true</code> to show the
	 *            arrows.
	 */
	public void setSplitterArrowsVisible(String splitterArrowsVisible) {
		this.splitterArrowsVisible = splitterArrowsVisible;
	}
}
