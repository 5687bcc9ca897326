/*
 * Runs as a background job that parses a UniFormat file and stores its classification tree as
 * CLASSSTRUCTURE rows. The constructor opens a non-interactive CLASSSTRUCTURE set and fetches the
 * row to attach under. run() parses the file, reconciles use-with entries on that row, then calls
 * the recursive loadClassification on the parsed root, which adds one row per node and saves it
 * before its children. All progress and errors are reported through the ProgressLogger, and
 * cleanup() always runs last. Call the two setters before run() for them to apply.
 */
package psdi.app.bim.loader;

import java.io.File;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

import psdi.app.bim.parser.cobie.BIMClassification;
import psdi.app.bim.parser.cobie.UniFormat;
import psdi.app.bim.parser.cobie.UniFormatParser;
import psdi.app.bim.project.BIMOmniClssUseWithRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Loads a UniFormat classification file as classification structures in the database
 *
 */

public class ClassificationUniFormatLoader extends ClassificationBase implements Runnable
{
	/**
	 * Left non-final because cleanup() sets it to null when the job finishes.
	 */
	ProgressLogger<BIMClassification>		_logger;
	private final String					_fileName;
	private final String					_siteId;
	private final String					_orgId;
	private final BIMOmniClssUseWithRemote[] _useWithList;
	/**
	 * True by default, so the input file and emptied folders are deleted unless this is switched
	 * off.
	 */
	private boolean 						_deleteFiles = true;
	/**
	 * Written into GENASSETDESC on each new row.
	 */
	private boolean							_generateDescription = false;

	/**
	 * Used by the constructor, loadClassification and cleanup(); child rows are added through
	 * their parent's getThisMboSet(), and each node's save goes through this set.
	 */
	private MboSetRemote 					_classStructSet;
	private final MboRemote 				_rootClassStructMbo;

	public ClassificationUniFormatLoader(MboRemote importMbo, ProgressLogger<BIMClassification> logger, String fileName,
			String classStructId, String siteId, String orgId, BIMOmniClssUseWithRemote[] useWithList) throws RemoteException, MXException
	{
		_logger = logger;
		_fileName = fileName;
		_siteId = siteId;
		_useWithList = useWithList;
		_orgId = orgId;

		MXServer server = MXServer.getMXServer();
		UserInfo userInfo = null;
		try
		{
			// Cloning keeps the importing user's session interactive while this job runs
			// non-interactively; if the clone fails, userInfo remains null.
			userInfo = (UserInfo) importMbo.getUserInfo().clone();
			userInfo.setInteractive(false);
		}
		catch (CloneNotSupportedException e) { /* NOP */ }
		_classStructSet = server.getMboSet("CLASSSTRUCTURE", userInfo);
		// Only non-empty org and site values are applied as insert defaults.
		if(orgId != null && orgId.length() > 0)
			_classStructSet.setInsertOrg(orgId);
		if(siteId != null && siteId.length() > 0)
			_classStructSet.setInsertSite(siteId);

		SqlFormat sqlf = new SqlFormat(importMbo, "CLASSSTRUCTUREID=:1");
		sqlf.setObject(1, "CLASSSTRUCTURE", "CLASSSTRUCTUREID", "" + classStructId);
		_classStructSet.setWhere(sqlf.format());
		// Null when no row has classStructId; run() then skips the use-with fixup, and the
		// top-level node becomes a new row with no parent.
		_rootClassStructMbo = _classStructSet.getMbo(0);
	}

	public void setDeleteFiles(boolean deleteFiles)
	{
		_deleteFiles = deleteFiles;
	}

	public void setGenerateDescription(boolean generateDescription)
	{
		_generateDescription = generateDescription;
	}

