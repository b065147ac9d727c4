/*
 * Holds all of the backend's data in these in-memory maps, rebuilt from the seed file each time a
 * State is constructed. Unlike a server with lasting storage, nothing here outlives the JVM or a
 * Backend.reset. Codes for text messages are written to smsFile rather than sent. Seed pictures
 * are generated squares, and the published APK is a small zip rather than a real package.
 */
package stub.backend;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The backend stand-in's state and its routes (see /Api names in api.md): drivers, tokens, SMS codes, orders and
 * their steps, offers waiting for the push stand-in, uploaded files, wallet, lines, messages and the seed's lists.
 * Records are maps of strings, as the seed gives them; every answer is computed from them.
 */
class State {

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	static final String[] PREFIXES = {"/huoguitong", "/sampledriver", "/service", "/cargo", "/app", "/api"};
	static final String[] PROFILE = {"id", "real_name", "idcard_sn", "plate", "car_type_id", "car_length", "car_width", "car_high",
			"car_loadweight", "emergency_mobile", "referee", "is_customs_car"};
	static final String[] RESIDENT = {"resident_province_id", "resident_city_id", "resident_downtown_id", "resident_street_id"};
	static final String[] DRIVER_PICS = {"pic_car_license", "pic_car_with_plate", "pic_customs", "pic_driving_license", "pic_identity_card",
			"pic_photo"};
	static final String[] ORDER_PICS = {"container_img", "seal_img", "pic_weigh_fee", "loading_car_img", "car_top_img", "lock_seal_img",
			"pic_receipt", "pic_consignment_bill", "pic_return_container", "pic_check_fee", "pic_high_fee", "pic_car_head", "pic_carton",
			"pic_loading_one", "pic_loading_tow", "pic_close_guimeng", "pic_lock_fengtiao"};
	static final String[] RISK_PICS = {"pic_car_head", "pic_carton", "pic_loading_one", "pic_loading_tow", "pic_close_guimeng",
			"pic_lock_fengtiao"};
	static final String[] TICKET_PICS = {"loading_car_img", "car_top_img", "lock_seal_img", "pic_return_container",
			"pic_consignment_bill", "pic_high_fee"};
	static final String[] FEES = {"multipoint_load_price", "weigh_fee", "high_fee", "night_fee", "land_fee", "parking_fee",
			"pass_driver_book_fee", "check_fee", "different_places_price"};
	static final String[] LINE = {"start_province_id", "start_province", "start_city_id", "start_city", "end_province_id",
			"end_province", "end_city_id", "end_city"};
	static final String[] ADDRESSES = {"StartAddress", "EndAddress", "CheckAddress"};
	static final Map<String, String> STATUS = Map.of("1", "待接单", "2", "已接单", "3", "已到厂", "4", "运输中", "5", "已完成", "6", "已取消");
	static final Map<String, String> MESSAGE_TYPE = Map.of("1", "系统消息", "2", "订单消息", "3", "资金消息");

	final Map<String, Map<String, Object>> drivers = new LinkedHashMap<>(); // by mobile
	final Map<String, Map<String, Object>> orders = new LinkedHashMap<>(); // by id
	final Map<String, String> sessions = new HashMap<>(); // login token -> mobile
	final Set<String> replaced = new HashSet<>(); // tokens replaced by a newer login (2034)
	final Set<String> anonymous = new HashSet<>();
	final Map<String, String> codes = new HashMap<>(); // mobile -> last SMS code
	final List<Map<String, Object>> sms = new ArrayList<>(); // every SMS sent
	final Set<String> regVerified = new HashSet<>();
	final Map<String, String> smsTokens = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>(); // path -> content
	final Map<String, Deque<Map<String, Object>>> offers = new HashMap<>(); // alias -> pushes not fetched yet
	final Map<String, Map<String, Object>> positions = new HashMap<>();
	final List<Map<String, Object>> feedback = new ArrayList<>();
	final List<Map<String, Object>> messages, regions, banks, carTypes, carAttrs, areas, docks, yards, articles;
	final Map<String, Object> pages, info, share, version;
	String apkPath;
	final Path smsFile;
	final Random random = new Random();
	int seq = 10000;

	@SuppressWarnings("unchecked")
	State(Path seedFile, Path smsFile) throws IOException {
		this.smsFile = smsFile;
		Map<String, Object> seed = (Map<String, Object>) relativeTimes(Backend.GSON.fromJson(Files.readString(seedFile, UTF_8), Map.class));
		Map<String, Object> places = (Map<String, Object>) seed.get("places");
		for (Object o : (List<Object>) seed.get("drivers")) {
			Map<String, Object> d = newDriver((Map<String, Object>) o);
			drivers.put(s(d, "mobile"), d);
		}
		for (Object o : (List<Object>) seed.get("orders")) {
			Map<String, Object> m = (Map<String, Object>) o;
			for (String k : ADDRESSES) {
				Object a = m.get(k);
				m.put(k, a instanceof String ? copy(places.get(a)) : a);
			}
			List<Object> mid = new ArrayList<>();
			for (Object a : (List<Object>) m.getOrDefault("MidAddress", List.of())) {
				mid.add(copy(places.get(a)));
			}
			m.put("MidAddress", mid);
			m.put("imgs", seedPics((Map<String, Object>) m.get("imgs")));
			for (String k : new String[] {"is_return", "driver_data_status", "driver_seal_status", "driver_arrive_status"}) {
				m.putIfAbsent(k, "0");
			}
			m.putIfAbsent("risk_status", "1");
			m.putIfAbsent("CheckAddress", new LinkedHashMap<>()); // none: {} (empty to the app)
			m.put("offered", new ArrayList<>());
			m.put("refused", new ArrayList<>());
			m.put("cancelled", new ArrayList<>());
			orders.put(s(m, "id"), m);
		}
		messages = (List<Map<String, Object>>) seed.get("messages");
		messages.forEach(m -> m.put("deleted", new ArrayList<>()));
		regions = (List<Map<String, Object>>) seed.get("regions");
		banks = (List<Map<String, Object>>) seed.get("banks");
		carTypes = (List<Map<String, Object>>) seed.get("car_types");
		carAttrs = (List<Map<String, Object>>) seed.get("car_attrs");
		areas = (List<Map<String, Object>>) seed.get("areas");
		docks = (List<Map<String, Object>>) seed.get("docks");
		yards = (List<Map<String, Object>>) seed.get("yards");
		articles = (List<Map<String, Object>>) seed.get("articles");
		pages = (Map<String, Object>) seed.get("pages");
		info = (Map<String, Object>) seed.get("info");
		share = (Map<String, Object>) seed.get("share");
		share.put("logo_url", seedPic(s(share, "logo")).get("goods_img"));
		version = (Map<String, Object>) seed.get("version");
		publish(s(version, "apk_num"));
	}

