/*
 * Turns resource names into input streams for message, menu, image, text and doclink files, and
 * builds Message objects from the server's message cache. Each resolve method passes a file-type
 * code to getResourceAsStream. That method first asks a resource map, loaded once from the
 * classpath, for a locale-specific file name; otherwise it builds a default path under the
 * configurable base path. loadResourceAsStream then reads the chosen file from the classpath, and
 * for doclinks falls back to opening the name as a URL.
 */
package psdi.util;

import java.applet.Applet;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import psdi.mbo.MaxMessage;
import psdi.server.MXServer;

public class Resolver {

    /**
     * File-type codes passed as fileType; they pick the extension and default folder in
     * getResourceAsStream and allow the URL fallback in loadResourceAsStream.
     */
    private static final int MESSAGE = 0;
    private static final int MENU = 1;
    private static final int SCREEN = 2;
    private static final int IMAGE = 3;
    private static final int TEXTFILE = 4;
    private static final int DOCLINK = 5;

    /**
     * Created on the first getResolver call; the constructor is private, so getResolver is the
     * only way to get an instance.
     */
    static Resolver resolver = null;
    private static boolean isapp = false;
    private Applet applet = null;

    /**
     * Static, so setMapResourceFileName affects every caller, but a map already parsed into
     * resourceBundle is not reloaded.
     */
    private static String mapResourceFileName = "/resources/resource.map";
    private MessageBundle resourceBundle = null;

    private Resolver() {
    }

    public static Resolver getResolver() {
        return (resolver == null ? (resolver = new Resolver()) : resolver);
    }

    /**
     * Prefixed directly to the name, so a value given to setPath needs its trailing slash.
     */
    private String path = "/resources/defaults/";

    String getPath() {
        return path;
    }

    public void setPath(String p) {
        path = p;
    }

    public static void setMapResourceFileName(String fileName) {
        mapResourceFileName = fileName;
    }

    String getMapResourceFileName() {
        return mapResourceFileName;
    }

    /**
     * The name is lowercased before both the map lookup and the default path, so "Login" and
     * "login" resolve to the same file. A map hit replaces the whole path; otherwise MESSAGE
     * "Login" becomes "/resources/defaults/login.txt". Images use /resources/images/ rather than
     * the base path, and doclinks keep the bare name so it can be opened as a URL.
     */
    InputStream getResourceAsStream(String name, int fileType) {

        name = name.toLowerCase();
        String fileName = null;
        switch (fileType) {

            case Resolver.MESSAGE:
                fileName = name + ".txt";
                break;

            case Resolver.MENU:
                fileName = name + ".menu";
                break;

            case Resolver.SCREEN:
                fileName = name + ".gui";
                break;
        }

        String mappedResource = getMappedResource(fileName, fileType);

        if (mappedResource == null) {
            switch (fileType) {

                case Resolver.MESSAGE:
                    fileName = getPath() + name + ".txt";
                    break;

                case Resolver.MENU:
                    fileName = getPath() + name + ".menu";
                    break;

                case Resolver.SCREEN:
                    fileName = getPath() + name + ".gui";
                    break;

                case Resolver.IMAGE:
                    fileName = "/resources/images/" + name;
                    break;

                case Resolver.TEXTFILE:
                    fileName = getPath() + name;
                    break;

                case Resolver.DOCLINK:
                    fileName = name;
                    break;
            }
        } else {
            fileName = mappedResource;
        }

        return loadResourceAsStream(fileName, fileType);
    }

    /**
     * Exceptions from the classpath lookup are swallowed and URL errors are printed, so callers
     * get a stream or null rather than an exception from these lookups.
     */
    InputStream loadResourceAsStream(String fileName, int fileType) {

        // Look on the classpath first; doclinks fall back to a URL
        try {
            InputStream istream = getClass().getResourceAsStream(fileName);
            if (istream != null) {
                return istream;
            }
        } catch (Exception e) {
        }

        try {
            URL url = null;
            if (fileType == Resolver.DOCLINK) {
                url = new URL(fileName);
            }
            if ((url == null)) {
                return null;
            }
            return url.openStream();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return null;
        }
    }

