package com.ibm.tivoli.maximo.weather;

import psdi.server.MXServer;

/** Access to the weather organization cache (WETHERGROUP) the server registered. */
public class WeatherGroupCache {
	public static WeatherGroupCacheImpl getInstance() {
		// A ClassCastException follows if another kind of cache holds this name.
		return (WeatherGroupCacheImpl) MXServer.getMXServer().getFromMaximoCache("WETHERGROUP");
	}
}
