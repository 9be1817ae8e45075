/*
 * Lets the user find or invite friends: a scan entry, SMS and WeChat share entries, a search field
 * and a back button all send their taps to one onClick. onCreate sets up a Umeng social service
 * with default text, an SMS message, and a WeChat card that carries the app icon and a download
 * link. The two share entries later post that prepared content. The scan entry starts a capture
 * screen for a result under request code 11, and onActivityResult opens a contact detail screen
 * using the scanned string as the user id.
 */
package com.melneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.melneza.R;
import com.melneza.model.ResultObj;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.lanvinex.gztwoa.ui.gorup.CaptureActivity;

public class AddFriendActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tvTitle;
	private View vBack;
	private View searchView;
	private View searchText;
	/**
	 * Each entry is a container plus an icon and a label, all registered with this listener, so a
	 * tap anywhere in the row triggers the same action.
	 */
	private RelativeLayout mllyt1;
    private ImageView mllyt1_iv;
    private TextView mllyt1_tv;
    private RelativeLayout mllyt2;
    private ImageView mllyt2_iv;
    private TextView mllyt2_tv;
    private RelativeLayout mllyt3;
    private ImageView mllyt3_iv;
    private TextView mllyt3_tv;
// 位置
    public final static String PositionX = "PositionX";
    public final static String PositionY = "PositionY";
    private int mPositionX = 0;
    private int mPositionY = 0;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //创建分享服务
        mController= UMServiceFactory.getUMSocialService("com.melneza");
        mController.setShareContent("广州青年");
        //设置短信的内容

        SmsHandler smsHandler = new SmsHandler();
        smsHandler.addToSocialSDK();

        // SMS and WeChat each get their own content object, set on the same controller.
        SmsShareContent sms = new SmsShareContent();
        sms.setShareContent("hi！我在广州青年上发现了一个很好玩的活动！快下载广州青年和我一起报名参加吧！http://v1.app-host.example/download/");
        mController.setShareMedia(sms);

        UMImage urlImage = new UMImage(this, R.drawable.ic_launcher);

        // The WeChat card combines a title, the message text, a target link and the launcher icon
        // as its image.
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent("hi！我在广州青年上发现了一个很好玩的活动！快下载广州青年和我一起报名参加吧！http://v1.app-host.example/download/");
        weixinContent.setTitle("广州青年");
        weixinContent.setTargetUrl("http://v1.app-host.example/download/");
        weixinContent.setShareMedia(urlImage);
        mController.setShareMedia(weixinContent);
    }

	@Override
	public void onClick(View v) {
        try {
            if (v == mllyt1 || v == mllyt1_iv || v == mllyt1_tv) {
                // Request code 11 links this launch to the check in onActivityResult, so the two
                // numbers must stay equal.
                startActivityForResult(new Intent(this,
                        CaptureActivity.class), 11);

            } else if (v == mllyt2 || v == mllyt2_iv || v == mllyt2_tv) {
                // Posts the prepared SMS content. Both listener callbacks are empty, so the
                // outcome of the share is ignored here.
                mController.postShare(this,SHARE_MEDIA.SMS,new SocializeListeners.SnsPostListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, SocializeEntity socializeEntity) {

                    }
                });
            } else if (v == mllyt3 || v == mllyt3_iv || v == mllyt3_tv) {
                mController.postShare(this,SHARE_MEDIA.WEIXIN,new SocializeListeners.SnsPostListener() {
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, SocializeEntity socializeEntity) {

                    }
                });
            } else if (v == searchView || v == searchText) {
                Intent intent = new Intent();
                intent.setClass(this, SearchFriendActivity.class);
                startActivity(intent);
                // The search screen slides in from the right while this screen uses the platform's
                // slide-out animation.
                overridePendingTransition(R.anim.slide_in_right,
                        android.R.anim.slide_out_right);
            } else if (v == vBack) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * 页面layout
	 */
	@Override
	protected void setContentViewId() {
		setContentView(R.layout.activity_addfriend);
	}

	@Override
	protected void initViews() {
		mllyt1 = (RelativeLayout) findViewById(R.id.popupwindowview_llyt1);
        mllyt1_iv = (ImageView) findViewById(R.id.popupwindowview_llyt1_iv);
        mllyt1_tv = (TextView) findViewById(R.id.popupwindowview_llyt1_tv);
        mllyt2 = (RelativeLayout) findViewById(R.id.popupwindowview_llyt2);
        mllyt2_iv = (ImageView) findViewById(R.id.popupwindowview_llyt2_iv);
        mllyt2_tv = (TextView) findViewById(R.id.popupwindowview_llyt2_tv);
        mllyt3 = (RelativeLayout) findViewById(R.id.popupwindowview_llyt3);
        mllyt3_iv = (ImageView) findViewById(R.id.popupwindowview_llyt3_iv);
        mllyt3_tv = (TextView) findViewById(R.id.popupwindowview_llyt3_tv);
        vBack = findViewById(R.id.titleact1_llyt_back);
        tvTitle = (TextView) findViewById(R.id.titleact1_tv_title);
        
        searchView = findViewById(R.id.search);
        searchText = findViewById(R.id.searchfriendact_et_username);
        
        searchView.setOnClickListener(this);
        searchText.setOnClickListener(this);
        vBack.setOnClickListener(this);
        mllyt1.setOnClickListener(this);
        mllyt1_iv.setOnClickListener(this);
        mllyt1_tv.setOnClickListener(this);
        mllyt2.setOnClickListener(this);
        mllyt2_iv.setOnClickListener(this);
        mllyt2_tv.setOnClickListener(this);
        mllyt3.setOnClickListener(this);
        mllyt3_iv.setOnClickListener(this);
        mllyt3_tv.setOnClickListener(this);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void initData() {
		// Depends on tvTitle, which initViews assigns.
		tvTitle.setText(getString(R.string.item_addfriend));
	}

	@Override
	public void onEventMainThread(Message event) {
		
	}

	@Override
	public void onSucess(ResultObj response) {
		
	}

	@Override
	public void onFail(VolleyError error) {
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
// 扫一扫处理
        if (requestCode == 11) {
            // Only a successful scan is handled. Any other result code falls through to super
            // without opening anything.
            if (resultCode == RESULT_OK) {
                try {
                    // The QRCODE extra is passed on as userId. Appending "" turns a missing extra
                    // into the text "null" rather than a null value.
                    String uid = data.getStringExtra("QRCODE");
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", uid + "");
                    Intent intent = new Intent(this, ContactDetailActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // super runs for every request code, after request 11 has been handled.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Package-private Umeng controller that stays null until onCreate assigns it; both share
     * branches use it.
     */
    UMSocialService mController ;
}
