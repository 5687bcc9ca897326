package psdi.workflow.util;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.PropertyResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads the icons and cursors the workflow property file names. A name without a leading '/' is
 * looked up in the directory named by the property icon.path (default /psdi/workflow/resources/).
 * Loaded images are kept by name.
 */
public class IconHandler {

	private PropertyResourceBundle resources;
	private final Map<String, Image> images = new HashMap<String, Image>();

	public void setResources(PropertyResourceBundle resources) {
		this.resources = resources;
	}

	private Image loadImage(String name) throws IOException {
		// Cached by the name as given, before any directory is added.
		Image image = images.get(name);
		if (image != null)
			return image;
		String path = name;
		if (!name.startsWith("/")) {
			String dir = "/psdi/workflow/resources/";
			// handleGetObject reads only this bundle, not its parents; a value that is not a
			// String is ignored.
			if (resources != null && resources.handleGetObject("icon.path") instanceof String)
				dir = (String) resources.handleGetObject("icon.path");
			// A slash is added when dir lacks one ("icons" and "a.gif" give "icons/a.gif"); a dir
			// without a leading '/' is looked up relative to this class's package.
			path = dir.endsWith("/") ? dir + name : dir + "/" + name;
		}
		try (InputStream in = IconHandler.class.getResourceAsStream(path)) {
			if (in == null)
				throw new FileNotFoundException(path);
			BufferedImage read = ImageIO.read(in);
			// ImageIO answers null when no reader knows the format.
			if (read == null)
				throw new IOException("not an image: " + path);
			// Only images that were read are kept, so a failed name is tried again on the next
			// call.
			images.put(name, read);
			return read;
		}
	}

	public Icon loadIconByName(String name) throws IOException {
		return new ImageIcon(loadImage(name), name);
	}

	/** A grayed copy of an image icon; other icons (and null) are returned as they are. */
	public Icon getGrayIcon(Icon icon) {
		if (!(icon instanceof ImageIcon))
			return icon;
		return new ImageIcon(GrayFilter.createDisabledImage(((ImageIcon) icon).getImage()));
	}

	public Cursor buildCursorByName(String name, Point hotspot) throws IOException {
		return Toolkit.getDefaultToolkit().createCustomCursor(loadImage(name), hotspot, name);
	}
}
