// Stand-in for the integration framework's publish-channel definition class (the plain definition rules).
package psdi.iface.mic;

public class MicSetOut extends psdi.iface.mos.MosDefinitionImpl {
}
