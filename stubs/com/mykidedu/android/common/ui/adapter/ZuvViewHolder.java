// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/** One row view of a ZuvAdapter, kept in the view's tag, with its child views looked up once. */
public class ZuvViewHolder {
	private final SparseArray<View> m_views = new SparseArray<View>();
	private final View m_convertView;

	private ZuvViewHolder(Context context, ViewGroup parent, int layoutId) {
		m_convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		m_convertView.setTag(this);
	}

	static ZuvViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView != null) return (ZuvViewHolder) convertView.getTag();
		return new ZuvViewHolder(context, parent, layoutId);
	}

	View getConvertView() {
		return m_convertView;
	}

	public View getView(int viewId) {
		View view = m_views.get(viewId);
		if (view == null) {
			view = m_convertView.findViewById(viewId);
			m_views.put(viewId, view);
		}
		return view;
	}

	public void setText(int viewId, String text) {
		((TextView) getView(viewId)).setText(text);
	}

	public void setImageResource(int viewId, String uri, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(uri, (ImageView) getView(viewId), options);
	}

	public void setGridViewAdapter(int viewId, ListAdapter adapter) {
		((GridView) getView(viewId)).setAdapter(adapter);
	}

	public void setViewOnItemClickListener(int viewId, AdapterView.OnItemClickListener listener) {
		((AdapterView<?>) getView(viewId)).setOnItemClickListener(listener);
	}
}
