/*
 * Abstract ListView adapter backed by a Gson JsonArray. Subclasses supply getView using the shared
 * inflater, context and click listener, and item ids are simply positions.
 */
package com.zaldenia.sdk.common.mvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.google.gson.JsonArray;

public abstract class CommonListStringBaseAdapter extends BaseAdapter {
    public JsonArray list;
    public Context context;
    public LayoutInflater layoutInflater;
    public View.OnClickListener onClickListener;

    public int getCount() {
        // A null array yields a count of 0, so the list stays empty until setList provides data.
        return list != null ? list.size() : 0;
    }

    public Object getItem(int position) {
        // No null check is done here, because the adapter framework only requests positions below
        // getCount.
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public CommonListStringBaseAdapter(Context context, JsonArray list) {
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * The array is stored by reference, so later changes to it show up only after
     * notifyDataSetChanged is called again.
     */
    public void setList(JsonArray list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public JsonArray getList() {
        return list;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
