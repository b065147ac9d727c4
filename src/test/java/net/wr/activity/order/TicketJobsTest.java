/*
 * Drives the app's order screens end to end under Robolectric against stub servers. Each test logs
 * a driver in, opens an order row, fills photo grids and fee fields, and then checks two things:
 * the toasts and views the app shows, and the order record the stub backend keeps. Photos come
 * from shoot, which answers the app's camera intent with a small JPEG whose width depends on the
 * grid cell, so a test can tell on the server which cell an image came from. The private helpers
 * wait through waitFor, which runs the looper in 20 ms steps until a probe returns non-null, so
 * every wait has a deadline and a timeout names the activity and toast in front.
 */
package net.wr.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static net.wr.AppHost.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.wr.AppHost;
import net.wr.AppTestRunner;
import net.wr.activity.main.MainActivity;
import net.wr.activity.order.fengkongDunche.FengkongDunchePic;
import net.wr.activity.order.fengkongDunche.UpCangKuPic;
import net.wr.activity.order.fengkongDunche.UpGuoQiaoPic;
import net.wr.activity.order.fengkongDunche.UpFengkongDunche;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.mydialog.OnDeviceDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.Backend;
import stub.trace.TraceGateway;

/**
 * Risk-control, weighbridge, warehouse and toll photos, tickets and fees, completed details.
 * A file that is no image decodes to no bitmap, as on a device: an empty photo cell sends no file.
 */
@RunWith(AppTestRunner.class)
public class TicketJobsTest {

	/**
	 * Servers start and the backend resets once for the whole class, so order changes made by one
	 * test persist into the next; each test works on its own order numbers.
	 */
	@BeforeClass
	public static void servers() throws Exception {
		startServers();
		Backend.reset();
	}

	@Test
	public void tonsRiskPhotosUploadAndShow() {
		openOrder("13800000002", "HG2001");
		click(R.id.fengkongDunche_bt);
		runUntil(UpFengkongDunche.class, 5000);
		// Uploading with an empty grid is refused with a toast, so the check happens before any
		// photo is sent.
		click(R.id.upload_fengkong_dunche);
		assertEquals("请上传装货开始照片", toast());
		shootAll(R.id.FengKongDunche_picture);
		click(R.id.upload_fengkong_dunche);
		runUntil(FengkongDunchePic.class, 10000);
		Map<String, Object> o = Backend.order("2001");
		// The single tons upload takes risk_status straight to 4, the same final value the
		// container flow reaches after its three steps.
		assertEquals("4", o.get("risk_status"));
		// Only the key set is compared, because the stored values are paths the server makes.
		assertTrue(((Map<?, ?>) o.get("imgs")).keySet().containsAll(List.of("pic_loading_one", "pic_loading_tow", "pic_close_guimeng")));
		// shown waits for three thumbnails from the server before reading the titles, in grid
		// order.
		assertEquals(List.of("装货开始", "装货结束", "关车门"), shown(R.id.fengkong_pic, 3));
	}

