/*
 * Remote interface of the assign-crew dialog row; it adds nothing to its parent.
 */
package com.ibm.tivoli.maximo.amcrew.app.workorder.virtual;

import psdi.mbo.NonPersistentMboRemote;

public interface AssignCrewRemote extends NonPersistentMboRemote
{
}
