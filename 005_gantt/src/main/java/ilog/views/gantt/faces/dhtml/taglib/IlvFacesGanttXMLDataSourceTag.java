package ilog.views.gantt.faces.dhtml.taglib;

import ilog.views.faces.IlvFacesPageIdUtil;
import ilog.views.faces.dhtml.renderkit.IlvDHTMLUtil;
import ilog.views.faces.taglib.IlvBaseTag;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.faces.component.data.IlvFacesGanttXMLDataSource;
import ilog.views.gantt.faces.dhtml.IlvFacesDHTMLGanttConstants;
import ilog.views.gantt.faces.dhtml.renderkit.IlvFacesGanttXMLDataSourceRenderer;

import javax.faces.component.UIComponent;

/**
 * Defines a Gantt data source whose model can be loaded from an XML file.
 */
public class IlvFacesGanttXMLDataSourceTag extends IlvFacesGanttDataSourceTag
		implements IlvFacesDHTMLGanttConstants {

	private String filename;

	/**
	 * Defines the type of this component.
	 * 
	 * @return A String specifying the type.
	 */
	@Override
	public String getComponentType() {
		return IlvFacesGanttXMLDataSource.getComponentType();
	}

	/**
	 * Returns the type of the renderer associated with this data source.
	 * 
	 * @return The type of the renderer.
	 */
	@Override
	public String getRendererType() {
		return IlvFacesGanttXMLDataSourceRenderer.getRendererType();
	}

	/**
	 * Sets the properties of the component.
	 * 
	 * @param component The component to initialize.
	 */
	@Override
	protected void setProperties(UIComponent component) {
		super.setProperties(component);

		// A model already stored in the session for this page is not reloaded.
		IlvGanttModel model = (IlvGanttModel) IlvFacesPageIdUtil.getSessionAttributeWithPageId(IlvDHTMLUtil.getJSRef(component));
		// With a model already in the session, refreshData is set to FALSE so the stored model is
		// reused rather than reloaded from the file.
		if (model != null) {
			component.getAttributes().put("refreshData", Boolean.FALSE);
		}

		// The file name is set whether or not the model was found in the session.
		setProperty(component, "filename", getFilename());

	}

	/**
	 * Returns the name of the XML file containing the chart description.
	 * 
	 * @return The name of the XML file.
	 */
	public String getFilename() {
		return this.filename;
	}

	/**
	 * Sets the name of the XML file containing the chart description.
	 * 
	 * @param filename The name of the XML file.
	 */
	public void setFilename(String filename) {
		this.filename = filename;
	}
}
