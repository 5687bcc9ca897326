/*
 * Holds the display settings for a tree grid with a Gantt column as public fields with built-in
 * defaults, next to a Properties source handed to the constructor. The constructor keeps that
 * source and reads the paging settings and the filter mode from it through PropertyUtil. The typed
 * property getters also pass this object to PropertyUtil, and the single-argument getProperty
 * reads the Properties directly. Editable field names are kept in lower case so that lookups
 * ignore case. Tool bar items are stored by name in the order they were first added.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler;

import com.ibm.tivoli.maximo.miniapps.scheduler.max.HasProperties;
import com.ibm.tivoli.maximo.miniapps.scheduler.max.PropertyUtil;
import com.ibm.tivoli.maximo.miniapps.treegrid.TreeGridColumn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class UIOptions implements HasProperties {

    public List<TreeGridColumn> additionalLockedColumns = new ArrayList<TreeGridColumn>();
    public GanttOptions ganttOptions = new GanttOptions();

    public ToolbarOptions toolbar = new ToolbarOptions();

    public boolean toolbarVisible = true;
    public boolean filterVisible = false;
    /**
     * The constructor overwrites this initial value with the "gantt.filter" property, which also
     * falls back to 3.
     */
    public int filterMode = FILTER_SHOW_ALL_FOUND_WITH_CHILDREN; // 0 Hide all not found, 1 Iterate all data of virtual lists to find next filtered element, 2 Show all found, 3 show all found with children
    public boolean filterHideParents = false;
    public int selectionMode = 4; //0 nothing,1 select,2 animate to work,4 hierarchical select + animate to work

    public PagerMode pagerMode = PagerMode.Smart;

    //noinspection unused,UnusedDeclaration
    public boolean searchVisible = true;
    //noinspection unused,UnusedDeclaration
    public boolean filterToggleVisible = true;

    public UIMode mode = UIMode.Activities;

    /**
     * 33 is 32 + 1, so the sorting bit is set along with the 32 bit.
     */
    public int allowUndo = 33; // 0 disabled, 1 sorting, 2 editing, 4 manual gantt, 8 filter, 16 filter mode
    public boolean customGrouping = false;
    public boolean rowCalendars = false;
    public boolean syncEnabled = false;
    public String syncId = "TGRIDSYNC";
    public String cfgId = "TGRIDCOOKIE";

    public Perf perf = new Perf();

    public boolean isSelectionEnabled = true;

    //noinspection unused,UnusedDeclaration
    public boolean canEdit = true;
    //noinspection unused,UnusedDeclaration
    public String defaultSort = null;

    //null - none, id - value of "id" column, 2..20 - predefined descriptions for column "project xxx", "object xxx", etc
    public String columnBeforeDescription = null;

    //noinspection unused,UnusedDeclaration
    public String gridTitle = null;

    public boolean saveState = true;
    public boolean saveSelected = true;
    public boolean saveExpanded = true;
    public boolean saveFilters = true;
    public boolean saveValues = false;
    //noinspection unused,UnusedDeclaration
    public boolean saveScrollLeft = true;
    //noinspection unused,UnusedDeclaration
    public boolean saveScrollTop = true;
    //noinspection unused,UnusedDeclaration
    public boolean saveSearch = true;
    public boolean wrapSearchAtEnd = true;

    public boolean zoomToWeek = true;
    public boolean zoomIn = true;
    public boolean zoomOut = true;
    //noinspection unused,UnusedDeclaration
    public boolean zoomToFit = true;
    public boolean zoomToWork = true;
    public boolean export = false;
    public boolean ganttCanHide = true;
    //noinspection FieldCanBeLocal,unused
    public String groupCol = "name";
    public int tableWidth = 500;

    public int maxSortColumns = 3;
    @SuppressWarnings("unused")
    public int minRowHeight = 0;
    public int stripeRows = 0;
    /**
     * Both values are in milliseconds: tooltips wait half a second and stay for five seconds.
     */
    public int tooltipDelayMS = 500;
    public int tooltipShowDurationMS = 5000;
    public Map<String, String> actions = new HashMap<String, String>();
    @SuppressWarnings("unused")
    public String defaultSearchExpression = null;

    @SuppressWarnings("unused")
    public Object getProperty(String item) {
        // Properties.getProperty returns null when the key is missing, so callers must handle
        // null.
        return props.getProperty(item);
    }

    /**
     * Field names are compared in lower case, so a stored "worktype" matches a query for
     * "WorkType". A null name always returns false.
     */
    public boolean canEdit(String s) {
        return s != null && canEditFields.contains(s.toLowerCase());
    }

    /**
     * A null name is ignored. Adding the same name twice leaves a duplicate in the list, which
     * does not change what canEdit returns.
     */
    public void setCanEdit(String str) {
        if (null != str)
            canEditFields.add(str.toLowerCase());
    }


    private Properties props;

    /**
     * Unlike the single-argument getProperty, this one takes a default and goes through
     * PropertyUtil with this object.
     */
    public String getProperty(String prop, @SuppressWarnings("SameParameterValue") String def) {
        return (String) PropertyUtil.getProperty(this, prop, def);
    }


    public int getIntProperty(String prop, @SuppressWarnings("SameParameterValue") int defValue) {
        return PropertyUtil.getIntProperty(this, prop, defValue);
    }


    public boolean getBooleanProperty(String prop, @SuppressWarnings("SameParameterValue") boolean defValue) {
        return PropertyUtil.getBooleanProperty(this, prop, defValue);
    }

    /**
     * props is assigned before the PropertyUtil lookups, because those lookups are handed this
     * object and getProperty reads props.
     */
    public UIOptions(Properties skdProps) {
        props = skdProps;
        // childPartLength and childPartMin both come from "gantt.immediateRenderRowCount" with a
        // default of 0. Horizontal paging defaults to 1, and progressive rendering defaults to
        // true.
        paging = new Paging(
                PropertyUtil.getIntProperty(this, "gantt.immediateRenderRowCount", 0),
                PropertyUtil.getIntProperty(this, "gantt.immediateRenderRowCount", 0),
                PropertyUtil.getIntProperty(this, "gantt.horizontalPaging", 1),
                PropertyUtil.getBooleanProperty(this, "gantt.progressiveRendering", true)
        );
        filterMode = PropertyUtil.getIntProperty(this, "gantt.filter", FILTER_SHOW_ALL_FOUND_WITH_CHILDREN);
    }

    /**
     * These are bit flags that can be combined: RESIZE_VERTICAL | RESIZE_HORIZONTAL gives
     * RESIZE_BOTH (3), and adding 4 gives 7.
     */
    public static final int RESIZE_NONE = 0;
    public static final int RESIZE_VERTICAL = 1;
    public static final int RESIZE_HORIZONTAL = 2;
    public static final int RESIZE_BOTH = 3;
    public static final int RESIZE_SHOW_GRID_WHEN_RESIZING = 4;


    @SuppressWarnings("unused")
    public int treeIconsInHeader = 0;
    @SuppressWarnings("unused")
    public int minTreeIconsInHeader = 0;
    /**
     * The default of 0 equals RESIZE_NONE.
     */
    @SuppressWarnings("unused")
    public int resizeOptions = 0;


    @SuppressWarnings("unused")
    public void addColumn(TreeGridColumn col) {

        // Columns are appended in call order, and the list does not check for duplicates.
        additionalLockedColumns.add(col);
    }

    /**
     * Names are stored in lower case by setCanEdit, and canEdit queries them the same way.
     */
    List<String> canEditFields = new ArrayList<String>();

    static class Perf {
        public boolean ganttHover = true;
        public boolean focusWholeRow = true;
        public boolean hover = true;
    }

    /**
     * These are powers of two, so they can be combined: deleted plus collapsed rows is 1 | 8 = 9.
     */
    public static final int NO_SELECT_DELETED_ROWS = 1;
    public static final int NO_SELECT_FILTERED_ROWS = 2;
    public static final int NO_SELECT_MANUALLY_HIDDEN_ROWS = 4;
    public static final int NO_SELECT_COLLAPSED_ROWS = 8;
    public boolean infoRowEnbled = false;
    /**
     * The template holds three placeholders, {{start}}, {{end}} and {{rows}}. No code in this
     * class fills them in.
     */
    public String infoRowTextTemplate = "Start {{start}} / End {{end}} / {{rows}} Rows";

    /**
     * The values are fixed once by the constructor from properties. GanttPaging receives the
     * "gantt.horizontalPaging" value.
     */
    static class Paging {

        public int childPartLength;
        public int childPartMin;
        public int GanttPaging;
        public boolean progressiveRendering;

        public Paging(int childPartLength, int childPartMin, int ganttPaging, boolean progressiveRendering) {
            this.childPartLength = childPartLength;
            this.childPartMin = childPartMin;
            GanttPaging = ganttPaging;
            this.progressiveRendering = progressiveRendering;
        }

    }

    /**
     * These are the values of filterMode, as ordinals rather than bit flags.
     */
    public static final int FILTER_HIDE_ALL_NOT_FOUND = 0; //todo throw a warning in case of virtual grid
    @SuppressWarnings("unused")
    public static final int FILTER_HIDE_ALL_NOT_FOUND_ITERATE_ALL = 1;
    public static final int FILTER_SHOW_ALL_FOUND = 2;
    public static final int FILTER_SHOW_ALL_FOUND_WITH_CHILDREN = 3;


    public Paging paging;

    /** Whether the grid shows activities or resources. */
    public enum UIMode { Activities, Resources }

    /** Whether and how the grid's pager shows. */
    public enum PagerMode { Hidden, Smart }

    /** Options of the Gantt column. */
    public static class GanttOptions {
    }

    /** The grid's tool bar items, by name, in the order added. */
    public static class ToolbarOptions {
        /**
         * A LinkedHashMap keeps items in the order their names were first added, and getItem is a
         * plain lookup on this map.
         */
        public final Map<String, ToolBarItem> items = new java.util.LinkedHashMap<String, ToolBarItem>();

        /** The item of that name, made (and added) on first use. */
        public ToolBarItem addItem(String name) {
            // If the name already exists, the same item is returned and its place in the order
            // stays the same, so repeated calls configure one item.
            ToolBarItem ti = items.get(name);
            if (ti == null) {
                ti = new ToolBarItem(name);
                items.put(name, ti);
            }
            return ti;
        }

        /**
         * Returns null when no item has that name. Unlike addItem, it never creates one.
         */
        public ToolBarItem getItem(String name) {
            return items.get(name);
        }

        public static class ToolBarItem {
            public final String name;
            public String type;
            public String icon;
            public String iconChecked;
            public String tooltip;
            public String onclick;
            public String onCheck;
            public String onUnCheck;
            public String gridAction;
            public TMenuItem menuItem; // typed as its caller sets and reads it
            public Object value;
            public boolean visible = true;
            public boolean Disabled;
            public int Switch;
            public int width;
            public int Height;
            /**
             * The reference is final, but the object's contents can still be changed to carry
             * extra item settings.
             */
            public final com.ibm.json.java.JSONObject props = new com.ibm.json.java.JSONObject();

            public ToolBarItem(String name) {
                this.name = name;
            }
        }
    }
}
