/*
 * Checks that chart faces components keep their settings across a state round trip: a configured
 * component's saveState result is handed to restoreState on a new instance, and every getter must
 * return the configured value. The DHTML view, the overview and the JDBC mapping are each tested
 * this way. The last two tests first make a mocked FacesContext the current one, so that a value
 * binding set on a view can be evaluated, and they clear it in a finally block so that no later
 * test sees it.
 */
package ilog.views.chart.faces.dhtml.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import ilog.views.chart.faces.component.data.IlvFacesJDBCMapping;
import java.awt.Color;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;
import org.junit.Test;

/** The JSF chart components save their state and a fresh component restores it. */
public class IlvChartFacesStateTest {
    /** Installs a faces context as the current one (the setter is protected). */
    abstract static class Current extends FacesContext {
        /**
         * setCurrentInstance is protected and static on FacesContext, so only a subclass can call
         * it; this class is never instantiated and exists only to reach that setter.
         */
        static void set(FacesContext context) { setCurrentInstance(context); }
    }

    /**
     * The mock answers getValue only for the given context; with any other context Mockito's
     * default of null comes back.
     */
    private static ValueBinding binding(FacesContext context, Object value) {
        ValueBinding binding = mock(ValueBinding.class);
        // The mock gives a non-empty expression string to any code that reads one.
        when(binding.getExpressionString()).thenReturn("#{page.value}");
        when(binding.getValue(context)).thenReturn(value);
        return binding;
    }

    @Test
    public void dhtmlViewStateSurvivesSaveAndRestore() {
        IlvChartDHTMLView view = new IlvChartDHTMLView();
        view.setId("chart1");
        view.setStyleSheet("sales.css");
        view.setUpdateInterval(30);
        view.setXZoomFactor(3.5);
        view.setType("bar");
        view.setImageFormat("JPEG");
        view.setServletURL("/chart/image");
        view.setGenerateImageMap(true);
        view.setBackgroundColor(Color.white);
        // No faces context is passed here because nothing on the view is bound.
        Object state = view.saveState(null);

        IlvChartDHTMLView copy = new IlvChartDHTMLView();
        // A separate instance is used, so every value the assertions see must have travelled
        // through the saved state object.
        copy.restoreState(null, state);
        assertEquals("chart1", copy.getId());
        assertEquals("sales.css", copy.getStyleSheet());
        assertEquals(30, copy.getUpdateInterval());
        // A delta of 0 asks for an exact match, which works because 3.5 is exactly representable
        // as a double.
        assertEquals(3.5, copy.getXZoomFactor(), 0);
        assertEquals("bar", copy.getType());
        assertEquals("JPEG", copy.getImageFormat());
        assertEquals("/chart/image", copy.getServletURL());
        assertTrue(copy.isGenerateImageMap());
        assertEquals(Color.white, copy.getBackgroundColor());
    }

    @Test
    public void overviewAndJdbcMappingStateSurviveSaveAndRestore() {
        IlvChartDHTMLOverview overview = new IlvChartDHTMLOverview();
        overview.setLineWidth(4);
        overview.setLineColor(Color.blue);
        overview.setMessage("loading");
        IlvChartDHTMLOverview overview2 = new IlvChartDHTMLOverview();
        overview2.restoreState(null, overview.saveState(null));
        assertEquals(4, overview2.getLineWidth());
        assertEquals(Color.blue, overview2.getLineColor());
        assertEquals("loading", overview2.getMessage());

        IlvFacesJDBCMapping mapping = new IlvFacesJDBCMapping();
        mapping.setXColumn("MONTH");
        mapping.setYColumn("TOTAL");
        mapping.setLabelColumn("NAME");
        IlvFacesJDBCMapping mapping2 = new IlvFacesJDBCMapping();
        mapping2.restoreState(null, mapping.saveState(null));
        assertEquals("MONTH", mapping2.getXColumn());
        assertEquals("TOTAL", mapping2.getYColumn());
        assertEquals("NAME", mapping2.getLabelColumn());
    }

    @Test
    public void boundZoomFactorIsReadFromItsBindingAfterRestore() {
        FacesContext context = mock(FacesContext.class);
        // The context must be current before the binding is evaluated, and the finally block
        // resets it even when an assertion fails.
        Current.set(context);
        try {
            IlvChartDHTMLView copy = new IlvChartDHTMLView();
            copy.setValueBinding("XZoomFactor", binding(context, 4.0));
            // The state comes from a default view, but the test expects 4.0, the binding's value,
            // rather than the restored default, so restoring must not hide a binding that is
            // already set.
            copy.restoreState(null, new IlvChartDHTMLView().saveState(null));
            assertEquals(4.0, copy.getXZoomFactor(), 0);
        } finally {
            Current.set(null);
        }
    }

    @Test
    public void boundHotkeysAreReadFromTheirBinding() {
        FacesContext context = mock(FacesContext.class);
        Current.set(context);
        try {
            IlvChartDHTMLView view = new IlvChartDHTMLView();
            view.setValueBinding("hotkeys", binding(context, "ctrl"));
            // Hotkeys are never set directly, so the only possible source of "ctrl" is the
            // binding.
            assertEquals("ctrl", view.getHotkeys());
        } finally {
            Current.set(null);
        }
    }
}
