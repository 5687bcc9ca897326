package psdi.app.bim.loader;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.app.asset.AssetRemote;
import psdi.app.asset.AssetSetRemote;
import psdi.app.bim.product.BIMDesignSpecRemote;
import psdi.app.bim.product.BIMDesignSpecSetRemote;
import psdi.app.bim.product.BIMProductRemote;
import psdi.app.bim.product.BIMProductSetRemote;
import psdi.app.bim.project.BIMCommissionRemote;
import psdi.app.jobplan.JobPlanRemote;
import psdi.app.jobplan.JobPlanSetRemote;
import psdi.app.location.LocationRemote;
import psdi.app.location.LocationSetRemote;
import psdi.app.pm.PMRemote;
import psdi.app.pm.PMSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * A thread that personalizes or de-personalizes a facility tree according to settings
 * picked up from an Commissioning Mbo instance.  The class uses the apis
 * in Location, Asset, etc, along with the facility traversal convenience of FacilityFetcher
 * to do all the heavy lifting.
 */
public class BuildingCommissioner extends FacilityFetcher implements Runnable
{
    /**
     * The logger instance used to log commission status and errors
     */
    private CommissioningLogger _logger;

    /**
     * The general text entered by the user for the memo field.  This will go into various memo and history fields
     * throughout the tree depending on what is impacted by the personalization process.
     */
    private String _memo = "";

    /**
     * The settings for the various objects to include in the personalization.
     */
    private boolean _updateFacility = false;
    private boolean _updateFloor = false;
    private boolean _updateSpace = false;
    private boolean _updateAsset = false;
    private boolean _updateProduct = false;
    private boolean _updateRequirement = false;
    private boolean _updateJobPlam = false;
    private boolean _updatePM = false;

    /**
     * The status used to set the newly personalized location, asset, and product objects to.
     */
    private String _newLocStatus = null;
    private String _newLocStatusInternal = null;
    private String _newAssetStatus = null;
    private String _newProductStatus = null;
    private String _newReqStatus = null;
    private String _newJobPlanStatus = null;
    private String _newPMStatus = null;

    /**
     * The current status used to filter objects by.
     */
    private String _currentLocStatus = null;
    private String _currentAssetStatus = null;
    private String _currentProductStatus = null;
    private String _currentReqStatus = null;
    private String _currentJobPlanStatus = null;
    private String _currentPMStatus = null;

    private boolean _removeAssetFromActiveRoutes = false;
    private boolean _removeAssetFromActiveServicePlans = false;
    private boolean _rollAssetStatusToChildren = false;
    private boolean _removeLocFromActiveRoutes = false;
    private boolean _removeLocFromActiveServicePlans = false;
    private boolean _removeLocFromActiveJobPlans = false;


