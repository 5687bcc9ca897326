// Stand-in for an outside software catalog server over HTTPS, listening on loopback (key store given by the caller):
// <base>scheduleCanonical answers guid/export_accepted properties, <base>getStatus?guid= the status, <base>GetCanonical2Catalog
// the catalog XML zipped.
package local.stubs;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class CatalogStubServer implements AutoCloseable {
	public static final String GUID = "a1b2c3";
	private final HttpsServer server;
	private final String catalogXml;

	public CatalogStubServer(String keyStoreFile, char[] password, String catalogXml) throws Exception {
		this.catalogXml = catalogXml;
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStoreFile)) {
			ks.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ctx));
		server.createContext("/ibm/SwKBT/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getQuery();
		byte[] out;
		if (path.endsWith("/scheduleCanonical")) {
			out = ("guid=" + GUID + "\nexport_accepted=true\n").getBytes(StandardCharsets.ISO_8859_1);
		} else if (path.endsWith("/getStatus")) {
			out = ("status=" + (("guid=" + GUID).equals(query) ? "complete" : "not_found") + "\n").getBytes(StandardCharsets.ISO_8859_1);
		} else if (path.endsWith("/GetCanonical2Catalog")) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(buf)) {
				zip.putNextEntry(new ZipEntry("catalog.xml"));
				zip.write(catalogXml.getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
			out = buf.toByteArray();
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
