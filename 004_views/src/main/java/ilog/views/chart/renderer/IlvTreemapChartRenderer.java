/*
 * Lays out a tree of data objects as a treemap, where nested rectangles in a unit square are sized
 * by the summed value of an optional area column over each subtree. Any data source is turned into
 * a tree table data source, and inner listeners watch its tree model, which may be wrapped in a
 * buffering model. Those listeners batch invalidations of the layout, the colors and the CSS
 * styles. Drawing, annotations, picking, image maps and hitmaps walk a map from tree node to
 * graphic object for the subtree under the focus path, plus the focus parent when its margin is
 * active. Setters validate their input, compare it with the old value, set pending flags and then
 * flush repaints, change events and style refreshes.
 */
package ilog.views.chart.renderer;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartDataPicker;
import ilog.views.chart.IlvChartProjector;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvCoordinateSystem;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.IlvDisplayObjectArea;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvDoublePoints;
import ilog.views.chart.IlvLegendItem;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.IlvTreemapRendererLegendItem;
import ilog.views.chart.accessibility.IlvAccessibleDataObject;
import ilog.views.chart.accessibility.IlvChartAreaAccessible;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSetPoint;
import ilog.views.chart.data.IlvDataSource;
import ilog.views.chart.data.IlvTreeTableDataSource;
import ilog.views.chart.datax.IlvColumnUtilities;
import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvObjectModelWithColumns;
import ilog.views.chart.datax.adapter.IlvClusterNode;
import ilog.views.chart.datax.adapter.IlvDataSourceToFlatTableModel;
import ilog.views.chart.datax.adapter.sort.IlvUniversalComparator;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import ilog.views.chart.datax.tree.list.event.TreeListModelEvent;
import ilog.views.chart.datax.tree.list.event.TreeListModelListener;
import ilog.views.chart.datax.tree.list.internal.IlvHalfBufferedTreeListModel;
import ilog.views.chart.event.ChartAreaEvent;
import ilog.views.chart.event.ChartListener;
import ilog.views.chart.event.TreeTableDataSourceEvent;
import ilog.views.chart.event.TreeTableDataSourceListener;
import ilog.views.chart.event.TreemapFocusEvent;
import ilog.views.chart.graphic.IlvDataAnnotation;
import ilog.views.chart.graphic.IlvDataRenderingHint;
import ilog.views.chart.renderer.internal.IlvTreemapAlternatingPacking;
import ilog.views.chart.renderer.internal.IlvTreemapBarPacking;
import ilog.views.chart.renderer.internal.IlvTreemapGraphicObject;
import ilog.views.chart.renderer.internal.IlvTreemapSquarifiedCornerPacking;
import ilog.views.chart.renderer.internal.IlvVariousValueColorSchemes;
import ilog.views.chart.servlet.IlvChartHitmapAccumulator;
import ilog.views.chart.servlet.IlvChartHitmapDefinition;
import ilog.views.chart.servlet.IlvIMapArea;
import ilog.views.chart.servlet.IlvIMapAttributes;
import ilog.views.chart.servlet.IlvIMapDefinition;
import ilog.views.chart.styling.IlvDataModelStyle;
import ilog.views.chart.styling.IlvDataObjectStyle;
import ilog.views.chart.styling.IlvDataPointStyle;
import ilog.views.chart.styling.IlvStylingSupport;
import ilog.views.chart.util.IlvHandlesSelectionStyle;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.collections.IlvUnaryPredicate;
import ilog.views.util.css.IlvApplicableDeclarationCollection;
import ilog.views.util.css.IlvCSS;
import ilog.views.util.css.IlvCSSModel;
import ilog.views.util.css.model.IlvBeansInterpretation;
import ilog.views.util.cssbeans.IlvCSSBeans;
import ilog.views.util.internal.IlvInternalError;
import ilog.views.util.java2d.IlvContrastingColor;
import ilog.views.util.java2d.IlvShapeUtil;
import ilog.views.util.java2d.internal.IlvStrokeUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.Format;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.SwingConstants;
import javax.swing.tree.TreePath;

/**
 * Four ColumnFunctional states hold the area, color, label and CSS classes columns, each either
 * resolved or kept as a name to resolve later. Focus, packing, margins, color scheme and label
 * options are plain fields. Their setters reject invalid input first, and they invalidate
 * something only when the value really differs.
 */
