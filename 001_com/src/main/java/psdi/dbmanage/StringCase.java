package psdi.dbmanage;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A shared store of all the strings we've ever used to convert to and from
 * upper case and lower case. This is all to recycle strings and not have
 * anything on hand for the garbage collector to do.
 *
 */
public class StringCase
{
	/**
	 * Weak keys let an entry go once its string is no longer referenced elsewhere.
	 */
	private static Map<String, String> upperCase = java.util.Collections.synchronizedMap(new WeakHashMap<String, String>());
	private static Map<String, String> lowerCase = java.util.Collections.synchronizedMap(new WeakHashMap<String, String>());
	
	private static int
		toUpperCaseCount = 0, 
		toUpperCount = 0, 
		toLowerCaseCount = 0, 
		toLowerCount = 0;
	
	public static String toUpper(String testString)
	{
		toUpperCount++;
		// A null lookup simply misses, and the null check below then returns null without caching.
		String ret = upperCase.get(testString);
		if (ret == null)
		{
			if (testString == null)
				return null;
			
			toUpperCaseCount++;
			ret = testString.toUpperCase();
			// The converted form is also stored, mapping to an equal copy of itself. After "abc" gives "ABC", a
			// later call with "ABC" is a hit without converting again.
			upperCase.put(testString, ret);
			upperCase.put(ret, new String(ret));
		}
		return ret;
	}

	public static String toLower(String testString)
	{
		toLowerCount++;
		String ret = lowerCase.get(testString);
		if (ret == null)
		{
			if (testString == null)
				return null;
			
			toLowerCaseCount++;
			ret = testString.toLowerCase();
			lowerCase.put(testString, ret);
			lowerCase.put(ret, new String(ret));
		}
		return ret;
	}

	/**
	 * The counters are plain ints updated without locking, so under concurrent use the counts are
	 * approximate.
	 */
	public static String report()
	{
		return "StringCase toUpper called " + toUpperCount +
			" times, toUpperCase called " + toUpperCaseCount + 
			" times, " + upperCase.size() + 
			" in memory, toLower called " + toLowerCount +
			" times, toLowerCase called " + toLowerCaseCount +
			" times, " + lowerCase.size() + " in memory.";
	}
}
