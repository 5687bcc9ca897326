/*
 * Dispatches a "jsfAction" server action to a JSF method binding named by the client.
 * actionPerformed switches the thread's context class loader to the one stored on the request and
 * obtains a FacesContext for the request from IlvFacesContextFactory. It then invokes the
 * expression in parameter 0, passing the chart and the remaining parameters. Expressions that are
 * empty or do not match SIMPLE_METHOD_REF are only logged. The finally block releases a
 * FacesContext only if none was current before the call, and it always restores the original class
 * loader.
 */
package ilog.views.gantt.faces.dhtml.servlet;

import ilog.views.faces.internalutil.IlvFacesContextFactory;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.servlet.IlvServerAction;
import ilog.views.gantt.servlet.ServerActionEvent;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.internal.IlvReflection;
import ilog.views.util.servlet.IlvServerActionEvent;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.faces.application.Application;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;
import javax.faces.el.MethodNotFoundException;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class IlvFacesGanttActionRedirector
    implements IlvServerAction
{

    public static final String ACTION_NAME = "jsfAction";

    /**
     * Accepts only a dotted reference of at least two identifiers inside #{...}. For example,
     * "#{bean.sort}" and "#{a.b.c}" match, while "#{bean}", "#{ bean.sort }" and "#{bean.sort()}"
     * do not, so no other expression syntax reaches createMethodBinding.
     */
    private static final Pattern SIMPLE_METHOD_REF = Pattern.compile
        ("#\\{[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)+\\}");

    public void actionPerformed(ServerActionEvent event)
        throws ServletException
    {
        // Any other action name returns without touching the thread's class loader or the faces
        // context.
        if (ACTION_NAME.equals(((IlvServerActionEvent)event)
                               .getActionName())){
            // Saved before the try so that the finally block can restore it on every exit path.
            ClassLoader curLoader = Thread.currentThread()
                .getContextClassLoader();
            boolean bMyContext = false;
            try {
                HttpServletRequest req = event.getRequest();
                HttpServletResponse res =
                    (HttpServletResponse)req
                    .getAttribute("ilog.views.gantt.faces.response");
                ServletContext servletContext = (ServletContext) req
                    .getAttribute("ilog.views.gantt.faces.servletContext");
                ClassLoader newLoader =
                    (ClassLoader) req
                    .getAttribute("ilog.views.gantt.faces.classLoader");
                
                Thread.currentThread().setContextClassLoader(newLoader);
                String portletContextKey =
                    "ILOGGanttChart${namespace}portletContext";
                String portletSessionKey =
                    "ILOGGanttChart${namespace}portletSession";

                FacesContext currentContext =
                    FacesContext.getCurrentInstance();
                // Records whether this call is the one creating the FacesContext; only in that
                // case is it released at the end, so a context owned by an enclosing request stays
                // alive.
                bMyContext = currentContext == null;

                FacesContext context = IlvFacesContextFactory.
                    getFacesContext(servletContext,
                                    req,
                                    res,
                                    portletContextKey, 
                                    portletSessionKey, false);
                String strRef =((IlvServerActionEvent)event).getStringParameter(0);
                String[] paramEvent =
                    ((IlvServerActionEvent)event).getParameters();
                // Parameter 0 is the expression and the rest shift down by one, e.g. {ref, "a",
                // "b"} becomes {"a", "b"}.
                String[] paramRedir = new String[paramEvent.length-1];
                for (int i =1 ; i < paramEvent.length ; i++)
                    paramRedir[i-1]=paramEvent[i];
                if ((strRef != null) && (!"".equals(strRef))
                    && SIMPLE_METHOD_REF.matcher(strRef).matches()) {
                    Application application =
                        context.getApplication();
                    // The bound method must accept (IlvHierarchyChart, String[]); whatever it
                    // returns is ignored.
                    MethodBinding mb = application.createMethodBinding
                        (strRef, new Class[]
                            {IlvHierarchyChart.class, IlvReflection.arrayType(String.class)});
                    try {
                       mb.invoke(context, new Object[]
                            {event.getChart(), paramRedir});
                    }
                    catch (MethodNotFoundException e) {
                        // A reference that resolves to no such method is logged at SEVERE with the
                        // reference text, and the request continues without failing.
                        String str = IlvResourceUtil.getServerLocaleString
                            (IlvFacesGanttActionRedirector.class,
                                "methodBindingNotExisted");
                        Logger.getLogger("ilog.views.gantt.faces.dhtml.servlet")
                            .log(Level.SEVERE, MessageFormat.format(str, strRef));
                    }
                }
                else if ((strRef != null) && (!"".equals(strRef))) {
                    // A non-empty reference rejected by the pattern gets the same message as a
                    // missing method.
                    String str = IlvResourceUtil.getServerLocaleString
                        (IlvFacesGanttActionRedirector.class,
                            "methodBindingNotExisted");
                    Logger.getLogger("ilog.views.gantt.faces.dhtml.servlet")
                        .log(Level.SEVERE, MessageFormat.format(str, strRef));
                }
                else {
                    // A null or empty reference logs a separate message with no reference text.
                    String str = IlvResourceUtil.getServerLocaleString
                        (IlvFacesGanttActionRedirector.class, "actionEmptyRef");
                    Logger.getLogger("ilog.views.faces.dhtml.servlet")
                        .log(Level.SEVERE, str);
                }
            }
            finally {
                if (bMyContext){
                    FacesContext context =
                        FacesContext.getCurrentInstance();
                    if (context != null)
                        context.release();
                }
                // Puts back the loader captured before the switch, so the thread does not keep the
                // request's loader after this action.
                Thread.currentThread().setContextClassLoader(curLoader);
            }
        }
    }

}
