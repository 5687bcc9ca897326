/*
 * Base tag of the unload tree: it records how a tag differs from an original tag and writes those
 * differences as psdi:upgrade blocks. diff fills up to six tables (added and removed child
 * elements, and added, removed, changed and unchanged attributes). It also flags removed original
 * children as deleted and recurses into children found on both sides, passing the changed flag
 * upward. writeDiffTag then writes only the changed tags, nesting their live children ahead of the
 * tables. The writeTag overloads write whole subtrees, and one of them collects duplicate children
 * into a table the caller supplies.
 */
package psdi.tools.upgrade.ui.unload;

import java.util.Enumeration;

import psdi.tools.upgrade.ui.util.Attribute;
import psdi.tools.upgrade.ui.util.MXHashtable;
import psdi.tools.upgrade.ui.util.MXTag;
import psdi.tools.upgrade.ui.util.MXWarnings;
import psdi.tools.upgrade.ui.util.ParseHandler;
import psdi.tools.upgrade.ui.util.XMLWriter;

public class MXUnloadTag extends MXTag implements ParseHandler
{

	public String getDefaultClassName()
	{
		return "MXUnloadTag";
	}

	/**
	 * Set from outside this class; writeNotReportedLog treats a tag whose flag is still false as
	 * not reported.
	 */
	private boolean reported = false;
	public void setReported(boolean b)
	{
		reported = b;
	}
	public boolean isReported()
	{
		return reported;
	}

	/**
	 * Prints the name and hash code of each reached tag that was not reported. Folders and
	 * MXVersion tags are descended only when reported (an MXVersion always is), and their children
	 * are then checked in turn. A reported tag of any other kind prints nothing and its children
	 * are never visited.
	 */
	public void writeNotReportedLog()
	{
		if(reported || this instanceof MXVersion)
		{
			if(this instanceof MXFolder || this instanceof MXVersion)
			{
				MXHashtable h = getElements();
				if(h != null)
				{
					Enumeration e = h.elements();
					while(e.hasMoreElements())
					{
						MXUnloadTag t = (MXUnloadTag)e.nextElement();
						t.writeNotReportedLog();
					}
				}
			}
		}
		else
			System.out.println(this.getName() + " " + this.getHashCode());
	}

	//diff only variables

	private MXHashtable removedElements = null;
	/**
	 * Like removedElements, each of these diff tables is created only when diff finds its first
	 * entry and otherwise stays null; writeAttributeDiff and writeElementDiff skip null or empty
	 * tables.
	 */
	private MXHashtable customElements = null;
	private MXHashtable addedTagAttributes = null;
	private MXHashtable removedTagAttributes = null;
	private MXHashtable changedTagAttributes = null;
	/**
	 * Holds attributes whose value differs but which updatableTagAttribute rejects; like
	 * changedTagAttributes, it stores the original value rather than the current one.
	 */
	private MXHashtable unChangedTagAttributes = null;

	/* find out if the tag has changes
	 */
	private boolean changed = false;

	public boolean isChanged()
	{
		return changed;
	}

	public void setChanged(boolean b)
	{
		changed = b;
	}

	/**
	 * A parent's diff sets this on original-side children that no longer exist. writeDiffTag then
	 * skips the tag, and writeTag writes it as a single self-closing element.
	 */
	private boolean deleted = false;

	public boolean isDeleted()
	{
		return deleted;
	}

	public void setDeleted(boolean b)
	{
		deleted = b;
	}

