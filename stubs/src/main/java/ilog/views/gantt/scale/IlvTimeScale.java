// Stand-in for the Gantt core: the time scale above a Gantt sheet (a plain Swing component).
package ilog.views.gantt.scale;

import java.awt.Dimension;
import javax.swing.JComponent;

public class IlvTimeScale extends JComponent {
    public IlvTimeScale() {
        setPreferredSize(new Dimension(100, 40));
    }
}
