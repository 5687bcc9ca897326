package ilog.views.chart.customizer.swing.internal;

import ilog.views.chart.IlvChart;
import ilog.views.chart.customizer.swing.IlvChartCSSCustomizerPanel;
import ilog.views.customizer.swing.IlvSwingCustomizerControl;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.AffineTransform;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * A GUI property editor to select the legend position. This control displays a
 * mini chart where the 8 legend position, and absolute position can be
 * selected.
 */
public class IlvLegendPositionEditor
    extends JPanel
    implements ItemListener, IlvSwingCustomizerControl {

    /**
     * Index i here matches radioButtons[i] and gridCells[i]; the last entry has no grid cell, so
     * its button is only reachable through setValue for unknown strings.
     */
    private static final String[] positionNames = new String[]{
        "North_West",
        "North_Bottom",
        "North_East",
        "West",
        "East",
        "South_West",
        "South_Top",
        "South_East",
        "Absolute"
    };

    /**
     * TableLayout "column,row" constraints for the first eight buttons, skipping the centre cell
     * "1,1" which holds the chart icon.
     */
    private static final String[] gridCells = new String[]{
        "0,0", "1,0", "2,0",
        "0,1",        "2,1",
        "0,2", "1,2", "2,2"
    };

    /**
     * A three by three grid where every column and row takes its preferred size.
     */
    private static final double[][] tableLayoutSpec = new double[][]{
        {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
        {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}
    };

    private ButtonGroup buttonGroup = new ButtonGroup();
    private JRadioButton[] radioButtons;
    private JLabel iconLabel;
    // Value being edited.
    private String selectedValue;
    // Set to true when the source value is being set.
    // This flag is used to prevent firing action events when this control
    // receives new values, and to prevent from readjusting the value when
    // the control is reset, and the radio button selected event results
    // from multiple radio buttons selection.
    private boolean settingValue = false;

    /**
     * Default constructor.
     */
    public IlvLegendPositionEditor() {
        // Buttons are added with gridCells constraints, so the layout must be a TableLayout built
        // from tableLayoutSpec.
        super(new TableLayout(tableLayoutSpec));
        radioButtons = new JRadioButton[positionNames.length];
        for (int i = 0; i < positionNames.length; i++) {
            radioButtons[i] = new JRadioButton(null, null, false);
            radioButtons[i].setOpaque(false);
            radioButtons[i].addItemListener(this);
            // Only the eight positions with a cell are shown; the "Absolute" button at index 8
            // joins the group but is never added to the panel.
            if (i < gridCells.length)
                add(radioButtons[i], gridCells[i]);
            buttonGroup.add(radioButtons[i]);
        }
        // Indexes 1 and 6 are the top and bottom middle cells, centred so they sit above and below
        // the icon.
        radioButtons[1].setHorizontalAlignment(SwingConstants.CENTER);
        radioButtons[6].setHorizontalAlignment(SwingConstants.CENTER);
        iconLabel = new JLabel(new ChartIcon());
        add(iconLabel, "1,1");
    }

    /**
     * Returns the chart associated with this editor.
     * This method looks for the chart in the chart customizer associated with
     * the customizer control container of this control.
     *
     * @return The chart or <code>null</code> is no chart was found.
     */
    public IlvChart getChart() {
        // Walks up the container hierarchy, so this returns null until the editor is placed inside
        // an IlvChartCSSCustomizerPanel.
        for (Component c = getParent(); c != null; c = c.getParent())
            if (c instanceof IlvChartCSSCustomizerPanel)
                return ((IlvChartCSSCustomizerPanel)c).getChart();
        return null;
    }

    /**
     * Displays the value provided in this property editor.
     * @param value The value must be a String.
     */
    public void setValue(Object value) {
        // A null value fails this test too, and then value.getClass() throws a
        // NullPointerException instead of this exception.
        if (!(value instanceof String))
            throw new IllegalArgumentException("Unexpected value type: "
                                               + value.getClass().getName()
                                              + " expected type: String");
        // The flag stops itemStateChanged from calling back into setValue and stops
        // fireActionPerformed while the selection changes programmatically.
        settingValue = true;
        selectedValue = (String)value;
        boolean buttonFound = false;
        for (int i = 0; i < positionNames.length; i++) {
            if (positionNames[i].equals(selectedValue)) {
                radioButtons[i].setSelected(true);
                buttonFound = true;
                break;
            }
        }
        // Any string not in positionNames selects the hidden "Absolute" button, while
        // selectedValue keeps the exact string passed in.
        if (!buttonFound) 
            radioButtons[8].setSelected(true);
        settingValue = false;
    }

    /**
     * Returns the selected value.
     *
     * @return The selected value: an instance of String
     * @see #setValue(Object)
     */
    public Object getValue() {
        return selectedValue;
    }

    /**
     * Sets whether this editor is enabled or disabled.
     */
    @Override
    public void setEnabled(boolean flag) {
        super.setEnabled(flag);
        for (int i = 0; i < radioButtons.length; i++)
            radioButtons[i].setEnabled(flag);
    }

    /**
     * Called when a new legend position is selected through the radio buttons.
     *
     * @param e The fired itemEvent.
     */
    public void itemStateChanged(ItemEvent e) {
        // Ignores the SELECTED and DESELECTED events caused by setValue itself, so a programmatic
        // change never fires an action event.
        if (settingValue)
            return;
        // The group sends a DESELECTED event for the old button before the SELECTED one; only the
        // latter changes the value.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            // Find the associated position string from the event.
            for (int i = 0; i < radioButtons.length; i++) {
                if (e.getSource() == radioButtons[i]) 
                    setValue(positionNames[i]);
            }
            // Fires an even to notify the change.
            fireActionPerformed();
        }
    }

    /**
     * Adds an ActionListener.
     * You can listen to position changes through the actionPerformed call
     * back method.
     * @param l The specified ActionListener to add
     */
    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    /**
     * Removes an ActionListener.
     * @param l The specified ActionListener to remove
     */
    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    /**
     * Fires an ActionEvent to the listeners.
     * This method properly handles "setting value" transactions and does not
     * fire events in this case. As a consequence, you don't need to test
     * whether control is setting its value to determine whether to execute
     * the behavior associated with the ActionEvent.
     */
    public void fireActionPerformed() {
        if (settingValue)
            return;
        Object[] listeners = listenerList.getListenerList();
        ActionEvent event = null; 
        // Swing's listener list stores class and listener pairs, so the loop steps by two from the
        // end and notifies the most recently added listener first.
        for (int i = listeners.length -2; i >= 0; i -= 2) {
            if (listeners[i] == ActionListener.class) {
                // One shared event is created lazily, only when at least one ActionListener is
                // registered.
                if (event == null)
                    event = new ActionEvent(this,
                                            ActionEvent.ACTION_PERFORMED, 
                                            "legendPosition");
                ((ActionListener)listeners[i + 1]).actionPerformed(event);
            }
        }
    }

    /**
     * Returns true since the node label for this control is placed before
     * the control.
     */
    public boolean isLabelPlacedBeforeControl() {
        return true;
    }

    /**
     * The legend icon selector graphic <code>Icon</code>.
     * This class is an inner class to access the chart associated with the
     * enclosing editor.
     */
    private final class ChartIcon implements Icon {

        private final static int ICON_HEIGHT = 80;
        private final static int ICON_WIDTH = 100;

        /**
         * Paints a scaled-down image of the chart.
         */
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // Without an enclosing customizer panel no chart is drawn, but the icon still reserves
            // its 100 by 80 area.
            if (getChart() == null)
                return;
            // Scales the component rendered pixels to the icon size.
            Dimension sz = getChart().getSize();
            Graphics2D g2 = (Graphics2D)g;
            AffineTransform at = g2.getTransform();
            // Scales the whole chart into the icon, for example 0.25 by 0.2 for a 400 by 400
            // chart; a zero width or height makes the factor infinite.
            g2.scale((float)ICON_WIDTH/sz.width, (float)ICON_HEIGHT/sz.height);
            getChart().paint(g2);
            // Restores the caller's transform so the scaling does not leak into the rest of the
            // panel painting.
            g2.setTransform(at);
        }

        /**
         * Returns the icon height.
         */
        public int getIconHeight() {
            return ICON_HEIGHT;
        }

        /**
         * Returns the icon width.
         */
        public int getIconWidth() {
            return ICON_WIDTH;
        }
    }
}