public class IlvTreemapChartRenderer extends IlvSimpleChartRenderer
{

/**
 * Locale that resourceBundle was last loaded for; both are transient and rebuilt on first use
 * after deserialization.
 */
private transient Locale locale;

private transient ResourceBundle resourceBundle;

/**
 * Reloads the bundle whenever the current locale differs from the one it was loaded for, so a
 * runtime locale switch changes legend titles on the next call.
 */
private ResourceBundle getResourceBundle() {
    Locale l = IlvLocaleUtil.getCurrentLocale();
    if (resourceBundle == null || !l.equals(locale)) {
        resourceBundle = IlvResourceUtil.getBundle("messages",
        IlvTreemapChartRenderer.class,
        l);
        locale = l;
    }
    return resourceBundle;
}

/**
 * Source the renderer reads; a plain data source passed to updateDataSource is wrapped in a new
 * instance of this type.
 */
private IlvTreeTableDataSource treeTableDataSource;

/**
 * Model the tree model listener is attached to and that layout, drawing and picking traverse;
 * being transient, it is rebuilt by readObject from the data source's tree model.
 */
private transient IlvTreeListModel cachedTreeModel;

/**
 * getTreeModelListener recreates this when it is null, so registration never hands a null listener
 * to a model.
 */
private MyTreeModelListener treeModelListener = new MyTreeModelListener();

private MyTreeTableDataSourceListener treeTableDataSourceListener;

/**
 * Its resolved column feeds computeGraphicObject; without one each non-cluster node counts as area
 * 1.
 */
private ColumnFunctional areaColumnState = new ColumnFunctional();

/**
 * Supplies the values that value-based color schemes turn into fill colors, and the text of
 * computeInfoTextValuePart.
 */
private ColumnFunctional colorColumnState = new ColumnFunctional();

/**
 * Read by computeDataLabel; without a resolved column the label comes from the node object itself.
 */
private ColumnFunctional labelColumnState = new ColumnFunctional();

/**
 * Its column index is handed to the data model style in refreshStyles and applyStyles so CSS class
 * selectors can match nodes.
 */
private ColumnFunctional cssClassesColumnState = new ColumnFunctional();

/**
 * Path from the root to the node whose subtree fills the plot, where null means the root; it is
 * checked against the model only inside getEffectiveFocus.
 */
private TreePath focus;

/**
 * Set by resetFocus once the stored path stopped matching the tree and cleared by setFocus; while
 * set, getEffectiveFocus returns the root path without further checks.
 */
private boolean focusReset;

/**
 * Single slot for a focus event awaiting delivery; a newer event overwrites one that has not been
 * fired yet.
 */
private transient TreemapFocusEvent pendingFocusEvent;

/**
 * True while fireQueuedFocusEvents is inside a listener call, so nested calls only queue.
 */
private transient boolean firingFocusEvent;

private IlvTreemapPacking packing = DEFAULT_PACKING;

public static final int DEFAULT_PRIMARY_DIRECTION = SwingConstants.TRAILING;

public static final int DEFAULT_SECONDARY_DIRECTION = SwingConstants.BOTTOM;

/**
 * Accepted values are TOP, LEFT, BOTTOM, RIGHT and TRAILING; TRAILING follows the chart's
 * component orientation when resolved.
 */
private int primaryDirection = DEFAULT_PRIMARY_DIRECTION;

private int secondaryDirection = DEFAULT_SECONDARY_DIRECTION;

public static final double DEFAULT_LEADING_MARGIN_PROPORTION = 0.02;

public static final double DEFAULT_TRAILING_MARGIN_PROPORTION = 0.01;

/**
 * Leading and trailing proportions are between 0 and 1, and the getLeft/getRight variants map them
 * to screen sides.
 */
private double leadingMarginProportion = DEFAULT_LEADING_MARGIN_PROPORTION;

private double trailingMarginProportion = DEFAULT_TRAILING_MARGIN_PROPORTION;

public static final double DEFAULT_BOTTOM_MARGIN_PROPORTION = 0.02;

public static final double DEFAULT_TOP_MARGIN_PROPORTION = 0.05;

private double bottomMarginProportion = DEFAULT_BOTTOM_MARGIN_PROPORTION;

private double topMarginProportion = DEFAULT_TOP_MARGIN_PROPORTION;

public static final double DEFAULT_MARGIN_REDUCTION_FACTOR = 1.0;

/**
 * Must be non-negative; MarginGeometry copies it into reductionFactor at layout time.
 */
private double marginReductionFactor = DEFAULT_MARGIN_REDUCTION_FACTOR;

public static final double DEFAULT_MAXIMUM_LEADING_MARGIN = 2.0;

public static final double DEFAULT_MAXIMUM_TRAILING_MARGIN = 2.0;

/**
 * Maxima in pixels: MarginGeometry divides them by the plot width or height to turn them into
 * unit-square ratios.
 */
private double maximumLeadingMargin = DEFAULT_MAXIMUM_LEADING_MARGIN;

private double maximumTrailingMargin = DEFAULT_MAXIMUM_TRAILING_MARGIN;

public static final double DEFAULT_MAXIMUM_BOTTOM_MARGIN = 2.0;

public static final double DEFAULT_MAXIMUM_TOP_MARGIN = 30.0;

private double maximumBottomMargin = DEFAULT_MAXIMUM_BOTTOM_MARGIN;

private double maximumTopMargin = DEFAULT_MAXIMUM_TOP_MARGIN;

public static final boolean DEFAULT_USE_MARGINS_ON_ROOT = true;

/**
 * When changed, only the graphic objects are dropped, because MarginGeometry does not read this
 * value.
 */
private boolean useMarginsOnRoot = DEFAULT_USE_MARGINS_ON_ROOT;

public static final double DEFAULT_FOCUS_PARENT_MARGIN_PROPORTION = 0.02;

/**
 * Share of the unit square kept as a border around the focus when the focus has a parent; it is
 * capped by maximumFocusParentMargin converted to a ratio.
 */
private double focusParentMarginProportion = DEFAULT_FOCUS_PARENT_MARGIN_PROPORTION;

public static final double DEFAULT_MAXIMUM_FOCUS_PARENT_MARGIN = 5.0;

private double maximumFocusParentMargin = DEFAULT_MAXIMUM_FOCUS_PARENT_MARGIN;

/**
 * setColorScheme accepts these two shared instances by identity, or any IlvValueColorScheme.
 */
public static final IlvColorScheme COLORSCHEME_CONSTANT = new ConstantColorScheme();

public static final IlvColorScheme COLORSCHEME_DEPTH = new DepthColorScheme();

/**
 * Value-based variants are built from one implementation class, and the constructor argument
 * selects which one.
 */
public static final IlvSimpleValueColorScheme COLORSCHEME_SEQUENTIAL = new IlvVariousValueColorSchemes(0);

public static final IlvSimpleValueColorScheme COLORSCHEME_SEQUENTIAL_HUE = new IlvVariousValueColorSchemes(1);

public static final IlvSimpleValueColorScheme COLORSCHEME_CYCLIC_SEQUENTIAL_HUE = new IlvVariousValueColorSchemes(2);

public static final IlvSimpleValueColorScheme COLORSCHEME_QUALITATIVE = new IlvVariousValueColorSchemes(3);

public static final IlvSimpleValueColorScheme COLORSCHEME_DIVERGING_RED_GREEN = new IlvVariousValueColorSchemes(4);

public static final IlvSimpleValueColorScheme COLORSCHEME_DIVERGING_GREEN_RED = new IlvVariousValueColorSchemes(5);

public static final IlvSimpleValueColorScheme COLORSCHEME_DIVERGING_BLUE_YELLOW = new IlvVariousValueColorSchemes(6);

public static final IlvSimpleValueColorScheme COLORSCHEME_DIVERGING_YELLOW_BLUE = new IlvVariousValueColorSchemes(7);

public static final IlvSimpleValueColorScheme COLORSCHEME_AVERAGE_RED_GREEN = new IlvVariousValueColorSchemes(8);

public static final IlvSimpleValueColorScheme COLORSCHEME_AVERAGE_GREEN_RED = new IlvVariousValueColorSchemes(9);

public static final IlvSimpleValueColorScheme COLORSCHEME_AVERAGE_BLUE_YELLOW = new IlvVariousValueColorSchemes(10);

public static final IlvSimpleValueColorScheme COLORSCHEME_AVERAGE_YELLOW_BLUE = new IlvVariousValueColorSchemes(11);

public static final IlvColorScheme DEFAULT_COLORSCHEME = COLORSCHEME_CONSTANT;

private IlvColorScheme colorScheme = DEFAULT_COLORSCHEME;

/**
 * Fill used by value schemes for nodes whose color column value is NaN.
 */
public static final Color DEFAULT_COLOR_FOR_NAN = new Color(0xaa, 0xaa, 0xaa);

private Color colorForNaN = DEFAULT_COLOR_FOR_NAN;

public static final int DEFAULT_STROKE_THRESHOLD = 0;

/**
 * Outlines of filled rectangles are drawn only when both pixel sides exceed this; with 0, any
 * rectangle at least one pixel wide and high gets one.
 */
private int strokeThreshold = DEFAULT_STROKE_THRESHOLD;

/**
 * Per-node rendering hints keyed by the tree node object, so the nodes' equals and hashCode decide
 * which entry matches.
 */
private HashMap<Object, IlvDataRenderingHint> renderingHintMap = new HashMap<Object, IlvDataRenderingHint>();

/**
 * Per-node annotations keyed by the tree node object, checked before any renderer-wide or
 * model-style annotation.
 */
private HashMap<Object, IlvDataAnnotation> annotationMap = new HashMap<Object, IlvDataAnnotation>();

public static final int DEFAULT_LABEL_ALIGNMENT_X = SwingConstants.LEADING;

/**
 * May be LEADING or TRAILING; getResolvedLabelAlignmentX turns those into LEFT or RIGHT from the
 * chart orientation.
 */
private int labelAlignmentX = DEFAULT_LABEL_ALIGNMENT_X;

public static final int DEFAULT_LABEL_ALIGNMENT_Y = SwingConstants.TOP;

private int labelAlignmentY = DEFAULT_LABEL_ALIGNMENT_Y;

/**
 * When null, label values are converted with toString.
 */
private Format labelFormat = null;

public static final boolean DEFAULT_ANNOTATION_CLIPPING = true;

private boolean annotationClipping = DEFAULT_ANNOTATION_CLIPPING;

public static final boolean DEFAULT_CLIPPED_ANNOTATION_VISIBILITY = true;

private boolean clippedAnnotationVisibility = DEFAULT_CLIPPED_ANNOTATION_VISIBILITY;

/**
 * A value n of 0 or more acts as a depth limit, so annotations show down to absolute tree depth n;
 * VISIBILITY_ALL is therefore unlimited in practice, and the two negative values are special modes
 * compared by identity.
 */
public static final int VISIBILITY_ALL = Integer.MAX_VALUE;

public static final int VISIBILITY_SMART = -2;

public static final int VISIBILITY_NONE = -1;

public static final int DEFAULT_ANNOTATION_VISIBILITY = VISIBILITY_ALL;

private int annotationVisibility = DEFAULT_ANNOTATION_VISIBILITY;

/**
 * Formats legend labels and the value part of info text; when null, values are converted with
 * toString or Double.toString.
 */
private Format legendLabelFormat = null;

/**
 * Set by markStylesPending and consumed by refreshStylesIfPending; it is cleared whether or not
 * styling support exists.
 */
private transient boolean stylesPending;

public static final IlvTreemapPacking ALTERNATING_PACKING = new IlvTreemapAlternatingPacking();

public static final IlvTreemapPacking SQUARIFIED_CORNER_PACKING = new IlvTreemapSquarifiedCornerPacking();

public static final IlvTreemapPacking BAR_PACKING = new IlvTreemapBarPacking();

public static final IlvTreemapPacking DEFAULT_PACKING = ALTERNATING_PACKING;

/**
 * CSS model attribute names probed in applyStyles, to learn whether style sheets depend on the
 * focus level.
 */
private static Set<String> focusStyleProperties;

/**
 * When false, a focus level change skips clearing the whole CSS cache in setFocus.
 */
private boolean usesFocusStyleProperties = false;

private static Set<String> leafStyleProperties;

/**
 * When true, objectsChanged restyles a parent whose child count moves between zero and non-zero.
 */
private boolean usesLeafStyleProperties = false;

/**
 * Attached to the chart in chartConnected; a chart area change rebuilds the geometry.
 */
private MyChartListener chartListener = new MyChartListener();

/**
 * Reacts only to componentOrientation, which changes how TRAILING and LEADING settings resolve.
 */
private MyChartPropertyChangeListener chartPropertyListener = new MyChartPropertyChangeListener();

/**
 * Installs the renderer's tree table data source and moves both listeners from the old source and
 * model to the new ones. Listeners move only when the source or model identity changes, so calling
 * this again with the same tree table source registers nothing twice. refChart only supplies the
 * locale for a newly built wrapper and may be null, as it is in the constructor.
 */
private void updateDataSource(IlvDataSource newDataSource, IlvChart refChart) {
    IlvTreeTableDataSource oldTTDS = treeTableDataSource;
    IlvTreeListModel oldTreeModel = oldTTDS != null ? oldTTDS.getTreeModel() : null;

    if (newDataSource instanceof IlvTreeTableDataSource) {
        treeTableDataSource = (IlvTreeTableDataSource) newDataSource;
    } else {
        // A new wrapper is built on every call for a non-tree source, so its identity always
        // differs from the old one and the source listener is always moved.
        treeTableDataSource = new IlvTreeTableDataSource();
        treeTableDataSource.setUnderlyingModel(new IlvDataSourceToFlatTableModel(newDataSource));
        if (refChart != null) {
            treeTableDataSource.setULocale(refChart.getULocale());
        }
    }

    IlvTreeListModel newTreeModel = treeTableDataSource.getTreeModel();

    if(treeTableDataSource != oldTTDS) {
        if(oldTTDS != null) {
            oldTTDS.removeTreeTableDataSourceListener(getTreeTableDataSourceListener());
        }
        treeTableDataSource.addTreeTableDataSourceListener(getTreeTableDataSourceListener());
    }

    if (newTreeModel != oldTreeModel) {
        // setTreeListModel replaces cachedTreeModel, so the old cached model is saved first to
        // detach the listener from the right object.
        IlvTreeListModel oldCachedTreeModel = cachedTreeModel;
        setTreeListModel(newTreeModel);
        if(oldCachedTreeModel != null) {
            oldCachedTreeModel.removeTreeListModelListener(getTreeModelListener());
        }
        cachedTreeModel.addTreeListModelListener(getTreeModelListener());
    }
}

/**
 * Only assigns cachedTreeModel; callers must move the tree model listener themselves, as
 * updateDataSource, readObject and the data source listener do.
 */
private void setTreeListModel(IlvTreeListModel newTreeModel) {
    // Models that send none of the needed change events get wrapped in a buffering model.
    boolean needsBuffering = (newTreeModel.getSupportedEventsMask() & 6) == 0;

    cachedTreeModel = needsBuffering ?
            new IlvHalfBufferedTreeListModel(newTreeModel, 4) : newTreeModel;
}

/**
 * Returns the tree list model of the renderer's tree table data source.
 */
public IlvTreeListModel getTreeModel() {
    // The constructor calls updateDataSource first, so treeTableDataSource is set for every later
    // call.
    return treeTableDataSource.getTreeModel();
}

/**
 * Returns the tree list model the renderer listens to: the data source's
 * tree model, wrapped in a buffering model when that model does not send
 * the needed change events.
 * @see #getTreeModel
 */
private IlvTreeListModel getCachedTreeModel() {
    return cachedTreeModel;
}

/**
 * Lazy creation also covers a deserialized instance in which the field came back null.
 */
private MyTreeModelListener getTreeModelListener() {
    if(treeModelListener == null) {
        treeModelListener = new MyTreeModelListener();
    }
    return treeModelListener;
}

/**
 * Not created by an initializer, so the first registration in updateDataSource creates it.
 */
private MyTreeTableDataSourceListener getTreeTableDataSourceListener() {
    if(treeTableDataSourceListener == null) {
        treeTableDataSourceListener = new MyTreeTableDataSourceListener();
    }
    return treeTableDataSourceListener;
}

/**
 * Returns the leaf column whose values are used to compute the proportion of
 * the total area allocated to a tree node.
 * @return
 * the leaf column whose values are used to compute the proportion of the
 * total area allocated to a tree node; or <code>null</code> if the renderer
 * assigns the same proportion to every leaf node
 * @see IlvTreemapChartRenderer#setAreaColumn(IlvDataColumnInfo)
 * @see IlvTreemapChartRenderer#getAreaColumnName()
 */
public final IlvDataColumnInfo getAreaColumn() {
    // Also null while only a name is stored and no column with that name exists yet.
    return areaColumnState.getColumn();
}

/**
 * Returns the name of the leaf column whose values are used to compute the
 * proportion of the total area allocated to a tree node. If the renderer has
 * not been associated yet with an area column, this method returns the
 * value previously associated using {@link
 * IlvTreemapChartRenderer#setAreaColumnName(String) setAreaColumnName}, or
 * <code>null</code> if the renderer assigns the same proportion to every
 * leaf node.
 * @return
 * the name of the leaf column whose values are used to compute the proportion
 * of the total area allocated to a tree node; or <code>null</code> if the
 * renderer assigns the same proportion to every leaf node
 * @see IlvTreemapChartRenderer#setAreaColumnName(String)
 * @see IlvTreemapChartRenderer#getAreaColumn()
 * @see IlvTreemapChartRenderer#setAreaColumn(IlvDataColumnInfo)
 */
public final String getAreaColumnName() {
    // Gives the resolved column's name, or the pending name while none is resolved.
    return areaColumnState.getColumnName();
}

/**
 * Sets the leaf column whose values are used to compute the proportion of the
 * total area allocated to a tree node. Renderers are constructed without an
 * area column.
 * @param areaColumn
 * the leaf column whose values are used to compute the proportion of the
 * total area allocated to a tree node
 * @see IlvTreemapChartRenderer#getAreaColumn()
 * @see IlvTreemapChartRenderer#setAreaColumnName(String)
 */
public void setAreaColumn(IlvDataColumnInfo areaColumn) {
    // setColumn reports true only when the resolved column object changed. For example, passing a
    // column that is absent from the model, while none was set before, leaves the column null, so
    // nothing is invalidated.
    if (areaColumnState.setColumn(areaColumn, getTreeModel())) {
        // Structural modification: graphic objects
        invalidateGraphicObjects();

        // Present modification immediately
        repaintIfPending();
    }
}

/**
 * Sets the name of the leaf column whose values are used to compute the
 * proportion of the total area allocated to a tree node. If there is an
 * existing leaf column in the data set with the same name as the one given
 * in argument, this column becomes the new area column. Otherwise the column
 * name is stored and the renderer keeps looking for a column with a matching
 * name after each modification of the data source.
 * <p>
 * Renderers are constructed without an area column. To reset a renderer to
 * the default state where the renderer assigns the same area to every leaf
 * node, call this method with the <code>null</code> value as argument.
 * @param areaColumnName
 * the name of the leaf column whose values are used to compute the proportion
 * of the total area allocated to a tree node; or <code>null</code> to revert
 * to the default, where the renderer assigns the same proportion to every
 * leaf node
 * @see IlvTreemapChartRenderer#getAreaColumnName()
 * @see IlvTreemapChartRenderer#setAreaColumn(IlvDataColumnInfo)
 * @see IlvTreemapChartRenderer#getAreaColumn()
 */
public void setAreaColumnName(String areaColumnName) {
    // The name is looked up at once; an unmatched name is stored, and a column added later with
    // that name is picked up by the tree model listener.
    if (areaColumnState.setColumnName(areaColumnName, getTreeModel())) {
        // Structural modification: graphic objects
        invalidateGraphicObjects();

        // Present modification immediately
        repaintIfPending();
    }
}

/**
 * Verifies the areaColumn state with respect to the tree model and
 * updates it if an issue is found.
 * @return whether the areaColumn state changed
 */
private boolean updateAreaColumn() {
    // Called when the data source or chart changes; it invalidates but does not repaint, and
    // leaves the flush to its caller.
    if (areaColumnState.update(getTreeModel())) {
        invalidateGraphicObjects();
        return true;
    }
    return false;
}

/**
 * Returns the leaf column used to compute the color of graphics included in
 * the Treemap. The values in this column are used by the color scheme to
 * compute the graphic colors in the Treemap.
 * @return
 * the leaf column used to compute the color of graphics in the Treemap; or
 * <code>null</code> if there is none
 * @see IlvTreemapChartRenderer#getColorColumnName()
 * @see IlvTreemapChartRenderer#setColorColumn(IlvDataColumnInfo)
 * @see IlvTreemapChartRenderer#setColorScheme(IlvColorScheme)
 */
public final IlvDataColumnInfo getColorColumn() {
    // Also null while only a name is stored and no column with that name exists yet.
    return colorColumnState.getColumn();
}

/**
 * Returns the name of the leaf column used to compute the color of graphics
 * included in the Treemap. The values in this column are used by the color
 * scheme to compute the graphic colors in the Treemap. If the renderer has
 * not been associated yet with a color column, this method returns the
 * value previously associated using {@link
 * IlvTreemapChartRenderer#setColorColumnName(String) setColorColumnName}.
 * @return
 * the name of the leaf column used to compute the color of graphics in the
 * Treemap; or <code>null</code> if there is none
 * @see IlvTreemapChartRenderer#setColorColumnName(String)
 * @see IlvTreemapChartRenderer#getColorColumn()
 * @see IlvTreemapChartRenderer#setColorColumn(IlvDataColumnInfo)
 * @see IlvTreemapChartRenderer#setColorScheme(IlvColorScheme)
 */
public final String getColorColumnName() {
    // Gives the resolved column's name, or the pending name while none is resolved.
    return colorColumnState.getColumnName();
}

/**
 * Sets the leaf column used to compute the color of graphics included in the
 * Treemap. The color scheme used by the renderer determines how the renderer
 * computes a color from the values in this column.
 * <p>
 * The renderers are constructed with no color column. The default color
 * scheme {@link IlvTreemapChartRenderer#COLORSCHEME_CONSTANT} requires no
 * color column.
 * @param colorColumn
 * the leaf column used to compute the color of graphics included in the
 * Treemap
 * @see IlvTreemapChartRenderer#getColorColumn()
 * @see IlvTreemapChartRenderer#setColorColumnName(String)
 * @see IlvTreemapChartRenderer#setColorScheme(IlvColorScheme)
 */
public void setColorColumn(IlvDataColumnInfo colorColumn) {
    // A color column change affects only fill colors and the legend, so the layout is kept and
    // only the evaluator is dropped. markChangePending makes a change event fire even under
    // COLORSCHEME_CONSTANT, where invalidateColorEvaluator marks none.
    if (colorColumnState.setColumn(colorColumn, getTreeModel())) {
        // Structural modification: graphics colors
        invalidateColorEvaluator();

        // Present modification immediately
        markChangePending();
        repaintIfPending();
        fireChangeIfPending();
    }
}

/**
 * Sets the name of the leaf column used to compute the color of graphics
 * included in the Treemap. The color scheme used by the renderer determines
 * how the renderer computes a color from the values in this column. If there
 * is an existing leaf column in the data set with the same name as the one
 * given in argument, this column becomes the new color column. Otherwise the
 * column name is stored and the renderer keeps looking for a column with a
 * matching name after each modification of the data source.
 * <p>
 * The renderers are constructed with no color column. The default color
 * scheme {@link IlvTreemapChartRenderer#COLORSCHEME_CONSTANT} requires no
 * color column. To reset a renderer to the original default state, call this
 * method with a <code>null</code> value as argument.
 * @param colorColumnName
 * the name of the leaf column used to compute the color of graphics included
 * in the Treemap; or <code>null</code> for no color column
 * @see IlvTreemapChartRenderer#getColorColumnName()
 * @see IlvTreemapChartRenderer#setColorColumn(IlvDataColumnInfo)
 * @see IlvTreemapChartRenderer#getColorColumn()
 * @see IlvTreemapChartRenderer#setColorScheme(IlvColorScheme)
 */
public void setColorColumnName(String colorColumnName) {
    // Same flush as setColorColumn, after resolving the name against the current tree model.
    if (colorColumnState.setColumnName(colorColumnName, getTreeModel())) {
        // Structural modification: graphics colors
        invalidateColorEvaluator();

        // Present modification immediately
        markChangePending();
        repaintIfPending();
        fireChangeIfPending();
    }
}

/**
 * Verifies the colorColumn state with respect to the tree model and
 * updates it if an issue is found.
 * @return whether the colorColumn state changed
 */
private boolean updateColorColumn() {
    // Marks a change so callers that flush, such as setDataSource, fire an event for the new
    // legend colors.
    if (colorColumnState.update(getTreeModel())) {
        invalidateColorEvaluator();
        markChangePending();
        return true;
    }
    return false;
}

/**
 * Returns the leaf column from which to take data labels.
 * @return the leaf column from which data labels are taken
 * @see IlvTreemapChartRenderer#getLabelColumnName()
 * @see IlvTreemapChartRenderer#setLabelColumn(IlvDataColumnInfo)
 */
public final IlvDataColumnInfo getLabelColumn() {
    // Also null while only a name is stored and no column with that name exists yet.
    return labelColumnState.getColumn();
}

/**
 * Returns the name of the leaf column from which to take data labels. If the
 * renderer has not been associated yet with a label column, this method
 * returns the value previously associated using {@link
 * IlvTreemapChartRenderer#setLabelColumnName(String) setLabelColumnName}.
 * @return the name of the leaf column from which data labels are taken
 * @see IlvTreemapChartRenderer#getLabelColumn()
 * @see IlvTreemapChartRenderer#setLabelColumn(IlvDataColumnInfo)
 */
public final String getLabelColumnName() {
    return labelColumnState.getColumnName();
}

/**
 * Sets the leaf column from which to take data labels. Without a label
 * column, the renderer computes data labels from the tree node object.
 * @param labelColumn the leaf column from which data labels are taken
 * @see IlvTreemapChartRenderer#setLabelColumnName(String)
 * @see IlvTreemapChartRenderer#getLabelColumn()
 */
public void setLabelColumn(IlvDataColumnInfo labelColumn) {
    // Labels are read at drawing time, so a repaint is the only thing needed.
    if (labelColumnState.setColumn(labelColumn, getTreeModel())) {
        markRepaintPending();
        repaintIfPending();
    }
}

/**
 * Sets the name of the leaf column from which to take data labels. If there
 * is an existing leaf column in the data set with the same name as the one
 * given in argument, this column becomes the new label column. Otherwise the
 * column name is stored and the renderer keeps looking for a column with a
 * matching name after each modification of the data source.
 * @param labelColumnName the name of the leaf column from which data labels
 * are taken; or <code>null</code> to have the renderer fall back to
 * computing data labels from the tree node objects
 * @see IlvTreemapChartRenderer#setLabelColumn(IlvDataColumnInfo)
 * @see IlvTreemapChartRenderer#getLabelColumnName()
 * @see IlvTreemapChartRenderer#getLabelColumn()
 */
public void setLabelColumnName(String labelColumnName) {
    // Same as setLabelColumn, after resolving the name against the current tree model.
    if (labelColumnState.setColumnName(labelColumnName, getTreeModel())) {
        markRepaintPending();
        repaintIfPending();
    }
}

/**
 * Verifies the labelColumn state with respect to the tree model and
 * updates it if an issue is found.
 * @return whether the labelColumn state changed
 */
private boolean updateLabelColumn() {
    // Only marks a repaint; callers decide when to flush.
    if (labelColumnState.update(getTreeModel())) {
        markRepaintPending();
        return true;
    }
    return false;
}

/**
 * Returns the leaf column from which to take data CSS classes to be
 * applied to tree nodes.
 * @return the leaf column from which data CSS classes are taken
 * @see IlvTreemapChartRenderer#getCSSClassesColumnName()
 * @see IlvTreemapChartRenderer#setCSSClassesColumn(IlvDataColumnInfo)
 */
public final IlvDataColumnInfo getCSSClassesColumn() {
    // Also null while only a name is stored and no column with that name exists yet.
    return cssClassesColumnState.getColumn();
}

/**
 * Returns the name of the leaf column from which to take data CSS classes to
 * be applied to tree nodes. If the renderer has not been associated yet with
 * a CSS classes column, this method returns the value previously
 * associated using {@link
 * IlvTreemapChartRenderer#setCSSClassesColumnName(String)
 * setCSSClassesColumnName}.
 * @return the name of the leaf column from which data CSS classes are taken
 * @see IlvTreemapChartRenderer#getCSSClassesColumn()
 * @see IlvTreemapChartRenderer#setCSSClassesColumn(IlvDataColumnInfo)
 */
public final String getCSSClassesColumnName() {
    return cssClassesColumnState.getColumnName();
}

/**
 * Sets the leaf column from which to take data CSS classes to be applied to
 * tree nodes.
 * @param cssClassesColumn the leaf column from which data CSS classes are
 * taken
 * @see IlvTreemapChartRenderer#setCSSClassesColumnName(String)
 * @see IlvTreemapChartRenderer#getCSSClassesColumn()
 */
public void setCSSClassesColumn(IlvDataColumnInfo cssClassesColumn) {
    // CSS class values feed selector matching, so the styles of the focus subtree are recomputed
    // at once, before the repaint.
    if (cssClassesColumnState.setColumn(cssClassesColumn, getTreeModel())) {
        markStylesPending();
        refreshStylesIfPending();
        repaintIfPending();
    }
}

/**
 * Sets the name of the leaf column from which to take data CSS classes to be
 * applied to tree nodes. If there is an existing leaf column in the data set
 * with the same name as the one given in argument, this column becomes the
 * new CSS classes column. Otherwise the column name is stored and the
 * renderer keeps looking for a column with a matching name after each
 * modification of the data source.
 * @param cssClassesColumnName the name of the leaf column from which data
 * CSS classes are taken; or <code>null</code> to have the renderer not use
 * data CSS classes
 * @see IlvTreemapChartRenderer#setCSSClassesColumn(IlvDataColumnInfo)
 * @see IlvTreemapChartRenderer#getCSSClassesColumnName()
 * @see IlvTreemapChartRenderer#getCSSClassesColumn()
 */
public void setCSSClassesColumnName(String cssClassesColumnName) {
    // Same as setCSSClassesColumn, after resolving the name against the current tree model.
    if (cssClassesColumnState.setColumnName(cssClassesColumnName, getTreeModel())) {
        markStylesPending();
        refreshStylesIfPending();
        repaintIfPending();
    }
}

/**
 * Verifies the cssClassesColumn state with respect to the tree model and
 * updates it if an issue is found.
 * @return whether the cssClassesColumn state changed
 */
private boolean updateCssClassesColumn() {
    // Only schedules a style refresh; callers flush it.
    if (cssClassesColumnState.update(getTreeModel())) {
        markStylesPending();
        return true;
    }
    return false;
}


// -------------------------------------------------------------------------

// FOCUS MANAGEMENT

// -------------------------------------------------------------------------

/**
 * Returns the tree path selected as focus by the renderer.
 *
 * @return the tree path selected as focus, or {@code null} if the root of the
 *         tree is used as focus
 */
final public TreePath getFocus() {
    return focus;
}

final public int getFocusLevel() {
    // Depth of the stored focus below the root: path [root, a, b] gives 2 and a null focus gives
    // 0. The stored path is read without being checked against the model.
    return focus != null ? focus.getPathCount() - 1 : 0;
}

/**
 * Sets the tree path selected as focus by the renderer. A focus that no
 * longer matches the structure of the tree model is reset when it is next
 * used.
 *
 * @param focus tree path selected for focus
 * @see IlvTreemapChartRenderer#getFocusParentMarginProportion()
 * @see IlvTreemapChartRenderer#setFocusParentMarginProportion(double)
 * @see IlvTreemapChartRenderer#getMaximumFocusParentMargin()
 * @see IlvTreemapChartRenderer#setMaximumFocusParentMargin(double)
 */
public void setFocus(TreePath focus) {
    // With a stored focus, any unequal path counts as a change. With none, a non-null path counts,
    // and so does null right after a reset, which clears focusReset and reports the transition.
    // TreePath.equals compares element by element, so a rebuilt path holding the same nodes is not
    // a change.
    if (this.focus != null ? !this.focus.equals(focus) : focus != null || focusReset) {
        int oldFocusLevel = getFocusLevel();

        // The event is queued before the field changes and fired only after the styles are
        // refreshed, so listeners see the new focus with its styles in place.
        pendingFocusEvent = new TreemapFocusEvent(getChart(), this,
                61,
                this.focus, focus);

        this.focus = focus;
        focusReset = false;

        int newFocusLevel = getFocusLevel();

        // The focus subtree is what gets laid out, so every graphic object has to be rebuilt.
        invalidateGraphicObjects();

        // If applicable, clear existing styles.
        if (newFocusLevel != oldFocusLevel && usesFocusStyleProperties) {
            // Cached CSS results depend on the focus level only if the style sheets use that
            // attribute, so the whole cache is cleared only in that case.
            IlvCSSBeans stylingSupport = (IlvCSSBeans) IlvStylingSupport.get(getChart());
            if (stylingSupport != null) {
                stylingSupport.clear();
            }
        }
        // Object styles are dropped on every focus change, because the set of styled nodes follows
        // the focus subtree.
        clearObjectStyles();
        // Recompute styles based on the new focus level.
        markStylesPending();
        markRepaintPending();
        markChangePending();

        // Present modification immediately
        refreshStylesIfPending();
        fireQueuedFocusEvents();
        repaintIfPending();
        fireChangeIfPending();
    }
}

/**
 * This is called from getEffectiveFocus when the stored path no longer matches the tree. It
 * records focusReset, so this and later lookups fall back to the root without re-validating, and it fires an event of
 * type 62 with a null new focus.
 */
private void resetFocus() {
    pendingFocusEvent = new TreemapFocusEvent(getChart(), this,
            62,
            this.focus, null);

    this.focus = null;
    focusReset = true;

    // Object styles are cleared here, but no style refresh is scheduled, unlike in setFocus.
    invalidateGraphicObjects();
    clearObjectStyles();

    markRepaintPending();
    markChangePending();

    // When this runs during fireQueuedFocusEvents, the event is only queued and the outer loop
    // delivers it.
    fireQueuedFocusEvents();

    // Present modification immediately
    repaintIfPending();
    fireChangeIfPending();
}

/**
 * Delivers the pending event, then any event a listener queued meanwhile, until the slot is empty.
 * A nested call made by a listener returns at once because firingFocusEvent is set, so deliveries
 * do not nest. The flag is reset in finally so an exception from a listener does not block later
 * deliveries.
 */
private void fireQueuedFocusEvents() {
    if (!firingFocusEvent) {
        while (pendingFocusEvent != null) {
            try {
                firingFocusEvent = true;
                TreemapFocusEvent fc;
                fc = pendingFocusEvent;
                // The slot is emptied before firing, so an event queued by the listener is picked
                // up on the next loop pass.
                pendingFocusEvent = null;
                fireTreemapFocusEvent(fc);

            } finally {
                firingFocusEvent = false;
            }
        }
    }
}

/*
 * Resolves the focus against the given tree model. A focus that no longer
 * matches the tree is reset; without a focus, the root path is used.
 */

private TreePath getEffectiveFocus(IlvTreeListModel treeModel) {
    // After a reset, the renderer falls back to the root until setFocus is called again.
    if (focusReset) {
        // A tree without a root yields null, and the callers test for null and skip their work.
        Object root = treeModel.getRoot();
        return root != null ? new TreePath(root) : null;
    }
    if (focus != null) {
        // Validation is by identity: the first element must be the current root object, and each
        // later element must appear in its predecessor's children list. Example: with focus [r, a,
        // b], removing b from a makes the check fail at i = 2, resetFocus clears the focus, and
        // the recursive call returns [r].
        Object[] path = focus.getPath();
        if (path[0] != treeModel.getRoot()) {
            resetFocus();
            // The recursion ends at once, because resetFocus has set focusReset.
            return getEffectiveFocus(treeModel);
        }

        for (int i = 1; i < path.length; i++) {
            if (!treeModel.getChildren(path[i - 1]).contains(path[i])) {
                resetFocus();
                return getEffectiveFocus(treeModel);
            }
        }
        // Returns the stored TreePath itself, not a copy.
        return focus;
    } else {
        Object root = treeModel.getRoot();
        return root != null ? new TreePath(root) : null;
    }
}


// -------------------------------------------------------------------------

// PACKING

// -------------------------------------------------------------------------

public final IlvTreemapPacking getPacking() {
    return packing;
}

/**
 * A null packing is rejected. Packing is not part of the MarginGeometry inputs, so only the
 * graphic objects are invalidated.
 */
public void setPacking(IlvTreemapPacking packing) {
    if (packing == null) {
        throw new IllegalArgumentException("invalid packing");
    }
    if (packing != this.packing) {
        this.packing = packing;

        invalidateGraphicObjects();

        repaintIfPending();
    }
}


// -------------------------------------------------------------------------

// ITEM PLACEMENT, ORIENTATION

// -------------------------------------------------------------------------

public final int getPrimaryDirection() {
    return primaryDirection;
}

/**
 * Only TRAILING depends on the chart: it becomes RIGHT for a left-to-right orientation and LEFT
 * for right-to-left. The chart is cast to Component to read that orientation.
 */
public int getResolvedPrimaryDirection() {
    int pd = getPrimaryDirection();
    if (pd == SwingConstants.TRAILING) {
        pd = ((Component) getChart()).getComponentOrientation().isLeftToRight() ? SwingConstants.RIGHT : SwingConstants.LEFT;
    }
    return pd;
}

/**
 * Validates before comparing, so an invalid value throws even when it equals nothing stored.
 */
public void setPrimaryDirection(int primaryDirection) {
    switch (primaryDirection) {
    case SwingConstants.TOP:
    case SwingConstants.LEFT:
    case SwingConstants.BOTTOM:
    case SwingConstants.RIGHT:
    case SwingConstants.TRAILING:
        break;
    default:
        throw new IllegalArgumentException("invalid direction");
    }
    if (primaryDirection != this.primaryDirection) {
        this.primaryDirection = primaryDirection;

        // The cached MarginGeometry is dropped as well, because the left and right maximum margins
        // swap under a TRAILING direction in a right-to-left chart.
        invalidateGeometry();
        invalidateGraphicObjects();

        repaintIfPending();
    }
}

public final int getSecondaryDirection() {
    return secondaryDirection;
}

/**
 * Same TRAILING resolution as the primary direction: RIGHT for left-to-right and LEFT for
 * right-to-left.
 */
public int getResolvedSecondaryDirection() {
    int sd = getSecondaryDirection();
    if (sd == SwingConstants.TRAILING) {
        sd = ((Component) getChart()).getComponentOrientation().isLeftToRight() ? SwingConstants.RIGHT : SwingConstants.LEFT;
    }
    return sd;
}

public void setSecondaryDirection(int secondaryDirection) {
    switch (secondaryDirection) {
    case SwingConstants.TOP:
    case SwingConstants.LEFT:
    case SwingConstants.BOTTOM:
    case SwingConstants.RIGHT:
    case SwingConstants.TRAILING:
        break;
    default:
        throw new IllegalArgumentException("invalid direction");
    }
    if (secondaryDirection != this.secondaryDirection) {
        this.secondaryDirection = secondaryDirection;

        // Only the layout depends on the secondary direction, so MarginGeometry is kept.
        invalidateGraphicObjects();

        repaintIfPending();
    }
}

public final double getLeadingMarginProportion() {
    return leadingMarginProportion;
}

/**
 * The negated test also rejects NaN, which fails both comparisons.
 */
public void setLeadingMarginProportion(double leadingMarginProportion) {
    if (!(leadingMarginProportion >= 0
          && leadingMarginProportion <= 1)) {
        throw new IllegalArgumentException("invalid proportion");
    }
    if (leadingMarginProportion != this.leadingMarginProportion) {
        this.leadingMarginProportion = leadingMarginProportion;

        invalidateGraphicObjects();

        repaintIfPending();
    }
}

public final double getTrailingMarginProportion() {
    return trailingMarginProportion;
}

public void setTrailingMarginProportion(double trailingMarginProportion) {
    if (!(trailingMarginProportion >= 0
          && trailingMarginProportion <= 1)) {
        throw new IllegalArgumentException("invalid proportion");
    }
    if (trailingMarginProportion != this.trailingMarginProportion) {
        this.trailingMarginProportion = trailingMarginProportion;

        invalidateGraphicObjects();

        repaintIfPending();
    }
}

public final double getLeftMarginProportion() {
    // Leading maps to left unless the primary direction is TRAILING in a right-to-left chart. In
    // that case the trailing proportion is returned as the left one.
    return (getPrimaryDirection() != SwingConstants.TRAILING
            || ((Component) getChart()).
                    getComponentOrientation().isLeftToRight())
        ? getLeadingMarginProportion() : getTrailingMarginProportion();
}

/**
 * Mirror of getLeftMarginProportion: trailing maps to right except for TRAILING in a right-to-left
 * chart.
 */
public final double getRightMarginProportion() {
    return (getPrimaryDirection() != SwingConstants.TRAILING
            || ((Component) getChart()).
                    getComponentOrientation().isLeftToRight())
        ? getTrailingMarginProportion() : getLeadingMarginProportion();
}

public final double getBottomMarginProportion() {
    return bottomMarginProportion;
}

/**
 * The negated range test rejects NaN along with values outside 0 to 1.
 */
public void setBottomMarginProportion(double bottomMarginProportion) {
    if (!(bottomMarginProportion >= 0
          && bottomMarginProportion <= 1)) {
        throw new IllegalArgumentException("invalid proportion");
    }
    if (bottomMarginProportion != this.bottomMarginProportion) {
        this.bottomMarginProportion = bottomMarginProportion;

        invalidateGraphicObjects();

        repaintIfPending();
    }
}

public final double getTopMarginProportion() {
    return topMarginProportion;
}

public void setTopMarginProportion(double topMarginProportion) {
    if (!(topMarginProportion >= 0
          && topMarginProportion <= 1)) {
        throw new IllegalArgumentException("invalid proportion");
    }
    if (topMarginProportion != this.topMarginProportion) {
        this.topMarginProportion = topMarginProportion;

        invalidateGraphicObjects();

        repaintIfPending();
    }
}

public final double getMarginReductionFactor() {
    return marginReductionFactor;
}

public void setMarginReductionFactor(double marginReductionFactor) {
    // The negated test rejects NaN and negative values; there is no upper bound.
    if (!(marginReductionFactor >= 0)) {
        throw new IllegalArgumentException("invalid margin reduction factor");
    }
    if (marginReductionFactor != this.marginReductionFactor) {
        this.marginReductionFactor = marginReductionFactor;

        // The factor is captured in MarginGeometry, so the geometry is dropped along with the
        // graphic objects.
        invalidateGeometry();

        repaintIfPending();
    }
}

public final double getMaximumLeadingMargin() {
    return maximumLeadingMargin;
}

/**
 * Maxima feed MarginGeometry's ratios, so a change drops the cached geometry as well.
 */
public void setMaximumLeadingMargin(double maximumLeadingMargin) {
    if (!(maximumLeadingMargin >= 0)) {
        throw new IllegalArgumentException("invalid maximum");
    }
    if (maximumLeadingMargin != this.maximumLeadingMargin) {
        this.maximumLeadingMargin = maximumLeadingMargin;

        invalidateGeometry();

        repaintIfPending();
    }
}

public final double getMaximumTrailingMargin() {
    return maximumTrailingMargin;
}

public void setMaximumTrailingMargin(double maximumTrailingMargin) {
    if (!(maximumTrailingMargin >= 0)) {
        throw new IllegalArgumentException("invalid maximum");
    }
    if (maximumTrailingMargin != this.maximumTrailingMargin) {
        this.maximumTrailingMargin = maximumTrailingMargin;

        invalidateGeometry();

        repaintIfPending();
    }
}

/**
 * Uses the same left/right mapping as getLeftMarginProportion, with the pixel maxima instead of
 * the proportions.
 */
public final double getMaximumLeftMargin() {
    return (getPrimaryDirection() != SwingConstants.TRAILING
            || ((Component) getChart()).
                    getComponentOrientation().isLeftToRight())
        ? getMaximumLeadingMargin() : getMaximumTrailingMargin();
}

public final double getMaximumRightMargin() {
    return (getPrimaryDirection() != SwingConstants.TRAILING
            || ((Component) getChart()).
                    getComponentOrientation().isLeftToRight())
        ? getMaximumTrailingMargin() : getMaximumLeadingMargin();
}

public final double getMaximumBottomMargin() {
    return maximumBottomMargin;
}

public void setMaximumBottomMargin(double maximumBottomMargin) {
    if (!(maximumBottomMargin >= 0)) {
        throw new IllegalArgumentException("invalid maximum");
    }
    if (maximumBottomMargin != this.maximumBottomMargin) {
        this.maximumBottomMargin = maximumBottomMargin;

        invalidateGeometry();

        repaintIfPending();
    }
}

public final double getMaximumTopMargin() {
    return maximumTopMargin;
}

public void setMaximumTopMargin(double maximumTopMargin) {
    if (!(maximumTopMargin >= 0)) {
        throw new IllegalArgumentException("invalid maximum");
    }
    if (maximumTopMargin != this.maximumTopMargin) {
        this.maximumTopMargin = maximumTopMargin;

        invalidateGeometry();

        repaintIfPending();
    }
}

public final boolean isUseMarginsOnRoot() {
    return useMarginsOnRoot;
}

/**
 * Changing it drops the graphic objects and keeps the MarginGeometry.
 */
public void setUseMarginsOnRoot(boolean useMarginsOnRoot) {
    if (useMarginsOnRoot != this.useMarginsOnRoot) {
        this.useMarginsOnRoot = useMarginsOnRoot;

        invalidateGraphicObjects();

        repaintIfPending();
    }
}

public final double getFocusParentMarginProportion() {
    return focusParentMarginProportion;
}

/**
 * The layout and styles change only when the effective focus has a parent, since no parent margin
 * exists at the root. If the change switches the margin on or off, the parent's style is created
 * or removed. getEffectiveFocus may reset a stale focus here as a side effect.
 */
public void setFocusParentMarginProportion(double focusParentMarginProportion) {
    if(!(focusParentMarginProportion >= 0 && focusParentMarginProportion <= 1)){
        throw new IllegalArgumentException("invalid proportion");
    }
    if (focusParentMarginProportion != this.focusParentMarginProportion) {
        boolean oldActive = isFocusParentMarginActive();

        this.focusParentMarginProportion = focusParentMarginProportion;

        TreePath focus = getEffectiveFocus(getCachedTreeModel());

        if (focus != null && focus.getParentPath() != null) {
            invalidateGraphicObjects();

            if (isFocusParentMarginActive() != oldActive) {
                updateFocusParentStyles();
            }

            markRepaintPending();

            // Present modification immediately
            repaintIfPending();
        }
    }
}

public final double getMaximumFocusParentMargin() {
    return maximumFocusParentMargin;
}

/**
 * Same flow as setFocusParentMarginProportion, with the pixel maximum instead of the proportion.
 */
public void setMaximumFocusParentMargin(double maximumFocusParentMargin) {
    if (!(maximumFocusParentMargin >= 0)) {
        throw new IllegalArgumentException("invalid maximum");
    }
    if (maximumFocusParentMargin != this.maximumFocusParentMargin) {
        boolean oldActive = isFocusParentMarginActive();

        this.maximumFocusParentMargin = maximumFocusParentMargin;

        TreePath focus = getEffectiveFocus(getCachedTreeModel());

        if (focus != null && focus.getParentPath() != null) {
            invalidateGraphicObjects();

            if (isFocusParentMarginActive() != oldActive) {
                updateFocusParentStyles();
            }

            markRepaintPending();

            // Present modification immediately
            repaintIfPending();
        }
    }
}

/**
 * The margin exists only when both settings are positive; either one at 0 removes the parent
 * rectangle from layout, drawing, picking and styling.
 */
private boolean isFocusParentMarginActive() {
    return
        getFocusParentMarginProportion() > 0
        && getMaximumFocusParentMargin() > 0;
}


// -------------------------------------------------------------------------

// GRAPHIC APPEARANCE

// -------------------------------------------------------------------------

public final IlvColorScheme getColorScheme() {
    return colorScheme;
}

/**
 * Instances other than the two shared markers are accepted only if they implement
 * IlvValueColorScheme, so createLegendItems and updateColorEvaluator can cast to it.
 */
public void setColorScheme(IlvColorScheme newColorScheme) {
    if (!(newColorScheme == COLORSCHEME_CONSTANT
          || newColorScheme == COLORSCHEME_DEPTH
          || newColorScheme instanceof IlvValueColorScheme)) {
        throw new IllegalArgumentException(
                                           "invalid color scheme: "
                                           + newColorScheme);
    }
    if (newColorScheme != this.colorScheme) {
        this.colorScheme = newColorScheme;

        invalidateColorEvaluator();

        markRepaintPending();

        // Present modification immediately
        markChangePending();
        repaintIfPending();
        fireChangeIfPending();
    }
}

public final Color getColorForNaN() {
    return colorForNaN;
}

/**
 * Only value schemes read this color in computeFillColor, so the other schemes skip the repaint.
 */
public void setColorForNaN(Color newColorForNaN) {
    if (newColorForNaN != this.colorForNaN) {
        this.colorForNaN = newColorForNaN;

        if (colorScheme != COLORSCHEME_CONSTANT
            && colorScheme != COLORSCHEME_DEPTH) {
            markRepaintPending();

            // Present modification immediately
            repaintIfPending();
        }
    }
}

public final int getStrokeThreshold() {
    return strokeThreshold;
}

/**
 * Any int is accepted; a negative value gives every filled rectangle its outline.
 */
public void setStrokeThreshold(int strokeThreshold) {
    if (strokeThreshold != this.strokeThreshold) {
        this.strokeThreshold = strokeThreshold;

        markRepaintPending();

        // Present modification immediately
        repaintIfPending();
    }
}

@Override
public void setRenderingHint(IlvDataRenderingHint renderingHint) {
    // This renderer-wide hint is the second choice in getRenderingHint(Object), after the per-node
    // map.
    super.setRenderingHint(renderingHint);
}

/**
 * Precedence runs per-node map first, then the renderer-wide hint, then the data model style's
 * object style; the first non-null one wins.
 */
public final IlvDataRenderingHint getRenderingHint(Object object) {
    IlvDataRenderingHint rh = renderingHintMap.get(object);
    if (rh != null) {
        return rh;
    }
    rh = getRenderingHint();
    if (rh != null) {
        return rh;
    }
    IlvDataModelStyle modelStyle = getDataModelStyle();
    if (modelStyle != null) {
        rh = modelStyle.getObjectStyle(object);
        if (rh != null) {
            return rh;
        }
    }
    return null;
}

/**
 * Passing null removes the node's entry; setting the hint already stored for the node changes
 * nothing.
 */
public void setRenderingHint(Object object, IlvDataRenderingHint hint) {
    if(hint != renderingHintMap.get(object)) {
        if(hint != null) {
            renderingHintMap.put(object, hint);
        } else {
            renderingHintMap.remove(object);
        }
        markRepaintPending();
        repaintIfPending();
    }
}

public void setRenderingHint(int index, IlvDataRenderingHint hint) {
    // The index counts positions in the flat model's object list.
    Object object = treeTableDataSource.getFlatModel().getObjects().get(index);
    setRenderingHint(object, hint);
}

/**
 * Returns true whenever a data model style is present, whether or not it holds object styles, so
 * resolveStyle then always looks up a hint.
 */
boolean hasRenderingHints() {
    if (getRenderingHint() != null) {
        return true;
    }
    if (!renderingHintMap.isEmpty()) {
        return true;
    }
    IlvDataModelStyle modelStyle = getDataModelStyle();
    if (modelStyle != null) {
        Map<?, ?> objectStyles = modelStyle.getObjectStyles();
        if (objectStyles != null && !objectStyles.isEmpty()) {
            return true;
        }
        return true;
    }
    return false;
}

/**
 * A hint may return null, which queueRectangle and drawNodeIntoHitmap treat as an invisible node.
 * The display object area built here has no pixel bounds.
 */
IlvStyle resolveStyle(IlvTreeListModel model,
        Object object, TreePath path, IlvStyle style) {
    if (hasRenderingHints()) {
        IlvDataRenderingHint hint = getRenderingHint(object);

        if (hint != null) {
            IlvDisplayObjectArea area = new IlvDisplayObjectArea(
                                            this, model, object, path);
            return hint.getStyle(area, style);
        }
    }
    return style;
}

@Override
public void setAnnotation(IlvDataAnnotation annotation) {
    super.setAnnotation(annotation);
}

/**
 * Precedence runs per-node map, then the renderer-wide annotation, then the node's point style
 * annotation, then the model style's annotation; the first non-null one wins.
 */
public final IlvDataAnnotation getAnnotation(Object object) {
    IlvDataAnnotation a = annotationMap.get(object);
    if (a != null) {
        return a;
    }
    a = getAnnotation();
    if (a != null) {
        return a;
    }
    IlvDataModelStyle modelStyle = getDataModelStyle();
    if (modelStyle != null) {
        IlvDataPointStyle pointStyle = modelStyle.getObjectStyle(object);
        if (pointStyle != null) {
            a = pointStyle.getAnnotation();
            if (a != null) {
                return a;
            }
        }
        a = modelStyle.getAnnotation();
        if (a != null) {
            return a;
        }
    }
    return null;
}

/**
 * Passing null removes the node's entry; the annotation already stored for the node is not set
 * again.
 */
public void setAnnotation(Object object, IlvDataAnnotation annotation) {
    if(annotation != annotationMap.get(object)) {
        if(annotation != null) {
            annotationMap.put(object, annotation);
        } else {
            annotationMap.remove(object);
        }
        markRepaintPending();
        repaintIfPending();
    }
}

public void setAnnotation(int index, IlvDataAnnotation annotation) {
    // The index counts positions in the flat model's object list.
    Object object = treeTableDataSource.getFlatModel().getObjects().get(index);
    setAnnotation(object, annotation);
}

@Override
public boolean holdsAnnotations() {
    // Decides whether drawAnnotations does anything, by checking the same sources
    // getAnnotation(Object) reads.
    if (getAnnotation() != null) {
        return true;
    }
    if (!annotationMap.isEmpty()) {
        return true;
    }
    IlvDataModelStyle modelStyle = getDataModelStyle();
    if (modelStyle != null) {
        if (modelStyle.holdsAnnotation()) {
            return true;
        }
    }
    return false;
}

public final int getLabelAlignmentX() {
    return labelAlignmentX;
}

/**
 * LEADING and TRAILING become LEFT or RIGHT from the chart orientation, so
 * computeDataLabelLocation only has to handle CENTER, LEFT and RIGHT.
 */
private int getResolvedLabelAlignmentX() {
    int alignX = getLabelAlignmentX();
    if (alignX == SwingConstants.LEADING) {
        alignX = ((Component) getChart()).getComponentOrientation().isLeftToRight() ? SwingConstants.LEFT : SwingConstants.RIGHT;
    } else if (alignX == SwingConstants.TRAILING) {
        alignX = ((Component) getChart()).getComponentOrientation().isLeftToRight() ? SwingConstants.RIGHT : SwingConstants.LEFT;
    }
    return alignX;
}

/**
 * Accepts both absolute and orientation-relative values; they are resolved when the label is
 * placed.
 */
public void setLabelAlignmentX(int newLabelAlignmentX) {
    switch (newLabelAlignmentX) {
    case SwingConstants.CENTER:
    case SwingConstants.LEFT:
    case SwingConstants.RIGHT:
    case SwingConstants.LEADING:
    case SwingConstants.TRAILING:
        break;
    default:
        throw new IllegalArgumentException("invalid alignment");
    }
    if (newLabelAlignmentX != this.labelAlignmentX) {
        this.labelAlignmentX = newLabelAlignmentX;

        markRepaintPending();

        // Present modification immediately
        repaintIfPending();
    }
}

public final int getLabelAlignmentY() {
    return labelAlignmentY;
}

/**
 * Only CENTER, TOP and BOTTOM, the values computeDataLabelLocation handles, are accepted.
 */
public void setLabelAlignmentY(int newLabelAlignmentY) {
    switch (newLabelAlignmentY) {
    case SwingConstants.CENTER:
    case SwingConstants.TOP:
    case SwingConstants.BOTTOM:
        break;
    default:
        throw new IllegalArgumentException("invalid alignment");
    }
    if (newLabelAlignmentY != this.labelAlignmentY) {
        this.labelAlignmentY = newLabelAlignmentY;

        markRepaintPending();

        // Present modification immediately
        repaintIfPending();
    }
}

public final Format getLabelFormat() {
    return labelFormat;
}

public void setLabelFormat(Format newLabelFormat) {
    if (newLabelFormat != this.labelFormat) {
        this.labelFormat = newLabelFormat;

        markRepaintPending();

        // Present modification immediately
        repaintIfPending();
    }
}

public final boolean isAnnotationClipping() {
    return annotationClipping;
}

public void setAnnotationClipping(boolean annotationClipping) {
    if (annotationClipping != this.annotationClipping) {
        this.annotationClipping = annotationClipping;

        markRepaintPending();

        // Present modification immediately
        repaintIfPending();
    }
}

public final boolean getClippedAnnotationVisibility() {
    return clippedAnnotationVisibility;
}

public void setClippedAnnotationVisibility(
                                           boolean clippedAnnotationVisibility) {
    if (clippedAnnotationVisibility != this.clippedAnnotationVisibility) {
        this.clippedAnnotationVisibility = clippedAnnotationVisibility;

        markRepaintPending();

        // Present modification immediately
        repaintIfPending();
    }
}

public final int getAnnotationVisibility() {
    return annotationVisibility;
}

/**
 * Accepts any value of 0 or more as a depth limit, plus VISIBILITY_SMART and VISIBILITY_NONE;
 * other negative values throw.
 */
public void setAnnotationVisibility(
                                    int annotationVisibility) {
    if (annotationVisibility < 0
        && annotationVisibility != VISIBILITY_SMART
        && annotationVisibility != VISIBILITY_NONE) {
        throw new IllegalArgumentException("invalid visibility");
    }
    if (annotationVisibility != this.annotationVisibility) {
        this.annotationVisibility = annotationVisibility;

        markRepaintPending();

        // Present modification immediately
        repaintIfPending();
    }
}

public final Format getLegendLabelFormat() {
    return legendLabelFormat;
}

/**
 * Used only by legend items and info text, so a change event fires without repainting the plot.
 */
public void setLegendLabelFormat(Format legendLabelFormat) {
    if (legendLabelFormat != this.legendLabelFormat) {
        this.legendLabelFormat = legendLabelFormat;

        markChangePending();

        // Present modification immediately
        fireChangeIfPending();
    }
}




// -------------------------------------------------------------------------

// CSS

// -------------------------------------------------------------------------

static {
    // Passed to usesModelAttributes in applyStyles to find out whether any rule reads the focus
    // level.
    focusStyleProperties = new HashSet<String>();
    focusStyleProperties.add("focusLevel");
}

static {
    // Passed to usesModelAttributes in applyStyles to find out whether any rule reads the leaf
    // state.
    leafStyleProperties = new HashSet<String>();
    leafStyleProperties.add("leaf");
}

/**
 * Styles every node of the focus subtree, plus the focus parent when its margin is active, and
 * writes the results into styleMap. modelRoot is reduced to a one-element path holding the root,
 * which is passed as the CSS model root together with each node's own path.
 */
private void styleTree(IlvChart chart, IlvStylingSupport stylingSupport,
        boolean recursiveClear, IlvCSSModel cssModel, IlvTreeListModel treeModel,
        HashMap<Object, IlvDataObjectStyle> styleMap) {
    TreePath focus = getEffectiveFocus(treeModel);
    if (focus != null) {
        TreePath modelRoot = focus;
        // Walks up pathCount - 1 times: focus [r, a, b] has a count of 3, so two steps give [r].
        for (int i = focus.getPathCount() - 1; i > 0; i--) {
            modelRoot = modelRoot.getParentPath();
        }
        if(focus.getParentPath() != null && isFocusParentMarginActive()) {
            styleNode(focus.getParentPath(), chart, stylingSupport, recursiveClear,
                       cssModel, modelRoot, treeModel,
                       styleMap);
        }
        styleSubtree(focus, chart, stylingSupport, recursiveClear,
                     cssModel, modelRoot, treeModel,
                     styleMap);
    }
}

/**
 * Pre-order: each node is styled before its children.
 */
private static void styleSubtree(TreePath treePath, IlvChart chart,
        IlvStylingSupport stylingSupport, boolean recursiveClear,
        IlvCSSModel cssModel, TreePath modelRoot, IlvTreeListModel treeModel,
        HashMap<Object, IlvDataObjectStyle> styleMap) {
    styleNode(treePath, chart, stylingSupport, recursiveClear,
               cssModel, modelRoot, treeModel,
               styleMap);
    Object node = treePath.getLastPathComponent();
    for(Object child : treeModel.getChildren(node)) {
        styleSubtree(treePath.pathByAddingChild(child), chart, stylingSupport, recursiveClear,
                     cssModel, modelRoot, treeModel,
                     styleMap);
    }
}

/**
 * With recursiveClear, the cached CSS result for this path is dropped first so the node is matched
 * again. A node with at least one applicable declaration gets a fresh IlvDataObjectStyle, filled
 * by the bean interpretation. A node with none loses its map entry.
 */
private static void styleNode(TreePath treePath, IlvChart chart,
    IlvStylingSupport stylingSupport, boolean recursiveClear,
    IlvCSSModel cssModel, TreePath modelRoot, IlvTreeListModel treeModel,
    HashMap<Object, IlvDataObjectStyle> styleMap) {

    if (recursiveClear) {
        ((IlvCSS) stylingSupport).clear(treePath);
    }

    Object node = treePath.getLastPathComponent();

    String[] pseudoClasses = chart.getPseudoClasses(node);

    IlvApplicableDeclarationCollection declarations =
        ((IlvCSS) stylingSupport).getDeclarations(cssModel, modelRoot, treePath, pseudoClasses);

    // The collection is rewound, so next() reports whether any declaration applies at all.
    declarations.reset();
    if (declarations.next()) {
        IlvDataObjectStyle objectStyle =
            new IlvDataObjectStyle(treeModel, node, treePath);
        
        ((IlvBeansInterpretation) stylingSupport).createBeanAndApplyDeclarations(cssModel, modelRoot,
                                                        treePath, objectStyle, true,
                                                        pseudoClasses);
        styleMap.put(node, objectStyle);
    } else {
        styleMap.remove(node);
    }
}

private void markStylesPending() {
    stylesPending = true;
}

/**
 * Re-runs CSS for the focus subtree into the existing data model style after clearing every cached
 * CSS result. The model style is first pointed at the current cached model and CSS class column,
 * so selectors read current data. The pending flag is cleared even without styling support or a
 * model style, so nothing retries until styles are marked again.
 */
private void refreshStyles() {
    IlvChart chart = getChart();
    IlvStylingSupport stylingSupport = IlvStylingSupport.get(chart);
    if (stylingSupport != null) {
        ((IlvCSSBeans) stylingSupport).clear();

        IlvDataModelStyle modelStyle = getDataModelStyle();
        if (modelStyle != null) {
            IlvTreeListModel model = getCachedTreeModel();
            IlvDataColumnInfo cssClassesColumn =
                cssClassesColumnState.getColumn();
            // The resolved CSS classes column index or -1.
            int rCSSClassesColumnIndex = cssClassesColumn != null
                ? IlvColumnUtilities.getColumnIndex(
                model, cssClassesColumn)
                : -1;

            // The model and class column have to be set before getCSSModel, so the CSS model
            // reflects them.
            modelStyle.setModel(model);
            modelStyle.setCSSClassesColumnIndex(rCSSClassesColumnIndex);

            IlvCSSModel cssModel =
                modelStyle.getCSSModel(getFocusLevel());

            styleTree(chart, stylingSupport, false,
                      cssModel, model,
                      modelStyle.getObjectStyles());

            markRepaintPending();
        }
    }

    stylesPending = false;
}

private void refreshStylesIfPending() {
    if (stylesPending) {
        refreshStyles();
    }
}

/**
 * Drops styles for a removed subtree, limited to its overlap with the focus subtree.
 * TreePath.isDescendant(p) is true when p equals this path or lies below it. So
 * treePath.isDescendant(focus) means the removed node is the focus or one of its ancestors, and
 * then the whole focus subtree is cleared.
 */
private void clearStylesForPath(TreePath treePath) {
    IlvStylingSupport stylingSupport = IlvStylingSupport.get(getChart());
    if (stylingSupport != null) {
        IlvDataModelStyle modelStyle = getDataModelStyle();
        if (modelStyle != null) {
            IlvTreeListModel treeModel = getCachedTreeModel();
            TreePath focus = getEffectiveFocus(treeModel);
            if(focus != null &&
                (focus.isDescendant(treePath) || treePath.isDescendant(focus))) {
                HashMap styleMap = modelStyle.getObjectStyles();
                // The focus parent is styled separately from the focus subtree, so it is cleared
                // on its own when the removed path contains it.
                if(focus.getParentPath() != null && isFocusParentMarginActive()
                        && treePath.isDescendant(focus.getParentPath())) {
                    clearNodeStyle(focus.getParentPath(),
                            stylingSupport, styleMap);
                }
                if (treePath.isDescendant(focus)) {
                    clearSubtreeStyles(focus, treeModel,
                            stylingSupport, styleMap);
                } else if (focus.isDescendant(treePath)) {
                    clearSubtreeStyles(treePath, treeModel,
                            stylingSupport, styleMap);
                }
            }
        }
    }
}

/**
 * Pre-order walk through the children the model still reports for each node.
 */
private static void clearSubtreeStyles(TreePath treePath,
        IlvTreeListModel treeModel, IlvStylingSupport stylingSupport,
        HashMap<Object, IlvDataObjectStyle> styleMap) {
    clearNodeStyle(treePath, stylingSupport, styleMap);
    Object node = treePath.getLastPathComponent();
    for(Object child : treeModel.getChildren(node)) {
        clearSubtreeStyles(treePath.pathByAddingChild(child),
                treeModel, stylingSupport, styleMap);
    }
}

/**
 * Removes both the node's object style and the CSS engine's cached result for its path.
 */
private static void clearNodeStyle(TreePath treePath,
        IlvStylingSupport stylingSupport,
        HashMap<Object, IlvDataObjectStyle> styleMap) {
    Object node = treePath.getLastPathComponent();
    styleMap.remove(node);
    ((IlvCSS) stylingSupport).clear(treePath);
}

/**
 * Empties the shared object style map in place, so the model style keeps the same map object, then
 * clears every CSS cache.
 */
private void clearObjectStyles() {
    IlvCSSBeans stylingSupport= (IlvCSSBeans) IlvStylingSupport.get(getChart());
    if (stylingSupport != null) {
        IlvDataModelStyle modelStyle = getDataModelStyle();
        if(modelStyle != null) {
            HashMap<?,?> styleMap = modelStyle.getObjectStyles();
            styleMap.clear();
        }
        stylingSupport.clear();
    }
}

/**
 * Restyles after a change at treePath. With testTopDown, the whole overlapping subtree is
 * restyled: the focus subtree when treePath is the focus or an ancestor of it, or treePath's own
 * subtree when it lies under the focus. Without it, only treePath itself is restyled, and only
 * when it is the focus parent or inside the focus subtree. forceStyleAll is passed on as
 * recursiveClear, which drops cached CSS results first.
 */
private void updateStylesAfterChange(TreePath treePath,
        boolean testTopDown, boolean forceStyleAll) {
    IlvChart chart = getChart();
    IlvStylingSupport stylingSupport = IlvStylingSupport.get(chart);
    if (stylingSupport != null) {
        IlvDataModelStyle modelStyle = getDataModelStyle();
        if (modelStyle != null) {
            IlvTreeListModel treeModel = getCachedTreeModel();
            TreePath focus = getEffectiveFocus(treeModel);
            if (focus != null) {
                TreePath modelRoot = focus;
                for (int i = focus.getPathCount() - 1; i > 0; i--) {
                    modelRoot = modelRoot.getParentPath();
                }
                IlvCSSModel cssModel =
                    modelStyle.getCSSModel(getFocusLevel());
                HashMap styleMap = modelStyle.getObjectStyles();
                // In top-down mode the focus parent is restyled when the changed path contains it;
                // in single-node mode only when the changed node is the parent itself.
                if (focus.getParentPath() != null && isFocusParentMarginActive()
                        && (testTopDown
                                ? treePath.isDescendant(focus.getParentPath())
                                : treePath.equals(focus.getParentPath()))) {
                    styleNode(focus.getParentPath(), chart, stylingSupport,
                            forceStyleAll, cssModel,
                            modelRoot, treeModel, styleMap);
                    markRepaintPending();
                }
                if (testTopDown) {
                    if (treePath.isDescendant(focus)) {
                        styleSubtree(focus, chart, stylingSupport,
                                forceStyleAll, cssModel,
                                modelRoot,
                                treeModel, styleMap);
                        markRepaintPending();
                    } else if (focus.isDescendant(treePath)) {
                        styleSubtree(treePath, chart, stylingSupport,
                                forceStyleAll, cssModel,
                                modelRoot,
                                treeModel, styleMap);
                        markRepaintPending();
                    }
                } else {
                    if (focus.isDescendant(treePath)) {
                        styleNode(treePath, chart, stylingSupport,
                                forceStyleAll, cssModel, modelRoot,
                                treeModel, styleMap);
                        markRepaintPending();
                    }
                }
            }
        }
    }
}

/**
 * Called when the parent margin is switched on or off: an active margin styles the parent node,
 * and an inactive one removes its style and cached CSS result.
 */
private void updateFocusParentStyles() {
    TreePath focus = getEffectiveFocus(getCachedTreeModel());
    if (focus != null && focus.getParentPath() != null) {
        IlvStylingSupport stylingSupport = IlvStylingSupport.get(getChart());
        if (stylingSupport != null) {
            IlvDataModelStyle modelStyle = getDataModelStyle();
            if(modelStyle != null) {
                HashMap styleMap = modelStyle.getObjectStyles();

                if(isFocusParentMarginActive()) {
                    updateStylesAfterChange(focus.getParentPath(), false, true);
                } else {
                    clearNodeStyle(focus.getParentPath(),
                        stylingSupport, styleMap);
                }
            }
        }
    }
}


// -------------------------------------------------------------------------

// GEOMETRY

// -------------------------------------------------------------------------

private transient HashMap<Object, IlvTreemapGraphicObject> graphicObjects;

/**
 * Non-null only while layoutGraphics runs the packing algorithm; it is package-visible, so other
 * code in this package can read it during that call.
 */
MarginGeometry currentGeometry;

/**
 * Geometry from the last updateGeometry; annotations and picking read it together with
 * graphicObjects.
 */
private transient MarginGeometry cachedGeometry;

/*
 * Computes the area of each node of the focus subtree and, if the focus
 * parent margin is active, adds an empty object for the focus parent.
 */

private void computeGraphicObjects(IlvTreeListModel treeModel,
                                    IlvTreeListModel cacheModel,
                                    int rAreaColumnIndex,
                                    HashMap<Object, IlvTreemapGraphicObject> objectMap) {
    // Without a tree root there is no focus, and the map stays empty.
    TreePath focus = getEffectiveFocus(treeModel);
    if (focus != null) {
        if(focus.getParentPath() != null && isFocusParentMarginActive()) {
            // The focus parent gets area 0, because layoutGraphics gives it the whole unit square
            // directly rather than a packed share.
            objectMap.put(focus.getParentPath().getLastPathComponent(),
                          new IlvTreemapGraphicObject(0));
        }
        computeGraphicObject(focus.getLastPathComponent(), treeModel,
                cacheModel, rAreaColumnIndex, objectMap);
    }
}

/**
 * Post-order: a node's total area is its own value plus its children's totals. Without an area
 * column every non-cluster node contributes 1, so a parent with two leaves totals 1 + 1 + 1 = 3.
 * With an area column, inner nodes add their own column value too.
 */
private static IlvTreemapGraphicObject computeGraphicObject(Object treeNode,
        IlvTreeListModel treeModel, IlvTreeListModel cacheModel,
        int rAreaColumnIndex,
        HashMap<Object, IlvTreemapGraphicObject> objectMap) {
    double nodeArea;
    if (rAreaColumnIndex >= 0) {
        // A NaN value counts as zero area.
        nodeArea = treeModel.getDoubleAt(treeNode, rAreaColumnIndex);
        if (Double.isNaN(nodeArea)) {
            nodeArea = 0;
        }
    } else if (treeNode instanceof IlvClusterNode
               && ((IlvClusterNode) treeNode).getPartitionedModel()
               == cacheModel) {
        // Cluster nodes of the partitioned model have no area of their own.
        nodeArea = 0;
    } else {
        nodeArea = 1;
    }
    List<?> children = treeModel.getChildren(treeNode);
    for(Object child : children) {
        IlvTreemapGraphicObject childObject =
            computeGraphicObject(child, treeModel, cacheModel,
                                   rAreaColumnIndex, objectMap);
        nodeArea += childObject.getTotalArea();
    }
    IlvTreemapGraphicObject object = new IlvTreemapGraphicObject(nodeArea);
    // Every node of the subtree gets an entry; drawing and picking look nodes up in this map
    // directly.
    objectMap.put(treeNode, object);
    return object;
}

/**
 * Depth statistics filled by measureTreeNode; only maxDepth is read here, by the depth color
 * scheme.
 */
private static class TreeStructure {
    int minDepth;
    int minLeafDepth;
    int maxDepth;
}

/**
 * The root is measured at depth 0; a model without a root gives null, and updateColorEvaluator
 * then leaves the depth evaluator null.
 */
private static TreeStructure computeTreeStructure(IlvTreeListModel treeModel,
    IlvTreeListModel cacheModel) {
    Object rootNode = treeModel.getRoot();
    if (rootNode != null) {
        TreeStructure treeStructure = new TreeStructure();
        treeStructure.minDepth = Integer.MAX_VALUE;
        treeStructure.minLeafDepth = Integer.MAX_VALUE;
        treeStructure.maxDepth = 0;
        measureTreeNode(rootNode, 0, treeModel, cacheModel, treeStructure);
        return treeStructure;
    } else {
        return null;
    }
}

/**
 * Cluster wrapper nodes of the partitioned model are left out of minDepth, but they still count
 * toward the leaf and maximum depths.
 */
private static void measureTreeNode(Object treeNode, int depth,
    IlvTreeListModel treeModel, IlvTreeListModel cacheModel,
    TreeStructure tree) {
    List<?> children = treeModel.getChildren(treeNode);
    // ignore wrapper node
    if (!(treeNode instanceof IlvClusterNode
          && ((IlvClusterNode) treeNode).getPartitionedModel()
          == cacheModel) && tree.minDepth > depth) {
        tree.minDepth = depth;
    }
    if (children.isEmpty() && tree.minLeafDepth > depth) {
        tree.minLeafDepth = depth;
    }
    if (tree.maxDepth < depth) {
        tree.maxDepth = depth;
    }
    depth++;
    for(Object child : children) {
        measureTreeNode(child, depth, treeModel, cacheModel, tree);
    }
}

/**
 * Assigns unit-square bounds to the graphic objects of the focus subtree. currentGeometry is
 * exposed only while the packing algorithm runs.
 */
private void layoutGraphics(MarginGeometry g, IlvTreeListModel treeModel,
    HashMap<Object, IlvTreemapGraphicObject> objectMap) {
    TreePath focus = getEffectiveFocus(treeModel);
    if (focus != null) {
        currentGeometry = g;

        double xmin = 0, xmax = 1, ymin = 0, ymax = 1;

        if (focus.getParentPath() != null && isFocusParentMarginActive()) {
            IlvTreemapGraphicObject parent = objectMap
                .get(focus.getParentPath().getLastPathComponent());

            parent.outer_xmin = xmin;
            parent.outer_xmax = xmax;
            parent.outer_ymin = ymin;
            parent.outer_ymax = ymax;
            parent.inner_xmin = xmin;
            parent.inner_xmax = xmax;
            parent.inner_ymin = ymin;
            parent.inner_ymax = ymax;

            // The proportion is capped by the pixel maximum turned into a ratio. Example:
            // proportion 0.02, maximum 5 and a 500-pixel-wide plot give min(0.02, 0.01) = 0.01, so
            // x runs from 0.01 to 0.99. A zero width gives a margin of 0.
            double margin = getFocusParentMarginProportion();
            double mMin = getMaximumFocusParentMargin();
            margin = Math.min(
                    margin,
                    g.plotWidth > 0 ? mMin / g.plotWidth
                            : 0);

            xmin += margin;
            xmax -= margin;
            // A margin above 0.5 would cross the bounds, so the box collapses to zero width
            // instead.
            if (xmax < xmin) {
                xmax = xmin;
            }

            margin = getFocusParentMarginProportion();
            mMin = getMaximumFocusParentMargin();
            margin = Math.min(
                    margin,
                    g.plotHeight > 0 ? mMin / g.plotHeight : 0);

            ymin += margin;
            ymax -= margin;
            if (ymax < ymin) {
                ymax = ymin;
            }
        }

        // A fresh algorithm is built per layout. It gets the node map, and setGeometry receives
        // the focus node and the box left after the parent margin.
        IlvTreemapPackingAlgorithm algorithm =
            getPacking().createAlgorithm(this);

        algorithm.graphicObjects = objectMap;
        algorithm.setGeometry(focus.getLastPathComponent(),
                xmin, xmax, ymin, ymax);

        currentGeometry = null;
    }
}

/**
 * Snapshot of the plot size and margin settings taken at construction; being an inner class, it
 * reads the renderer's getters as they are at that moment.
 */
class MarginGeometry {
    final double reductionFactor;
    final Rectangle plotRect;
    final int plotWidth;
    final int plotHeight;
    final double aspectRatio;
    final double leftMarginRatio;
    final double rightMarginRatio;
    final double bottomMarginRatio;
    final double topMarginRatio;

