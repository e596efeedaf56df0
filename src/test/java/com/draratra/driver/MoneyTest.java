/*
 * Tests the wallet and cash-out against the server's figures. MoneyInfoActivity holds
 * MoneyInfoFragment tabs that are found by their "type" argument and read row by row through the
 * adapter. The api helper adds cash-out records and reads the balance. The cash-out flow runs from
 * the wallet to CashActivity, CashInfoActivity and CashSucceedActivity, with each started intent
 * launched by hand. The Alipay and bank-card binding screens are checked for their local refusals
 * before the server confirms.
 */
package com.draratra.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draratra.driver.activity.AddAlipayActivity;
import com.draratra.driver.activity.AddBankCardActivity;
import com.draratra.driver.activity.CashActivity;
import com.draratra.driver.activity.CashInfoActivity;
import com.draratra.driver.activity.CashSucceedActivity;
import com.draratra.driver.activity.MoneyInfoActivity;
import com.draratra.driver.adapter.MoneyInfoAdapter;
import com.draratra.driver.entity.MoneyInfo;
import com.draratra.driver.fragment.MoneyInfoFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import me.maxwin.view.XListView;

/** The wallet (summary and the four lists) and cash-out: binding an account, the amount's checks, the withdrawal. */
public class MoneyTest extends DriverTestBase {

	/** The list of wallet tab n (1 all, 2 cash-outs, 3 cash income, 4 online income). */
	private static XListView tab(MoneyInfoActivity wallet, int n) {
		// A tab's fragment exists only once that tab has been made, so this returns null until
		// then; shown() counts null as not shown.
		for (Fragment f : wallet.getSupportFragmentManager().getFragments()) {
			if (f instanceof MoneyInfoFragment && f.getArguments().getInt("type") == n) {
				return ((MoneyInfoFragment) f).getListview();
			}
		}
		return null;
	}

