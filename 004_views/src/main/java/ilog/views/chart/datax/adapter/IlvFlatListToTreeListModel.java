package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvObjectModelWithColumns;
import ilog.views.chart.datax.adapter.internal.IlvPartitioningUtil;
import ilog.views.chart.datax.adapter.partition.IlvClusterId;
import ilog.views.chart.datax.adapter.partition.IlvPartitioner;
import ilog.views.chart.datax.adapter.partition.IlvPartitionerFactory;
import ilog.views.chart.datax.adapter.partition.event.PartitionerEvent;
import ilog.views.chart.datax.adapter.partition.event.PartitionerListener;
import ilog.views.chart.datax.adapter.sort.IlvClusterIdComparator;
import ilog.views.chart.datax.flat.list.IlvFlatListModel;
import ilog.views.chart.datax.flat.list.event.FlatListModelEvent;
import ilog.views.chart.datax.flat.list.event.FlatListModelListener;
import ilog.views.chart.datax.tree.internal.IlvTreeNodeLinks;
import ilog.views.chart.datax.tree.list.IlvAbstractTreeListModel;
import ilog.views.chart.datax.tree.list.event.TreeListModelEvent;
import ilog.views.util.collections.IlvHashTreeList;
import ilog.views.util.event.IlvEventType;
import ilog.views.util.internal.IlvInternalError;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * This class allows to convert an <code>IlvFlatListModel</code> to an
 * <code>IlvAbstractTreeListModel</code> by applying partitioners to the list
 * objects.
 */
public class IlvFlatListToTreeListModel extends IlvAbstractTreeListModel {
  
  private final int supportedEventsMask;

  private IlvFlatListModel flatListModel;
  private IlvPartitioningUtil.PartitioningAlgorithm partitioningAlgorithm;
  private Comparator clusterNodeComparator;
  private Comparator nodeComparator;
  private HashMap<Object, IlvTreeNodeLinks> nodeLinks;
  private Object root;

  private static final Object[] EMPTY_ARRAY = new Object[0];
  
  /**
   * Returns the root object of the tree.
   */
  @Override
  public Object getRoot() {
    return root;
  }

  /**
   * Returns the <code>List</code> of children of the given object.
   * 
   * @param parent
   *            a tree object
   * @return the <code>List</code> of children for <code>parent</code>
   */
  @Override
  public List getChildren(Object parent) {
    IlvTreeNodeLinks links = nodeLinks.get(parent);
    if (links == null) {
      throw new IllegalArgumentException("object not provided by this model: " //$NON-NLS-1$
          + parent);
    }
    return links.getChildren();
  }

  /**
   * Returns the tree path for this object, that is, the list of ancestors
   * starting from the root, including <code>object</code> itself.
   */
  @Override
  public TreePath getPath(Object object) {
    IlvTreeNodeLinks links = nodeLinks.get(object);
    if (links == null) {
      throw new IllegalArgumentException("object not contained in model: " //$NON-NLS-1$
          + object);
    }
    return links.getPath();
  }

  /**
   * Returns the number of columns of this model. The terminology of
   * "first column", "second column", etc. refers to the <code>int</code>
   * column indices passed to the methods of this model and of the
   * <code>IlvDataColumnInfo</code> objects given by {@link #getColumn(int)}.
   * 
   * @see #getColumn(int)
   */
  public int getColumnCount() {
    return flatListModel.getColumnCount();
  }

  /**
   * Returns the <code>IlvDataColumnInfo</code> for the given column number.
   * 
   * @param column a column number
   * 
   * @return the <code>IlvDataColumnInfo</code> of the linked model
   */
  public IlvDataColumnInfo getColumn(int column) {
    return flatListModel.getColumn(column);
  }

  /**
   * Returns the value for a given column in a given object.
   * 
   * @param object
   *            a list object
   * @param column
   *            a column number
   * 
   * @return the value for column <code>column</code> in object
   *         <code>object</code>
   */
  public Object getValueAt(Object object, int column) {
    // Cluster nodes of this model hold no column data, so reads return null and writes are
    // ignored. Cluster nodes of another model fall through to the flat list.
    if (object instanceof IlvClusterNode
        && ((IlvClusterNode) object).getPartitionedModel() == this) {
      return null;
    }
    return flatListModel.getValueAt(object, column);
  }