    /**
     * The constructor does all the work to get all the personalize-related things
     * squared away, so we can just run and generate the report later.
     * @param commissionMbo The personalization mbo holding all settings
     * @param logger The logger used to log any status or errors
     * @throws RemoteException
     * @throws MXException
     */
    public BuildingCommissioner(BIMCommissionRemote commissionMbo, CommissioningLogger logger)
        throws RemoteException, MXException
    {
        super(commissionMbo, commissionMbo.getString("FACILITY"));
        _logger = logger;

        _updateFacility = commissionMbo.getBoolean("UPDATEFACILITY");
        _updateFloor = commissionMbo.getBoolean("UPDATEFLOORS");
        _updateSpace = commissionMbo.getBoolean("UPDATESPACE");
        _updateAsset = commissionMbo.getBoolean("UPDATEASSET");
        _updateProduct = commissionMbo.getBoolean("UPDATEPRODUCT");
        _updateRequirement = commissionMbo.getBoolean("UPDATEREQ");
        _updateJobPlam = commissionMbo.getBoolean("UPDATEJOBPLAN");
        _updatePM = commissionMbo.getBoolean("UPDATEPM");

        _memo = commissionMbo.getString("MEMO");

        _newLocStatus = commissionMbo.getString("NEWLOCSTATUS");
        // Translated once here so the asset pass can compare a location's internal status against
        // it, which makes synonyms of the same status count as equal.
        _newLocStatusInternal = getTranslator().toInternalString(
            "LOCASSETSTATUS", _newLocStatus);
        _newAssetStatus = commissionMbo.getString("NEWASSETSTATUS");
        _newProductStatus = commissionMbo.getString("NEWPRODSTATUS");
        // The requirement status may not be readable from this record. The failure is ignored and
        // the status stays null, and updateRequirementStatus then does nothing.
        try
        {
            _newReqStatus = commissionMbo.getString("NEWREQSTATUS");
        }
        catch (Exception e)
        {}
        _newJobPlanStatus = commissionMbo.getString("NEWJOBPLANSTATUS");
        _newPMStatus = commissionMbo.getString("NEWPMSTATUS");

        _currentLocStatus = commissionMbo.getString("CURRENTLOCSTATUS");
        _currentAssetStatus = commissionMbo.getString("CURRENTASSETSTATUS");
        _currentProductStatus = commissionMbo.getString("CURRENTPRODSTATUS");
        // Same as the new requirement status: if this read fails, the current filter stays null
        // and buildFilter returns no filter.
        try
        {
            _currentReqStatus = commissionMbo.getString("CURRENTREQSTATUS");
        }
        catch (Exception e)
        {}
        _currentJobPlanStatus = commissionMbo.getString("CURRENTJOBPLANSTATUS");
        _currentPMStatus = commissionMbo.getString("CURRENTPMSTATUS");

        // get all the status change options set
        _removeAssetFromActiveRoutes = commissionMbo.getBoolean("AREMOVEFROMACTIVEROUTES");
        _removeAssetFromActiveServicePlans = commissionMbo.getBoolean("AREMOVEFROMACTIVESP");
        _rollAssetStatusToChildren = commissionMbo.getBoolean("AROLLTOALLCHILDREN");

        _removeLocFromActiveRoutes = commissionMbo.getBoolean("LREMOVEFROMACTIVEROUTES");
        _removeLocFromActiveServicePlans = commissionMbo.getBoolean("LREMOVEFROMACTIVESP");
        _removeLocFromActiveJobPlans = commissionMbo.getBoolean("LREMOVEFROMALLJP");
    }

