package com.ibm.tivoli.maximo.skd.max.model;

public class Sort {
}
