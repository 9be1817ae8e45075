/*
 * Shows the user's profile from shared preferences and lets the user change the real name, ID
 * number and nickname, or upload a new avatar. Each text edit opens an editor screen for a result.
 * onActivityResult writes the returned value into its view and calls post(), which sends the three
 * editable fields to the server through a Volley queue tagged with this class name. onSucess and
 * onFail settle the outcome: on a flag of 1 the displayed values are copied into preferences,
 * otherwise the views are restored from them. An avatar change runs pick, then crop, then
 * UpLoadAvatarTask, which uploads the bitmap off the main thread and stores the returned URL. Both
 * the edit request and the upload use the inherited mDialog field for their progress dialog.
 */
package com.melneza.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melneza.R;
import com.melneza.dialog.DialogHelper;
import com.melneza.model.ResultObj;
import com.melneza.model.UploadFile;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanvinex.gztwoa.data_stroage.sharedpreferences.UserInfo_SF_Util;
import com.lanvinex.gztwoa.net.HttpRequest4Zun1;
import com.lanvinex.gztwoa.net.JsonUtil;
import com.lanvinex.gztwoa.net.RequestFactory;
import com.lanvinex.gztwoa.ui.common.AreaChoiceActivity;
import com.lanvinex.gztwoa.ui.common.ImageChoiceActivity;
import com.lanvinex.gztwoa.ui.common.OneLevelChoiceActivity;
import com.lanvinex.gztwoa.util.ImageUtil;
import com.lanvinex.gztwoa.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Every listener set in setListener routes through onClick, and onActivityResult is the return
 * path for each editor, picker and crop screen this activity starts.
 */
public class ModifyInfoActivity extends BaseActivity implements View.OnClickListener{
	private View vBack;
	private View vRight;
	private TextView tvRight;
	private TextView tvRealName;
	ImageView ivAvatar;
	private TextView tvID;
	private TextView tvNickName;
	private TextView tvSex;
	private TextView tvPhone;
	private TextView tvEmail;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private TreeMap<String, String> paramsGet;
	/**
	 * Form fields for the edit request; the map is created on the first post() and cleared before
	 * each reuse.
	 */
	private TreeMap<String, String> paramsPost;

	private HttpRequest4Zun1<ResultObj> requestGet;
	private HttpRequest4Zun1<ResultObj> requestPost;
	/**
	 * Created in initData; post() adds to it without a null check, so initData must run first, and
	 * onDestroy cancels requests by this class's tag.
	 */
	private RequestQueue mQueue = null;
	
	private static final int REQUEST_CODE_NICKNAME = 109;
	private static final int REQUEST_CODE_IDNUM = 110;
	private static final int REQUEST_CODE_REALNAME = 111;
	private static final int REQUEST_CODE_NATIVE = 112;
	private static final int REQUEST_CODE_AREA = 114;
	private static final int REQUEST_CODE_EDU = 115;
	private static final int REQUEST_CODE_PHONE = 213;
	private static final int REQUEST_CODE_EMAIL = 214;
	/** 上传头像*/
	private static final int REQUEST_CODE_AVATAR = 215;
	/** 剪切图片*/
	private static final int REQUEST_CODE_CUT_AVATAR = 216;
	/**上传头像任务*/
	private UpLoadAvatarTask upLoadAvatarTask;
	/**
	 * Set when the avatar is tapped, passed to the picker as the camera file name and reused as
	 * the upload's file name, so it must be set before an upload starts.
	 */
	private String strAvatarName;

	@Override
	protected void initViews() {
		TextView textView = (TextView) this.findViewById(R.id.titleact1_tv_title);
		textView.setText("个人信息");
		vBack = this.findViewById(R.id.titleact1_llyt_back);
		vRight = this.findViewById(R.id.titleact1_tv_rightbtn);
		ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
		tvRealName = (TextView) findViewById(R.id.tv_realname);
		tvID = (TextView) findViewById(R.id.tv_idnum);
		tvNickName = (TextView) findViewById(R.id.tv_nickname);
		tvSex = (TextView) findViewById(R.id.tv_sex);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		tvEmail = (TextView) findViewById(R.id.tv_email);
	
	}

	@Override
	protected void setListener() {
		super.setListener();
		tvRealName.setOnClickListener(this);
		ivAvatar.setOnClickListener(this);
		tvID.setOnClickListener(this);
		tvNickName.setOnClickListener(this);
		tvSex.setOnClickListener(this);
	
		vBack.setOnClickListener(this);

		// Whole rows are clickable too; onClick has cases only for these row ids, the avatar and
		// back, so a tap on any other id reaches default and does nothing.
		findViewById(R.id.item_realname).setOnClickListener(this);
		findViewById(R.id.item_idnum).setOnClickListener(this);
		findViewById(R.id.item_nickname).setOnClickListener(this);
		findViewById(R.id.item_sex).setOnClickListener(this);
		findViewById(R.id.item_phone).setOnClickListener(this);
		findViewById(R.id.item_email).setOnClickListener(this);
	
	}

