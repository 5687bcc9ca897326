// Stand-in for the views servlet utilities: a task run for a servlet request on the Swing side.
package ilog.views.util.servlet;

import java.io.IOException;
import javax.servlet.ServletException;

public interface IlvServletRunnable {
    void run() throws IOException, ServletException;
}
