/*
 * Runs the app's account flows end to end under Robolectric against stub servers: login with the
 * agreement page, failed logins, driver registration, password reset and change, and logout. Tests
 * drive the screens through AppHost and then check results in three places: the toast, the user
 * row the app saved in its SQLite database, and the stub backend's records or a direct call to the
 * API. The photo helpers tap a grid cell, choose camera or album in the dialog, take the intent
 * the app launched and answer it with a large noisy JPEG, so compression on the upload path can be
 * measured.
 */
package net.wr.activity.user;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import net.wr.AppHost;
import net.wr.AppTestRunner;
import net.wr.activity.main.MainActivity;
import net.wr.activity.me.SettingActivity;
import net.wr.activity.me.WebViewActivity;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.utils.SQLiteHelper;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.Backend;

/** Log in, register as a driver, reset and change the password, log out; each from the app's start. */
@RunWith(AppTestRunner.class)
public class AccountJobsTest {

	/**
	 * The backend resets once per class; the tests that change a password each use their own
	 * number, so they do not affect each other.
	 */
	@BeforeClass
	public static void servers() throws IOException {
		AppHost.startServers();
		Backend.reset();
	}

	@Test
	public void logInWithTheAgreementPage() {
		// The test starts from launch rather than from a login helper, so the login screen is
		// reached as on a real start.
		AppHost.launch();
		LoginActivity login = AppHost.runUntil(LoginActivity.class, 10000);
		AppHost.type(R.id.user_et, "13800000001");
		AppHost.type(R.id.psw_et, "123456");
		AppHost.click(R.id.tvRule);
		WebViewActivity page = AppHost.runUntil(WebViewActivity.class, 2000);
		assertEquals("货运平台协议", text(R.id.tv_title));
		assertTrue(shadowOf(AppHost.<WebView>view(R.id.webview_id)).getLastLoadedUrl().endsWith("getServiceStandards"));
		assertEquals("同意", text(R.id.operate_tv));
		AppHost.click(R.id.operate_tv); // the page finishes with its result for the login screen
		// Agreeing closes the page at once.
		assertTrue(page.isDestroyed());
		// The tick image switches on only through that result.
		assertEquals(R.drawable.protocol_on, resId(login.findViewById(R.id.protocol_iv)));
		AppHost.click(R.id.login_bt);
		MainActivity main = AppHost.runUntil(MainActivity.class, 10000);
		assertEquals("登录成功", AppHost.toast());
		assertEquals("13800000001", savedUser("mobile"));
		// The saved row carries the same session the app holds in Constants.user.
		assertEquals(Constants.user.getSession_id(), savedUser("session_id"));
		assertEquals(R.drawable.home_bt_on, resId(main.findViewById(R.id.home_iv)));
	}

	@Test
	public void logInMistakes() {
		AppHost.launch();
		AppHost.runUntil(LoginActivity.class, 10000);
		// The client's checks run in order (empty name, empty password, agreement not ticked), and
		// only then is the server asked.
		AppHost.click(R.id.login_bt);
		assertEquals("用户名不能不填噢", AppHost.toast());
		AppHost.type(R.id.user_et, "13800000001");
		AppHost.click(R.id.login_bt);
		assertEquals("密码不能不填噢", AppHost.toast());
		AppHost.type(R.id.psw_et, "654321");
		AppHost.click(R.id.login_bt);
		assertEquals("您还没有同意协议", AppHost.toast());
		AppHost.click(R.id.protocol_ll);
		AppHost.click(R.id.login_bt);
		AppHost.runUntilToast("账号或密码错误", 5000); // the server's message
		assertTrue(AppHost.current() instanceof LoginActivity);
		// A refused login leaves no logged-in row.
		assertEquals(null, savedUser("mobile"));
	}

