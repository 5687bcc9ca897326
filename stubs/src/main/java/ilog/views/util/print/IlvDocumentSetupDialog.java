// Stand-in for the views printing utilities: the page setup dialog of a printable document (a plain Swing dialog).
package ilog.views.util.print;

import java.awt.Frame;
import javax.swing.JDialog;

public class IlvDocumentSetupDialog extends JDialog {
    public IlvDocumentSetupDialog(Frame owner, boolean modal) { super(owner, modal); }
}
