// Stand-in for the server framework's remote view of a service (what a client session's lookup gives).
package psdi.server;

public interface ServiceRemote extends java.rmi.Remote {
}
