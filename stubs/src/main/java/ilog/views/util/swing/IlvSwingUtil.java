// Stand-in for the views Swing utilities: point conversion, orientation of a component tree, and the standard dialogs.
package ilog.views.util.swing;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Point;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public final class IlvSwingUtil {
    private IlvSwingUtil() { }

    /** A point of one component in the coordinates of another. */
    public static Point convertPoint(Component source, Point point, Component destination) {
        return SwingUtilities.convertPoint(source, point, destination);
    }

    /** Sets the orientation of a component and of everything it contains. */
    public static void updateComponentTreeOrientation(Component component, ComponentOrientation orientation) {
        component.applyComponentOrientation(orientation);
        if (component instanceof Container) {
            component.invalidate();
        }
    }

    public static void showInformationDialog(Component parent, Object message) {
        JOptionPane.showMessageDialog(parent, message, null, JOptionPane.INFORMATION_MESSAGE);
    }

    /** JOptionPane.showOptionDialog; the last two arguments are not used by this stand-in. */
    public static int showOptionDialog(Component parent, Object message, String title, int optionType, int messageType,
                                       Icon icon, Object[] options, Object initialValue, Object unused1, Object unused2) {
        return JOptionPane.showOptionDialog(parent, message, title, optionType, messageType, icon, options, initialValue);
    }
}
