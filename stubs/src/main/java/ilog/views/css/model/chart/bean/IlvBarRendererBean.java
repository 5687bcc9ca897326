// Stand-in for the style bean interface of a renderer kind: IlvBarRendererBean.
package ilog.views.css.model.chart.bean;

public interface IlvBarRendererBean extends IlvRendererBean {
}
