/*
 * Displays a web page in a WebFragment under a colored title bar and passes the intent extras to
 * the fragment unchanged; tapping the title closes the screen.
 */
package com.melneza.activity;

import android.os.Bundle;
import android.view.View;

import com.melneza.R;
import com.lanvinex.gztwoa.ui.main.fragment.WebFragment;

/**
 * 网页界面：用 WebFragment 显示 extra "url" 的网页，标题栏颜色取 extra "color"（颜色资源id）。
 */
public class WebActivity extends BaseFragmentActivity implements View.OnClickListener {

	private View vTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_activity);
		initViews();
		setListener();
		initData();
	}

	@Override
	protected void initViews() {
		vTitle = findViewById(R.id.web_tv_back);
	}

	@Override
	protected void setListener() {
		vTitle.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		vTitle.setBackgroundColor(getResources().getColor(
				getIntent().getIntExtra("color", R.color.tabindicator_color)));
		// After a restore the fragment manager already holds the fragment, so a second one is not
		// added.
		if (getSupportFragmentManager().findFragmentById(R.id.web_content) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.web_content, WebFragment.newInstance(getIntent().getExtras())).commit();
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
