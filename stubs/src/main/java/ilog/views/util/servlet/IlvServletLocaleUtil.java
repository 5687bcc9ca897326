// Stand-in for the views servlet utilities: the locale of a request.
package ilog.views.util.servlet;

import com.ibm.icu.util.ULocale;
import javax.servlet.ServletRequest;

public final class IlvServletLocaleUtil {
    /** Where the request is handled. */
    public enum LocaleContext { SERVLET, FACES }

    private IlvServletLocaleUtil() { }

    public static ULocale getULocale(LocaleContext context, ServletRequest request) {
        return request.getLocale() == null ? null : ULocale.forLocale(request.getLocale());
    }
}
