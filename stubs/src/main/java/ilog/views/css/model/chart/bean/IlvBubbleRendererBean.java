// Stand-in for the style bean interface of a renderer kind: IlvBubbleRendererBean.
package ilog.views.css.model.chart.bean;

public interface IlvBubbleRendererBean extends IlvScatterRendererBean {
}
