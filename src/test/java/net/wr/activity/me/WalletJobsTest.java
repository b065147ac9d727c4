/*
 * Drives the wallet screens end to end under Robolectric against a stub backend. Each test logs in
 * a seeded driver through the static helpers of AppHost and HomeJobsTest, then taps and types
 * through the screens. It checks the toasts and texts shown and the records that Backend keeps
 * under that driver's mobile number. Backend.reset runs only once for the whole class, so
 * balances, cards and withdrawal logs changed by one test stay in place for the tests after it.
 */
package net.wr.activity.me;

import static net.wr.AppHost.*;
import static net.wr.activity.home.HomeJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import net.wr.AppHost;
import net.wr.AppTestRunner;
import net.wr.activity.home.HomeFragment;
import net.wr.activity.main.MainActivity;
import net.wr.huoguitondriver.R;
import net.wr.region.BankRegionActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.backend.Backend;

/** The wallet's jobs: bank cards, withdrawal, bill, withdrawal records, TakeCashActivity. */
@RunWith(AppTestRunner.class)
public class WalletJobsTest {

	/**
	 * Runs once per class: the servers start and the backend is reset a single time, not before
	 * each test.
	 */
	@BeforeClass
	public static void servers() throws IOException {
		AppHost.startServers();
		Backend.reset();
	}

	@Test
	public void bankCardAddedWithCheckedMistakesThenDeleted() {
		wallet("13800000002");
		click(R.id.addbank_ll);
		Activity list = until(BankCardListActivity.class);
		clickText("添加银行卡");
		BankCashActivity form = until(BankCashActivity.class);
		// mistakes is true, so each empty field's toast is checked before that field is filled.
		fillCard(form, form.getWindow().getDecorView(), "李强", "招商银行", "6225880011223344", true);
		// The card reaches the backend asynchronously, so the test polls until exactly one card is
		// stored for this driver.
		waitFor(() -> cards("13800000002").size() == 1);
		// fields lists the values in key order, so each expected value lines up with its key; the
		// two trailing ids are whatever the backend stores for the province and city picked inside
		// fillCard.
		assertEquals("[招商银行, 6225880011223344, 李强, 440000, 440100]", fields((Map<?, ?>) cards("13800000002").get(0),
				"bank", "bank_account", "real_name", "province_id", "city_id"));
		until(BankCardListActivity.class);
		// The list masks the number, grouping it and showing only its last four digits.
		waitText("**** **** **** 3344");
		// An identity check: after the form closes, the same BankCardListActivity instance is in
		// front again, not a new one.
		assertTrue(current() == list); // the list the wallet opened, loaded again

		clickText("删除");
		untilToast("删除成功");
		assertTrue(cards("13800000002").isEmpty());
		// The list reloads asynchronously after the delete, so the test polls until the masked row
		// is gone.
		waitFor(() -> !shows("**** **** **** 3344")); // the same list, loaded again from the server
		assertTrue(current() == list);
	}

	@Test
	public void withdrawTheWholeBalanceToAPickedCard() {
		String mobile = "13800000001";
		AccountActivity wallet = wallet(mobile);
		pickCard(wallet, "中国工商银行");
		assertEquals("中国工商银行(**** **** **** 5678)", text(R.id.bankcard_tv));
		type(R.id.money_ev, "1280.00");
		click(R.id.take_cash_bt);
		// The take-cash button opens a password dialog. Its decor view is kept and used for both
		// attempts, because the dialog stays open after the refusal.
		View password = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		type(password, R.id.psw_et, "654321");
		click(password.findViewById(R.id.confirm_bt));
		// No toast is waited for here, so a fixed 1.5 s lets the refusal come back before the
		// checks.
		run(1500); // the server refuses the password: nothing is withdrawn
		assertEquals("密码错误", toast());
		assertEquals("1280.00", Backend.driver(mobile).get("balance"));
		// lastLog reads entry 0 of moneylog, the newest; it is still the seeded 500.00 entry, so
		// the refused attempt logged nothing.
		assertEquals("[500.00, 中国工商银行, 6222020200112345678, 张伟, 1]", lastLog(mobile)); // the seed's
		assertTrue(current() == wallet);

		type(password, R.id.psw_et, "123456");
		click(password.findViewById(R.id.confirm_bt));
		untilToast("提现申请已提交");
		// The whole 1280.00 balance was withdrawn: 1280.00 − 1280.00 leaves 0.00.
		assertEquals("0.00", Backend.driver(mobile).get("balance"));
		assertEquals("[1280.00, 中国工商银行, 6222020200112345678, 张伟, 1]", lastLog(mobile));
		// A successful request sends the app back to MainActivity, so the wallet is opened again
		// from Home to read the new balance.
		until(MainActivity.class);
		click(R.id.home_three_rl);
		until(AccountActivity.class);
		waitFor(() -> "0.00元".equals(text(R.id.cash_tv))); // the wallet shows what is left
		click(R.id.tackmoney_ll);
		until(TackMoneyActivity.class);
		waitText("1280.00");
		assertTrue(shows("500.00"));
		// The withdrawal records list now holds both the new 1280.00 row and the seeded 500.00
		// row.
		assertReloadsOnPull(R.id.tackmoney_lv);
	}

