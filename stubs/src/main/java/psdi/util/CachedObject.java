// Stand-in for the framework's cached row object: the full data of a cached row, kept in a named repository.
package psdi.util;

public interface CachedObject {
	void addToRepository();
}
