// Stand-in for the Gantt bean editors: durations as text (milliseconds).
package ilog.views.gantt.beans.editor;

import ilog.views.gantt.IlvDuration;
import java.beans.PropertyEditorSupport;

public class IlvDurationEditor extends PropertyEditorSupport {
    public IlvDurationEditor() { }

    @Override public String getAsText() {
        return getValue() == null ? "" : Long.toString(((IlvDuration) getValue()).getMillis());
    }

    @Override public void setAsText(String text) { setValue(new IlvDuration(Long.parseLong(text.trim()))); }
}
