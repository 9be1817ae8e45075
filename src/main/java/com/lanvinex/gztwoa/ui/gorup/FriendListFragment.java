/*
 * Shows one of three friend lists, chosen by the EXTRA_TYPE argument: the user's own friends, a
 * keyword search, or people near a latitude and longitude passed in the arguments. initData reads
 * the type, binds the adapter to the data list and, for the friends and nearby types, starts the
 * pull-to-refresh header. The header and footer refresh callbacks call get, which builds the page
 * parameters for the current type and queues a Volley request. The shared succGet listener clears
 * the list on page 1, otherwise appends the returned page, and advances nPage until the server's
 * maximum page is passed. Tapping a row opens either a chat page or a friend profile inside
 * SubActivity.
 */
package com.lanvinex.gztwoa.ui.gorup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melneza.R;
import com.melneza.activity.BaseFragment;
import com.melneza.activity.SubActivity;
import com.melneza.model.Friend;
import com.melneza.model.LoginState;
import com.melneza.model.ResultObj;
import com.lanvinex.gztwoa.net.Config;
import com.lanvinex.gztwoa.net.HttpRequest4Zun1;
import com.lanvinex.gztwoa.net.RequestFactory;
import com.lanvinex.gztwoa.ui.gorup.adapter.FriendListAdapter;
import com.lanvinex.gztwoa.ui.main.fragment.SubWebFragment;
import com.lanvinex.gztwoa.util.ToastUtil;
import com.melneza.customview.ClearEditText;
import com.lanvinex.gztwoa.widget.PullToRefreshView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 好友列表Fragment<br>
 * 1.我的好友 2.搜索好友 3.附近的人
 */