    MarginGeometry() {
        reductionFactor = getMarginReductionFactor();
        plotRect = getPlotRect();
        plotWidth = plotRect.width;
        plotHeight = plotRect.height;
        // Floating-point division, so a zero height gives infinity (or NaN when the width is 0
        // too) instead of throwing.
        aspectRatio = (double) plotWidth / (double) plotHeight;
        // Pixel maxima become fractions of the unit square: a maximum left margin of 2 on a
        // 400-pixel-wide plot gives 0.005. A zero-sized side gives a ratio of 0 instead of
        // dividing by zero.
        leftMarginRatio = plotWidth > 0
                          ? getMaximumLeftMargin() / plotWidth
                          : 0;
        rightMarginRatio = plotWidth > 0
                           ? getMaximumRightMargin() / plotWidth
                           : 0;
        bottomMarginRatio = plotHeight > 0
                            ? getMaximumBottomMargin() / plotHeight
                            : 0;
        topMarginRatio = plotHeight > 0
                         ? getMaximumTopMargin() / plotHeight
                         : 0;
    }
}


// -------------------------------------------------------------------------

// COLOR SCHEMES, EVALUATORS

// -------------------------------------------------------------------------

private static class DepthColorScheme extends IlvColorScheme {
}

/**
 * Marker type with no behavior: this renderer only compares the shared instance by identity.
 */
private static class ConstantColorScheme extends IlvColorScheme {
}

/**
 * Precomputes one color per tree depth from 0 to maxDepth of the whole tree by scaling the style's
 * fill color. With maxDepth 2 the factors are 0, 0.5 and 1, so the root level is black and the
 * deepest level is the full fill color. Only getColor and getMaxLevel are used; the Evaluator
 * methods throw.
 */
static class DepthColorEvaluator implements Evaluator {
    private final int levelCount;
    private final Color[] colors;

