// Stand-in for the chart library core: IlvGenericValueConverter (plain body).
package ilog.views.customizer.styling.internal.converter;

public class IlvGenericValueConverter {
}
