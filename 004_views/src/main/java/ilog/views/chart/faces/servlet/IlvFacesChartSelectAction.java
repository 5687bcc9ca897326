/*
 * Handles an object-selection request for a chart: when the request names this action and carries
 * enough parameters, it resolves a method binding and a bound array of value-change listeners from
 * expressions sent with the request. If either exists, it obtains or builds a finder, computes the
 * selected object on the request's chart, and passes it as the new value of a ValueChangeEvent to
 * IlvFacesUtil.processValueChange. Expressions from the request are evaluated only when they match
 * the plain bean-reference pattern. The event's source is a select interactor attached to a DHTML
 * view holding the request's chart and component id.
 */
package ilog.views.chart.faces.servlet;

import ilog.views.chart.faces.dhtml.component.IlvChartDHTMLView;
import ilog.views.chart.faces.dhtml.component.internal.IlvChartFakeDHTMLView;
import ilog.views.chart.faces.dhtml.interactor.IlvChartObjectSelectedFinder;
import ilog.views.chart.faces.dhtml.interactor.internal.IlvChartFakeSelectInteractor;
import ilog.views.chart.servlet.IlvChartServerAction;
import ilog.views.chart.servlet.IlvChartServerActionEvent;
import ilog.views.faces.IlvFacesUtil;
import ilog.views.faces.dhtml.IlvDHTMLConstants;
import ilog.views.faces.dhtml.interactor.IlvObjectSelectInteractor;
import ilog.views.util.servlet.IlvServerActionEvent;

import java.util.Locale;
import java.util.regex.Pattern;

import javax.faces.application.Application;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;
import javax.faces.el.ValueBinding;
import javax.faces.event.ValueChangeEvent;
import javax.faces.event.ValueChangeListener;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * This action is processed on object selection.
 */
