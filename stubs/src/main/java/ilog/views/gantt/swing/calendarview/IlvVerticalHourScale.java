// Stand-in for the Gantt calendar views: the column of hour labels beside the hourly sheet (a plain Swing component).
package ilog.views.gantt.swing.calendarview;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import javax.swing.JComponent;

public class IlvVerticalHourScale extends JComponent {
    private int hourHeight = 40;
    private Font hourFont = new Font("Dialog", Font.PLAIN, 14);
    private Font minuteFont = new Font("Dialog", Font.PLAIN, 9);
    private Color labelColor = Color.black;
    private Color tickColor = Color.gray;
    private int tickMargin = 2;

    public IlvVerticalHourScale() { }

    public int getHourHeight() { return hourHeight; }

    public void setHourHeight(int h) { hourHeight = h; revalidate(); }

    public Font getHourFont() { return hourFont; }

    public void setHourFont(Font f) { hourFont = f; }

    public Font getMinuteFont() { return minuteFont; }

    public void setMinuteFont(Font f) { minuteFont = f; }

    public Color getLabelColor() { return labelColor; }

    public void setLabelColor(Color c) { labelColor = c; }

    public Color getTickColor() { return tickColor; }

    public void setTickColor(Color c) { tickColor = c; }

    public int getTickMargin() { return tickMargin; }

    public void setTickMargin(int m) { tickMargin = m; }

    @Override public Dimension getPreferredSize() { return new Dimension(40, 24 * hourHeight); }

    @Override protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        for (int h = 0; h < 24; h++) {
            g.setColor(tickColor);
            g.drawLine(tickMargin, h * hourHeight, getWidth() - tickMargin, h * hourHeight);
            g.setColor(labelColor);
            g.setFont(hourFont);
            g.drawString(String.valueOf(h), tickMargin + 2, h * hourHeight + hourFont.getSize());
        }
    }
}
