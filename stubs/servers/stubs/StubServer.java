// The common part of the server stand-ins (for tests and the example): a JDK HTTP(S) server on
// 127.0.0.1 whose threads never keep the JVM alive, and the list of what it received.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONObject;

abstract class StubServer {
	final HttpServer server;
	final ExecutorService executor;
	final List<JSONObject> received = new CopyOnWriteArrayList<>();

	StubServer(HttpServer server, String threadName) {
		this.server = server;
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, threadName);
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
	}

	/** Starts from a daemon pool thread: the JDK's dispatcher thread inherits that, so it never blocks JVM exit. */
	void startServer() throws IOException {
		try {
			executor.submit(server::start).get();
		} catch (InterruptedException | java.util.concurrent.ExecutionException e) {
			stop();
			throw new IOException("cannot start", e);
		}
	}

	/** Base URL, "http(s)://127.0.0.1:PORT/". */
	public String url() {
		return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Snapshot of every decoded post, in arrival order. */
	public List<JSONObject> received() {
		return new ArrayList<>(received);
	}

	static void send(HttpExchange ex, int code, String body) throws IOException {
		byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			ex.getResponseBody().write(bytes); // the caller's ex.close() closes the stream
		}
	}
}
