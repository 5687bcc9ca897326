// Stand-in for the style bean interface of a renderer kind: IlvStairRendererBean.
package ilog.views.css.model.chart.bean;

public interface IlvStairRendererBean extends IlvAreaRendererBean {
}
