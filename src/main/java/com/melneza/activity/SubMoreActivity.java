/*
 * Lists the news articles of one subscription account page by page, with pull to refresh and
 * loading more at the bottom of the list. setListener installs the RefreshLayout callbacks and
 * sends the first request; getNews asks for page nPage of size nPageSize for the nSubscribeID
 * extra and shows a progress dialog. onSucess appends the returned items to the shared list,
 * advances nPage, and once nPage passes nMaxPage removes the load listener so no further pages are
 * asked for. A refresh resets nPage and the list and puts the load listener back, and the adapter
 * renders each SubscribeNewsList item with a link to its article page.
 */
package com.melneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.melneza.R;
import com.melneza.customview.RefreshLayout;
import com.melneza.dialog.CustomProgressDialog;
import com.melneza.dialog.DialogHelper;
import com.melneza.dialog.DialogHelperNewInstance;
import com.melneza.model.ContactsListItemViewHolder2;
import com.melneza.model.NewsItemViewHolder;
import com.melneza.model.Organization;
import com.melneza.model.ResultObj;
import com.melneza.model.SubscribeNewsList;
import com.melneza.utils.AnimationHelper;
import com.melneza.utils.GlideRoundTransform;
import com.lanvinex.gztwoa.net.HttpRequest4Zun1;
import com.lanvinex.gztwoa.net.RequestFactory;
import com.lanvinex.gztwoa.ui.main.fragment.WebFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 订阅号更多activity
 */