  /**
   * Returns the value for a given column in a given object as a
   * <code>double</code>.
   * 
   * @param object
   *            a list object
   * @param column
   *            a column number
   * 
   * @return the value for column <code>column</code> in object
   *         <code>object</code>
   */
  public double getDoubleAt(Object object, int column) {
    // Returns NaN for this model's own cluster nodes, matching the null that getValueAt returns.
    if (object instanceof IlvClusterNode
        && ((IlvClusterNode) object).getPartitionedModel() == this) {
      return Double.NaN;
    }
    return flatListModel.getDoubleAt(object, column);
  }

  /**
   * Sets the value for a given column in a given object.
   * 
   * @param value
   *            a value to set at <code>column</code> in object
   *            <code>object</code>
   * @param object
   *            a list object
   * @param column
   *            a column number
   */
  public void setValueAt(Object value, Object object, int column) {
    if (object instanceof IlvClusterNode
        && ((IlvClusterNode) object).getPartitionedModel() == this) {
      return;
    }
    flatListModel.setValueAt(value, object, column);
  }

  /**
   * Sets the value for a given column in a given object.
   * 
   * @param d
   *            a double value to set at <code>column</code> in object
   *            <code>object</code>
   * @param object
   *            a list object
   * @param column
   *            a column number
   */
  public void setDoubleAt(double d, Object object, int column) {
    if (object instanceof IlvClusterNode
        && ((IlvClusterNode) object).getPartitionedModel() == this) {
      return;
    }
    flatListModel.setDoubleAt(d, object, column);
  }

  /**
   * Returns the model notification events emitted by this model. This is a
   * filtered set of the model events of the linked <code>IlvFlatListModel</code>.
   */
  @Override
  public int getSupportedEventsMask() {
    return supportedEventsMask;
  }

  /**
   * Returns the parent of the given object, or <code>null</code> if
   * <code>object</code> is the root.
   */
  public Object getParent(Object object) {
    IlvTreeNodeLinks links = nodeLinks.get(object);
    if (links == null) {
      throw new IllegalArgumentException("object not contained in model: " //$NON-NLS-1$
          + object);
    }
    return links.getParent();
  }


//---------------------------------------------------------------------------

  private FlatListModelListener flatListModelListener;

  /**
   * Creates a listener listening to the linked
   * <code>IlvFlatListModel</code> and used to update the
   * tree objects accordingly.
   */
  private void createFlatListModelListener() {
    flatListModelListener = new FlatListModelListener() {
      public void eventSeriesBegin() {
      }

      public void eventSeriesEnd() {
      }

      public void dataChanged(FlatListModelEvent e) {
        fireDataChanged(e.getObject(), e.getColumn());
      }

      public void beforeDataChange(FlatListModelEvent e) {
        fireBeforeDataChange(e.getObject(), e.getColumn());
      }

      public void objectsAdded(FlatListModelEvent e) {
        insertObjects(e.getObjects(), e.getFirstIndex());
      }

      public void objectsRemoved(FlatListModelEvent e) {
        fireObjectsRemoved(e.getObjects(), e.getFirstIndex());
      }

      public void beforeObjectsRemoved(FlatListModelEvent e) {
        fireBeforeObjectsRemoved(e.getObjects(), e.getFirstIndex());
      }

      public void columnAdded(FlatListModelEvent e) {
        fireColumnAdded(e.getColumn(), e.getColumnInfo());
      }

      public void columnRemoved(FlatListModelEvent e) {
        fireColumnRemoved(e.getColumn(), e.getColumnInfo());
      }

      public void beforeColumnRemoved(FlatListModelEvent e) {
        fireBeforeColumnRemoved(e.getColumn(), e.getColumnInfo());
      }

      public void columnPropertyChanged(FlatListModelEvent e) {
        fireColumnPropertyChanged(e.getType(),
                                  e.getColumn(),
                                  e.getColumnInfo(),
                                  e.getOldValue(),
                                  e.getNewValue());
      }
    };
  }

  private void fireDataChanged(Object object,
                               int column) {
    fireModelEvent(new TreeListModelEvent(this,
                                          TreeListModelEvent.Type.DATA_CHANGED,
                                          object,
                                          getPath(object),
                                          false,
                                          column));
  }

  private void fireBeforeDataChange(Object object,
                                    int column) {
    // Bit 1 of the mask gates BEFORE_DATA_CHANGE; when it is clear, the event is not forwarded.
    if ((getSupportedEventsMask() & 1) != 0) {
      fireModelEvent(new TreeListModelEvent(this,
                                            TreeListModelEvent.Type.BEFORE_DATA_CHANGE,
                                            object,
                                            getPath(object),
                                            false,
                                            column));
    }
  }

