// Stand-in for the views utilities: a value could not be converted to the requested type.
package ilog.views.util.convert;

public class IlvConvertException extends Exception {
    public IlvConvertException(String message) { super(message); }

    public IlvConvertException(String message, Throwable cause) { super(message, cause); }
}
