/*
 * Paints a repeating watermark over a chart area. The watermark is a caption line and a days-left
 * line, both slanted by 25 degrees, drawn once into a cached tile image and then stamped on a
 * slanted lattice. The constructor resolves both strings from a locale bundle and sets up the two
 * text renderers. On each call, draw picks a contrasting fill color and gets the tile from
 * createTileImage, which also sets the tile size and offset fields that the lattice math reads. It
 * then maps the clip into lattice coordinates and calls drawTile once per covered cell, with odd
 * rows shifted by half a tile.
 */
package ilog.views.chart;

import ilog.jlm.JlmUtilities;
import ilog.views.chart.internal.IlvTextRenderer;
import ilog.views.chart.util.IlvGraphicUtil;
import ilog.views.chart.util.internal.IlvMathUtil;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.text.internal.IlvICUNumberFormatFactory;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class IlvEvalBackground {
   private String caption;
   private Font titleFont;
   private String daysLeftText;
   private Font daysLeftFont;
   /**
    * angle is in degrees. Its sine and cosine are computed once because every clip corner and tile
    * position is rotated with them.
    */
   private double angle;
   private double sinAngle;
   private double cosAngle;
   private IlvTextRenderer captionRenderer;
   private IlvTextRenderer daysLeftRenderer;

   /**
    * Tile cache: cachedImage is rebuilt only when the requested color differs from cachedColor.
    */
   private Color cachedColor;
   private Image cachedImage;
   /**
    * offsetX/offsetY hold the floored top-left corner of the rotated tile bounds, and
    * tileWidth/tileHeight hold the unrotated tile size. All four are written by createTileImage
    * and read by draw and drawTile.
    */
   private int offsetX;
   private int offsetY;
   private double tileWidth;
   private double tileHeight;
   private transient Locale cachedLocale;
   private transient ResourceBundle bundle;

   public IlvEvalBackground(boolean isTrial) {
      // Both strings are resolved once, here, so a later change of locale or day count does not
      // alter them for this instance.
      caption = buildCaption(isTrial);
      titleFont = new Font("Helvetica", Font.PLAIN, 40);
      daysLeftText = buildDaysLeftText();
      daysLeftFont = new Font("Helvetica", Font.PLAIN, 24);
      angle = 25;
      sinAngle = Math.sin(Math.toRadians(angle));
      cosAngle = Math.cos(Math.toRadians(angle));

      // The renderers get -angle, the same rotation createTileImage applies to the tile bounds, so
      // the text slants with the lattice.
      captionRenderer = new IlvTextRenderer(caption, -angle);
      captionRenderer.setFont(titleFont);
      daysLeftRenderer = new IlvTextRenderer(daysLeftText, -angle);
      daysLeftRenderer.setFont(daysLeftFont);
   }

   /**
    * Compute Tile size according to the size of the text
    */
   private Image createTileImage(Color paintColor, GraphicsConfiguration gc) {
      // The tile is rebuilt only on first use or when the color changes, and the previous image is
      // flushed to release its resources.
      if (cachedImage == null || !paintColor.equals(cachedColor)) {
         if (cachedImage != null) {
            cachedImage.flush();
         }
         cachedImage = null;

         double MARGIN_LEFT = 30;
         double MARGIN_RIGHT = 30;
         double MARGIN_TOP = 20;
         double MARGIN_BOTTOM = 20;
         double INTERLINE = 10;
         Rectangle2D captionBounds;
         Rectangle2D daysLeftBounds;

         captionBounds = captionRenderer.getBounds(false);
         daysLeftBounds = daysLeftRenderer.getBounds(false);
         // The tile is the wider line plus the side margins, and the two line heights plus the
         // margins and the gap. For example, a 200x50 caption over a 150x30 days line gives a 260
         // by 130 tile.
         tileWidth = (MARGIN_LEFT + Math.max(captionBounds.getWidth(), daysLeftBounds.getWidth()) +
                      MARGIN_RIGHT);
         tileHeight = (MARGIN_TOP + captionBounds.getHeight() + INTERLINE + daysLeftBounds.getHeight()
                       + MARGIN_BOTTOM);

         // Rectangle covering the whole tile (used to rotate the bounds)
         Rectangle2D tileRect = new Rectangle2D.Double(0, 0, tileWidth, tileHeight);
         // Each line is centered horizontally and, vertically, in its own band of the unrotated
         // tile.
         double captionTranslationX = tileWidth * 0.5;
         double captionTranslationY = MARGIN_TOP + captionBounds.getHeight() * 0.5;
         double daysLeftTranslationX = tileWidth * 0.5;
         double daysLeftTranslationY = (MARGIN_TOP + captionBounds.getHeight() + INTERLINE
                                        + daysLeftBounds.getHeight() * 0.5);

         // Compute the 'rotated' bounds
         AffineTransform inverseTransform = AffineTransform.getRotateInstance(IlvMathUtil
                                                                              .toRadians(-angle));
         // The bounding box of the rotated tile can start at negative coordinates. offsetX/offsetY
         // record that start so the image can hold the whole rotated tile.
         Rectangle2D tileRectRotated = IlvGraphicUtil.transform(tileRect, inverseTransform);

         // keep track of the translation
         offsetX = (int)Math.floor(tileRectRotated.getX());
         offsetY = (int)Math.floor(tileRectRotated.getY());

         // The size runs from the floored minimum to the ceiled maximum, so no rotated pixel is
         // cut off.
         int w = (int)Math.ceil(tileRectRotated.getMaxX()) - offsetX;
         int h = (int)Math.ceil(tileRectRotated.getMaxY()) - offsetY;
         // BITMASK images hold only opaque or fully transparent pixels, and the zero-alpha fill
         // keeps the area outside the text transparent.
         BufferedImage image = gc.createCompatibleImage(w, h, Transparency.BITMASK);
         Graphics g = image.getGraphics();
         g.setColor(new Color(0, 0, 0, 0));
         g.fillRect(0, 0, w, h);

         // Each line's center is rotated with the tile's -angle transform (x cos + y sin, -x sin +
         // y cos), then shifted by the offset into image coordinates.
         captionRenderer
           .draw(g, paintColor, null, captionTranslationX * cosAngle + captionTranslationY *
                 sinAngle - offsetX, -captionTranslationX * sinAngle + captionTranslationY *
                 cosAngle - offsetY);
         daysLeftRenderer
           .draw(g, paintColor, null, daysLeftTranslationX * cosAngle + daysLeftTranslationY *
                 sinAngle - offsetX, -daysLeftTranslationX * sinAngle + daysLeftTranslationY *
                 cosAngle - offsetY);
         g.dispose();
         // cachedImage was cleared above, so a failure while drawing leaves no image recorded and
         // the next call rebuilds it.
         cachedColor = paintColor;
         cachedImage = image;
      }
      return cachedImage;
   }

   /**
    * Draw the background
    */
   public void draw(Graphics g,
                    Rectangle bounds,
                    Color paintColor,
                    boolean useOriginScaling) {
      // A null color falls back to black, which the branch below lifts to (33,33,33).
      if (paintColor == null) {
         paintColor = Color.black;
      }
      // create a lighter or darker color to create a contrast 
      Color fill = (paintColor.getRed() + paintColor.getGreen() + paintColor.getBlue() >= 30
                    ? new Color(Math.max((int)(paintColor.getRed() * .9), 0), Math
                                .max((int)(paintColor.getGreen() * .9), 0), Math
                                .max((int)(paintColor.getBlue() * .9), 0))
                    : new Color(Math.max((int)((paintColor.getRed() + 30) * 1.1), 0), Math
                                .max((int)((paintColor.getGreen() + 30) * 1.1), 0), Math
                                .max((int)((paintColor.getBlue() + 30) * 1.1), 0)));

      // compute area that needs to be repainted
      Shape originalClip = g.getClip();
      Rectangle clip;
      // Only the part of bounds inside the current clip is painted. With no clip, the whole bounds
      // is used.
      if (originalClip != null) {
         clip = originalClip.getBounds().intersection(bounds);
      } else {
         clip = bounds;
      }
      // Nothing is painted when the area is zero wide or zero high.
      if (clip.width == 0 || clip.height == 0) {
         return;
      }

      try {
         // Narrowing the clip cuts off tiles that stick out of the area. The finally block
         // restores the caller's clip even if drawing throws.
         g.clipRect(clip.x, clip.y, clip.width, clip.height);
         g.setColor(fill);
         // This must run before any lattice math because it sets tileWidth, tileHeight and the
         // offsets. The cast requires g to be a Graphics2D.
         Image tileImage = createTileImage(fill, ((Graphics2D)g).getDeviceConfiguration());
         // With both shifts at zero, the lattice is anchored at the origin of g's coordinate
         // space, so tiles line up the same way whichever region is repainted.
         double noShiftX = 0;
         double noShiftY = 0;
         if (!useOriginScaling) {
            // Compute coordinates of the clip rectangle in the rotated
            // coordinate system
            double clipmx = clip.x - noShiftX;
            double clipmy = clip.y - noShiftY;
            double clipMx = clipmx + clip.width;
            double clipMy = clipmy + clip.height;

            // The four clip corners are rotated by +angle, the inverse of drawTile's rotation,
            // into lattice coordinates. Their bounding box limits the cells that can touch the
            // clip.
            double x1 = clipmx * cosAngle - clipmy * sinAngle;
            double y1 = clipmx * sinAngle + clipmy * cosAngle;
            double x2 = clipmx * cosAngle - clipMy * sinAngle;
            double y2 = clipmx * sinAngle + clipMy * cosAngle;
            double x3 = clipMx * cosAngle - clipmy * sinAngle;
            double y3 = clipMx * sinAngle + clipmy * cosAngle;
            double x4 = clipMx * cosAngle - clipMy * sinAngle;
            double y4 = clipMx * sinAngle + clipMy * cosAngle;
            double minX = Math.min(Math.min(x1, x2), Math.min(x3, x4));
            double minY = Math.min(Math.min(y1, y2), Math.min(y3, y4));
            double maxX = Math.max(Math.max(x1, x2), Math.max(x3, x4));
            double maxY = Math.max(Math.max(y1, y2), Math.max(y3, y4));

            // Compute the indices of the tiles we need to draw
            long imini = (long)Math.floor(minY / tileHeight);
            long imaxi = (long)Math.ceil(maxY / tileHeight);
            long jmini = (long)Math.floor(minX / tileWidth);
            long jmaxi = (long)Math.ceil(maxX / tileWidth);
            // Odd rows sit half a tile to the right, so their column range is computed from
            // x/tileWidth - 0.5.
            long jminiOdd = (long)Math.floor(minX / tileWidth - 0.5);
            long jmaxiOdd = (long)Math.ceil(maxX / tileWidth - 0.5);

            for (long i = imini; i <= imaxi; ++i) {
               long jmini1;
               long jmaxi1;
               // The test also catches negative odd rows, since -1 & 1 is 1 in two's complement.
               if ((i & 0x01) != 0) {
                  // Even or odd line?
                  jmini1 = jminiOdd;
                  jmaxi1 = jmaxiOdd;
               } else {
                  jmini1 = jmini;
                  jmaxi1 = jmaxi;
               }
               for (long j = jmini1; j <= jmaxi1; ++j) {
                  drawTile(g, tileImage, noShiftX, noShiftY, j, i);
               }
            }
         } else {
            // This is the top-left corner of a tile centered in bounds. Once rotated into lattice
            // coordinates and rounded to the nearest cell, the single tile lands on the lattice
            // point nearest that spot rather than exactly on it.
            double x = bounds.x + 0.5 * (bounds.width - tileWidth);
            double y = bounds.y + 0.5 * (bounds.height - tileHeight);

            double rx = x * cosAngle - y * sinAngle;
            double ry = x * sinAngle + y * cosAngle;

            long i = Math.round(ry / tileHeight);
            // Odd rows remove their half-tile shift before the column is rounded.
            long j = Math.round((rx - (((i & 0x01) != 0) ? tileWidth * 0.5 : 0)) / tileWidth);

            // Draw a single image
            drawTile(g, tileImage, noShiftX, noShiftY, j, i);
         }
      } finally {
         g.setClip(originalClip);
      }
   }

   /**
    * Draw a single tile image
    */
   private void drawTile(Graphics g,
                         Image image,
                         double noShiftX,
                         double noShiftY,
                         long j,
                         long i) {
      // The lattice point of cell (j, i), with the half-tile shift on odd rows, is rotated back to
      // device space by -angle and then moved by the image offset.
      double x = j * tileWidth + (((i & 0x01) != 0) ? tileWidth * 0.5 : 0);
      double y = i * tileHeight;
      double rx = x * cosAngle + y * sinAngle;
      double ry = -x * sinAngle + y * cosAngle;

      // Avoid too large translations
      rx = rx + noShiftX + offsetX;
      ry = ry + noShiftY + offsetY;
      // Positions beyond about the int range are skipped, since casting them to int would clamp
      // them to the int limits.
      if (rx < -Integer.MAX_VALUE || rx > 2.14748E09 || ry < -Integer.MAX_VALUE ||
          ry > 2.14748E09) {
         return;
      }
      g.drawImage(image, (int)rx, (int)ry, null, null);
   }

   private String buildCaption(boolean isTrial) {
      // Trial and evaluation use different keys, each with its own default.
      String s = isTrial ? getMessage("IlvEvalBackground.trial.default", "Trial") : 
        getMessage("IlvEvalBackground.eval.ddefault", "Evaluation");
      // A blank translation falls back to the built-in word, so the caption is never empty.
      if (s.trim().length() == 0) {
         s = isTrial ? "Trial" : "Evaluation";
      }
      return s;
   }

   private String buildDaysLeftText() {
      // The day count is first formatted as a locale-aware integer and then inserted as {0}. With
      // the default pattern, 5 gives 5 days left.
      int daysLeft = JlmUtilities.getEvalDaysLeft();
      String fmt = getMessage("IlvEvalBackground.left", "{0} days left");
      MessageFormat mf = new MessageFormat(fmt);
      return mf.format(new Object[] { IlvICUNumberFormatFactory.getIntegerInstance()
                                      .format(daysLeft) });
   }

   private String getMessage(String key, String defaultValue) {
      // A missing bundle or key, or a null lookup result, yields defaultValue.
      try {
         ResourceBundle resourceBundle = getBundle();
         String s = resourceBundle.getString(key);
         return s == null ? defaultValue : s;
      } catch (MissingResourceException e) {
      }
      return defaultValue;
   }

   private ResourceBundle getBundle() {
      // The bundle is reloaded only when the current locale differs from the one it was loaded
      // for.
      Locale locale = IlvLocaleUtil.getCurrentLocale();
      if (bundle == null || !locale.equals(cachedLocale)) {
         bundle = IlvResourceUtil.getBundle("messages", IlvEvalBackground.class, locale);
         cachedLocale = locale;
      }
      return bundle;
   }

}