  private void insertObjects(Object[] objs,
                             int startIndex) {
    if (objs.length > 0) {
      int index;
      IlvPartitioningUtil.ClassifyResult result = new IlvPartitioningUtil.ClassifyResult();
      Object parent = null;
      IlvClusterId id = null;
      Object node = null;
      IlvTreeNodeLinks links = null;
      for (int i = 0, ln = objs.length; i < ln; i++) {
        Object obj = objs[i];
        parent = root;
        // Descend from the root, creating cluster nodes as needed, until the
        // object is classified as ungrouped.
        for (;;) {
          links = nodeLinks.get(parent);
          partitioningAlgorithm.doClassify(links, obj, result);
          id = result._id;
          // A null id means no partitioner groups the object further at this depth. The object
          // itself becomes a leaf under the current parent, which ends the descent.
          if (id == null) {
            node = obj;
            IlvTreeNodeLinks nodeData = partitioningAlgorithm.createTreeNodeData();
            // The node's path is the parent's path plus the node. The parent's links must
            // therefore already be in nodeLinks; the root is registered in buildTree before any
            // insert.
            nodeData.setParentAndPath(parent, links.getPath().pathByAddingChild(node));
            partitioningAlgorithm.fillUngroupedNodeData(nodeData);
            nodeLinks.put(node, nodeData);
            // Now, we want to insert node in parent.myChildren at proper pos.
            List myChildren = links.getChildren();
            if (myChildren instanceof IlvHashTreeList) {
              IlvHashTreeList myChildren2 = (IlvHashTreeList) myChildren;
              // Children must already be sorted by nodeComparator for the binary search to give a
              // valid insertion point. An IlvHashTreeList is searched through its own method
              // rather than Collections.binarySearch.
              index = myChildren2.binarySearch(node, nodeComparator);
            } else {
              index = Collections.binarySearch(myChildren,
                                               node,
                                               nodeComparator);
            }
            // A hit at k inserts after k (k + 1), so equal-ranked siblings keep arrival order. A
            // miss r means insertion point -1 - r, e.g. r = -3 gives index 2.
            index = index < 0 ? -1 - index : index + 1;
            links.insertChildren(new Object[]{node}, index);
            fireModelEvent(new TreeListModelEvent(this,
                                                  TreeListModelEvent.Type.OBJECTS_CHANGED,
                                                  parent,
                                                  links.getPath(),
                                                  EMPTY_ARRAY,
                                                  new Object[]{node},
                                                  index));
            break;
          }
          int distLevel = result._distLevel;
          node = null;
          // Linear scan for an existing cluster under this parent. It matches on owner model,
          // distribution level and id, so the same id at another level gets its own node.
          for (Object child : links.getChildren()) {
            if (child instanceof ClusterNode) {
              ClusterNode cnode = (ClusterNode) child;
              if (cnode.getPartitionedModel() == this
                  && cnode.distLevel == distLevel
                  && cnode.getId().equals(id)) {
                node = cnode;
                break;
              }
            }
          }
          if (node == null) {
            // No matching cluster exists yet, so one is created lazily. Clusters exist only while
            // they hold at least one object, since removeObjects prunes empty ones.
            node = new ClusterNode(id, distLevel);
            IlvTreeNodeLinks nodeData = partitioningAlgorithm.createTreeNodeData();
            nodeData.setParentAndPath(parent, links.getPath().pathByAddingChild(node));
            partitioningAlgorithm.fillSubclusterNodeData(nodeData,
                                                         node,
                                                         result._history,
                                                         distLevel,
                                                         result._distPartitioner,
                                                         result._classifier,
                                                         id);
            nodeLinks.put(node, nodeData);
            // Now, we want to insert node in parent.myChildren at proper pos.
            List myChildren = links.getChildren();
            if (myChildren instanceof IlvHashTreeList) {
              IlvHashTreeList myChildren2 = (IlvHashTreeList) myChildren;
              // Cluster siblings are placed with clusterNodeComparator, while plain objects use
              // nodeComparator. Both must agree on the same sibling order, or later binary
              // searches land in the wrong place.
              index = myChildren2.binarySearch(node, clusterNodeComparator);
            } else {
              index = Collections.binarySearch(myChildren,
                                               node,
                                               clusterNodeComparator);
            }
            index = index < 0 ? -1 - index : index + 1;
            links.insertChildren(new Object[]{node}, index);
            fireModelEvent(new TreeListModelEvent(this,
                                                  TreeListModelEvent.Type.OBJECTS_CHANGED,
                                                  parent,
                                                  links.getPath(),
                                                  EMPTY_ARRAY,
                                                  new Object[]{node},
                                                  index));
          }
          // Continue classifying the same object one level deeper, inside the cluster just found
          // or created.
          parent = node;
        }
      }
    }
  }

