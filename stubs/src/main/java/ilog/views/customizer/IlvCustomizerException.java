// Stand-in for the failure of a customizer: IlvCustomizerException.
package ilog.views.customizer;

public class IlvCustomizerException extends Exception {
    public IlvCustomizerException(String message) { super(message); }
    public IlvCustomizerException(String message, Throwable cause) { super(message, cause); }
}
