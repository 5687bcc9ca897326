package ilog.views.chart.faces.component.data;

import ilog.views.chart.data.IlvDataSource;
import ilog.views.faces.IlvFacesUtil;
import ilog.views.faces.component.IlvFacesComponentBase;

/**
 * Component for an ILOG Charts data source.
 * 
 */
public class IlvFacesDataSource extends IlvFacesComponentBase {
	/**
	 * The data source is held only in this field; it is not written by saveState or restoreState,
	 * so it survives only while this instance lives.
	 */
	private IlvDataSource value;
	/**
	 * Plain field with no value binding lookup, unlike getValue; default false.
	 */
	private boolean refreshData;

	public String getFamily() {
		return (IlvFacesDataSource.class.getName());
	}

	public static String getComponentType() {
		return (IlvFacesDataSource.class.getName());
	}

	/**
	 * Returns the model of type {@link IlvDataSource}
	 * 
	 * @return the data source
	 */
	public IlvDataSource getValue() {
		// A value binding named "value", when present, wins over the local field.
		return (IlvDataSource) IlvFacesUtil.getPropertyValue(this,"value", value);
	}

	/**
	 * Sets the model
	 * 
	 * @param value
	 *            the data source
	 */
	public void setValue(IlvDataSource value) {
		this.value = value;
	}

	/**
	 * Indicates whether the data source should be refreshed at each access.
	 * Default is false.
	 * 
	 * @return true if data should be refreshed
	 */
	public boolean isRefreshData() {
		return refreshData;
	}

	/**
	 * Sets whether the data source should be refreshed at each access.
	 * 
	 * @param refreshData
	 *            true to refresh data
	 */
	public void setRefreshData(boolean refreshData) {
		this.refreshData = refreshData;
	}
}
