// Stand-in for the chart library core: IlvICUNumberFormatFactory (plain body).
package ilog.views.util.text.internal;

public class IlvICUNumberFormatFactory {
}