public class IlvFacesChartSelectAction
    implements IlvChartServerAction, IlvDHTMLConstants {

    /**
     * Action name.
     */
    public static final String ACTION_NAME = "facesSelectAction";

    /**
     * Accepted form of expressions received with the request: a plain
     * bean reference with an optional property path.
     */
    private static final Pattern SIMPLE_REFERENCE = Pattern.compile(
        "#\\{\\s*[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*\\s*\\}");

    /**
     * The whole string must match, and null gives false: "#{bean.listeners}" or "#{ bean }"
     * passes, while "#{a.b(c)}" or "#{x + y}" fails because only dot-separated identifiers are
     * allowed inside the braces.
     */
    private static boolean isSimpleReference(String expression) {
        return expression != null &&
            SIMPLE_REFERENCE.matcher(expression).matches();
    }

    /**
     * Creates default object picking support.
     */
    public IlvFacesChartSelectAction() {
    }

    /**
     * Implements IlvChartServerAction
     */
    public int getExecutionThread () {
        return 2;
    }

    /**
     * Handles the action event.
     */
    public void actionPerformed(IlvChartServerActionEvent actionEvent)
        throws ServletException {
        // Indexes 8 and 9 are read without further checks, so a request needs at least ten
        // parameters; requests for other actions or with fewer parameters are ignored without
        // error.
        if (ACTION_NAME.equals(((IlvServerActionEvent)actionEvent).
                                  getActionName())
            && ((IlvServerActionEvent)actionEvent).getParameterCount() > 9) {
            try {
                HttpServletRequest request = 
                    ((IlvServerActionEvent)actionEvent).getRequest();
                FacesContext context = FacesContext.getCurrentInstance();
                ValueChangeListener[] listeners = null;
                MethodBinding valueChangeListener = null;
                String methodBindingString = 
                    ((IlvServerActionEvent)actionEvent).getParameters()[8];
                String selectionMode = 
                    ((IlvServerActionEvent)actionEvent).getParameters()[9];
                // Index 11 is read only when there are more than eleven parameters. Its value must
                // evaluate to a ValueChangeListener array; any other type fails the cast and ends
                // in the outer catch.
                if (((IlvServerActionEvent)actionEvent).getParameterCount() > 
                    11) {
                    String listenerString =
                        ((IlvServerActionEvent)actionEvent).
                        getParameters()[11];
                    ValueBinding valueBinding =
                        !isSimpleReference(listenerString) ? null :
                        context.getApplication().
                        createValueBinding(listenerString);
                    if (valueBinding != null) {
                        listeners = (ValueChangeListener[])
                            valueBinding.getValue(context);
                    }
                }

                // "none" means no method binding. The bound method must accept a single
                // ValueChangeEvent.
                if (methodBindingString != null &&
                    !"none".equals(methodBindingString) &&
                    isSimpleReference(methodBindingString)) {
                    valueChangeListener = context.getApplication().
                        createMethodBinding(
                            methodBindingString, new Class[] { ValueChangeEvent.class });
                }

                // Nothing is computed or dispatched unless at least one receiver was resolved.
                if (valueChangeListener != null || listeners != null) {
                    String objectSelectedFinderString =
                        ((IlvServerActionEvent)actionEvent).
                        getParameters()[10];
                    IlvChartObjectSelectedFinder objectFinder = null;
                    // "none" selects a finder built only from the selection mode string.
                    if ("none".equals(objectSelectedFinderString)) {
                        objectFinder =
                            new IlvChartObjectSelectedFinder(selectionMode);
                    }
                    else {
                        // using a finder to invoke method or value binding
                        // property if defined on visual component
                        try {
                            Application application =
                                context.getApplication();
                            // A rejected expression, a null result (failing at setMode) or a value
                            // of the wrong type all reach the catch below, which falls back to the
                            // default finder.
                            if (!isSimpleReference(objectSelectedFinderString))
                                throw new IllegalArgumentException();
                            ValueBinding valueBinding =
                                application.createValueBinding(
                                    objectSelectedFinderString);
                            objectFinder = (IlvChartObjectSelectedFinder)
                                valueBinding.getValue(context);

                            // The mode is chosen by prefix after lowercasing: "ITEM_X" becomes
                            // "item_x" and gives 1, "Nearest_Item" gives 3, and anything else,
                            // including null, gives 2. Locale.ENGLISH keeps the lowercasing
                            // independent of the server's default locale.
                            if (selectionMode != null &&
                                selectionMode.toLowerCase(Locale.ENGLISH).
                                startsWith("item"))
                                objectFinder.setMode(1);
                            else if (selectionMode != null &&
                                selectionMode.toLowerCase(Locale.ENGLISH).
                                startsWith("nearest_item"))
                                objectFinder.setMode(3);
                            else
                                objectFinder.setMode(2);
                        }
                        catch (Exception e) {
                            objectFinder =
                                new IlvChartObjectSelectedFinder(
                                    selectionMode);
                        }
                    }
                    // The finder gets the prefixed id together with the full parameter array,
                    // while the view below is given the unprefixed id.
                    String componentId = "ILOGCharts_" +
                        ((IlvServerActionEvent)actionEvent).getRequest().
                        getParameter("facesComponentId");

                    // The finder computes the selected object from the request's chart.
                    Object obj = objectFinder.
                        computeObjectSelected(actionEvent.getChart(),
                            ((IlvServerActionEvent)actionEvent).getParameters(),
                            componentId);

                    // The view and interactor are created fresh for every request and hold only
                    // the chart, id and finder set here.
                    IlvChartDHTMLView viewComponent =
                        new IlvChartFakeDHTMLView();
                    viewComponent.setChart(actionEvent.getChart());
                    viewComponent.setId(request.getParameter(
                            "facesComponentId"));
                    IlvObjectSelectInteractor selector =
                        new IlvChartFakeSelectInteractor();
                    selector.setView(viewComponent);
                    selector.setInvocationContext(1);
                    selector.setObjectSelectedFinder(objectFinder);
                    // The event's old value is null and its new value is the selected object;
                    // either listeners or the method binding may be null.
                    IlvFacesUtil.processValueChange(context, listeners,
                        valueChangeListener,
                        new ValueChangeEvent(selector, null, obj));
                }
            }
            catch (Exception e) {
                // Any failure, including a cast or binding error, is printed and swallowed, so no
                // ServletException is thrown from here.
                e.printStackTrace();
            }
        }
    }
}
