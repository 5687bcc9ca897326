/*
 * Picks the parameter handler for a Gantt servlet request from its "request" parameter, through
 * one shared factory instance. The image, capabilities and hitmap types each get a handler that is
 * built on first use and reused after that. Every other value, including a missing parameter, goes
 * to the inherited lookup. Each handler registers the common Gantt parameters first and then adds
 * its own.
 */
package ilog.views.gantt.servlet;

import ilog.views.util.servlet.IlvRequestParameter;
import ilog.views.util.servlet.IlvServletParameterHandler;
import ilog.views.util.servlet.IlvServletParameterHandlerFactory;

import javax.servlet.ServletRequest;

/**
 * This factory returns implementations of
 * <code>IlvServletParameterHandler</code> for the parameters used by the
 * Gantt component servlets.
 *
 * @see IlvServletParameterHandler
 */
public class IlvGanttServletParameterHandlerFactory
        extends IlvServletParameterHandlerFactory {

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final IlvGanttServletParameterHandlerFactory instance =
            new IlvGanttServletParameterHandlerFactory();

    /**
     * Returns the singleton instance of the
     * <code>IlvGanttServletParameterHandlerFactory</code> class.
     * @return The factory.
     */
    public static IlvGanttServletParameterHandlerFactory getInstance() {
        return instance;
    }

    private IlvGanttServletParameterHandlerFactory() {
    }

    private ImageRequestParametersHandler imageHandler;
    private CapabilitiesRequestParametersHandler capabilitiesHandler;
    private HitMapRequestParametersHandler hitMapHandler;

    /**
     * Synchronized so that concurrent requests cannot build two handlers of the same type; the
     * three handler fields are assigned only here.
     */
    public synchronized IlvServletParameterHandler getServletParametersHandler(ServletRequest request) {
        String requestType = request.getParameter("request");
        // Putting the constant first means a null request type does not throw; it falls through to
        // the superclass lookup.
        if ("image".equals(requestType)) {
            if (imageHandler == null)
                imageHandler = new ImageRequestParametersHandler();
            return imageHandler;
        } else if ("capabilities".equals(requestType)) {
            if (capabilitiesHandler == null) {
                capabilitiesHandler = new CapabilitiesRequestParametersHandler();
            }
            return capabilitiesHandler;
        } else if ("hitmap".equals(requestType)) {
            if (hitMapHandler == null)
                hitMapHandler = new HitMapRequestParametersHandler();
            return hitMapHandler;
        } else {
            return super.getServletParametersHandler(request);
        }
    }

    // parameter handlers

    class GanttParameterHandler extends IlvServletParameterHandler {

        /**
         * Registration runs in the constructor, so subclass constructors that call super() find
         * the common parameters in place before adding their own.
         */
        public GanttParameterHandler() {
            registerParameters();
        }

        private void registerParameters() {
            // comp is checked with the LIST comparator against the semicolon-separated values
            // chart, table and sheet.
            addParameter("comp", true, "chart;table;sheet", true,
                         IlvRequestParameter.Comparator.LIST);
            addParameter("request", true);
            addParameter("height", true);
            addParameter("width", true);
            // again is checked with NOT_CONTAINS against the string script.
            addParameter("again", false, "script", true,
                         IlvRequestParameter.Comparator.NOT_CONTAINS);

            // Faces
            addParameter("componentHeight", false);
            // componentWidth, facesComponentId and facesData carry no value constraint; only
            // facesService is matched against a list, which holds just forward.
            addParameter("componentWidth", false);
            addParameter("facesComponentId", false);
            addParameter("facesData", false);
            addParameter("facesService", false, "forward", true,
                         IlvRequestParameter.Comparator.LIST);
        }

    }

    class ImageRequestParametersHandler extends GanttParameterHandler {

        ImageRequestParametersHandler() {
            super();

            // Faces
            addParameter("action", false);
            addParameter("facesDataSourceId", false);
            addParameter("facesProject", false);
            addParameter("facesStyleSheets", false);
            // Image requests match format against a list of four image type names, while
            // capabilities requests compare it with EQUALS against json.
            addParameter("format", true, "JPEG;PNG;GIF;JPG", true,
                         IlvRequestParameter.Comparator.LIST);
            addParameter("hpos", false);
            addParameter("startTime", false);
            addParameter("endTime", false);
            addParameter("vpos", false);
        }

    }

    class CapabilitiesRequestParametersHandler extends GanttParameterHandler {

        CapabilitiesRequestParametersHandler() {
            super();

            // Faces
            addParameter("action", false);
            addParameter("facesDataSourceId", false);
            addParameter("facesProject", false);
            addParameter("facesStyleSheets", false);
            addParameter("format", true, "json", true,
                         IlvRequestParameter.Comparator.EQUALS);
        }

    }

    class HitMapRequestParametersHandler extends GanttParameterHandler {

        HitMapRequestParametersHandler() {
            super();

            // Unlike the image handler, format is registered here with false as its second
            // argument, and image is checked with NOT_CONTAINS against script.
            addParameter("format", false, "JPEG;PNG;GIF;JPG", true,
                         IlvRequestParameter.Comparator.LIST);
            addParameter("image", false, "script", true,
                         IlvRequestParameter.Comparator.NOT_CONTAINS);
            addParameter("imapGenerator", false);
            addParameter("hitInfo", false);
        }

    }

}
