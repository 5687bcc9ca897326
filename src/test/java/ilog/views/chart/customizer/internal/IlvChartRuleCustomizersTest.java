/*
 * Checks the chart rule customizers. Each test builds a chart CSS adapter around a new chart and
 * binds a data point style, or the chart area, to a fresh rule through setTarget. It then reads a
 * pseudo property through the customizer, writes a new value, and checks the declaration that the
 * write leaves in the rule. The binding must come before the customizer reads or writes, since the
 * customizer works through the adapter.
 */
package ilog.views.chart.customizer.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ilog.views.chart.IlvChart;
import ilog.views.chart.customizer.IlvChartCSSAdapter;
import ilog.views.chart.graphic.IlvMarkerFactory;
import ilog.views.chart.styling.IlvDataPointStyle;
import ilog.views.css.model.IlvRule;
import ilog.views.css.model.IlvRuleImpl;
import ilog.views.css.model.chart.IlvChartCSS;
import ilog.views.css.model.chart.IlvChartCSSStrategy;
import ilog.views.customizer.target.IlvCustomizerPropertyDescriptor;
import java.awt.Insets;
import org.junit.Test;

/** The point rule customizer reads its pseudo properties from the style and writes them as rule declarations. */
public class IlvChartRuleCustomizersTest {

    @Test
    public void pointCustomizerTurnsTheMarkerOffInTheRule() throws Exception {
        IlvChartCSSAdapter adapter = new IlvChartCSSAdapter(new IlvChartCSS(new IlvChartCSSStrategy(new IlvChart())));
        IlvDataPointStyle point = new IlvDataPointStyle(null, null);
        point.setMarker(IlvMarkerFactory.getCircleMarker());
        IlvRule rule = new IlvRuleImpl("point");
        adapter.setTarget(point, rule);
        IlvChartPointRuleCustomizer customizer = new IlvChartPointRuleCustomizer(adapter);
        // match accepts this rule, target and class pair; the later calls act on that binding.
        assertTrue(customizer.match(rule, point, IlvDataPointStyle.class));

        IlvCustomizerPropertyDescriptor showMarker = new IlvCustomizerPropertyDescriptor("showMarker", null);
        // showMarker is derived from the style's marker: a circle reads TRUE.
        assertEquals(Boolean.TRUE, customizer.getValue(showMarker));
        customizer.setValue(showMarker, Boolean.FALSE);
        // Writing FALSE puts the declaration marker NONE into the rule.
        assertEquals("NONE", rule.getDeclaration("marker").getValue());
        // switched back on, the last marker shown comes back
        point.setMarker(IlvMarkerFactory.getNoneMarker());
        // The marker was changed on the style directly, and getValue now reads FALSE, so the value
        // is read from the style and not from the rule.
        assertEquals(Boolean.FALSE, customizer.getValue(showMarker));
        customizer.setValue(showMarker, Boolean.TRUE);
        assertEquals("CIRCLE", rule.getDeclaration("marker").getValue());
    }

    @Test
    public void areaCustomizerWritesOneSideOfTheMargins() throws Exception {
        IlvChart chart = new IlvChart();
        IlvChartCSSAdapter adapter = new IlvChartCSSAdapter(new IlvChartCSS(new IlvChartCSSStrategy(chart)));
        // Insets take top, left, bottom, right, so the left margin is 2.
        chart.getChartArea().setMargins(new Insets(1, 2, 3, 4));
        IlvRule rule = new IlvRuleImpl("chartArea");
        adapter.setTarget(chart.getChartArea(), rule);
        IlvChartAreaRuleCustomizer customizer = new IlvChartAreaRuleCustomizer(adapter);
        assertTrue(customizer.match(rule, chart.getChartArea(), IlvChart.Area.class));

        IlvCustomizerPropertyDescriptor left = new IlvCustomizerPropertyDescriptor("leftMargin", null);
        assertEquals(2, customizer.getValue(left));
        customizer.setValue(left, 9);
        // Only the left side changes: 1,2,3,4 becomes 1,9,3,4, written in the same top, left,
        // bottom, right order.
        assertEquals("1,9,3,4", rule.getDeclaration("margins").getValue());
        // With margins set explicitly on the area, automaticMargins reads FALSE.
        assertEquals(Boolean.FALSE, customizer.getValue(new IlvCustomizerPropertyDescriptor("automaticMargins", null)));
    }
}
