/*
 * Screen that lets a user link a third-party identity either to an existing account or to a new
 * registration. Each of the two buttons copies the strThirdUserID and strThirdType extras from the
 * launching intent into the chosen screen's intent and finishes this one, and back returns to the
 * login screen.
 */
package com.melneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.melneza.R;
import com.melneza.model.ResultObj;

public class BindActivity extends BaseActivity implements View.OnClickListener {

    View vBack;
    Button bt_bind, bt_regist;
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        vBack = findViewById(R.id.ibt_back);
        title = (TextView) findViewById(R.id.tv_topbar_title);
        bt_bind = (Button) findViewById(R.id.bt_bind);
        bt_regist = (Button) findViewById(R.id.bt_bindregist);

    }

    @Override
    protected void setListener() {
        // super must run first so the inherited succGet and errorGet exist; the views used here
        // were found in initViews, which the base runs earlier.
        super.setListener();
        vBack.setOnClickListener(this);
        bt_bind.setOnClickListener(this);
        bt_regist.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        title.setText(getResources().getText(R.string.tv_bind));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEventMainThread(Message msg) {

    }
    @Override
    protected void setContentViewId() {
        setContentView(R.layout.activity_bind);
    }


    @Override
    public void onSucess(ResultObj response) {

    }

    @Override
    public void onFail(VolleyError error) {

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_bind:
                Intent bindIntent = new Intent(mContext, BindLoginActivity.class);
                // Extras are copied as they are; an absent extra reaches the target as null.
                bindIntent.putExtra("strThirdUserID", getIntent().getStringExtra("strThirdUserID"));
                bindIntent.putExtra("strThirdType", getIntent().getStringExtra("strThirdType"));
                // Passing true finishes this screen through Myfinish, so back from the target does
                // not return here.
                startActivity(bindIntent, true);
                break;
            case R.id.bt_bindregist:
                Intent registerIntent = new Intent(mContext, BindRegisterActivity.class);
                registerIntent.putExtra("strThirdUserID", getIntent().getStringExtra("strThirdUserID"));
                registerIntent.putExtra("strThirdType", getIntent().getStringExtra("strThirdType"));
                startActivity(registerIntent, true);
                break;
            case R.id.ibt_back:
                // finish() applies the left-slide transition, then LoginActivity is started with
                // finishFlag true.
                finish();
                startActivity(LoginActivity.class, true);
                break;
            default:
                break;
        }
    }
}
