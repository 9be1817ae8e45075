/*
 * Shows the entry screen for the friends features and routes each tile to its screen. The
 * my-friends and search tiles open FriendListFragment with the matching type, the scan tile starts
 * CaptureActivity for a result, and the nearby tile first obtains a location. For nearby,
 * getLocation registers MyLocationListener on the application's location client, starts the client
 * and shows a loading dialog. The first callback stops the client, unregisters the listener and
 * opens the nearby list with the coordinates, but only when it got a usable fix. isLocating marks
 * an unfinished lookup, so onStop can stop the shared client and onStart can restart it. A scanned
 * code is parsed as a user id and opens that user's profile.
 */
package com.lanvinex.gztwoa.ui.gorup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.melneza.R;
import com.melneza.activity.BaseFragment;
import com.melneza.activity.SubActivity;
import com.lanvinex.gztwoa.application.GZTWOAApplication;
import com.lanvinex.gztwoa.util.ToastUtil;
import com.lanvinex.gztwoa.util.WidgetSizeUtil;
import com.lanvinex.gztwoa.widget.LoadingDialog;
import com.lanvinex.gztwoa.widget.TopBar;

/**
 * 交友首页Fragment。
 * 主要显示 1.我的好友 2.扫一扫 3.附近的人 4.搜索好友
 */

