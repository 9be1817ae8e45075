// Stand-in for the app's back-end, which cannot be had: its HTTP(S) transport, reached as the JVM's proxy.
package stubserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the app's back-end: a small HTTP/1.1 server that the client reaches as its HTTP(S) proxy.
 * Absolute-URI requests are served directly; {@code CONNECT host:443} is answered and the tunnel is served over TLS
 * with a certificate naming every back-end host. Routing is by path only.
 */
public final class BackendServer {
	private static final String PASS = "changeit";
	/** Every back-end host name the app's code uses; one certificate names them all. */
	private static final String[] HOSTS = { "api.example", "backend.example", "app-backend.example", "service.example",
			"mobile.example", "app-server.example", "contacts.example", "api.contacts-service.example", "api.service.example",
			"auth.example", "sso.example", "cdn.example", "images.example", "avatars.example", "avatars.contacts-cdn.example",
			"oss.example", "media.example", "assets.example", "static.example", "cdn-hz.example", "v1.app-host.example", "localhost" };
	private static File keyDir; // key material is made once per JVM: the default SSLContext can only trust it once

	private final ServerSocket listener;
	private final SSLContext tls;
	private final Store store;
	private final Api api;
	private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
	private volatile boolean running = true;

	private BackendServer(int port) throws Exception {
		File dir = keys();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(dir, "backend.p12"))) {
			ks.load(in, PASS.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS.toCharArray());
		tls = SSLContext.getInstance("TLS");
		// no trust managers given as null: Conscrypt would fix its JVM-wide default trust now, before installProxyAndTrust
		tls.init(kmf.getKeyManagers(), new javax.net.ssl.TrustManager[0], null);
		store = new Store(Store.findSeed());
		api = new Api(store, this);
		listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this::acceptLoop, "backend-accept");
		t.setDaemon(true);
		t.start();
	}

	/** Starts the stand-in on 127.0.0.1 on a free port. */
	public static BackendServer start() throws Exception {
		return new BackendServer(0);
	}

	public int port() {
		return listener.getLocalPort();
	}

	public void stop() {
		running = false;
		try {
			listener.close();
		} catch (IOException e) {
			// already closed
		}
		for (Socket s : sockets)
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
	}

	/** The last SMS (or e-mail) code issued for that mobile number (or e-mail address), or null. */
	public String lastCode(String mobileOrEmail) {
		synchronized (store) {
			return store.codes.get(mobileOrEmail);
		}
	}

	/** The server certificate (PEM), e.g. for curl --cacert. */
	public static File certificateFile() throws Exception {
		return new File(keys(), "backend.pem");
	}

	String fileUrl(String name) {
		return "http://127.0.0.1:" + port() + "/files/" + name;
	}

	/**
	 * Routes the JVM's http and https traffic through the stand-in and makes the JVM trust its certificate plus the
	 * given PEM certificates (e.g. the XMPP server's). Must run before the first TLS use of the JVM. Plain sockets (XMPP)
	 * do not use these proxy settings.
	 */
	public static void installProxyAndTrust(BackendServer s, File... extraPemCerts) {
		try {
			String port = String.valueOf(s.port());
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", port);
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", port);
			System.setProperty("http.nonProxyHosts", "");
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			KeyStore trust = KeyStore.getInstance("PKCS12");
			trust.load(null, null);
			int n = 0;
			try (InputStream in = new FileInputStream(certificateFile())) {
				trust.setCertificateEntry("backend", cf.generateCertificate(in));
			}
			for (File f : extraPemCerts)
				try (InputStream in = new FileInputStream(f)) {
					for (Certificate c : cf.generateCertificates(in))
						trust.setCertificateEntry("extra" + n++, c);
				}
			File file = new File(keys(), "trust-" + System.nanoTime() + ".p12");
			try (OutputStream out = new FileOutputStream(file)) {
				trust.store(out, PASS.toCharArray());
			}
			file.deleteOnExit();
			System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
			System.setProperty("javax.net.ssl.trustStorePassword", PASS);
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trust);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, tmf.getTrustManagers(), null);
			SSLContext.setDefault(ctx);
			HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
		} catch (Exception e) {
			throw new IllegalStateException("cannot install proxy/trust settings", e);
		}
	}

	/** Starts the stand-in on the port given as args[0] (or a free one) and prints the port. */
	public static void main(String[] args) throws Exception {
		BackendServer s = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("[backend] listening on 127.0.0.1:" + s.port() + " (use it as HTTP/HTTPS proxy); certificate "
				+ certificateFile());
		Thread.currentThread().join();
	}

	/** Generates the TLS key with keytool once per JVM and exports its certificate as PEM. */
	private static synchronized File keys() throws Exception {
		if (keyDir != null)
			return keyDir;
		File dir = Files.createTempDirectory("backend-tls").toFile();
		String keytool = new File(System.getProperty("java.home"), "bin/keytool").getAbsolutePath();
		StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
		for (String h : HOSTS)
			san.append(",dns:").append(h);
		File p12 = new File(dir, "backend.p12"), pem = new File(dir, "backend.pem");
		run(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname",
				"CN=backend", "-ext", san.toString(), "-storetype", "PKCS12", "-keystore", p12.getPath(), "-storepass", PASS,
				"-keypass", PASS);
		run(keytool, "-exportcert", "-rfc", "-alias", "backend", "-keystore", p12.getPath(), "-storepass", PASS, "-file",
				pem.getPath());
		p12.deleteOnExit();
		pem.deleteOnExit();
		dir.deleteOnExit();
		return keyDir = dir;
	}

	private static void run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0)
			throw new IOException("keytool failed: " + out);
	}

	// ---------------------------------------------------------------- transport

	private void acceptLoop() {
		while (running) {
			try {
				Socket s = listener.accept();
				sockets.add(s);
				Thread t = new Thread(() -> serve(s), "backend-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (running)
					e.printStackTrace();
			}
		}
	}

	private void serve(Socket raw) {
		Socket s = raw;
		try {
			s.setSoTimeout(120000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = new BufferedOutputStream(s.getOutputStream());
			while (running) {
				String line = readLine(in);
				if (line == null)
					return;
				if (line.isEmpty())
					continue;
				String[] rl = line.split(" ");
				Api.Req r = new Api.Req();
				r.method = rl[0].toUpperCase();
				for (String h; !(h = readLine(in)).isEmpty();) {
					int c = h.indexOf(':');
					if (c > 0)
						r.headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
				}
				if (r.method.equals("CONNECT")) {
					byte[] early = new byte[in.available()]; // read before the answer: the client waits for it to send its hello
					int got = in.read(early, 0, early.length);
					out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
					out.flush();
					// the stream-taking createSocket is not offered by every provider (Robolectric puts Conscrypt first)
					SSLSocket ssl = (SSLSocket) (got > 0
							? tls.getSocketFactory().createSocket(s, new ByteArrayInputStream(early, 0, got), true)
							: tls.getSocketFactory().createSocket(s, "localhost", s.getPort(), true));
					ssl.setUseClientMode(false);
					ssl.startHandshake();
					s = ssl;
					sockets.add(ssl);
					in = new BufferedInputStream(ssl.getInputStream());
					out = new BufferedOutputStream(ssl.getOutputStream());
					continue;
				}
				String target = rl.length > 1 ? rl[1] : "/";
				if (!target.startsWith("/"))
					target = new URI(target).getRawPath() + (target.contains("?") ? target.substring(target.indexOf('?')) : "");
				int q = target.indexOf('?');
				r.path = q < 0 ? target : target.substring(0, q);
				r.rawQuery = q < 0 ? "" : target.substring(q + 1);
				Api.parseQuery(r.rawQuery, r.query);
				r.body = readBody(in, r.headers);
				parseBody(r);
				Api.Resp resp = api.handle(r);
				boolean close = "close".equalsIgnoreCase(r.headers.get("connection"))
						|| "close".equalsIgnoreCase(r.headers.get("proxy-connection"))
						|| (line.endsWith("HTTP/1.0") && !"keep-alive".equalsIgnoreCase(r.headers.get("connection")));
				StringBuilder h = new StringBuilder("HTTP/1.1 ").append(resp.status)
						.append(resp.status == 200 ? " OK" : resp.status == 302 ? " Found" : " Not Found").append("\r\n");
				h.append("Content-Type: ").append(resp.type).append("\r\nContent-Length: ").append(resp.body.length).append("\r\n");
				if (resp.location != null)
					h.append("Location: ").append(resp.location).append("\r\n");
				h.append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
				out.write(h.toString().getBytes(StandardCharsets.UTF_8));
				if (!r.method.equals("HEAD"))
					out.write(resp.body);
				out.flush();
				System.out.println("[backend] " + r.method + " " + r.path + " " + resp.status + " nFlag=" + resp.flag);
				if (close)
					return;
			}
		} catch (Exception e) {
			if (running && !(e instanceof IOException))
				e.printStackTrace();
		} finally {
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
			sockets.remove(raw);
			sockets.remove(s);
		}
	}

	/** One CRLF- (or LF-) terminated line, ISO-8859-1; null at end of stream. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r')
				b.write(c);
		if (c == -1 && b.size() == 0)
			return null;
		return b.toString(StandardCharsets.ISO_8859_1);
	}

	private static byte[] readBody(InputStream in, java.util.Map<String, String> headers) throws IOException {
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in))
				b.write(in.readNBytes(n));
			while (!readLine(in).isEmpty()) {
				// trailers
			}
			return b.toByteArray();
		}
		int len = Api.toInt(headers.get("content-length"), 0);
		byte[] body = in.readNBytes(len);
		if (body.length < len)
			throw new IOException("body cut short");
		return body;
	}

	/** Form (x-www-form-urlencoded, UTF-8) or multipart/form-data body → r.form / r.files. */
	private static void parseBody(Api.Req r) {
		String type = r.headers.getOrDefault("content-type", "");
		if (!type.toLowerCase().startsWith("multipart/")) {
			if (r.body.length > 0)
				Api.parseQuery(new String(r.body, StandardCharsets.ISO_8859_1), r.form);
			return;
		}
		int bi = type.indexOf("boundary=");
		if (bi < 0)
			return;
		String boundary = type.substring(bi + 9).split(";")[0].trim().replace("\"", "");
		String body = new String(r.body, StandardCharsets.ISO_8859_1); // 1:1 bytes ↔ chars
		String delim = "--" + boundary;
		int pos = body.indexOf(delim);
		while (pos >= 0) {
			int start = pos + delim.length();
			if (body.startsWith("--", start))
				break; // the closing delimiter: what follows is no part of the body
			int next = body.indexOf(delim, start);
			if (next < 0)
				break;
			String part = body.substring(start, next);
			if (part.startsWith("\r\n"))
				part = part.substring(2);
			int split = part.indexOf("\r\n\r\n");
			if (split >= 0) {
				String head = part.substring(0, split);
				String content = part.substring(split + 4);
				if (content.endsWith("\r\n"))
					content = content.substring(0, content.length() - 2);
				String name = attr(head, "name");
				byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
				if (name != null) {
					if (attr(head, "filename") != null)
						r.files.put(name, bytes);
					else
						r.form.put(name, new String(bytes, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf("; " + key + "=\"");
		if (i < 0)
			i = head.indexOf(";" + key + "=\"");
		if (i < 0)
			return null;
		int from = head.indexOf('"', i) + 1;
		return head.substring(from, head.indexOf('"', from));
	}
}
