// Stand-in for the ride-hailing backend (not available): serves the app's API on the JDK's own HTTP(S) server, TLS on
// 127.0.0.1:443 (key server.p12 beside the seed file, password changeit) and plain HTTP on 127.0.0.1:80; both ports
// answer every path, whatever the host name (ride-api.example, app-server.example, driver-portal.example).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
	public static final String DEFAULT_SEED = "stubs/server/seed.txt";
	static final String PASSWORD = "changeit";

	private final State state;
	private final HttpsServer https;
	private final HttpServer http;
	private final AtomicInteger busy = new AtomicInteger();
	private volatile long lastAnswer;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		return t;
	});

	/** Arguments (all optional): https port, http port, seed file. */
	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 443, args.length > 1 ? Integer.parseInt(args[1]) : 80,
				args.length > 2 ? args[2] : DEFAULT_SEED);
	}

	/** Starts both servers where the app's name ride-api.example points (stubs/hosts: 127.0.0.1) with the state loaded from seedPath; the key store lies beside it. */
	public static StubServer start(int httpsPort, int httpPort, String seedPath) throws Exception {
		return new StubServer(httpsPort, httpPort, seedPath);
	}

	private StubServer(int httpsPort, int httpPort, String seedPath) throws Exception {
		state = new State(seedPath);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		File p12 = new File(new File(seedPath).getAbsoluteFile().getParentFile(), "server.p12");
		try (InputStream in = new FileInputStream(p12)) {
			ks.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		InetAddress lo;
		try {
			lo = InetAddress.getByName("ride-api.example");
		} catch (UnknownHostException e) {
			lo = InetAddress.getLoopbackAddress();
		}
		https = HttpsServer.create(new InetSocketAddress(lo, httpsPort), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
		for (HttpServer s : new HttpServer[] { https, http }) {
			s.createContext("/", this::handle);
			s.setExecutor(pool);
			s.start();
		}
		System.out.println("[stub] server stand-in on https://" + lo.getHostAddress() + ":" + httpsPort + " and http://" + lo.getHostAddress() + ":" + httpPort
				+ " (seed " + seedPath + ")");
	}

	public void stop() {
		https.stop(0);
		http.stop(0);
		pool.shutdownNow();
	}

	/** Puts the state back to the seed (also GET/POST /stub/reset). */
	public void reset() throws IOException {
		state.reset();
	}

	/** True when no request is being answered and none came for the last ms (tests let the app's calls settle). */
	public boolean quiet(long ms) {
		return busy.get() == 0 && System.currentTimeMillis() - lastAnswer > ms;
	}

	private void handle(HttpExchange ex) throws IOException {
		int code = 200;
		busy.incrementAndGet();
		try {
			String path = ex.getRequestURI().getPath(), lower = path.toLowerCase(Locale.ROOT);
			Map<String, String> p = new HashMap<>();
			Map<String, byte[]> up = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) multipart(body, type, p, up);
			else form(new String(body, StandardCharsets.UTF_8), p);

			String json = null, html = null;
			byte[] bytes = null;
			if (lower.equals("/stub/reset")) {
				state.reset();
				json = "{\"ret\":\"200\",\"msg\":\"reset\"}";
			} else if (lower.startsWith("/stub/")) {
				json = state.hook(lower.substring(6), p);
			} else if (lower.startsWith("/xxxs/public/")) {
				bytes = state.file(path.substring("/xxxs/Public/".length()));
			} else if (lower.startsWith("/xxxs/index.php/sectiondr/active/")) {
				html = page(lower.substring(lower.lastIndexOf('/') + 1));
			} else if (lower.startsWith("/xxxs/index.php/")) {
				String route = lower.substring("/xxxs/index.php/".length());
				json = state.api(route.endsWith("/") ? route.substring(0, route.length() - 1) : route, p, up);
			}
			if (json != null) send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
			else if (html != null) send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			else if (bytes != null) send(ex, 200, lower.endsWith(".png") ? "image/png" : "application/octet-stream", bytes);
			else send(ex, code = 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, code = 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			System.out.println("[stub] " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host")
					+ ex.getRequestURI().getPath() + " -> " + code);
			ex.close();
			lastAnswer = System.currentTimeMillis();
			busy.decrementAndGet();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** The driver-portal pages (竞赛, 秘籍, 咨询) the app opens in a WebView. */
	private static String page(String name) {
		String title = name.equals("jingsai") ? "竞赛" : name.equals("miji") ? "秘籍" : name.equals("zixun") ? "咨询" : null;
		if (title == null) return null;
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1><p>司机" + title + "页面</p></body></html>";
	}

	/** application/x-www-form-urlencoded (body or query string). */
	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (kv.isEmpty()) continue;
			p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
					i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private static final Pattern NAME = Pattern.compile("(?<![a-zA-Z])name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	/** multipart/form-data: text fields into p, file fields into up (and their file names as "<field>.filename"). */
	private static void multipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> up) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (!b.find()) return;
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), data = part.substring(h + 4);
			if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
			Matcher n = NAME.matcher(head), f = FILENAME.matcher(head);
			if (!n.find()) continue;
			byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
			if (f.find()) {
				up.put(n.group(1), bytes);
				p.put(n.group(1) + ".filename", f.group(1));
			} else {
				p.put(n.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}
}
