// Stand-in for the chart library core: IlvBaseTextDirectionEditor (plain body).
package ilog.views.util.beans.editor;

public class IlvBaseTextDirectionEditor {
}
