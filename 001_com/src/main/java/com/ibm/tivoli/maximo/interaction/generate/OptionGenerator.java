package com.ibm.tivoli.maximo.interaction.generate;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXException;

/**
 * The signature options an interaction adds to an application (sigoption) and the groups granted them
 * (applicationauth), saved in the caller's transaction.
 */
public class OptionGenerator
{
	/**
	 * Opens the object's set filtered by the where clause, binding the values to :1, :2 and so on
	 * in order; with a transaction the set joins it and saves with the caller's changes.
	 */
	private MboSetRemote set(String object, String where, UserInfo ui, MXTransaction trans, Object... values) throws MXException, RemoteException
	{
		MboSetRemote set = MXServer.getMXServer().getMboSet(object, ui);
		SqlFormat sqf = new SqlFormat(ui, where);
		for (int i = 0; i < values.length; i++)
			sqf.setString(i + 1, String.valueOf(values[i]));
		set.setWhere(sqf.format());
		set.reset();
		if (trans != null)
			trans.add(set);
		return set;
	}

	/** The option on the application (description: the interaction) with the selected groups granted it; answers its name. */
	public String addOption(String app, String name, String option, MXTransaction trans, UserInfo ui, Vector selected) throws MXException, RemoteException
	{
		addSigOption(app, option, name, ui, trans);
		// The option is added either way; groups are granted only when some are selected.
		if (selected != null && !selected.isEmpty())
			includeAppAuth(app, option, ui, trans, selected);
		return option;
	}

	/** Adds the option to the application unless it has it. */
	public void addSigOption(String app, String option, String description, UserInfo ui, MXTransaction trans) throws MXException, RemoteException
	{
		MboSetRemote options = set("SIGOPTION", "app = :1 and optionname = :2", ui, trans, app, option);
		// An existing option is left as it is, description included.
		if (!options.isEmpty())
			return;
		MboRemote o = options.add();
		o.setValue("app", app, 11L);
		o.setValue("optionname", option, 11L);
		o.setValue("description", description, 11L);
	}

	/** Grants the option to every group that holds the base option of the application, under the condition given. */
	public void addAllAppAuth(String app, String option, String baseOption, String condition, UserInfo ui, MXTransaction trans) throws MXException, RemoteException
	{
		// Passing no transaction keeps the holders set out of the caller's save; only the new
		// grants join it.
		MboSetRemote holders = set("APPLICATIONAUTH", "app = :1 and optionname = :2", ui, null, app, baseOption);
		// The loop ends at the first index with no record.
		for (int i = 0; holders.getMbo(i) != null; i++)
			grant(holders.getMbo(i).getString("groupname"), app, option, condition, ui, trans);
	}

	/** Grants the option to the selected groups (records with a groupname). */
	public void includeAppAuth(String app, String option, UserInfo ui, MXTransaction trans, Vector selected) throws MXException, RemoteException
	{
		// Each selected entry must be an MboRemote, or the cast fails.
		for (Object o : selected)
			grant(((MboRemote) o).getString("groupname"), app, option, null, ui, trans);
	}

	private void grant(String group, String app, String option, String condition, UserInfo ui, MXTransaction trans) throws MXException, RemoteException
	{
		MboSetRemote auths = set("APPLICATIONAUTH", "groupname = :1 and app = :2 and optionname = :3", ui, trans, group, app, option);
		// An existing grant is kept unchanged, so its condition is not replaced.
		if (!auths.isEmpty())
			return;
		MboRemote a = auths.add();
		a.setValue("groupname", group, 11L);
		a.setValue("app", app, 11L);
		a.setValue("optionname", option, 11L);
		// Without a condition the grant's conditionnum is left unset.
		if (condition != null)
			a.setValue("conditionnum", condition, 11L);
	}

	/** Removes the option from the application and every grant of it. */
	public void deleteOption(String app, String option, UserInfo ui, MXTransaction trans) throws MXException, RemoteException
	{
		set("APPLICATIONAUTH", "app = :1 and optionname = :2", ui, trans, app, option).deleteAll();
		set("SIGOPTION", "app = :1 and optionname = :2", ui, trans, app, option).deleteAll();
	}
}