  private void removeObjects(Object[] objs,
                             int startIndex,
                             boolean before) {
    for (int i = 0, ln = objs.length; i < ln; i++) {
      Object obj = objs[i];
      // Remove the object, then its ancestors as long as they become empty.
      for (;;) {
        TreePath path = getPath(obj);
        Object parent = getParent(obj);
        IlvTreeNodeLinks links = parent != null
            ? nodeLinks.get(parent)
            : null; 
        int index;
        if (parent != null) {
          List parentChildren = links.getChildren();
          // Index is taken before the child is removed, so every event reports the position the
          // object held.
          index = parentChildren.indexOf(obj);
        }
        else {
          index = 0;
        }
        if (before) {
          fireModelEvent(new TreeListModelEvent(this,
                                                TreeListModelEvent.Type.BEFORE_OBJECTS_REMOVED,
                                                parent,
                                                path.getParentPath(),
                                                new Object[]{obj},
                                                EMPTY_ARRAY,
                                                index));
        }
        fireModelEvent(new TreeListModelEvent(this,
                                              TreeListModelEvent.Type.DURING_OBJECTS_REMOVED,
                                              parent,
                                              path.getParentPath(),
                                              new Object[]{obj},
                                              EMPTY_ARRAY,
                                              index));
        // The links are dropped before the OBJECTS_CHANGED event, so listeners reacting to it can
        // no longer call getPath or getParent on the removed object.
        nodeLinks.remove(obj);
        if (parent != null) {
          links.removeChildren(new Object[]{obj}, index);
        }
        fireModelEvent(new TreeListModelEvent(this,
                                              TreeListModelEvent.Type.OBJECTS_CHANGED,
                                              parent,
                                              path.getParentPath(),
                                              new Object[]{obj},
                                              EMPTY_ARRAY,
                                              index));
        // Stops at the root, or once the parent still has children. Otherwise the now-empty
        // cluster is removed on the next pass, so no empty cluster node survives.
        if (parent == root || links.getChildrenCount() != 0) {
          break;
        }
        obj = parent;
      }
    }
  }

  private void fireObjectsRemoved(Object[] objs,
                                  int startIndex) {
    // Removal runs once either way. If bit 2 or 4 is supported, fireBeforeObjectsRemoved already
    // removed the objects and this call does nothing. With the filtered mask, bit 4 is always set
    // unless eventsMask clears it.
    if ((getSupportedEventsMask() & 6) == 0) {
      removeObjects(objs, startIndex, false);
    }
  }

  private void fireBeforeObjectsRemoved(Object[] objs,
                                        int startIndex) {
    // Removing here, before the flat model drops the objects, lets BEFORE_OBJECTS_REMOVED reach
    // listeners while paths are still resolvable.
    if ((getSupportedEventsMask() & 6) != 0) {
      removeObjects(objs, startIndex, true);
    }
  }

  private void fireColumnAdded(int column,
                               IlvDataColumnInfo columnInfo) {
    fireModelEvent(new TreeListModelEvent(this,
                                          TreeListModelEvent.Type.COLUMN_ADDED,
                                          column,
                                          columnInfo));
  }
  
  private void fireColumnRemoved(int column,
                                 IlvDataColumnInfo columnInfo) {
    fireModelEvent(new TreeListModelEvent(this,
                                          TreeListModelEvent.Type.COLUMN_REMOVED,
                                          column,
                                          columnInfo));
  }
  
  private void fireBeforeColumnRemoved(int column,
                                       IlvDataColumnInfo columnInfo) {
    // Bit 8 of the mask gates BEFORE_COLUMN_REMOVED forwarding.
    if ((getSupportedEventsMask() & 8) != 0) {
      fireModelEvent(new TreeListModelEvent(this,
                                            TreeListModelEvent.Type.BEFORE_COLUMN_REMOVED,
                                            column,
                                            columnInfo));
    }
  }
  
