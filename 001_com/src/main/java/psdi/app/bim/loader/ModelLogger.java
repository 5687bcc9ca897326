package psdi.app.bim.loader;

import java.rmi.RemoteException;

import psdi.app.bim.parser.cobie.ItemFACILITY;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * Utility class for logging model loading information to the BIMSESSION table.
 *
 */
public class ModelLogger extends ProgressLoggerBase<ItemFACILITY>
{
    private final long        _sessionId;
    private final MXServer    _server;
    private final UserInfo    _userInfo;
    private ModelLoaderBase     _loader;

    private MboSetRemote      _logSet = null;
    
    /**
     * The name of the areaunits attribute
     */
    public final static String FIELD_AREAUNITS = "AREAUNITS";

    /**
     * The name of the currencycode attribute
     */
    public final static String FIELD_CURRENCYCODE = "CURRENCYCODE";

    /**
     * The name of the linearunits attribute
     */
    public final static String FIELD_LINEARUNITS = "LINEARUNITS";

    /**
     * The name of the volumeunits attribute.
     */
    public final static String FIELD_VOLUMEUNITS = "VOLUMEUNITS";


    /**
     * @param userInfo The user info used to access the log set
     * @param sessionId The BIM session ID for this model
     * @param messageBundleName The message bundle containing any messages to log
     * @throws RemoteException
     * @throws MXException
     */
    public ModelLogger(UserInfo userInfo, long sessionId, String messageBundleName)
        throws RemoteException, MXException
    {
        super(messageBundleName);
        _sessionId  = sessionId;
        _server     = MXServer.getMXServer();
        _userInfo   = userInfo;
    }
    
    /**
     * @return the session ID for this log
     */
    public long getSessionId()
    {
        return _sessionId;
    }
    
    /**
     * Sets the loader to use with this logger
     * @param loader The loader to use
     */
    public void setLoader(ModelLoaderBase loader)
    {
        _loader = loader;
    }
    
    @Override
    public void itemOfIntersetLoaded(ItemFACILITY facility)
    {
        // The count is taken before any work, so the check at the end sees only errors raised
        // while handling this facility.
        int errorCount = getErrorCount();
        
        // Set the units of measure
        MboSetRemote mboSet = null;
        
        String areaUnits    = facility.getAreaUnits();
        String linearUnits  = facility.getLinearUnits();
        String volumeUnits  = facility.getVolumeUnits();
        
        // A fresh helper is built for each facility and shares the loader set through setLoader.
        // If setLoader was never called, it receives null.
        LoaderBIMSession setter = new LoaderBIMSession(_loader);
        
        MboRemote mbo = null;
        try
        {
            mboSet = setter.getMboSet();
            // The session ID is numeric, so it is concatenated into the where clause without
            // quoting.
            mboSet.setWhere("BIMSESSIONID = " + _sessionId);
            mboSet.reset();
            // An empty result leaves mbo null, and the method then returns without logging
            // anything.
            mbo = mboSet.getMbo(0);
        }
        catch (Exception e)
        {
            exception(e);
            return;
        }
        
        if (mbo == null)
        {
            return;
        }
        
        // Writes stay disabled while the facility values are set, so errors raised in that stretch
        // are only counted here. The single writeLog below then records them.
        disableWrites();
        
        try
        {
            mbo.setValue("FACILITY", facility.getUniqueId());
        }
        catch (Exception e)
        {
            // A failure on one field is recorded without saving, and the remaining fields are
            // still set.
            exceptionNoSave(e);
        }
        
        String dateString = facility.getDateTimeStamp();
        setter.setDateValue(mbo, "PROJECTTIMESTAMP",      dateString,     facility);
        
        setter.setUnitValue(mbo, FIELD_AREAUNITS, areaUnits,    facility);
        setter.setUnitValue(mbo, FIELD_LINEARUNITS, linearUnits,  facility);
        setter.setUnitValue(mbo, FIELD_VOLUMEUNITS, volumeUnits,  facility);
     
        setter.update(mbo, facility);
        
        try
        {
            mboSet.save();
        }
        catch (Exception e)
        {
            exceptionNoSave(e);
        }
        finally
        {
            try
            {
                // Cleanup runs even when the save fails, so the set obtained from the session
                // helper is always released.
                mboSet.cleanup();
            }
            catch (Exception e)
            {
                // cleanup failures are ignored
            }
        }
        
        enableWrites();
        
        // The log is written only when this facility added errors, and it is compared against the
        // count taken on entry.
        if (errorCount != getErrorCount())
        {
            writeLog();
        }
		
    }
    
    protected MboSetRemote getLogSet() throws RemoteException, MXException
    {
        if (_logSet != null)
        {
            return _logSet;
        }
                    
        // The set is fetched once and cached, so later calls reuse the same BIMSESSION row set.
        _logSet = _server.getMboSet("BIMSESSION", _userInfo);
        _logSet.setWhere("BIMSESSIONID = " + _sessionId);
        _logSet.reset();
        
        return _logSet;
    }

    protected String getStartMsg()
    {
        try
        {
            // This reads _logSet directly, so it depends on getLogSet having run first.
            return _logSet.getMessage(getMessageBundleName(), "loading-files");
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
            // English fallback, used when the message lookup fails remotely.
            return "Loading files...";
        }
    }
    
}
