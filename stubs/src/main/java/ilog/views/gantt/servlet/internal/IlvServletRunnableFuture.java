// Stand-in for the Gantt servlet framework: a servlet task that hands back a result.
package ilog.views.gantt.servlet.internal;

import ilog.views.util.servlet.IlvServletRunnable;

public abstract class IlvServletRunnableFuture implements IlvServletRunnable {
    public abstract Object getResult();
}
