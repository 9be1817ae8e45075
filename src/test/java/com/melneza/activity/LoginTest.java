/*
 * Login tests: a correct login stores the user id, a wrong password shows the server's message and
 * starts nothing, and empty fields show hints before any request. A failing follow-up request
 * hides the progress dialog and shows the network error. ApacheHttpClient is checked against a
 * local echo server built on the JDK's HttpServer, and a destroyed login screen must let its
 * Volley dispatcher threads end.
 */
package com.melneza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.android.volley.VolleyError;
import com.lanvinex.gztwoa.data_stroage.sharedpreferences.UserInfo_SF_Util;
import com.melneza.R;
import com.melneza.TestEnv;
import com.melneza.utils.ApacheHttpClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.Collections;

/** Issue 3 job 1: log in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		TestEnv.start();
	}

	@Test
	public void logInReachesMainScreen() {
		TestEnv.login("zhangsan", "123456");
		// The logged-in user's id is kept in the preferences under GZTWOA_nUserId.
		assertEquals(1001, UserInfo_SF_Util.getInt(RuntimeEnvironment.getApplication(), R.string.GZTWOA_nUserId));
	}

	@Test
	public void wrongPasswordShowsServerError() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_username)).setText("zhangsan");
		((EditText) a.findViewById(R.id.et_psw)).setText("wrong");
		a.findViewById(R.id.bt_login).performClick();
		assertTrue(TestEnv.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 15000));
		assertTrue(shadowOf(a).getNextStartedActivity() == null);
		// again, and this time the follow-up user info request fails
		a.findViewById(R.id.bt_login).performClick();
		a.onFail(new VolleyError());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(a.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void httpClientEncodesQueryValuesAndSendsBodyAsUtf8() throws Exception {
		// Port 0 lets the system pick a free port on the loopback address; the real port is read
		// back below.
		HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		echo.createContext("/", x -> {
			// Replies with the raw query, a "|" and the UTF-8 body; with no query, getRawQuery is
			// null and the reply begins "null".
			byte[] b = (x.getRequestURI().getRawQuery() + "|" + new String(x.getRequestBody().readAllBytes(), UTF_8)).getBytes(UTF_8);
			x.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		echo.start();
		String url = "http://127.0.0.1:" + echo.getAddress().getPort() + "/";
		// The space becomes %20, not +, and & becomes %26, so "a b&c" arrives as one value.
		assertEquals("nick=a%20b%26c|", ApacheHttpClient.httpGet(url, Collections.singletonMap("nick", "a b&c")));
		// A null parameter map adds no query, so "null|" precedes the body; "张三" must come back
		// intact through UTF-8.
		assertEquals("null|张三", ApacheHttpClient.httpPost(url, "张三", null));
		echo.stop(0);
	}

	@Test
	public void emptyFieldShowsHint() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_username)).setText("");
		// Each empty field shows its own hint and no screen starts.
		a.findViewById(R.id.bt_login).performClick();
		assertEquals(a.getString(R.string.hint_username), ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_username)).setText("zhangsan");
		((EditText) a.findViewById(R.id.et_psw)).setText("");
		a.findViewById(R.id.bt_login).performClick();
		assertEquals(a.getString(R.string.hint_password), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(a).getNextStartedActivity() == null);
	}

	@Test
	public void closedScreenStopsItsRequestThreads() {
		long before = volleyThreads();
		Robolectric.buildActivity(LoginActivity.class).setup().destroy();
		// The dispatcher count must drop back to at most its earlier value within 5 s of destroy.
		assertTrue(TestEnv.waitFor(() -> volleyThreads() <= before, 5000));
	}

	static long volleyThreads() {
		// Counts live threads by type, so dispatchers from any request queue are included.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher || t instanceof CacheDispatcher).count();
	}
}
