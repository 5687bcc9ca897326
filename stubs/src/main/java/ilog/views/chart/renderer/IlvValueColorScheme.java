// Stand-in for the chart library core: a color scheme driven by the values of a column.
package ilog.views.chart.renderer;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDataConverter;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import java.util.List;

public abstract class IlvValueColorScheme extends IlvColorScheme {
    public abstract IlvEnumeratedColorDistribution createEnumeratedDistribution(IlvTreeListModel model, IlvDataColumnInfo column,
                                                                                List values);
    public abstract IlvContinuousColorDistribution createContinuousDistribution(IlvTreeListModel model, IlvDataColumnInfo column,
                                                                                IlvDataConverter converter);
}
