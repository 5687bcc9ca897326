/*
 * Finds the versioned Dojo, skins and script release folders inside a web application and reads
 * the widget tool lists shipped with a Dojo module. Folder names are gathered either from the file
 * system or from the servlet context, filtered by a name prefix or pattern, and reduced to the
 * newest one by comparing the numeric parts that follow the prefix. The folders found through a
 * request are cached in static fields, so the first lookup decides the result for the life of the
 * class. getAvailableWidgets finds the application root from the location of a given class and
 * merges every tool list file in a module folder into one sorted map.
 */
package psdi.webclient.system.dojo;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import psdi.util.MXException;
import psdi.util.MXSystemException;

public class Dojo
{

	private final static String WEBCLIENT_PATH = "/webclient/";
	public final static String JAVASCRIPT_PATH = WEBCLIENT_PATH + "javascript/";
	private final static String SKINS_PATH = WEBCLIENT_PATH + "skins/";

	/**
	 * Matches names such as dojo_1-10-4_ followed by eight digits: a version of two to six
	 * dash-separated numbers, then the eight-digit number that isDojoDirectoryNewer compares.
	 */
	private final static Pattern DOJO_SRC_PATTERN =  Pattern.compile("dojo_\\d+(?:\\-\\d+){1,5}_\\d{8}");

	private static String cachedDojoDirectory;
	private static String cachedTpaeJsDirectory;
	private static String cachedSkinsDirectory;

	public static String getDojoSrcDirectory(File dojoBaseDir)
	{
		Set<String> subfiles = getSubDirectories(dojoBaseDir);
		return getDojoSrcDirectory(subfiles);
	}

	public static String getReleaseDirectory(File dojoBaseDir, String prefix)
	{
		Set<String> subfiles = getSubDirectories(dojoBaseDir);
		return getReleaseDirectory(subfiles, prefix);
	}

	/**
	 * Returns only the names of direct child folders, not full paths; ordinary files are skipped.
	 */
	private static Set<String> getSubDirectories(File directory)
	{
		Set<String> directories = new HashSet<String>();
		for (String dir : directory.list())
		{
			if (new File(directory, dir).isDirectory())
			{
				directories.add(dir);
			}
		}
		return directories;
	}

	public static String getDojoDirectory(HttpServletRequest request)
	{
		// A null result is not cached, so the lookup runs again on each call until a folder is
		// found.
		if (cachedDojoDirectory == null)
		{
			cachedDojoDirectory = getDirectory(request, JAVASCRIPT_PATH, "dojo-");
			if (cachedDojoDirectory == null)
			{
				System.err.println("Error: No dojo directory found.");
			}
		}
		return cachedDojoDirectory;
	}

	public static String getSkinsDirectory(HttpServletRequest request)
	{
		if (isDevelopmentBuild())
		{
			return "skins";
		}

		// Unlike the other lookups, the fallback "skins" is cached too, so a later search never
		// happens once no skins- folder was found.
		if (cachedSkinsDirectory == null)
		{
			String skinsDirectory = getDirectory(request, SKINS_PATH, "skins-");
			if (skinsDirectory == null)
			{
				cachedSkinsDirectory = "skins";
			}
			else
			{
				cachedSkinsDirectory = "skins/" + skinsDirectory;
			}
		}
		return cachedSkinsDirectory;
	}

	public static String getMaximoJavascriptDirectory(HttpServletRequest request)
	{
		if (isDevelopmentBuild())
		{
			return "";
		}

		// When no tpae- folder exists nothing is cached and an empty prefix is returned, so
		// callers build paths straight under the script folder.
		if (cachedTpaeJsDirectory == null)
		{
			cachedTpaeJsDirectory = getDirectory(request, JAVASCRIPT_PATH, "tpae-");
			if (cachedTpaeJsDirectory == null)
			{
				return "";
			}
		}
		return cachedTpaeJsDirectory + '/';
	}

	public static boolean isDevelopmentBuild()
	{
		return "$build$".equals("20180718-1141");
	}

