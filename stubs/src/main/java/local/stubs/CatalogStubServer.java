// Stand-in for an outside software catalog server over HTTPS, listening on loopback (key store given by the caller):
// <base>scheduleCanonical exports the catalog file as it stands (a new GUID from the exported content; refused when the
// file is no catalog), <base>getStatus?guid= answers ready for an export it made and not_found otherwise,
// <base>GetCanonical2Catalog answers the latest export zipped.
package local.stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class CatalogStubServer implements AutoCloseable {
	private final HttpsServer server;
	private final File catalog;
	private final Map<String, byte[]> exports = new ConcurrentHashMap<String, byte[]>();
	private volatile byte[] latest;

	/** Starts on the given loopback port (0: a free one), exporting the catalog file. */
	public CatalogStubServer(int port, String keyStoreFile, char[] password, File catalog) throws Exception {
		this.catalog = catalog;
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStoreFile)) {
			ks.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ctx));
		server.createContext("/ibm/SwKBT/", this::handle);
		server.start();
	}

	/** port keystore.p12 password catalog.xml */
	public static void main(String[] args) throws Exception {
		CatalogStubServer s = new CatalogStubServer(Integer.parseInt(args[0]), args[1], args[2].toCharArray(), new File(args[3]));
		System.out.println("software catalog on https://127.0.0.1:" + s.getPort() + "/ibm/SwKBT/");
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getQuery();
		byte[] out;
		if (path.endsWith("/scheduleCanonical")) {
			out = export().getBytes(StandardCharsets.ISO_8859_1);
		} else if (path.endsWith("/getStatus")) {
			String guid = query != null && query.startsWith("guid=") ? query.substring(5) : "";
			out = ("status=" + (exports.containsKey(guid) ? "ready" : "not_found") + "\n").getBytes(StandardCharsets.ISO_8859_1);
		} else if (path.endsWith("/GetCanonical2Catalog") && latest != null) {
			out = latest;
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

	/** The catalog file as it stands, zipped under a GUID made from its content and the export's number. */
	private synchronized String export() throws IOException {
		byte[] content = catalog.isFile() ? Files.readAllBytes(catalog.toPath()) : new byte[0];
		if (!new String(content, StandardCharsets.UTF_8).contains("<catalog")) {
			return "export_accepted=false\n";
		}
		String guid;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(content);
			md.update(String.valueOf(exports.size()).getBytes(StandardCharsets.UTF_8));
			guid = String.format("%064x", new java.math.BigInteger(1, md.digest())).substring(0, 16);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(buf)) {
			zip.putNextEntry(new ZipEntry("catalog.xml"));
			zip.write(content);
			zip.closeEntry();
		}
		latest = buf.toByteArray();
		exports.put(guid, latest);
		return "guid=" + guid + "\nexport_accepted=true\n";
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
