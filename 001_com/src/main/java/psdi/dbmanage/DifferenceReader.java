package psdi.dbmanage;

import java.io.File;
import java.io.FileNotFoundException;

import psdi.dbmanage.connection.DatabaseConnection;

/**
 * Reader of a difference document against a database connection, giving one statement per next().
 * Plain: the difference-document format is not known here, so it gives no statements (next() returns null).
 */
public class DifferenceReader
{
    private final File diffFile;
    private final DatabaseConnection connection;

    public DifferenceReader(File diffFile, DatabaseConnection connection) throws FileNotFoundException
    {
        // A missing path or a directory throws, with the path as the message.
        if (!diffFile.isFile())
            throw new FileNotFoundException(diffFile.getPath());
        this.diffFile = diffFile;
        this.connection = connection;
    }

    public Object next()
    {
        // Always null, so a loop reading until null ends at once.
        return null;
    }
}
