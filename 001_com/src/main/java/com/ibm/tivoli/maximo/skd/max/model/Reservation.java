package com.ibm.tivoli.maximo.skd.max.model;

import com.ibm.tivoli.maximo.skd.model.MXReservation;

public class Reservation extends MXReservation {
}
