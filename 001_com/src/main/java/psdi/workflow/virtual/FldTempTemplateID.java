/*
 * A field class for a communication template ID. It checks the value against COMMTEMPLATE rows and
 * limits the choice list to active templates usable with workflow. When the ID changes, it copies
 * the template's recipients, subject and message into the SENDTO, SUBJECT and MESSAGE fields of
 * the same record. When that record is a StopWF, templates are matched against WFINSTANCE instead
 * of WFASSIGNMENT, the OPENASGN and COMPASGN recipients are dropped from the text, and the
 * EMAILOPEN and EMAILCOMPLETE checks are set from those roles.
 */
package psdi.workflow.virtual;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetEnumeration;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueListener;
import psdi.mbo.Translate;
import psdi.util.MXException;

/**
 * Validator for the commtemplate template ID field.
 *
 */
public class FldTempTemplateID extends MAXTableDomain implements MboValueListener
{
    public FldTempTemplateID(MboValue mbv) throws MXException, RemoteException {
        super(mbv);
        String thisAttr = getMboValue().getAttributeName();
        // The relationship binds templateid to this attribute's current value, so getMboSet() in
        // action returns the matching template.
        setRelationship("COMMTEMPLATE", "templateid = :" + thisAttr);

        Translate tr = getTranslator();
        String objectTarget = "WFASSIGNMENT";
        if (getMboValue().getMbo() instanceof StopWF)
            objectTarget = "WFINSTANCE";

        // Lists templates for the target object or for no object, with a status whose internal
        // value is ACTIVE and a usewith of WORKFLOW or ALL. toExternalList turns those internal
        // values into the quoted external values the SQL needs.
        setListCriteria(
                "(objectname='" + objectTarget + "' or objectname is null) and " +
                "status in (" + tr.toExternalList ("COMMTMPLTSTATUS", "ACTIVE")+ ") and " +
                "usewith in (" + tr.toExternalList ("TEMPLATEUSEWITH", new String[] { "WORKFLOW", "ALL" }) +")");
        setErrorMessage("commtmplt", "NotValidTemplateID");
    }

    public void action() throws MXException, java.rmi.RemoteException {
        MboValue mbv = getMboValue();
        MboValue sendTo = getMboValue("SENDTO");

        // Clearing the template ID also clears the three fields that were copied from it.
        if (mbv.isNull()) {
            sendTo.setValueNull(2L);
            getMboValue("SUBJECT").setValueNull(2L);
            getMboValue("MESSAGE").setValueNull(2L);
            return;
        } else {
            MboRemote template = getMboSet().getMbo(0); 

            String sendToList = textSendToFromTemplate(template);
            // With no recipients, SENDTO is cleared and left editable. Otherwise it gets the
            // joined list and is made read-only.
            if (sendToList == null) {
                sendTo.setValueNull(2L); 
                sendTo.setReadOnly(false);
            } else {
                sendTo.setValue(sendToList, 11L);
                sendTo.setReadOnly(true);
            }

            getMboValue("SUBJECT").setValue( template.getString( "SUBJECT" ), 2L );
            getMboValue("MESSAGE").setValue( template.getString( "MESSAGE" ), 2L );

            if (mbv.getMbo() instanceof StopWF) {
                setEmailChecks();
            }
        }
    }

    private void setEmailChecks() throws RemoteException, MXException {
        MboSetRemote roleSet = getMboSet().getMbo(0).getMboSet( "COMMTMPLT_SENDTOROLE" );
        MboValue emailOpen = getMboValue( "EMAILOPEN" );
        MboValue emailComp = getMboValue( "EMAILCOMPLETE" );
        boolean addedEmailOpen = false;
        boolean addedEmailComp = false;

        MboSetEnumeration mse = new MboSetEnumeration( roleSet );
        // The loop stops early once both checks are set. It only ever sets them to true and never
        // clears them.
        while (mse.hasMoreElements() && !(addedEmailOpen && addedEmailComp)) {
            MboRemote sendToRole = mse.nextMbo();
            if (!addedEmailOpen && sendToRole.getString( "ROLEID" ).equals( "OPENASGN" )) {
                emailOpen.setValue(true, 11L);
                addedEmailOpen = true;
            } else if (!addedEmailComp && sendToRole.getString( "ROLEID" ).equals( "COMPASGN" )) {
                emailComp.setValue(true, 11L);
                addedEmailComp = true;
            }
        }
    }

    private String textSendToFromTemplate (MboRemote template) throws RemoteException, MXException {
        Vector<String> v = new Vector<String>();
        // Values are gathered in a fixed order: roles, persons, groups, then e-mail addresses.
        v.addAll(getSetStrings( template.getMboSet( "COMMTMPLT_SENDTOROLE" ), "SENDTOVALUE"));
        v.addAll(getSetStrings( template.getMboSet( "COMMTMPLT_SENDTOPERSON" ), "SENDTOVALUE"));
        v.addAll(getSetStrings( template.getMboSet( "COMMTMPLT_SENDTOGROUP" ), "SENDTOVALUE"));
        v.addAll(getSetStrings( template.getMboSet( "COMMTMPLT_SENDTOEMAIL" ), "SENDTOVALUE"));

        // No check boxes for the stop process dialog.
        if (getMboValue().getMbo() instanceof StopWF) {
            // Vector.remove(Object) removes only the first matching entry.
            v.remove( "OPENASGN" );
            v.remove( "COMPASGN" );
        }

        if (v.isEmpty())
            return null;

        // Entries are joined with ", ", so ["MANAGER", "MAINT"] gives "MANAGER, MAINT". An empty
        // list has already returned null above.
        StringBuffer ret = new StringBuffer();
        Iterator i = v.iterator();
        ret.append(i.next());
        while (i.hasNext())
            ret.append(", ").append(i.next());

        return ret.toString();
    }

    private List<String> getSetStrings (MboSetRemote mboSet, String attr) throws RemoteException, MXException {
        MboSetEnumeration mse = new MboSetEnumeration(mboSet);
        List<String> ret = new LinkedList<String>();
        while (mse.hasMoreElements())
            ret.add(mse.nextMbo().getString(attr));
        return ret;
    }
}
