/*
 * Exercises the faces Gantt integration: saving and restoring the schedule chart view's state, the
 * hierarchy renderer's markup and decoding, the select and popup server actions, the faces servlet
 * answering a request when no faces context is current, and the property accessor. setUp mocks a
 * FacesContext whose external context serves this test's session and request-parameter maps, whose
 * response writer is a TextWriter and whose application is a mock. It makes that context current
 * and builds a model with a 10-hour project P holding a 4-hour activity D. tearDown clears the
 * current context so that no test leaks it into another.
 */
package ilog.views.gantt.faces.dhtml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttChart;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.faces.dhtml.component.IlvFacesDHTMLScheduleChartView;
import ilog.views.gantt.faces.dhtml.renderkit.IlvFacesDHTMLHierarchyChartViewRenderer;
import ilog.views.gantt.faces.dhtml.servlet.IlvFacesGanttPopupMenuAction;
import ilog.views.gantt.faces.dhtml.servlet.IlvFacesGanttSelectAction;
import ilog.views.gantt.model.IlvDefaultGanttModel;
import ilog.views.gantt.model.general.IlvGeneralActivity;
import ilog.views.gantt.model.general.IlvGeneralResource;
import ilog.views.gantt.servlet.ServerActionEvent;
import ilog.views.util.servlet.model.IlvMenu;
import ilog.views.util.servlet.model.IlvMenuItem;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.faces.application.Application;
import javax.faces.component.UIComponent;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.el.MethodBinding;
import javax.faces.el.ValueBinding;
import javax.faces.event.ValueChangeEvent;
import javax.servlet.http.HttpServletRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each test receives a fresh context, writer and model from setUp, and tearDown runs after each
 * test even when an assertion fails.
 */
public class IlvFacesGanttTest {
    /** Installs a faces context as the current one (the setter is protected). */
    abstract static class Current extends FacesContext {
        /**
         * setCurrentInstance is protected, so this subclass exists only to call it and is never
         * instantiated.
         */
        static void set(FacesContext context) { setCurrentInstance(context); }
    }

    /** A response writer that writes text and tags into a string. */
    static class TextWriter extends ResponseWriter {
        final StringWriter out = new StringWriter();

        public String getContentType() { return "text/html"; }
        public String getCharacterEncoding() { return "UTF-8"; }
        public void flush() { }
        public void startDocument() { }
        public void endDocument() { }
        public void startElement(String name, UIComponent c) { out.write("<" + name + ">"); }
        public void endElement(String name) { out.write("</" + name + ">"); }
        public void writeAttribute(String name, Object value, String property) { out.write(" " + name + "=" + value); }
        public void writeURIAttribute(String name, Object value, String property) { writeAttribute(name, value, property); }
        public void writeComment(Object comment) { }
        public void writeText(Object text, String property) { out.write(String.valueOf(text)); }
        public void writeText(char[] text, int off, int len) { out.write(text, off, len); }
        /**
         * Returns itself, so writing through a clone still ends up in out.
         */
        public ResponseWriter cloneWithWriter(Writer writer) { return this; }
        public void write(char[] cbuf, int off, int len) { out.write(cbuf, off, len); }
        public void close() { }
    }

    private FacesContext context;
    private TextWriter writer;
    /**
     * The mocked external context's session map, which the tests fill directly.
     */
    private final Map<String, Object> session = new HashMap<String, Object>();
    /**
     * The mocked request parameter map, which decode reads.
     */
    private final Map<String, String> params = new HashMap<String, String>();
    private Application application;
    private IlvDefaultGanttModel model;
    private IlvActivity design;

    @Before public void setUp() {
        // Headless mode lets AWT image code run without a display.
        System.setProperty("java.awt.headless", "true");
        context = mock(FacesContext.class);
        ExternalContext external = mock(ExternalContext.class);
        application = mock(Application.class);
        writer = new TextWriter();
        when(context.getExternalContext()).thenReturn(external);
        when(context.getResponseWriter()).thenReturn(writer);
        when(context.getApplication()).thenReturn(application);
        when(external.getSessionMap()).thenReturn(session);
        when(external.getRequestParameterMap()).thenReturn(params);
        Current.set(context);

        model = new IlvDefaultGanttModel();
        // 3600000L milliseconds is one hour, so the project runs from time 0 to 10 hours and the
        // design activity from 0 to 4 hours.
        IlvActivity project = new IlvGeneralActivity("P", "Project", new Date(0), new Date(3600000L * 10));
        model.setRootActivity(project);
        design = new IlvGeneralActivity("D", "Design", new Date(0), new Date(3600000L * 4));
        model.addActivity(design, project);
        model.setRootResource(new IlvGeneralResource("R", "Crew"));
    }

