/*
 * Calls the stub backend over real HTTP to pin down the rules the app relies on: routing, login
 * hashing, token statuses, multipart upload with served pictures, and the order offer, push and
 * accept sequence. post form-encodes key/value pairs, requires HTTP 200 and parses the JSON reply;
 * login and status wrap it for the two common cases. Outcomes come as status codes: 1000 success,
 * 1001 refusal, 1004 unknown route, 2006 for an unknown or logged-out token, 2034 for a replaced
 * one, 3003 for a second accept. The backend is started once and not reset here, so each test uses
 * its own driver or registers a new one.
 */
package stub.backend;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** The backend rules the app's jobs rest on. Uses seed driver 13800000003, 13800000002 with order 2004, and registers 13600000099. */
public class BackendTest {

	static final HttpClient CLIENT = HttpClient.newHttpClient();
	static final String MD5_123456 = "e10adc3949ba59abbe56e057f20f883e";

	@BeforeClass
	public static void up() {
		Backend.start();
	}

	/**
	 * kv alternates names and values, and an odd length throws on the missing value. Only values
	 * are URL-encoded; for example ("a", "x y") is sent as a=x+y.
	 */
	static JsonObject post(String url, String... kv) throws Exception {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			// No separator before the first pair.
			b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], UTF_8));
		}
		HttpRequest r = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(b.toString())).build();
		HttpResponse<String> res = CLIENT.send(r, HttpResponse.BodyHandlers.ofString(UTF_8));
		// Outcomes live in the JSON status; the HTTP status must be 200 regardless.
		assertEquals(200, res.statusCode());
		return JsonParser.parseString(res.body()).getAsJsonObject();
	}

	static String login(String mobile, String password, String token) throws Exception {
		JsonObject r = post("https://www.freight-api.example/huoguitong/index.php?s=/Api/user/login", "username", mobile, "password", password,
				"session_id", token, "user_type", "1");
		assertEquals(r.toString(), 1000, r.get("status").getAsInt());
		// Returns the session id the backend issued, which the test below shows to be the token
		// passed in.
		return r.get("session_id").getAsString();
	}

	static int status(String route, String token) throws Exception {
		// Posts only the session id. The host and prefix differ from login's on purpose, since the
		// backend ignores both.
		return post("https://www.cargo.example/cargo/index.php?s=" + route, "session_id", token).get("status").getAsInt();
	}

	@Test
	public void routesIgnoreCaseHostAndPrefix() throws Exception {
		// Route segments match ignoring case.
		assertEquals(1000, status("/api/INFO/getsessionid", ""));
		assertEquals(1000, status("/Api/Info/getSessionId", ""));
		// A route with extra segments after the method, under yet another prefix, still resolves.
		JsonObject r = post("https://www.app-server.example/api/index.php?s=/Api/Index/appUpdate/type/2");
		assertEquals("1.0", r.getAsJsonObject("data").get("apk_num").getAsString());
		assertEquals(1004, status("/Api/Nothing/here", ""));
	}

	@Test
	public void loginChecksMd5IgnoringCase() throws Exception {
		JsonObject r = post("https://www.freight-api.example/huoguitong/index.php?s=/Api/user/login", "username", "13800000003", "password",
				"e10adc3949ba59abbe56e057f20f883f", "session_id", "t-wrong");
		assertEquals(1001, r.get("status").getAsInt());
		assertEquals("t-upper", login("13800000003", MD5_123456.toUpperCase(), "t-upper"));
	}

	@Test
	public void tokensGive2006And2034() throws Exception {
		// device-a's token works until device-b logs the same driver in; after that it gets 2034.
		// A token never issued, or one logged out, gets 2006.
		String a = login("13800000003", MD5_123456, "device-a");
		assertEquals(1000, status("/Api/user/getdrivermsg", a));
		assertEquals(2006, status("/Api/user/getdrivermsg", "never-issued"));
		String b = login("13800000003", MD5_123456, "device-b");
		assertEquals(2034, status("/Api/User/getIndexUserInfo", a));
		assertEquals(1000, status("/Api/User/getIndexUserInfo", b));
		assertEquals(1000, status("/Api/user/logout", b));
		assertEquals(2006, status("/Api/User/getIndexUserInfo", b));
	}

	@Test
	public void uploadIsServedBack() throws Exception {
		// Registration needs the SMS code read back from the backend, with the same session id
		// throughout.
		String mobile = "13600000099", token = "reg-device";
		assertEquals(1000, post("https://www.api.example/app/index.php?s=/Api/user/getRegisterSms", "mobile", mobile, "session_id", token)
				.get("status").getAsInt());
		assertNotNull(Backend.lastSms(mobile));
		assertEquals(1000, post("https://www.api.example/app/index.php?s=/Api/User/checkRegSmsCode", "mobile", mobile, "session_id", token,
				"verify", Backend.lastSms(mobile)).get("status").getAsInt());
		// Bytes sent as the file part and compared byte for byte after download, so the multipart
		// parser must neither alter nor cut any of them.
		byte[] jpeg = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, 13, 10, 45, 45, 4, (byte) 0xff, (byte) 0xd9};
		String boundary = "b0undary";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (String[] kv : new String[][] {{"mobile", mobile}, {"session_id", token}, {"password", MD5_123456}, {"real_name", "测试"}}) {
			// Each text field is its own part, with CRLF after its headers and after its value.
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + kv[0] + "\"\r\n\r\n" + kv[1] + "\r\n").getBytes(UTF_8));
		}
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"pic_identity_card\"; filename=\"a.jpg\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(UTF_8));
		body.write(jpeg);
		// The CRLF before the closing boundary belongs to the delimiter, not to the file's bytes.
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(UTF_8));
		HttpRequest r = HttpRequest.newBuilder(URI.create("https://www.freight.example/app/index.php?s=/Api/User/registerForDriver"))
				.header("Content-Type", "multipart/form-data; boundary=" + boundary).POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build();
		JsonObject reg = JsonParser.parseString(CLIENT.send(r, HttpResponse.BodyHandlers.ofString(UTF_8)).body()).getAsJsonObject();
		assertEquals(reg.toString(), 1000, reg.get("status").getAsInt());
		assertEquals("测试", Backend.driver(mobile).get("real_name"));

		JsonObject info = post("https://api.example/app/index.php?s=/Api/User/getUserInfo", "session_id", reg.get("session_id").getAsString());
		String path = info.getAsJsonObject("data").getAsJsonObject("pic_identity_card").get("goods_img").getAsString();
		// The stored picture path is relative, so each of these prefixes must serve the same
		// bytes.
		for (String prefix : new String[] {"http://api.example/app", "http://www.cargo.example/cargo", "http://www.app-server.example/huoguitong"}) {
			HttpResponse<byte[]> img = CLIENT.send(HttpRequest.newBuilder(URI.create(prefix + path)).build(), HttpResponse.BodyHandlers.ofByteArray());
			assertEquals(200, img.statusCode());
			assertArrayEquals(jpeg, img.body());
		}
	}

	@Test
	public void offerFetchAccept() throws Exception {
		String token = login("13800000002", MD5_123456, "tons-device");
		assertEquals(1001, post("https://www.freight.example/app/index.php?s=/Api/Order/driverAcceptOrder", "session_id", token, "id", "2004")
				.get("status").getAsInt()); // not offered yet
		// The operator route offers order 2004 to that driver and queues a push under the driver's
		// mobile as alias.
		String body = CLIENT.send(HttpRequest.newBuilder(URI.create("http://operator.example/operator/offerOrder?mobile=13800000002&order_id=2004"))
				.build(), HttpResponse.BodyHandlers.ofString()).body();
		assertEquals(1000, JsonParser.parseString(body).getAsJsonObject().get("status").getAsInt());

		// The push's extra is a JSON string holding data.id. A second fetch returns {}, so a fetch
		// removes the queued push.
		JsonObject push = JsonParser.parseString(CLIENT.send(HttpRequest.newBuilder(URI.create("http://api.jpush.cn/push/fetch?alias=13800000002"))
				.build(), HttpResponse.BodyHandlers.ofString(UTF_8)).body()).getAsJsonObject();
		JsonObject data = JsonParser.parseString(push.get("extra").getAsString()).getAsJsonObject().getAsJsonObject("data");
		assertEquals("2004", data.get("id").getAsString());
		assertEquals("{}", CLIENT.send(HttpRequest.newBuilder(URI.create("http://api.jpush.cn/push/fetch?alias=13800000002")).build(),
				HttpResponse.BodyHandlers.ofString()).body());

		// The first accept after the offer succeeds and records the driver; a second accept gets
		// 3003.
		assertEquals(1000, post("https://www.freight.example/app/index.php?s=/Api/Order/driverAcceptOrder", "session_id", token, "id", "2004")
				.get("status").getAsInt());
		assertEquals(3003, post("https://www.freight.example/app/index.php?s=/Api/Order/driverAcceptOrder", "session_id", token, "id", "2004")
				.get("status").getAsInt());
		Map<String, Object> order = Backend.order("2004");
		assertEquals("13800000002", order.get("driver"));
		// The accepted order must appear, its id quoted as a string, in the driver's handling
		// list.
		JsonObject handle = post("https://www.freight-app.example/huoguitong/index.php?s=/Api/Order/driverGetHandleOrder", "session_id", token, "start", "0");
		assertFalse(handle.getAsJsonArray("data").toString().indexOf("\"2004\"") < 0);
	}
}
