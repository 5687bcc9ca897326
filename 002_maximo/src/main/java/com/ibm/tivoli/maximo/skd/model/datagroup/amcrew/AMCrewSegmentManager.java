package com.ibm.tivoli.maximo.skd.model.datagroup.amcrew;

/**
 * The segment manager of crew assignments that a model registers under "AMCREW-SEGMENT".
 */
public class AMCrewSegmentManager
{
}
