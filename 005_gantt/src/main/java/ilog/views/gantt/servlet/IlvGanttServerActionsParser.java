/*
 * Adapts the generic server action parser to Gantt servlet support by forwarding the base class's
 * add, remove and table hooks to the support object given at construction. Parsed actions
 * therefore land in that support's action table.
 */
package ilog.views.gantt.servlet;

import ilog.views.util.servlet.IlvAbstractServerActionParser;
import ilog.views.util.servlet.IlvServletSupport;

import java.util.EventListener;
import java.util.Map;

public class IlvGanttServerActionsParser extends IlvAbstractServerActionParser {

    private IlvGanttServletSupport servletSupport;

    public IlvGanttServerActionsParser(IlvGanttServletSupport servletSupport) {
        this.servletSupport = servletSupport;
    }

    protected void addServerAction(String typeName, EventListener action) {
        // A listener that is not an IlvServerAction fails here with a ClassCastException.
        servletSupport.addServerAction(typeName,
                                       (IlvServerAction) action);
    }

    protected Map getActionTable() {
        return servletSupport.getServerActions();
    }

    protected IlvServletSupport getServletSupport() {
        return servletSupport;
    }

    protected void removeServerAction(String typeName, EventListener action) {
        servletSupport.removeServerAction(typeName,
                                          (IlvServerAction) action);
    }

}
