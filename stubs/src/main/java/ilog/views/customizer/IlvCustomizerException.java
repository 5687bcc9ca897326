// Stand-in for the chart library core: IlvCustomizerException (plain body).
package ilog.views.customizer;

public class IlvCustomizerException {
}