public class FriendListFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Argument key holding one of the TYPE_ values below; when it is missing, the value reads as
     * -1, and initData then shows a toast and closes the hosting activity.
     */
    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    public static final int TYPE_MY_FRIEND = 0;
    public static final int TYPE_SEARCH_FRIEND = 1;
    public static final int TYPE_NEARBY = 2;
    private PullToRefreshView p2rv;
    /**
     * Argument keys for the coordinates used by TYPE_NEARBY; both read as 0 when absent.
     */
    public static final String EXTRA_LATITUDE = "EXTRA_LATITUDE";
    public static final String EXTRA_LONGITUDE = "EXTRA_LONGITUDE";
    private RequestQueue mQueue = null;
    private ListView lv;
    private FriendListAdapter adapter;
    /**
     * Backing list handed to the adapter in initData; after that it is only cleared and appended
     * to, so the adapter keeps seeing the same list object.
     */
    private List<Friend> data;
    /**
     * Query parameters, created on first use, reused by every call to get and cleared before each
     * request.
     */
    private TreeMap<String, String> paramsGet;
    private Response.Listener<ResultObj> succGet;
    private Response.ErrorListener errorGet;
    private HttpRequest4Zun1<ResultObj> requestGet;
    private ImageButton ibtBack;
    private TextView tvTitle;
    private ClearEditText etKeyWord;
    private View viewSearch;
    private Button btSearch;
    private double latitude;
    private double longitude;

    /**
     * Next page to request, starting at 1; get resets it to 1 on a header refresh, and succGet
     * increments it after each successful page.
     */
    private int nPage = 1;
    private int nPageSize = 20;
    /**
     * Stays -1 until initData reads it from the arguments; get picks the endpoint and extra
     * parameters from it.
     */
    private int nType = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers for LoginState events delivered to onEventMainThread; onDestroy unregisters,
        // and the two calls must stay paired or the bus keeps a reference to this fragment.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The bundle must carry EXTRA_TYPE, plus both coordinate keys for TYPE_NEARBY, because
     * initData and get read these values from the arguments.
     */
    public static final FriendListFragment getInstance(Bundle args) {
        FriendListFragment fg = new FriendListFragment();
        fg.setArguments(args);
        return fg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.friend_list_fragment, null);
        initViews();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initData uses the views that initViews bound in onCreateView, so it must run after the
        // view has been created.
        initData();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initViews() {
        p2rv = (PullToRefreshView) findViewById(R.id.p2rv);
        lv = (ListView) findViewById(R.id.lv);
        ibtBack = (ImageButton) findViewById(R.id.ibt_back);
        tvTitle = (TextView) findViewById(R.id.tv_topbar_title);
        viewSearch = findViewById(R.id.ll_search);
        etKeyWord = (ClearEditText) findViewById(R.id.et_search);
        btSearch = (Button) findViewById(R.id.bt_search);
        setListener();
    }

    /**
     * Receives LoginState posts on the main thread through the event bus; it only logs a line and
     * reads the state.
     */
    public void onEventMainThread(LoginState event) {
        System.out.println("onEventMainThread");
        event.getState();
    }

    @Override
    protected void setListener() {
        btSearch.setOnClickListener(this);
        ibtBack.setOnClickListener(this);
        lv.setOnItemClickListener(this);
        p2rv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                get(false);
            }
        });
        p2rv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                get(true);
            }
        });
        // Handles each page response, where nFlag 1 means success. For example, with nMaxPage 3, a
        // header refresh sets nPage to 1; the reply clears and refills the list, and nPage becomes
        // 2. Two footer loads then bring nPage to 4, which exceeds 3, so loading more is switched
        // off.
        succGet = new Response.Listener<ResultObj>() {

            @Override
            public void onResponse(ResultObj response) {
                if (response.nFlag == 1) {
                    // Only the first page replaces the list contents; each later page is appended
                    // after the rows already shown.
                    if (nPage == 1) {
                        data.clear();
                    }
                    data.addAll(response.FriendList);
                    adapter.notifyDataSetChanged();
                    nPage++;
                    if (nPage > response.nMaxPage) {
                        p2rv.setEnablePullLoadMoreDataStatus(false);
                    }
                } else {
                    ToastUtil.show(mContext, response.strError);
                }
                // Ends the refresh on both success and a server-reported failure, so the view can
                // be pulled again.
                p2rv.setRefreshComplete();
            }
        };
        errorGet = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or parse failure also ends the refresh; the page counter is left
                // unchanged, so the same page is requested on the next footer pull.
                ToastUtil.show(mContext, "");
                p2rv.setRefreshComplete();
            }
        };
    }

    @Override
    protected void initData() {
        // One request queue for this fragment; get adds every request to it.
        mQueue = Volley.newRequestQueue(mContext);
        data = new ArrayList<Friend>();
        adapter = new FriendListAdapter(mContext, data);
        lv.setAdapter(adapter);
        // Search waits for the search button and so starts no refresh here. Nearby stores its
        // coordinates now, but get reads them again from the arguments on every request.
        nType = args.getInt(EXTRA_TYPE, -1);
        switch (nType) {
            case -1:
                ToastUtil.show(mContext, "");
                getActivity().finish();
                return;
            case TYPE_MY_FRIEND:
                tvTitle.setText("");
                p2rv.headerRefreshing();
                break;
            case TYPE_SEARCH_FRIEND:
                tvTitle.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
                viewSearch.setVisibility(View.VISIBLE);
                break;
            case TYPE_NEARBY:
                tvTitle.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
                latitude = args.getDouble(EXTRA_LATITUDE, 0);
                longitude = args.getDouble(EXTRA_LONGITUDE, 0);
                p2rv.headerRefreshing();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Friend item = data.get(position);
        // A relationship value of 1 opens a chat page for that user in SubWebFragment; any other
        // value opens FriendInfoFragment with the user's id.
        switch (item.nRelationship) {
            case 1: {
                Intent intentOpen = new Intent(mContext, SubActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("EXTRA_FRAGMENT_NAME",
                        SubWebFragment.class.getName());
                bundle.putString("url", Config.appendChatUrl(mContext, item.nUserID));
                intentOpen.putExtras(bundle);
                startActivity(intentOpen);
            }
            break;

            default: {
                Intent intentStranger = new Intent(mContext, SubActivity.class);
                Bundle bundleStranger = new Bundle();
                bundleStranger.putString("EXTRA_FRAGMENT_NAME",
                        FriendInfoFragment.class.getName());
                bundleStranger.putInt("EXTRA_FRIEND_ID", item.nUserID);
                intentStranger.putExtras(bundleStranger);
                startActivity(intentStranger);
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_back:
                getActivity().finish();
                break;
            case R.id.bt_search:
                // A blank or whitespace-only keyword shows a toast and sends nothing. Otherwise
                // get reads the keyword again from the field, rather than receiving this value.
                String key = etKeyWord.getText().toString().trim();
                if (TextUtils.isEmpty(key)) {
                    ToastUtil.show(mContext, "");
                    return;
                }
                p2rv.headerRefreshing();
                break;
        }
    }

    /**
     * isLoadMore false restarts at page 1 and re-enables loading more; true requests the page
     * after the last one loaded. Every request sends nPage and nPageSize; search adds the trimmed
     * keyword, and nearby adds both coordinates as decimal strings.
     */
    private void get(boolean isLoadMore) {
        if (!isLoadMore) {
            nPage = 1;
            p2rv.setEnablePullLoadMoreDataStatus(true);
        }
        if (paramsGet == null) {
            paramsGet = new TreeMap<String, String>();
        }
        paramsGet.clear();
        String url = "";
        paramsGet.put("nPage", String.valueOf(nPage));
        paramsGet.put("nPageSize", String.valueOf(nPageSize));
        switch (nType) {
            case -1:
                ToastUtil.show(mContext, "");
                getActivity().finish();
                break;
            case TYPE_MY_FRIEND:
                url = "https://api.example/MobileApi/Friend/friendlist";
                break;
            case TYPE_SEARCH_FRIEND:
                url = "https://api.example/MobileApi/Friend/search";
                String key = etKeyWord.getText().toString().trim();
                paramsGet.put("strKeyWord", key);
                break;
            case TYPE_NEARBY:
                url = "https://api.example/MobileApi/Friend/location";
                latitude = args.getDouble(EXTRA_LATITUDE, 0);
                longitude = args.getDouble(EXTRA_LONGITUDE, 0);
                paramsGet.put("strLat", String.valueOf(latitude));
                paramsGet.put("strLng", String.valueOf(longitude));
                break;
            default:
                break;
        }
        requestGet = RequestFactory.sendRequest(mContext, url, ResultObj.class, paramsGet, succGet,
                errorGet);
        // Tagging every request with the class name lets Volley's cancelAll with this tag cancel
        // all requests from this screen at once.
        requestGet.setTag(FriendListFragment.class.getName());
        mQueue.add(requestGet);
    }
}