  private void fireColumnPropertyChanged(FlatListModelEvent.Type type,
                                         int column,
                                         IlvDataColumnInfo columnInfo,
                                         Object oldValue,
                                         Object newValue) {
    TreeListModelEvent.Type newType;
    if (type == FlatListModelEvent.Type.EMPTY_VALUE_CHANGED) {
      newType = TreeListModelEvent.Type.EMPTY_VALUE_CHANGED;
    }
    else if (type == FlatListModelEvent.Type.ENUMERATED_CHANGED) {
      newType = TreeListModelEvent.Type.ENUMERATED_CHANGED;
    }
    else if (type == FlatListModelEvent.Type.ENUM_VALUES_CHANGED) {
      newType = TreeListModelEvent.Type.ENUM_VALUES_CHANGED;
    }
    else if (type == FlatListModelEvent.Type.MIN_VALUE_CHANGED) {
      newType = TreeListModelEvent.Type.MIN_VALUE_CHANGED;
    }
    else if (type == FlatListModelEvent.Type.MAX_VALUE_CHANGED) {
      newType = TreeListModelEvent.Type.MAX_VALUE_CHANGED;
    }
    else {
      // Any other type is assumed to be a FlatListModelEvent.Type.ColumnPropertyChangeType; the
      // cast throws ClassCastException otherwise. Its name and property name are carried over to a
      // tree event type.
      newType = new TreeListModelEvent.Type.ColumnPropertyChangeType(((IlvEventType) type).getName(),
                                                                     ((FlatListModelEvent.Type.ColumnPropertyChangeType) type).getPropertyName());
    }
    fireModelEvent(new TreeListModelEvent(this,
                                          newType,
                                          column,
                                          oldValue,
                                          newValue));
  }

  private void buildTree() {
    // A fresh map and root are made on each rebuild, so objects from the previous tree are no
    // longer recognised by getChildren or getPath.
    nodeLinks = new HashMap<Object, IlvTreeNodeLinks>();
    root = new RootNode();
    IlvTreeNodeLinks rootData = partitioningAlgorithm.createTreeNodeData();
    rootData.setParentAndPath(null, new TreePath(root));
    partitioningAlgorithm.fillRootNodeData(rootData);
    nodeLinks.put(root, rootData);
    List objs = flatListModel.getObjects();
    if (objs.size() > 0) {
      // All current objects go in as one batch starting at flat index 0. Each object is still
      // classified and placed on its own.
      insertObjects(objs.toArray(), 0);
    }
  }

  /**
   * Called when a partitioner changes its classification; the whole tree is rebuilt. The batch
   * brackets the removal of the old root and the addition of the new one, so listeners see one
   * grouped change.
   */
  private void reset() {
    startBatch();
    Object oldRoot = root;
    fireModelEvent(new TreeListModelEvent(this,
                                          TreeListModelEvent.Type.BEFORE_OBJECTS_REMOVED,
                                          null,
                                          null,
                                          new Object[]{oldRoot},
                                          EMPTY_ARRAY,
                                          0));
    fireModelEvent(new TreeListModelEvent(this,
                                          TreeListModelEvent.Type.DURING_OBJECTS_REMOVED,
                                          null,
                                          null,
                                          new Object[]{oldRoot},
                                          EMPTY_ARRAY,
                                          0));
    // Root is null between the two OBJECTS_CHANGED events, so getRoot returns null if listeners
    // query it at that point.
    root = null;
    fireModelEvent(new TreeListModelEvent(this,
                                          TreeListModelEvent.Type.OBJECTS_CHANGED,
                                          null,
                                          null,
                                          new Object[]{oldRoot},
                                          EMPTY_ARRAY,
                                          0));
    buildTree();
    fireModelEvent(new TreeListModelEvent(this,
                                          TreeListModelEvent.Type.OBJECTS_CHANGED,
                                          null,
                                          null,
                                          EMPTY_ARRAY,
                                          new Object[]{root},
                                          0));
    endBatch();
  }

  private PartitionerListener partitionerListener;

  private void createPartitionerListener() {
    partitionerListener = new PartitionerListener() {
      public void classificationChanged(PartitionerEvent e) {
        reset();
      }
    };
  }
  
