// Stand-in for the views utilities: a container that is never shown, holding server-side components so that they can be laid out and printed (works headless).
package ilog.views.util.swing;

import java.awt.Container;
import javax.swing.JPanel;

public final class IlvJHiddenPrintWindowFactory {
    private static JPanel window;

    private IlvJHiddenPrintWindowFactory() { }

    public static synchronized Container createHiddenPrintWindow() {
        if (window == null) {
            window = new JPanel(null);
        }
        return window;
    }
}
