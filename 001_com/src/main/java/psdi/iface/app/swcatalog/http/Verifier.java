package psdi.iface.app.swcatalog.http;

import java.net.URI;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/** Accepts a host name only when it is the host of the client's base URL. */
final class Verifier implements HostnameVerifier
{
    private final ImportClient client;

    Verifier(ImportClient client)
    {
        this.client = client;
    }

    public boolean verify(String hostname, SSLSession session)
    {
        // The base URL is read at each check. A URL with no host rejects every name, and an
        // unparsable one makes URI.create throw.
        String host = URI.create(client.getBaseUrl()).getHost();
        return host != null && host.equalsIgnoreCase(hostname);
    }
}
