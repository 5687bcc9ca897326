/*
 * Collects the settings for a JSON-described resource in a single non-persistent record and hands
 * them to JSONMaxArtifactsCreator. setup ensures the record exists. execute fills it from the
 * jsondata text, plus jsonschema when present, checks the required fields and then calls process.
 * process makes sure an IntegrationContext exists for the duration of the create call and removes
 * it afterwards only if it made it. The JSONResourceInfo passed to the creator can be injected
 * with setResourceInfo before execute.
 */
package com.ibm.tivoli.maximo.fdmbo.app.createres;

import com.ibm.tivoli.maximo.fdmbo.JSONResourceInfo;
import com.ibm.tivoli.maximo.fdmbo.generate.JSONMaxArtifactsCreator;

import java.io.IOException;
import java.rmi.RemoteException;

import psdi.iface.mic.IntegrationContext;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMboSet;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class JSONProcessNPMboSet extends NonPersistentMboSet {

	/**
	 * Resource description passed to the creator; it stays null unless setResourceInfo was called
	 * or usewith is API.
	 */
	JSONResourceInfo resourceInfo = null;
	
	public JSONProcessNPMboSet(MboServerInterface ms) throws MXException,
			RemoteException {
		super(ms);
	}

	
	@Override
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new JSONProcessNPMbo(ms);
	}
	
	@Override
	public MboRemote setup() throws MXException, RemoteException {
		// Adds the single record on first use, so index 0 exists for the caller.
		if (isEmpty()) {
			add();
		}
		return getMbo(0);
	}
	
	@Override
	public void execute() throws MXException, RemoteException {
		// With no schema, fill gets only the data bytes; otherwise it also gets the schema bytes.
		// getBytes uses the platform default charset.
		if(isNull("jsonschema")) {
			((JSONProcessNPMbo)getMbo()).fill(getString("jsondata").getBytes());
		} else {	
			((JSONProcessNPMbo)getMbo()).fill(getString("jsondata").getBytes(), getString("jsonschema").getBytes());
		}
		if(getMbo().isNull("resourcename")) {
			String[] params = { getMbo().getMboValueInfoStatic("resourcename").getTitle() };
			throw new MXApplicationException("oslc", "missingrequired", params);
		}
		if(getMbo().isNull("resourcetype")) {
			String[] params = { getMbo().getMboValueInfoStatic("resourcetype").getTitle() };
			throw new MXApplicationException("oslc", "missingrequired", params);
		}
		if(getMbo().isNull("usewith")) {
			String[] params = { getMbo().getMboValueInfoStatic("usewith").getTitle() };
			throw new MXApplicationException("oslc", "missingrequired", params);
		}
		// A target is required only in the sense that endpointname, url and processor cannot all
		// be empty; the error names the url field.
		if(getMbo().isNull("endpointname") && getMbo().isNull("url") && isNull("processor")) {
			String[] params = { getMbo().getMboValueInfoStatic("url").getTitle() };
			throw new MXApplicationException("oslc", "missingrequired", params);
		}
		process();
	}
	
	public void process() throws MXException, RemoteException {
		boolean created = false;
		try {
			if(isNull("resourcetype")) {
				String[] params = { getMboValueInfoStatic("resourcetype").getTitle() };
				throw new MXApplicationException("oslc", "missingrequired", params);
			}
			// Creates a context only when none is active and records that in created, so the
			// finally block removes only a context this call made.
			if (IntegrationContext.getCurrentContext() == null) {
				IntegrationContext.createCurrentContext();
				created = true;
			}
			try {
			    // For API use, the resource info is rebuilt from resourcename and replaces any
			    // value injected through setResourceInfo.
			    if (getString("usewith").equals("API")) {
			    	resourceInfo = new JSONResourceInfo(null, getString("resourcename"), false);
			    }				
				JSONMaxArtifactsCreator.create(
						resourceInfo,
						getString("url"),
						getString("resourcetype"),
						getString("usewith"),
						getString("description"),
						getString("endpointname"),
						getString("parentobject"),
						getString("collectionprop"),
						getString("pageparams"),
						getString("orderbyparam"),
						getString("nullformat"),
						getString("stringqualifier"),
						getInt("fetchlimit"),
						getString("processor"),
						getUserInfo(),
						getMXTransaction());
			} catch (IOException ioe) {
				// IO failures from the creator are rethrown as a system exception that keeps the
				// original cause.
				throw new MXSystemException("system", "ioexception", ioe);
			} 
		} finally {
			if (created) {
				IntegrationContext.destroyCurrentContext();
			}
		}
	}

	public void setResourceInfo(JSONResourceInfo resInfo) {
		resourceInfo = resInfo;
	}
	
	public JSONResourceInfo getResourceInfo() {
		return resourceInfo;
	}
}
