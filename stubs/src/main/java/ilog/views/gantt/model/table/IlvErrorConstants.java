// Stand-in for the Gantt core (table model): the unchecked error raised when a table row cannot be read or written through its mapper.
package ilog.views.gantt.model.table;

final class IlvErrorConstants {
    private IlvErrorConstants() { }

    static final class MappingException extends RuntimeException {
        final String propertyName;

        MappingException(String propertyName, Throwable cause) {
            super(cause.getMessage(), cause);
            this.propertyName = propertyName;
        }
    }
}
