package psdi.app.bim.loader;

import java.rmi.RemoteException;

import psdi.app.bim.parser.cobie.BasicIdFactory;
import psdi.app.bim.parser.cobie.IdFactory;
import psdi.app.bim.parser.cobie.ItemFACILITY;
import psdi.app.bim.parser.cobie.Page;
import psdi.app.bim.project.BIMProjectRemote;
import psdi.util.MXException;

/**
 * Class that implements the validator.  The difference between the validator and
 * loader is the validator creates no records in Maximo (except system map rows for unknown systems
 * when the populate-system-map option is set) and only logs errors and does not throw exception.
 *
 */
public class ModelValidator extends ModelLoaderBase
{
    /**
     * Constructor
     * @param factory     The factory to use
     * @param projectMbo  The remote project mbo
     * @param options     The options to use
     * @param logger      The logger to use
     * @throws MXException If an error occurs
     * @throws RemoteException In a remote error occurs
     */
    public ModelValidator(Factory factory, BIMProjectRemote projectMbo,
        ModelLoaderOptions options, ProgressLogger<ItemFACILITY> logger) throws MXException, RemoteException
    {
        super(factory, projectMbo, options, logger);
    }
    
    protected IdFactory getIdFactory() throws RemoteException, MXException
    {
        return new BasicIdFactory();
    }
    
    public void run()
    {
        try
        {
            // The progress logger is started with status 5 (validation) before any parsing begins.
            getLogger().start(5);
            
            getLogger().message("header-validate-file");
            
            parseModel();
            
            getLogger().message("header-validate-maximo");
            
            // Items are counted after parsing, so the progress total matches the parse tree that
            // processModel walks.
            _parser.caculateItemCount();
            getLogger().setItemCount(_parser.getItemCount());
                                    
            try
            {
                processModel(_parser);
            }
            catch (InterruptedException e)
            {
                getLogger().exception(e);
            }                   
            
            getLogger().loadComplete();
        }
        catch (Throwable t)
        {
            getLogger().exception(t);
        }
        finally
        {
            cleanup();
        }
    }
    
    protected boolean validatParseTree()
    {
        Page page = _parser.getPage("FACILITY");
        // More than one facility is allowed only when a target or merge facility names where they
        // go. A single facility always passes.
        if (page.getItemCount() > 1)
        {
            boolean merge = false;
            String mergeFacility = getOptions().getTargetFacility();
            if (mergeFacility != null && mergeFacility.length() > 0)
            {
                merge = true;
            }
            else if ((mergeFacility = getOptions().getMergeFacility()) != null && mergeFacility.length() > 0)
            {
                merge = true;
            }
            
            if (!merge)
            {
                // more than one facility with no target or merge facility set
                getLogger().error("facility-too-many");
            }
        }
        
        // This always returns true, so the validator keeps going and only reports the problem.
        return true;
    }
    
    protected int processPage(Loader loader, Page page)
    {
        // Pages are only validated here, so nothing is created.
        return loader.validatePage(page);
    }
}
