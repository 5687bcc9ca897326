/*
 * Checks the evaluation background drawn when the licence manager reports no evaluation days left.
 * Each drawing test fills an image with white, lets the background draw, and counts non-white
 * pixels inside and outside the target area. A final test reads the private caption texts by
 * reflection.
 */
package ilog.views.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ilog.jlm.JlmUtilities;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import org.junit.Test;

/** The licence manager refuses (no evaluation day left) and the background draws the evaluation tiles over the area. */
public class IlvEvalBackgroundTest {

    /**
     * Counts pixels in r whose colour is not pure white; masking with 0xffffff drops the alpha
     * byte that getRGB returns, so only the RGB part is compared.
     */
    private static int marked(BufferedImage img, Rectangle r) {
        int n = 0;
        for (int x = r.x; x < r.x + r.width; x++)
            for (int y = r.y; y < r.y + r.height; y++)
                if ((img.getRGB(x, y) & 0xffffff) != 0xffffff) n++;
        return n;
    }

    @Test
    public void refusedLicenceDrawsTheEvaluationTilesInsideTheBounds() {
        // Precondition for every test here: no evaluation day is left, which is also why the day
        // text reads "0 days left".
        assertEquals(0, JlmUtilities.getEvalDaysLeft());
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.white);
        // The white fill makes any non-white pixel come from the background.
        g.fillRect(0, 0, 400, 300);
        Rectangle bounds = new Rectangle(0, 0, 400, 200);
        new IlvEvalBackground(false).draw(g, bounds, Color.white, false);
        g.dispose();
        assertTrue(marked(img, bounds) > 0);
        // The bounds cover rows 0 to 199, so rows 200 to 299 must stay untouched: the tiles stay
        // inside the bounds.
        assertEquals(0, marked(img, new Rectangle(0, 200, 400, 100)));
    }

    @Test
    public void emptyClipDrawsNothing() {
        BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 100, 100);
        // The clip, 0 to 10 on both axes, does not meet the area at 50 to 70, so nothing may be
        // drawn, even in black.
        g.setClip(0, 0, 10, 10);
        new IlvEvalBackground(true).draw(g, new Rectangle(50, 50, 20, 20), Color.black, true);
        assertEquals(0, marked(img, new Rectangle(0, 0, 100, 100)));
        // Drawing must leave the clip on the graphics as it found it.
        assertEquals(new Rectangle(0, 0, 10, 10), g.getClipBounds());
    }

    /** The background has no bundle of its own: it draws its built-in caption and the day count, not resource keys. */
    @Test
    public void captionAndDayCountAreTheBuiltInTexts() throws Exception {
        IlvEvalBackground background = new IlvEvalBackground(false);
        // The fields are private and are reached by name, so renaming caption or daysLeftText
        // breaks this test.
        java.lang.reflect.Field caption = IlvEvalBackground.class.getDeclaredField("caption");
        java.lang.reflect.Field daysLeft = IlvEvalBackground.class.getDeclaredField("daysLeftText");
        caption.setAccessible(true);
        daysLeft.setAccessible(true);
        assertEquals("Evaluation", caption.get(background));
        assertEquals("0 days left", daysLeft.get(background));
    }
}
