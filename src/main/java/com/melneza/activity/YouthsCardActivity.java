/*
 * Shows the signed-in user's card with name, role, member number, avatar and a QR code. initViews
 * stretches the card to a minimum height of 1.2 times the screen width. setListener requests
 * memberinfo for the stored user id, and onSucess writes the reply into three text views. initData
 * builds the QR payload from avatar, real name and user id in shared preferences and draws it at
 * screen width.
 */
package com.melneza.activity;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.melneza.R;
import com.melneza.model.AddFriendNotify;
import com.melneza.model.ResultObj;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanvinex.gztwoa.data_stroage.sharedpreferences.UserInfo_SF_Util;
import com.lanvinex.gztwoa.net.RequestFactory;
import com.lanvinex.gztwoa.util.ImageUtil;
import com.lanvinex.gztwoa.util.WidgetSizeUtil;

import java.util.TreeMap;

public class YouthsCardActivity extends BaseActivity implements View.OnClickListener {

	View vBack;
	private TextView tvTitle;
	View cardView;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageView ivAvatar, ivCode;
	private int size;

	@Override
	public void onClick(View v) {
		if (v == vBack) {
			finish();
		}
	}

	@Override
	protected void setContentViewId() {
		setContentView(R.layout.activity_youthscard);
	}

	@Override
	protected void initViews() {
		cardView = findViewById(R.id.cardview);
		ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
		ivCode = (ImageView) findViewById(R.id.iv_code);
		vBack = findViewById(R.id.titleact1_llyt_back);
		tvTitle = (TextView) findViewById(R.id.titleact1_tv_title);

		WindowManager manager = getWindowManager();
		Point point = new Point();
		manager.getDefaultDisplay().getSize(point);
		// On a 1080 px wide screen the card is at least 1296 px tall.
		cardView.setMinimumHeight((int) (point.x * 1.2));

	}

	@Override
	protected void setListener() {
		super.setListener();
		vBack.setOnClickListener(this);
		if (paramsGet == null)
			paramsGet = new TreeMap<String, String>();
		paramsGet.clear();
		// The stored int user id becomes a string by concatenating an empty string.
		paramsGet.put(
				"nUserID",
				UserInfo_SF_Util.getInt(mContext, R.string.GZTWOA_nUserId)
						+ "");
		requestGet = RequestFactory
				.sendRequest(
						YouthsCardActivity.this,
						"https://api.example/MobileApi/Friend/memberinfo",
						ResultObj.class, paramsGet, succGet, errorGet);

		// Tagged with ContactDetailActivity's class name, so cancelling requests by that tag also
		// cancels this one.
		requestGet.setTag(ContactDetailActivity.class.getName());
		mQueue.add(requestGet);
	}

	@Override
	public void onSucess(ResultObj response) {
		// Without MemberInfo the views keep their layout text; concatenating "" turns a null name
		// or role into the text "null".
		if (response.MemberInfo != null) {
			((TextView) findViewById(R.id.tv_name))
					.setText(response.MemberInfo.strRealName + "");
			((TextView) findViewById(R.id.tv_position))
					.setText(response.MemberInfo.strRoleCN + "");
			((TextView) findViewById(R.id.tv_number)).setText("团员证编号："
					+ response.MemberInfo.nUserID);
		}
	}

	@Override
	public void onFail(VolleyError error) {

	}

	@Override
	protected void initData() {
		// Screen width in pixels, used as the QR bitmap's side length in updateInfo.
		size = WidgetSizeUtil.getScreenWidth(this);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(5)).build();
		tvTitle.setText(getString(R.string.card));
		updateInfo();
	}

	@Override
	public void onEventMainThread(Message msg) {
	}

	private void updateInfo() {
		String url = UserInfo_SF_Util.getString(mContext,
				R.string.GZTWOA_USER_strPhoto);
		Gson gson = new Gson();
		AddFriendNotify data = new AddFriendNotify();
		data.avatar = url;
		data.realname = UserInfo_SF_Util.getString(mContext,
				R.string.GZTWOA_USER_strRealName);
		data.userid = UserInfo_SF_Util.getInt(mContext,
				R.string.GZTWOA_nUserId) + "";
		String result = gson.toJson(data);
		// The QR encodes "cmd:" followed by JSON holding the avatar URL, real name and user id.
		String cmd = "cmd:" + result;
		Bitmap bitmap = ImageUtil.createQRCode(cmd, size);
		ivCode.setImageBitmap(bitmap);
		// The avatar loads only when a photo URL is stored; otherwise ivAvatar keeps its layout
		// image.
		if (!TextUtils.isEmpty(url))
			imageLoader.displayImage(url, ivAvatar, options);
	}
}
