/*
 * Lets the user pick one row from a table in the bundled assets database and hands the chosen row
 * back to the caller. The table name, title and current selection arrive as intent extras.
 * initData opens the database and wires an adapter to a shared list, then starts GetDataTask. The
 * task reads the rows off the main thread and fills that same list in place. A tap returns the row
 * with RESULT_OK, while the back button finishes without setting a result.
 */
package com.lanvinex.gztwoa.ui.common;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melneza.R;
import com.melneza.model.OneLevel;
import com.lanvinex.gztwoa.data_stroage.database.AssetsDatabaseController;
import com.lanvinex.gztwoa.data_stroage.database.AssetsDatabaseManager;
import com.lanvinex.gztwoa.ui.base.BaseActivity;
import com.lanvinex.gztwoa.ui.common.adapter.OneLevelAdapter;
import com.lanvinex.gztwoa.widget.jazzylistview.JazzyListView;
import com.lanvinex.gztwoa.widget.jazzylistview.effects.WaveEffect;

import java.util.ArrayList;
import java.util.List;

public class OneLevelChoiceActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	public static final String EXTRA_ONE_LEVEL_TABLE_NAME="TABLE_NAME";
	public static final String EXTRA_ONE_LEVEL_TITLE="TITLE";
	public static final String EXTRA_ONE_LEVEL_SELECTED="OneLevel_selected";
	public static final String EXTRA_ONE_LEVEL_RESULT="OneLevel_result";
	public static final int EXTRA_REQUEST_CODE=0x14b;
	private HorizontalScrollView hscv;
	private LinearLayout layoutNav;
	private JazzyListView lv;
	private ProgressBar pb;
	private TextView tvTitle;
	private ImageButton ibtBack;
	
	private List<OneLevel> datas;

	private SQLiteDatabase database;
	
	/**
	 * Stays 0 when the caller passes no selection; the adapter uses it to mark the matching row.
	 */
	private int nSelectedID = 0;
	private String tableName;
	private OneLevelAdapter adapter;
	private GetDataTask dataTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onelevel_choice_activity);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		lv = (JazzyListView) findViewById(R.id.lv);
		lv.setTransitionEffect(new WaveEffect());
		hscv = (HorizontalScrollView) findViewById(R.id.hscv);
		layoutNav = (LinearLayout) findViewById(R.id.layout_nav);
		pb = (ProgressBar) findViewById(R.id.pb);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		ibtBack = (ImageButton) findViewById(R.id.ibt_back);
		setListener();
	}

	@Override
	protected void setListener() {
		lv.setOnItemClickListener(this);
		ibtBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initData() {
		tvTitle.setText(getIntent().getStringExtra(EXTRA_ONE_LEVEL_TITLE));
		nSelectedID = getIntent().getIntExtra(EXTRA_ONE_LEVEL_SELECTED, 0);
		database=AssetsDatabaseManager.getManager().getDatabase("gzoa.db");
		// The adapter holds this same list instance, so onPostExecute must refill it in place
		// rather than assign a new list, or the view would keep showing the old one.
		datas = new ArrayList<OneLevel>();
		adapter = new OneLevelAdapter(this, datas, nSelectedID);
		lv.setAdapter(adapter);
		// Must be set before getData because the background task reads tableName and database
		// directly from these fields.
		tableName=getIntent().getStringExtra(EXTRA_ONE_LEVEL_TABLE_NAME);
		getData();
	}

	/**
	 * An unfinished earlier task is cancelled so that only the newest load fills the list; the
	 * progress bar replaces the list until onPostExecute swaps them back.
	 */
	private void getData() {
		if (dataTask != null
				&& dataTask.getStatus() != AsyncTask.Status.FINISHED) {
			dataTask.cancel(true);
		}
		pb.setVisibility(View.VISIBLE);
		lv.setVisibility(View.GONE);
		dataTask = new GetDataTask();
		dataTask.execute();
	}

	/**
	 * The Integer parameters are ignored; doInBackground runs on a worker thread and onPostExecute
	 * on the main thread, which is why only the latter touches views and the adapter.
	 */
	private class GetDataTask extends AsyncTask<Integer, Integer, List<OneLevel>> {
		@Override
		protected List<OneLevel> doInBackground(Integer... ids) {
			return AssetsDatabaseController.getOneLevelList(database, tableName);
		}

		@Override
		protected void onPostExecute(List<OneLevel> result) {
			datas.clear();
			datas.addAll(result);
			adapter.notifyDataSetChanged();
			pb.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
			super.onPostExecute(result);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes datas directly, since the adapter is built on that list; putExtra
		// compiles only because OneLevel is Parcelable or Serializable.
		OneLevel item = datas.get(position);
		Intent intent = new Intent();
		intent.putExtra(EXTRA_ONE_LEVEL_RESULT, item);
		// setResult must come before finish so the caller's onActivityResult receives RESULT_OK
		// and the item.
		setResult(RESULT_OK, intent);
		finish();
	}

}
