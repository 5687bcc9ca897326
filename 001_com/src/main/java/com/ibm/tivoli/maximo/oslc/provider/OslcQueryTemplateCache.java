package com.ibm.tivoli.maximo.oslc.provider;

import java.util.Map;

/**
 * The query templates of the object structures: the structure's templates (ostemplate rows with islist = 0, their
 * attributes in ostemplatecols) as the object-structure template cache holds them.
 */
public class OslcQueryTemplateCache
{
	private static final OslcQueryTemplateCache INSTANCE = new OslcQueryTemplateCache();

	public static OslcQueryTemplateCache getInstance()
	{
		return INSTANCE;
	}

	/**
	 * The structure's query template of that name (the name as given, else in capitals): its attributes are its select
	 * clause, selected and visible attributes; no order is kept for them. Null when there is none, or it is another
	 * user's (ostemplate.userid).
	 */
	public OslcQueryTemplateInfo getTemplateByOsAndTemplateName(String personId, String osName, String templateName)
	{
		Map<String, OSTemplateInfo> templates = OSTemplateCache.getInstance().getTemplates(osName);
		// The exact name is tried first, then capitals, so "myQuery" finds a template stored as
		// "MYQUERY".
		OSTemplateInfo t = templates == null ? null : templates.get(templateName);
		if (t == null && templates != null)
			t = templates.get(templateName.toUpperCase());
		// List templates are never returned; a template with no user id is open to all, otherwise
		// its owner must match personId ignoring case.
		if (t == null || t.isList() || (t.getUserId() != null && !t.getUserId().equalsIgnoreCase(personId)))
			return null;
		// The same attribute list serves as select and visible list, and no order by is given; a
		// page size of 20 becomes "20", zero or less becomes null.
		return new OslcQueryTemplateInfo(t.getSelectClause(), t.getAttrs(), t.getAttrs(), null, t.getPageSize() > 0 ? String.valueOf(t.getPageSize()) : null);
	}
}
