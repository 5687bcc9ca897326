package ilog.views.gantt.faces.dhtml.renderkit;

import ilog.views.faces.dhtml.renderkit.IlvDHTMLDecoder;
import ilog.views.faces.dhtml.renderkit.IlvDHTMLResponseWriter;
import ilog.views.gantt.faces.dhtml.IlvFacesDHTMLGanttConstants;
import ilog.views.gantt.faces.dhtml.component.IlvFacesDHTMLGanttSupportImpl;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * The DHTML renderer for the Faces DHTML Gantt Hierarchy Chart view.
 */
public class IlvFacesDHTMLHierarchyChartViewRenderer
        extends IlvFacesHierarchyChartViewRenderer
        implements IlvFacesDHTMLGanttConstants {

    /**
     * Returns the renderer type.
     * 
     * @return The renderer type.
     */
    public static String getRendererType() {
        return IlvFacesDHTMLHierarchyChartViewRenderer.class.getName();
    }

    /**
     * Emits the proxy properties to set at runtime.
     * 
     * @param context
     *            An instance of the JavaServer Faces context.
     * @param component
     *            The component associated with this renderer.
     * @throws IOException
     *             Thrown when the properties cannot be written.
     */
    @Override
    protected void emitJSSetProperties(FacesContext context,
            UIComponent component) throws IOException {
        // The base renderer first synchronizes the chart data and writes the shared view
        // properties. The DHTML-specific properties are appended after them.
        super.emitJSSetProperties(context, component);
        IlvDHTMLResponseWriter writer =
                new IlvDHTMLResponseWriter(context, component);
        // Every property written here is read back in decode with a matching type, except
        // beforeSessionExpirationHandler, which only goes to the client.
        writer.writeJSPrimitiveProperty("updateInterval",
                IlvFacesDHTMLGanttSupportImpl.UPDATE_INTERVAL_DEFAULT_VALUE);
        writer.writeJSStringProperty("errorMessage");
        writer.writeJSPrimitiveProperty("autoUpdateCapabilities",
                IlvFacesDHTMLGanttSupportImpl.AUTO_UPDATE_CAPABILITIES_DEFAULT_VALUE);
        writer.writeJSStringProperty("columnResizeMessage");
        writer.writeJSPrimitiveProperty("resizable",
                IlvFacesDHTMLGanttSupportImpl.RESIZABLE_DEFAULT_VALUE);
        writer.writeJSPrimitiveProperty("accessible",
                IlvFacesDHTMLGanttSupportImpl.ACCESSIBLE_DEFAULT_VALUE);
        writer.writeJSStringProperty("hotkeys");
        writer.writeJSHandlerProperty("beforeSessionExpirationHandler");
    }

    /**
     * Decodes the data sent back from the browser.
     * 
     * @param context
     *            An instance of the JavaServer Faces context.
     * @param component
     *            The component associated with this renderer.
     */
    @Override
    public void decode(FacesContext context, UIComponent component) {
        // The base decode runs first, so the shared view state is restored before these
        // DHTML-specific properties.
        super.decode(context, component);
        IlvDHTMLDecoder decoder =
                new IlvDHTMLDecoder(getParameterMap(context, component),
                        component);
        // Decoder types must agree with what is written: updateInterval is an integer;
        // autoUpdateCapabilities, resizable and accessible are booleans; the rest are strings.
        decoder.decodeIntegerProperty("updateInterval");
        decoder.decodeStringProperty("errorMessage");
        decoder.decodeBooleanProperty("autoUpdateCapabilities");
        decoder.decodeStringProperty("columnResizeMessage");
        decoder.decodeBooleanProperty("resizable");
        decoder.decodeBooleanProperty("accessible");
        decoder.decodeStringProperty("hotkeys");
    }
}
