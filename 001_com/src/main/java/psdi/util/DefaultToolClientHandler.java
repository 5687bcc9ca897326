package psdi.util;

/**
 * Sends the arguments as they are and prints the answer's text.
 */
public class DefaultToolClientHandler implements ToolClientHandler
{
    public Object[] packageParam(String command, String[] args)
    {
        // A copy, so later changes to args do not reach what is sent; null sends no arguments.
        return args == null ? new Object[0] : args.clone();
    }

    public String processReturn(String command, Object returnObject)
    {
        // Arrays print as [a, b] rather than as an array reference.
        if (returnObject instanceof Object[])
            return java.util.Arrays.toString((Object[]) returnObject);
        return String.valueOf(returnObject);
    }
}
