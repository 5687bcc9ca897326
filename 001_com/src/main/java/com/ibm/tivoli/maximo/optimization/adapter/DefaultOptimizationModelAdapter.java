package com.ibm.tivoli.maximo.optimization.adapter;

import com.ibm.tivoli.maximo.optimization.service.OptimizationInputProcessParameters;
import com.ibm.tivoli.maximo.optimization.service.OptimizationOutputProcessParameters;

import java.io.Serializable;

import psdi.util.MXException;

/**
 * An optimization model adapter: it loads the optimizer's input and processes its output. The
 * default loads and processes nothing.
 */
public class DefaultOptimizationModelAdapter {

	/** Fills the input tables; returns the name of the input dump file. */
	public String prepareInputData(OptimizationModelAdapterInputDataContext inputDataContext, OptimizationInputProcessParameters inputProcessParameters) throws MXException {
		// No input tables are filled here, so there is no dump file and the name is null.
		return null;
	}

	/** Writes the optimizer's results back. */
	public void processOutputData(OptimizationModelAdapterOutputDataContext outputDataContext, OptimizationOutputProcessParameters outputProcessParameters) throws MXException {
	}

	/** The settings of the run for the given project. */
	public Serializable getInputParameters(OptimizationModelAdapterInputDataContext inputDataContext, Long skdProjectId) throws MXException {
		// Null means the run has no adapter settings. Overriding adapters return their own
		// settings object.
		return null;
	}

	/** The scenario table the optimizer reports conflicts in; none by default. */
	public String getConflictTableName() {
		// With null, no conflict table is read after the run.
		return null;
	}
}
