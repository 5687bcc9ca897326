package psdi.app.bim.loader;

import java.rmi.RemoteException;

import psdi.app.bim.parser.cobie.ItemTYPE;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * Base of the TYPE page loaders (products, design specifications): a type matches a record of the table by its model
 * id, and a new record takes the type's id as PRODUCTID.
 */
public abstract class LoaderType extends LoaderBase<ItemTYPE, ModelLoaderBase> {
	public LoaderType(ModelLoaderBase loader) {
		super(loader);
	}

	protected abstract String getTableName();

	/** Query by model id (:1) in the organization (:2). */
	protected abstract SqlFormat getQueryMatchModelId();

	/** Query by name (:1) in the organization (:2). */
	protected abstract SqlFormat getQueryMatchName();

	/** 1 the model numbers agree, 0 one is missing, -1 they differ. */
	protected abstract int matchModelNo(ItemTYPE product, MboRemote productMbo);

	/** 1 the manufacturers agree, 0 one is missing, -1 they differ. */
	protected abstract int matchManufacturer(ItemTYPE product, MboRemote productMbo);

	public MboSetRemote getMboSet() throws RemoteException, MXException {
		MboSetRemote set = MXServer.getMXServer().getMboSet(getTableName(), getLoader().getUserInfo());
		set.setInsertOrg(getLoader().getOrgId());
		set.setWhere("1=2");
		set.reset();
		return set;
	}

	/** The record with the type's model id (its external identifier); the mapping of the type's id is kept when asked. */
	public MboRemote matchItemByModelId(ItemTYPE type, MboSetRemote typeSet, boolean addMapping) throws ExceptionLoaderMultipleMatch {
		// A type without an external identifier never matches by model id.
		if (!valueHasContent(type.getExternalIdentifier()))
			return null;
		try {
			SqlFormat sqlf = getQueryMatchModelId();
			sqlf.setObject(1, getTableName(), "MODELID", type.getExternalIdentifier());
			sqlf.setObject(2, getTableName(), "ORGID", getLoader().getOrgId());
			typeSet.setWhere(sqlf.format());
			typeSet.reset();
			// Reason 1 marks several matches by model id.
			if (typeSet.count() > 1)
				throw new ExceptionLoaderMultipleMatch(1);
			MboRemote mbo = typeSet.getMbo(0);
			// The mapping is to the matched record's PRODUCTID, which may differ from the type's
			// own id.
			if (mbo != null && addMapping)
				getLoader().addIdMapping(type.getUniqueId(), mbo.getString("PRODUCTID"));
			return mbo;
		} catch (ExceptionLoaderMultipleMatch e) {
			throw e;
		} catch (Exception e) {
			_logger.exception(type.getPageId(), type.getName(), e);
			return null;
		}
	}

	/** Neither the model number nor the manufacturer differs. */
	protected boolean isProductMatch(ItemTYPE type, MboRemote mbo) {
		// A missing value (0) does not rule out a match; only a conflict (-1) does. Model numbers
		// 1 and manufacturer 0 still match.
		return matchModelNo(type, mbo) >= 0 && matchManufacturer(type, mbo) >= 0;
	}

	public MboRemote addItem(ItemTYPE type, MboSetRemote typeSet) {
		try {
			MboRemote mbo = typeSet.add();
			// Only a new record takes the type's id as PRODUCTID; a matched record keeps its own.
			mbo.setValue("PRODUCTID", type.getUniqueId(), 2L);
			mbo.setValue("ORGID", getLoader().getOrgId(), 2L);
			mbo.setValue("DESIGNSPEC", false, 2L);
			mbo.setValue("MODELID", valueHasContent(type.getExternalIdentifier()) ? type.getExternalIdentifier() : type.getUniqueId(), 2L);
			// newItem runs before update, so update sees what newItem set.
			newItem(type, mbo);
			update(mbo, type);
			return mbo;
		} catch (Exception e) {
			_logger.exception(type.getPageId(), type.getName(), e);
			return null;
		}
	}

	/** Work a new record needs beyond its values (none here). */
	protected void newItem(ItemTYPE type, MboRemote typeMbo) throws RemoteException, MXException {
	}

	protected String getMboKeyValue(MboRemote mbo) throws RemoteException, MXException {
		return mbo.getString("PRODUCTID");
	}

	public void update(MboRemote mbo, ItemTYPE type) {
		setStringValue(mbo, "NAME", type.getName(), type);
		// Without a description, the name is used as the description.
		setDescriptionValue(mbo, "DESCRIPTION", valueHasContent(type.getDescription()) ? type.getDescription() : type.getName(), type);
		setClassification(mbo, getClassificationMgr().getClassification(type.getCategory(), "TYPE", type, false, true), type);
		setStringValue(mbo, "WARRANTYDURATIONUNIT", type.getDurationUnit(), type);
		setStringValue(mbo, "PARTSWARRANTDURATION", type.getWarrantyDurationParts(), type);
		setStringValue(mbo, "LABORWARRANTYDURATION", type.getWarrantyDurationLabor(), type);
	}

	/** The type's attributes as specification values of the record (BIMPRODUCTBASESPEC). */
	public int addAttributeValues(MboRemote mbo, ItemTYPE type) {
		// A type without attributes does not open the specification set.
		if (type.getAttributeCount() == 0)
			return 0;
		try {
			MboSetRemote specSet = mbo.getMboSet("$typespec", "BIMPRODUCTBASESPEC", "productid = :productid");
			int count = addAttributeValues(mbo, specSet, type, mbo.getString("PRODUCTID"), type.attributes(), mbo.getString("CLASSSTRUCTUREID"));
			// Rows just added get the product and organization here; rows read through the
			// relation already have them.
			for (int i = 0; specSet.getMbo(i) != null; i++) {
				MboRemote spec = specSet.getMbo(i);
				if (spec.isNull("PRODUCTID")) {
					spec.setValue("PRODUCTID", mbo.getString("PRODUCTID"));
					spec.setValue("ORGID", getLoader().getOrgId());
				}
			}
			// The specification rows are saved separately from the record's save in loadPage.
			specSet.save();
			return count;
		} catch (Exception e) {
			_logger.exception(type.getPageId(), type.getName(), e);
			return 0;
		}
	}
}
