/*
 * Activates a mail configuration by copying each pair of its control and value settings into a
 * target table, and deactivates it by deleting those target rows again. Every table name,
 * attribute name and where clause comes from the MfMailCfgTargetTemplate given at construction.
 * canActivate throws if this configuration is already activated, if another configuration matches
 * the target's clause, or if validateCfg fails. canDeactivate throws while matching mail tracking
 * rows exist. activate and deactivate each run in the transaction of the target-table set, roll
 * back on MXException and close that set afterward.
 */
package com.ibm.tivoli.maximo.mfmail.util;

import com.ibm.tivoli.maximo.mfmail.MfMailMXApplicationMailException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * Supplied configuration activator/deactivator.
 */
public class MfMailCfgActivatorTemplate implements MfMailCfgActivator {
    /**
     * Every debug block in this class checks isDebugEnabled first, so the stack-trace lookups and
     * the row loops run only when debug logging is on.
     */
    private static final MXLogger logger = MXLoggerFactory
	    .getLogger("maximo.application.MFMAILCFG");

    /**
     * This target supplies every table, relationship, attribute and where clause used here, so the
     * same logic serves any target table.
     */
    private final MfMailCfgTargetTemplate target;

    /**
     * Constructs an activator for the specified configuration target.
     * 
     * @param target
     *            configuration target
     */
    public MfMailCfgActivatorTemplate(MfMailCfgTargetTemplate target) {
        this.target = target;
    }

    public void activate(MfMailCfgRemote config) throws MXException,
            RemoteException {
        target.prepareObject(config);
        // Pairs are collected before anything is written, so a failure while reading the
        // configuration adds no target rows. For example, two control rows with three and one
        // value rows give four pairs and four new target rows.
        List<Tuple<MfMailControlContainer, MfMailValueContainer>> configList = new ArrayList<>();
        // Assemble all configuration parameters first
        MboSetRemote ctrlCfgSet = config
                .getMboSet(target.getCtrlCfgBaseName());
        MboRemote ctrlCfg = null;
        for (int ctrlCfgPos = 0; ((ctrlCfg = ctrlCfgSet.getMbo(ctrlCfgPos)) != null); ctrlCfgPos++) {
            MfMailControlContainer control = target.createControlEntry(ctrlCfg);
            MboSetRemote valueCfgSet = ctrlCfg.getMboSet(target
                    .getValueCfgBaseName());
            // Ordering the values by the target's value attribute fixes the order in which the
            // pairs, and so the target rows, are added.
            valueCfgSet.setOrderBy(target.getValueAttributeName());
            MboRemote valueCfg = null;
            for (int valueCfgPos = 0; ((valueCfg = valueCfgSet
                    .getMbo(valueCfgPos)) != null); valueCfgPos++) {
                MfMailValueContainer value = target.crateValueEntry(valueCfg);
                Tuple<MfMailControlContainer, MfMailValueContainer> tuple = new Tuple<>(
                        this, control, value);
                configList.add(tuple);
            }
        }
        MboSetRemote scSet = MXServer.getMXServer().getMboSet(
                target.getTargetTableBaseName(), config.getUserInfo());
        // All added rows share this set's transaction, so the one commit writes them together and
        // a rollback discards them all.
        MXTransaction txn = scSet.getMXTransaction();
        try {
            for (Tuple<MfMailControlContainer, MfMailValueContainer> c : configList) {
                // Each pair becomes one new row at the end of the set, filled in by the target's
                // mapping.
                MboRemote sc = scSet.addAtEnd();
                target.mapValueToField(sc, c.getPrimary(), c.getSecondary());
                if (logger.isDebugEnabled()) {
                    logger.debug(String.format(
                            "%s : %s : Store a record into %s",
                            getClass().getName(), Thread.currentThread()
                                    .getStackTrace()[3].getMethodName(),
                            target.getTargetTableBaseName()));
                    logger.debug(c.getPrimary().toString());
                    logger.debug(c.getSecondary().toString());
                    logger.debug("********************************************");
                }
            }
            // Commit the changes only if all changes are accepted
            txn.commit();
        } catch (final MXException e) {
            // Rollback database transaction if exception occurred
            txn.rollback();
            // Only MXException triggers the rollback; it is rethrown so that the caller still sees
            // the failure.
            throw e;
        } finally {
            if (scSet != null) {
                scSet.close();
            }
        }
    }

