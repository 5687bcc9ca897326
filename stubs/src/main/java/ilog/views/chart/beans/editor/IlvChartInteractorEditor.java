// Stand-in for the property editor of a chart's interactors (the stand-in knows no interactor): IlvChartInteractorEditor.
package ilog.views.chart.beans.editor;

import ilog.views.chart.IlvChartInteractor;
import java.beans.PropertyEditorSupport;

public class IlvChartInteractorEditor extends PropertyEditorSupport {
    public void setAsText(String text) { setValue(new IlvChartInteractor[0]); }
}
