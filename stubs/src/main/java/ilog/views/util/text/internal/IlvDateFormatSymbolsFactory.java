// Stand-in for the date format symbols of a locale: IlvDateFormatSymbolsFactory.
package ilog.views.util.text.internal;

import com.ibm.icu.util.ULocale;
import java.text.DateFormatSymbols;

public final class IlvDateFormatSymbolsFactory {
    private IlvDateFormatSymbolsFactory() {}
    public static DateFormatSymbols getDateFormatSymbolsInstance(ULocale locale) {
        return DateFormatSymbols.getInstance(locale.toLocale());
    }
}