    /**
     * The thread main
     */
    public void run()
    {
        LocationSetRemote facilitySet = null;
        LocationSetRemote floorSet = null;
        LocationSetRemote spaceSet = null;
        AssetSetRemote assetSet = null;
        BIMProductSetRemote productSet = null;
        BIMDesignSpecSetRemote reqSet = null;
        JobPlanSetRemote jobPlanSet = null;
        PMSetRemote pmSet = null;


        try
        {
            // start the logger in personalize mode
            _logger.start(2);

            // build up the various filter wheres to use on each translate tree query
            String locationFilter = buildFilter("LOCASSETSTATUS", _currentLocStatus);
            String assetFilter = buildFilter("LOCASSETSTATUS", _currentAssetStatus);
            String productFilter = buildFilter("BIMPRODUCTSTATUS", _currentProductStatus);
            String reqFilter = buildFilter("BIMPRODUCTSTATUS", _currentReqStatus);
            String jobPlanFilter = buildFilter("JOBPLANSTATUS", _currentJobPlanStatus);
            String pmFilter = buildFilter("PMSTATUS", _currentPMStatus);


            // query and cache all the facility tree items along with their statuses
            long count = 0;

            if (_updateFacility)
            {
                facilitySet = getFacilitySet(locationFilter);
                count += facilitySet.count();
            }

            if (_updateFloor)
            {
                floorSet = getFloorSet(locationFilter);
                count += floorSet.count();
            }

            if (_updateSpace)
            {
                spaceSet = getSpaceSet(locationFilter);
                count += spaceSet.count();
            }

            if (_updateAsset)
            {
                assetSet = getAssetSet(assetFilter);
                count += assetSet.count();
            }

            if (_updateRequirement)
            {
                reqSet = getRequirementSet(reqFilter);
                count += reqSet.count();
            }

            if (_updateProduct)
            {
                productSet = getProductSet(productFilter);
                count += productSet.count();
            }

            if (_updateJobPlam)
            {
                jobPlanSet = getJobPlanSet(jobPlanFilter);
                count += jobPlanSet.count();
            }

            if (_updatePM)
            {
                pmSet = getPMSet(pmFilter);
                count += pmSet.count();
            }

            // set the logger item count
            _logger.setItemCount(count);


            // job plans -> requirements -> products -> facilities -> floors -> spaces -> assets -> pms
            if (jobPlanSet != null)
            {
                updateJobPlanStatus(jobPlanSet);
            }

            if (reqSet != null)
            {
                updateRequirementStatus(reqSet);
            }

            if (productSet != null)
            {
                updateProductStatus(productSet);
            }

            if (facilitySet != null)
            {
                updateLocationStatus(facilitySet);
            }

            if (floorSet != null)
            {
                updateLocationStatus(floorSet);
            }

            if (spaceSet != null)
            {
                updateLocationStatus(spaceSet);
            }

            if (assetSet != null)
            {
                updateAssetStatus(assetSet);
            }

            if (pmSet != null)
            {
                updatePMStatus(pmSet);
            }
            
            _logger.loadComplete();
        }
        catch (Throwable t)
        {
            // Any failure ends the whole run. Items already saved stay saved because each one is
            // saved on its own.
            _logger.exception(t);
        }
        finally
        {
            // Each cleanup has its own try, so a failure in one set still lets the others, and the
            // final cleanup, run.
            if (facilitySet != null)
            {
                try
                {
                    facilitySet.cleanup();
                }
                catch (Throwable t)
                {
                    _logger.exception(t);
                }
            }

            if (floorSet != null)
            {
                try
                {
                    floorSet.cleanup();
                }
                catch (Throwable t)
                {
                    _logger.exception(t);
                }
            }

            if (spaceSet != null)
            {
                try
                {
                    spaceSet.cleanup();
                }
                catch (Throwable t)
                {
                    _logger.exception(t);
                }
            }

            if (assetSet != null)
            {
                try
                {
                    assetSet.cleanup();
                }
                catch (Throwable t)
                {
                    _logger.exception(t);
                }
            }

            if (productSet != null)
            {
                try
                {
                    productSet.cleanup();
                }
                catch (Throwable t)
                {
                    _logger.exception(t);
                }
            }
            
            if (jobPlanSet != null)
            {
                try
                {
                    jobPlanSet.cleanup();
                }
                catch (Throwable t)
                {
                    _logger.exception(t);
                }
            }
            
            if (pmSet != null)
            {
                try
                {
                    pmSet.cleanup();
                }
                catch (Throwable t)
                {
                    _logger.exception(t);
                }
            }

            // This runs last because it releases the logger, and the set cleanups above still log
            // through it.
            cleanup();
        }
    }


    /**
     * A convenience method to build a "IN" type filter string given a list of status values separated
     * by commas from the from the status "listName" specified.
     * @param listName The status list name (LOCASSETSTATUS, BIMPRODUCTSTATUS, etc)
     * @param value The value(s) for the status list.  The value can be a single status value or
     *    a comma separated group of values.  All values will be used in the build of the
     *    status filter.
     * @return A where that can be appended to another where to do additional filtering
     * @throws MXException
     */
    protected String buildFilter(String listName, String value) throws MXException
    {
        // Returned when the input gives no values, so callers can append it or skip it.
        String filter = "";

        if (value == null || value.length() == 0)
        {
            return "";
        }

        // Trimming after the null check turns an all-blank value into "no filter" instead of a bad
        // IN list.
        value = value.trim();

        if (value.length() == 0)
        {
            return "";
        }

        // translate to internal values
        String internalValue = getTranslator().toInternalString(
            listName, value, getSiteId(), getOrgId());

        // now get back the external values for all internal values
        String[] values = getTranslator().getExternalValues(
            listName, internalValue, getSiteId(), getOrgId());

        // No external values means nothing to match, so no filter is applied rather than an empty
        // IN clause.
        if (values.length == 0)
        {
            return filter;
        }

        // The result has no leading AND. The caller joins it to its own where clause.
        filter = "status IN ( " + LoaderBase.arrayToCommaString(values) + " )";

        return filter;
    }

