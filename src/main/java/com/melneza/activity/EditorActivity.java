/*
 * A single-field text editor: it shows the caller's "VALUE" extra and hands back the trimmed text
 * under the same key.
 */
package com.melneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.melneza.R;
import com.melneza.customview.ClearEditText;
import com.melneza.model.ResultObj;

/**
 *	编辑页 
 */
public class EditorActivity extends BaseActivity implements View.OnClickListener {

	View vBack,vSave;
	ClearEditText tvValue;
	TextView tvSave;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		vBack = findViewById(R.id.titleact1_llyt_back);
		vSave = findViewById(R.id.titleact1_llyt_right);
		tvSave = (TextView) findViewById(R.id.titleact1_tv_rightbtn);
		tvValue = (ClearEditText) findViewById(R.id.et_value_idnum);
		
		vSave.setVisibility(View.VISIBLE);
		tvSave.setText("保存");
		tvSave.setVisibility(View.VISIBLE);
		
	}

	@Override
	protected void setListener() {
		super.setListener();
		
		vBack.setOnClickListener(this);
		vSave.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// A missing "VALUE" extra makes getStringExtra return null, which TextView shows as an
		// empty field.
		tvValue.setText(getIntent().getStringExtra("VALUE"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleact1_llyt_right:
			Intent intent = new Intent();
			// The text is trimmed before it is returned, so "  abc " comes back as "abc".
			intent.putExtra("VALUE",tvValue.getText().toString().trim());
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.titleact1_llyt_back:
			// Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void setContentViewId() {
		setContentView(R.layout.activity_editor_text);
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

	/**
	 * Does the same as the back button branch in onClick.
	 */
	public void back(View view){
        finish();
    }
}
