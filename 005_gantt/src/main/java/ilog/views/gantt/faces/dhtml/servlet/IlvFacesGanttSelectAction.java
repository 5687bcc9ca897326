/*
 * Turns a "facesServletAction" request into a JSF value change event for the object selected in a
 * Gantt or Schedule chart. From the action parameters, actionPerformed resolves an optional
 * ValueChangeListener array (parameter 3) and an optional method binding (parameter 1), each only
 * when it matches SIMPLE_REFERENCE. When either exists, a finder from parameter 2, or a default
 * finder, maps the row in parameter 0 to an object. A view chosen by chart type is attached to an
 * IlvFacesNodeSelectInteractor, which becomes the event source passed to
 * IlvFacesUtil.processValueChange. As in the other faces actions here, the request's class loader
 * is installed for the call and a FacesContext created by the call is released afterwards.
 */
package ilog.views.gantt.faces.dhtml.servlet;

import ilog.views.faces.IlvFacesUtil;
import ilog.views.faces.dhtml.interactor.IlvObjectSelectInteractor;
import ilog.views.faces.internalutil.IlvFacesContextFactory;
import ilog.views.gantt.IlvGanttChart;
import ilog.views.gantt.faces.component.IlvFacesHierarchyChartView;
import ilog.views.gantt.faces.dhtml.IlvFacesDHTMLGanttConstants;
import ilog.views.gantt.faces.dhtml.component.internal.IlvFacesDHTMLFakeGanttChartView;
import ilog.views.gantt.faces.dhtml.component.internal.IlvFacesDHTMLFakeScheduleChartView;
import ilog.views.gantt.faces.dhtml.interactor.IlvFacesNodeSelectInteractor;
import ilog.views.gantt.faces.dhtml.interactor.IlvGanttObjectSelectedFinder;
import ilog.views.gantt.servlet.IlvServerAction;
import ilog.views.gantt.servlet.ServerActionEvent;
import ilog.views.util.servlet.IlvServerActionEvent;

import java.util.regex.Pattern;

import javax.faces.application.Application;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;
import javax.faces.el.ValueBinding;
import javax.faces.event.ValueChangeEvent;
import javax.faces.event.ValueChangeListener;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The server action that notifies the value change listeners and the method binding
 * of the object selected in a Gantt or Schedule chart.
 * 
 */
public class IlvFacesGanttSelectAction implements IlvServerAction, IlvFacesDHTMLGanttConstants {

    /**
     * These request attributes are how the caller supplies the response, servlet context and class
     * loader that this action uses.
     */
    private static final String responseAttribute = "ilog.views.gantt.faces.response";
    
    private static final String servletContextAttribute = "ilog.views.gantt.faces.servletContext";
    
    private static final String classLoaderAttribute = "ilog.views.gantt.faces.classLoader";
    
    // Accepted form of the expressions received with the request: a plain bean reference.
    static final Pattern SIMPLE_REFERENCE = Pattern.compile
        ("#\\{\\s*[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*\\s*\\}");
    
    /**
     * Constructs a select action.
     */
    public IlvFacesGanttSelectAction() {
        super();
    }

