// Stand-in for the image-map definition a faces chart view asks for: IlvFacesChartImageMapGenerator.
package ilog.views.chart.faces.dhtml;

import ilog.views.chart.IlvChart;
import ilog.views.chart.servlet.IlvIMapDefinition;

public class IlvFacesChartImageMapGenerator implements java.io.Serializable {
    /**
     * Always an empty definition in this stub, unlike the library.
     */
    public IlvIMapDefinition createImageMapDefinition(IlvChart chart) { return new IlvIMapDefinition(); }
}
