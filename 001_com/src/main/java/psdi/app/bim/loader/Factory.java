package psdi.app.bim.loader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import psdi.app.bim.parser.cobie.InputFile;
import psdi.app.bim.parser.cobie.ItemCOMPONENT;
import psdi.app.bim.parser.cobie.ItemSPACE;
import psdi.app.bim.parser.cobie.ItemSYSTEM;
import psdi.app.bim.parser.cobie.ItemZONE;

/**
 * The sheets of a model to load (one comma-separated file per COBie sheet; the file name ends in the sheet name, e.g.
 * Clinic_Facility.csv) and the loader of each page.
 */
public class Factory {
	private final List<File> _sheets;

	public Factory(List<File> sheets) {
		_sheets = sheets;
	}

	public List<InputFile> getInputFiles() throws IOException {
		List<InputFile> files = new ArrayList<InputFile>();
		for (File f : _sheets) {
			// The .csv ending is removed whatever its case.
			String name = f.getName().replaceFirst("(?i)\\.csv$", "");
			// The part after the last underscore, upper-cased: "Clinic_Facility.csv" gives
			// "FACILITY"; a name with no underscore is used whole.
			name = name.substring(name.lastIndexOf('_') + 1).toUpperCase(Locale.ROOT);
			// Every file is opened here; the open streams go into the input files.
			files.add(new InputFile(new FileInputStream(f), name));
		}
		return files;
	}

	/** The loader of the page, or null for a page this load does not load. */
	public Loader makeLoader(String pageName, ModelLoaderBase loader) {
		// A null page name fails in the switch.
		switch (pageName) {
		case "FACILITY":
		case "FLOOR":
		case "SPACE":
			// Facility, floor and space pages each get a new spaces loader.
			return new LoaderSpaces(loader);
		case "COMPANY":
			return new LoaderCompany(loader);
		case "TYPE":
			return new LoaderProduct(loader);
		case "COMPONENT":
			return new LoaderComponent(loader);
		case "SYSTEM":
			// The flag is true for systems, whose members are components, and false for zones,
			// whose members are spaces.
			return new LoaderSystemZone<ItemSYSTEM, ItemCOMPONENT>(loader, true);
		case "ZONE":
			return new LoaderSystemZone<ItemZONE, ItemSPACE>(loader, false);
		case "ASSEMBLY":
			return new LoaderComponentAssembly(loader);
		default:
			return null;
		}
	}
}
