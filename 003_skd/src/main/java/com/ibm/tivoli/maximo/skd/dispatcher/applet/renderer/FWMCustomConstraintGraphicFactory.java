package com.ibm.tivoli.maximo.skd.dispatcher.applet.renderer;

import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.graphic.IlvConstraintGraphic;
import ilog.views.gantt.graphic.IlvConstraintGraphicFactory;

/**
 * Makes the graphics of the dependencies drawn in the dispatcher's chart.
 */
public class FWMCustomConstraintGraphicFactory implements IlvConstraintGraphicFactory
{
	public IlvConstraintGraphic createConstraintGraphic(IlvConstraint constraint)
	{
		// Every constraint gets the same graphic with both extra arguments null, so all
		// dependencies draw alike.
		return new IlvConstraintGraphic(constraint, null, null);
	}
}
