/*
 * Drives the logged-in app through its Home tab with the statically imported AppHost helpers. Each
 * test logs a driver in, clicks and types on the activity in front, and runs the main looper until
 * a screen, text or toast appears. It then checks both what is shown and what the backend stored.
 * Backend.reset runs once for the class here, not before each test. The public helpers at the end
 * wrap AppHost's waits with a 5000 ms limit and find views by id or by exact text under an
 * activity's decor view.
 */
package net.wr.activity.home;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static net.wr.AppHost.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.wr.AppHost;
import net.wr.AppTestRunner;
import net.wr.activity.backcar.BackCarActivity;
import net.wr.activity.backcar.SelectCalenderActivity;
import net.wr.activity.backcar.SelectTimeDialog;
import net.wr.activity.main.MainActivity;
import net.wr.activity.me.MeFragment;
import net.wr.activity.order.OrderFragment;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.utils.MD5Utils;
import net.wr.utils.SQLiteHelper;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.Backend;

/** The Home tab's jobs: dashboard, on duty, return-trip orders, yards. */
@RunWith(AppTestRunner.class)
public class HomeJobsTest {

	@BeforeClass
	public static void servers() throws IOException {
		AppHost.startServers();
		Backend.reset();
	}

	@Test
	public void dashboardAndMeHeaderShowTheDriver() {
		MainActivity main = login("13800000001", "123456");
		// The order count is filled in once the dashboard's data arrives, so the other fields are
		// read only after it shows 2.
		waitFor(() -> "2".equals(text(R.id.home_order_num_tv)));
		View home = fragment(main, HomeFragment.class).getView();
		assertEquals("3218.00", text(home, R.id.home_input_tv)); // 1748.00 + 1470.00 done this month
		assertEquals("余额：1280.00元", text(home, R.id.take_cash_day_tv));
		assertEquals("车辆类型  货柜", text(home, R.id.car_type_tv));
		assertEquals("张伟", text(home, R.id.name_tv));
		assertEquals("已认证", text(home, R.id.check_status_tv));

		click(R.id.me_bg);
		View me = fragment(main, MeFragment.class).getView();
		assertEquals("张伟", text(me, R.id.name_tv));
		assertEquals("手机号  13800000001", text(me, R.id.num_tv));
		assertEquals(View.VISIBLE, me.findViewById(R.id.is_check_iv).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.fleet_name_tv).getVisibility());
		waitFor(() -> ((ImageView) me.findViewById(R.id.user_pic)).getDrawable() != null); // the server's photo

