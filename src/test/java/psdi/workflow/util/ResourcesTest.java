/*
 * Reads values through Resources' static getters from the shipped workflow property file; no
 * server is started. The first test covers each kind of value, including an unknown label, which
 * comes back as its own key. The second covers an eight-digit colour and the fallbacks: an unknown
 * colour gives the supplied default and an unknown icon gives null.
 */
package psdi.workflow.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

import org.junit.Test;

/** Labels, colours, icons and keys from the shipped workflow property file. */
public class ResourcesTest {

	@Test
	public void readsTheShippedWorkflowProperties() throws Exception {
		assertEquals("OK", Resources.getLabelString(Resources.BUTTON_LABEL_OK));
		assertEquals("no.such.label", Resources.getLabelString("no.such.label"));
		assertEquals("5 assignments", Resources.formatSingleValue("label.count", 5));
		assertEquals(Color.white, Resources.getColor("color.canvas"));
		assertEquals(new Color(0x33, 0x66, 0xFF), Resources.getColor("color.selection"));
		assertEquals(16, ((ImageIcon) Resources.getIcon("icon.node")).getIconWidth());
		assertTrue(Resources.getDisabledIcon("icon.task") instanceof ImageIcon);
		assertEquals(KeyEvent.VK_S, Resources.getKeyStroke("key.save").getKeyCode());
		assertTrue(Resources.getBoolean("show.grid", false));
		assertEquals(16, Resources.getInt("grid.size"));
		assertEquals(new Font("Dialog", Font.PLAIN, 12), Resources.getFont("font.label"));
	}

	@Test
	public void eightDigitColourDropsItsLeadingByteAndBadValuesGiveDefaults() {
		// An eight-digit colour value loses its leading byte, and the three bytes that remain give
		// red 0xFF, green 0x80 and blue 0x00.
		assertEquals(new Color(0xFF, 0x80, 0x00), Resources.getColor("color.highlight"));
		assertEquals(Color.red, Resources.getColor("no.such.colour", Color.red));
		assertNull(Resources.getIcon("no.such.icon"));
	}
}
