package psdi.app.bim.loader;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

import psdi.app.bim.parser.cobie.BIMProjectParser;
import psdi.app.bim.parser.cobie.IdFactory;
import psdi.app.bim.parser.cobie.InputFile;
import psdi.app.bim.parser.cobie.Item;
import psdi.app.bim.parser.cobie.ItemFACILITY;
import psdi.app.bim.parser.cobie.Page;
import psdi.app.bim.parser.cobie.ParseException;
import psdi.app.bim.project.BIMProjectRemote;
import psdi.mbo.MboRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * Base of a process over a COBie model of a BIM project: parses the model's sheets, then hands each page, in the order
 * facility, floors, spaces, companies, types, components, systems, zones, assemblies, to its loader (processPage decides whether the loader loads
 * or only checks it). Site, organization, owning location (PARENTLOC) and id prefix come from the project record.
 */
public abstract class ModelLoaderBase implements ModelProcessIntf, Runnable {
	/**
	 * Parents come first: a floor goes under its facility and a space under its floor, so those
	 * pages must load earlier.
	 */
	private static final String[] PAGE_ORDER = { "FACILITY", "FLOOR", "SPACE", "COMPANY", "TYPE", "COMPONENT", "SYSTEM", "ZONE", "ASSEMBLY" };

	protected final MXServer _server;
	protected BIMProjectParser _parser;
	protected MboRemote _parentLocMbo;

	private final Factory _factory;
	private final ModelLoaderOptions _options;
	private ProgressLogger<ItemFACILITY> _logger;
	private final UserInfo _userInfo;
	private final long _projectId;
	private final String _siteId;
	private final String _orgId;
	private final String _projectLocation;
	private final String _idPrefix;
	private final ClassificationMgr _classificationMgr;
	private final AttributeMapMgr _attributeMapMgr = new AttributeMapMgr();
	private final AttachmentMgr _attachmentMgr = new AttachmentMgr();
	private final Hashtable<String, String> _idMapping = new Hashtable<String, String>();

	public ModelLoaderBase(Factory factory, BIMProjectRemote projectMbo, ModelLoaderOptions options, ProgressLogger<ItemFACILITY> logger)
			throws MXException, RemoteException {
		_server = MXServer.getMXServer();
		_factory = factory;
		_options = options;
		_logger = logger;
		_userInfo = projectMbo.getUserInfo();
		_projectId = projectMbo.getLong("BIMPROJECTID");
		_siteId = projectMbo.getString("SITEID");
		_orgId = projectMbo.getString("ORGID");
		_projectLocation = projectMbo.getString("PARENTLOC");
		_idPrefix = projectMbo.getString("LOCATIONPREFIX");
		_classificationMgr = new ClassificationMgr(logger, _siteId, _orgId, _userInfo);
		_classificationMgr.setTypesAreSpec(options.isTypesAreSpecs());
		// getIdFactory runs inside this constructor, before a subclass's field initializers, so it
		// must not depend on the subclass's fields.
		_parser = new BIMProjectParser(logger, getIdFactory());
	}

	protected abstract IdFactory getIdFactory() throws RemoteException, MXException;

	/** Loads or checks one page; the number of items done. */
	protected abstract int processPage(Loader loader, Page page);

	/** Reads the model's sheets; false (after logging why) when they cannot be read or the model is not valid. */
	protected boolean parseModel() {
		try {
			for (InputFile f : _factory.getInputFiles())
				_parser.addFile(f);
			_parser.execute();
		} catch (IOException | ParseException e) {
			_logger.exception(e);
			return false;
		}
		return validatParseTree();
	}

	protected boolean validatParseTree() {
		return true;
	}

	/** Called before a page is loaded. */
	protected void sheetLoadStart(String sheet) {
	}

	protected void processModel(BIMProjectParser parser) throws InterruptedException {
		for (String name : PAGE_ORDER) {
			Page page = parser.getPage(name);
			// Missing or empty pages are skipped without a loader being made.
			if (page == null || page.getItemCount() == 0)
				continue;
			sheetLoadStart(name);
			Loader loader = _factory.makeLoader(name, this);
			// A page the factory has no loader for is skipped.
			if (loader == null)
				continue;
			processPage(loader, page);
			// Facility items are reported to the logger only after their page has been processed.
			if (name.equals("FACILITY"))
				for (Iterator<Item> it = page.iterator(); it.hasNext();)
					_logger.itemOfIntersetLoaded((ItemFACILITY) it.next());
			// The interrupt is checked between pages only; Thread.interrupted clears the flag, so
			// it is passed on as an exception.
			if (Thread.interrupted())
				throw new InterruptedException();
		}
	}

	protected void cleanup() {
		_classificationMgr.cleanup();
		_parser.clenup();
		// The logger may be null here.
		if (_logger != null)
			_logger.cleanup();
	}

	public ProgressLogger<ItemFACILITY> getLogger() {
		return _logger;
	}

	public ModelLoaderOptions getOptions() {
		return _options;
	}

	/** The server's value-list translator. */
	public psdi.mbo.Translate getTranslator() {
		try {
			return psdi.mbo.MaximoDDFactory.getInstance().getMaximoDD().getTranslator();
		} catch (RemoteException e) {
			// A remote failure is turned into an unchecked exception for callers without throws
			// clauses.
			throw new IllegalStateException(e);
		}
	}

	public UserInfo getUserInfo() {
		return _userInfo;
	}

	public long getProjectId() {
		return _projectId;
	}

	public String getSiteId() {
		return _siteId;
	}

	public String getOrgId() {
		return _orgId;
	}

	/** The location the facility is loaded under. */
	public String getProjectLocation() {
		return _projectLocation;
	}

	public MboRemote getParetntLocationMbo() {
		return _parentLocMbo;
	}

	public String getIdPrefix() {
		return _idPrefix;
	}

	public Locale getLocale() {
		return _userInfo.getLocale();
	}

	/** The item set of the organization (none is configured here). */
	public String getItemSetId() {
		return null;
	}

	/** The company set of the organization (none is configured here). */
	public String getCompanySetId() {
		return null;
	}

	/** Whether the organization creates company masters for new companies by itself (it does not here). */
	public boolean isAutoCreateCompanyMaster() {
		return false;
	}

	public ClassificationMgr getClassificationMgr() {
		return _classificationMgr;
	}

	public AttributeMapMgr getAttributeMapMgr() {
		return _attributeMapMgr;
	}

	private SystemMapMgr _systemMapMgr;

	public SystemMapMgr getSystemMapMgr() {
		// Made on first use.
		if (_systemMapMgr == null)
			_systemMapMgr = new SystemMapMgr(this);
		return _systemMapMgr;
	}

	public AttachmentMgr getAttachmentMgr() {
		return _attachmentMgr;
	}

	/** Remembers the record key an item id was loaded as. */
	public void addIdMapping(String itemId, String key) {
		// Null ids or keys are ignored, as Hashtable rejects null; a later key for the same id
		// replaces the earlier one.
		if (itemId != null && key != null)
			_idMapping.put(itemId, key);
	}
}
