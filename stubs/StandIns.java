/*
 * Stand-ins, in memory, for two servers that can't be had here (run: java stubs/StandIns.java):
 * the Consul agent's KV API on 127.0.0.1:8500, just what ConsulClient's getKVValue/getKVValues call plus PUT,
 * and the config admin center on 127.0.0.1:8600, serving user rtpt, password rtpt, or no Authorization.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentSkipListMap;

public class StandIns {

	static final String CREDENTIALS = "Basic " + Base64.getEncoder().encodeToString("rtpt:rtpt".getBytes(StandardCharsets.UTF_8));

	public static void main(String[] args) throws IOException {
		Map<String, String> kv = new ConcurrentSkipListMap<>();
		serve(8500, "/v1/kv/", (exchange, key) -> {
			if (put(exchange, kv, key)) {
				return;
			}
			// Any query containing the text recurse counts as a recursive read here; real Consul
			// takes the recurse parameter by name, and other parameters such as dc or index are
			// ignored.
			boolean recurse = String.valueOf(exchange.getRequestURI().getQuery()).contains("recurse");
			StringJoiner found = new StringJoiner(",", "[", "]");
			for (Map.Entry<String, String> e : kv.entrySet()) {
				if (recurse ? e.getKey().startsWith(key) : e.getKey().equals(key)) {
					String value = Base64.getEncoder().encodeToString(e.getValue().getBytes(StandardCharsets.UTF_8));
					// Each entry carries only Key and Value, while real Consul also returns fields
					// such as CreateIndex, ModifyIndex, Flags and LockIndex.
					found.add("{\"Key\":" + json(e.getKey()) + ",\"Value\":\"" + value + "\"}");
				}
			}
			reply(exchange, found.length() == 2 ? 404 : 200, found.length() == 2 ? "" : found.toString());
		});
		Map<String, String> center = new ConcurrentSkipListMap<>();
		serve(8600, "/config/", (exchange, path) -> {
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			if (authorization != null && !authorization.equals(CREDENTIALS)) {
				reply(exchange, 401, "");
				return;
			}
			if (put(exchange, center, path)) {
				return;
			}
			String prefix = path + "/" + query(exchange, "prefix");
			StringJoiner found = new StringJoiner(",", "{", "}");
			for (Map.Entry<String, String> e : center.entrySet()) {
				if (e.getKey().startsWith(prefix)) {
					found.add(json(e.getKey().substring(path.length() + 1)) + ":" + json(e.getValue()));
				}
			}
			reply(exchange, 200, found.toString());
		});
		System.out.println("stand-ins: consul KV on 127.0.0.1:8500, config admin center on 127.0.0.1:8600");
	}

	interface Handler {
		void handle(HttpExchange exchange, String path) throws IOException;
	}

	static void serve(int port, String root, Handler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(root, exchange -> {
			try {
				handler.handle(exchange, exchange.getRequestURI().getPath().substring(root.length()));
			} finally {
				exchange.close();
			}
		});
		server.start();
	}

	static boolean put(HttpExchange exchange, Map<String, String> store, String path) throws IOException {
		if (!exchange.getRequestMethod().equals("PUT")) {
			return false;
		}
		store.put(path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		reply(exchange, 200, "true");
		return true;
	}

	static String query(HttpExchange exchange, String name) {
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
				}
			}
		}
		return "";
	}

	static String json(String text) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return out.append('"').toString();
	}

	static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
	}
}
