/*
 * Drives the driver app against stub backend servers to check five areas: forced logout,
 * submitting driver data for review, the profile screen for container and tons drivers, the avatar
 * cache and full-screen view, and the dock picker. Each test logs a seed driver in through AppHost
 * and clicks views by id. It then pumps the main looper with AppHost.run or runUntil, polling
 * against a wall-clock deadline until a screen, toast, drawable or dialog appears. Server-side
 * changes are made by posting to the backend as another device would. They are checked through
 * Backend's driver records, the SQLite USER table and Constants.user.
 */
package net.wr.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;

import cn.telbenix.scaleimg.PhotoScaleActivity;

import net.wr.AppHost;
import net.wr.AppTestRunner;
import net.wr.activity.main.MainActivity;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.activity.user.utils.SetConstantsUser;
import net.wr.mydialog.OnDeviceDialog;
import net.wr.utils.SQLiteHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** Forced logout, review from the Me tab, profile, avatar, and the dock picker. */
@RunWith(AppTestRunner.class)
public class ProfileJobsTest {

	/**
	 * Posted as the password value by post() below. The backend compares it with the stored hash
	 * ignoring case, as BackendTest checks.
	 */
	private static final String MD5_123456 = "e10adc3949ba59abbe56e057f20f883e";

	/**
	 * Runs once for the class, so every test shares one backend state. A change one test makes,
	 * such as a new password, a review state or a dropped token, is still there for the tests
	 * after it.
	 */
	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
		stub.backend.Backend.reset();
	}

	/** The same driver logs in elsewhere; the next call gets 2034: data wiped, the server's text, then Login. */
	@Test
	public void forcedLogoutWhenLoggedInElsewhere() throws Exception {
		AppHost.login("13800000001", "123456");
		AppHost.click(R.id.me_bg);
		// Waiting for the avatar means the Me tab has fetched user info and written into the
		// session's cache directory before the other device logs in.
		waitAvatar();
		AppHost.runUntilQuiet(5000); // no earlier call is still on its way when the other device logs in
		// Read before the logout, which wipes the stored user. The directory named after this
		// session must exist now, so its later absence shows the logout deleted it.
		String session = Constants.user.getSession_id();
		File cache = new File(AppHost.app().getExternalCacheDir(), session);
		assertTrue(cache.isDirectory());
		// Logging the same driver in under another session id replaces the app's token. The
		// backend then answers 2034 to the old one.
		post("user/login", "username=13800000001&password=" + MD5_123456 + "&session_id=other-device&user_type=1");
		// Leaving the Me tab and entering it again is what makes the next server call with the
		// stale token.
		AppHost.click(R.id.home_bg);
		AppHost.click(R.id.me_bg); // the Me tab again asks getIndexUserInfo
		OnDeviceDialog dialog = waitDialog();
		assertEquals("您的账号已在其他设备登录，请重新登录", ((TextView) dialog.findViewById(R.id.tip_tv)).getText().toString());
		// The wipe happens before the dialog's button is pressed: the USER table is empty, the
		// session cache is gone and no user is held in memory.
		assertEquals(0, userRows());
		assertFalse(cache.exists());
		assertFalse(SetConstantsUser.isHaveUser());
		// Only the dialog's confirm button leads on to Login, and the dialog must be dismissed on
		// the way.
		AppHost.click(dialog.findViewById(R.id.confrim_bt));
		AppHost.runUntil(LoginActivity.class, 5000);
		assertFalse(dialog.isShowing());
	}

	/** Forced logout from a sub screen: 2006 (token gone) on the profile screen; the button leads through Main to Login. */
	@Test
	public void forcedLogoutFromSubScreenWhenTokenExpired() throws Exception {
		AppHost.login("13800000002", "123456");
		AppHost.click(R.id.me_bg);
		AppHost.runUntilQuiet(5000); // the Me tab has its answers before the token goes
		// Logging out on the server drops the token outright, so the next call with it gets 2006
		// rather than 2034.
		post("user/logout", "session_id=" + Constants.user.getSession_id());
		// Opening the profile screen makes the failing call from a sub screen rather than from the
		// Me tab.
		AppHost.click(R.id.user_info_ll);
		AppHost.runUntil(UserInfoActivity.class, 5000);
		OnDeviceDialog dialog = waitDialog();
		assertEquals("登录已过期，请重新登录", ((TextView) dialog.findViewById(R.id.tip_tv)).getText().toString());
		assertEquals(0, userRows());
		AppHost.runUntil(() -> "登录已过期，请重新登录".equals(text(R.id.tips_tv)), 5000); // the error panel under the dialog
		// performClick returns true only when a click listener ran, so this also checks the button
		// has one.
		assertTrue(dialog.findViewById(R.id.confrim_bt).performClick());
		AppHost.runUntil(LoginActivity.class, 5000);
		// Extra time lets any further answers to the dead token arrive. The checks below then
		// expect Login to stay in front.
		AppHost.run(1000);
		assertTrue(AppHost.current() instanceof LoginActivity);
		// distinct() collapses repeated showings of one dialog, so the count is of instances.
		// Exactly one forced-logout dialog may be created, even though the flow passes through the
		// profile screen and Main.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof OnDeviceDialog).distinct().count());
		assertFalse(dialog.isShowing());
	}

	/**
	 * An unreviewed driver (whom the profile entry refuses) submits the data from the Me tab; the server has it
	 * under review, the new password logs in, and the Me tab refuses a second submission.
	 */
	@Test
	public void submitDriverDataForReview() throws Exception {
		AppHost.login("13800000004", "123456");
		AppHost.click(R.id.me_bg);
		AppHost.click(R.id.user_info_ll);
		// The profile entry is refused with a toast and no screen change for a driver not yet
		// reviewed.
		assertEquals("您的资料还没通过审核", AppHost.toast());
		AppHost.click(R.id.data_audit_ll);
		AppHost.runUntil(DriverCategoryActivity.class, 5000);
		// container_rl picks the category; the car_type_id of "0" checked below follows from this
		// choice.
		AppHost.click(R.id.container_rl);
		Activity info = AppHost.runUntil(DriverInfoActivity.class, 5000);
		AppHost.type(R.id.name_et, "赵敏");
		AppHost.type(R.id.idcard_et, "44030119900101123X");
		AppHost.click(R.id.car_num_tv);
		// The plate prefix comes from a grid in a dialog. Its first cell's prefix ends up in front
		// of B88888 in the stored plate.
		GridView plates = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.attr_gv);
		AppHost.click(plates.getAdapter().getView(0, null, plates).findViewById(R.id.tv)); // 粤
		AppHost.type(R.id.car_num_et, "B88888");
		GridView photos = AppHost.view(R.id.photo_list_bt);
		// Fills the first three photo slots through the camera route; the server later holds
		// exactly three pictures.
		for (int i = 0; i < 3; i++) {
			AppHost.click(photos.getChildAt(i).findViewById(R.id.item_grida_image));
			AppHost.click(ShadowDialog.getLatestDialog().findViewById(R.id.camera_tv));
			takePhoto(info);
		}
		// Upload moves on to the password screen. The success toast and the return to Login must
		// both come before the backend record is read.
		AppHost.click(R.id.upload_bt);
		AppHost.runUntil(RegisterPswActivity.class, 5000);
		AppHost.type(R.id.psw_et, "654321");
		AppHost.type(R.id.re_psw_et, "654321");
		AppHost.click(R.id.register_bt);
		// The longer limit covers the upload of the three photos with the registration.
		AppHost.runUntilToast("注册成功", 15000);
		AppHost.runUntil(LoginActivity.class, 5000);
		Map<String, Object> d = stub.backend.Backend.driver("13800000004");
		// is_check "1" is the under-review state that makes the Me tab refuse a second submission
		// at the end of this test.
		assertEquals("1", d.get("is_check"));
		assertEquals("赵敏", d.get("real_name"));
		assertEquals("44030119900101123X", d.get("idcard_sn"));
		assertEquals("粤B88888", d.get("plate"));
		assertEquals("0", d.get("car_type_id"));
		assertEquals(3, ((Map<?, ?>) d.get("pics")).size());
		// Logging in with the new password proves registration replaced the old one.
		AppHost.type(R.id.user_et, "13800000004");
		AppHost.type(R.id.psw_et, "654321");
		AppHost.click(R.id.protocol_ll);
		AppHost.click(R.id.login_bt);
		AppHost.runUntil(MainActivity.class, 10000);
		AppHost.click(R.id.me_bg);
		AppHost.click(R.id.data_audit_ll);
		// Refused with a toast only; Main stays in front.
		assertEquals("资料认证中，不要再次提交资料", AppHost.toast());
		assertTrue(AppHost.current() instanceof MainActivity);
	}

	/** A reviewed container driver (whom the review entry refuses) sees the server's fields, photos and dock. */
	@Test
	public void profileOfContainerDriver() {
		AppHost.login("13800000001", "123456");
		AppHost.click(R.id.me_bg);
		AppHost.click(R.id.data_audit_ll);
		// The review entry refuses a driver already reviewed, with a toast and no new screen.
		assertEquals("审核已通过，不要修交资料", AppHost.toast());
		AppHost.click(R.id.user_info_ll);
		AppHost.runUntil(UserInfoActivity.class, 5000);
		// waitText polls because the fields fill in only once the server's answer arrives.
		waitText(R.id.name_et, "张伟");
		assertEquals("440301198001011234", text(R.id.idcard_et));
		assertEquals("粤B12345", text(R.id.car_num_et));
		assertEquals("13900000001", text(R.id.urgence_mobile_et));
		assertEquals("盐田港", text(R.id.dock_tv));
		assertEquals("货柜", text(R.id.car_type_tv));
		// The region row is hidden for a container driver. The tons driver test checks the
		// opposite case, with the dock row hidden.
		assertEquals(View.GONE, AppHost.view(R.id.region_ll).getVisibility());
		GridView photos = AppHost.view(R.id.photo_list_bt);
		// Six photo slots for this driver against four for the tons driver; each adapter item is a
		// map with a title and an image URL.
		assertEquals(6, photos.getAdapter().getCount());
		Map<?, ?> first = (Map<?, ?>) photos.getAdapter().getItem(0);
		assertEquals("行驶证", first.get("title"));
		assertEquals("http://api.example/app/Uploads/seed/d1-car.jpg", first.get("goods_img"));
		// Images load off the main thread. The loop pumps the looper in 50 ms steps for up to 5 s
		// of wall time until the first grid cell holds a decoded bitmap.
		long end = System.currentTimeMillis() + 5000;
		while (!(((ImageView) photos.getChildAt(0)).getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < end) {
			AppHost.run(50);
		}
		assertTrue(((ImageView) photos.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
	}

	/** A tons driver: his resident region, car type and sizes in place of the dock. */
	@Test
	public void profileOfTonsDriver() {
		AppHost.login("13800000002", "123456");
		AppHost.click(R.id.me_bg);
		AppHost.click(R.id.user_info_ll);
		AppHost.runUntil(UserInfoActivity.class, 5000);
		waitText(R.id.name_et, "李强");
		// The dock row is hidden for this driver; region and truck sizes are shown instead.
		assertEquals(View.GONE, AppHost.view(R.id.dock_ll).getVisibility());
		// The region text is the four region levels joined with no separator.
		assertEquals("广东省广州市黄埔区黄埔街道", text(R.id.region_tv));
		assertEquals("9.6米", text(R.id.length_tv));
		assertEquals("2.3米", text(R.id.width_tv));
		assertEquals("2.5米", text(R.id.height_tv));
		assertEquals("18", text(R.id.truck_tv));
		// Only a non-empty car type is required here.
		assertTrue(text(R.id.car_type_tv).length() > 0);
		assertEquals(4, AppHost.<GridView>view(R.id.photo_list_bt).getAdapter().getCount());
	}

	/** The Me header downloads the avatar to the cache and records it; a tap shows it full screen. */
	@Test
	public void avatarFullScreen() {
		AppHost.login("13800000001", "123456");
		AppHost.click(R.id.me_bg);
		ImageView pic = waitAvatar();
		AppHost.runUntilQuiet(5000); // the tab's start and its user info answer may each have fetched the avatar
		String avatar = Constants.user.getAvatar();
		// The recorded avatar is a local file path, not a URL, and its parent must be the photo
		// folder inside this session's cache directory.
		File file = new File(avatar);
		assertTrue(avatar, file.isFile() && file.getParentFile().getPath().equals(
				new File(AppHost.app().getExternalCacheDir(), Constants.user.getSession_id() + "/photo").getPath()));
		// Reads the avatar column of the current session's USER row. Only the directory is
		// compared, because a second fetch may have written a file of another name.
		try (Cursor c = SQLiteHelper.getInstance(AppHost.app()).getReadableDatabase().query(SQLiteHelper.USER,
				new String[] { "avatar" }, "session_id = ?", new String[] { Constants.user.getSession_id() }, null, null, null)) {
			assertTrue(c.moveToFirst()); // recorded (the fragment may have fetched it twice, each a file of its own)
			assertEquals(file.getParentFile(), new File(c.getString(0)).getParentFile());
			assertTrue(new File(c.getString(0)).isFile());
		}
		AppHost.click(pic);
		PhotoScaleActivity photo = AppHost.runUntil(PhotoScaleActivity.class, 5000);
		// The full-screen view receives the local path as its url extra.
		assertEquals(avatar, photo.getIntent().getStringExtra("url"));
		ImageView big = AppHost.view(R.id.iv);
		long end = System.currentTimeMillis() + 5000;
		while (!(big.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < end) {
			AppHost.run(50);
		}
		// A bitmap 64 pixels wide shows the cached file was decoded into the full-screen view.
		assertEquals(64, ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth());
	}

	/** The dock picker, started by intent, lists the server's docks and returns the one tapped. */
	@Test
	public void dockPickerReturnsTheChoice() {
		MainActivity main = AppHost.login("13800000001", "123456");
		// Started for a result from Main so the picker has a caller to return to; the request code
		// is not checked.
		main.startActivityForResult(new Intent(main, DockListActivity.class), 1);
		Activity docks = AppHost.runUntil(DockListActivity.class, 5000);
		ListView lv = AppHost.view(R.id.lv);
		long end = System.currentTimeMillis() + 5000;
		// The adapter is set only when the server's docks arrive, so null means still loading.
		while (lv.getAdapter() == null && System.currentTimeMillis() < end) {
			AppHost.run(50);
		}
		assertEquals(3, lv.getAdapter().getCount());
		// Row 1 (the second dock) is built through the adapter, and its yard_ll is clicked.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("蛇口港", ((TextView) row.findViewById(R.id.yard_tv)).getText().toString());
		AppHost.click(row.findViewById(R.id.yard_ll));
		// One tap finishes the picker at once, with RESULT_OK and the dock's id and name as string
		// extras.
		assertTrue(docks.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(docks).getResultCode());
		assertEquals("2", shadowOf(docks).getResultIntent().getStringExtra("id"));
		assertEquals("蛇口港", shadowOf(docks).getResultIntent().getStringExtra("dock"));
	}

	// ---- helpers ----

	/** The camera's part: writes a JPEG where the app asked and answers RESULT_OK without data. */
	private static void takePhoto(Activity activity) throws Exception {
		// Lets the app send its capture intent first.
		AppHost.run(50);
		// AppHost.outside collects intents sent outside the app. The last one must be the camera
		// request, and it is removed so each later photo finds its own.
		Intent camera = AppHost.outside.remove(AppHost.outside.size() - 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes a 120 by 80 JPEG to the file the intent names. The result carries no data, so the
		// app must read the picture from that file.
		ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "jpg", AppHost.photoFile(camera));
		// Delivers the camera result to the activity's onActivityResult with a null data intent.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		AppHost.run(100);
	}

	/** POSTs to the backend as another device (or the operator) would. */
	private static void post(String route, String form) throws Exception {
		// The backend ignores host and path prefix, as BackendTest checks, so this fixed prefix
		// reaches the same routes the app uses.
		HttpURLConnection c = (HttpURLConnection) new URL("https://www.app-server.example/huoguitong/index.php?s=/Api/" + route).openConnection();
		// setDoOutput makes the connection send the form as a POST body.
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// The reply must carry status 1000; on failure the assertion message is the whole reply.
		String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(reply, reply.contains("\"status\":1000"));
	}

	/**
	 * Polls up to 10 s until the Me header's user_pic holds a BitmapDrawable, then returns that
	 * view. Any other drawable keeps it waiting, and a timeout fails with "no avatar".
	 */
	private static ImageView waitAvatar() {
		ImageView pic = AppHost.view(R.id.user_pic);
		long end = System.currentTimeMillis() + 10000;
		while (!(pic.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < end) {
			AppHost.run(50);
		}
		assertTrue("no avatar", pic.getDrawable() instanceof BitmapDrawable);
		return pic;
	}

	/**
	 * Returns the latest dialog only when it is a showing OnDeviceDialog. Any other dialog, or one
	 * already dismissed, keeps it polling for up to 5 s before the test fails.
	 */
	private static OnDeviceDialog waitDialog() {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			Dialog d = ShadowDialog.getLatestDialog();
			if (d instanceof OnDeviceDialog && d.isShowing()) {
				return (OnDeviceDialog) d;
			}
			AppHost.run(50);
		}
		throw new AssertionError("no forced-logout dialog");
	}

	/**
	 * Counts every row of the USER table; a forced logout must leave zero.
	 */
	private static int userRows() {
		try (Cursor c = SQLiteHelper.getInstance(AppHost.app()).getReadableDatabase().query(SQLiteHelper.USER,
				null, null, null, null, null, null)) {
			return c.getCount();
		}
	}

	/**
	 * Current text of the TextView or EditText with that id on the screen in front.
	 */
	private static String text(int id) {
		return AppHost.<TextView>view(id).getText().toString();
	}

	/**
	 * Polls up to 5 s for the exact text, then asserts it so a timeout fails showing both values.
	 */
	private static void waitText(int id, String text) {
		long end = System.currentTimeMillis() + 5000;
		while (!text.equals(text(id)) && System.currentTimeMillis() < end) {
			AppHost.run(50);
		}
		assertEquals(text, text(id));
	}
}
