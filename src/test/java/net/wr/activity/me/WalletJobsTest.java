package net.wr.activity.me;

import static net.wr.activity.home.HomeJobsTest.clickText;
import static net.wr.activity.home.HomeJobsTest.deliverResult;
import static net.wr.activity.home.HomeJobsTest.fragment;
import static net.wr.activity.home.HomeJobsTest.shows;
import static net.wr.activity.home.HomeJobsTest.text;
import static net.wr.activity.home.HomeJobsTest.waitFor;
import static net.wr.activity.home.HomeJobsTest.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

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

import stub.backend.Backend;

/** The wallet's jobs (issue 11): bank cards, withdrawal, bill, withdrawal records, TakeCashActivity. */
@RunWith(AppTestRunner.class)
public class WalletJobsTest {

	@BeforeClass
	public static void servers() throws IOException {
		AppHost.startServers();
		Backend.reset();
	}

	@Test
	public void bankCardAddedWithCheckedMistakesThenDeleted() {
		wallet("13800000002");
		AppHost.click(R.id.addbank_ll);
		AppHost.runUntil(BankCardListActivity.class, 5000);
		clickText("添加银行卡");
		BankCashActivity form = AppHost.runUntil(BankCashActivity.class, 5000);
		fillCard(form, form.getWindow().getDecorView(), "李强", "招商银行", "6225880011223344", true);
		waitFor(() -> cards("13800000002").size() == 1, 5000);
		Map<?, ?> card = (Map<?, ?>) cards("13800000002").get(0);
		assertEquals("招商银行", card.get("bank"));
		assertEquals("6225880011223344", card.get("bank_account"));
		assertEquals("李强", card.get("real_name"));
		assertEquals("440000", card.get("province_id"));
		assertEquals("440100", card.get("city_id"));
		Activity list = AppHost.runUntil(BankCardListActivity.class, 5000);
		waitText("**** **** **** 3344");

		clickText("删除");
		AppHost.runUntilToast("删除成功", 5000);
		assertTrue(cards("13800000002").isEmpty());
		waitFor(() -> AppHost.current() != list, 5000); // the list starts again from the server
		AppHost.run(1000);
		assertFalse(shows("**** **** **** 3344"));
	}

	@Test
	public void withdrawTheWholeBalanceToAPickedCard() {
		String mobile = "13800000001";
		AccountActivity wallet = wallet(mobile);
		pickCard(wallet, "中国工商银行");
		assertEquals("中国工商银行(**** **** **** 5678)", text(wallet.getWindow().getDecorView(), R.id.bankcard_tv));
		AppHost.type(R.id.money_ev, "1280.00");
		AppHost.click(R.id.take_cash_bt);
		Dialog password = ShadowDialog.getLatestDialog();
		((EditText) password.findViewById(R.id.psw_et)).setText("654321");
		AppHost.click(password.findViewById(R.id.confirm_bt));
		AppHost.run(1500); // the server refuses the password: nothing is withdrawn
		assertEquals("1280.00", Backend.driver(mobile).get("balance"));
		assertEquals(1, ((List<?>) Backend.driver(mobile).get("moneylog")).size());
		assertTrue(AppHost.current() == wallet);

		((EditText) password.findViewById(R.id.psw_et)).setText("123456");
		AppHost.click(password.findViewById(R.id.confirm_bt));
		AppHost.runUntilToast("提现申请已提交", 5000);
		assertEquals("0.00", Backend.driver(mobile).get("balance"));
		Map<?, ?> log = (Map<?, ?>) ((List<?>) Backend.driver(mobile).get("moneylog")).get(0);
		assertEquals("1280.00", log.get("money"));
		assertEquals("中国工商银行", log.get("bank"));
		assertEquals("6222020200112345678", log.get("bank_account"));
		assertEquals("张伟", log.get("real_name"));
		MainActivity main = AppHost.runUntil(MainActivity.class, 5000);
		waitFor(() -> "余额：0.00元".equals(text(fragment(main, HomeFragment.class).getView(), R.id.take_cash_day_tv)), 5000);

		AppHost.click(R.id.home_three_rl);
		AppHost.runUntil(AccountActivity.class, 5000);
		AppHost.click(R.id.tackmoney_ll);
		AppHost.runUntil(TackMoneyActivity.class, 5000);
		waitText("1280.00");
		assertTrue(shows("500.00"));
	}

