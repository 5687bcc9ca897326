// Stand-in for the Gantt servlet framework: an action run on the server for a request's "action" parameter.
package ilog.views.gantt.servlet;

import java.util.EventListener;
import javax.servlet.ServletException;

public interface IlvServerAction extends EventListener {
    void actionPerformed(ServerActionEvent event) throws ServletException;
}
