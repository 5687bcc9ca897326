// Stand-in for the Gantt project files: the XML Gantt document reader. The document format is not rebuilt here:
// reading leaves the model as it is.
package ilog.views.gantt.project;

import ilog.views.gantt.IlvGanttModel;
import java.net.URL;

public class IlvGanttXMLDataSource implements IlvGanttDataSource {
    private URL dataURL;

    public IlvGanttXMLDataSource() { }

    public URL getDataURL() { return dataURL; }

    public void setDataURL(URL url) { dataURL = url; }

    /**
     * Unlike the JViews reader, which fills the model from the XML document at the data URL, this
     * never opens the URL.
     */
    public void read(IlvGanttModel model) { }
}
