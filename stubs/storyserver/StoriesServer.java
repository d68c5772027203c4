/*
 * Stand-in for the stories server, which can't be had here. It serves the stories and infos in
 * stories.json and infos.json beside this file over HTTP on this machine:
 *   GET /stories?since=T   stories updated after T, each with count = number of published stories;
 *                          the full texts of stories that are not free are withheld
 *   GET /stories/<sku>     that story whole, as after a purchase
 *   GET /infos?since=T     infos created after T
 */
package storyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import us.monoid.json.JSONArray;
import us.monoid.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class StoriesServer {

	private final HttpServer server;
	private final JSONArray stories;
	private final JSONArray infos;
	/** Path and query of every request, in order. */
	public final List<String> requests = new ArrayList<String>();

	private StoriesServer(int port) throws Exception {
		stories = new JSONArray(read("stories.json"));
		infos = new JSONArray(read("infos.json"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Port 0 takes any free port. */
	public static StoriesServer start(int port) throws Exception {
		return new StoriesServer(port);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The story leaves the catalogue: the next sync reports it NOT_AVAILABLE. */
	public synchronized void withdraw(String sku) throws Exception {
		JSONObject story = find(sku);
		story.put("state", "NOT_AVAILABLE");
		story.put("updatedAt", story.getLong("updatedAt") + 100000);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		requests.add(query == null ? path : path + "?" + query);
		long since = query != null && query.startsWith("since=") ? Long.parseLong(query.substring(6)) : 0;
		try {
			String body;
			if (path.equals("/stories")) {
				body = stories(since).toString();
			} else if (path.equals("/infos")) {
				body = newer(infos, "createdAt", since).toString();
			} else if (path.startsWith("/stories/") && find(path.substring(9)) != null) {
				body = find(path.substring(9)).toString();
			} else {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		} catch (Exception e) {
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private JSONArray stories(long since) throws Exception {
		int published = 0;
		for (int i = 0; i < stories.length(); i++) {
			if ("PUBLISHED".equals(stories.getJSONObject(i).getString("state"))) {
				published++;
			}
		}
		JSONArray answer = newer(stories, "updatedAt", since);
		for (int i = 0; i < answer.length(); i++) {
			JSONObject story = new JSONObject(answer.getJSONObject(i).toString());
			story.put("count", published);
			if (!story.optBoolean("free")) {
				story.remove("text");
				story.remove("text_en");
			}
			answer.put(i, story);
		}
		return answer;
	}

	private static JSONArray newer(JSONArray all, String timeField, long since) throws Exception {
		JSONArray answer = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getLong(timeField) > since) {
				answer.put(all.getJSONObject(i));
			}
		}
		return answer;
	}

	private JSONObject find(String sku) throws Exception {
		for (int i = 0; i < stories.length(); i++) {
			if (sku.equals(stories.getJSONObject(i).getString("sku"))) {
				return stories.getJSONObject(i);
			}
		}
		return null;
	}

	private static String read(String name) throws IOException {
		try (InputStream in = StoriesServer.class.getResourceAsStream(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
