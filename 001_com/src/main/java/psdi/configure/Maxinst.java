package psdi.configure;

/**
 * The database install tool. CommonShell only tests for this type while it sets up the
 * connection (read-committed isolation); the install itself is not part of this build.
 */
public abstract class Maxinst extends CommonShell
{
}
