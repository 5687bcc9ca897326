// Stand-in for the error thrown on a broken internal invariant: IlvInternalError.
package ilog.views.util.internal;

public class IlvInternalError extends Error {
    public IlvInternalError() { super(); }
    public IlvInternalError(String message) { super(message); }
}
