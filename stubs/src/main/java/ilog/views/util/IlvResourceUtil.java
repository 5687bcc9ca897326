// Stand-in for the views utilities: localized messages. A missing bundle throws as ResourceBundle.getBundle does; the
// string getters answer a key of a missing bundle with the key itself.
package ilog.views.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class IlvResourceUtil {
    private IlvResourceUtil() { }

    public static ResourceBundle getBundle(String name, Locale locale, ClassLoader loader) {
        return ResourceBundle.getBundle(name, locale, loader);
    }

    public static ResourceBundle getBundle(String name, Class<?> owner, Locale locale) {
        String full = owner.getPackage() == null ? name : owner.getPackage().getName() + "." + name;
        return getBundle(full, locale, owner.getClassLoader());
    }

    public static String getCurrentLocaleString(Class<?> owner, String key) {
        return getString(owner, key, IlvLocaleUtil.getCurrentLocale());
    }

    public static String getServerLocaleString(Class<?> owner, String key) {
        return getString(owner, key, IlvLocaleUtil.getServerULocale().toLocale());
    }

    private static String getString(Class<?> owner, String key, Locale locale) {
        try {
            return getBundle("messages", owner, locale).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
