/*
 * Ties a partitioner to one data model and one of its columns, and keeps a cached index of that
 * column in the model up to date. The constructor stores model and column, computes the index
 * through IlvColumnUtilities, then registers a listener matched to the kind of model: flat list,
 * flat set, tree list or tree set. Each listener recomputes the index only when a column is added
 * or removed, and ignores data events. Subclasses read getModel, getColumn and getColumnIndex
 * while classifying items. dispose removes the listener and clears model and column, so those two
 * getters return null afterwards.
 */
package ilog.views.chart.datax.adapter.partition;

import ilog.views.chart.datax.IlvColumnUtilities;
import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvObjectModelWithColumns;
import ilog.views.chart.datax.flat.list.IlvFlatListModel;
import ilog.views.chart.datax.flat.list.event.FlatListModelEvent;
import ilog.views.chart.datax.flat.list.event.FlatListModelListener;
import ilog.views.chart.datax.flat.set.IlvFlatSetModel;
import ilog.views.chart.datax.flat.set.event.FlatSetModelEvent;
import ilog.views.chart.datax.flat.set.event.FlatSetModelListener;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import ilog.views.chart.datax.tree.list.event.TreeListModelEvent;
import ilog.views.chart.datax.tree.list.event.TreeListModelListener;
import ilog.views.chart.datax.tree.set.IlvTreeSetModel;
import ilog.views.chart.datax.tree.set.event.TreeSetModelEvent;
import ilog.views.chart.datax.tree.set.event.TreeSetModelListener;

/**
 * This class is the abstract superclass for all <code>IlvPartitioner</code> that assign
 * each data item to a class based on the value of a data column of the data item.
 *
 * This class does the following:
 * - it stores the model and column of interest
 * - it registers a model listener to the model
 * - it keeps the column index up-to-date.
 */
