// Stand-in for the server framework's internal event listener: called around the save of a record.
package psdi.server.event;

import psdi.util.MXException;

public interface InternalEventListener {
	void preSaveInternalEventAction(EventMessage em) throws MXException;

	void postSaveInternalEventAction(EventMessage em) throws MXException;
}
