// Stand-in for the HTTPS usage collector, for tests and the example: not the real service.
// Uses the self-signed certificate in collector.p12 on the class path; keeps and prints what it receives.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.InflaterInputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONObject;

public final class CollectorStub extends StubServer {
	private static final char[] PASSWORD = "changeit".toCharArray();

	/** When non-zero, answers carry "ERROR": error (the real collector may answer ERROR codes). */
	public volatile int error;

	private final AtomicLong nextUid = new AtomicLong(1001);

	private CollectorStub() throws IOException {
		super(HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0), "collector-stub");
		((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		server.createContext("/", this::handle);
	}

	private static SSLContext sslContext() throws IOException {
		try (InputStream in = CollectorStub.class.getResourceAsStream("/collector.p12")) {
			if (in == null) {
				throw new IOException("collector.p12 not on the class path");
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, PASSWORD);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, PASSWORD);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			return ssl;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("cannot load collector.p12", e);
		}
	}

	/** Starts a server on an ephemeral port of 127.0.0.1. */
	public static CollectorStub start() throws IOException {
		CollectorStub stub = new CollectorStub();
		stub.startServer();
		return stub;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			if (!"POST".equals(ex.getRequestMethod())) {
				send(ex, 405, null);
				return;
			}
			JSONObject json;
			try {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
				if (!body.startsWith("Msg=")) {
					throw new IllegalArgumentException("body is not Msg=...");
				}
				String msg = URLDecoder.decode(body.substring(4), StandardCharsets.UTF_8);
				byte[] deflated = Base64.getDecoder().decode(msg);
				try (InputStream in = new InflaterInputStream(new ByteArrayInputStream(deflated))) {
					json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				}
			} catch (Exception e) {
				System.out.println("collector rejected a post: " + e);
				send(ex, 400, null);
				return;
			}
			received.add(json);
			System.out.println("collector received: " + json);
			long uid = json.optLong("UID", 0);
			if (uid <= 0) {
				uid = nextUid.getAndIncrement();
			}
			JSONObject answer = new JSONObject();
			answer.put("UID", uid);
			int err = error;
			if (err != 0) {
				answer.put("ERROR", err);
			}
			send(ex, 200, answer.toString());
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		} finally {
			ex.close();
		}
	}
}