    @After public void tearDown() {
        Current.set(null);
    }

    @Test public void componentKeepsAndRestoresItsState() {
        IlvFacesDHTMLScheduleChartView view = new IlvFacesDHTMLScheduleChartView();
        view.setId("gantt1");
        view.setHotkeys("ctrl");
        view.setResizable(true);
        view.setUpdateInterval(5);
        view.setWidth(640);
        view.setEditable(false);
        view.setServlet("/gantt");
        // Unlike the chart tests, this one passes the mocked context to saveState and
        // restoreState.
        Object state = view.saveState(context);

        IlvFacesDHTMLScheduleChartView copy = new IlvFacesDHTMLScheduleChartView();
        copy.restoreState(context, state);
        assertEquals("ctrl", copy.getHotkeys());
        assertTrue(copy.isResizable());
        assertEquals(5, copy.getUpdateInterval());
        assertEquals(640, copy.getWidth());
        assertFalse(copy.isEditable());
        assertEquals("/gantt", copy.getServlet());
    }

    @Test public void rendererWritesTheMarkupAndDecodesThePostedValues() throws IOException {
        IlvFacesDHTMLScheduleChartView view = new IlvFacesDHTMLScheduleChartView();
        view.setId("gantt1");
        view.setHotkeys("ctrl");
        view.setResizable(true);
        view.setData(model);
        IlvFacesDHTMLHierarchyChartViewRenderer renderer = new IlvFacesDHTMLHierarchyChartViewRenderer();

        // encodeBegin writes the client proxy script through the mocked context's writer and also
        // gives the view's chart the model set on the view.
        renderer.encodeBegin(context, view);
        String markup = writer.out.toString();
        assertTrue(markup, markup.contains("var gantt1 = new IlvHierarchyChartViewProxy("));
        assertTrue(markup, markup.contains("gantt1.setProperty('hotkeys', 'ctrl');"));
        assertTrue(markup, markup.contains("gantt1.setProperty('resizable', true);"));
        assertSame(model, view.getChart().getGanttModel());

        // Posted names are the component id, an underscore and the property name; a "false" string
        // turns resizable off.
        params.put("gantt1_hotkeys", "alt");
        params.put("gantt1_resizable", "false");
        // decode reads the posted values and replaces the values set above.
        renderer.decode(context, view);
        assertEquals("alt", view.getHotkeys());
        assertFalse(view.isResizable());
    }

    @Test public void selectAndPopupActionsReachTheModel() throws Exception {
        IlvHierarchyChart chart = new IlvGanttChart(model);
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getParameter("facesComponentId")).thenReturn("gantt1");
        List<Object> selected = new ArrayList<Object>();
        MethodBinding listener = mock(MethodBinding.class);
        // The listener records the new value of the ValueChangeEvent that is the first element of
        // the argument array passed to invoke.
        when(listener.invoke(any(), any())).thenAnswer(call -> {
            selected.add(((ValueChangeEvent) ((Object[]) call.getArgument(1))[0]).getNewValue());
            return null;
        });
        // Every method expression the action asks for resolves to this recording listener.
        when(application.createMethodBinding(anyString(), any())).thenReturn(listener);

        new IlvFacesGanttSelectAction().actionPerformed(new ServerActionEvent(request, chart,
            IlvFacesGanttSelectAction.ACTION_NAME, new String[] { "1", "#{bean.selected}", "none", "#{bean.listeners}" }));
        // The test expects the listener to be called exactly once, with the design activity as the
        // new value.
        assertEquals(1, selected.size());
        assertSame(design, selected.get(0));

