/*
 * Drives the order flows end to end under Robolectric against a stub backend and a stub trace
 * gateway. Tests push offers with Backend.offer, answer the ReceiveOrderDialog, and move through
 * the order tabs and detail screens with AppHost. Afterwards they read the order records, refusals
 * and trace points back from the stubs. Backend is reset before every test, so order states
 * changed by one test (accepted, cancelled, arrived) do not carry over. The helpers at the end
 * build list rows through their adapters, fake GPS positions, camera results and finger drags, and
 * post to the backend directly as a second phone.
 */
package net.wr.activity.order;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.wr.AppHost;
import net.wr.AppTestRunner;
import net.wr.activity.main.MainActivity;
import net.wr.activity.order.receiver.BaiduTrackService;
import net.wr.activity.order.receiver.ReceiveOrderDialog;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.location.MapActivity;
import net.wr.mydialog.WarmTipsDialog;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import stub.backend.Backend;
import stub.trace.TraceGateway;

/** Pushed orders, order lists and details, arrival, container photos, leave, cancel, trip trace. */
@RunWith(AppTestRunner.class)
public class OrderJobsTest {

	/**
	 * The two seeded drivers: CONTAINER has container orders (the HG1xxx and HG3xxx numbers), TONS
	 * has tons orders (HG2xxx).
	 */
	static final String CONTAINER = "13800000001", TONS = "13800000002";

	/**
	 * Servers start once per class; the backend itself is reset in seed before each test.
	 */
	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Before
	public void seed() throws Exception {
		// Resets the stub data; the media provider makes any data source playable, so the order
		// dialog's sound can start.
		Backend.reset();
		// the device plays the order sound
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
	}

	// ---- a pushed order ----

