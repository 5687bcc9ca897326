package com.ibm.tivoli.maximo.skd.service;

public class SKDAppServiceCache {
}
