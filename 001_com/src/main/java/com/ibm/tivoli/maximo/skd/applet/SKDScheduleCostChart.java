/*
 * Plots cost-type loads as stair charts under a schedule chart, with a second stair renderer that
 * overlays actual costs when exactly one compare resource is selected. loadCostTypeReservation
 * turns each activity's cost-type data into reservations on cost resources, storing the plotted
 * value under "loadDataValue" and, for compare resources, the actual value under "LOADACTUALCOST".
 * The two data policies are built with those same property names. Table selection changes and
 * createDataSet both rebuild the overlay through setupAvailabilityDataSource. sync and unsync
 * attach and detach the chart, holding the Gantt model in savedModel between the two calls, so
 * they are meant to alternate.
 */
package com.ibm.tivoli.maximo.skd.applet;

import com.ibm.tivoli.maximo.skd.applet.graphic.renderer.SKDStairChartRenderer;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXCostTypeData;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXReservation;
import com.ibm.tivoli.maximo.skd.model.MXReservationFactory;
import com.ibm.tivoli.maximo.skd.model.MXResource;

import ilog.views.chart.IlvChartAreaSynchronizer;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDefaultDataSet;
import ilog.views.chart.data.IlvDefaultDataSource;
import ilog.views.chart.renderer.IlvStairChartRenderer;
import ilog.views.gantt.IlvGanttChart;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvGanttModelUtil;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvScheduleChart;
import ilog.views.schedule.IlvResourceDataChart;
import ilog.views.schedule.data.IlvReservationDataPolicy;
import ilog.views.schedule.data.IlvResourceDataSet;

import java.awt.Color;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public
class SKDScheduleCostChart extends IlvResourceDataChart{

    /**
     * Stays null until setAppletGanttModel is called; while it is null, compare resources fall
     * back to the default data set and no actual-cost overlay is built.
     */
    private AppletGanttModel model = null;
	private SKDStairChartRenderer actualCostRenderder = null;
	private IlvScheduleChart scheduleChart = null;
	private IlvGanttChart gChart;

	/**
	 * Installed as the chart's reservation data policy, so every default and estimated data set
	 * reads "loadDataValue"; actualCostDataPolicy is handed only to ActualDataSet.
	 */
	private SKDCostReservationLoadDataPolicy defaultDataPolicy = null;
	private SKDCostReservationLoadDataPolicy actualCostDataPolicy = null;

	/**
	 * Holds the Gantt model from unsync until the next sync restores it; it is null while the
	 * chart is attached.
	 */
	IlvGanttModel savedModel = null;
	/**
	 * One shared, static placeholder model that unsync installs so the detached chart shows no
	 * reservations.
	 */
	private static final MXGanttModel EMPTY_MODEL = new MXGanttModel();

	public SKDScheduleCostChart( IlvScheduleChart scheduleChart , IlvGanttChart gChart) {
		this.scheduleChart = scheduleChart;
        this.gChart = gChart;


		scheduleChart.getTable().
			getSelectionModel().
			addListSelectionListener(new ListSelectionListener() {
                /**
                 * Refreshes the actual cost data source when the table selection changes
                 * @param evt the ListSelectionEvent
                 */
				public void valueChanged(ListSelectionEvent evt) {
					// Skips the intermediate events fired while a selection is still being
					// dragged, so the overlay is rebuilt once per settled selection.
					if (evt.getValueIsAdjusting()) {
						return;
					}
					setupAvailabilityDataSource();
				}
			});

		// These property names must match the keys written onto reservations in
		// loadCostTypeReservation, or the policies find no values.
		defaultDataPolicy=new  SKDCostReservationLoadDataPolicy(this, "loadDataValue");
		actualCostDataPolicy= new  SKDCostReservationLoadDataPolicy(this, "LOADACTUALCOST");

		setReservationDataPolicy(defaultDataPolicy);

		actualCostRenderder = new SKDStairChartRenderer(null);


		actualCostRenderder.setAutoTransparency(true);

		// Adds the overlay to the same chart as the main renderer, so both draw against the same
		// axes.
		getChartArea().getChart().addRenderer(actualCostRenderder);

		IlvStyle[] styles = prepareLegendColors();

		// An empty "resource.legend" property yields a zero-length array, and the renderer then
		// keeps its own default styles.
		if (styles != null && styles.length > 0) {
			getRenderer().setStyles(styles);
		}

		if (getRenderer()  instanceof IlvStairChartRenderer) {
			((IlvStairChartRenderer)getRenderer()).setAutoTransparency(true);
		}

		// The overlay gets the same legend colors rotated by one place, so each overlay series is
		// drawn in a different color from the main series at the same index.
		IlvStyle[] stylesA = prepareAvailabilityLegendColors();
		if (stylesA != null && stylesA.length > 0) {
			actualCostRenderder.setStyles(stylesA);
		}

		setLegendPosition("South_Top");
	}


