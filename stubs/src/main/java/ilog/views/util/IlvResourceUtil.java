// Stand-in for the views utilities: localized messages. A bundle that cannot be found answers each key with the key itself.
package ilog.views.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class IlvResourceUtil {
    private IlvResourceUtil() { }

    private static final class KeyBundle extends ResourceBundle {
        @Override protected Object handleGetObject(String key) { return key; }

        @Override public Enumeration<String> getKeys() { return Collections.emptyEnumeration(); }
    }

    public static ResourceBundle getBundle(String name, Locale locale, ClassLoader loader) {
        try {
            return ResourceBundle.getBundle(name, locale, loader);
        } catch (MissingResourceException e) {
            return new KeyBundle();
        }
    }

    public static ResourceBundle getBundle(String name, Class<?> owner, Locale locale) {
        String full = owner.getPackage() == null ? name : owner.getPackage().getName() + "." + name;
        return getBundle(full, locale, owner.getClassLoader());
    }

    public static String getCurrentLocaleString(Class<?> owner, String key) {
        return getBundle("messages", owner, IlvLocaleUtil.getCurrentLocale()).getString(key);
    }

    public static String getServerLocaleString(Class<?> owner, String key) {
        return getBundle("messages", owner, IlvLocaleUtil.getServerULocale().toLocale()).getString(key);
    }
}