	@Test
	public void containerRiskPhotosStepByStep() {
		// The detail is kept only so the arrival probe below has a non-null value to return.
		OrderDetail detail = openOrder("13800000001", "HG1001");
		// the order's earlier steps, as the driver takes them: container and seal numbers and photos, arrival
		scrollToEnd();
		type(R.id.container_num_et, "TGHU7777777");
		type(R.id.fth_num_et, "FT555");
		shootAll(R.id.photo_picture);
		click(R.id.upload_info_iv);
		runUntilToast("上传成功！", 10000);
		// The position is set before the arrive click, so the location client has a fix to report
		// when arrival is confirmed.
		deviceAt(22.81, 113.80);
		click(R.id.arrive_order_bt);
		// Arrival has gone through once the risk-control button is shown.
		waitFor(() -> view(R.id.fengkong_bt).isShown() ? detail : null, 10000);

		click(R.id.fengkong_bt);
		runUntil(UpFengkongOne.class, 5000);
		click(R.id.upload_fengkong_iv);
		assertEquals("请上传车头照片", toast());
		shootAll(R.id.FengKong_picture);
		click(R.id.upload_fengkong_iv);
		runUntil(UpFengkongTwe.class, 10000);
		// Each step's upload raises risk_status by one, from 2 after the first grid to 4 after the
		// third.
		assertEquals("2", Backend.order("1001").get("risk_status"));
		shootAll(R.id.FengKongtwe_picture);
		click(R.id.upload_fengkongtwe_iv);
		runUntil(UpFengkongThree.class, 10000);
		assertEquals("3", Backend.order("1001").get("risk_status"));
		shootAll(R.id.FengKongthree_picture);
		click(R.id.upload_fengkongthree_iv);
		runUntil(UpFengkongPic.class, 10000);
		assertEquals("4", Backend.order("1001").get("risk_status"));
		assertEquals(List.of("车头照", "装货一排", "装货完成", "关车门照", "锁封条照"), shown(R.id.fengkong_pic, 5));
		// Widths are read from the server's copy: 80 = 80 + 8·0 and 88 = 80 + 8·1, as shoot draws
		// them.
		assertEquals(80, width("pic_lock_fengtiao")); // the seal lock of cell 0 (80 px wide), the door of cell 1
		assertEquals(88, width("pic_close_guimeng"));
	}

	@Test
	public void completeContainerWithTicketsAndFees() {
		openOrder("13800000001", "HG1002");
		waitFor(() -> TraceGateway.open("1002") ? "" : null, 10000); // the trip of the order in progress, since the app's start
		click(R.id.exit_order_bt);
		runUntilToast("已确认离厂", 10000);
		click(R.id.complete_order_bt);
		UploadTicketActivity up = runUntil(UploadTicketActivity.class, 5000);
		// The fees have loaded once the total text is non-empty; reading earlier would see blanks.
		waitFor(() -> text(R.id.total_tv).isEmpty() ? null : up, 10000);
		// a container order: its overweight fee (60) and the 一提费 field; a driver of no fleet sees the sums
		assertTrue(view(R.id.weight_ll).isShown() && view(R.id.yiti_ll).isShown());
		// The overweight fee comes from the order, not from input.
		assertEquals("60.00", text(R.id.weight_free_tv));
		type(R.id.duodian_free_et, "10");
		type(R.id.guobang_free_et, "20");
		type(R.id.high_speed_et, "30");
		type(R.id.tingchefei_et, "15");
		type(R.id.yitifei_et, "25");
		type(R.id.other_et, "5");
		type(R.id.remark_et, "已还柜");
		// 1200 + 60 + 10 + 20 + 30 + 15 + 25 + 5 + 80 (customs) = 1445; service fee 5%
		assertEquals("72.25元", text(R.id.revenue_free_tv));
		assertEquals("1372.75元", text(R.id.total_tv));

		click(R.id.complete_bt);
		assertEquals("请上传还柜纸照片", toast());
		GridView photos = view(R.id.photo_list_bt);
		// Cells 0 and 1 satisfy the first two required photos; the app then asks for the highway
		// ticket, which cell 2 supplies.
		shoot(photos, 0);
		shoot(photos, 1);
		click(R.id.complete_bt);
		assertEquals("请上传高速票据照片", toast());
		shoot(photos, 2);
		click(R.id.complete_bt);
		runUntilToast("提交成功", 10000);
		runUntil(MainActivity.class, 5000);

		Map<String, Object> o = Backend.order("1002");
		assertEquals("5", o.get("order_status"));
		// Every fee is stored with two decimals even though it was typed as an integer.
		assertEquals(List.of("10.00", "20.00", "30.00", "15.00", "25.00", "5.00", "已还柜", "72.25", "1372.75"),
				List.of(o.get("multipoint_load_price_sj"), o.get("weigh_fee_sj"), o.get("high_fee_sj"), o.get("parking_fee_sj"),
						o.get("different_places_price_sj"), o.get("driver_other_fee"), o.get("driver_note"), o.get("revenue_point_fee"),
						o.get("driver_total_price")));
		assertTrue(((Map<?, ?>) o.get("imgs")).keySet().containsAll(List.of("pic_return_container", "pic_consignment_bill", "pic_high_fee")));
		// Completing the order also ends the trace the app started for it.
		waitFor(() -> TraceGateway.ended("1002") ? o : null, 10000);
	}

