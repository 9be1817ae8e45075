/*
 * Shows the user's own apps as a grid under a scrolling banner header, and lets the user open an
 * app or change the list. setListener starts get(), and its reply reaches onSucess. An app-list
 * reply fills dataAll with every app and keeps in dataMy only the apps whose strMyPrivilege is
 * non-empty, followed by an Add tile. It then calls getBaner(), whose reply returns through the
 * same onSucess and fills the banner. Both requests reuse paramsGet, requestGet and the
 * succGet/errorGet callbacks, so onSucess tells the replies apart by which list is non-null.
 * Tapping the Add tile sends dataAll to AllAppListActivity, and onActivityResult rebuilds both
 * lists from the list that screen returns.
 */
package com.melneza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.melneza.R;
import com.melneza.adapter.GridAppAdapter;
import com.melneza.customview.BannerBaseView;
import com.melneza.customview.GridViewWithHeaderAndFooter;
import com.melneza.customview.MainBannerView;
import com.melneza.dialog.DialogHelperNewInstance;
import com.melneza.interfaces.ScrollViewListener;
import com.melneza.model.Add;
import com.melneza.model.App;
import com.melneza.model.Organization;
import com.melneza.model.ResultObj;
import com.melneza.utils.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;
import com.lanvinex.gztwoa.net.Config;
import com.lanvinex.gztwoa.net.RequestFactory;
import com.lanvinex.gztwoa.ui.gorup.FriendListFragment;
import com.lanvinex.gztwoa.ui.main.fragment.SubWebFragment;
import com.lanvinex.gztwoa.util.ToastUtil;

import java.util.ArrayList;
import java.util.TreeMap;

public class NewAppFragment extends BaseActivity2 implements AdapterView.OnItemClickListener,ScrollViewListener {
	
    /**
     * Single shared instance while it lives (onDestroy drops it, so a new main screen gets a new
     * one); getInstance hands the same object back, so args passed after the first call are ignored.
     */
    private static NewAppFragment fg = null;
    private GridViewWithHeaderAndFooter gv;
    BannerBaseView banner;

    private ImageView mImageView;
    private View mOverlayView;
    private View mListBackgroundView;

    private GridAppAdapter adapter;
    private ArrayList<App> dataAll;
    private ArrayList<Organization> dataMy;
    private int nPage = 1;
    private int nPageSize = 1000; // get many one times

    private int nType = -1;

    /**
     * Request code for AllAppListActivity; onActivityResult rebuilds the lists only when this code
     * comes back together with RESULT_OK.
     */
    private static final int REQUEST_CODE_AU = 251;
    /**
     * Grid position of the last tap, set at the start of onItemClick before the entry is looked up
     * in dataMy.
     */
    private  int nPosition = -1;

    String strTargeturl = null;
    View BufferView = null;
    View topView = null;

    /**
     * initData fills flexibleSpaceImageHeight and overlayViewHeight from the same dimension, and
     * onScrollChanged uses them to bound how far the header views move.
     */
    int flexibleSpaceImageHeight;
    int mActionBarSize;
    int overlayViewHeight;
    
    // create the fragment on first use, then reuse it
    public static NewAppFragment getInstance(Bundle args) {
        if (fg == null) {
            fg = new NewAppFragment();
            // construct fragment args
            fg.setArguments(args);
            return fg;
        } else {
            return fg;
        }
    }

    @Override
    protected void initViews() {
        gv = (GridViewWithHeaderAndFooter) findViewById(R.id.grid_app);
        
        mImageView = (ImageView) findViewById(R.id.baner);
        mOverlayView =  findViewById(R.id.overlay);
        mListBackgroundView = findViewById(R.id.list_background);
        //初始化，默认DialogHelperNewInstance
        mDialogHelperNewInstance = new DialogHelperNewInstance();
    }

    @Override
    protected void setListener() {
        super.setListener();
        gv.setOnItemClickListener(this);
        
        // Scroll events from the grid go to onScrollChanged, which moves and fades the header
        // views; the app-list request is started right after the listeners are set.
        gv.setScrollViewCallbacks(this);
        
        get();
    }

