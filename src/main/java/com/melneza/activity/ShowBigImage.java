/*
 * Shows a single image in a zoomable PhotoView, which Glide loads from values carried in the
 * launching intent's extras.
 */
package com.melneza.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.melneza.R;
import com.melneza.customview.PhotoView;
import com.melneza.model.ResultObj;

public class ShowBigImage extends BaseActivity {
	private ProgressDialog pd;
	private String localFilePath;
	PhotoView image;

	@Override
	protected void setContentViewId() {
		setContentView(R.layout.activity_showbigpic);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void initViews() {
		image = (PhotoView) findViewById(R.id.image);
		// The intent must carry extras, because getExtras returns null without them. A uri extra
		// takes priority, and remotepath is used only when no uri is given.
		String remotepath = getIntent().getExtras().getString("remotepath");
		Uri uri = (Uri) getIntent().getExtras().get("uri");
		if (uri != null) {
			Glide.with(this).load(uri).into(image);
		} else {
			Glide.with(this).load(remotepath).into(image);
		}
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void initData() {

	}

	@Override
	public void onEventMainThread(Message msg) {

	}

	@Override
	public void onSucess(ResultObj response) {

	}

	@Override
	public void onFail(VolleyError error) {

	}

}
