// Stand-in for the style bean interface of a renderer kind: IlvPolylineRendererBean.
package ilog.views.css.model.chart.bean;

public interface IlvPolylineRendererBean extends IlvRendererBean {
}