	@Test
	public void withdrawCheckedMistakesAndEmptyBillAndRecords() {
		wallet("13800000004"); // not reviewed, balance 0.00, no card
		// With no card picked, the card check fails before any amount is looked at.
		click(R.id.take_cash_bt);
		assertEquals("请选择提现银行卡！", toast());

		click(R.id.addbank_ll);
		until(BankCardListActivity.class);
		clickText("添加银行卡");
		BankCashActivity form = until(BankCashActivity.class);
		// mistakes is false: the form is filled and sent in one go.
		fillCard(form, form.getWindow().getDecorView(), "赵敏", "中国银行", "6216610100001111", false);
		waitText("**** **** **** 1111");
		clickText("中国银行"); // picked in the list the wallet opened: the card goes back to the wallet
		until(AccountActivity.class);
		assertEquals("中国银行(**** **** **** 1111)", text(R.id.bankcard_tv));

		click(R.id.take_cash_bt);
		// The checks run in order: card, then an empty amount, then the amount against the
		// balance, then certification.
		assertEquals("请填写提现金额!", toast());
		type(R.id.money_ev, "1");
		click(R.id.take_cash_bt);
		// The amount must equal the whole balance: "1" against 0.00 fails, while "0.00" passes and
		// reaches the certification check.
		assertEquals("提现金额与余额不相等！", toast());
		type(R.id.money_ev, "0.00");
		click(R.id.take_cash_bt);
		assertEquals("对不起，只有通过认证才可以提现。", toast());
		// None of the refused attempts reached the server's withdrawal log.
		assertTrue(((List<?>) Backend.driver("13800000004").get("moneylog")).isEmpty());

		click(R.id.zhangdan_rule_ll); // no bill, no records
		until(AcountActivity.class);
		// Both empty-list toasts come after a load, so they are waited for rather than read at
		// once.
		untilToast("你还没有账单信息,请返回！");
		click(R.id.ll_back);
		until(AccountActivity.class);
		click(R.id.tackmoney_ll);
		until(TackMoneyActivity.class);
		untilToast("你还没有提现记录，请返回！");
	}

	@Test
	public void fleetDriverHasNoBalanceNorWallet() {
		MainActivity main = login("13800000003", "123456");
		View home = fragment(main, HomeFragment.class).getView();
		// The order count loading to "0" shows that Home has its driver data.
		waitFor(() -> "0".equals(text(home, R.id.home_order_num_tv)));
		// chedui is read by reflection from HomeFragment; "1" marks a driver of a fleet.
		waitFor(() -> "1".equals(ReflectionHelpers.getField(fragment(main, HomeFragment.class), "chedui"))); // of a fleet
		// A fleet driver sees neither the withdrawal-day text nor the income text on Home.
		assertFalse(home.findViewById(R.id.take_cash_day_tv).isShown() || home.findViewById(R.id.home_input_tv).isShown());
		click(R.id.home_three_rl);
		assertEquals("你是车队司机，不能提现", toast());
		// Gives any screen change time to happen, so the identity check proves the wallet was
		// never opened.
		run(200);
		assertTrue(current() == main);
		click(R.id.me_bg);
		// The Me tab shows the fleet's name, loaded asynchronously.
		waitFor(() -> "顺达车队".equals(text(fragment(main, MeFragment.class).getView(), R.id.fleet_name_tv)));
	}