	@Override
	public void onSucess(ResultObj response) {
		// Closes the progress dialog opened by post(), if there is one.
		if (mDialogHelperNewInstance != null && mDialog != null) {
			mDialogHelperNewInstance.cancelProgressDialog(mDialog);
		}

		// A flag of 1 means the edit was accepted, so all six displayed values become the stored
		// values, including phone and email, which this screen does not edit.
		if (response.nFlag == 1) {
			UserInfo_SF_Util.setString(mContext, R.string.GZTWOA_USER_strRealName, tvRealName.getText().toString());
			UserInfo_SF_Util.setString(mContext, R.string.GZTWOA_USER_strNickName, tvNickName.getText().toString());
			UserInfo_SF_Util.setString(mContext, R.string.GZTWOA_USER_strIdNum, tvID.getText().toString());
			UserInfo_SF_Util.setString(mContext, R.string.GZTWOA_USER_strGender, tvSex.getText().toString());
			UserInfo_SF_Util.setString(mContext, R.string.GZTWOA_USER_strMobile, tvPhone.getText().toString());
			UserInfo_SF_Util.setString(mContext, R.string.GZTWOA_USER_strEmail, tvEmail.getText().toString());
		}else{
			// Any other flag rolls every view back to the stored values, so the screen matches
			// what was last saved, then shows a save-failed dialog.
			tvRealName.setText("" + UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_USER_strRealName));
			tvNickName.setText("" + UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_USER_strNickName));
			tvID.setText("" + UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_USER_strIdNum));
			tvSex.setText("" + UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_USER_strGender));
			tvPhone.setText("" + UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_USER_strMobile));
			tvEmail.setText("" + UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_USER_strEmail));
			DialogHelper.getInstance(this).showDialog("", "保存失败");
		}
	}

	@Override
	public void onFail(VolleyError error) {
		if (mDialogHelperNewInstance != null && mDialog != null) {
			mDialogHelperNewInstance.cancelProgressDialog(mDialog);
		}
		
		// A network or server error also rolls the views back; the dialog text has the Volley
		// error message appended.
		tvRealName.setText("" + UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_USER_strRealName));
		tvNickName.setText("" + UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_USER_strNickName));
		tvID.setText("" + UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_USER_strIdNum));
		tvSex.setText("" + UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_USER_strGender));
		tvPhone.setText("" + UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_USER_strMobile));
		tvEmail.setText("" + UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_USER_strEmail));
		DialogHelper.getInstance(this).showDialog("", "保存失败"+error.getMessage());
		
	}

	@Override
	protected void initData() {
		mQueue = Volley.newRequestQueue(mContext);
	   
		// If a stored value is null, the string concatenation shows the text "null" rather than an
		// empty field.
		tvRealName.setText("" + UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_USER_strRealName));
		tvNickName.setText("" + UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_USER_strNickName));
		tvID.setText("" + UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_USER_strIdNum));
		tvSex.setText("" + UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_USER_strGender));
		tvPhone.setText("" + UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_USER_strMobile));
		tvEmail.setText("" + UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_USER_strEmail));
	
		
		String strAvatar = UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_USER_strPhoto);
		imageLoader = ImageLoader.getInstance();

		// Caches in memory and on disk, honours EXIF orientation and draws rounded corners of
		// radius 5; the upload task reuses these same options for the new avatar.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(5))
				.build();
		// With no stored avatar URL, the image from the layout stays in place.
		if (!TextUtils.isEmpty(strAvatar)) {
			imageLoader.displayImage(strAvatar, ivAvatar, options);
		}
		vRight.setVisibility(View.GONE);

	}

	@Override
	public void onEventMainThread(Message messageEvent) {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titleact1_llyt_back:
			finish();
			break;

		// Editable fields open EditorActivity with the current text under VALUE; the edited text
		// comes back under the same key, matched by request code in onActivityResult.
		case R.id.item_idnum:
			Intent idnumIntent = new Intent(this, EditorActivity.class);
			idnumIntent.putExtra("VALUE", tvID.getText().toString());
			startActivityForResult(idnumIntent, REQUEST_CODE_IDNUM);
			break;

		case R.id.item_nickname:
			Intent nicknameIntent = new Intent(this, EditorActivity.class);
			nicknameIntent.putExtra("VALUE", tvNickName.getText().toString());
			startActivityForResult(nicknameIntent, REQUEST_CODE_NICKNAME);
			break;

		// Sex, phone and email can't be edited here; tapping them only shows a not-editable
		// dialog.
		case R.id.item_sex:
			DialogHelper.getInstance(this).showDialog("", "不可编辑");
			break;
		case R.id.iv_avatar:
			Intent intentAvatar = new Intent(mContext, ImageChoiceActivity.class);
			intentAvatar.putExtra("from_title", getString(R.string.upload_avatar));
			// The millisecond timestamp, as in user_avatar_<millis>.jpg, gives each capture a
			// distinct file name.
			strAvatarName = "user_avatar_" + System.currentTimeMillis() + ".jpg";
			intentAvatar.putExtra("camera_file_name", strAvatarName);
			startActivityForResult(intentAvatar, REQUEST_CODE_AVATAR);
			break;
		case R.id.item_realname:
			Intent realIntent = new Intent(this, EditorActivity.class);
			realIntent.putExtra("VALUE", tvRealName.getText().toString());
			startActivityForResult(realIntent, REQUEST_CODE_REALNAME);
			break;
		case R.id.item_phone:
			DialogHelper.getInstance(this).showDialog("", "不可编辑");
			break;
		case R.id.item_email:
			DialogHelper.getInstance(this).showDialog("", "不可编辑");
			break;
		default:
			break;
		}
	}

	/**
	 * 单级选项选择
	 * @param nSelectedID
	 * @param nRequestCode
	 */
	private void starOneLevelChoiceActivity(String tableName,int nSelectedID,String title,int nRequestCode) {
		// Opens a single-level choice list for the given table with nSelectedID preselected; the
		// choice returns to onActivityResult under nRequestCode.
		Intent intent = new Intent(mContext, OneLevelChoiceActivity.class);
		intent.putExtra("TABLE_NAME", tableName);
		intent.putExtra("OneLevel_selected", nSelectedID);
		intent.putExtra("TITLE", title);
		startActivityForResult(intent, nRequestCode);
	}
	/**
	 * 地区选择
	 * @param nLevel
	 * @param nSelectedID
	 * @param nRequestCode
	 */
	private void starAreaChoiceActivity(int nLevel, int nSelectedID,String title, int nRequestCode) {
		// Opens the area picker at level nLevel with nSelectedID preselected; the result returns
		// under nRequestCode.
		Intent intent = new Intent(mContext, AreaChoiceActivity.class);
		intent.putExtra("area_selected", nSelectedID);
		intent.putExtra("TITLE", title);
		intent.putExtra("area_level", nLevel);
		startActivityForResult(intent, nRequestCode);
	}
	
	
	/**修改资料*/
	private void post() {
		/** 邮箱*/
		String strEmail = tvEmail.getText().toString().trim();
		/** 电话*/
		String strPhone = tvPhone.getText().toString().trim();
		/** 性别*/
		String strSex = tvSex.getText().toString().trim();
		/** 昵称*/
		String strNickName = tvNickName.getText().toString().trim();
		/** 真实姓名*/
		String strRealName = tvRealName.getText().toString().trim();
		/** 身份证*/
		String strID = tvID.getText().toString().trim();
		
		// Checks run in the order real name, nickname, ID number; the first empty one shows a
		// toast and no request is sent, while the view keeps its new text.
		if (TextUtils.isEmpty(strRealName)) {
			ToastUtil.show(mContext, "请填写真实姓名");
		} else if (TextUtils.isEmpty(strNickName)) {
			ToastUtil.show(mContext, "请填写昵称");
		} else if (TextUtils.isEmpty(strID)) {
			ToastUtil.show(mContext, "请填写身份证");
		
		} else {
			// Stored in mDialog so that onSucess or onFail can close it.
			mDialog = mDialogHelperNewInstance.showProgressDialog(mContext, "", null);
			String url = "https://app-backend.example/MobileApi/User/edituserinfo";
		
			if (paramsPost == null) {
				paramsPost = new TreeMap<String,String>();
			}
			// Cleared so the reused map carries only this call's three fields; the TreeMap keeps
			// the keys in sorted order.
			paramsPost.clear();

			paramsPost.put("strRealName", strRealName );// 	真实姓名
			paramsPost.put("strNickName", strNickName );// 	昵称
			paramsPost.put("strIDCard", strID );// 	身份证号
			
			// succGet and errorGet are the listeners given to the request, and the server's reply
			// comes back through them.
			requestPost = RequestFactory.sendRequest(mContext, url, ResultObj.class, paramsPost, succGet, errorGet);

			// The tag lets onDestroy cancel this request along with any others from this screen.
			requestPost.setTag(ModifyInfoActivity.class.getName());
			mQueue.add(requestPost);

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each editor result updates its view and saves at once through post(); a cancelled
		// editor, meaning any other result code, leaves the view unchanged.
		if (requestCode == REQUEST_CODE_REALNAME && resultCode == RESULT_OK) {
			tvRealName.setText("" + data.getStringExtra("VALUE"));
			post();
		}
		if (requestCode == REQUEST_CODE_IDNUM && resultCode == RESULT_OK) {
			tvID.setText("" + data.getStringExtra("VALUE"));
			post();
		
		}
		if (requestCode == REQUEST_CODE_NICKNAME && resultCode == RESULT_OK) {
			tvNickName.setText("" + data.getStringExtra("VALUE"));
			post();
		}
		/** 选择本地图片之后，去剪辑图片*/
		if (requestCode == REQUEST_CODE_AVATAR && resultCode == RESULT_OK) {
			// The picked image's URI goes to the system crop action with a 5:5 aspect and 300×300
			// output; return-data true makes the cropped bitmap come back inside the result extras
			// rather than as a file.
			Uri uriAvatar = data.getData();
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
		/**已经剪辑完图片，准备上传*/
		if (requestCode == REQUEST_CODE_CUT_AVATAR && resultCode == RESULT_OK && data != null) {
			// Reads the cropped bitmap from the "data" extra; if it is absent the value is null,
			// and uploadAvatar then shows an error toast.
			Bitmap avatarBitmap = data.getExtras().getParcelable("data");
			uploadAvatar(avatarBitmap);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	/**
	 * 启动上传任务
	 */
	private void uploadAvatar(Bitmap avatarBitmap) {
		if (avatarBitmap == null) {
			ToastUtil.show(mContext, R.string.error_avatar_null);
		} else {
			// An earlier upload that hasn't finished is cancelled first, so only the latest
			// cropped image is sent.
			if (upLoadAvatarTask != null && upLoadAvatarTask.getStatus() != UpLoadAvatarTask.Status.FINISHED) {
				upLoadAvatarTask.cancel(true);
			}
			upLoadAvatarTask = new UpLoadAvatarTask();
			upLoadAvatarTask.execute(avatarBitmap);
		}
		
	}

	/**
	 * 上传图片
	 */
	private class UpLoadAvatarTask extends AsyncTask<Object, Integer, ResultObj> {
		/**
		 * Kept from doInBackground so onPostExecute can show the bitmap locally when the server
		 * returns no URL.
		 */
		private Bitmap bitmap;
		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the upload and uses the same mDialog field as post().
			mDialog = mDialogHelperNewInstance.showProgressDialog(mContext, "", null);
			super.onPreExecute();
		}
		@Override
		protected ResultObj doInBackground(Object... params) {
			// No extra form fields are sent; the only part is the image bytes under the field name
			// FileAvatar, with strAvatarName as the file name.
			TreeMap<String, String> paramsMap = new TreeMap<String, String>();
			List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
			bitmap = (Bitmap) params[0];
			UploadFile file = new UploadFile(strAvatarName, "FileAvatar", ImageUtil.bitmap2Bytes(bitmap));
			uploadFiles.add(file);
			// 阻塞过程
			String url = "https://app-backend.example/MobileApi/User/updateavatar";
			// Blocks the background thread until the server replies; the raw JSON is logged, then
			// parsed into a ResultObj.
			String json = RequestFactory.upLoadFile(mContext, url, paramsMap, uploadFiles);
			Log.i("tag", "json:"+json);
			return JsonUtil.getSimple(json);
		}
		@Override
		protected void onPostExecute(ResultObj result) {
			// 刷新界面
			if (result.nFlag == 1) {
				// A non-empty URL is loaded with the shared options and saved as the new photo
				// preference; an empty one falls back to the local bitmap and leaves the
				// preferences unchanged.
				String url = result.Data.strAvatar;
				if (TextUtils.isEmpty(url)) {
					ivAvatar.setImageBitmap(bitmap);
				} else {
					imageLoader.displayImage(url, ivAvatar, options);
					UserInfo_SF_Util.setString(mContext, R.string.GZTWOA_USER_strPhoto, url);
				}
				ToastUtil.show(mContext, "上传成功");
			} else {
				// Any other flag shows the server's error text as a toast.
				ToastUtil.show(mContext, result.strError);
			}
			// 关闭进度框
			if (mDialogHelperNewInstance != null && mDialog != null) {
				mDialogHelperNewInstance.cancelProgressDialog(mDialog);
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onDestroy() {

		// Cancels every queued request tagged in post(); the avatar upload runs through
		// RequestFactory.upLoadFile, not this queue.
		if (mQueue != null) {
			mQueue.cancelAll(ModifyInfoActivity.class.getName());
		}
		
		super.onDestroy();
	}

	@Override
	protected void setContentViewId() {
		setContentView(R.layout.activity_modify_info);
	}
}