	/**
	 * Walks the resource tree depth first and returns paths relative to the starting path, for
	 * example "a/b.uncompressed.js" for "/x/a/b.uncompressed.js" when path is "/x/"; entries
	 * ending in '/' are folders per the servlet resource listing.
	 */
	public static List<String> getDojoLayers(String path, ServletContext application)
	{
		List<String> list = new ArrayList<String>();
		for (String resourcePath : application.getResourcePaths(path))
		{
			if (resourcePath.charAt(resourcePath.length() - 1) == '/')
			{
				// The subfolder prefix keeps its trailing slash, so joining it with the child's
				// relative path gives a correct relative path.
				String subDir = resourcePath.substring(path.length());
				for (String sub : getDojoLayers(resourcePath, application))
				{
					list.add(subDir + sub);
				}
			}
			else if (resourcePath.endsWith(".uncompressed.js"))
			{
				list.add(resourcePath.substring(path.length()));
			}
		}
		return list;
	}

	public static String getDirectory(HttpServletRequest request, String resourcePath, String prefix)
	{
		Set<String> resourcePaths = request.getSession().getServletContext().getResourcePaths(resourcePath);
		Set<String> resourceDirs = new HashSet<String>();
		for (String path : resourcePaths)
		{
			if (path.charAt(path.length() - 1) == '/')
			{
				// Strips the parent path and the trailing slash, so
				// "/webclient/javascript/dojo-5-3/" becomes "dojo-5-3".
				resourceDirs.add(path.substring(resourcePath.length(), path.length() - 1));
			}
		}
		return getReleaseDirectory(resourceDirs, prefix);
	}

	/**
	 * Keeps the first name with the prefix and replaces it only when the text after the prefix
	 * compares as newer; returns null if no name has the prefix.
	 */
	private static String getReleaseDirectory(Set<String> resourcePaths, String prefix)
	{
		int skip = prefix.length();
		String directory = null;
		for (String resourcePath : resourcePaths)
		{
			if (resourcePath.startsWith(prefix))
			{
				if (directory == null)
				{
					directory = resourcePath;
				}
				else if (isNewer(resourcePath.substring(skip), directory.substring(skip)))
				{
					directory = resourcePath;
				}
			}
		}
		return directory;
	}

	private static String getDojoSrcDirectory(Set<String> resourcePaths)
	{
		String dojoDirectory = null;
		for (String resourcePath : resourcePaths)
		{
			//check that resourcePath is a dojo directory
			if (DOJO_SRC_PATTERN.matcher(resourcePath).matches())
			{
				if (dojoDirectory == null)
				{
					dojoDirectory = resourcePath;
				}
				else if ( isDojoDirectoryNewer(resourcePath, dojoDirectory) )
				{
					dojoDirectory = resourcePath;
				}
			}
			else
			{
				System.out.println("Pattern didn't match for "+ resourcePath +" it won't be included in the search." );
			}
		}
		return dojoDirectory;
	}

	private static boolean isDojoDirectoryNewer(String newDirectory, String oldDirectory )
	{
		//name format: dojo_<version>_<yyyyMMdd>
		String[] newParts = newDirectory.split("_");
		String[] oldParts = oldDirectory.split("_");
		return isDojoVersionNewer(newParts[1], oldParts[1] ) ||
			( Integer.parseInt(newParts[2]) > Integer.parseInt(oldParts[2]) );
	}

	/**
	 * Compares suffixes shaped like "5-3": a suffix with no dash never wins, while any dashed
	 * suffix beats an old one without a dash; for "5-3" against "5-2" the first parts tie and 3 >
	 * 2 makes it newer. A part that is not a number throws NumberFormatException.
	 */
	private static boolean isNewer(String newTime, String oldTime)
	{
		String[] newParts = newTime.split("-");
		if (newParts.length == 1)
		{
			return false;
		}

		String[] oldParts = oldTime.split("-");
		if (oldParts.length == 1)
		{
			return true;
		}

		int newDate = Integer.parseInt(newParts[0]);
		int oldDate = Integer.parseInt(oldParts[0]);
		return newDate > oldDate || (newDate == oldDate && Integer.parseInt(newParts[1]) > Integer.parseInt(oldParts[1]));
	}