	@Test
	public void completeReturnTrip() {
		openOrder("13800000001", "HG3003");
		deviceAt(30.28, 120.12);
		click(R.id.arrive_order_bt);
		runUntilToast("已确认到厂", 10000);
		click(R.id.exit_order_bt);
		runUntilToast("已确认离厂", 10000);
		click(R.id.complete_order_bt);
		runUntil(BCUploadTickectActivity.class, 5000);
		// Before any input the screen shows 1500 − 50 = 1450, with one decimal, unlike the
		// container screen.
		assertEquals("1450.0元", text(R.id.total_tv));
		type(R.id.other_et, "30");
		type(R.id.remark_et, "过路费");
		// 1500 - 50 (service charge) + 30 + 0 (reward), no revenue point
		assertEquals("1480.0元", text(R.id.total_tv));
		assertEquals("0.0元", text(R.id.revenue_free_tv));
		click(R.id.complete_bt);
		runUntilToast("提交成功", 10000);
		runUntil(MainActivity.class, 5000);
		Map<String, Object> o = Backend.order("3003");
		// The server stores the total with two decimals, while the screen showed one.
		assertEquals(List.of("5", "30.00", "过路费", "1480.00"),
				List.of(o.get("order_status"), o.get("driver_other_fee"), o.get("driver_note"), o.get("driver_total_price")));
	}

	@Test
	public void weighbridgeTicketKeptAndShown() {
		openOrder("13800000003", "HG1006");
		click(R.id.upload_guobang_bt);
		runUntil(UpGuobang.class, 5000);
		shootAll(R.id.BangUpload_picture);
		click(R.id.upload_bang_iv);
		runUntilToast("上传成功！", 10000);
		// After the upload the app returns to the detail, which loads the order again.
		runUntil(OrderDetail.class, 5000);
		assertTrue(((Map<?, ?>) Backend.order("1006").get("imgs")).containsKey("pic_weigh_fee"));
		waitFor(() -> current().findViewById(R.id.guoBang_picture), 10000); // the detail loaded again
		scrollToEnd();
		// The detail's grid shows just the one weighbridge picture.
		assertEquals(List.of("过磅票据"), shown(R.id.guoBang_picture, 1));
	}

