// Stand-in for the Gantt faces components: a Gantt data source read from an XML file.
package ilog.views.gantt.faces.component.data;

public class IlvFacesGanttXMLDataSource extends IlvFacesGanttDataSource {
    private String filename;

    public IlvFacesGanttXMLDataSource() { }

    public static String getComponentType() { return IlvFacesGanttXMLDataSource.class.getName(); }

    public String getFilename() { return filename; }

    public void setFilename(String filename) { this.filename = filename; }
}
