// Stand-in for the Gantt core: a resource of the resource tree.
package ilog.views.gantt;

public interface IlvResource extends IlvHierarchyNode {
    void setGanttModelImpl(IlvGanttModel model);
    float getQuantity();
    void setQuantity(float quantity);
}
