/*
 * Adapts the Gantt selection support to a JSF setting by supplying faces-specific sheet and table
 * selection supports and three faces-aware server actions. The hooks that get and set additional
 * properties read a request parameter holding a value-binding expression. They resolve it through
 * a FacesContext, and when its type is an IlvFacesGanttPropertyAccessor they let it read or write
 * extra properties of a model object. Each server action checks the action name, installs a class
 * loader and builds a FacesContext from request attributes, then runs the delegate's handler. In
 * every path a FacesContext is released afterwards only if none was current on the thread when the
 * call began.
 */
package ilog.views.gantt.faces.dhtml.servlet;

import ilog.views.faces.internalutil.IlvFacesContextFactory;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.faces.dhtml.component.IlvFacesGanttPropertyAccessor;
import ilog.views.gantt.servlet.IlvGanttComponentSelectionSupport;
import ilog.views.gantt.servlet.IlvGanttSelectionSupport;
import ilog.views.gantt.servlet.IlvGanttServletSupport;
import ilog.views.gantt.servlet.IlvGanttSheetSelectionSupport;
import ilog.views.gantt.servlet.IlvGanttTableSelectionSupport;
import ilog.views.gantt.servlet.IlvServerAction;
import ilog.views.gantt.servlet.ServerActionEvent;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.servlet.IlvSelectionSupport.IlvSelectionResponse;
import ilog.views.util.servlet.IlvServerActionEvent;
import ilog.views.util.servlet.internal.IlvServletUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.faces.application.Application;
import javax.faces.context.FacesContext;
import javax.faces.el.PropertyNotFoundException;
import javax.faces.el.ValueBinding;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A selection support for the Gantt chart component running in a JSF context.
 */