	/** The operator publishes a version: appUpdate and the share link point at its APK from then on. */
	synchronized void publish(String apkNum) throws IOException {
		version.put("apk_num", apkNum);
		apkPath = "/Uploads/apk/driver-" + apkNum + ".apk";
		files.put(apkPath, apk(apkNum));
	}

	// ---- routes ----

	/** Thrown to answer at once with a status other than 1000. */
	static class Fail extends RuntimeException {
		final Map<String, Object> reply;

		Fail(int status, String message) {
			super(message, null, false, false);
			reply = res(status, message);
		}
	}

	synchronized Map<String, Object> route(String r, Map<String, String> p, Map<String, byte[]> f) {
		try {
			return copy(dispatch(r, p, f)); // answered outside the lock
		} catch (Fail e) {
			return e.reply;
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> dispatch(String r, Map<String, String> p, Map<String, byte[]> f) {
		String tok = p.getOrDefault("session_id", "");
		switch (r) {
		// ---- session / account, open to any token ----
		case "info/getsessionid": {
			String t = "anon-" + UUID.randomUUID();
			anonymous.add(t);
			return put(ok("获取成功"), "session_id", t);
		}
		case "user/login": {
			Map<String, Object> d = drivers.get(p.getOrDefault("username", "").trim());
			if (d == null || !s(d, "password").equalsIgnoreCase(p.getOrDefault("password", ""))) throw new Fail(1001, "账号或密码错误");
			return put(ok("登录成功", loginData(d)), "session_id", bind(tok, d));
		}
		case "user/getregistersms": {
			String mobile = need(p, "mobile", "请输入手机号");
			if (drivers.containsKey(mobile)) throw new Fail(1001, "该手机号已注册");
			sendCode(mobile);
			return put(ok("验证码已发送"), "session_id", tok);
		}
		case "user/checkregsmscode": {
			String mobile = need(p, "mobile", "请输入手机号");
			checkCode(mobile, p.get("verify"));
			regVerified.add(mobile);
			return ok("验证成功");
		}
		case "user/getcartypelist": {
			String t = p.get("car_type");
			return list(filter(carTypes, m -> t == null || t.equals(s(m, "car_type"))), "暂无车型");
		}
		case "address/getdunarea":
			return list(areas, "暂无地区");
		case "user/getcarattr":
			return list(filter(carAttrs, m -> s(m, "attr_type").equals(p.get("attr"))), "暂无车辆属性");
		case "user/getdocklist":
			return list(docks, "暂无车队");
		case "info/getlinkarea": {
			String parent = p.getOrDefault("parent_id", "");
			String pid = parent.isEmpty() ? "0" : parent;
			return list(filter(regions, m -> pid.equals(s(m, "parent_id"))).stream()
					.map(m -> pick(m, "id", "region_name", "region_type")).collect(Collectors.toList()), "暂无下级地区");
		}
		case "user/registerfordriver": {
			String mobile = p.get("mobile");
			Map<String, Object> d;
			if (mobile == null) {
				d = user(tok);
			} else {
				if (drivers.containsKey(mobile)) throw new Fail(1001, "该手机号已注册");
				if (!regVerified.remove(mobile)) throw new Fail(1001, "请先验证手机号");
				d = newDriver(new LinkedHashMap<String, Object>(Map.of("id", next(), "mobile", mobile)));
				drivers.put(mobile, d);
			}
			for (String k : new String[] {"password", "real_name", "plate", "car_type_id", "area_id", "idcard_sn"}) {
				if (p.containsKey(k)) d.put(k, p.get(k));
			}
			for (String k : new String[] {"pic_driving_license", "pic_car_license", "pic_identity_card"}) {
				if (f.containsKey(k)) pics(d).put(k, store(f.get(k)));
			}
			d.put("is_check", "1");
			return put(ok("注册成功，请等待审核", loginData(d)), "session_id", bind(tok, d));
		}
		case "user/getsmsverifycode": {
			String mobile = need(p, "mobile", "请输入手机号");
			if (!drivers.containsKey(mobile)) throw new Fail(1001, "该手机号未注册");
			sendCode(mobile);
			return ok("验证码已发送");
		}
		case "user/checksmsverifycode": {
			String mobile = need(p, "mobile", "请输入手机号");
			checkCode(mobile, p.get("verify"));
			String t = UUID.randomUUID().toString();
			smsTokens.put(t, mobile);
			return put(ok("验证成功"), "sms_token", t);
		}
		case "user/resetpassword": {
			String mobile = smsTokens.get(p.getOrDefault("sms_token", ""));
			if (mobile == null) throw new Fail(1001, "验证已失效，请重新获取验证码");
			String pw = need(p, "password", "请输入新密码");
			if (!pw.equalsIgnoreCase(p.getOrDefault("confirmpassword", ""))) throw new Fail(1001, "两次输入的密码不一致");
			smsTokens.remove(p.get("sms_token"));
			drivers.get(mobile).put("password", pw);
			return ok("密码重置成功");
		}
		case "index/appupdate":
			return ok("获取成功", versionData());

		// ---- account, with a logged-in user ----
		case "user/logout":
			user(tok);
			sessions.remove(tok);
			return ok("退出成功");
		case "user/changepassword": {
			Map<String, Object> d = user(tok);
			if (!s(d, "password").equalsIgnoreCase(p.getOrDefault("oldpassword", ""))) throw new Fail(1001, "原密码错误");
			String pw = need(p, "password", "请输入新密码");
			if (!pw.equalsIgnoreCase(p.getOrDefault("repassword", ""))) throw new Fail(1001, "两次输入的密码不一致");
			d.put("password", pw);
			return ok("密码修改成功");
		}
		case "user/getuserinfo": {
			Map<String, Object> d = user(tok);
			Map<String, Object> m = pick(d, PROFILE);
			m.put("car_type", "0".equals(s(d, "car_type_id")) ? new LinkedHashMap<>() : copy(find(carTypes, s(d, "car_type_id"))));
			m.put("dock_id", pick(find(docks, s(d, "dock_id")), "id", "dock"));
			for (String k : RESIDENT) {
				m.put(k, pick(find(regions, s(d, k)), "id", "region_name"));
			}
			for (String k : DRIVER_PICS) { // a missing one is "": the app reads each first as a string
				m.put(k, pics(d).containsKey(k) ? img(pics(d), k) : "");
			}
			return ok("获取成功", m);
		}
		case "user/getdrivermsg":
			return ok("获取成功", pick(user(tok), "is_chedui", "is_show_fee"));
		case "user/getindexuserinfo": {
			Map<String, Object> d = user(tok);
			String month = YearMonth.now().toString();
			List<Map<String, Object>> done = filter(orders.values(), o -> s(d, "mobile").equals(o.get("driver"))
					&& "5".equals(o.get("order_status")) && s(o, "complete_time").startsWith(month));
			Map<String, Object> m = pick(d, "balance", "is_check", "is_online", "real_name", "company");
			m.put("mouth_orderNum", String.valueOf(done.size()));
			m.put("mouth_income", money(done.stream().mapToDouble(o -> num(s(o, "driver_total_price"))).sum()));
			Map<String, Object> ct = find(carTypes, s(d, "car_type_id"));
			m.put("car_type", "0".equals(s(d, "car_type_id")) ? "货柜" : ct != null ? s(ct, "size") : "散车");
			m.put("pic_photo", img(pics(d), "pic_photo"));
			return ok("获取成功", m);
		}
		case "user/changeonline": {
			Map<String, Object> d = user(tok);
			d.put("is_online", p.getOrDefault("is_online", "1"));
			return ok("1".equals(d.get("is_online")) ? "已上班" : "已下班");
		}
		case "user/updateposition": {
			Map<String, Object> d = user(tok);
			Map<String, Object> pos = pick(p, "now_longitude", "now_latitude", "direction");
			pos.put("time", now());
			positions.put(s(d, "mobile"), pos);
			return ok("位置已更新");
		}

		// ---- orders ----
		case "order/drivergethandleorder":
		case "order/drivergetcompleteorder": {
			String mobile = s(user(tok), "mobile");
			boolean done = r.endsWith("completeorder");
			List<Map<String, Object>> mine = filter(orders.values(), o -> mobile.equals(o.get("driver")) && (done ? "5".equals(o.get("order_status")) : active(o)));
			mine.sort(Comparator.comparing((Map<String, Object> o) -> s(o, done ? "complete_time" : "accept_time")).reversed());
			int start = (int) num(p.get("start"));
			List<Object> page = new ArrayList<>();
			for (int i = Math.max(start, 0); i < mine.size() && page.size() < 10; i++) {
				Map<String, Object> o = mine.get(i);
				Map<String, Object> row = pick(o, "id", "order_sn", "order_type", "order_status", "ship_price", "size", "loading_time", "arrive_time",
						"is_return", "driver_data_status", "StartAddress", "EndAddress");
				row.put("status", statusText(o));
				page.add(row);
			}
			if (page.isEmpty()) return put(res(1005, start > 0 ? "没有更多订单了" : "暂无订单"), "data", page);
			return ok("获取成功", page);
		}
		case "order/drivergetorderinfo":
			return ok("获取成功", detail(own(user(tok), p)));
		case "order/driverarrive": {
			Map<String, Object> o = ownActive(user(tok), p);
			if (!"0".equals(o.get("driver_arrive_status"))) throw new Fail(1001, "您已到厂");
			if ("2".equals(o.get("order_type")) && !"1".equals(o.get("is_return")) && !"1".equals(o.get("driver_seal_status")))
				throw new Fail(1001, "请先上传柜号和封条号");
			o.put("driver_arrive_status", "1");
			o.put("order_status", "3");
			o.put("driver_arrive_time", now());
			o.put("driver_arrive_longitude", p.getOrDefault("address_longitude", ""));
			o.put("driver_arrive_latitude", p.getOrDefault("address_latitude", ""));
			return ok("已确认到厂");
		}
		case "order/driverleave": {
			Map<String, Object> o = ownActive(user(tok), p);
			if (!"1".equals(o.get("driver_arrive_status"))) throw new Fail(1001, "请先确认到厂");
			o.put("driver_arrive_status", "2");
			o.put("order_status", "4");
			o.put("driver_leave_time", now());
			return ok("已确认离厂");
		}
		case "order/cancelorderfordriver": {
			Map<String, Object> d = user(tok);
			Map<String, Object> o = ownActive(d, p);
			if (!"0".equals(o.get("driver_arrive_status"))) throw new Fail(1001, "已到厂的订单不能取消");
			list(o, "cancelled").add(new LinkedHashMap<>(Map.of("mobile", s(d, "mobile"), "time", now())));
			o.remove("driver");
			o.put("order_status", "1");
			o.put("accept_time", "");
			o.put("risk_status", "1");
			o.put("driver_seal_status", "0");
			o.put("container_num", "");
			o.put("seal", "");
			((Map<String, Object>) o.get("imgs")).clear();
			message(s(d, "mobile"), "2", "您已取消订单，订单号：" + s(o, "order_sn"));
			return ok("订单已取消");
		}
		case "order/driverloadedordernew": {
			Map<String, Object> o = ownActive(user(tok), p);
			o.put("container_num", need(p, "container_num", "请输入柜号"));
			o.put("seal", need(p, "seal", "请输入封条号"));
			Map<String, Object> imgs = (Map<String, Object>) o.get("imgs");
			if (f.containsKey("pic_guihao")) imgs.put("container_img", store(f.get("pic_guihao")));
			if (f.containsKey("pic_fengtiaohao")) imgs.put("seal_img", store(f.get("pic_fengtiaohao")));
			o.put("driver_seal_status", "1");
			return ok("上传成功");
		}
		case "order/driverorderguobanimg":
			return onePic(user(tok), p, f, "pic_guobang", "pic_weigh_fee");
		case "order/driverordercangkuimg":
			return onePic(user(tok), p, f, "loading_car_img", "loading_car_img");
		case "order/driverorderguoqiaoimg":
			return onePic(user(tok), p, f, "lock_seal_img", "lock_seal_img");
		case "order/driverriskinfo":
		case "order/driverdunriskinfo": {
			Map<String, Object> o = ownActive(user(tok), p);
			int step = f.containsKey("pic_car_head") ? 1 : f.containsKey("pic_loading_one") || f.containsKey("pic_loading_tow") ? 2
					: f.containsKey("pic_close_guimeng") || f.containsKey("pic_lock_fengtiao") ? 3 : 0;
			if (step == 0) throw new Fail(1001, "请上传图片");
			Map<String, Object> imgs = (Map<String, Object>) o.get("imgs");
			for (String k : RISK_PICS) {
				if (f.containsKey(k)) imgs.put(k, store(f.get(k)));
			}
			int now = (int) num(s(o, "risk_status"));
			o.put("risk_status", String.valueOf(r.endsWith("dunriskinfo") ? 4 : Math.max(now, step + 1)));
			return ok("上传成功");
		}
		case "order/driverriskimg": {
			Map<String, Object> o = own(user(tok), p);
			Map<String, Object> m = new LinkedHashMap<>();
			for (String k : RISK_PICS) {
				m.put(k, img((Map<String, Object>) o.get("imgs"), k));
			}
			return ok("获取成功", m);
		}
		case "order/driversubmitorderimgandupdate":
			return submitTickets(user(tok), p, f);
		case "order/driveracceptorder": {
			Map<String, Object> d = user(tok);
			String mobile = s(d, "mobile");
			Map<String, Object> o = orders.get(p.getOrDefault("id", ""));
			if (o == null) throw new Fail(1001, "订单不存在");
			if (o.get("driver") != null || !"1".equals(o.get("order_status")))
				throw new Fail(3003, mobile.equals(o.get("driver")) ? "您已接过该订单" : "该订单已被接走");
			if (!"2".equals(d.get("is_check"))) throw new Fail(1001, "您的资料还未通过审核，不能接单");
			if (!"1".equals(o.get("is_return")) && !list(o, "offered").contains(mobile)) throw new Fail(1001, "该订单未派给您");
			o.put("driver", mobile);
			o.put("order_status", "2");
			o.put("accept_time", now());
			list(o, "offered").clear();
			offers.values().forEach(q -> q.removeIf(x -> s(o, "id").equals(x.get("order_id"))));
			message(mobile, "2", "您已成功接单，订单号：" + s(o, "order_sn"));
			return ok("接单成功");
		}
		case "order/driverrefuseorder": {
			String mobile = s(user(tok), "mobile");
			Map<String, Object> o = orders.get(p.getOrDefault("id", ""));
			if (o == null) throw new Fail(1001, "订单不存在");
			list(o, "offered").remove(mobile);
			list(o, "refused").add(new LinkedHashMap<>(Map.of("mobile", mobile, "reason", p.getOrDefault("reason", ""), "time", now())));
			offers.getOrDefault(mobile, new ArrayDeque<>()).removeIf(x -> s(o, "id").equals(x.get("order_id")));
			reoffer(o);
			return ok("已拒绝该订单");
		}
		case "order/getdriverdooder": {
			String mobile = s(user(tok), "mobile");
			return orders.values().stream().filter(o -> mobile.equals(o.get("driver")) && active(o))
					.min(Comparator.comparing((Map<String, Object> o) -> s(o, "accept_time")))
					.map(o -> put(ok("获取成功"), "order_id", s(o, "id"))).orElse(res(1005, "没有在途订单"));
		}
		case "order/drivergetreturnorder": {
			user(tok);
			long day = (long) num(p.get("loading_time"));
			int type = (int) num(p.get("time_type"));
			int[][] hours = {{0, 23}, {0, 6}, {7, 12}, {13, 18}, {19, 23}};
			List<Object> rows = new ArrayList<>();
			for (Map<String, Object> o : orders.values()) {
				if (!"1".equals(o.get("is_return")) || o.get("driver") != null || !"1".equals(o.get("order_status"))) continue;
				if (!same(p, "start_province_id", o, "StartAddress", "province_id") || !same(p, "start_city_id", o, "StartAddress", "city_id")
						|| !same(p, "end_province_id", o, "EndAddress", "province_id") || !same(p, "end_city_id", o, "EndAddress", "city_id")) continue;
				String lt = s(o, "loading_time");
				if (day > 0 && !lt.startsWith(Instant.ofEpochSecond(day).atZone(ZoneId.systemDefault()).toLocalDate().toString())) continue;
				int h = lt.length() >= 13 ? Integer.parseInt(lt.substring(11, 13)) : 0;
				if (type > 0 && type < hours.length && (h < hours[type][0] || h > hours[type][1])) continue;
				rows.add(pick(o, "id", "goodsweight", "goods_volume", "loading_time", "ship_price", "StartAddress", "EndAddress"));
			}
			return list(rows, "暂无回程订单");
		}
		case "order/getbill": {
			String mobile = s(user(tok), "mobile");
			List<Object> rows = new ArrayList<>();
			for (Map<String, Object> o : orders.values()) {
				if (mobile.equals(o.get("driver")) && "5".equals(o.get("order_status"))) {
					Map<String, Object> row = pick(o, "order_sn", "accept_time", "driver_total_price", "add_time");
					row.put("order_id", s(o, "id"));
					rows.add(row);
				}
			}
			return list(rows, "你还没有账单信息");
		}

		// ---- wallet / bank ----
		case "wallet/getuserbalance":
			return put(ok("获取成功"), "data", s(user(tok), "balance"));
		case "user/userbanklist":
			return list(list(user(tok), "cards"), "您还没有添加银行卡");
		case "user/useraddbank": {
			Map<String, Object> d = user(tok);
			Map<String, Object> c = new LinkedHashMap<>();
			c.put("bank_id", next());
			c.put("bank", need(p, "bank", "请选择银行"));
			String acc = need(p, "bank_account", "请输入银行卡号");
			c.put("bank_account", acc);
			c.put("bank_num", mask(acc));
			c.put("real_name", need(p, "real_name", "请输入持卡人姓名"));
			c.put("province_id", p.getOrDefault("province_id", ""));
			c.put("city_id", p.getOrDefault("city_id", ""));
			list(d, "cards").add(c);
			return ok("添加成功");
		}
		case "user/userdelbank": {
			Map<String, Object> d = user(tok);
			if (!list(d, "cards").removeIf(c -> s((Map<String, Object>) c, "bank_id").equals(p.get("bank_id")))) throw new Fail(1001, "银行卡不存在");
			return ok("删除成功");
		}
		case "wallet/getbanklist":
			user(tok);
			return list(banks, "暂无银行");
		case "wallet/checkpwfordriverwithdraw": {
			Map<String, Object> d = user(tok);
			if (!s(d, "password").equalsIgnoreCase(p.getOrDefault("password", ""))) throw new Fail(1001, "密码错误");
			return ok("密码正确");
		}
		case "wallet/submitgetmoneyrequest": {
			Map<String, Object> d = user(tok);
			if (!"0".equals(d.get("is_chedui"))) throw new Fail(1001, "车队司机不能提现");
			double m = num(p.get("money")), balance = num(s(d, "balance"));
			if (m <= 0 || m > balance + 1e-9) throw new Fail(1001, "提现金额不正确");
			String cate = p.getOrDefault("request_cate", "1");
			Map<String, Object> log = new LinkedHashMap<>();
			log.put("time", now());
			log.put("real_name", need(p, "real_name", "请输入姓名"));
			log.put("bank", "2".equals(cate) ? "支付宝" : p.getOrDefault("bank", ""));
			log.put("money", money(m));
			log.put("bank_account", need(p, "bank_account", "请输入账号"));
			log.put("request_cate", cate);
			list(d, "moneylog").add(0, log);
			d.put("balance", money(balance - m));
			message(s(d, "mobile"), "3", "您申请提现" + money(m) + "元，请等待到账。");
			return ok("提现申请已提交");
		}
		case "user/getusermoneylog": {
			List<Object> rows = new ArrayList<>();
			for (Object o : list(user(tok), "moneylog")) {
				Map<String, Object> row = pick((Map<String, Object>) o, "real_name", "bank", "money");
				row.put("update_time", String.valueOf(epoch(s((Map<String, Object>) o, "time"))));
				rows.add(row);
			}
			return list(rows, "你还没有提现记录");
		}

		// ---- lines, yards ----
		case "commonline/getcommonlinelist":
			return list(list(user(tok), "lines"), "暂无常用线路");
		case "commonline/addcommonline": {
			Map<String, Object> row = pick(p, LINE);
			row.put("id", next());
			list(user(tok), "lines").add(0, row);
			return ok("添加成功", row);
		}
		case "commonline/editcommonline": {
			Map<String, Object> row = line(user(tok), p);
			row.putAll(pick(p, LINE));
			return ok("修改成功", row);
		}
		case "commonline/deletecommonline": {
			Map<String, Object> d = user(tok);
			list(d, "lines").remove(line(d, p));
			return ok("删除成功");
		}
		case "info/getyardlist":
			user(tok);
			return list(yards, "暂无堆场");

		// ---- info, messages ----
		case "info/getappdescirtion":
			user(tok);
			return ok("获取成功", info);
		case "info/getarticlelist":
			user(tok);
			return list(filter(articles, m -> s(m, "cate_id").equals(p.getOrDefault("cate_id", ""))).stream()
					.map(m -> pick(m, "id", "title", "content")).collect(Collectors.toList()), "暂无内容");
		case "feedback/submitfeedback": {
			Map<String, Object> d = user(tok);
			feedback.add(new LinkedHashMap<>(Map.of("mobile", s(d, "mobile"), "content", need(p, "content", "请输入反馈内容"), "time", now())));
			return ok("感谢您的反馈");
		}
		case "info/sharemobilewebtofriend": {
			user(tok);
			Map<String, Object> m = ok("获取成功");
			m.put("content", s(share, "content"));
			m.put("url", apkPath);
			m.put("logo_url", s(share, "logo_url"));
			return m;
		}
		case "info/shareappsms": {
			Map<String, Object> d = user(tok);
			String mobile = need(p, "mobile", "请选择联系人");
			String who = "1".equals(p.get("sms_type")) ? "货主" : "司机";
			// The invitation is only appended to sms, where Backend.sms can read it; no message
			// reaches the invited number.
			sms.add(new LinkedHashMap<>(Map.of("mobile", mobile, "text", s(d, "real_name") + "邀请您以" + who + "身份使用货掌柜", "time", now())));
			return ok("邀请短信已发送");
		}
		case "message/getusermessagelist": {
			List<Object> rows = messagesOf(s(user(tok), "mobile"), p.getOrDefault("type", "1")).stream()
					.map(m -> pick((Map<String, Object>) m, "id", "type_name", "content", "update_time")).collect(Collectors.toList());
			return list(rows, "暂无消息");
		}
		case "message/deleteusermessage": {
			String mobile = s(user(tok), "mobile");
			Map<String, Object> m = find(messages, p.getOrDefault("id", ""));
			if (m == null || list(m, "deleted").contains(mobile) || !(s(m, "to").isEmpty() || mobile.equals(m.get("to"))))
				throw new Fail(1001, "消息不存在");
			list(m, "deleted").add(mobile);
			return ok("删除成功");
		}
		default:
			return res(1004, "接口不存在");
		}
	}

	/** HTML of the WebView pages, or null for any other route. */
	String page(String route) {
		for (Map.Entry<String, Object> e : pages.entrySet()) {
			if (e.getKey().equalsIgnoreCase(route)) return (String) e.getValue();
		}
		return null;
	}

	synchronized byte[] file(String path) {
		for (String prefix : PREFIXES) {
			if (path.startsWith(prefix + "/") && files.containsKey(path.substring(prefix.length()))) return files.get(path.substring(prefix.length()));
		}
		return files.get(path);
	}

	/** GET /push/fetch?alias=mobile: the oldest offer not fetched yet, as the push service would deliver it. */
	synchronized Map<String, Object> pushFetch(String alias) {
		// The app has to poll here for offers instead of having them pushed. Each call takes the
		// oldest entry from the alias's queue, so an offer is handed out only once. An unknown
		// alias or an empty queue answers {}.
		Deque<Map<String, Object>> q = offers.get(alias);
		Map<String, Object> x = q == null ? null : q.poll();
		if (x == null) return new LinkedHashMap<>();
		Map<String, Object> o = orders.get(x.get("order_id"));
		Map<String, Object> data = pick(o, "id", "order_type", "goodsweight", "loading_time", "ship_price", "award_fee", "customs_type");
		data.put("order_type_string", s(o, "size"));
		data.put("start_address", s(addr(o, "StartAddress"), "address_fulladdress"));
		data.put("mid_address", list(o, "MidAddress").stream().map(a -> s((Map<String, Object>) a, "address_fulladdress")).collect(Collectors.joining("；")));
		data.put("end_address", s(addr(o, "EndAddress"), "address_fulladdress"));
		data.put("check_address", "2".equals(o.get("order_type")) ? s(addr(o, "CheckAddress"), "address_fulladdress") : "");
		data.put("time_limit", s(o, "time_limit"));
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("extra", Backend.GSON.toJson(Map.of("data", data)));
		r.put("msg_id", x.get("msg_id"));
		return r;
	}

	/** /operator/offerOrder?mobile=..&order_id=.. */
	synchronized Map<String, Object> operator(String action, Map<String, String> p) {
		if (!"offerorder".equalsIgnoreCase(action)) return res(1004, "接口不存在");
		return offer(p.getOrDefault("mobile", ""), p.getOrDefault("order_id", ""));
	}

	synchronized Map<String, Object> offer(String mobile, String orderId) {
		Map<String, Object> o = orders.get(orderId);
		if (!drivers.containsKey(mobile)) return res(1001, "司机不存在");
		if (o == null) return res(1001, "订单不存在");
		if (o.get("driver") != null || !"1".equals(o.get("order_status"))) return res(3003, "该订单已被接走");
		return put(ok("已派单"), "msg_id", queueOffer(mobile, o));
	}

	synchronized List<Object> messagesOf(String mobile, String type) {
		List<Object> r = new ArrayList<>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			Map<String, Object> m = messages.get(i);
			if (type.equals(m.get("type")) && (s(m, "to").isEmpty() || mobile.equals(m.get("to"))) && !list(m, "deleted").contains(mobile)) {
				Map<String, Object> row = pick(m, "id", "type", "content", "update_time");
				row.put("type_name", MESSAGE_TYPE.getOrDefault(type, ""));
				r.add(row);
			}
		}
		return r;
	}

	// ---- steps ----

	private String queueOffer(String mobile, Map<String, Object> o) {
		String msgId = next();
		if (!list(o, "offered").contains(mobile)) list(o, "offered").add(mobile);
		offers.computeIfAbsent(mobile, k -> new ArrayDeque<>()).add(new LinkedHashMap<>(Map.of("order_id", s(o, "id"), "msg_id", msgId)));
		return msgId;
	}

	/** After a refusal: offer the order to the next reviewed, on-duty driver of its kind who has not turned it down. */
	@SuppressWarnings("unchecked")
	private void reoffer(Map<String, Object> o) {
		if (o.get("driver") != null || !"1".equals(o.get("order_status")) || !list(o, "offered").isEmpty()) return;
		Set<Object> out = new HashSet<>();
		for (String k : new String[] {"refused", "cancelled"}) {
			list(o, k).forEach(x -> out.add(((Map<String, Object>) x).get("mobile")));
		}
		boolean container = "2".equals(o.get("order_type"));
		for (Map<String, Object> d : drivers.values()) {
			if ("2".equals(d.get("is_check")) && "1".equals(d.get("is_online")) && container == "0".equals(d.get("car_type_id"))
					&& !out.contains(d.get("mobile"))) {
				queueOffer(s(d, "mobile"), o);
				return;
			}
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> submitTickets(Map<String, Object> d, Map<String, String> p, Map<String, byte[]> f) {
		Map<String, Object> o = ownActive(d, p);
		boolean bc = "1".equals(o.get("is_return"));
		double fees = 0;
		if (!bc) {
			for (String k : FEES) {
				double v = num(p.get(k));
				o.put(k + "_sj", money(v));
				fees += v;
			}
		}
		double other = num(p.get("driver_other_fee")), ship = num(s(o, "ship_price")), award = num(s(o, "award_fee"));
		o.put("driver_other_fee", money(other));
		o.put("driver_note", p.getOrDefault("driver_note", ""));
		Map<String, Object> imgs = (Map<String, Object>) o.get("imgs");
		for (String k : TICKET_PICS) {
			if (f.containsKey(k)) imgs.put(k, store(f.get(k)));
		}
		double total;
		if (bc) {
			total = ship - num(s(o, "driver_service_charge")) + other + award;
		} else {
			double over = "2".equals(o.get("order_type")) ? num(s(o, "over_weight_fees")) : 0;
			o.put("over_weight_fees_sj", money(over));
			o.put("customs_price_sj", money(num(s(o, "customs_price"))));
			total = ship + over + fees + other + award + num(s(o, "customs_price"));
		}
		double cut = Math.round(num(s(o, "revenue_point")) * total * 100) / 100.0;
		o.put("revenue_point_fee", money(cut));
		o.put("driver_total_price", money(total - cut));
		o.put("driver_data_status", "1");
		o.put("order_status", "5");
		o.put("complete_time", now());
		if ("0".equals(d.get("is_chedui"))) d.put("balance", money(num(s(d, "balance")) + total - cut));
		message(s(d, "mobile"), "2", "订单" + s(o, "order_sn") + "已完成，本单收入" + money(total - cut) + "元。");
		return ok("提交成功");
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> onePic(Map<String, Object> d, Map<String, String> p, Map<String, byte[]> f, String sent, String kept) {
		Map<String, Object> o = ownActive(d, p);
		if (!f.containsKey(sent)) throw new Fail(1001, "请上传图片");
		((Map<String, Object>) o.get("imgs")).put(kept, store(f.get(sent)));
		return ok("上传成功");
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> detail(Map<String, Object> o) {
		Map<String, Object> m = copy(o);
		for (String k : new String[] {"driver", "offered", "refused", "cancelled", "imgs"}) {
			m.remove(k);
		}
		m.put("status", statusText(o));
		m.put("is_chedui", s(drivers.get(o.get("driver")), "is_chedui"));
		m.putIfAbsent("over_weight_fees_sj", s(o, "over_weight_fees"));
		m.putIfAbsent("customs_price_sj", s(o, "customs_price"));
		for (String k : ORDER_PICS) {
			m.put(k, img((Map<String, Object>) o.get("imgs"), k));
		}
		return m;
	}

	// ---- users and tokens ----

	/** The driver of a login token; 2034 when a newer login replaced it, 2006 when unknown or logged out. */
	Map<String, Object> user(String tok) {
		String mobile = sessions.get(tok);
		if (mobile != null) return drivers.get(mobile);
		if (replaced.contains(tok)) throw new Fail(2034, "您的账号已在其他设备登录，请重新登录");
		throw new Fail(2006, "登录已过期，请重新登录");
	}

	/** Binds the token the app sent (its S0) to the driver; the driver's other tokens now get 2034. */
	private String bind(String tok, Map<String, Object> d) {
		if (tok.isEmpty()) tok = "anon-" + UUID.randomUUID();
		String mobile = s(d, "mobile");
		for (var it = sessions.entrySet().iterator(); it.hasNext();) {
			var e = it.next();
			if (e.getValue().equals(mobile) && !e.getKey().equals(tok)) {
				replaced.add(e.getKey());
				it.remove();
			}
		}
		sessions.put(tok, mobile);
		replaced.remove(tok);
		return tok;
	}

	private Map<String, Object> loginData(Map<String, Object> d) {
		Map<String, Object> m = pick(d, "mobile", "is_check", "real_name", "is_online", "is_chedui", "is_show_fee");
		m.put("pic_photo", img(pics(d), "pic_photo"));
		return m;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> newDriver(Map<String, Object> d) {
		for (String k : new String[] {"password", "real_name", "idcard_sn", "plate", "car_type_id", "area_id", "dock_id", "car_length",
				"car_width", "car_high", "car_loadweight", "emergency_mobile", "referee", "is_customs_car", "resident_province_id",
				"resident_city_id", "resident_downtown_id", "resident_street_id", "company"}) {
			d.putIfAbsent(k, "");
		}
		for (String k : new String[] {"is_check", "is_online", "is_chedui", "is_show_fee"}) {
			d.putIfAbsent(k, "0");
		}
		d.putIfAbsent("balance", "0.00");
		d.put("pics", seedPics((Map<String, Object>) d.get("pics")));
		for (String k : new String[] {"cards", "lines", "moneylog"}) {
			d.putIfAbsent(k, new ArrayList<>());
		}
		for (Object c : list(d, "cards")) {
			((Map<String, Object>) c).putIfAbsent("bank_num", mask(s((Map<String, Object>) c, "bank_account")));
		}
		return d;
	}

	/**
	 * No text message leaves the machine. The code is random.nextInt(1000000) padded to six
	 * digits, so 42 becomes 000042. It is kept in codes for checkCode, listed in sms, and appended
	 * to smsFile as "mobile code" for tests to read. If writing that file throws an IOException,
	 * the request fails, and Backend.handle answers status 1001.
	 */
	private void sendCode(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		sms.add(new LinkedHashMap<>(Map.of("mobile", mobile, "text", code, "time", now())));
		try {
			if (smsFile.getParent() != null) Files.createDirectories(smsFile.getParent());
			Files.writeString(smsFile, mobile + " " + code + "\n", UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void checkCode(String mobile, String verify) {
		if (verify == null || !verify.equals(codes.get(mobile))) throw new Fail(1001, "验证码错误");
		codes.remove(mobile);
	}

	private void message(String mobile, String type, String content) {
		Map<String, Object> m = new LinkedHashMap<>(Map.of("id", next(), "type", type, "content", content, "update_time", now(), "to", mobile));
		m.put("deleted", new ArrayList<>());
		messages.add(m);
	}

	// ---- orders ----

	private Map<String, Object> own(Map<String, Object> d, Map<String, String> p) {
		Map<String, Object> o = orders.get(p.getOrDefault("id", ""));
		if (o == null || !s(d, "mobile").equals(o.get("driver"))) throw new Fail(1001, "订单不存在");
		return o;
	}

	private Map<String, Object> ownActive(Map<String, Object> d, Map<String, String> p) {
		Map<String, Object> o = own(d, p);
		if (!active(o)) throw new Fail(1001, "订单已" + statusText(o));
		return o;
	}

	private static boolean active(Map<String, Object> o) {
		String st = s(o, "order_status");
		return st.equals("2") || st.equals("3") || st.equals("4");
	}

	private static String statusText(Map<String, Object> o) {
		return STATUS.getOrDefault(s(o, "order_status"), "");
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> addr(Map<String, Object> o, String k) {
		Object a = o.get(k);
		return a instanceof Map ? (Map<String, Object>) a : new LinkedHashMap<>();
	}

	private static boolean same(Map<String, String> p, String key, Map<String, Object> o, String address, String field) {
		String v = p.getOrDefault(key, "");
		return v.isEmpty() || v.equals(s(addr(o, address), field));
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> line(Map<String, Object> d, Map<String, String> p) {
		for (Object l : list(d, "lines")) {
			if (s((Map<String, Object>) l, "id").equals(p.get("id"))) return (Map<String, Object>) l;
		}
		throw new Fail(1001, "线路不存在");
	}

	private Map<String, Object> versionData() {
		Map<String, Object> m = pick(version, "sj_status", "apk_num");
		m.put("url_sj", s(version, "host") + apkPath);
		return m;
	}

	// ---- files ----

	/** Keeps an uploaded picture; its IMG {goods_img, thumb}, paths served under every prefix. */
	private Map<String, Object> store(byte[] b) {
		String base = "/Uploads/" + LocalDate.now().toString().replace("-", "") + "/" + next();
		files.put(base + ".jpg", b);
		files.put(base + "_thumb.jpg", b);
		return img(base + ".jpg", base + "_thumb.jpg");
	}

	private Map<String, Object> seedPics(Map<String, Object> names) {
		Map<String, Object> m = new LinkedHashMap<>();
		if (names != null) names.forEach((k, v) -> m.put(k, seedPic((String) v)));
		return m;
	}

	/** A seed picture: a small JPEG drawn from its name. */
	private Map<String, Object> seedPic(String name) {
		// The picture is not a real photo but a 64×64 JPEG filled with the colour from the low 24
		// bits of name.hashCode(). computeIfAbsent draws it only once per name, and goods_img and
		// thumb both give the same path.
		String path = "/Uploads/seed/" + name;
		files.computeIfAbsent(path, k -> {
			BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = im.createGraphics();
			g.setColor(new Color(name.hashCode() & 0xffffff));
			g.fillRect(0, 0, 64, 64);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(im, "jpg", out);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			return out.toByteArray();
		});
		return img(path, path);
	}

	/** The APK that appUpdate points at: a zip naming its version. */
	private static byte[] apk(String version) throws IOException {
		// The result is a zip holding only version.txt, so the served file cannot be installed as
		// an Android package; a download can only be checked for the version name it carries.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			z.putNextEntry(new ZipEntry("version.txt"));
			z.write(("versionName=" + version + "\n").getBytes(UTF_8));
			z.closeEntry();
		}
		return out.toByteArray();
	}

	private static Map<String, Object> img(String goods, String thumb) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("goods_img", goods);
		m.put("thumb", thumb);
		return m;
	}

	/** The IMG of a picture, or {} (which the app counts as empty). */
	private static Map<String, Object> img(Map<String, Object> pics, String k) {
		Object v = pics == null ? null : pics.get(k);
		return v == null ? new LinkedHashMap<>() : copy(v);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> pics(Map<String, Object> d) {
		return (Map<String, Object>) d.get("pics");
	}

	// ---- small helpers ----

	static Map<String, Object> res(int status, String message) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("status", status);
		m.put("message", message);
		return m;
	}

	static Map<String, Object> ok(String message) {
		return res(1000, message);
	}

	static Map<String, Object> ok(String message, Object data) {
		return put(res(1000, message), "data", data);
	}

	static Map<String, Object> put(Map<String, Object> m, String k, Object v) {
		m.put(k, v);
		return m;
	}

	/** A list answer: 1000 with rows, or 1005 with the message and no rows. */
	static Map<String, Object> list(List<?> rows, String empty) {
		return rows.isEmpty() ? put(res(1005, empty), "data", new ArrayList<>()) : ok("获取成功", copy(rows));
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Map<String, Object> m, String k) {
		return (List<Object>) m.get(k);
	}

	static List<Map<String, Object>> filter(java.util.Collection<Map<String, Object>> l, java.util.function.Predicate<Map<String, Object>> f) {
		return l.stream().filter(f).collect(Collectors.toCollection(ArrayList::new));
	}

	static Map<String, Object> find(List<Map<String, Object>> l, String id) {
		for (Map<String, Object> m : l) {
			if (s(m, "id").equals(id)) return m;
		}
		return null;
	}

	static Map<String, Object> pick(Map<String, ?> m, String... keys) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (String k : keys) {
			Object v = m == null ? null : m.get(k);
			r.put(k, v == null ? "" : copy(v));
		}
		return m == null ? new LinkedHashMap<>() : r;
	}

	static String s(Map<String, ?> m, String k) {
		Object v = m == null ? null : m.get(k);
		return v == null ? "" : v.toString();
	}

	static String need(Map<String, String> p, String k, String message) {
		String v = p.get(k);
		if (v == null || v.trim().isEmpty()) throw new Fail(1001, message);
		return v.trim();
	}

	static double num(String v) {
		try {
			return v == null || v.trim().isEmpty() ? 0 : Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	static String mask(String account) {
		return account.length() <= 4 ? account : "**** **** **** " + account.substring(account.length() - 4);
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static long epoch(String time) {
		return LocalDateTime.parse(time, TIME).atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	String next() {
		return String.valueOf(++seq);
	}

	private static final Pattern RELATIVE = Pattern.compile("^([+-]\\d+)d (\\d\\d:\\d\\d)$");

	/** Seed times written '+Nd HH:mm' become dates N days from today. */
	@SuppressWarnings("unchecked")
	private static Object relativeTimes(Object v) {
		if (v instanceof Map) {
			((Map<String, Object>) v).replaceAll((k, x) -> relativeTimes(x));
		} else if (v instanceof List) {
			((List<Object>) v).replaceAll(State::relativeTimes);
		} else if (v instanceof String) {
			Matcher m = RELATIVE.matcher((String) v);
			if (m.matches()) return LocalDate.now().plusDays(Integer.parseInt(m.group(1).replace("+", ""))) + " " + m.group(2);
		}
		return v;
	}

	/** A deep copy in LinkedHashMap / ArrayList / String. */
	@SuppressWarnings("unchecked")
	static <T> T copy(Object v) {
		if (v instanceof Map) {
			Map<String, Object> m = new LinkedHashMap<>();
			((Map<String, Object>) v).forEach((k, x) -> m.put(k, copy(x)));
			return (T) m;
		}
		if (v instanceof List) {
			List<Object> l = new ArrayList<>();
			((List<Object>) v).forEach(x -> l.add(copy(x)));
			return (T) l;
		}
		return (T) v;
	}
}
