// Stand-in for the Gantt core: the hidden root placed above several top-level resources.
package ilog.views.gantt.model;

public class IlvNullResource extends IlvAbstractResource {
    private static final String NULL_ID = "__ilvNullResource";

    public IlvNullResource() { }

    public String getID() { return NULL_ID; }

    public void setID(String id) { }

    public String getName() { return ""; }

    public void setName(String name) { }

    public float getQuantity() { return 0f; }

    public void setQuantity(float quantity) { }
}
