// Stand-in for the views framework: a plain Swing component showing a manager through a transformer.
package ilog.views;

import javax.swing.JComponent;

public class IlvManagerView extends JComponent {
    private IlvManager manager;
    private IlvTransformer transformer = new IlvTransformer();

    public IlvManagerView() { this(new IlvManager()); }

    public IlvManagerView(IlvManager manager) { this.manager = manager; }

    public IlvManager getManager() { return manager; }

    public void setManager(IlvManager manager) { this.manager = manager; }

    public IlvTransformer getTransformer() { return new IlvTransformer(transformer); }

    public void setTransformer(IlvTransformer t) { transformer = new IlvTransformer(t); }
}
