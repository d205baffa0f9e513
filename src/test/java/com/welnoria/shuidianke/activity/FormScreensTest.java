/*
 * Runs the form screens built on FormActivity end to end against the server: registration and
 * password retrieval by SMS code, cash-out, bounty payment, adding a case, identity, Alipay and
 * bank authentication, and the enterprise upgrade. Each screen is started with its intent, its
 * fields are filled in the order of form.fields, and its submit button is clicked. Success is
 * judged by isFinishing and by reading the result back through the app's dataprocess calls or the
 * server's store. Values a real user would read elsewhere, such as the SMS code or the small sum,
 * are taken from the server's store.
 */
package com.welnoria.shuidianke.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.welnoria.shuidianke.WithServer;
import com.welnoria.shuidianke.dataprocess.AuthDP;
import com.welnoria.shuidianke.dataprocess.BankDP;
import com.welnoria.shuidianke.dataprocess.CaseDP;
import com.welnoria.shuidianke.dataprocess.MyShopDP;
import com.welnoria.shuidianke.dataprocess.RegisterDP;
import com.welnoria.shuidianke.dataprocess.TaskDP;
import com.welnoria.shuidianke.dataprocess.UserDP;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The form screens that dataprocess/ calls finish: each job from its screen to what the server then holds. */
public class FormScreensTest extends WithServer {

	/** Starts the screen with the intent (its extras), fills its fields in order and submits. */
	private <T extends FormActivity> T submit(Class<T> screen, Intent intent, String... values) {
		// setup runs create, start and resume, so fields and btnSubmit exist before filling.
		T form = Robolectric.buildActivity(screen, intent).setup().get();
		fill(form, values);
		return form;
	}

	private static void fill(FormActivity form, String... values) {
		// values[i] goes to fields[i]. More values than fields throws
		// ArrayIndexOutOfBoundsException; fewer values leave the remaining fields as they are.
		for (int i = 0; i < values.length; i++) {
			View f = form.fields[i];
			// For a RadioGroup, the value is the tag of the button to check; an unknown tag gives
			// null from findViewWithTag, and getId then throws.
			if (f instanceof RadioGroup) ((RadioGroup) f).check(f.findViewWithTag(values[i]).getId());
			else ((EditText) f).setText(values[i]);
		}
		// The click's posted work runs before this returns, so toasts and finishing can be
		// asserted right away.
		click(form.btnSubmit);
	}

