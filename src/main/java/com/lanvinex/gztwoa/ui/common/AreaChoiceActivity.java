/*
 * Lets the user pick an area by drilling down through up to three levels (province, city, town)
 * from a bundled SQLite database, then returns the chosen Area as the result. A row of nav buttons
 * in layoutNav records the path. Its child count tells onItemClick which list is showing, and
 * tapping a button trims the path and reloads that level. Each load runs in GetDataTask, which
 * queries the children of one parent id and swaps the matching list and adapter into the single
 * ListView. The caller's requested depth decides at which level a tap finishes instead of
 * descending.
 */
package com.lanvinex.gztwoa.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melneza.R;
import com.melneza.model.Area;
import com.lanvinex.gztwoa.data_stroage.database.AssetsDatabaseController;
import com.lanvinex.gztwoa.data_stroage.database.AssetsDatabaseManager;
import com.lanvinex.gztwoa.ui.base.BaseActivity;
import com.lanvinex.gztwoa.ui.common.adapter.AreaAdapter;
import com.lanvinex.gztwoa.widget.jazzylistview.JazzyListView;
import com.lanvinex.gztwoa.widget.jazzylistview.effects.WaveEffect;

import java.util.ArrayList;
import java.util.List;

public class AreaChoiceActivity extends BaseActivity implements OnItemClickListener
{
    // 标题
    public static final String EXTRA_AREA_TITLE = "TITLE";

    // SQLite数据库的模型
    public static final String EXTRA_AREA_RESULT = "area_result";

    // 当前已选择的ID
    public static final String EXTRA_AREA_SELECTED = "area_selected";

    // 需要选择的级别
    public static final String EXTRA_AREA_LEVEL = "area_level";

    /**
     * Requested depth from the caller: 1 ends at provinces, 2 at cities, 3 at towns.
     */
    public static final int EXTRA_AREA_LEVEL_1 = 1;

    public static final int EXTRA_AREA_LEVEL_2 = 2;

    public static final int EXTRA_AREA_LEVEL_3 = 3;

    /**
     * Internal zero-based list levels. The nav bar always holds one more button than the level
     * being shown, which onItemClick and removeButton rely on.
     */
    private static final int LEVEL_PROVINCE = 0;

    private static final int LEVEL_CITY = 1;

    private static final int LEVEL_TOWN = 2;

    private ImageButton ibtBack;

    private LinearLayout layoutNav;

    private TextView tvTitle;

    private ProgressBar pb;

    private JazzyListView lv;

    private SQLiteDatabase database;

    private AreaAdapter proAdapter, cityAdapter, townAdapter;

    private List<Area> proList, cityList, townList;

    private GetDataTask dataTask;

    /**
     * Id passed in by the caller, handed to every adapter.
     */
    private int nSelectedID = 0;

