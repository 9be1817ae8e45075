/*
 * Shows the user's card: age, points, a QR code and an avatar, all read from the user-info shared
 * preferences. Views are bound when the layout is inflated. The loader, image options and QR size
 * are set up once the activity exists. The same refresh, updateInfo, runs at that point and again
 * each time the fragment is shown after being hidden.
 */
package com.lanvinex.gztwoa.ui.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melneza.R;
import com.melneza.activity.BaseFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanvinex.gztwoa.data_stroage.sharedpreferences.UserInfo_SF_Util;
import com.lanvinex.gztwoa.util.DateFormatUtil;
import com.lanvinex.gztwoa.util.ImageUtil;
import com.lanvinex.gztwoa.util.WidgetSizeUtil;

public class CardMainFragment extends BaseFragment
{
    private ImageView ivAvatar, ivCode;

    private TextView tvAge, tvPoint;

    private int size;

    private DisplayImageOptions options;

    private ImageLoader imageLoader;
    
    public static CardMainFragment getInstance(Bundle args)
    {
        CardMainFragment fg = new CardMainFragment();
        fg.setArguments(args);
        return fg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Inflated with a null parent, so the root's XML layout params are ignored. contentView is
        // kept as the fragment's view, and the views are looked up right after.
        contentView = inflater.inflate(R.layout.card_main_fragment, null);
        initViews();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Data setup waits for the activity because it needs getActivity() for the screen width
        // and ends in updateInfo, which writes into the views bound in onCreateView.
        initData();
    }

    @Override
    protected void initViews()
    {
        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        ivCode = (ImageView) findViewById(R.id.iv_code);
        tvAge = (TextView) findViewById(R.id.tv_age);
        tvPoint = (TextView) findViewById(R.id.tv_point);
        setListener();
    }

    @Override
    protected void setListener()
    {
    }

    @Override
    protected void initData()
    {
        // The screen width in pixels becomes the edge length of the square QR bitmap.
        size = WidgetSizeUtil.getScreenWidth(getActivity());
        imageLoader = ImageLoader.getInstance();
        // Avatars are cached in memory and on disk, rotated per EXIF, and drawn with a corner
        // radius of 90.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(90)).build();
        updateInfo();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // Only a switch back to visible refreshes, so values changed while the card was hidden
        // appear when it returns.
        if (!hidden)
        {
            updateInfo();
        }
    }

    private void updateInfo()
    {
        // The birthday is stored as an int and turned into an age by DateFormatUtil. The points
        // unit goes on its own line after a newline.
        int age = DateFormatUtil.getAgeFromTime(UserInfo_SF_Util.getInt(
                mContext, R.string.GZTWOA_USER_nBirthday));
        tvAge.setText(age + "岁");
        tvPoint.setText(UserInfo_SF_Util.getInt(mContext,
                R.string.GZTWOA_USER_nPoint) + "\n分");
        // The QR payload is a fixed service address with the stored user id appended. It is
        // rebuilt on every refresh at size pixels.
        ivCode.setImageBitmap(ImageUtil.createQRCode("http://service.example/MobileApi/userid=" + UserInfo_SF_Util.getInt(mContext, R.string.GZTWOA_nUserId), size));
        String url = UserInfo_SF_Util.getString(mContext,
                R.string.GZTWOA_USER_strPhoto);
        // With no stored photo URL, the avatar keeps whatever it already shows.
        if (!TextUtils.isEmpty(url))
            imageLoader.displayImage(url, ivAvatar, options);
    }
}
