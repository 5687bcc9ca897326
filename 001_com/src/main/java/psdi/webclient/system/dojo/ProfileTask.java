/*
 * Ant task support that finds build profile files in a configured folder and turns each one into a
 * JSON object. getProfileFiles checks the folder set through setDir and lists the files ending in
 * .profile.js. parseProfile strips line comments and the leading dependencies assignment so the
 * rest of the file parses as JSON.
 */
package psdi.webclient.system.dojo;

import com.ibm.json.java.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class ProfileTask extends Task
{

	private final static String PROFILE_SUFFIX = ".profile.js";

	private String dir;

	public void setDir(String dir)
	{
		this.dir = dir;
	}

	protected JSONObject parseProfile(File profile) throws IOException
	{
		StringBuilder content = new StringBuilder();
		Reader fileReader = new InputStreamReader(new FileInputStream(profile), "UTF-8");
		try
		{
			BufferedReader profileReader = new BufferedReader(fileReader);
			try
			{
				String nextLine;

				boolean dependenciesFound = false;
				while ((nextLine = profileReader.readLine()) != null)
				{
					nextLine = removeComment(nextLine);
					// Only the first dependencies assignment is removed; the remaining text must
					// then be a bare JSON object for the parse to succeed.
					if (!dependenciesFound && nextLine.trim().startsWith("dependencies ="))
					{
						nextLine = nextLine.replaceFirst("dependencies =", "");
						dependenciesFound = true;
					}
					content.append(nextLine);
					content.append('\n');
				}

				if (!dependenciesFound)
				{
					log("Warning: skipping profile " + profile.getName() + " because no dependencies object was found.", Project.MSG_WARN);
					// Returning null lets a caller skip a profile that has no dependencies
					// assignment instead of failing the build.
					return null;
				}

				return (JSONObject) JSONObject.parse(content.toString());
			}
			finally
			{
				// The buffered reader and the file reader are closed separately, and a close error
				// is only logged so it cannot hide the parse result or an earlier exception.
				try
				{
					profileReader.close();
				}
				catch (final IOException e1)
				{
					log("Non fatal error trying to close the buffered reader", Project.MSG_WARN);
					e1.printStackTrace();
				}
			}
		}
		finally
		{
			try
			{
				fileReader.close();
			}
			catch (final IOException e1)
			{
				log("Non fatal error trying to close the file reader", Project.MSG_WARN);
				e1.printStackTrace();
			}
		}
	}

	private File getProfileDirectory() throws BuildException
	{
		if (dir == null || dir.length() == 0)
		{
			throw new BuildException("Error: profile directory must be specified.");
		}
		File profileDir = new File(dir);
		if (!profileDir.exists())
		{
			throw new BuildException("Profile directory \"" + profileDir.getAbsolutePath() + "\" does not exist!");
		}
		return profileDir;
	}

	/**
	 * Drops everything from the first "//" on, including that text inside a quoted string.
	 */
	private String removeComment(String line)
	{
		// remove comments if any
		int commentStart = line.indexOf("//");
		if (commentStart != -1)
		{
			return line.substring(0, commentStart);
		}
		return line;
	}

	protected File[] getProfileFiles()
	{
		File profileDir = getProfileDirectory();
		File[] profileFiles = profileDir.listFiles(new FilenameFilter()
		{
			public boolean accept(File dir, String name)
			{
				return name.endsWith(PROFILE_SUFFIX);
			}
		});
		// listFiles returns null when the path is not a folder, so that case fails here with the
		// same error as an empty folder.
		if (profileFiles == null || profileFiles.length == 0)
		{
			throw new BuildException("Profile directory " + profileDir.getAbsolutePath() + " contains 0 profiles!");
		}
		return profileFiles;
	}

}
