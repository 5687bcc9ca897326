package ilog.views.chart.faces.dhtml.component;

import ilog.views.chart.faces.IlvChartConstants;
import ilog.views.faces.IlvFacesUtil;
import ilog.views.faces.component.IlvFacesContextualMenu;

import javax.faces.context.FacesContext;

/**
 * A contextual menu for chart components, with a picking mode.
 * 
 */
public class IlvChartFacesContextualMenu extends IlvFacesContextualMenu
		implements IlvChartConstants {

	/**
	 * Null until set; a "pickingMode" value binding is used when the local value is null.
	 */
	private String pickingMode = null;

	public String getFamily() {
		return IlvChartFacesContextualMenu.class.getName();
	}

	/**
	 * Gets the component type.
	 * 
	 * @return the component type.
	 */
	public static String getComponentType() {
		return IlvChartFacesContextualMenu.class.getName();
	}

	/**
	 * Returns the picking mode property.
	 */
	public String getPickingMode() {
		return (String) IlvFacesUtil.getPropertyValue(this,"pickingMode", pickingMode);
	}

	/**
	 * Sets the picking mode property.
	 */
	public void setPickingMode(String mode) {
		this.pickingMode = mode;
	}

	public Object saveState(FacesContext context) {
		// Slot 0 holds the superclass state, slot 1 the picking mode; restoreState reads the same
		// order.
		Object[] values = new Object[2];
		values[0] = super.saveState(context);
		values[1] = pickingMode;
		return (values);
	}

	public void restoreState(FacesContext context, Object state) {
		Object[] values = (Object[]) state;
		super.restoreState(context, values[0]);
		// Assigned directly rather than through the setter.
		pickingMode = (String) values[1];
	}
	
	 /**
     * this is a Jsf method. 
     * When the method is called you can get the new values of the attributes.
     */
    public void updateModel(FacesContext context)
    {
        super.updateModel(context);
        IlvFacesUtil.updateModelFromValue(context, this, "pickingMode", pickingMode);
    }

}
