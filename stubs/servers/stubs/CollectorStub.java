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
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.InflaterInputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONObject;

public final class CollectorStub {
	private static final char[] PASSWORD = "changeit".toCharArray();

	/** When non-zero, answers carry "ERROR": error (the real collector may answer ERROR codes). */
	public volatile int error;

	private final HttpsServer server;
	private final ExecutorService executor;
	private final List<JSONObject> received = new CopyOnWriteArrayList<>();
	private final AtomicLong nextUid = new AtomicLong(1001);

	private CollectorStub() throws IOException {
		SSLContext ssl;
		try (InputStream in = CollectorStub.class.getResourceAsStream("/collector.p12")) {
			if (in == null) {
				throw new IOException("collector.p12 not on the class path");
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, PASSWORD);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, PASSWORD);
			ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("cannot load collector.p12", e);
		}
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "collector-stub");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
	}

	/** Starts a server on an ephemeral port of 127.0.0.1. */
	public static CollectorStub start() throws IOException {
		CollectorStub stub = new CollectorStub();
		try { // from a daemon pool thread: the JDK's dispatcher thread inherits that, so it never blocks JVM exit
			stub.executor.submit(stub.server::start).get();
		} catch (InterruptedException | java.util.concurrent.ExecutionException e) {
			stub.stop();
			throw new IOException("cannot start", e);
		}
		return stub;
	}

	/** Base URL, "https://127.0.0.1:PORT/". */
	public String url() {
		return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Snapshot of every decoded payload, in arrival order. */
	public List<JSONObject> received() {
		return new ArrayList<>(received);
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

	private static void send(HttpExchange ex, int code, String body) throws IOException {
		byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			ex.getResponseBody().write(bytes); // the caller's ex.close() closes the stream
		}
	}
}
