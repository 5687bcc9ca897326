// Stand-in for the Gantt core's table column of a chart's table: the Swing column it adds.
package ilog.views.gantt.swing;

import javax.swing.table.TableColumn;

public interface IlvJTableColumn
{
	TableColumn getColumn();
}
