// Stand-in for the printing utilities' page setup dialog (a plain dialog).
package ilog.views.util.print;

import java.awt.Frame;

import javax.swing.JDialog;

public class IlvDocumentSetupDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    public IlvDocumentSetupDialog(Frame owner, boolean modal) {
        super(owner, modal);
    }
}
