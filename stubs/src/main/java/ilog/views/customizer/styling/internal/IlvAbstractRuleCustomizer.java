// Stand-in for the chart library core: a customizer of one style rule: pseudo properties, dependent rules and objects, value converters.
package ilog.views.customizer.styling.internal;

import ilog.views.chart.customizer.IlvChartCSSAdapter;
import ilog.views.css.model.IlvRule;
import ilog.views.css.model.IlvRuleModelImpl;
import ilog.views.customizer.IlvCustomizerException;
import ilog.views.customizer.target.IlvCustomizerPropertyDescriptor;
import ilog.views.util.convert.IlvConvertException;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class IlvAbstractRuleCustomizer {
    /** A property the form shows that is computed from the target instead of read from it. */
    public abstract class PseudoProperty {
        private final String name;
        private final Class<?> type;
        public PseudoProperty(String name, Class<?> type) { this.name = name; this.type = type; }
        public String getName() { return name; }
        public Class<?> getType() { return type; }
        public abstract Object getValue(IlvCustomizerPropertyDescriptor cpd) throws IlvCustomizerException;
        public abstract void setValue(IlvCustomizerPropertyDescriptor cpd, Object value) throws IlvCustomizerException;
    }
    /** A pseudo property whose set/unset status is that of a declaration of the rule. */
    public abstract class PseudoPropertyWithDeclStatus extends PseudoProperty {
        private final String declarationName;
        public PseudoPropertyWithDeclStatus(String name, Class<?> type, String declarationName) {
            super(name, type);
            this.declarationName = declarationName;
        }
        public String getDeclarationName() { return declarationName; }
    }
    /** The text form of a value in a declaration. */
    public interface ValueConverter {
        String toString(Object value, IlvCustomizerPropertyDescriptor cpd) throws IlvConvertException;
    }

    private final IlvChartCSSAdapter adapter;
    private final Map<String, PseudoProperty> pseudoProperties = new LinkedHashMap<String, PseudoProperty>();
    private final Map<String, IlvRule> dependentRules = new HashMap<String, IlvRule>();
    private final Map<String, Object> dependentObjects = new HashMap<String, Object>();
    private final Map<Class<?>, ValueConverter> converters = new HashMap<Class<?>, ValueConverter>();

    protected IlvAbstractRuleCustomizer(IlvChartCSSAdapter adapter) { this.adapter = adapter; }

    public abstract boolean match(IlvRule rule, Object modelObject, Class<?> objectClass);
    public abstract String getDefaultCustomizerFormFileName();

    public IlvRuleModelImpl getCSS() { return adapter.getCSS(); }
    public Object getTargetObject() { return adapter.getTargetObject(); }
    public IlvRule getMainModelRule() { return adapter.getMainModelRule(); }

    protected void addPseudoProperty(PseudoProperty p) { pseudoProperties.put(p.getName(), p); }
    public PseudoProperty getPseudoProperty(String name) { return pseudoProperties.get(name); }

    public boolean supportsDeclarationStatus(IlvCustomizerPropertyDescriptor cpd) throws IlvCustomizerException {
        PseudoProperty p = pseudoProperties.get(cpd.getPropertyName());
        return p == null || p instanceof PseudoPropertyWithDeclStatus;
    }

    protected void updateDependentRules() { dependentRules.clear(); }
    protected void updateDependentObjects() { dependentObjects.clear(); }
    protected IlvRule getDependentRule(IlvRule rule, String property) { return null; }
    protected void addDependentRule(String targetId, IlvRule rule) { dependentRules.put(targetId, rule); }
    protected void addDependentObject(String targetId, Object object) { dependentObjects.put(targetId, object); }

    /** The object a property belongs to: the target, or a dependent object named by the target id. */
    protected Object dispatchToObject(IlvCustomizerPropertyDescriptor cpd) throws IlvCustomizerException {
        String tid = cpd.getPropertyTargetId();
        return tid == null ? getTargetObject() : dependentObjects.get(tid);
    }
    protected IlvRule dispatchToRule(IlvCustomizerPropertyDescriptor cpd) {
        String tid = cpd.getPropertyTargetId();
        return tid == null ? getMainModelRule() : dependentRules.get(tid);
    }

    public PropertyDescriptor getPropertyDescriptor(IlvCustomizerPropertyDescriptor cpd) throws IlvCustomizerException {
        return getPropertyDescriptor(dispatchToObject(cpd), cpd);
    }
    public PropertyDescriptor getPropertyDescriptor(Object bean, IlvCustomizerPropertyDescriptor cpd) throws IlvCustomizerException {
        if (bean == null) return null;
        try {
            for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors())
                if (pd.getName().equals(cpd.getPropertyName())) return pd;
            return null;
        } catch (IntrospectionException e) {
            throw new IlvCustomizerException(e.getMessage(), e);
        }
    }

    /** The value of a pseudo property, else of the bean property of the dispatched object. */
    public Object getValue(IlvCustomizerPropertyDescriptor cpd) throws IlvCustomizerException {
        PseudoProperty p = pseudoProperties.get(cpd.getPropertyName());
        if (p != null) return p.getValue(cpd);
        PropertyDescriptor pd = getPropertyDescriptor(cpd);
        try {
            return pd == null || pd.getReadMethod() == null ? null : pd.getReadMethod().invoke(dispatchToObject(cpd));
        } catch (ReflectiveOperationException e) {
            throw new IlvCustomizerException(e.getMessage(), e);
        }
    }
    /** Sets a pseudo property, else writes the value as a declaration of the dispatched rule. */
    public void setValue(IlvCustomizerPropertyDescriptor cpd, Object value) throws IlvCustomizerException {
        PseudoProperty p = pseudoProperties.get(cpd.getPropertyName());
        if (p != null) { p.setValue(cpd, value); return; }
        IlvRule rule = dispatchToRule(cpd);
        if (rule != null) getCSS().setDeclarationValue(rule, cpd.getPropertyName(), String.valueOf(value));
    }

    protected void addValueConverter(Class<?> c, ValueConverter vc) { converters.put(c, vc); }
    protected ValueConverter getValueConverter(Class<?> c) { return converters.get(c); }
}
