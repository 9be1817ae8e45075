/*
 * Profile home screen. Every onResume fetches the user's info over Volley, fills nickname, phone
 * and a rounded avatar, and saves the data to shared preferences. Menu rows open other activities,
 * and two of them only show a notice dialog. An image result arriving in onActivityResult goes to
 * the system crop action. The cropped bitmap is then uploaded by an AsyncTask that posts a
 * multipart file and updates the image and the stored photo URL. The fetch and the upload both
 * keep their progress dialog in the one mDialog field.
 */
package com.lanvinex.gztwoa.ui.info;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melneza.R;
import com.melneza.activity.BaseFragment;
import com.melneza.activity.ModifyInfoActivity;
import com.melneza.activity.SettingActivity;
import com.melneza.activity.SubActivity;
import com.melneza.activity.WebActivity;
import com.melneza.activity.YouthsCardActivity;
import com.melneza.dialog.DialogHelper;
import com.melneza.model.ResultObj;
import com.melneza.model.UploadFile;
import com.melneza.model.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanvinex.gztwoa.data_stroage.sharedpreferences.UserInfo_SF_Util;
import com.lanvinex.gztwoa.net.Config;
import com.lanvinex.gztwoa.net.HttpRequest4Zun1;
import com.lanvinex.gztwoa.net.JsonUtil;
import com.lanvinex.gztwoa.net.RequestFactory;
import com.lanvinex.gztwoa.util.ImageUtil;
import com.lanvinex.gztwoa.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 主页编辑个人资料
 */
public class InfoMainFragment extends BaseFragment implements View.OnClickListener {

	/** 修改手机号 请求代码 */
	private static final int REQUEST_CODE_PHONE = 213;
	/** 修改邮箱 请求代码 */
	private static final int REQUEST_CODE_EMAIL = 214;
	/** 上传头像 请求代码 */
	private static final int REQUEST_CODE_AVATAR = 215;
	/** 剪切图 请求代码 */
	private static final int REQUEST_CODE_CUT_AVATAR = 216;

	private View item_certificates;
	private View item_mycollection;
	private View item_qstw;
	private View item_mymetting;
	private View item_setting;
	private TextView tvNickName;
	private TextView tvPhone;
	private ImageView ivAvatar;