	@Override
	public void run()
	{
		try
		{
			_logger.start(3);
			UniFormatParser parser = new UniFormatParser(_logger, _fileName);
			parser.execute();
			// The parser reports errors through the logger instead of throwing, so the count
			// decides whether to continue; cleanup() still runs from the finally block.
			if(_logger.getErrorCount() > 0)
				return;
			UniFormat rootClass = parser.getRootClass();
			_logger.setItemCount(rootClass.getMemberCount());

			String[] params = { _fileName };
			_logger.message("file-parsed", params);

			if (_rootClassStructMbo != null)
			{
				try
				{
					// If this fails, for instance because no usable use-with entry exists, the
					// error is logged and no rows are loaded.
					fixupUseWith(_rootClassStructMbo, _useWithList);
				}
				catch (Exception ex)
				{
					_logger.exception(ex);
					return;
				}
			}

			loadClassification(_rootClassStructMbo, rootClass, _useWithList, _generateDescription, true);
			_logger.loadComplete();
		}
		catch (Throwable t)
		{
			_logger.exception(t);
		}
		finally
		{
			cleanup();
		}
	}

	/**
	 * Processes one node, then calls itself for each child, giving a depth-first load in which
	 * every parent row is saved before its children. Any exception is logged under the node's name
	 * and swallowed, so that node's remaining subtree is skipped while its siblings are still
	 * loaded.
	 */
	protected synchronized void loadClassification(MboRemote parentClassStructMbo, UniFormat classification,
			BIMOmniClssUseWithRemote[] useWithList, boolean generateDescription, boolean isTopLevel)
	{
		try
		{
			MboRemote classStructMbo;

			_logger.itemProcessed();
			Thread.yield();

			if (parentClassStructMbo != null)
			{
				MboSetRemote classStrucSet = parentClassStructMbo.getThisMboSet();
				classStructMbo = classStrucSet.add();
				classStructMbo.setValue("PARENT", parentClassStructMbo.getString("CLASSSTRUCTUREID"));
			}
			else
			{
				classStructMbo = _classStructSet.add();
			}
			// Org and site are validated only on the top-level node, and the site is checked only
			// when an org was also given; an existing row with a different value raises a mismatch
			// error instead of being overwritten.
			if(_orgId != null && _orgId.length() > 0 && isTopLevel)
			{
				String orgId = classStructMbo.getString("ORGID");
				if(orgId == null || orgId.length() == 0)
					classStructMbo.setValue("ORGID", _orgId);
				else if(!orgId.equalsIgnoreCase(_orgId))
				{
					String[] params = { orgId, _orgId };
					throw new MXApplicationException("bimimport", "class-org-mismatch", params);
				}
				if(_siteId != null && _siteId.length() > 0 && isTopLevel)
				{
					String siteId = classStructMbo.getString("SITEID");
					if(siteId == null || siteId.length() == 0)
						classStructMbo.setValue("SITEID", _siteId);
					else if(!siteId.equalsIgnoreCase(_siteId))
					{
						String[] params = { siteId, _siteId };
						throw new MXApplicationException("bimimport", "class-site-mismatch", params);
					}
				}
			}
			classStructMbo.setValue("CLASSIFICATIONID", classification.getName());
			classStructMbo.setValue("GENASSETDESC", generateDescription);
			int length = classStructMbo.getMboValueData("DESCRIPTION").getLength();
			String description = classification.getTitle();
			//
			// Truncate the description field if necessary
			//
			if(description != null && description.length() >= length)
				description = description.substring(0, (length - 1));
			classStructMbo.setValue("DESCRIPTION", description);
			// Unlike the OmniClass loader, the fallback is the classification name rather than the
			// title.
			if(classification.getDefinition() != null && classification.getDefinition().length() > 0)
				classStructMbo.setValue("DESCRIPTION_LONGDESCRIPTION", classification.getDefinition());
			else
				classStructMbo.setValue("DESCRIPTION_LONGDESCRIPTION", classification.getName());
			_classStructSet.save();

			if (isTopLevel)
			{
				// Brings the top-level row's CLASSUSEWITH records into line with useWithList:
				// existing values absent from the list are deleted, matches are struck from the
				// set, and whatever remains in the set is added in the next loop.
				HashSet<String> useWithSet = new HashSet<String>();
				for (int i = 0; i < useWithList.length; i++)
				{
					useWithSet.add(useWithList[i].getString("CLASSUSEWITH"));
				}
				String classStructId = classStructMbo.getString("CLASSSTRUCTUREID");
				SqlFormat sqlf = new SqlFormat(classStructMbo, "CLASSSTRUCTUREID=:1");
				sqlf.setObject(1, "CLASSUSEWITH", "CLASSSTRUCTUREID", "" + classStructId);
				MboSetRemote useWithMboSet = classStructMbo.getMboSet("$getClssUseWith", "CLASSUSEWITH", sqlf
						.format());
				for (int i = 0; i < useWithMboSet.count(); i++)
				{
					MboRemote useWithMbo = useWithMboSet.getMbo(i);
					String objValue = useWithMbo.getString("OBJECTVALUE");
					if (!useWithSet.contains(objValue))
					{
						useWithMbo.delete();
					}
					else
					{
						useWithSet.remove(objValue);
					}
				}
				for (int i = 0; i < useWithList.length; i++)
				{
					String objValue = useWithList[i].getString("CLASSUSEWITH");
					if (useWithSet.contains(objValue))
					{
						MboRemote useWithMbo = useWithMboSet.add();
						useWithMbo.setValue("OBJECTNAME", useWithList[i].getTranslatedUseWithClass());
						useWithMbo.setValue("OBJECTVALUE", objValue);
					}
				}
				useWithMboSet.save();
				_logger.itemOfIntersetLoaded(classification);
			}
			Thread.yield();
			String[] params = { "Classification", classification.getName() };
			_logger.message("add-item", params);

			/*
			 * Add the children recursively
			 */
			@SuppressWarnings("unchecked")
			Enumeration<UniFormat> children = classification.getChildern();
			while (children.hasMoreElements())
				loadClassification(classStructMbo, children.nextElement(), useWithList, generateDescription, false);
			// Runs after the children because they were added through this row's set.
			classStructMbo.clear();
		}
		catch (Exception ex)
		{
			_logger.exception("Classification", classification.getName(), ex);
		}
	}

