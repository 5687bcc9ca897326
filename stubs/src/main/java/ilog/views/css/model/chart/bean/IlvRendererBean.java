// Stand-in for the style bean interface of a renderer kind: IlvRendererBean.
package ilog.views.css.model.chart.bean;

public interface IlvRendererBean {
}
