// Stand-in for the ICU number formats of the current locale: IlvICUNumberFormatFactory.
package ilog.views.util.text.internal;

import com.ibm.icu.text.NumberFormat;

public final class IlvICUNumberFormatFactory {
    private IlvICUNumberFormatFactory() {}
    public static NumberFormat getIntegerInstance() { return NumberFormat.getIntegerInstance(); }
}