	/**
	 * Collects entries that have both a non-empty value and a non-empty translated name into a map
	 * keyed by that name, where later duplicates win. It throws missing-use-with if none qualify,
	 * otherwise it hands the map to the Hashtable overload.
	 */
	protected void fixupUseWith(MboRemote classStrucMbo, BIMOmniClssUseWithRemote[] useWithList)
			throws RemoteException, MXException
	{
		/*
		 * Collect the use-with entries with their translated class names, keyed by object name.
		 */
		Hashtable<String, UseWithEntry> useWithSet = new Hashtable<String, UseWithEntry>();
		for (int i = 0; i < useWithList.length; i++)
		{
			String objectValue = useWithList[i].getString("CLASSUSEWITH");
			String objectName = useWithList[i].getTranslatedUseWithClass();
			if (objectValue != null && objectValue.length() != 0 && objectName != null && objectName.length() != 0)
			{
				UseWithEntry useWithEntry = new UseWithEntry(this, objectValue, objectName);
				useWithSet.put(useWithEntry.getObjectName(), useWithEntry);
			}
		}

		if (useWithSet.size() == 0)
		{
			throw new MXApplicationException("bimimport", "missing-use-with");
		}

		fixupUseWith(classStrucMbo, useWithSet);
	}
	
	protected void cleanup()
	{
		_logger.cleanup();
		_logger = null;
		if(_deleteFiles)
		{
			try
			{
				// Deletion climbs no higher than this configured import directory.
				String workingDirRoot = MXServer.getMXServer().getProperty("bim.import.dir");
				File workingDir = new File(workingDirRoot);
				File file = new File(_fileName);
				File currentDirectory = file.getParentFile();
				file.delete();
				File deleteDirectory;
				// Deletes the file's parent folders one level at a time until the import directory
				// is reached or a delete returns false, which happens for a folder that still has
				// contents.
				do
				{
					if(currentDirectory.equals(workingDir))
						break;
					deleteDirectory = currentDirectory;
					currentDirectory = deleteDirectory.getParentFile();
				} while(deleteDirectory.delete());
			}
			catch(RemoteException ex) { }
		}
		if(_classStructSet != null)
		{
			try
			{
				// Failures while releasing the set are ignored so that the field is still nulled
				// and cleanup completes.
				_classStructSet.clear();
				_classStructSet.cleanup();
			}
			catch(Exception ex) {}
			_classStructSet = null;
		}
		System.gc();
	}
}
