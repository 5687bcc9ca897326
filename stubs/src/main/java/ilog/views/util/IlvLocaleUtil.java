// Stand-in for the views utilities: the locale in use (per thread, per component, or the default).
package ilog.views.util;

import com.ibm.icu.util.ULocale;
import java.awt.Component;
import java.util.Locale;

public final class IlvLocaleUtil {
    private static final ThreadLocal<ULocale> THREAD_LOCALE = new ThreadLocal<ULocale>();

    private IlvLocaleUtil() { }

    public static ULocale getThreadULocale() { return THREAD_LOCALE.get(); }

    public static void setThreadULocale(ULocale locale) {
        if (locale == null) {
            THREAD_LOCALE.remove();
        } else {
            THREAD_LOCALE.set(locale);
        }
    }

    public static ULocale getCurrentULocale() {
        ULocale l = THREAD_LOCALE.get();
        return l != null ? l : ULocale.getDefault();
    }

    public static Locale getCurrentLocale() { return getCurrentULocale().toLocale(); }

    public static ULocale getServerULocale() { return ULocale.getDefault(); }

    public static ULocale getComponentULocale(Component component) {
        try {
            return ULocale.forLocale(component.getLocale());
        } catch (RuntimeException e) {
            return getCurrentULocale();
        }
    }

    public static void initJComponentULocale(Component component) { }
}
