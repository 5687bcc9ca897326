/*
 * Handles a click on a popup menu item rendered for a Gantt component under JSF. With the
 * request's class loader and a FacesContext in place, it finds the clicked item in the menu model
 * stored in the session under a page-scoped key. It wraps the click in a ServletActionEvent that
 * carries the chart, the object found under the click by an optional finder bean, and any
 * parameters past the first five. It then calls the item's fireActionPerformed. A FacesContext
 * created by this call is released, and the class loader restored, in the finally block.
 */
package ilog.views.gantt.faces.dhtml.servlet;

import ilog.views.faces.IlvFacesPageIdUtil;
import ilog.views.faces.internalutil.IlvFacesContextFactory;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.faces.dhtml.interactor.IlvGanttObjectSelectedFinder;
import ilog.views.gantt.servlet.IlvServerAction;
import ilog.views.gantt.servlet.ServerActionEvent;
import ilog.views.util.servlet.IlvPopupMenuEncoder;
import ilog.views.util.servlet.IlvServerActionEvent;
import ilog.views.util.servlet.event.ServletActionEvent;
import ilog.views.util.servlet.model.IlvMenu;
import ilog.views.util.servlet.model.IlvMenuItem;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Server action that handles clicks on the popup menu items by extracting items from the model and
 * firing the actionPerformed() methods that were supplied.
 * 
 */
public class IlvFacesGanttPopupMenuAction
implements IlvServerAction
{

  /**
   * The name of this action.
   */
  public static final String ACTION_NAME = "popupmenuclicked";

  /**
   * Constructs a popup menu action.
   */
  public IlvFacesGanttPopupMenuAction()
  {
    super();
  }

  /*
   * @see ilog.views.gantt.servlet.IlvServerAction#actionPerformed(ilog.views.gantt.servlet.ServerActionEvent)
   */
  public void actionPerformed(ServerActionEvent event) throws ServletException
  {
    if (ACTION_NAME.equals(((IlvServerActionEvent)event)
        .getActionName())) {
      String[] paramEvent =
          ((IlvServerActionEvent)event).getParameters();
      HttpServletRequest req = event.getRequest();
      HttpServletResponse res =
          (HttpServletResponse)req
              .getAttribute("ilog.views.gantt.faces.response");
          ServletContext servletContext = (ServletContext) req
              .getAttribute("ilog.views.gantt.faces.servletContext");
          // Captured before the try so the finally block can restore it.
          ClassLoader curLoader = Thread.currentThread().getContextClassLoader();
          ClassLoader newLoader =
              (ClassLoader) req
                  .getAttribute("ilog.views.gantt.faces.classLoader");
          boolean bMyContext = false;
          try
          {
            Thread.currentThread().setContextClassLoader(newLoader);
            String portletContextKey =
                "ILOGGanttChart${namespace}portletContext";
            String portletSessionKey =
                "ILOGGanttChart${namespace}portletSession";

            FacesContext currentContext =
                FacesContext.getCurrentInstance();
            // True only when this call creates the FacesContext, which decides whether the finally
            // block releases it.
            bMyContext = currentContext == null;

            FacesContext context = IlvFacesContextFactory.
                getFacesContext(servletContext,
                                req,
                                res,
                                portletContextKey, 
                                portletSessionKey, false);
            // Parameter 4 locates the item within the session's menu model; if it matches no item,
            // item is null and nothing fires.
            String eventData = ((IlvServerActionEvent)event)
            .getStringParameter(4);
            // Get the menu item that was clicked
            IlvMenuItem item = IlvPopupMenuEncoder.getMenuItemAt(getMenuFromSession(event.getRequest()),
                                                                 eventData);
            if (item != null)
            {
              ServletActionEvent itemEvent = new ServletActionEvent(item,event);
              IlvHierarchyChart chart =event.getChart() ; 
              itemEvent.setGraphicComponent(chart);

              String finderExpr = ((IlvServerActionEvent)event)
                  .getStringParameter(3);
              // Only a plain bean property reference is accepted as finder binding.
              ValueBinding valbinFinder = (finderExpr != null &&
                  IlvFacesGanttSelectAction.SIMPLE_REFERENCE.matcher(finderExpr).matches()) ?
                  context.getApplication().createValueBinding(finderExpr) : null;
              // The binding is null when parameter 3 is null or is not a plain reference such as
              // "#{bean.finder}"; the event's target then stays unset.
              if (valbinFinder != null) {
                // Create target object finder.
                IlvGanttObjectSelectedFinder finder = (IlvGanttObjectSelectedFinder)
                valbinFinder.getValue(context);
                // The bean may evaluate to null, which also leaves no target. The finder receives
                // the sum of parameters 1 and 2, e.g. "4" and "3" give 7, and a non-numeric value
                // throws NumberFormatException.
                if (finder != null)
                {
                  // Get the target of the click
                  Object target = finder.computeObjectSelected(chart, 
                                                               Integer.parseInt(paramEvent[1]) +
                                                               Integer.parseInt(paramEvent[2]));
                  // Store the target as parameter of the action event.
                  itemEvent.setObject(target);
                }
              }
              // Parameters beyond the five fixed ones are copied in order, e.g. a 7-element array
              // yields {p[5], p[6]}. With five or fewer parameters, no additional parameters are
              // set.
              int paramCount = paramEvent.length - fixedParameterCount;
              if (paramCount > 0) {
                String[] additionalParams = new String[paramCount];
                for (int i = fixedParameterCount; i < paramEvent.length; i++) {
                  additionalParams[i - fixedParameterCount] =
                      paramEvent[i];
                }
                itemEvent.setAdditionalParameters(additionalParams);
              }
              try
              {
                // Fire the actionPerformed() method
                item.fireActionPerformed(itemEvent);
              }
              catch (Exception e)
              {
                // Any exception from the item's listeners is wrapped so that the servlet layer
                // only sees ServletException.
                throw new ServletException(e);
              }
            }
          }
          finally {
              // Releases only a context that this call created, and then restores the saved
              // loader.
              if (bMyContext){
                  FacesContext context =
                      FacesContext.getCurrentInstance();
                  if (context != null)
                      context.release();
              }
              Thread.currentThread().setContextClassLoader(curLoader);
          }
    }
  }

  /**
   * Returns the menu model that was generated. It is found in the session.
   * @param request The http servlet request.
   * @return The menu model that was generated.
   */
  protected IlvMenu getMenuFromSession(HttpServletRequest request)
  {
    // Reads the menu saved under the same page-scoped key that the popup support writes; the
    // request argument is not consulted.
    return (IlvMenu)IlvFacesPageIdUtil.getSessionAttributeWithPageId("ilog.views.util.servlet.RootMenu");
  }

  /**
   * Number of leading event parameters with fixed roles, indexes 0 through 4.
   */
  static private final int fixedParameterCount = 5;
}
