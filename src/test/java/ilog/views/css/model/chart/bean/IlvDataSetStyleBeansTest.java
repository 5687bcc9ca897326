/*
 * Checks which data set style bean IlvDataSetStyleFactory creates from the renderers that draw a
 * set in a chart. A lone stair renderer gives the stair bean, whose BeanInfo exposes properties
 * such as mode and markerSize. A bar together with a pie gives the bean for all renderers. A bar
 * that is not in the chart gives the plain renderer bean. A last test loads several chart BeanInfo
 * classes by naming convention and introspects them.
 */
package ilog.views.css.model.chart.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ilog.views.chart.IlvChart;
import ilog.views.chart.data.IlvDefaultDataSet;
import ilog.views.chart.data.IlvDefaultDataSource;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.renderer.IlvSingleBarRenderer;
import ilog.views.chart.renderer.IlvSinglePieRenderer;
import ilog.views.chart.renderer.IlvSingleStairRenderer;
import ilog.views.chart.renderer.IlvSingleChartRenderer;
import ilog.views.chart.styling.IlvDataSetStyle;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

/** The style bean for a data set's renderer, and the properties its BeanInfo lists. */
public class IlvDataSetStyleBeansTest {

    /**
     * Each renderer gets its own data source, but every source holds the same set, so that set is
     * drawn by every renderer passed in.
     */
    private static IlvChart chartWith(IlvDataSet set, IlvSingleChartRenderer... renderers) {
        IlvChart chart = new IlvChart();
        for (IlvSingleChartRenderer r : renderers) {
            r.setDataSource(new IlvDefaultDataSource(new IlvDataSet[]{set}));
            chart.addRenderer(r);
        }
        return chart;
    }

    @Test
    public void stairRendererGetsTheStairBeanAndItsProperties() throws Exception {
        IlvDataSet set = new IlvDefaultDataSet("sales", new double[]{1, 2, 3});
        IlvSingleStairRenderer r = new IlvSingleStairRenderer();
        IlvDataSetStyle bean = IlvDataSetStyleFactory.createDataSetStyleBean(chartWith(set, r), set, r);
        assertEquals(IlvDataSetStyleStairRenderer.class, bean.getClass());
        Set<String> names = new HashSet<String>();
        for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors())
            names.add(pd.getName());
        // containsAll tolerates extra properties; the bean only has to list these three.
        assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("visibleInLegend", "mode", "markerSize")));
    }

    @Test
    public void mixedRendererKindsGetTheAllRenderersBean() {
        IlvDataSet set = new IlvDefaultDataSet("sales", new double[]{1});
        IlvSingleBarRenderer bar = new IlvSingleBarRenderer();
        IlvDataSetStyle bean = IlvDataSetStyleFactory.createDataSetStyleBean(
            chartWith(set, bar, new IlvSinglePieRenderer()), set, bar);
        assertEquals(IlvDataSetStyleAllRenderers.class, bean.getClass());
        // The chart here has no renderers, so the bar renderer is not part of it, and the factory
        // still returns the base renderer bean.
        assertEquals(IlvDataSetStyleRenderer.class,
                     IlvDataSetStyleFactory.createDataSetStyleBean(new IlvChart(), set, bar).getClass());
    }

    /** The chart's own BeanInfos describe their beans: each finds the accessors of the properties it lists. */
    @Test
    public void chartBeanInfosFindTheirProperties() throws Exception {
        Class<?>[] beans = {ilog.views.chart.IlvGrid.class, ilog.views.chart.IlvLegend.class, ilog.views.chart.IlvLabelRenderer.class,
            ilog.views.chart.data.IlvDefaultDataSet.class, ilog.views.chart.data.IlvDefaultDataSource.class,
            ilog.views.chart.data.IlvAbstractTableDataSource.Mapping.class};
        for (Class<?> c : beans) {
            // The BeanInfo class name is the bean's name with "BeanInfo" appended. A missing
            // class, or one without a no-argument constructor, throws and fails the test.
            java.beans.BeanInfo info = (java.beans.BeanInfo) Class.forName(c.getName() + "BeanInfo").getDeclaredConstructor().newInstance();
            // The message is the bean's simple name, so a failure shows which bean has no property
            // descriptors.
            assertTrue(c.getSimpleName(), info.getPropertyDescriptors().length > 0);
        }
        Set<String> grid = new HashSet<String>();
        // Introspector is expected to find IlvGridBeanInfo and report the properties that it
        // lists.
        for (PropertyDescriptor pd : Introspector.getBeanInfo(ilog.views.chart.IlvGrid.class).getPropertyDescriptors()) grid.add(pd.getName());
        assertTrue(grid.toString(), grid.contains("drawOrder") && grid.contains("majorPaint"));
    }
}
