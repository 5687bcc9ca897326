package com.ibm.tivoli.maximo.integrity;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Sets the log levels of the integrity checker (its log folder must exist).
 */
public class ICLogger
{
    public static void setup(File logDir)
    {
        // All three checker loggers are set to INFO, so their debug output is dropped.
        Logger.getLogger("integrity").setLevel(Level.INFO);
        Logger.getLogger("comment").setLevel(Level.INFO);
        Logger.getLogger("IC.tenant").setLevel(Level.INFO);
    }
}