    DepthColorEvaluator(IlvStyle style, int maxDepth) {
        levelCount = maxDepth + 1;
        colors = new Color[levelCount];
        float[] rgb = style.getFillColor().getRGBColorComponents(null);
        // Deeper levels get brighter shades of the fill color.
        for (int level = 0; level <= maxDepth; level++) {
            float factor = (float) level / (levelCount - 1);
            colors[level] = new Color(factor * rgb[0], factor * rgb[1], factor * rgb[2]);
        }
    }

    /**
     * level has to lie between 0 and getMaxLevel; drawing passes the node's absolute depth in the
     * tree.
     */
    Color getColor(int level) {
        return colors[level];
    }

    int getMaxLevel() {
        // createLegendItems builds one legend item per level from 0 up to this value.
        return levelCount - 1;
    }

    public double evaluate(Object value) {
        throw new UnsupportedOperationException();
    }

    public Set allOriginalValues() {
        throw new UnsupportedOperationException();
    }

    public double forward(Object value) {
        throw new UnsupportedOperationException();
    }

    public Object backward(double relativeValue) {
        throw new UnsupportedOperationException();
    }
}

/**
 * Re-resolution hook: update reports whether the resolved column changed for the given model.
 */
interface Functional {
    public boolean update(IlvTreeListModel treeModel);
}

/**
 * Value-to-color mapping contract; DepthColorEvaluator, the only implementation here, throws from
 * all four methods.
 */
interface Evaluator {
    public double evaluate(Object value);
    public Set allOriginalValues();
    public double forward(Object value);
    public Object backward(double relativeValue);
}

/**
 * Holds at most one of column and columnName: either a resolved column or a name waiting for a
 * matching column to appear. Every mutator returns true only when the resolved column object
 * changed, so storing an unmatched name reports no change.
 */
static class ColumnFunctional
implements Functional, Serializable {

private IlvDataColumnInfo column;

private String columnName;

public IlvDataColumnInfo getColumn() {
    return column;
}

public String getColumnName() {
    return column != null ? column.getName() : columnName;
}

/**
 * A column not found in the model is kept by name only. Example: setColumn(c) with c absent leaves
 * column null and columnName set to c's name; if column was already null, the call returns false.
 */
public boolean setColumn(IlvDataColumnInfo newColumn, IlvTreeListModel treeModel) {
    IlvDataColumnInfo oldColumn = column;
    column = newColumn;
    columnName = null;
    if (column != null && IlvColumnUtilities.getColumnIndex(treeModel, column) < 0) {
        columnName = column.getName();
        column = null;
    }
    return column != oldColumn;
}

/**
 * The name is looked up at once; null clears both fields.
 */
public boolean setColumnName(String newColumnName, IlvTreeListModel treeModel) {
    IlvDataColumnInfo oldColumn = column;
    column = null;
    columnName = newColumnName;
    if (columnName != null) {
        IlvDataColumnInfo existingColumn =
            IlvColumnUtilities.getColumnByName(treeModel, columnName);
        if (existingColumn != null) {
            column = existingColumn;
            columnName = null;
        }
    }
    return column != oldColumn;
}

/**
 * First demotes a column no longer in the model to its name, then tries to resolve the name. That
 * can yield a different column object with the same name, which counts as a change.
 */
public boolean update(IlvTreeListModel treeModel) {
    IlvDataColumnInfo oldColumn = column;
    if (column != null
        && IlvColumnUtilities.getColumnIndex(treeModel, column) < 0) {
        columnName = column.getName();
        column = null;
    }
    if (columnName != null) {
        IlvDataColumnInfo existingColumn =
            IlvColumnUtilities.getColumnByName(treeModel, columnName);
        if (existingColumn != null) {
            column = existingColumn;
            columnName = null;
        }
    }
    return column != oldColumn;
}

/**
 * Only a pending name can match; an already resolved column is left alone, even if the new column
 * has the same name.
 */
public boolean updateAfterColumnAdded(IlvTreeListModel treeModel,
    IlvDataColumnInfo newColumn) {
    IlvDataColumnInfo oldColumn = column;
    if (columnName != null && columnName.equals(newColumn.getName())) {
        column = newColumn;
        columnName = null;
    }
    return column != oldColumn;
}

/**
 * Only removing the resolved column matters. Its name is then looked up again in case another
 * column with that name remains.
 */
public boolean updateAfterColumnRemoved(IlvTreeListModel treeModel,
    IlvDataColumnInfo removedColumn) {
    IlvDataColumnInfo oldColumn = column;
    if (column == removedColumn) {
        columnName = column.getName();
        column = null;
        IlvDataColumnInfo existingColumn =
            IlvColumnUtilities.getColumnByName(treeModel, columnName);
        if (existingColumn != null) {
            column = existingColumn;
            columnName = null;
        }
    }
    return column != oldColumn;
}

boolean isEnumerated() {
    // A pending name counts as not enumerated.
    return column != null && column.isEnumerated();
}

}


// -------------------------------------------------------------------------

// DRAWING

// -------------------------------------------------------------------------

private static class DrawRect {
    /**
     * Stroke width is computed once per rectangle for sorting; bounds are in pixels.
     */
    float strokeWidth;
    IlvStyle style;
    Rectangle bounds;
}

private static class DrawRectIntoHitmap extends DrawRect {
    /**
     * Accessible object and attributes are attached to the outline's hitmap region when it is
     * drawn.
     */
    IlvChartAreaAccessible accessible;
    IlvIMapAttributes attributes;

