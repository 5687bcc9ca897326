// Stand-in for the server framework's event message: the topic name and the object (a record) it is about.
package psdi.server.event;

public class EventMessage {
	private final String eventName;
	private final Object eventObject;

	public EventMessage(String eventName, Object eventObject) {
		this.eventName = eventName;
		this.eventObject = eventObject;
	}

	public String getEventName() {
		return eventName;
	}

	public Object getEventObject() {
		return eventObject;
	}
}
