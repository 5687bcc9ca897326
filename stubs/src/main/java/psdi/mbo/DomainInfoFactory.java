// Stand-in for the server framework's domain factory base: a factory loads the domains of one domain type.
package psdi.mbo;

import java.sql.Connection;
import java.util.List;

import psdi.util.MXException;

public abstract class DomainInfoFactory {
	public abstract List load(Connection con) throws MXException;
}