    private DrawRectIntoHitmap() {
    }
}

/**
 * Sorts by stroke width, thinnest first, so wider outlines are painted last and stay on top where
 * edges meet. Arrays.sort on objects is stable, so equal widths keep their queued pre-order.
 */
private static Comparator<DrawRect> drawRectOrder =
new Comparator<DrawRect>() {
    public int compare(DrawRect r0, DrawRect r1) {
        return Double.compare(r0.strokeWidth, r1.strokeWidth);
    }
};

/**
 * Collects outlines during the fill pass so every stroke is drawn after every fill; otherwise a
 * child's fill would paint over its parent's outline.
 */
private static class DrawRectQueue {
    /**
     * Passed to every IlvStrokeUtil.getWidth call of this queue and shared across its rectangles.
     */
    private HashMap<Stroke, Float> strokeWidths =
        new HashMap<Stroke, Float>();

    private ArrayList<DrawRect> rects = new ArrayList<DrawRect> ();

    DrawRectQueue() {
    }

    void add(IlvStyle style, Rectangle bounds) {
        DrawRect dr = new DrawRect();
        dr.strokeWidth = IlvStrokeUtil.getWidth(style.getStroke(), strokeWidths);
        dr.style = style;
        dr.bounds = bounds;
        rects.add(dr);
    }

    void drawAll(IlvChart chart, Graphics destGraphics) {
        // A copy is sorted, so the queue's own list keeps its insertion order.
        DrawRect[] drawRects = rects.toArray(new DrawRect[0]);
        Arrays.sort(drawRects, drawRectOrder);
        for (int i = 0; i < drawRects.length; i++) {
            DrawRect dr = drawRects[i];
            IlvStyle style = dr.style;
            Rectangle bounds = dr.bounds;
            style.drawRect(destGraphics, bounds.x, bounds.y,
                    bounds.width, bounds.height);
        }
    }
}

/**
 * Same deferred, width-sorted outline drawing for hitmaps, where each outline becomes its own
 * region carrying the node's accessible object and attributes.
 */
private static class DrawRectIntoHitmapQueue {
    private HashMap<Stroke, Float> strokeWidths =
        new HashMap<Stroke, Float>();

    private ArrayList<DrawRectIntoHitmap> hitmaps =
        new ArrayList<DrawRectIntoHitmap> ();

    DrawRectIntoHitmapQueue() {
    }

    void add(IlvStyle style, Rectangle bounds,
             IlvChartAreaAccessible accessible,
             IlvIMapAttributes attributes) {
        DrawRectIntoHitmap dr = new DrawRectIntoHitmap();
        dr.strokeWidth = IlvStrokeUtil.getWidth(style.getStroke(), strokeWidths);
        dr.style = style;
        dr.bounds = bounds;
        dr.accessible = accessible;
        dr.attributes = attributes;
        hitmaps.add(dr);
    }

    void drawAll(IlvChart chart, IlvChartHitmapAccumulator accumulator) {
        DrawRectIntoHitmap[] drawRects = hitmaps.toArray(new DrawRectIntoHitmap[0]);
        Arrays.sort(drawRects, drawRectOrder);
        Graphics2D destGraphics = accumulator.getGraphics();
        for (int i = 0; i < drawRects.length; i++) {
            DrawRectIntoHitmap dr = drawRects[i];
            IlvStyle style = dr.style;
            Rectangle bounds = dr.bounds;
            IlvChartAreaAccessible accessible = dr.accessible;
            IlvIMapAttributes attributes = dr.attributes;
            // The region is opened before drawing, so this outline's pixels belong to it; the
            // attribute is attached afterwards.
            accumulator.nextRegion(chart);
            style.drawRect(destGraphics, bounds.x, bounds.y,
                    bounds.width, bounds.height);
            accumulator.addHitmapAttribute(accessible, attributes);
        }
    }
}

/**
 * Rebuilds the graphic objects and geometry on every paint, then the color evaluator, and only
 * then draws. The results stay in graphicObjects and cachedGeometry, which annotations and picking
 * read later, so those work on the layout of the last paint.
 */
@Override
public void draw(Graphics destGraphics) {
    updateGeometry();
    IlvTreeListModel treeModel = getCachedTreeModel();
    HashMap<Object, IlvTreemapGraphicObject> objectMap = graphicObjects;
    MarginGeometry g = cachedGeometry;

    updateColorEvaluator();
    Object colorEvaluator = colorColumnEvaluator;

    IlvCoordinateSystem coordinateSystem = getCoordinateSystem();
    drawRectangles(destGraphics, colorEvaluator,
            g.plotRect, coordinateSystem,
            getChart().getLocalProjector2D(g.plotRect, coordinateSystem),
            treeModel,
            getTreeModel(),
            objectMap);
}

/**
 * Fills are painted immediately in pre-order, so children cover their parents, while outlines wait
 * in the queue. The focus parent is queued first, at depth pathCount - 2 and as a non-leaf, so it
 * is filled underneath the focus subtree.
 */
private void drawRectangles(Graphics destGraphics, Object colorEvaluator,
    Rectangle r, IlvCoordinateSystem cs, IlvChartProjector p,
    IlvTreeListModel treeModel, IlvTreeListModel cacheModel,
    HashMap<Object, IlvTreemapGraphicObject> objectMap) {
    TreePath focus = getEffectiveFocus(treeModel);
    if (focus != null) {
        DrawRectQueue drawQueue = new DrawRectQueue();
        if(focus.getParentPath() != null && isFocusParentMarginActive()) {
            queueRectangle(focus.getParentPath(), false, focus.getPathCount() - 2,
                           drawQueue, destGraphics, colorEvaluator, r, cs, p,
                           treeModel, cacheModel, objectMap);
        }
        queueRectangles(focus, focus.getPathCount() - 1,
                          drawQueue, destGraphics, colorEvaluator, r, cs, p,
                          treeModel, cacheModel, objectMap);
        drawQueue.drawAll(getChart(), destGraphics);
    }
}

/**
 * Depth is the absolute tree depth, starting at pathCount - 1 for the focus; a node without
 * children is passed on as a leaf.
 */
private void queueRectangles(TreePath treePath, int depth,
        DrawRectQueue drawQueue, Graphics destGraphics, Object colorEvaluator,
        Rectangle r, IlvCoordinateSystem cs, IlvChartProjector p,
        IlvTreeListModel treeModel, IlvTreeListModel cacheModel,
        HashMap<Object, IlvTreemapGraphicObject> objectMap) {
    Object treeNode = treePath.getLastPathComponent();
    List<?> children = treeModel.getChildren(treeNode);
    Iterator<?> childIt = children.iterator();
    queueRectangle(treePath, !childIt.hasNext(), depth,
                      drawQueue, destGraphics, colorEvaluator, r, cs, p,
                      treeModel, cacheModel, objectMap);
    for (depth++; childIt.hasNext(); ) {
        queueRectangles(treePath.pathByAddingChild(childIt.next()), depth,
                           drawQueue, destGraphics, colorEvaluator, r, cs, p,
                           treeModel, cacheModel, objectMap);
    }
}

/**
 * Returns null when no evaluator exists, which leaves the style's own fill in place. The depth
 * scheme indexes by depth. Continuous distributions map the column's double value through
 * normalize, with NaN going to colorForNaN. Enumerated distributions map the raw value.
 */
private Color computeFillColor(Object node, int depth,
    Object colorEvaluator, IlvTreeListModel treeModel) {
    if (colorEvaluator != null) {
        if (colorScheme == COLORSCHEME_DEPTH) {
            return ((DepthColorEvaluator) colorEvaluator).getColor(depth);
        } else if (colorEvaluator instanceof IlvContinuousColorDistribution) {
            // colorColumnIndex is the field that updateColorEvaluator resolved together with the
            // evaluator.
            double nodeValue = treeModel.getDoubleAt(node, colorColumnIndex);
            if (Double.isNaN(nodeValue)) {
                return getColorForNaN();
            } else {
                IlvContinuousColorDistribution distribution =
                    (IlvContinuousColorDistribution) colorEvaluator;
                return distribution.getFillColor(
                        distribution.normalize(nodeValue));
            }
        } else if (colorEvaluator instanceof IlvEnumeratedColorDistribution) {
            Object nodeValue = treeModel.getValueAt(node, colorColumnIndex);
            IlvEnumeratedColorDistribution distribution =
                (IlvEnumeratedColorDistribution) colorEvaluator;
            return distribution.getFillColor(nodeValue);
        } else {
            throw new IlvInternalError("getFillColor: unknown type of distribution");
        }
    } else {
        return null;
    }
}

/**
 * Builds the node's style from the renderer style, the scheme's fill color and any rendering hint.
 * A null style marks the node invisible, which hides it from picking, image maps and searches. The
 * node's unit-square bounds are projected to pixels on each call.
 */
private void queueRectangle(TreePath treePath, boolean leaf, int depth,
        DrawRectQueue drawQueue, Graphics destGraphics, Object colorEvaluator,
        Rectangle viewBounds, IlvCoordinateSystem cs, IlvChartProjector p,
        IlvTreeListModel treeModel, IlvTreeListModel cacheModel,
        HashMap<Object, IlvTreemapGraphicObject> objectMap) {
    Object treeNode = treePath.getLastPathComponent();
    IlvTreemapGraphicObject node = objectMap.get(treeNode);

    IlvStyle style = getStyle();
    Color fillColor = computeFillColor(treeNode, depth, colorEvaluator, treeModel);
    if (fillColor != null) {
        style = style.setFillPaint(fillColor);
    }
    style = resolveStyle(cacheModel, treeNode, treePath, style);

    if (style != null) {
        IlvDataWindow window = new IlvDataWindow(
                node.outer_xmin, node.outer_xmax,
                node.outer_ymin, node.outer_ymax);
        Rectangle viewOuterBounds =
            p.toRectangle(window, viewBounds, cs);

        if (style.isFillOn()) {
            style.fillRect(destGraphics, viewOuterBounds.x,
                    viewOuterBounds.y, viewOuterBounds.width, viewOuterBounds.height);
        }
        if (style.isStrokeOn()) {
            // Example with a threshold of 3: a filled 3 × 10 rectangle gets no outline, because 3
            // is not greater than 3. An unfilled rectangle is outlined whatever its size.
            if (!style.isFillOn() ||
                (viewOuterBounds.width > getStrokeThreshold()
                 && viewOuterBounds.height > getStrokeThreshold())) {
                drawQueue.add(style, viewOuterBounds);
            }
        }

        // Only filled leaves record a color; annotation drawing passes it as the known background
        // so that text can contrast with it.
        node.constantColor = (leaf && style.isFillOn())
                             ? style.getFillColor()
                             : null;
        node.invisible = false;
    } else {
        node.constantColor = null;
        node.invisible = true;
    }
}

@Override
public void drawAnnotations(Graphics destGraphics) {
    // Reads graphicObjects and cachedGeometry left by draw, so it relies on draw having run before
    // it.
    if (holdsAnnotations()) {
        int visibility = getAnnotationVisibility();
        if (visibility == VISIBILITY_NONE) {
            return;
        }
        IlvTreeListModel treeModel = getCachedTreeModel();
        HashMap<Object, IlvTreemapGraphicObject> objectMap = graphicObjects;
        MarginGeometry g = cachedGeometry;
        IlvCoordinateSystem cs = getCoordinateSystem();
        drawNodeAnnotations(destGraphics,
                            isAnnotationClipping(),
                            getClippedAnnotationVisibility(),
                            visibility,
                            g.plotRect, cs, getChart().getLocalProjector2D(g.plotRect, cs),
                            treeModel,
                            getTreeModel(),
                            objectMap);
    }
}

private void drawNodeAnnotations(Graphics destGraphics,
                                    boolean annotationClipping,
                                    boolean clippedAnnotationVisibility,
                                    int annotationVisibility,
                                    Rectangle r, IlvCoordinateSystem cs, IlvChartProjector p,
                                    IlvTreeListModel treeModel,
                                    IlvTreeListModel cacheModel,
                                    HashMap<Object, IlvTreemapGraphicObject> objectMap) {
    TreePath focus = getEffectiveFocus(treeModel);
    if (focus != null) {
        // Starts at the focus with its absolute depth, and with no parent label bounds for the
        // SMART overlap test.
        drawNodeAnnotation(focus, focus.getPathCount() - 1, destGraphics,
                            annotationClipping,
                            clippedAnnotationVisibility,
                            annotationVisibility,
                            null,
                            r, cs, p, treeModel, cacheModel, objectMap);
    }
}

private void drawNodeAnnotation(TreePath treePath, int depth, Graphics destGraphics,
                                   boolean annotationClipping,
                                   boolean clippedAnnotationVisibility,
                                   int annotationVisibility,
                                   Rectangle2D drawnBounds,
                                   Rectangle viewBounds, IlvCoordinateSystem cs,
                                   IlvChartProjector p,
                                   IlvTreeListModel treeModel,
                                   IlvTreeListModel cacheModel,
                                   HashMap<Object, IlvTreemapGraphicObject> objectMap) {
    // Example with visibility 2 and the focus at the root: depths 0 to 2 are drawn, and the check
    // below stops recursion at depth 2. Depth is absolute, so a focus at depth 3 with visibility 2
    // draws nothing. The negative SMART and NONE values pass both checks.
    if (annotationVisibility >= 0 && annotationVisibility < depth) {
        return;
    }
    Object node = treePath.getLastPathComponent();
    IlvTreemapGraphicObject object = objectMap.get(node);
    IlvDataWindow window = new IlvDataWindow(
                                object.outer_xmin, object.outer_xmax,
                                object.outer_ymin, object.outer_ymax);
    Rectangle viewOuterBounds = p.toRectangle(window, viewBounds, cs);
    IlvDataAnnotation annotation = getAnnotation(node);
    Rectangle2D annotationBounds = null;
    if (annotation != null) {
        IlvDisplayObjectArea displayObject = new IlvDisplayObjectArea(
                                                this, cacheModel, node,
                                                treePath, viewOuterBounds);
        // Bounds are needed for the fit test, for the SMART overlap test and when annotations are
        // not clipped. When clipping is on and clipped annotations are visible, no fit test runs
        // and annotationFits stays null.
        if (!clippedAnnotationVisibility
                || annotationVisibility == VISIBILITY_SMART
                || !annotationClipping) {
            annotationBounds = annotation.getBounds(displayObject, null);
        }

        // An annotation fits when its bounds lie inside the node's pixel rectangle, with the far
        // edges floored to allow a fractional overrun: a label ending at x = 120.7 fits a
        // rectangle ending at 120.
        Boolean annotationFits = (clippedAnnotationVisibility
                                     && annotationClipping)
                                 ? null
                                 : (viewOuterBounds.x <= annotationBounds.getX()
                                    && viewOuterBounds.y <= annotationBounds.getY()
                                    && viewOuterBounds.x + viewOuterBounds.width
                                       >= Math.floor(annotationBounds.getMaxX())
                                    && viewOuterBounds.y + viewOuterBounds.height
                                       >= Math.floor(annotationBounds.getMaxY()))
                                   ? Boolean.TRUE : Boolean.FALSE;

        // Short-circuiting keeps a null annotationFits from being unboxed; it is null only when
        // clippedAnnotationVisibility is true.
        boolean suppressAnnotation
            = (!clippedAnnotationVisibility
               && !annotationFits.booleanValue());

        // In SMART mode, a node whose label would overlap its parent's label bounds, or would be
        // suppressed, is skipped together with its whole subtree, since the return comes before
        // the recursion.
        if (annotationVisibility == VISIBILITY_SMART) {
            if ((drawnBounds != null
                    && drawnBounds.intersects(annotationBounds))
                    || suppressAnnotation) {
                return;
            }
        }

        if (!suppressAnnotation) {
            // The clip and the background hint are restored in finally, so later drawing is
            // unaffected even if the annotation throws.
            Shape originalClip = annotationClipping
                ? destGraphics.getClip() : null;
            try {
                if(annotationClipping) {
                    ((Graphics2D)destGraphics).clip(viewOuterBounds);
                }
                // The background color is passed only when the text stays inside the node, either
                // clipped or fitting; otherwise the text could lie over other colors.
                if (annotationClipping || annotationFits) {
                    ((Graphics2D)destGraphics).setRenderingHint(
                            IlvContrastingColor.KNOWN_BACKGROUND_COLOR,
                            object.constantColor);
                }

                annotation.draw(destGraphics, displayObject);

            } finally {
                ((Graphics2D)destGraphics).setRenderingHint(
                        IlvContrastingColor.KNOWN_BACKGROUND_COLOR,
                        null);
                if(annotationClipping) {
                    destGraphics.setClip(originalClip);
                }
            }
        }
    }
    // Stops at the depth limit, because the children at depth + 1 would exceed it.
    if (annotationVisibility >= 0 && annotationVisibility <= depth) {
        return;
    }
    depth++;
    for(Object subnode : treeModel.getChildren(node)) {
        // This node's annotation bounds become the children's drawnBounds; they are null when the
        // node has no annotation or its bounds were not computed.
        drawNodeAnnotation(treePath.pathByAddingChild(subnode), depth, destGraphics,
                            annotationClipping, clippedAnnotationVisibility,
                            annotationVisibility,
                            annotationBounds, viewBounds, cs, p,
                            treeModel, cacheModel, objectMap);
    }
}



// -------------------------------------------------------------------------

// PICKING

// -------------------------------------------------------------------------

@Override
protected void chartConnected(IlvChart oldChart, IlvChart newChart) {
    // Moves the orientation and chart-area listeners from the old chart to the new one. The data
    // source is re-resolved with the new chart first, so a wrapper built now takes the chart's
    // locale, and the columns are resolved against it before super.chartConnected runs. Afterwards
    // everything is invalidated and flushed, because plot size, orientation and styling support
    // come from the chart.
    if (oldChart != null) {
        ((Component) oldChart).
            removePropertyChangeListener(chartPropertyListener);
        oldChart.removeChartListener(chartListener);
    }
    if (newChart != null) {
        updateDataSource(getDataSource(), newChart);

        updateAreaColumn();
        updateColorColumn();
        updateLabelColumn();
        updateCssClassesColumn();
    }
    super.chartConnected(oldChart, newChart);
    if (newChart != null) {
        newChart.addChartListener(chartListener);
        ((Container) newChart).
            addPropertyChangeListener(chartPropertyListener);
    }

    invalidateGeometry();
    invalidateGraphicObjects();
    markStylesPending();
    markRepaintPending();
    refreshStylesIfPending();
    repaintIfPending();
    fireChangeIfPending();
}


/**
 * Distance from the pick point to the nearest point of a node's rectangle, which is zero inside it
 * (bounds inclusive). Example: a rectangle spanning x 0.2 to 0.4 and y 0.1 to 0.3, picked at (0.5,
 * 0.2) in data space, has y in range, so the nearest point is (0.4, 0.2). In display mode that
 * point is projected to pixels before the picker measures it.
 */
static class GraphicWithDistance {
    final TreePath path;
    final IlvTreemapGraphicObject graphic;
    final double distance;

