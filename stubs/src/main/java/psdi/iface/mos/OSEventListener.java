// Stand-in for the integration framework's listener of object structure events.
package psdi.iface.mos;

public interface OSEventListener {
}