	public void setAppletGanttModel(AppletGanttModel model) {
		this.model = model;
	}

    /**
     * @param resource the IlvResource used as data
     * @return an ActualDataSet object, or null when no model is set
     **/
    private IlvDefaultDataSet getActualCostDataSet(IlvResource resource) {
		if(model==null){
			return null;
		}
        // Builds a new data set on every call; nothing is cached between selections.
        return new ActualDataSet(this, model.getMXGanttModel(), resource, actualCostDataPolicy);
    }

	public IlvResourceDataSet createDataSet(IlvResource resource, IlvReservationDataPolicy dataPolicy) {
		IlvResourceDataSet rds =null;
    	MXResource mxResource = (MXResource)resource;

		// The "COSTTYPE_COMPARE" resource clears the main renderer's data sets and returns no data
		// set, so that row plots nothing.
		if(mxResource.getID().equals("COSTTYPE_COMPARE")){
			((IlvStairChartRenderer)getRenderer()).getDataSource().setDataSets(null);
			return null;
		}

		// Only IDs containing "_COMPARE_" after their first character get an EstimatedDataSet, and
		// only once a model is set; every other ID uses the inherited data set.
		if(mxResource.getID().indexOf("_COMPARE_") > 0){
		   if(model==null){
			   rds=super.createDataSet(resource, dataPolicy);
		   }else{
			   rds =new EstimatedDataSet(this, model.getMXGanttModel(), resource, dataPolicy);
		   }
		}else {
			rds=super.createDataSet(resource, dataPolicy);
		}

		// Rebuilds the overlay on each data-set creation so it follows the current table
		// selection.
		setupAvailabilityDataSource();

		return rds;
	}

    /**
     * Initialize the colors used on the reservations
     * @return the styles built from the legend colors
    */
	private IlvStyle[] prepareLegendColors() {
		// prepare the colors
		IlvStyle[] styles = null;
		IlvStyle style = null;
		Color clr = null;
		Color newClr = null;
		SKDUtility skdu = SKDUtility.getSKDUtility();

		// Each comma-separated token becomes one style, so the array length equals the token count
		// and the order follows the property.
		StringTokenizer st = new StringTokenizer(skdu.getViewerProperty("resource.legend", ""), ",");
		int numOfColors = st.countTokens();
		styles = new IlvStyle[numOfColors];
		int i = 0;
		while (st.hasMoreTokens()) {
			clr = skdu.decodeColor(st.nextToken());
			// set alpha on the color so that overlaps look nice
			newClr = ilog.views.util.IlvColorUtil.setAlpha(clr, 0.85f);
			style = new IlvStyle(IlvStyle.DEFAULT_STROKEPAINT, newClr);
			style.setFillPaint(newClr);
			styles[i] = style;
			i++;
		}
		return styles;
	}

