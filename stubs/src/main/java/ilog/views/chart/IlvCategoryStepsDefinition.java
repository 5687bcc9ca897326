// Stand-in for the chart library core: IlvCategoryStepsDefinition (plain body).
package ilog.views.chart;

public class IlvCategoryStepsDefinition {
}
