package com.ibm.tivoli.maximo.skd.max.model;

import com.ibm.tivoli.maximo.skd.model.MXConstraint;

public class Constraint extends MXConstraint {
}