    /**
     * A method to do the heavy lifting and depersonlize all the locations (including all the facilities, floors, and spaces).
     * @param locSet The LocationSet for the entire tree to process
     */
    protected void updateLocationStatus(LocationSetRemote locSet)
    {
        // Ids are captured before any change. Saving and status changes may re-filter or reorder
        // the set, so later rows are looked up by id rather than by position.
        long[] ids = getUniqueIdArray(locSet);

        if (ids.length == 0)
        {
            return;
        }

        for (int i = 0; i < ids.length; i++)
        {
            String location = "";

            try
            {
                // -1 marks a row whose id could not be read. It is skipped, but the finally block
                // still counts it as processed.
                if (ids[i] < 0)
                    continue;

                LocationRemote locMbo = (LocationRemote)locSet.getMboForUniqueId(ids[i]);

                if (locMbo != null)
                {
                    // The as-of time is taken per item, so each status change records the moment
                    // it was made.
                    Date asOfDate = new Date(System.currentTimeMillis());

                    String curStatus = locMbo.getString("STATUS");
                    location = locMbo.getString("LOCATION");

                    // change the status on this location item
                    locMbo.changeStatus(_newLocStatus,
                        asOfDate,
                        _memo,
                        false, // fixslots
                        _removeLocFromActiveRoutes,
                        false, // for BIM - roll to all child locations
                        _removeLocFromActiveJobPlans,
                        _removeLocFromActiveServicePlans,
                        false); // dont roll asset to children
                    
                    // bim specific item, the usage field
                    String usage = locMbo.getString("BIMUSAGE");

                    // save changes
                    locSet.save();

                    // log message
                    String[] params = { usage, location, curStatus, _newLocStatus };
                    _logger.message("loc-status-change", params);
                }
            }
            catch (Exception e)
            {
                // The location name is still empty if the failure happened before it was read.
                _logger.exception("LOCATIONS", location, e);
            }
            finally
            {
                _logger.itemProcessed();
            }
        }
    }

    /**
     * A method to do the heavy lifting and depersonlize all the assets.
     * @param assetSet The AssetSet for the entire tree to process
     */
    protected void updateAssetStatus(AssetSetRemote assetSet)
    {
        // Same id snapshot approach as the location pass. Each asset is saved before its location
        // is touched.
        long[] ids = getUniqueIdArray(assetSet);

        if (ids.length == 0)
        {
            return;
        }

        for (int i = 0; i < ids.length; i++)
        {
            String assetnum = "";
            LocationSetRemote locSet = null;

            try
            {
                if (ids[i] < 0)
                    continue;

                AssetRemote assetMbo = (AssetRemote)assetSet.getMboForUniqueId(ids[i]);

                if (assetMbo != null)
                {
                    assetnum = assetMbo.getString("ASSETNUM");
                    Date asOfDate = new Date(System.currentTimeMillis());
                    String curStatus = assetMbo.getString("STATUS");

                    // change the status on this asset item
                    assetMbo.changeStatus(_newAssetStatus,
                        _rollAssetStatusToChildren,
                        _removeAssetFromActiveRoutes,
                        _removeAssetFromActiveServicePlans,
                        false); // donot remove for bim

                    // The asset is saved before the location query, so a location failure below
                    // does not lose the asset's new status.
                    assetSet.save();

                    // update the asset's location to the new location status as well
                    String location = assetMbo.getString("LOCATION");

                    // get a location set
                    locSet = (LocationSetRemote)MXServer.getMXServer().getMboSet(
                        "LOCATIONS", getUserInfo());

                    // query out the given location
                    String where = "LOCATION =:1 AND SITEID =:2";
                    SqlFormat sqlLoc = new SqlFormat(where);
                    sqlLoc.setObject(1, "LOCATIONS", "LOCATION", location);
                    sqlLoc.setObject(2, "LOCATIONS", "SITEID", getSiteId());
                    locSet.setWhere(sqlLoc.format());
                    locSet.reset();

                    // An asset with no matching location at this site leaves only the asset
                    // changed.
                    if (locSet.count() > 0)
                    {
                        LocationRemote locMbo = (LocationRemote)locSet.getMbo(0);

                        String status = locMbo.getString("STATUS");
                        // Compared as internal values, so a location already in an equivalent
                        // status is left alone and not changed twice. This matters when the same
                        // location was already handled in the location pass.
                        status = getTranslator().toInternalString(
                            "LOCASSETSTATUS", status);

                        if (!status.equals(_newLocStatusInternal))
                        {
                            locMbo.changeStatus(_newLocStatus,
                                asOfDate,
                                _memo,
                                false, // fix slots
                                _removeLocFromActiveRoutes,
                                false, // for bim
                                _removeLocFromActiveJobPlans,
                                _removeLocFromActiveServicePlans,
                                false); // for bim

                            // save changes
                            locSet.save();
                        }
                    }

                    // log message
                    String[] params = { assetnum, curStatus, _newAssetStatus };
                    // Logged even when the location was not changed.
                    _logger.message("asset-status-change", params);
                }
            }
            catch (Exception e)
            {
                _logger.exception("ASSET", assetnum, e);
            }
            finally
            {
                if (locSet != null)
                {
                    try
                    {
                        locSet.cleanup();
                    }
                    catch (Exception e)
                    {
                        _logger.exception("ASSET", assetnum, e);
                    }
                }
                _logger.itemProcessed();
            }
        }
    }


