// Stand-in for the style bean interface of a renderer kind: IlvAreaRendererBean.
package ilog.views.css.model.chart.bean;

public interface IlvAreaRendererBean extends IlvPolylineRendererBean {
}