public class SubMoreActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_TO_BE_FRIEND_CODE = 1001;

    private View vBack;
    private TextView tvTitle;
    private ListView lvCommonList;
    private Animation mAnimation;
    private LayoutInflater mInflater;
    RefreshLayout pulltorefreshview;
    private String mHash = "";
    private TreeMap<String, String> readAllMap;
    private Response.Listener<ResultObj> readAll;
    private HttpRequest4Zun1<ResultObj> readAllRequest;
    private CustomProgressDialog mDialog;
    private DialogHelperNewInstance mDialogHelperNewInstance = null;
    /**
     * The same list instance is given to the adapter, so clearing or adding here changes what the
     * list shows after notifyDataSetChanged.
     */
    List<Organization> list = new ArrayList<Organization>();
    NewFriendListAdapter adapter;
    GlideRoundTransform transform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAnimation = AnimationHelper.getNormalAlphaAnimation(this);
        mInflater = LayoutInflater.from(this);
        // One transform is made here and reused for every row's image.
        transform = new GlideRoundTransform(this, 5);
    }

    @Override
    protected void setContentViewId() {
        setContentView(R.layout.activity_list_more);
    }

    @Override
    public void onClick(View v) {
        try {
            v.startAnimation(mAnimation);
            if (v == vBack) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews() {
        vBack = findViewById(R.id.titleact1_llyt_back);
        tvTitle = (TextView) findViewById(R.id.titleact1_tv_title);
        lvCommonList = (ListView) findViewById(R.id.commonlist);
        pulltorefreshview = (RefreshLayout) findViewById(R.id.pulltorefreshview);
        // The Title extra is the one SubDetailActivity puts when it opens this page.
        tvTitle.setText(getIntent().getStringExtra("Title"));
    }

    @Override
    protected void setListener() {
        super.setListener();
        vBack.setOnClickListener(this);

        readAll = new Response.Listener<ResultObj>() {

            @Override
            public void onResponse(ResultObj response) {
                if (response.nFlag == 1) {
                    DialogHelper.getInstance(SubMoreActivity.this).showDialog("", "成功");
                } else {
                    DialogHelper.getInstance(SubMoreActivity.this).showDialog("", "失败");
                }
            }
        };

        // Loading more just calls getNews, because onSucess has already advanced nPage to the next
        // page.
        pulltorefreshview.setOnLoadListener(new RefreshLayout.OnLoadListener() {

            @Override
            public void onLoad() {
                getNews();
            }
        });

        pulltorefreshview.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh starts again at page 1 with an empty list and reinstalls the load
                // listener, which onSucess may have removed after the last page.
                nPage = 1;
                list.clear();
                pulltorefreshview.setOnLoadListener(new RefreshLayout.OnLoadListener() {

                    @Override
                    public void onLoad() {
                        getNews();
                    }
                });
                getNews();
            }
        });
        // The first page is requested as soon as the listeners are in place.
        getNews();
    }

    private void getNews() {

        if (paramsGet == null)
            paramsGet = new TreeMap<String, String>();
        // Cleared so only the page, page size and account id are sent.
        paramsGet.clear();
        paramsGet.put("nPage", String.valueOf(nPage));
        paramsGet.put("nPageSize", String.valueOf(nPageSize));
        paramsGet.put("nSubscribeID", getIntent().getStringExtra("nSubscribeID"));
        requestGet = RequestFactory
                .sendRequest(
                        this,
                        "https://app-server.example/MobileApi/Subscribe/news",
                        ResultObj.class,
                        paramsGet,
                        succGet, errorGet);
        requestGet.setTag(ContactsListFragment.class.getName());
        mQueue.add(requestGet);

        // Each call makes a new helper and dialog, and mDialog then refers only to the latest one.
        mDialogHelperNewInstance = new DialogHelperNewInstance();
        mDialog = mDialogHelperNewInstance.showProgressDialog(this, "正在加载...", null); // 显示

    }

    @Override
    protected void initData() {
        // Built after the views exist and on the list field itself, so later addAll calls show
        // once the adapter is notified.
        adapter = new NewFriendListAdapter(list);
        lvCommonList.setAdapter(adapter);
    }

    @Override
    public void onEventMainThread(Message msg) {
    }

    @Override
    public void onSucess(ResultObj response) {
        if (mDialogHelperNewInstance != null && mDialog != null) {
            mDialogHelperNewInstance.cancelProgressDialog(mDialog);
        }
        if (response.nFlag == 1) {
            // With nMaxPage 3, pages 1 to 3 load and nPage becomes 4; the next load sends page 4,
            // and that reply ends paging here without adding items.
            if (nPage > response.nMaxPage) {
                pulltorefreshview.setLoading(false);
                pulltorefreshview.setOnLoadListener(null);
                pulltorefreshview.setRefreshing(false);
                return;
            }
            // nPage moves on only after a reply with nFlag 1, so a failed page is asked for again
            // by the next load.
            nPage++;
            System.out.println(response);
            if (response.SubscribeNewsList != null) {
                list.addAll(response.SubscribeNewsList);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        // The load and refresh spinners stop for any reply, whatever its flag.
        pulltorefreshview.setLoading(false);
        pulltorefreshview.setRefreshing(false);
    }

    @Override
    public void onFail(VolleyError error) {
        if (mDialogHelperNewInstance != null && mDialog != null) {
            mDialogHelperNewInstance.cancelProgressDialog(mDialog);
        }
        System.out.println(error);
        // A failure stops the spinners but keeps the list and nPage, so pulling again retries the
        // same page.
        pulltorefreshview.setLoading(false);
        pulltorefreshview.setRefreshing(false);
    }

    private class NewFriendListAdapter extends BaseAdapter {

        private List<Organization> mList;

        public NewFriendListAdapter(List<Organization> friendlist) {

            this.mList = friendlist;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList == null ? null : mList.get(position);
        }

        @Override
        public long getItemId(int position) {

            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // Only SubscribeNewsList items get a row filled in; any other item returns
                // convertView as passed in.
                if (mList.get(position) instanceof SubscribeNewsList) {
                    NewsItemViewHolder holder;

                    // A fresh row is inflated and its holder stored in the tag for reuse.
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.sub_news_listitem, null);
                        holder = new NewsItemViewHolder();
                        holder.initViewHolder(convertView);
                        convertView.setTag(holder);
                    } else {
                        if (convertView.getTag() instanceof ContactsListItemViewHolder2)// 普通列表item
                        {
                            holder = (NewsItemViewHolder) convertView.getTag();
                        } else // tag类型不匹配，重新加载
                        {
                            // Any other tag gets a freshly inflated row with a new holder.
                            convertView = mInflater.inflate(R.layout.sub_news_listitem, null);
                            holder = new NewsItemViewHolder();
                            holder.initViewHolder(convertView);
                            convertView.setTag(holder);
                        }
                    }
                    final SubscribeNewsList news = (SubscribeNewsList) mList.get(position);
                    // The "" + prefix shows a missing field as "null"; the send time fills both
                    // the date and the timestamp views.
                    holder.body.setText("" + news.strRemark);
                    holder.date.setText("" + news.strSendTime);
                    holder.title.setText("" + news.strTitle);
                    holder.timestamp.setText("" + news.strSendTime);
                    // The click listener captures this row's news item and opens WebActivity at
                    // the view URL ending in its nNewsID.
                    holder.readall.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, WebActivity.class); // 打开文章网页
                            intent.putExtra(WebFragment.EXTRA_URL, "https://app-server.example/Mobile/Subscribe/view?id=" + news.nNewsID);
                            startActivity(intent);
                        }
                    });
                    String imgUrl = news.strImg;
                    // The image is loaded only for a non-empty URL, center-cropped, passed through
                    // the shared transform, with default_image as placeholder and on error.
                    if (imgUrl != null && !imgUrl.isEmpty())
                        Glide.with(SubMoreActivity.this).load(imgUrl).centerCrop().transform(transform)
                                .placeholder(R.drawable.default_image).error(R.drawable.default_image)
                                .into(holder.image);
                }
                return convertView;
            } catch (Exception e) {
                // Any exception while filling the row is printed and the row is returned as it
                // stands.
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
