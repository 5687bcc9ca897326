package psdi.dm.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Reads a package manifest (none is held on this server: empty results). */
public class DMManifest {
	public static void findTextSearchEnabledInSource(byte[] manifest) {
	}

	public static List<String> getDMObjectList(byte[] manifest) {
		return new ArrayList<String>();
	}

	public static HashMap<String, String> getPreviewInfo(byte[] manifest) {
		return new HashMap<String, String>();
	}
}
