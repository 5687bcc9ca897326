package psdi.iface.app.swcatalog.http;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/** TLS sockets for the catalog server, trusting what the JVM's trust store (javax.net.ssl.trustStore) trusts. */
final class SecureSocketFactory
{
    /**
     * Static use only; no instances are made.
     */
    private SecureSocketFactory()
    {
    }

    static SSLSocketFactory getSSLSocketFactory() throws IOException
    {
        try
        {
            return SSLContext.getDefault().getSocketFactory();
        }
        catch(NoSuchAlgorithmException e)
        {
            // The checked NoSuchAlgorithmException is rethrown as IOException, so callers handle
            // one exception type for connection setup.
            throw new IOException(e);
        }
    }
}
