// Stand-in for the views utilities: a styling error.
package ilog.views.util.styling;

public class IlvStylingException extends Exception {
    public IlvStylingException(String message) { super(message); }

    public IlvStylingException(String message, Throwable cause) { super(message, cause); }
}
