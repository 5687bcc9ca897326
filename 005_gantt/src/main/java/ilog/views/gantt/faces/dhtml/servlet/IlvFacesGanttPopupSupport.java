package ilog.views.gantt.faces.dhtml.servlet;

import ilog.views.faces.IlvFacesPageIdUtil;
import ilog.views.faces.dhtml.interactor.IlvObjectSelectedFinder;
import ilog.views.faces.internalutil.IlvFacesDefaultPopupMenuEncoder;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.faces.dhtml.interactor.IlvGanttObjectSelectedFinder;
import ilog.views.gantt.servlet.IlvGanttPopupMenuSupport;
import ilog.views.gantt.servlet.IlvGanttServletSupport;
import ilog.views.gantt.servlet.IlvServerAction;
import ilog.views.util.servlet.IlvMenuFactory;
import ilog.views.util.servlet.IlvPopupMenuEncoder;
import ilog.views.util.servlet.IlvServletRunnable;
import ilog.views.util.servlet.IlvServletThreadUtil;
import ilog.views.util.servlet.internal.IlvPopupMenuUtil;
import ilog.views.util.servlet.model.IlvMenu;

import java.io.IOException;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class IlvFacesGanttPopupSupport extends IlvGanttPopupMenuSupport {

    /**
     * Constructs a new IlvFacesGanttPopupSupport that will aid in adding the support for
     * popup menus in a Gantt component.
     *
     * @param servletSupport The servlet support for the Gantt component.
     */
    public IlvFacesGanttPopupSupport(IlvGanttServletSupport servletSupport) {
        super(servletSupport);
    }
    
    protected Object getSelectedObject(HttpServletRequest request,
                                           int x,
                                           int y)
            throws ServletException
    {
        Object objectSelected = null;
        String[] params =
            IlvPopupMenuUtil.extractParameterFromRequest(request, "params");
        FacesContext context =
            FacesContext.getCurrentInstance();
        // Only a plain bean property reference is accepted as finder binding.
        ValueBinding vbFinder = !IlvFacesGanttSelectAction.SIMPLE_REFERENCE.matcher(params[3]).matches() ? null :
            context.getApplication().createValueBinding(
                params[3]);
        if (vbFinder != null) {
      	    IlvObjectSelectedFinder finder = (IlvObjectSelectedFinder)
            vbFinder.getValue(context);
            objectSelected = invokeFinder(finder,
                                       (IlvHierarchyChart)getGraphicComponent(request),
                                       params);
        }
        return objectSelected;
    }

    protected Object invokeFinder(IlvObjectSelectedFinder finder,
                                  IlvHierarchyChart view,
                                  String params[])
    {
        return ((IlvGanttObjectSelectedFinder)finder).
            computeObjectSelected(view,
                                  Integer.parseInt(params[1])+Integer.parseInt(params[2]));
    }

    protected IlvPopupMenuEncoder getMenuEncoder(HttpServletRequest req)
            throws ServletException
    {
        return new IlvFacesDefaultPopupMenuEncoder(); 
    }
    
    protected IlvServerAction createListener()
    {
        return new IlvFacesGanttPopupMenuAction();
    }
    
    protected void savePopupMenuModelInSession(HttpServletRequest request, IlvMenu menu)
    {
        IlvFacesPageIdUtil.setSessionAttributeWithPageId("ilog.views.util.servlet.RootMenu",
                               menu);

    }

    protected IlvMenu getPopupMenuFromSession(HttpServletRequest request)
    {
        return (IlvMenu)IlvFacesPageIdUtil.getSessionAttributeWithPageId("ilog.views.util.servlet.RootMenu");
    }
    
    /**
     * Creates the menu by running the inherited menu creation through
     * {@link IlvServletThreadUtil#invokeAndWait}.
     * @param request The HTTP servlet request.
     * @param factory The menu factory.
     * @param view The current graphic component.
     * @param target The current target object.
     * @param eventData The event data for the target.
     * @return The menu that was created.
     * @throws ServletException when an error occurs while creating the menu.
     */
    protected IlvMenu createMenu(HttpServletRequest request,
                                 IlvMenuFactory factory,
                                 Object view,
                                 Object target,
                                 String eventData)
            throws ServletException
    {
        FactoryRunnable runnable = new FactoryRunnable(){
            /*
             * @see ilog.views.util.servlet.IlvServletRunnable#run()
             */
            public void run()
                throws ServletException
            {
                this.menu =
                    IlvFacesGanttPopupSupport.super.createMenu(request,
                                                               factory,
                                                               view,
                                                               target,
                                                               eventData);
            }
        };
        
        try {
            IlvServletThreadUtil.invokeAndWait(runnable);
        } catch (IOException e) {
            throw new ServletException(e);
        }
        catch(ServletException e) {
            throw new ServletException(e);
        }
        
        return runnable.getMenu();
    }
    
    /*
     * Runnable that keeps the menu it creates.
     */
    abstract class FactoryRunnable implements IlvServletRunnable{
        public IlvMenu menu;
        /**
         * @return Returns the menu.
         */
        public IlvMenu getMenu() {
              return menu;
          }
        
    }
}
