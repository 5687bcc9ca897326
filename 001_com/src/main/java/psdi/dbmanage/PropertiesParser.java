/*
 * Reads an installation's properties file into a Properties object through
 * MXProperties.loadProperties, passing false as its second argument.
 */
package psdi.dbmanage;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import psdi.util.MXProperties;

/**
 * Reads the properties file of an installation.
 */
public class PropertiesParser
{
    public Properties parse(File file) throws Exception
    {
        InputStream in = new FileInputStream(file);
        try
        {
            return MXProperties.loadProperties(in, false);
        }
        finally
        {
            // The file stream is closed in finally, even when loading throws.
            in.close();
        }
    }
}