    private int nLevel = EXTRA_AREA_LEVEL_1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area_choice_activity);
        initViews();
        initData();
    }

    @Override
    protected void initViews()
    {
        this.lv = (JazzyListView) findViewById(R.id.lv);
        this.lv.setTransitionEffect(new WaveEffect());
        this.tvTitle = (TextView) findViewById(R.id.tv_title);
        this.layoutNav = (LinearLayout) findViewById(R.id.layout_nav);
        this.pb = (ProgressBar) findViewById(R.id.pb);
        // The first nav button gets id LEVEL_PROVINCE, which is 0, the same parent id initData
        // uses to load the top-level list.
        addButton(getString(R.string.whole_country), LEVEL_PROVINCE);
        ibtBack = (ImageButton) findViewById(R.id.ibt_back);
        setListener();
    }

    @Override
    protected void setListener()
    {
        this.lv.setOnItemClickListener(this);
        this.ibtBack.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * 显示选择的地址菜单
     * @param strTitle 标题
     * @param id ID
     */
    @SuppressWarnings("deprecation")
    private void addButton(String strTitle, int id)
    {
        // The button's id is the area id and its tag is the display name. removeButton compares
        // ids and getAllName reads the tags.
        Button bt = new Button(this);
        bt.setText(strTitle);
        bt.setId(id);
        bt.setBackgroundResource(R.drawable.selector_bt_tran_pink);
        bt.setTextSize(22);
        bt.setTextColor(getResources().getColor(android.R.color.white));
        bt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.hometown_right, 0);
        bt.setTag(strTitle);
        bt.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                removeButton(v.getId());
            }
        });
        layoutNav.addView(bt, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    /**
     * Trims the nav buttons after the tapped one, then reloads the level implied by the remaining
     * count, using the tapped button's id as the parent id.
     */
    private void removeButton(int id)
    {
        // 从末尾开始移除被点击按钮之后的导航按钮
        int childCount = layoutNav.getChildCount();
        // Walks from the last child backwards, removing buttons whose id is greater than the
        // tapped id and stopping when it reaches the tapped button.
        for (int i = childCount - 1; i < childCount; i--)
        {
            if (layoutNav.getChildAt(i).getId() == id)
                break;
            if (layoutNav.getChildAt(i).getId() > id)
                layoutNav.removeView(layoutNav.getChildAt(i));
        }
        int count = layoutNav.getChildCount();
        // One remaining button reloads the province list, two the city list, three the town list.
        // Any other count loads nothing.
        switch (count)
        {
        case 1:
            getData(id, LEVEL_PROVINCE);
            break;
        case 2:
            getData(id, LEVEL_CITY);
            break;
        case 3:
            getData(id, LEVEL_TOWN);
            break;
        }
    }

    @Override
    protected void initData()
    {
        tvTitle.setText(getIntent().getStringExtra(EXTRA_AREA_TITLE));
        nSelectedID = getIntent().getIntExtra(EXTRA_AREA_SELECTED, 0);
        // The manager must be initialised with a context before getManager returns it. The area
        // data comes from the bundled gzoa.db.
        AssetsDatabaseManager.initManager(this);
        AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();
        database = mg.getDatabase("gzoa.db");
        proList = new ArrayList<Area>();
        cityList = new ArrayList<Area>();
        townList = new ArrayList<Area>();
        // All three adapters get the caller's selected id. The town adapter is always marked
        // setNoChild(true), and the switch below also marks the adapter at the requested depth.
        proAdapter = new AreaAdapter(this, proList, nSelectedID);
        cityAdapter = new AreaAdapter(this, cityList, nSelectedID);
        townAdapter = new AreaAdapter(this, townList, nSelectedID);
        townAdapter.setNoChild(true);
        // A missing extra falls back to depth 1. Values other than 1 to 3 mark no adapter beyond
        // the town one.
        nLevel = getIntent().getIntExtra(EXTRA_AREA_LEVEL, EXTRA_AREA_LEVEL_1);
        switch (nLevel)
        {
        case EXTRA_AREA_LEVEL_1:
            proAdapter.setNoChild(true);
            break;
        case EXTRA_AREA_LEVEL_2:
            cityAdapter.setNoChild(true);
            break;
        case EXTRA_AREA_LEVEL_3:
            townAdapter.setNoChild(true);
            break;
        }
        getData(0, LEVEL_PROVINCE);
    }

    /**
     * 获取数据
     * @param id ID
     * @param nLevel 级别
     */
    private void getData(int id, int nLevel)
    {
        // A load still running is cancelled, and a cancelled AsyncTask skips onPostExecute, so an
        // earlier level's result cannot overwrite the list.
        if (this.dataTask != null && this.dataTask.getStatus() != Status.FINISHED)
            this.dataTask.cancel(true);
        pb.setVisibility(View.VISIBLE);
        lv.setVisibility(View.GONE);
        this.dataTask = new GetDataTask();
        this.dataTask.execute(id, nLevel);
    }

    /**
     * Loads the child areas of one parent off the main thread and installs them into the list and
     * adapter of the given level.
     */
    private class GetDataTask extends AsyncTask<Integer, Integer, List<Area>>
    {
        private int id;

        private int nLevel;
        
        @Override
        protected List<Area> doInBackground(Integer... params)
        {
            this.id = params[0];
            // The level is stored on the task, shadowing the activity's requested depth, so
            // onPostExecute knows which list to fill.
            this.nLevel = params[1];
            return AssetsDatabaseController.getAreas(database, id);
        }

        @Override
        protected void onPostExecute(List<Area> result)
        {
            switch (this.nLevel)
            {
            case LEVEL_PROVINCE:
                proList.clear();
                proList.addAll(result);
                // The adapter is swapped on every load because one ListView shows all three
                // levels.
                lv.setAdapter(proAdapter);
                proAdapter.notifyDataSetChanged();
                break;
            case LEVEL_CITY:
                cityList.clear();
                cityList.addAll(result);
                lv.setAdapter(cityAdapter);
                cityAdapter.notifyDataSetChanged();
                break;
            case LEVEL_TOWN:
                townList.clear();
                townList.addAll(result);
                lv.setAdapter(townAdapter);
                townAdapter.notifyDataSetChanged();
                break;
            }
            pb.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
            super.onPostExecute(result);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {
        // The nav button count tells which list is on screen: 3 towns, 2 cities, 1 provinces.
        switch (layoutNav.getChildCount())
        {
        // A town always ends the choice. Its name gets the chosen province and city prefixed, e.g.
        // tags P and C with town T give "P - C - T". The Area from the list is changed in place
        // before it is returned.
        case LEVEL_TOWN + 1:
            Area item = townList.get(position);
            item.setName(getAllName() + item.getName());
            Intent intent = new Intent();
            intent.putExtra(EXTRA_AREA_RESULT, item);
            setResult(Activity.RESULT_OK, intent);
            finish();
            break;
        case LEVEL_CITY + 1:
            // At depth 2 a city ends the choice. Otherwise it gets a nav button and its towns are
            // loaded.
            if (nLevel == EXTRA_AREA_LEVEL_2) 
            {
                Area city = cityList.get(position);
                city.setName(getAllName() + city.getName());
                Intent cityIntent = new Intent();
                cityIntent.putExtra(EXTRA_AREA_RESULT, city);
                setResult(Activity.RESULT_OK, cityIntent);
                finish();
                return;
            }
            Area cityItem = cityList.get(position);
            addButton(cityItem.getName(), cityItem.getId());
            getData(cityItem.getId(), LEVEL_TOWN);
            break;
        case LEVEL_PROVINCE + 1:
            // At depth 1 a province is returned under its own name only, without a prefix.
            if (nLevel == EXTRA_AREA_LEVEL_1) 
            {
                Area province = proList.get(position);
                Intent provinceIntent = new Intent();
                provinceIntent.putExtra(EXTRA_AREA_RESULT, province);
                setResult(Activity.RESULT_OK, provinceIntent);
                finish();
                return;
            }
            // The province becomes a nav button whose id is its area id, and its cities load with
            // that id as parent.
            Area areaItem = proList.get(position);
            addButton(areaItem.getName(), areaItem.getId());
            getData(areaItem.getId(), LEVEL_CITY);
            break;
        }
    }

    /**
     * 调取所有已经选的地址
     * @return 拼接好的字符串，用" - "(英文空格加横线)分开
     */
    private String getAllName()
    {
        StringBuffer sb = new StringBuffer();
        Button button;
        // Starts at index 1 to skip the fixed first button. Each tag is followed by " - ", so the
        // item name can be appended directly: tags P and C give "P - C - ".
        for (int i = LEVEL_CITY; i < layoutNav.getChildCount(); i++)
        {
            button = (Button) layoutNav.getChildAt(i);
            sb.append(button.getTag()).append(" - ");
        }
        return sb.toString();
    }
}