public class IlvFacesGanttSelectionSupport
    extends IlvGanttSelectionSupport {
  /**
   * Request parameter whose value is the binding expression naming the property accessor; when it
   * is absent, neither property hook consults an accessor.
   */
  private static final String INFO_PROVIDER_PARAM = "infoProviderMB";

  /**
   * Request attributes read by every server action to rebuild a JSF environment; getAttribute
   * yields null for any attribute not set on the request before the action runs.
   */
  private static final String RESPONSE_ATTRIBUTE =
      "ilog.views.gantt.faces.response";

  private static final String SERVLET_CONTEXT_ATTRIBUTE =
      "ilog.views.gantt.faces.servletContext";

  private static final String CLASS_LOADER_ATTRIBUTE =
      "ilog.views.gantt.faces.classLoader";

  /**
   * Construct the object.
   */
  public IlvFacesGanttSelectionSupport(IlvGanttServletSupport support) {
    super(support);
  }

  /**
   * Creates the IlvGanttSheetSelectionSupport.
   */
  @Override
  protected IlvGanttSheetSelectionSupport createGanttSheetSelectionSupport() {
    // Returns the faces-specific sheet variant, built on the same servlet support this object
    // holds.
    return new IlvFacesGanttSheetSelectionSupport(getSupport());
  }

  /**
   * Creates the IlvGanttTableSelectionSupport.
   */
  @Override
  protected IlvGanttTableSelectionSupport createGanttTableSelectionSupport() {
    // Returns the faces-specific table variant, built on the same servlet support this object
    // holds.
    return new IlvFacesGanttTableSelectionSupport(getSupport());
  }

  /**
   * Overrides the method from the base class to extend the properties.
   */
  @Override
  protected List getAdditionalProperties(IlvSelectionResponse response,
                                         Object modelObject) {
    // The list from the base class is the result; this method can only append to it, never remove
    // from it.
    List properties = super.getAdditionalProperties(response, modelObject);

    HttpServletRequest request = response.getHttpRequest();
    HttpServletResponse resp = response.getHttpResponse();
    IlvHierarchyChart ganttChart =
        (IlvHierarchyChart) response.
            getProperty("hierarchyChart");
    IlvFacesGanttServletSupport ganttSupport =
        (IlvFacesGanttServletSupport) getSupport();

    // True only when no FacesContext is current on this thread before the next call, so the
    // finally block releases a context created here and leaves one owned by an enclosing JSF
    // request intact.
    boolean releaseFacesContext =
        (FacesContext.getCurrentInstance() == null) ?
            true : false;
    FacesContext facesContext =
        ganttSupport.getFacesContext(request, resp, false);

    try {
      String infoProviderMB =
          IlvServletUtil.getStringParameter(request, INFO_PROVIDER_PARAM);
      // Without the parameter the base properties are returned unchanged.
      if (infoProviderMB == null) {
        return properties;
      }

      try {
        // The parameter value is an EL expression such as #{bean}, turned into a value binding in
        // this context; the context is dereferenced here, so it must not be null.
        Application application =
            facesContext.getApplication();
        ValueBinding binding =
            application.createValueBinding(infoProviderMB);
        Class infoCls = binding.getType(facesContext);
        // Only a binding whose type is an accessor is used; a binding of any other type adds
        // nothing and logs nothing.
        if (IlvFacesGanttPropertyAccessor.class.isAssignableFrom(infoCls)) {

          IlvFacesGanttPropertyAccessor accessor =
              (IlvFacesGanttPropertyAccessor) binding.getValue(facesContext);
          Map infoProperties = accessor.getProperties(ganttChart, modelObject);
          // The accessor's map becomes one more element of the list, after whatever the base class
          // put there.
          properties.add(infoProperties);
        }
      } catch (RuntimeException e) {
        // A runtime failure while resolving or calling the binding is logged only at FINEST, so
        // the response still receives the base properties.
        Logger.getLogger(
            "ilog.views.gantt.faces.dhtml.servlet").
            log(Level.FINEST, e.getMessage(), e);
      }
    } catch (ServletException ex) {
      // A ServletException raised inside the try is logged at FINEST with a localized message, and
      // the base list is still returned below.
      String msg = IlvResourceUtil.
          getServerLocaleString(IlvFacesGanttSelectionSupport.class,
                                "noBindingAttribute");
      Logger.getLogger(
          "ilog.views.gantt.faces.dhtml.servlet").log(Level.FINEST, msg);
    } catch (ClassCastException ex) {
      Logger.getLogger(
          "ilog.views.gantt.faces.dhtml.servlet").log(Level.WARNING,
                                                      ex.getMessage(),
                                                      ex);
    }
    finally {
      // Release happens only for a context that did not exist before this call, and only if one is
      // still current.
      if (releaseFacesContext) {
        FacesContext currentInstance = FacesContext.getCurrentInstance();
        if (currentInstance != null) {
          currentInstance.release();
        }
      }
    }
    return properties;
  }

  /**
   * Overrides the method from the base class to set properties by the value in Managed Bean.
   */
  @Override
  protected List setAdditionalProperties(IlvSelectionResponse response,
                                         Object modelObject, List properties) {
    // The result is a list of removed entries, or null; the incoming properties list is never
    // returned.
    HttpServletRequest request = response.getHttpRequest();
    HttpServletResponse resp = response.getHttpResponse();
    IlvHierarchyChart ganttChart =
        (IlvHierarchyChart) response.
            getProperty("hierarchyChart");
    IlvFacesGanttServletSupport ganttSupport =
        (IlvFacesGanttServletSupport) getSupport();

    // Same ownership test as in getAdditionalProperties: only a context absent before this call is
    // released later.
    boolean releaseFacesContext =
        (FacesContext.getCurrentInstance() == null) ?
          true : false;
    FacesContext facesContext =
        ganttSupport.getFacesContext(request, resp, false);

    try {
      String infoProviderMB =
          IlvServletUtil.getStringParameter(request, INFO_PROVIDER_PARAM);
      if (infoProviderMB == null) {
        // Returns null rather than the input list when no binding is named.
        return null;
      }

      ValueBinding binding =
          facesContext.getApplication().createValueBinding(infoProviderMB);
      try {
        Class infoCls = binding.getType(facesContext);
        if (IlvFacesGanttPropertyAccessor.class.isAssignableFrom(infoCls)) {
          IlvFacesGanttPropertyAccessor accessor =
              (IlvFacesGanttPropertyAccessor) binding.getValue(facesContext);

          // The first element of properties is taken as the Map of values to apply to the model
          // object. For example, a list holding one map of two entries passes those two entries to
          // the accessor with the chart and model object.
          Map removed =
              accessor.setProperties(ganttChart, modelObject,
                                     (Map) properties.get(0));

          // Only a non-null result from the accessor is returned, wrapped as the single element of
          // a new list; every other path ends at the final return null.
          if (removed != null) {
            LinkedList list = new LinkedList();
            list.add(removed);
            return list;
          }
        } else {
          // A binding of the wrong type is reported at WARNING here, whereas
          // getAdditionalProperties skips it silently.
          String msg = IlvResourceUtil.
              getServerLocaleString(IlvFacesGanttSelectionSupport.class,
                                    "invalidValueBinding");
          Logger.getLogger(
              "ilog.views.gantt.faces.dhtml.servlet").log(Level.WARNING, msg);
        }
      } catch (PropertyNotFoundException ex) {
        // A PropertyNotFoundException raised while resolving the binding's type or value is logged
        // as a warning, and the method returns null.
        String msg = IlvResourceUtil.
            getServerLocaleString(IlvFacesGanttSelectionSupport.class,
                                  "invalidBindingPropertyAccessor");
        Logger.getLogger(
            "ilog.views.gantt.faces.dhtml.servlet").log(Level.WARNING, msg);
      }
    } catch (ServletException ex) {
      String msg = IlvResourceUtil.
          getServerLocaleString(IlvFacesGanttSelectionSupport.class,
                                "noBindingAttribute");
      Logger.getLogger(
          "ilog.views.gantt.faces.dhtml.servlet").log(Level.FINEST, msg);
    } finally {
      if (releaseFacesContext) {
        FacesContext currentInstance = FacesContext.getCurrentInstance();
        if (currentInstance != null) {
          currentInstance.release();
        }
      }
    }
    // Reached when the accessor returned null, the binding had the wrong type, or a handled
    // exception occurred.
    return null;
  }

  @Override
  protected IlvServerAction createImageModeAction() {
    return new ImageModeAction();
  }

  @Override
  protected IlvServerAction createSelectObjectAction() {
    return new SelectObjectAction();
  }

  @Override
  protected IlvServerAction createMoveSelectionAction() {
    return new MoveSelectionAction();
  }

  /**
   * Runs the delegate's move-selection handler for events named moveSelection and ignores all
   * other events. The same JSF setup and teardown surround the handler call in all three actions.
   */
  private class MoveSelectionAction
      implements IlvServerAction {

    public static final String ACTION_NAME = "moveSelection";

    public void actionPerformed(ServerActionEvent event)
        throws ServletException {
      String action = ((IlvServerActionEvent) event).getActionName();
      if (ACTION_NAME.equals(action)) {
        IlvGanttComponentSelectionSupport componentSupport =
            getDelegate(event.getRequest());
        if (componentSupport != null) {
          // The thread's current context class loader is saved so the finally block can restore it
          // whatever the outcome.
          ClassLoader old =
              Thread.currentThread().getContextClassLoader();
          // Stays false until just before the context is created, so a failure while reading the
          // request attributes releases nothing.
          boolean releaseFacesContext = false;
          try {
            HttpServletRequest request = event.getRequest();
            HttpServletResponse response =
                (HttpServletResponse) request.getAttribute(RESPONSE_ATTRIBUTE);
            ServletContext servletContext =
                (ServletContext) request.
                    getAttribute(SERVLET_CONTEXT_ATTRIBUTE);
            ClassLoader classLoader =
                (ClassLoader) request.getAttribute(CLASS_LOADER_ATTRIBUTE);

            //set the classloader of Ganttchart
            Thread.currentThread().setContextClassLoader(classLoader);
            //create JSF context
            String pname = "ILOGGanttChart${namespace}portletContext";
            String sname = "ILOGGanttChart${namespace}portletSession";
            // Tested before the factory call: true means the context about to be created belongs
            // to this action and must be released in the finally block.
            releaseFacesContext =
                (FacesContext.getCurrentInstance() == null) ?
                  true : false;
            // Builds the FacesContext the delegate runs under, from the servlet context, request
            // and response stored as request attributes plus the two literal names above.
            IlvFacesContextFactory.
                getFacesContext(servletContext, request, response, pname,
                                sname, false);

            componentSupport.moveSelectionActionPerformed(event);
          } catch (Exception ex) {
            // Any exception, checked or unchecked, is rethrown as a ServletException with the
            // original as its cause.
            throw new ServletException(ex);
          } finally {
            if (releaseFacesContext) {
              FacesContext currentInstance = FacesContext.getCurrentInstance();
              if (currentInstance != null) {
                currentInstance.release();
              }
            }
            // The previous class loader is restored after the context is released, so the thread
            // goes back to its caller in its original state.
            Thread.currentThread().setContextClassLoader(old);
          }
        }
      }
    }
  }

  /**
   * Runs the delegate's select-object handler for events named selectObject, under the same
   * class-loader and FacesContext handling as the move action.
   */
  private class SelectObjectAction
      implements IlvServerAction {

    public static final String ACTION_NAME = "selectObject";

    public void actionPerformed(ServerActionEvent event)
        throws ServletException {
      String action = ((IlvServerActionEvent) event).getActionName();
      if (ACTION_NAME.equals(action)) {
        IlvGanttComponentSelectionSupport componentSupport =
            getDelegate(event.getRequest());
        if (componentSupport != null) {
          ClassLoader old =
              Thread.currentThread().getContextClassLoader();
          boolean releaseFacesContext = false;
          try {
            HttpServletRequest request = event.getRequest();
            HttpServletResponse response =
                (HttpServletResponse) request.getAttribute(RESPONSE_ATTRIBUTE);
            ServletContext servletContext =
                (ServletContext) request.
                    getAttribute(SERVLET_CONTEXT_ATTRIBUTE);
            ClassLoader classLoader =
                (ClassLoader) request.getAttribute(CLASS_LOADER_ATTRIBUTE);

            //set the classloader of Ganttchart
            Thread.currentThread().setContextClassLoader(classLoader);
            //create JSF context
            String pname = "ILOGGanttChart${namespace}portletContext";
            String sname = "ILOGGanttChart${namespace}portletSession";
            releaseFacesContext =
                (FacesContext.getCurrentInstance() == null) ?
                  true : false;
            IlvFacesContextFactory.
                getFacesContext(servletContext, request, response, pname,
                                sname, false);
            // The handler runs only after the class loader and FacesContext are in place; an
            // exception it throws still triggers the cleanup in the finally block.
            componentSupport.selectObjectActionPerformed(event);
          } catch (Exception ex) {
            throw new ServletException(ex);
          } finally {
            if (releaseFacesContext) {
              FacesContext currentInstance = FacesContext.getCurrentInstance();
              if (currentInstance != null) {
                currentInstance.release();
              }
            }
            Thread.currentThread().setContextClassLoader(old);
          }
        }
      }
    }
  }

  /**
   * Runs the delegate's image-mode handler for events named imageModeAction, under the same
   * class-loader and FacesContext handling as the other two actions.
   */
  private class ImageModeAction
      implements IlvServerAction {

    public static final String ACTION_NAME = "imageModeAction";

    public void actionPerformed(ServerActionEvent event)
        throws ServletException {
      String action = ((IlvServerActionEvent) event).getActionName();
      if (ACTION_NAME.equals(action)) {
        IlvGanttComponentSelectionSupport componentSupport =
            getDelegate(event.getRequest());
        if (componentSupport != null) {
          ClassLoader old =
              Thread.currentThread().getContextClassLoader();
          boolean releaseFacesContext = false;
          try {
            HttpServletRequest request = event.getRequest();
            HttpServletResponse response =
                (HttpServletResponse) request.getAttribute(RESPONSE_ATTRIBUTE);
            ServletContext servletContext =
                (ServletContext) request.
                    getAttribute(SERVLET_CONTEXT_ATTRIBUTE);
            ClassLoader classLoader =
                (ClassLoader) request.getAttribute(CLASS_LOADER_ATTRIBUTE);

            //set the classloader of Ganttchart
            Thread.currentThread().setContextClassLoader(classLoader);
            //create JSF context
            String pname = "ILOGGanttChart${namespace}portletContext";
            String sname = "ILOGGanttChart${namespace}portletSession";
            releaseFacesContext =
                (FacesContext.getCurrentInstance() == null) ?
                  true : false;
            IlvFacesContextFactory.
                getFacesContext(servletContext, request, response, pname,
                                sname, false);
            // Like the other actions, the handler call sits between context creation and the
            // finally block that releases the context and restores the loader.
            componentSupport.imageModeActionPerformed(event);
          } catch (Exception ex) {
            throw new ServletException(ex);
          } finally {
            if (releaseFacesContext) {
              FacesContext currentInstance = FacesContext.getCurrentInstance();
              if (currentInstance != null) {
                currentInstance.release();
              }
            }
            Thread.currentThread().setContextClassLoader(old);
          }
        }
      }
    }
  }
}