  private <CIT extends IlvClusterId> void initComparators(Comparator<? super CIT> comparator,
                                                          int order) {
    clusterNodeComparator = new IlvClusterIdComparator(this, comparator, order);
    nodeComparator = new Comparator() {
      public int compare(Object o1,
                         Object o2) {
        boolean clusterNode1 = o1 instanceof IlvClusterNode
                               && ((IlvClusterNode) o1).getPartitionedModel() == IlvFlatListToTreeListModel.this;
        boolean clusterNode2 = o2 instanceof IlvClusterNode
                               && ((IlvClusterNode) o2).getPartitionedModel() == IlvFlatListToTreeListModel.this;
        // Cluster nodes of this model sort before plain objects when order is positive and after
        // them when it is negative. Order 0 makes them compare as equal to plain objects.
        if (clusterNode1) {
          if (clusterNode2) {
            IlvClusterId id1 = ((IlvClusterNode) o1).getId();
            IlvClusterId id2 = ((IlvClusterNode) o2).getId();
            // With no comparator, the cluster ids must implement Comparable, or the cast throws
            // ClassCastException.
            return comparator != null
                   ? ((Comparator) comparator).compare(id1, id2)
                   : ((Comparable) id1).compareTo(id2);
          }
          return -order;
        }
        if (clusterNode2) {
          return order;
        }
        // Plain objects are ordered by their position in the flat list, so leaves mirror the
        // source order. Each call is a linear indexOf, which makes inserting O(n) per comparison.
        List objects = flatListModel.getObjects();
        int index1 = objects.indexOf(o1);
        if (index1 < 0) {
          // Both objects must still be in the flat list. During insertion, new objects are already
          // there, because objectsAdded fires after the add.
          throw new IlvInternalError("Comparator: object not contained in model: " + o1);
        }
        int index2 = objects.indexOf(o2);
        if (index2 < 0) {
          throw new IlvInternalError("Comparator: object not contained in model: " + o2);
        }
        return index1 < index2 ? -1 : index1 > index2 ? 1 : 0;
      }
    };
  }

  private int filterEventsMask(int flatListModelEventsMask,
                               int eventsMask) {
    // Bits 1, 2 and 8 are kept only when the flat model supports them, and bit 4 is always
    // offered. The result is then narrowed by eventsMask. For example, flat mask 1 with eventsMask
    // 15 gives 5.
    int iMask = ((flatListModelEventsMask & 1) != 0 ? 1 : 0)
                | ((flatListModelEventsMask & 2) != 0 ? 2 : 0)
                | 4
                | ((flatListModelEventsMask & 8) != 0 ? 8 : 0);
    return iMask & eventsMask;
  }

  /**
   * Creates a model converter, converting <code>flatListModel</code> to a
   * <code>IlvFlatListToTreeListModel</code> by applying <code>partitioners</code>,
   * passing on all events emitted by <code>flatListModel</code>.
   * @param flatListModel The <code>IlvFlatListModel</code> to convert.
   * @param partitioners <code>IlvPartitioner</code>s to apply.
   * @param comparator An (optional) comparator used to sort cluster ids.
   * @param rootOrder The order of cluster nodes relative to plain objects, also passed to the cluster id comparator.
   */
  public <CIT extends IlvClusterId> IlvFlatListToTreeListModel(IlvFlatListModel flatListModel,
                                                               IlvPartitioner<CIT>[] partitioners,
                                                               Comparator<? super CIT> comparator,
                                                               int rootOrder) {
    this(flatListModel, partitioners, comparator, rootOrder, 15);
  }

  /**
   * Creates a model converter, converting <code>flatListModel</code> to a
   * <code>IlvFlatListToTreeListModel</code> by applying <code>partitioners</code>.
   * @param flatListModel The <code>IlvFlatListModel</code> to convert.
   * @param partitioners <code>IlvPartitioner</code>s to apply.
   * @param comparator An (optional) comparator used to sort cluster ids.
   * @param rootOrder The order of cluster nodes relative to plain objects, also passed to the cluster id comparator.
   * @param eventsMask The events mask used to filter events emitted by this model from events emitted by <code>flatListModel</code>.
   */
  public <CIT extends IlvClusterId> IlvFlatListToTreeListModel(IlvFlatListModel flatListModel,
                                                               IlvPartitioner<CIT>[] partitioners,
                                                               Comparator<? super CIT> comparator,
                                                               int rootOrder,
                                                               int eventsMask) {
    supportedEventsMask = filterEventsMask(flatListModel.getSupportedEventsMask(), eventsMask);
    this.flatListModel = flatListModel;
    // The array is copied, so later changes to the caller's array do not affect the algorithm.
    IlvPartitioner[] partitionersCopy = new IlvPartitioner[partitioners.length];
    System.arraycopy(partitioners, 0, partitionersCopy, 0, partitioners.length);
    partitioningAlgorithm = IlvPartitioningUtil.createPartitioningAlgorithm(partitionersCopy);
    initComparators(comparator, rootOrder);
    // The tree is built before the listeners are attached, so no flat-list event can reach a
    // half-built tree.
    buildTree();
    createFlatListModelListener();
    this.flatListModel.addFlatListModelListener(flatListModelListener);
    createPartitionerListener();
    partitioningAlgorithm.addPartitionerListener(partitionerListener);
  }
  
