package psdi.tools;

/**
 * (tools5) The script-file runner the translation expander calls: the upgrade script runner (setInputDir, setFileName,
 * loadScriptInfo) with its init step.
 */
public class RunScriptFile extends UpdateDBtoDate
{
    /** Nothing to set up before loadScriptInfo. */
    public void init()
    {
    }
}