    public void deactivate(MfMailCfgRemote config) throws MXException,
            RemoteException {
        MboSetRemote mboSet = MXServer.getMXServer().getMboSet(
                target.getTargetTableBaseName(), config.getUserInfo());
        // The user where clause limits the set to the rows the target assigns to this
        // configuration, so deleteAll removes only those rows.
        mboSet.setUserWhere(target.getDeactiveWhereClause(config));
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("%s : %s : %s complete where is %s",
                    getClass().getName(), Thread.currentThread()
                            .getStackTrace()[3].getMethodName(), target
                            .getTargetTableBaseName(), mboSet
                            .getCompleteWhere()));
        }
        MXTransaction transaction = mboSet.getMXTransaction();
        try {
            if (logger.isDebugEnabled()) {
                logger.debug(String.format(
                        "%s : %s : All records will delete from %s table",
                        getClass().getName(), Thread.currentThread()
                                .getStackTrace()[3].getMethodName(),
                        target.getTargetTableBaseName()));
                // Traverse all mbos
                MboRemote mbo = null;
                // This loop runs only with debug logging on; it fetches every matching row just to
                // log its unique ID before the deletion.
                for (int i = 0; (mbo = mboSet.getMbo(i)) != null; i++) {
                    logger.debug(String.format(
                            "%s : %s : MBO Unique Value : %d", getClass()
                                    .getName(), Thread.currentThread()
                                    .getStackTrace()[3].getMethodName(), mbo
                                    .getUniqueIDValue()));
                }
            }
            // Rows are deleted with flag 2, and save writes the deletions inside the transaction
            // before the commit.
            mboSet.deleteAll(2L);
            transaction.save();
            // Commit the database deletion
            transaction.commit();
        } catch (final MXException e) {
            // Rollback database changes if errors occurred
            transaction.rollback();
            throw e;
        } finally {
            mboSet.close();
        }
    }

    public void canDeactivate(MfMailCfgRemote config) throws MXException,
            RemoteException {
        MboSetRemote mailTrackingSet = config.getMboSet(
                "$CURTRACKST",
                "MFMAILTRACK",
                target.getDeactivationCheckWhereClause(config));
        // reset runs the query with the target's deactivation-check clause before the emptiness
        // test.
        mailTrackingSet.reset();
        // If any record of tracking is found, then the configuration is not to
        // be deactivated
        if (!mailTrackingSet.isEmpty()) {
            throw new MfMailMXApplicationMailException(
                    "cfgActiveInTrackingError");
        }

        mailTrackingSet.close();
    }

    public void canActivate(MfMailCfgRemote config) throws MXException,
            RemoteException {
        // The checks run in this order: the activated flag, then a query for other matching active
        // configurations, then validateCfg(true). The first one that fails throws.
        if (config.isActivated()) {
            throw new MfMailMXApplicationMailException("cfgAlreadyActivatedError");
        }
        if (hasOtherActivatedCfg(config)) {
            throw new MfMailMXApplicationMailException("cfgOtherCfgActivatedError");
        }
        config.validateCfg(true);
    }

    public boolean hasOtherActivatedCfg(MfMailCfgRemote config)
            throws RemoteException, MXException {
        // A fresh MFMAILCFG set is queried with the target's clause; any row, such as a count of
        // 1, makes the result true.
        MboSetRemote cfgSet = MXServer.getMXServer().getMboSet(
                "MFMAILCFG", config.getUserInfo());
        cfgSet.setWhere(target.getHasOtherActivatedCfgWhereClause(config));
        cfgSet.reset();
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("%s : %s : MboSet complete where is %s",
                    getClass().getName(), Thread.currentThread()
                            .getStackTrace()[3].getMethodName(), cfgSet
            .getCompleteWhere()));
        }
        boolean state = false;
        try {
            // The count is taken inside try so that the finally block closes the set even if
            // counting throws; with debug on, the matched rows are logged before the set is
            // closed.
            state = (cfgSet.count() != 0);
        } finally {
            if (logger.isDebugEnabled()) {
                MboRemote tempMbo = null;
                for (int i = 0; (tempMbo = cfgSet.getMbo(i)) != null; i++) {
                    if (logger.isDebugEnabled()) {
                        if (logger.isDebugEnabled()) {
                            logger.debug(String.format(
                                    "%s : %s : Extracted mbo is BASENAME: %s UniqueValue: %d", getClass().getName(),
                                    Thread.currentThread().getStackTrace()[3]
                                            .getMethodName(), tempMbo.getName(),
                                    tempMbo.getUniqueIDValue()));
                        }
                    }
                }
            }
            cfgSet.close();
        }
        if (logger.isDebugEnabled()) {
            if (logger.isDebugEnabled()) {
                logger.debug(String
                        .format("%s : %s : The other activated MBO has the same mboname or workflow? %b",
                                getClass().getName(),
                                Thread.currentThread().getStackTrace()[3]
                                        .getMethodName(), state));
            }
        }
        return state;
    }

}
