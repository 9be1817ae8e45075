/*
 * Tests of the Me tab and the profile screens: avatar, personal details, member card, settings,
 * password, phone and e-mail. Each test logs in through TestEnv, builds every screen from the
 * intent TestEnv.nextStarted captures, and hands a picker's or editor's result back with
 * receiveResult, as the system does when the screen closes. Values are checked on screen and in
 * the UserInfo_SF_Util preferences, often after meTab has fetched the profile from the server
 * again. The Media provider stands in the device's image store, and a canvas that records points
 * checks how the custom views draw.
 */
package com.melneza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanvinex.gztwoa.data_stroage.sharedpreferences.UserInfo_SF_Util;
import com.lanvinex.gztwoa.ui.common.AreaChoiceActivity;
import com.lanvinex.gztwoa.ui.common.ImageChoiceActivity;
import com.lanvinex.gztwoa.ui.common.OneLevelChoiceActivity;
import com.lanvinex.gztwoa.ui.info.EditTextFragment;
import com.lanvinex.gztwoa.ui.info.ModifyInfoFragment;
import com.lanvinex.gztwoa.ui.info.ModifyPhoneOrEmailFragment;
import com.lanvinex.gztwoa.ui.info.ModifyPswFragment;
import com.lanvinex.gztwoa.widget.slidinguppanel.SlidingUpPanelLayout;
import com.melneza.R;
import com.melneza.TestEnv;
import com.melneza.customview.LoadingImgView;
import com.melneza.customview.QRImageView;
import com.melneza.customview.SlipButton;
import com.melneza.xmpp.Smack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Issue 10: the Me tab, profile, avatar, personal details, member card, settings, password, phone and e-mail. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The device's media store holding two photos; scans of new files (the camera's output) are answered as the platform does. */
	public static class Media extends ContentProvider {
		/**
		 * Returns the same two rows for any uri or selection, with bucket names taken from the
		 * parent folder: "/sdcard/Pictures/Screenshots/b.jpg" gives "Screenshots". Columns that
		 * are not in the projection are skipped by MatrixCursor's add.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			for (String path : new String[] { "/sdcard/DCIM/Camera/a.jpg", "/sdcard/Pictures/Screenshots/b.jpg" })
				c.newRow().add(MediaStore.Images.Media.DATA, path).add(MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
						new File(path).getParentFile().getName());
			return c;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void setUp() {
		TestEnv.start();
		UserInfo_SF_Util.clean(app); // the store is a static: start each test as a fresh install
	}

	@Test
	public void recreatedSubScreenKeepsWhatWasTyped() {
		Intent i = new Intent(app, SubActivity.class).putExtra(SubActivity.EXTRA_FRAGMENT_NAME, ModifyInfoFragment.class.getName());
		ActivityController<SubActivity> c = Robolectric.buildActivity(SubActivity.class, i).setup();
		((TextView) c.get().findViewById(R.id.et_value_company)).setText("示范单位");
		// Recreating destroys and rebuilds the activity, so the typed text must come back through
		// saved state.
		c.recreate();
		assertEquals("示范单位", ((TextView) c.get().findViewById(R.id.et_value_company)).getText().toString());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String pref(int key) {
		return UserInfo_SF_Util.getString(app, key);
	}

	/**
	 * Returns null when no dialog exists or it has no content view, so waitFor can poll it safely.
	 */
	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView t = d == null ? null : (TextView) d.findViewById(R.id.customdialogact_tv_content);
		return t == null ? null : t.getText().toString();
	}

	/** Opens the Me tab of the main screen and waits for User/getuserinfo. */
	private static ActivityController<MainActivity> meTab(Intent main, String nickname) {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, main).setup();
		c.get().findViewById(R.id.main_tab_me).performClick();
		shows(c.get(), nickname);
		return c;
	}

	private static void shows(Activity a, String nickname) {
		// Waits until the Me tab's nickname view exists and shows the given text, that is, until
		// the fetched profile is shown.
		assertTrue(TestEnv.waitFor(() -> a.findViewById(R.id.tv_value_nickname) != null
				&& nickname.equals(text(a, R.id.tv_value_nickname)), 15000));
	}

	private static Intent next(Class<?> screen) {
		Intent i = TestEnv.nextStarted(2000);
		// Fails clearly when the click started no screen, instead of with a NullPointerException
		// on getComponent.
		assertNotNull("no screen started", i);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	private static <T extends Activity> T build(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** A screen opened by SubActivity with a fragment named as the app names it. */
	private static Activity sub(Class<?> fragment, Intent extras) {
		// setClass keeps the caller's extras; the fragment to show is named by its class name.
		extras.setClass(RuntimeEnvironment.getApplication(), SubActivity.class);
		return build(SubActivity.class, extras.putExtra(SubActivity.EXTRA_FRAGMENT_NAME, fragment.getName()));
	}

	/** Feeds the result of the picker opened from a into a, as the system does when the picker closes. */
	private static void pickBack(Activity a, Intent picker, Activity p) {
		shadowOf(a).receiveResult(picker, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	private static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	private static boolean listed(Activity a, int count) {
		AdapterView<?> lv = (AdapterView<?>) a.findViewById(R.id.lv);
		// True only when the list has exactly count rows and is on screen, so waiting on it also
		// covers the level change.
		return lv.getAdapter() != null && lv.getAdapter().getCount() == count && lv.isShown();
	}

	private static void tap(Activity a, int id, int position) {
		AdapterView<?> lv = (AdapterView<?>) a.findViewById(id);
		// Passes a null view: the handler gets the position but no row view.
		lv.performItemClick(null, position, position);
	}

	@Test
	public void meTabShowsAndKeepsProfileAndOpensItems() {
		ActivityController<MainActivity> c = meTab(TestEnv.login("zhangsan", "123456"), "zhangsan");
		Activity a = c.get();
		assertEquals("13800000001", text(a, R.id.tv_value_phone));
		assertEquals("zhangsan@mail.example", pref(R.string.GZTWOA_USER_strEmail));
		a.findViewById(R.id.iv_avatar).performClick();
		next(ModifyInfoActivity.class);
		a.findViewById(R.id.item_certificates).performClick();
		next(YouthsCardActivity.class);
		a.findViewById(R.id.item_setting).performClick();
		next(SettingActivity.class);
		a.findViewById(R.id.item_qstw).performClick();
		// The url extra must begin with the back-end's work page address, followed by the login
		// token.
		assertTrue(next(WebActivity.class).getStringExtra("url").startsWith("https://app-backend.example/Mobile/my/work&logintoken="));
		a.findViewById(R.id.ibt_more).performClick();
		assertEquals(ModifyInfoFragment.class.getName(), next(SubActivity.class).getStringExtra(SubActivity.EXTRA_FRAGMENT_NAME));
		for (int id : new int[] { R.id.item_mycollection, R.id.item_mymetting }) {
			a.findViewById(id).performClick();
			// Both items show the same not-yet-available dialog instead of opening a screen.
			assertEquals("该功能还在开发中,敬请期待", dialogText());
		}
		type(a, R.id.tv_value_nickname, "");
		// With the nickname cleared, pause and resume must fetch the profile again and show it.
		c.pause().resume(); // back from another screen: fetched again
		shows(a, "zhangsan");
	}

	@Test
	public void editNameIdAndNicknameSavesOrRestores() {
		Intent main = TestEnv.login("wangwu", "123456");
		meTab(main, "wangwu");
		ModifyInfoActivity m = build(ModifyInfoActivity.class, null);
		// Each row: the tile to tap, the text view showing the value, and the preference key it is
		// saved under.
		int[][] items = { { R.id.item_idnum, R.id.tv_idnum, R.string.GZTWOA_USER_strIdNum },
				{ R.id.item_realname, R.id.tv_realname, R.string.GZTWOA_USER_strRealName },
				{ R.id.item_nickname, R.id.tv_nickname, R.string.GZTWOA_USER_strNickName } };
		String[] values = { "440101199303030033", "王小五", "wangwu2", "zhangsan", "wangwu" };
		for (int i = 0; i < values.length; i++) {
			// Math.min maps the last three values to the nickname row: i = 3 gives items[2]. The
			// final value restores the original nickname for later tests.
			int[] it = items[Math.min(i, 2)];
			String before = text(m, it[1]), value = values[i];
			m.findViewById(it[0]).performClick();
			Intent edit = next(EditorActivity.class);
			// The editor receives the value currently shown.
			assertEquals(before, edit.getStringExtra("VALUE"));
			EditorActivity ed = build(EditorActivity.class, edit);
			type(ed, R.id.et_value_idnum, value);
			ed.findViewById(R.id.titleact1_llyt_right).performClick();
			pickBack(m, edit, ed);
			// The new value shows at once, before the server replies.
			assertEquals(value, text(m, it[1]));
			if (value.equals("zhangsan")) { // user 1001's nickname: the server refuses, the screen restores the kept one
				assertTrue(TestEnv.waitFor(() -> "保存失败".equals(dialogText()), 15000));
				assertEquals(before, text(m, it[1]));
			} else {
				assertTrue(TestEnv.waitFor(() -> value.equals(pref(it[2])), 15000));
			}
		}
		// These three tiles only show a not-editable dialog.
		for (int id : new int[] { R.id.item_sex, R.id.item_phone, R.id.item_email }) {
			m.findViewById(id).performClick();
			assertEquals("不可编辑", dialogText());
		}
		meTab(main, "wangwu"); // the server keeps the last save
	}

	@Test
	public void avatarFromAlbumIsCroppedUploadedAndKept() throws Exception {
		Intent main = TestEnv.login("wangwu", "123456");
		// The picker's queries on MediaStore then reach the Media provider above.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		ModifyInfoActivity m = build(ModifyInfoActivity.class, null);
		m.findViewById(R.id.iv_avatar).performClick();
		Intent pick = next(ImageChoiceActivity.class);
		ImageChoiceActivity c = build(ImageChoiceActivity.class, pick);
		AdapterView<?> grid = (AdapterView<?>) c.findViewById(R.id.gv_image), albums = (AdapterView<?>) c.findViewById(R.id.lv_album);
		assertTrue(TestEnv.waitFor(() -> grid.getAdapter().getCount() == 3, 5000)); // camera tile + both images
		assertEquals(3, albums.getAdapter().getCount()); // Camera, Screenshots, 所有的
		SlidingUpPanelLayout panel = (SlidingUpPanelLayout) c.findViewById(R.id.sliding_layout);
		c.findViewById(R.id.tv_album_name).performClick();
		assertTrue(TestEnv.waitFor(panel::isPanelExpanded, 2000));
		// Position 1 is the Screenshots album; the grid then holds the camera tile and b.jpg.
		tap(c, R.id.lv_album, 1);
		assertEquals("Screenshots", text(c, R.id.tv_album_name));
		assertEquals(2, grid.getAdapter().getCount());
		assertTrue(TestEnv.waitFor(() -> !panel.isPanelExpanded(), 2000));
		tap(c, R.id.gv_image, 0);
		// Tile 0 asks the camera to write to a file named by the picker intent's camera_file_name
		// extra.
		Intent camera = TestEnv.nextStarted(1000);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertTrue(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath().endsWith(pick.getStringExtra("camera_file_name")));
		tap(c, R.id.gv_image, 1);
		Uri picked = shadowOf(c).getResultIntent().getData();
		assertEquals("/sdcard/Pictures/Screenshots/b.jpg", picked.getPath());
		pickBack(m, pick, c);
		// The picked image's uri goes on to the system crop action.
		Intent crop = TestEnv.nextStarted(1000);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		// The crop result is faked as a 300 by 300 bitmap in the data extra.
		shadowOf(m).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertTrue(TestEnv.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()), 15000));
		String url = pref(R.string.GZTWOA_USER_strPhoto);
		// The saved avatar address must serve at least one byte.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(in.read() >= 0); // the back-end keeps the file at that address
		}
		meTab(main, "wangwu");
		// A fresh fetch must keep the same address.
		assertEquals(url, pref(R.string.GZTWOA_USER_strPhoto));
	}

	/** Picks the rows at the given positions, level by level, in the picker a opened; returns the picker. */
	private static Activity choose(Activity a, int item, Class<? extends Activity> picker, int... rows) {
		a.findViewById(item).performClick();
		Activity p = build(picker, next(picker));
		for (int row : rows) {
			// Waits before each tap, since each level loads its rows before the list shows.
			assertTrue(TestEnv.waitFor(() -> ((AdapterView<?>) p.findViewById(R.id.lv)).isShown(), 5000));
			tap(p, R.id.lv, row);
		}
		// Only a picker that has closed itself after the last tap gets its result handed back
		// here; otherwise the caller goes on navigating and hands it back itself.
		if (p.isFinishing())
			pickBack(a, p.getIntent(), p);
		return p;
	}

	@Test
	public void personalDetailsArePickedCheckedAndSaved() {
		Intent main = TestEnv.login("wangwu", "123456");
		meTab(main, "wangwu").get().findViewById(R.id.ibt_more).performClick();
		Activity s = build(SubActivity.class, next(SubActivity.class));
		type(s, R.id.et_value_idnum, "440101199303030033");
		type(s, R.id.et_value_address, "示范市人民路3号");
		type(s, R.id.et_value_company, "示范大学");
		type(s, R.id.et_value_vocation, "学生");
		// The toast is reset first, so the not-null check below can only refer to this click.
		ShadowToast.reset();
		s.findViewById(R.id.bt_post).performClick(); // no nationality yet: refused before any request
		assertNotNull(ShadowToast.getTextOfLatestToast());
		// Refused on the device: no progress dialog is showing.
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// Row 1 and row 3 are saved as nationality id 2 and education id 4, as checked at the end.
		choose(s, R.id.item_nation, OneLevelChoiceActivity.class, 1);
		choose(s, R.id.item_education, OneLevelChoiceActivity.class, 3);
		choose(s, R.id.item_native, AreaChoiceActivity.class, 0, 0);
		Activity area = choose(s, R.id.item_area, AreaChoiceActivity.class, 0, 1);
		LinearLayout nav = (LinearLayout) area.findViewById(R.id.layout_nav);
		// Three crumbs after two levels; the second crumb goes back to that province's cities.
		assertEquals(3, nav.getChildCount()); // 全国 / 广东省 / 深圳市
		nav.getChildAt(1).performClick(); // back to the cities of 广东省
		assertEquals(2, nav.getChildCount());
		// The province's three cities are listed; tapping 0 and then district 0 ends the pick, and
		// the result is handed back by hand.
		assertTrue(TestEnv.waitFor(() -> listed(area, 3), 5000));
		tap(area, R.id.lv, 0);
		assertTrue(TestEnv.waitFor(() -> listed(area, 3), 5000));
		tap(area, R.id.lv, 0);
		pickBack(s, area.getIntent(), area);
		assertEquals("壮族", text(s, R.id.tv_value_nation));
		assertEquals("本科", text(s, R.id.tv_value_education));
		assertEquals("广东省 - 广州市", text(s, R.id.tv_value_native));
		assertEquals("广东省 - 广州市 - 天河区", text(s, R.id.tv_value_area));
		s.findViewById(R.id.bt_post).performClick();
		// A successful save closes the screen.
		assertTrue(TestEnv.waitFor(s::isFinishing, 15000));
		meTab(main, "wangwu");
		// The ids come from the profile fetched again by meTab, not only from what the screen
		// kept.
		assertEquals(2, UserInfo_SF_Util.getInt(app, R.string.GZTWOA_USER_nNationlityId));
		assertEquals(4, UserInfo_SF_Util.getInt(app, R.string.GZTWOA_USER_nEducationId));
		assertEquals(101, UserInfo_SF_Util.getInt(app, R.string.GZTWOA_USER_nHometown));
		assertEquals(1011, UserInfo_SF_Util.getInt(app, R.string.GZTWOA_USER_nAreaId));
		assertEquals("示范大学", pref(R.string.GZTWOA_USER_strUnit));
	}

	@Test
	public void memberCardShowsQrCodeAndMemberInfo() throws Exception {
		TestEnv.login("zhangsan", "123456");
		YouthsCardActivity a = build(YouthsCardActivity.class, null);
		assertTrue(TestEnv.waitFor(() -> "张三".equals(text(a, R.id.tv_name)), 15000));
		assertEquals("书记", text(a, R.id.tv_position));
		assertEquals("团员证编号：1001", text(a, R.id.tv_number));
		Bitmap qr = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_code)).getDrawable()).getBitmap();
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		// Copies the QR bitmap into an ARGB array for ZXing's reader, which decodes it to its
		// payload text.
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px))))
				.getText();
		assertTrue(code, code.startsWith("cmd:{") && code.contains("\"userid\":\"1001\""));
	}

	/** A canvas that records each point drawn on it: x, y and colour. */
	static Canvas points(List<double[]> out) {
		// Only drawPoint is overridden, so other drawing is not recorded; the colour is kept as a
		// double and cast back to an int when checked.
		return new Canvas(Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawPoint(float x, float y, Paint p) {
				out.add(new double[] { x, y, p.getColor() });
			}
		};
	}

	@Test
	public void qrOverlayDotsTakeTheGivenColour() {
		List<double[]> pts = new ArrayList<>();
		QRImageView qr = new QRImageView(app, null);
		qr.setBackgroudBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		qr.setPreBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), Color.BLUE);
		qr.layout(0, 0, 8, 8);
		qr.draw(points(pts));
		// The first recorded point takes the overlay colour given to setPreBitmap.
		assertEquals(Color.BLUE, (int) pts.get(0)[2]);
	}

	@Test
	public void loadingPointsRiseInsideTheView() {
		List<double[]> pts = new ArrayList<>();
		LoadingImgView v = new LoadingImgView(app, null);
		v.layout(0, 0, 100, 100);
		Canvas c = points(pts);
		for (int i = 0; i < 3; i++)
			v.draw(c);
		assertFalse(pts.isEmpty());
		for (double[] p : pts)
			assertTrue(p[0] >= 0 && p[0] < 100 && p[1] > 0 && p[1] < 150);
	}

	static void slide(View v, float x0, float x1) {
		// One down, one move to x1 and an up there, all at y 20 and time 0.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x1, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, 20, 0));
	}

	@Test
	public void slipButtonTapWithJitterTogglesAndShortDragKeepsState() {
		SlipButton s = new SlipButton(app);
		s.layout(0, 0, 120, 40);
		Canvas c = points(new ArrayList<>());
		s.draw(c); // on, at rest
		// Released on the on side, so the state does not change.
		slide(s, 100, 90); // a short drag left: released with the knob still on the on side
		assertTrue(s.isChecked());
		slide(s, 100, 101); // a tap with 1 px of jitter
		// Forty more frames are drawn before the state is read.
		for (int i = 0; i < 40; i++)
			s.draw(c);
		assertFalse(s.isChecked());
	}

	@Test
	public void settingsPushHelpShareAndLogOut() {
		Smack.smacklogout(); // a new process: no XMPP session left from an earlier test
		Smack.connection = null;
		Robolectric.buildActivity(MainActivity.class, TestEnv.login("zhangsan", "123456")).setup();
		assertTrue("xmpp login", TestEnv.waitFor(() -> Smack.connection != null && Smack.connection.isAuthenticated(), 15000));
		SettingActivity a = build(SettingActivity.class, null);
		a.findViewById(R.id.item_push).performClick();
		PushSettingActivity push = build(PushSettingActivity.class, next(PushSettingActivity.class));
		// Starting from the cleared preferences, the first click stores true and the second false.
		for (boolean on : new boolean[] { true, false }) {
			push.findViewById(R.id.offon).performClick();
			assertEquals(on, UserInfo_SF_Util.getBoolean(app, R.string.GZTWOA_pushOffOn));
		}
		// isFirstIn is set false before help opens; the start button must then only close the
		// guide, and no screen may start.
		app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		a.findViewById(R.id.item_help).performClick();
		GuideActivity guide = build(GuideActivity.class, next(GuideActivity.class));
		guide.findViewById(R.id.guide_bt_start).performClick();
		assertTrue(guide.isFinishing()); // back to the settings
		assertNull(TestEnv.nextStarted(100));
		a.findViewById(R.id.item_share).performClick();
		next(AddFriendActivity.class);
		a.findViewById(R.id.item_exit).performClick();
		next(LoginActivity.class);
		assertTrue(a.isFinishing());
		// Logging out resets the stored user id to 0 and closes the XMPP connection.
		assertEquals(0, UserInfo_SF_Util.getInt(app, R.string.GZTWOA_nUserId));
		assertFalse(Smack.connection.isConnected());
		// The push manager's log must show an account line ending "account=*".
		assertTrue(ShadowLog.getLogsForTag("XGPushManager").stream().anyMatch(l -> l.msg.endsWith("account=*")));
	}

	/** Logs in through the login screen; true when the main screen follows. */
	private static boolean logsIn(String user, String psw) {
		// Reset so an earlier toast does not end the wait at once.
		ShadowToast.reset();
		LoginActivity l = build(LoginActivity.class, null);
		type(l, R.id.et_username, user);
		type(l, R.id.et_psw, psw);
		l.findViewById(R.id.bt_login).performClick();
		Intent[] next = new Intent[1];
		// The wait ends on a toast or on a started screen, whichever comes first; only a started
		// screen counts as a login.
		TestEnv.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || (next[0] = shadowOf(l).getNextStartedActivity()) != null, 15000);
		return next[0] != null;
	}

	@Test
	public void passwordChangeSwapsTheWorkingPassword() {
		// The loop runs twice: from 123456 to 654321, then back. After each change, only the new
		// password must log in.
		String[] psw = { "123456", "654321", "123456" }; // and back, for the other tests of this JVM
		for (int i = 1; i < psw.length; i++) {
			TestEnv.login("zhaoliu", psw[i - 1]);
			Activity s = sub(ModifyPswFragment.class, new Intent());
			type(s, R.id.et_old_psw, psw[i - 1]);
			type(s, R.id.et_new_psw, psw[i]);
			type(s, R.id.et_confirm_new_psw, psw[i]);
			s.findViewById(R.id.bt_confirm).performClick();
			assertTrue(TestEnv.waitFor(s::isFinishing, 15000));
			assertFalse(logsIn("zhaoliu", psw[i - 1]));
			assertTrue(logsIn("zhaoliu", psw[i]));
		}
	}

	@Test
	public void phoneAndEmailChangeNeedTheSentCode() {
		TestEnv.login("wangwu", "123456");
		String[] to = { "13900000003", "wangwu@mail.example" };
		int[] kept = { R.string.GZTWOA_USER_strMobile, R.string.GZTWOA_USER_strEmail };
		for (int type = 0; type < 2; type++) {
			// Type 0 changes the phone number and type 1 the e-mail address, read from the to and
			// kept arrays.
			Activity s = sub(ModifyPhoneOrEmailFragment.class, new Intent().putExtra(ModifyPhoneOrEmailFragment.EXTRA_MODIFY_TYPE, type));
			type(s, R.id.et_value, to[type]);
			s.findViewById(R.id.bt_code).performClick();
			String value = to[type];
			// Waits until TestEnv records a code sent to this value and the code button is
			// disabled.
			assertTrue(TestEnv.waitFor(() -> TestEnv.start().lastCode(value) != null && !s.findViewById(R.id.bt_code).isEnabled(), 15000));
			String code = TestEnv.start().lastCode(value);
			// A code that cannot match: "111111" when the real code is "000000", otherwise
			// "000000".
			type(s, R.id.et_code, code.equals("000000") ? "111111" : "000000");
			s.findViewById(R.id.bt_confirm).performClick();
			assertTrue(TestEnv.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 15000)); // the server refuses
			assertFalse(s.isFinishing());
			type(s, R.id.et_code, code);
			s.findViewById(R.id.bt_confirm).performClick();
			assertTrue(TestEnv.waitFor(s::isFinishing, 15000));
			assertEquals(value, pref(kept[type]));
		}
		// Logging in by the new number works.
		assertTrue(logsIn("13900000003", "123456")); // the server keeps the new number
	}

	@Test
	public void oneLineEditorSendsOnConfirm() {
		Activity e = sub(EditTextFragment.class, new Intent().putExtra(EditTextFragment.EXTRA_EDIT_TYPE, EditTextFragment.TYPE_NICKNAME)
				.putExtra(EditTextFragment.EXTRA_EDIT_VALUE, "wangwu"));
		e.findViewById(R.id.bt_confirm).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// the reply closes it within this test: a reply left in flight would land in the next test
		assertTrue(TestEnv.waitFor(() -> !loading.isShowing(), 15000));
	}

	@Test
	public void cameraPhotoComesBackToAPickerMadeAnew() {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// The camera file name reaches the picker only through the intent.
		Intent i = new Intent(app, ImageChoiceActivity.class).putExtra(ImageChoiceActivity.EXTRA_CAMERA_FILE_NAME, "a.jpg");
		ActivityController<ImageChoiceActivity> c = Robolectric.buildActivity(ImageChoiceActivity.class, i).setup();
		tap(c.get(), R.id.gv_image, 0);
		Intent camera = TestEnv.nextStarted(1000);
		// Recreated before the camera returns, so the file name must come from the intent again.
		c.recreate();
		shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, null);
		// With null data, the result uri is the camera file, ending in "/a.jpg".
		assertTrue(shadowOf(c.get()).getResultIntent().getData().getPath().endsWith("/a.jpg"));
	}
}