	@Test
	public void pushedOrderAcceptedShowsInOrdersTab() {
		AppHost.login(CONTAINER, "123456");
		// Fails early if the stub made no offer for this driver and order.
		assertNotNull(Backend.offer(CONTAINER, "1004"));
		// Pushes arrive asynchronously; the dialog gets up to 8 s.
		ReceiveOrderDialog dialog = AppHost.runUntil(ReceiveOrderDialog.class, 8000);
		// The dialog fills its fields after it opens, so the price is polled; this is the price
		// for a driver of no fleet.
		AppHost.runUntil(() -> "1550.00".equals(text(R.id.price_tv)), 3000); // shown to a driver of no fleet
		assertEquals("广东省广州市黄埔区港前路3号", text(R.id.address_tv));
		assertEquals("广东省深圳市盐田区盐田港", text(R.id.end_address_tv));
		assertEquals("40HQ  清关", text(R.id.order_type_tv));
		assertEquals("重量：20", text(R.id.weight_tv));
		assertTrue(text(R.id.time_tv), text(R.id.time_tv).endsWith(" 10:00"));
		// The countdown already shows 50 to 59 seconds, so it is running and this order allows
		// more time than 1005's 45.
		assertTrue(text(R.id.countdown_tv), text(R.id.countdown_tv).matches("5\\d秒"));
		// player is read by reflection from the dialog: the order sound is playing while the offer
		// is open.
		assertTrue(ReflectionHelpers.<MediaPlayer>getField(dialog, "player").isPlaying());

		AppHost.click(R.id.confirm_bt);
		AppHost.run(1500);
		assertEquals(CONTAINER, Backend.order("1004").get("driver"));
		// Accepting sets the order's status to "2" and assigns it to this driver.
		assertEquals("2", Backend.order("1004").get("order_status"));
		// The last service started carries the order id as its entity name, so tracing starts at
		// accept.
		assertEquals("1004", ReflectionHelpers.getField(last(AppHost.services), "entityName")); // BaiduTrackService for it
		// After accepting, a WarmTipsDialog is left showing; about 3 s later the app is back on
		// MainActivity.
		assertTrue(ShadowDialog.getLatestDialog() instanceof WarmTipsDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		AppHost.run(3000);
		MainActivity main = AppHost.runUntil(MainActivity.class, 3000);
		AppHost.run(1500);
		// The first Orders tab now lists the accepted order.
		assertTrue(orderSns(main, 0).toString(), orderSns(main, 0).contains("订单号：HG1004"));
	}

	@Test
	public void pushedOrderRefusedByTapOrCountdownOrTakenMeanwhile() throws Exception {
		AppHost.login(CONTAINER, "123456");
		Backend.offer(CONTAINER, "1004");
		Backend.offer(CONTAINER, "1005");
		ReceiveOrderDialog first = AppHost.runUntil(ReceiveOrderDialog.class, 8000);
		AppHost.run(2500); // the second push comes while the first offer is open: not shown
		// The open dialog still carries order 1004, so the second push did not replace it.
		assertEquals("1004", first.getIntent().<OrderBean>getParcelableExtra("bean").getId());
		AppHost.click(R.id.cancel_bt);
		AppHost.runUntil(MainActivity.class, 3000);
		assertEquals("已拒绝该订单", AppHost.toast());
		// Refusals are recorded as "mobile reason": a tap on cancel records reason 1.
		assertEquals(List.of(CONTAINER + " 1"), refusals("1004"));

		Backend.offer(CONTAINER, "1005");
		AppHost.runUntil(ReceiveOrderDialog.class, 8000);
		assertEquals("44秒", text(R.id.countdown_tv)); // 45 s to answer
		// Advancing the main looper by 46 s runs the 45 s countdown out without waiting in real
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
		AppHost.runUntil(MainActivity.class, 3000);
		// Letting the countdown run out records reason 2.
		assertEquals(List.of(CONTAINER + " 2"), refusals("1005"));

		Backend.offer(CONTAINER, "1004");
		AppHost.runUntil(ReceiveOrderDialog.class, 8000);
		// The other driver takes the order while this dialog is still open; the later tap on
		// confirm then gets the "taken" toast.
		otherDriverAccepts("13800000003", "1004");
		AppHost.click(R.id.confirm_bt);
		AppHost.runUntilToast("该订单已被接走", 3000);
		AppHost.runUntil(MainActivity.class, 3000);
		assertEquals("13800000003", Backend.order("1004").get("driver"));
		assertTrue(AppHost.services.stream().noneMatch(s -> s instanceof BaiduTrackService
				&& "1004".equals(ReflectionHelpers.getField(s, "entityName")))); // no trace of an order not the driver's
	}

	// ---- order lists ----

	@Test
	public void orderTabsListTheDriversOrdersAndRowsOpenTheirScreens() throws Exception {
		MainActivity main = AppHost.login(CONTAINER, "123456");
		AppHost.click(R.id.order_bg);
		AppHost.run(1500);
		// Tab 0 lists the orders in progress in the order the server gives them.
		assertEquals(List.of("订单号：HG1001", "订单号：HG3003", "订单号：HG1002"), orderSns(main, 0));
		AppHost.click(row(main, 0, 2));
		assertEquals("1002", AppHost.runUntil(OrderDetail.class, 3000).getIntent().getStringExtra("id"));
		AppHost.click(R.id.ll_back);
		AppHost.runUntil(MainActivity.class, 3000);

		// an order accepted meanwhile shows on pulling the list down
		Backend.offer(CONTAINER, "1004");
		// Accepts through the server with the app's own session, bypassing the app, so the open
		// list stays stale until it is pulled.
		post("Order/driverAcceptOrder", "session_id=" + Constants.user.getSession_id() + "&id=1004");
		pullDown(main, 0);
		AppHost.run(1500);
		assertEquals("订单号：HG1004", orderSns(main, 0).get(0));

		// The second child of the indicator's first child is the second tab, completed orders.
		AppHost.click(((ViewGroup) ((ViewGroup) AppHost.view(R.id.order_tab_indicator)).getChildAt(0)).getChildAt(1));
		AppHost.run(1500);
		assertEquals(List.of("订单号：HG1003", "订单号：HG3004"), orderSns(main, 1));
		AppHost.click(row(main, 1, 0));
		// Completed orders open OrderCompDetail for 1003 but BCOrderCompDetail for 3004, so rows
		// route to different screens.
		assertEquals("1003", AppHost.runUntil(OrderCompDetail.class, 3000).getIntent().getStringExtra("id"));
		AppHost.runUntil(() -> "订单号：HG1003".equals(text(R.id.order_sn_tv)), 3000);
		AppHost.click(R.id.ll_back);
		AppHost.runUntil(MainActivity.class, 3000);
		Backend.failNext("Order/driverGetOrderInfo"); // the first load fails; the error screen's button loads again
		AppHost.click(row(main, 1, 1));
		assertEquals("3004", AppHost.runUntil(BCOrderCompDetail.class, 3000).getIntent().getStringExtra("id"));
		// The failed first load shows the error screen with a reload button.
		AppHost.runUntil(() -> AppHost.view(R.id.reloading_bt).isShown(), 3000);
		AppHost.click(R.id.reloading_bt);
		AppHost.runUntil(() -> "订单号：HG3004".equals(text(R.id.order_sn_tv)), 3000);
	}

	// ---- order detail ----

	@Test
	public void orderDetailShowsAddressesMapAndCallsContacts() {
		MainActivity main = AppHost.login(CONTAINER, "123456");
		openDetail(main, "HG1001");
		assertEquals("订单号：HG1001", text(R.id.order_sn_tv));
		// Row 0 of the detail list is its header and carries the price.
		assertEquals("1500.00", ((TextView) detailRow(0).findViewById(R.id.price_tv)).getText().toString()); // a driver of no fleet
		assertEquals("工厂名称：东莞长安电子厂", text(R.id.name_tv));
		assertEquals("封关地点：广东省深圳市福田区皇岗口岸", text(R.id.fengguan_tv));
		assertEquals("联系人：陈先生", text(R.id.connect_tv));
		// assertShown requires exactly these buttons visible, listed in BUTTONS order.
		assertShown(R.id.arrive_order_bt, R.id.cancel_order_bt, R.id.cangkuDunche_bt, R.id.guoqiaoDunche_bt); // not arrived yet
		String[][] rows = { { "装货地址：", "广东省东莞市长安镇工业路8号", "13700000013" }, { "中途点：", "广东省广州市黄埔区港前路3号", "13700000014" },
				{ "还柜码头：", "广东省深圳市盐田区盐田港", "13700000011" } };
		// Rows 1 to 3 are the stops: label, address and contact mobile.
		for (int i = 0; i < rows.length; i++) {
			View row = detailRow(i + 1);
			assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.loc_flag_tv)).getText().toString());
			assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.region_name_tv)).getText().toString());
			assertEquals(rows[i][2], ((TextView) row.findViewById(R.id.mobile_tv)).getText().toString());
		}

		// The location link on row 2, the midway stop, opens the map at that stop's coordinates.
		AppHost.click(detailRow(2).findViewById(R.id.loc_ll));
		AppHost.runUntil(MapActivity.class, 3000);
		BaiduMap map = AppHost.<MapView>view(R.id.baidu_map).getMap();
		assertEquals(23.0963, map.getLocationData().latitude, 1e-9);
		assertEquals(113.4595, map.getLocationData().longitude, 1e-9);
		// The map's location layer uses a custom marker.
		assertNotNull(map.getLocationConfiguration().customMarker);
		AppHost.click(R.id.ll_back);
		AppHost.runUntil(OrderDetail.class, 3000);

		AppHost.click(detailRow(1).findViewById(R.id.mobile_ll));
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("13700000013", ((TextView) call.findViewById(R.id.num_tv)).getText().toString());
		AppHost.click(call.findViewById(R.id.confrim_bt));
		// AppHost.outside records intents that leave the app; confirming the dialog dials the
		// stop's contact.
		assertEquals(Intent.ACTION_CALL, last(AppHost.outside).getAction());
		assertEquals("tel:13700000013", last(AppHost.outside).getDataString());
		AppHost.click(R.id.diaodu_ll_call); // the dispatcher
		AppHost.click(ShadowDialog.getLatestDialog().findViewById(R.id.confrim_bt));
		assertEquals("tel:075525290001", last(AppHost.outside).getDataString());
	}

	// ---- arrive ----

	@Test
	public void arrivalIsRecordedWithTheDevicesPosition() {
		devicePosition(23.1001, 113.3302);
		MainActivity main = AppHost.login(TONS, "123456");
		// The device position is set before login, so the position reporting started at login
		// picks it up.
		openDetail(main, "HG2001"); // tons, not arrived
		assertShown(R.id.arrive_order_bt, R.id.cancel_order_bt, R.id.fengkongDunche_bt, R.id.cangkuDunche_bt, R.id.guoqiaoDunche_bt);
		AppHost.click(R.id.arrive_order_bt);
		AppHost.runUntilToast("已确认到厂", 3000);
		Map<String, Object> o = Backend.order("2001");
		assertEquals("1", o.get("driver_arrive_status"));
		// The backend stores coordinates as strings, so they are parsed before comparing.
		assertEquals(23.1001, Double.parseDouble((String) o.get("driver_arrive_latitude")), 1e-9);
		assertEquals(113.3302, Double.parseDouble((String) o.get("driver_arrive_longitude")), 1e-9);
		// After arrival the arrive and cancel buttons go and the leave button shows.
		assertShown(R.id.exit_order_bt, R.id.fengkongDunche_bt, R.id.cangkuDunche_bt, R.id.guoqiaoDunche_bt);
		// the position reporting started at login reached the server
		assertEquals("23.1001", Backend.position(TONS).get("now_latitude"));
	}

	// ---- container and seal numbers and photos ----

	@Test
	public void containerAndSealPhotosUploadLockTheFieldsAndAllowArrival() throws Exception {
		devicePosition(22.8165, 113.8046);
		MainActivity main = AppHost.login(CONTAINER, "123456");
		OrderDetail detail = openDetail(main, "HG1001");
		AppHost.click(R.id.arrive_order_bt);
		// Arrival is refused until both photos are uploaded.
		assertEquals("您还没有上传柜号，和封条号照片", AppHost.toast());
		AppHost.click(R.id.upload_info_iv);
		// The upload checks the container photo first, then the seal photo.
		assertEquals("请上传柜号照片", AppHost.toast());

		AppHost.type(R.id.container_num_et, "TGHU7654321");
		AppHost.type(R.id.fth_num_et, "FT001122");
		// Cell 0 takes the container photo, cell 1 the seal photo.
		takePhoto(detail, 0);
		AppHost.click(R.id.upload_info_iv);
		assertEquals("请上传封条号照片", AppHost.toast());
		takePhoto(detail, 1);
		AppHost.click(R.id.upload_info_iv);
		AppHost.runUntilToast("上传成功！", 5000);
		Map<String, Object> o = Backend.order("1001");
		assertEquals("TGHU7654321", o.get("container_num"));
		assertEquals("FT001122", o.get("seal"));
		assertEquals("1", o.get("driver_seal_status"));
		assertTrue(o.get("imgs").toString(), ((Map<?, ?>) o.get("imgs")).keySet().containsAll(List.of("container_img", "seal_img")));
		// After a successful upload both number fields are locked and the upload button is hidden.
		assertTrue(!AppHost.view(R.id.container_num_et).isEnabled() && !AppHost.view(R.id.fth_num_et).isEnabled());
		assertEquals(View.INVISIBLE, AppHost.view(R.id.upload_info_iv).getVisibility());

		AppHost.click(R.id.arrive_order_bt);
		AppHost.runUntilToast("已确认到厂", 3000);
		assertEquals("1", Backend.order("1001").get("driver_arrive_status"));
		// The second arrival goes through and stores the device's position.
		assertEquals(22.8165, Double.parseDouble((String) Backend.order("1001").get("driver_arrive_latitude")), 1e-9);
	}

	// ---- leave, cancel ----

	@Test
	public void leaveShowsTheNextStepAndCancelAsksThenDropsTheOrder() {
		MainActivity main = AppHost.login(CONTAINER, "123456");
		openDetail(main, "HG1002"); // container, arrived
		// HG1002 has already arrived, so the leave button shows.
		assertShown(R.id.exit_order_bt, R.id.fengkong_bt, R.id.cangkuDunche_bt, R.id.guoqiaoDunche_bt);
		AppHost.click(R.id.exit_order_bt);
		AppHost.runUntilToast("已确认离厂", 3000);
		assertEquals("2", Backend.order("1002").get("driver_arrive_status"));
		// Leaving sets the arrive status to "2" and the order status to "4"; completing comes
		// next.
		assertEquals("4", Backend.order("1002").get("order_status"));
		assertShown(R.id.complete_order_bt, R.id.upload_guobang_bt, R.id.cangkuDunche_bt, R.id.guoqiaoDunche_bt);
		AppHost.click(R.id.ll_back);
		AppHost.runUntil(MainActivity.class, 3000);

		openDetail(main, "HG1001"); // container, not arrived
		AppHost.click(R.id.cancel_order_bt);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("是否取消该订单？", ((TextView) confirm.findViewById(R.id.tip_tv)).getText().toString());
		// Cancel in the confirm dialog closes it and keeps the order with the driver.
		AppHost.click(confirm.findViewById(R.id.cancel_bt)); // changed her mind
		assertTrue(!confirm.isShowing());
		assertEquals(CONTAINER, Backend.order("1001").get("driver"));
		AppHost.click(R.id.cancel_order_bt);
		AppHost.click(ShadowDialog.getLatestDialog().findViewById(R.id.confrim_bt));
		main = AppHost.runUntil(MainActivity.class, 3000);
		assertEquals("订单已取消", AppHost.toast());
		// Confirming frees the order: no driver, status back to "1", and the list no longer shows
		// HG1001.
		assertEquals(null, Backend.order("1001").get("driver"));
		assertEquals("1", Backend.order("1001").get("order_status"));
		AppHost.run(1500);
		assertEquals(List.of("订单号：HG3003", "订单号：HG1002"), orderSns(main, 0));
	}

	// ---- trip trace ----

	@Test
	public void tripIsTracedFromAppStartOrAcceptToCompletion() {
		devicePosition(23.0963, 113.4595);
		MainActivity main = AppHost.login(TONS, "123456");
		AppHost.run(1500);
		// A trace is open for the order that was already in progress when the app started.
		assertTrue(TraceGateway.open("2002")); // the order in progress when the app starts
		openDetail(main, "HG2002"); // tons, left
		assertShown(R.id.complete_order_bt, R.id.cangkuDunche_bt, R.id.guoqiaoDunche_bt);
		// The ticket screen still works when the driver data call fails.
		Backend.failNext("user/getdrivermsg"); // the ticket screen works without the fee flags
		AppHost.click(R.id.complete_order_bt);
		AppHost.runUntil(UploadTicketActivity.class, 3000);
		// Waits until the complete button has a listener, meaning the screen has finished setting
		// up.
		AppHost.runUntil(() -> AppHost.view(R.id.complete_bt).hasOnClickListeners(), 3000);
		AppHost.click(R.id.complete_bt); // the trip ends as the driver goes to complete
		AppHost.run(500);
		assertTrue(TraceGateway.ended("2002"));
		List<double[]> points = TraceGateway.points("2002"); // sent by the pack interval, the rest at the end
		assertTrue(points.size() >= 1);
		// The last traced point is the simulated device position.
		assertEquals(23.0963, last(points)[0], 1e-9);
		assertEquals(113.4595, last(points)[1], 1e-9);

		Backend.offer(TONS, "2004");
		AppHost.runUntil(ReceiveOrderDialog.class, 8000);
		AppHost.click(R.id.confirm_bt);
		AppHost.run(1000);
		// A trace opens for an order from the moment it is accepted.
		assertTrue(TraceGateway.open("2004")); // from accept
	}

	// ---- helpers ----

	/** The device's last known GPS position. */
	private static void devicePosition(double lat, double lng) {
		// Fed to the shadow LocationManager; the time is set to now so the fix counts as fresh.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/** Taps a photo cell of the detail's footer, picks the camera, and plays the camera: a JPEG where it was asked. */
	private static void takePhoto(Activity activity, int cell) throws Exception {
		GridView grid = AppHost.view(R.id.photo_picture);
		// Builds the cell through the grid's adapter and taps its image, which opens a picker
		// dialog.
		AppHost.click(grid.getAdapter().getView(cell, null, grid).findViewById(R.id.item_grida_image));
		AppHost.click(ShadowDialog.getLatestDialog().findViewById(R.id.camera_tv));
		// The newest outgoing intent is the camera request.
		Intent camera = last(AppHost.outside);
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// The file the app asked the camera to write; a JPEG written there plays the camera's
		// part.
		File out = AppHost.photoFile(camera);
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		// Adding cell makes the two photos' pixels differ.
		b.eraseColor(0xff336699 + cell);
		try (FileOutputStream f = new FileOutputStream(out)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		// Delivers RESULT_OK for that same intent, as the camera would, then lets the activity
		// handle it.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		AppHost.run(100);
	}

	/**
	 * Order matters: assertShown compares lists built in this order, so the ids passed to it must
	 * follow the same order.
	 */
	private static final int[] BUTTONS = { R.id.arrive_order_bt, R.id.cancel_order_bt, R.id.exit_order_bt, R.id.complete_order_bt,
			R.id.fengkong_bt, R.id.upload_guobang_bt, R.id.fengkongDunche_bt, R.id.cangkuDunche_bt, R.id.guoqiaoDunche_bt };

	/** Exactly these buttons of the detail's bottom bar show. */
	private static void assertShown(int... ids) {
		// Compares resource entry names instead of ints, so a failure lists readable button names.
		List<String> shown = new ArrayList<>(), expected = new ArrayList<>();
		for (int id : BUTTONS) {
			if (AppHost.view(id).getVisibility() == View.VISIBLE) shown.add(AppHost.current().getResources().getResourceEntryName(id));
		}
		for (int id : ids) expected.add(AppHost.current().getResources().getResourceEntryName(id));
		assertEquals(expected, shown);
	}

	/** Opens an in-progress order from the Orders tab. */
	private static OrderDetail openDetail(MainActivity main, String sn) {
		AppHost.click(R.id.order_bg);
		AppHost.run(1500);
		// indexOf gives -1 when the order is not listed, which fails the check below with the
		// order number.
		int i = orderSns(main, 0).indexOf("订单号：" + sn);
		assertTrue(sn + " not listed", i >= 0);
		AppHost.click(row(main, 0, i));
		OrderDetail d = AppHost.runUntil(OrderDetail.class, 3000);
		// The detail loads asynchronously; 1.5 s lets it fill before the caller reads it.
		AppHost.run(1500);
		return d;
	}

	/** A row of the detail's list (0 is its header). */
	private static View detailRow(int i) {
		ListView lv = AppHost.view(R.id.lv);
		// A null convert view makes the adapter build a fresh row to read.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static <T> T last(List<T> l) {
		return l.get(l.size() - 1);
	}

	private static View row(MainActivity main, int tab, int i) {
		ListView lv = orderList(main, tab);
		// item_rl is the part of the row that takes the tap.
		return lv.getAdapter().getView(i, null, lv).findViewById(R.id.item_rl);
	}

	/** A finger drags the list down by twice its header's height and lets go. */
	private static void pullDown(MainActivity main, int tab) {
		// The pull-to-refresh view is the ListView's grandparent; its first child is the header,
		// whose height sets the drag.
		View ptr = (View) orderList(main, tab).getParent().getParent();
		int h = ((ViewGroup) ptr).getChildAt(0).getHeight();
		long t = SystemClock.uptimeMillis();
		// The finger goes down at 10 and moves to 40, then to 40 + 3h, and lifts there; with h =
		// 100 that is a drag from 10 to 340. Events are 20 ms apart.
		float[] ys = { 10, 40, 40 + 3 * h, 40 + 3 * h };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 50, ys[i], 0);
			ptr.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** Who turned the order down and why. */
	private static List<String> refusals(String id) {
		List<String> r = new ArrayList<>();
		for (Object o : (List<?>) Backend.order(id).get("refused")) {
			// Each refusal becomes "mobile reason", for example CONTAINER + " 1".
			r.add(((Map<?, ?>) o).get("mobile") + " " + ((Map<?, ?>) o).get("reason"));
		}
		return r;
	}

	/** Another driver's phone, offered the same order, takes it first. */
	private static void otherDriverAccepts(String mobile, String id) throws Exception {
		Backend.offer(mobile, id);
		// Logs in over HTTP as the other driver to get its own session.
		String tok = new JSONObject(post("user/login", "username=" + mobile + "&password=e14fcd72fc01736928c70c08a0328de5")).getString("session_id");
		// Status 1000 is required, so the order really is taken before the app's driver confirms.
		assertEquals(1000, new JSONObject(post("Order/driverAcceptOrder", "session_id=" + tok + "&id=" + id)).getInt("status"));
	}

	private static String post(String route, String form) throws Exception {
		// Writing to the output stream with doOutput set sends the form as a POST to the given
		// route.
		HttpURLConnection c = (HttpURLConnection) new URL("https://www.freight.example/app/index.php?s=/Api/" + route).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(UTF_8));
		// Reads the whole answer and decodes it as UTF-8.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), UTF_8);
		}
	}

	private static String text(int id) {
		return AppHost.<TextView>view(id).getText().toString();
	}

	/** The order numbers that a tab of the Orders tab lists. */
	private static List<String> orderSns(MainActivity main, int tab) {
		List<String> sns = new ArrayList<>();
		ListView lv = orderList(main, tab);
		for (int i = 0; i < lv.getCount(); i++) {
			sns.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.order_sn)).getText().toString());
		}
		return sns;
	}

	private static ListView orderList(MainActivity main, int tab) {
		int n = 0;
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			// Counts only OrderChildFragment instances, in fragment manager order; tab 0 is the
			// first of them.
			if (f instanceof OrderChildFragment && n++ == tab) {
				return (ListView) f.getView().findViewById(android.R.id.list);
			}
		}
		// Fewer order tabs than asked for fails the test.
		throw new AssertionError("no order tab " + tab);
	}

}
