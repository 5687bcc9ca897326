// Stand-in for the list of data sets of a data source: IlvAbstractDataSource.
package ilog.views.chart.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class IlvAbstractDataSource implements IlvDataSource {
    private final List<IlvDataSet> dataSets = new ArrayList<IlvDataSet>();
    protected void initDataSets(IlvDataSet[] sets) { dataSets.clear(); dataSets.addAll(Arrays.asList(sets)); }
    public int getDataSetCount() { return dataSets.size(); }
    public IlvDataSet getDataSet(int index) { return dataSets.get(index); }
    public IlvDataSet[] getDataSets() { return dataSets.toArray(new IlvDataSet[0]); }
    /**
     * Replacing or adding data sets here only changes the list and notifies no listener, unlike
     * the library's data sources, which fire data source events so that renderers redraw.
     */
    public void setDataSet(int index, IlvDataSet set) { dataSets.set(index, set); }
    public void setDataSets(IlvDataSet[] array) { initDataSets(array); }
    public void addDataSet(IlvDataSet set) { dataSets.add(set); }
    public void addDataSet(int index, IlvDataSet set) { dataSets.add(index, set); }
    public boolean containsDataSet(IlvDataSet set) { return dataSets.contains(set); }
    public java.util.Iterator getDataSetIterator() { return getDataSetsList().iterator(); }
    private List<IlvDataSet> getDataSetsList() { return new ArrayList<IlvDataSet>(dataSets); }
}