    /**
     * A method to do the heavy lifting and depersonlize all the job plans.
     * @param jobPlanSet The JobPlanSet for the entire tree to process
     */
    protected void updateJobPlanStatus(JobPlanSetRemote jobPlanSet)
    {
        long[] ids = getUniqueIdArray(jobPlanSet);

        if (ids.length == 0)
        {
            return;
        }

        for (int i = 0; i < ids.length; i++)
        {
            String jpnum = "";

            try
            {
                // The continue is inside the try, so the finally block still counts skipped ids.
                if (ids[i] < 0)
                    continue;

                Date asOfDate = new Date(System.currentTimeMillis());

                JobPlanRemote jobPlanMbo = (JobPlanRemote)jobPlanSet.getMboForUniqueId(ids[i]);

                if (jobPlanMbo != null)
                {
                    String curStatus = jobPlanMbo.getString("STATUS");
                    jpnum = jobPlanMbo.getString("JPNUM");

                    // change the status on this job plan item
                    jobPlanMbo.changeStatus(_newJobPlanStatus,
                        asOfDate,
                        _memo);

                    // save changes
                    jobPlanSet.save();

                    // log message
                    String[] params = { jpnum, curStatus, _newJobPlanStatus };
                    _logger.message("jp-status-change", params);
                }
            }
            catch (Exception e)
            {
                _logger.exception("JOBPLAN", jpnum, e);
            }
            finally
            {
                _logger.itemProcessed();
            }
        }
    }

    /**
     * A method to do the heavy lifting and depersonlize all the products.
     * @param productSet The BIMProductSet for the entire tree to process
     */
    protected void updateProductStatus(BIMProductSetRemote productSet)
    {
        long[] ids = getUniqueIdArray(productSet);

        if (ids.length == 0)
        {
            return;
        }

        for (int i = 0; i < ids.length; i++)
        {
            String productid = "";

            try
            {
                if (ids[i] < 0)
                    continue;

                Date asOfDate = new Date(System.currentTimeMillis());

                BIMProductRemote productMbo = (BIMProductRemote)productSet.getMboForUniqueId(ids[i]);

                if (productMbo != null)
                {
                    // default the typical field values
                    productid = productMbo.getString("PRODUCTID");
                    String curStatus = productMbo.getString("STATUS");

                    // change the status on this product item
                    productMbo.changeStatus(_newProductStatus,
                        asOfDate,
                        _memo);

                    // save changes
                    productSet.save();

                    // log message
                    String[] params = { productid, curStatus, _newProductStatus };
                    _logger.message("product-status-change", params);
                }
            }
            catch (Exception e)
            {
                _logger.exception("BIMPRODUCT", productid, e);
            }
            finally
            {
                _logger.itemProcessed();
            }
        }
    }
    