public abstract class IlvColumnValuePartitioner<CIT extends IlvClusterId>
   extends IlvAbstractPartitioner<CIT>
   implements IlvPartitioner<CIT>
{
   /**
    * Returns the data model.
    * @return the data model.
    */
   public IlvObjectModelWithColumns getModel()
   {
      return model;
   }

   /**
    * Returns the column.
    * @return the column.
    */
   public IlvDataColumnInfo getColumn()
   {
      return column;
   }

   /**
    * Returns the column index (assuming that the column is contained in the data model).
    * @return the column index.
    */
   public int getColumnIndex()
   {
      // The value is cached: it is set in the constructor and refreshed only by column-added or
      // column-removed events, so classifying an item needs no column lookup.
      return columnIndex;
   }

   /**
    * Recomputes the index of the column in the model.
    */
   private void updateColumnIndex()
   {
      // Runs from listener callbacks and reads both model and column, which is why dispose removes
      // the listener before it clears those fields.
      columnIndex = IlvColumnUtilities.getColumnIndex(model, column);
   }

   /**
    * Picks the listener type by instanceof tests in a fixed order, and a model matching several
    * interfaces gets only the first matching listener. unregisterModelListener tests in the same
    * order, so its cast matches what is stored here. Any other kind of model, null included,
    * throws RuntimeException, which makes the constructor fail.
    */
   private void registerModelListener()
   {
      if (model instanceof IlvFlatListModel) {
         FlatListModelListener l = new FlatListModelListener() {
            public void eventSeriesBegin() {}
            public void eventSeriesEnd() {}
            // Data events change values, not column positions, and the position is all this
            // listener maintains, so they are ignored.
            public void dataChanged(FlatListModelEvent e) {}
            public void beforeDataChange(FlatListModelEvent e) {}
            public void objectsAdded(FlatListModelEvent e) {}
            public void objectsRemoved(FlatListModelEvent e) {}
            public void beforeObjectsRemoved(FlatListModelEvent e) {}
            // A new column can shift the watched one; for example, a column inserted before index
            // 2 moves it to 3, so the index is recomputed from scratch.
            public void columnAdded(FlatListModelEvent e) {
               updateColumnIndex();
            }
            // A removal before the watched column shifts its index down by one, so it is
            // recomputed the same way.
            public void columnRemoved(FlatListModelEvent e) {
               updateColumnIndex();
            }
            public void beforeColumnRemoved(FlatListModelEvent e) {}
            public void columnPropertyChanged(FlatListModelEvent e) {}
         };
         ((IlvFlatListModel)model).addFlatListModelListener(l);
         // The listener instance is kept so the same object can later be passed to the matching
         // remove method.
         modelListener = l;
      } else if (model instanceof IlvFlatSetModel) {
         FlatSetModelListener l = new FlatSetModelListener() {
            public void eventSeriesBegin() {}
            public void eventSeriesEnd() {}
            public void dataChanged(FlatSetModelEvent e) {}
            public void beforeDataChange(FlatSetModelEvent e) {}
            public void objectsAdded(FlatSetModelEvent e) {}
            public void objectsRemoved(FlatSetModelEvent e) {}
            public void beforeObjectsRemoved(FlatSetModelEvent e) {}
            // Same index refresh as for flat list models.
            public void columnAdded(FlatSetModelEvent e) {
               updateColumnIndex();
            }
            public void columnRemoved(FlatSetModelEvent e) {
               updateColumnIndex();
            }
            public void beforeColumnRemoved(FlatSetModelEvent e) {}
            public void columnPropertyChanged(FlatSetModelEvent e) {}
         };
         ((IlvFlatSetModel)model).addFlatSetModelListener(l);
         modelListener = l;
      } else if (model instanceof IlvTreeListModel) {
         TreeListModelListener l = new TreeListModelListener() {
            public void eventSeriesBegin() {}
            public void eventSeriesEnd() {}
            public void dataChanged(TreeListModelEvent e) {}
            public void beforeDataChange(TreeListModelEvent e) {}
            public void objectsChanged(TreeListModelEvent e) {}
            public void beforeObjectsRemoved(TreeListModelEvent e) {}
            public void duringObjectsRemoved(TreeListModelEvent e) {}
            // Same index refresh as for flat list models.
            public void columnAdded(TreeListModelEvent e) {
               updateColumnIndex();
            }
            public void columnRemoved(TreeListModelEvent e) {
               updateColumnIndex();
            }
            public void beforeColumnRemoved(TreeListModelEvent e) {}
            public void columnPropertyChanged(TreeListModelEvent e) {}
         };
         ((IlvTreeListModel)model).addTreeListModelListener(l);
         modelListener = l;
      } else if (model instanceof IlvTreeSetModel) {
         TreeSetModelListener l = new TreeSetModelListener() {
            public void eventSeriesBegin() {}
            public void eventSeriesEnd() {}
            public void dataChanged(TreeSetModelEvent e) {}
            public void beforeDataChange(TreeSetModelEvent e) {}
            public void objectsAdded(TreeSetModelEvent e) {}
            public void objectsRemoved(TreeSetModelEvent e) {}
            public void beforeObjectsRemoved(TreeSetModelEvent e) {}
            public void duringObjectsRemoved(TreeSetModelEvent e) {}
            // Same index refresh as for flat list models.
            public void columnAdded(TreeSetModelEvent e) {
               updateColumnIndex();
            }
            public void columnRemoved(TreeSetModelEvent e) {
               updateColumnIndex();
            }
            public void beforeColumnRemoved(TreeSetModelEvent e) {}
            public void columnPropertyChanged(TreeSetModelEvent e) {}
         };
         ((IlvTreeSetModel)model).addTreeSetModelListener(l);
         modelListener = l;
      } else {
         throw new RuntimeException("unsupported kind of model: " + model);
      }
   }

   /**
    * Must run while model still holds the model the listener was added to, because the cast of
    * modelListener depends on its runtime type.
    */
   private void unregisterModelListener()
   {
      if (model instanceof IlvFlatListModel) {
         ((IlvFlatListModel)model).removeFlatListModelListener((FlatListModelListener)modelListener);
      } else if (model instanceof IlvFlatSetModel) {
         ((IlvFlatSetModel)model).removeFlatSetModelListener((FlatSetModelListener)modelListener);
      } else if (model instanceof IlvTreeListModel) {
         ((IlvTreeListModel)model).removeTreeListModelListener((TreeListModelListener)modelListener);
      } else if (model instanceof IlvTreeSetModel) {
         ((IlvTreeSetModel)model).removeTreeSetModelListener((TreeSetModelListener)modelListener);
      } else {
         throw new RuntimeException("unsupported kind of model: " + model);
      }
      // Drops the reference so the removed listener is no longer held by this partitioner.
      modelListener = null;
   }

   /**
    * Disposes this partitioner.
    */
   public void dispose()
   {
      // The null check makes repeated dispose calls harmless: after the first call model is null,
      // and calling unregisterModelListener then would throw the unsupported-model exception.
      if (model != null) {
         // Unregistering comes before clearing model, since unregisterModelListener dispatches on
         // the type of model.
         unregisterModelListener();
         model = null;
         column = null;
      }
   }

   /**
    * Constructs a partitioner that assign values based on a single column in the
    * specified data view data model.
    * @param model the data view data model.
    * @param column the column.
    */
   public IlvColumnValuePartitioner(IlvObjectModelWithColumns model,
                                    IlvDataColumnInfo column)
   {
      this.model = model;
      this.column = column;
      // The index is computed before the listener is registered, so a column event arriving later
      // finds model, column and index all set.
      this.columnIndex = IlvColumnUtilities.getColumnIndex(this.model, this.column);
      // Registration comes last; for an unsupported kind of model it throws, and the constructor
      // does not complete.
      registerModelListener();
   }

   private IlvObjectModelWithColumns model;
   private IlvDataColumnInfo column;
   private int columnIndex;
   /**
    * The listener registered on <code>model</code>; its type depends on the kind of model.
    */
   private Object modelListener;
}
