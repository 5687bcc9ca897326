// Stand-in for the text form of a bean in a declaration (its class name): IlvGenericValueConverter.
package ilog.views.customizer.styling.internal.converter;

import ilog.views.css.model.IlvRuleModelImpl;
import ilog.views.customizer.styling.internal.IlvAbstractRuleCustomizer;
import ilog.views.customizer.target.IlvCustomizerPropertyDescriptor;
import ilog.views.util.convert.IlvConvertException;

public class IlvGenericValueConverter implements IlvAbstractRuleCustomizer.ValueConverter {
    private final IlvAbstractRuleCustomizer customizer;
    private final IlvRuleModelImpl css;
    public IlvGenericValueConverter(IlvAbstractRuleCustomizer customizer, IlvRuleModelImpl css) {
        this.customizer = customizer; this.css = css;
    }
    public String toString(Object value, IlvCustomizerPropertyDescriptor cpd) throws IlvConvertException {
        if (value == null) throw new IlvConvertException("null value");
        return "@|new " + value.getClass().getName() + "()";
    }
}