    /*
     * @see ilog.views.gantt.servlet.IlvServerAction#actionPerformed(ilog.views.gantt.servlet.ServerActionEvent)
     */
    public void actionPerformed(ServerActionEvent event) throws ServletException {
        // Any other action name is ignored.
        if (!ACTION_NAME.equals(((IlvServerActionEvent)event).getActionName())) {
            return;
        }

        String[] paramEvent = ((IlvServerActionEvent)event).getParameters();
        int paramCount = paramEvent.length;
        // With at most one parameter there is no method reference, so the action returns before
        // changing the class loader.
        if (paramCount <= 1)
        {
            return;
        }

        // Saved before the try so that the finally block can restore it.
        ClassLoader curLoader = Thread.currentThread().getContextClassLoader();
        boolean bMyContext = false;
        try {
            HttpServletRequest req = event.getRequest();
            HttpServletResponse res = (HttpServletResponse)req
                    .getAttribute(responseAttribute);
            ServletContext servletContext = (ServletContext)req
                    .getAttribute(servletContextAttribute);
            ClassLoader newLoader = (ClassLoader)req
                    .getAttribute(classLoaderAttribute);
            Thread.currentThread().setContextClassLoader(newLoader);
            String portletContextKey =
                "ILOGGanttChart${namespace}portletContext";
            String portletSessionKey =
                "ILOGGanttChart${namespace}portletSession";

            FacesContext currentContext = FacesContext.getCurrentInstance();
            // Only a FacesContext created by this call is released in the finally block.
            bMyContext = currentContext == null;

            FacesContext context = IlvFacesContextFactory.getFacesContext(
                servletContext, req, res, portletContextKey, portletSessionKey,
                false);
            String methodName =
                ((IlvServerActionEvent)event).getParameters()[1];
            String valueChangeListenerRef = null;
            ValueChangeListener[] valueChangeListeners = null;
            MethodBinding methodBinding = null;
            ValueBinding vbListeners;
            // Parameter 3 is optional. It must match SIMPLE_REFERENCE, which allows spaces inside
            // the braces and a single name, e.g. "#{ listeners }" or "#{bean.listeners}", and its
            // value is cast to a ValueChangeListener array.
            if (paramCount > 3) {
                valueChangeListenerRef =
                    ((IlvServerActionEvent)event).getParameters()[3];
                vbListeners = !SIMPLE_REFERENCE.matcher(valueChangeListenerRef).matches() ? null :
                    context.getApplication().createValueBinding(
                                                                valueChangeListenerRef);
                if (vbListeners != null)
                    valueChangeListeners = (ValueChangeListener[])
                    vbListeners.getValue(context);
            }
            // "none", or any text the pattern rejects, leaves methodBinding null. The bound method
            // must take a single ValueChangeEvent.
            if (methodName != null && !"none".equals(methodName)
                && SIMPLE_REFERENCE.matcher(methodName).matches()) {
                // Creates a MethodBinding...
                Application application = context.getApplication();
                methodBinding =
                    application.createMethodBinding(	methodName,
                            new Class[]{ValueChangeEvent.class});
            }
            // With neither listeners nor a method there is nothing to notify, so the finder and
            // row are never evaluated.
            if (methodBinding != null || valueChangeListeners != null) {
                ValueBinding vbFinder;
                IlvGanttObjectSelectedFinder finder;
                String finderRef =
                            ((IlvServerActionEvent)event).getParameters()[2];
                // "none" selects a default finder. A reference that fails the pattern, fails to
                // evaluate or is not a finder also falls back to the default through the catch.
                if ("none".equals(finderRef)) {
                    finder = new IlvGanttObjectSelectedFinder();
                } else {
                    try {
                        if (!SIMPLE_REFERENCE.matcher(finderRef).matches())
                            throw new IllegalArgumentException(finderRef);
                        vbFinder =
                            context.getApplication().createValueBinding(
                                                                        finderRef);
                        finder = (IlvGanttObjectSelectedFinder)
                        vbFinder.getValue(context);
                    } catch (Exception ex) {
                        finder = new IlvGanttObjectSelectedFinder();
                    }
                }
                IlvFacesHierarchyChartView view = null;
                // Parameter 0 is parsed as a decimal row index; a non-numeric value ends in a
                // ServletException through the outer catch.
                int rowIndex = Integer.parseInt(paramEvent[0]);
                Object objectSelected = 
						finder.computeObjectSelected(event.getChart(), rowIndex);
                // The event always reports null as the previous selection.
                Object oldObjectSelected = null;
                // An IlvGanttChart gets the Gantt view class, and any other chart gets the
                // Schedule view class.
                if (event.getChart() instanceof IlvGanttChart)
                    view = new IlvFacesDHTMLFakeGanttChartView();
                else
                    view = new IlvFacesDHTMLFakeScheduleChartView();
                                
                // The view receives the chart and, as its id, the facesComponentId request
                // parameter.
                view.setChart(event.getChart());
                ((UIComponentBase)view).setId(req.getParameter("facesComponentId"));
                
                IlvObjectSelectInteractor interactor =
                	new IlvFacesNodeSelectInteractor ();
				// Configures the interactor that serves as the event source with invocation
				// context 1, the view above and the same finder used to compute the selection.
				interactor.setInvocationContext(1);
				interactor.setView(view);
				interactor.setObjectSelectedFinder(finder);
                // Both the listener array and the method binding are passed through, and either
                // one may be null.
                IlvFacesUtil.processValueChange(context,
                                                valueChangeListeners,
                                                methodBinding,
                                                new ValueChangeEvent(interactor, 
                                                                     oldObjectSelected,
                                                                     objectSelected));
            }
        } catch (Exception e) {
            // Any failure, including number parsing and listener errors, is rethrown wrapped in a
            // ServletException.
            throw new ServletException(e);

        } finally {
            // Releases only a context this call created, and then restores the saved loader.
            if (bMyContext) {
                FacesContext context = FacesContext.getCurrentInstance();
                if (context != null)
                    context.release();
            }
            Thread.currentThread().setContextClassLoader(curLoader);
        }
    }

    /**
     * The name of this action.
     */
    public static final String ACTION_NAME = "facesServletAction";
}
