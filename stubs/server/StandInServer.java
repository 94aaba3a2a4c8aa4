// Stand-in for the maker's servers (not reachable here): the "apps for you" sync and its pictures, the action and
// recommendation reports, the recommendation catalogue and the house-ad zones with their hit and click counters.
// It answers from data.json (next to this file) on 127.0.0.1; the system property "applib.server" points the
// library's fixed URLs at it (app.res.core.net.HttpHelper.resolve). What it receives is kept in memory.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class StandInServer {
	// the ad server's own address, written into its answers as the real one would be
	private static final String ADS = "https://ads.service.example/ads/";

	/** Received: the actions of the action reports, the recommendation reports, ad hits and clicks (query and Cookie). */
	public final List<JSONObject> actions = new CopyOnWriteArrayList<JSONObject>();
	public final List<JSONObject> recomReports = new CopyOnWriteArrayList<JSONObject>();
	public final List<Map<String, String>> hits = new CopyOnWriteArrayList<Map<String, String>>();
	public final List<Map<String, String>> clicks = new CopyOnWriteArrayList<Map<String, String>>();

	private final JSONObject data;
	private final Map<String, Integer> rotation = new ConcurrentHashMap<String, Integer>();
	private int visitors;
	private volatile boolean maintenance;
	private HttpServer http;

	public StandInServer() throws IOException, JSONException {
		try (InputStream in = StandInServer.class.getResourceAsStream("data.json")) {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Starts on 127.0.0.1 on a free port; returns the base URL (the value for "applib.server"). */
	public String start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.start();
		return getBaseUrl();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** While on, every request is answered with the hoster's HTML maintenance page. */
	public void setMaintenance(boolean on) {
		maintenance = on;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = parse(exchange.getRequestURI().getRawQuery());
		q.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		int status = 200;
		String type = "application/json";
		byte[] body;
		try {
			if (maintenance) {
				type = "text/html";
				body = "<html><body><h1>Down for maintenance</h1></body></html>".getBytes(StandardCharsets.UTF_8);
			} else if (path.matches("/(imgs|fa4u)/pic\\d+") || path.equals("/ads/banner.php")) {
				type = "image/png";
				body = picture(path, q);
			} else {
				JSONObject reply = reply(path, q, cookie == null || cookie.isEmpty() ? null : cookie);
				body = reply == null ? null : reply.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (JSONException | RuntimeException e) {
			status = 400;
			body = "{\"result\":0}".getBytes(StandardCharsets.UTF_8);
		}
		if (body == null) {
			status = 404;
			body = new byte[0];
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private JSONObject reply(String path, Map<String, String> q, String cookie) throws JSONException {
		switch (path) {
			case "/mobile/sync.php":
				return sync(q);
			case "/imgs/mtime.php":
			case "/fa4u/mtime.php": {
				JSONObject app = app(Integer.parseInt(q.get("AppId")) - (path.startsWith("/fa4u") ? 4096 : 0));
				return app == null ? new JSONObject() : new JSONObject().put("mtime", app.getLong("mtime"));
			}
			case "/mobile/action_report.php": {
				JSONArray list = new JSONObject(q.get("report")).getJSONObject("report").optJSONArray("actions");
				for (int i = 0; list != null && i < list.length(); i++) {
					actions.add(list.getJSONObject(i));
				}
				return new JSONObject().put("result", 1);
			}
			case "/mobile/recom_report.php":
				recomReports.add(new JSONObject(q.get("report")).getJSONObject("report"));
				return new JSONObject().put("result", 1);
			case "/recom/get_concepts.php": {
				JSONArray con = new JSONArray();
				JSONObject app = app(q.get("Package"));
				if (app != null) {
					JSONObject concepts = app.getJSONObject("concepts");
					for (Iterator<String> it = concepts.keys(); it.hasNext(); ) {
						String phrase = it.next();
						con.put(new JSONObject().put("Phrase", phrase).put("Relevance", concepts.getString(phrase)));
					}
				}
				return new JSONObject().put("con", con);
			}
			case "/recom/update_exa_db.php": {
				// the catalogue rows of the apps after last_id
				JSONArray con = new JSONArray();
				JSONArray apps = data.getJSONArray("apps");
				int lastId = Integer.parseInt(q.get("last_id"));
				for (int i = 0; i < apps.length(); i++) {
					JSONObject app = apps.getJSONObject(i);
					JSONObject concepts = app.getJSONObject("concepts");
					for (Iterator<String> it = concepts.keys(); app.getInt("AppId") > lastId && it.hasNext(); ) {
						String phrase = it.next();
						con.put(new JSONObject().put("AppId", app.getInt("AppId")).put("AppPackage", app.getString("Package"))
								.put("Phrase", phrase).put("Relevance", concepts.getString(phrase)));
					}
				}
				return new JSONObject().put("con", con);
			}
			case "/ads/zone.php":
				return zone(q.get("zone"), cookie);
			case "/ads/hit.php":
			case "/ads/click.php":
				q.put("Cookie", cookie);
				(path.equals("/ads/hit.php") ? hits : clicks).add(q);
				return new JSONObject().put("result", 1);
		}
		return null;
	}

	// the app record, its translations (and those of its front picture under AppId + 4096) when the version sent is older
	private JSONObject sync(Map<String, String> q) throws JSONException {
		boolean myself = "1".equals(q.get("myself"));
		JSONObject app = myself ? app(q.get("Package")) : app(Integer.parseInt(q.get("appid")));
		if (app == null || app.getInt("Version") <= Integer.parseInt(q.get("ver"))) {
			return new JSONObject().put("result", new JSONObject().put("type", 0));
		}
		JSONObject record = new JSONObject();
		for (String key : new String[] {"AppId", "Package", "Version", "Feat", "UpdateDelay", "AutoRecomTimeout"}) {
			if (app.has(key)) {
				record.put(key, app.get(key));
			}
		}
		int id = app.getInt("AppId");
		JSONArray trans = new JSONArray();
		JSONArray langs = app.getJSONArray("trans");
		for (int i = 0; i < langs.length(); i++) {
			JSONArray t = langs.getJSONArray(i);
			trans.put(translation(id, t.getString(0), t.getString(1), t.getString(2), app.getJSONArray("list")));
			trans.put(translation(id + 4096, t.getString(0), t.getString(1), t.getString(3), app.getJSONArray("front")));
		}
		JSONObject reply = new JSONObject().put("result", new JSONObject().put("type", 1)).put("app", record).put("trans", trans);
		if (myself) {
			JSONArray ads = new JSONArray(); // a row for each zone, all house ads ("VM")
			JSONObject zones = data.getJSONObject("zones");
			for (Iterator<String> it = zones.keys(); it.hasNext(); ) {
				String name = it.next();
				ads.put(new JSONObject().put("AdProvider", "VM").put("AdType", "BA").put("PubId", ADS + "zone.php?zone=" + name)
						.put("timeout", zones.getJSONObject(name).getInt("timeout")));
			}
			reply.put("ads", ads);
		}
		return reply;
	}

	private JSONObject translation(int id, String lang, String title, String description, JSONArray list) throws JSONException {
		StringBuilder appList = new StringBuilder();
		for (int i = 0; i < list.length(); i++) {
			appList.append(String.format("%03x", list.getInt(i)));
		}
		return new JSONObject().put("AppId", id).put("Lang", lang).put("Title", URLEncoder.encode(title, StandardCharsets.UTF_8))
				.put("Description", URLEncoder.encode(description, StandardCharsets.UTF_8)).put("AppList", appList.toString());
	}

	// one ad of the zone, the banners taken in turn; a visitor without the cookie gets a new one
	private JSONObject zone(String name, String cookie) throws JSONException {
		JSONObject zone = data.getJSONObject("zones").getJSONObject(name);
		JSONArray banners = zone.getJSONArray("banners");
		JSONObject banner = banners.getJSONObject((rotation.merge(name, 1, Integer::sum) - 1) % banners.length());
		int id = banner.getInt("id");
		synchronized (this) {
			cookie = cookie != null ? cookie : "uid=" + ++visitors;
		}
		JSONObject ad = new JSONObject().put("adType", 1).put("provider", 1)
				.put("portraitUrl", ADS + "banner.php?id=" + id + "&o=p").put("landscapeUrl", ADS + "banner.php?id=" + id + "&o=l")
				.put("hitUrl", ADS + "hit.php?banner=" + id).put("clickUrl", ADS + "click.php?banner=" + id).put("cookie", cookie);
		// the zone's fields, then the banner's own, as written
		for (JSONObject from : new JSONObject[] {zone, banner}) {
			for (Iterator<String> it = from.keys(); it.hasNext(); ) {
				String key = it.next();
				if (!key.equals("banners") && !key.equals("id")) {
					ad.put(key, from.get(key));
				}
			}
		}
		return ad;
	}

	// a PNG drawn for the id: an app icon (/imgs/picN), a front picture (/fa4u/picN, N = AppId + 4096) or a banner
	private byte[] picture(String path, Map<String, String> q) throws IOException, JSONException {
		int id, width, height;
		if (path.equals("/ads/banner.php")) {
			id = Integer.parseInt(q.get("id"));
			width = "l".equals(q.get("o")) ? 480 : 320;
			height = 50;
		} else {
			boolean front = path.startsWith("/fa4u");
			id = Integer.parseInt(path.substring(9)) - (front ? 4096 : 0);
			if (app(id) == null) {
				return null;
			}
			width = front ? 480 : 96;
			height = front ? 800 : 96;
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor(id * 0.137f, 0.5f, 0.95f));
		g.fillRect(0, 0, width, height);
		g.setColor(Color.getHSBColor(id * 0.137f, 0.8f, 0.6f));
		g.fillOval(width / 4, height / 4, width / 2, height / 2);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private JSONObject app(int id) throws JSONException {
		return app("AppId", String.valueOf(id));
	}

	private JSONObject app(String packageName) throws JSONException {
		return app("Package", packageName);
	}

	private JSONObject app(String key, String value) throws JSONException {
		JSONArray apps = data.getJSONArray("apps");
		for (int i = 0; i < apps.length(); i++) {
			if (apps.getJSONObject(i).getString(key).equals(value)) {
				return apps.getJSONObject(i);
			}
		}
		return null;
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> fields = new HashMap<String, String>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}
}
