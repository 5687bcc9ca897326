// Stand-in for the chart library core: a Swing control of a customizer form.
package ilog.views.customizer.swing;

public interface IlvSwingCustomizerControl {
    void setValue(Object value);
    Object getValue();
}
