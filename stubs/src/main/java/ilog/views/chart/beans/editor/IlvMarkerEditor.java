// Stand-in for the property editor of a marker, by its name: IlvMarkerEditor.
package ilog.views.chart.beans.editor;

import ilog.views.chart.graphic.IlvMarker;
import ilog.views.chart.graphic.IlvMarkerFactory;
import java.beans.PropertyEditorSupport;

public class IlvMarkerEditor extends PropertyEditorSupport {
    private static final IlvMarker[] MARKERS = {
        IlvMarkerFactory.getNoneMarker(), IlvMarkerFactory.getSquareMarker(), IlvMarkerFactory.getCrossMarker(),
        IlvMarkerFactory.getCircleMarker(), IlvMarkerFactory.getPlusMarker(), IlvMarkerFactory.getDiamondMarker(),
        IlvMarkerFactory.getTriangleMarker()};
    public void setAsText(String text) {
        for (IlvMarker m : MARKERS) if (m.toString().equals(text)) { setValue(m); return; }
        throw new IllegalArgumentException("unknown marker: " + text);
    }
    public String getAsText() { return getValue() == null ? "NONE" : getValue().toString(); }
}
