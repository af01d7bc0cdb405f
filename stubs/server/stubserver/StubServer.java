/*
 * Stand-in for the app's backend, which can't be had: a small working replacement on com.sun.net.httpserver.
 * The app reaches it through the JVM's proxy setting (http.proxyHost/http.proxyPort), so the hosts in URLHelper
 * stay as written. Requests are routed on their Action (and cmd) parameter, or on their path where they have none;
 * every reply is {"Response":{"result-code":"0", ...}} computed from the request and the in-memory store.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

	/** Computes the fields of the reply's Response object; a non-null result code replaces "0". */
	public interface Handler {
		Object handle(Request request, JSONObject response) throws Exception;
	}

	/** Answers with a whole body of its own: a page, an image, a file. */
	public interface RawHandler {
		void handle(Request request, HttpExchange exchange) throws Exception;
	}

	public static class Request {
		public final String method;
		public final String host;
		public final String path;
		public final Map<String, String> params = new HashMap<>();
		public final Map<String, String> headers = new HashMap<>();
		public byte[] body = new byte[0];

		Request(HttpExchange exchange) throws IOException {
			method = exchange.getRequestMethod();
			String h = exchange.getRequestURI().getHost();
			host = h != null ? h : exchange.getRequestHeaders().getFirst("Host");
			path = exchange.getRequestURI().getRawPath();
			for (Map.Entry<String, java.util.List<String>> e : exchange.getRequestHeaders().entrySet()) {
				headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
			}
			parse(exchange.getRequestURI().getRawQuery());
			body = readAll(exchange.getRequestBody());
			String type = headers.get("content-type");
			if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(body, StandardCharsets.UTF_8));
			}
		}

		private void parse(String query) {
			if (query == null || query.isEmpty()) return;
			for (String pair : query.split("&")) {
				int i = pair.indexOf('=');
				String k = i < 0 ? pair : pair.substring(0, i);
				String v = i < 0 ? "" : pair.substring(i + 1);
				params.put(decode(k), decode(v));
			}
		}

		public String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		public int i(String name, int def) {
			try {
				return Integer.parseInt(p(name).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** The signed-in user of the request: user_id, or "" when logged out. */
		public String user() {
			return p("user_id");
		}
	}

	public final Store store = new Store();
	private final Map<String, Handler> routes = new HashMap<>();
	private final Map<String, RawHandler> rawRoutes = new HashMap<>();
	private HttpServer http;

	public StubServer() {
		Areas.register(this);
	}

	/** Routes a request by "Action" or "Action/cmd". */
	public void on(String key, Handler handler) {
		routes.put(key, handler);
	}

	/** The handler registered for "Action/cmd" or "Action", or null: a shared request can hand on to it. */
	public Handler route(String key) {
		return routes.get(key);
	}

	/** Routes a request by the start of its path, for requests with no Action. */
	public void onPath(String pathPrefix, RawHandler handler) {
		rawRoutes.put(pathPrefix, handler);
	}

	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		if (http != null) http.stop(0);
	}

	/** Starts a server on a free port and points the JVM's HTTP proxy at it. */
	public static StubServer startProxy() throws IOException {
		StubServer server = new StubServer();
		int port = server.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("http.nonProxyHosts", "");
		return server;
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			Request request = new Request(exchange);
			Handler handler = null;
			String action = request.p("Action");
			if (!action.isEmpty()) {
				handler = routes.get(action + "/" + request.p("cmd"));
				if (handler == null) handler = routes.get(action);
			}
			if (handler != null) {
				JSONObject response = new JSONObject();
				Object code = handler.handle(request, response);
				response.put("result-code", code == null ? "0" : String.valueOf(code));
				send(exchange, 200, "application/json; charset=utf-8",
						new JSONObject().put("Response", response).toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
			String best = null;
			for (String prefix : rawRoutes.keySet()) {
				if (request.path.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
			}
			if (best != null) {
				rawRoutes.get(best).handle(request, exchange);
				return;
			}
			if (request.path.matches(".*\\.(png|jpg|jpeg|gif)$")) {
				send(exchange, 200, "image/png", Store.png(request.path));
				return;
			}
			JSONObject unknown = new JSONObject().put("result-code", "1").put("message", "unknown request");
			send(exchange, 200, "application/json; charset=utf-8",
					new JSONObject().put("Response", unknown).toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	public static void main(String[] args) throws IOException {
		int port = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("stand-in server on 127.0.0.1:" + port);
	}
}
