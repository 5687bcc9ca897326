/*
 * Boots the business object server when the servlet container initializes this servlet, and tears
 * it down when the container destroys it. init finds the properties in one of two places: the file
 * named by the mxe.properties.overridepath system property, or the /maximo.properties classpath
 * resource. It then checks that a required integration class can be loaded and passes the loaded
 * properties to MXServer.start. destroy runs three cleanup stages in order: server shutdown,
 * stopping the worker threads in the server's thread group, and removing the RMI registry binding.
 * A POST request gets an empty HTML response.
 */
package psdi.servlet;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.rmi.Naming;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import psdi.server.MXServer;
import psdi.server.MaximoThread;
import psdi.server.MaximoThreadGroup;
import psdi.util.MXProperties;
import psdi.util.logging.FixedLoggers;
import psdi.util.logging.MXLogger;

@SuppressWarnings("serial")
public class MAXIMOStartupServlet
  extends HttpServlet
{
  private static MXLogger logger = FixedLoggers.MAXIMOLOGGER;
  
  public MAXIMOStartupServlet() {}
  
  public void init(ServletConfig config)
    throws ServletException
  {
    super.init(config);
    
    // Declared outside the try so the finally block can close whichever stream was opened, from
    // the file path or from the classpath.
    InputStream in = null;
    try
    {
      String maximoPropertiesLocation = System.getProperty("mxe.properties.overridepath");
      if (maximoPropertiesLocation == null)
      {
        in = getClass().getResourceAsStream("/maximo.properties");
      }
      else
      {
        try
        {
          in = new FileInputStream(maximoPropertiesLocation);
        }
        catch (FileNotFoundException e)
        {
          String msg = "BMXAA9370E - Unable to read the properties file " + maximoPropertiesLocation;
          logger.error(msg);
          // Rethrown after logging so the outer catch turns it into the ServletException that
          // fails servlet initialization.
          throw e;
        }
      }
      
      Properties configProperties = MXProperties.loadProperties(in, true);
      
      try
      {
        // Loaded only to check that it is on the classpath; a ClassNotFoundException stops startup
        // before MXServer.start is reached.
        Class.forName("com.ibm.tivoli.maximo.oslc.provider.OslcJSONStructureData");
      }
      catch (ClassNotFoundException e) {
        System.out.println("***********************************************************************************");
        System.out.println("Cannot start the server. Please install MIF 751 component " + "*********");
        System.out.println("***********************************************************************************");
        throw e;
      }
      MXServer.start(configProperties);
    }
    catch (Exception ex) {
      if (logger.isErrorEnabled())
      {
        String msg = "BMXAA6538E - Failed to initialize MAXIMO business object services.";
        logger.error(msg, ex);
      }
      

      // Every failure in init ends here, including the rethrown file and class errors, and the
      // container receives a ServletException that carries only the message text.
      String msg = "BMXAA6539E - Failed to initialize the MAXIMOStartupServlet with exception: " + ex.getMessage();
      throw new ServletException(msg);
    }
    finally {
      // Close errors are swallowed so they cannot replace a startup exception already thrown from
      // the try.
      try {
        if (in != null) {
          in.close();
        }
      }
      catch (Throwable t) {}
    }
  }
  
  public void destroy()
  {
    try
    {
      // A failure here is caught and logged, so the thread shutdown and the unbinding below still
      // run.
      MXServer.getMXServer().destroy();
    }
    catch (Throwable e) {
      if (logger.isErrorEnabled())
      {
        String msg = "BMXAA6540E - Failed to cleanup MAXIMO business object services.";
        logger.error(msg, e);
      }
    }
    
    MaximoThreadGroup threadGroup = MaximoThreadGroup.getMXThreadGroup();
    int activeCount = threadGroup.activeCount();
    // The array is sized from an estimate; enumerate fills at most that many slots and returns how
    // many it filled, so the loop stops at noThreads rather than at the array length.
    Thread[] mxThreads = new Thread[activeCount];
    int noThreads = threadGroup.enumerate(mxThreads);
    for (int i = 0; i < noThreads; i++)
    {
      if ((mxThreads[i] instanceof MaximoThread))
      {
        MaximoThread maximoThread = (MaximoThread)mxThreads[i];
        try
        {
          maximoThread.markShutdown();
          maximoThread.interrupt();
        }
        catch (Throwable t)
        {
          // A failure for one thread is logged and the loop goes on to the next.
          logger.error("Error in shutting down thread " + maximoThread.getName(), t);
        }
      }
    }
    try
    {
      String url = MXServer.getMXServer().getURL();
      if (url != null)
      {
        Naming.unbind(url);
        if (logger.isInfoEnabled())
        {
          String msg = "BMXAA6541I - Unbound " + url;
          logger.info(msg);
        }
      }
    }
    catch (Throwable e)
    {
      if (logger.isErrorEnabled())
      {
        String msg = "BMXAA6542E - Failed to unbind MAXIMO business services.";
        logger.error(msg, e);
      }
    }
  }
  
  protected void processRequest(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    // No body is written; the writer is closed at once, so the caller gets an empty text/html
    // response.
    response.setContentType("text/html");
    PrintWriter out = response.getWriter();
    out.close();
  }
  
  public void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    processRequest(request, response);
  }
  
  public String getServletInfo()
  {
    return "MAXIMO startup servlet";
  }
}