	private IlvStyle[] prepareAvailabilityLegendColors() {
		// prepare the colors
		IlvStyle[] styles = null;
		IlvStyle style = null;
		Color clr = null;
		Color newClr = null;
		SKDUtility skdu = SKDUtility.getSKDUtility();

		StringTokenizer st = new StringTokenizer(skdu.getViewerProperty("resource.legend", ""), ",");
		int numOfColors = st.countTokens();
		styles = new IlvStyle[numOfColors];
		int ii = 0;
		IlvStyle firstColorStyle = null;

		while (st.hasMoreTokens()) {
			clr = skdu.decodeColor(st.nextToken());
			// set alpha on the color so that overlaps look nice
			newClr = ilog.views.util.IlvColorUtil.setAlpha(clr, 0.85f);

			style = new IlvStyle(IlvStyle.DEFAULT_STROKEPAINT, newClr);
			style.setFillPaint(newClr);

			// Shifts each style down one slot and keeps the first for last: for tokens a,b,c, b
			// goes to [0], c goes to [1], and after the loop a fills [2].
			if (ii > 0) {
				styles[ii-1] = style;
			} else {
				firstColorStyle = style;
			}
			ii++;
		}

		// the first color moves to the end
		if (ii > 0) {
			styles[ii-1] = firstColorStyle;
		}

		return styles;
	}

    /**
     * Shows the actual cost data set when a single compare cost type is selected
    */

	private void setupAvailabilityDataSource() {

		// Clears the overlay first, so any early return below leaves no actual-cost series from
		// the previous selection.
		actualCostRenderder.setDataSource(new IlvDefaultDataSource());

		int selectedRowCount = scheduleChart.getTable().getSelectedRowCount();

		if (selectedRowCount == 0) {
			return;
		}


		IlvResource[] selectedRes = scheduleChart.getSelectedResources();


		// The overlay is built only for a single selected resource; selecting several leaves it
		// empty.
		if (selectedRes.length == 1) {

			MXResource mxResource = (MXResource) selectedRes[0];

			// Clears the main renderer's data sets in the same way createDataSet does for this
			// resource.
			if(mxResource.getID().equals("COSTTYPE_COMPARE")){
				((IlvStairChartRenderer)getRenderer()).getDataSource().setDataSets(null);
				return;
			}

			// Non-compare resources have no actual-cost values, so the overlay stays empty for
			// them.
			if(mxResource.getID().indexOf("_COMPARE_") < 0){
				return;
			}

			IlvDefaultDataSource compareDataSource = new IlvDefaultDataSource();
			IlvDefaultDataSet compareDataSet = getActualCostDataSet(selectedRes[0]);
			// The data set is null only when no model has been set, and the overlay source is then
			// installed empty.
			if (compareDataSet != null) {
					compareDataSource.addDataSet(compareDataSet);
			}

			actualCostRenderder.setDataSource(compareDataSource);
		}
	}
    /**
     * This function load the reservation,create the reservation for the different cost type.
     * @param model the MXGanttModel model
     **/

