package psdi.app.bim.loader;

import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Iterator;

import psdi.app.bim.parser.cobie.Item;
import psdi.app.bim.parser.cobie.ItemASSEMBLY;
import psdi.app.bim.parser.cobie.ItemBase;
import psdi.app.bim.parser.cobie.ItemFACILITY;
import psdi.app.bim.parser.cobie.Page;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.mbo.Translate;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * Process assembly items
 */
public class LoaderComponentAssembly extends LoaderUtils<ModelProcessIntf>
		implements Loader {

	private MboSetRemote _assetSet = null;
	private MXServer _server;
	private final SqlFormat _sqlfAssetNum;
	private final HashSet<Item> _assemblyParents;
	private HashSet<String> _opperLocNames = null;

	/**
	 * Create the loader using teh model process interface.
	 * @param loader
	 *            the process being run
	 */
	public LoaderComponentAssembly(ModelProcessIntf loader)
 {
		super(loader);
		
		_sqlfAssetNum = new SqlFormat("ASSETNUM=:1"
									  + "  and location  in ( select location from locancestor where ancestor =:2 and systemid  in (select systemid from locsystem where siteid =:3 and primarysystem = 1) ) ");
		_assemblyParents = new HashSet<Item>(); // already processed
	}

	/**
	 * Prepare the asset set and the external values of the operating location usage
	 * @return always null
	 */
	public MboSetRemote getMboSet() throws RemoteException, MXException {
		_server = MXServer.getMXServer();
		this._assetSet = _server.getMboSet("ASSET", getLoader()
				.getUserInfo());
		_assetSet.setInsertOrg(getLoader().getOrgId());
		_assetSet.setInsertSite(getLoader().getSiteId());
		// The where clause selects no rows; the set is only used as a handle that later lookups
		// re-filter.
		_assetSet.setWhere("siteid is null");
		_assetSet.reset();

		// get the external values for OPERATING
		this._opperLocNames = new HashSet<String>();
		Translate translator = getLoader().getTranslator();
		String[] values = 
			translator.getExternalValues("BIMLOCATIONUSE", "OPERATING", getLoader().getSiteId(), getLoader().getOrgId());		
		for(int i=0;i<values.length;i++) {
			_opperLocNames.add(values[i]);
		}

		// Callers rely only on the side effects; the mbo set passed on to matchItem and
		// validateItem is therefore null.
		return null;
	}

	/**
	 * Read the passed page and validate values
	 * 
	 * @param page
	 *            the worksheet formated with Cobie rows
	 * @return the number of rows or items found
	 */
	public int validatePage(Page page) {
		int count = 0;
		MboSetRemote mboSet = null;
		if (page == null) {
			return -1;
		}
		try {
			mboSet = getMboSet();
		} catch (Exception e) {
			_logger.exception(page.getPageName(), "", e);
			// Always 0; validatePage never increments count, so its result does not report rows
			// found.
			return count;
		}
		ItemASSEMBLY item = null;
		Iterator<Item> itr = page.iterator();
		while (itr.hasNext()) {
			// Every row is counted as processed here, and rows that cannot be processed are
			// counted a second time in the else branch.
			_logger.itemProcessed();
			item = (ItemASSEMBLY) (itr.next());
			if (canProcessItem(item)) {
				try {
					MboRemote mbo = null;
					try {
						mbo = matchItem(item, mboSet);
					} catch (ExceptionLoaderMultipleMatch mme) {
						String[] params = { item.getPageId(), item.getName() };
						_logger.warning("multiple_match", params);
						continue;
					}
					if (mbo != null) {
						item.setMatch(true);
						String[] params = { item.getPageId(),
								item.getUniqueId(), item.getName() };
						_logger.message("match-item", params);
						continue;
					}
					String[] params = { item.getPageId(), item.getName() };
					_logger.message("validate-item", params);
					validateItem(item, mboSet);
					Thread.yield();
				} catch (Throwable t) {
					logException(page, item, t);
				} finally {
					cleanup();
					Thread.yield();
				}
			} else {
				_logger.itemProcessed();
			}
		}
		return count;
	}

	/**
	 * Read the passed page and load values
	 * 
	 * @param page
	 *            the worksheet formated with Cobie rows
	 * @return the number of rows or items found
	 */
	public int loadPage(Page page) {
		int count = 0;
		if (page == null) {
			return -1;
		}
		ItemASSEMBLY item = null;
		Iterator<Item> itr = page.iterator();
		while (itr.hasNext()) {
			item = (ItemASSEMBLY) (itr.next());
			if (canProcessItem(item)) {
				_logger.itemProcessed();
				MboSetRemote mboSet = null;
				try {
					try {
						// The asset set and translations are rebuilt for every row, so each item
						// works against a fresh set; a failure here ends the whole page and
						// returns the rows counted so far.
						mboSet = getMboSet();
					} catch (Exception e) {
						_logger.exception(page.getPageName(), "", e);
						return count;
					}
					MboRemote mbo = null;
					try {
						try {
							mbo = matchItem(item, mboSet);
						} catch (ExceptionLoaderMultipleMatch mme) {
							String[] params = { item.getPageId(), item.getName() };
							_logger.warning("multiple_match", params);
							// The finally block still runs cleanup for a skipped multiple match.
							continue;
						}
						if (mbo != null) {
							item.setMatch(true);
							String[] params = { item.getPageId(),
									item.getUniqueId(), item.getName() };
							_logger.message("match-item", params);
						} else {
							mbo = addItem(item, mboSet);
							String[] params = { item.getPageId(), item.getName() };
							if (mbo != null) {
								_logger.message("add-item", params);
							} else {
								_logger.message("skip-add", params);
							}
						}
						// Matched, added and skipped rows all count; only rows that throw are left
						// out.
						count++;
					} catch (Throwable t) {
						logException(page, item, t);
					}
				} finally {
					cleanup();
					Thread.yield();
				}
			} else {
				_logger.itemProcessed();
			}
		}
		return count;
	}

	public void cleanup() {
		try {
			// Releases the shared asset set after each row; failures are printed and do not stop
			// the page.
			this._assetSet.cleanup();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** get the current logger */
	ProgressLogger<ItemFACILITY> getLogger() {
		return _logger;
	}

	/**
	 * Test if we should process the item
	 * 
	 * @param item
	 *            the one to test
	 * @return treu if we should process
	 */
	public boolean canProcessItem(ItemASSEMBLY item) {
		// Rows from any other sheet, and assembly types other than 1 and 3, are counted as
		// processed but not matched or loaded.
		if (item.getSheetName().equals("COMPONENT")) {
			// only assembly types 1 and 3 are handled
			switch (item.getAssemblyType()) {
			case 1:
			case 3:
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @see psdi.app.bim.loader.LoaderUtils#getMboKeyValue(psdi.mbo.MboRemote)
	 */
	protected String getMboKeyValue(MboRemote mbo) throws RemoteException,
			MXException {
		return mbo.getString("ASSETNUM");
	}

	/**
	 * Attempt to link the imported row item to an existing mbo. The different
	 * types of data on each cobie row can be converted to mbos. We can match
	 * these on a key field or one secondary key. This should lead to a good set
	 * of matches and as each starts to appear the loader matches can be refined
	 * (TODO) down to the individual value level
	 * 
	 * @param item
	 *            the cobie data set to compare to the existing mbos
	 * @param mboSet
	 *            the starting set to match against
	 * @return the matched mbo or null is this is a new row
	 */
	public MboRemote matchItem(ItemASSEMBLY item, MboSetRemote mboSet)
			throws ExceptionLoaderMultipleMatch {
		MboRemote assemblyParentMbo = null;

		// look up the parent facility to get the model id
		Item itemParent = item.getParentItemRef();
		if (itemParent == null) {
			return null;
		}

		// the parent object must have a match
		if (!itemParent.isMatch()) {
			return null;
		}

		// we had some component first check
		Iterator<Item> itr = item.childern();
		// With no listed children there is nothing to compare, so the row is treated as unmatched
		// and goes to addItem, which then warns about the missing child spec.
		if (!itr.hasNext()) {
			return null;
		}

		// look up to see if the item exists
		ItemBase facility = item.getFacilityReference();
		assemblyParentMbo = getAssetMboByID(item, itemParent.getUniqueId(), facility.getUniqueId());
		if (assemblyParentMbo == null) {
			return null;
		}

		// look for children that match the items list
		try {
			MboSetRemote assetChildSet = assemblyParentMbo.getMboSet("CHILDREN");
			// If there are NO children then we are ready to run
			if (assetChildSet.isEmpty()) {
				return null;
			}

		} catch (Exception e) {
			_logger.exception(item.getPageId(), item.getName(), e);
			return null; // add it and report the item if we can
		}

		// we are done do to this being all ready done
		return assemblyParentMbo;
	}

	/**
	 * Add the item if the sealed parent and any cobie references can be found
	 * in maximo. The sub children will be located and if they are there then
	 * the assembly is created
	 * 
	 * @param item
	 *            the assembly item from the parent
	 * @param mboSet
	 *            the set or location to place the mobositem
	 * @return the new asset or null
	 */
	public MboRemote addItem(ItemASSEMBLY item, MboSetRemote mboSet) {
		MboRemote assemblyParentMbo = null;

		// look up the parent facility to get the model id
		Item itemParent = testParentForDup(item);
		if(itemParent == null) {
			return null;
		}

		// look up to see if the item exists
		ItemBase facility = item.getFacilityReference();
		assemblyParentMbo = getAssetMboByID(item, itemParent.getUniqueId(), facility.getUniqueId());
		
		// if not report and bail
		if (assemblyParentMbo == null) {
			String[] params = { item.getName(), itemParent.getName() };
			_logger.warning("asset_asembly_no_parent_found", params);
			return null;
		}

		// we had some component first
		Iterator<Item> itr = item.childern();
		if (!itr.hasNext()) {
			String[] params = { item.getName() };
			_logger.warning("asset_assmebly_no_chuld_spec", params);
			return null;
		}
				
		// add the location
		if (item.getSheetName().equals("COMPONENT")) {

			// get the child mbos that match the referneced assetnum
			try {
				MboSetRemote childMboSet = getNewChildMboSet(item, facility.getUniqueId());
				if (childMboSet == null ||childMboSet.isEmpty()) {
						String[] params = { item.getName() };
						_logger.warning("asset_asembly_no_child_found", params);
						return null;
				}
				
				// get the parent location 
				String parentLocation = assemblyParentMbo.getString("LOCATION");

				// update the children with the assoication on the parent
				int count = childMboSet.count();
				for (int i = 0; i < count; i++) {
					MboRemote mbo = childMboSet.getMbo(i);
					if(mbo != null) {
						String parent = mbo.getString("PARENT");
						// Children that already have a parent are left alone, so rerunning the
						// load does not reassign assets moved by an earlier pass.
						if(parent == null || parent.length()==0) {
							// if parent is selected then we should also delete any other olocs assoiqted to the asset
							try {
								String currentLocation = mbo.getString("LOCATION");
								String assetnum = mbo.getString("ASSETTAG");
								// create this as the parent in maximo
								mbo.setValue("PARENT", itemParent.getUniqueId(), 2L);
								// set this as the location
								mbo.setValue("LOCATION", parentLocation, 2L);
								// save
								childMboSet.save();
								// delete the original location if needed
								if(!currentLocation.equals(parentLocation)) {
									MboRemote mboLoc = getLocationMboByID(item,currentLocation);
									if(mboLoc != null) {
										try {
											// delete if apporpiate
											if(cenDeleteLocation(item, mboLoc, assetnum)) {
												mboLoc.delete();
												mboLoc.getThisMboSet().save();
											}
										} catch (Exception e) {
											_logger.exception(item.getPageId(), item.getName(), e);	
										}
									}
								}
								
							} catch (Exception e) {
								_logger.exception(item.getPageId(), item.getName(), e);
							}	
						}
					}					
				}

				return assemblyParentMbo;
			} catch (Exception e) {
				_logger.exception(item.getPageId(), item.getName(), e);	
				return null;
			}
		}

		return null;
	}

	/**
	 * Validate wethre the assembly item can be loaded.
	 * 
	 * @param item
	 *            the assembly item from the parent
	 * @param mboSet
	 *            the set or location to place the mobositem
	 */
	public void validateItem(ItemASSEMBLY item, MboSetRemote mboSet) {
		// This records the parent as seen, so validating and then loading with the same loader
		// instance would make the load skip every parent already validated.
		testParentForDup(item);
	}
	
	//Test the parent duplication
	private Item testParentForDup(ItemASSEMBLY item) {
		// look up the parent facility to get the model id
		Item itemParent = item.getParentItemRef();
		if (itemParent == null) {
			String[] params = { item.getName() };
			_logger.warning("asset_assmebly_no_parent_spec", params);
			return null;
		}
		
		// check to see if we all ready have this parnet in the list (de duping)
		if(_assemblyParents.contains(itemParent)) {
			return null;
		}
		_assemblyParents.add(itemParent);
		return itemParent;
	}

	/**
	 * Return the assetnum mbo.
	 * @param item
	 * @param parentId
	 * @param facilityId
	 * @return
	 */
	private MboRemote getAssetMboByID(ItemASSEMBLY item, String parentId, String facilityId) {
		try {
			// The formatter is shared by every lookup, so all three bind values are reset on each
			// call; parameter 1 is the asset number matched against the parent item's unique id,
			// typed as MODELID.
			_sqlfAssetNum.setObject(1, "ASSET", "MODELID", parentId);
			_sqlfAssetNum.setObject(2, "ASSET", "LOCATION", facilityId);
			_sqlfAssetNum.setObject(3, "ASSET", "SITEID", getLoader().getSiteId());
			_assetSet.setWhere(_sqlfAssetNum.format());
			_assetSet.reset();
			// Only the first matching row is used; if no row matches, getMbo(0) yields no asset
			// and the caller treats the assembly parent as not found.
			return _assetSet.getMbo(0);
		} catch (Exception e) {
			_logger.exception(item.getPageId(), item.getName(), e);
		}
		return null;
	}
	
	/**
	 * Return the location mbo.
	 * @param item
	 * @param location
	 * @return
	 */
	private MboRemote getLocationMboByID(ItemASSEMBLY item, String location) {
		try {
			SqlFormat sqlf = new SqlFormat("LOCATION=:1 AND SITEID=:2");

			sqlf.setObject(1, "LOCATIONS", "LOCATION", location);
			sqlf.setObject(2, "LOCATIONS", "SITEID", getLoader().getSiteId());
			MboSetRemote locSet = _server.getMboSet("LOCATIONS", getLoader().getUserInfo());

			locSet.setWhere(sqlf.format());
			locSet.reset();

			return locSet.getMbo(0);
		} catch (Exception e) {
			_logger.exception(item.getPageId(), item.getName(), e);
		}
		return null;
	}
	
	/**
	 * Return the set of child assets referenced by the assembly
	 * @param item
	 * @param facilityId
	 * @return
	 * @throws RemoteException
	 * @throws MXException
	 */
	private MboSetRemote getNewChildMboSet(ItemASSEMBLY item, String facilityId) throws RemoteException, MXException {
		if (item.getSheetName().equals("COMPONENT")) {
			Iterator<Item> itr = item.childern();
			if (!itr.hasNext()) {
				return null;
			}
						
			StringBuffer buf = new StringBuffer();
			while (itr.hasNext()) {
				Item item2 = itr.next();
				buf.append("'");
				// escape quotes so the id stays a single SQL literal
				buf.append(String.valueOf(item2.getUniqueId()).replace("'", "''"));
				buf.append("'");
				if (itr.hasNext()) {
					buf.append(", ");
				}
			}
			// The numbering starts at :2 so the location subquery matches the one in the shared
			// asset-number formatter; each child id is inlined as a quoted literal, so two
			// children give "ASSETNUM IN ( 'A', 'B')".
			String query = "ASSETNUM IN ( " + buf.toString() + ") "
				+ " and location  in ( select location from locancestor where ancestor =:2 and systemid  in (select systemid from locsystem where siteid =:3 and primarysystem = 1) ) ";
			SqlFormat sqlf = new SqlFormat(query);
			sqlf.setObject(2, "ASSET", "LOCATION", facilityId);
			sqlf.setObject(3, "ASSET", "SITEID", getLoader().getSiteId());
			// This reuses the shared asset set, so any asset fetched earlier through it (such as
			// the assembly parent) belongs to a set whose where clause has just changed; callers
			// read from the parent before or apart from this set.
			_assetSet.setWhere(sqlf.format());
			_assetSet.reset();
			return _assetSet;
		}
		return null;
	}
	
	/**
	 * Test is we can delete this location. That it is assigned to this assetnum only and it's usage is OPERATING
	 * @param item
	 * @param locMbo
	 * @param childId
	 * @return
	 * @throws RemoteException
	 * @throws MXException
	 */
	private boolean cenDeleteLocation(ItemASSEMBLY item, MboRemote locMbo, String childId) throws RemoteException, MXException {
		// the usage my be one of the cobie operating types on the module external value as OPERATING
		String bimUsage = locMbo.getString("BIMUSAGE");
		// Only locations whose BIMUSAGE is one of the external values mapped to OPERATING are
		// candidates; an empty translation list blocks every deletion.
		if(!_opperLocNames.contains(bimUsage)) {
			return false;
		}
		
		// Get the asset set and check for count of one 
		MboSetRemote mboSet = locMbo.getMboSet("ASSET");
		int count = mboSet.count();
		// A location holding more than one asset is kept; with zero or one it may still be deleted
		// if the remaining checks pass.
		if(count > 1) {
			return false;
		}
		
		// is there a reference and is this that reference
		MboRemote assetMbo = mboSet.getMbo();
		if(assetMbo != null) {
			String assetnum = assetMbo.getString("ASSETNUM");
			// The id passed in is the child's ASSETTAG read before the update, and it is compared
			// with ASSETNUM, so deletion needs those two fields to hold the same value.
			if(!childId.equals(assetnum)) {
				return false;
			}			
		}

		// make sure there are no children ot this locations
		mboSet = locMbo.getMboSet("CHILDREN");
		if (!mboSet.isEmpty()) {
			return false;
		}

		return true;
	}
}