    @Override
    protected void initData() {
        dataAll = new ArrayList<App>();
        
        dataMy = new ArrayList<Organization>();
        // The adapter is built over dataMy, and later updates clear and refill these same list
        // objects instead of assigning new ones.
        adapter = new GridAppAdapter(this, dataMy);
        
        ImageView paddingView = new ImageView(mContext);
        
        banner  = new MainBannerView(getActivity());
        
        flexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height_half);
        mActionBarSize = getResources().getDimensionPixelSize(R.dimen.actionbar_height);
        overlayViewHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height_half);
        
        // The banner gets full width and a height of flexibleSpaceImageHeight before it is added
        // as the grid's header view.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, flexibleSpaceImageHeight);
        banner.setLayoutParams(lp);
        paddingView.setLayoutParams(lp);
        
        gv.addHeaderView(banner);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    	
        nPosition = position;
        // Each dataMy entry is either an App, which opens its web page, or the Add tile, which
        // opens the full app list; any other type does nothing.
        if (dataMy.get(nPosition) instanceof App) {

            App app = (App) dataMy.get(nPosition);

            Intent intentOpen = new Intent(mContext, SubActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(SubActivity.EXTRA_FRAGMENT_NAME, SubWebFragment.class.getName());
            Log.e("-链接-",app.strAppUrl+Config.appendUrl(mContext));
            // The page address is the app's strAppUrl with Config.appendUrl(mContext) appended,
            // and SubActivity is told by EXTRA_FRAGMENT_NAME to host SubWebFragment.
            bundle.putString(SubWebFragment.EXTRA_URL, app.strAppUrl+Config.appendUrl(mContext));
            intentOpen.putExtras(bundle);
            startActivity(intentOpen);

        } else if (dataMy.get(nPosition) instanceof Add){
            Intent intentOpen = new Intent(mContext, AllAppListActivity.class);
            Bundle bundle = new Bundle();
            // The whole of dataAll is passed, not only the apps the user holds, so the next screen
            // can offer every app.
            bundle.putParcelableArrayList(AllAppListActivity.LIST, dataAll);
            intentOpen.putExtras(bundle);
            // 由我的应用界面过去，以startActivityForResult返回
            startActivityForResult(intentOpen, REQUEST_CODE_AU);
        }
    }

    private void get() {

        // paramsGet is shared with getBaner, so it is cleared first to drop any keys left from the
        // other request.
        if (paramsGet == null) {
            paramsGet = new TreeMap<String, String>();
        }
        paramsGet.clear();

        String url = "https://app-backend.example/MobileApi/App/getapplist";
        paramsGet.put("nPage", String.valueOf(nPage));
        paramsGet.put("nPageSize", String.valueOf(nPageSize));
        // The type is sent as 2 whatever the nType field holds, so the query is nPage=1,
        // nPageSize=1000, nType=2.
        paramsGet.put("nType", String.valueOf(2));
        requestGet = RequestFactory.sendRequest(mContext, url,
                ResultObj.class, paramsGet, succGet, errorGet);
        requestGet.setTag(FriendListFragment.class.getName());
        mQueue.add(requestGet);
        // The progress dialog opens only after the request is queued, and onSucess or onFail
        // closes it.
        mDialog = mDialogHelperNewInstance.showProgressDialog(mContext, "",
                null);
    }

    private void getBaner() {

        if (paramsGet == null) {
            paramsGet = new TreeMap<String, String>();
        }
        paramsGet.clear();

        String url = "https://app-backend.example/MobileApi/App/getbanner";
        // Sent with an empty parameter map, and its reply is handled by the same succGet/errorGet
        // callbacks as the app-list request.
        requestGet = RequestFactory.sendRequest(mContext, url,
                ResultObj.class, paramsGet, succGet, errorGet);
        requestGet.setTag(FriendListFragment.class.getName());
        mQueue.add(requestGet);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_AU && resultCode == Activity.RESULT_OK) {
            dataAll.clear();
            dataMy.clear();
            // The returned list replaces dataAll, and dataMy is filtered from it in the same way
            // as in onSucess, ending with a fresh Add tile.
            ArrayList<App> list = data.getParcelableArrayListExtra(AllAppListActivity.LIST);
            dataAll.addAll(list);
            for (App item: dataAll) {
                if (!TextUtils.isEmpty(item.strMyPrivilege)) {
                    dataMy.add(item);
                }
            }
            Add item = new Add();
            item.strImgUrl = String.valueOf(R.drawable.add_more);
            item.strName = "更多";
            dataMy.add(item);
            // The adapter is not set again here, so it is told that the contents of dataMy
            // changed.
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onDestroy() {
        // Clearing the static reference makes the next getInstance call build a new instance.
        fg = null;
        super.onDestroy();
    }

    @Override
    protected void setContentViewId(LayoutInflater inflater) {
        contentView = inflater.inflate(R.layout.activity_new_appfragment, null);
    }

    @Override
    public void onEventMainThread(Message msg) {

    }

    @Override
    public void onSucess(ResultObj response) {
        // An nFlag of 1 means the call succeeded; any other value shows strError, and the progress
        // dialog is closed in both cases.
        if (response.nFlag == 1) {

            // The app list is checked first, so a reply that carries both lists is handled only as
            // an app list.
            if (response.AppList != null) {
                //成功时，更新刷新list并更新（首页）
                dataAll.clear();
                dataMy.clear();
                dataAll.addAll(response.AppList);
                // For apps whose privileges are "x", "" and null, TextUtils.isEmpty rejects the
                // last two, so dataMy holds the first app plus the Add tile: two entries.
                for (App item: dataAll) {
                    if (!TextUtils.isEmpty(item.strMyPrivilege)) {
                        dataMy.add(item);
                    }
                }
                Add item = new Add();
                item.strImgUrl = String.valueOf(R.drawable.add_more);
                item.strName = "更多";
                dataMy.add(item);
                gv.setAdapter(adapter);

                // The banner is requested only after an app-list reply succeeds, so the banner
                // reply always follows the list reply.
                getBaner();
            } else if(response.BannerList != null && response.BannerList.size() > 0) {
                // Only the first banner's strImageurl must be non-empty; the whole BannerList then
                // goes to the banner, and the first entry's strTargeturl is kept.
                if (response.BannerList.get(0).strImageurl != null && !response.BannerList.get(0).strImageurl.isEmpty() ) {
                    String strImageurl = response.BannerList.get(0).strImageurl;
                    strTargeturl = response.BannerList.get(0).strTargeturl;
                    banner.update(response.BannerList);
                }
            }
            
        } else {
            ToastUtil.show(mContext, response.strError);
        }
        if (mDialogHelperNewInstance != null) {
            if (mDialog != null) {
                mDialogHelperNewInstance.cancelProgressDialog(mDialog);
            }
        }
    }

    @Override
    public void onFail(VolleyError error) {
        ToastUtil.show(mContext, "!");
        if (mDialogHelperNewInstance != null) {
            if (mDialog != null) {
                mDialogHelperNewInstance.cancelProgressDialog(mDialog);
            }
        }
    }
    
    @Override 
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // flexibleRange is a float, so scrollY / flexibleRange divides in floating point, while
        // -scrollY / 2 divides integers (a scrollY of 101 gives -50).
        float flexibleRange = flexibleSpaceImageHeight;
        // With a height of 200 and a scrollY of 100, the overlay moves -100, the image -50, the
        // list background 100, and the overlay alpha is 0.5; at a scrollY of 300, Math.max holds
        // the background at 0.
        int minOverlayTransitionY = -overlayViewHeight;
        ViewHelper.setTranslationY(mOverlayView, ScrollUtils.getFloat(-scrollY, minOverlayTransitionY, 0));
        ViewHelper.setTranslationY(mImageView, ScrollUtils.getFloat(-scrollY / 2, minOverlayTransitionY, 0));
        ViewHelper.setTranslationY(mListBackgroundView, Math.max(0, -scrollY + flexibleSpaceImageHeight));
        ViewHelper.setAlpha(mOverlayView, ScrollUtils.getFloat(scrollY / flexibleRange, 0, 1));
    }
}
