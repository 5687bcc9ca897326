/*
 * Loads one properties bundle from the classpath and turns its string values, looked up by key,
 * into typed values: ints, booleans, dimensions, colors, fonts, icons, cursors, key strokes and
 * streams. Every typed getter goes through getString(key, def), which yields the caller's default
 * when no bundle is loaded, the key is absent or the value is not a String. Most getters also fall
 * back to that default when the text cannot be parsed. The static initializer fills the lookup
 * tables and then loads the default bundle, so values are available as soon as the class is first
 * used. setResources can swap the bundle later and passes it to the IconHandler as well.
 */
package psdi.workflow.util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.PropertyResourceBundle;

import javax.swing.Icon;
import javax.swing.KeyStroke;

public class Resources {
    
    public static final String BUTTON_LABEL_OK = "button.ok";
    public static final String BUTTON_LABEL_CANCEL = "button.cancel";
    
    /**
     * Set to true on the first call to initialize(name), whether or not the file is found. Because
     * the static block already calls initialize() at class load, a later explicit
     * initialize(otherName) does nothing; use setResources to load another bundle.
     */
    protected static boolean initialized = false;
    /**
     * Declared before the static block so that it already exists when initialize() reaches
     * setResources, which calls it.
     */
    protected static IconHandler iconHandler = new IconHandler();
    /**
     * Keys are lower case, and getBoolean lowercases the stored value before the lookup, so "Yes"
     * and "ON" both match.
     */
    protected static Hashtable<String, Boolean> booleans = new Hashtable<String, Boolean>();
    /**
     * "bold+italic" maps to both style bits ORed together. getFont lowercases the style text
     * before the lookup.
     */
    protected static Hashtable<String, Integer> fontStyles;
    /**
     * Color names are lower case, matched against the lowercased property value in getColor.
     */
    protected static Hashtable<String, Color> AWTColors;
    protected static PropertyResourceBundle resources;
    /**
     * The leading slash makes the name absolute on the classpath for Class.getResourceAsStream.
     */
    protected static final String DEFAULT_NAME = "/psdi/workflow/resources/workflow.properties";
    
    static {
        // Set up the booleans.
        booleans.put("y", true);
        booleans.put("yes", true);
        booleans.put("t", true);
        booleans.put("true", true);
        booleans.put("on", true);
        booleans.put("n", false);
        booleans.put("no", false);
        booleans.put("f", false);
        booleans.put("false", false);
        booleans.put("off", false);

        // Set up the font styles.
        fontStyles = new Hashtable<String, Integer>();
        fontStyles.put("plain", Font.PLAIN);
        fontStyles.put("bold", Font.BOLD);
        fontStyles.put("italic", Font.ITALIC);
        fontStyles.put("bold+italic", Font.BOLD | Font.ITALIC);

        // Set up the Colors.
        AWTColors = new Hashtable<String, Color>();
        AWTColors.put("black", Color.black);
        AWTColors.put("blue", Color.blue);
        AWTColors.put("cyan", Color.cyan);
        AWTColors.put("gray", Color.gray);
        AWTColors.put("green", Color.green);
        AWTColors.put("lightgray", Color.lightGray);
        AWTColors.put("magenta", Color.magenta);
        AWTColors.put("orange", Color.orange);
        AWTColors.put("pink", Color.pink);
        AWTColors.put("red", Color.red);
        AWTColors.put("white", Color.white);
        AWTColors.put("yellow", Color.yellow);
        // This runs after all field initializers, so the bundle is loaded while the class
        // initializes.
        initialize();
    }
    
    /**
     * Get a label string.  If none exists, return the key itself.
     */
    public static String getLabelString(String key) {
        // Using the key as the default means a missing entry, such as "button.ok", shows up as the
        // raw key text instead of null.
        return getString(key, key);
    }

    /**
     * Get a string.
     */
    public static String getString(String key) {
        return getString(key, null);
    }

    /**
     * Get a string with a specified default.
     */
    public static String getString(String key, String def) {
        if (resources == null)
            return def;
        
        // handleGetObject searches only this bundle, not a parent bundle, and returns null for a
        // missing key rather than throwing MissingResourceException the way getString/getObject
        // do.
        Object value = resources.handleGetObject(key);
        if (value == null)
            return def;
        
        if (!(value instanceof String))
            return def;
        
        return (String) value;
    }

