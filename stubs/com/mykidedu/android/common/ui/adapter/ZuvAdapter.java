// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/** A BaseAdapter over a list, each row inflated from layoutId and filled in by convert. */
public abstract class ZuvAdapter<T> extends BaseAdapter {
	protected final Context m_context;
	protected final List<T> m_datas;
	private final int m_layoutId;

	public ZuvAdapter(Context context, List<T> datas, int layoutId) {
		m_context = context;
		m_datas = datas;
		m_layoutId = layoutId;
	}

	public abstract void convert(ZuvViewHolder helper, T item, int position);

	@Override
	public int getCount() {
		return m_datas == null ? 0 : m_datas.size();
	}

	@Override
	public T getItem(int position) {
		return m_datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ZuvViewHolder holder = ZuvViewHolder.get(m_context, convertView, parent, m_layoutId);
		convert(holder, getItem(position), position);
		return holder.getConvertView();
	}

	/** Replaces the list's contents with those of list and redraws. */
	public void replaceAll(List<T> list) {
		if (list != m_datas) {
			m_datas.clear();
			if (list != null) m_datas.addAll(list);
		}
		notifyDataSetChanged();
	}
}