    /**
     * A method to do the heavy lifting and depersonlize all the PMs.
     * @param pmSet The PMSet for the entire tree to process
     */
    protected void updatePMStatus(PMSetRemote pmSet)
    {
        long[] ids = getUniqueIdArray(pmSet);

        if (ids.length == 0)
        {
            return;
        }

        for (int i = 0; i < ids.length; i++)
        {
            String pmnum = "";

            try
            {
                // Unreadable ids are skipped but still counted as processed.
                if (ids[i] < 0)
                    continue;

                PMRemote pmMbo = (PMRemote)pmSet.getMboForUniqueId(ids[i]);

                String curStatus = pmMbo.getString("STATUS");
                
                pmnum = pmMbo.getString("PMNUM");

                // change the status on this PM item
                pmMbo.changeStatus(_newPMStatus, true);

                // save changes
                pmSet.save();

                // log message
                String[] params = { pmnum, curStatus, _newPMStatus };
                _logger.message("pm-status-change", params);
            }
            catch (Exception e)
            {
                // The PM number is still empty if the failure happened before it was read.
                _logger.exception("PM", pmnum, e);
            }
            finally
            {
                _logger.itemProcessed();
            }
        }
    }

    /**
     * A method to do the heavy lifting and depersonlize all the requirements.
     * @param reqSet The BIMDesignSpecSet for the entire tree to process
     */
    protected void updateRequirementStatus(BIMDesignSpecSetRemote reqSet)
    {
        long[] ids = getUniqueIdArray(reqSet);

        // With no new status there is nothing to apply. The loop is skipped, so none of these
        // items are counted as processed.
        if (ids.length == 0 || _newReqStatus == null)
        {
            return;
        }

        for (int i = 0; i < ids.length; i++)
        {
            String productid = "";

            try
            {
                if (ids[i] < 0)
                    continue;

                Date asOfDate = new Date(System.currentTimeMillis());

                BIMDesignSpecRemote reqMbo = (BIMDesignSpecRemote)reqSet.getMboForUniqueId(ids[i]);

                if (reqMbo != null)
                {
                    // default the typical field values
                    productid = reqMbo.getString("PRODUCTID");
                    String curStatus = reqMbo.getString("STATUS");


                    // change the status on this requirement item
                    reqMbo.changeStatus(_newReqStatus,
                        asOfDate,
                        _memo);

                    // save changes
                    reqSet.save();

                    // log message
                    String[] params = { productid, curStatus, _newReqStatus };
                    _logger.message("product-status-change", params);
                }
            }
            catch (Exception e)
            {
                _logger.exception("BIMPRODUCT", productid, e);
            }
            finally
            {
                _logger.itemProcessed();
            }
        }
    }



    /**
     * Loads all the mbo unique ids into a long array
     * @param mboSet The set to get ids for
     * @return a long array of unique ids.  If any errors happen, the long value
     * will be a -1.
     */
    private long[] getUniqueIdArray(MboSetRemote mboSet)
    {
        // remember the filtered, ordered set row count
        int count = 0;

        try
        {
            // The count is taken once. Rows are then read by position up to this count.
            count = mboSet.count();
        }
        catch (Exception e)
        {
            _logger.exception(e);
            // An empty array makes the update methods return without processing anything.
            return new long[0];
        }

        // Entries left unset stay 0 when getMbo returns null. They are not negative, so callers do
        // not skip them.
        long[] ids = new long[count];

        for (int i = 0; i < count; i++)
        {
            try
            {
                MboRemote mbo = mboSet.getMbo(i);

                if (mbo != null)
                {
                    ids[i] = mbo.getUniqueIDValue();
                }
            }
            catch (Exception e)
            {
                _logger.exception(e);
                // A negative value is the marker callers check to skip a row.
                ids[i] = -1;
            }
        }
        return ids;
    }


    /**
     * This method is called after the loading is complete to do some basic clean up.
     */
    protected void cleanup()
    {
        // clean up the logger
        _logger.cleanup();
        // The logger is unusable after this, so cleanup must be the last call in run.
        _logger = null;

        // clean up our memory
        System.gc();
    }
}
