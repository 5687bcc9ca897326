// Stand-in for the server framework's service interface (a service the server starts and looks up by name).
package psdi.server;

public interface Service {
}
