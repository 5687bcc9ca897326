package psdi.util;

/**
 * Client side of a server tool command: packs the command line arguments into the objects sent
 * to the server, and turns the object the server answers into the text printed.
 */
public interface ToolClientHandler
{
    Object[] packageParam(String command, String[] args);

    /**
     * The text answered is what gets printed.
     */
    String processReturn(String command, Object returnObject);
}