	/**
	 * Call it on the current tag with its matching original. It only ever sets the changed and
	 * deleted flags to true and never clears them, so results build up across calls.
	 */
	public void diff(MXTag origTag)
	{

		//added and changed attributes
		if (this.attributes != null)
		{

			for (int x = 0; x < this.attributes.size(); x++)
			{

				Attribute a = this.attributes.elementAt(x);

				String key = (String) a.getKey();
				String value = (String) a.getValue();

				//find if it exists in the origTag
				if (origTag.getAttributes() != null && origTag.getAttributes().containsKey(key))
				{

					//compare the changes
					if (origTag.getAttributes() != null && origTag.getAttributes().containsKey(key))
					{

						String origValue = origTag.getAttribute(key);

						// Example: a textinput with label="Name" whose original has label="Desc"
						// puts label->Desc into changedTagAttributes. The same difference on a tag
						// named section goes into unChangedTagAttributes, because section is not
						// on the whitelist.
						if (!value.equals(origValue))
						{
							setChanged(true);

							if (changedTagAttributes == null)
								changedTagAttributes = new MXHashtable();

							if (unChangedTagAttributes == null)
								unChangedTagAttributes = new MXHashtable();

								//add the change in hashtable

							if (this.updatableTagAttribute(a))
							{

								changedTagAttributes.put(key, origValue);

							}
							else
								//add it in the unChangedTagAttributes hash table
								unChangedTagAttributes.put(key, origValue);

						}

					}

				}
				else
				{
					setChanged(true);

					//add the change in hashtable
					if (addedTagAttributes == null)
						addedTagAttributes = new MXHashtable();

					// An attribute that the original lacks is recorded with its current value,
					// unlike changed attributes, which keep the original value.
					addedTagAttributes.put(key, value);

				}

			}

		}

		//removed attributes
		if (origTag.getAttributes() != null)
		{

			for (int x = 0; x < origTag.getAttributes().size(); x++)
			{

				Attribute a = origTag.getAttributes().elementAt(x);

				String key = (String) a.getKey();
				String value = (String) a.getValue();

				// When this tag has no attributes at all, every attribute of the original counts
				// as removed.
				if (this.attributes == null || (!this.attributes.containsKey(key)))
				{

					//tag has been removed or attribute renamed
					setChanged(true);

					if (removedTagAttributes == null)
						removedTagAttributes = new MXHashtable();

					removedTagAttributes.put(key, value);

				}

			}

		}

		//compare added elements
		if (this.getElements() != null)
		{

			for (int x = 0; x < this.getElements().size(); x++)
			{

				Attribute a = this.getElements().elementAt(x);

				String key = (String) a.getKey();
				MXUnloadTag value = (MXUnloadTag) a.getValue();

				if (origTag.getElements() == null || (!origTag.getElements().containsKey(key)))
				{
					//record the added element
					setChanged(true);

					if (customElements == null)
						customElements = new MXHashtable();

					// Children are matched by their element key, but the added child is stored
					// under its own getKey().
					customElements.put(value.getKey(), value);

				}

			}

		}

		//compare removed elements
		if (origTag.getElements() != null)
		{

			for (int x = 0; x < origTag.getElements().size(); x++)
			{

				Attribute a = origTag.getElements().elementAt(x);

				String key = (String) a.getKey();
				MXUnloadTag value = (MXUnloadTag) a.getValue();

				if (this.getElements() == null || (!this.getElements().containsKey(key)))
				{
					//record the removed element
					setChanged(true);

					if (removedElements == null)
						removedElements = new MXHashtable();

					// With this flag set, writeTag writes this original child as a self-closing
					// element when RemovedTags is written, and the deep compare below also reads
					// it.
					value.setDeleted(true);
					removedElements.put(value.getKey(), value);

				}

			}

		}

		//finaly deep compare the elements
		if (this.getElements() != null && origTag.getElements() != null)
		{

			for (int x = 0; x < this.getElements().size(); x++)
			{

				Attribute a = this.getElements().elementAt(x);

				String key = (String) a.getKey();
				MXUnloadTag value = (MXUnloadTag) a.getValue();

				// A current child counts as added when the original lacks its key or the matching
				// original child is already flagged deleted. Only a warning is issued for it,
				// chosen by the tag name Folder or File (case ignored); any other tag name issues
				// none.
				if (!origTag.getElements().containsKey(key) || (((MXUnloadTag) origTag.getElements().get(key)).isDeleted()))
				{

					//this is a added tag
					//record added tags

					//check if this is a folder
					if (value.getName().equalsIgnoreCase("Folder"))
					{
						String appname = ((String) a.getKey()).toUpperCase();
						String appPath = value.parent.getKey().toLowerCase() + "\\" + appname.toLowerCase();

						MXWarnings.add("app_" + appname, "type=\"app\" appname=\"" + appPath + "\" ");
					}
					else if (value.getName().equalsIgnoreCase("File"))
					{
						String filename = this.getKey().toUpperCase();
						// The warning key joins this tag's key with the child's key, and appname
						// joins the keys of the child's grandparent and parent with a backslash.
						String filePath = value.parent.parent.getKey().toLowerCase() + "\\" + value.parent.getKey().toLowerCase();

						MXWarnings.add("file_" + filename + "_" + key.toUpperCase(), "type=\"file\" filename=\"" + key + "\" appname=\"" + filePath + "\" ");
					}

				}
				else
				{
					// Because the child is diffed first and its flag read afterwards, a change
					// deep in the tree reaches every ancestor.
					value.diff((MXTag) origTag.getElements().get(key));

					if (value.isChanged())
						this.setChanged(true);
				}

			}

		}

	}

