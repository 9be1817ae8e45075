/*
 * Obtains one location fix and returns it to the calling activity. On success, the result intent
 * carries the latitude, longitude and address under the RESULT_ keys with RESULT_OK, and the
 * activity then finishes. initData takes the application's location client, registers
 * MyLocationListener and starts the client. onResume starts the client and the waiting animation
 * again, and onStop stops both. Every callback, good or bad, stops the client and finishes, so a
 * failed fix shows a toast and returns without setting a result.
 */
package com.lanvinex.gztwoa.ui.gorup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.melneza.R;
import com.lanvinex.gztwoa.application.GZTWOAApplication;
import com.lanvinex.gztwoa.ui.base.BaseActivity;
import com.lanvinex.gztwoa.util.ToastUtil;

public class LocationActivity extends BaseActivity {

    /**
     * Result extras: latitude and longitude are doubles, and the address is a string.
     */
    public static final String RESULT_LATITUDE = "LATITUDE";
    public static final String RESULT_LONGITUDE = "LONGITUDE";
    public static final String RESULT_ADDRESS = "ADDRESS";
    private LocationClient mLocationClient;
    private AnimationDrawable animationDrawable;
    private MyLocationListener locationListener;
    private LocationClientOption option;

    /**
     * Written into the option object in getLocation before the client starts.
     */
    private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Device_Sensors;
    private String coorType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.localtion_activity);
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        animationDrawable.start();
        // onStop stopped the client; a client already started goes on as it is.
        mLocationClient.start();
    }

    @Override
    protected void initViews() {
        ImageView iv = (ImageView) findViewById(R.id.iv);
        // The layout's ImageView must hold an AnimationDrawable, or this cast throws.
        animationDrawable = (AnimationDrawable) iv.getDrawable();
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void onStop() {
        animationDrawable.stop();
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The client is the application's: it must not keep calling this screen.
        mLocationClient.unRegisterLocationListener(locationListener);
        super.onDestroy();
    }

    @Override
    protected void initData() {
        mLocationClient = ((GZTWOAApplication) getApplication()).mLocationClient;
        // Runs from onCreate, before onResume starts the client again.
        getLocation();
    }

    /**
     * Creates a client only when the application has none, and creates the listener and option
     * once each. It then applies the mode, a scan span of 5 * 1000 = 5000 ms and address lookup
     * before starting the client.
     */
    private void getLocation() {
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(getApplicationContext());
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
    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // GPS, cache and network location types count as a fix; any other type, or a null
            // location, only shows a toast.
            if (location != null) {
                int nLocType = location.getLocType();
                if (nLocType == BDLocation.TypeGpsLocation
                        || nLocType == BDLocation.TypeCacheLocation
                        || nLocType == BDLocation.TypeNetWorkLocation) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    String strAddress = location.getAddrStr();
                    Log.i("tag", "latitude:" + latitude + "----longitude:" + longitude + ""
                            + strAddress);
                    Intent intent = new Intent();
                    intent.putExtra(RESULT_LATITUDE, latitude);
                    intent.putExtra(RESULT_LONGITUDE, longitude);
                    intent.putExtra(RESULT_ADDRESS, strAddress);
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    ToastUtil.show(LocationActivity.this, R.string.error_localtion);
                }
            } else {
                ToastUtil.show(LocationActivity.this, R.string.error_localtion);
            }
            // Stopping the client before finish keeps it from reporting again for this closing
            // screen.
            if (mLocationClient != null) {
                mLocationClient.stop();
            }
            finish();
        }
    }
}
