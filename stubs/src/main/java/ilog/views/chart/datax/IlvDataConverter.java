// Stand-in for the conversion of a value to a double: IlvDataConverter.
package ilog.views.chart.datax;

public interface IlvDataConverter {
    double convertToDouble(Object value);
}
