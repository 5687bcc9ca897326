package psdi.app.bim.parser.cobie;

/**
 * Hands out the unique ID given to a parsed COBie item of a page.
 */
public interface IdFactory
{
    /**
     * @param pageName the COBie page (sheet) name, e.g. "COMPONENT"
     * @return the ID for the next item of that page
     */
    public String getUniqueId(String pageName);
}
