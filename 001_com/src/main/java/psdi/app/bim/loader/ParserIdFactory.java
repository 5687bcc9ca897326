/*
 * Hands out identifiers for parsed model items, choosing a format and a counter by page name, with
 * counters read from the project row and from site, organization and global configuration rows.
 * Call open first to read field lengths and counters, then call getUniqueId or getSystenLevelId
 * while parsing, then close once to write the advanced counters back and release every set.
 * getConfigMbo finds, or appends, the configuration row for each scope, and calcIdLength sets the
 * width of project-prefixed IDs.
 */
package psdi.app.bim.loader;

import java.rmi.RemoteException;

import psdi.app.bim.parser.cobie.IdFactory;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

public class ParserIdFactory implements IdFactory
{

    private MboRemote          _projectMbo   = null;
    private final ModelLoaderOptions _options;
    private String             _prefix;
    /**
     * Each seed holds the next number for its scope and is post-incremented when used; these
     * defaults of 1 are replaced in open.
     */
    private long               _seedProject  = 1;
    private long               _seedSite     = 1;
    private long               _seedOrg      = 1;
    private long               _seedGlobal   = 1;
    private UserInfo           _userInfo     = null;
    private String             _siteId       = null;
    private String             _orgId        = null;
    private final long         _projectId;
    private MboRemote          _siteMbo      = null;
    private MboRemote          _orgMbo       = null;
    private MboRemote          _globalMbo    = null;
    private MboSetRemote       _projectSet;
    private MboSetRemote       _configSetSite;
    private MboSetRemote       _configSetOrg;
    private MboSetRemote       _configSetGlobal;
    /**
     * Set in open to the shortest of the asset, location and system ID lengths, so a
     * project-prefixed ID fits any of those fields.
     */
    private int                _idFieldLength;

    /**
     * JPNUM length, which sets the width of JOB page IDs.
     */
    private int                _jpFieldLength;
    
    /**
     * Static, so all instances share one lock object; this class only hands it out through
     * getLock.
     */
    private static Object _lock = new Object();
    
    public static Object getLock()
    {
        return _lock;
    }

    public ParserIdFactory(long projectId, UserInfo userInfo, ModelLoaderOptions options) throws RemoteException, MXException
    {
        _projectId    = projectId;
        _options      = options;

        _userInfo = userInfo;
    }

    /**
     * Every later method dereferences fields set here, so this must run before getUniqueId,
     * getSystenLevelId or close.
     */
    public void open() throws RemoteException, MXException
    {
        MXServer server = MXServer.getMXServer();
        
        MboSetRemote jpSet = server.getMboSet("JOBPLAN", _userInfo);
        _jpFieldLength = jpSet.getMboValueData("JPNUM").getLength();
        _idFieldLength = calcIdLength(_userInfo);
        
        // load project mbo to get info
        _projectSet = server.getMboSet("BIMPROJECT", _userInfo);
        _projectSet.setWhere("BIMPROJECTID = " + _projectId);
        _projectSet.reset();
        _projectMbo = _projectSet.getMbo(0);
        
        _prefix = _projectMbo.getString("LOCATIONPREFIX");
        _siteId = _projectMbo.getString("SITEID");
        _orgId = _projectMbo.getString("ORGID");
        
        _seedProject = _projectMbo.getInt("PREFIXSEQ");
        
        // Each scope gets its own set so that close can save and clean up each configuration row
        // on its own.
        _configSetSite = server.getMboSet("BIMCONFIGURATION", _userInfo);
        _siteMbo = getConfigMbo(_configSetSite, _siteId, _orgId); 
        
        _seedSite = _siteMbo.getLong("PRODUCTSEQ");
        
        _configSetOrg = server.getMboSet("BIMCONFIGURATION", _userInfo);
        _orgMbo = getConfigMbo(_configSetOrg, null, _orgId);
        
        _seedOrg = _orgMbo.getLong("PRODUCTSEQ");
        
        _configSetGlobal = server.getMboSet("BIMCONFIGURATION", _userInfo);
        _globalMbo = getConfigMbo(_configSetGlobal, null, null);
        
        _seedGlobal = _globalMbo.getLong("PRODUCTSEQ");

    }

    /**
     * Counters are written back so the next load continues numbering from where this one stopped;
     * the finally block releases every mbo and set even when a save throws.
     */
    public void close() throws RemoteException, MXException
    {
        try
        {
            _projectMbo.setValue("PREFIXSEQ", _seedProject);
            
            _projectSet.save();
            
            _siteMbo.setValue("PRODUCTSEQ", _seedSite);
            _configSetSite.save(1);
            
            _orgMbo.setValue("PRODUCTSEQ", _seedOrg);
            _configSetOrg.save(1);
            
            _globalMbo.setValue("PRODUCTSEQ", _seedGlobal);
            _configSetGlobal.save(1);
        }
        finally
        {
            _projectMbo.clear();
            _siteMbo.clear();
            _orgMbo.clear();
            _globalMbo.clear();

            _projectSet.clear();
            _projectSet.cleanup();
            
            _configSetSite.clear();
            _configSetSite.cleanup();
            
            _configSetOrg.clear();
            _configSetOrg.cleanup();
            
            _configSetGlobal.clear();
            _configSetGlobal.cleanup();
            
            // After this, the fields are null and a second close fails on them, so close must
            // follow exactly one open.
            _projectMbo  = null;
            _projectSet  = null;
            _siteMbo = null;
            _configSetSite = null;
            _orgMbo = null;
            _configSetOrg = null;
            _globalMbo = null;
            _configSetGlobal = null;
        }
    }