	/**
	 * Writes one psdi:upgrade block with one psdi:attribute line per entry, in the order the
	 * table's keys are enumerated. Example: type ChangedAttributes with the entry label->Desc
	 * writes <psdi:upgrade type="ChangedAttributes">, then an indented <psdi:attribute
	 * name="label" value="Desc"/>, then the closing tag.
	 */
	public void writeAttributeDiff(XMLWriter writer, MXHashtable list, String type)
	{

		if (list != null && !list.isEmpty())
		{

			writer.writeln("");
			writer.writeln("<psdi:upgrade type=\"" + type + "\">");
			writer.indent();

			Enumeration e = list.keys();

			while (e.hasMoreElements())
			{
				String name = (String) e.nextElement();
				String value = (String) list.get(name);
				writer.writeln("<psdi:attribute name=\"" + name + "\" value=\"" + value + "\"/>");

			}

			writer.unindent();
			writer.writeln("</psdi:upgrade>");
		}

	}

	/**
	 * Each tag in the list is written in full through the duplicate-aware writeTag, so duplicates
	 * nested inside it go into duplicateTags instead of being written.
	 */
	public void writeElementDiff(XMLWriter writer, MXHashtable list, String type, MXHashtable duplicateTags)
	{

		if (list != null && !list.isEmpty())
		{

			writer.writeln("");
			writer.writeln("<psdi:upgrade type=\"" + type + "\">");
			writer.indent();
			MXUnloadTag tag = null;
			for (int x = 0; x < list.size(); x++)
			{

				tag = (MXUnloadTag) list.elementAt(x).getValue();
				tag.writeTag(writer, duplicateTags);

			}

			writer.unindent();
			writer.writeln("</psdi:upgrade>");
		}

	}

	public void writeDiffTag(XMLWriter writer, MXHashtable duplicateTags)
	{

		//check if was changed
		if (!this.isChanged())
			return;

		//print the open tag
		writer.writeln("");
		writer.writeln("<psdi:" + this.getName() + this.getAttributeValueString() + ">");
		writer.indent();

		//print out all the sub elements
		if (this.getElements() != null)
		{
			MXUnloadTag tag = null;
			for (int x = 0; x < this.getElements().size(); x++)
			{

				tag = (MXUnloadTag) this.getElements().elementAt(x).getValue();

				// Deleted children belong to the original tree and appear only inside the
				// RemovedTags block below.
				if (!(tag.isDeleted()))
				{
					tag.writeDiffTag(writer, duplicateTags);
				}

			}

			// Only the last child decides whether a blank line comes before the closing tag.
			if (tag != null && tag.isContainer)
				writer.writeln("");

		}

		// The order is fixed: live children first, then AddedTags, RemovedTags and the four
		// attribute blocks, each block left out when its table is null or empty.
		writeElementDiff(writer, customElements, "AddedTags", duplicateTags);
		writeElementDiff(writer, removedElements, "RemovedTags", duplicateTags);
		writeAttributeDiff(writer, addedTagAttributes, "AddedAttributes");
		writeAttributeDiff(writer, removedTagAttributes, "DeletedAttributes");
		writeAttributeDiff(writer, changedTagAttributes, "ChangedAttributes");
		writeAttributeDiff(writer, unChangedTagAttributes, "UnChangedAttributes");

		//when the recursive writeTag has returned close the tag
		writer.unindent();
		writer.writeln("</psdi:" + this.getName() + ">");

	}

	public void writeTag(XMLWriter writer)
	{

		// A non-container, or a container flagged deleted, is written as one self-closing element
		// without its children.
		if (isContainer != null && isContainer && !isDeleted())
		{

			writer.writeln("");
			writer.writeln("<psdi:" + this.getName() + this.getAttributeValueString() + ">");
			writer.indent();

			//print out all the sub elements
			if (this.getElements() != null)
			{
				MXUnloadTag tag = null;
				for (int x = 0; x < this.getElements().size(); x++)
				{

					tag = (MXUnloadTag) this.getElements().elementAt(x).getValue();
					tag.writeTag(writer);

				}

				if (tag != null && tag.isContainer)
					writer.writeln("");

			}

			//when the recursive writeTag has returned close the tag
			writer.unindent();
			writer.writeln("</psdi:" + this.getName() + ">");
		}
		else
			writer.writeln("<psdi:" + this.getName() + this.getAttributeValueString() + "/>");
	}

