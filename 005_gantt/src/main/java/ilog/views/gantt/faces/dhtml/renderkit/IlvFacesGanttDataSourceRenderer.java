/*
 * Renderer for a Gantt data source component that writes no JavaScript proxy of its own and
 * instead keeps the component's model in the HTTP session between requests. On encodeEnd, when the
 * "refreshData" attribute is true and the code is not running at design time, the component's
 * current model is stored in the session under its JS reference, scoped by page id. On decode,
 * that stored model is read back and set as the component's value, or the "mustReload" attribute
 * is set when nothing is stored. A decode therefore only restores data that an earlier encodeEnd
 * for the same page has saved.
 */
package ilog.views.gantt.faces.dhtml.renderkit;

import ilog.views.faces.IlvFacesPageIdUtil;
import ilog.views.faces.dhtml.renderkit.IlvDHTMLRenderer;
import ilog.views.faces.dhtml.renderkit.IlvDHTMLUtil;
import ilog.views.faces.dhtml.renderkit.IlvDependencyManager;
import ilog.views.faces.dhtml.renderkit.IlvScriptDescriptor;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.faces.IlvFacesGanttConstants;
import ilog.views.gantt.faces.component.data.IlvFacesGanttDataSource;

import java.beans.Beans;
import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * The DHTML renderer for the Faces DHTML Gantt data source.
 */
public class IlvFacesGanttDataSourceRenderer
        extends IlvDHTMLRenderer
        implements IlvFacesGanttConstants {

    /**
     * Returns the renderer type.
     * 
     * @return The renderer type.
     */
    public static String getRendererType() {
        return IlvFacesGanttDataSourceRenderer.class.getName();
    }

    /**
     * Returns no script descriptor, and emitJSCreation and resolveDependencies below are empty, so
     * this renderer adds no proxy creation code or dependencies.
     */
    public IlvScriptDescriptor getScriptDescriptor() {
        return null;
    }

    protected void resolveDependencies(UIComponent component,
            IlvDependencyManager manager) {
    }

    protected void emitJSCreation(FacesContext context, UIComponent component)
            throws IOException {
    }

    public void decode(FacesContext context, UIComponent component) {
        IlvFacesGanttDataSource dataSource = (IlvFacesGanttDataSource) component;
        // The session key is the component's JS reference, the same key that encodeEnd writes
        // under.
        IlvGanttModel dataFromSession =
                (IlvGanttModel) IlvFacesPageIdUtil
                        .getSessionAttributeWithPageId(IlvDHTMLUtil.getJSRef(component));
        // With no stored model, the component keeps its current value and is only flagged with
        // "mustReload".
        if (dataFromSession == null) {
            component.getAttributes().put("mustReload",
                    Boolean.TRUE);
        } else {
            dataSource.setValue(dataFromSession);
        }
    }

    @Override
    public void encodeEnd(FacesContext context, UIComponent component)
            throws IOException {
        super.encodeEnd(context, component);
        Boolean refreshData =
                (Boolean) component.getAttributes().get("refreshData");
        // At design time neither the script loading nor the session storage happens, so only the
        // base class output is written.
        if (!Beans.isDesignTime()) {
            emitScriptsLoad(context.getResponseWriter());
            if (refreshData) {
                IlvFacesGanttDataSource dataSource = (IlvFacesGanttDataSource) component;
                IlvFacesPageIdUtil.setSessionAttributeWithPageId(IlvDHTMLUtil.getJSRef(component),
                        dataSource.getValue());
            }
        }
    }
}
