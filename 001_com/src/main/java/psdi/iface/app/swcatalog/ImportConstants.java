package psdi.iface.app.swcatalog;

/** Catalog file values the import checks. */
public interface ImportConstants
{
    /** Beginnings of the catalog schema versions (schemaVersion attribute) the import reads. */
    String[] SUPPORTED_VERSIONS = { "7." };
}