	@Test
	public void billListsTheServersRows() {
		// Only the next call to this route fails, so the fleet flag stays unknown after login.
		Backend.failNext("user/getdrivermsg"); // the fleet flag doesn't come at start: the wallet asks for it again
		login("13800000001", "123456");
		click(R.id.home_three_rl);
		// A wallet tap while the flag is unknown gives the busy toast. After a second, a second
		// tap opens the wallet, so the flag was fetched again in between.
		assertEquals("网络繁忙，请稍后再试试", toast());
		run(1000);
		click(R.id.home_three_rl);
		until(AccountActivity.class);
		click(R.id.zhangdan_rule_ll);
		until(AcountActivity.class);
		waitText("HG1003");
		assertTrue(shows("1748.00") && shows("HG3004") && shows("1470.00"));
		// The bill list uses the same pull-to-reload check as the withdrawal records list.
		assertReloadsOnPull(R.id.account_lv);
	}

	@Test
	public void takeCashTabsSubmitWithdrawals() {
		String mobile = "13800000002"; // balance 860.50
		login(mobile, "123456");
		// Opens TakeCashActivity directly with 300.00 as the available amount, bypassing the
		// wallet; fragment 0 is the first tab.
		TakeCashActivity take = takeCash("300.00");
		View alipay = ((FragmentActivity) take).getSupportFragmentManager().getFragments().get(0).getView();
		assertEquals("300.00", text(alipay, R.id.money_able_tv));
		click(alipay.findViewById(R.id.upload_bt));
		assertEquals("请填写真实姓名", toast());
		type(alipay, R.id.account_et, "李强");
		click(alipay.findViewById(R.id.upload_bt));
		assertEquals("请填写支付宝账户", toast());
		type(alipay, R.id.zhifubao_et, "liqiang@mail.example");
		click(alipay.findViewById(R.id.upload_bt));
		untilToast("提现申请已提交");
		until(MainActivity.class);
		// 860.50 − 300.00 = 560.50.
		assertEquals("560.50", Backend.driver(mobile).get("balance"));
		// The last field is request_cate: 2 for the first tab's withdrawal, 1 for the bank tab's
		// at the end of the test.
		assertEquals("[300.00, 支付宝, liqiang@mail.example, 李强, 2]", lastLog(mobile));

		ShadowToast.reset(); // the first withdrawal's toast is forgotten: the wait below is for the second answer
		take = takeCash("500.00");
		clickText("银行卡提现");
		View bank = ((FragmentActivity) take).getSupportFragmentManager().getFragments().get(1).getView();
		// TakeCashActivity is passed as the host, so the bank and region pickers hand their
		// results to it; fragment 1 is the bank tab.
		fillCard(take, bank, "李强", "中国建设银行", "6217000010002222", false);
		untilToast("提现申请已提交");
		// 560.50 − 500.00 = 60.50.
		assertEquals("60.50", Backend.driver(mobile).get("balance"));
		assertEquals("[500.00, 中国建设银行, 6217000010002222, 李强, 1]", lastLog(mobile));
	}

	// ---- steps ----

	/** Pulls the list down: it loads again, ends its refresh and shows each row once. */
	private static void assertReloadsOnPull(int id) {
		// id is the pull-to-refresh wrapper; its rows live in the inner ListView with the platform
		// list id.
		View list = view(id);
		ListView rows = list.findViewById(android.R.id.list);
		int count = rows.getAdapter().getCount();
		// pullDown comes from the static import of HomeJobsTest.
		pullDown(list);
		run(500); // released: refreshing
		// state is read by reflection from the wrapper; the test waits for it to return to 0 after
		// refreshing.
		waitFor(() -> ReflectionHelpers.<Integer>getField(list, "state") == 0); // loaded, and folded back
		// The same row count means the reload replaced the rows rather than appending them again.
		assertEquals(count, rows.getAdapter().getCount());
	}