    /**
     * Pads the global counter to the requested length; for example length 12 gives 9 digits, so
     * seed 42 yields BIM000000042 and the seed becomes 43.
     */
    public String getSystenLevelId(int length)
    {
        int segNumLength = length - 3;
        return String.format("BIM%0" + segNumLength + "d", _seedGlobal++);
    }
    
    @Override
    public String getUniqueId(String pageName)
    {
        // Pages with no Maximo identifier return an empty string and consume no counter.
        if (pageName.equals("ATTRIBUTE"))
        {
            // no unique ID for cobie attributes
            return "";
        }
        
        if (pageName.equals("ASSEMBLY"))
        {
            // no parent/child assembly structure in Maximo
            return "";
        }
        
        if (pageName.equals("CONTACT"))
        {
            return "";
        }
        
        if (pageName.equals("ATTRIBUTE TYPE"))
        {
            // A fixed width of nine digits gives twelve-character IDs from the global counter.
            return String.format("BIM%09d", _seedGlobal++);
        }
        
        if (pageName.equals("VALUE_LIST"))
        {
            // The job plan level picks the counter: 2 uses the organization seed, 3 uses the site
            // seed, and any other value uses the global seed.
            switch (_options.getJobPlanLevel())
            {
                case 2:
                    return String.format("BIM%09d", _seedOrg++);
                
                case 3:
                    return String.format("BIM%09d", _seedSite++);
                
                default:
                    return String.format("BIM%09d", _seedGlobal++);
            }
        }
        
        if (pageName.equals("TYPE"))
        {
            return String.format("BIM%09d", _seedOrg++);
        }
        
        if (pageName.equals("COMPANY"))
        {
            return String.format("BIM%09d", _seedGlobal++);
        }
        
        // JOB IDs are padded to the JPNUM length; with a length of 10 there are 7 digits, so seed
        // 5 yields BIM0000005.
        if (pageName.equals("JOB"))
        {
            int segNumLength = _jpFieldLength - 3;
            return String.format("BIM%0" + segNumLength + "d", _seedGlobal++);
        }
        
        if (pageName.equals("RESOURCE"))
        {
            return String.format("BIM%09d", _seedGlobal++);
        }
        
        // Any other page uses the project prefix plus the project counter, together filling
        // _idFieldLength; for example prefix BLD with length 12 gives 9 digits, so seed 7 yields
        // BLD000000007.
        int segNumLength = _idFieldLength - _prefix.length();
        return String.format("%s%0" + segNumLength + "d", _prefix, _seedProject++);
    }
    
    /**
     * Picks the scope from the arguments: a site ID selects the site and organization row, an
     * organization ID alone selects the organization row with no site, and neither selects the
     * global row.
     */
    private MboRemote getConfigMbo(MboSetRemote mboSet, String siteId, String orgId)
    throws RemoteException, MXException
    {
        if (siteId != null && siteId.length() > 0)
        {
            mboSet.setWhere("siteid = '" + escapeSql(siteId) + "' AND orgid = '" + escapeSql(orgId) + "'");
        }
        else if (orgId != null && orgId.length() > 0)
        {
            mboSet.setWhere("siteid is null  AND orgid = '" + escapeSql(orgId) + "'");
        }
        else
        {
            mboSet.setWhere("siteid is null  AND orgid is null");
        }
        
        mboSet.reset();
        MboRemote mbo = mboSet.getMbo(0);
        if (mbo != null)
        {
            return mbo;
        }
        
        // When no row matches, a new row is appended with the given site and organization, and
        // open reads its PRODUCTSEQ as the starting seed.
        mbo = mboSet.addAtEnd();
        mbo.setValue("SITEID", siteId);
        mbo.setValue("ORGID", orgId);
        
        return mbo;
        
    }
    
    // doubles single quotes so the value can be placed inside a SQL string literal
    private static String escapeSql(String value)
    {
        if (value == null)
        {
            return null;
        }
        // Doubling each quote keeps the value inside the SQL literal; for example A'B becomes
        // A''B.
        return value.replace("'", "''");
    }
    
    /**
     * Finds the shortest of the asset number, location and system ID field lengths.
     * @param userInfo The user info used to access the mbo sets
     * @return the smallest of the three field lengths
     * @throws RemoteException
     * @throws MXException
     */
    public static int calcIdLength(UserInfo userInfo) throws RemoteException, MXException
    {
        // For example, lengths of 20 for the asset number, 12 for the location and 8 for the
        // system ID give 8.
        MXServer server = MXServer.getMXServer();
        
        // check the length of the asset num
        MboSetRemote assetSet = server.getMboSet("ASSET", userInfo);
        int lengthAssetnum   = assetSet.getMboValueData("ASSETNUM").getLength();
        
        // check the length of the location
        MboSetRemote locationSet = server.getMboSet("LOCATIONS", userInfo);
        int lengthLocation   = locationSet.getMboValueData("LOCATION").getLength();
        
        // check the length of the system ID
        MboSetRemote systemSet = server.getMboSet("LOCSYSTEM", userInfo);
        int lengthSystemId   = systemSet.getMboValueData("SYSTEMID").getLength();
        
        // find the minimum length - we'll use the same prefix and length for all
        // to keep things simple
        int idFieldLength = lengthSystemId;
        if (lengthAssetnum < idFieldLength)
        {
            idFieldLength = lengthAssetnum;
        }
        if (lengthLocation < idFieldLength)
        {
            idFieldLength = lengthLocation;
        }
        
        return idFieldLength;
    }
}
