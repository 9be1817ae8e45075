/*
 * Hosts a WebView that loads the URL passed in the fragment's arguments. A loading animation shows
 * until the page finishes or fails, and a refresh button replaces the page on error. A private
 * WebViewClient keeps link clicks inside the view and checks every started URL for a re-login
 * condition or a location-picker trigger. On the main activity it also shows or hides the bottom
 * menu. Pages on the app's own hosts may call the JavaScript interface methods for scan, location,
 * logout and avatar change; the isOwnPage flag, refreshed at each page start, gates them. Results
 * come back through onActivityResult, which either injects JavaScript into the page or chains the
 * avatar crop and upload task.
 */
package com.lanvinex.gztwoa.ui.main.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.melneza.R;
import com.melneza.activity.BaseFragment;
import com.melneza.activity.LoginActivity;
import com.melneza.activity.MainActivity;
import com.melneza.model.ResultObj;
import com.melneza.model.UploadFile;
import com.lanvinex.gztwoa.data_stroage.sharedpreferences.UserInfo_SF_Util;
import com.lanvinex.gztwoa.net.Config;
import com.lanvinex.gztwoa.net.JsonUtil;
import com.lanvinex.gztwoa.net.RequestFactory;
import com.lanvinex.gztwoa.ui.common.ImageChoiceActivity;
import com.lanvinex.gztwoa.ui.gorup.CaptureActivity;
import com.lanvinex.gztwoa.ui.gorup.LocationActivity;
import com.lanvinex.gztwoa.util.ImageUtil;
import com.lanvinex.gztwoa.util.ToastUtil;
import com.lanvinex.gztwoa.widget.UpLoadingDialog;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class WebFragment extends BaseFragment implements View.OnClickListener
{
	/**
	 * Key of the start URL in the argument Bundle; initData and reload both read it from args.
	 */
	public static final String EXTRA_URL = "url";

	private ImageButton ibtRefresh;	//加载失败时 刷新按钮
	private ImageView ivLoading;	//加载动画图片
	private WebView wv;				//网页控件
	
	private AnimationDrawable loadingAnimation;
	/**
	 * Starts true, so the first refresh click hides the WebView; onReceivedError sets it again and
	 * a refresh click clears it before reloading.
	 */
	private boolean isError = true;	//是否加载失败
	/**
	 * volatile because JavaScript interface methods are called on a WebView background thread,
	 * while onPageStarted writes this on the UI thread.
	 */
	private volatile boolean isOwnPage;	//当前网页是否本应用的网页，只有它可调用JS接口
	private WebSettings webSettings;
	
	//双击刷新网页
	private GestureDetector gestureDetector;
	
	//上传头像
	private UpLoadAvatarTask upLoadAvatarTask;
	private UpLoadingDialog upLoadingDialog;
	/**
	 * The scan, single location and ride location flows use the literal codes 11, 12 and 13 in
	 * onActivityResult, so these codes must stay distinct from them.
	 */
	private static final int REQUEST_CODE_AVATAR = 115;
	private static final int REQUEST_CODE_CUT_AVATAR = 116;
	/**
	 * Set in updateavatar and reused as the upload file name in UpLoadAvatarTask, so an upload
	 * must follow a pick started there.
	 */
	private String strAvatarName;
	
	public static WebFragment newInstance(Bundle b)
	{
		WebFragment fg = new WebFragment();
		fg.setArguments(b);
		return fg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// initViews reads contentView, so it must run only after this inflation.
		contentView = inflater.inflate(R.layout.web_fragment, null);
		((Activity) mContext).getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initViews();
		return contentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// initData needs the views and the loading drawable, so it runs here after onCreateView
		// has bound them.
		initData();
	}
	
	@Override
	protected void initViews()
	{
		ivLoading = (ImageView) contentView.findViewById(R.id.iv_loading);
		ibtRefresh = (ImageButton) contentView.findViewById(R.id.ibt_refresh);
		wv=(WebView) contentView.findViewById(R.id.wv);
		setListener();
	}

	@Override
	protected void setListener()
	{
		if("http://app-backend.example/Mobile/".contains("10.0.3.40"))
		{
			//双击刷新网页
			gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener()
			{
				
				@Override
				public boolean onSingleTapUp(MotionEvent e)
				{
					return false;
				}
				
				@Override
				public void onShowPress(MotionEvent e)
				{
				}
				
				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
				{
					return false;
				}
				
				@Override
				public void onLongPress(MotionEvent e)
				{
				}
				
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
				{
					return false;
				}
				
				@Override
				public boolean onDown(MotionEvent e)
				{
					return false;
				}
			});
			gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener()
			{
				@Override
				public boolean onSingleTapConfirmed(MotionEvent e)
				{
					return false;
				}
				
				@Override
				public boolean onDoubleTapEvent(MotionEvent e)
				{
					return false;
				}
				
				@Override
				public boolean onDoubleTap(MotionEvent e)
				{
					wv.reload();
					return false;
				}
			});
			
			wv.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});
		}
        // Kept in a field so the cache settings below and later code share the same settings
        // object.
        webSettings = wv.getSettings();   
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		wv.setWebViewClient(new MyWebViewClient());
		wv.setWebChromeClient(new WebChromeClient());
    	// 不使用缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		ibtRefresh.setOnClickListener(this);
		//按返回键网页返回历史
		wv.setOnKeyListener(
			new View.OnKeyListener()
			{
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event)
				{
					// Back is consumed only when the page has history; returning false lets the
					// activity handle it, for example closing the screen on the first page.
					boolean ret = false;
					if (event.getAction() == KeyEvent.ACTION_DOWN
							&& keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack())
					{
						wv.goBack();
						ret = true;
					}
					return ret;
				}
			});
		
		wv.getSettings().setDomStorageEnabled(true);
		// Application cache limit in bytes: 8388608 = 8 × 1024 × 1024, i.e. 8 MB, stored under the
		// app's cache directory.
		wv.getSettings().setAppCacheMaxSize(8388608);
		String appCachePath = mContext.getApplicationContext()
                .getCacheDir().getAbsolutePath();
		wv.getSettings().setAppCachePath(appCachePath);
		wv.getSettings().setAllowFileAccess(true);
		wv.getSettings().setAppCacheEnabled(true);
	}

	@JavascriptInterface
	@Override
	protected void initData()
	{
        //进入页面时就开始加载进度条，直到网页加载完毕或者出现错误时停止
        loadingAnimation = (AnimationDrawable) ivLoading.getDrawable();
        ivLoading.setVisibility(View.VISIBLE);
		loadingAnimation.start();
        
        //加载网页
        isOwnPage = isOwnUrl(args.getString(EXTRA_URL));
        wv.loadUrl(args.getString(EXTRA_URL));
        
        //JS接口
		wv.addJavascriptInterface(this, "friend");
		wv.addJavascriptInterface(this, "my");
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		//刷新按钮
		case R.id.ibt_refresh:
			// The page is hidden while reloading; onPageFinished shows it again because isError is
			// now false.
			if (isError)
			{
				wv.setVisibility(View.GONE);
			}
			isError = false;
			ibtRefresh.setVisibility(View.GONE);
			ivLoading.setVisibility(View.VISIBLE);
			loadingAnimation.start();
			wv.reload(); // 刷新
			break;
		}
	}
	
	/**
	 * Clearing history makes the back key stop at the start page instead of stepping through
	 * earlier pages.
	 */
	public void reload() {
		if (wv != null)
		{
			wv.clearHistory();
			wv.loadUrl(args.getString(EXTRA_URL));
		}
	};
	
	private class MyWebViewClient extends WebViewClient
	{
		// 重写此方法表明点击网页中的链接用本WebView在网页中继续打开
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Loading here and returning true keeps every link inside this WebView rather than
			// handing it to another app.
			wv.loadUrl(url);
			return true;
		}

		// 重复发送 post 数据
		@Override
		public void onFormResubmission(WebView view, Message dontResend,
				Message resend)
		{
			// Always resends, so POSTed forms are resubmitted without asking the user.
			resend.sendToTarget();
		}

		// 当前页面加载的资源
		@Override
		public void onLoadResource(WebView view, String url)
		{
			super.onLoadResource(view, url);
		}

		// 页面开始加载时
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			Log.i("tag", "url:" + url);
			isOwnPage = isOwnUrl(url);
			// An empty result means no re-login is needed. Otherwise loading stops, and the result
			// is either handled as an expired session or shown as a toast.
			String strCheck = Config.isNeedReLogin(url);
			//判断是否需要重新登录
			if (!"".equals(strCheck))
			{
				wv.stopLoading();
				
				// On this marker, stored user info is cleared, LoginActivity starts and the host
				// activity finishes, so the user cannot return to this page.
				if (strCheck.contains("\ufffd\ufffd\u00bc"))
				{
					ToastUtil.show(mContext, R.string.need_relogin);
				
					// 清除用户信息
					UserInfo_SF_Util.clean(getActivity());
					startActivity(new Intent(mContext, LoginActivity.class));
					getActivity().finish();
				}
				else
					ToastUtil.show(mContext, strCheck);
			}
			//打开选择位置页面
			else if (url != null && url.contains("getmap?type=xiaojukeji"))
			{
				Intent iLocation = new Intent(mContext, LocationActivity.class);
				startActivityForResult(iLocation, 13);
				wv.stopLoading();
			}
			else
			{
				// 只有主界面有底部菜单；SubActivity、WebActivity 里不处理
				if (getActivity() instanceof MainActivity)
				{
					// Config.isNeedShow decides per URL whether the bottom menu of the main
					// activity stays visible.
					if (!Config.isNeedShow(url))
						((MainActivity) getActivity()).hideMenu();
					else
						((MainActivity) getActivity()).showMenu();
				}
				// Restarted for every page start, including links followed inside the page, so
				// each navigation shows the spinner.
				ivLoading.setVisibility(View.VISIBLE);
				loadingAnimation.start();
				super.onPageStarted(view, url, favicon);
			}
		}

		// 页面加载完成
		@Override
		public void onPageFinished(WebView view, String url)
		{
			loadingAnimation.stop();
			ivLoading.setVisibility(View.GONE);
			// onPageFinished also fires after an error; checking isError keeps the page hidden so
			// the refresh button stays in view.
			if (!isError)
			{
				wv.setVisibility(View.VISIBLE);
			}
			super.onPageFinished(view, url);
		}

		//重写此方法可自己处理加载网页时发生的错误和加载状态
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl)
		{
			loadingAnimation.stop();
			ivLoading.setVisibility(View.GONE);
			wv.setVisibility(View.GONE);
			ibtRefresh.setVisibility(View.VISIBLE);
			
			isError = true;
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm)
		{
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
	}

	/**
	 * 转义字符串以便放入JS单引号字符串中（javascript:地址会被百分号解码，%也转义）
	 */
	private static String escapeJs(String value)
	{
		// Example: O'Neil 100% becomes O\'Neil 100\x25. Null returns null, which string
		// concatenation then writes as the text null.
		if (value == null)
			return null;
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r").replace("%", "\\x25");
	}

	/**
	 * 是否本应用服务器的网页
	 */
	private static boolean isOwnUrl(String url)
	{
		String host = url == null ? null : Uri.parse(url).getHost();
		return Config.SERVER_EXTRANET.equals(host) || "app-backend.example".equals(host);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		//扫描二维码返回结果
		if (requestCode == 11 && resultCode == Activity.RESULT_OK)
		{
			String qrcode = data.getStringExtra("QRCODE");
			// Scanned text is arbitrary, so it is escaped before being placed inside the
			// single-quoted JS argument.
			wv.loadUrl("javascript:javacalljs_friend_scan_qrcode('" + escapeJs(qrcode) + "')");
		}
		
		//单选位置返回结果
		if (requestCode == 12 && resultCode == Activity.RESULT_OK)
		{
			double lng = data.getDoubleExtra("LONGITUDE", 0);
			double lat = data.getDoubleExtra("LATITUDE", 0);
			// Latitude is passed first, then longitude; a missing extra gives 0.
			wv.loadUrl("javascript:javacalljs_friend_location('" + lat + "','" + lng + "')");
		}
		
		//位置返回结果，加载打车网页
		if (requestCode == 13 && resultCode == Activity.RESULT_OK)
		{
			double lng = data.getDoubleExtra("LONGITUDE", 0);
			double lat = data.getDoubleExtra("LATITUDE", 0);
			String strAddress = data.getStringExtra("ADDRESS");
			
			String url = "http://pay.xiaojukeji.com/api/v2/webapp?"
					+ "maptype=soso&fromlat=" + lat + "&fromlng=" + lng 
					+ "&fromaddr=" + strAddress + "&channel=1274";
			wv.loadUrl(url);
		}
		
		if (requestCode == REQUEST_CODE_AVATAR && resultCode == Activity.RESULT_OK)
		{
			Uri uriAvatar = data.getData();
			// Asks a crop activity for a square 300×300 image returned inline as the data extra,
			// which the REQUEST_CODE_CUT_AVATAR branch reads.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uriAvatar, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 5);
			intent.putExtra("aspectY", 5);
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUEST_CODE_CUT_AVATAR);
		}
		
		if (requestCode == REQUEST_CODE_CUT_AVATAR && resultCode == Activity.RESULT_OK) 
		{
            if (data != null) 
            {
                Bitmap avatarBitmap = data.getExtras().getParcelable("data");
                uploadAvatar(avatarBitmap);
            }
        }
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 接收信息
	 */
	public void chatGetMsg(String strUserID, String strFriendID)
	{
		// Refreshes the page unless it is the chat page for strFriendID, in which case the page's
		// chat_get_msg fetches new messages without a reload. Example: current URL
		// …/Mobile/Chat/Chat?fuserid=7 with strFriendID 7 runs the JS call.
		boolean isTalking = wv.getUrl().toLowerCase().contains("mobile/chat/chat");
		boolean isFuid = wv.getUrl().toLowerCase().contains("fuserid=" + strFriendID);
		if (TextUtils.isEmpty(strUserID) || TextUtils.isEmpty(strFriendID) || !isTalking || !isFuid)
			wv.reload();
		else
			wv.loadUrl("javascript:chat_get_msg()");
	}
	
	/**
	 * 二维码
	 */
	@JavascriptInterface
	public void startScan()
	{
		// Calls from pages on other hosts are ignored.
		if (!isOwnPage)
			return;
		Intent iScan = new Intent(mContext, CaptureActivity.class);
		startActivityForResult(iScan, 11);
	}
	
	/**
	 * 位置
	 */
	@JavascriptInterface
	public void getLocation()
	{
		if (!isOwnPage)
			return;
		Intent iLocation = new Intent(mContext, LocationActivity.class);
		startActivityForResult(iLocation, 12);
	}
	
	/**
	 * 退出登录
	 */
	@JavascriptInterface
	public void logout()
	{
		if (!isOwnPage)
			return;
		// Delegates to MainActivity.updatePush with the arguments shown.
		MainActivity.updatePush(getActivity(), 2, "_");
	}
	
	/**
	 * 修改头像
	 */
	@JavascriptInterface
	public void updateavatar()
	{
		if (!isOwnPage)
			return;
		Intent intent = new Intent(mContext, ImageChoiceActivity.class);
		intent.putExtra("from_title", getString(R.string.upload_avatar));
		// The timestamp gives each pick its own file name; the chooser receives it as the camera
		// file name.
		strAvatarName = "user_avatar_" + System.currentTimeMillis() + ".jpg";
		intent.putExtra("camera_file_name", strAvatarName);
		startActivityForResult(intent, REQUEST_CODE_AVATAR);
	}
	
	/**
	 * 上传头像
	 */
	private void uploadAvatar(Bitmap avatarBitmap)
	{
		// A crop that returns no bitmap shows a toast instead of uploading.
		if (avatarBitmap == null)
		{
			ToastUtil.show(mContext, R.string.vip_login);
		}
		else
		{
			// An unfinished earlier upload is cancelled; AsyncTask skips onPostExecute for a
			// cancelled task, so only the newest upload can reload the page.
			if (upLoadAvatarTask != null
					&& upLoadAvatarTask.getStatus() != AsyncTask.Status.FINISHED)
			{
				upLoadAvatarTask.cancel(true);
			}
			upLoadAvatarTask = new UpLoadAvatarTask();
			upLoadAvatarTask.execute(avatarBitmap);
		}
	}
	
	/**
	 * 上传头像到服务器
	 */
	private class UpLoadAvatarTask extends AsyncTask<Object, Integer, ResultObj>
	{
		private Bitmap bitmap;
		
		@Override
		protected void onPreExecute()
		{
			// The dialog is created on first use and reused for later uploads.
			if (upLoadingDialog == null)
				upLoadingDialog = new UpLoadingDialog(mContext);
			upLoadingDialog.setMsg(R.string.uploading_avatar);
			upLoadingDialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected ResultObj doInBackground(Object... params)
		{
			// The bitmap is sent as one multipart file under the field FileAvatar;
			// JsonUtil.getSimple turns the response into nFlag and strError.
			List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
			bitmap = (Bitmap) params[0];
			UploadFile file = new UploadFile(strAvatarName, "FileAvatar",
					ImageUtil.bitmap2Bytes(bitmap));
			uploadFiles.add(file);
			String json = RequestFactory.upLoadFile(mContext, Config.getUploadUrl(mContext, "updateavatar"), null, uploadFiles);
			return JsonUtil.getSimple(json);
		}
		
		@Override
		protected void onPostExecute(ResultObj result)
		{
			upLoadingDialog.dismiss();
			// nFlag 1 means success, and the reload shows the new avatar; any other value shows
			// the server's error text.
			if (result.nFlag == 1)
				wv.reload();
			else
				ToastUtil.show(mContext, result.strError);
			super.onPostExecute(result);
		}
	}
    
    
}
