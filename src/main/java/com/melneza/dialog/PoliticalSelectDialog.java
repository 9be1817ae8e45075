/*
 * List dialog that shows the entries of the political string array resource and reports the tapped
 * row to an item click listener. The constructor loads the array and sizes the window to 80% of
 * the screen width with wrapping height. It then binds a private adapter over the array to the
 * list. The position passed to the listener follows the array order, so position 0 is the first
 * entry.
 */
package com.melneza.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melneza.R;
import com.melneza.utils.WidgetSizeUtil;

/**
 * 选择政治面貌
 */

public class PoliticalSelectDialog extends Dialog {
    private AdapterView.OnItemClickListener itemClickListener;
    private ListView lv;
    private String[] arrays;
    private LayoutInflater inflater;

    public PoliticalSelectDialog(Context context, AdapterView.OnItemClickListener itemClickListener) {
        super(context, R.style.loading_dialog);
        this.itemClickListener = itemClickListener;
        initViews(context);
    }

    private void initViews(Context context) {
        inflater = LayoutInflater.from(context);
        arrays = context.getResources().getStringArray(R.array.political);
        setContentView(R.layout.dialog_political_list);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = (int) (WidgetSizeUtil.getScreenWidth((Activity) context) * 0.8);
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lv = (ListView) findViewById(R.id.lv);
        lv.setAdapter(new ListAdatper());
        lv.setOnItemClickListener(itemClickListener);
    }

    /**
     * Replaces the listener on both the field and the list, so it can be changed after
     * construction.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        lv.setOnItemClickListener(itemClickListener);
    }

    private class ListAdatper extends BaseAdapter {

        @Override
        public int getCount() {
            // A missing array gives an empty list, and getItem likewise returns an empty string
            // instead of indexing null.
            return arrays != null ? arrays.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return arrays != null ? arrays[position] : "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries its holder in its tag, so only new rows are inflated
            // and searched for the text view.
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflating with a null parent means the row root's XML layout parameters are not
                // resolved against the list.
                convertView = inflater.inflate(R.layout.item_political, null);
                holder.tv = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Unlike getItem, this indexes arrays directly; the list calls it only for positions
            // below getCount.
            holder.tv.setText(arrays[position]);
            return convertView;
        }

        private class ViewHolder {
            TextView tv;
        }
    }

    @Override
    public void show() {
        if (!isShowing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }
}
