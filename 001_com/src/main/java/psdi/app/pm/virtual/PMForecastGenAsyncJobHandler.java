/*
 * Runs a background forecast job for the "PM" record set and notifies a recipient by email.
 * asyncProcess reads the duration and email address from the job parameters and filters the set by
 * the job's where clause. It then calls generateForecast and sends a result message built by
 * composeMsg; on failure the error text goes before that message. After cleaning up the set, it
 * writes a final INFO job message. The notifyEmail field is set in asyncProcess and read by both
 * writeEmail methods, so those methods depend on asyncProcess running first.
 */
package psdi.app.pm.virtual;

import java.rmi.RemoteException;
import java.util.HashMap;

import psdi.app.pm.PMSetRemote;
import psdi.common.asyncjob.AsyncJobHandler;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.MaxType;
import psdi.util.Resolver;

public class PMForecastGenAsyncJobHandler extends AsyncJobHandler
{

    /**
     * Kept in a field so the catch and finally blocks can reach it; it stays null if getMboSet
     * throws, and composeMsg accepts a null set.
     */
    PMSetRemote pmSet;

    private int duration;
    private String notifyEmail;

    public PMForecastGenAsyncJobHandler()
    {
    }

    @Override
    public void asyncProcess(MXServer server, String jobName, String jobQueueNum, String objectName, UserInfo ui, String whereClause, HashMap<String, MaxType> params)
    {
        try
        {
            // A missing key makes get return null, and the resulting exception is swallowed by the
            // outermost catch, so no forecast, email or final job message is produced.
            duration = params.get("GENDURATION").asInt();
            notifyEmail = params.get("TOEMAILADDR").asLocaleString();

            try
            {
                try
                {
                    pmSet = (PMSetRemote)MXServer.getMXServer().getMboSet("PM",ui);
                    // reset after setWhere makes the set re-query with the job's filter before
                    // generateForecast works on it.
                    pmSet.setWhere(whereClause);
                    pmSet.reset();
                    pmSet.generateForecast(duration);

                    writeEmail(pmSet, ui, jobName, jobQueueNum);
                }
                catch (MXException mxe)
                {
                    writeEmail(mxe, pmSet, ui, jobName, jobQueueNum);
                }
                catch (Throwable t)
                {
                    // Non-MXException failures are wrapped so they reach the same error-email path
                    // as MXException.
                    MXException mxe =  new MXSystemException("system", "major", t);
                    writeEmail(mxe, pmSet, ui, jobName, jobQueueNum);
                }
                finally
                {
                    // Errors from cleanup are only logged, so they cannot stop the final job
                    // message below.
                    if (pmSet != null)
                    {
                        try
                        {
                            pmSet.cleanup();
                        }
                        catch (Throwable t)
                        {
                            if (CRONTASKMGRLOGGER.isErrorEnabled())
                                CRONTASKMGRLOGGER.error(t);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                if (CRONTASKMGRLOGGER.isErrorEnabled())
                    CRONTASKMGRLOGGER.error(e);
            }

            // Reached whether the forecast succeeded or failed, as long as both parameters were
            // read.
            AsyncJobHandler.writeAsyncJobMsg(MXServer.getMXServer(),
                                             false, null, ui, "INFO",
                                             "PMFORECASTGENJOB", jobQueueNum,
                                             "Generating Forecast.");
        }
        catch (Throwable e)
        {
            // failures here are ignored
        }

    }

    // --------------------------------------------------------------------------------
    //       PRIVATE METHODS
    // --------------------------------------------------------------------------------

    private void writeEmail(MboSetRemote set, UserInfo ui, String jobName, String jobQueueNum)
    {
        try
        {
            // Builds the dated result text plus any warnings the set collected during the
            // forecast.
            String message = composeMsg(set);

            AsyncJobHandler.writeAsyncJobMsg(MXServer.getMXServer(),
                                             true, notifyEmail, ui, "INFO",
                                             jobName, jobQueueNum, message);

        }
        catch (Exception e)
        {
            if (CRONTASKMGRLOGGER.isErrorEnabled())
                CRONTASKMGRLOGGER.error(e);
        }
    }


    private void writeEmail(Exception e, MboSetRemote set, UserInfo ui, String jobName, String jobQueueNum)
        throws MXException, RemoteException
    {
        try
        {
            StringBuffer messagebuffer = new StringBuffer();

            // The error text comes first, then a blank line, then the usual result message and
            // warnings.
            messagebuffer.append(e.getMessage());
            messagebuffer.append("\n\n");
            messagebuffer.append(composeMsg(set));

            AsyncJobHandler.writeAsyncJobMsg(MXServer.getMXServer(),
                                             true, notifyEmail, ui, "INFO",
                                             jobName, jobQueueNum, messagebuffer.toString());
        }
        catch (MXException e2)
        {
            if (CRONTASKMGRLOGGER.isErrorEnabled())
                CRONTASKMGRLOGGER.error(e);
        }
    }


    private String composeMsg(MboSetRemote set)
        throws MXException, RemoteException
    {
        // The current server date fills the placeholder in the "pmForecastResult" message.
        Object param[] = { MXServer.getMXServer().getDate() };

        String msg = Resolver.getResolver().getMessage("pm", "pmForecastResult").getMessage(param);

        StringBuffer msgbuffer = new StringBuffer();

        msgbuffer.append(msg);

        // With a null set, for example when the set could not be obtained, only the base message
        // is returned.
        if (set != null && set.hasWarnings())
        {
            Exception [] exs = set.getWarnings();

            // Each warning goes on its own line, so two warnings give the base text followed by
            // two newline-prefixed lines.
            for (int i=0; i < exs.length; i++)
            {
                msgbuffer.append("\n");
                msgbuffer.append(exs[i].getMessage());
            }

        }

        return msgbuffer.toString();
    }
}
