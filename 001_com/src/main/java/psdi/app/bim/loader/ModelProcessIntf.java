package psdi.app.bim.loader;

import psdi.app.bim.parser.cobie.ItemFACILITY;
import psdi.security.UserInfo;

/** A process over a facility model (a load, a validation): its logger, options, user, site and organization. */
public interface ModelProcessIntf {
	/**
	 * The items of interest are facilities.
	 */
	ProgressLogger<ItemFACILITY> getLogger();

	psdi.mbo.Translate getTranslator();

	ModelLoaderOptions getOptions();

	UserInfo getUserInfo();

	String getSiteId();

	String getOrgId();

	AttachmentMgr getAttachmentMgr();

	/** The attribute map, or null when none is used. */
	AttributeMapMgr getAttributeMapMgr();

	/**
	 * Item set of the items the load creates.
	 */
	String getItemSetId();

	java.util.Locale getLocale();
}