	/** A screen (the host's) from which the server was asked to send the phone an SMS code. */
	private Activity codeSentTo(String phone) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// RegisterDP starts the next step from this activity, which the test then picks up with
		// getNextStartedActivity.
		RegisterDP.userRegPin(phone, host);
		return host;
	}

	/** The SMS code the server sent to the phone (a device stand-in: read from its state). */
	private String smsCode(String phone) {
		// Reads the code column of the sms_code row for that phone.
		return server.store().first("sms_code", "phone", phone).str("code");
	}

	private String png() throws Exception {
		// A real 8 by 8 PNG on disk for fields that take an image path; the file is deleted when
		// the JVM exits.
		File f = File.createTempFile("pic", ".png");
		f.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	@Test
	public void registrationVerifiesThePhoneThenRegistersAUserWhoCanLogIn() {
		Activity host = codeSentTo("13900000009");
		// A wrong code is refused with a toast before the right code is tried.
		RegisterDP.phoneCodeVertiy("13900000009", "wrong", host);
		assertEquals("手机验证码错误", ShadowToast.getTextOfLatestToast());
		RegisterDP.phoneCodeVertiy("13900000009", smsCode("13900000009"), host);
		// Register2's fields are filled with the user name, then the password.
		Register2 reg = submit(Register2.class, shadowOf(host).getNextStartedActivity(), "zhaoliu", "abc123");
		assertTrue(reg.isFinishing());
		// Logging in with the new name and password shows that the server stored the user.
		assertEquals("zhaoliu", login("zhaoliu", "abc123", 0).getUserName());
	}

	@Test
	public void retrievalSetsANewPassword() {
		Activity host = codeSentTo("13800000003");
		RegisterDP.userRetPwd("13800000003", smsCode("13800000003"), host);
		// Both password fields get the same new password.
		RetrievePassword2 retrieve = submit(RetrievePassword2.class, shadowOf(host).getNextStartedActivity(), "newpass", "newpass");
		assertTrue(retrieve.isFinishing());
		// The phone used above belongs to wangwu, whose old password no longer applies.
		assertEquals("wangwu", login("wangwu", "newpass", 0).getUserName());
	}

	@Test
	public void cashOutLowersTheBalanceAndRefusesMoreThanIt() {
		login("zhangsan", "123456", 1);
		// 600 is refused and the screen stays open. After the 100 withdrawal the balance reads
		// 400.00, so the starting balance was 500.00 and 600 exceeded it.
		UserCashOut out = submit(UserCashOut.class, new Intent(), "600", "1", "zhangsan@alipay.com", "666666");
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		assertFalse(out.isFinishing());
		// fill reuses the open screen; the radio tag 2 and a card number replace the first
		// attempt's entries.
		fill(out, "100", "2", "6225880100001111", "666666");
		assertTrue(out.isFinishing());
		assertEquals("400.00", UserDP.getBalance(context));
	}

	@Test
	public void bountyPaymentChecksThePayPasswordThenTheTaskTakesBids() {
		login("zhangsan", "123456", 0);
		// The task is created directly through TaskDP, and its returned id is what TaskBill pays
		// for.
		String id = TaskDP.creationTask("海报设计", "活动海报一张", "11", "100", "1", "1", "12", "2030-01-01", "1", "", "",
				"13800000001", context);
		TaskBill bill = submit(TaskBill.class, new Intent().putExtra("task_id", id), "000000");
		// A wrong pay password leaves the bill open; 666666 passes.
		assertEquals("支付密码不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(bill.isFinishing());
		fill(bill, "666666");
		assertTrue(bill.isFinishing());
		assertEquals("投标中", TaskDP.getTaskDetails(id, context).get("status_name"));
		// After paying the 100 bounty, the balance reads 400.00.
		assertEquals("400.00", UserDP.getBalance(context));
	}

	@Test
	public void caseAddShowsTheCaseInTheUsersCases() throws Exception {
		login("zhangsan", "123456", 1);
		// The last field is the image path from png().
		assertTrue(submit(UserCaseAdd.class, new Intent(), "品牌VI设计", "11", "整套VI", png()).isFinishing());
		assertEquals("品牌VI设计", CaseDP.getPersonCase(context).get(0).get("title"));
	}

	@Test
	public void identityAlipayAndBankFormsAuthenticate() throws Exception {
		login("wangwu", "123456", 1);
		// After the name and ID number come two image paths, an empty field and the radio tag 0;
		// the server then holds the application awaiting review.
		assertTrue(submit(IdentityAuto.class, new Intent(), "王五", "110101199001011234", png(), png(), "", "0").isFinishing());
		assertEquals("等待后台审核", AuthDP.getUserInfo(context));

		assertTrue(submit(AlipayAdd.class, new Intent(), "王五", "wangwu@alipay.com", "wangwu@alipay.com").isFinishing());
		// Only one account exists, so the list's first entry is the one just added.
		String id = (String) AuthDP.alipayAuthList(context).get(0).get("id");
		Intent intent = new Intent().putExtra("id", id);
		// The account is confirmed by entering the small sum the server recorded for it.
		assertTrue(submit(AlipayCash.class, intent, sent("alipay_auth", id)).isFinishing());
		assertEquals("已认证", AuthDP.alipayAuthList(context).get(0).get("status_string"));

		assertTrue(submit(BankAdd.class, new Intent(), "杭州西湖支行", "招商银行", "浙江省", "6225880000001234", "6225880000001234", "杭州市").isFinishing());
		id = (String) BankDP.getBankList(context).get(0).get("id");
		assertTrue(submit(BankApply.class, new Intent().putExtra("id", id), sent("bank_auth", id)).isFinishing());
		assertEquals("已认证", BankDP.getBankList(context).get(0).get("status_string"));
	}

	/** The small sum the back office sent to the account (the user reads it on the account's statement). */
	private String sent(String table, String id) {
		return server.store().byId(table, id).str("pay_to_user_cash");
	}

	@Test
	public void enterpriseAuthWaitsForReview() {
		login("zhangsan", "123456", 1);
		// is_company_auth goes from 0 before the upgrade to 2 after it: under review, not yet
		// authenticated.
		assertEquals("0", MyShopDP.getShopInfo(context).get("is_company_auth"));
		ShopUpgrade up = submit(ShopUpgrade.class, new Intent(), "深圳张三设计有限公司", "1", "5", "91440300MA5XXXXXX1",
				"2020-05-01", "1", "12", "南山区科技园1号", "营业执照.png", "");
		// The screen finishes once the server accepts the application.
		assertTrue(up.isFinishing());
		assertEquals("2", MyShopDP.getShopInfo(context).get("is_company_auth"));
	}
}
