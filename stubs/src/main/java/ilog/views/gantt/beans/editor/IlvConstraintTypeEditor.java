// Stand-in for the Gantt bean editors: constraint types as text (their names).
package ilog.views.gantt.beans.editor;

import ilog.views.gantt.IlvConstraintType;
import java.beans.PropertyEditorSupport;

public class IlvConstraintTypeEditor extends PropertyEditorSupport {
    public IlvConstraintTypeEditor() { }

    @Override public String getAsText() { return getValue() == null ? "" : getValue().toString(); }

    @Override public void setAsText(String text) {
        IlvConstraintType type = IlvConstraintType.getInstance(text);
        if (type == null) {
            throw new IllegalArgumentException("Unknown constraint type: " + text);
        }
        setValue(type);
    }
}