    /**
     * Get an integer.
     */
    public static int getInt(String key) {
        return getInt(key, 0);
    }

    /**
     * Get an integer with a specified default.
     */
    public static int getInt(String key, int def) {
        String value = getString(key);
        if (value == null)
            return def;
        
        try {
            // parseInt accepts no surrounding spaces, so a value such as "12 " fails here and
            // yields def.
            return Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    /**
     * Get a Boolean.
     */
    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * Get a Boolean with a specified default.
     */
    public static boolean getBoolean(String key, boolean def) {
        String value = getString(key);
        if (value == null)
            return def;
        
        // Example: "Yes" becomes "yes", which maps to true. An unknown word such as "maybe" maps
        // to nothing and yields def.
        Boolean booleanValue = booleans.get(value.toLowerCase());
        if (booleanValue != null)
            return booleanValue.booleanValue();

        return def;
    }
    
    /**
     * Get a dimension.
     */
    public static Dimension getDimension(String key) {
        return getDimension(key, null);
    }

    /**
     * Get a dimension with a specified default.
     */
    public static Dimension getDimension(String key, Dimension def) {
        String value = getString(key);
        if (value == null)
            return def;
        
        // The expected format is WIDTHxHEIGHT, split at the first lower-case 'x'. "640x480" gives
        // Dimension(640, 480), while "640X480" has no 'x' and yields def.
        int index = value.indexOf('x');
        if (index < 0)
            return def;
        
        try {
            return new Dimension(Integer.parseInt(value.substring(0, index)),
                    Integer.parseInt(value.substring(index + 1, value.length())));
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    /**
     * Get a color.
     */
    public static Color getColor(String key) {
        return getColor(key, null);
    }

    /**
     * Get a color, with a specified default.
     */
    public static Color getColor(String key, Color def) {
        String value = getString(key);
        if (value == null)
            return def;
        
        // A leading '#' sends the hex digits after it to rgbColor. That result is returned
        // directly, with no fallback to def.
        if (value.startsWith("#"))
            return rgbColor(value.substring(1, value.length()));
        
        Color color = AWTColors.get(value.toLowerCase());
        if (color != null)
            return color;

        return def;
    }
    
    /**
     * Six hex digits are read as 0xRRGGBB, so "ff8000" gives red 255, green 128, blue 0. Eight
     * digits are parsed as a long, because they can exceed the int range, and the cast keeps the
     * low 32 bits. Any other length gives black.
     */
    private static Color rgbColor(String rgb) {    
        if (rgb.length() == 6)
            return new Color(Integer.parseInt(rgb, 16));
        if (rgb.length() == 8)
            return new Color((int) Long.parseLong(rgb, 16));
        return Color.black;
    }

    /**
     * Get a font.
     */
    public static Font getFont(String key) throws Exception {
        // A size of -1 means the size is taken from the property value.
        return getFont(key, -1);
    }

    /**
     * Get a font, specifying a size.
     */
    public static Font getFont(String key, int size) throws Exception {
        // If the property is missing or malformed, the fallback font is SansSerif, plain, 12
        // points.
        return getFont(key, size, new Font("SansSerif", Font.PLAIN, 12));
    }

    /**
     * Get a font, specifying a size and a default value.
     */
    public static Font getFont(String key, int size, Font def)
            throws Exception {
        // The expected format is "face,style,size". For example "Dialog,bold,14" gives face
        // "Dialog", style Font.BOLD and size 14. An unknown style text falls back to PLAIN.
        String value = getString(key);
        if (value == null)
            return def;

        int index = value.indexOf(',');
        if (index < 0)
            return def;
        
        String fontFace = value.substring(0, index);
        value = value.substring(index + 1, value.length());
        
        index = value.indexOf(',');
        if (index < 0)
            return def;
        
        String typeStr = value.substring(0, index);
        String sizeStr = value.substring(index + 1, value.length());
        
        Integer fontStyle = fontStyles.get(typeStr.toLowerCase());
        if (fontStyle == null)
            fontStyle = Font.PLAIN;
        
        try {
            // A non-negative size argument overrides the stored size. In that case sizeStr is
            // never parsed, so a bad size text only leads to def when size is negative.
            if (size < 0)
                size = Integer.parseInt(sizeStr);
            return new Font(fontFace, fontStyle.intValue(), size);
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    /**
     * Get an icon.
     */
    public static Icon getIcon(String key) {
        try {
            String name = getString(key);
            // The property value is an icon name handed to IconHandler. An IOException while
            // loading gives null, the same result as a missing key.
            if (name == null)
                return null;
            
            return iconHandler.loadIconByName(name);
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Get a disabled icon.
     */
    public static Icon getDisabledIcon(String key) {
        return iconHandler.getGrayIcon(getIcon(key));
    }

    /**
     * Get a cursor.
     */
    public static Cursor getCursor(String key) {
        return getCursor(key, null);
    }

    /**
     * Get a cursor with a specified default.
     */
    public static Cursor getCursor(String key, Cursor def) {
        try {
            String name = getString(key);
            if (name == null)
                return def;
            
            // The hotspot comes from a companion key, key + ".hotspot", written as "x,y". For
            // example "8,8" gives Point(8, 8). Because index must be greater than 0, at least one
            // character is needed before the comma. A missing or unparsable hotspot falls back to
            // (0, 0).
            String hotspot = getString(key + ".hotspot");
            Point h = null;
            if (hotspot != null) {
                int index = hotspot.indexOf(',');
                if (index > 0) {
                    try {
                        h = new Point(Integer.parseInt(hotspot.substring(0, index)),
                                Integer.parseInt(hotspot.substring(index + 1, hotspot.length())));
                    } catch (NumberFormatException e) {
                    }
                }
            }
            
            if (h == null)
                h = new Point(0, 0);
            
            return iconHandler.buildCursorByName(name, h);
        } catch (IOException ex) {
            return def;
        }
    }

    /**
     * Get a key stroke.
     */
    public static KeyStroke getKeyStroke(String key) {
        String keyString = getString(key);
        if (keyString == null)
            return null;
            
        // Turning the text into a KeyStroke is left to KeyHandler. A missing key returns null
        // before KeyHandler is called.
        return KeyHandler.getKeyStroke(keyString);
    }

    /**
     * Get an input stream.
     */
    public static InputStream getInputStream(String key) {
        String name = getString(key);
        if (name == null)
            return null;
        
        // A name without a leading slash is resolved relative to this class's package. A resource
        // that is not found gives null.
        return Resources.class.getResourceAsStream(name);
    }

    /**
     * Set the main resources.
     */
    public static void setResources(PropertyResourceBundle resources) {
        // Every later lookup reads from the new bundle, and the same bundle goes to iconHandler so
        // that icon and cursor loading share it.
        Resources.resources = resources;
        
        // Set the resources for the IconHandler, too.
        iconHandler.setResources(resources);
    }
    
    /**
     * The pattern comes from getLabelString, so a missing key is itself used as the pattern.
     * value.toString() requires a non-null value. Example: a pattern "Saved {0}" with value 3
     * gives "Saved 3".
     */
    public static String formatSingleValue(String key, Object value) {
        Object[] args = new Object[1];
        args[0] = value.toString();
        return MessageFormat.format(Resources.getLabelString(key), args);
    }

    public static void initialize() {
        initialize(DEFAULT_NAME);
    }

    public static void initialize(String name) {

        // Only initialize once.
        if (initialized)
            return;
        // The flag is set before reading, so a missing or unreadable file is never retried.
        initialized = true;

        // Read our property file.
        try {
            InputStream resourceStream = Resources.class.getResourceAsStream(name);
            // A resource that is not found leaves resources null, so every getter returns its
            // default and getLabelString returns the key.
            if (resourceStream == null)
                return;

            // Create the properties object.
            Resources.setResources(new PropertyResourceBundle(resourceStream));
        } catch (IOException ex) {
            // A read failure is only printed. The bundle stays as it was, which is null when this
            // runs from the static block.
            System.out.println("Unable to read the property file : " + name);
        }
    }
}
