// Stand-in for the integration framework's object structure constants.
package psdi.iface.mos;

public interface MosConstants {
	int SKIP_MBO = 1;
	int PROCESS_MBO = 0;
}
