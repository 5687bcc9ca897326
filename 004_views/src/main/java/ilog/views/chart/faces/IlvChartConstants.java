package ilog.views.chart.faces;

/**
 * Some constants for the chart component.
 */
public interface IlvChartConstants {

    /**
     * Interactor property.
     */
    public static final String INTERACTOR = "interactor";

    /**
     * Interactor property ID.
     */
    public static final String INTERACTOR_ID = "interactorId";

    /**
     * State URL property.
     */
    public static final String STATE_URL = "stateURL";

    /**
     * Message box property.
     */
    public static final String MESSAGEBOX = "messageBox";

    /**
     * Data source property.
     */
    public static final String DATA_SOURCE = "dataSource";

    /**
     * Data source ID property.
     */
    public static final String DATA_SOURCE_ID = "dataSourceId";

    /**
     * Chart type property ID.
     */
    public static final String TYPE = "type";

    /**
     * Zoom action name property.
     */
    public static final String ZOOM_ACTION_NAME = "zoomAction";

    /**
     * Pan action name property.
     */
    public static final String PAN_ACTION_NAME = "panAction";

    /**
     * Overview action name property.
     */
    public static final String OVERVIEW_ACTION_NAME = "OverviewAction";

    /**
     * Style sheets property.
     */
    public static final String STYLE_SHEETS = "styleSheets";

    /**
     * Style sheet property.
     */
    public static final String STYLE_SHEET = "styleSheet";

    /**
     * X zoom factor property.
     */
    public static final String X_ZOOM_FACTOR = "XZoomFactor";

    /**
     * Y zoom factor property.
     */
    public static final String Y_ZOOM_FACTOR = "YZoomFactor";

    /**
     * Update interval property.
     */
    public static final String UPDATE_INTERVAL = "updateInterval";

    /**
     * Is X zooming allowed property.
     */
    public static final String X_ZOOM_ALLOWED = "XZoomAllowed";

    /**
     * Is Y zooming allowed property.
     */
    public static final String Y_ZOOM_ALLOWED = "YZoomAllowed";

    /**
     * Is X panning allowed property.
     */
    public static final String X_PAN_ALLOWED = "XPanAllowed";

    /**
     * Is Y panning allowed property.
     */
    public static final String Y_PAN_ALLOWED = "YPanAllowed";

    /**
     * Is auto refresh property.
     */
    public static final String AUTO_REFRESH = "autoRefresh";

    /**
     * Layout property.
     */
    public static final String LAYOUT = "layout";

    /**
     * Legend layout property.
     */
    public static final String LEGEND_LAYOUT = "legendLayout";

    /**
     * Chart property.
     */
    public static final String CHART = "chart";

    /**
     * Filename property.
     */
    public static final String FILENAME = "filename";

    /**
     * Refresh data property.
     */
    public static final String REFRESH_DATA = "refreshData";

    /**
     * Column mapping property.
     */
    public static final String X_COLUMN_MAPPING = "xColumn";

    /**
     * Column mapping property.
     */
    public static final String Y_COLUMN_MAPPING = "yColumn";

    /**
     * Column mapping property.
     */
    public static final String LABEL_COLUMN_MAPPING = "labelColumn";

    /**
     * Database user property.
     */
    public static final String DATABASE_USER = "user";

    /**
     * Database password property.
     */
    public static final String DATABASE_PASSWORD = "password";

    /**
     * Database query property.
     */
    public static final String DATABASE_QUERY = "query";

    /**
     * Database URL property.
     */
    public static final String DATABASE_URL = "url";

    /**
     * Database driver property.
     */
    public static final String DATABASE_DRIVER = "driver";

    /**
     * Database result set property.
     */
    public static final String DATABASE_RESULT_SET = "resultSet";

    /**
     * Session ID prefix.
     */
    public final static String SESSION_ID_PREFIX = "ILOGCharts_";

    /**
     * Picking mode property.
     */
    public final static String PICKING_MODE = "pickingMode";

    /**
     * Possible value for the picking mode property. Try to select the closest symbol.
     */
    public final static int ITEM_PICKING = 1;

    /**
     * Possible value for the picking mode property.
     * Try to select the closest symbol and the closest point on the curve.
     */
    public final static int NEAREST_ITEM_PICKING = 3;

    /**
     * Possible value for the picking mode property. Try to select the closest point on the curve.
     */
    public final static int NEAREST_POINT_PICKING = 2;

    /**
     * Property name for keeping the visible window. Like the other names here, it is a fixed
     * string key that stored values are looked up by, so renaming it breaks that lookup.
     */
    public static final String KEEP_VISIBLE_WINDOW = "keepVisibleWindow";

}
