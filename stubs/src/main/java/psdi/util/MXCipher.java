// Stand-in for the server framework's cipher: works only with the algorithm and key it is given (javax.crypto); none is made up.
package psdi.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MXCipher {
	protected String algorithm;
	protected String mode;
	protected String padding;
	protected String key;
	protected String spec;
	protected String modulus;
	protected String provider;
	private boolean doStackTrace = true;

	public MXCipher(String key, String spec) {
		this(null, null, null, key, spec, null, null);
	}

	public MXCipher(String algorithm, String mode, String padding, String key, String spec, String modulus, String provider) {
		this.algorithm = algorithm;
		this.mode = mode;
		this.padding = padding;
		this.key = key;
		this.spec = spec;
		this.modulus = modulus;
		this.provider = provider;
	}

	public void setDoStackTrace(boolean doStackTrace) {
		this.doStackTrace = doStackTrace;
	}

	protected Cipher cipher(int opmode) throws MXException {
		if (algorithm == null || key == null)
			throw new MXSystemException("system", "cipher", new Object[] {"no algorithm or key given"});
		try {
			String transformation = mode == null ? algorithm : algorithm + "/" + mode + "/" + (padding == null ? "NoPadding" : padding);
			Cipher c = Cipher.getInstance(transformation);
			c.init(opmode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
			return c;
		} catch (Exception e) {
			if (doStackTrace)
				e.printStackTrace();
			throw new MXSystemException("system", "cipher", new Object[] {e.getMessage()});
		}
	}

	public byte[] encData(String data) throws MXException {
		try {
			return cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes(StandardCharsets.UTF_8));
		} catch (MXException e) {
			throw e;
		} catch (Exception e) {
			throw new MXSystemException("system", "cipher", new Object[] {e.getMessage()});
		}
	}

	public String decData(byte[] data) throws MXException {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), StandardCharsets.UTF_8);
		} catch (MXException e) {
			throw e;
		} catch (Exception e) {
			throw new MXSystemException("system", "cipher", new Object[] {e.getMessage()});
		}
	}
}
