/*
 * Shows another user's profile and offers one action button. initData reads the user id from the
 * arguments, builds the Volley queue and the round-avatar image options, then calls get(). The get
 * response fills the views and stores nFriendID and nRequestID. Those two values decide the
 * button's label and state and what onClick does: open a chat page for a friend, or call post() to
 * send a friend request, whose success disables the button. Both requests carry the class name as
 * a tag so onDestroy can cancel them.
 */
package com.lanvinex.gztwoa.ui.gorup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melneza.R;
import com.melneza.activity.BaseFragment;
import com.melneza.activity.SubActivity;
import com.melneza.model.ResultObj;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanvinex.gztwoa.net.Config;
import com.lanvinex.gztwoa.net.HttpRequest4Zun1;
import com.lanvinex.gztwoa.net.RequestFactory;
import com.lanvinex.gztwoa.ui.main.fragment.SubWebFragment;
import com.lanvinex.gztwoa.util.ToastUtil;
import com.lanvinex.gztwoa.widget.LoadingDialog;

import java.util.TreeMap;

public class FriendInfoFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Holds the int id of the user to display.
	 */
	public static final String EXTRA_INFO="EXTRA_FRIEND_ID";

	private ImageButton ibtBack;
	private Button btOption;
	private TextView tvName, tvSexy, tvArea, tvEdu, tvTitle;
	private ImageView iv;

	private RequestQueue mQueue = null;
	private HttpRequest4Zun1<ResultObj> requestGet,requestPost;
	private LoadingDialog loadingDialog;
	
	private TreeMap<String, String> paramsGet;
	private TreeMap<String, String> paramsPost;

	private Response.Listener<ResultObj> succGet, succPost;
	private Response.ErrorListener errorGet, errorPost;

	/**
	 * -1 marks "no id supplied"; nFriendID and nRequestID stay 0 until the profile arrives, so a
	 * button tap before then falls through to post().
	 */
	private int nUserID = -1;
	private int nFriendID = 0;
	private int nRequestID = 0;

	// 图片加载
	private ImageLoader imageLoader;
	// 图片加载配置
	private DisplayImageOptions options;

	public static FriendInfoFragment getInstance(Bundle args) {
		FriendInfoFragment fg = new FriendInfoFragment();
		fg.setArguments(args);
		return fg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.friend_info_fragment, null);
		initViews();
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initData runs before super.onActivityCreated and needs the views from initViews and the
		// arguments already in place.
		initData();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void initViews() {
		ibtBack = (ImageButton) findViewById(R.id.ibt_back);
		btOption = (Button) findViewById(R.id.bt_option);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvSexy = (TextView) findViewById(R.id.tv_sexy);
		tvArea = (TextView) findViewById(R.id.tv_area);
		tvEdu = (TextView) findViewById(R.id.tv_edu);
		tvTitle = (TextView) findViewById(R.id.tv_topbar_title);
		iv = (ImageView) findViewById(R.id.iv);
		// Not cancelable, so it closes only through dismiss calls in the response listeners.
		loadingDialog = new LoadingDialog(mContext);
		loadingDialog.setCancelable(false);
		setListener();
	}

	@Override
	protected void setListener() {
		ibtBack.setOnClickListener(this);
		btOption.setOnClickListener(this);
		succGet = new Response.Listener<ResultObj>() {

			@Override
			public void onResponse(ResultObj response) {
				loadingDialog.dismiss();
				// nFlag 1 is the success path; any other flag shows strError and closes the host
				// activity.
				if (response.nFlag == 1) {
					tvName.setText(response.Data.strNickName);
					int nGender = response.Data.nGender;
					// Gender 1 or 2 picks the sign drawable beside the name; any other value sets
					// no drawable and only the text.
					switch (nGender) {
					case 1:
						tvName.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.male_sign, 0, 0, 0);
						tvSexy.setText("\ufffd\u0531\ufffd\ufffd\ufffd");
						break;
					case 2:
						tvName.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.female_sign, 0, 0, 0);
						tvSexy.setText("\ufffd\u0531\ufffd\u016e");
						break;
					default:
						tvSexy.setText("\ufffd\u0531\ufffd\u03b4\u05aa");
						break;
					}
					tvArea.setText("\ufffd\ufffd\ufffd\ufffd" + response.Data.strAreacn);
					tvEdu.setText("\u0467\ufffd\ufffd" + response.Data.strDegreecn);
					String url = response.Data.strAvatar;
					// The avatar is requested only for a non-empty URL; otherwise iv keeps the
					// image it already has.
					if(!TextUtils.isEmpty(url)){
						imageLoader.displayImage(url, iv, options);
					}
					nFriendID = response.Data.nFriendID;
					nRequestID = response.Data.nRequestID;
					// Checked in order: an existing friend gets the chat label and stays enabled,
					// a pending request disables the button, and a request id of exactly 0 gets
					// the add label; a negative request id leaves the button text unchanged.
					if (nFriendID > 0) {
						btOption.setText("\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd");
					} else if (nRequestID > 0) {
						btOption.setEnabled(false);
						btOption.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0477\ufffd\ufffd\ufffd");
					} else if(nRequestID==0){
						btOption.setText("\ufffd\ufffd\u04fa\ufffd\ufffd\ufffd");
					}
				} else {
					ToastUtil.show(mContext, response.strError);
					getActivity().finish();
				}
			}
		};
		errorGet = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismiss();
				// A failed profile load closes the screen, unlike a failed friend request, which
				// only shows a toast.
				ToastUtil.show(mContext, "\ufffd\ufffd\ufffd\u7cbb\ufffd\ufffd\ufffd\ufffd!");
				getActivity().finish();
			}
		};
		// post回调
		succPost = new Response.Listener<ResultObj>() {

			@Override
			public void onResponse(ResultObj response) {
				if(response.nFlag==1){
					
					// A positive request id puts the button into the same disabled pending state
					// that get() shows when a request already exists.
					nRequestID=1000;
					if(nRequestID>0){
						btOption.setEnabled(false);
						btOption.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0477\ufffd\ufffd\ufffd");
					}
				}else{
					ToastUtil.show(mContext, response.strError);
				}
				// Dismissed after either outcome is handled, so the dialog covers the whole
				// response.
				loadingDialog.dismiss();
			}
		};
		errorPost = new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismiss();
				ToastUtil.show(mContext, R.string.error_network);
			}
		};
	}

	@Override
	protected void initData() {
		tvTitle.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		mQueue = Volley.newRequestQueue(mContext);
		imageLoader=ImageLoader.getInstance();
		// Avatars are cached in memory and on disk, rotated according to their EXIF data, and
		// drawn with a corner radius of 90 px.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(90)).build();
		nUserID = args.getInt(EXTRA_INFO, -1);
		// With no id, only a toast is shown and no request is made, so the profile views stay
		// empty.
		if (nUserID == -1) {
			ToastUtil.show(mContext, "\ufffd\ufffd\ufffd\u07b4\ufffd\ufffd\ufffd");
		} else {
			get();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_option:
			// A friend opens SubActivity hosting SubWebFragment with a chat URL built from
			// nUserID; anyone else gets a friend request.
			if (nFriendID > 0) {
				Intent intentOpen = new Intent(mContext, SubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("EXTRA_FRAGMENT_NAME",
						SubWebFragment.class.getName());
				bundle.putString("url",
						Config.appendChatUrl(mContext, nUserID));
				intentOpen.putExtras(bundle);
				startActivity(intentOpen);
			} else {
				post();
			}
			break;
		case R.id.ibt_back:
			getActivity().finish();
			break;
		}
	}

	private void get() {
		// The map is reused and cleared on each call, so the only parameter sent is nFriendID set
		// to the displayed user's id.
		if (paramsGet == null) {
			paramsGet = new TreeMap<String, String>();
		}
		paramsGet.clear();
		paramsGet.put("nFriendID", String.valueOf(nUserID));
		String url = "https://app-backend.example/MobileApi/Friend/friendinfo";
		requestGet = RequestFactory.sendRequest(mContext, url,
				ResultObj.class, paramsGet, succGet, errorGet);
		// The tag lets onDestroy cancel this request before its listener can touch views that are
		// gone.
		requestGet.setTag(getClass().getName());
		mQueue.add(requestGet);
		// Shown after enqueueing; the success and error listeners each dismiss it.
		loadingDialog.show();
	}
	
	

	private void post() {
		if (paramsPost == null) {
			paramsPost = new TreeMap<String, String>();
		}
		paramsPost.clear();
		paramsPost.put("nFriendID", String.valueOf(nUserID));
		String url = "https://app-backend.example/MobileApi/Friend/addfriend";
		requestPost = RequestFactory.sendRequest(mContext, url,
				ResultObj.class, paramsPost, succPost, errorPost);
		requestPost.setTag(getClass().getName());
		mQueue.add(requestPost);
		loadingDialog.show();
	}

	
	@Override
	public void onDestroy() {
		// mQueue is null if initData never ran; cancelAll drops pending callbacks by tag, and stop
		// halts the queue's dispatcher threads.
		if (mQueue != null) {
			mQueue.cancelAll(getClass().getName());
			mQueue.stop();
		}
		super.onDestroy();
	}

}
