// Stand-in for the views servlet utilities: runs servlet tasks one at a time (the Swing components are not thread safe).
package ilog.views.util.servlet;

import java.io.IOException;
import javax.servlet.ServletException;

public final class IlvServletThreadUtil {
    private static final Object LOCK = new Object();

    private IlvServletThreadUtil() { }

    public static void invokeAndWait(IlvServletRunnable task) throws IOException, ServletException {
        synchronized (LOCK) {
            task.run();
        }
    }
}
