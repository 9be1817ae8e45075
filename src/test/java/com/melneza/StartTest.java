package com.melneza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.lanvinex.gztwoa.application.GZTWOAApplication;
import com.lanvinex.gztwoa.data_stroage.sharedpreferences.UserInfo_SF_Util;
import com.melneza.activity.GuideActivity;
import com.melneza.activity.LoadingActivity;
import com.melneza.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 2: the app's start. Prints the screens it passes through. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	static Intent nextScreen(long millis) {
		Intent next = TestEnv.nextStarted(millis);
		assertNotNull("no screen was started", next);
		System.out.println("screen: " + next.getComponent().getShortClassName());
		return next;
	}

	@Test
	public void firstLaunchShowsGuideThenLogin() {
		TestEnv.start(); // what the app needs from stubs/: its XMPP server and back-end
		Context ctx = RuntimeEnvironment.getApplication();
		assertTrue(ctx instanceof GZTWOAApplication);
		UserInfo_SF_Util.clean(ctx); // no saved user (the app keeps its preferences in a static)
		assertEquals("0,0,120,120", GZTWOAApplication.propValues[0].trim());
		assertNotNull(GZTWOAApplication.propValues[8]);

		System.out.println("screen: .activity.LoadingActivity");
		Robolectric.buildActivity(LoadingActivity.class).setup();
		Intent guide = nextScreen(5000);
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

		Activity g = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		g.findViewById(R.id.guide_bt_start).performClick();
		Intent login = nextScreen(1000);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		Activity l = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		assertNotNull(l.findViewById(R.id.et_username));
		assertNotNull(l.findViewById(R.id.bt_login));

		// a later launch with no saved user goes straight to the login screen
		System.out.println("screen: .activity.LoadingActivity");
		Robolectric.buildActivity(LoadingActivity.class).setup();
		assertEquals(LoginActivity.class.getName(), nextScreen(5000).getComponent().getClassName());
	}
}
