package psdi.workflow.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMbo;
import psdi.util.MXException;

/**
 * One application of the workflow-support dialog (AppSupportSet): APP, the workflow signature
 * options the application already has (ROUTEWF, STOPWF, HISTORYWF, ASSIGNWF, VIEWWF, HELPWF) and
 * ADDSUPPORT, which asks for the missing ones to be added.
 */
public class AppSupport extends NonPersistentMbo
{
    static final String[] WFOPTIONS = { "ROUTEWF", "STOPWF", "HISTORYWF", "ASSIGNWF", "VIEWWF", "HELPWF" };

    public AppSupport(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /** Setting APP reads which workflow options the application has. */
    protected void set(String attributeName, Object value, long accessModifier) throws MXException
    {
        super.set(attributeName, value, accessModifier);
        // Only APP triggers the lookup; other attributes are just set.
        if (!attributeName.equalsIgnoreCase("APP"))
            return;
        try {
            for (int i = 0; i < WFOPTIONS.length; i++) {
                // One related set per option, named $ plus the option, holding the SIGOPTION rows
                // of this record's APP.
                MboSetRemote option = getMboSet("$" + WFOPTIONS[i], "SIGOPTION", "app = :app and optionname = '" + WFOPTIONS[i] + "'");
                // 1 when a row exists and 0 when none does; super.set bypasses this override.
                super.set(WFOPTIONS[i], Integer.valueOf(option.isEmpty() ? 0 : 1), accessModifier);
            }
        } catch (RemoteException e) {
            throw new psdi.util.MXSystemException("system", "remote", e);
        }
    }

    /** With ADDSUPPORT, adds the workflow options the application does not have yet. */
    public void addSupport() throws MXException, RemoteException
    {
        if (!getBoolean("ADDSUPPORT"))
            return;
        MboSetRemote options = getMboSet("$ADDWFOPTIONS", "SIGOPTION", "app = :app");
        for (int i = 0; i < WFOPTIONS.length; i++) {
            // Options already present are skipped, so no duplicate SIGOPTION row is added.
            if (getBoolean(WFOPTIONS[i]))
                continue;
            MboRemote option = options.add();
            option.setValue("APP", getString("APP"), NOACCESSCHECK);
            option.setValue("OPTIONNAME", WFOPTIONS[i], NOACCESSCHECK);
            option.setValue("DESCRIPTION", WFOPTIONS[i], NOACCESSCHECK);
            // Marks the option present, so a second call does not add it again.
            setValue(WFOPTIONS[i], true, NOACCESSCHECK);
        }
    }
}