	/**
	 * Static factory that attaches args to a new instance.
	 */
	public static InfoMainFragment getInstance(Bundle args) {
		InfoMainFragment fg = new InfoMainFragment();
		fg.setArguments(args);
		return fg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.info_fragment, null);
		initViews();
		return contentView;
	}

	/**
	 * initData runs before super, so mQueue and the image loader exist before onResume triggers
	 * the first get.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initData();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void initViews() {
		tvNickName = (TextView) findViewById(R.id.tv_value_nickname);
		tvPhone = (TextView) findViewById(R.id.tv_value_phone);
		ivAvatar = (ImageView) findViewById(R.id.iv_avatar);

		item_certificates = findViewById(R.id.item_certificates);
		item_qstw = findViewById(R.id.item_qstw);
		item_mycollection = findViewById(R.id.item_mycollection);
		item_mymetting = findViewById(R.id.item_mymetting);
		item_setting = findViewById(R.id.item_setting);
		setListener();
	}

	@Override
	protected void setListener() {
		ivAvatar.setOnClickListener(this);
		item_certificates.setOnClickListener(this);
		item_qstw.setOnClickListener(this);
		item_mycollection.setOnClickListener(this);
		item_mymetting.setOnClickListener(this);
		item_setting.setOnClickListener(this);
		findViewById(R.id.ibt_more).setOnClickListener(this);
		// Built once here and reused by every get call; they write into the views bound in
		// initViews.
		succGet = new Response.Listener<ResultObj>() {

			@Override
			public void onResponse(ResultObj response) {
				if (response.nFlag == 1) {
					tvNickName.setText("" + response.Data.strNickName);
					tvPhone.setText("" + response.Data.strMobile);
					// An empty avatar URL leaves the current image in place instead of loading
					// nothing.
					String strAvatar = response.Data.strAvatar;
					if (!TextUtils.isEmpty(strAvatar))
						imageLoader.displayImage(strAvatar, ivAvatar, options);
					// Only this nFlag 1 branch writes preferences, so a failed fetch leaves the
					// stored profile unchanged.
					UserInfo_SF_Util.localizeUserInfo(mContext, new UserInfo(response.Data));
				} else {
					ToastUtil.show(mContext, response.strError);
				}
				// Runs for success and failure alike; the null checks skip the cancel when no
				// dialog was recorded.
				if (mDialogHelperNewInstance != null && mDialog != null)
					mDialogHelperNewInstance.cancelProgressDialog(mDialog);
			}
		};
		errorGet = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.show(mContext, "网络异常");
				if (mDialogHelperNewInstance != null && mDialog != null)
					mDialogHelperNewInstance.cancelProgressDialog(mDialog);
			}
		};

	}

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	protected void initData() {
		mQueue = Volley.newRequestQueue(mContext);
		imageLoader = ImageLoader.getInstance();
		// Images are cached in memory and on disk, rotated per their EXIF orientation, and drawn
		// with corners rounded by 5 pixels.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(5)).build();
	}

	private RequestQueue mQueue = null;
	private HttpRequest4Zun1<ResultObj> requestGet;
	private Response.Listener<ResultObj> succGet;
	private Response.ErrorListener errorGet;
	private TreeMap<String, String> paramsGet;

	private void get() {
		// A null parameter map is passed, so this method adds no form fields to the request.
		paramsGet = null;
		String url = "https://app-backend.example/MobileApi/User/getuserinfo";
		requestGet = RequestFactory.sendRequest(mContext, url, ResultObj.class, paramsGet, succGet, errorGet);
		// Uses the same ModifyInfoFragment tag as EditTextFragment's posts.
		requestGet.setTag(ModifyInfoFragment.class.getName());
		mQueue.add(requestGet);
		mDialog = mDialogHelperNewInstance.showProgressDialog(mContext, "", null);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle bundle;
		switch (v.getId()) {
		case R.id.iv_avatar:
			// 修改个人资料
			Intent intentAvatar = new Intent(mContext, ModifyInfoActivity.class);
			startActivity(intentAvatar);
			break;
		case R.id.item_certificates:
			// 证件管理
			Intent intentCertificates = new Intent(mContext,YouthsCardActivity.class);
			startActivity(intentCertificates);
			break;
		case R.id.item_qstw:
			Intent intentQstw = new Intent(mContext, WebActivity.class);
			Bundle bundleQstw = new Bundle();
			// The address is the base path plus the suffix from Config.appendUrl; the same string
			// is logged below.
			bundleQstw.putString("url","https://app-backend.example/Mobile/my/work" + Config.appendUrl(mContext));

			Log.e("-链接-", "https://app-backend.example/Mobile/my/work" + Config.appendUrl(
					mContext));

			// This is a color resource id, not a resolved color value.
			bundleQstw.putInt("color", R.color.tabindicator_color);
			intentQstw.putExtras(bundleQstw);
			startActivity(intentQstw);
			break;

		case R.id.item_mycollection:
			// 我的收藏
			DialogHelper.getInstance(mContext).showDialog("", "该功能还在开发中,敬请期待");
			break;
		case R.id.item_mymetting:
			// 我的会议
			DialogHelper.getInstance(mContext).showDialog("", "该功能还在开发中,敬请期待");
			break;

		case R.id.item_setting:
			// 设置
			Intent intentSetting = new Intent(mContext, SettingActivity.class);
			startActivity(intentSetting);

			break;
		case R.id.ibt_more:
			intent = new Intent(mContext, SubActivity.class);
			bundle = new Bundle();
			// SubActivity receives ModifyInfoFragment's class name under EXTRA_FRAGMENT_NAME.
			bundle.putString("EXTRA_FRAGMENT_NAME", ModifyInfoFragment.class.getName());
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/** 上传头像任务 */
	private UpLoadAvatarTask upLoadAvatarTask;
	/** 头像图片文件名 */
	private String strAvatarName;

	/**
	 * Moves the upload off the main thread. onPreExecute shows the progress dialog, doInBackground
	 * sends the bitmap and parses the reply, and onPostExecute updates the avatar and closes the
	 * dialog on the main thread.
	 */
	private class UpLoadAvatarTask extends AsyncTask<Object, Integer, ResultObj> {

		/**
		 * Kept so onPostExecute can show the local image when the server returns no URL.
		 */
		private Bitmap bitmap;

		@Override
		protected void onPreExecute() {
			mDialog = mDialogHelperNewInstance.showProgressDialog(mContext, "", null);
			super.onPreExecute();
		}

		@Override
		protected ResultObj doInBackground(Object... params) {
			TreeMap<String, String> paramsMap = new TreeMap<String, String>();
			List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
			bitmap = (Bitmap) params[0];
			// One file part named FileAvatar, with strAvatarName as its file name and the bitmap's
			// bytes from ImageUtil as content; paramsMap is empty, so no other fields are sent.
			UploadFile file = new UploadFile(strAvatarName, "FileAvatar", ImageUtil.bitmap2Bytes(bitmap));
			uploadFiles.add(file);
			String url = "https://app-backend.example/MobileApi/User/updateavatar";
			String json = RequestFactory.upLoadFile(mContext, url, paramsMap, uploadFiles);
			Log.i("tag", "json:" + json);
			// The raw reply is logged, then parsed into a ResultObj by JsonUtil.getSimple.
			return JsonUtil.getSimple(json);

		}

		@Override
		protected void onPostExecute(ResultObj result) {
			if (result.nFlag == 1) {
				String url = result.Data.strAvatar;
				// A success without a URL still shows the cropped bitmap but leaves the stored
				// photo URL unchanged.
				if (TextUtils.isEmpty(url))
					ivAvatar.setImageBitmap(bitmap);
				else {
					imageLoader.displayImage(url, ivAvatar, options);
					UserInfo_SF_Util.setString(mContext, R.string.GZTWOA_USER_strPhoto, url);
				}
				ToastUtil.show(mContext, "上传成功");
			} else
				ToastUtil.show(mContext, result.strError);
			if (mDialogHelperNewInstance != null && mDialog != null)
				mDialogHelperNewInstance.cancelProgressDialog(mDialog);
			super.onPostExecute(result);
		}
	}

	private void uploadAvatar(Bitmap avatarBitmap) {
		if (avatarBitmap == null) {
			ToastUtil.show(mContext, R.string.error_avatar_null);
			return;
		}
		// An earlier task that has not finished is cancelled before the new one starts, so a
		// cancelled task gets onCancelled instead of onPostExecute and only the latest one updates
		// the avatar.
		if (upLoadAvatarTask == null || upLoadAvatarTask.getStatus() == AsyncTask.Status.FINISHED)
			;
		else {
			upLoadAvatarTask.cancel(true);
		}
		upLoadAvatarTask = new UpLoadAvatarTask();
		upLoadAvatarTask.execute(avatarBitmap);

	}

	@Override
	public void onResume() {
		// Refetching on every resume reloads the profile after returning from any screen opened
		// here.
		super.onResume();
		get();
	}

	/**
	 * 上传头像 修改手机号
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_AVATAR && resultCode == Activity.RESULT_OK) {
			Uri uriAvatar = data.getData();
			// The picked image goes to the system crop action with a 5:5 (square) aspect and a 300
			// by 300 output. return-data asks for the bitmap in the result extras, which the next
			// check reads under "data".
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
		// The three checks are separate ifs, but each tests a different request code, so at most
		// one runs for a given result.
		if (requestCode == REQUEST_CODE_CUT_AVATAR && resultCode == Activity.RESULT_OK && data != null) {
			Bitmap avatarBitmap = data.getExtras().getParcelable("data");
			uploadAvatar(avatarBitmap);

		}
		// Shows the value EditTextFragment returns under RESULT_VALUE.
		if (requestCode == REQUEST_CODE_PHONE && resultCode == Activity.RESULT_OK) {
			tvPhone.setText("" + data.getStringExtra(EditTextFragment.RESULT_VALUE));
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onDestroy() {
		// mQueue is created only in initData, so it can still be null here if that never ran.
		if (mQueue != null)
			mQueue.cancelAll(InfoMainFragment.class.getName());
		super.onDestroy();
	}
}