	/** Warehouse fee and bridge toll photos of a tons order, then its tickets: the completed order shows them. */
	@Test
	public void tonsFeePhotosThenTickets() {
		openOrder("13800000002", "HG2002");
		click(R.id.cangkuDunche_bt);
		runUntil(UpCangKuPic.class, 5000);
		// An empty warehouse grid is refused before any upload.
		click(R.id.upload_cangku_iv);
		assertEquals("请上传仓库费照片", toast());
		shootAll(R.id.cangku_picture);
		click(R.id.upload_cangku_iv);
		runUntilToast("上传成功！", 10000);
		runUntil(OrderDetail.class, 5000);
		click(R.id.guoqiaoDunche_bt);
		runUntil(UpGuoQiaoPic.class, 5000);
		shootAll(R.id.guoqiao_picture);
		click(R.id.upload_guoqiao_iv);
		// The bridge-toll upload is confirmed only by the return to the detail.
		runUntil(OrderDetail.class, 10000);
		Map<?, ?> imgs = (Map<?, ?>) Backend.order("2002").get("imgs");
		assertTrue(imgs.containsKey("loading_car_img") && imgs.containsKey("lock_seal_img"));
		// The toll photo's stored value is kept so that, after completion, the test can check the
		// ticket upload left it unchanged.
		Object toll = imgs.get("lock_seal_img");

		// The complete button shows only after the detail has loaded again.
		waitFor(() -> view(R.id.complete_order_bt).isShown() ? imgs : null, 10000);
		click(R.id.complete_order_bt);
		runUntil(UploadTicketActivity.class, 5000);
		// On a tons order the parking field's label reads as a warehouse registration fee; the fee
		// screen has loaded once it does.
		waitFor(() -> text(R.id.tingche_tip_tv).equals("仓库登记费：") ? imgs : null, 10000);
		// a tons order: no weighbridge, overweight or 一提费 fields, no sums
		assertTrue(!view(R.id.guobang_ll).isShown() && !view(R.id.yiti_ll).isShown() && !view(R.id.totalfee).isShown());
		type(R.id.tingchefei_et, "40");
		type(R.id.high_speed_et, "35");
		click(R.id.complete_bt);
		assertEquals("请上传仓库费照片", toast());
		GridView photos = view(R.id.photo_list_bt);
		shoot(photos, 0);
		click(R.id.complete_bt);
		assertEquals("请上传入仓纸照片", toast());
		shoot(photos, 1);
		click(R.id.complete_bt);
		runUntilToast("提交成功", 10000);
		runUntil(MainActivity.class, 5000);
		Map<String, Object> o = Backend.order("2002");
		// 850 + 40 + 35, 5% service fee
		assertEquals(List.of("5", "40.00", "35.00", "46.25", "878.75"), List.of(o.get("order_status"), o.get("parking_fee_sj"),
				o.get("high_fee_sj"), o.get("revenue_point_fee"), o.get("driver_total_price")));
		assertEquals(toll, ((Map<?, ?>) o.get("imgs")).get("lock_seal_img"));

		click(R.id.order_bg);
		tap("已完成");
		openRow("HG2002");
		runUntil(OrderCompDetail.class, 5000);
		// texts is called only for its wait until the list has loaded; its text is not used.
		texts();
		scrollToEnd();
		// The completed order lists both ticket photos and then the toll photo taken before
		// completion.
		assertEquals(List.of("仓库费票据", "入仓纸图片", "过桥费票据"), shown(R.id.photo_list_bt, 3));
	}

	@Test
	public void completedOrderDetails() throws Exception {
		login("13800000001", "123456");
		click(R.id.order_bg);
		tap("已完成");
		openRow("HG1003");
		runUntil(OrderCompDetail.class, 5000);
		String all = texts();
		// Each string is looked up in the '|'-joined text of all list rows, so its position does
		// not matter.
		for (String s : new String[] {"订单号：HG1003", "已完成", "广东省东莞市长安镇工业路8号", "广东省深圳市盐田区盐田港", "柜号：MSKU7654321",
				"封条号：FT112233"}) {
			assertTrue(s + " in " + all, all.contains(s));
		}
		// The figures add up: 1600 + 20 + 80 + 10 + 100 + 30 = 1840; 92 is 5% of it, and 1840 − 92
		// = 1748.
		assertEquals(List.of("1600.00", "20.00", "80.00", "10.00", "100.00", "30.00", "已还柜", "无", "1748.00元", "92.00元"),
				List.of(text(R.id.transport_free_tv), text(R.id.guobang_free_tv), text(R.id.high_speed_tv), text(R.id.tingche_free_tv),
						text(R.id.fengguan_free_tv), text(R.id.reward_free_tv), text(R.id.remark_tv), text(R.id.remark),
						text(R.id.total_tv), text(R.id.revenue_free_tv)));
		assertEquals(List.of("托运单", "还柜纸", "过磅票据"), shown(R.id.photo_list_bt, 3));
		assertEquals(List.of("封条号", "柜号"), shown(R.id.photo_seal_contain, 2));

		click(R.id.ll_back);
		runUntil(MainActivity.class, 5000);
		openRow("HG3004");
		runUntil(BCOrderCompDetail.class, 5000);
		all = texts();
		for (String s : new String[] {"订单号：HG3004", "货主：吴先生", "浙江省宁波市北仑区港区", "广东省广州市天河区天河路100号"}) {
			assertTrue(s + " in " + all, all.contains(s));
		}
		assertTrue(all, !all.contains("中途点")); // no blank check address between them
		// 1500 − 50 + 20 = 1470, with no revenue point on this order.
		assertEquals(List.of("1500.00", "50.00", "20.00", "高速堵车", "1470.00元", "0.00元"), List.of(text(R.id.transport_free_tv),
				text(R.id.service_free_tv), text(R.id.other_free_tv), text(R.id.remark_tv), text(R.id.total_tv), text(R.id.revenue_free_tv)));

		// the session ends on the server: the completed order's screen leads to the forced logout
		click(R.id.ll_back);
		runUntil(MainActivity.class, 5000);
		// The logout goes to the server directly, outside the app, so the app still holds the
		// session the server has ended.
		new URL("https://www.freight.example/app/index.php?s=/Api/user/logout&session_id=" + Constants.user.getSession_id()).openStream().close();
		openRow("HG1003");
		runUntil(OrderCompDetail.class, 5000);
		// The test passes as soon as that dialog appears.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof OnDeviceDialog ? "" : null, 10000);
	}

