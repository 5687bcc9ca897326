/*
 * Attaches appenders that flush after every message: the log stream gets all four named loggers,
 * stamped with time, level and logger name.
 */
package com.ibm.tivoli.maximo.integrity;

import java.io.PrintStream;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;

/**
 * Sends the checker's messages to its log (everything) and its listing (the problems found).
 */
public class ValidateLogger
{
    public static void setup(PrintStream log, PrintStream lis)
    {
        WriterAppender all = new WriterAppender(new PatternLayout("%d{HH:mm:ss} %-5p %c - %m%n"), log);
        all.setImmediateFlush(true);
        WriterAppender problems = new WriterAppender(new PatternLayout("%-5p %m%n"), lis);
        problems.setImmediateFlush(true);
        for (String name : new String[] {"integrity", "comment", "IC.tenant", "close"})
        {
            Logger.getLogger(name).addAppender(all);
        }
        // Integrity messages reach both streams, the listing with level and text only; each setup
        // call adds fresh appenders, so calling it twice writes every message twice.
        Logger.getLogger("integrity").addAppender(problems);
    }
}
