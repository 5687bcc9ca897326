package com.ibm.tivoli.maximo.fdmbo.analyze;

import java.rmi.RemoteException;

import com.ibm.tivoli.maximo.weather.WeatherAPIService;

import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * The analyzer of a resource type: WEATHER resources are read only under the product's weather licence and each call is
 * counted by the WEATHER service; other types need no licence and log nothing.
 */
public class JSONAnalyzerFactory {
	private static final JSONAnalyzerFactory INSTANCE = new JSONAnalyzerFactory();

	public static JSONAnalyzerFactory getInstance() {
		return INSTANCE;
	}

	public JSONAnalyzer getAnalyzer(String resourceType) {
		// Compared ignoring case; a null type gets the default analyzer.
		if ("WEATHER".equalsIgnoreCase(resourceType)) {
			// A new analyzer per call; the WEATHER service is looked up on each method call, so
			// lookup failures surface there, not here.
			return new JSONAnalyzer() {
				public boolean licenseCheck(String productName) throws MXException, RemoteException {
					return weather().isWeatherLicenseInstalled(productName);
				}

				public void logAPICall(String productName, String resourceName, UserInfo userInfo) throws MXException, RemoteException {
					weather().logWeatherAPICall(productName, resourceName, userInfo);
				}
			};
		}
		// Default: every licence check passes and no call is logged.
		return new JSONAnalyzer() {
			public boolean licenseCheck(String productName) {
				return true;
			}

			public void logAPICall(String productName, String resourceName, UserInfo userInfo) {
			}
		};
	}

	private static WeatherAPIService weather() throws MXException, RemoteException {
		return (WeatherAPIService) MXServer.getMXServer().lookup("WEATHER");
	}
}
