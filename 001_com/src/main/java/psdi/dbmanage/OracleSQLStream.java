package psdi.dbmanage;

import java.io.FilterOutputStream;
import java.io.OutputStream;

/**
 * Output stream of an Oracle SQL script: the statement lines logged to it pass through to the script file.
 */
public class OracleSQLStream extends FilterOutputStream
{
    public OracleSQLStream(OutputStream out)
    {
        // Bytes pass to out unchanged, and closing this stream closes out.
        super(out);
    }
}
