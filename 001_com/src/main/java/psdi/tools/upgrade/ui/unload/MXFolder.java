/*
 * Builds a tree of tags from a directory of JSP pages and compares that tree with an earlier one.
 * The constructor stores the folder name and looks up an original application name in the maxapps
 * table. It then registers itself as the parser's handler and recurses: each subdirectory becomes
 * a nested MXFolder and each .jsp file becomes an MXFile, and both are added as elements. diff
 * matches those elements against origTag's elements and delegates to each child's own diff,
 * raising this folder's changed flag when any child changed. Children with no match are reported
 * through MXWarnings as added applications or files.
 */
package psdi.tools.upgrade.ui.unload;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import psdi.tools.upgrade.ui.util.Attribute;
import psdi.tools.upgrade.ui.util.MXHashtable;
import psdi.tools.upgrade.ui.util.MXTag;
import psdi.tools.upgrade.ui.util.MXWarnings;
import psdi.tools.upgrade.ui.util.Parser;

public class MXFolder extends MXUnloadTag
{

	public void diff(MXTag origTag)
	{

		// With no children on either side there is nothing to match, so no flag or warning is set.
		if (this.getElements() == null || origTag.getElements() == null)
			return;

		for (int x = 0; x < this.getElements().size(); x++)
		{

			Attribute a = this.getElements().elementAt(x);

			String key = (String) a.getKey();
			MXUnloadTag value = (MXUnloadTag) a.getValue();

			//a renamed app folder is matched by its original app name
			if (!origTag.getElements().containsKey(key) && value instanceof MXFolder)
			{
				// This fallback applies only to folders; a file that is missing under its own key
				// is never looked up by another name. The key can become null here, and the check
				// below then routes the folder to the added branch.
				key = value.getAttribute("origapp");
			}

			//check if apps contains key
			if (key != null && origTag.getElements().containsKey(key))
			{
				//compare changes on these tags
				value.diff((MXTag) origTag.getElements().get(key));

				if (value.isChanged())
					this.setChanged(true);

			}

			else
			{
				//added folder or file
				//test if a folder
				if (value instanceof MXFolder)
				{

					String appname = ((String) a.getKey()).toUpperCase();
					// Example: a child folder keyed wotrack under this folder keyed Apps gives the
					// warning key app_WOTRACK and the appname apps\wotrack.
					String appPath = value.parent.getKey().toLowerCase() + "\\" + appname.toLowerCase();

					MXWarnings.add("app_" + appname, "type=\"app\" appname=\"" + appPath + "\" ");

				}
				else
				//must be a file added add a warning
				{

					String filename = this.getKey().toUpperCase();
					// The warning key is built from this folder's key plus the file's key, and
					// appname joins the keys of the file's grandparent and parent with a
					// backslash.
					String filePath = value.parent.parent.getKey().toLowerCase() + "\\" + value.parent.getKey().toLowerCase();

					MXWarnings.add("file_" + filename + "_" + key.toUpperCase(), "type=\"file\" filename=\"" + key + "\" appname=\"" + filePath + "\" ");
				}

			}

		}

	}

	public MXFolder(Connection con, MXTag parentTag, Parser parser, String name, File jspFolder)
	{

		parent = parentTag;

		attributes = new MXHashtable();

		attributes.put("name", name);

		//find the original app name if it exists
		try
		{

			PreparedStatement s = con.prepareStatement("select originalapp from maxapps where app = ?");
			// App names are matched in upper case, so a folder named wotrack looks up WOTRACK.
			s.setString(1, name.toUpperCase());
			ResultSet rs = s.executeQuery();

			if (rs.next())
			{
				String origApp = rs.getString(1);
				if (origApp != null)
					attributes.put("origapp", origApp);
			}

			rs.close();
			s.close();

		}
		catch (Throwable t)
		{
			t.printStackTrace();
			// Any failure during the lookup prints the stack trace and ends the whole process with
			// status 0, so no partial tree is built.
			System.exit(0);
		}

		this.parser = parser;
		isContainer = new Boolean(true);

		parseHandler = parser.setParseHandler(this);

		// The order of this listing decides the order in which children are added, diffed and
		// later written.
		String[] dirList = jspFolder.list();

		//read directory list and parse the files
		for (int x = 0; x < dirList.length; x++)
		{

			String jspFileName = jspFolder.getAbsolutePath() + File.separator + dirList[x];
			File jspFile = new File(jspFileName);

			if (jspFile.isDirectory())
			{
				addElement(new MXFolder(con, this, parser, dirList[x], jspFile));
			}
			else
			{
				// Non-JSP files are skipped (the suffix test ignores case), while subdirectories
				// are always descended.
				if (jspFileName.toLowerCase().endsWith(".jsp"))
				{
					addElement(new MXFile(this, parser, dirList[x], jspFile));
				}
			}

		}

	}

}
