package agriserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Replacement for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 that answers
 * every endpoint the app calls, from its own state and the seed data file seed.json beside it. Every call
 * is a POST whose parameters come in the query, the form body or both (merged); answers are UTF-8 JSON,
 * `state` "0" for success; a path that no endpoint serves answers 404, and so does the next request to a
 * path that a test made fail ({@link #failNext}). Pages (app/*.html) come back as
 * HTML and images (pic/...) as a small PNG.
 * Start it in-process with {@link #get()}, or as a program with {@link #main}.
 */
public class AgriServer {

	/** One endpoint: the merged request parameters in, the reply out (a String is sent as HTML). */
	public interface Api {
		Object answer(Map<String, String> p) throws Exception;
	}

	private static AgriServer instance;

	private final HttpServer http;
	private final Map<String, Api> routes = new LinkedHashMap<>();
	private final Gson gson = new Gson();
	private final AtomicLong ids = new AtomicLong(1000);
	private final Set<String> failing = ConcurrentHashMap.newKeySet();
	private Map<String, Map<String, List<Map<String, Object>>>> data;

	private AgriServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		reset();
		AccountApi.install(this);
		HomeApi.install(this);
		ExpertApi.install(this);
		KnowledgeApi.install(this);
		ShopApi.install(this);
		OrderApi.install(this);
		ServeApi.install(this);
		PersonApi.install(this);
		http.start();
	}

	/** The server of this process, started on a free port the first time; points the app at it. */
	public static synchronized AgriServer get() {
		if (instance == null) {
			try {
				instance = new AgriServer(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("agri.top", instance.url());
			System.setProperty("agri.pic", instance.url() + "pic/");
			System.setProperty("agri.help", instance.url() + "app/help.html");
		}
		return instance;
	}

	public static void main(String[] args) throws IOException {
		AgriServer server = new AgriServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("serving on " + server.url());
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** Back to the seed data: every table as seed.json has it. */
	public synchronized void reset() {
		try (InputStream in = AgriServer.class.getResourceAsStream("/seed.json")) {
			data = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
					new TypeToken<Map<String, Map<String, List<Map<String, Object>>>>>() {}.getType());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		failing.clear();
	}

	/** The next request to this path fails (HTTP 404), as a lost connection or a server error would. */
	public void failNext(String path) {
		failing.add("/" + path);
	}

	public void on(String path, Api api) {
		routes.put("/" + path, api);
	}

	/** The rows of one table of an area, to read and change. */
	public synchronized List<Map<String, Object>> table(String area, String name) {
		return data.computeIfAbsent(area, k -> new LinkedHashMap<>()).computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** The first row of a table whose key holds the value (compared as text), or null. */
	public Map<String, Object> find(String area, String name, String key, Object value) {
		for (Map<String, Object> row : table(area, name)) {
			if (String.valueOf(row.get(key)).equals(String.valueOf(value))) {
				return row;
			}
		}
		return null;
	}

	public String newId() {
		return String.valueOf(ids.incrementAndGet());
	}

	public static Map<String, Object> ok(Object data) {
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("state", "0");
		reply.put("msg", "成功");
		reply.put("data", data);
		return reply;
	}

	public static Map<String, Object> fail(String msg) {
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("state", "1");
		reply.put("msg", msg);
		return reply;
	}

	/** {"rows": [...]}: page p.page (from 1) of p.rows rows; empty past the end. */
	public static Map<String, Object> page(List<?> rows, Map<String, String> p) {
		int size = Integer.parseInt(p.getOrDefault("rows", "10"));
		int from = (Integer.parseInt(p.getOrDefault("page", "1")) - 1) * size;
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("rows", from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size))));
		return reply;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try {
			if (path.startsWith("/pic/")) {
				body = PLACEHOLDER_PNG;
				type = "image/png";
			} else {
				Map<String, String> p = new LinkedHashMap<>();
				parse(exchange.getRequestURI().getRawQuery(), p);
				parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), p);
				Api api = failing.remove(path) ? null : routes.get(path);
				if (api == null) {
					status = 404;
				}
				Object reply;
				synchronized (this) {
					reply = api == null ? fail("no such page: " + path) : api.answer(p);
				}
				if (reply instanceof String) {
					type = "text/html; charset=utf-8";
					body = ((String) reply).getBytes(StandardCharsets.UTF_8);
				} else {
					body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			body = gson.toJson(fail(String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static void parse(String pairs, Map<String, String> into) {
		if (pairs == null) {
			return;
		}
		for (String pair : pairs.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	/** A 1x1 grey PNG, the answer to every image. */
	private static final byte[] PLACEHOLDER_PNG = java.util.Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGM4cOAAAASEAkHhja8nAAAAAElFTkSuQmCC");
}
