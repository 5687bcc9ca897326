// Stand-in for the writer of objects as style rules (the stand-in writes no declaration): IlvCSSWriter.
package ilog.views.css.model.internal;

import ilog.views.css.model.IlvRule;
import ilog.views.util.css.IlvCSSDOMImplementation;
import ilog.views.util.css.parser.Declaration;
import ilog.views.util.styling.IlvCSSFunction;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class IlvCSSWriter {
    /** The constructor parameters written for objects of a class. */
    public interface ConstructorDescriptor {
        String[] getParameters(Object object);
    }
    /** The declarations and extra rules written for an object. */
    public static class IlvCSSCustomizerDeclarations {
        private final Declaration[] declarations;
        private final IlvRule[] additionalRules;
        public IlvCSSCustomizerDeclarations(Declaration[] declarations, IlvRule[] additionalRules) {
            this.declarations = declarations; this.additionalRules = additionalRules;
        }
        public Declaration[] getDeclarations() { return declarations; }
        public IlvRule[] getAdditionalRules() { return additionalRules; }
    }
    private static final Map<Class, ConstructorDescriptor> DESCRIPTORS = new HashMap<Class, ConstructorDescriptor>();
    private static final Set<String> IGNORED = new HashSet<String>();
    private final IlvCSSDOMImplementation dom;
    public IlvCSSWriter(IlvCSSDOMImplementation dom) { this.dom = dom; }
    public static void setConstructorDescriptor(Class c, ConstructorDescriptor d) { DESCRIPTORS.put(c, d); }
    public static void setIgnoredProperty(Class c, String property) { IGNORED.add(c.getName() + "." + property); }
    public void reset() {}
    public IlvCSSCustomizerDeclarations convert(String selector, Object object, Object context) {
        return new IlvCSSCustomizerDeclarations(new Declaration[0], new IlvRule[0]);
    }
    public IlvCSSCustomizerDeclarations convertProperty(String property, IlvCSSFunction function, Object[] values,
                                                        String[] params, Object a, Object b) {
        return new IlvCSSCustomizerDeclarations(new Declaration[0], new IlvRule[0]);
    }
    protected String getPoundConstruct(Object obj, String format, Object entry) { return null; }
}
