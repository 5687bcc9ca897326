/*
 * Styler bean for bar settings. It keeps the data set and renderer through IlvDataSetStyleRenderer
 * and adds six bar settings: mode, 100% stacking, overlap, width percent, category spacing at
 * borders and automatic transparency. Each setting is a plain field with a default. Its getter and
 * setter apply no checks.
 */
package ilog.views.css.model.chart.bean;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.data.IlvDataSet;

/**
 * Styler for IlvDataSet objects with the properties of bar stylers.
 */
public class IlvDataSetStyleBarRenderer
    extends IlvDataSetStyleRenderer implements IlvBarRendererBean {

    /**
     * Creates a IlvDataSetStyleBarRenderer.
     * @param dataSet the data set
     * @param renderer the renderer
     */
    public IlvDataSetStyleBarRenderer(IlvDataSet dataSet, IlvChartRenderer renderer) {
        super(dataSet, renderer);
    }

    /**
     * Unlike the combined styler, here mode can be read and written. It starts at 2, and the
     * setter accepts any int; the BeanInfo edits it with IlvBarRendererModeEditor.
     */
    private int mode = 2;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The remaining defaults are off for both flags, 0.0 for overlap and 80.0 for widthPercent,
     * the same values as in the combined styler.
     */
    private boolean stacked100Percent = false;

    public boolean isStacked100Percent() {
        return stacked100Percent;
    }

    public void setStacked100Percent(boolean stacked100Percent) {
        this.stacked100Percent = stacked100Percent;
    }

    private double overlap = 0.0;

    public double getOverlap() {
        return overlap;
    }

    public void setOverlap(double overlap) {
        this.overlap = overlap;
    }

    private double widthPercent = 80.0;

    public double getWidthPercent() {
        return widthPercent;
    }

    public void setWidthPercent(double widthPercent) {
        this.widthPercent = widthPercent;
    }

    private boolean useCategorySpacingAtBorders = false;

    public boolean isUseCategorySpacingAtBorders() {
        return useCategorySpacingAtBorders;
    }

    public void setUseCategorySpacingAtBorders(boolean useCategorySpacingAtBorders) {
        this.useCategorySpacingAtBorders = useCategorySpacingAtBorders;
    }

    private boolean autoTransparency = false;

    public boolean isAutoTransparency() {
        return autoTransparency;
    }

    public void setAutoTransparency(boolean autoTransparency) {
        this.autoTransparency = autoTransparency;
    }
}