	/**
	 * Works like writeTag(writer), except that children flagged isDuplicate are put into
	 * duplicateTags under their key instead of being written. The table is passed down so
	 * duplicates at every depth are gathered; it must not be null whenever such a child is
	 * reached.
	 */
	public void writeTag(XMLWriter writer, MXHashtable duplicateTags)
	{

		if (isContainer != null && isContainer && !isDeleted())
		{

			writer.writeln("");
			writer.writeln("<psdi:" + this.getName() + this.getAttributeValueString() + ">");
			writer.indent();

			//print out all the sub elements
			if (this.getElements() != null)
			{
				MXUnloadTag tag = null;
				for (int x = 0; x < this.getElements().size(); x++)
				{

					tag = (MXUnloadTag) this.getElements().elementAt(x).getValue();

					if (tag.isDuplicate)
						duplicateTags.put(tag.getKey(), tag);
					else
						tag.writeTag(writer, duplicateTags);

				}

				if (tag != null && tag.isContainer)
					writer.writeln("");

			}

			//when the recursive writeTag has returned close the tag
			writer.unindent();
			writer.writeln("</psdi:" + this.getName() + ">");
		}
		else
			writer.writeln("<psdi:" + this.getName() + this.getAttributeValueString() + "/>");
	}

	/**
	 * Decides whether a differing attribute goes into ChangedAttributes. It returns true only for
	 * the tag and attribute name pairs listed below, compared without case, and false for a null
	 * attribute. For example, title qualifies on grid, table, textinput and kpi, but on button
	 * only text does.
	 */
	public boolean updatableTagAttribute(Attribute attr)
	{

		boolean bUpdatable = false; //default is not updatable

		if (attr != null)
		{

			String tagName = this.getName(); //get the tagName
			String attName = (String) attr.getKey(); //get the attName

			/*
			 * The code below uses a whitelist to allow the tool too recognize
			 * which attributes are unchangable and updatable.
			 * The code starts off by setting default value to 'false' if after all
			 * the logic in the code the value is still false they are put in the
			 * document as unchanged attributes.
			 */

			if (attName.equalsIgnoreCase("required") || attName.equalsIgnoreCase("readonly"))
				//doing the test above first for all the remaining attributes
				//will cover required and readonly for textinput, checkbox, combobox
				{
				bUpdatable = true;
				return bUpdatable;
			}

			if ((tagName.equalsIgnoreCase("grid") || tagName.equalsIgnoreCase("wizardstep") || tagName.equalsIgnoreCase("startcenter") || tagName.equalsIgnoreCase("module") || tagName.equalsIgnoreCase("radiobuttongroup") || tagName.equalsIgnoreCase("dialogtitle")) && attName.equalsIgnoreCase("title"))
				bUpdatable = true;

			if ((tagName.equalsIgnoreCase("reasonforchange") || tagName.equalsIgnoreCase("tab") || tagName.equalsIgnoreCase("button") || tagName.equalsIgnoreCase("tablebutton") || tagName.equalsIgnoreCase("radiobutton")) && attName.equalsIgnoreCase("text"))
				bUpdatable = true;

			if (tagName.equalsIgnoreCase("textarea") && attName.equalsIgnoreCase("label"))
				bUpdatable = true;

			if (tagName.equalsIgnoreCase("columndefinition") && attName.equalsIgnoreCase("description"))
				bUpdatable = true;

			if (tagName.equalsIgnoreCase("tablebody") && attName.equalsIgnoreCase("norowmsg"))
				bUpdatable = true;

			if (tagName.equalsIgnoreCase("table"))
			{
				if (attName.equalsIgnoreCase("title"))
					bUpdatable = true;

				if (attName.equalsIgnoreCase("headertitle"))
					bUpdatable = true;
			}

			if (tagName.equalsIgnoreCase("textinput"))
			{
				if (attName.equalsIgnoreCase("label"))
					bUpdatable = true;

				if (attName.equalsIgnoreCase("title"))
					bUpdatable = true;

				if (attName.equalsIgnoreCase("required"))
					bUpdatable = true;

				if (attName.equalsIgnoreCase("readonly"))
					bUpdatable = true;

			}

			if (tagName.equalsIgnoreCase("checkbox"))
			{
				if (attName.equalsIgnoreCase("label"))
					bUpdatable = true;

				if (attName.equalsIgnoreCase("value"))
					bUpdatable = true;

				if (attName.equalsIgnoreCase("required"))
					bUpdatable = true;

				if (attName.equalsIgnoreCase("readonly"))
					bUpdatable = true;

			}

			if (tagName.equalsIgnoreCase("combobox"))
			{
				if (attName.equalsIgnoreCase("label"))
					bUpdatable = true;

				if (attName.equalsIgnoreCase("required"))
					bUpdatable = true;

				if (attName.equalsIgnoreCase("readonly"))
					bUpdatable = true;

			}

			// Any tag and attribute pair not matched above keeps the false default and is treated
			// as unchanged.
			if (tagName.equalsIgnoreCase("kpi"))
			{

				if (attName.equalsIgnoreCase("title"))
					bUpdatable = true;
				if (attName.equalsIgnoreCase("subtitle"))
					bUpdatable = true;

			}
		}

		return bUpdatable;

	}

}
