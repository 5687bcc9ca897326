package ilog.views.chart.data;

import com.ibm.icu.util.ULocale;

import ilog.views.chart.data.internal.IlvTableDataSet;
import ilog.views.chart.datax.IlvColumnUtilities;
import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvModelWithColumns;
import ilog.views.chart.datax.adapter.IlvFilteredFlatListModel;
import ilog.views.chart.datax.adapter.IlvFilteredFlatSetModel;
import ilog.views.chart.datax.adapter.IlvFilteredTreeListModel;
import ilog.views.chart.datax.adapter.IlvFilteredTreeSetModel;
import ilog.views.chart.datax.adapter.IlvFlatListToFlatTableModel;
import ilog.views.chart.datax.adapter.IlvFlatListToTreeListModel;
import ilog.views.chart.datax.adapter.IlvFlatSetToFlatListModel;
import ilog.views.chart.datax.adapter.IlvFlatTableToFlatListModel;
import ilog.views.chart.datax.adapter.IlvSortedFlatListModel;
import ilog.views.chart.datax.adapter.IlvSortedTreeListModel;
import ilog.views.chart.datax.adapter.IlvTreeListToFlatListModel;
import ilog.views.chart.datax.adapter.IlvTreeListToFlatTableModel;
import ilog.views.chart.datax.adapter.IlvTreeSetToTreeListModel;
import ilog.views.chart.datax.adapter.partition.IlvClusterId;
import ilog.views.chart.datax.adapter.partition.IlvDefaultClusterIdComparator;
import ilog.views.chart.datax.adapter.partition.IlvPartitionerFactory;
import ilog.views.chart.datax.adapter.sort.IlvComparatorFactory;
import ilog.views.chart.datax.adapter.sort.IlvConstantComparatorFactory;
import ilog.views.chart.datax.flat.list.IlvFilterFlatListModel;
import ilog.views.chart.datax.flat.list.IlvFlatListModel;
import ilog.views.chart.datax.flat.list.event.FlatListModelListener;
import ilog.views.chart.datax.flat.set.IlvFlatSetModel;
import ilog.views.chart.datax.flat.table.IlvFilterFlatTableModel;
import ilog.views.chart.datax.flat.table.IlvFlatTableModel;
import ilog.views.chart.datax.flat.table.event.FlatTableModelListener;
import ilog.views.chart.datax.tree.list.IlvFilterTreeListModel;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import ilog.views.chart.datax.tree.list.event.TreeListModelListener;
import ilog.views.chart.datax.tree.set.IlvTreeSetModel;
import ilog.views.chart.event.TreeTableDataSourceEvent;
import ilog.views.chart.event.TreeTableDataSourceListener;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.filter.IlvFilter;
import ilog.views.util.internal.IlvInternalError;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.tree.TreePath;

