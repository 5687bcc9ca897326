// Stand-in for the style bean interface of a renderer kind: IlvHiLoRendererBean.
package ilog.views.css.model.chart.bean;

public interface IlvHiLoRendererBean extends IlvRendererBean {
}
