// Stand-in for the chart library core: a property shown by a customizer form: its name and the target object it belongs to.
package ilog.views.customizer.target;

public class IlvCustomizerPropertyDescriptor {
    private final String propertyName, targetId;
    public IlvCustomizerPropertyDescriptor(String propertyName, String targetId) {
        this.propertyName = propertyName; this.targetId = targetId;
    }
    public String getPropertyName() { return propertyName; }
    public String getPropertyTargetId() { return targetId; }
}
