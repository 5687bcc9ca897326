// Stand-in for the style bean interface of a renderer kind: IlvScatterRendererBean.
package ilog.views.css.model.chart.bean;

public interface IlvScatterRendererBean extends IlvRendererBean {
}