	@Test
	public void registerAsTonsDriver() throws Exception {
		String mobile = "13900000021";
		AppHost.launch();
		AppHost.runUntil(LoginActivity.class, 10000);
		AppHost.click(R.id.protocol_ll);
		AppHost.click(R.id.register_tv);
		AppHost.runUntil(RegisterActivity.class, 2000);
		// Ten digits are rejected before any request is made.
		AppHost.type(R.id.num_et, "1390000002");
		AppHost.click(R.id.verify_bt);
		assertEquals("请输入正确的手机号码", AppHost.toast());
		AppHost.type(R.id.num_et, mobile);
		AppHost.click(R.id.verify_bt);
		AppHost.runUntilToast("验证码已发送", 5000);
		TextView verify = AppHost.view(R.id.verify_bt);
		// Either 60 or 59 may show, depending on whether a countdown tick ran before the check.
		assertTrue(verify.getText().toString(), verify.getText().toString().matches("(60|59)秒"));
		assertFalse(verify.isClickable());
		// idleFor advances the main looper's clock, running the countdown's posted ticks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the countdown ends
		assertEquals("获取验证码", verify.getText().toString());
		assertTrue(verify.isClickable());
		// The code is the one the backend sent to this number.
		AppHost.type(R.id.verify_code_et, Backend.lastSms(mobile));
		AppHost.click(R.id.register_tons_bt);

		DriverInfoActivity info = AppHost.runUntil(DriverInfoActivity.class, 5000);
		AppHost.type(R.id.name_et, "王小明");
		AppHost.type(R.id.idcard_et, "44010619900101123X");
		AppHost.click(R.id.car_num_tv);
		pick("桂");
		AppHost.type(R.id.car_num_et, "B12345");
		AppHost.click(R.id.upload_bt);
		assertEquals("请选择车辆类型", AppHost.toast());
		// The car types come from the server, unlike the plate-prefix grid, which is already in
		// the dialog.
		pickFromServer(R.id.car_type_tv, "6.8米");
		AppHost.click(R.id.upload_bt);
		assertEquals("请选择区域类型", AppHost.toast());
		pickFromServer(R.id.area_type_tv, "深圳");
		AppHost.click(R.id.upload_bt);
		assertEquals("请上传驾照", AppHost.toast());
		camera(info, 0);
		// an album whose pick has no file behind it (the media store gives no row): the cell stays empty
		shadowOf(info).receiveResult(photoIntent(1, R.id.album_tv), Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 99)));
		// The album pick left cell 1 empty, so the second photo is still asked for.
		AppHost.click(R.id.upload_bt);
		assertEquals("请上传行驶证", AppHost.toast());
		// Cell 1 is now filled from the album and cell 2 by the camera.
		album(info, 1);
		camera(info, 2);
		AppHost.click(R.id.upload_bt);

		AppHost.runUntil(RegisterPswActivity.class, 2000);
		AppHost.type(R.id.psw_et, "abc12345");
		AppHost.type(R.id.re_psw_et, "abc12346");
		AppHost.click(R.id.register_bt);
		assertEquals("两次密码输入不一致", AppHost.toast());
		AppHost.type(R.id.re_psw_et, "abc12345");
		AppHost.click(R.id.register_bt);
		AppHost.runUntilToast("注册成功", 15000);
		AppHost.runUntil(MainActivity.class, 5000); // the login screen comes back and moves on

		Map<String, Object> d = Backend.driver(mobile);
		assertEquals("1", d.get("is_check")); // under review
		assertEquals("王小明", d.get("real_name"));
		assertEquals("44010619900101123X", d.get("idcard_sn"));
		// The plate joins the picked prefix and the typed rest.
		assertEquals("桂B12345", d.get("plate"));
		// These are the ids the server gives the picked car type and area.
		assertEquals("2", d.get("car_type_id"));
		assertEquals("2", d.get("area_id"));
		// The stored password is compared as an MD5 hex string, ignoring case.
		assertTrue(md5("abc12345").equalsIgnoreCase((String) d.get("password")));
		// Exactly three pictures, so the failed album pick uploaded nothing extra.
		assertEquals(d.get("pics").toString(), 3, ((Map<?, ?>) d.get("pics")).size());
		for (Object pic : ((Map<?, ?>) d.get("pics")).values()) { // compressed before the upload
			byte[] b = new URL("http://www.freight-api.example/app" + ((Map<?, ?>) pic).get("goods_img")).openStream().readAllBytes();
			// Each upload is narrower than the 2000 px source and at most 200 KB.
			assertTrue(ImageIO.read(new ByteArrayInputStream(b)).getWidth() < PHOTO_WIDTH);
			assertTrue(b.length <= 200 * 1024);
		}
		// Registration ends with the new driver saved as logged in.
		assertEquals(mobile, savedUser("mobile"));
	}

	@Test
	public void resetForgottenPassword() {
		String mobile = "13800000003";
		AppHost.launch();
		AppHost.runUntil(LoginActivity.class, 10000);
		AppHost.click(R.id.forget_bt);
		AppHost.runUntil(ForgetPasswordActivity.class, 2000);
		AppHost.type(R.id.num_et, mobile);
		AppHost.click(R.id.next_bt);
		// Next is refused while the code field is empty, even before a code is sent.
		assertEquals("请填写验证码", AppHost.toast());
		AppHost.click(R.id.verify_bt);
		AppHost.runUntilToast("验证码已发送", 5000);
		AppHost.type(R.id.verify_code_et, Backend.lastSms(mobile));
		AppHost.click(R.id.next_bt);
		AppHost.runUntil(ResetPasswordActivity.class, 5000);
		AppHost.type(R.id.psw_et, "newpass1");
		AppHost.type(R.id.re_psw_et, "newpass1");
		AppHost.click(R.id.confirm_bt);
		AppHost.runUntilToast("密码重置成功", 5000);
		AppHost.runUntil(LoginActivity.class, 2000);
		logIn(mobile, "newpass1", true);
		AppHost.runUntil(MainActivity.class, 10000);
	}

	@Test
	public void changePasswordThenLogOut() throws Exception {
		String mobile = "13800000002";
		AppHost.login(mobile, "123456");
		openSettings();
		AppHost.click(R.id.changepsw_ll);
		AppHost.runUntil(ChangePswActivity.class, 2000);
		AppHost.type(R.id.old_pst_et, "123456");
		AppHost.type(R.id.psw_et, "123456");
		AppHost.type(R.id.re_psw_et, "123456");
		AppHost.click(R.id.confirm_bt);
		assertEquals("修改后的密码不能和旧密码一样", AppHost.toast());
		AppHost.type(R.id.psw_et, "changed9");
		AppHost.type(R.id.re_psw_et, "changed9");
		AppHost.click(R.id.confirm_bt);
		AppHost.runUntilToast("密码修改成功", 5000);
		AppHost.runUntil(MainActivity.class, 2000);
		openSettings();
		AppHost.click(R.id.exit_bt);
		AppHost.runUntil(LoginActivity.class, 5000);
		// The old password is now refused by the server.
		logIn(mobile, "123456", false);
		AppHost.runUntilToast("账号或密码错误", 5000);
		logIn(mobile, "changed9", false);
		AppHost.runUntil(MainActivity.class, 10000);
	}

	@Test
	public void logOut() throws Exception {
		AppHost.login("13800000001", "123456");
		String session = Constants.user.getSession_id();
		// A live session answers 1000; after logout the same session answers 2006.
		assertEquals(1000, status("User/getUserInfo", session));
		// The user's cache directory is named after the session id.
		File cache = new File(AppHost.app().getExternalCacheDir(), session);
		openSettings(); // the Me tab keeps the avatar in the user's cache
		// Polls for up to 5 s for the avatar cache to appear.
		for (long end = System.currentTimeMillis() + 5000; !cache.exists() && System.currentTimeMillis() < end;) {
			AppHost.run(50);
		}
		assertTrue(cache.exists());
		AppHost.runUntilQuiet(5000); // the Me tab may fetch the avatar twice: both are in before the cache goes
		AppHost.click(R.id.exit_bt);
		AppHost.runUntil(LoginActivity.class, 5000);
		assertEquals("退出成功", AppHost.toast());
		assertEquals(2006, status("User/getUserInfo", session));
		assertEquals(null, savedUser("mobile"));
		// Logout removes the session's cache directory.
		assertFalse(cache.exists());
	}

	// ---- the user's and the device's part ----

	/** On the login screen in front: name, password, the agreement ticked if it is not, then login. */
	private static void logIn(String mobile, String password, boolean tick) {
		AppHost.type(R.id.user_et, mobile);
		AppHost.type(R.id.psw_et, password);
		// The agreement row is clicked only when tick is true; with false, its current state on
		// the screen is left as it is.
		if (tick) {
			AppHost.click(R.id.protocol_ll);
		}
		AppHost.click(R.id.login_bt);
	}

	/** Me tab, then Settings. */
	private static void openSettings() {
		AppHost.click(R.id.me_bg);
		AppHost.click(R.id.setting_ll);
		AppHost.runUntil(SettingActivity.class, 2000);
	}

	/** Taps a cell of the photo grid, then the dialog's camera; the camera writes its photo where the app said. */
	private static void camera(Activity a, int cell) throws IOException {
		Intent i = photoIntent(cell, R.id.camera_tv);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, i.getAction());
		// The JPEG goes to the file the intent names, and the result carries no data, so the app
		// must read back the file it chose.
		jpeg(AppHost.photoFile(i));
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
		AppHost.run(50);
	}

	/** Taps a cell of the photo grid, then the dialog's album; the album answers with a photo file. */
	private static void album(Activity a, int cell) throws IOException {
		Intent i = photoIntent(cell, R.id.album_tv);
		assertEquals(Intent.ACTION_PICK, i.getAction());
		// Each cell gets its own file name, so album picks do not overwrite each other.
		File f = new File(AppHost.app().getExternalFilesDir(null), "DCIM/album" + cell + ".jpg");
		jpeg(f);
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		AppHost.run(50);
	}

	private static Intent photoIntent(int cell, int choice) {
		GridView grid = AppHost.view(R.id.photo_list_bt);
		View v = grid.getChildAt(cell);
		AppHost.click(v.findViewById(R.id.item_grida_image));
		AppHost.click(ShadowDialog.getLatestDialog().findViewById(choice));
		// Fails plainly if the tap launched nothing; removing the intent keeps the list from
		// growing across picks.
		assertFalse(AppHost.outside.isEmpty());
		return AppHost.outside.remove(AppHost.outside.size() - 1);
	}

	/** A photo as a phone takes it: 2000×2600, grainy, a few MB. */
	private static void jpeg(File f) throws IOException {
		// The parent folders are created first, since the album path is under a folder that may
		// not exist.
		f.getParentFile().mkdirs();
		BufferedImage im = new BufferedImage(PHOTO_WIDTH, 2600, BufferedImage.TYPE_INT_RGB);
		// A fixed seed gives the same pixels on every run; random noise compresses poorly, so the
		// file stays large.
		Random grain = new Random(1);
		for (int y = 0; y < 2600; y++) {
			for (int x = 0; x < PHOTO_WIDTH; x++) {
				// The bound 0x1000000 covers every 24-bit RGB colour.
				im.setRGB(x, y, grain.nextInt(0x1000000));
			}
		}
		assertTrue(ImageIO.write(im, "jpg", f));
	}

	private static final int PHOTO_WIDTH = 2000;

	/** Clicks the cell with that text in the grid of the dialog in front. */
	private static void pick(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		GridView g = d.findViewById(R.id.attr_gv);
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			// Each cell is built from the adapter with no recycled view, so cells that are not
			// laid out are found too.
			TextView tv = g.getAdapter().getView(i, null, g).findViewById(R.id.tv);
			if (text.equals(tv.getText().toString())) {
				AppHost.click(tv);
				// Picking a cell closes the dialog.
				assertFalse(d.isShowing());
				return;
			}
		}
		fail("no cell " + text);
	}

	/** Clicks the view, waits for the dialog of the list the server gives, clicks the cell. */
	private static void pickFromServer(int id, String text) {
		// The earlier dialog is remembered so it is not mistaken for the list that the click
		// opens.
		Dialog before = ShadowDialog.getLatestDialog();
		AppHost.click(id);
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end;) {
			Dialog d = ShadowDialog.getLatestDialog();
			// Only a new, showing dialog with the attribute grid counts, since the list arrives
			// from the server after a delay.
			if (d != before && d != null && d.isShowing() && d.findViewById(R.id.attr_gv) != null) {
				pick(text);
				return;
			}
			AppHost.run(20);
		}
		fail("no list for " + text + "; toast " + AppHost.toast());
	}

	private static String text(int id) {
		return AppHost.<TextView>view(id).getText().toString();
	}

	private static int resId(View imageView) {
		// Compares images by the resource id Robolectric records when a drawable is made.
		return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
	}

	/** A column of the user the app saved as logged in, or null. */
	private static String savedUser(String column) {
		try (Cursor c = SQLiteHelper.getInstance(AppHost.app()).getReadableDatabase()
				.rawQuery("select " + column + " from user where is_login = 1", null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/** The status the server answers a token with. */
	private static int status(String route, String session) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://www.freight-api.example/app/index.php?s=/Api/" + route).openConnection();
		// setDoOutput makes the request a POST with the session as a form body.
		c.setDoOutput(true);
		c.getOutputStream().write(("session_id=" + session).getBytes(UTF_8));
		// The reply is JSON, and only its status field is returned.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8)).getInt("status");
	}

	private static String md5(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) {
			// Two lowercase hex digits per byte, giving 32 characters for the MD5 digest.
			b.append(String.format("%02x", x));
		}
		return b.toString();
	}
}
