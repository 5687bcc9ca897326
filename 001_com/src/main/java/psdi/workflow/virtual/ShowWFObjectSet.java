package psdi.workflow.virtual;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import psdi.common.parse.ParseException;
import psdi.common.parse.ParserServiceRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.MboValueInfoStatic;
import psdi.mbo.NonPersistentMboSet;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;
import psdi.workflow.WFActionSet;
import psdi.workflow.WFNotification;
import psdi.workflow.WorkFlowServiceRemote;

public class ShowWFObjectSet extends NonPersistentMboSet implements ShowWFObjectSetRemote {

	private String[] notificationReadOnly = { "SENDTO", "SUBJECT", "MESSAGE", "TEMPDESC", "TEMPDESC_LONGDESCRIPTION" };

	public ShowWFObjectSet(MboServerInterface ms) throws MXException, RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new ShowWFObject(ms);
	}

	private MboRemote owner = null;
	private boolean bNodeIsReadOnly = false;
	private String relatedSetName = null; // related set might not be owner
	private String[] relationships = null; // map of related child sets

	// these are not Max attributes, so we have to
	// maintain them ourselves
	public void setRelatedSetName(String name) {
		relatedSetName = name;
	}

	public void setRelationships(String[] rs) {
		relationships = rs;
	}

	public String[] getRelationships() throws RemoteException {
		return relationships;
	}

	/**
	 * Some Web Pages have sectioned data which are really from different MboSets related to the ShowWFObject. We need
	 * to copy in the data through a related MboSet. A owner (Mbo) must also be supplied as well.
	 */
	public MboRemote setup() throws MXException, RemoteException {
		MXLogger log = ((WorkFlowServiceRemote) MXServer.getMXServer().lookup("WORKFLOW"))
				.getWFLogger((Mbo) getZombie());

		if (log.isDebugEnabled()) {
			log.debug("ShowWFSet setup entered, relatedSetName = " + relatedSetName);
		}
		owner = getOwner();
		// When nested inside another ShowWFObject, the parent set does the copying, so nothing is
		// built here.
		if (owner instanceof ShowWFObject) {
			log.debug("ShowWFSet owned by ShowWFObject return");
			return null; // in WFContainerSet
		}

		// Empties the set so that index 0 is always the single display record that setup returns
		// and execute reads.
		while (getMbo(0) != null) { // clear up existing stuff
			remove(0);
		}

		MboRemote npMbo = addAtEnd(2L);

		if (relatedSetName != null) {
			MboSetRemote wfRelatedSet = owner.getMboSet(relatedSetName);
			MboRemote wfRelated = wfRelatedSet.getMbo(0);

			// Flag 7 is read from the source set. copyTo then marks every copied field with flag 7
			// when it is set.
			bNodeIsReadOnly = ((MboSet) wfRelatedSet).isFlagSet(7L);
			copyTo(wfRelated, owner, npMbo);
		} else {
			bNodeIsReadOnly = ((MboSet) owner.getThisMboSet()).isFlagSet(7L);
			copyTo(owner, null, npMbo);
		}

		// do any related sets in parent
		if (relationships != null) {
			// relationships holds pairs: an even index is the real relationship on the owner, and
			// the next index is the matching relationship on the display record. The array length
			// must be even, or ploop + 1 goes out of bounds.
			for (int ploop = 0; ploop < relationships.length; ploop += 2) {
				if (log.isDebugEnabled()) {
					log.debug("ShowWFSet copying related data, from " + relationships[ploop] + " to "
							+ relationships[ploop + 1]);
				}
				MboSetRemote wfRealSet = owner.getMboSet(relationships[ploop]);
				MboSetRemote wfShowSet = npMbo.getMboSet(relationships[ploop + 1]);
				// for each child of related set, check to see if
				// child is a ShowWFObjectSet, so we could get relationships
				// for the the second level parent/child (by recursion)
				String[] childRels = null;
				if (wfShowSet instanceof ShowWFObjectSetRemote) {
					childRels = ((ShowWFObjectSetRemote) wfShowSet).getRelationships();
				}

				int i = 0;
				for (MboRemote realRemote = wfRealSet.getMbo(i); realRemote != null; realRemote = wfRealSet.getMbo(i)) {
					// new Mbo for the set
					MboRemote newMbo = wfShowSet.addAtEnd(2L);
					copyTo(realRemote, null, newMbo);
					// Records already marked for deletion are copied and then deleted, so the
					// display keeps their state and execute can carry it back.
					if (realRemote.toBeDeleted()) {
						newMbo.delete();
					}

					// if there are second level relationships
					if (childRels != null) {
						for (int cloop = 0; cloop < childRels.length; cloop += 2) {
							MboSetRemote wfRealChildSet = realRemote.getMboSet(childRels[cloop]);
							MboSetRemote wfShowChildSet = newMbo.getMboSet(childRels[cloop + 1]);
							int ci = 0;
							for (MboRemote realChildRemote = wfRealChildSet.getMbo(ci); realChildRemote != null; realChildRemote = wfRealChildSet
									.getMbo(ci)) {
								MboRemote newChildMbo = wfShowChildSet.addAtEnd(2L);
								copyTo(realChildRemote, null, newChildMbo);
								if (realChildRemote.toBeDeleted()) {
									newChildMbo.delete();
								}
								ci++;
							}
						}
					}
					i++;
				}
			}
		}
		log.debug("ShowWFSet normal return.");
		return npMbo;
	}

	/**
	 * Update back the parents and any related children.
	 */
	public void execute() throws MXException, RemoteException {
		MXLogger log = ((WorkFlowServiceRemote) MXServer.getMXServer().lookup("WORKFLOW"))
				.getWFLogger((Mbo) getZombie());
		log.debug("ShowWFSet execute entered");

		MboRemote npNode = getMbo(0);

		validate();
		// Validate the Related MBOSets in addition to the owner MboSet
		if (relationships != null) {
			// Starts at 1 and steps by 2, so only the display-side relationship names are
			// validated.
			for (int x = 1; x < relationships.length; x += 2) {
				npNode.getMboSet(relationships[x]).validate();
			}
		}

		// --------------------------------------------------
		// update parents
		if (relatedSetName != null) {
			MboSetRemote wfRelatedSet = owner.getMboSet(relatedSetName);
			MboRemote wfRelated = wfRelatedSet.getMbo(0);
			copyFrom(wfRelated, owner, npNode);
		} else {
			copyFrom(owner, null, npNode);
		}

		// --------------------------------------------------
		// update the various children
		// If it is a Web Page this will include the second level mbosets of
		// its related children attributes.
		if (relationships != null) {
			for (int ploop = 0; ploop < relationships.length; ploop += 2) {
				MboSetRemote wfRealSet = owner.getMboSet(relationships[ploop]);
				MboSetRemote wfShowSet = npNode.getMboSet(relationships[ploop + 1]);
				updateMboSetMbos(wfShowSet, wfRealSet);
				// empty the set after it's done
				wfShowSet.clear();
			}
		}
	}

	/**
	 * Update the MboSets of the fromMbo to the toMboSet.
	 * <ul>
	 * <li>This is currently used in execute().
	 * </ul>
	 */
	public void updateMboSetMbos(MboSetRemote fromMboSet, MboSetRemote toMboSet) throws MXException, RemoteException {
		// for each child of related set, check to see if
		// child is a ShowWFObjectSet, so we could get relationships
		// for the the second level parent/child (by recursion)
		String[] childRels = null;
		if (fromMboSet instanceof ShowWFObjectSetRemote) {
			childRels = ((ShowWFObjectSetRemote) fromMboSet).getRelationships();
		}

		// Update mbos in fromMbo with mbos of toMboSet.
		int i = 0;
		// The getMbo(i) loop ends at the first null, so it walks every record in fromMboSet,
		// including ones marked for deletion.
		for (MboRemote fromMbo = fromMboSet.getMbo(i); fromMbo != null; fromMbo = fromMboSet.getMbo(i)) {
			// Find the matching Mbo by unique id and update attributes.
			boolean mboFound = false;
			int j = 0;
			MboRemote toMbo;
			for (toMbo = toMboSet.getMbo(j); toMbo != null; toMbo = toMboSet.getMbo(j)) {
				// Unique IDs are compared with ==. This matches the primitive value that
				// getUniqueIDValue returns.
				if (toMbo.getUniqueIDValue() == fromMbo.getUniqueIDValue()) {
					mboFound = true;
					break;
				}
				j++;
			}

			if (mboFound) {
				copyFrom(toMbo, null, fromMbo);
			} else if ((fromMbo instanceof ShowWFAction) && (toMboSet instanceof WFActionSet)) {

				// the to Mbo might not have any attributes set, but we need
				// values so that a UID can be generated
				toMbo = toMboSet.addAtEnd();
				String actionid = toMbo.getString("ACTIONID");
				String processname = toMbo.getString("PROCESSNAME");
				String processrev = toMbo.getString("PROCESSREV");
				String ownernodeid = toMbo.getString("OWNERNODEID");
				copyFrom(toMbo, null, fromMbo);
				toMbo.setValue("ACTIONID", actionid, 11L);
				toMbo.setValue("PROCESSNAME", processname, 11L);
				toMbo.setValue("PROCESSREV", processrev, 11L);
				toMbo.setValue("OWNERNODEID", ownernodeid, 11L);
			} else {
				// add a Mbo to the toMboSet and copy all attributes from the
				// fromMbo.
				toMbo = fromMbo.copy(toMboSet);
			}

			// Update existence.
			if (fromMbo.toBeDeleted() && !toMbo.toBeDeleted()) {
				toMbo.delete();
			} else if (!fromMbo.toBeDeleted() && toMbo.toBeDeleted()) {
				toMbo.undelete();
			}

			if (fromMbo instanceof WFNotification) {
				String templateid = fromMbo.getString("TEMPLATEID");
				MboRemote template = toMbo.getMboSet("COMMTEMPLATE").getMbo(0);
				// if somehow a flip is made from freeform to non-freeform,
				// we better nuke the old WFNotification details
				if (!fromMbo.getBoolean("FREEFORM") && template != null && toMbo.toBeAdded()) {
					toMbo.setValue("FREEFORM", fromMbo.getString("FREEFORM"), 11L);
					toMbo.setValue("SENDTO", fromMbo.getString("SENDTO"), 11L);
					toMbo.setValue("SUBJECT", fromMbo.getString("SUBJECT"), 11L);
					toMbo.setValue("MESSAGE", fromMbo.getString("MESSAGE"), 11L);
					toMbo.setValue("TEMPDESC", fromMbo.getString("TEMPDESC"), 11L);
					toMbo.setValue("TEMPDESC_LONGDESCRIPTION",
							fromMbo.getString("TEMPDESC_LONGDESCRIPTION"),
							11L);
				}
				// Freeform notifications keep their template in step: one is created if it is
				// missing. The first send-to role row gets the SENDTO value, and a row is added
				// only when the set is empty and SENDTO is set.
				if (fromMbo.getBoolean("FREEFORM")) {
					if (template == null) {
						((WFNotification) toMbo).createCommTemplate();
						template = toMbo.getMboSet("COMMTEMPLATE").getMbo(0);
						toMbo.setValue("TEMPLATEID", templateid, 11L);
					}

					// update the commtemplate's fields
					template.setValue("TEMPLATEID", templateid, 11L);
					template.setValue("SUBJECT", fromMbo.getString("SUBJECT"), 2L);
					template.setValue("MESSAGE", fromMbo.getString("MESSAGE"), 2L);
					template.setValue("DESCRIPTION", fromMbo.getString("TEMPDESC"), 2L);
					template.setValue("DESCRIPTION_LONGDESCRIPTION",
							fromMbo.getString("TEMPDESC_LONGDESCRIPTION"),
							2L);

					MboSetRemote toSendToSet = template.getMboSet("COMMTMPLT_SENDTOROLE");

					if (toSendToSet.isEmpty() && !fromMbo.isNull("SENDTO")) {
						MboRemote sndt = toSendToSet.add();
						sndt.setValue("SENDTO", true, 2L);

						MboRemote toSendTo = toSendToSet.getMbo(0);
						toSendTo.setValue("ROLEID", fromMbo.getString("SENDTO"), 2L);
					}

					else if (!toSendToSet.isEmpty()) {
						MboRemote toSendTo = toSendToSet.getMbo(0);
						toSendTo.setValue("ROLEID", fromMbo.getString("SENDTO"), 2L);
					}

					// also in the workflow set the SENDTO,SUBJECT etc.
					toMbo.setValue("FREEFORM", fromMbo.getString("FREEFORM"), 11L);
					toMbo.setValue("SENDTO", fromMbo.getString("SENDTO"), 2L);
					toMbo.setValue("SUBJECT", fromMbo.getString("SUBJECT"), 2L);
					toMbo.setValue("MESSAGE", fromMbo.getString("MESSAGE"), 2L);
					toMbo.setValue("TEMPDESC", fromMbo.getString("TEMPDESC"), 2L);
					toMbo.setValue("TEMPDESC_LONGDESCRIPTION",
							fromMbo.getString("TEMPDESC_LONGDESCRIPTION"),
							2L);
				}
			}

			// And recurse into child mbosets of this ShowWFObject.
			if (childRels != null) {
				for (int cloop = 0; cloop < childRels.length; cloop += 2) {
					MboSetRemote wfRealChildSet = toMbo.getMboSet(childRels[cloop]);
					MboSetRemote wfShowChildSet = fromMbo.getMboSet(childRels[cloop + 1]);
					updateMboSetMbos(wfShowChildSet, wfRealChildSet);
				}
			}
			i++;
		}
	}

	/**
	 * Copy all parent and real values to the parent and to Mbo passed in. Non-real fields and relationships are not
	 * set.
	 */
	public void copyTo(MboRemote srcMbo1, MboRemote srcMbo2, MboRemote toMbo) throws MXException, RemoteException {
		MXLogger log = ((WorkFlowServiceRemote) MXServer.getMXServer().lookup("WORKFLOW"))
				.getWFLogger((Mbo) getZombie());
		log.debug("ShowWFSet copyTo entered");

		MboSetRemote srcMbo1Set = srcMbo1.getThisMboSet();
		MboSetRemote srcMbo2Set = (srcMbo2 != null) ? srcMbo2.getThisMboSet() : null;
		MboSetRemote toMboSet = toMbo.getThisMboSet();

		Enumeration e = toMboSet.getMboSetInfo().getMboValuesInfo();

		while (e.hasMoreElements()) {
			MboValueInfo mv = (MboValueInfo) e.nextElement();
			String fieldname = mv.getName();

			if (srcMbo1Set.getMboSetInfo().getMboValueInfo(fieldname) != null) { // fields in parent source
				// YORN values are passed as their integer form, for example "1" or "0", rather
				// than through getString.
				if (srcMbo1Set.getMboSetInfo().getMboValueInfo(fieldname).getMaxType().equals("YORN")) {
					toMbo.setValue(fieldname, "" + srcMbo1.getInt(fieldname),
							11L);
				} else {
					toMbo.setValue(fieldname, srcMbo1.getString(fieldname), 11L);
				}
			} else if (srcMbo2 != null && srcMbo2Set.getMboSetInfo().getMboValueInfo(fieldname) != null) { // fields in other source
				if (srcMbo2Set.getMboSetInfo().getMboValueInfo(fieldname).getMaxType().equals("YORN")) {
					toMbo.setValue(fieldname, "" + srcMbo2.getInt(fieldname),
							11L);
				} else {
					toMbo.setValue(fieldname, srcMbo2.getString(fieldname), 11L);
				}
			}

			if (bNodeIsReadOnly) {
				toMbo.setFieldFlag(fieldname, 7L, true);
			}
		}

		// A notification that is not freeform gets its template-driven fields locked as read-only,
		// whatever bNodeIsReadOnly says.
		if (toMbo instanceof WFNotification && (!toMbo.getBoolean("FREEFORM"))) {
			toMbo.setFieldFlag(notificationReadOnly, 7L, true);
		}

		log.debug("ShowWFSet copyTo returning");
	}

	/**
	 * Copy all parent and real values from the parent.
	 */
	public void copyFrom(MboRemote destMbo1, MboRemote destMbo2, MboRemote fromMbo) throws MXException, RemoteException {
		MXLogger log = ((WorkFlowServiceRemote) MXServer.getMXServer().lookup("WORKFLOW"))
				.getWFLogger((Mbo) getZombie());
		log.debug("ShowWFSet copyFrom entered");

		MboSetRemote destMbo1Set = destMbo1.getThisMboSet();
		MboSetRemote destMbo2Set = (destMbo2 != null) ? destMbo2.getThisMboSet() : null;
		MboSetRemote fromMboSet = fromMbo.getThisMboSet();

		Enumeration e = fromMboSet.getMboSetInfo().getMboValuesInfo();

		while (e.hasMoreElements()) {
			MboValueInfo mv = (MboValueInfo) e.nextElement();
			String fieldname = mv.getName();

			// The mirror of copyTo: each display field goes to the first destination that defines
			// it. YORN values are written back as strings here.
			if (destMbo1Set.getMboSetInfo().getMboValueInfo(fieldname) != null) {
				destMbo1.setValue(fieldname, fromMbo.getString(fieldname), 11L);
			} else if (destMbo2 != null && destMbo2Set.getMboSetInfo().getMboValueInfo(fieldname) != null) {
				destMbo2.setValue(fieldname, fromMbo.getString(fieldname), 11L);
			}
		}
		log.debug("ShowWFSet copyFrom returning");
	}

	// Checks an sql expression against a MBO to make sure it is parsable.
	public void validateSqlExpression(String objectname, String expression) throws MXException, RemoteException {
		ParserServiceRemote parserService = (ParserServiceRemote) MXServer.getMXServer().lookup("PARSER");
		MboSetRemote mboset = getMboServer().getMboSet(objectname, getUserInfo());
		MboRemote mbo = mboset.getZombie();
		try {
			parserService.parse(expression, mbo);
		} catch (ParseException p) {
			throw p;
		} catch (Throwable t) {
			// Any failure other than a ParseException is retried once, after date-typed bind
			// attributes are filled in. A ParseException on that retry goes to the caller.
			MXLogger wfLogger = MXLoggerFactory.getLogger("maximo.workflow");
			wfLogger.debug("WorkFlow expression: " + expression);
			int quoteCt = 0;
			Date dummyDate = MXServer.getMXServer().getDate();

			// use regular expressions to find all ":" bind variables
			// ( "::" represents a CONCAT operator)
			Pattern pattern = Pattern.compile(":[a-zA-Z0-9_$]+\\b");
			Matcher matcher = pattern.matcher(expression);
			while (matcher.find()) {
				String bindVar = matcher.group(); // may include a trailing ':'
													// (if expression contains
													// '::')
				String beforeBindVar = expression.substring(0, matcher.start());
				// Counts the single quotes before this match. An odd count means the ':' sits
				// inside a string literal, so it is not a bind variable. For example, "x = 'a:b'"
				// has one quote before ":b", so it is skipped.
				quoteCt = beforeBindVar.length() - beforeBindVar.replace("'", "").length();
				if (quoteCt % 2 != 0) { // Odd number of single quotes in front
										// means this ':' is enclosed in quotes
					continue;
				}
				// The pattern can grab a trailing ':' from a "::" concat operator. Stripping every
				// ':' leaves only the attribute name.
				String attrName = bindVar.replaceAll(":", ""); // remove
																// trailing ':'
																// (or any extra
																// ':')
				MboValueInfoStatic mvi = mbo.getMboValueInfoStatic(attrName);
				if (mvi != null) {
					int dataType = mvi.getTypeAsInt();
					// Only data types 3 and 4 get a value. The current server date is bound so the
					// second parse has a concrete value to work with; other bind variables keep
					// whatever the zombie holds.
					switch (dataType) { // set bind variable to dummy date
										// values in parsing test
					  case 3:
					  case 4:
						  wfLogger.debug("attrName: " + attrName);
						  mbo.setValue(attrName, dummyDate, 11L);
						  break;
					  default:
						  break;
					}
				}
			}
			try {
				parserService.parse(expression, mbo);
			} catch (ParseException p) {
				throw p;
			}
		}
	}
}
