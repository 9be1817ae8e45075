/*
 * Lets the user pick one image from the device, grouped by album, or take a new photo, and returns
 * the file URI as the activity result. A background task fetches all image paths grouped by album
 * name. It then builds the album list from the non-empty groups and fills the grid from one fixed
 * group. Tapping an album refills the grid from the stored map and closes the sliding panel that
 * holds the album list. Grid position 0 launches the camera, writing to a file named by the
 * caller; any other cell returns that image's path.
 */
package com.lanvinex.gztwoa.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melneza.R;
import com.melneza.model.Album;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lanvinex.gztwoa.ui.common.adapter.AlbumListAdapter;
import com.lanvinex.gztwoa.ui.common.adapter.ImageGridAdapter;
import com.lanvinex.gztwoa.util.ImageUtil;
import com.lanvinex.gztwoa.util.ToastUtil;
import com.lanvinex.gztwoa.widget.LoadingDialog;
import com.lanvinex.gztwoa.widget.jazzylistview.JazzyGridView;
import com.lanvinex.gztwoa.widget.jazzylistview.JazzyListView;
import com.lanvinex.gztwoa.widget.jazzylistview.effects.GrowEffect;
import com.lanvinex.gztwoa.widget.jazzylistview.effects.WaveEffect;
import com.lanvinex.gztwoa.widget.slidinguppanel.SlidingUpPanelLayout;
import com.lanvinex.gztwoa.widget.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class ImageChoiceActivity extends Activity implements OnClickListener,
        OnItemClickListener
{
    public static final String EXTRA_CAMERA_FILE_NAME = "camera_file_name";

    public static final String EXTRA_TITLE = "from_title";

    /**
     * One shared loader singleton, handed to both adapters.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Request code matched in onActivityResult to recognise the camera's reply.
     */
    private static final int REQUEST_CODE_CAMERA = 2014811;

    private JazzyGridView gvImage;

    private JazzyListView lvAlbum;

    private ImageButton ibtBack;

    private SlidingUpPanelLayout panelLayout;

    private TextView tvTitle, tvAlbumName;

    private List<Album> lvData;

    private List<String> gvData;

    private AlbumListAdapter lvAdapter;

    private ImageGridAdapter gvAdapter;

    protected Context mContext;

    private DisplayImageOptions options;

    private LoadImagesTask loadImagesTask;

    private LoadingDialog loadingDialog;

    /**
     * Image paths grouped by album name. TreeMap keeps the names sorted, which fixes the order of
     * the album list.
     */
    private TreeMap<String, ArrayList<String>> datas;

    /**
     * File name for a camera shot, taken from the caller's extra.
     */
    private String strImageName;

    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_choice_activity);
        mContext = this;
        initViews();
        initData();
    }

    private void initViews()
    {
        loadingDialog = new LoadingDialog(mContext);
        tvTitle = (TextView) findViewById(R.id.tv_topbar_title);
        panelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // User dragging is off. Code turns sliding on only to expand or collapse the panel itself,
        // and the slide listener turns it off again once the panel settles.
        panelLayout.setSlidingEnabled(false);
        tvAlbumName = (TextView) findViewById(R.id.tv_album_name);
        gvImage = (JazzyGridView) findViewById(R.id.gv_image);
        gvImage.setNumColumns(3);
        gvImage.setTransitionEffect(new GrowEffect());
        lvAlbum = (JazzyListView) findViewById(R.id.lv_album);
        lvAlbum.setTransitionEffect(new WaveEffect());
        ibtBack = (ImageButton) findViewById(R.id.ibt_back);
        setListener();
    }

    private void setListener()
    {
        lvAlbum.setOnItemClickListener(this);
        gvImage.setOnItemClickListener(this);
        tvAlbumName.setOnClickListener(this);
        panelLayout.setPanelSlideListener(new PanelSlideListener()
        {
            @Override
            public void onPanelSlide(View panel, float slideOffset)
            {
            }

            @Override
            public void onPanelHidden(View panel)
            {
            }

            @Override
            public void onPanelExpanded(View panel)
            {
                panelLayout.setSlidingEnabled(false);
            }

            @Override
            public void onPanelCollapsed(View panel)
            {
                panelLayout.setSlidingEnabled(false);
            }

            @Override
            public void onPanelAnchored(View panel)
            {
            }
        });
        ibtBack.setOnClickListener(this);
    }

    private void initData()
    {
        strImageName = getIntent().getStringExtra(EXTRA_CAMERA_FILE_NAME);
        tvTitle.setText(getIntent().getStringExtra(EXTRA_TITLE));
        // Options are built once: one placeholder for loading, empty URI and failure, a memory
        // cache but no disk cache, and EXIF rotation.
        if (options == null)
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.activity_detail_img)
                    .showImageForEmptyUri(R.drawable.activity_detail_img)
                    .showImageOnFail(R.drawable.activity_detail_img)
                    .cacheInMemory(true).cacheOnDisk(false)
                    .considerExifParams(true)
                    .displayer(new SimpleBitmapDisplayer()).build();
        gvData = new ArrayList<String>();
        // Both adapters wrap these same list objects, which later code clears and refills before
        // calling notifyDataSetChanged.
        gvAdapter = new ImageGridAdapter(mContext, gvData, imageLoader, options);
        gvImage.setAdapter(gvAdapter);
        lvData = new ArrayList<Album>();
        lvAdapter = new AlbumListAdapter(mContext, lvData, imageLoader, options);
        lvAlbum.setAdapter(lvAdapter);
        datas = new TreeMap<String, ArrayList<String>>();
        loadImages();
    }

    private void loadImages()
    {
        // A scan still running is cancelled before a new one starts.
        if (loadImagesTask != null
                && loadImagesTask.getStatus() != Status.FINISHED)
            loadImagesTask.cancel(true);
        loadImagesTask = new LoadImagesTask();
        loadImagesTask.execute();
    }

    private class LoadImagesTask extends
            AsyncTask<Integer, Integer, TreeMap<String, ArrayList<String>>>
    {
        @Override
        protected void onPreExecute()
        {
            loadingDialog.show();
            super.onPreExecute();
        }

        @Override
        protected TreeMap<String, ArrayList<String>> doInBackground(
                Integer... params)
        {
            return ImageUtil.getImages4Choice(mContext);
        }

        @Override
        protected void onPostExecute(TreeMap<String, ArrayList<String>> result)
        {
            // Each non-empty group becomes one album entry with its name, its first path as the
            // cover and its image count. Empty groups are skipped.
            datas.clear();
            datas.putAll(result);
            lvData.clear();
            Album item;
            Iterator<String> it = datas.keySet().iterator();
            String key;
            ArrayList<String> value;
            while (it.hasNext())
            {
                key = it.next();
                value = datas.get(key);
                if (value.size() > 0)
                {
                    item = new Album();
                    item.setStrName(key);
                    item.setStrFirstImagePath(value.get(0));
                    item.setnCount(value.size());
                    lvData.add(item);
                }
            }
            lvAdapter.notifyDataSetChanged();
            gvData.clear();
            // The grid starts out showing the group stored under a fixed key.
            gvData.addAll(datas.get("所有的"));
            gvAdapter.notifyDataSetChanged();
            // The dialog shown in onPreExecute is closed only after both adapters have been
            // refreshed.
            loadingDialog.dismiss();
            super.onPostExecute(result);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.ibt_back:
            finish();
            break;
        case R.id.tv_album_name:
            // Sliding is enabled just before each programmatic move. The listener disables it
            // again when the panel ends expanded or collapsed.
            if (!panelLayout.isPanelExpanded())
            {
                panelLayout.setSlidingEnabled(true);
                panelLayout.expandPanel();
            } else
            {
                panelLayout.setSlidingEnabled(true);
                panelLayout.collapsePanel();
            }
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {
        switch (parent.getId())
        {
        case R.id.gv_image:
            if (position == 0)
            {
                starCamera();
            } else
            {
                Intent intent = new Intent();
                intent.setData(Uri.parse("file://" + gvData.get(position - 1)));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            break;
        case R.id.lv_album:
            Album item = lvData.get(position);
            gvData.clear();
            // Choosing an album replaces the grid's contents with that album's paths, closes the
            // panel and shows the album name on the label.
            gvData.addAll(datas.get(item.getStrName()));
            gvAdapter.notifyDataSetChanged();
            panelLayout.setSlidingEnabled(true);
            panelLayout.collapsePanel();
            tvAlbumName.setText(item.getStrName());
            break;
        }
    }

    /**
     * 调用摄像头拍照
     */
    private void starCamera()
    {
        // The shot goes to a file with the caller's name in the image save directory. Because
        // EXTRA_OUTPUT names that file, onActivityResult uses cameraFile and not the returned
        // intent's data.
        String imagePath = ImageUtil.getImageSavePath(mContext);
        cameraFile = new File(imagePath, strImageName);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_CODE_CAMERA)
        {
            // A screen made anew while the camera was open names the same file again.
            if (cameraFile == null)
                cameraFile = new File(ImageUtil.getImageSavePath(mContext), strImageName);
            // On success the caller gets the photo's file URI and this screen closes. On cancel or
            // failure the target file is deleted, a toast is shown and the picker stays open.
            if (resultCode == Activity.RESULT_OK)
            {
                Intent intent = new Intent();
                intent.setData(Uri.fromFile(cameraFile));
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else
            {
                cameraFile.delete();
                ToastUtil.show(mContext, R.string.camera_cancel);
            }
        }
        // The superclass is called for every request code, including the camera's.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy()
    {
        // The scan and its dialog end with the screen.
        if (loadImagesTask != null)
            loadImagesTask.cancel(true);
        loadingDialog.dismiss();
        super.onDestroy();
    }
}
