// Stand-in for the ad server (status posts and exchange ad requests), for tests and the example: not the real service.
// Serves the per-app-key config from adserver.json on the class path; keeps and prints what it receives.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import org.json.JSONArray;
import org.json.JSONObject;

public final class AdServerStub extends StubServer {
	private final JSONObject configs;
	private final List<String> exchangeRequests = new CopyOnWriteArrayList<>();
	private final AtomicInteger adCounter = new AtomicInteger();

	private AdServerStub() throws IOException {
		super(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), "ad-server-stub");
		try (InputStream in = AdServerStub.class.getResourceAsStream("/adserver.json")) {
			if (in == null) {
				throw new IOException("adserver.json not on the class path");
			}
			configs = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (org.json.JSONException e) {
			throw new IOException("bad adserver.json", e);
		}
		server.createContext("/exchange", this::handleExchange);
		server.createContext("/", this::handleStatus);
	}

	/** Starts a server on an ephemeral port of 127.0.0.1. */
	public static AdServerStub start() throws IOException {
		AdServerStub stub = new AdServerStub();
		stub.startServer();
		return stub;
	}

	/** Snapshot of the raw query strings of the exchange ad requests, in arrival order. */
	public List<String> exchangeRequests() {
		return new ArrayList<>(exchangeRequests);
	}

	private void handleStatus(HttpExchange ex) throws IOException {
		try {
			if (!"POST".equals(ex.getRequestMethod())) {
				send(ex, 405, null);
				return;
			}
			JSONObject json;
			try {
				Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				String zdata = form.get("zdata");
				String t = form.get("t");
				if (zdata == null || t == null) {
					send(ex, 400, null);
					return;
				}
				if (!md5Hex(zdata).equals(t)) {
					System.out.println("ad server rejected a post: bad t " + t);
					send(ex, 403, null);
					return;
				}
				byte[] gz = Base64.getDecoder().decode(zdata);
				try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(gz))) {
					json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				}
				Object records = json.opt("sst");
				if (records instanceof String) { // a status's records arrive as the text of an array
					json.put("sst", new JSONArray((String) records));
				}
			} catch (Exception e) {
				System.out.println("ad server rejected a post: " + e);
				send(ex, 400, null);
				return;
			}
			received.add(json);
			JSONObject web = json.optJSONObject("web");
			String key = web == null ? "" : web.optString("k", "");
			JSONArray sst = json.optJSONArray("sst");
			System.out.println("ad server received: status " + json.optString("status") + " key " + key
					+ " sst " + (sst == null ? "[]" : sst.toString()));
			JSONObject config = configs.optJSONObject(key);
			send(ex, 200, config == null ? "" : config.toString());
		} finally {
			ex.close();
		}
	}

	private void handleExchange(HttpExchange ex) throws IOException {
		try {
			String query = ex.getRequestURI().getRawQuery();
			query = query == null ? "" : query;
			exchangeRequests.add(query);
			System.out.println("ad server exchange request: " + query);
			String key = parseForm(query).getOrDefault("k", "");
			if (key.isEmpty()) {
				send(ex, 204, null);
				return;
			}
			String safe = key.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			JSONObject ad = new JSONObject();
			ad.put("adType", "banner");
			ad.put("adString", key + "-ad-" + adCounter.incrementAndGet());
			ad.put("html", "<html><body><div>Stub ad for " + safe + "</div></body></html>");
			send(ex, 200, ad.toString());
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return form;
	}

	private static String md5Hex(String s) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
	}

}
