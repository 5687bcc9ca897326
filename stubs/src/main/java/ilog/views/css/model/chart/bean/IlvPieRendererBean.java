// Stand-in for the style bean interface of a renderer kind: IlvPieRendererBean.
package ilog.views.css.model.chart.bean;

public interface IlvPieRendererBean extends IlvRendererBean {
}
