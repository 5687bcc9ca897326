// Stand-in for the views utilities: a table model mapping is wrong (a property has no column, a column is missing).
package ilog.views.util.data;

public class IlvTableModelMappingException extends Exception {
    private String propertyName;

    public IlvTableModelMappingException(String message) { super(message); }

    public IlvTableModelMappingException(String message, String propertyName, Throwable cause) {
        super(message, cause);
        this.propertyName = propertyName;
    }

    public String getPropertyName() { return propertyName; }
}