public class IlvTreeTableDataSource extends IlvAbstractTableDataSource
        implements ilog.views.chart.datax.IlvDataConverter {
  // The underlying datax model. It can be one of:
  // - IlvFlatListModel
  // - IlvFlatTableModel
  // - IlvTreeListModel
  // - IlvFlatSetModel
  // - IlvTreeSetModel
  private transient IlvModelWithColumns _underlyingModel;

  private ULocale _uLocale;

  private IlvFilter _filterCriterion;
  private boolean _sorting;
  private IlvComparatorFactory _sortCriterionFactory;

  private Comparator _sortCriterion;

  private transient IlvModelWithColumns _filteredModel;
  private transient int _filteredModelType;

  private IlvPartitionerFactory[] _partitionerFactories =
      new IlvPartitionerFactory[0];
  private Comparator<IlvClusterId> _idComparator;

  private Comparator<IlvClusterId> _defaultIdComparator;
  private int _nonClusterPosition; // the position of non-cluster elements when flatModel becomes clustered

  // The flat table model (datax) computed by this adapter.
  // See updateModels() method.
  private transient IlvFlatTableModel _flatTableModel;
  private transient int _flatTableModelType;

  // The flat list model (datax) computed by this adapter.
  // See updateModels() method.
  private transient IlvFlatListModel _flatModel;
  private transient int _flatModelType;

  // The tree model (datax) computed by this adapter.
  // See updateModels() method.
  private transient IlvTreeListModel _treeModel;
  private transient int _treeModelType;

  private EventListenerList _listenerList = new EventListenerList();
  private IlvAbstractTableDataSource.Mapping[] _mappings;
  private boolean _mappingsSet;

  /**
   * Indicates that the filtered model was not created by this data source.
   * In that case it is <code>_underlyingModel</code>.
   */
  private static final int FILTERED_NONE = 0;

  /**
   * The filtered model is an <code>IlvFilteredFlatListModel</code>.
   */
  private static final int FILTERED_FLAT_LIST = 1;

  /**
   * The filtered model is an <code>IlvFilteredFlatSetModel</code>.
   */
  private static final int FILTERED_FLAT_SET = 2;

  /**
   * The filtered model is an <code>IlvFilteredTreeListModel</code>.
   */
  private static final int FILTERED_TREE_LIST = 3;

  /**
   * The filtered model is an <code>IlvFilteredTreeSetModel</code>.
   */
  private static final int FILTERED_TREE_SET = 4;

  /**
   * The table model is an <code>IlvFlatListToFlatTableModel</code>.
   */
  private static final int TABLE_KIND_FLAT_LIST = 1;

  /**
   * The table model is an <code>IlvTreeListToFlatTableModel</code>.
   */
  private static final int TABLE_KIND_TREE_LIST = 2;

  /**
   * The flat model is an <code>IlvSortedFlatListModel</code>.
   */
  private static final int FLAT_KIND_SORTED_FLAT_LIST = 1;

  /**
   * The flat model is an <code>IlvFlatSetToFlatListModel</code>.
   */
  private static final int FLAT_KIND_FLAT_SET = 2;

  /**
   * The flat model is an <code>IlvFlatTableToFlatListModel</code>.
   */
  private static final int FLAT_KIND_FLAT_TABLE = 3;

  /**
   * The flat model is an <code>IlvTreeListToFlatListModel</code>.
   */
  private static final int FLAT_KIND_TREE_LIST = 4;

  /**
   * The tree model is an <code>IlvFlatListToTreeListModel</code>.
   */
  private static final int TREE_KIND_FLAT_LIST = 1;

  /**
   * The tree model is an <code>IlvSortedTreeListModel</code>.
   */
  private static final int TREE_KIND_SORTED_TREE_LIST = 2;

  /**
   * The tree model is an <code>IlvTreeSetToTreeListModel</code>.
   */
  private static final int TREE_KIND_TREE_SET = 3;

  /**
   * Options passed to <code>IlvFlatListToTreeListModel</code>,
   * <code>IlvFilteredTreeListModel</code> and
   * <code>IlvFilteredTreeSetModel</code> constructors.
   */
  private final int treeListOptions = 6;

  /**
   * Options passed to <code>IlvSortedTreeListModel</code> and
   * <code>IlvTreeSetToTreeListModel</code> constructors.
   */
  private final int treeSortOptions = 6;

  /**
   * Options passed to <code>IlvFilteredFlatListModel</code>,
   * <code>IlvSortedFlatListModel</code> and
   * <code>IlvFlatSetToFlatListModel</code> constructors.
   */
  private final int flatSetOptions = 2;

  /**
   * Options passed to <code>IlvFlatListToFlatTableModel</code>,
   * <code>IlvTreeListToFlatTableModel</code>,
   * <code>IlvFlatTableToFlatListModel</code> and
   * <code>IlvTreeListToFlatListModel</code> constructors.
   */
  private final int flatTableOptions = 2;

  /**
   * Options passed to <code>IlvFilteredFlatSetModel</code> constructor.
   */
  private final int treeSetOptions = 2;

  /**
   * Update mask to specify that the underlying model has changed.
   *
   * @see #updateModels(int)
   */
  private static final int UPDATE_MODEL = 1;

  /**
   * Update mask to specify that the filtering criterion has changed.
   *
   * @see #updateModels(int)
   */
  private static final int UPDATE_FILTER = 2;

  /**
   * Update mask to specify that the sorting criterion has changed.
   *
   * @see #updateModels(int)
   */
  private static final int UPDATE_SORT = 4;

  /**
   * Update mask to specify that the partitioning criterion has changed.
   *
   * @see #updateModels(int)
   */
  private static final int UPDATE_PARTITION = 8;

  /**
   * A lasting instance of IlvFlatTableModel returned to the view.
   *
   * @see #getLastingFlatTableModel
   */
  private transient IlvFilterFlatTableModel _lastingFlatTableModel;

  /**
   * A lasting instance of IlvFlatListModel returned to the view.
   *
   * @see #getLastingFlatModel
   */
  private transient IlvFilterFlatListModel _lastingFlatModel;

  /**
   * A lasting instance of IlvTreeListModel returned to the view.
   *
   * @see #getLastingTreeModel
   */
  private transient IlvFilterTreeListModel _lastingTreeModel;

  @Override
  public void setDataSet(int index, IlvDataSet set) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setDataSets(IlvDataSet[] array) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void addDataSet(int index, IlvDataSet set) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void addDataSet(IlvDataSet set) {
    throw new UnsupportedOperationException();
  }

  /**
   * Fires the <code>TreeTableDataSourceEvent</code> event.
   *
   * @param e The data source event.
   */
  public void fireTreeTableDataSourceEvent(TreeTableDataSourceEvent e) {
    Object[] listeners = _listenerList.getListenerList();
    // EventListenerList stores (class, listener) pairs, so listeners sit at odd indexes. Walking
    // down from the last index by 2 visits only listeners, newest first. Only one listener class
    // is ever added, so the cast holds.
    for (int i = listeners.length - 1; i >= 0; i -= 2)
      ((TreeTableDataSourceListener) listeners[i]).dataSourceChanged(e);
  }

  /**
   * Adds a data source listener.
   *
   * @param l The added listener.
   */
  public synchronized void addTreeTableDataSourceListener(
      TreeTableDataSourceListener l) {
    _listenerList.add(TreeTableDataSourceListener.class, l);
  }

  /**
   * Removes a data source listener.
   *
   * @param l The removed listener.
   */
  public synchronized void removeTreeTableDataSourceListener(
      TreeTableDataSourceListener l) {
    _listenerList.remove(TreeTableDataSourceListener.class, l);
  }


  /**
   * Returns true when this column can contain date objects.
   *
   * @param info The column.
   *
   * @return true when this column can contain date objects, false otherwise.
   */
  public boolean isTimeSeries(IlvDataColumnInfo info) {
    Class type = info.getType();

    return type != null && Date.class.isAssignableFrom(type);
  }

  /**
   * Examines the structure of the data source to create a default
   * set of mappings from columns to data sets.
   * Called by <code>createDataSets()</code> when no mappings
   * have been set explicitly.
   */
  private void createMappings() {
    // Columns are classified here: the first String column becomes the labels column, and every
    // Date or Number column is a value column.
    int colCount = _flatTableModel.getColumnCount();
    int categoryIdx = -1;
    int numColCount = 0;
    int timeColCount = 0;
    for (int i = 0; i < colCount; i++) {
      IlvDataColumnInfo info = _flatTableModel.getColumn(i);
      Class type = info.getType();
      // A column with a null type is neither a labels column nor a value column.
      if (type == String.class && categoryIdx < 0) categoryIdx = i;
      if (isTimeSeries(info)) timeColCount++;
      else if (type != null && Number.class.isAssignableFrom(type)) numColCount++;
    }
    int valueColCount = numColCount + timeColCount;
    if (valueColCount == 0) {
      // we have no value column, so we cannot map this datax
      _mappings = new IlvAbstractTableDataSource.Mapping[0];
      return;
    }
    int xIdx = -1;
    for (int i = 0; i < colCount; i++) {
      IlvDataColumnInfo info = _flatTableModel.getColumn(i);
      if (isTimeSeries(info) || (info.getType() != null && Number.class.isAssignableFrom(info.getType()))) {
        xIdx = i; // The first datax column will be the X axis
        break;
      }
    }
    assert xIdx >= 0;
    // With a single value column, it becomes Y and no X column is set, so the data set is indexed
    // by position.
    if (valueColCount == 1) {
      // There is only one datax column
      // Create a simple mapping:
      //   - X: no column
      //   - Y: the datax column
      IlvAbstractTableDataSource.Mapping mapping = new IlvAbstractTableDataSource.Mapping(
          null,
          (categoryIdx >= 0) ? _flatTableModel.getColumn(categoryIdx).getName()
              : null,
          new String[]{_flatTableModel.getColumn(xIdx).getName()});
      _mappings = new IlvAbstractTableDataSource.Mapping[]{mapping};
    } else {
      // More than one datax column.
      // The first value column is used for the X axis,
      // then we create one mapping per other value column.
      int xAxisIdx = xIdx;
      // There is one mapping per value column other than the first, which serves as the shared X.
      // For example, 3 value columns give 2 mappings.
      _mappings = new IlvAbstractTableDataSource.Mapping[numColCount
          + timeColCount - 1];
      int mappingCount = 0;
      for (int i = 0; i < colCount; i++) {
        IlvDataColumnInfo info = _flatTableModel.getColumn(i);
        if (isTimeSeries(info) || (info.getType() != null && Number.class.isAssignableFrom(info.getType()))) {
          if (i != xIdx) {
            IlvAbstractTableDataSource.Mapping mapping =
                new IlvAbstractTableDataSource.Mapping(
                _flatTableModel.getColumn(xAxisIdx).getName(),
                (categoryIdx >= 0) ? _flatTableModel.getColumn(categoryIdx).
                getName() : null,
                new String[]{_flatTableModel.getColumn(i).getName()});
            _mappings[mappingCount++] = mapping;
          }
        }
      }
    }
  }

  /**
   * Returns the column which corresponds to the specified ID.
   *
   * @param id The ID.
   *
   * @return the column which corresponds to the specified ID;
   *         <code>null</code> if the id is neither a column name nor a number.
   */
  private IlvDataColumnInfo findColumn(String id) {
    // A column name takes precedence. The id is read as a column index only when no column has
    // that name.
    IlvDataColumnInfo result = IlvColumnUtilities.getColumnByName(_flatTableModel,
        id);
    if (result != null)
      return result;
    int columnIdx;
    try {
      columnIdx = Integer.parseInt(id);
    } catch (NumberFormatException e) {
      return null;
    }
    return _flatTableModel.getColumn(columnIdx);
  }

  /**
   * Creates data sets from the current datax.
   * This method calls <code>createMappings()</code> if {@link #setMappings}
   * has not been explicitly called by the user.
   *
   * @return the data sets.
   */
  private IlvDataSet[] createDataSets() {
    // Automatic mappings are recomputed on every rebuild, so they follow column changes. Mappings
    // set explicitly are kept as they are.
    if (!_mappingsSet)
      createMappings();
    List resultColl = new ArrayList();
    for (int i = 0; i < _mappings.length; i++) {
      IlvAbstractTableDataSource.Mapping mapping = _mappings[i];
      // For each mapping we may define several data sets, one
      // per column described by the mapping
      String[] aYColumns = mapping.getYColumns();
      for (int j = 0; j < aYColumns.length; j++) {
        String aYColumn = aYColumns[j];
        IlvTableDataSet aSet;
        if (mapping.getXColumn() != null) {
          aSet = IlvTableDataSet.createFromCols(this,
              findColumn(mapping.getXColumn()), findColumn(aYColumn),
              (mapping.getLabelsColumn() != null) ? findColumn(mapping.getLabelsColumn())
              : null);
        } else {
          aSet = IlvTableDataSet.createFromCol(this, findColumn(aYColumn),
              (mapping.getLabelsColumn() != null) ? findColumn(mapping.getLabelsColumn())
              : null);
        }
        // Set XTimeSeries and YTimeSeries flags
        // Time series flags are true when columns
        // are date types.
        if (mapping.getXColumn() != null && isTimeSeries(findColumn(mapping.
            getXColumn())))
          IlvDataSetProperty.setXTimeSeries(aSet, true);
        if (isTimeSeries(findColumn(aYColumn)))
          IlvDataSetProperty.setYTimeSeries(aSet, true);
        resultColl.add(aSet);
      }
    }
    return (IlvDataSet[]) resultColl.toArray(new IlvDataSet[0]);
  }

  /**
   * Recomputes all datasets.
   */
  private void rebuildDataSets() {
    // Dispose old data sets
    IlvDataSet[] oldDataSets = getDataSets();
    // Old data sets are disposed before new ones are created; every data set here is an
    // IlvTableDataSet.
    for (int i = 0; i < oldDataSets.length; i++)
      ((IlvTableDataSet) oldDataSets[i]).dispose();
    // Create new datasets for each mapping
    initDataSets(createDataSets());
  }

  /**
   * Disconnects the filtered model if it was created by this data source.
   * For efficiency reasons, it does not trigger an event.
   * <p>
   * Models that have been passed by the caller are not disconnected,
   * because they belong to the caller.
   */
  private void disconnectFilteredModel() {
    // The type code records who owns the model. Only adapters built here are disconnected; code 0
    // marks a caller-owned model or EmptyModel.
    switch (_filteredModelType) {
      case FILTERED_NONE:
        // we did not create any filtered model
        break;
      case FILTERED_FLAT_LIST:
        ( (IlvFilteredFlatListModel) _filteredModel).disconnect();
        break;
      case FILTERED_FLAT_SET:
        ( (IlvFilteredFlatSetModel) _filteredModel).disconnect();
        break;
      case FILTERED_TREE_LIST:
        ( (IlvFilteredTreeListModel) _filteredModel).disconnect();
        break;
      case FILTERED_TREE_SET:
        ( (IlvFilteredTreeSetModel) _filteredModel).disconnect();
        break;
      default:
        throw new IlvInternalError("unexpected _filteredModelDestructor");
    }
  }

  /**
   * Sets the filtered model, by first deallocating the old one
   * if necessary.
   * @param filteredModel The new filtered model
   * @param filteredModelType The new filtered model type
   */
  private void setFilteredModel(IlvModelWithColumns filteredModel,
      int filteredModelType) {
    // The old filtered model is disconnected before the field is replaced. Reversing the order
    // would disconnect the new model, or leak the old one.
    disconnectFilteredModel();
    _filteredModel = filteredModel;
    _filteredModelType = filteredModelType;
  }

  /**
   * Disconnects the flat table model if it was created by this data source.
   * For efficiency reasons, it does not trigger an event.
   * <p>
   * Models that have been passed by the caller are not disconnected,
   * because they belong to the caller.
   */
  private void disconnectTableModel() {
    switch (_flatTableModelType) {
      case 0:
        // we did not create any table model
        break;
      case TABLE_KIND_FLAT_LIST:
        ( (IlvFlatListToFlatTableModel) _flatTableModel).disconnect();
        break;
      case TABLE_KIND_TREE_LIST:
        ( (IlvTreeListToFlatTableModel) _flatTableModel).disconnect();
        break;
      default:
        throw new IlvInternalError("unexpected _tableModelDestructor");
    }
  }

  /**
   * Sets the table model, by first deallocating the old one
   * if necessary.
   * @param flatTableModel The new table model
   * @param flatTableModelType The new table model type
   */
  private void setFlatTableModel(IlvFlatTableModel flatTableModel,
      int flatTableModelType) {
    disconnectTableModel();
    _flatTableModel = flatTableModel;
    _flatTableModelType = flatTableModelType;
  }

  /**
   * Disconnects the flat model if it was created by this data source.
   * For efficiency reasons, it does not trigger an event.
   * <p>
   * Models that have been passed by the caller are not disconnected,
   * because they belong to the caller.
   */
  private void disconnectFlatModel() {
    switch (_flatModelType) {
      case 0:
        // we did not create any flat model
        break;
      case FLAT_KIND_SORTED_FLAT_LIST:
        ( (IlvSortedFlatListModel) _flatModel).disconnect();
        break;
      case FLAT_KIND_FLAT_SET:
        ( (IlvFlatSetToFlatListModel) _flatModel).disconnect();
        break;
      case FLAT_KIND_FLAT_TABLE:
        ( (IlvFlatTableToFlatListModel) _flatModel).disconnect();
        break;
      case FLAT_KIND_TREE_LIST:
        ( (IlvTreeListToFlatListModel) _flatModel).disconnect();
        break;
      default:
        throw new IlvInternalError("unexpected _flatModelDestructor");
    }
  }

  /**
   * Sets the flat model, by first deallocating the old one
   * if necessary.
   * @param flatModel The new flat model
   * @param flatModelType The new flat model type
   */
  private void setFlatModel(IlvFlatListModel flatModel, int flatModelType) {
    disconnectFlatModel();
    _flatModel = flatModel;
    _flatModelType = flatModelType;
  }

  /**
   * Disconnects the tree model if it was created by this data source.
   * For efficiency reasons, it does not trigger an event.
   * <p>
   * Models that have been passed by the caller are not disconnected,
   * because they belong to the caller.
   */
  private void disconnectTreeModel() {
    switch (_treeModelType) {
      case 0:
        // we did not create any tree model
        break;
      case TREE_KIND_FLAT_LIST:
        ( (IlvFlatListToTreeListModel) _treeModel).disconnect();
        break;
      case TREE_KIND_SORTED_TREE_LIST:
        ( (IlvSortedTreeListModel) _treeModel).disconnect();
        break;
      case TREE_KIND_TREE_SET:
        ( (IlvTreeSetToTreeListModel) _treeModel).disconnect();
        break;
      default:
        throw new IlvInternalError("unexpected _treeModelDestructor");
    }
  }

  /**
   * Sets the tree model, by first deallocating the old one
   * if necessary.
   * @param treeModel The new tree model
   * @param treeModelType The new tree model type
   */
  private void setTreeModel(IlvTreeListModel treeModel, int treeModelType) {
    disconnectTreeModel();
    _treeModel = treeModel;
    _treeModelType = treeModelType;
  }

  /**
   * Update internal models depending on the kind of model
   * provided by the user.
   * Some of these models depend on datax parameters
   * (filtering, sorting).
   * Some of these models may be already equal to the model provided by
   * the user. Other are adapters created and controlled by this object.
   * The object concerned by update depend on the mask passed in
   * parameter.
   * @param updateFlag One of UPDATE_FILTER, UPDATE_SORT, UPDATE_PARTITION
   *                   or the combination, or UPDATE_MODEL
   */
  private void updateModels(int updateFlag) {
    // Old references are captured before any setter runs, because each setter replaces its field.
    // The event compares these captures with the new references.
    IlvFlatTableModel oldFlatTableModel = _flatTableModel;
    IlvFlatListModel oldFlatModel = _flatModel;
    IlvTreeListModel oldTreeModel = _treeModel;
    // EmptyModel implements all three list, table and tree interfaces, so a single instance serves
    // as every derived model. Type 0 means it is never disconnected.
    if (_underlyingModel instanceof EmptyModel) {
      // Underlying model is the empty model
      setFilteredModel(_underlyingModel, FILTERED_NONE);
      // same base model for all other models
      setFlatModel((IlvFlatListModel) (EmptyModel)
          _underlyingModel, 0);
      setFlatTableModel((IlvFlatTableModel) (EmptyModel)
          _underlyingModel, 0);
      setTreeModel((IlvTreeListModel) (EmptyModel)
          _underlyingModel, 0);
    } else if (_underlyingModel instanceof IlvFlatListModel) {
      // Underlying model is an IlvFlatListModel
      IlvFlatListModel flatListModel = (IlvFlatListModel) _underlyingModel;
      // Update filtered model
      // Unless filtering has changed, we reuse previous filteredModel.
      if ( (updateFlag & (UPDATE_FILTER | UPDATE_MODEL)) != 0) {
        // Filtered model
        if (_filterCriterion != null) {
          setFilteredModel(new IlvFilteredFlatListModel(flatListModel,
              _filterCriterion, flatSetOptions), FILTERED_FLAT_LIST);
        } else {
          setFilteredModel(flatListModel, FILTERED_NONE);
        }
      }
      // This cast relies on _filteredModel having been set from this same underlying model.
      // UPDATE_MODEL always rebuilds the filtered model first, so the cast holds.
      IlvFlatListModel flatList = (IlvFlatListModel) _filteredModel;
      // Unless filtering or sorting has changed, we reuse previous flatModel.
      if ( (updateFlag & (UPDATE_FILTER | UPDATE_SORT | UPDATE_MODEL)) != 0) {
        if (_sorting) {
          // Flat model
          _sortCriterion = (_sortCriterionFactory != null) ?
              _sortCriterionFactory.createComparator(flatList) : null;
          setFlatModel(new IlvSortedFlatListModel(flatList, _sortCriterion,
              flatSetOptions), FLAT_KIND_SORTED_FLAT_LIST);
        } else {
          setFlatModel(flatList, 0);
        }
      }
      if ( (updateFlag & (UPDATE_FILTER | UPDATE_SORT | UPDATE_MODEL)) != 0) {
        // The table is built from _flatModel, so it must come after the flat model step in this
        // branch.
        setFlatTableModel(new IlvFlatListToFlatTableModel(_flatModel,
            flatTableOptions), TABLE_KIND_FLAT_LIST);
      }
      // Update partition
      if ( (updateFlag & (UPDATE_FILTER | UPDATE_SORT | UPDATE_PARTITION |
          UPDATE_MODEL)) != 0) {
        // The partitioner factories, the id comparator and the non-cluster position are read only
        // here, so any change to them must pass UPDATE_PARTITION.
        setTreeModel(new IlvFlatListToTreeListModel(_flatModel,
                                                    _partitionerFactories,
                                                    getEffectiveIdComparator(),
                                                    _nonClusterPosition,
                                                    treeListOptions),
                     TREE_KIND_FLAT_LIST);
      }
    } else if (_underlyingModel instanceof IlvFlatSetModel) {
      // Underlying model is an IlvFlatSetModel
      IlvFlatSetModel flatSetModel = (IlvFlatSetModel) _underlyingModel;
      // Update filtered model
      // Unless filtering has changed, we reuse previous filteredModel.
      if ( (updateFlag & (UPDATE_FILTER | UPDATE_MODEL)) != 0) {
        // Filtered model
        if (_filterCriterion != null) {
          setFilteredModel(new IlvFilteredFlatSetModel(flatSetModel,
              _filterCriterion, treeSetOptions), FILTERED_FLAT_SET);
        } else {
          setFilteredModel(flatSetModel, FILTERED_NONE);
        }
      }
      IlvFlatSetModel flatSet = (IlvFlatSetModel) _filteredModel;
      // Unless filtering or sorting has changed, we reuse previous flatModel.
      if ( (updateFlag & (UPDATE_FILTER | UPDATE_SORT | UPDATE_MODEL)) != 0) {
        // Flat model
        _sortCriterion = (_sortCriterionFactory != null) ?
            _sortCriterionFactory.createComparator(flatSet) : null;
        setFlatModel(new IlvFlatSetToFlatListModel(flatSet, _sortCriterion,
            flatSetOptions), FLAT_KIND_FLAT_SET);
      }
      if ( (updateFlag & (UPDATE_FILTER | UPDATE_SORT | UPDATE_MODEL)) != 0) {
        setFlatTableModel(new IlvFlatListToFlatTableModel(_flatModel,
            flatTableOptions), TABLE_KIND_FLAT_LIST);
      }
      if ( (updateFlag & (UPDATE_FILTER | UPDATE_SORT | UPDATE_PARTITION |
          UPDATE_MODEL)) != 0) {
        setTreeModel(new IlvFlatListToTreeListModel(_flatModel,
                                                    _partitionerFactories,
                                                    getEffectiveIdComparator(),
                                                    _nonClusterPosition,
                                                    treeListOptions),
                     TREE_KIND_FLAT_LIST);
      }
    } else if (_underlyingModel instanceof IlvFlatTableModel) {
      // Underlying model is an IlvFlatTableModel
      IlvFlatTableModel flatTableModel = (IlvFlatTableModel) _underlyingModel;
      // Flat table input is never filtered or sorted here, so filter and sort changes leave these
      // models untouched. Only model and partition changes rebuild anything.
      if ( (updateFlag & (UPDATE_MODEL)) != 0) {
        // No filtered model, nor flat table model created here
        setFilteredModel(flatTableModel, FILTERED_NONE);
      }
      IlvFlatTableModel flatTable = (IlvFlatTableModel) _filteredModel;
      if ( (updateFlag & (UPDATE_MODEL)) != 0) {
        // FILTERED_NONE equals 0, which disconnectTableModel treats as "not created here", so the
        // caller's table is never disconnected.
        setFlatTableModel(flatTable, FILTERED_NONE);
      }
      if ( (updateFlag & (UPDATE_MODEL)) != 0) {
        setFlatModel(new IlvFlatTableToFlatListModel(flatTable,
            flatTableOptions), FLAT_KIND_FLAT_TABLE);
      }
      if ( (updateFlag & (UPDATE_PARTITION | UPDATE_MODEL)) != 0) {
        setTreeModel(new IlvFlatListToTreeListModel(_flatModel,
                                                    _partitionerFactories,
                                                    getEffectiveIdComparator(),
                                                    _nonClusterPosition,
                                                    treeListOptions),
                     TREE_KIND_FLAT_LIST);
      }
    } else if (_underlyingModel instanceof IlvTreeListModel) {
      // Underlying model is an IlvTreeListModel
      IlvTreeListModel treeListModel = (IlvTreeListModel) _underlyingModel;
      // Update filtered model
      // Unless filtering has changed, we reuse previous filteredModel.
      if ( (updateFlag & (UPDATE_FILTER | UPDATE_MODEL)) != 0) {
        // Filtered model
        if (_filterCriterion != null) {
          setFilteredModel(new IlvFilteredTreeListModel(treeListModel,
              _filterCriterion, treeListOptions), FILTERED_TREE_LIST);
        } else {
          setFilteredModel(treeListModel, FILTERED_NONE);
        }
      }
      IlvTreeListModel treeList = (IlvTreeListModel) _filteredModel;
      // Unless filtering or sorting has changed, we reuse previous treeModel.
      if ( (updateFlag & (UPDATE_FILTER | UPDATE_SORT | UPDATE_MODEL)) != 0) {
        if (_sorting) {
          // Tree model
          _sortCriterion = (_sortCriterionFactory != null) ?
              _sortCriterionFactory.createComparator(treeList) : null;
          setTreeModel(new IlvSortedTreeListModel(treeList,
              _sortCriterion, treeSortOptions), TREE_KIND_SORTED_TREE_LIST);
        } else {
          setTreeModel(treeList, 0);
        }
      }
      // The flat table model is derived from the tree model.
      if ( (updateFlag & (UPDATE_FILTER | UPDATE_SORT | UPDATE_MODEL)) != 0) {
        // Integer.MAX_VALUE is passed as the depth-like argument to both tree-to-flat adapters.
        setFlatTableModel(new IlvTreeListToFlatTableModel(_treeModel,
            Integer.MAX_VALUE, flatTableOptions), TABLE_KIND_TREE_LIST);
      }
      // The flat list model is derived from the tree model.
      if ( (updateFlag & (UPDATE_FILTER | UPDATE_SORT | UPDATE_MODEL)) != 0) {
        setFlatModel(new IlvTreeListToFlatListModel(_treeModel,
            Integer.MAX_VALUE, flatTableOptions), FLAT_KIND_TREE_LIST);
      }
    } else {
      if (_underlyingModel instanceof IlvTreeSetModel) {
        // Underlying model is an IlvTreeSetModel
        // Update filtered model
        IlvTreeSetModel treeSetModel = (IlvTreeSetModel) _underlyingModel;
        // Unless filtering has changed, we reuse previous filteredModel.
        if ( (updateFlag & (UPDATE_FILTER | UPDATE_MODEL)) != 0) {
          // Filtered model
          if (_filterCriterion != null) {
            setFilteredModel(new IlvFilteredTreeSetModel(treeSetModel,
                _filterCriterion, treeListOptions), FILTERED_TREE_SET);
          } else {
            setFilteredModel(treeSetModel, FILTERED_NONE);
          }
        }
        IlvTreeSetModel treeSet = (IlvTreeSetModel) _filteredModel;
        // Unless filtering or sorting has changed, we reuse previous treeModel.
        if ( (updateFlag & (UPDATE_FILTER | UPDATE_SORT | UPDATE_MODEL)) != 0) {
          _sortCriterion = (_sortCriterionFactory != null) ?
              _sortCriterionFactory.createComparator(treeSet) : null;
          setTreeModel(new IlvTreeSetToTreeListModel(treeSet, _sortCriterion,
              treeSortOptions), TREE_KIND_TREE_SET);
        }
        // The flat table model is derived from the tree model.
        if ( (updateFlag & (UPDATE_FILTER | UPDATE_SORT | UPDATE_MODEL)) != 0) {
          setFlatTableModel(new IlvTreeListToFlatTableModel(_treeModel,
              Integer.MAX_VALUE, flatTableOptions), TABLE_KIND_TREE_LIST);
        }
        // The flat list model is derived from the tree model.
        if ( (updateFlag & (UPDATE_FILTER | UPDATE_SORT | UPDATE_MODEL)) != 0) {
          setFlatModel(new IlvTreeListToFlatListModel(_treeModel,
              Integer.MAX_VALUE, flatTableOptions), FLAT_KIND_TREE_LIST);
        }
      } else {
        // Any other model kind is rejected here, after models from earlier updates have been left
        // in place.
        throw new RuntimeException("unsupported kind of model: " +
            _underlyingModel);
      }
    }
    // both the datax visible by the data source and the datax visible
    // by the data set  are changed.
    rebuildDataSets();
    // Change mask: 1 means the flat table model changed, 2 the flat model, and 4 the tree model.
    // Each old/new pair is passed only when that model's reference actually changed; otherwise
    // both are null.
    if (_listenerList.getListenerCount() > 0)
      // change mask: 1 = flat table model, 2 = flat model, 4 = tree model
      fireTreeTableDataSourceEvent(new TreeTableDataSourceEvent(
          this, (oldFlatTableModel != _flatTableModel ? 1 : 0) |
          (oldFlatModel != _flatModel ? 2 : 0) |
          (oldTreeModel != _treeModel ? 4 : 0),
          (oldFlatTableModel != _flatTableModel) ? oldFlatTableModel : null,
          (oldFlatTableModel != _flatTableModel) ? _flatTableModel : null,
          (oldFlatModel != _flatModel) ? oldFlatModel : null,
          (oldFlatModel != _flatModel) ? _flatModel : null,
          (oldTreeModel != _treeModel) ? oldTreeModel : null,
          (oldTreeModel != _treeModel) ? _treeModel : null)
      );
    // Update lasting instances of IlvFlatTableModel, IlvFlatListModel
    // and IlvTreeListModel that have been created by getLasting<ModelType>() methods
    if (_lastingFlatTableModel != null)
      _lastingFlatTableModel.setFilteredModel(_flatTableModel);
    if (_lastingFlatModel != null)
      _lastingFlatModel.setFilteredModel(_flatModel);
    if (_lastingTreeModel != null)
      _lastingTreeModel.setFilteredModel(_treeModel);
  }

  /**
   * Returns the user-provided model.
   *
   * @return the user-provided model.
   */
  public IlvModelWithColumns getUnderlyingModel() {
    return _underlyingModel;
  }

  /**
   * Sets the user-provided model.
   * IlvTreeTableDataSource is not compatible with all kinds of models. Indeed, the supported list is:
   * <ul>
   * <li> <code>IlvTreeListModel</code>
   * <li> <code>IlvTreeSetModel</code>
   * <li> <code>IlvFlatListModel</code>
   * <li> <code>IlvFlatSetModel</code>
   * <li> <code>IlvFlatTableModel</code>
   * </ul>
   *
   * @param model The model.
   *
   * @exception RuntimeException when the model is not compatible.
   */
  public void setUnderlyingModel(IlvModelWithColumns model) {
    if (model != _underlyingModel) {
      _underlyingModel = model;
      updateModels(UPDATE_MODEL);
    }
  }

  /**
   * Returns the locale used by the default cluster id comparator.
   *
   * @return the uLocale, or <code>null</code> if the current locale is used.
   */
  public ULocale getULocale() {
    return this._uLocale;
  }

  /**
   * Sets the uLocale.
   *
   * @param uLocale New value of property uLocale.
   */
  public void setULocale(ULocale uLocale) {
    // This is a null-aware equality check. A rebuild happens only when the locale really changes,
    // and only if the default comparator is in use.
    if (this._uLocale != null ? !this._uLocale.equals(uLocale) : uLocale != null) {
      this._uLocale = uLocale;
      if (_idComparator == null) {
        // the default id comparator depends on the locale
        // and must be rebuilt
        _defaultIdComparator = null;
        updateModels(UPDATE_PARTITION);
      }
    }
  }

  private ULocale getEffectiveULocale() {
    if (_uLocale != null)
      return _uLocale;
    else
      return IlvLocaleUtil.getCurrentULocale();
  }

  public IlvFilter getFilterCriterion() {
    return _filterCriterion;
  }

  /**
   * Sets the filterCriterion.
   *
   * @param filterCriterion New value of property filterCriterion.
   */
  public void setFilterCriterion(IlvFilter filterCriterion) {
    if (filterCriterion != this._filterCriterion) {
      this._filterCriterion = filterCriterion;
      updateModels(UPDATE_FILTER);
    }
  }

  /**
   * Returns the datax after having filtered values out.
   *
   * @return the model after filtering.
   */
  public IlvModelWithColumns getFilteredModel() {
    return _filteredModel;
  }

  public boolean isSorting() {
    return _sorting;
  }

  /**
   * Sets the sorting.
   *
   * @param sorting New value of property sorting.
   */
  public void setSorting(boolean sorting) {
    if (sorting != this._sorting) {
      this._sorting = sorting;
      updateModels(UPDATE_SORT);
    }
  }

  /**
   * Returns the comparator factory used for creation of sorting algorithms.
   *
   * @return the comparator factory used for creation of sorting algorithms
   * or <code>null</code> if the default sort order is used.
   */
  public IlvComparatorFactory getSortCriterionFactory() {
    return _sortCriterionFactory;
  }

  /**
   * Sets the factory used for creation of sorting algorithms.
   *
   * @param sortCriterionFactory The factory used for the comparator creation.
   */
  public void setSortCriterionFactory(IlvComparatorFactory sortCriterionFactory) {
    if (this._sortCriterionFactory != null ? !this._sortCriterionFactory.equals(
        sortCriterionFactory) : sortCriterionFactory != null) {
      this._sortCriterionFactory = sortCriterionFactory;
      updateModels(UPDATE_SORT);
    }
  }

  /**
   * Returns the sort criterion used to order objects in the model.
   * <p>Prefer using {@link #getSortCriterionFactory} if you can.
   *
   * @return the comparator used for sorting objects.
   */
  public Comparator getSortCriterion() {
    return _sortCriterion;
  }

  /**
   * Sets the sort criterion used for data ordering.
   * If a comparator is passed <code>setSortCriterion(c)</code>,
   * objects will be sorted as if is called <code>sort(list, c)</code>.
   * <p>The sort criterion factory is set to a constant factory of this comparator.
   * <p>Prefer using {@link #setSortCriterionFactory} if you can.
   *
   * @param comparator New value of property sortCriterion.
   */
  public void setSortCriterion(Comparator comparator) {
    setSortCriterionFactory(comparator != null ?
        new IlvConstantComparatorFactory(comparator) : null);
  }

  public IlvPartitionerFactory[] getPartitionerFactories() {
    return _partitionerFactories;
  }

  /**
   * Sets the partitionerFactories.
   *
   * @param partitionerFactories New value of property partitionerFactories.
   */
  public void setPartitionerFactories(
      IlvPartitionerFactory[] partitionerFactories) {
    // check whether something has changed or not
    // A null array throws here. The array is cloned, so later edits by the caller have no effect.
    boolean eq = (partitionerFactories.length ==
        this._partitionerFactories.length);
    if (eq) {
      for (int i = 0; i < partitionerFactories.length; i++) {
        if (! (partitionerFactories[i].equals(_partitionerFactories[i]))) {
          eq = false;
          break;
        }
      }
    }
    if (!eq) {
      this._partitionerFactories =
          partitionerFactories.clone();
      updateModels(UPDATE_PARTITION);
    }
  }

  /**
   * Returns the comparator used for ordering partitions.
   *
   * @return the comparator used for ordering partitions
   * or <code>null</code> if the default comparator is used.
   */
  public Comparator<IlvClusterId> getIdComparator() {
    return _idComparator;
  }

  /**
   * Sets the idComparator.
   * The comparators must support a comparison between cluster ids.
   *
   * @param idComparator New value of property idComparator.
   */
  public void setIdComparator(Comparator<IlvClusterId> idComparator) {
    if (idComparator != this._idComparator) {
      this._idComparator = idComparator;
      updateModels(UPDATE_PARTITION);
    }
  }

  private Comparator<IlvClusterId> getEffectiveIdComparator() {
    if (_idComparator != null)
      return _idComparator;

    // The default comparator is created lazily and cached until the locale changes.
    if (_defaultIdComparator == null)
      _defaultIdComparator = new IlvDefaultClusterIdComparator(
          getEffectiveULocale());

    return _defaultIdComparator;
  }


  public int getNonClusterPosition() {
    return _nonClusterPosition;
  }

  /**
   * Sets the nonClusterPosition.
   *
   * @param nonClusterPosition New value of property nonClusterPosition.
   */
  public void setNonClusterPosition(int nonClusterPosition) {
    if (nonClusterPosition != this._nonClusterPosition) {
      this._nonClusterPosition = nonClusterPosition;
      updateModels(UPDATE_PARTITION);
    }
  }

  /**
   * Returns the datax aligned with columns.
   * Unless the underlying model is itself a flat table model,
   * this is an <code>IlvFlatListToFlatTableModel</code>
   * or an <code>IlvTreeListToFlatTableModel</code>.
   *
   * @return the datax aligned with columns.
   */
  public final IlvFlatTableModel getFlatTableModel() {
    return _flatTableModel;
  }

  /**
   * Returns a datax aligned with columns.
   * The returned instance lasts across updates of this data source:
   * it always shows the current result of <code>getFlatTableModel()</code>.
   *
   * @return a datax aligned with columns.
   */
  public final IlvFlatTableModel getLastingFlatTableModel() {
    // The wrapper is created on first use. updateModels later retargets it, so callers can keep
    // the same instance.
    if (_lastingFlatTableModel == null) {
      _lastingFlatTableModel = new IlvFilterFlatTableModel();
      _lastingFlatTableModel.setFilteredModel(_flatTableModel);
    }
    return _lastingFlatTableModel;
  }

  /**
   * Returns the datax in a flat list.
   * The returned object is the filtered flat list or an adapter
   * (an <code>IlvSortedFlatListModel</code>, an <code>IlvFlatSetToFlatListModel</code>,
   * an <code>IlvFlatTableToFlatListModel</code> or an <code>IlvTreeListToFlatListModel</code>).
   *
   * @return the datax in a flat list.
   */
  public final IlvFlatListModel getFlatModel() {
    return _flatModel;
  }

  /**
   * Returns a datax in a flat list.
   * The returned instance lasts across updates of this data source:
   * it always shows the current result of <code>getFlatModel()</code>.
   * @return a datax in a flat list.
   */
  public final IlvFlatListModel getLastingFlatModel() {
    if (_lastingFlatModel == null) {
      _lastingFlatModel = new IlvFilterFlatListModel();
      _lastingFlatModel.setFilteredModel(_flatModel);
    }
    return _lastingFlatModel;
  }

  /**
   * Returns the datax in a tree model.
   * The returned object is the filtered tree list or an adapter
   * (an <code>IlvSortedTreeListModel</code>,
   * an <code>IlvFlatListToTreeListModel</code> or an <code>IlvTreeSetToTreeListModel</code>).
   *
   * @return the datax in a tree model, where a tree model is a datax readable as a list in which
   * elements have a parent, and some elements may have children.
   */
  public final IlvTreeListModel getTreeModel() {
    return _treeModel;
  }

  /**
   * Returns a datax in a tree model.
   * The returned instance lasts across updates of this data source:
   * it always shows the current result of <code>getTreeModel()</code>.
   *
   * @return a datax in a tree model.
   */
  public final IlvTreeListModel getLastingTreeModel() {
    if (_lastingTreeModel == null) {
      _lastingTreeModel = new IlvFilterTreeListModel();
      _lastingTreeModel.setFilteredModel(_treeModel);
    }
    return _lastingTreeModel;
  }

  /**
   * Returns an array of mappings.
   * Once created, mappings can be replaced
   * calling {@link #setMappings}.
   *
   * @return a copy of the mappings, or <code>null</code> if no mappings
   * have been set explicitly.
   */
  public IlvAbstractTableDataSource.Mapping[] getMappings() {
    return _mappingsSet ?
        _mappings.clone() : null;
  }

  /**
   * Sets the mappings of this data source.
   * Passing <code>null</code> reverts to automatically created mappings.
   *
   * @param _mappings The _mappings to set.
   */
  public void setMappings(
      IlvAbstractTableDataSource.Mapping[] _mappings) {

    boolean unchanged;
    // unchanged ends up true when nothing changed, and data sets are rebuilt only when it is
    // false. Passing null when no mappings were set is a no-op.
    if (_mappings != null) {
      unchanged = _mappingsSet;
      if (unchanged) {
        // The length is compared on every step of the loop condition, so an array of another
        // size stops the comparison at once.
        unchanged = (this._mappings.length == _mappings.length);
        for (int i = 0; unchanged && i < _mappings.length; i++) {
          unchanged = this._mappings[i].equals(_mappings[i]);
        }

      }
      if (! (unchanged))
        this._mappings =
            _mappings.clone();
      _mappingsSet = true;
    } else {
      // Going back to automatic mappings leaves the old _mappings array in place; the next
      // rebuild overwrites it.
      unchanged = !_mappingsSet;
      _mappingsSet = false;
    }
    if (!unchanged)
      rebuildDataSets();
  }

  /**
   * Converts a value of the model to a double.
   * Delegates to the underlying model when it is a data converter.
   * Other values are converted from their string form,
   * using its first seven UTF-8 bytes.
   *
   * @param value The value to convert.
   *
   * @return the converted value, or <code>Double.NaN</code> for <code>null</code>.
   */
  public double convertToDouble(Object value) {
    // The underlying model's converter takes precedence for every value, including null, so the
    // fallbacks below apply only when the underlying model is not a data converter.
    if (_underlyingModel instanceof ilog.views.chart.datax.IlvDataConverter)
      return ((ilog.views.chart.datax.IlvDataConverter) _underlyingModel).convertToDouble(value);
    if (value == null)
      return Double.NaN;
    if (value instanceof Number)
      return ((Number) value).doubleValue();
    if (value instanceof Boolean)
      return ((Boolean) value).booleanValue() ? 1.0 : 0.0;
    // Dates convert to epoch milliseconds, the same scale as the time-series flags set on data
    // sets.
    if (value instanceof Date)
      return ((Date) value).getTime();
    // Non-numeric values are packed big-endian from at most the first 7 UTF-8 bytes, base 256, so
    // the result stays below 2^56; above 2^53 the double rounds it. Example: "AB" gives 65*256 + 66 =
    // 16706. Strings sharing their first 7 bytes convert to the same value, and an empty string
    // gives 0.0.
    String str = value.toString();
    try {
      byte[] bytes = str.getBytes("UTF-8");
      int length = bytes.length;
      if (length > 7)
        length = 7;
      double result = 0.0;
      for (int i = 0; i < length; i++)
        result = result * 256.0 + (bytes[i] & 0xff);
      return result;
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      return Double.NaN;
    }
  }

  // An empty model, used by default as underlying model to avoid
  // null checks.
  // Note that it is at the same time an IlvFlatListModel,
  // an IlvFlatTableModel and an IlvTreeListModel.
  private static class EmptyModel
      implements IlvFlatListModel,
      IlvFlatTableModel,
      IlvTreeListModel {

    // impl IlvFlatListModel
    public List getObjects() { return Collections.EMPTY_LIST; }

    // impl IlvFlatListModel, IlvFlatTableModel, IlvTreeListModel
    public int getRowCount() { return 0; }

    // impl IlvFlatTableModel
    public int getColumnCount() { return 0; }

    // impl IlvTreeListModel
    public Object getRoot() { return null; }
    /**
     * EmptyModel contains no objects, so every lookup by object or row throws.
     */
    public List getChildren(Object object) {
      throw new IllegalArgumentException("object not contained in model: " +
          object);
    }
    public TreePath getPath(Object object) {
      throw new IllegalArgumentException("object not contained in model: " +
          object);
    }

    // impl IlvFlatListModel, IlvFlatTableModel, IlvTreeListModel
    public Object getValueAt(Object object, int column) {
      throw new IllegalArgumentException();
    }
    public Object getValueAt(int row, int column) {
      throw new IllegalArgumentException();
    }
    public void setValueAt(Object value, Object object, int column) {
      throw new IllegalArgumentException();
    }
    public void setValueAt(Object value, int row, int column) {
      throw new IllegalArgumentException();
    }
    public double getDoubleAt(Object object, int column) {
      throw new IllegalArgumentException();
    }
    public double getDoubleAt(int row, int column) {
      throw new IllegalArgumentException();
    }
    public void setDoubleAt(double value, Object object, int column) {
      throw new IllegalArgumentException();
    }
    public void setDoubleAt(double value, int row, int column) {
      throw new IllegalArgumentException();
    }

    // impl IlvFlatTableModel
    public IlvDataColumnInfo getColumn(int pos) {
      throw new IllegalArgumentException();
    }

    // impl IlvFlatListModel, IlvFlatTableModel, IlvTreeListModel
    public void startBatch() {}
    public void endBatch() {}
    public void addFlatListModelListener(FlatListModelListener l) { }
    public void removeFlatListModelListener(FlatListModelListener l) { }
    public void addFlatTableModelListener(FlatTableModelListener l) { }
    public void removeFlatTableModelListener(FlatTableModelListener l) { }
    public void addTreeListModelListener(TreeListModelListener l) { }
    public void removeTreeListModelListener(TreeListModelListener l) { }
    public int getSupportedEventsMask() { return 0; }
  }

  /**
   * Creates a new instance of <code>IlvTreeTableDataSource</code>.
   */
  public IlvTreeTableDataSource() {
    // The default constructor starts with EmptyModel rather than null, so every derived model and
    // the data sets exist from the start.
    setUnderlyingModel(new EmptyModel());
  }

  /**
   * Creates a new instance of <code>IlvTreeTableDataSource</code>.
   *
   * @param model The underlying model (an instance of a valid model used as the data model).
   */
  public IlvTreeTableDataSource(IlvModelWithColumns model) {
    setUnderlyingModel(model);
  }

  /**
   * Disposes this data source.
   */
  public void dispose() {
    // A null underlying model marks this source as disposed, so a second call does nothing. After
    // this, setters that call updateModels would fail.
    if (_underlyingModel != null) {
      // Cleanup all the resources allocated by this data source
      // Further calls of dispose() do nothing
      if (_lastingFlatTableModel != null)
        _lastingFlatTableModel.dispose();
      if (_lastingFlatModel != null)
        _lastingFlatModel.dispose();
      if (_lastingTreeModel != null)
        _lastingTreeModel.dispose();

      // Only adapters created here are disconnected. Caller-owned models are left connected.
      disconnectFilteredModel();
      disconnectTableModel();
      disconnectFlatModel();
      disconnectTreeModel();

      // Nullify all internal references
      _underlyingModel = null;
      _filterCriterion = null;
      _sortCriterionFactory = null;
      _sortCriterion = null;
      _filteredModel = null;
      _partitionerFactories = null;
      _idComparator = null;
      _flatTableModel = null;
      _flatModel = null;
      _treeModel = null;
      _listenerList = null;
      _mappings = null;
      _lastingFlatTableModel = null;
      _lastingFlatModel = null;
      _lastingTreeModel = null;
    }
  }

  /**
   * Disconnects this data source from the datax.
   * <p>Call this method when you want to stop to use this data source but are not able to dispose it (i.e. <code>dispose</code> method).
   */
  public void disconnect() {
    // Disconnect the lasting models and the adapters created by this data source
    if (_lastingFlatTableModel != null)
      _lastingFlatTableModel.disconnect();
    if (_lastingFlatModel != null)
      _lastingFlatModel.disconnect();
    if (_lastingTreeModel != null)
      _lastingTreeModel.disconnect();

    // Unlike dispose, references are kept here, so the source stays in a state that can be
    // updated.
    disconnectFilteredModel();
    disconnectTableModel();
    disconnectFlatModel();
    disconnectTreeModel();
  }
}