	public void loadCostTypeReservation(MXGanttModel model) {
        // The listener helper stays disabled during the bulk reservation adds, and the finally
        // block re-enables it even if a cast or unboxing below throws.
        try {
            if (SKDViewerApplet.listenerHelper != null) {
                // disable pre/post processing on the listeners
               SKDViewerApplet.listenerHelper.disable();
            }

			MXReservation reservation = null;

			// Visits activities in preorder and skips any without "_COSTTYPEDATA"; each remaining
			// activity scans every resource, so 3 costed activities and 5 matching resources give
			// 15 reservations.
			Iterator activityIter= IlvGanttModelUtil.activityPreorderIterator(model);
			while(activityIter.hasNext()){
			 MXActivity activity= (MXActivity)activityIter.next();

			 MXCostTypeData costType=(MXCostTypeData)activity.getProperty("_COSTTYPEDATA");
			 if(costType==null){
				 continue;
			 }

			 Iterator resourceIter= IlvGanttModelUtil.resourcePreorderIterator(model);

			 String objectName=activity.getObjectName();

			 while(resourceIter.hasNext()){
				 MXResource resource = (MXResource)resourceIter.next();

				 String resourceID =resource.getID();

				 // Only resources whose ID contains one of these tokens receive reservations;
				 // every other resource is skipped.
				 if (!resourceID.contains("COMPTOTAL") &&
						 !resourceID.contains("COMPTOTLAB") &&
						 !resourceID.contains("COMPINTLAB") &&
						 !resourceID.contains("COMPEXTLAB") &&
						 !resourceID.contains("COMPTOOL") &&
						 !resourceID.contains("COMPMAT") &&
						 !resourceID.contains("COMPSERV") &&

						 !resourceID.contains("ESTINTLAB") &&
						 !resourceID.contains("ESTOUTLAB") &&
						 !resourceID.contains("ESTTOOL") &&
						 !resourceID.contains("ESTMAT") &&
						 !resourceID.contains("ESTSERV") &&

						 !resourceID.contains("ACTINTLAB") &&
						 !resourceID.contains("ACTOUTLAB") &&
						 !resourceID.contains("ACTTOOL") &&
						 !resourceID.contains("ACTMAT") &&
						 !resourceID.contains("ACTSERV")
						 ) {

					 continue;
				 }

				MXReservationFactory reservationFactory = new MXReservation.Factory();
				reservation = reservationFactory.
								createReservation(resource,activity);
				reservation.setProperty("_OBJECTNAME", objectName);
				reservation.setProperty("_REFOBJECTNAME", objectName);
				reservation.setProperty("_OBJECTID",activity.getProperty("_OBJECTID"));
				reservation.setProperty("_INITIALIZED",true);
				reservation.setProperty("_AUTHORIZED",Boolean.TRUE);

				// Unboxes the flag, so every activity carrying cost data must also carry
				// "_ESTIMATEDCOST"; a missing value throws and ends the load.
				boolean useEstimatedCosts=(Boolean)activity.getProperty("_ESTIMATEDCOST");

				double loadDataCostValue=0.0;

				// Compare resources get both an estimate, taken from the Est getter or the
				// Estatappr getter depending on the flag, and an actual value; a compare ID
				// matching none of the sub-tokens gets 0.0 for both.
				if(resourceID.contains("COMPARE")){

					double loadActualCostValue=0.0;

					if(resourceID.contains("COMPTOTAL")){
						 if(useEstimatedCosts)	{
							 loadDataCostValue=costType.getEsttotalcost();
						 }else{
							 loadDataCostValue=costType.getEstatapprtotalcost();
						 }

						 loadActualCostValue=costType.getActtotalcost();

					}else if(resourceID.contains("COMPTOTLAB")){

						if(useEstimatedCosts)	{
							 loadDataCostValue=costType.getEstlabcost();
						 }else{
							 loadDataCostValue=costType.getEstatapprlabcost();
						 }

						 loadActualCostValue=costType.getActlabcost();

					}else if(resourceID.contains("COMPINTLAB")){

						if(useEstimatedCosts)	{
							 loadDataCostValue=costType.getEstintlabcost();
						 }else{
							 loadDataCostValue=costType.getEstatapprintlabcost();
						 }

						 loadActualCostValue=costType.getActintlabcost();

					}else if(resourceID.contains("COMPEXTLAB")){

						if(useEstimatedCosts)	{
							 loadDataCostValue=costType.getEstoutlabcost();
						 }else{
							 loadDataCostValue=costType.getEstatapproutlabcost();
						 }

						 loadActualCostValue=costType.getActoutlabcost();

					}else if(resourceID.contains("COMPTOOL")){

						if(useEstimatedCosts)	{
							 loadDataCostValue=costType.getEsttoolcost();
						 }else{
							 loadDataCostValue=costType.getEstatapprtoolcost();
						 }

						 loadActualCostValue=costType.getActtoolcost();

					}else if(resourceID.contains("COMPMAT")){

						if(useEstimatedCosts)	{
							 loadDataCostValue=costType.getEstmatcost();
						 }else{
							 loadDataCostValue=costType.getEstatapprmatcost();
						 }

						 loadActualCostValue=costType.getActmatcost();

					}else if(resourceID.contains("COMPSERV")){

						if(useEstimatedCosts)	{
							 loadDataCostValue=costType.getEstservcost();
						 }else{
							 loadDataCostValue=costType.getEstatapprservcost();
						 }

						 loadActualCostValue=costType.getActservcost();
					}


				// Only compare reservations carry "LOADACTUALCOST", which the actual-cost policy
				// reads for the overlay.
				reservation.setProperty("LOADACTUALCOST", loadActualCostValue);

				}else if(resourceID.contains("ESTINTLAB")){
					 // The ESTxxx resources follow the same flag choice between the Est and
					 // Estatappr getters, but they store no actual value.
					 if(useEstimatedCosts)	{
						 loadDataCostValue=costType.getEstintlabcost();
					 }else{
						 loadDataCostValue=costType.getEstatapprintlabcost();
					 }

				}else if(resourceID.contains("ESTOUTLAB")){
					 if(useEstimatedCosts)	{
						 loadDataCostValue=costType.getEstoutlabcost();
					 }else{
						 loadDataCostValue=costType.getEstatapproutlabcost();
					 }

				}else if(resourceID.contains("ESTTOOL")){
					 if(useEstimatedCosts)	{
						 loadDataCostValue=costType.getEsttoolcost();
					 }else{
						 loadDataCostValue=costType.getEstatapprtoolcost();
					 }

				}else if(resourceID.contains("ESTMAT")){
					 if(useEstimatedCosts)	{
						 loadDataCostValue=costType.getEstmatcost();
					 }else{
						 loadDataCostValue=costType.getEstatapprmatcost();
					 }

				}else if(resourceID.contains("ESTSERV")){
					 if(useEstimatedCosts)	{
						 loadDataCostValue=costType.getEstservcost();
					 }else{
						 loadDataCostValue=costType.getEstatapprservcost();
					 }

				}else if(resourceID.contains("ACTINTLAB")){
					// The ACTxxx resources always plot the actual cost, whatever the
					// "_ESTIMATEDCOST" flag says.
					loadDataCostValue=costType.getActintlabcost();

				}else if(resourceID.contains("ACTOUTLAB")){
					loadDataCostValue=costType.getActoutlabcost();

				}else if(resourceID.contains("ACTTOOL")){
					loadDataCostValue=costType.getActtoolcost();

				}else if(resourceID.contains("ACTMAT")){
					loadDataCostValue=costType.getActmatcost();

				}else if(resourceID.contains("ACTSERV")){
					loadDataCostValue=costType.getActservcost();
				}

				// Every reservation gets "loadDataValue", which stays 0.0 when no branch above
				// matched its ID.
				reservation.setProperty("loadDataValue", loadDataCostValue);

				model.addReservation(reservation);

			  }
		}

        } finally {
            if (SKDViewerApplet.listenerHelper != null) {
                SKDViewerApplet.listenerHelper.enable();
            }
        }
	}

	/**
	* This function to synchronize the scheduleChart and the gChart
	**/
	public void sync() {

		// Restores the model held by unsync before re-linking, then clears savedModel so a
		// repeated sync does not reinstall it.
		if (savedModel != null) {
			setGanttModel(savedModel);
			savedModel = null;
		}

		// Re-links this chart's model to the schedule chart's model.
		syncGanttModel(scheduleChart, 2);

		// Aligns this chart's time axis with the Gantt sheet, so the stairs line up under the
		// bars.
		ilog.views.chart.IlvChartAreaSynchronizer.synchronize(
					  this.getChartArea().getChart(),
					  this.gChart.getGanttSheet());
	}

	public void unsync() {
		// The model must be saved before EMPTY_MODEL replaces it; calling unsync twice without a
		// sync in between would overwrite the save with EMPTY_MODEL.
		savedModel = getGanttModel();
		// Unsynchronize widgets
		IlvChartAreaSynchronizer.unSynchronize(this.getChartArea().getChart());	
		unsyncGanttModel();	
		setGanttModel(EMPTY_MODEL);
	}
}
