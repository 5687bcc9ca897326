package psdi.dbmanage;

import com.ibm.tivoli.maximo.dbmanage.MXExceptionWithDefault;

/**
 * An error that stops a database change script: the script cannot go on past it.
 */
public class ScriptFatalError extends MXExceptionWithDefault
{
    public ScriptFatalError(String group, String key, String defaultMessage, Object[] params)
    {
        // All arguments pass unchanged to MXExceptionWithDefault.
        super(group, key, defaultMessage, params);
    }
}