    /**
     * The key is the file name, context, two empty fields, then language, country and variant,
     * comma-separated. With an empty context and Locale en_US, "login.txt" becomes
     * "login.txt,,,en,US,"; with no locale it becomes "login.txt,,,,,,". If the map cannot be
     * opened, null is returned and loading is tried again on the next call.
     */
    private String getMappedResource(String key, int fileType) {

        try {
            if (resourceBundle == null) {
                InputStream instream = loadResourceAsStream(getMapResourceFileName(), fileType);
                if (instream == null) {
                    return null;
                }
                resourceBundle = new MessageBundle();
                resourceBundle.loadFromStream(instream);
            }

            String messagekey = key + "," + getContext() + ",,";
            Locale locale = getLocale();
            if (locale != null) {
                messagekey = messagekey + locale.getLanguage() + "," + locale.getCountry()
                        + "," + locale.getVariant();
            } else {
                messagekey = messagekey + ",,,";
            }
            Message m = resourceBundle.getMessage(messagekey);
            return (m == null) ? null : m.getMessage();
        } catch (IOException ie) {
            return null;
        }
    }

    public InputStream resolveMessage(String msg) {
        return getResourceAsStream(msg, Resolver.MESSAGE);
    }

    public InputStream resolveMenu(String name) {
        return getResourceAsStream(name, Resolver.MENU);
    }

    /**
     * No file is opened here: backslashes become package dots and the result is lowercased, so
     * "Admin\Login" yields "resources.defaults.admin.login".
     */
    public String resolveScreen(String name) {
        // The result is a qualified java class name
        String packagedClassName = "resources.defaults." + name.replace('\\', '.');
        return packagedClassName.toLowerCase();
    }

    public InputStream resolveImage(String name) {
        return getResourceAsStream(name, Resolver.IMAGE);
    }

    public InputStream resolveDoclink(String name) {
        return getResourceAsStream(name, Resolver.DOCLINK);
    }

    public InputStream resolveTextFile(String name) {
        return getResourceAsStream(name, Resolver.TEXTFILE);
    }

    private String getContext() {
        return "";
    }

    /**
     * Map lookups follow the locale of the current MXSession.
     */
    private Locale getLocale() {
        return MXSession.getSession().getLocale();
    }

    public static boolean isApp() {
        return isapp;
    }

    public static void isApp(boolean state) {
        isapp = state;
    }

    public void setApplet(Applet ap) {
        applet = ap;
    }

    public Applet getApplet() {
        return applet;
    }

    /**
     * A cached value is wrapped as "key=value" text for the Message constructor. On a miss or any
     * Throwable the value falls back to bundle#key, e.g. bundle "system" and key "nofile" give
     * "nofile=system#nofile".
     */
    public Message getMessage(String bundle, String key) {
        try {
            MaxMessage maxMsg = MXServer.getMXServer().getMaxMessageCache().getMaxMessage(bundle, key);
            if (maxMsg != null) {
                Message msg = new Message(key + "=" + maxMsg.getValue());
                return msg;
            } else {
                return new Message(key + "=" + bundle + "#" + key);
            }
        } catch (Throwable t) {
            return new Message(key + "=" + bundle + "#" + key);
        }
    }

    /**
     * Same as getMessage, except a found value is prefixed with the message id and " - ".
     */
    public Message getTaggedMessage(String bundle, String key) {
        try {
            MaxMessage maxMsg = MXServer.getMXServer().getMaxMessageCache().getMaxMessage(bundle, key);
            if (maxMsg != null) {
                Message msg = new Message(key + "=" + maxMsg.getId() + " - " + maxMsg.getValue());
                return msg;
            } else {
                return new Message(key + "=" + bundle + "#" + key);
            }
        } catch (Throwable t) {
            return new Message(key + "=" + bundle + "#" + key);
        }
    }
}