	private static boolean isDojoVersionNewer(String newVersion, String oldVersion)
	{
		StringTokenizer newTokenizer = new StringTokenizer(newVersion, "-");
		StringTokenizer oldTokenizer = new StringTokenizer(oldVersion, "-");
		int newVersionNum = Integer.parseInt(newTokenizer.nextToken());
		int oldVersionNum = Integer.parseInt(oldTokenizer.nextToken());
		boolean resultDecided = false;
		boolean result = false;
		// -1 marks a version with no parts left; since parts come from digits only, it never
		// clashes with a real part.
		while( newVersionNum != -1 && oldVersionNum != -1 && !resultDecided )
		{
			if( newVersionNum > oldVersionNum )
			{
				result = true;
				resultDecided = true;
			}
			else if( newVersionNum < oldVersionNum )
			{
				resultDecided = true;
			}
			else
			{
				if( newTokenizer.hasMoreTokens() )
				{
					newVersionNum = Integer.parseInt(newTokenizer.nextToken());
				}
				else
				{
					newVersionNum = -1;
				}

				if( oldTokenizer.hasMoreTokens() )
				{
					oldVersionNum = Integer.parseInt(oldTokenizer.nextToken());
				}
				else
				{
					oldVersionNum = -1;
				}

				// When all shared parts are equal and only the new version has more, it counts as
				// newer: "1-10-1" beats "1-10", then the loop ends because the old side is -1.
				if( oldVersionNum == -1 && newVersionNum != -1 )
				{
					result = true;
				}
			}
		}
		return result;
	}

	public static Map<String, String> getAvailableWidgets(Class<?> clazz, String dojoModuleName) throws MXException
	{
		String clazzPath = null;
		try
		{
			// Spaces are encoded so the location parses as a URL, and getPath on the URI decodes
			// them back to a plain file path.
			clazzPath = new URL(clazz.getProtectionDomain().getCodeSource().getLocation().toString().replace(" ", "%20")).toURI().getPath();
		} catch (Exception e)
		{
			e.printStackTrace();
			throw new MXSystemException("system", "major", e);
		}

		// Cuts the class location at /WEB-INF to get the application root, then turns the module
		// name into a path, so "a.b" becomes ".../webclient/javascript/a/b".
		String externalPathToDojoWidgets = clazzPath.substring(
				0,
				clazzPath.indexOf("/WEB-INF"))
				+ JAVASCRIPT_PATH
				+ dojoModuleName.replaceAll("\\.", Matcher.quoteReplacement("/"));

		File f = new File(externalPathToDojoWidgets);
		Map<String, String> availableWidgetMap = new TreeMap<String, String>();
		Set<String> toolBlockedSet = new HashSet<String>();

		if (!f.exists())
			return Collections.emptyMap();

		FilenameFilter jsonFilenameFilter = new FilenameFilter()
		{
			public boolean accept(File dir, String filename)
			{
				if ((filename.endsWith("toollist.json")))
					return true;

				return false;
			}
		};

		File[] externalJavascriptFileArray = f.listFiles(jsonFilenameFilter);

		for (File externalJavascriptFile : externalJavascriptFileArray)
		{
			// Files whose names begin with an underscore are ignored even if they end in
			// toollist.json.
			if (externalJavascriptFile.getName().startsWith("_"))
				continue;

			StringBuilder jsonFileContent = new StringBuilder();

			JSONObject jsonObject = null;

			try (BufferedReader jsonBufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(externalJavascriptFile), "UTF-8")))
			{
				String nextLine;

				while ((nextLine = jsonBufferedReader.readLine()) != null)
				{
					// Lines are joined without line breaks before parsing.
					jsonFileContent.append(nextLine);
				}

				jsonObject = (JSONObject) JSONObject.parse(jsonFileContent.toString());
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw new MXSystemException("system", "major", e);
			}

			// The block set grows across files, so a block list hides matching tools in its own
			// file and in files read after it, but not in files already read; file order comes
			// from listFiles.
			if ( (jsonObject.get("toolBlockList") != null) && (jsonObject.get("toolBlockList") instanceof JSONArray) )
			{
				JSONArray jsonToolBlockList = (JSONArray) jsonObject.get("toolBlockList");
				for(Iterator<?> i = jsonToolBlockList.iterator(); i.hasNext();)
				{
					toolBlockedSet.add( (String) i.next() );
				}
			}

			JSONArray jsonToolItems = (JSONArray) jsonObject.get("toolList");
			for (Iterator<?> i = jsonToolItems.iterator(); i.hasNext();)
			{
				String toolItemName = (String) i.next();
				if (!toolBlockedSet.contains(toolItemName))
					availableWidgetMap.put(toolItemName, (String) jsonObject.get("provider"));
			}
		}
		return availableWidgetMap;
	}
}
