/*
 * Runs a PM forecast off the calling thread. execute reads the dialog's parameter record and
 * captures the owner's selected PM records, or all of them, then hands both to a daemon thread.
 * That thread asks each PM to generate its forecast for GENDURATION. It then emails a result
 * message, with any set warnings or the error, to TOEMAILADDR or to the user's address. The PM set
 * is cleaned up after the run whether it succeeded or failed.
 */
package psdi.app.pm.virtual;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Vector;

import psdi.app.pm.PMRemote;
import psdi.app.pm.PMSetRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMbo;
import psdi.mbo.NonPersistentMboRemote;
import psdi.mbo.NonPersistentMboSet;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.Resolver;

/**
 * Dialog set of the PM forecast: one parameter record (GENDURATION, TOEMAILADDR); execute runs the
 * forecast of the owner's PM set in the background.
 */
public class PMForecastGenSet extends NonPersistentMboSet
{
    public PMForecastGenSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new NonPersistentMbo(ms);
    }

    /** Starts the forecast of the selected PM records of the owner's set (all when none is selected). */
    public void execute() throws MXException, RemoteException
    {
        // Only the first record is read; it holds the dialog's parameters.
        NonPersistentMboRemote params = (NonPersistentMboRemote) getMbo(0);
        // The selection is captured in the BackGroundForecast constructor, before the thread
        // starts, so selection changes the user makes afterwards do not affect the run.
        Thread t = new Thread(new BackGroundForecast(this, getOwner().getThisMboSet(), params), "PMForecastGen");
        // As a daemon thread it does not keep the JVM alive, so a forecast still running at
        // shutdown is cut off.
        t.setDaemon(true);
        t.start();
    }

    /**
     * Every element must be a PMRemote, and the same duration applies to each one; an exception on
     * one PM ends the loop, so later PMs get no forecast.
     */
    void runForecast(Enumeration selection, NonPersistentMboRemote params) throws MXException, RemoteException
    {
        int duration = params.getInt("GENDURATION");
        while (selection.hasMoreElements())
            ((PMRemote) selection.nextElement()).generateForecast(duration);
    }

static class BackGroundForecast implements Runnable
{
    private PMForecastGenSet owner;
    private PMSetRemote pmSet;
    private Enumeration selectionEnum;
    private NonPersistentMboRemote paramMbo;

    public BackGroundForecast (PMForecastGenSet owner,
                               MboSetRemote set,
                               NonPersistentMboRemote params)
        throws RemoteException, MXException
    {
        this.owner = owner;
        this.pmSet = (PMSetRemote)set;
        Vector selectionMbos = set.getSelection();

        // with nothing selected, the forecast runs for the whole set
        if (selectionMbos == null || selectionMbos.isEmpty())
        {
            // selectAll fills the selection only so that it can be read; unselectAll then restores
            // the empty selection the user had.
            set.selectAll();
            selectionMbos = set.getSelection();
            set.unselectAll();
        }

        // The enumeration is built here on the caller's thread and read later by run on the
        // background thread.
        this.selectionEnum = selectionMbos.elements();
        this.paramMbo = params;
    }
    
    public void run()
    {
        try
        {
            // On success writeEmail receives null, so the message lists only the set's warnings.
            owner.runForecast(selectionEnum, paramMbo);
            writeEmail(null);
        }
        catch (RemoteException | MXException e)
        {
            // Only RemoteException and MXException reach this point; a runtime exception leaves
            // run without an email, although the finally block still runs cleanup.
            writeEmail(e);
        }
        finally
        {
            if (pmSet != null)
            {
                try
                {
                    // Runs in finally so that the PM set is cleaned up after both success and
                    // failure; a failure here is printed and not rethrown.
                    pmSet.cleanup();
                }
                catch (RemoteException | MXException e1)
                {
                    e1.printStackTrace();
                }
            }
        }    
    }
    
    /**
     * Any failure, including a missing setting, is caught and printed at the end; no email is sent
     * and nothing reaches run.
     */
    private void writeEmail(Exception e)
    {
        try
        {
            MXServer server = MXServer.getMXServer();

            String from = server.getProperty("mxe.adminEmail");

            if (from == null)
            {
                // A sender address is required; without one the method jumps to the catch below.
                throw new MXApplicationException("pm", "AdminEmailNotSet");
            }

            String smtpHost = server.getProperty("mail.smtp.host");

            if(smtpHost == null)
            {
                throw new MXApplicationException("pm", "MailServerMissing");
            }

            // A null or blank recipient falls back to the email address of the dialog set's user.
            String to = paramMbo.getString("TOEMAILADDR");

            if (to == null || to.trim().isEmpty())
            {
                to = owner.getUserInfo().getEmail();
            }

            String lineBreakType = "\n";
            String emailContentType = server.getProperty("mxe.email.content.type");

            // HTML content types get <br> breaks; startsWith also matches a value such as
            // text/html;charset=UTF-8.
            if (emailContentType != null && emailContentType.toLowerCase().startsWith("text/html"))
            {
                lineBreakType = "<br>";
            }
            
            // The result line is formatted with the server's current date as its only parameter.
            Object[] param = { MXServer.getMXServer().getDate() };

            String pmForecastMsg = Resolver.getResolver().getMessage("pm", "pmForecastResult").getMessage(param);
            
            String message = pmForecastMsg;
            
            if (e != null)
            {
                // The layout is: result line, two breaks, the warnings (each already preceded by a
                // break), one break, then the exception message.
                message += (lineBreakType + lineBreakType + composeMsg(lineBreakType) + lineBreakType + e.getMessage());
            }
            else
            {
                message += (lineBreakType + lineBreakType + composeMsg(lineBreakType));
            }
            
            // The subject is the result line alone, without the warnings or the error.
            MXServer.sendEMail(to, from, pmForecastMsg, message);
        }
        catch(Exception e2)
        {
            e2.printStackTrace();
        }
    }
    
    private String composeMsg(String lineBreakType)
        throws MXException, RemoteException
    {
        // Starts empty and stays empty when the set has no warnings.
        String msg = new String();

        if (pmSet != null && pmSet.hasWarnings())
        {
            Exception [] exs = pmSet.getWarnings();

            // Each warning is preceded by a break, so with HTML content two warnings give
            // "<br>w1<br>w2".
            for (int i=0; i < exs.length; i++)
                msg += (lineBreakType + exs[i].getMessage());
        }

        return msg;
    }
}
}
