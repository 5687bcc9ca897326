// Stand-in for the views utilities: a container that is never shown (made displayable with lightweight peers, which
// works headless), holding server-side components so that they can be laid out and printed.
package ilog.views.util.swing;

import java.awt.Container;
import javax.swing.JPanel;

public final class IlvJHiddenPrintWindowFactory {
    private static JPanel window;

    private IlvJHiddenPrintWindowFactory() { }

    public static synchronized Container createHiddenPrintWindow() {
        if (window == null) {
            window = new JPanel(null);
            // Lightweight peers make the held components displayable, so that validate() lays them out.
            window.addNotify();
        }
        return window;
    }
}
