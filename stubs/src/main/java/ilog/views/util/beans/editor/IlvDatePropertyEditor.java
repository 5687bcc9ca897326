// Stand-in for the views bean editors: dates as text (ISO-like "yyyy-MM-dd HH:mm:ss" in the locale's calendar).
package ilog.views.util.beans.editor;

import com.ibm.icu.util.ULocale;
import java.beans.PropertyEditorSupport;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IlvDatePropertyEditor extends PropertyEditorSupport {
    private final SimpleDateFormat format;

    public IlvDatePropertyEditor(ULocale locale) {
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale.toLocale());
    }

    @Override public String getAsText() {
        return getValue() == null ? "" : format.format((Date) getValue());
    }

    @Override public void setAsText(String text) {
        try {
            setValue(text == null || text.isEmpty() ? null : format.parse(text));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
