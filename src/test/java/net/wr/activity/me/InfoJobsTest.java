/*
 * Exercises the Me tab's screens end to end. Each test starts the app and logs a driver in through
 * AppHost, moves between activities by clicking, and waits on the main looper with runUntil. It
 * then checks the shown views together with what the backend recorded: routes, deleted messages,
 * feedback and sent texts. The test provides the contacts itself with a content provider, copies
 * the app's download by hand, and fetches the pages the WebView was asked to load. The helpers at
 * the end press and swipe rows, pick regions, and find pager fragments by tag.
 */
package net.wr.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipInputStream;


import net.wr.AppHost;
import net.wr.AppTestRunner;
import net.wr.activity.home.AddAddressActivity;
import net.wr.activity.home.RunLine;
import net.wr.activity.main.MainActivity;
import net.wr.activity.message.MessageDetail;
import net.wr.activity.message.MessageListActivity;
import net.wr.activity.user.LoginActivity;
import net.wr.huoguitondriver.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;

import stub.backend.Backend;

/** The Me tab's and the information jobs, each from the app's start. */
@RunWith(AppTestRunner.class)
public class InfoJobsTest {

	/**
	 * This driver has one saved route and the messages checked below; 13800000002 is used where a
	 * driver without routes is needed.
	 */
	private static final String DRIVER = "13800000001";

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
		Backend.reset();
	}

	/** Logs in and opens the Me tab. */
	private static void me() {
		AppHost.login(DRIVER, "123456");
		AppHost.click(R.id.me_bg);
	}

	@Test
	public void commonRoutes() {
		me();
		AppHost.click(R.id.runline_ll);
		RunLine runLine = AppHost.runUntil(RunLine.class, 5000);
		RecyclerView lv = AppHost.view(R.id.lv);
		// The list loads after a request, so the test waits for its single row before reading it.
		until(() -> lv.getChildCount() == 1);
		assertEquals("深圳市-东莞市", text(lv, 0, R.id.run_line_tv));

		AppHost.click(R.id.add_iv);
		AddAddressActivity add = AppHost.runUntil(AddAddressActivity.class, 5000);
		AppHost.click(R.id.submit_bt);
		// Submitting with nothing picked is refused on the screen with a toast; the city row is
		// refused the same way until a province is picked.
		assertEquals("请选择起点省份", AppHost.toast());
		AppHost.click(R.id.start_city_ll);
		assertEquals("请选择起点省份", AppHost.toast());
		pick(R.id.start_province_ll, "广东省");
		pick(R.id.start_city_ll, "广州市");
		pick(R.id.end_province_ll, "浙江省");
		pick(R.id.end_city_ll, "杭州市");
		AppHost.click(R.id.submit_bt);
		AppHost.runUntil(RunLine.class, 5000);
		AppHost.run(100); // add hands its result to runLine
		// The new route is listed first and the earlier one second.
		assertEquals("广州市-杭州市", text(lv, 0, R.id.run_line_tv));
		assertEquals("深圳市-东莞市", text(lv, 1, R.id.run_line_tv));

		// A tap, not a swipe, on the second row opens it for editing with its cities filled in.
		tap(lv.getChildAt(1).findViewById(R.id.swipe));
		AddAddressActivity edit = AppHost.runUntil(AddAddressActivity.class, 5000);
		assertEquals("深圳市", shown(R.id.start_city_tv));
		pick(R.id.end_city_ll, "广州市");
		AppHost.click(R.id.submit_bt);
		AppHost.runUntil(RunLine.class, 5000);
		AppHost.run(100); // edit hands its result to runLine
		assertEquals("深圳市-广州市", text(lv, 1, R.id.run_line_tv));

		// Swiping row 0 uncovers its delete button. After the toast and a short run, only the
		// edited route is left, and the backend holds it under id 1 with the new end city.
		swipe(lv.getChildAt(0).findViewById(R.id.swipe));
		AppHost.click(lv.getChildAt(0).findViewById(R.id.delete));
		AppHost.runUntilToast("删除成功", 5000);
		AppHost.run(100);
		assertEquals(1, lv.getChildCount());
		assertEquals("深圳市-广州市", text(lv, 0, R.id.run_line_tv));
		List<?> lines = (List<?>) Backend.driver(DRIVER).get("lines");
		Map<?, ?> line = (Map<?, ?>) lines.get(0);
		assertEquals(1, lines.size());
		assertEquals("1 440100 广州市", line.get("id") + " " + line.get("end_city_id") + " " + line.get("end_city"));
	}

	@Test
	public void routesFromNone() {
		AppHost.login("13800000002", "123456");
		AppHost.click(R.id.me_bg);
		AppHost.click(R.id.runline_ll);
		RunLine runLine = AppHost.runUntil(RunLine.class, 5000);
		TextView tips = AppHost.view(R.id.tips_tv);
		// This driver has no routes, so the empty tip shows before anything is added.
		until(() -> "暂无常用线路".equals(tips.getText().toString()));
		AppHost.click(R.id.add_iv);
		AddAddressActivity add = AppHost.runUntil(AddAddressActivity.class, 5000);
		pick(R.id.start_province_ll, "浙江省");
		pick(R.id.start_city_ll, "宁波市");
		pick(R.id.end_province_ll, "广东省");
		pick(R.id.end_city_ll, "深圳市");
		AppHost.click(R.id.submit_bt);
		AppHost.runUntil(RunLine.class, 5000);
		AppHost.run(100); // add hands its result to runLine
		RecyclerView lv = AppHost.view(R.id.lv);
		// Once a route exists, the empty-state layout is hidden; deleting the last one shows it
		// again with a different tip.
		assertEquals(View.GONE, AppHost.view(R.id.exception_rl).getVisibility());
		assertEquals("宁波市-深圳市", text(lv, 0, R.id.run_line_tv));

		swipe(lv.getChildAt(0).findViewById(R.id.swipe));
		AppHost.click(lv.getChildAt(0).findViewById(R.id.delete));
		AppHost.runUntilToast("删除成功", 5000);
		assertEquals(View.VISIBLE, AppHost.view(R.id.exception_rl).getVisibility());
		assertEquals("没有相关数据了", tips.getText().toString());
		assertTrue(((List<?>) Backend.driver("13800000002").get("lines")).isEmpty());
	}

	@Test
	public void messages() {
		me();
		AppHost.click(R.id.msg_ll);
		MessageListActivity list = AppHost.runUntil(MessageListActivity.class, 5000);
		// Pages 0, 1 and 2 of the pager hold the system, order and wallet messages; each is waited
		// on separately because each fills its own list.
		RecyclerView system = page(list, 0);
		RecyclerView order = page(list, 1);
		RecyclerView wallet = page(list, 2);
		until(() -> system.getChildCount() == 2);
		until(() -> order.getChildCount() == 1);
		until(() -> wallet.getChildCount() == 1);
		assertEquals("系统将于本周日凌晨维护一小时。", text(system, 0, R.id.content_tv));
		assertEquals("欢迎使用货掌柜司机端。", text(system, 1, R.id.content_tv));
		assertEquals("您的提现申请500.00元已到账。", text(wallet, 0, R.id.content_tv));

		// Selects the order tab before tapping that page's row, which opens the message's detail
		// screen.
		AppHost.click(tab(R.id.order_tab_indicator, 1));
		tap(order.getChildAt(0).findViewById(R.id.swipe));
		AppHost.runUntil(MessageDetail.class, 5000);
		assertEquals("您已成功接单，订单号：HG1001", shown(R.id.content_tv));
		assertEquals("订单消息", shown(R.id.title_tv));
		AppHost.click(R.id.ll_back);
		AppHost.runUntil(MessageListActivity.class, 5000);

		// a system message, sent to every driver, deleted for this one
		AppHost.click(tab(R.id.order_tab_indicator, 0));
		swipe(system.getChildAt(0).findViewById(R.id.swipe));
		AppHost.click(system.getChildAt(0).findViewById(R.id.delete));
		AppHost.runUntilToast("删除成功", 5000);
		AppHost.run(100);
		assertEquals(1, system.getChildCount());
		assertEquals("欢迎使用货掌柜司机端。", text(system, 0, R.id.content_tv));
		// The backend keeps one system message for this driver and still both for the other, so
		// the deletion applies to one driver only.
		assertEquals(1, Backend.messages(DRIVER, "1").size());
		assertEquals(2, Backend.messages("13800000002", "1").size());

		// the system makes the screen again (a rotation): each tab still lists its own messages
		MessageListActivity again = (MessageListActivity) AppHost.recreate();
		// Page 2 is looked up again in the new activity, because the old RecyclerView belongs to
		// the replaced screen.
		until(() -> page(again, 2).getChildCount() == 1);
		assertEquals("您的提现申请500.00元已到账。", text(page(again, 2), 0, R.id.content_tv));
	}

	@Test
	public void serviceFaqAndFeedback() throws Exception {
		me();
		AppHost.click(R.id.contact_ll);
		AppHost.runUntil(ContactActivity.class, 5000);
		// The number is read only once its view becomes visible after loading.
		until(() -> AppHost.view(R.id.num_tv).getVisibility() == View.VISIBLE);
		assertEquals("4008001234", shown(R.id.num_tv));
		AppHost.click(R.id.contact_phone_ll);
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("4008001234", ((TextView) call.findViewById(R.id.num_tv)).getText().toString());
		// Confirming must close the dialog and send a call intent carrying the number.
		AppHost.click(call.findViewById(R.id.confrim_bt));
		assertFalse(call.isShowing());
		Intent dial = AppHost.outside.get(AppHost.outside.size() - 1);
		assertEquals(Intent.ACTION_CALL + " tel:4008001234", dial.getAction() + " " + dial.getDataString());

		AppHost.click(R.id.nomal_problem_ll);
		AppHost.runUntil(NomalProblemActivity.class, 5000);
		ListView faq = AppHost.view(R.id.lv);
		// Three questions are listed; the second one's answer is loaded into the WebView as HTML
		// data, not by URL.
		until(() -> faq.getChildCount() == 3);
		View second = faq.getChildAt(1);
		assertEquals("怎样上传票据？", ((TextView) second.findViewById(R.id.item_name_tv)).getText().toString());
		AppHost.click(second.findViewById(R.id.problem_item_ll));
		AppHost.runUntil(WebViewActivity.class, 5000);
		assertEquals("<p>完成运输后，在订单详情点击“上传票据”，填写费用并拍照上传。</p>",
				shadowOf(AppHost.<WebView>view(R.id.webview_id)).getLastLoadData().data);
		AppHost.click(R.id.ll_back);
		AppHost.runUntil(NomalProblemActivity.class, 5000);
		AppHost.click(R.id.ll_back);
		AppHost.runUntil(ContactActivity.class, 5000);

		AppHost.click(R.id.advice_ll);
		AdviceActivity advice = AppHost.runUntil(AdviceActivity.class, 5000);
		// The empty field is refused by the screen itself with a toast; two spaces get past that
		// check and reach the server.
		AppHost.click(R.id.confirm_bt);
		assertEquals("请填写您的意见", AppHost.toast());
		AppHost.type(R.id.advice_et, "  ");
		AppHost.click(R.id.confirm_bt);
		AppHost.runUntilToast("请输入反馈内容", 5000); // the server's check: the screen stays
		assertTrue(AppHost.current() == advice && Backend.feedback().isEmpty());
		AppHost.type(R.id.advice_et, "希望增加夜间订单");
		AppHost.click(R.id.confirm_bt);
		// Real text makes the screen finish back to ContactActivity, and the backend keeps the
		// text with the driver's mobile.
		AppHost.runUntil(ContactActivity.class, 5000);
		assertTrue(advice.isFinishing());
		assertEquals("感谢您的反馈", AppHost.toast());
		Map<?, ?> kept = (Map<?, ?>) Backend.feedback().get(0);
		assertEquals(DRIVER, kept.get("mobile"));
		assertEquals("希望增加夜间订单", kept.get("content"));
	}

	@Test
	public void rulePages() throws Exception {
		// Logs in by hand rather than through AppHost.login, to reach the agreement link on the
		// login screen.
		AppHost.launch();
		LoginActivity login = AppHost.runUntil(LoginActivity.class, 10000);
		AppHost.type(R.id.user_et, DRIVER);
		AppHost.type(R.id.psw_et, "123456");
		AppHost.click(R.id.tvRule);
		WebViewActivity agreement = AppHost.runUntil(WebViewActivity.class, 5000);
		assertEquals("货运平台协议", shown(R.id.tv_title));
		page("平台服务协议");
		// operate_tv on the agreement page finishes it back to the login screen.
		AppHost.click(R.id.operate_tv);
		AppHost.runUntil(LoginActivity.class, 5000);
		AppHost.run(100); // agreement hands its result to login
		// agreed on the agreement's page: the login goes through without ticking the box
		AppHost.click(R.id.login_bt);
		AppHost.runUntil(MainActivity.class, 10000);

		AppHost.click(R.id.me_bg);
		AppHost.click(R.id.rule_ll);
		AppHost.runUntil(WebViewActivity.class, 5000);
		page("按时到厂");
		AppHost.click(R.id.ll_back);
		AppHost.runUntil(MainActivity.class, 5000);
		AppHost.click(R.id.turorial_ll);
		AppHost.runUntil(WebViewActivity.class, 5000);
		page("注册并通过审核后");
	}

	/** The page that the WebView in front loaded: its route answers the page with that text. */
	private static void page(String text) throws Exception {
		// The shadowed WebView only records the URL it was asked to load, so the page is fetched
		// again here and its HTML searched for the text.
		String url = shadowOf(AppHost.<WebView>view(R.id.webview_id)).getLastLoadedUrl();
		try (InputStream in = new URL(url).openStream()) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(url + ": " + html, html.contains(text));
		}
	}

	@Test
	public void inviteShipperAndDriver() {
		me();
		AppHost.click(R.id.invite_ll);
		InviteFriendActivity invite = AppHost.runUntil(InviteFriendActivity.class, 5000);
		// Page 0 of tab_viewPager invites a shipper: an empty number and a 7-digit number are
		// refused with toasts before anything is sent.
		View shipper = fragment(invite, R.id.tab_viewPager, 0).getView();
		AppHost.click(shipper.findViewById(R.id.confirm_bt));
		assertEquals("请填写手机号码", AppHost.toast());
		((TextView) shipper.findViewById(R.id.phone_num_et)).setText("1380000");
		AppHost.click(shipper.findViewById(R.id.confirm_bt));
		assertEquals("请填写正确的手机格式", AppHost.toast());

		// the contacts app: picked contact 7, whose phone is 13900000077
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		AppHost.click(shipper.findViewById(R.id.read_contact_bt));
		Intent pickIntent = AppHost.outside.get(AppHost.outside.size() - 1);
		assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
		// Hands the pick result straight to the activity, as if contact 7 had been chosen; the app
		// then reads its number through the provider.
		shadowOf(invite).receiveResult(pickIntent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("13900000077", ((TextView) shipper.findViewById(R.id.phone_num_et)).getText().toString());
		AppHost.click(shipper.findViewById(R.id.confirm_bt));
		AppHost.runUntilToast("邀请短信已发送", 5000);
		// Backend.sms lists the texts sent to a number; exactly one shipper invitation is
		// expected.
		assertEquals(List.of("张伟邀请您以货主身份使用货掌柜"), Backend.sms("13900000077"));

		AppHost.click(tab(R.id.tab_indicator, 1));
		View driver = fragment(invite, R.id.tab_viewPager, 1).getView();
		((TextView) driver.findViewById(R.id.phone_num_et)).setText("15900000088");
		AppHost.click(driver.findViewById(R.id.confirm_bt));
		until(() -> Backend.sms("15900000088").size() == 1);
		assertEquals(List.of("张伟邀请您以司机身份使用货掌柜"), Backend.sms("15900000088"));

		// the system makes the screen again (a rotation): each tab still invites whom it did
		InviteFriendActivity again = (InviteFriendActivity) AppHost.recreate();
		AppHost.run(500);
		// The fragment is looked up in the recreated activity; sending from it must still produce
		// a driver invitation.
		View restored = fragment(again, R.id.tab_viewPager, 1).getView();
		((TextView) restored.findViewById(R.id.phone_num_et)).setText("15900000099");
		AppHost.click(restored.findViewById(R.id.confirm_bt));
		until(() -> Backend.sms("15900000099").size() == 1);
		assertEquals(List.of("张伟邀请您以司机身份使用货掌柜"), Backend.sms("15900000099"));
	}

	/** The contacts provider as the contacts app holds it: one contact, id 7, with one phone. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] {Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER});
			if (uri.equals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")) || (Phone.CONTACT_ID + " = 7").equals(selection))
				c.addRow(new Object[] {7, "陈货主", "13900000077"});
			return c;
		}

		/**
		 * Only queries are answered; inserts, updates and deletes change nothing.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void shareToMoments() {
		me();
		// Clears earlier logs so that only this share attempt's SDK messages are searched.
		ShadowLog.clear();
		AppHost.click(R.id.weixin_ll);
		Dialog sharing = ShadowDialog.getLatestDialog();
		assertEquals("分享中...", ((TextView) sharing.findViewById(R.id.tv_loading)).getText().toString());
		// The loading dialog must close even though sending fails.
		until(() -> !sharing.isShowing());
		// the SDK's answer here, where WeChat is not installed
		assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("sendReq failed")));
	}

	@Test
	public void about() {
		me();
		AppHost.click(R.id.setting_ll);
		AppHost.runUntil(SettingActivity.class, 5000);
		AppHost.click(R.id.about_ll);
		AppHost.runUntil(AboutActivity.class, 5000);
		TextView description = AppHost.view(R.id.company_description_tv);
		// The description arrives after loading, so the test waits for non-empty text.
		until(() -> description.getText().length() > 0);
		assertEquals("货掌柜，让每一趟运输都有货可拉。", description.getText().toString());
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // the start's check: the server has this version
	}

	@Test
	public void updateAtStartAndFromSettings() throws Exception {
		// Published before login so the check at start sees a newer version. The finally block
		// restores 1.0 even on failure, so later tests in the JVM find no update.
		Backend.publishVersion("1.1");
		try {
			AppHost.login(DRIVER, "123456"); // the start's check finds 1.1
			until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("有新版本更新，是否更新！", shadowOf(dialog).getMessage().toString());
			AppHost.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
			assertEquals("开始下载,请在下载完成后确认安装！", AppHost.toast());

			// the download manager's part: fetch the request's URI to its destination, then broadcast completion
			ShadowDownloadManager sdm = shadowOf((DownloadManager) AppHost.app().getSystemService(Context.DOWNLOAD_SERVICE));
			// Exactly one request is queued, and the shadow fetches nothing, so its URI is copied
			// to the destination by hand.
			assertEquals(1, sdm.getRequestCount());
			long id = 0; // the shadow's first id
			DownloadManager.Request request = sdm.getRequest(id);
			File apk = new File(shadowOf(request).getDestination().getPath());
			apk.getParentFile().mkdirs();
			try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
				Files.copy(in, apk.toPath());
			}
			shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
			AppHost.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
			AppHost.run(100);
			// the installer gets the downloaded file
			Intent install = AppHost.outside.get(AppHost.outside.size() - 1);
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The install intent points at the download manager's content URI for the same id, not
			// at the file path.
			assertEquals("content://downloads/all_downloads/" + id, install.getDataString());
			try (ZipInputStream z = new ZipInputStream(new FileInputStream(apk))) {
				// The served package's first zip entry holds its version line, which shows the
				// copy is the 1.1 package.
				z.getNextEntry();
				assertEquals("versionName=1.1", new String(z.readAllBytes(), StandardCharsets.UTF_8).trim());
			}

			AppHost.click(R.id.me_bg);
			AppHost.click(R.id.setting_ll);
			AppHost.runUntil(SettingActivity.class, 5000);
			AppHost.click(R.id.update_ll);
			AppHost.runUntil(VersionUpdateActivity.class, 5000);
			assertNull(AppHost.find(AppHost.current().getWindow().getDecorView(), // the version is said once
					v -> v instanceof TextView && "当前版本：".contentEquals(((TextView) v).getText())));
			AppHost.click(R.id.version_update_ll);
			// Checking again from settings must raise a new dialog, not leave the first one as the
			// latest.
			until(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog && ShadowAlertDialog.getLatestAlertDialog() != null);
		} finally {
			Backend.publishVersion("1.0");
		}
		// With 1.0 published again, the same check answers with a toast that no update is needed.
		AppHost.click(R.id.version_update_ll);
		AppHost.runUntilToast("最新版本，无需更新", 5000);
	}

	// ---- helpers ----

	private static void until(BooleanSupplier condition) {
		AppHost.runUntil(condition, 5000);
	}

	/** The text of a TextView in front. */
	private static String shown(int id) {
		return AppHost.<TextView>view(id).getText().toString();
	}

	private static String text(RecyclerView lv, int i, int id) {
		// Reads child i, which is row i only while the list shows from its first row.
		return ((TextView) lv.getChildAt(i).findViewById(id)).getText().toString();
	}

	/** Picks a region by name in the RegionDialog that the row opens. */
	private static void pick(int row, String name) {
		AppHost.click(row);
		Dialog d = ShadowDialog.getLatestDialog();
		ListView lv = d.findViewById(R.id.lv);
		until(() -> lv.getChildCount() > 0);
		// Only rows already laid out are searched; a name further down the list ends in
		// AssertionError.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i);
			if (name.equals(((TextView) v.findViewById(R.id.row_title)).getText().toString())) {
				AppHost.click(v.findViewById(R.id.item_ll));
				assertFalse(d.isShowing());
				return;
			}
		}
		throw new AssertionError("no " + name);
	}

	private static Fragment fragment(FragmentActivity activity, int pager, int i) {
		// FragmentPagerAdapter tags each page's fragment as android:switcher:<pager
		// id>:<position>; the result is null if that page hasn't been made.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + i);
	}

	private static RecyclerView page(FragmentActivity activity, int i) {
		return (RecyclerView) fragment(activity, R.id.order_tab_viewPager, i).getView().findViewById(R.id.lv);
	}

	/** Tab i of the activity's tab indicator. */
	private static View tab(int indicator, int i) {
		// The indicator's first child holds one view per tab; for example, i = 1 is the second
		// tab.
		return ((ViewGroup) AppHost.<ViewGroup>view(indicator).getChildAt(0)).getChildAt(i);
	}

	/** A tap on a swipe row. */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Down and up at (20, 10), 50 ms apart with no move, so the row takes it as a tap, not a
		// swipe.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 10, 0));
		AppHost.run(50);
	}

	/** A swipe to the left across a swipe row: it shows the delete button. */
	private static void swipe(View v) {
		long t = SystemClock.uptimeMillis();
		// Moves from 10 px inside the right edge to 0 in ten steps; for a 400 px row, x goes 390,
		// 351, 312 … 0 over 100 ms, then lifts at x 10.
		float y = v.getHeight() / 2f, x = v.getWidth() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * x / 10, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, y, 0));
		AppHost.run(50);
		assertTrue("delete not shown", v.findViewById(R.id.item_ll).getLeft() < 0); // the row slid open
	}
}