public class GroupMainFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches to tell the scan result apart from other results.
     */
    private static final int REQUEST_CODE_QRCODE = 0x1c3;
    private ImageButton ibtBack;
    private View viewMyFriends;
    private View viewScan;
    private View viewNearby;
    private View viewSearch;
    /**
     * These settings are written into the shared option object each time getLocation runs.
     */
    private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Device_Sensors;
    private String coorType = "";
    private LocationClient mLocationClient;
    private MyLocationListener locationListener;
    private LoadingDialog loadingDialog;
    private LocationClientOption option;
    private ImageView ivTop;
    private boolean isLocating;// 附近的人在等定位结果

    public static GroupMainFragment getInstance(Bundle args) {
        GroupMainFragment fg = new GroupMainFragment();
        fg.setArguments(args);
        return fg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.group_fragment, null);
        initViews();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    protected void initViews() {
        TopBar.setTitle(contentView, R.string.group);
        ibtBack = TopBar.getBack(contentView);
        ibtBack.setVisibility(View.GONE);
        ivTop = (ImageView) contentView.findViewById(R.id.iv_top);
        // Sizes the top image to the full screen width and scales its height by the background's
        // aspect ratio. For a 1080-pixel screen and a 720x360 background, the height is
        // 1080*360/720 = 540; multiplying before dividing avoids losing the fraction in integer
        // math.
        ViewGroup.LayoutParams lpIv = ivTop.getLayoutParams();
        lpIv.width = WidgetSizeUtil.getScreenWidth(getActivity());
        lpIv.height =
                lpIv.width * ivTop.getBackground().getIntrinsicHeight() / ivTop.getBackground()
                        .getIntrinsicWidth();
        ivTop.setLayoutParams(lpIv);
        loadingDialog = new LoadingDialog(mContext);
        // The dialog can be cancelled with the back key; cancelling only hides it, and the
        // location lookup keeps running until the listener is called.
        loadingDialog.setCancelable(true);
        viewMyFriends = contentView.findViewById(R.id.layout_my_friends);
        viewScan = contentView.findViewById(R.id.layout_scan);
        viewNearby = contentView.findViewById(R.id.layout_nearby_people);
        viewSearch = contentView.findViewById(R.id.layout_search_friend);
        setListener();
    }

    @Override
    protected void setListener() {
        ibtBack.setOnClickListener(this);
        viewMyFriends.setOnClickListener(this);
        viewScan.setOnClickListener(this);
        viewNearby.setOnClickListener(this);
        viewSearch.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Takes the location client held by the application; getLocation creates a new client only
        // if this is null.
        GZTWOAApplication app = (GZTWOAApplication) getActivity().getApplication();
        mLocationClient = app.mLocationClient;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_scan:
                startActivityForResult(new Intent(mContext, CaptureActivity.class),
                        REQUEST_CODE_QRCODE);
                break;
            case R.id.layout_nearby_people:
                getLocation();
                break;
            case R.id.layout_my_friends:
            case R.id.layout_search_friend: {
                Intent intentSF = new Intent(mContext, SubActivity.class);
                Bundle bundleSF = new Bundle();
                bundleSF.putString("EXTRA_FRAGMENT_NAME",
                        FriendListFragment.class.getName());
                // One intent serves both tiles; the id of the clicked view picks TYPE_MY_FRIEND or
                // TYPE_SEARCH_FRIEND.
                bundleSF.putInt(FriendListFragment.EXTRA_TYPE,
                        v.getId() == R.id.layout_my_friends ? FriendListFragment.TYPE_MY_FRIEND
                                : FriendListFragment.TYPE_SEARCH_FRIEND);
                intentSF.putExtras(bundleSF);
                startActivity(intentSF);
            }
            break;
        }
    }

    /**
     * Sets isLocating first, so onStop and onStart know that a lookup is pending. The listener and
     * option are created once and reused across calls, such as a second tap or a restart from
     * onStart. The listener is registered and the option applied before start, with a scan span of
     * 5 * 1000 = 5000 ms and address lookup requested.
     */
    private void getLocation() {
        isLocating = true;
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(mContext.getApplicationContext());
        }
        if (locationListener == null) {
            locationListener = new MyLocationListener();
        }
        mLocationClient.registerLocationListener(locationListener);
        if (option == null) {
            option = new LocationClientOption();
        }
        option.setLocationMode(locationMode);
        option.setCoorType(coorType);
        int span = 1000 * 5;
        option.setScanSpan(span);
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
        loadingDialog.show();
    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // status 1 means a usable fix from GPS, cache or network; 2 means any other location
            // type; 3 means no location object. Only status 1 goes on to open the nearby list.
            int status = 0;
            double latitude = 0;
            double longitude = 0;
            if (location != null) {
                int nLocType = location.getLocType();
                if (nLocType == BDLocation.TypeGpsLocation ||
                        nLocType == BDLocation.TypeCacheLocation
                        || nLocType ==
                        BDLocation.TypeNetWorkLocation) {
                    status = 1;
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                } else {
                    status = 2;
                    ToastUtil.show(mContext, R.string.error_localtion);
                }
            } else {
                status = 3;
                ToastUtil.show(mContext, R.string.error_localtion);
            }
            // Stops the client and unregisters the listener after every outcome, so one tap opens
            // at most one list even though the client is set to keep reporting every five seconds.
            isLocating = false;
            if (mLocationClient != null) {
                mLocationClient.stop();
                mLocationClient.unRegisterLocationListener(locationListener);
            }
            loadingDialog.dismiss();
            if (status == 1) {
                Intent intentNB = new Intent(mContext, SubActivity.class);
                Bundle bundleNB = new Bundle();
                bundleNB.putString("EXTRA_FRAGMENT_NAME",
                        FriendListFragment.class.getName());
                bundleNB.putInt(FriendListFragment.EXTRA_TYPE, FriendListFragment.TYPE_NEARBY);
                bundleNB.putDouble(FriendListFragment.EXTRA_LATITUDE, latitude);
                bundleNB.putDouble(FriendListFragment.EXTRA_LONGITUDE, longitude);
                intentNB.putExtras(bundleNB);
                startActivity(intentNB);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // 离开时停下的定位回来后继续
        if (isLocating) {
            getLocation();
        }
    }

    @Override
    public void onStop() {
        // 客户端是整个应用共用的：只停下自己的定位
        if (mLocationClient != null && isLocating) {
            mLocationClient.stop();
            mLocationClient.unRegisterLocationListener(locationListener);
        }
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The scanner's QRCODE extra must be a decimal user id: "1024" opens the profile for id
        // 1024. A non-numeric or missing extra, or null data, throws inside the try, and the catch
        // shows a toast instead of opening a profile.
        if (requestCode == REQUEST_CODE_QRCODE && resultCode == Activity.RESULT_OK) {
            try {
                int uid = Integer.parseInt(data.getStringExtra("QRCODE"));
                Intent intentStranger = new Intent(mContext, SubActivity.class);
                Bundle bundleStranger = new Bundle();
                bundleStranger.putString("EXTRA_FRAGMENT_NAME",
                        FriendInfoFragment.class.getName());
                bundleStranger.putInt("EXTRA_FRIEND_ID", uid);
                intentStranger.putExtras(bundleStranger);
                startActivity(intentStranger);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(mContext, "");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