    GraphicWithDistance(TreePath path, IlvTreemapGraphicObject graphic, MinimizerProblem mp) {
        this.path = path;
        this.graphic = graphic;

        boolean inXRange = (mp.dataX >= graphic.outer_xmin
                            && mp.dataX <= graphic.outer_xmax);
        boolean inYRange = (mp.dataY >= graphic.outer_ymin
                            && mp.dataY <= graphic.outer_ymax);
        if (inXRange && inYRange) {
            distance = 0;
        } else {
            double dx, dy;
            if (inXRange) {
                dx = mp.dataX;
                dy = mp.dataY >= graphic.outer_ymax
                     ? graphic.outer_ymax : graphic.outer_ymin;
            } else if (inYRange) {
                dx = mp.dataX >= graphic.outer_xmax
                     ? graphic.outer_xmax : graphic.outer_xmin;
                dy = mp.dataY;
            } else {
                dx = mp.dataX >= graphic.outer_xmax
                     ? graphic.outer_xmax : graphic.outer_xmin;
                dy = mp.dataY >= graphic.outer_ymax
                     ? graphic.outer_ymax : graphic.outer_ymin;
            }
            if (mp.useDisplaySpace) {
                IlvDoublePoints view = new IlvDoublePoints(1);
                view.add(dx, dy);
                mp.projector.toDisplay(view, mp.plotRect, mp.coordinateSystem);
                dx = view.getX(0);
                dy = view.getY(0);
                view.dispose();
            }
            distance = mp.picker.computeDistance(mp.searchX, mp.searchY,
                    dx, dy);
        }
    }
}

/**
 * Tracks the closest accepted candidate. The bound starts just above the pick distance, so a
 * candidate exactly at that distance still passes the strict comparison.
 */
static class MinimizerStatus {
    double bestDistance;
    GraphicWithDistance best;

    MinimizerStatus(IlvChartDataPicker picker) {
        bestDistance = picker.getPickDistance() + 1e-5;
        best = null;
    }

    void offer(GraphicWithDistance candidate) {
        if (candidate.distance < bestDistance) {
            bestDistance = candidate.distance;
            best = candidate;
        }
    }
}

/**
 * Converts the pixel pick position to data coordinates once. searchX and searchY are the point
 * distances are measured from, in pixels or in data units depending on the picker.
 */
static class MinimizerProblem {
    final IlvChartDataPicker picker;
    final IlvUnaryPredicate predicate;
    final boolean useDisplaySpace;
    final double dataX;
    final double dataY;
    final double searchX;
    final double searchY;
    final Rectangle plotRect;
    final IlvCoordinateSystem coordinateSystem;
    final IlvChartProjector projector;

