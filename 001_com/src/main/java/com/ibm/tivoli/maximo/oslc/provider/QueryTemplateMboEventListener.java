/*
 * Refreshes the query template attribute title cache after a query template attribute change is
 * committed. Only postCommitEventAction acts: it builds the key intobjectname.templatename from
 * the event object and appends .delete for delete events, so the cache drops the template instead
 * of reloading it. The other hooks do nothing, and eventValidate accepts every event.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import psdi.mbo.MboRemote;
import psdi.server.event.EventListener;
import psdi.server.event.EventMessage;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class QueryTemplateMboEventListener implements EventListener {

	@Override
	public boolean eventValidate(EventMessage em) throws MXException {
		return true;
	}

	@Override
	public void eventAction(EventMessage em) throws MXException {
	}

	@Override
	public void preSaveEventAction(EventMessage em) throws MXException {
	}

	@Override
	public void postCommitEventAction(EventMessage em) throws MXException {
		getLogger().debug("QueryTemplateMboEventListener postCommitEventAction");		
		
		MboRemote mbo = (MboRemote)em.getEventObject();
		Map<String,Object> context = new HashMap<String,Object>();

		try {
			// The event name is lowercased first, so a suffix written as .DELETE matches too.
			if (em.getEventName().toLowerCase().endsWith(".delete")) {
				getLogger().info("QueryTemplateMboEventListener Event " + em.getEventName() + " has been fired .. refreshing query template attr title cache for mbo " + mbo.getName() + " with id " + mbo.getUniqueIDValue());
				QueryTemplateAttrTitleCache.getInstance().reload(mbo.getString("intobjectname") + "." + mbo.getString("templatename") + ".delete");
			} else {
				getLogger().info("QueryTemplateMboEventListener Event " + em.getEventName() + " has been fired .. refreshing query template attr title for mbo " + mbo.getName() + " with id " + mbo.getUniqueIDValue());
				QueryTemplateAttrTitleCache.getInstance().reload(mbo.getString("intobjectname") + "." + mbo.getString("templatename"));	
			}
		} catch (RemoteException e) {
			this.getLogger().error(e.getMessage(), e);
		} finally {
			context.clear();
		}
		
	}
	
	protected MXLogger getLogger() {
        return MXLoggerFactory.getLogger("maximo.mbo.querytemplateattr");
    }
}
