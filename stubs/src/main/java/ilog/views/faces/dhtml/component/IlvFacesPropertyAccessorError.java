// Stand-in for the faces DHTML framework: a property value a client sent that could not be applied, with the value kept.
package ilog.views.faces.dhtml.component;

import java.io.Serializable;

public class IlvFacesPropertyAccessorError implements Serializable {
    private final String value;
    private final String oldValue;
    private final int errorType;

    public IlvFacesPropertyAccessorError(String value, String oldValue, int errorType) {
        this.value = value;
        this.oldValue = oldValue;
        this.errorType = errorType;
    }

    public String getValue() { return value; }

    public String getOldValue() { return oldValue; }

    public int getErrorType() { return errorType; }
}
