/*
 * Walks the password screens against the server: it requests a texted code, reads it back with
 * captcha, then resets a forgotten password or changes the current one and logs in with the
 * result. The forgot flow passes the phone number from ForgetActivity to RepasswordActivity, and
 * ends with the old password refused and the new one accepted. Both screens check input locally
 * first, with a toast for each missing or mismatched field.
 */
package com.draratra.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.draratra.driver.activity.ChangePasswordActivity;
import com.draratra.driver.activity.ForgetActivity;
import com.draratra.driver.activity.LoginActivity;
import com.draratra.driver.activity.MainActivity;
import com.draratra.driver.activity.RepasswordActivity;

import org.junit.Test;

/** Forgot password (ForgetActivity → RepasswordActivity) and change password (ChangePasswordActivity). */
public class PasswordTest extends AccountTests {

	@Test
	public void aForgottenPasswordIsResetWithTheTextedCode() {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		click(login, R.id.tv_forget);
		ForgetActivity forget = launch(ForgetActivity.class, waitForStart(ForgetActivity.class));
		type(forget, R.id.et_user, "13800000002");
		click(forget, R.id.btn_auth);
		Button auth = (Button) forget.findViewById(R.id.btn_auth);
		// Requesting a code makes the button unclickable and turns its text into a resend
		// countdown.
		assertFalse(auth.isClickable());
		waitFor("the countdown", () -> auth.getText().toString().endsWith("秒后重发"));
		waitFor("the code", () -> !captcha("13800000002").isEmpty());
		String code = captcha("13800000002");
		// Three characters of the code leave the reset button unclickable; the whole code makes it
		// clickable.
		type(forget, R.id.et_code, code.substring(0, 3));
		assertFalse(forget.findViewById(R.id.btn_forget).isClickable());
		type(forget, R.id.et_code, code);
		assertTrue(forget.findViewById(R.id.btn_forget).isClickable());
		click(forget, R.id.btn_forget);
		Intent next = waitForStart(RepasswordActivity.class);
		assertEquals("13800000002", next.getStringExtra("phone"));
		// Moving on finishes ForgetActivity and passes the phone number on in the intent.
		assertTrue(forget.isFinishing());

		RepasswordActivity repassword = launch(RepasswordActivity.class, next);
		type(repassword, R.id.et_new_pwd, "654321");
		// A confirmation that differs is refused with a toast and the screen stays open.
		type(repassword, R.id.et_new_pwd_true, "654320");
		click(repassword, R.id.btn_repassword);
		waitForToast("两次密码输入不同");
		type(repassword, R.id.et_new_pwd_true, "654321");
		click(repassword, R.id.btn_repassword);
		waitForToast("密码已重置，请重新登录");
		assertTrue(repassword.isFinishing());

		LoginActivity again = launch(LoginActivity.class, new Intent());
		type(again, R.id.et_phone, "13800000002");
		type(again, R.id.et_password, "123456");
		click(again, R.id.btn_login);
		// After the reset, the old password 123456 fails and 654321 logs in.
		waitForToast("密码错误");
		logIn("13800000002", "654321");
	}

	@Test
	public void aWrongCodeIsRefusedByTheServer() {
		ForgetActivity forget = launch(ForgetActivity.class, new Intent());
		type(forget, R.id.et_user, "13800000002");
		click(forget, R.id.btn_auth);
		waitFor("the code", () -> !captcha("13800000002").isEmpty());
		String code = captcha("13800000002");
		// Picks a code that is sure to differ from the texted one: 1111 if the real code is 0000,
		// otherwise 0000.
		type(forget, R.id.et_code, code.equals("0000") ? "1111" : "0000");
		click(forget, R.id.btn_forget);
		waitForToast("验证码错误");
		assertFalse(forget.isFinishing());
		// A refused code starts no screen and leaves ForgetActivity open.
		assertNull(nextStarted());
	}

	@Test
	public void theCodeIsSentOnlyToAWholePhoneNumber() {
		ForgetActivity forget = launch(ForgetActivity.class, new Intent());
		assertFalse(forget.findViewById(R.id.btn_forget).isClickable());
		click(forget, R.id.btn_auth);
		waitForToast("请输入手机号码");
		// Ten digits, one short of a whole number, get a different message than an empty field,
		// and the button stays clickable because no code was sent.
		type(forget, R.id.et_user, "1380000000");
		click(forget, R.id.btn_auth);
		waitForToast("请输入正确手机号码");
		assertTrue(forget.findViewById(R.id.btn_auth).isClickable());
	}

	@Test
	public void aChangedPasswordLogsOutAndTheNewOneLogsIn() {
		launch(MainActivity.class, logIn("13800000004", "123456"));
		ChangePasswordActivity change = launch(ChangePasswordActivity.class, new Intent());
		click(change, R.id.btn_auth);
		waitFor("the code", () -> !captcha("13800000004").isEmpty());
		type(change, R.id.et_old_pwd, "123456");
		type(change, R.id.et_new_pwd, "654321");
		type(change, R.id.et_new_pwd_true, "654321");
		type(change, R.id.et_code, captcha("13800000004"));
		click(change, R.id.btn_change);
		waitForToast("修改成功，请重新登录");
		Intent login = waitForStart(LoginActivity.class);
		// A successful change empties the user preferences, logging the driver out, and sends them
		// to LoginActivity.
		assertTrue(change.getSharedPreferences("user", 0).getAll().isEmpty());
		LoginActivity again = launch(LoginActivity.class, login);
		type(again, R.id.et_phone, "13800000004");
		type(again, R.id.et_password, "654321");
		click(again, R.id.btn_login);
		waitForStart(MainActivity.class);
		// a login after being logged out closes the screens left open
		assertTrue(change.isFinishing());
		// The new login stores driver id 10 again.
		assertEquals("10", change.getSharedPreferences("user", 0).getString("id", ""));
	}

	@Test
	public void aWrongOldPasswordShowsTheServersMessage() {
		MainActivity main = launch(MainActivity.class, logIn("13800000004", "123456"));
		ChangePasswordActivity change = launch(ChangePasswordActivity.class, new Intent());
		click(change, R.id.btn_auth);
		waitFor("the code", () -> !captcha("13800000004").isEmpty());
		type(change, R.id.et_old_pwd, "111111");
		type(change, R.id.et_new_pwd, "654321");
		type(change, R.id.et_new_pwd_true, "654321");
		type(change, R.id.et_code, captcha("13800000004"));
		click(change, R.id.btn_change);
		waitForToast("原密码错误");
		// A wrong old password is reported by the server and leaves the session and the stored id
		// as they were.
		assertFalse(main.isFinishing());
		assertEquals("10", change.getSharedPreferences("user", 0).getString("id", ""));
	}

	@Test
	public void theChangeScreenChecksItsFieldsInOrder() {
		ChangePasswordActivity change = launch(ChangePasswordActivity.class, new Intent());
		String[] toasts = { "原密码不能为空", "新密码不能为空", "确认密码不能为空", "请输入验证码" };
		int[] fields = { R.id.et_old_pwd, R.id.et_new_pwd, R.id.et_new_pwd_true, R.id.et_code };
		// Each click reports only the first empty field in screen order, and filling that field
		// moves the next report on; after the loop every field holds 1234.
		for (int i = 0; i < fields.length; i++) {
			click(change, R.id.btn_change);
			waitForToast(toasts[i]);
			type(change, fields[i], "1234");
		}
		// Changing only the confirmation to 4321 makes the new and confirm fields differ.
		type(change, R.id.et_new_pwd_true, "4321");
		click(change, R.id.btn_change);
		waitForToast("两次密码输入不同");
	}
}
