package stub.backend;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stands in for the app's backend (the `index.php?s=/Api/Controller/action` server behind every host name of
 * stubs/server/hosts): http on 127.0.0.1:80, https on 127.0.0.1:443 (stubs/server/server.p12). Routes on `s=`
 * case-insensitively whatever the host and path prefix, always HTTP 200 with JSON, on https only (plain http gets 403);
 * serves uploaded files by GET;
 * /push/fetch for the push stand-in and /operator/offerOrder for offers the app never makes. State: {@link State},
 * starting from stubs/server/seed.json (-Dstub.seed).
 */
public class Backend {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static HttpServer http;
	private static HttpsServer https;
	private static ExecutorService pool;
	static State state;

	/** Starts both servers once per JVM. */
	public static synchronized void start() {
		if (state != null || System.getProperty("stub.backend.started") != null) {
			return;
		}
		try {
			State s = seed();
			pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-backend");
				t.setDaemon(true);
				return t;
			});
			InetAddress lo = InetAddress.getByName("127.0.0.1");
			state = s;
			http = HttpServer.create(new InetSocketAddress(lo, 80), 50);
			http.createContext("/", Backend::handle);
			http.setExecutor(pool);
			https = HttpsServer.create(new InetSocketAddress(lo, 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl(System.getProperty("stub.keystore", "stubs/server/server.p12"))));
			https.createContext("/", Backend::handle);
			https.setExecutor(pool);
			http.start();
			https.start();
			System.setProperty("stub.backend.started", "true");
		} catch (Exception e) {
			stop();
			throw new IllegalStateException("backend did not start: " + e, e);
		}
	}

	private static State seed() throws IOException {
		return new State(Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json")),
				Paths.get(System.getProperty("stub.sms.file", "target/sms.txt")));
	}

	/** Starts again from the seed, for a test that needs the seed's state. */
	public static synchronized void reset() throws IOException {
		state = seed();
	}

	public static synchronized void stop() {
		if (http != null) http.stop(0);
		if (https != null) https.stop(0);
		if (pool != null) pool.shutdownNow();
		http = null;
		https = null;
		pool = null;
		state = null;
		System.clearProperty("stub.backend.started");
	}

	public static void main(String[] args) {
		start();
		System.out.println("backend on 127.0.0.1:80 and :443");
	}

	// ---- accessors for tests (copies, plain java types) ----

	public static Map<String, Object> driver(String mobile) {
		synchronized (state) {
			return State.copy(state.drivers.get(mobile));
		}
	}

	public static Map<String, Object> order(String id) {
		synchronized (state) {
			return State.copy(state.orders.get(id));
		}
	}

	/** The last SMS code sent to that mobile, or null. */
	public static String lastSms(String mobile) {
		synchronized (state) {
			return state.codes.get(mobile);
		}
	}

	/** Offers an order to a driver as the operator does; the msg_id of the push, or null when refused. */
	public static String offer(String mobile, String orderId) {
		synchronized (state) {
			Map<String, Object> r = state.offer(mobile, orderId);
			return (String) r.get("msg_id");
		}
	}

	/** The last position updatePosition sent for that driver, or null. */
	public static Map<String, Object> position(String mobile) {
		synchronized (state) {
			return State.copy(state.positions.get(mobile));
		}
	}

	/** The messages that driver sees, of a type "1" "2" "3". */
	public static List<Object> messages(String mobile, String type) {
		synchronized (state) {
			return State.copy(state.messagesOf(mobile, type));
		}
	}

	/** The texts of every SMS sent to that mobile (codes and invitations), oldest first. */
	public static List<String> sms(String mobile) {
		synchronized (state) {
			return state.sms.stream().filter(m -> mobile.equals(m.get("mobile"))).map(m -> (String) m.get("text")).collect(Collectors.toList());
		}
	}

	/** The feedback kept: {mobile, content, time}, oldest first. */
	public static List<Object> feedback() {
		synchronized (state) {
			return State.copy(state.feedback);
		}
	}

	/** The next request of that route (as "user/getdrivermsg") fails with HTTP 500, as a network or server fault. */
	public static void failNext(String route) {
		failing.add(route.toLowerCase(Locale.ROOT));
	}

	private static final Set<String> failing = ConcurrentHashMap.newKeySet();

	/** Operator: publishes the app version apkNum (the seed's is the app's own), with its APK. */
	public static void publishVersion(String apkNum) throws IOException {
		state.publish(apkNum);
	}

	// ---- HTTP ----

	private static SSLContext ssl(String keystore) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath();
			Map<String, String> p = new LinkedHashMap<>();
			Map<String, byte[]> files = new LinkedHashMap<>();
			form(uri.getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
				multipart(body, ct, p, files);
			} else if (body.length > 0) {
				form(new String(body, UTF_8), p);
			}
			State st = state;
			String s = p.get("s");
			if (path.startsWith("/push/fetch")) {
				json(ex, st.pushFetch(p.get("alias")));
			} else if (path.startsWith("/operator/")) {
				json(ex, st.operator(path.substring("/operator/".length()), p));
			} else if (s != null && !(ex instanceof HttpsExchange)) {
				send(ex, 403, "text/plain", "https only".getBytes(UTF_8));
			} else if (s != null) {
				// s=/Api/Ctrl/action[/key/value...]
				String[] seg = s.replaceAll("^/+", "").split("/");
				for (int i = 3; i + 1 < seg.length; i += 2) {
					p.putIfAbsent(seg[i], seg[i + 1]);
				}
				String route = (seg.length >= 3 ? seg[1] + "/" + seg[2] : s).toLowerCase(Locale.ROOT);
				String html = st.page(route);
				if (failing.remove(route)) {
					send(ex, 500, "text/plain", "failed".getBytes(UTF_8));
				} else if (html != null) {
					send(ex, 200, "text/html; charset=UTF-8", html.getBytes(UTF_8));
				} else {
					json(ex, st.route(route, p, files));
				}
			} else {
				byte[] f = st.file(path);
				if (f == null) {
					send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
				} else {
					send(ex, 200, path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg", f);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("status", 1001);
			r.put("message", "服务器错误");
			json(ex, r);
		} finally {
			ex.close();
		}
	}

	private static void json(HttpExchange ex, Map<String, Object> r) throws IOException {
		send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(r).getBytes(UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
	}

	static void form(String q, Map<String, String> p) {
		if (q == null) return;
		for (String kv : q.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8);
			p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");

	/** multipart/form-data: text parts into p, parts with a filename into files. */
	static void multipart(byte[] b, String ct, Map<String, String> p, Map<String, byte[]> files) {
		String boundary = ct.replaceAll("(?i)^.*boundary=\"?([^\";]+)\"?.*$", "$1");
		byte[] delim = ("\r\n--" + boundary).getBytes(ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(ISO_8859_1);
		int pos = indexOf(b, Arrays.copyOfRange(delim, 2, delim.length), 0); // the first one has no CRLF before it
		if (pos < 0) return;
		pos += delim.length - 2;
		while (pos + 1 < b.length && !(b[pos] == '-' && b[pos + 1] == '-')) {
			pos += 2;
			int head = indexOf(b, crlf2, pos);
			int next = indexOf(b, delim, pos);
			if (head < 0 || next < 0 || head > next) break;
			String h = new String(b, pos, head - pos, UTF_8);
			byte[] content = Arrays.copyOfRange(b, head + 4, next);
			pos = next + delim.length;
			Matcher m = NAME.matcher(h);
			if (m.find()) {
				if (h.toLowerCase(Locale.ROOT).contains("filename=")) {
					if (content.length > 0) files.put(m.group(1), content);
				} else {
					p.put(m.group(1), new String(content, UTF_8));
				}
			}
		}
	}

	private static int indexOf(byte[] b, byte[] n, int from) {
		outer:
		for (int i = from; i <= b.length - n.length; i++) {
			for (int j = 0; j < n.length; j++) {
				if (b[i + j] != n[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
