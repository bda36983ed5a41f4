/*
 * Replacement of the app's web backend, which can't be had here: an HTTP server on 127.0.0.1 that
 * serves every endpoint the app posts to, by file name (autentify.php, history.php, ...), keeps
 * what it is sent in memory and answers from it. Uploaded files are written to the given folder.
 *
 * Run: java -cp CLASSPATH backend.Backend PORT UPLOAD_FOLDER
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Backend {

	// Alerts this close to the asker, in km, are in its history
	static final double HISTORY_RADIUS_KM = 10;

	// Every form posted, with its endpoint under "endpoint", in arrival order
	public final List<Map<String, String>> posts = new ArrayList<Map<String, String>>();
	// Help requests and shouts by request id
	public final Map<String, Map<String, String>> alerts = new LinkedHashMap<String, Map<String, String>>();
	public final Map<String, Map<String, String>> users = new HashMap<String, Map<String, String>>();
	public final List<String> reports = new ArrayList<String>();
	public final Map<String, String> debugEnvs = new HashMap<String, String>();
	private final Map<String, TreeMap<Integer, byte[]>> chunks = new HashMap<String, TreeMap<Integer, byte[]>>();
	private final Map<String, Integer> lastChunks = new HashMap<String, Integer>();
	private final File uploadFolder;
	private final HttpServer server;
	private int requestCount;

	public Backend(int port, File uploadFolder) throws IOException {
		this.uploadFolder = uploadFolder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		server.createContext("/", exchange -> {
			try {
				answer(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				reply(exchange, 500, e.toString());
			}
		});
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new Backend(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Backend listening on 127.0.0.1:" + args[0]);
	}

	private synchronized void answer(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		String endpoint = path.substring(path.lastIndexOf('/') + 1);
		byte[] body = readAll(exchange.getRequestBody());
		if (endpoint.equals("uploader.php")) {
			reply(exchange, 200, upload(parse(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8), body));
			return;
		}
		// The app's form entities are ISO-8859-1
		Map<String, String> form = parse(new String(body, StandardCharsets.ISO_8859_1), StandardCharsets.ISO_8859_1);
		form.put("endpoint", endpoint);
		posts.add(form);
		JSONObject res = new JSONObject().put("response", "OK");
		String user = form.get("token");
		switch (endpoint) {
		case "autentify.php":
		case "gcmkey.php":
		case "geolocation.php":
		case "anonymous_session.php":
			Map<String, String> stored = users.get(user);
			if (stored == null) {
				users.put(user, stored = new HashMap<String, String>());
			}
			stored.putAll(form);
			break;
		case "request.php":
			Map<String, String> alert = new HashMap<String, String>();
			alert.put("requestid", String.valueOf(++requestCount));
			alert.put("request_time", String.valueOf(System.currentTimeMillis() / 1000));
			alert.put("gps_lat", form.get("gpsLat"));
			alert.put("gps_lon", form.get("gpsLon"));
			alert.put("description", form.get("description"));
			alert.put("type", form.containsKey("type") ? form.get("type") : "GAA");
			alert.put("radius", form.get("gpsRad"));
			alert.put("price", form.get("price"));
			alert.put("user", user);
			alerts.put(alert.get("requestid"), alert);
			res = new JSONObject().put("payload", new JSONObject().put("requestId", alert.get("requestid")));
			break;
		case "history.php":
			JSONArray near = new JSONArray();
			for (Map<String, String> a : alerts.values()) {
				if (distanceKm(a, form) <= HISTORY_RADIUS_KM) {
					near.put(new JSONObject(a));
				}
			}
			res = new JSONObject().put("payload", near);
			break;
		case "cancel_request.php":
		case "report_request.php":
			Map<String, String> request = alerts.get(form.get("requestId"));
			if (request == null) {
				res.put("response", "ERR");
			} else if (endpoint.equals("cancel_request.php")) {
				request.put("type", "GAG");
			} else {
				reports.add(form.get("requestId"));
			}
			break;
		case "godebug.php":
			debugEnvs.put(form.get("gcm_key"), form.get("env"));
			break;
		default:
			reply(exchange, 404, "no endpoint " + endpoint);
			return;
		}
		reply(exchange, 200, res.toString());
	}

	/**
	 * Keeps the chunk; once the end chunk and all before it are in, writes the whole file.
	 */
	private String upload(Map<String, String> query, byte[] chunk) throws IOException {
		String key = query.get("key");
		int id = Integer.parseInt(query.get("id"));
		TreeMap<Integer, byte[]> parts = chunks.get(key);
		if (parts == null) {
			chunks.put(key, parts = new TreeMap<Integer, byte[]>());
		}
		parts.put(id, chunk);
		if ("TRUE".equals(query.get("end"))) {
			lastChunks.put(key, id);
		}
		Integer last = lastChunks.get(key);
		if (last == null || parts.size() != last + 1) {
			return "chunk " + id + " of " + key + " stored";
		}
		File file = new File(uploadFolder, new File(query.get("fname")).getName());
		uploadFolder.mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			for (byte[] part : parts.values()) {
				out.write(part);
			}
		}
		chunks.remove(key);
		return "file " + file.getName() + " complete";
	}

	private static double distanceKm(Map<String, String> alert, Map<String, String> form) {
		double lat1 = Math.toRadians(Double.parseDouble(alert.get("gps_lat")));
		double lat2 = Math.toRadians(Double.parseDouble(form.get("gpsLat")));
		double dLon = Math.toRadians(Double.parseDouble(alert.get("gps_lon")) - Double.parseDouble(form.get("gpsLon")));
		double x = dLon * Math.cos((lat1 + lat2) / 2);
		return Math.sqrt(x * x + (lat2 - lat1) * (lat2 - lat1)) * 6371;
	}

	private static Map<String, String> parse(String encoded, java.nio.charset.Charset charset) {
		Map<String, String> values = new HashMap<String, String>();
		if (encoded != null && encoded.length() > 0) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				values.put(URLDecoder.decode(pair.substring(0, eq), charset), URLDecoder.decode(pair.substring(eq + 1), charset));
			}
		}
		return values;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
