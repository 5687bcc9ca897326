package ilog.views.chart.datax.adapter.partition;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvObjectModelWithColumns;

import java.util.Arrays;
import java.util.List;

/**
 * This class is the implementation of {@link IlvPartitioner} that assigns to a classified
 * functional data a cluster ID using a custom scale defined by a list of numbers.
 */
public class IlvCustomScalePartitioner
   extends IlvColumnValuePartitioner<IlvIntervalClusterId>
{
   /**
    * Creates a partitioner based on a custom scale.
    *
    * @param model the model contained in the data view.
    * @param column the column.
    * @param scaleValues a list of {@link Number} that defines the bounds of the scale. Not
    *        necessarily sorted.
    */
   public IlvCustomScalePartitioner(IlvObjectModelWithColumns model,
                                    IlvDataColumnInfo column,
                                    List<? extends Number> scaleValues)
   {
      // The superclass registers the model listener first; a model of an unsupported kind throws
      // before the bounds are read.
      super(model, column);
      int nb = scaleValues.size();
      scaleBounds = new double[nb];
      for (int i=0; i<nb; i++) {
         scaleBounds[i] = scaleValues.get(i).doubleValue();
      }
      // Sorting makes the linear search in Classifier valid for unsorted input; an empty list
      // gives a single cluster from minus to plus infinity.
      if (nb > 1) {
         Arrays.sort(scaleBounds);
      }
   }

   /**
    * Creates a classifier of this partitioner.
    *
    * @param dataItem a reference data item. Not used here.
    * @param previousClassifier the previous classifier in the hierarchy. Here, if
    *        not <code>null</code>, just return <code>null</code>.
    * @param previousClusterId the cluster ID receiving this classifier. Not used
    *        here.
    * @return a new <code>Classifier</code> instance or <code>null</code> if
    *         a previous classifier is given.
    */
   public IlvClassifier<IlvIntervalClusterId>
   createClassifier(Object dataItem,
                    IlvClassifier previousClassifier,
                    IlvClusterId previousClusterId)
   {
      // This partitioner adds only one level to a hierarchy, so a call from a deeper level gets
      // null.
      if (previousClassifier != null) {
         return null;
      } else {
         // All classifiers share this bounds array; it is never modified after construction.
         return new Classifier(scaleBounds);
      }
   }

   final static String infinitySymbol = "\u221e";
   private double[] scaleBounds;

   /**
    * Internal private classifier.
    */
   private class Classifier
      implements IlvClassifier<IlvIntervalClusterId>
   {
      public IlvIntervalClusterId classify(Object data)
      {
         double value = getModel().getDoubleAt(data, getColumnIndex());
         int i = 0;
         int nb = bounds.length;
         // Finds the first bound strictly greater than the value. With bounds {0, 10} and value 10
         // the loop stops at i=2, giving the interval [10, +inf); a value equal to a bound falls
         // in the interval that starts at that bound.
         for (i=0; i<nb && value >= bounds[i]; i++);
         // An index of 0 means below every bound, and an index of nb means at or above every
         // bound, so the open ends become infinities.
         return new IlvIntervalClusterId(getModel(), getColumn(),
                                         i==0 ? Double.NEGATIVE_INFINITY
                                         : bounds[i-1],
                                         i==nb ? Double.POSITIVE_INFINITY
                                         : bounds[i]);
      }

      public void dispose()
      {
      }

      Classifier(double[] bounds)
      {
         this.bounds = bounds;
      }

      public String toString()
      {
         StringBuffer buffer = new StringBuffer("[");
         buffer.append("-"+infinitySymbol+" | ");
         for (int i=0; i<bounds.length; i++) {
            buffer.append(Double.toString(bounds[i])).append(" | ");
         }
         buffer.append("+"+infinitySymbol+"]");
         return buffer.toString();
      }

      private double[] bounds;
   }
}
