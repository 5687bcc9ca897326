package ilog.views.chart.faces.component.data;

import ilog.views.chart.faces.IlvChartConstants;
import ilog.views.faces.IlvFacesUtil;
import ilog.views.faces.component.IlvFacesComponentBase;

import javax.faces.context.FacesContext;

/**
 * Component for an ILOG Charts JDBC binding.
 * 
 */
public class IlvFacesJDBCMapping extends IlvFacesComponentBase
		implements IlvChartConstants {

	private String xColumn;
	private String yColumn;
	private String labelColumn;

	public String getFamily() {
		return (IlvFacesJDBCMapping.class.getName());
	}

	public static String getComponentType() {
		return (IlvFacesJDBCMapping.class.getName());
	}

	/**
	 * Gets the name of the JDBC table column containing the X data.
	 * 
	 * @return the name of the x column
	 */
	public String getXColumn() {
		return (String) IlvFacesUtil.getPropertyValue(this, "xColumn", xColumn);
	}

	/**
	 * Sets the name of the JDBC table column containing the X data.
	 * 
	 * @param x
	 *            the name of the x column
	 */
	public void setXColumn(String x) {
		this.xColumn = x;
	}

	/**
	 * Sets the name of the JDBC table column containing the X data.
	 * 
	 * @param x
	 *            the name of the x column
	 */
	public void setxColumn(String x) {
		this.xColumn = x;
	}

	/**
	 * Gets the name of the JDBC table column containing the Y data.
	 * 
	 * @return the name of the y column
	 */
	public String getYColumn() {
		return (String) IlvFacesUtil.getPropertyValue(this,"yColumn", yColumn);
	}

	/**
	 * Sets the name of the JDBC table column containing the Y data.
	 * 
	 * @param y
	 *            the name of the y column
	 */
	public void setYColumn(String y) {
		this.yColumn = y;
	}

	/**
	 * Sets the name of the JDBC table column containing the Y data.
	 * 
	 * @param y
	 *            the name of the y column
	 */
	public void setyColumn(String y) {
		this.yColumn = y;
	}

	/**
	 * Gets the name of the JDBC table column containing the item labels.
	 * 
	 * @return the name of the label column
	 */
	public String getLabelColumn() {
		return (String) IlvFacesUtil.getPropertyValue(this, "labelColumn", labelColumn);
	}

	/**
	 * Sets the name of the JDBC table column containing the item labels.
	 * 
	 * @param label
	 *            the name of the label column
	 */
	public void setLabelColumn(String label) {
		this.labelColumn = label;
	}

	/**
	 * Runs the base update first, then the three column names.
	 */
	public void updateModel(FacesContext context) {
		super.updateModel(context);
		
		// Pushes each local column name back through its value binding, if one is set.
		IlvFacesUtil.updateModelFromValue(context, this, "xColumn", xColumn);
		IlvFacesUtil.updateModelFromValue(context, this, "yColumn", yColumn);
		IlvFacesUtil.updateModelFromValue(context, this, "labelColumn", labelColumn);
	}
	
	public Object saveState(FacesContext context) {
		// Slot order here must match restoreState: 0 super state, 1 x column, 2 y column, 3 label
		// column.
		Object[] values = new Object[4];
		values[0] = super.saveState(context);
		values[1] = xColumn;
		values[2] = yColumn;
		values[3] = labelColumn;
		return (values);
	}
	
	public void restoreState(FacesContext context, Object state) {
		// Expects the four-slot array written by saveState; a shorter array throws.
		Object[] values = (Object[]) state;
		super.restoreState(context, values[0]);
		setXColumn((String)values[1]);
		setYColumn((String)values[2]);
		setLabelColumn((String)values[3]);
	}

}
