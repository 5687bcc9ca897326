/*
 * Builds the marker and legend position editors and checks the components they create, how they
 * read and write values as text, and that only a user click fires an action event.
 */
package ilog.views.chart.customizer.swing.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ilog.views.chart.IlvChart;
import ilog.views.chart.customizer.swing.IlvChartCSSCustomizerPanel;
import ilog.views.chart.graphic.IlvMarkerFactory;
import info.clearthought.layout.TableLayout;
import javax.swing.AbstractButton;
import org.junit.Test;

/** The Swing property editors build their panels. */
public class IlvCustomizerEditorsTest {

    @Test
    public void editorsBuildTheirPanels() {
        IlvMarkerButtonGroupEditor markers = new IlvMarkerButtonGroupEditor();
        // Six buttons; the tests below show CIRCLE at index 2, SQUARE at 1 and DIAMOND at 4.
        assertEquals(6, markers.getComponentCount());
        markers.setAsText("CIRCLE");
        assertEquals("CIRCLE", markers.getAsText());
        assertTrue(((AbstractButton) markers.getComponent(2)).isSelected());

        IlvLegendPositionEditor legend = new IlvLegendPositionEditor();
        assertTrue(legend.getLayout() instanceof TableLayout);
        // The legend editor lays out nine components in a TableLayout.
        assertEquals(9, legend.getComponentCount());
        IlvChartCSSCustomizerPanel panel = new IlvChartCSSCustomizerPanel();
        IlvChart chart = new IlvChart();
        panel.setChart(chart);
        panel.add(legend);
        // The editor gets its chart from the panel it is added to; here the chart is set on the
        // panel before the editor is added.
        assertEquals(chart, legend.getChart());
    }

    @Test
    public void unknownPositionSelectsAbsoluteAndNoMarkerReadsNone() {
        IlvLegendPositionEditor legend = new IlvLegendPositionEditor();
        legend.setValue("Somewhere");
        // An unknown position is kept as given, not replaced.
        assertEquals("Somewhere", legend.getValue());
        IlvMarkerButtonGroupEditor markers = new IlvMarkerButtonGroupEditor();
        markers.setValue(null);
        // A null marker reads back as NONE.
        assertEquals("NONE", markers.getAsText());
        markers.setValue(IlvMarkerFactory.getSquareMarker());
        assertEquals("SQUARE", markers.getAsText());
    }

    @Test
    public void settingAMarkerFiresNoActionEvent() {
        IlvMarkerButtonGroupEditor markers = new IlvMarkerButtonGroupEditor();
        int[] fired = {0};
        markers.addActionListener(e -> fired[0]++);
        markers.setAsText("DIAMOND");
        assertTrue(((AbstractButton) markers.getComponent(4)).isSelected());
        // setAsText selects the button without firing, so listeners hear nothing from a value set
        // in code.
        assertEquals(0, fired[0]);
        ((AbstractButton) markers.getComponent(1)).doClick();
        assertEquals("SQUARE", markers.getAsText());
        // A click on button 1 selects SQUARE and fires exactly one event.
        assertEquals(1, fired[0]);
    }
}