    MinimizerProblem(IlvChartDataPicker picker, IlvUnaryPredicate predicate,
                      double pickX, double pickY,
                      Rectangle plotRect, IlvCoordinateSystem coordinateSystem,
                      IlvChartProjector projector) {
        this.picker = picker;
        this.predicate = predicate;
        useDisplaySpace = !picker.useDataSpace();
        IlvDoublePoints view = new IlvDoublePoints(1);
        view.add(pickX, pickY);
        projector.toData(view, plotRect, coordinateSystem);
        this.dataX = view.getX(0);
        this.dataY = view.getY(0);
        view.dispose();
        this.searchX = useDisplaySpace ? pickX : dataX;
        this.searchY = useDisplaySpace ? pickY : dataY;
        this.plotRect = plotRect;
        this.coordinateSystem = coordinateSystem;
        this.projector = projector;
    }
}

/**
 * Finds the deepest visible node whose rectangle contains the pick point, using the layout from
 * the last draw, and returns null before any draw. Bounds are half-open, so a point on a shared
 * edge belongs to the rectangle whose minimum edge it lies on.
 */
public IlvDisplayObjectArea getDisplayItem(IlvChartDataPicker picker,
        IlvUnaryPredicate predicate) {
    int pickX = picker.getPickX();
    int pickY = picker.getPickY();

    if (graphicObjects == null) {
        // No graphic objects to search in.
        return null;
    }

    IlvTreeListModel treeModel = getCachedTreeModel();
    HashMap<Object, IlvTreemapGraphicObject> objectMap = graphicObjects;
    MarginGeometry g = cachedGeometry;

    TreePath focus = getEffectiveFocus(treeModel);

    if (focus != null) {
        IlvTreeListModel cacheModel = getTreeModel();
        Rectangle plotRect = g.plotRect;
        IlvCoordinateSystem cs = getCoordinateSystem();
        IlvChartProjector p = getChart().getLocalProjector2D(plotRect, cs);

        IlvDoublePoints doublePoints = new IlvDoublePoints(1);
        doublePoints.add(pickX, pickY);
        p.toData(doublePoints, plotRect, cs);
        double nodeX = doublePoints.getX(0);
        double nodeY = doublePoints.getY(0);
        doublePoints.dispose();

        /*
         * Descend from the focus into the child containing the pick point,
         * keeping the deepest visible node that matches.
         */
        Object bestNode = null;
        TreePath bestPath = null;
        IlvTreemapGraphicObject bestGraphic = null;
        // The focus parent is tested first, so any matching node of the focus subtree replaces it
        // as the best.
        if (focus.getParentPath() != null && isFocusParentMarginActive()) {
            Object parentNode = focus.getParentPath().getLastPathComponent();
            TreePath parentPath = focus.getParentPath();
            IlvTreemapGraphicObject object = objectMap.get(parentNode);
            if (!object.invisible &&
                nodeX >= object.outer_xmin
                && nodeX < object.outer_xmax
                && nodeY >= object.outer_ymin
                && nodeY < object.outer_ymax
                && (predicate != null
                    ? matchesPredicate(predicate, parentNode, parentPath,
                                         object, plotRect, cs, p, cacheModel)
                    : true)) {
                bestNode = parentNode;
                bestPath = parentPath;
                bestGraphic = object;
            }
        }
        Object node = focus.getLastPathComponent();
        TreePath path = focus;
        IlvTreemapGraphicObject graphic = objectMap.get(node);
        while(true) {
            if (!graphic.invisible &&
                    nodeX >= graphic.outer_xmin
                    && nodeX < graphic.outer_xmax
                    && nodeY >= graphic.outer_ymin
                    && nodeY < graphic.outer_ymax
                    && (predicate != null
                            ? matchesPredicate(predicate, node, path,
                                    graphic, plotRect, cs, p, cacheModel)
                            : true)) {
                bestNode = node;
                bestPath = path;
                bestGraphic = graphic;
            }
            Object childNode = null;
            IlvTreemapGraphicObject childGraphic = null;
            // Descends into the first child that contains the point, even if that child is
            // invisible or fails the predicate, so matching nodes deeper under it can still be
            // found.
            for(Object subnode : treeModel.getChildren(node)) {
                IlvTreemapGraphicObject subgraphic = objectMap.get(subnode);
                if (nodeX >= subgraphic.outer_xmin
                    && nodeX < subgraphic.outer_xmax
                    && nodeY >= subgraphic.outer_ymin
                    && nodeY < subgraphic.outer_ymax) {
                    childNode = subnode;
                    childGraphic = subgraphic;
                    break;
                }
            }
            // When no child contains the point, the last match along the descent is returned with
            // its pixel bounds.
            if (childNode == null) {
                if (bestPath != null) {
                    IlvDataWindow window = new IlvDataWindow(
                                                bestGraphic.outer_xmin,
                                                bestGraphic.outer_xmax,
                                                bestGraphic.outer_ymin,
                                                bestGraphic.outer_ymax);
                    Rectangle viewBounds = p.toRectangle(window, plotRect, cs);
                    return new IlvDisplayObjectArea(
                                this, getTreeModel(), bestNode, bestPath, viewBounds);
                }
                return null;
            }
            node = childNode;
            path = path.pathByAddingChild(childNode);
            graphic = childGraphic;
        }
    }
    return null;
}

/**
 * The predicate sees a display object area with the node's projected pixel bounds, built from the
 * same layout picking uses.
 */
private boolean matchesPredicate(IlvUnaryPredicate predicate,
        Object node, TreePath path, IlvTreemapGraphicObject object,
        Rectangle plotRect, IlvCoordinateSystem cs, IlvChartProjector p,
        IlvTreeListModel cacheModel) {
    IlvDataWindow window = new IlvDataWindow(
                                object.outer_xmin, object.outer_xmax,
                                object.outer_ymin, object.outer_ymax);
    Rectangle viewBounds = p.toRectangle(window, plotRect, cs);
    IlvDisplayObjectArea displayObject = new IlvDisplayObjectArea(
                                            this, cacheModel, node, path, viewBounds);
    return predicate.evaluate(displayObject);
}

/**
 * Tries an exact hit first; only when there is none does it run a best-first search by distance
 * over the focus subtree. The focus parent is not part of that search.
 */
public IlvDisplayObjectArea getNearestItem(IlvChartDataPicker picker,
        IlvUnaryPredicate predicate) {
    IlvDisplayObjectArea result = getDisplayItem(picker, predicate);
    if (result != null) {
        return result;
    }

    int pickX = picker.getPickX();
    int pickY = picker.getPickY();

    if (graphicObjects == null) {
        // No graphic objects to search in.
        return null;
    }

    IlvTreeListModel treeModel = getCachedTreeModel();
    HashMap<Object, IlvTreemapGraphicObject> objectMap = graphicObjects;
    MarginGeometry g = cachedGeometry;

    TreePath focus = getEffectiveFocus(treeModel);

    if (focus == null) {
        return null;
    }

    Rectangle plotRect = g.plotRect;
    IlvCoordinateSystem cs = getCoordinateSystem();
    IlvChartProjector p = getChart().getLocalProjector2D(plotRect, cs);

    MinimizerProblem minimizer =
            new MinimizerProblem(picker, predicate, pickX, pickY,
                                           plotRect, cs, p);

    GraphicWithDistance best =
            findNearestGraphic(minimizer, treeModel,
                                      getTreeModel(), objectMap);

    if (best != null) {
        IlvTreemapGraphicObject graphic = best.graphic;
        TreePath path = best.path;

        IlvDataWindow window = new IlvDataWindow(
                graphic.outer_xmin, graphic.outer_xmax,
                graphic.outer_ymin, graphic.outer_ymax);
        Rectangle viewBounds =
                p.toRectangle(window, plotRect, cs);

        result = new IlvDisplayObjectArea(
                this, getTreeModel(), path.getLastPathComponent(), path, viewBounds);
    } else {
        result = null;
    }
    return result;
}

/**
 * Starts at the focus node with its own distance; it returns null when nothing qualifying lies
 * within the pick distance. Callers check the focus for null beforehand.
 */
private GraphicWithDistance findNearestGraphic(MinimizerProblem minimizer,
                                                  IlvTreeListModel treeModel,
                                                  IlvTreeListModel cacheModel,
                                                  HashMap<Object, IlvTreemapGraphicObject> objectMap) {
    MinimizerStatus status = new MinimizerStatus(minimizer.picker);
    TreePath focus = getEffectiveFocus(treeModel);
    Object modelRoot = focus.getLastPathComponent();
    searchNearest(focus,
                    new GraphicWithDistance(
                            focus, objectMap.get(modelRoot),
                            minimizer),
                    minimizer,
                    status,
                    treeModel,
                    cacheModel,
                    objectMap);
    return status.best;
}

/**
 * A visible node that passes the predicate is offered, and its children are not searched.
 * Otherwise, if this node is closer than the best found so far, its children are sorted by
 * distance and searched nearest first. Each child checks its own distance again, so far subtrees
 * are skipped once a close match exists.
 */
private void searchNearest(TreePath treePath,
        GraphicWithDistance currentBest,
        MinimizerProblem minimizer, MinimizerStatus status,
        IlvTreeListModel treeModel, IlvTreeListModel cacheModel,
        HashMap<Object, IlvTreemapGraphicObject> objectMap) {
    Object node = treePath.getLastPathComponent();

    IlvTreemapGraphicObject graphic = currentBest.graphic;

    boolean predicateMatched = !graphic.invisible;

    if (predicateMatched && minimizer.predicate != null) {
        predicateMatched = matchesPredicate(minimizer.predicate, node, treePath,
                                              graphic, minimizer.plotRect, minimizer.coordinateSystem,
                                              minimizer.projector, cacheModel);
    }
    if (predicateMatched) {
        status.offer(currentBest);
    } else if (currentBest.distance < status.bestDistance) {
        int nchildren = treeModel.getChildren(node).size();
        if (nchildren > 0) {
            GraphicWithDistance[] children =
                    new GraphicWithDistance[nchildren];
            int k = 0;
            for(Object subnode : treeModel.getChildren(node)) {
                children[k++] = new GraphicWithDistance(
                                        treePath.pathByAddingChild(subnode),
                                        objectMap.get(subnode), minimizer);
            }
            // Orders by ascending distance; equal distances compare as 0 and keep model order,
            // since the object sort is stable.
            Arrays.sort(children, new Comparator<GraphicWithDistance> () {
                public int compare(GraphicWithDistance gwd1, GraphicWithDistance gwd2) {
                    return gwd1.distance < gwd2.distance ? -1
                            : gwd1.distance > gwd2.distance ? 1
                            : 0;
                }
            });
            for (int i = 0; i < nchildren; i++) {
                currentBest = children[i];
                searchNearest(currentBest.path, currentBest, minimizer, status,
                                treeModel, cacheModel, objectMap);
            }
        }
    }
}

@Override
public void toData(IlvDoublePoints view) {
    // Point transforms are not supported here; layout projection goes through the projector from
    // getLocalProjector2D.
    throw new UnsupportedOperationException();
}

@Override
public void toDisplay(IlvDoublePoints view) {
    throw new UnsupportedOperationException();
}

@Override
public void toDisplay(IlvDoublePoints view, IlvChartProjector projector,
                       Rectangle plotRect, IlvCoordinateSystem coordinateSystem) {
    throw new UnsupportedOperationException();
}

/**
 * A null source is rejected and the same source is ignored. The tree model is switched and the
 * four column states re-resolved before super.setDataSource, and afterwards only the flushes their
 * changes require are run. Java runs field initializers after the superclass constructor, so the
 * null checks on the states cover a call made before they exist.
 */
@Override
public void setDataSource(IlvDataSource dataSource) {
    if(dataSource == null) {
        throw new IllegalArgumentException();
    }
    if(dataSource != getDataSource()) {
        boolean doRefreshStyles = false;
        boolean doRepaint = false;
        boolean doFireChange = false;

        updateDataSource(dataSource, getChart());

        if (areaColumnState != null && updateAreaColumn()) {
            // Structural modification: graphic objects
            doRepaint = true;
        }
        if (colorColumnState != null && updateColorColumn()) {
            // Structural modification: graphics colors
            doRepaint = true;
            doFireChange = true;
        }
        if(labelColumnState != null && updateLabelColumn()) {
            doRepaint = true;
        }
        if(cssClassesColumnState != null && updateCssClassesColumn()) {
            doRefreshStyles = true;
            doRepaint = true;
        }

        super.setDataSource(dataSource);

        if(doRefreshStyles) {
            refreshStylesIfPending();
        }
        if(doRepaint) {
            repaintIfPending();
        }
        if(doFireChange) {
            fireChangeIfPending();
        }
    }
}

/**
 * The layout lives in the unit square, so both ranges are fixed at [0, 1] whatever the data.
 */
@Override
public IlvDataInterval getXRange(IlvDataInterval result) {
    if (result == null) {
        result = new IlvDataInterval();
    }
    result.setMin(0);
    result.setMax(1);
    return result;
}

@Override
public IlvDataInterval getYRange(IlvDataInterval result) {
    if (result == null) {
        result = new IlvDataInterval();
    }
    result.setMin(0);
    result.setMax(1);
    return result;
}

/**
 * The y range does not depend on the x range.
 */
@Override
public IlvDataInterval getYRange(IlvDataInterval xRange, IlvDataInterval result) {
    return getYRange(result);
}

/**
 * Ignores the data flag and always reports the plot rectangle in pixels.
 */
@Override
public Rectangle2D getBounds(Rectangle2D bound, boolean data) {
    if (bound == null) {
        bound = new Rectangle2D.Double();
    }
    bound.setRect(getPlotRect());
    return bound;
}

@Override
public void setDisplayPoint(IlvDataSet dataSet, int point, double xView, double yView) {
    throw new UnsupportedOperationException();
}

/**
 * Computes a fresh layout into a local map, leaving the cached one untouched, then lists areas for
 * nodes that have attributes. Children come before their parents and the focus parent comes last,
 * so in list order inner areas precede the ones enclosing them.
 */
@Override
public void addImageMapAreas(IlvIMapDefinition definition, List<? super IlvIMapArea> list) {
    IlvTreeListModel treeModel = getCachedTreeModel();
    HashMap<Object, IlvTreemapGraphicObject> objectMap = new HashMap<Object, IlvTreemapGraphicObject>();
    int rAreaColumnIndex =
        areaColumnState.getColumn() != null
        ? IlvColumnUtilities.getColumnIndex(
                treeModel,
                areaColumnState.getColumn())
        : -1;

    computeGraphicObjects(treeModel, getTreeModel(),
                            rAreaColumnIndex,
                            objectMap);
    MarginGeometry g = new MarginGeometry();
    layoutGraphics(g, treeModel, objectMap);

    TreePath focus = getEffectiveFocus(treeModel);
    if (focus != null) {
        IlvCoordinateSystem cs = getCoordinateSystem();
        IlvChartProjector p = getChart().getLocalProjector2D(g.plotRect, cs);
        addSubtreeImageMapAreas(focus, focus.getPathCount() - 1, definition, list,
                g.plotRect, cs, p, treeModel, getTreeModel(), objectMap);
        if (focus.getParentPath() != null && isFocusParentMarginActive()) {
            addNodeImageMapArea(focus.getParentPath(), definition, list,
                    g.plotRect, cs, p, getTreeModel(), objectMap);
        }
    }
}

private void addSubtreeImageMapAreas(TreePath treePath, int depth,
        IlvIMapDefinition definition, List<? super IlvIMapArea> list,
        Rectangle r, IlvCoordinateSystem cs, IlvChartProjector p,
        IlvTreeListModel treeModel, IlvTreeListModel cacheModel,
        HashMap<Object, IlvTreemapGraphicObject> objectMap) {
    Object node = treePath.getLastPathComponent();
    depth++;
    for (Object child : treeModel.getChildren(node)) {
        addSubtreeImageMapAreas(treePath.pathByAddingChild(child), depth, definition, list,
                r, cs, p, treeModel, cacheModel, objectMap);
    }
    depth--;
    // Children are added before their parent.
    addNodeImageMapArea(treePath, definition, list, r, cs, p, cacheModel, objectMap);
}

/**
 * Nodes whose attributes are null, or whose graphic object is marked invisible, are skipped.
 */
private void addNodeImageMapArea(TreePath treePath,
        IlvIMapDefinition definition, List<? super IlvIMapArea> list,
        Rectangle r, IlvCoordinateSystem cs, IlvChartProjector p,
        IlvTreeListModel cacheModel,
        HashMap<Object, IlvTreemapGraphicObject> objectMap) {
    Object node = treePath.getLastPathComponent();
    IlvIMapAttributes attributes = definition.getAttributes(cacheModel, treePath);
    if (attributes != null) {
        IlvTreemapGraphicObject object = objectMap.get(node);
        if (!object.invisible) {
            IlvDataWindow window = new IlvDataWindow(
                    object.outer_xmin, object.outer_xmax,
                    object.outer_ymin, object.outer_ymax);
            Rectangle viewBounds = p.toRectangle(window, r, cs);
            // With a chart origin, pixel bounds are shifted from plot-area coordinates into
            // whole-chart coordinates.
            if (definition.isChartOrigin()) {
                Rectangle chartAreaBounds = getChartAreaBounds();
                viewBounds.translate(chartAreaBounds.x, chartAreaBounds.y);
            }
            list.add(new IlvIMapArea(viewBounds, attributes));
        }
    }
}

/**
 * Uses a fresh local layout, paints fills as regions in pre-order and outlines afterwards, and
 * tags each region with its node's accessible object. It then opens one more region and adds every
 * region from firstRegion + 1 to lastRegion that has an element to the group. The renderer itself
 * is attached as the last attribute.
 */
@Override
public void drawIntoHitmap(IlvChartHitmapDefinition definition, IlvChartHitmapAccumulator accumulator) {
    IlvTreeListModel treeModel = getCachedTreeModel();
    HashMap<Object, IlvTreemapGraphicObject> objectMap = new HashMap<Object, IlvTreemapGraphicObject>();
    int rAreaColumnIndex =
        areaColumnState.getColumn() != null
        ? IlvColumnUtilities.getColumnIndex(
                treeModel,
                areaColumnState.getColumn())
        : -1;

    computeGraphicObjects(treeModel, getTreeModel(),
                            rAreaColumnIndex,
                            objectMap);
    MarginGeometry g = new MarginGeometry();
    layoutGraphics(g, treeModel, objectMap);

    int firstRegion = accumulator.getRegionsCount();
    TreePath focus = getEffectiveFocus(treeModel);
    if (focus != null) {
        DrawRectIntoHitmapQueue drawQueue = new DrawRectIntoHitmapQueue();
        IlvCoordinateSystem cs = getCoordinateSystem();
        IlvChartProjector p = getChart().getLocalProjector2D(g.plotRect, cs);
        if (focus.getParentPath() != null && isFocusParentMarginActive()) {
            drawNodeIntoHitmap(definition, accumulator, focus.getParentPath(), drawQueue,
                    g.plotRect, cs, p, treeModel, getTreeModel(), objectMap);
        }
        drawSubtreeIntoHitmap(definition, accumulator, focus, drawQueue,
                g.plotRect, cs, p, treeModel, getTreeModel(), objectMap);
        drawQueue.drawAll(getChart(), accumulator);
    }
    int lastRegion = accumulator.getRegionsCount();
    accumulator.nextRegion();
    // Group the regions created for this renderer.
    for (int region = firstRegion + 1; region <= lastRegion; region++) {
        if (accumulator.getElementOfRegion(region) != null) {
            accumulator.addRegionToGroup(region);
        }
    }
    accumulator.addHitmapAttribute(this, null);
}

private void drawSubtreeIntoHitmap(IlvChartHitmapDefinition definition,
        IlvChartHitmapAccumulator accumulator, TreePath treePath,
        DrawRectIntoHitmapQueue drawQueue, Rectangle r, IlvCoordinateSystem cs,
        IlvChartProjector p, IlvTreeListModel treeModel, IlvTreeListModel cacheModel,
        HashMap<Object, IlvTreemapGraphicObject> objectMap) {
    Object node = treePath.getLastPathComponent();
    drawNodeIntoHitmap(definition, accumulator, treePath, drawQueue, r, cs, p,
            treeModel, cacheModel, objectMap);
    for (Object child : treeModel.getChildren(node)) {
        drawSubtreeIntoHitmap(definition, accumulator, treePath.pathByAddingChild(child),
                drawQueue, r, cs, p, treeModel, cacheModel, objectMap);
    }
}

/**
 * Uses the renderer style plus hints, without scheme fill colors. Attributes are computed at most
 * once per node and shared by its fill and outline regions.
 */
private void drawNodeIntoHitmap(IlvChartHitmapDefinition definition,
        IlvChartHitmapAccumulator accumulator, TreePath treePath,
        DrawRectIntoHitmapQueue drawQueue, Rectangle r, IlvCoordinateSystem cs,
        IlvChartProjector p, IlvTreeListModel treeModel, IlvTreeListModel cacheModel,
        HashMap<Object, IlvTreemapGraphicObject> objectMap) {
    Object node = treePath.getLastPathComponent();
    IlvTreemapGraphicObject object = objectMap.get(node);
    IlvStyle style = resolveStyle(cacheModel, node, treePath, getStyle());
    if (style != null) {
        IlvChart chart = getChart();
        IlvDataWindow window = new IlvDataWindow(
                object.outer_xmin, object.outer_xmax,
                object.outer_ymin, object.outer_ymax);
        Rectangle viewBounds = p.toRectangle(window, r, cs);
        IlvIMapAttributes attributes = null;
        boolean attributesComputed = false;
        if (style.isFillOn()) {
            accumulator.nextRegion(chart);
            style.fillRect(accumulator.getGraphics(), viewBounds.x, viewBounds.y,
                    viewBounds.width, viewBounds.height);
            attributes = definition.getAttributes(chart, this, treeModel, treePath);
            attributesComputed = true;
            accumulator.addHitmapAttribute(
                    new IlvAccessibleDataObject(this, cacheModel, node, treePath),
                    attributes);
        }
        if (style.isStrokeOn() && (!style.isFillOn()
                || viewBounds.width > getStrokeThreshold()
                   && viewBounds.height > getStrokeThreshold())) {
            if (!attributesComputed) {
                attributes = definition.getAttributes(chart, this, treeModel, treePath);
            }
            drawQueue.add(style, viewBounds,
                    new IlvAccessibleDataObject(this, cacheModel, node, treePath),
                    attributes);
        }
    }
}

@Override
public IlvDisplayPoint getNearestPoint(IlvChartDataPicker picker) {
    // A null predicate accepts every visible node.
    return getNearestItem(picker, (IlvUnaryPredicate) null);
}

/**
 * Distance is measured from the pick pixel to the found shape. A result beyond the pick distance,
 * or a NaN distance, becomes no result with infinite distance. When result is given, its element 0
 * receives the distance.
 */
@Override
public IlvDisplayPoint getNearestItem(IlvChartDataPicker picker, double[] result) {
    IlvDisplayObjectArea nearest = getNearestItem(picker, (IlvUnaryPredicate) null);
    double distance = nearest != null
            ? IlvShapeUtil.distanceTo(nearest.getShape(),
                    picker.getPickX(),
                    picker.getPickY(),
                    null)
            : Double.POSITIVE_INFINITY;
    if (!(distance <= picker.getPickDistance())) {
        // Beyond the pick distance.
        nearest = null;
        distance = Double.POSITIVE_INFINITY;
    }
    if (result != null) {
        result[0] = distance;
    }
    return nearest;
}

@Override
public IlvDisplayPoint getDisplayItem(IlvChartDataPicker picker) {
    return getDisplayItem(picker, null);
}

@Override
public IlvDisplayPoint getDisplayPoint(IlvDataSet dataSet, int rank) {
    throw new UnsupportedOperationException();
}

/**
 * Lays out on demand when no layout exists yet, and returns null for objects outside the laid-out
 * subtree. Bounds are projected with the current plot rectangle.
 */
public IlvDisplayObjectArea getDisplayArea(Object diObject) {
    if (graphicObjects == null) {
        updateGeometry();
    }

    IlvTreeListModel treeModel = getTreeModel();
    Object node = diObject;
    IlvTreemapGraphicObject object = graphicObjects.get(node);
    if (object != null) {
        TreePath path = treeModel.getPath(node);
        IlvDataWindow window = new IlvDataWindow(
                                    object.outer_xmin, object.outer_xmax,
                                    object.outer_ymin, object.outer_ymax);
        Rectangle plotRect = getPlotRect();
        IlvCoordinateSystem cs = getCoordinateSystem();
        Rectangle bounds = getChart().getLocalProjector2D(plotRect, cs)
                            .toRectangle(window, plotRect, cs);
        return new IlvDisplayObjectArea(this, treeModel, node, path, bounds);
    } else {
        return null;
    }
}

@Override
public void drawSelectionHandles(Graphics destGraphics, IlvHandlesSelectionStyle handlesStyle,
                                  IlvObjectModelWithColumns model, Object object) {
    IlvDisplayObjectArea displayObject = getDisplayArea(object);
    // The display area's shape is a Rectangle, so the handles frame the node's pixel bounds.
    handlesStyle.drawRectangle(destGraphics,
                                (Rectangle) displayObject.getShape());
}

@Override
public void drawLegendSymbol(IlvLegendItem item, Graphics destGraphics,
                              int x, int y, int w, int h) {
    // Draws a centered square with side min(w, h): for w = 20 and h = 10 the side is 10 and x is
    // shifted by 5.
    int sym = Math.min(w, h);
    if (item instanceof IlvTreemapRendererLegendItem) {
        Color color = ((IlvTreemapRendererLegendItem) item).getColor();
        getLegendStyle().setFillPaint(color).renderRect(destGraphics,
                                                            x + (w - sym) / 2,
                                                            y + (h - sym) / 2,
                                                            sym, sym);
    } else {
        getLegendStyle().renderRect(destGraphics,
                                            x + (w - sym) / 2,
                                            y + (h - sym) / 2,
                                            sym, sym);
    }
}

/**
 * Returns null when the renderer is hidden, when there is no tree, or for the constant scheme.
 * Items are stored in reverse order, so the highest depth or value is listed first.
 */
@Override
public IlvLegendItem[] createLegendItems() {
    if (!isViewable() || !isVisibleInLegend()) {
        return null;
    }

    IlvTreeListModel treeModel = getCachedTreeModel();
    TreePath focus = getEffectiveFocus(treeModel);

    if (focus == null) {
        return null;
    }

    if (colorScheme == COLORSCHEME_CONSTANT) {
        // A constant color needs no legend.
        return null;
    } else if (colorScheme == COLORSCHEME_DEPTH) {
        if (colorColumnEvaluator == null) {
            updateColorEvaluator();
        }
        DepthColorEvaluator depthEvaluator = (DepthColorEvaluator)colorColumnEvaluator;
        int maxLevel = depthEvaluator.getMaxLevel();
        IlvLegendItem[] legendItems = new IlvLegendItem[maxLevel+1];
        for(int i = 0; i <= maxLevel; i++) {
            IlvTreemapRendererLegendItem legendItem = new IlvTreemapRendererLegendItem(
                this);
            // Levels are shown counting from 1, so level 0 is labelled "1".
            String label = Integer.toString(i + 1);
            legendItem.setLabel(label);
            legendItem.setColor(depthEvaluator.getColor(i));
            legendItems[maxLevel - i] = legendItem;
        }
        return legendItems;
    } else if (colorScheme instanceof IlvValueColorScheme) {
        if (colorColumnEvaluator == null) {
            updateColorEvaluator();
        }
        if (colorColumnEvaluator == null) {
            return null;
        }

        Format format = getLegendLabelFormat();

        if (colorColumnState.isEnumerated()) {
            final IlvEnumeratedColorDistribution distribution =
                (IlvEnumeratedColorDistribution) colorColumnEvaluator;
            // Values are sorted by their normalized position in the distribution, so legend order
            // follows color order.
            Object[] values = distribution.allValues().toArray();
            Arrays.sort(values,
                        new Comparator() {
                            public int compare(Object o0, Object o1) {
                                return Double.compare(distribution.normalize(o0),
                                                      distribution.normalize(o1));
                            }
            });
            final int nvalues = values.length;
            IlvLegendItem[] legendItems = new IlvLegendItem[nvalues];
            for (int i = 0; i < nvalues; i++) {
                Object value = values[i];
                IlvTreemapRendererLegendItem legendItem = new IlvTreemapRendererLegendItem(
                    this);
                String label;
                if (value != null) {
                    if (format != null) {
                        if (format instanceof MessageFormat) {
                            label = format.format(new Object[]{value});
                        } else {
                            label = format.format(value);
                        }
                    } else {
                        label = value.toString();
                    }
                } else {
                    label = "";
                }
                legendItem.setLabel(label);
                legendItem.setColor(distribution.getFillColor(value));
                legendItems[nvalues - 1 - i] = legendItem;
            }
            return legendItems;
        } else {
            IlvContinuousColorDistribution distribution =
                (IlvContinuousColorDistribution) colorColumnEvaluator;
            // Eleven evenly spaced positions 0, 0.1, …, 1 along the distribution; each label shows
            // the column value that position maps back to.
            int legendItemCount = 11;
            IlvLegendItem[] legendItems = new IlvLegendItem[legendItemCount];
            for(int i = 0; i < legendItemCount; i++) {
                double x = (double)i / (double)(legendItemCount - 1);
                double value = distribution.normalizeInverse(x);
                IlvTreemapRendererLegendItem legendItem = new IlvTreemapRendererLegendItem(
                    this);
                String label;
                if (!Double.isNaN(value)) {
                    if (format != null) {
                        if (format instanceof MessageFormat) {
                            label = format.format(new Object[]{new Double(value)});
                        } else {
                            label = format.format(new Double(value));
                        }
                    } else {
                        label = Double.toString(value);
                    }
                } else {
                    label = "";
                }
                legendItem.setLabel(label);
                legendItem.setColor(distribution.getFillColor(x));
                legendItems[legendItemCount - 1 - i] = legendItem;
            }
            return legendItems;
        }
    } else {
        throw new IlvInternalError("unexpected colorscheme");
    }
}

@Override
public String getLegendText(IlvLegendItem legendItem) {
    return legendItem.getLabel();
}

@Override
public String getDefaultLegendTitle() {
    // Depth uses a localized title and value schemes use the color column's name; an unknown
    // scheme type is reported as an internal error.
    if (colorScheme == COLORSCHEME_CONSTANT) {
        return null;
    } else if (colorScheme == COLORSCHEME_DEPTH) {
        return getResourceBundle().getString("Treemap.Legend.Title.Depth");
    } else if (colorScheme instanceof IlvValueColorScheme) {
        return getColorColumnName();
    } else {
        throw new IlvInternalError("unexpected colorscheme");
    }
}

/**
 * Set by markChangePending and consumed by fireChangeIfPending, so several changes fire one event.
 */
private transient boolean changePending;

private void markChangePending() {
    changePending = true;
}

/**
 * The flag is cleared before triggerChange, so a change made by a listener can mark and fire
 * again.
 */
private void fireChangeIfPending() {
    if (changePending) {
        changePending = false;
        triggerChange(6);
    }
}

/**
 * Set by markRepaintPending and consumed by repaintIfPending.
 */
private transient boolean repaintPending;

private void markRepaintPending() {
    repaintPending = true;
}

/**
 * The flag is cleared even without a chart, so a repaint marked while disconnected is dropped;
 * chartConnected marks a new one.
 */
private void repaintIfPending() {
    if (repaintPending) {
        repaintPending = false;
        if(getChart() != null) {
            getChart().getChartArea().repaint();
        }
    }
}

/**
 * Also drops the graphic objects, because their layout depends on the geometry.
 */
private void invalidateGeometry() {
    cachedGeometry = null;
    invalidateGraphicObjects();
    markRepaintPending();
}

/**
 * Resolves the area column index against the cached model each time; a column missing from it
 * gives -1, the same as having no area column. The new map and geometry are published only after
 * layout finishes.
 */
private void updateGeometry() {
    IlvTreeListModel treeModel = getCachedTreeModel();
    HashMap<Object, IlvTreemapGraphicObject> objectMap = new HashMap<Object, IlvTreemapGraphicObject>();
    int rAreaColumnIndex =
        areaColumnState.getColumn() != null
        ? IlvColumnUtilities.getColumnIndex(
                treeModel,
                areaColumnState.getColumn())
        : -1;

    computeGraphicObjects(treeModel, getTreeModel(),
                            rAreaColumnIndex,
                            objectMap);
    MarginGeometry g = new MarginGeometry();
    layoutGraphics(g, treeModel, objectMap);

    graphicObjects = objectMap;
    cachedGeometry = g;
}

/**
 * Cleared objects are rebuilt by the next draw, or on demand by getDisplayArea.
 */
private void invalidateGraphicObjects() {
    graphicObjects = null;
    markRepaintPending();
}

/**
 * Index into the cached model used by computeFillColor; -1 when no value column is resolved.
 */
private transient int colorColumnIndex;

private transient Object colorColumnEvaluator;

/**
 * Rebuilds the evaluator for the current scheme. The constant scheme has none, depth builds one
 * from the maximum tree depth, and value schemes build an enumerated or continuous distribution
 * when the color column is found in the cached model. If it is not found, the evaluator stays null
 * and fills come from the style.
 */
private void updateColorEvaluator() {
    IlvTreeListModel treeModel = getCachedTreeModel();
    if (colorScheme == COLORSCHEME_CONSTANT) {
        colorColumnEvaluator = null;
        colorColumnIndex = -1;
    } else if (colorScheme == COLORSCHEME_DEPTH) {
        TreeStructure treeStructure = computeTreeStructure(
                                    treeModel,
                                    getTreeModel());
        colorColumnEvaluator = treeStructure != null
            ? new DepthColorEvaluator(
                            getStyle(),
                            treeStructure.maxDepth)
            : null;
        colorColumnIndex = -1;
    } else if (colorScheme instanceof IlvValueColorScheme) {
        colorColumnEvaluator = null;
        colorColumnIndex = -1;
        if (colorColumnState.column != null) {
            colorColumnIndex = IlvColumnUtilities.getColumnIndex(
                    treeModel, colorColumnState.column);
            if (colorColumnIndex >= 0) {
                IlvValueColorScheme scheme =
                    (IlvValueColorScheme) colorScheme;
                if (colorColumnState.isEnumerated()) {
                    // Without declared enumeration values, the distinct values found in the tree
                    // are sorted with IlvUniversalComparator so the value list has a stable order.
                    List enumValues = colorColumnState.column.getEnumValues();
                    if (enumValues == null) {
                        LinkedHashSet valueSet = new LinkedHashSet();
                        Object rootNode = treeModel.getRoot();
                        if (rootNode != null) {
                            collectValues(rootNode, treeModel, colorColumnIndex,
                                            valueSet);
                        }
                        Object[] values = valueSet.toArray();
                        Arrays.sort(values, new IlvUniversalComparator());
                        enumValues = Arrays.asList(values);
                    }
                    colorColumnEvaluator =
                        scheme.createEnumeratedDistribution(
                                treeModel,
                                colorColumnState.column,
                                enumValues);
                } else {
                    colorColumnEvaluator =
                        scheme.createContinuousDistribution(
                                treeModel,
                                colorColumnState.column,
                                treeTableDataSource);
                }
            }
        }
    } else {
        throw new IlvInternalError("unexpected colorscheme");
    }
}

/**
 * Pre-order walk over the whole tree from the root, not only the focus subtree, so the value list
 * does not depend on the focus; the LinkedHashSet drops duplicates.
 */
private static void collectValues(Object node, IlvTreeListModel treeModel,
                                        int columnIndex, LinkedHashSet values) {
    values.add(treeModel.getValueAt(node, columnIndex));
    List<?> children = treeModel.getChildren(node);
    for(Object child : children) {
        collectValues(child, treeModel, columnIndex, values);
    }
}

/**
 * Except under the constant scheme, the legend shows scheme colors, so a change event is marked
 * too.
 */
private void invalidateColorEvaluator() {
    colorColumnEvaluator = null;
    colorColumnIndex = -1;

    markRepaintPending();
    if (colorScheme != COLORSCHEME_CONSTANT) {
        markChangePending();
    }
}

// -------------------------------------------------------------------------

// CONTROL POINTS

// -------------------------------------------------------------------------

@Override
public void setAnnotation(IlvDataSet dataSet, int pointRank, IlvDataAnnotation dataAnnotation) {
    // Data set addressing does not apply to tree nodes; use setAnnotation(Object,
    // IlvDataAnnotation) instead.
    throw new UnsupportedOperationException();
}

@Override
public void setAnnotation(IlvDataSet dataSet, IlvDataAnnotation dataAnnotation) {
    throw new UnsupportedOperationException();
}

@Override
public IlvDataAnnotation getAnnotation(IlvDataSet dataSet, int rank) {
    // Data set lookups find nothing here; per-node values come from getAnnotation(Object).
    return null;
}

@Override
public void setRenderingHint(IlvDataSet dataSet, int pointRank,
                              IlvDataRenderingHint renderingHint) {
    // Data set addressing does not apply to tree nodes; use setRenderingHint(Object,
    // IlvDataRenderingHint) instead.
    throw new UnsupportedOperationException();
}

@Override
public void setRenderingHint(IlvDataSet dataSet,
        IlvDataRenderingHint renderingHint) {
    throw new UnsupportedOperationException();
}

@Override
public IlvDataRenderingHint getRenderingHint(IlvDataSet dataSet, int pointRank) {
    return null;
}

@Override
public IlvDataRenderingHint getRenderingHint(IlvDataSet dataSet) {
    return null;
}


// -------------------------------------------------------------------------

// ANNOTATION

// -------------------------------------------------------------------------

@Override
public String computeDataLabel(IlvDataSetPoint p) {
    // The label text is the label column's value, or the node object itself when there is no label
    // column; a cluster node of this model without a value uses its id. Example: MessageFormat
    // "{0} units" with the value 5 gives "5 units". Returns null when no value exists.
    if (p instanceof IlvDisplayObjectArea) {
        IlvDisplayObjectArea displayObject = (IlvDisplayObjectArea) p;
        IlvObjectModelWithColumns model = displayObject.getModel();
        Object diObject = displayObject.getObject();

        IlvDataColumnInfo labelColumn = labelColumnState.getColumn();
        // The resolved label column index or -1.
        int rLabelColumnIndex = labelColumn != null
            ? IlvColumnUtilities.getColumnIndex(model, labelColumn)
            : -1;
        // The index is resolved against the display object's model, and a column absent from that
        // model falls back to the node object.
        Object value =
            rLabelColumnIndex >= 0
            ? model.getValueAt(diObject, rLabelColumnIndex)
            : diObject;
        if (value == null && diObject instanceof IlvClusterNode
            && ((IlvClusterNode) diObject).getPartitionedModel() == model) {
            value = ((IlvClusterNode) diObject).getId();
        }

        if (value == null) {
            return null;
        }

        Format format = getLabelFormat();
        if (format != null) {
            if (format instanceof MessageFormat) {
                value = format.format(new Object[] { value });
            } else {
                value = format.format(value);
            }
        } else {
            value = value.toString();
        }
        return (String) value;
    } else {
        return super.computeDataLabel(p);
    }
}

@Override
public Point computeDataLabelLocation(IlvDisplayPoint p,
                                      Dimension size) {
    // Returns the label's center point inside the node's pixel bounds. Example: bounds with x 10
    // and width 100 and a label 30 wide give x = 25 for LEFT and x = 95 for RIGHT. TOP and BOTTOM
    // work the same way on the y axis with the label height.
    if (p instanceof IlvDisplayObjectArea) {
        IlvDisplayObjectArea displayObject = (IlvDisplayObjectArea) p;
        if (displayObject.getShape() instanceof Rectangle) {
            Rectangle bounds = (Rectangle) displayObject.getShape();

            int alignX = getResolvedLabelAlignmentX();
            int alignY = getLabelAlignmentY();

            int x;
            switch (alignX) {
            case SwingConstants.CENTER:
                x = (int) Math.floor(bounds.getCenterX());
                break;
            case SwingConstants.LEFT:
                x = bounds.x + (int) Math.ceil(0.5 * (double) size.width);
                break;
            case SwingConstants.RIGHT:
                x = bounds.x + bounds.width
                    - (int) Math.ceil(0.5 * (double) size.width);
                break;
            default:
                throw new IlvInternalError("unexpected alignmentX=" + alignX);
            }

            int y;
            switch (alignY) {
            case SwingConstants.CENTER:
                y = (int) Math.floor(bounds.getCenterY());
                break;
            case SwingConstants.TOP:
                y = bounds.y + (int) Math.ceil(0.5 * (double) size.height);
                break;
            case SwingConstants.BOTTOM:
                y = bounds.y + bounds.height
                    - (int) Math.ceil(0.5 * (double) size.height);
                break;
            default:
                throw new IlvInternalError("unexpected alignmentY=" + alignY);
            }

            Point labelPoint = new Point(x, y);
            return labelPoint;
        }
    }
    return super.computeDataLabelLocation(p, size);
}

public String computeInfoTextDescriptionPart(IlvDisplayObjectArea displayObject) {
    // Uses the same text as the data label.
    return computeDataLabel(displayObject);
}

/**
 * Shows the color column value, formatted like legend labels. NaN numbers, null values and a
 * missing color column give null.
 */
public String computeInfoTextValuePart(IlvDisplayObjectArea displayObject) {
    IlvObjectModelWithColumns model = displayObject.getModel();
    Object diObject = displayObject.getObject();
    IlvDataColumnInfo colorColumn = colorColumnState.getColumn();
    // The resolved color column index or -1.
    int rColorColumnIndex = colorColumn != null
        ? IlvColumnUtilities.getColumnIndex(model, colorColumn)
        : -1;
    if (rColorColumnIndex >= 0) {
        Object value = model.getValueAt(diObject, rColorColumnIndex);
        if (!(value instanceof Number) || !Double.isNaN(((Number) value).doubleValue())) {
            Format format = getLegendLabelFormat();
            if (value == null) {
                return null;
            }
            if (format != null) {
                if (format instanceof MessageFormat) {
                    return format.format(new Object[] { value });
                } else {
                    return format.format(value);
                }
            }
            return value.toString();
        }
    }
    return null;
}

/**
 * Records whether the style sheets read the focus level or the leaf state, then builds a new data
 * model style and installs it. Without styling support both flags are reset.
 */
@Override
public void applyStyles(boolean precedenceOfPreset) throws Exception {
    IlvStylingSupport stylingSupport = IlvStylingSupport.get(getChart());
    if (stylingSupport != null) {
        usesFocusStyleProperties = ((IlvCSSBeans) stylingSupport)
            .usesModelAttributes(focusStyleProperties);
        usesLeafStyleProperties = ((IlvCSSBeans) stylingSupport)
            .usesModelAttributes(leafStyleProperties);
        IlvDataModelStyle modelStyle = applyStyles(stylingSupport);
        setDataModelStyle(modelStyle);
    } else {
        usesFocusStyleProperties = false;
        usesLeafStyleProperties = false;
    }
}

/**
 * Builds a data model style from scratch: the model and class column are set, beans are customized
 * with the model style and this renderer, the resulting style is applied, and every node of the
 * focus subtree is styled into a new map.
 */
public IlvDataModelStyle applyStyles(IlvStylingSupport stylingSupport) {
    IlvChart chart = getChart();
    ((IlvCSSBeans) stylingSupport).clear();

    IlvTreeListModel model = getCachedTreeModel();
    IlvDataColumnInfo cssClassesColumn =
        cssClassesColumnState.getColumn();
    // The resolved CSS classes column index or -1.
    int rCSSClassesColumnIndex = cssClassesColumn != null
        ? IlvColumnUtilities.getColumnIndex(
        model, cssClassesColumn)
        : -1;

    IlvDataModelStyle modelStyle =
        new IlvDataModelStyle(stylingSupport);

    modelStyle.setModel(model);
    modelStyle.setCSSClassesColumnIndex(rCSSClassesColumnIndex);

    IlvCSSModel cssModel =
        modelStyle.getCSSModel(getFocusLevel());

    // Both the model style and the renderer take part in bean customization, so CSS can set
    // properties on either of them.
    stylingSupport.customizeBeans(
            cssModel,
            modelStyle.getCSSModelRoot(),
            modelStyle.getCSSModelRoot(),
            new Object[] { modelStyle, this },
            null);
    applyModelStyle(modelStyle);

    HashMap<Object, IlvDataObjectStyle> styleMap =
        new HashMap<Object, IlvDataObjectStyle>();

    styleTree(chart, stylingSupport, false,
                cssModel, model,
                styleMap);

    modelStyle.setObjectStyles(styleMap);

    return modelStyle;
}

private void applyModelStyle(IlvDataModelStyle modelStyle) {
    // The stroke chosen by the style sheets is copied into the inherited usedStroke field before
    // the renderer style is replaced.
    super.usedStroke = modelStyle.getUsedStroke();
    setStyle(modelStyle.getStyle(this, getStyle()));
}

static {
    // Registers this class under the renderer name "Treemap" when the class loads.
    IlvChartRenderer.register("Treemap", IlvTreemapChartRenderer.class);
}


// -------------------------------------------------------------------------

// CONSTRUCTION, ADAPTERS

// -------------------------------------------------------------------------

public IlvTreemapChartRenderer() {
    // Wraps the inherited default data source before anything else, so getTreeModel works for all
    // later calls. With no chart yet, repaintIfPending only clears its flag.
    updateDataSource(getDataSource(), null);

    boolean doRefreshStyles = false;
    boolean doRepaint = false;
    boolean doFireChange = false;

    if (updateAreaColumn()) {
        // Structural modification: graphic objects
        doRepaint = true;
    }
    if (updateColorColumn()) {
        // Structural modification: graphics colors
        doRepaint = true;
        doFireChange = true;
    }
    if(updateLabelColumn()) {
        doRepaint = true;
    }
    if(updateCssClassesColumn()) {
        doRefreshStyles = true;
        doRepaint = true;
    }

    if(doRefreshStyles) {
        refreshStylesIfPending();
    }
    if(doRepaint) {
        repaintIfPending();
    }
    if(doFireChange) {
        fireChangeIfPending();
    }
}

/**
 * cachedTreeModel is transient, so it is rebuilt from the restored data source and the listener is
 * attached to the rebuilt model.
 */
private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException {

    in.defaultReadObject();
    if (treeTableDataSource != null) {
        if(getTreeModel() != null) {
            setTreeListModel(getTreeModel());
            cachedTreeModel.addTreeListModelListener(getTreeModelListener());
        }
    }
}

class MyChartListener implements ChartListener, Serializable {
    /**
     * A resized plot changes the pixel-to-ratio conversion, so the geometry is rebuilt.
     */
    public void chartAreaChanged(ChartAreaEvent e) {
        invalidateGeometry();
        repaintIfPending();
    }
}


class MyChartPropertyChangeListener
implements PropertyChangeListener, Serializable {

    /**
     * Orientation decides how TRAILING directions and left/right margins resolve, so the layout is
     * redone.
     */
    public void propertyChange(PropertyChangeEvent event) {
        String property = event.getPropertyName();
        if ("componentOrientation".equals(property)) {
            invalidateGeometry();
            invalidateGraphicObjects();
            repaintIfPending();
        }
    }
}


/**
 * Batches invalidations: between the outermost eventSeriesBegin and eventSeriesEnd, changes only
 * set dirty flags, and the outermost end applies them and flushes styles, repaint and change
 * events once.
 */
class MyTreeModelListener
implements TreeListModelListener, Serializable {
    private int seriesDepth = 0;
    private boolean graphicsDirty;
    private boolean colorsDirty;
    private boolean stylesDirty;
    private boolean repaintDirty;
    private boolean changeDirty;

    public void beforeDataChange(TreeListModelEvent evt) {
    }

    /**
     * Opens a series that objectsChanged closes; removal handling expects objectsChanged to follow
     * it.
     */
    private void beginDataChange() {
        eventSeriesBegin();
        graphicsChanged();
        if (colorScheme != COLORSCHEME_CONSTANT) {
            colorsChanged();
        }
    }

    /**
     * Dirty flags are reset only at the outermost begin, so nested series accumulate into one
     * flush.
     */
    public void eventSeriesBegin() {
        if (seriesDepth == 0) {
            graphicsDirty = false;
            colorsDirty = false;
            stylesDirty = false;
            repaintDirty = false;
            changeDirty = false;
        }
        seriesDepth++;
    }

    /**
     * The order matters: styles are refreshed before the repaint so the repaint shows them, and
     * the change event fires last.
     */
    public void eventSeriesEnd() {
        if (--seriesDepth == 0) {
            if (graphicsDirty) {
                invalidateGraphicObjects();
            }
            if (colorsDirty) {
                invalidateColorEvaluator();
            }
            if (stylesDirty) {
                markStylesPending();
            }
            if (repaintDirty) {
                markRepaintPending();
            }
            if(changeDirty) {
                markChangePending();
            }

            // Present modification immediately
            refreshStylesIfPending();
            repaintIfPending();
            fireChangeIfPending();
        }
    }

    /**
     * Each of these helpers applies at once outside a series and only records a flag inside one.
     */
    private void graphicsChanged() {
        if (seriesDepth > 0) {
            graphicsDirty = true;
        } else {
            invalidateGraphicObjects();

            // Present modification immediately
            repaintIfPending();
        }
    }

    private void colorsChanged() {
        if (seriesDepth > 0) {
            colorsDirty = true;
        } else {
            invalidateColorEvaluator();

            // Present modification immediately
            repaintIfPending();
            fireChangeIfPending();
        }
    }

    private void stylesChanged() {
        if (seriesDepth > 0) {
            stylesDirty = true;
        } else {
            markStylesPending();

            // Present modification immediately
            refreshStylesIfPending();
            repaintIfPending();
        }
    }

    private void repaintRequested() {
        if (seriesDepth > 0) {
            repaintDirty = true;
        } else {
            markRepaintPending();

            // Present modification immediately
            repaintIfPending();
        }
    }

    private void changeRequested() {
        if (seriesDepth > 0) {
            changeDirty = true;
        } else {
            markChangePending();

            // Present modification immediately
            fireChangeIfPending();
        }
    }

    /**
     * A null column means any column may have changed. Area changes redo the layout, color changes
     * rebuild value-scheme colors, label changes repaint and CSS class changes restyle.
     */
    public void dataChanged(TreeListModelEvent evt) {
        IlvDataColumnInfo column = evt.getColumnInfo();
        eventSeriesBegin();
        try {
            if (column == null
                || column == areaColumnState.getColumn()) {

                graphicsChanged();
            }
            if (column == null
                || column == colorColumnState.getColumn()) {

                if (colorScheme != COLORSCHEME_CONSTANT
                    && colorScheme != COLORSCHEME_DEPTH) {
                    colorsChanged();
                }
            }
            if(column == null
               || column == labelColumnState.getColumn()) {
                repaintRequested();
            }
            if(column == null
               || column == cssClassesColumnState.getColumn()) {
                if (seriesDepth > 0 && stylesDirty) {
                    // Styles will be computed for all nodes
                } else {
                    // Restyles the changed node, or its whole subtree when the event is recursive,
                    // clearing cached CSS results first.
                    updateStylesAfterChange(evt.getObjectPath(), evt.isRecursive(), true);
                }
            }
        } finally {
            eventSeriesEnd();
        }
    }

    /**
     * This handler and duringObjectsRemoved test the same mask bit with opposite results, so
     * exactly one of them calls removeObjects for a given model.
     */
    public void beforeObjectsRemoved(TreeListModelEvent evt) {
        if ((cachedTreeModel.getSupportedEventsMask() & 2) != 0) {

            removeObjects(evt);
        }
    }

    public void duringObjectsRemoved(TreeListModelEvent evt) {
        if ((cachedTreeModel.getSupportedEventsMask() & 2) == 0) {

            removeObjects(evt);
        }
    }

    /**
     * Clears styles for the removed paths while they still resolve, and opens a series that
     * objectsChanged closes. Removing root-level nodes clears all object styles.
     */
    private void removeObjects(TreeListModelEvent evt) {
        Object[] removedObjects = evt.getOldObjects();
        if (removedObjects.length > 0) {
            beginDataChange();

            TreePath parentPath = evt.getParentPath();

            if (parentPath == null) {
                // Removing whole root nodes
                if (removedObjects.length > 0) {
                    clearObjectStyles();
                }
            } else {
                for (int i = 0; i < removedObjects.length; i++) {
                    clearStylesForPath(parentPath.pathByAddingChild(removedObjects[i]));
                }
            }
        }
    }

    /**
     * Opens the series itself only if no removal opened it. Inserted nodes are then styled
     * top-down without clearing.
     */
    public void objectsChanged(TreeListModelEvent evt) {
        Object[] removedObjects = evt.getOldObjects();
        if (removedObjects.length == 0) {
            beginDataChange();
        }
        TreePath parentPath = evt.getParentPath();
        Object[] insertedObjects = evt.getNewObjects();
        for (int i = 0; i < insertedObjects.length; i++) {
            updateStylesAfterChange(parentPath != null
                    ? parentPath.pathByAddingChild(insertedObjects[i])
                    : new TreePath(insertedObjects[i]), true, false);
        }

        if(usesLeafStyleProperties && parentPath != null) {
            Object parentNode = parentPath.getLastPathComponent();
            int newChildCount = evt.getModel().getChildren(parentNode).size();
            // Example: a parent with no children gets one inserted and none removed, so
            // newChildCount is 1 and oldChildCount is 0; its leaf state flips and it is restyled.
            int oldChildCount = newChildCount - insertedObjects.length
                + removedObjects.length;
            // The parent's leaf state changed.
            if((oldChildCount == 0) != (newChildCount == 0)) {
                updateStylesAfterChange(parentPath, false, true);
            }
        }

        repaintRequested();
        changeRequested();
        eventSeriesEnd();
    }

    /**
     * A null column means the column set changed as a whole, so all four states are re-resolved.
     */
    public void columnAdded(TreeListModelEvent evt) {
        IlvDataColumnInfo column = evt.getColumnInfo();
        if (column == null) {
            updateAllColumns(evt);
        } else {
            eventSeriesBegin();
            try {
                if (areaColumnState.updateAfterColumnAdded(
                    evt.getModel(), column)) {
                    graphicsChanged();
                }
                if (colorColumnState.updateAfterColumnAdded(
                    evt.getModel(), column)) {
                    colorsChanged();
                    changeRequested();
                }
                if(labelColumnState.updateAfterColumnAdded(
                    evt.getModel(), column)) {
                    repaintRequested();
                }
                if(cssClassesColumnState.updateAfterColumnAdded(
                    evt.getModel(), column)) {
                    stylesChanged();
                }
            } finally {
                eventSeriesEnd();
            }
        }
    }

    /**
     * Re-resolves each state against the event's model, all inside one series.
     */
    private void updateAllColumns(TreeListModelEvent evt) {
        eventSeriesBegin();
        try {
            if (areaColumnState.update(evt.getModel())) {
                graphicsChanged();
            }
            if (colorColumnState.update(evt.getModel())) {
                colorsChanged();
                changeRequested();
            }
            if(labelColumnState.update(evt.getModel())) {
                repaintRequested();
            }
            if(cssClassesColumnState.update(evt.getModel())) {
                stylesChanged();
            }
        } finally {
            eventSeriesEnd();
        }
    }

    public void beforeColumnRemoved(TreeListModelEvent evt) {
    }

    /**
     * A null column means the column set changed as a whole, so all four states are re-resolved.
     */
    public void columnRemoved(TreeListModelEvent evt) {
        IlvDataColumnInfo column = evt.getColumnInfo();
        if (column == null) {
            updateAllColumns(evt);
        } else {
            eventSeriesBegin();
            try {
                if (areaColumnState.updateAfterColumnRemoved(
                    evt.getModel(), column)) {
                    graphicsChanged();
                }
                if (colorColumnState.updateAfterColumnRemoved(
                    evt.getModel(), column)) {
                    colorsChanged();
                    changeRequested();
                }
                if(labelColumnState.updateAfterColumnRemoved(
                    evt.getModel(), column)) {
                    repaintRequested();
                }
                if(cssClassesColumnState.updateAfterColumnRemoved(
                    evt.getModel(), column)) {
                    stylesChanged();
                }
            } finally {
                eventSeriesEnd();
            }
        }
    }

    /**
     * Only the color column reacts, and only to changes of enumeration or value range, which
     * change the color distribution; that applies to value schemes only.
     */
    public void columnPropertyChanged(TreeListModelEvent evt) {
        IlvDataColumnInfo column = evt.getColumnInfo();
        eventSeriesBegin();
        try {
            if (column == areaColumnState.getColumn()) {
            }
            if (column == colorColumnState.getColumn()) {
                if (evt.getType() == TreeListModelEvent.Type.ENUMERATED_CHANGED
                        || evt.getType() == TreeListModelEvent.Type.ENUM_VALUES_CHANGED
                        || evt.getType() == TreeListModelEvent.Type.MIN_VALUE_CHANGED
                        || evt.getType() == TreeListModelEvent.Type.MAX_VALUE_CHANGED) {
                    if (colorScheme != COLORSCHEME_CONSTANT
                        && colorScheme != COLORSCHEME_DEPTH) {
                        colorsChanged();
                    }
                }
            }
            if(column == labelColumnState.getColumn()) {
            }
            if(column == cssClassesColumnState.getColumn()) {
            }
        } finally {
            eventSeriesEnd();
        }
    }
}

class MyTreeTableDataSourceListener
implements TreeTableDataSourceListener, Serializable {
    /**
     * Only events with this mask bit set carry a tree model swap. The listener then moves to the
     * new model, and layout, colors and styles are all rebuilt and flushed.
     */
    public void dataSourceChanged(TreeTableDataSourceEvent event) {
        if ((event.getChangeMask() & 4) != 0) {
            IlvTreeListModel oldTreeModel = event.getOldTreeModel();
            IlvTreeListModel newTreeModel = event.getNewTreeModel();
            if (newTreeModel != oldTreeModel) {
                IlvTreeListModel oldCachedTreeModel = cachedTreeModel;
                setTreeListModel(newTreeModel);
                if(oldCachedTreeModel != null) {
                    oldCachedTreeModel.removeTreeListModelListener(getTreeModelListener());
                }
                cachedTreeModel.addTreeListModelListener(getTreeModelListener());

                invalidateGraphicObjects();
                if(colorScheme != COLORSCHEME_CONSTANT) {
                    invalidateColorEvaluator();
                }
                clearObjectStyles();
                markStylesPending();
                markRepaintPending();
                markChangePending();

                // Present modification immediately
                refreshStylesIfPending();
                repaintIfPending();
                fireChangeIfPending();
            }
        }
    }
}

}
