// Stand-in for the server framework's newer cipher: the same stand-in cipher under its own name.
package psdi.util;

public class MXCipherX extends MXCipher {
	public MXCipherX(String algorithm, String mode, String padding, String key, String spec, String modulus, String provider) {
		super(algorithm, mode, padding, key, spec, modulus, provider);
	}
}
