// Stand-in for the chaining of partitioners level by level: IlvPartitioningUtil.
package ilog.views.chart.datax.adapter.internal;

import ilog.views.chart.datax.adapter.partition.IlvClassifier;
import ilog.views.chart.datax.adapter.partition.IlvClusterId;
import ilog.views.chart.datax.adapter.partition.IlvPartitioner;
import ilog.views.chart.datax.adapter.partition.event.PartitionerListener;
import ilog.views.chart.datax.tree.internal.IlvTreeNodeLinks;

public final class IlvPartitioningUtil {
    private IlvPartitioningUtil() {}

    /** The outcome of classifying one object under one node. */
    public static final class ClassifyResult {
        public IlvClusterId _id;
        public int _distLevel;
        public Object _history;
        public int _distPartitioner;
        public IlvClassifier _classifier;
    }

    /** Node data that remembers which partitioner and classifier split the node's children. */
    static final class NodeData extends IlvTreeNodeLinks {
        int partitionerIndex = -1;
        IlvClassifier classifier;
        int level;
    }

    public static PartitioningAlgorithm createPartitioningAlgorithm(IlvPartitioner[] partitioners) {
        return new PartitioningAlgorithm(partitioners);
    }

    public static PartitioningAlgorithm createPartitioningAlgorithm(IlvPartitioner partitioner) {
        return new PartitioningAlgorithm(new IlvPartitioner[]{partitioner});
    }

    public static final class PartitioningAlgorithm {
        private final IlvPartitioner[] partitioners;

        PartitioningAlgorithm(IlvPartitioner[] partitioners) { this.partitioners = partitioners; }

        public IlvTreeNodeLinks createTreeNodeData() { return new NodeData(); }

        public void fillRootNodeData(IlvTreeNodeLinks data) {
            next((NodeData) data, 0, null, null, null);
        }

        public void fillUngroupedNodeData(IlvTreeNodeLinks data) {
        }

        /** The first object of a new group decides how the group itself is split further. */
        public void fillSubclusterNodeData(IlvTreeNodeLinks data, Object node, Object history, int distLevel,
                                           int distPartitioner, IlvClassifier classifier, IlvClusterId id) {
            NodeData d = (NodeData) data;
            d.level = distLevel;
            next(d, distPartitioner, history, classifier, id);
        }

        private void next(NodeData d, int p, Object item, IlvClassifier previous, IlvClusterId previousId) {
            for (; p < partitioners.length; p++, previous = null, previousId = null) {
                IlvClassifier c = partitioners[p].createClassifier(item, previous, previousId);
                if (c != null) {
                    d.partitionerIndex = p;
                    d.classifier = c;
                    return;
                }
            }
            d.classifier = null;
        }

        public void doClassify(IlvTreeNodeLinks links, Object obj, ClassifyResult result) {
            NodeData d = (NodeData) links;
            result._classifier = d.classifier;
            result._distPartitioner = d.partitionerIndex;
            result._distLevel = d.level + 1;
            result._history = obj;
            result._id = d.classifier == null ? null : d.classifier.classify(obj);
        }

        public void addPartitionerListener(PartitionerListener l) {
            for (IlvPartitioner p : partitioners) p.addPartitionerListener(l);
        }

        public void removePartitionerListener(PartitionerListener l) {
            for (IlvPartitioner p : partitioners) p.removePartitionerListener(l);
        }
    }
}