		click(R.id.order_bg);
		run(500);
		MainActivity again = (MainActivity) recreate(); // a rotation: the system makes the tabs again
		run(500);
		// The Me fragment is looked up in the recreated activity and must still name the driver.
		assertEquals("张伟", text(fragment(again, MeFragment.class).getView(), R.id.name_tv));
	}

	@Test
	public void onDutyAtStartReportsPositionsAtTheCodesInterval() {
		String mobile = "13800000002";
		// Set before login, so the first report after going on duty must carry this position.
		device(22.5431, 114.0579);
		MainActivity main = login(mobile, "123456");
		waitFor(() -> at(Backend.position(mobile), 22.5431, 114.0579));
		waitFor(() -> !text(R.id.home_order_num_tv).isEmpty());
		assertEquals("1", Backend.driver(mobile).get("is_online"));
		// The local user table must mirror the backend's online flag for this mobile.
		try (Cursor c = SQLiteHelper.getInstance(main).getReadableDatabase()
				.rawQuery("select is_online from user where mobile = ?", new String[] { mobile })) {
			assertTrue(c.moveToFirst());
			assertEquals("1", c.getString(0));
		}
		run(300);

		device(22.6000, 114.1000); // the truck moves: reported at the next scan, INTERVAL_TIME after the last start
		// At 10000 ms short of INTERVAL_TIME, the backend must still hold the first position. The
		// next 10000 ms bring the idled total to exactly INTERVAL_TIME, and the new position must
		// then arrive.
		idle(Constants.INTERVAL_TIME - 10000);
		run(500);
		assertTrue(at(Backend.position(mobile), 22.5431, 114.0579));
		idle(10000);
		waitFor(() -> at(Backend.position(mobile), 22.6000, 114.1000));
	}

	@Test
	public void returnTripOrderFilteredRefreshedAndAccepted() throws Exception {
		login("13800000002", "123456");
		click(R.id.home_one_rl);
		BackCarActivity back = until(BackCarActivity.class);
		String hangzhou = "浙江省杭州市西湖区文一西路9号", ningbo = "浙江省宁波市北仑区港区";
		waitText(hangzhou);
		waitText(ningbo);

		acceptAs("13800000001", "3002"); // another driver takes one meanwhile: pulling down shows it gone
		pullDown(view(R.id.lv));
		waitFor(() -> !shows(ningbo));
		assertTrue(shows(hangzhou));

		// Filtering the start by a city with no orders shows the empty text; switching back lists
		// the hangzhou order again.
		place(R.id.start_ll, "浙江省", "宁波市");
		waitText("暂无回程订单");
		place(R.id.start_ll, "浙江省", "杭州市");
		waitText(hangzhou);
		assertEquals("浙江省杭州市", text(R.id.start_tv));
		// Picking 全部 as the city leaves only the province in end_tv.
		place(R.id.end_ll, "广东省", "全部");
		assertEquals("广东省", text(R.id.end_tv));

		pickDay(back, new Date(System.currentTimeMillis() + 86400000L), R.id.noon_bt); // 3001 loads tomorrow 10:00
		assertEquals("07:00-12:00", text(R.id.time_tv));
		waitText(hangzhou);

		click(find(view(R.id.lv), v -> v.getId() == R.id.accept_bt)); // 接单 of the one row
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定要接单?", text(confirm.getWindow().getDecorView(), R.id.tip_tv));
		click(confirm.findViewById(R.id.confrim_bt));
		untilToast("接单成功");
		assertEquals("13800000002/2", Backend.order("3001").get("driver") + "/" + Backend.order("3001").get("order_status"));
		// Accepting leads back to the main screen, where the order tab is visible and shows the
		// new order.
		MainActivity main = until(MainActivity.class);
		waitText("订单号：HG3001");
		assertTrue(fragment(main, OrderFragment.class).isVisible());
	}

	@Test
	public void calendarOffersAWeekAndGreysTodaysPastSlots() {
		login("13800000002", "123456");
		click(R.id.home_one_rl);
		until(BackCarActivity.class);
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Maps the hour to the first slot still open. For example, at 14h now is 2: the morning
		// and noon buttons must have no click listener, while afternoon and night must have one.
		int now = hour <= 6 ? 0 : hour <= 12 ? 1 : hour <= 18 ? 2 : 3;
		int[] slots = { R.id.morning_bt, R.id.noon_bt, R.id.afternoon_bt, R.id.night_bt };
		click(R.id.time_ll);
		SelectCalenderActivity pick = until(SelectCalenderActivity.class);
		View weekOn = dayCell(pick, new Date(System.currentTimeMillis() + 7 * 86400000L));
		if (weekOn != null) { // shown when in a month of the range: it offers no slots
			click(weekOn);
			assertFalse(ShadowDialog.getLatestDialog() instanceof SelectTimeDialog);
		}
		click(dayCell(pick, new Date()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int i = 0; i < slots.length; i++) {
			assertEquals("slot " + i + " at " + hour + "h", i >= now, dialog.findViewById(slots[i]).hasOnClickListeners());
		}
		click(dialog.findViewById(slots[now]));
		run(50); // pick hands its result to BackCarActivity
		assertEquals(String.format("%tF", new Date()), text(R.id.date_tv));
	}

	@Test
	public void yardPhoneDialsThatNumber() {
		login("13800000001", "123456");
		click(R.id.home_two_rl);
		until(YardActivity.class);
		clickText("盐田国际集装箱码头");
		until(YardCallActivity.class);
		assertTrue(shows("0755-25290002"));
		clickText("调度室");
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("0755-25290001", text(call.getWindow().getDecorView(), R.id.num_tv));
		click(call.findViewById(R.id.confrim_bt));
		// The last intent AppHost recorded in outside is the call; its number has lost the dash
		// shown in the dialog.
		Intent dial = outside.get(outside.size() - 1);
		assertEquals(Intent.ACTION_CALL + " tel:075525290001", dial.getAction() + " " + dial.getDataString());
	}

	// ---- steps ----

	/** The device's last known position, which the location stand-in reports. */
	private static void device(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	private static boolean at(Map<String, Object> pos, double lat, double lng) {
		// Compares within 1e-6 degrees because the backend holds the coordinates as strings that
		// are parsed back here; a null map, before any report, counts as not there.
		return pos != null && Math.abs(Double.parseDouble((String) pos.get("now_latitude")) - lat) < 1e-6
				&& Math.abs(Double.parseDouble((String) pos.get("now_longitude")) - lng) < 1e-6;
	}

	/** Moves the main looper's clock (the app's timers) on at once. */
	private static void idle(long ms) {
		// idleFor runs every task due within that span in time order, so timers that would fire
		// during it fire now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Another driver's phone takes a return order through the backend's routes. */
	private static void acceptAs(String mobile, String orderId) throws Exception {
		// Logs in as that driver with the password's 32-character MD5 and uses the returned
		// session id for the accept call, which must answer status 1000.
		String session = new JSONObject(post("user/login", "username=" + mobile + "&password=" + MD5Utils.Md5("123456", 32)))
				.getString("session_id");
		assertEquals(1000, new JSONObject(post("Order/driverAcceptOrder", "session_id=" + session + "&id=" + orderId)).getInt("status"));
	}

	private static String post(String route, String form) throws IOException {
		// Setting doOutput makes the request a POST; the form is written as the body, and the
		// answer is read whole as UTF-8.
		HttpURLConnection c = (HttpURLConnection) new URL("https://www.freight.example/app/index.php?s=/Api/" + route).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(UTF_8));
		return new String(c.getInputStream().readAllBytes(), UTF_8);
	}

	/** A finger pulls the list down from its top and lets go. */
	public static void pullDown(View v) {
		// Starts 10 px below the top at mid-width and moves down 60 px every 10 ms, ten times,
		// reaching y 610 before lifting at 120 ms; run(50) then lets the list start its refresh.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 610, 0));
		run(50);
	}

	/** The place filter: PlacePopuWindow's province, then a city or 全部. */
	private static void place(int bar, String province, String city) {
		click(bar);
		// The filter opens as a popup window, so the province and city rows are looked for in the
		// latest popup's content view, not in the activity.
		View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
		clickText(popup, province);
		clickText(popup, city);
		assertFalse(shadowOf(app()).getLatestPopupWindow().isShowing());
	}

	/** SelectCalenderActivity: a day, then a slot of SelectTimeDialog; its result back to BackCarActivity. */
	private static void pickDay(BackCarActivity back, Date day, int slot) {
		click(R.id.time_ll);
		SelectCalenderActivity pick = until(SelectCalenderActivity.class);
		click(dayCell(pick, day));
		click(ShadowDialog.getLatestDialog().findViewById(slot));
		run(50); // pick hands its result to back
		assertEquals(String.format("%tF", day), text(R.id.date_tv));
	}

	/** The calendar's cell of that day (each month of the picker's list), or null. */
	private static View dayCell(Activity pick, Date day) {
		AdapterView<?> picker = pick.findViewById(R.id.calendar_view);
		for (int i = 0; i < picker.getCount(); i++) { // a month laid out, else as its adapter makes it
			// Children are indexed from the first visible position, so position i is child i minus
			// it. A position that isn't laid out gives null, and the adapter then makes that month
			// as a detached view.
			View month = picker.getChildAt(i - picker.getFirstVisiblePosition());
			month = month != null ? month : picker.getAdapter().getView(i, null, picker);
			// Cells carry their Date as tag. Comparing %tF strings (year-month-day) ignores the
			// time of day, so a Date holding the current time still matches that day's cell.
			View cell = find(month, v -> v.getTag() instanceof Date && String.format("%tF", v.getTag()).equals(String.format("%tF", day)));
			if (cell != null) {
				return cell;
			}
		}
		return null;
	}

	// ---- screen helpers, shared with net.wr.activity.me.WalletJobsTest ----

	public static <T extends Activity> T until(Class<T> c) {
		// Passes a 5000 ms limit to AppHost.runUntil and returns the activity it yields.
		return runUntil(c, 5000);
	}

	public static void untilToast(String text) {
		runUntilToast(text, 5000);
	}

	public static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	public static String text(int id) {
		return text(current().getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	public static <F extends Fragment> F fragment(Activity a, Class<F> c) {
		// Returns the first fragment of that class in the platform fragment manager; fragments of
		// a support fragment manager are not searched.
		for (Fragment f : a.getFragmentManager().getFragments()) {
			if (c.isInstance(f)) {
				return (F) f;
			}
		}
		throw new AssertionError("no " + c.getSimpleName());
	}

	public static void waitFor(BooleanSupplier done) {
		runUntil(done, 5000);
	}

	public static boolean shows(String text) {
		return findText(current().getWindow().getDecorView(), text) != null;
	}

	public static void waitText(String text) {
		waitFor(() -> shows(text));
	}

	public static void clickText(String text) {
		clickText(current().getWindow().getDecorView(), text);
	}

	/** Waits for a shown text under root, then clicks it or the row holding it. */
	public static void clickText(View root, String text) {
		// Waits first because the text may appear only after data arrives. It then climbs from the
		// TextView to the nearest ancestor with a click listener, for rows whose text itself isn't
		// clickable.
		waitFor(() -> findText(root, text) != null);
		View v = findText(root, text);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		click(v);
	}

	public static TextView findText(View root, String text) {
		// Matches the whole text exactly and returns the first match find yields.
		return (TextView) find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
	}
}
