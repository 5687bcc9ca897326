package ilog.views.chart.customizer.swing.internal;

import ilog.views.chart.IlvStyle;
import ilog.views.chart.beans.editor.IlvMarkerEditor;
import ilog.views.chart.graphic.IlvMarker;
import ilog.views.chart.graphic.IlvMarkerIcon;
import ilog.views.customizer.swing.IlvSwingCustomizerControl;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.UIManager;

/**
 * A GUI property editor to select an IlvMarker. This control displays a set
 * of pre-configured markers, as well as adapt its state according to how the
 * control is used (enabled/disabled)
 */
public class IlvMarkerButtonGroupEditor
    extends JToolBar
    implements ItemListener, IlvSwingCustomizerControl {

    private ButtonGroup buttonGroup = new ButtonGroup();
    private IlvMarker marker;
    private IlvMarkerEditor markerEditor = new IlvMarkerEditor();
    private AbstractButton[] buttons;
    private String[] markerNames;
    // Set to true when the source value is being set.
    // This flag is used to prevent firing action events when this control
    // receives new values.
    private boolean settingValue = false;
    // The Swing look and feel dependent derived marker icon foreground style
    private IlvStyle foregroundStyle = new IlvStyle(Color.black);
    // The Swing look and feel dependent derived marker icon disabled
    // foreground style
    private IlvStyle disabledStyle = new IlvStyle(Color.lightGray);
    /**
     * Size passed to every IlvMarkerIcon.
     */
    private final static int ICON_SIZE = 5;

    /**
     * Default constructor.
     */
    public IlvMarkerButtonGroupEditor() {
        // A toolbar lays the toggle buttons out in one row.
        super(HORIZONTAL);
        setOpaque(false);
        setFloatable(false);
        // derived the icon styles from the current look and feel using
        // colors set in the look and feel
        Color c = UIManager.getColor("IlvMarkerButtonGroupEditor.foreground");
        if (c != null)
            foregroundStyle = new IlvStyle(c);
        c = UIManager.getColor("IlvMarkerButtonGroupEditor.disabledForeground");
        if (c != null)
            disabledStyle = new IlvStyle(c);
        // Built the list of pre-defined marker names
        markerNames = new String[]{
            "CROSS",
            "SQUARE",
            "CIRCLE",
            "PLUS",
            "DIAMOND",
            "TRIANGLE"
        };
        // Creates an icon for each name.
        buttons = new AbstractButton[markerNames.length];
        for (int i = 0; i < markerNames.length; i++) {
            // markerEditor is shared and stateful: each name is decoded into a marker, then read
            // back before the next name.
            markerEditor.setAsText(markerNames[i]);
            IlvMarker m = (IlvMarker)markerEditor.getValue();
            // Each icon starts with foregroundStyle; setEnabled later swaps its style in place.
            buttons[i] = new JToggleButton(new IlvMarkerIcon(m, 
                                                             ICON_SIZE,
                                                            foregroundStyle));
            buttonGroup.add(buttons[i]);
            buttons[i].addItemListener(this);
            add(buttons[i]);
        }
        // Caps the maximum at the preferred size so a container layout does not stretch the
        // buttons.
        setMaximumSize(getPreferredSize());
    }

    /**
     * Displays the value provided in this marker editor.
     * @param value The value must be an IlvMarker instance.
     */
    public void setValue(Object value) {
        // Unlike the legend editor, null is accepted and clears the marker.
        if (value != null && !(value instanceof IlvMarker))
            throw new IllegalArgumentException("Unexpected value type: "
                                               + value.getClass().getName()
                                              + " expected type: "
                                              + IlvMarker.class.getName());
        boolean wasSettingValue = settingValue;
        settingValue = true;
        this.marker = (IlvMarker)value;
        // Gets the string representation of the marker
        String name = getAsText();
        for (int i = 0; i < markerNames.length; i++) { 
            if (markerNames[i].equals(name)) {
                buttons[i].setSelected(true);
                break;
            }
        }
        settingValue = wasSettingValue;
    }

    /**
     * Returns the selected marker.
     *
     * @return The selected value: an instance of IlvMarker
     * @see #setValue(Object)
     */
    public Object getValue() {
        return marker;
    }

    /**
     * Sets the marker from its text representation.
     * A <code>null</code> or empty text clears the marker.
     * @param text  The marker as a string
     */
    public void setAsText(String text) {
        // An empty or null text is handled here because it is not passed to the marker editor.
        if(text == null || text.length() ==0) {
            setValue(null);
            return;
        }
        markerEditor.setAsText(text);
        // Takes the marker decoded by the marker editor.
        setValue(markerEditor.getValue());
    }

    /**
     * Returns the marker as text.
     *
     * @return The string representation of the marker, or "NONE" if no
     *         marker is set.
     */ 
    public String getAsText() {
        // Asks the markerEditor for the String representation of the marker
        // property editor.
        if (marker == null) {
            return "NONE";
        } else {
            // Reuses the shared markerEditor, so this overwrites whatever value it last held.
            markerEditor.setValue(marker);
            return markerEditor.getAsText();
        }
    }

    /**
     * Sets whether this editor is enabled or disabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < buttons.length; i++) {
            // The cast holds because every button is built with an IlvMarkerIcon in the
            // constructor.
            IlvMarkerIcon icon = (IlvMarkerIcon)buttons[i].getIcon();
            if (enabled)
                icon.setStyle(foregroundStyle);
            else 
                icon.setStyle(disabledStyle);
            buttons[i].setEnabled(enabled);
        }
    }

    /**
     * Called when a new marker is selected through one of the button toggle.
     *
     * @param e The fired itemEvent.
     */
    public void itemStateChanged(ItemEvent e) {
        // Unlike the legend editor, there is no settingValue check here; setValue sets the flag
        // itself, so the nested change fires nothing and only this outer call fires the event.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            // Find the marker which has been selected through the event source.
            for (int i = 0; i < buttons.length; i++) {
                if (e.getSource() == buttons[i]) 
                    setAsText(markerNames[i]);
            }
            // Fires an even to notify the change.
            fireActionPerformed();
        }
    }

    /**
     * Adds an ActionListener.
     * You can listen to marker changes through the actionPerformed call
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
        // Suppresses events raised while setValue updates the toggle selection.
        if (settingValue)
            return;
        Object[] listeners = listenerList.getListenerList();
        ActionEvent event = null; 
        // Walks the class and listener pairs from the end, so the latest listener is notified
        // first.
        for (int i = listeners.length -2; i >= 0; i -= 2) {
            if (listeners[i] == ActionListener.class) {
                if (event == null)
                    event = new ActionEvent(this,
                                            ActionEvent.ACTION_PERFORMED, 
                                            "marker");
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
}
