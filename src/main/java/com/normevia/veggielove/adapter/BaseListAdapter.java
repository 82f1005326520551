/*
 * Keeps a list's rows as BaseListInfo items in m_feedList and answers the count, item and id
 * queries from it; each subclass builds the row views, with mLayoutId kept for that.
 */
package com.normevia.veggielove.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.normevia.veggielove.infos.BaseListInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter extends BaseAdapter {

	protected LayoutInflater mInflater;
	protected int mLayoutId;
	protected List<BaseListInfo> m_feedList = new ArrayList<BaseListInfo>();

	public BaseListAdapter(Context ctx, int layoutId) {
		mInflater = LayoutInflater.from(ctx);
		mLayoutId = layoutId;
	}

	/**
	 * Adding or clearing does not refresh the list, so the caller calls notifyDataSetChanged
	 * afterwards.
	 */
	public void addFeedList(BaseListInfo info) {
		m_feedList.add(info);
	}

	public void clearFeedList() {
		m_feedList.clear();
	}

	@Override
	public int getCount() {
		return m_feedList.size();
	}

	@Override
	public Object getItem(int position) {
		return m_feedList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