  /**
   * Creates a model converter, converting <code>flatListModel</code> to a
   * <code>IlvFlatListToTreeListModel</code> by applying <code>partitioners</code>,
   * passing on all events emitted by <code>flatListModel</code>.
   * @param flatListModel The <code>IlvFlatListModel</code> to convert.
   * @param partitioners Factories of the <code>IlvPartitioner</code>s to apply.
   * @param comparator An (optional) comparator used to sort cluster ids.
   * @param rootOrder The order of cluster nodes relative to plain objects, also passed to the cluster id comparator.
   */
  public <CIT extends IlvClusterId> IlvFlatListToTreeListModel(IlvFlatListModel flatListModel,
                                                               IlvPartitionerFactory<CIT>[] partitioners,
                                                               Comparator<? super CIT> comparator,
                                                               int rootOrder) {
    this(flatListModel, partitioners, comparator, rootOrder, 15);
  }

  /**
   * Creates a model converter, converting <code>flatListModel</code> to a
   * <code>IlvFlatListToTreeListModel</code> by applying <code>partitioners</code>.
   * @param flatListModel The <code>IlvFlatListModel</code> to convert.
   * @param partitioners Factories of the <code>IlvPartitioner</code>s to apply.
   * @param comparator An (optional) comparator used to sort cluster ids.
   * @param rootOrder The order of cluster nodes relative to plain objects, also passed to the cluster id comparator.
   * @param eventsMask The events mask used to filter events emitted by this model from events emitted by <code>flatListModel</code>.
   */
  public <CIT extends IlvClusterId> IlvFlatListToTreeListModel(IlvFlatListModel flatListModel,
                                                               IlvPartitionerFactory<CIT>[] partitioners,
                                                               Comparator<? super CIT> comparator,
                                                               int rootOrder,
                                                               int eventsMask) {
    supportedEventsMask = filterEventsMask(flatListModel.getSupportedEventsMask(), eventsMask);
    this.flatListModel = flatListModel;
    IlvPartitioner[] tmp = new IlvPartitioner[partitioners.length];
    for (int i = 0; i < partitioners.length; i++) {
      IlvPartitionerFactory<CIT> partitionerFactory = partitioners[i];
      // Each factory builds its partitioner against the same flat model that this instance
      // converts.
      tmp[i] = partitionerFactory.createPartitioner(flatListModel);
    }
    partitioningAlgorithm = IlvPartitioningUtil.createPartitioningAlgorithm(tmp);
    initComparators(comparator, rootOrder);
    buildTree();
    createFlatListModelListener();
    this.flatListModel.addFlatListModelListener(flatListModelListener);
    createPartitionerListener();
    partitioningAlgorithm.addPartitionerListener(partitionerListener);
  }
  
  /**
   * Creates a model converter, converting <code>flatListModel</code> to a
   * <code>IlvFlatListToTreeListModel</code> by applying <code>partitioner</code>,
   * passing on all events emitted by <code>flatListModel</code>.
   * @param flatListModel The <code>IlvFlatListModel</code> to convert.
   * @param partitioner The <code>IlvPartitioner</code> to apply.
   * @param comparator An (optional) comparator used to sort cluster ids.
   * @param rootOrder The order of cluster nodes relative to plain objects, also passed to the cluster id comparator.
   */
  public <CIT extends IlvClusterId> IlvFlatListToTreeListModel(IlvFlatListModel flatListModel,
                                                               IlvPartitioner<CIT> partitioner,
                                                               Comparator<? super CIT> comparator,
                                                               int rootOrder) {
    this(flatListModel, partitioner, comparator, rootOrder, 15);
  }

  /**
   * Creates a model converter, converting <code>flatListModel</code> to a
   * <code>IlvFlatListToTreeListModel</code> by applying <code>partitioner</code>.
   * @param flatListModel The <code>IlvFlatListModel</code> to convert.
   * @param partitioner The <code>IlvPartitioner</code> to apply.
   * @param comparator An (optional) comparator used to sort cluster ids.
   * @param rootOrder The order of cluster nodes relative to plain objects, also passed to the cluster id comparator.
   * @param eventsMask The events mask used to filter events emitted by this model from events emitted by <code>flatListModel</code>.
   */
  @SuppressWarnings("unchecked")
  public <CIT extends IlvClusterId> IlvFlatListToTreeListModel(IlvFlatListModel flatListModel,
                                                               IlvPartitioner<CIT> partitioner,
                                                               Comparator<? super CIT> comparator,
                                                               int rootOrder,
                                                               int eventsMask) {
    supportedEventsMask = filterEventsMask(flatListModel.getSupportedEventsMask(), eventsMask);
    this.flatListModel = flatListModel;
    partitioningAlgorithm = IlvPartitioningUtil.createPartitioningAlgorithm(partitioner);
    initComparators(comparator, rootOrder);
    buildTree();
    createFlatListModelListener();
    this.flatListModel.addFlatListModelListener(flatListModelListener);
    createPartitionerListener();
    partitioningAlgorithm.addPartitionerListener(partitionerListener);
  }
  
