package psdi.iface.app.swcatalog;

import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/** Shared values of the software catalog import. */
public interface ImportUIConstants
{
    /**
     * One shared logger, named maximo.swcatalog, so its level is set under that name.
     */
    MXLogger LOGGER = MXLoggerFactory.getLogger("maximo.swcatalog");
}