	/** Logs in and opens the wallet from Home; waits for the balance. */
	private static AccountActivity wallet(String mobile) {
		MainActivity main = login(mobile, "123456");
		// Waits until Home knows the driver is not of a fleet; otherwise the wallet tap would be
		// refused, as in the fleet test.
		waitFor(() -> "0".equals(ReflectionHelpers.getField(fragment(main, HomeFragment.class), "chedui"))); // not of a fleet
		click(R.id.home_three_rl);
		AccountActivity wallet = until(AccountActivity.class);
		// The balance view becomes visible once the balance has loaded.
		waitFor(() -> view(R.id.cash_tv).getVisibility() == View.VISIBLE);
		return wallet;
	}

	/**
	 * Starts TakeCashActivity from whatever activity is current, passing the amount under the
	 * extra "account", and waits for it.
	 */
	private static TakeCashActivity takeCash(String account) {
		Activity from = current();
		from.startActivity(new Intent(from, TakeCashActivity.class).putExtra("account", account));
		return until(TakeCashActivity.class);
	}

	/** The wallet's card list, a tap on a card; its result back to the wallet. */
	private static void pickCard(AccountActivity wallet, String bank) {
		click(R.id.addbank_ll);
		Activity list = until(BankCardListActivity.class);
		clickText(bank);
		// The picked card goes back to the wallet as an activity result; 50 ms lets the wallet
		// apply it before callers read bankcard_tv.
		run(50); // list hands its result to wallet
	}

	/** The card form (BankCashActivity, TakeCashActivity's bank tab), filled and sent; with mistakes, each check's toast. */
	private static void fillCard(Activity host, View form, String name, String bankName, String number, boolean mistakes) {
		// Each mistake submit runs after the earlier fields are filled, so the toast expected is
		// always the next missing field's, in the form's check order: name, bank, region, number.
		if (mistakes) {
			submit(form, "请填写真实姓名");
		}
		type(form, R.id.account_et, name);
		if (mistakes) {
			submit(form, "请选择开户银行");
		}
		// The bank is chosen in BankListActivity, and its name must then show on the form.
		click(form.findViewById(R.id.select_bank_ll));
		Activity banks = until(BankListActivity.class);
		clickText(bankName);
		run(50); // banks hands its result to host
		assertEquals(bankName, text(form, R.id.show_bank_tv));
		if (mistakes) {
			submit(form, "请选择开户省市");
		}
		click(form.findViewById(R.id.select_region_ll));
		Activity region = until(BankRegionActivity.class);
		// Province first, then city; the form shows them joined as one text.
		clickText("广东省");
		clickText("广州市");
		run(50); // region hands its result to host
		assertEquals("广东省广州市", text(form, R.id.show_region_tv));
		if (mistakes) {
			submit(form, "请填写银行卡账户");
		}
		type(form, R.id.bank_et, number);
		// The last submit asserts no toast; callers wait for the outcome they expect.
		click(form.findViewById(R.id.upload_bt));
	}

	/**
	 * toast() is read right after the click, so the check depends on the toast being raised
	 * synchronously.
	 */
	private static void submit(View form, String toast) {
		click(form.findViewById(R.id.upload_bt));
		assertEquals(toast, toast());
	}

	/** The newest withdrawal the server recorded for that driver. */
	private static String lastLog(String mobile) {
		// Entry 0 of moneylog is the newest. It is rendered as amount, bank, account, name and
		// request_cate.
		return fields((Map<?, ?>) ((List<?>) Backend.driver(mobile).get("moneylog")).get(0), "money", "bank", "bank_account", "real_name",
				"request_cate");
	}

	/**
	 * Map.get gives null for an absent key, so a missing field shows as "null" in the list text
	 * rather than failing.
	 */
	private static String fields(Map<?, ?> m, String... keys) {
		List<Object> l = new java.util.ArrayList<>();
		for (String k : keys) {
			l.add(m.get(k));
		}
		return l.toString();
	}

	/**
	 * The cards the backend holds for the driver; the tests read its size and its first entry.
	 */
	private static List<?> cards(String mobile) {
		return (List<?>) Backend.driver(mobile).get("cards");
	}
}
