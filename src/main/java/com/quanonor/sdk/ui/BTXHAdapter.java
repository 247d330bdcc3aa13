/*
 * Backs a list of secondary-account entries: it inflates one row per entry, shows its display
 * name, and passes a tap on the row's action view to the BTXHChoose listener. Rows are recycled
 * through a view holder kept in each view's tag, and addData puts a new entry at the top and
 * refreshes the list.
 */
package com.quanonor.sdk.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanonor.sdk.R;
import com.quanonor.sdk.callback.BTXHChoose;
import com.quanonor.sdk.model.bean.BTUserXHListBean;

import java.util.ArrayList;

/**
 * 小号列表adapter
 */

public class BTXHAdapter extends BaseAdapter {
    private ArrayList<BTUserXHListBean> mDatas;
    private Context mContext;
    private BTXHChoose mListener;
    public BTXHAdapter(ArrayList<BTUserXHListBean> datas, Context context) {
        mDatas = datas;
        mContext = context;
    }
    public void setListener(BTXHChoose mListener) {
        this.mListener = mListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int i) {
        return mDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as the ID.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Only a freshly inflated row gets a new holder; a recycled row already carries one in its
        // tag.
        if (view == null) {
            view = View.inflate(mContext, R.layout.bt_item_xh_list, null);
            BTXHViewHolder holder = new BTXHViewHolder(view);
            view.setTag(holder);
        }
        BTUserXHListBean bean = mDatas.get(i);
        BTXHViewHolder holder = (BTXHViewHolder) view.getTag();
        holder.tvName.setText(bean.getXh_showname());
        // The listener is set again on every bind so a recycled row reports the entry it now
        // shows, not the one it was first built for; with no listener set, taps do nothing.
        holder.tvAction.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onXhChoose(bean);
            }
        });
        return view;
    }

    public void addData(BTUserXHListBean bean) {
        // Inserting at index 0 shows the newest entry first; notifyDataSetChanged makes the list
        // redraw.
        mDatas.add(0, bean);
        notifyDataSetChanged();
    }
    static class BTXHViewHolder {
        TextView tvName;
        TextView tvAction;

        public BTXHViewHolder(View view) {
            tvName = view.findViewById(R.id.sdkTvXH);
            tvAction= view.findViewById(R.id.sdkTvXHAction);
        }
    }
}
