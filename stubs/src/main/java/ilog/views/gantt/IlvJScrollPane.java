// Stand-in for the Gantt core: the scroll pane of a chart's table; it is laid out with the chart (not a validate root).
package ilog.views.gantt;

import java.awt.Component;
import javax.swing.JScrollPane;

public class IlvJScrollPane extends JScrollPane {
    public IlvJScrollPane(Component view) { super(view); }

    @Override public boolean isValidateRoot() { return false; }
}
