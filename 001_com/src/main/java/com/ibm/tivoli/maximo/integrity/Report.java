package com.ibm.tivoli.maximo.integrity;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A problem found in the database: its message, its level (ERROR or WARN) and the repair that
 * mends it, if any. logReport writes it to the "integrity" logger.
 */
public class Report
{
    private final Object message;
    private final Level level;
    private Repair repair;

    /**
     * The message may be any object; logReport logs it as it stands.
     */
    public Report(Object message, Level level, Repair repair)
    {
        this.message = message;
        this.level = level;
        this.repair = repair;
    }

    /** A problem found by a check: a warning or an error as its message says. */
    public Report(ICMessage message, DatabaseInformation di)
    {
        this(message, di, null);
    }

    public Report(ICMessage message, DatabaseInformation di, Repair repair)
    {
        // The level comes from the message: a warning is WARN, anything else ERROR.
        this(message, message.isWarning() ? Level.WARN : Level.ERROR, repair);
    }

    public ICMessage getMessage()
    {
        // A message that is not an ICMessage is wrapped anew on each call, as a system error
        // carrying its text.
        return (message instanceof ICMessage) ? (ICMessage) message : new ICMessage(new psdi.util.MXSystemException("integrity", String.valueOf(message)));
    }

    public Level getLevel()
    {
        return level;
    }

    public Repair getRepair()
    {
        return repair;
    }

    public void setRepair(Repair repair)
    {
        this.repair = repair;
    }

    public void logReport()
    {
        // Written only if the "integrity" logger's level lets this report's level through.
        Logger.getLogger("integrity").log(level, message);
    }
}
