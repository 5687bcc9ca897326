// Stand-in for the Gantt core: the bar of a summary (parent) activity.
package ilog.views.gantt.graphic.renderer;

public class IlvActivitySummary extends IlvBasicActivityBar {
    private IlvActivityRenderer mainBar;
    private IlvActivityRenderer startSymbol;
    private IlvActivityRenderer endSymbol;

    public IlvActivitySummary() { }

    public IlvActivityRenderer getMainBar() { return mainBar; }

    public void setMainBar(IlvActivityRenderer renderer) { mainBar = renderer; }

    public IlvActivityRenderer getStartSymbol() { return startSymbol; }

    public void setStartSymbol(IlvActivityRenderer renderer) { startSymbol = renderer; }

    public IlvActivityRenderer getEndSymbol() { return endSymbol; }

    public void setEndSymbol(IlvActivityRenderer renderer) { endSymbol = renderer; }

    /** Draws the main bar, then the start and end symbols (its own bar when no main bar is set). */
    @Override public void draw(java.awt.Graphics g, ilog.views.gantt.graphic.IlvActivityGraphic ag, ilog.views.IlvTransformer t) {
        if (mainBar != null) {
            mainBar.draw(g, ag, t);
        } else {
            super.draw(g, ag, t);
        }
        if (startSymbol != null) {
            startSymbol.draw(g, ag, t);
        }
        if (endSymbol != null) {
            endSymbol.draw(g, ag, t);
        }
    }
}