        IlvMenu menu = new IlvMenu("root");
        IlvMenuItem item = new IlvMenuItem("Delete");
        List<Object> targets = new ArrayList<Object>();
        item.addActionListener(e -> targets.add(e.getObject()));
        menu.addItem(item);
        // The popup action looks up the root menu in the session under this key.
        session.put("ilog.views.util.servlet.RootMenu", menu);
        ValueBinding finder = mock(ValueBinding.class);
        when(finder.getValue(context)).thenReturn(new ilog.views.gantt.faces.dhtml.interactor.IlvGanttObjectSelectedFinder());
        // The action is expected to resolve "#{bean.finder}" through the application into the
        // finder that locates the selected Gantt object.
        when(application.createValueBinding("#{bean.finder}")).thenReturn(finder);
        new IlvFacesGanttPopupMenuAction().actionPerformed(new ServerActionEvent(request, chart,
            IlvFacesGanttPopupMenuAction.ACTION_NAME, new String[] { "x", "0", "1", "#{bean.finder}", "0" }));
        assertEquals(1, targets.size());
        // The Delete item's listener must receive the design activity as the event's object.
        assertSame(design, targets.get(0));
    }

    /** A page's bean: the select action calls its method with the selection. */
    public static class Bean {
        public final List<Object> selected = new ArrayList<Object>();
        public void selected(ValueChangeEvent e) { selected.add(e.getNewValue()); }
        public javax.faces.event.ValueChangeListener[] getListeners() { return new javax.faces.event.ValueChangeListener[0]; }
    }

    /** Outside a page the servlet makes the request's faces context: it finds the chart the page keeps in the session,
     * and the select action reaches the session's bean through its bindings. */
    @Test public void servletFindsTheSessionsChartAndRunsTheSelectAction() throws Exception {
        // With no current context the servlet has to build its own context for the request.
        Current.set(null);
        Map<String, Object> attributes = new HashMap<String, Object>();
        javax.servlet.http.HttpSession httpSession = mock(javax.servlet.http.HttpSession.class);
        // The HTTP session reads from the same map as the mocked external context, so the bean and
        // chart placed in it below are visible to the servlet.
        when(httpSession.getAttribute(anyString())).thenAnswer(call -> session.get(call.getArgument(0)));
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getSession()).thenReturn(httpSession);
        Map<String, String> query = new HashMap<String, String>();
        query.put("request", "image");
        query.put("comp", "chart");
        query.put("width", "200");
        query.put("height", "100");
        query.put("format", "PNG");
        query.put("facesComponentId", "gantt1");
        // The action parameter carries the same arguments that the direct select-action test
        // passes, wrapped in a facesServletAction call.
        query.put("action", "facesServletAction(1,#{bean.selected},none,#{bean.listeners})");
        when(request.getParameter(anyString())).thenAnswer(call -> query.get(call.getArgument(0)));
        when(request.getParameterNames()).thenAnswer(call -> java.util.Collections.enumeration(query.keySet()));
        when(request.getAttribute(anyString())).thenAnswer(call -> attributes.get(call.getArgument(0)));
        // Attributes set during the request are stored so that they can be read back during the
        // same request.
        org.mockito.Mockito.doAnswer(call -> attributes.put(call.getArgument(0), call.getArgument(1)))
            .when(request).setAttribute(anyString(), any());
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        javax.servlet.http.HttpServletResponse response = mock(javax.servlet.http.HttpServletResponse.class);
        when(response.getOutputStream()).thenReturn(new javax.servlet.ServletOutputStream() {
            public void write(int b) { body.write(b); }
            public boolean isReady() { return true; }
            public void setWriteListener(javax.servlet.WriteListener l) { }
        });
        Bean bean = new Bean();
        session.put("bean", bean);
        // The servlet finds the chart under "ILOGGanttChart" followed by the facesComponentId
        // "gantt1".
        session.put("ILOGGanttChartgantt1", new IlvGanttChart(model));

        new ilog.views.gantt.faces.dhtml.servlet.IlvFacesGanttServletSupport(mock(javax.servlet.ServletContext.class))
            .handleRequest(request, response);
        // A width of 200 shows that the image request was answered at the asked size.
        assertEquals(200, javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(body.toByteArray())).getWidth());
        assertEquals(1, bean.selected.size());
        assertSame(design, bean.selected.get(0));
        // The context that the servlet built must no longer be current after handling returns.
        assertEquals(null, FacesContext.getCurrentInstance());
    }

    /** A name that is not a property of the activity is reported, and the other properties are still set. */
    @Test public void anUnknownPropertyIsReportedAndTheOthersAreSet() {
        // A one-hour activity whose name the accessor is expected to change.
        IlvActivity task = new ilog.views.gantt.model.IlvSimpleActivity("T", "Task", new Date(0), new Date(3600000L));
        // A TreeMap iterates keys in sorted order, so "color" is handled before "name", and the
        // test shows that a failure on the first key does not stop the second.
        Map<String, String> properties = new java.util.TreeMap<String, String>();
        properties.put("color", "red");
        properties.put("name", "Review");
        Map<?, ?> errors = new ilog.views.gantt.faces.dhtml.component.IlvFacesGanttPropertyAccessor()
            .setProperties(null, task, properties);
        // Errors are keyed by property name, and only the unknown "color" appears among them.
        assertEquals(java.util.Collections.singleton("color"), errors.keySet());
        assertEquals("Review", task.getName());
    }
}
