// Stand-in for the Gantt servlet framework: a request parameter is missing or empty.
package ilog.views.gantt.servlet;

public class IlvParameterException extends Exception {
    public IlvParameterException(String message) { super(message); }
}
