package com.elderel.wenfex.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：每行用 itemLayoutId 布局，子类在 convert 里填一行。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mDatas;
	protected final int mItemLayoutId;

	public CommonAdapter(Context context, int itemLayoutId, List<T> datas) {
		this.mContext = context;
		this.mItemLayoutId = itemLayoutId;
		this.mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder helper = ViewHolder.get(mContext, convertView, parent, mItemLayoutId);
		convert(helper, getItem(position));
		return helper.getConvertView();
	}

	public abstract void convert(ViewHolder helper, T item);
}