	/** Text view id of row i of a wallet list, as MoneyInfoAdapter shows it. */
	private static String row(XListView list, int i, int id) {
		// The adapter is called directly, so the list's header rows are skipped to reach record i.
		int position = list.getHeaderViewsCount() + i;
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static boolean shown(XListView list, int rows) {
		return list != null && rows(list) == rows;
	}

	private CashInfoActivity cashInfo(int type) {
		return launch(CashInfoActivity.class, new Intent().putExtra("type", type));
	}

	@Test
	public void walletShowsTheTotalsAndEachTabsRecords() {
		logIn("13800000001");
		MoneyInfoActivity wallet = launch(MoneyInfoActivity.class, new Intent());
		waitFor("the totals", () -> text(wallet, R.id.tv_residualMoney).equals("800.00"));
		// The all-income total 77.50 is the two income records, 32.00 + 45.50.
		assertEquals("77.50", text(wallet, R.id.tv_allMoney));
		assertEquals("100.00", text(wallet, R.id.tv_withdraw));
		assertEquals("32.00", text(wallet, R.id.tv_cash));
		assertEquals("关于提现：\n余额大于0即可申请提现，每周二统一处理", text(wallet, R.id.tv_hint));
		// The all tab holds the three records, and the cash-out, cash and online tabs each hold
		// one of them.
		waitFor("all records", () -> shown(tab(wallet, 1), 3));
		XListView all = tab(wallet, 1);
		assertEquals("2024-04-30", row(all, 0, R.id.tv_year));
		assertEquals("18:40:00", row(all, 0, R.id.tv_hour));
		assertEquals("+32.00", row(all, 0, R.id.tv_money));
		assertEquals("13900000401", row(all, 0, R.id.tv_user));
		assertEquals("现金", row(all, 0, R.id.tv_status));
		assertEquals("+45.50", row(all, 1, R.id.tv_money));
		assertEquals("-100.00", row(all, 2, R.id.tv_money));

		click(wallet, R.id.radio1);
		waitFor("the cash-outs", () -> shown(tab(wallet, 2), 1));
		assertEquals("银行卡", row(tab(wallet, 2), 0, R.id.tv_user));
		assertEquals("已到账", row(tab(wallet, 2), 0, R.id.tv_status));
		click(wallet, R.id.radio2);
		waitFor("the cash income", () -> shown(tab(wallet, 3), 1));
		assertEquals("+32.00", row(tab(wallet, 3), 0, R.id.tv_money));
		click(wallet, R.id.radio3);
		waitFor("the online income", () -> shown(tab(wallet, 4), 1));
		assertEquals("+45.50", row(tab(wallet, 4), 0, R.id.tv_money));
	}

	@Test
	public void aRecycledRowShowsItsOwnRecordWhenTheTimeHasNoHour() {
		MoneyInfoAdapter adapter = new MoneyInfoAdapter(app(), Arrays.asList(
				new MoneyInfo("+32.00", "2024-04-30 18:40:00", "13900000401", "现金"),
				new MoneyInfo("-1.00", "2024-05-01", "银行卡", "待审核")));
		// Row 0's view is passed back as the convert view for row 1, so any field that row 1 does
		// not set would keep row 0's text. The date "2024-05-01" has no time part, so the hour
		// must be cleared to "".
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		String[] shown = { "2024-05-01", "", "-1.00", "银行卡", "待审核" };
		int[] ids = { R.id.tv_year, R.id.tv_hour, R.id.tv_money, R.id.tv_user, R.id.tv_status };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], ((TextView) row.findViewById(ids[i])).getText().toString());
		}
	}

	@Test
	public void walletListsPageRefreshAndEnd() throws Exception {
		logIn("13800000001");
		// Eleven cash-outs of 1.00 are added to driver 7's existing -100.00 one, making 12
		// records; each call answers data "1".
		for (int i = 1; i <= 11; i++) {
			assertEquals("1", api("sectiondr/bank/tixian", "sort", "0", "num", "1").getString("data"));
		}
		MoneyInfoActivity wallet = launch(MoneyInfoActivity.class, new Intent());
		click(wallet, R.id.radio1);
		// Ten rows make page 1, so the next loadMore brings the last two, 12 rows with -100.00 at
		// index 11.
		waitFor("page 1 of the cash-outs", () -> shown(tab(wallet, 2), 10));
		XListView pays = tab(wallet, 2);
		assertEquals("-1.00", row(pays, 0, R.id.tv_money));
		assertEquals("待审核", row(pays, 0, R.id.tv_status));
		loadMore(pays);
		waitFor("page 2", () -> rows(pays) == 12);
		assertEquals("-100.00", row(pays, 11, R.id.tv_money));
		loadMore(pays);
		// A third loadMore finds no more records and the footer switches to its end-of-list text.
		waitFor("the end of the list", () -> footerText(pays).equals("已经到底了"));

		// A cash-out of 2.00 makes 13 records. Pulling to refresh reloads ten rows with -2.00 on
		// top and resets the footer, so one more loadMore reaches 13.
		api("sectiondr/bank/tixian", "sort", "0", "num", "2");
		pull(pays);
		waitFor("the refreshed list", () -> rows(pays) == 10 && row(pays, 0, R.id.tv_money).equals("-2.00"));
		assertEquals("查看更多", footerText(pays));
		loadMore(pays);
		waitFor("page 2 again", () -> rows(pays) == 13);
	}

	@Test
	public void cashOutToTheBankCardLowersTheBalance() throws Exception {
		logIn("13800000001");
		MoneyInfoActivity wallet = launch(MoneyInfoActivity.class, new Intent());
		waitFor("the totals", () -> text(wallet, R.id.tv_residualMoney).equals("800.00"));
		click(wallet, R.id.ll_cash);
		// The wallet only starts CashActivity, so the test builds it from the started intent; the
		// same is done for each later screen.
		CashActivity cash = launch(CashActivity.class, waitForStart(CashActivity.class));
		assertEquals("余额大于0即可申请提现，每周二统一处理", text(cash, R.id.tv_hint));
		click(cash, R.id.ll_cash_backcard);
		CashInfoActivity card = launch(CashInfoActivity.class, waitForStart(CashInfoActivity.class));
		waitFor("the bank card", () -> text(card, R.id.tv_content_two).equals("6222020000000007"));
		assertEquals("中国银行", text(card, R.id.tv_content_one));
		assertTrue(card.findViewById(R.id.et_money).isEnabled());
		type(card, R.id.et_money, "100");
		click(card, R.id.btn_cash);

		Intent done = waitForStart(CashSucceedActivity.class);
		assertTrue(card.isFinishing());
		CashSucceedActivity succeed = launch(CashSucceedActivity.class, done);
		assertEquals("￥100元", text(succeed, R.id.tv_money_one));
		assertEquals("银行卡账号", text(succeed, R.id.tv_pay_type));
		assertEquals("6222020000000007", text(succeed, R.id.tv_user));
		click(succeed, R.id.btn_back);
		// The success screen's back button closes the whole chain, including the wallet that began
		// it.
		waitFor("the wallet screens to close", () -> wallet.isFinishing() && cash.isFinishing() && succeed.isFinishing());

		// 800.00 − 100 leaves 700.00 on the server, and a newly launched wallet shows the same
		// figure.
		assertEquals("700.00", api("sectiondr/bank/moneyInfo", "type", "1").getJSONObject("data").getString("leave"));
		MoneyInfoActivity again = launch(MoneyInfoActivity.class, new Intent());
		waitFor("the lower balance", () -> text(again, R.id.tv_residualMoney).equals("700.00"));
	}

	@Test
	public void theAmountKeepsToTheScreensRulesAndTheServersChecks() throws Exception {
		logIn("13800000003");
		CashInfoActivity alipay = cashInfo(0);
		waitFor("the Alipay account", () -> text(alipay, R.id.tv_content_one).equals("wang@example.com"));
		assertEquals("王师傅", text(alipay, R.id.tv_content_two));
		EditText money = (EditText) alipay.findViewById(R.id.et_money);
		// Each pair is the typed text and what the field keeps. A third decimal, a fifth integer
		// digit, a second leading zero, the second decimal of a zero amount and a lone point are
		// all cut.
		String[][] typed = { { "12.345", "12.34" }, { "10001", "1000" }, { "0", "0" }, { "00", "0" }, { "0.", "0." },
				{ "0.00", "0.0" }, { "0.05", "0.05" }, { ".", "" } };
		for (String[] t : typed) {
			money.setText(t[0]);
			assertEquals(t[0], t[1], money.getText().toString());
		}
		// The last entry leaves the field holding "", so the amount is refused on the screen.
		click(alipay, R.id.btn_cash);
		waitForToast("请输入正确的提现金额");
		type(alipay, R.id.et_money, "600");
		click(alipay, R.id.btn_cash);
		// 600 is more than driver 9's balance, so the withdrawal is refused and the screen stays
		// open.
		waitForToast("余额不足");
		assertFalse(alipay.isFinishing());

		type(alipay, R.id.et_money, "12.34");
		click(alipay, R.id.btn_cash);
		CashSucceedActivity succeed = launch(CashSucceedActivity.class, waitForStart(CashSucceedActivity.class));
		assertEquals("支付宝账号", text(succeed, R.id.tv_pay_type));
		assertEquals("wang@example.com", text(succeed, R.id.tv_user));
		// 487.66 + 12.34 = 500.00, so the balance was 500.00 before the withdrawal and 600
		// exceeded it.
		assertEquals("487.66", api("sectiondr/bank/moneyInfo", "type", "1").getJSONObject("data").getString("leave"));
	}

	@Test
	public void bindingAlipayWithAnEmptyBalanceStillAllowsNoCashOut() {
		logIn("13800000004");
		CashInfoActivity alipay = cashInfo(0);
		waitFor("the unbound account", () -> text(alipay, R.id.tv_content_one).equals("您还没绑定支付宝"));
		EditText money = (EditText) alipay.findViewById(R.id.et_money);
		// With no account bound, the amount field is disabled, its hint asks for binding and the
		// cash button is not clickable.
		assertFalse(money.isEnabled());
		assertEquals("请先绑定支付宝", money.getHint().toString());
		assertFalse(alipay.findViewById(R.id.btn_cash).isClickable());
		click(alipay, R.id.ll_enter);
		AddAlipayActivity bind = launch(AddAlipayActivity.class, waitForStart(AddAlipayActivity.class));
		// Opening the binding screen closes the account screen, so a fresh cashInfo(0) is launched
		// after binding.
		assertTrue(alipay.isFinishing());
		click(bind, R.id.btn_submit);
		// An empty account is refused without a request, so the toast is already there right after
		// the click.
		assertEquals("请输入支付宝账号", ShadowToast.getTextOfLatestToast());
		type(bind, R.id.et_alipay, "zhao@example.com");
		click(bind, R.id.btn_submit);
		waitForToast("绑定成功");
		assertTrue(bind.isFinishing());

		CashInfoActivity bound = cashInfo(0);
		waitFor("the bound account", () -> text(bound, R.id.tv_content_one).equals("zhao@example.com"));
		EditText none = (EditText) bound.findViewById(R.id.et_money);
		assertFalse(none.isEnabled());
		// Driver 4 has an empty balance, so even after binding the field stays disabled, now with
		// a different hint.
		assertEquals("当前不可提现", none.getHint().toString());
	}

	@Test
	public void bindingABankCardNeedsABankAndAValidNumber() {
		logIn("13800000003");
		CashInfoActivity card = cashInfo(1);
		waitFor("the unbound card", () -> text(card, R.id.tv_content_one).equals("您还没绑定银行卡"));
		click(card, R.id.ll_enter);
		AddBankCardActivity bind = launch(AddBankCardActivity.class, waitForStart(AddBankCardActivity.class));
		type(bind, R.id.et_card, "6222000011112222");
		click(bind, R.id.btn_submit);
		// The card number is typed first, yet the missing bank is what gets refused.
		assertEquals("请选择银行", ShadowToast.getTextOfLatestToast());
		click(bind, R.id.tv_choose_bank);
		waitFor("the banks", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// clickOnItem(1) picks the second bank in the dialog's list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("工商银行", text(bind, R.id.tv_choose_bank));
		type(bind, R.id.et_card, "6222");
		click(bind, R.id.btn_submit);
		// The short number gets past the first check but its refusal arrives only after a wait,
		// unlike the missing bank's toast.
		waitForToast("银行卡号不正确");
		assertFalse(bind.isFinishing());
		type(bind, R.id.et_card, "6222000011112222");
		click(bind, R.id.btn_submit);
		waitForToast("绑定成功");
		assertTrue(bind.isFinishing());

		CashInfoActivity bound = cashInfo(1);
		waitFor("the bound card", () -> text(bound, R.id.tv_content_two).equals("6222000011112222"));
		assertEquals("工商银行", text(bound, R.id.tv_content_one));
		// Once a card is bound the hint shows and the amount field is enabled.
		assertEquals(View.VISIBLE, bound.findViewById(R.id.tv_hint).getVisibility());
		assertTrue(bound.findViewById(R.id.et_money).isEnabled());
	}
}