	// ---- the app's screens ----

	/** Logs in, opens the Orders tab and taps the order's row: OrderDetail (or what the row opens). */
	private static OrderDetail openOrder(String mobile, String sn) {
		login(mobile, "123456");
		click(R.id.order_bg);
		openRow(sn);
		// runUntil must find an OrderDetail, so this fails for a row that opens another screen.
		OrderDetail d = runUntil(OrderDetail.class, 5000);
		// The detail may show before its data arrives; waiting for the order number ensures the
		// fields belong to this order.
		waitFor(() -> ((TextView) d.findViewById(R.id.order_sn_tv)).getText().toString().contains(sn) ? d : null, 10000);
		return d;
	}

	/** Taps the row of an order in the lists the Orders tab shows, scrolling down to it. */
	private static void openRow(String sn) {
		View row = waitFor(() -> {
			List<View> lists = new ArrayList<>();
			// The predicate always ends in false, so find never stops on a match and every shown
			// ListView is collected on the way.
			find(current().getWindow().getDecorView(), v -> v instanceof ListView && v.isShown() && lists.add(v) && false);
			for (View v : lists) {
				ListView list = (ListView) v;
				// The adapter is read on each pass, since it may be null or still filling.
				for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
					// Selecting row i makes the list create that row's views, which find can only
					// see once they exist; run(30) lets the layout happen.
					list.setSelection(i);
					run(30);
					// The whole text "订单号：" + sn must match, so one order number that is a prefix
					// of another cannot match it.
					View r = find(list, t -> t instanceof TextView && ("订单号：" + sn).contentEquals(((TextView) t).getText()));
					if (r != null) {
						return r;
					}
				}
			}
			return null;
		}, 10000);
		// Climbs from the matched TextView to the row's root, whose click the list handles.
		while (row.getId() != R.id.item_rl) {
			row = (View) row.getParent();
		}
		click(row);
	}

	/** Taps the shown view of that text (a tab). */
	private static void tap(String text) {
		// Only shown views match, so a hidden view with the same text is skipped.
		click(find(current().getWindow().getDecorView(), v -> v instanceof TextView && v.isShown()
				&& text.contentEquals(((TextView) v).getText())));
	}

	private static String text(int id) {
		return AppHost.<TextView>view(id).getText().toString();
	}

	/** Shows the end of the detail's list (its footer). */
	private static void scrollToEnd() {
		ListView lv = view(R.id.lv);
		// Selecting the last row scrolls the footer into view; run(100) lets the scroll settle.
		lv.setSelection(lv.getCount() - 1);
		run(100);
	}

	/** Once the detail has loaded: the texts its list shows, scrolled from top to end. */
	private static String texts() {
		// More than two rows is taken to mean the detail has loaded; the view is looked up on each
		// poll because the activity in front can change.
		ListView lv = waitFor(() -> current().findViewById(R.id.lv) != null && AppHost.<ListView>view(R.id.lv).getCount() > 2
				? AppHost.<ListView>view(R.id.lv) : null, 10000);
		run(200);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lv.getCount(); i++) {
			// Rows are selected one by one so that each gets laid out; a row still visible after
			// the next selection is appended again, so the result has repeats and is only
			// searched.
			lv.setSelection(i);
			run(30);
			find(lv, v -> {
				if (v instanceof TextView && v.isShown()) {
					b.append(((TextView) v).getText()).append('|');
				}
				// Returning false makes find visit every view instead of stopping at the first.
				return false;
			});
		}
		return b.toString();
	}

	/** The device's last known position, which the location client reports. */
	private static void deviceAt(double lat, double lng) {
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// The fix is stamped with the current time.
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** Plays the camera for each cell of a photo grid of the activity in front. */
	private static void shootAll(int gridId) {
		GridView grid = view(gridId);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			shoot(grid, i);
		}
	}

	/** Taps a cell, picks the camera in the dialog, writes a JPEG where the camera intent says and answers RESULT_OK. */
	private static void shoot(GridView grid, int i) {
		// The wait lets the grid lay out the cell before getChildAt reads it.
		run(100);
		click(grid.getChildAt(i).findViewById(R.id.item_grida_image));
		Dialog dialog = ShadowDialog.getLatestDialog();
		click(dialog.findViewById(R.id.camera_tv));
		// The camera intent is the last one the app sent outside; it is read without removing it.
		Intent camera = outside.get(outside.size() - 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		try {
			// The width grows 8 px per cell, e.g. cell 2 gives 96 px, which lets the server's copy
			// be matched to its cell.
			BufferedImage im = new BufferedImage(80 + 8 * i, 60, BufferedImage.TYPE_INT_RGB);
			// One pixel's colour also depends on the cell, so no two photos are the same file.
			im.setRGB(1, 1, 0xff0000 + i);
			// ImageIO.write returns false when it has no writer for the format, which would
			// otherwise leave no file.
			assertTrue(ImageIO.write(im, "jpg", photoFile(camera)));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		Activity a = current();
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, i == 0 ? new Intent() : null); // some cameras answer with an Intent
		run(100);
	}

	/** The width of order 1001's risk picture of that key, as the server keeps it. */
	private static int width(String key) {
		// goods_img holds a path that is appended to the server's host to download the picture.
		Map<?, ?> img = (Map<?, ?>) ((Map<?, ?>) Backend.order("1001").get("imgs")).get(key);
		try {
			return ImageIO.read(new URL("http://www.freight.example" + img.get("goods_img"))).getWidth();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The titles of the pictures a grid of the activity in front shows, once n thumbnails came from the server. */
	private static List<String> shown(int gridId, int n) {
		GridView grid = view(gridId);
		waitFor(() -> {
			// The adapter may still be null, and getChildAt needs at least n laid-out children.
			if (grid.getAdapter() == null || grid.getAdapter().getCount() < n || grid.getChildCount() < n) {
				return null;
			}
			for (int i = 0; i < n; i++) {
				// Each cell's ImageView has a drawable only once its thumbnail has arrived.
				if (((ImageView) grid.getChildAt(i)).getDrawable() == null) {
					return null;
				}
			}
			return grid;
		}, 10000);
		List<String> titles = new ArrayList<>();
		// All the adapter's items are read, not only n, so a test's list must name every picture.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			@SuppressWarnings("unchecked")
			Map<String, String> item = (Map<String, String>) grid.getAdapter().getItem(i);
			titles.add(item.get("title"));
		}
		return titles;
	}

	/**
	 * The value a waitFor poll returns; null means not ready yet.
	 */
	private interface Probe<T> {
		T get();
	}

	/**
	 * Polls until the probe gives non-null, running the looper 20 ms between tries. The deadline
	 * uses wall-clock time, and the probe is always tried at least once.
	 */
	private static <T> T waitFor(Probe<T> probe, long ms) {
		long end = System.currentTimeMillis() + ms;
		T t;
		while ((t = probe.get()) == null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out in " + current() + ", toast " + toast());
			}
			run(20);
		}
		return t;
	}
}
