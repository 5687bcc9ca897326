package psdi.app.insight;

import psdi.server.MXServer;

/**
 * Access to the insight cache registered with the server under INSIGHT.
 */
public class InsightCache
{
    private InsightCache()
    {
    }

    /** The registered INSIGHT cache, or null when the server has not registered it. */
    public static InsightCacheImpl getInstance()
    {
        // The cast throws ClassCastException if any other kind of object is registered under
        // INSIGHT.
        return (InsightCacheImpl) MXServer.getMXServer().getFromMaximoCache("INSIGHT");
    }
}