	@Test
	public void withdrawCheckedMistakes() {
		AccountActivity wallet = wallet("13800000004"); // not reviewed, balance 0.00, no card
		AppHost.click(R.id.take_cash_bt);
		assertEquals("请选择提现银行卡！", AppHost.toast());

		AppHost.click(R.id.addbank_ll);
		AppHost.runUntil(BankCardListActivity.class, 5000);
		clickText("添加银行卡");
		BankCashActivity form = AppHost.runUntil(BankCashActivity.class, 5000);
		fillCard(form, form.getWindow().getDecorView(), "赵敏", "中国银行", "6216610100001111", false);
		waitText("**** **** **** 1111");
		AppHost.click(R.id.ll_back); // the list the form opened, then the one the wallet opened
		AppHost.runUntil(BankCardListActivity.class, 5000);
		AppHost.click(R.id.ll_back);
		AppHost.runUntil(AccountActivity.class, 5000);
		pickCard(wallet, "中国银行");

		AppHost.click(R.id.take_cash_bt);
		assertEquals("请填写提现金额!", AppHost.toast());
		AppHost.type(R.id.money_ev, "1");
		AppHost.click(R.id.take_cash_bt);
		assertEquals("提现金额与余额不相等！", AppHost.toast());
		AppHost.type(R.id.money_ev, "0.00");
		AppHost.click(R.id.take_cash_bt);
		assertEquals("对不起，只有通过认证才可以提现。", AppHost.toast());
		assertTrue(((List<?>) Backend.driver("13800000004").get("moneylog")).isEmpty());
	}

