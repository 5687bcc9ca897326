// Stand-in for the chart library core: IlvSwingCustomizerControl (plain body).
package ilog.views.customizer.swing;

public interface IlvSwingCustomizerControl {
}
