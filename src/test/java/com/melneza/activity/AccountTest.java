package com.melneza.activity;

import static com.melneza.activity.ContactsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvinex.gztwoa.net.Config;
import com.lanvinex.gztwoa.data_stroage.sharedpreferences.UserInfo_SF_Util;
import com.melneza.R;
import com.melneza.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import stubserver.BackendServer;

/** Issue 3 jobs 2-7: saved session, register, forgotten password, info confirmation, third-party login and bind. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private BackendServer server;
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		server = TestEnv.start();
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		if (intent != null)
			assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the view and returns the next screen the app starts. */
	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return TestEnv.nextStarted(15000);
	}

	private static boolean toast(String text) {
		return TestEnv.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 15000);
	}

	private static String newPhone() {
		return "139" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
	}

	/** Asks for the SMS code and returns it once the button counts down. */
	private String smsCode(Activity a, String phone) {
		type(a, R.id.et_phone, phone);
		Button bt = (Button) a.findViewById(R.id.bt_vercode);
		bt.performClick();
		assertTrue(TestEnv.waitFor(() -> !bt.isEnabled(), 15000));
		return server.lastCode(phone);
	}

	@Test
	public void savedSessionOpensMainScreenOrLoginWhenRefused() {
		TestEnv.login("zhangsan", "123456");
		ctx.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		open(LoadingActivity.class, null);
		assertEquals(MainActivity.class.getName(), TestEnv.nextStarted(15000).getComponent().getClassName());

		UserInfo_SF_Util.setInt(ctx, R.string.GZTWOA_nTokenId, 1); // a session the server no longer knows
		UserInfo_SF_Util.setString(ctx, R.string.GZTWOA_strToken, "stale");
		open(LoadingActivity.class, null);
		assertEquals(LoginActivity.class.getName(), TestEnv.nextStarted(15000).getComponent().getClassName());
		assertTrue(toast("请重新登录"));
	}

	@Test
	public void registerWithSmsCode() throws Exception {
		RegisterActivity a = open(RegisterActivity.class, click(open(LoginActivity.class, null), R.id.bt_register));
		String phone = newPhone(), code = smsCode(a, phone);
		Button bt = (Button) a.findViewById(R.id.bt_vercode);
		assertEquals("60" + a.getString(R.string.second), bt.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(bt.isEnabled());
		assertEquals(a.getString(R.string.get_vercode), bt.getText().toString());

		a.findViewById(R.id.bt_register).performClick();
		assertEquals(a.getString(R.string.error_please_input) + a.getString(R.string.username), ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_username, "u" + phone);
		type(a, R.id.et_psw, "abc123");
		type(a, R.id.et_confirm_psw, "abc123");
		type(a, R.id.et_id, "440101200001010011");
		type(a, R.id.et_name, "新用户");
		type(a, R.id.et_vercode, "x" + code);
		a.findViewById(R.id.bt_register).performClick();
		assertTrue(toast("验证码错误"));

		type(a, R.id.et_vercode, code);
		assertEquals(MainActivity.class.getName(), click(a, R.id.bt_register).getComponent().getClassName());
		int uid = UserInfo_SF_Util.getInt(ctx, R.string.GZTWOA_nUserId);
		assertTrue(uid > 1005);
		// the work page the Me tab opens carries the token issued at registering: the user's own page
		try (InputStream page = new URL("http://app-backend.example/Mobile/my/work" + Config.appendUrl(ctx)).openStream()) {
			assertTrue(new String(page.readAllBytes(), "UTF-8").contains("nUserID: " + uid));
		}
	}

	/** SimpleRegisterActivity registers without ID and real name; that account then resets its password. */
	@Test
	public void simpleRegisterThenForgottenPassword() {
		SimpleRegisterActivity s = open(SimpleRegisterActivity.class, null);
		String phone = newPhone();
		type(s, R.id.et_vercode, smsCode(s, phone));
		type(s, R.id.et_username, "s" + phone);
		type(s, R.id.et_psw, "abc123");
		type(s, R.id.et_confirm_psw, "abc123");
		assertEquals(MainActivity.class.getName(), click(s, R.id.bt_register).getComponent().getClassName());

		ForgetActivity f = open(ForgetActivity.class, click(open(LoginActivity.class, null), R.id.bt_forget));
		type(f, R.id.et_vercode, smsCode(f, phone));
		type(f, R.id.et_psw, "new456");
		type(f, R.id.et_confirm_psw, "new457");
		f.findViewById(R.id.bt_confirm).performClick();
		assertEquals("密码不一致",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.customdialogact_tv_content)).getText().toString());
		type(f, R.id.et_confirm_psw, "new456");
		assertEquals(LoginActivity.class.getName(), click(f, R.id.bt_confirm).getComponent().getClassName());
		TestEnv.login("s" + phone, "new456");
	}

	@Test
	public void loginNeedingConfirmationSyncsInfo() {
		LoginActivity l = open(LoginActivity.class, null);
		type(l, R.id.et_username, "sunqi");
		type(l, R.id.et_psw, "123456");
		InfoConfirmActivity a = open(InfoConfirmActivity.class, click(l, R.id.bt_login));
		assertEquals("孙七", ((EditText) a.findViewById(R.id.et_realname)).getText().toString());
		type(a, R.id.et_vercode, smsCode(a, "13800000005"));
		assertEquals(MainActivity.class.getName(), click(a, R.id.bt_confirm).getComponent().getClassName());
	}

	/** Signs in on the ufun screen; returns the next screen. */
	private static Intent ufun(String email) {
		YOUHUOLoginActivity y = open(YOUHUOLoginActivity.class, click(open(LoginActivity.class, null), R.id.bt_youhuo));
		type(y, R.id.et_account, email);
		type(y, R.id.et_psw, "ufun123");
		return click(y, R.id.bt_login);
	}

	@Test
	public void ufunWrongPasswordSaysLoginFailed() {
		YOUHUOLoginActivity y = open(YOUHUOLoginActivity.class, null);
		type(y, R.id.et_account, "ufun3@ufun.example");
		type(y, R.id.et_psw, "wrong");
		y.findViewById(R.id.bt_login).performClick();
		assertTrue(TestEnv.waitFor(() -> text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("登陆失败"), 15000));
	}

	@Test
	public void unboundUfunAccountBindsExistingAccount() {
		BindActivity b = open(BindActivity.class, ufun("ufun2@ufun.example"));
		BindLoginActivity a = open(BindLoginActivity.class, click(b, R.id.bt_bind));
		type(a, R.id.et_account, "wangwu");
		type(a, R.id.et_psw, "123456");
		assertEquals(MainActivity.class.getName(), click(a, R.id.bt_login).getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), ufun("ufun2@ufun.example").getComponent().getClassName());
		assertEquals(1003, UserInfo_SF_Util.getInt(ctx, R.string.GZTWOA_nUserId));
	}

	@Test
	public void unboundUfunAccountRegistersAndBinds() {
		BindActivity b = open(BindActivity.class, ufun("ufun3@ufun.example"));
		BindRegisterActivity a = open(BindRegisterActivity.class, click(b, R.id.bt_bindregist));
		String phone = newPhone();
		type(a, R.id.et_vercode, smsCode(a, phone));
		type(a, R.id.et_username, "b" + phone);
		type(a, R.id.et_psw, "abc123");
		type(a, R.id.et_confirm_psw, "abc123");
		type(a, R.id.et_id, "440101200001010022");
		type(a, R.id.et_name, "绑定用户");
		assertEquals(MainActivity.class.getName(), click(a, R.id.bt_register).getComponent().getClassName());
	}
}
