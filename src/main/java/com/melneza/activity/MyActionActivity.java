/*
 * Shows the my-invitations screen by setting its layout in setContentViewId; the other
 * BaseActivity hooks, the click handler and the network callbacks all have empty bodies, so the
 * screen only displays that layout, and no shown code fills the list or view fields.
 */
package com.melneza.activity;

import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.melneza.R;
import com.melneza.model.InvitationActionModel;
import com.melneza.model.ResultObj;

import java.util.List;

/***
 * 我的邀约
 *
 */
public class MyActionActivity extends BaseActivity implements View.OnClickListener {
	public static final String EXTRA_URL = "EXTRA_URL";
	private ListView lvMyAction;
	private List<InvitationActionModel> list;
	private Animation mAnimation;

	@Override
	protected void setContentViewId() {
		setContentView(R.layout.activity_myaction);
	}
	@Override
	protected void initViews() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void initData() {

	}

	@Override
	public void onEventMainThread(Message messageEvent) {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onSucess(ResultObj response) {

	}

	@Override
	public void onFail(VolleyError error) {

	}

}
