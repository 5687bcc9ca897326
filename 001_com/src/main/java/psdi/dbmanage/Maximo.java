package psdi.dbmanage;

/**
 * Names of the database settings in the installation's properties file.
 */
public interface Maximo
{
    /**
     * These are keys of the properties file, not the values.
     */
    String DB_DRIVER = "mxe.db.driver";
    String DB_URL = "mxe.db.url";
    String DB_USER = "mxe.db.user";
    String DB_PASSWORD = "mxe.db.password";
    String DB_SCHEMANAME = "mxe.db.schemaowner";
}
