// Stand-in for the selector of a style rule: IlvSelector.
package ilog.views.css.model;

public class IlvSelector {
    private final String id;
    public IlvSelector(String id) { this.id = id; }
    public String getID() { return id; }
}