  /**
   * Creates a model converter, converting <code>flatListModel</code> to a
   * <code>IlvFlatListToTreeListModel</code> by applying the partitioner created
   * by <code>partitionerFactory</code>, passing on all events emitted by
   * <code>flatListModel</code>.
   * @param flatListModel The <code>IlvFlatListModel</code> to convert.
   * @param partitionerFactory Factory of the <code>IlvPartitioner</code> to apply.
   * @param comparator An (optional) comparator used to sort cluster ids.
   * @param rootOrder The order of cluster nodes relative to plain objects, also passed to the cluster id comparator.
   */
  public <CIT extends IlvClusterId> IlvFlatListToTreeListModel(IlvFlatListModel flatListModel,
                                                               IlvPartitionerFactory<CIT> partitionerFactory,
                                                               Comparator<? super CIT> comparator,
                                                               int rootOrder) {
    this(flatListModel, partitionerFactory, comparator, rootOrder, 15);
  }
  
  /**
   * Creates a model converter, converting <code>flatListModel</code> to a
   * <code>IlvFlatListToTreeListModel</code> by applying the partitioner created
   * by <code>partitionerFactory</code>.
   * @param flatListModel The <code>IlvFlatListModel</code> to convert.
   * @param partitionerFactory Factory of the <code>IlvPartitioner</code> to apply.
   * @param comparator An (optional) comparator used to sort cluster ids.
   * @param rootOrder The order of cluster nodes relative to plain objects, also passed to the cluster id comparator.
   * @param eventsMask The events mask used to filter events emitted by this model from events emitted by <code>flatListModel</code>.
   */
  public <CIT extends IlvClusterId> IlvFlatListToTreeListModel(IlvFlatListModel flatListModel,
                                                               IlvPartitionerFactory<CIT> partitionerFactory,
                                                               Comparator<? super CIT> comparator,
                                                               int rootOrder,
                                                               int eventsMask) {
    // The factory is called before delegation, so the partitioner is bound to flatListModel.
    this(flatListModel, partitionerFactory.createPartitioner(flatListModel), comparator, rootOrder, eventsMask);
  }

  /**
   * Detaches both listeners and drops all state, after which every accessor fails. A second call
   * does nothing, because flatListModel is then null.
   */
  public void dispose() {
    if (flatListModel != null) {
      flatListModel.removeFlatListModelListener(flatListModelListener);
      partitioningAlgorithm.removePartitionerListener(partitionerListener);
      flatListModelListener = null;
      partitionerListener = null;
      flatListModel = null;
      partitioningAlgorithm = null;
      clusterNodeComparator = null;
      nodeComparator = null;
      nodeLinks = null;
      root = null;
    }
  }

  /**
   * Only detaches the listeners; the tree stays readable but no longer follows the flat list or
   * the partitioners. Calling it after dispose throws, because the fields are null by then.
   */
  public void disconnect() {
    flatListModel.removeFlatListModelListener(flatListModelListener);
    partitioningAlgorithm.removePartitionerListener(partitionerListener);
  }

//---------------------------------------------------------------------------

  // A tree node standing for a cluster of list objects.
  private class ClusterNode implements IlvClusterNode {

    private IlvClusterId clusterId;
    /**
     * Level at which the partitioner produced the id, as reported by classification; it is part of
     * the cluster's identity.
     */
    private int distLevel;

    /**
     * Returns the partitioned model.
     */
    public IlvObjectModelWithColumns getPartitionedModel() {
      return IlvFlatListToTreeListModel.this;
    }

    /**
     * Returns the cluster id. 
     */
    public IlvClusterId getId() {
      return clusterId;
    }

    ClusterNode(IlvClusterId id,
                int distLevel) {
      this.clusterId = id;
      this.distLevel = distLevel;
    }

    @Override
    public String toString() {
      return clusterId.toString();
    }

  }

  // The root node of the tree.
  private class RootNode extends ClusterNode {

    RootNode() {
      // The root has a null id and level 0; its toString is overridden because
      // clusterId.toString() would fail.
      super(null, 0);
    }

    @Override
    public String toString() {
      return "(root)"; //$NON-NLS-1$
    }

  }

}
