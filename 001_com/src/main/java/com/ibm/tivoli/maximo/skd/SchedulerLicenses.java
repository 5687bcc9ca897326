package com.ibm.tivoli.maximo.skd;

public class SchedulerLicenses {
}
