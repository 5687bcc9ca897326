// Stand-in for the chart library core: IlvAbstractRuleCustomizer (plain body).
package ilog.views.customizer.styling.internal;

public class IlvAbstractRuleCustomizer {
}
