// Stand-in for the server framework's event listener: called for the events of the topics it registered for.
package psdi.server.event;

import psdi.util.MXException;

public interface EventListener {
	boolean eventValidate(EventMessage em) throws MXException;

	void preSaveEventAction(EventMessage em) throws MXException;

	void eventAction(EventMessage em) throws MXException;

	void postCommitEventAction(EventMessage em) throws MXException;
}