	@Test
	public void fleetDriverHasNoBalanceNorWallet() {
		MainActivity main = AppHost.login("13800000003", "123456");
		View home = fragment(main, HomeFragment.class).getView();
		waitFor(() -> "0".equals(text(home, R.id.home_order_num_tv)), 5000);
		assertEquals(View.INVISIBLE, home.findViewById(R.id.take_cash_day_tv).getVisibility());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.home_input_tv).getVisibility());
		AppHost.click(R.id.home_three_rl);
		assertEquals("你是车队司机，不能提现", AppHost.toast());
		AppHost.run(200);
		assertTrue(AppHost.current() == main);
		AppHost.click(R.id.me_bg);
		waitFor(() -> "顺达车队".equals(text(fragment(main, MeFragment.class).getView(), R.id.fleet_name_tv)), 5000);
	}

	@Test
	public void billListsTheServersRows() {
		wallet("13800000001");
		AppHost.click(R.id.zhangdan_rule_ll);
		AppHost.runUntil(AcountActivity.class, 5000);
		waitText("HG1003");
		assertTrue(shows("1748.00"));
		assertTrue(shows("HG3004"));
		assertTrue(shows("1470.00"));
	}

	@Test
	public void withdrawalRecordsListTheMoneyLog() {
		wallet("13800000001");
		AppHost.click(R.id.tackmoney_ll);
		AppHost.runUntil(TackMoneyActivity.class, 5000);
		waitText("500.00");
		assertTrue(shows("中国工商银行"));
		List<?> logs = (List<?>) Backend.driver("13800000001").get("moneylog");
		assertTrue(shows((String) ((Map<?, ?>) logs.get(logs.size() - 1)).get("time"))); // the seed's, 6 days ago
	}

	@Test
	public void noBillNorRecordsSaySo() {
		wallet("13800000004");
		AppHost.click(R.id.zhangdan_rule_ll);
		AppHost.runUntil(AcountActivity.class, 5000);
		AppHost.runUntilToast("你还没有账单信息,请返回！", 5000);
		AppHost.click(R.id.ll_back);
		AppHost.runUntil(AccountActivity.class, 5000);
		AppHost.click(R.id.tackmoney_ll);
		AppHost.runUntil(TackMoneyActivity.class, 5000);
		AppHost.runUntilToast("你还没有提现记录，请返回！", 5000);
	}

	@Test
	public void takeCashTabsSubmitWithdrawals() {
		String mobile = "13800000002"; // balance 860.50
		AppHost.login(mobile, "123456");
		TakeCashActivity take = takeCash("300.00");
		View alipay = ((FragmentActivity) take).getSupportFragmentManager().getFragments().get(0).getView();
		assertEquals("300.00", text(alipay, R.id.money_able_tv));
		AppHost.click(alipay.findViewById(R.id.upload_bt));
		assertEquals("请填写真实姓名", AppHost.toast());
		((EditText) alipay.findViewById(R.id.account_et)).setText("李强");
		AppHost.click(alipay.findViewById(R.id.upload_bt));
		assertEquals("请填写支付宝账户", AppHost.toast());
		((EditText) alipay.findViewById(R.id.zhifubao_et)).setText("liqiang@mail.example");
		AppHost.click(alipay.findViewById(R.id.upload_bt));
		AppHost.runUntilToast("提现申请已提交", 5000);
		AppHost.runUntil(MainActivity.class, 5000);
		assertEquals("560.50", Backend.driver(mobile).get("balance"));
		Map<?, ?> log = (Map<?, ?>) ((List<?>) Backend.driver(mobile).get("moneylog")).get(0);
		assertEquals("支付宝", log.get("bank"));
		assertEquals("2", log.get("request_cate"));
		assertEquals("liqiang@mail.example", log.get("bank_account"));

		take = takeCash("500.00");
		clickText("银行卡提现");
		View bank = ((FragmentActivity) take).getSupportFragmentManager().getFragments().get(1).getView();
		fillCard(take, bank, "李强", "中国建设银行", "6217000010002222", false);
		AppHost.runUntilToast("提现申请已提交", 5000);
		assertEquals("60.50", Backend.driver(mobile).get("balance"));
		log = (Map<?, ?>) ((List<?>) Backend.driver(mobile).get("moneylog")).get(0);
		assertEquals("中国建设银行", log.get("bank"));
		assertEquals("1", log.get("request_cate"));
		assertEquals("500.00", log.get("money"));
		assertEquals("6217000010002222", log.get("bank_account"));
	}

	// ---- steps ----

	/** Logs in and opens the wallet from Home; waits for the balance. */
	private static AccountActivity wallet(String mobile) {
		AppHost.login(mobile, "123456");
		AppHost.click(R.id.home_three_rl);
		AccountActivity wallet = AppHost.runUntil(AccountActivity.class, 5000);
		waitFor(() -> AppHost.view(R.id.cash_tv).getVisibility() == View.VISIBLE, 5000);
		return wallet;
	}

	private static TakeCashActivity takeCash(String account) {
		Activity from = AppHost.current();
		from.startActivity(new Intent(from, TakeCashActivity.class).putExtra("account", account));
		return AppHost.runUntil(TakeCashActivity.class, 5000);
	}

	/** The wallet's card list, a tap on a card; its result back to the wallet. */
	private static void pickCard(AccountActivity wallet, String bank) {
		AppHost.click(R.id.addbank_ll);
		Activity list = AppHost.runUntil(BankCardListActivity.class, 5000);
		clickText(bank);
		deliverResult(list, wallet);
	}

	/**
	 * The card form (BankCashActivity, or TakeCashActivity's bank tab): holder, bank from BankListActivity, province
	 * and city from BankRegionActivity, number, submit; with mistakes, each check's toast on the way.
	 */
	private static void fillCard(Activity host, View form, String name, String bankName, String number, boolean mistakes) {
		if (mistakes) {
			submit(form, "请填写真实姓名");
		}
		((EditText) form.findViewById(R.id.account_et)).setText(name);
		if (mistakes) {
			submit(form, "请选择开户银行");
		}
		AppHost.click(form.findViewById(R.id.select_bank_ll));
		Activity banks = AppHost.runUntil(BankListActivity.class, 5000);
		clickText(bankName);
		deliverResult(banks, host);
		assertEquals(bankName, text(form, R.id.show_bank_tv));
		if (mistakes) {
			submit(form, "请选择开户省市");
		}
		AppHost.click(form.findViewById(R.id.select_region_ll));
		Activity region = AppHost.runUntil(BankRegionActivity.class, 5000);
		clickText("广东省");
		clickText("广州市");
		deliverResult(region, host);
		assertEquals("广东省广州市", text(form, R.id.show_region_tv));
		if (mistakes) {
			submit(form, "请填写银行卡账户");
		}
		((EditText) form.findViewById(R.id.bank_et)).setText(number);
		AppHost.click(form.findViewById(R.id.upload_bt));
	}

	private static void submit(View form, String toast) {
		AppHost.click(form.findViewById(R.id.upload_bt));
		assertEquals(toast, AppHost.toast());
	}

	private static List<?> cards(String mobile) {
		return (List<?>) Backend.driver(mobile).get("cards");
	}
}
