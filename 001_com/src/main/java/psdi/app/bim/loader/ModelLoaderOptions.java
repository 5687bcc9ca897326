package psdi.app.bim.loader;

/**
 * Options of a model load.
 */
public class ModelLoaderOptions
{
    private final int _jobPlanLevel;

    /**
     * @param jobPlanLevel level the job plans of the model are created at: 2 organization, 3 site,
     *                     anything else global
     */
    public ModelLoaderOptions(int jobPlanLevel)
    {
        _jobPlanLevel = jobPlanLevel;
    }

    public int getJobPlanLevel()
    {
        return _jobPlanLevel;
    }
}
