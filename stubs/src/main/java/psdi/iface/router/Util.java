// Stand-in for the integration router's utilities: reading a stream to bytes.
package psdi.iface.router;

import java.io.IOException;
import java.io.InputStream;

public class Util {
	public static byte[] getByteArrayFromInputStream(InputStream in) throws IOException {
		if (in == null)
			throw new IOException("no stream");
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}
}
