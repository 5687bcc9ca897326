package com.ibm.tivoli.maximo.skd.max.service;

public class DataSpec {
}
