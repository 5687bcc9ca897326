package ilog.views.chart.datax.adapter.partition;

/**
 * Interface used to classify a single data item.
 */
public interface IlvClassifier<CIT extends IlvClusterId>
{
   /**
    * Classifies a data item.
    * @param data the data item to classify.
    * @return the cluster ID corresponding to the data item.
    */
   public CIT classify(Object data);

   /**
    * Disposes this classifier.
    */
   public void dispose();
}
